/*
 * Serializable notice as shown in a list: ids, a title, the full content and a shorter list
 * content, type flags, read state, release time, publisher, two images, a remark and a class name.
 * Every type and flag field is a boxed Integer, so each may be null when not set. NoticeItem, the
 * detail form, carries a subset of these fields and keeps its read flag as a primitive int
 * instead.
 */
package com.cyvalia.api.entity.notice;

import java.io.Serializable;

/**
 * 一条通知
 */
public class NoticeForSchOut implements Serializable {

    /**
     * Separate from noticeId; both are stored as given and neither is derived from the other.
     */
    private String nid;
    private String noticeId;//通知id
    private String noticeTitle;//标题
    private String noticeContent;//内容
    /**
     * Kept alongside noticeContent; nothing here derives one from the other.
     */
    private String newsNoticeContent;//列表显示的内容
    private Integer noticeType;//1 重要通知
    /**
     * Only 2 is named; a check for HTML must compare with 2 and also handle null, since the field
     * is boxed.
     */
    private Integer contextType;//2 html 文本
    private Integer rangeType;//范围
    /**
     * Boxed, so test it against 0 without unboxing, because a null value would throw on unboxing;
     * NoticeItem names 1 instead of 0 for its own read flag.
     */
    private Integer isRead;//0 未读
    /**
     * A preformatted string; no date type or parsing is involved here.
     */
    private String releaseTime;//发布时间
    private String operatorName;//发布人
    private String imageUrl;//图片
    private String imageSmallUrl;//小图
    private String remark;//备注
    private String className;//班级名称

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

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

    public String getNewsNoticeContent() {
        return newsNoticeContent;
    }

    public void setNewsNoticeContent(String newsNoticeContent) {
        this.newsNoticeContent = newsNoticeContent;
    }

    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public Integer getContextType() {
        return contextType;
    }

    public void setContextType(Integer contextType) {
        this.contextType = contextType;
    }

    public Integer getRangeType() {
        return rangeType;
    }

    public void setRangeType(Integer rangeType) {
        this.rangeType = rangeType;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
