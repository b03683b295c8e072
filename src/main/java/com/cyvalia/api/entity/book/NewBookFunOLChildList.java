/*
 * One module under an online book unit, and also a node of a tree. Through childsList each entry
 * may hold sub-modules of the same type, and the type sets no depth limit. Each node carries its
 * own id, names, icons, title background, codes, resource package address and version, and lock
 * flag.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 线上书籍单元下的一个模块
 */
public class NewBookFunOLChildList implements Serializable {

    /**
     * A String here, unlike NewBookFOther's int moduleId.
     */
    private String id;//模块id
    private String unitName;//单元名称
    private String cnName;//中文名称
    private String enName;//英文名称
    private String icon;//图标
    private String titleIcon;//标题图标
    private String titleBackgroundUrl;//标题背景
    private String moduleCode;//模块编码
    private String templateCode;//模板编码
    private String zipUrl;//资源包下载地址
    private int version;//资源版本
    /**
     * A missing value leaves 0, the locked value; each node has its own free, apart from its
     * parent's and children's.
     */
    private int free;//0 未解锁
    /**
     * Null when the response gives no sub-modules, so a walk over the tree needs a null check at
     * each level, and a recursive walk goes as deep as the data.
     */
    private List<NewBookFunOLChildList> childsList;//子模块

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(String titleIcon) {
        this.titleIcon = titleIcon;
    }

    public String getTitleBackgroundUrl() {
        return titleBackgroundUrl;
    }

    public void setTitleBackgroundUrl(String titleBackgroundUrl) {
        this.titleBackgroundUrl = titleBackgroundUrl;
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

    public List<NewBookFunOLChildList> getChildsList() {
        return childsList;
    }

    public void setChildsList(List<NewBookFunOLChildList> childsList) {
        this.childsList = childsList;
    }
}
