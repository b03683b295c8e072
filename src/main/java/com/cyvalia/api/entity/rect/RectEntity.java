/*
 * Stores a hot-zone position as four integers plus a flag for the half page it lies on. No check
 * ties the values together, so zero or negative sizes pass through, and callers that scale or draw
 * the zone must all read right and bottom the same way.
 */
package com.cyvalia.api.entity.rect;

import java.io.Serializable;

/**
 * 热区位置：left、top 和宽高（right、bottom）
 */
public class RectEntity implements Serializable {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean beLeft;//是否在左半页

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public boolean isBeLeft() {
        return beLeft;
    }

    public void setBeLeft(boolean beLeft) {
        this.beLeft = beLeft;
    }
}
