/*
 * Gathers what the practice-result share page shows: the book's id, name and two logos, the
 * question count, accuracy and time taken, and two flags that decide what follows the result.
 * Question count, score and time are already formatted strings, so the page shows them as given.
 */
package com.cyvalia.api.entity.share;

import java.io.Serializable;

/**
 * 练习结果分享页数据
 */
public class PracticeShareData implements Serializable {

    /**
     * A long, unlike the int ids in other beans, so ids beyond the int range still fit.
     */
    private long bookId;//书籍id
    private String bookName;//书名
    private String bookLogo;//书籍logo
    private String bookLogos;//机构logo
    /**
     * Only 1 is given a meaning; a missing field leaves 0, which callers must treat as the other
     * case.
     */
    private int bookType;//1 有下一单元
    private String questions;//题数
    private String score;//正确率
    private String time;//用时
    /**
     * The accessors are isEndModule and setEndModule, so bean-style tools see a property named
     * endModule while a mapper that goes by field names expects the key isEndModule.
     */
    private boolean isEndModule;//是否是最后一个模块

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

    public String getBookLogo() {
        return bookLogo;
    }

    public void setBookLogo(String bookLogo) {
        this.bookLogo = bookLogo;
    }

    public String getBookLogos() {
        return bookLogos;
    }

    public void setBookLogos(String bookLogos) {
        this.bookLogos = bookLogos;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isEndModule() {
        return isEndModule;
    }

    public void setEndModule(boolean isEndModule) {
        this.isEndModule = isEndModule;
    }
}
