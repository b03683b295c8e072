/*
 * Serializable wrapper holding an ArrayList of the same NoticeForSchOut element type that
 * NoticeForSchOutList uses, exposed as the noticeForStuOutList property and null until set.
 */
package com.cyvalia.api.entity.notice;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeForStuOutList  implements Serializable {
    private ArrayList<NoticeForSchOut> noticeForStuOutList;

    public ArrayList<NoticeForSchOut> getNoticeForStuOutList() {
        return noticeForStuOutList;
    }

    public void setNoticeForStuOutList(ArrayList<NoticeForSchOut> noticeForStuOutList) {
        this.noticeForStuOutList = noticeForStuOutList;
    }
}
