/*
 * Describes one picture-book page as a background image plus two lists: tap-to-read regions, each
 * with a voice, and voice clips with their lyrics. Two static nested serializable beans hold the
 * list entries. Every field starts null, and the class neither sorts nor checks either list.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本页面数据：背景图、点读位置和顺序音频
 */
public class PicBookInfo implements Serializable {

    private String bgName;//背景图
    /**
     * Stays null until set, so a page built without regions returns null here rather than an empty
     * list.
     */
    private List<LocationInfo> locations;//点读位置
    private List<OrderVoiceInfo> orderVoices;//顺序音频

    public String getBgName() {
        return bgName;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    public List<LocationInfo> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationInfo> locations) {
        this.locations = locations;
    }

    public List<OrderVoiceInfo> getOrderVoices() {
        return orderVoices;
    }

    public void setOrderVoices(List<OrderVoiceInfo> orderVoices) {
        this.orderVoices = orderVoices;
    }

    /**
     * 一个点读位置
     */
    public static class LocationInfo implements Serializable {

        private String voiceName;//音频
        /**
         * rect is kept as an unparsed string, so no coordinates are checked or converted in this
         * class.
         */
        private String rect;//位置
        /**
         * type is free text as well; this class enforces no set of allowed values.
         */
        private String type;//类型

        public String getVoiceName() {
            return voiceName;
        }

        public void setVoiceName(String voiceName) {
            this.voiceName = voiceName;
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
    }

    /**
     * 一段顺序音频
     */
    public static class OrderVoiceInfo implements Serializable {

        private String voiceName;//音频
        /**
         * The lyrics are kept beside their clip's voiceName, so the two travel together as one
         * entry.
         */
        private String lyr;//歌词

        public String getVoiceName() {
            return voiceName;
        }

        public void setVoiceName(String voiceName) {
            this.voiceName = voiceName;
        }

        public String getLyr() {
            return lyr;
        }

        public void setLyr(String lyr) {
            this.lyr = lyr;
        }
    }
}
