/*
 * Describes one module inside a unit as sent by the server: its ids and codes, the unit it belongs
 * to, names, several images, the resource package to download with its version, whether it is
 * free, and links to content and a picture book. Fields are set and read with plain accessors and
 * no checks, so each holds whatever the reply carried, and an int field the reply omits reads as
 * 0. Callers decide what each code means.
 */
package com.cyvalia.api.entity.unit;

import java.io.Serializable;

/**
 * 单元下的一个模块
 */
public class UnitModulesChild implements Serializable {

    private int moduleId;//模块id
    /**
     * Four separate identifiers describe the module's kind and template; they are stored
     * independently and never cross-checked, so code that switches on one must not assume the
     * others agree.
     */
    private int moduleTypeId;//模块类型
    private String moduleCode;//模块编码
    private String lessonModuleCode;//课程模块编码
    private String templateCode;//模板编码
    private int unitId;//单元id
    private String unitName;//单元名称
    private String cnName;//中文名称
    private String enName;//英文名称
    private String icon;//图标
    private String coverUrl;//封面
    private String coverUrlTwo;//第二封面
    private String titleBackgroundUrl;//标题背景
    /**
     * Nothing guarantees a value, so test for null or empty before starting a download.
     */
    private String zipUrl;//资源包下载地址
    /**
     * An int, so comparing two package versions is a plain numeric comparison.
     */
    private int version;//资源版本
    /**
     * Only 0 has a stated meaning; a missing field also leaves 0, so a module whose reply lacks
     * the field reads as locked.
     */
    private int free;//0 未解锁
    private int contentId;//内容id
    /**
     * A long, like the bid in ApiPicBookOut, so a picture book id can be carried between the two
     * without narrowing.
     */
    private long picBookId;//绘本id

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleTypeId() {
        return moduleTypeId;
    }

    public void setModuleTypeId(int moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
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

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrlTwo() {
        return coverUrlTwo;
    }

    public void setCoverUrlTwo(String coverUrlTwo) {
        this.coverUrlTwo = coverUrlTwo;
    }

    public String getTitleBackgroundUrl() {
        return titleBackgroundUrl;
    }

    public void setTitleBackgroundUrl(String titleBackgroundUrl) {
        this.titleBackgroundUrl = titleBackgroundUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public long getPicBookId() {
        return picBookId;
    }

    public void setPicBookId(long picBookId) {
        this.picBookId = picBookId;
    }
}
