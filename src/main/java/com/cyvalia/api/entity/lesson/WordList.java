/*
 * Serializable word entry for a unit report; firstTitle holds the word and secondTitle its
 * translation, the same shape as SentenceList.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 单元报告的单词
 */
public class WordList implements Serializable {

    private String firstTitle;//单词
    private String secondTitle;//翻译

    public String getFirstTitle() {
        return firstTitle;
    }

    public void setFirstTitle(String firstTitle) {
        this.firstTitle = firstTitle;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }
}
