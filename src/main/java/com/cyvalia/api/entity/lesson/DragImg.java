/*
 * Keeps the state of one draggable image during a drag exercise: the image strings, the on-screen
 * ImageView objects, their measured position, centre target and size, and whether the image is
 * being dragged or is done. Unlike most of the entity beans around it, it is not Serializable and
 * it holds live Android views, so it only makes sense while those views exist.
 */
package com.cyvalia.api.entity.lesson;

import android.widget.ImageView;

public class DragImg {

    private String rightDragImg;
    private String image;
    private String rightImage;
    private String mark;
    /**
     * Both flags start false and can be changed from outside only through setDrag and setDone.
     */
    private boolean isDrag = false;
    /**
     * The three int arrays are stored and returned by reference with no length check, so callers
     * fill and read their slots directly.
     */
    private int[] location;// view位置
    private int[] locationMid;// 移到中心点位置
    private int[] width_height;// 控件大小
    private ImageView ivItem;// 当前的imageView
    private ImageView ivLeftDrage;
    private boolean isDone = false;//该拖拽是否已经完成

    public ImageView getIvLeftDrage() {
        return ivLeftDrage;
    }

    public void setIvLeftDrage(ImageView ivLeftDrage) {
        this.ivLeftDrage = ivLeftDrage;
    }

    public int[] getLocationMid() {
        return locationMid;
    }

    public void setLocationMid(int[] locationMid) {
        this.locationMid = locationMid;
    }

    public int[] getWidth_height() {
        return width_height;
    }

    public void setWidth_height(int[] width_height) {
        this.width_height = width_height;
    }

    public ImageView getIvItem() {
        return ivItem;
    }

    public void setIvItem(ImageView ivItem) {
        this.ivItem = ivItem;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean drag) {
        isDrag = drag;
    }

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public String getRightDragImg() {
        return rightDragImg;
    }

    public void setRightDragImg(String rightDragImg) {
        this.rightDragImg = rightDragImg;
    }

    public String getRightImage() {
        return rightImage;
    }

    public void setRightImage(String rightImage) {
        this.rightImage = rightImage;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        this.isDone = done;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

}
