/*
 * Carries what a module screen needs as one Serializable object: the book, module id and type,
 * unit name, page data and the default word-card face. Java serialization writes the whole object
 * graph, so book and pageOut must be Serializable too, or writing throws NotSerializableException.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;

/**
 * 书籍模块信息（进入模块页面时传递）
 */
public class ModuleInfo implements Serializable {

    private MyBook book;//书籍
    /**
     * Held as int here, while NewBookFun keeps moduleId as a String, so copying between them needs
     * a parse.
     */
    private int moduleId;//模块id
    private int moduleTypeId;//模块类型
    private String unitName;//单元名称
    private NewBFChildInfo.PageOut pageOut;//页面数据
    private int wordType;//单词卡默认显示面 2图片

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public NewBFChildInfo.PageOut getPageOut() {
        return pageOut;
    }

    public void setPageOut(NewBFChildInfo.PageOut pageOut) {
        this.pageOut = pageOut;
    }

    public int getWordType() {
        return wordType;
    }

    public void setWordType(int wordType) {
        this.wordType = wordType;
    }
}
