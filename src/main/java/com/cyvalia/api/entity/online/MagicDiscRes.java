/*
 * Serializable data made of a passOrder string, a blackBgImage string and a list of MagicDiscMedia
 * entries. Each entry carries its clickOrder, a position code, image and audio names, the
 * RelativeLayout it is drawn in and a click flag. Both order values are Strings, so any comparison
 * between an entry's clickOrder and passOrder is text-based and is done by callers.
 */
package com.cyvalia.api.entity.online;

import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.List;

public class MagicDiscRes implements Serializable {
    private String passOrder;//正确顺序
    private String blackBgImage;
    private List<MagicDiscMedia> tinyImages;

    public List<MagicDiscMedia> getTinyImages() {
        return tinyImages;
    }

    public void setTinyImages(List<MagicDiscMedia> tinyImages) {
        this.tinyImages = tinyImages;
    }

    public String getBlackBgImage() {
        return blackBgImage;
    }

    public void setBlackBgImage(String blackBgImage) {
        this.blackBgImage = blackBgImage;
    }

    public String getPassOrder() {
        return passOrder;
    }

    public void setPassOrder(String passOrder) {
        this.passOrder = passOrder;
    }

    /**
     * Static nested class, so entries can be created without an outer MagicDiscRes instance.
     */
    public static class MagicDiscMedia implements Serializable {
        private String clickOrder;//点击顺序
        private String position;//1:left_top 2:right_top 3:left_bottom 4:right_bottom
        private String imageName;
        private String audio;
        /**
         * Null until setRev attaches a view, so callers must check it before using it.
         */
        private RelativeLayout rev;
        /**
         * Starts false on each new entry, and only setClick changes it.
         */
        private boolean isClick;

        public RelativeLayout getRev() {
            return rev;
        }

        public void setRev(RelativeLayout rev) {
            this.rev = rev;
        }

        public boolean isClick() {
            return isClick;
        }

        public void setClick(boolean click) {
            isClick = click;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getClickOrder() {
            return clickOrder;
        }

        public void setClickOrder(String clickOrder) {
            this.clickOrder = clickOrder;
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
    }
}
