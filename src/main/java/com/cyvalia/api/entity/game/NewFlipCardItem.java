/*
 * One card of the audio flip game: a pairing id, a type, content and a clear flag.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;

/**
 * 翻卡片（音频）游戏的一张卡片
 */
public class NewFlipCardItem implements Serializable {

    private String optionId;//配对id
    /**
     * An unset type is 0.
     */
    private int type;//卡片类型
    private String content;//卡片内容
    /**
     * Starts false and changes only through setClear.
     */
    private boolean clear;//是否已消除

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }
}
