/*
 * Holds one month of the daily-story calendar for a student. reader holds the month grid and list
 * the stories of the current day. readList holds the read module codes per day and lastRead the
 * last read date. Beside these sit the cover and the member and lock flags. ReaderBean stands for
 * both a calendar day and a story, so the two lists share one item type. The student guid comes
 * from BaseDecodeBean.
 */
package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.BaseDecodeBean;
import com.cyvalia.api.entity.sInterface.SelectInterface;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 每日一故事日历：每天的故事、阅读记录和上次阅读日期
 */
public class CalendarBookBean extends BaseDecodeBean implements Serializable {

    private String imgUrl;//封面
    /**
     * An int with no initializer, so a response without isFree reads as 0, the member-only value.
     */
    private int isFree;//0 需要会员
    /**
     * The accessors are isLock() and setLock(), but Gson reads and writes fields, so the JSON key
     * is the field name isLock; renaming the field changes which key is read.
     */
    private boolean isLock;//是否已解锁
    private LastRead lastRead;//上次阅读
    private List<ReaderBean> reader;//本月每天
    private List<ReaderBean> list;//当天的故事
    /**
     * Same shape as CalendarReadBean.readList, so that list can be assigned here directly. Each
     * element is its own map, so finding one day's codes means scanning the list rather than one
     * lookup.
     */
    private List<Map<String, List<String>>> readList;//每天已读的模块编码

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    public LastRead getLastRead() {
        return lastRead;
    }

    public void setLastRead(LastRead lastRead) {
        this.lastRead = lastRead;
    }

    public List<ReaderBean> getReader() {
        return reader;
    }

    public void setReader(List<ReaderBean> reader) {
        this.reader = reader;
    }

    public List<ReaderBean> getList() {
        return list;
    }

    public void setList(List<ReaderBean> list) {
        this.list = list;
    }

    public List<Map<String, List<String>>> getReadList() {
        return readList;
    }

    public void setReadList(List<Map<String, List<String>>> readList) {
        this.readList = readList;
    }

    /**
     * 日历中的一天/一个故事
     */
    public static class ReaderBean implements Serializable, SelectInterface {

        /**
         * month and moduleDate are ints here but strings in LastRead, so matching the last read
         * day means parsing, e.g. "7" to 7.
         */
        private int month;//月份
        private int moduleDate;//日期
        private String lessonModuleCode;//模块编码
        private String templateCode;//模板编码
        private String cnName;//名称
        private String icon;//图标
        private String imgUrl;//封面
        private int wordType;//单词类型
        /**
         * Only 2 marks hidden; a response without isShow leaves 0, which is not the hidden value.
         */
        private int isShow;//2 不显示
        /**
         * As with the calendar's own isFree, a missing value leaves 0, which reads as member-only.
         */
        private int isFree;//0 需要会员
        private boolean isLock;//是否已解锁
        /**
         * isReading marks the day and itemReading the story. Their accessors follow different
         * patterns: isReading() versus getItemReading().
         */
        private boolean isReading;//当天是否已读
        private boolean itemReading;//故事是否已读
        /**
         * Codes read for this entry alone, apart from the calendar-wide readList of maps.
         */
        private List<String> readList;//已读的模块编码
        private boolean selected;//是否选中

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getModuleDate() {
            return moduleDate;
        }

        public void setModuleDate(int moduleDate) {
            this.moduleDate = moduleDate;
        }

        public String getLessonModuleCode() {
            return lessonModuleCode;
        }

        public void setLessonModuleCode(String lessonModuleCode) {
            this.lessonModuleCode = lessonModuleCode;
        }

        public String getTemplateCode() {
            return templateCode;
        }

        public void setTemplateCode(String templateCode) {
            this.templateCode = templateCode;
        }

        public String getCnName() {
            return cnName;
        }

        public void setCnName(String cnName) {
            this.cnName = cnName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getWordType() {
            return wordType;
        }

        public void setWordType(int wordType) {
            this.wordType = wordType;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public int getIsFree() {
            return isFree;
        }

        public void setIsFree(int isFree) {
            this.isFree = isFree;
        }

        public boolean isLock() {
            return isLock;
        }

        public void setLock(boolean isLock) {
            this.isLock = isLock;
        }

        public boolean isReading() {
            return isReading;
        }

        public void setReading(boolean isReading) {
            this.isReading = isReading;
        }

        public boolean getItemReading() {
            return itemReading;
        }

        public void setItemReading(boolean itemReading) {
            this.itemReading = itemReading;
        }

        public List<String> getReadList() {
            return readList;
        }

        public void setReadList(List<String> readList) {
            this.readList = readList;
        }

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * 上次阅读的日期
     */
    public static class LastRead implements Serializable {

        /**
         * Year, month and day are kept as separate text values; combine or parse them before
         * comparing with ReaderBean's int month and day.
         */
        private String yearDate;//年
        private String monthDate;//月
        private String moduleDate;//日

        public String getYearDate() {
            return yearDate;
        }

        public void setYearDate(String yearDate) {
            this.yearDate = yearDate;
        }

        public String getMonthDate() {
            return monthDate;
        }

        public void setMonthDate(String monthDate) {
            this.monthDate = monthDate;
        }

        public String getModuleDate() {
            return moduleDate;
        }

        public void setModuleDate(String moduleDate) {
            this.moduleDate = moduleDate;
        }
    }
}
