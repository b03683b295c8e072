/*
 * Holds a list of books and a list of tags, each reachable through public fields or through
 * getters and setters. The outer class is not Serializable, although its nested BookList is.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

public class QueryTagsBean {

    public List<BookList> bookList;
    public List<LepMainLearnTag> list;

    public List<BookList> getBookList() {
        return bookList;
    }

    public void setBookList(List<BookList> bookList) {
        this.bookList = bookList;
    }

    public List<LepMainLearnTag> getList() {
        return list;
    }

    public void setList(List<LepMainLearnTag> list) {
        this.list = list;
    }

    public static class BookList implements Serializable {
        /**
         * bookId and tagId are boxed Long fields, so either one may be null when no value was set.
         */
        public Long bookId;
        public String bookName;
        public Long tagId;
        public String name;
    }

}
