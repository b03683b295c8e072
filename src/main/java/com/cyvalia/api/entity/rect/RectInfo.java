/*
 * Wraps one rect string, set by the only constructor and replaceable through setRect.
 */
package com.cyvalia.api.entity.rect;

public class RectInfo {
    private String rect;

    public RectInfo(String rect) {
        this.rect = rect;
    }

    public String getRect() {
        return rect;
    }

    public void setRect(String rect) {
        this.rect = rect;
    }
}
