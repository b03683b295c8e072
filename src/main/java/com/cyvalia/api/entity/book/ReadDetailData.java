/*
 * Bundles what a reading screen needs on entry: the book, the module id and code, the template
 * code, a unit id and a status number, all set through plain setters.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;

/**
 * 点读/阅读页面的进入数据
 */
public class ReadDetailData implements Serializable {

    private MyBook book;//书籍
    private String moduleId;//模块id
    private String moduleCode;//模块编码
    private String templateCode;//模板编码
    /**
     * Starts at -1, so an unset unit reads as -1 rather than 0.
     */
    private int unitId = -1;//单元id
    /**
     * Starts at 0 when no status is set.
     */
    private int staus;//数据状态

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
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

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getStaus() {
        return staus;
    }

    public void setStaus(int staus) {
        this.staus = staus;
    }
}
