/*
 * Serializable wrapper around an ArrayList of NoticeForSchOut. Because the field is typed as
 * ArrayList rather than List, the setter accepts only that concrete class.
 */
package com.cyvalia.api.entity.notice;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeForSchOutList implements Serializable {
    private ArrayList<NoticeForSchOut> noticeForSchOutList;

    public ArrayList<NoticeForSchOut> getNoticeForSchOutList() {
        return noticeForSchOutList;
    }

    public void setNoticeForSchOutList(ArrayList<NoticeForSchOut> noticeForSchOutList) {
        this.noticeForSchOutList = noticeForSchOutList;
    }
}
