/*
 * Holds one entry of a VIP list: a book or series, its names in several forms, free, trial, read
 * and membership flags, image and API URLs, and tag-module data. The private type code is exposed
 * only through getItemType, which lets a multi-type list adapter choose a layout per entry. All
 * other fields are public and also have plain getters and setters with no checks.
 */
package com.cyvalia.api.entity.vip;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyvalia.api.entity.book.MyBook;

import java.io.Serializable;

/**
 * MultiItemEntity comes from the BaseRecyclerViewAdapterHelper library; its multi-type adapters
 * call getItemType on each item to pick the view type.
 */
public class VipData implements Serializable, MultiItemEntity {
    public String apiUrl;//当type=1,topic或者module的api
    public String bookId;
    public MyBook bookInfo;//书本信息
    /**
     * These int flags read 0 when absent, so an unset free reads as not free, an unset readStatus
     * as unread and an unset vipStatus as expired under the codes listed beside them.
     */
    public int experiencing;//是否体验,1.体验
    public int free;//1.免费
    public int introduced;//是否介绍
    public String introducedUrl;//介绍图
    public String lessonCode;//55单个lessoncode
    public int readStatus;//阅读状态，0.未读1.已读
    public String resourceEnName;//资源英文名
    public String resourceFtName;//资源繁体名
    public String resourceName;//资源名称
    public String seriesCover;//系列封面图
    public String seriesId;//系列id,1.list
    public VipTagMaterialOut tagMaterialOut;//type=module的模块横排数据
    public int tagType;//二级菜单(tag标签id)等于"7"表示当前用户是vip并且没开通vip功能
    public int vipStatus;//vip状态0.会员到期,1.会员开通中
    public String weekImgUrl;//本周图,type=list单个视频图片
    /**
     * Unlike the other fields this one is private and there is no getType: setType writes it and
     * getItemType reads it.
     */
    private int type;//1.topic ,0.resources ,2.module ,3.系列 4.本周 5.标签模块,6.合辑模块 7.礼品模块


    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public MyBook getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(MyBook bookInfo) {
        this.bookInfo = bookInfo;
    }

    public int getExperiencing() {
        return experiencing;
    }

    public void setExperiencing(int experiencing) {
        this.experiencing = experiencing;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getIntroduced() {
        return introduced;
    }

    public void setIntroduced(int introduced) {
        this.introduced = introduced;
    }

    public String getIntroducedUrl() {
        return introducedUrl;
    }

    public void setIntroducedUrl(String introducedUrl) {
        this.introducedUrl = introducedUrl;
    }

    public String getLessonCode() {
        return lessonCode;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getResourceEnName() {
        return resourceEnName;
    }

    public void setResourceEnName(String resourceEnName) {
        this.resourceEnName = resourceEnName;
    }

    public String getResourceFtName() {
        return resourceFtName;
    }

    public void setResourceFtName(String resourceFtName) {
        this.resourceFtName = resourceFtName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getSeriesCover() {
        return seriesCover;
    }

    public void setSeriesCover(String seriesCover) {
        this.seriesCover = seriesCover;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public VipTagMaterialOut getTagMaterialOut() {
        return tagMaterialOut;
    }

    public void setTagMaterialOut(VipTagMaterialOut tagMaterialOut) {
        this.tagMaterialOut = tagMaterialOut;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getWeekImgUrl() {
        return weekImgUrl;
    }

    public void setWeekImgUrl(String weekImgUrl) {
        this.weekImgUrl = weekImgUrl;
    }

    /**
     * Returns the raw code unchanged, so an adapter sees exactly the value last given to setType,
     * or 0 if it was never set, which is the same code listed for resources.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
