/*
 * Describes one child item of a drag question: its id, text, image and audio, the list of answer
 * images, the correct answer and the learner's answer. It is a plain Serializable holder, and no
 * method here checks userAnswer against correctAnswer.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

public class ApiDragChildQuestion implements Serializable {

    /**
     * Starts false until setExample is called.
     */
    private boolean example;
    private String userAnswer;
    private String subQuestionText;
    /**
     * Serializing this object works only if AnswerImage is Serializable too; the list is stored
     * and returned as the same reference.
     */
    private List<AnswerImage> answer;
    private String correctAnswer;
    private String subImageUrl;
    private String subQuestionAudio;
    private String questionId;

    /**
     * A primitive int, so it reads 0 until setHorIndex is called, and that default cannot be told
     * apart from an explicit 0.
     */
    private int horIndex;

    public boolean isExample() {
        return example;
    }

    public void setExample(boolean example) {
        this.example = example;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getHorIndex() {
        return horIndex;
    }

    public void setHorIndex(int horIndex) {
        this.horIndex = horIndex;
    }

    public List<AnswerImage> getAnswer() {
        return answer;
    }

    public void setAnswer(List<AnswerImage> answer) {
        this.answer = answer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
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

}
