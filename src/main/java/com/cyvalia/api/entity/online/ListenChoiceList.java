/*
 * Serializable option for a listen-and-pick-picture question: an image URL, a status marking the
 * right answer, and a selected flag.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 听音选图的一个选项
 */
public class ListenChoiceList implements Serializable {

    private String imgUrl;//图片
    private int status;//1 正确答案
    /**
     * The selected state is kept apart from status; the accessors are isSelect/setSelect, so the
     * bean property is named select.
     */
    private boolean isSelect;//是否选中

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
