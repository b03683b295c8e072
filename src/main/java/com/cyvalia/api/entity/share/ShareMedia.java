/*
 * Describes one piece of work to be shared: the module it came from, its texts, a picture, the
 * reference audio, the learner's uploaded recording, the raw assessment data and a score. Values
 * are stored exactly as given; nothing here ties the score to the assessment data or checks that
 * the audio addresses are set.
 */
package com.cyvalia.api.entity.share;

import java.io.Serializable;

/**
 * 分享的一项作品
 */
public class ShareMedia implements Serializable {

    private String moduleType;//模块类型
    private String title;//标题
    private String word;//单词
    private String chName;//中文
    private String enName;//英文
    private String imgurl;//图片
    private String audioUrl;//音频
    private String myAudioUrl;//录音上传后的地址
    /**
     * Kept as an unparsed string, so whoever reads it must parse it in the format the assessment
     * produced.
     */
    private String assessmentData;//评测数据
    /**
     * A mapper that goes by field names expects the key socre for this value.
     */
    private int socre;//得分

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getMyAudioUrl() {
        return myAudioUrl;
    }

    public void setMyAudioUrl(String myAudioUrl) {
        this.myAudioUrl = myAudioUrl;
    }

    public String getAssessmentData() {
        return assessmentData;
    }

    public void setAssessmentData(String assessmentData) {
        this.assessmentData = assessmentData;
    }

    public int getSocre() {
        return socre;
    }

    public void setSocre(int socre) {
        this.socre = socre;
    }
}
