/*
 * Holds a book's function page: the book, a logo, the sale type, a token and one module given by
 * code, template, id and type. The content comes as a flat module list in other and a unit list in
 * unitModules, plus an advertising unit. Extending BaseDecodeBean adds studentGuid. haveUnit tells
 * whether the book has units at all.
 */
package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.BaseDecodeBean;
import com.cyvalia.api.entity.unit.AdvertisingUnit;
import com.cyvalia.api.entity.unit.UnitModules;
import java.io.Serializable;
import java.util.List;

/**
 * 书籍功能页数据：模块、单元和广告单元
 */
public class NewBookFun extends BaseDecodeBean implements Serializable {

    private MyBook book;//书籍
    private String logo;//机构logo
    /**
     * Only -1 means no units; the int has no initializer, so a response without haveUnit gives 0,
     * not -1.
     */
    private int haveUnit;//-1 无单元
    private int sellType;//销售类型
    private String token;//用户token
    private String moduleCode;//模块编码
    private String templateCode;//模板编码
    /**
     * A String here but an int in NewBookFOther and ModuleInfo, so passing it on needs Integer
     * parsing, which throws NumberFormatException on null or non-digit text.
     */
    private String moduleId;//模块id
    private int moduleTypeId;//模块类型
    private AdvertisingUnit advertisingUnit;//广告单元
    /**
     * other and unitModules are null, not empty, when the response omits them.
     */
    private List<NewBookFOther> other;//模块列表
    private List<UnitModules> unitModules;//单元列表

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getHaveUnit() {
        return haveUnit;
    }

    public void setHaveUnit(int haveUnit) {
        this.haveUnit = haveUnit;
    }

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleTypeId() {
        return moduleTypeId;
    }

    public void setModuleTypeId(int moduleTypeId) {
        this.moduleTypeId = moduleTypeId;
    }

    public AdvertisingUnit getAdvertisingUnit() {
        return advertisingUnit;
    }

    public void setAdvertisingUnit(AdvertisingUnit advertisingUnit) {
        this.advertisingUnit = advertisingUnit;
    }

    public List<NewBookFOther> getOther() {
        return other;
    }

    public void setOther(List<NewBookFOther> other) {
        this.other = other;
    }

    public List<UnitModules> getUnitModules() {
        return unitModules;
    }

    public void setUnitModules(List<UnitModules> unitModules) {
        this.unitModules = unitModules;
    }
}
