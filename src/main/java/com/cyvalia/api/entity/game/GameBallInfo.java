/*
 * One balloon-game question: text, answer and audio from the data, plus an isTrue flag for the
 * result.
 */
package com.cyvalia.api.entity.game;

import java.io.Serializable;

/**
 * 气球游戏的一题
 */
public class GameBallInfo implements Serializable {

    private String text;//题目文本
    private String answer;//答案
    private String audio;//音频地址
    /**
     * Starts false, so an unanswered question reads the same as a wrong one.
     */
    private boolean isTrue;//是否答对

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public boolean isTrue() {
        return isTrue;
    }

    /**
     * With isTrue and setTrue as the accessor pair, JavaBeans-style tools see a property named
     * true.
     */
    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }
}
