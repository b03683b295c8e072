/*
 * Groups the data for one share item: module identifiers and type, a numeric book id, a takeTime
 * count, a share image URL and a list of ShareMedia entries. Every member is a plain getter or
 * setter with no checks, so unset numbers read 0 and unset strings and the list read null.
 */
package com.cyvalia.api.entity.share;

import java.util.List;

public class ShareMediaInfo {

    private String moduleId;
    private long bookId;
    private String moduleCode;
    private String moduleType;
    private int takeTime;
    private String shareImgUrl;
    private List<ShareMedia> list;

    public int getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(int takeTime) {
        this.takeTime = takeTime;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<ShareMedia> getList() {
        return list;
    }

    public void setList(List<ShareMedia> list) {
        this.list = list;
    }
}
