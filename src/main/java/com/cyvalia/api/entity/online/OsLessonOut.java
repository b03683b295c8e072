/*
 * Serializable row model for a lesson list: names, a code, week media URLs, a book, child entries
 * and display flags. Through MultiItemEntity, a multi-type adapter picks a layout for each row,
 * and getItemType returns the type field, so that number decides which view a row gets. It also
 * carries itemWidth and isAddItemDecoration as layout hints, which callers set rather than this
 * class deriving them.
 */
package com.cyvalia.api.entity.online;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyvalia.api.entity.book.MyBook;

import java.io.Serializable;
import java.util.List;

public class OsLessonOut implements Serializable, MultiItemEntity {
    private String code;
    private  String cnName;//中文
    private  String enName;//英文
    //type 1课名这边不用  2课名(去学习)3（回课）4阅读(不显示)5音频测评(不显示)6(班级名称)
    private  int type;

    private String bgUrl;//课名背景图
    /**
     * level is a String here, while UserInfo keeps level as an Integer, so the two cannot be
     * compared without conversion.
     */
    private String level;//阶段
    private MyBook book;
    private String weekCnName;//周中文名
    private String weekEnName;//周英文名
    private String weekVideoUrl;//周视频
    private String weekImgUrl;

    /**
     * Null until setChildsList runs, and then it holds the caller's list by reference.
     */
    private List<OsLeesonChild> childsList;
    private boolean isHide;//是否隐藏
    /**
     * An int rather than a boolean, so tests must compare it with 1; the default 0 matches the
     * no-resources value.
     */
    private int hasResources;// 1有资源  0没有资源
    private int sellType;
    private int weektype;
    private String ftName;//方特名称

    public int getWeektype() {
        return weektype;
    }

    public void setWeektype(int weektype) {
        this.weektype = weektype;
    }

    /**
     * Starts true, unlike isHide, so rows carry true here unless setAddItemDecoration(false) is
     * called.
     */
    private boolean isAddItemDecoration=true;
    /**
     * Stays 0 until setItemWidth runs, so callers reading it must treat 0 as not yet set.
     */
    private int itemWidth;
    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public boolean isAddItemDecoration() {
        return isAddItemDecoration;
    }

    public void setAddItemDecoration(boolean addItemDecoration) {
        isAddItemDecoration = addItemDecoration;
    }

    public String getFtName() {
        return ftName;
    }

    public void setFtName(String ftName) {
        this.ftName = ftName;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public String getWeekVideoUrl() {
        return weekVideoUrl;
    }

    public void setWeekVideoUrl(String weekVideoUrl) {
        this.weekVideoUrl = weekVideoUrl;
    }

    public String getWeekImgUrl() {
        return weekImgUrl;
    }

    public void setWeekImgUrl(String weekImgUrl) {
        this.weekImgUrl = weekImgUrl;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public int getHasResources() {
        return hasResources;
    }

    public void setHasResources(int hasResources) {
        this.hasResources = hasResources;
    }

    public String getWeekCnName() {
        return weekCnName;
    }

    public void setWeekCnName(String weekCnName) {
        this.weekCnName = weekCnName;
    }

    public String getWeekEnName() {
        return weekEnName;
    }

    public void setWeekEnName(String weekEnName) {
        this.weekEnName = weekEnName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<OsLeesonChild> getChildsList() {
        return childsList;
    }

    public void setChildsList(List<OsLeesonChild> childsList) {
        this.childsList = childsList;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    /**
     * Returns type unchanged, so setType directly controls the view type the adapter sees. It
     * defaults to 0 when type is never set.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
