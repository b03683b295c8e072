/*
 * Collects the state of one practice item in a single mutable bean. It holds recorded audio and
 * its score, a reading text, sub-question position and total, choice indices, a pass flag, book
 * and review Strings, notes, and lists of VoiceKeyWord and VoiceKeySentence entries. Only
 * recordUrl and score start as empty strings; every other reference field starts null and every
 * number at 0. Accessors store and return values unchanged. No relation between fields, for
 * example between page and TotalPage, is enforced here.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;
import java.util.ArrayList;

public class PicGlyInfo implements Serializable {


    /**
     * 跟读音频地址
     */
    private String recordUrl = "";
    /**
     * 朗读成绩
     */
    private String score = "";
    /**
     * An int, so it reads 0 both by default and when set to zero; no unit is recorded here.
     */
    private int timeTotal;
    /**
     * 朗读用的内容文章
     */
    private String contentLyr;
    /**
     * 总共多少小题
     */
    private int TotalPage;
    /**
     * 选择题正确答案
     */
    private int correctIndex;
    /**
     * 选择题用户选择答案
     */
    private int choice;
    /**
     * 当前是第几小题
     */
    private int page;
    /**
     * Starts false; only setHasPass changes it.
     */
    private boolean hasPass;
    /**
     * 跟读题的MP3路径
     */
    private String filePath;

    /**
     * Book, version, review and template values are all free-form Strings with no checks.
     */
    private String bookName;
    private String version;
    private String reviewText;
    private String reviewType;
    private String templateNumber;

    private String vcState;
    private String bgImgName;
    /**
     * The three lists are typed as ArrayList and stay null until set. Their setters keep the
     * caller's list itself, not a copy.
     */
    private ArrayList<NoticeInfo> noteLists;
    private String title;
    private ArrayList<VoiceKeyWord> voiceKeyWord;
    private ArrayList<VoiceKeySentence> voiceKeySentence;
    private String voiceName;
    /**
     * The field name starts with a capital letter. Because setLyr's parameter lyr differs in case,
     * the assignment needs no this qualifier.
     */
    private String Lyr;
    /**
     * Returns "" rather than null when never set, because of the field initializer.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public int getTimeTotal() {
        return timeTotal;
    }

    public void setTimeTotal(int timeTotal) {
        this.timeTotal = timeTotal;
    }

    public String getContentLyr() {
        return contentLyr;
    }

    public void setContentLyr(String contentLyr) {
        this.contentLyr = contentLyr;
    }

    /**
     * Reads the capitalised field TotalPage; the bean property name is still totalPage, taken from
     * the accessor names.
     */
    public int getTotalPage() {
        return TotalPage;
    }

    public void setTotalPage(int totalPage) {
        TotalPage = totalPage;
    }

    public int getCorrectIndex() {
        return correctIndex;
    }

    public void setCorrectIndex(int correctIndex) {
        this.correctIndex = correctIndex;
    }

    /**
     * Both this value and correctIndex default to 0, so an unset choice reads the same as a pick
     * of index 0.
     */
    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public int getPage() {
        return page;
    }

    /**
     * No bound check against TotalPage; any int, including a negative one, is stored.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getVcState() {
        return vcState;
    }

    public void setVcState(String vcState) {
        this.vcState = vcState;
    }

    public String getBgImgName() {
        return bgImgName;
    }

    public void setBgImgName(String bgImgName) {
        this.bgImgName = bgImgName;
    }

    public ArrayList<NoticeInfo> getNoteLists() {
        return noteLists;
    }

    public void setNoteLists(ArrayList<NoticeInfo> noteLists) {
        this.noteLists = noteLists;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VoiceKeyWord> getVoiceKeyWord() {
        return voiceKeyWord;
    }

    public void setVoiceKeyWord(ArrayList<VoiceKeyWord> voiceKeyWord) {
        this.voiceKeyWord = voiceKeyWord;
    }

    public ArrayList<VoiceKeySentence> getVoiceKeySentence() {
        return voiceKeySentence;
    }

    public void setVoiceKeySentence(ArrayList<VoiceKeySentence> voiceKeySentence) {
        this.voiceKeySentence = voiceKeySentence;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getLyr() {
        return Lyr;
    }

    public void setLyr(String lyr) {
        Lyr = lyr;
    }
}
