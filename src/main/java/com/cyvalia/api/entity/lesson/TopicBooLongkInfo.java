/*
 * Serializable book entry for the wrong-answer list: a numeric book id and a name.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 有错题的书籍
 */
public class TopicBooLongkInfo implements Serializable {

    /**
     * A long here, while TopicBookInfo keeps its book id as a String.
     */
    private long bookId;//书籍id
    private String bookName;//书名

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
}
