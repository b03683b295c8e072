/*
 * Holds a background image string and a list of FindGameChildRes entries. Each entry carries audio
 * and image names, a position code, two selection flags and the RelativeLayout it is shown in.
 * Each entry therefore holds both loaded content and live view state. Neither class is
 * Serializable.
 */
package com.cyvalia.api.entity.online;

import android.widget.RelativeLayout;

import java.util.List;

public class FindGameRes {
    private String blackBgImage;
    private List<FindGameChildRes> tinyImages;

    public String getBlackBgImage() {
        return blackBgImage;
    }

    public void setBlackBgImage(String blackBgImage) {
        this.blackBgImage = blackBgImage;
    }

    public List<FindGameChildRes> getTinyImages() {
        return tinyImages;
    }

    public void setTinyImages(List<FindGameChildRes> tinyImages) {
        this.tinyImages = tinyImages;
    }

    /**
     * Static nested class, so entries can be created without an outer FindGameRes instance.
     */
    public static class FindGameChildRes {
        private String audio;
        private String imageName;
        /**
         * Position is a String, so comparisons must use string values such as "1", not ints.
         */
        private String position;//1:left_top 2:right_top 3:left_bottom 4:right_bottom
        private boolean isChoice;//用户是否选中
        private boolean isClickItem;//题目是否被选中
        /**
         * Null until setRlClick runs, so callers must attach the view before reading it.
         */
        private RelativeLayout rlClick;

        public boolean isClickItem() {
            return isClickItem;
        }

        public void setClickItem(boolean clickItem) {
            isClickItem = clickItem;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public boolean isChoice() {
            return isChoice;
        }

        public void setChoice(boolean choice) {
            isChoice = choice;
        }

        public RelativeLayout getRlClick() {
            return rlClick;
        }

        public void setRlClick(RelativeLayout rlClick) {
            this.rlClick = rlClick;
        }

    }
}
