/*
 * Holds one question as fifty-seven public fields, all Strings except apiChoiceQuestions, which
 * lists ApiChoiceQuestion entries. Each field has a getter and setter. Because every field is
 * public, it can also be read or written directly, and both paths touch the same field. Several
 * fields named as lists or sub-objects are still single Strings, so any structure inside them is
 * not parsed here. The class does not implement Serializable and performs no checks, defaults or
 * conversions; an unset field reads null.
 */
package com.cyvalia.api.entity.practice;

import java.util.List;

public class QuestionOut {
    /**
     * aiBasicInfo and aiBasicInfoId are separate Strings; nothing here keeps the id in step with
     * the info.
     */
    public String aiBasicInfo;
    public String aiBasicInfoId;
    public String aiCheck;
    public String aiExplain;
    /**
     * The Ft variants here and below sit beside their plain fields as independent Strings, so
     * setting one leaves the other untouched.
     */
    public String aiExplainFt;
    /**
     * The name is kept as spelled. getAlternamte and setAlternamte use the same spelling, so a
     * mapper keyed on property names sees alternamte.
     */
    public String alternamte;
    public String analysis;
    public String answer;
    /**
     * Named as a list but typed String. The same holds for apiDragChildQuestionList,
     * completionVoList, exampleList, ptList, questionAudioList, voiceQuestionList and
     * writingQuestionList.
     */
    public String answerAudioList;
    /**
     * The only typed collection in the class. It is null until set, and the setter stores the
     * caller's list itself, so edits to that list stay visible here.
     */
    public List<ApiChoiceQuestion> apiChoiceQuestions;
    public String apiDragChildQuestionList;
    /**
     * Held as one String; nothing here splits it into lines.
     */
    public String audioScripts;
    public String audioUrl;
    public String bookId;
    /**
     * bookId, bookNo and bookUnit are three Strings with no shared key check; unitId is yet
     * another independent field.
     */
    public String bookNo;
    public String bookUnit;
    /**
     * Score-like values such as this one, questionScore, starNum, ptNum, questionNum and serialNo
     * are Strings. Nothing checks that they are numeric, and comparing them as text puts "10"
     * before "9".
     */
    public String clearanceScore;
    /**
     * completionVo and completionVoList are both Strings; holding one does not fill the other.
     */
    public String completionVo;
    public String completionVoList;
    /**
     * The left and right details are two unrelated Strings here; no check ties one to the other.
     */
    public String connectionDetailLeft;
    public String connectionDetailRight;
    /**
     * answer, correctAnswer and wrongAnswer are three separate Strings with no rule linking them.
     * ApiChoiceQuestion keeps its own correctAnswer as well.
     */
    public String correctAnswer;
    public String exampleImage;
    public String exampleList;
    public String iconUrl;
    /**
     * id and questionId are distinct fields and may hold different values; neither is derived from
     * the other.
     */
    public String id;
    public String imageUrl;
    /**
     * A free-form String; no set of allowed values is enforced.
     */
    public String language;
    public String partVo;
    /**
     * A plain String; its content is not parsed in this class.
     */
    public String phoneme;
    public String ptList;
    public String ptNum;
    public String questionAudioList;
    public String questionId;
    public String questionNum;
    public String questionScore;
    /**
     * The subtitle and the title each come in plain, En and Ft forms, six independent Strings in
     * all.
     */
    public String questionSubTitle;
    public String questionSubTitleEn;
    public String questionSubTitleFt;
    /**
     * A free-form String; no tag list is validated.
     */
    public String questionTag;
    public String questionTemplate;
    /**
     * Kept separately from each ApiChoiceQuestion's own questionText; nothing copies one into the
     * other.
     */
    public String questionText;
    public String questionTitle;
    public String questionTitleEn;
    public String questionTitleFt;
    /**
     * Only a String; no fixed set of types is checked, and questionTemplate is likewise free-form.
     */
    public String questionType;
    public String serialNo;
    public String starNum;
    /**
     * A String, so any result encoding is left to callers.
     */
    public String subResult;
    /**
     * tipsImageUrl, imageUrl, iconUrl, exampleImage and audioUrl are plain Strings; no URL format
     * is checked.
     */
    public String tipsImageUrl;
    public String topTips;
    public String unitId;
    /**
     * voiceAnswerAudio, voiceQuestion and voiceQuestionList are three separate Strings; setting
     * one does not touch the others.
     */
    public String voiceAnswerAudio;
    public String voiceQuestion;
    public String voiceQuestionList;
    public String writingQuestionList;
    public String wrongAnswer;

    /**
     * The getters and setters below map one-to-one onto the public fields, with no copying,
     * defaulting or checking.
     */
    public String getAiBasicInfo() {
        return aiBasicInfo;
    }

    public void setAiBasicInfo(String aiBasicInfo) {
        this.aiBasicInfo = aiBasicInfo;
    }

    public String getAiBasicInfoId() {
        return aiBasicInfoId;
    }

    public void setAiBasicInfoId(String aiBasicInfoId) {
        this.aiBasicInfoId = aiBasicInfoId;
    }

    public String getAiCheck() {
        return aiCheck;
    }

    public void setAiCheck(String aiCheck) {
        this.aiCheck = aiCheck;
    }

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

    public String getAlternamte() {
        return alternamte;
    }

