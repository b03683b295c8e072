/*
 * Serializable record of three strings: an audio URL, a first title and a first image URL. Each is
 * null until set and is stored without checks.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

public class LSWordOut implements Serializable {
    private String audioUrl;
    private String firstTitle;
    private String imgFirstUrl;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public String getImgFirstUrl() {
        return imgFirstUrl;
    }

    public void setImgFirstUrl(String imgFirstUrl) {
        this.imgFirstUrl = imgFirstUrl;
    }
}
