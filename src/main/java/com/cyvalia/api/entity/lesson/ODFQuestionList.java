/*
 * Pairs a question number with its result, both kept as strings; unlike ODFReportBean it is not
 * Serializable, and its setters store values unchecked.
 */
package com.cyvalia.api.entity.lesson;

public class ODFQuestionList {

    private String questionResult;

    private String questionNum;

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getQuestionResult() {
        return questionResult;
    }

    public void setQuestionResult(String questionResult) {
        this.questionResult = questionResult;
    }

}