    public void setAlternamte(String alternamte) {
        this.alternamte = alternamte;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerAudioList() {
        return answerAudioList;
    }

    public void setAnswerAudioList(String answerAudioList) {
        this.answerAudioList = answerAudioList;
    }

    /**
     * Returns the stored list itself, or null if never set; callers that modify it change this
     * object's state.
     */
    public List<ApiChoiceQuestion> getApiChoiceQuestions() {
        return apiChoiceQuestions;
    }

    /**
     * Accepts null and stores it as is.
     */
    public void setApiChoiceQuestions(List<ApiChoiceQuestion> apiChoiceQuestions) {
        this.apiChoiceQuestions = apiChoiceQuestions;
    }

    /**
     * Returns the raw String; no list is built from it.
     */
    public String getApiDragChildQuestionList() {
        return apiDragChildQuestionList;
    }

    public void setApiDragChildQuestionList(String apiDragChildQuestionList) {
        this.apiDragChildQuestionList = apiDragChildQuestionList;
    }

    public String getAudioScripts() {
        return audioScripts;
    }

    public void setAudioScripts(String audioScripts) {
        this.audioScripts = audioScripts;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookNo() {
        return bookNo;
    }

    public void setBookNo(String bookNo) {
        this.bookNo = bookNo;
    }

    public String getBookUnit() {
        return bookUnit;
    }

    public void setBookUnit(String bookUnit) {
        this.bookUnit = bookUnit;
    }

    public String getClearanceScore() {
        return clearanceScore;
    }

    public void setClearanceScore(String clearanceScore) {
        this.clearanceScore = clearanceScore;
    }

    public String getCompletionVo() {
        return completionVo;
    }

    public void setCompletionVo(String completionVo) {
        this.completionVo = completionVo;
    }

    public String getCompletionVoList() {
        return completionVoList;
    }

    public void setCompletionVoList(String completionVoList) {
        this.completionVoList = completionVoList;
    }

    public String getConnectionDetailLeft() {
        return connectionDetailLeft;
    }

    public void setConnectionDetailLeft(String connectionDetailLeft) {
        this.connectionDetailLeft = connectionDetailLeft;
    }

    public String getConnectionDetailRight() {
        return connectionDetailRight;
    }

    public void setConnectionDetailRight(String connectionDetailRight) {
        this.connectionDetailRight = connectionDetailRight;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getExampleImage() {
        return exampleImage;
    }

    public void setExampleImage(String exampleImage) {
        this.exampleImage = exampleImage;
    }

    public String getExampleList() {
        return exampleList;
    }

    public void setExampleList(String exampleList) {
        this.exampleList = exampleList;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPartVo() {
        return partVo;
    }

    public void setPartVo(String partVo) {
        this.partVo = partVo;
    }

    public String getPhoneme() {
        return phoneme;
    }

    public void setPhoneme(String phoneme) {
        this.phoneme = phoneme;
    }

    public String getPtList() {
        return ptList;
    }

    public void setPtList(String ptList) {
        this.ptList = ptList;
    }

    public String getPtNum() {
        return ptNum;
    }

    public void setPtNum(String ptNum) {
        this.ptNum = ptNum;
    }

    public String getQuestionAudioList() {
        return questionAudioList;
    }

    public void setQuestionAudioList(String questionAudioList) {
        this.questionAudioList = questionAudioList;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(String questionScore) {
        this.questionScore = questionScore;
    }

    public String getQuestionSubTitle() {
        return questionSubTitle;
    }

    public void setQuestionSubTitle(String questionSubTitle) {
        this.questionSubTitle = questionSubTitle;
    }

    public String getQuestionSubTitleEn() {
        return questionSubTitleEn;
    }

    public void setQuestionSubTitleEn(String questionSubTitleEn) {
        this.questionSubTitleEn = questionSubTitleEn;
    }

    public String getQuestionSubTitleFt() {
        return questionSubTitleFt;
    }

    public void setQuestionSubTitleFt(String questionSubTitleFt) {
        this.questionSubTitleFt = questionSubTitleFt;
    }

    public String getQuestionTag() {
        return questionTag;
    }

    public void setQuestionTag(String questionTag) {
        this.questionTag = questionTag;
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

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionTitleEn() {
        return questionTitleEn;
    }

    public void setQuestionTitleEn(String questionTitleEn) {
        this.questionTitleEn = questionTitleEn;
    }

    public String getQuestionTitleFt() {
        return questionTitleFt;
    }

    public void setQuestionTitleFt(String questionTitleFt) {
        this.questionTitleFt = questionTitleFt;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getStarNum() {
        return starNum;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public String getSubResult() {
        return subResult;
    }

    public void setSubResult(String subResult) {
        this.subResult = subResult;
    }

    public String getTipsImageUrl() {
        return tipsImageUrl;
    }

    public void setTipsImageUrl(String tipsImageUrl) {
        this.tipsImageUrl = tipsImageUrl;
    }

    public String getTopTips() {
        return topTips;
    }

    public void setTopTips(String topTips) {
        this.topTips = topTips;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getVoiceAnswerAudio() {
        return voiceAnswerAudio;
    }

    public void setVoiceAnswerAudio(String voiceAnswerAudio) {
        this.voiceAnswerAudio = voiceAnswerAudio;
    }

    public String getVoiceQuestion() {
        return voiceQuestion;
    }

    public void setVoiceQuestion(String voiceQuestion) {
        this.voiceQuestion = voiceQuestion;
    }

    public String getVoiceQuestionList() {
        return voiceQuestionList;
    }

    public void setVoiceQuestionList(String voiceQuestionList) {
        this.voiceQuestionList = voiceQuestionList;
    }

    public String getWritingQuestionList() {
        return writingQuestionList;
    }

    public void setWritingQuestionList(String writingQuestionList) {
        this.writingQuestionList = writingQuestionList;
    }

    public String getWrongAnswer() {
        return wrongAnswer;
    }

    /**
     * Like every setter here, this stores the value unchanged and accepts null.
     */
    public void setWrongAnswer(String wrongAnswer) {
        this.wrongAnswer = wrongAnswer;
    }
}
