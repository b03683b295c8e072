/*
 * Serializable lesson entry within a course unit: a code, a module id, names in three scripts, an
 * icon, unlock and open states, progress, layout and sale types, and the related MyBook. It also
 * implements the adapter library's MultiItemEntity, so a multi-type list adapter can pick a row
 * layout from getItemType, which returns the type field.
 */
package com.cyvalia.api.entity.online;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cyvalia.api.entity.book.MyBook;
import java.io.Serializable;

/**
 * 课程单元下的一课
 */
public class OsLeesonChild implements Serializable, MultiItemEntity {

    private String code;//课程编码
    private String moduleId;//模块id
    private String cnName;//中文名称
    private String enName;//英文名称
    private String ftName;//繁体名称
    private String icon;//图标
    /**
     * A plain int, so an unset value reads 0, the locked case; only 0 is given a meaning here.
     */
    private int free;//0 未解锁
    /**
     * Also reads 0 when unset, which is the not-open case.
     */
    private int status;//0 未开放
    /**
     * A fraction, not a percentage: 0.5 means half done, so multiply by 100 for a percent label;
     * nothing here keeps it within 0 to 1.
     */
    private double progress;//学习进度 0-1
    /**
     * Also serves as the adapter view type through getItemType, so changing its values changes
     * which layout a row gets.
     */
    private int type;//布局类型
    private int sellType;//销售类型
    /**
     * Held by reference; it is null if never set.
     */
    private MyBook myBook;//书籍

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getFtName() {
        return ftName;
    }

    public void setFtName(String ftName) {
        this.ftName = ftName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public MyBook getMyBook() {
        return myBook;
    }

    public void setMyBook(MyBook myBook) {
        this.myBook = myBook;
    }

    /**
     * type 也是列表的布局类型
     */
    @Override
    public int getItemType() {
        // Returns the same field as getType, so for example type 2 selects the layout registered
        // for view type 2; there is no separate item-type field.
        return type;
    }
}
