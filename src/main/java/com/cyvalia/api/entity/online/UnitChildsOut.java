/*
 * Holds one module of a unit as read from the server and also serves as a row for a multi-type
 * list adapter, so the single type value both describes the module and picks its row layout. Plain
 * accessors carry every field with no checks, so status and type keep whatever integers arrive,
 * and a missing value reads as 0.
 */
package com.cyvalia.api.entity.online;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * 单元下的一个模块
 */
public class UnitChildsOut implements Serializable, MultiItemEntity {

    private String code;//模块id
    private String lessonModuleCode;//模块编码
    private String cnName;//中文名称
    private String enName;//英文名称
    private String ftName;//繁体名称
    private String icon;//图标
    private int status;//1 已完成 2 当前 3 未解锁
    private int type;//布局类型

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
        // The adapter picks a row layout by this value, so each type that can arrive needs a
        // layout registered for it before the list shows it.
        return type;
    }
}
