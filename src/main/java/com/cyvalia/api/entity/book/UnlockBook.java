/*
 * Describes one book unlock. It holds the book's id, name and cover, the SN code used, and the
 * version and marketing flags. It also holds the unlock date as a string, a day count and whether
 * the unlock can be changed.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;

/**
 * 一条书籍解锁记录
 */
public class UnlockBook implements Serializable {

    /**
     * A long, unlike the string bookId in ODApiOsLessonOutBean.
     */
    private long bookId;//书籍id
    private String bookName;//书名
    private String bookCoverUrl;//封面
    private String snCode;//SN码
    /**
     * An unset value is 0, which is not the by-day value 2.
     */
    private int bookVersion;//2 按天计算
    private int marketingFlag;//1 体验版
    /**
     * Kept as the raw string from the data; no date parsing happens here.
     */
    private String useDate;//解锁日期
    private int useDays;//可用天数
    private boolean isUpdate;//是否可以更换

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

    public int getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(int bookVersion) {
        this.bookVersion = bookVersion;
    }

    public int getMarketingFlag() {
        return marketingFlag;
    }

    public void setMarketingFlag(int marketingFlag) {
        this.marketingFlag = marketingFlag;
    }

    public String getUseDate() {
        return useDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public int getUseDays() {
        return useDays;
    }

    public void setUseDays(int useDays) {
        this.useDays = useDays;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * The accessor pair is isUpdate and setUpdate, so JavaBeans-style tools see a boolean property
     * named update.
     */
    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
