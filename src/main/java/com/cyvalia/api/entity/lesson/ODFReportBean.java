/*
 * Carries report totals as public ints, with the word and sentence lists beneath them. Only the
 * two lists have getters; the int fields have setters but are read straight from the public
 * fields.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization succeeds only if WordList and SentenceList are Serializable too.
 */
public class ODFReportBean implements Serializable {

    // 口语题评测第一层数据实体bean
    // SentenceList 口语题句子数据
    // WordList 口语题单词数据
    public int accuracy;
    public int speakingNum;
    public int videoTime;

    public int wordNum;
    /**
     * Every int field defaults to 0, so a report that was never filled in reads as zeros rather
     * than failing.
     */
    public int wordScore;
    public List<WordList> wordList;
    public List<SentenceList> sentenceList;

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setSpeakingNum(int speakingNum) {
        this.speakingNum = speakingNum;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    public void setWordScore(int wordScore) {
        this.wordScore = wordScore;
    }

    public void setWordList(List<WordList> wordList) {
        this.wordList = wordList;
    }

    public void setSentenceList(List<SentenceList> sentenceList) {
        this.sentenceList = sentenceList;
    }

    public List<WordList> getWordList() {
        return wordList;
    }

    public List<SentenceList> getSentenceList() {
        return sentenceList;
    }
}
