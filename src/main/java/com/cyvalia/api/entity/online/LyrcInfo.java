/*
 * Serializable lyric line holding its text and only an end time; no start time is stored for a
 * line.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 一行歌词
 */
public class LyrcInfo implements Serializable {

    /**
     * A long whose unit is not fixed anywhere in this class.
     */
    private long endTime;//结束时间
    private String lyrcText;//歌词

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLyrcText() {
        return lyrcText;
    }

    public void setLyrcText(String lyrcText) {
        this.lyrcText = lyrcText;
    }
}
