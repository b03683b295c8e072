/*
 * Holds one word entry for output: the template's names and id, the word's names and id, the URLs
 * of a work's audio, image and video, a score and a local recording address. Every field is set
 * and read through a plain accessor with no checks. score starts at -1, while each String field
 * stays null until set.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * All fields are Strings or an int, so nothing beyond the Serializable marker is needed to
 * serialize an instance.
 */
public class WordOut implements Serializable {

    private String templateChnName;//模板中文名称
    private String templateEngName; //模板英文名称
    private String templateId;//模板ID

    private String wordChnName;//单词中文名称
    private String wordEngName;//单词英文名称
    private String wordId; //单词ID

    /**
     * The three work URLs are independent fields; setting one leaves the others null until they
     * are set.
     */
    private String workAudioUrl; //作品语音
    private String workImageUrl; //作品图片
    private String workVideoUrl; //作品视频

    /**
     * Starts at -1, so a reader sees -1, not 0, until setScore runs; the setter accepts any int,
     * including negatives.
     */
    private int score = -1; // 评分
    private String localRecord; // 录音地址

    public String getLocalRecord() {
        return localRecord;
    }

    public void setLocalRecord(String localRecord) {
        this.localRecord = localRecord;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTemplateChnName() {
        return templateChnName;
    }

    public void setTemplateChnName(String templateChnName) {
        this.templateChnName = templateChnName;
    }

    public String getTemplateEngName() {
        return templateEngName;
    }

    public void setTemplateEngName(String templateEngName) {
        this.templateEngName = templateEngName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getWordChnName() {
        return wordChnName;
    }

    public void setWordChnName(String wordChnName) {
        this.wordChnName = wordChnName;
    }

    public String getWordEngName() {
        return wordEngName;
    }

    public void setWordEngName(String wordEngName) {
        this.wordEngName = wordEngName;
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getWorkAudioUrl() {
        return workAudioUrl;
    }

    public void setWorkAudioUrl(String workAudioUrl) {
        this.workAudioUrl = workAudioUrl;
    }

    public String getWorkImageUrl() {
        return workImageUrl;
    }

    public void setWorkImageUrl(String workImageUrl) {
        this.workImageUrl = workImageUrl;
    }

    public String getWorkVideoUrl() {
        return workVideoUrl;
    }

    public void setWorkVideoUrl(String workVideoUrl) {
        this.workVideoUrl = workVideoUrl;
    }
}
