/*
 * Holds one choice question as fifteen String fields plus a list of ApiQuestionBankDetailOut
 * entries. The strings cover the question, its sub-question text and media, and its answer. Every
 * field has a getter and setter, but the first ten fields are public and can also be read or
 * written directly, bypassing the accessors. No value is validated or derived here. Unlike
 * ApiQuestionBankDetailOut, which it lists, this class does not implement Serializable.
 */
package com.cyvalia.api.entity.practice;

import java.util.List;

public class ApiChoiceQuestion {
    /**
     * Fields from here through questionText are public. Direct access and the accessors share one
     * field, so a change made through either is seen by both.
     */
    public String aiExplain;
    public String aiExplainFt;
    /**
     * Despite the list-style name this is a single String, and nothing in this class splits it
     * into options.
     */
    public String answerList;
    public String example;
    public String questionAudio;
    public String questionId;
    public String questionImage;
    /**
     * A String rather than a number, so no range is enforced; sorting scores as text would put
     * "10" before "9".
     */
    public String questionScore;
    public String questionTemplate;
    public String questionText;
    /**
     * Private from here on, reachable only through the accessors below.
     */
    private String correctAnswer;
    private String subQuestionText;
    private String subQuestionAudio;
    private String subImageUrl;
    private String subAudioUrl;
    /**
     * Null until set. The setter keeps the caller's list object itself, so later additions to that
     * list show up through the getter.
     */
    private List<ApiQuestionBankDetailOut> questionBankDetailOutList;

    public String getAiExplain() {
        return aiExplain;
    }

    public void setAiExplain(String aiExplain) {
        this.aiExplain = aiExplain;
    }

    public String getAiExplainFt() {
        return aiExplainFt;
    }

    public void setAiExplainFt(String aiExplainFt) {
        this.aiExplainFt = aiExplainFt;
    }

    public String getAnswerList() {
        return answerList;
    }

    public void setAnswerList(String answerList) {
        this.answerList = answerList;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getQuestionAudio() {
        return questionAudio;
    }

    public void setQuestionAudio(String questionAudio) {
        this.questionAudio = questionAudio;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public String getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(String questionScore) {
        this.questionScore = questionScore;
    }

    public String getQuestionTemplate() {
        return questionTemplate;
    }

    public void setQuestionTemplate(String questionTemplate) {
        this.questionTemplate = questionTemplate;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getSubQuestionText() {
        return subQuestionText;
    }

    public void setSubQuestionText(String subQuestionText) {
        this.subQuestionText = subQuestionText;
    }

    public String getSubQuestionAudio() {
        return subQuestionAudio;
    }

    public void setSubQuestionAudio(String subQuestionAudio) {
        this.subQuestionAudio = subQuestionAudio;
    }

    public String getSubImageUrl() {
        return subImageUrl;
    }

    public void setSubImageUrl(String subImageUrl) {
        this.subImageUrl = subImageUrl;
    }

    public String getSubAudioUrl() {
        return subAudioUrl;
    }

    public void setSubAudioUrl(String subAudioUrl) {
        this.subAudioUrl = subAudioUrl;
    }

    public List<ApiQuestionBankDetailOut> getQuestionBankDetailOutList() {
        return questionBankDetailOutList;
    }

    public void setQuestionBankDetailOutList(List<ApiQuestionBankDetailOut> questionBankDetailOutList) {
        this.questionBankDetailOutList = questionBankDetailOutList;
    }
}
