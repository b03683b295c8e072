/*
 * Holds one wrong-answer record: a question number, a boxed subResult that stays null until set,
 * and the wrong answer text.
 */
package com.cyvalia.api.entity.lesson;

/**
 * 自定义错题集
 */

public class WorkErrorDetail {
    private String questionNum;
    /**
     * Boxed Integer, so unlike WorkQuestionDetail's subResult, which starts at -1, this one starts
     * null.
     */
    private Integer subResult;
    private String wrongAnswer;

    public Integer getSubResult() {
        return subResult;
    }

    public void setSubResult(Integer subResult) {
        this.subResult = subResult;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getWrongAnswer() {
        return wrongAnswer;
    }

    public void setWrongAnswer(String wrongAnswer) {
        this.wrongAnswer = wrongAnswer;
    }
}
