/*
 * Serializable pair of a question number and a question type, both kept as strings; PartChild
 * holds a list of these.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 题号和题型
 */
public class QuestionInfo implements Serializable {

    private String questionNum;//题号
    private String questionType;//题型

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
