/*
 * Mutable holder with one getter and setter per field and no other logic. It groups four int score
 * values, nested story and record lists, start and end times, text and image strings, a local
 * recording path and an Android View reference. Setters store what they are given without checks.
 * List getters return the stored list itself, so a caller that edits a returned list also changes
 * this object.
 */
package com.cyvalia.api.entity.online;

import android.view.View;

import com.cyvalia.api.entity.lep.PBDetailChild;

import java.util.List;

/**
 * Does not implement Serializable, so the live View in view never has to go through Java
 * serialization.
 */
public class PBDetailInfo  {
    //评分
    private int score;
    //精确度
    private int precise;
    //流利度
    private int fluent;
    //完整度
    private int comp;
    private List<StoryChildList> childLists;//story的子集合

    /**
     * Starts at -1 while endTime starts at 0, so a start time still at -1 marks one that was never
     * set, and a real start of 0 stays distinguishable from it.
     */
    private long startTime = -1;//模板开始时间
    private long endTime;//结束时间

    private List<PBDetailChild> recordList;
    private String lyrPositions;//歌词
    private String imgName;
    private String imgNameUrl;//图片url
    private String recordLoaclPath;//录音本地地址
    private List<String> orderList;
    private String words;//单词
    /**
     * Holds the View object itself, not a copy, so any use of it follows Android's rule that views
     * are touched only on the UI thread.
     */
    private View view;

    public String getImgNameUrl() {
        return imgNameUrl;
    }

    public void setImgNameUrl(String imgNameUrl) {
        this.imgNameUrl = imgNameUrl;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPrecise() {
        return precise;
    }

    public void setPrecise(int precise) {
        this.precise = precise;
    }

    public int getFluent() {
        return fluent;
    }

    public void setFluent(int fluent) {
        this.fluent = fluent;
    }

    public int getComp() {
        return comp;
    }

    public void setComp(int comp) {
        this.comp = comp;
    }

    public List<StoryChildList> getChildLists() {
        return childLists;
    }

    public void setChildLists(List<StoryChildList> childLists) {
        this.childLists = childLists;
    }

    public List<PBDetailChild> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<PBDetailChild> recordList) {
        this.recordList = recordList;
    }

    public String getLyrPositions() {
        return lyrPositions;
    }

    public void setLyrPositions(String lyrPositions) {
        this.lyrPositions = lyrPositions;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getRecordLoaclPath() {
        return recordLoaclPath;
    }

    public void setRecordLoaclPath(String recordLoaclPath) {
        this.recordLoaclPath = recordLoaclPath;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public List<String> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<String> orderList) {
        this.orderList = orderList;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
