/*
 * Holds one unit module as a mutable bean with plain getters and setters. It is serializable, and
 * it can be a multi-type list item. Its int fields start at 0 and its strings at null until set.
 */
package com.cyvalia.api.entity.book;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * 自然拼读怪兽 / 迪士尼 单元下的一个模块
 */
public class PhmUnitModule implements Serializable, MultiItemEntity {

    private String lessonModuleCode;//模块编码
    private String cnName;//中文名称
    private String enName;//英文名称
    private String icon;//图标
    /**
     * An unset free stays 0, the locked value, so a module counts as locked unless the data
     * supplies another value.
     */
    private int free;//0 未解锁
    /**
     * An unset status is 0, which matches none of the values 1, 2 or 3.
     */
    private int status;//1 已完成 2 进行中 3 数据状态
    private int moduleType;//模块类型
    /**
     * Only layouts 1 and 2 are listed; an unset type is 0.
     */
    private int type;//布局类型 1、2

    public String getLessonModuleCode() {
        return lessonModuleCode;
    }

    public void setLessonModuleCode(String lessonModuleCode) {
        this.lessonModuleCode = lessonModuleCode;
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

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * type 也是列表的布局类型
     */
    @Override
    public int getItemType() {
        // The layout comes from type, not moduleType, so changing moduleType alone leaves the list
        // layout as it was.
        return type;
    }
}
