/*
 * One option of a drag question. It holds text, a main image, a left, a right and a whole image,
 * and the row and column where it sits.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 拖拽题的一个选项
 */
public class AnswerImage implements Serializable {

    private String text;//内容
    private String image;//图片
    /**
     * Each image is a separate string, and any of them can be null when an option uses only some
     * images.
     */
    private String leftImage;//左图
    private String rightImage;//右图
    private String allImage;//整图
    /**
     * Both indexes start at 0 when unset. An option with no position therefore reads as row 0,
     * column 0, the same as one placed in the first cell.
     */
    private int horIndex;//所在行
    private int verIndex;//所在列

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public void setLeftImage(String leftImage) {
        this.leftImage = leftImage;
    }

    public String getRightImage() {
        return rightImage;
    }

    public void setRightImage(String rightImage) {
        this.rightImage = rightImage;
    }

    public String getAllImage() {
        return allImage;
    }

    public void setAllImage(String allImage) {
        this.allImage = allImage;
    }

    public int getHorIndex() {
        return horIndex;
    }

    public void setHorIndex(int horIndex) {
        this.horIndex = horIndex;
    }

    public int getVerIndex() {
        return verIndex;
    }

    public void setVerIndex(int verIndex) {
        this.verIndex = verIndex;
    }
}
