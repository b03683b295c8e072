/*
 * Serializable holder for a video's address, name and full-screen flag, together with a module id
 * and counts of data, completed items, earned stars and total stars. It only stores these values
 * and checks none of them.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String videoUrl; //带上地址信息,
    private String videoName; //视频名称
    /**
     * Defaults to true, so instances from either constructor are full-screen unless
     * setFullScreen(false) is called.
     */
    private boolean isFullScreen=true; //是否全屏
    private String moduleId;
    private int dataCount;
    private int completedNum;
    private int starNum;
    /**
     * Starts at 1 rather than 0, so a ratio starNum / totalStarsNum taken on a fresh instance
     * gives 0 / 1 = 0 instead of dividing by zero.
     */
    private int totalStarsNum=1;


    public VideoInfo() {
    }

    /**
     * Sets only the URL; the name and module id stay null, and the counts other than totalStarsNum
     * stay 0.
     */
    public VideoInfo(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getTotalStarsNum() {
        return totalStarsNum;
    }

    public void setTotalStarsNum(int totalStarsNum) {
        this.totalStarsNum = totalStarsNum;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public int getCompletedNum() {
        return completedNum;
    }

    public void setCompletedNum(int completedNum) {
        this.completedNum = completedNum;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
