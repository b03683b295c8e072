/*
 * Serializable record of one wrong-answer entry: its id, question number, image, date, where it
 * came from and whether it has been deleted.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 错题信息
 */
public class TopicBackInfo implements Serializable {

    private long entityId;//错题id
    private String questionNum;//题号
    private String imageUrl;//题目图片
    /**
     * Kept as text; no parsing or date format is applied here.
     */
    private String date;//日期
    /**
     * A plain int, so an unset value reads 0 and falls under the book-practice case, since only 1
     * marks a teacher assignment.
     */
    private int sources;//1 老师作业，其余为书籍练习
    /**
     * Also reads 0 when unset, which is the not-deleted value.
     */
    private int status;//0 未删除

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSources() {
        return sources;
    }

    public void setSources(int sources) {
        this.sources = sources;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
