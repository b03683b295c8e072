/*
 * Serializable item for the archer and word-battle games, holding only one image URL.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 弓箭手 / 单词大战 游戏的一项
 */
public class GameArchery implements Serializable {

    private String imgUrl;//图片

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
