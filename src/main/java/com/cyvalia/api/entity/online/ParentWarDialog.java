/*
 * Plain mutable record for one line of a two-sided dialog: its text, a recording path, which side
 * it is shown on, and whether it is playing.
 */
package com.cyvalia.api.entity.online;

public class ParentWarDialog {
    private String word;//文字
    private String recordPath;//录音地址
    private boolean isLeft;//左右展示
    /**
     * Changes only through setPlay, so whoever starts playback must also clear this flag when
     * playback ends.
     */
    private boolean isPlay;//是否在播放

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

}
