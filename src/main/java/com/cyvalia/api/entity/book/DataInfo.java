/*
 * Describes one point-reading page: one or two background image names and a list of voice
 * hotspots. Each hotspot ties an audio file to an area on the page, with optional review text,
 * English and Chinese lyrics and an animation. Every value is kept as a raw string; nothing here
 * parses the area or the type.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 点读页面数据：背景图和音频热区
 */
public class DataInfo implements Serializable {

    private String bgName;//背景图
    private String secondBgName;//第二背景图
    /**
     * No initializer, so a page without voices yields null rather than an empty list; check for
     * null before iterating.
     */
    private List<VoicesBean> voices;//音频列表

    public String getBgName() {
        return bgName;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    public String getSecondBgName() {
        return secondBgName;
    }

    public void setSecondBgName(String secondBgName) {
        this.secondBgName = secondBgName;
    }

    public List<VoicesBean> getVoices() {
        return voices;
    }

    public void setVoices(List<VoicesBean> voices) {
        this.voices = voices;
    }

    /**
     * 一个音频热区
     */
    public static class VoicesBean implements Serializable {

        private String voiceName;//音频
        private String review;//复习文本
        /**
         * The area is one string, and its format is not interpreted in this class.
         */
        private String rect;//热区位置
        /**
         * A String, so compare it with equals rather than ==.
         */
        private String type;//类型
        private String lyr;//英文歌词
        private String lyrcn;//中文歌词
        private String animationName;//动画

        public String getVoiceName() {
            return voiceName;
        }

        public void setVoiceName(String voiceName) {
            this.voiceName = voiceName;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public String getRect() {
            return rect;
        }

        public void setRect(String rect) {
            this.rect = rect;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLyr() {
            return lyr;
        }

        public void setLyr(String lyr) {
            this.lyr = lyr;
        }

        public String getLyrcn() {
            return lyrcn;
        }

        public void setLyrcn(String lyrcn) {
            this.lyrcn = lyrcn;
        }

        public String getAnimationName() {
            return animationName;
        }

        public void setAnimationName(String animationName) {
            this.animationName = animationName;
        }
    }
}
