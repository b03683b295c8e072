/*
 * Top of an online book's unit listing: the book, publisher logo, font colour, token, sale type
 * and the units in unitList. Each unit is a NewBookFunOLChild with its own modules. Unlike
 * NewBookFun it does not extend BaseDecodeBean, so it has no studentGuid.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 线上书籍的单元列表
 */
public class NewBookFunOnLine implements Serializable {

    private MyBook book;//书籍
    private String publisherUrl;//出版社logo
    private String fontColor;//字体颜色
    private String token;//用户token
    private int sellType;//销售类型
    /**
     * Null, not empty, when the response has no units.
     */
    private List<NewBookFunOLChild> unitList;//单元列表

    public MyBook getBook() {
        return book;
    }

    public void setBook(MyBook book) {
        this.book = book;
    }

    public String getPublisherUrl() {
        return publisherUrl;
    }

    public void setPublisherUrl(String publisherUrl) {
        this.publisherUrl = publisherUrl;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public List<NewBookFunOLChild> getUnitList() {
        return unitList;
    }

    public void setUnitList(List<NewBookFunOLChild> unitList) {
        this.unitList = unitList;
    }
}
