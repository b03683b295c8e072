/*
 * Carries one fill-in-the-blank item: its text, template and image, the word choices, the
 * learner's fill, the correct answer and a score. Every field is set and read through plain
 * getters and setters with no checks. Three of the fields are also public, so callers can change
 * them without going through the accessors.
 */
package com.cyvalia.api.entity.lep;

import com.cyvalia.api.entity.lesson.FillBlankQChild;
import com.cyvalia.api.entity.spark.SparkApiQuestionBankCompletionOutListPojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of this class succeeds only if FillBlankQChild and
 * SparkApiQuestionBankCompletionOutListPojo are Serializable too, because lists of them are
 * non-transient fields.
 */
public class FillBlankQ implements Serializable {

    private String alternamteWord;

    private List<FillBlankQChild> alternamteWordList;
    private boolean example;
    public String subQuestionText;
    /**
     * userFill and correctAnswer are kept as separate strings, and nothing here compares them.
     */
    private String userFill;
    /**
     * Public and a primitive, so it reads 0 until set and can be written directly without calling
     * setQuestionScore.
     */
    public int questionScore;
    private String questionTemplate;
    /**
     * Typed as ArrayList rather than List, so the setter accepts only an ArrayList, and the getter
     * returns this same instance.
     */
    private ArrayList<String> answerList;
    private String correctAnswer;
    public String subImageUrl;
    /**
     * A list of lists, where each inner ArrayList is one group of completion entries; both levels
     * are stored as given and are not copied.
     */
    private ArrayList<ArrayList<SparkApiQuestionBankCompletionOutListPojo>> apiQuestionBankCompletionOutList;

    public int getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(int questionScore) {
        this.questionScore = questionScore;
    }

    public String getUserFill() {
        return userFill;
    }

    public void setUserFill(String userFill) {
        this.userFill = userFill;
    }

    public String getSubImageUrl() {
        return subImageUrl;
    }

    public void setSubImageUrl(String subImageUrl) {
        this.subImageUrl = subImageUrl;
    }

    public boolean isExample() {
        return example;
    }

    public void setExample(boolean example) {
        this.example = example;
    }

    public String getSubQuestionText() {
        return subQuestionText;
    }

    public void setSubQuestionText(String subQuestionText) {
        this.subQuestionText = subQuestionText;
    }

    public List<FillBlankQChild> getAlternamteWordList() {
        return alternamteWordList;
    }

    public void setAlternamteWordList(List<FillBlankQChild> alternamteWordList) {
        this.alternamteWordList = alternamteWordList;
    }

    public ArrayList<ArrayList<SparkApiQuestionBankCompletionOutListPojo>> getApiQuestionBankCompletionOutList() {
        return apiQuestionBankCompletionOutList;
    }

    public void setApiQuestionBankCompletionOutList(ArrayList<ArrayList<SparkApiQuestionBankCompletionOutListPojo>> apiQuestionBankCompletionOutList) {
        this.apiQuestionBankCompletionOutList = apiQuestionBankCompletionOutList;
    }

    public String getAlternamteWord() {
        return alternamteWord;
    }

    public void setAlternamteWord(String alternamteWord) {
        this.alternamteWord = alternamteWord;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public ArrayList<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<String> answerList) {
        this.answerList = answerList;
    }

    public String getQuestionTemplate() {
        return questionTemplate;
    }

    public void setQuestionTemplate(String questionTemplate) {
        this.questionTemplate = questionTemplate;
    }

}
