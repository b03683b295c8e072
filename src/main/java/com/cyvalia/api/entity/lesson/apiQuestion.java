/*
 * Serializable holder for one question's media, text, score and answer data. Values go in through
 * setters and come out through getters, with no logic in between. Fields prefixed with sub hold a
 * parallel group of audio, image and text strings beside the main ones. Because instances are
 * serialized as a whole, each field type it holds must also be serializable.
 */
package com.cyvalia.api.entity.lesson;

import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class apiQuestion implements Serializable {
    private String questionAudio;
    private String questionTemplate;
    private String questionImage;
    private String questionText;
    /**
     * Defaults to 0 when never set, and as a primitive it cannot mark a score as absent the way
     * the String fields can with null.
     */
    private int questionScore;
    private boolean example;
    /**
     * Starts as an empty ArrayList, so getClickList on a new instance returns a list callers can
     * add to. setClickList replaces it by reference and can put null back.
     */
    private List<String> clickList=new ArrayList<>();
    /**
     * Unlike clickList, this starts null, so callers must check it before iterating until
     * setAnswerList has run.
     */
    private List<String> answerList;
    private String subAudioUrl;
    private String subImageUrl;
    private String subQuestionAudio;
    private String subQuestionText;
    private String correctAnswer;

    private List<QuestionBankDetailOutList> questionBankDetailOutList;

    public String getQuestionAudio() {
        return questionAudio;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setQuestionAudio(String questionAudio) {
        this.questionAudio = questionAudio;
    }

    public String getQuestionTemplate() {
        return questionTemplate;
    }

    public void setQuestionTemplate(String questionTemplate) {
        this.questionTemplate = questionTemplate;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public int getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(int questionScore) {
        this.questionScore = questionScore;
    }

    public boolean isExample() {
        return example;
    }

    public void setExample(boolean example) {
        this.example = example;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes shows up in this
     * question and in anything later serialized from it.
     */
    public List<String> getClickList() {
        return clickList;
    }

    public void setClickList(List<String> clickList) {
        this.clickList = clickList;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public String getSubAudioUrl() {
        return subAudioUrl;
    }

    public void setSubAudioUrl(String subAudioUrl) {
        this.subAudioUrl = subAudioUrl;
    }

    public String getSubImageUrl() {
        return subImageUrl;
    }

    public void setSubImageUrl(String subImageUrl) {
        this.subImageUrl = subImageUrl;
    }

    public String getSubQuestionAudio() {
        return subQuestionAudio;
    }

    public void setSubQuestionAudio(String subQuestionAudio) {
        this.subQuestionAudio = subQuestionAudio;
    }

    public String getSubQuestionText() {
        return subQuestionText;
    }

    public void setSubQuestionText(String subQuestionText) {
        this.subQuestionText = subQuestionText;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * Null until setQuestionBankDetailOutList runs, and then it holds the caller's list by
     * reference.
     */
    public List<QuestionBankDetailOutList> getQuestionBankDetailOutList() {
        return questionBankDetailOutList;
    }

    public void setQuestionBankDetailOutList(List<QuestionBankDetailOutList> questionBankDetailOutList) {
        this.questionBankDetailOutList = questionBankDetailOutList;
    }
}
