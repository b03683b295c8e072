/*
 * One card of the flip game. It holds the word's id and names, audio and image links, and a card
 * kind. Its clear flag changes as cards are removed.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;

/**
 * 翻卡片游戏的一张卡片
 */
public class GameFlip implements Serializable {

    /**
     * id is separate from wordId, so a card has its own id apart from the word it shows.
     */
    private String id;
    private String wordId;//单词ID
    private String wordChnName;//单词中文名称
    private String wordEngName;//单词英文名称
    private String workAudioUrl;//语音
    private String workImageUrl;//图片
    /**
     * Only kinds 1 and 2 are listed; an unset value is 0, which is neither kind.
     */
    private int wordTyple;//1 图片卡 2 文字卡
    /**
     * Starts false, so a new card stays on the board until setClear(true) is called.
     */
    private boolean clear;//是否已消除

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getWordChnName() {
        return wordChnName;
    }

    public void setWordChnName(String wordChnName) {
        this.wordChnName = wordChnName;
    }

    public String getWordEngName() {
        return wordEngName;
    }

    public void setWordEngName(String wordEngName) {
        this.wordEngName = wordEngName;
    }

    public String getWorkAudioUrl() {
        return workAudioUrl;
    }

    public void setWorkAudioUrl(String workAudioUrl) {
        this.workAudioUrl = workAudioUrl;
    }

    public String getWorkImageUrl() {
        return workImageUrl;
    }

    public void setWorkImageUrl(String workImageUrl) {
        this.workImageUrl = workImageUrl;
    }

    public int getWordTyple() {
        return wordTyple;
    }

    public void setWordTyple(int wordTyple) {
        this.wordTyple = wordTyple;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }
}
