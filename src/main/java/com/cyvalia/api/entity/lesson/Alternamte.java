/*
 * One alternative answer. It is linked to its question by questionId and carries its own answerId,
 * text and image.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 备选答案
 */
public class Alternamte implements Serializable {

    /**
     * Both ids are longs that start at 0, so an unset id reads as 0.
     */
    private long questionId;//题目id
    private long answerId;//答案id
    private String text;//内容
    private String image;//图片

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
