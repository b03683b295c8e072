/*
 * Holds one review sentence. The text, voice and background come with the data. The playing flag,
 * the path of the learner's recording and a score are filled in as the learner works on the
 * sentence.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;

/**
 * 点读复习的一句
 */
public class ReViewInfo implements Serializable {

    private String reViewStr;//复习文本
    private String voiceName;//音频
    private String bgName;//背景图
    /**
     * Starts false, so a new item is not marked as playing until setPlayStatu(true) is called.
     */
    private boolean playStatu;//是否播放中
    /**
     * Null until a recording path is set.
     */
    private String localRecord;//录音地址
    private int score = -1;//评分，-1 未评分

    public String getReViewStr() {
        return reViewStr;
    }

    public void setReViewStr(String reViewStr) {
        this.reViewStr = reViewStr;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getBgName() {
        return bgName;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    public boolean isPlayStatu() {
        return playStatu;
    }

    public void setPlayStatu(boolean playStatu) {
        this.playStatu = playStatu;
    }

    public String getLocalRecord() {
        return localRecord;
    }

    public void setLocalRecord(String localRecord) {
        this.localRecord = localRecord;
    }

    public int getScore() {
        return score;
    }

    /**
     * Passing -1 puts the item back into the unscored state.
     */
    public void setScore(int score) {
        this.score = score;
    }
}
