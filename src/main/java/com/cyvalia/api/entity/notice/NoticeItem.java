/*
 * Serializable detail of a single notice: id, title, content, release time, publisher, two image
 * URLs, a read flag, and a separate flag saying whether the notice still needs to be marked as
 * read. It repeats a subset of NoticeForSchOut's fields with the same names and types, except
 * isRead, which is a primitive int here.
 */
package com.cyvalia.api.entity.notice;

import java.io.Serializable;

/**
 * 通知详情
 */
public class NoticeItem implements Serializable {

    private String noticeId;//通知id
    private String noticeTitle;//标题
    private String noticeContent;//内容
    private String releaseTime;//发布时间
    private String operatorName;//发布人
    private String imageUrl;//图片
    private String imageSmallUrl;//小图
    /**
     * A primitive int, so an unset value reads 0, which is not the read value 1.
     */
    private int isRead;//1 已读
    /**
     * Kept apart from isRead, and setting one leaves the other unchanged; the accessors use the
     * boolean bean form isReadSeted/setReadSeted.
     */
    private boolean readSeted;//是否需要设为已读

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageSmallUrl() {
        return imageSmallUrl;
    }

    public void setImageSmallUrl(String imageSmallUrl) {
        this.imageSmallUrl = imageSmallUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isReadSeted() {
        return readSeted;
    }

    public void setReadSeted(boolean readSeted) {
        this.readSeted = readSeted;
    }
}
