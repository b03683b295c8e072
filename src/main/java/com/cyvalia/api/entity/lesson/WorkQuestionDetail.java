/*
 * Holds one answered question: its text, title, type and number, the student's wrong answer, the
 * right answer in text, string and list forms, option types, a subResult, a score and detail rows
 * of ApiQuestionBankDetailOut. All fields go in and out through plain accessors with no checks,
 * and WorkSaveDetail carries a list of these. subResult starts at -1 while score stays null, so an
 * unset subResult and an unset score read differently.
 */
package com.cyvalia.api.entity.lesson;

import com.cyvalia.api.entity.practice.ApiQuestionBankDetailOut;

import java.io.Serializable;
import java.util.List;

/**
 * 作答的题目的详细信息
 */

public class WorkQuestionDetail implements Serializable {
    private String questionText;//题目文本内容
    /**
     * Boxed Integer with a -1 start, so it is never null unless setSubResult(null) is called.
     */
    private Integer subResult = -1;// 题目得分
    private String questionNum; // 题号
    private String wrongAnswer;// 学生错误答案
    private String questionTitle;// 题目标题
    private String questionType;// 题目类型
    /**
     * rightAnswer, rightAnswerText and rightAnswerList are three separate fields; setting one does
     * not fill the others.
     */
    private String rightAnswer;// 正确答案
    private List<ApiQuestionBankDetailOut> apiQuestionBankDetailOuts;// 试题的详细内容
    /**
     * Starts at 0 like any int field, so an index that was never set reads the same as a first
     * position of 0.
     */
    private int index;

    private String optionKeyType;//选项的类型，文字
    private String optionValueType; //图片
    /**
     * The list is stored as given, so changes the caller makes to it later show through
     * getListResult.
     */
    private List<Integer> listResult;
    /**
     * A second field apart from questionNum; getQuestionNuber and setQuestionNuber read and write
     * it, and a value stored in one field never shows in the other.
     */
    private String questionNumber;
    /**
     * Read through isHasPlay and written through setHasPlay, keeping the has prefix in both
     * accessor names.
     */
    private boolean hasPlay;//是否播放时间

    private String guideString; //跟读提示词
    private String rightAnswerText;//正确答案文本
    private List<String> rightAnswerList;
    /**
     * Boxed and with no initial value, so getScore returns null until setScore runs.
     */
    private Integer score;

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getRightAnswerText() {
        return rightAnswerText;
    }

    public void setRightAnswerText(String rightAnswerText) {
        this.rightAnswerText = rightAnswerText;
    }

    public List<String> getRightAnswerList() {
        return rightAnswerList;
    }

    public void setRightAnswerList(List<String> rightAnswerList) {
        this.rightAnswerList = rightAnswerList;
    }

    public List<Integer> getListResult() {
        return listResult;
    }

    public String getQuestionNuber() {
        return questionNumber;
    }

    public void setQuestionNuber(String questionNuber) {
        this.questionNumber = questionNuber;
    }

    public void setListResult(List<Integer> listResult) {
        this.listResult = listResult;
    }

    public boolean isHasPlay() {
        return hasPlay;
    }

    public void setHasPlay(boolean hasPlay) {
        this.hasPlay = hasPlay;
    }

    public String getGuideString() {
        return guideString;
    }

    public void setGuideString(String guideString) {
        this.guideString = guideString;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<ApiQuestionBankDetailOut> getApiQuestionBankDetailOuts() {
        return apiQuestionBankDetailOuts;
    }

    public void setApiQuestionBankDetailOuts(List<ApiQuestionBankDetailOut> apiQuestionBankDetailOuts) {
        this.apiQuestionBankDetailOuts = apiQuestionBankDetailOuts;
    }

    public String getOptionKeyType() {
        return optionKeyType;
    }

    public void setOptionKeyType(String optionKeyType) {
        this.optionKeyType = optionKeyType;
    }

    public String getOptionValueType() {
        return optionValueType;
    }

    public void setOptionValueType(String optionValueType) {
        this.optionValueType = optionValueType;
    }

    public Integer getSubResult() {
        return subResult;
    }

    public void setSubResult(Integer subResult) {
        this.subResult = subResult;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getWrongAnswer() {
        return wrongAnswer;
    }

    public void setWrongAnswer(String wrongAnswer) {
        this.wrongAnswer = wrongAnswer;
    }
}
