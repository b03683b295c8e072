/*
 * Unlike the other entities it is not Serializable and holds an Android View: a landing spot in
 * the frog-crossing game with its bounds, the word view and word text placed on it, and a placed
 * flag.
 */
package com.cyvalia.api.entity.online;

import android.view.View;

/**
 * 青蛙过河的一个落点：位置和放在上面的单词
 */
public class RPostion {

    /**
     * Read as four ints in the order given; the setter stores the array reference without checking
     * its length.
     */
    private int[] rpositionList;//x、y、宽、高
    private View v;//放在上面的单词
    private String text;//单词
    /**
     * A boolean flag read through isIndex and written through setIndex.
     */
    private boolean index;//是否已放置

    public int[] getRpositionList() {
        return rpositionList;
    }

    public void setRpositionList(int[] rpositionList) {
        this.rpositionList = rpositionList;
    }

    public View getV() {
        return v;
    }

    public void setV(View v) {
        this.v = v;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }
}
