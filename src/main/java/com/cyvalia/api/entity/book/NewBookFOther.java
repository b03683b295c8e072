/*
 * One module entry on a book's function page, as held in NewBookFun.other. It carries the ids and
 * codes that identify the module, the resource package address and version, the module type that
 * picks the card style, and a lock flag. Ints have no initializer, so any number the response
 * leaves out reads as 0.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;

/**
 * 书籍功能页的一个模块
 */
public class NewBookFOther implements Serializable {

    /**
     * An int here but a String in NewBookFun and LessonCategoryList, so ids need converting when
     * moved between them.
     */
    private int moduleId;//模块id
    private String moduleCode;//模块编码
    private String templateCode;//模板编码
    private String unitName;//单元名称
    private String enName;//英文名称
    private int version;//资源版本
    private String zipUrl;//资源包下载地址
    /**
     * An int here, while LessonCategoryList keeps contentId as a String defaulting to "0".
     */
    private int contentId;//内容id
    private int moduleTypeId;//模块类型：决定列表里的卡片样式
    /**
     * A response without free leaves 0, the locked value.
     */
    private int free;//0 未解锁（显示锁）

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getModuleTypeId() {
        return moduleTypeId;
    }

    public void setModuleTypeId(int moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }
}
