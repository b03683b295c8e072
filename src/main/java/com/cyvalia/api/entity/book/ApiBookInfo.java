/*
 * Holds one book found by an SN-code lookup: display data such as name, cover, series, author and
 * publisher, plus the code, its validity text and a lock flag. It is a plain bean of fields with
 * getters and setters. Fields have no initializers, so any value the response leaves out stays
 * null, 0 or false. As a Serializable it can be stored or passed by Java serialization, and
 * selected is the flag it exposes through SelectInterface.
 */
package com.cyvalia.api.entity.book;

import com.cyvalia.api.entity.sInterface.SelectInterface;
import java.io.Serializable;

/**
 * SN码查询到的书籍信息
 */
public class ApiBookInfo implements Serializable, SelectInterface {

    /**
     * Kept as long, so ids beyond the int range still fit; IpInfo and GetBookRelevanceBean hold
     * book ids as String, so moving an id between them needs a conversion.
     */
    private long bookId;//书籍id
    private String bookName;//书名
    private String bookCoverUrl;//封面
    private String snCode;//SN码
    /**
     * Stored as the raw text from the response; no date parsing happens here.
     */
    private String validDate;//有效期
    /**
     * Only 1 is given a meaning; a response without the field leaves 0.
     */
    private int isLock;//1 已锁定
    private String seriesName;//系列
    private String grade;//级别
    private String author;//作者
    private String isbn;//ISBN
    private String publish;//出版社
    private String publishingTime;//出版时间
    private String copyrightTag;//版本
    /**
     * Starts false on a new instance; getSelected and setSelected are the accessors that serve
     * SelectInterface.
     */
    private boolean selected;//是否选中

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getPublishingTime() {
        return publishingTime;
    }

    public void setPublishingTime(String publishingTime) {
        this.publishingTime = publishingTime;
    }

    public String getCopyrightTag() {
        return copyrightTag;
    }

    public void setCopyrightTag(String copyrightTag) {
        this.copyrightTag = copyrightTag;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
