/*
 * Mutable record for one draggable text element in an exercise. It holds the ids linking it to a
 * question and an answer, its index in a list, its size, on-screen coordinates and visibility, and
 * the View that draws it. Only accessors, and nothing is computed.
 */
package com.cyvalia.api.entity.online;

import android.view.View;

/**
 *  questionId 所对应的问题Id
 *  answerId   知当前由那个答案ID所产生
 */

public class TextViewInfo {
    /**
     * questionId starts at -2 and indexByList at -1 rather than 0, so a fresh instance differs
     * from one assigned to question 0 or index 0; answerId has no initializer and starts at 0.
     */
    private long questionId = -2;
    private long answerId;
    private int indexByList = -1;//正在列表中的下标
    /**
     * Initialised rather than left null, so getDragText returns a non-null String until
     * setDragText(null) is called.
     */
    private  String dragText ="";
    private int width;
    private int height;
    private String text;
    /**
     * Keeps a direct reference to an Android View, so while this object is reachable that view and
     * its Context stay reachable too.
     */
    private View v;
    private float positionX;
    private float positionY;
    private boolean isHide;
    private String subImageUrl;
    /**
     * Both coordinate arrays are stored and returned by reference, so writing into an array
     * obtained from getLocation or getLocationMid changes this instance's coordinates.
     */
    private int[] location;  //记录自己的坐标
    private int [] locationMid ;
    private boolean example;//是否该词在题干中有对应

    /**
     * Null until setCurrentAnswer is called; no method here compares it with text or dragText.
     */
    private String currentAnswer;//当前使用的答案内容,用于填空题中是否通过答案判断是否输入正确

    public String getCurrentAnswer() {
        return currentAnswer;
    }

    public void setCurrentAnswer(String currentAnswer) {
        this.currentAnswer = currentAnswer;
    }

    public boolean isExample() {
        return example;
    }

    public void setExample(boolean example) {
        this.example = example;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getDragText() {
        return dragText;
    }

    public void setDragText(String dragText) {
        this.dragText = dragText;
    }

    public String getSubImageUrl() {
        return subImageUrl;
    }

    public void setSubImageUrl(String subImageUrl) {
        this.subImageUrl = subImageUrl;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public int[] getLocationMid() {
        return locationMid;
    }

    public void setLocationMid(int[] locationMid) {
        this.locationMid = locationMid;
    }



    public int getIndexByList() {
        return indexByList;
    }

    public void setIndexByList(int indexByList) {
        this.indexByList = indexByList;
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View getV() {
        return v;
    }

    public void setV(View v) {
        this.v = v;
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }
}
