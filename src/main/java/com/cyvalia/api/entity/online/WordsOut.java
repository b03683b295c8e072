/*
 * Describes one displayed word with its corner coordinates, a chosen flag and an int array that
 * tells entries apart when there are several answers. Values are stored without checks.
 */
package com.cyvalia.api.entity.online;

public class WordsOut {
    private String words; //显示的单词
    private float[] wordsLocation; //单词的四个顶点坐标
    private boolean isChoiced; //是否选择
    /**
     * Both arrays are kept and returned by reference, so callers share them with this object.
     */
    private int[] wordsList; //有多个答案 ,区分序列号

    public int[] getWordsList() {
        return wordsList;
    }

    public void setWordsList(int[] wordsList) {
        this.wordsList = wordsList;
    }

    public boolean isChoiced() {
        return isChoiced;
    }

    public void setChoiced(boolean choiced) {
        isChoiced = choiced;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public float[] getWordsLocation() {
        return wordsLocation;
    }

    public void setWordsLocation(float[] wordsLocation) {
        this.wordsLocation = wordsLocation;
    }
}
