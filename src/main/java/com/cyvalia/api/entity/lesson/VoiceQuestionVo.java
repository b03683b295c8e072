/*
 * Holds one follow-reading item: its text, audio path and URLs, image, answer, a Phoneme word list
 * and integer scores, each kept in a field with a plain getter and setter. Question keeps a list
 * of these in voiceQuestionList and a single one in voiceQuestion. The scores start at fixed
 * values: questionScore and recordScore at 0 and clearanceScore at -1, so a reader can tell an
 * unset clearanceScore from zero.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

public class VoiceQuestionVo implements Serializable {
    private String text;//题目音标文本
    /**
     * Same element type as RecordTAI's wordlist, so one list can be passed from one object to the
     * other without conversion.
     */
    private List<Phoneme> wordlist;//点评列表
    /*区分跟读题小样*/
    private String questionTemplate;
    /**
     * Read through isChoose and written through setChoose, so the accessor pair is named for
     * choose.
     */
    private boolean isChoose;//是否受选择
    /**
     * audioPath and audioUrl are separate fields; setting one leaves the other as it was.
     */
    private String audioPath;
    private String subQuestionText;//中文题目
    private int questionScore = 0;//小分

    /**
     * Like questionScore it starts at 0, and setRecordScore stores any int without a range check.
     */
    private int recordScore = 0;

    public int getRecordScore() {
        return recordScore;
    }

    public void setRecordScore(int recordScore) {
        this.recordScore = recordScore;
    }

    public String getSubQuestionText() {
        return subQuestionText;
    }

    public void setSubQuestionText(String subQuestionText) {
        this.subQuestionText = subQuestionText;
    }

    public int getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(int questionScore) {
        this.questionScore = questionScore;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getQuestionTemplate() {
        return questionTemplate;
    }

    public void setQuestionTemplate(String questionTemplate) {
        this.questionTemplate = questionTemplate;
    }

    public List<Phoneme> getWordlist() {
        return wordlist;
    }

    public void setWordlist(List<Phoneme> wordlist) {
        this.wordlist = wordlist;
    }

    private int clearanceScore = -1;//及格分

    public int getClearanceScore() {
        return clearanceScore;
    }

    public void setClearanceScore(int clearanceScore) {
        this.clearanceScore = clearanceScore;
    }

    private String voiceAnswerAudio;//跟读题答案语音


    public String getVoiceAnswerAudio() {
        return voiceAnswerAudio;
    }

    public void setVoiceAnswerAudio(String voiceAnswerAudio) {
        this.voiceAnswerAudio = voiceAnswerAudio;
    }

    private String answer;//题目的答案
    private String audioUrl;//题目的音频
    private String imageUrl;//题目的图片


    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
