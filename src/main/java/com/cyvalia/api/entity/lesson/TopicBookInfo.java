/*
 * Serializable, selectable book entry for the wrong-answer book filter: an id, a name and a
 * selected flag that backs SelectInterface.
 */
package com.cyvalia.api.entity.lesson;

import com.cyvalia.api.entity.sInterface.SelectInterface;
import java.io.Serializable;

/**
 * 错题本的试题册
 */
public class TopicBookInfo implements Serializable, SelectInterface {

    /**
     * Kept as a String, unlike the long id in TopicBooLongkInfo.
     */
    private String bookId;//书籍id，空为全部
    private String bookName;//书名
    /**
     * Defaults to false; its getter is named getSelected rather than isSelected.
     */
    private boolean selected;//是否选中

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
