/*
 * Holds three int counters, one each for class, school and system notices as the field names give
 * them, all 0 on a new instance. Unlike the other notice holders it does not implement
 * Serializable, so ObjectOutputStream cannot write it as it stands.
 */
package com.cyvalia.api.entity.notice;

public class NoticeCount {
    private int noticeForClassOutCounts;
    private int noticeForSchOutCounts;
    private int noticeForSysOutCounts;

    public int getNoticeForClassOutCounts() {
        return noticeForClassOutCounts;
    }

    public void setNoticeForClassOutCounts(int noticeForClassOutCounts) {
        this.noticeForClassOutCounts = noticeForClassOutCounts;
    }

    public int getNoticeForSchOutCounts() {
        return noticeForSchOutCounts;
    }

    public void setNoticeForSchOutCounts(int noticeForSchOutCounts) {
        this.noticeForSchOutCounts = noticeForSchOutCounts;
    }

    public int getNoticeForSysOutCounts() {
        return noticeForSysOutCounts;
    }

    public void setNoticeForSysOutCounts(int noticeForSysOutCounts) {
        this.noticeForSysOutCounts = noticeForSysOutCounts;
    }
}
