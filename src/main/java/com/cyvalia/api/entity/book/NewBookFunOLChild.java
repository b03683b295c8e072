/*
 * One unit of an online book, as listed in NewBookFunOnLine.unitList, and one row in a multi-type
 * list. Besides names, icon and codes it carries the lock status, study progress, order numbers
 * with their colour, and the modules under it in childsList. Through MultiItemEntity the list
 * adapter calls getItemType, which returns type, so the row layout follows the type value the unit
 * holds.
 */
package com.cyvalia.api.entity.book;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.List;

/**
 * 线上书籍的一个单元，childsList 为单元下的模块
 */
public class NewBookFunOLChild implements Serializable, MultiItemEntity {

    private int unitId;//单元id
    private String unitName;//单元名称
    private String cnName;//中文名称
    private String enName;//英文名称
    private String icon;//图标
    private String moduleCode;//模块编码
    private String templateCode;//模板编码
    /**
     * No initializer, so a response without type gives item type 0, outside the listed 1 and 2.
     */
    private int type;//布局类型 1、2
    /**
     * A missing value leaves 0, the locked value.
     */
    private int status;//0 未解锁
    /**
     * A fraction, e.g. 0.4 means 40 percent; multiply by 100 for a percentage.
     */
    private double progress;//学习进度 0-1
    /**
     * sort and showSort are separate fields, so the number shown can differ from the order value.
     */
    private int sort;//序号
    private int showSort;//显示序号
    private String sortFontColor;//序号颜色
    /**
     * Items are NewBookFunOLChildList, which can nest further sub-modules.
     */
    private List<NewBookFunOLChildList> childsList;//模块列表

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getShowSort() {
        return showSort;
    }

    public void setShowSort(int showSort) {
        this.showSort = showSort;
    }

    public String getSortFontColor() {
        return sortFontColor;
    }

    public void setSortFontColor(String sortFontColor) {
        this.sortFontColor = sortFontColor;
    }

    public List<NewBookFunOLChildList> getChildsList() {
        return childsList;
    }

    public void setChildsList(List<NewBookFunOLChildList> childsList) {
        this.childsList = childsList;
    }

    /**
     * type 也是列表的布局类型
     */
    @Override
    public int getItemType() {
        // Because the value is returned unchanged, setType also changes which layout the row gets
        // the next time the adapter asks for its view type.
        return type;
    }
}
