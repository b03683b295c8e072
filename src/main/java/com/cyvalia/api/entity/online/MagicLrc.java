/*
 * Serializable entry that pairs a word with a long start time, an int answer flag and an image
 * URL. word starts as an empty string rather than null, so getWord stays non-null until
 * setWord(null) is called. answer and startSecond start at 0.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

public class MagicLrc implements Serializable {
    private long startSecond;//单词创建的时间
    private int answer;//是否是录入的话 0：不是 1:是
    private String word = "";//单词
    private String imgUrl;

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getStartSecond() {
        return startSecond;
    }

    public void setStartSecond(long startSecond) {
        this.startSecond = startSecond;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
