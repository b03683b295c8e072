/*
 * Plain mutable holder tying one word string to an Android TextView and two int arrays.
 */
package com.cyvalia.api.entity.online;

import android.widget.TextView;

public class RacingMBTv {
    private String word;//单词
    /**
     * Both arrays are stored and returned by reference, so changing an array's elements after
     * setLocal or setLocalMid changes what this object returns.
     */
    private int[] local;//左右局部
    private TextView tvMB;//当前Tv
    private int[] localMid; //中间局部

    public int[] getLocalMid() {
        return localMid;
    }

    public void setLocalMid(int[] localMid) {
        this.localMid = localMid;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public TextView getTvMB() {
        return tvMB;
    }

    public void setTvMB(TextView tvMB) {
        this.tvMB = tvMB;
    }

    public int[] getLocal() {
        return local;
    }

    public void setLocal(int[] local) {
        this.local = local;
    }
}
