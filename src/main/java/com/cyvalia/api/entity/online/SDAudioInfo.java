/*
 * Serializable audio segment for dubbing synthesis: a file path and an int start and end time in
 * milliseconds.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 配音合成的一段音频：startTime 到 endTime（毫秒），-1 为整段
 */
public class SDAudioInfo implements Serializable {

    private String audioPath;//音频路径
    /**
     * Since -1 stands for the whole clip, check for it before using the value as an offset; an int
     * in milliseconds covers about 24 days before overflowing.
     */
    private int startTime;//开始时间
    private int endTime;//结束时间

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
