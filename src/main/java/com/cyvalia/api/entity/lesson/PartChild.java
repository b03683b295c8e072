/*
 * Serializable model of one part of an assessment: its id, title, image, status, type, version and
 * a list of QuestionInfo entries holding question numbers and types. PartEva keeps a list of these
 * parts.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

/**
 * 测评的一个部分，带题号列表
 */
public class PartChild implements Serializable {

    private String evaluatingId;//测评ID
    private String title;//标题
    private String imageUrl;//图片
    /**
     * A plain int, so it reads 0 when unset; only 2 is explained here, and other values have no
     * meaning given in this code.
     */
    private int isFinished;//完成状态 2 进行中
    private int type;//测评类型
    /**
     * Kept apart from PartEva's version; nothing here keeps the two in step.
     */
    private int version;//版本
    private List<QuestionInfo> questionList;//题目列表

    public String getEvaluatingId() {
        return evaluatingId;
    }

    public void setEvaluatingId(String evaluatingId) {
        this.evaluatingId = evaluatingId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<QuestionInfo> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionInfo> questionList) {
        this.questionList = questionList;
    }
}
