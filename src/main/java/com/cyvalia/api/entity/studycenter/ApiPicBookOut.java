/*
 * Describes one picture book offered for study: id, name, cover image and version, copied from the
 * server reply with no checks.
 */
package com.cyvalia.api.entity.studycenter;

import java.io.Serializable;

/**
 * 绘本信息
 */
public class ApiPicBookOut implements Serializable {

    /**
     * A value of -1 is not a real id, so code that looks a book up by id must branch on it first.
     */
    private long bid;//绘本id，-1 为书籍自带
    private String picBookName;//绘本名称
    private String picBookImgUrl;//封面
    private String version;//版本

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public String getPicBookName() {
        return picBookName;
    }

    public void setPicBookName(String picBookName) {
        this.picBookName = picBookName;
    }

    public String getPicBookImgUrl() {
        return picBookImgUrl;
    }

    public void setPicBookImgUrl(String picBookImgUrl) {
        this.picBookImgUrl = picBookImgUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
