/*
 * Serializable card for the flip-card game tying a word to its image URL and audio URL, all three
 * stored as given strings with no checks.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 翻卡片游戏的一张图片
 */
public class GameFlipOnLine implements Serializable {

    private String word;//单词
    private String imgUrl;//图片
    private String audioUrl;//音频

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
