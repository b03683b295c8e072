/*
 * Pairs one DataInfo page with an image file path and a flag telling whether that image is the
 * left half. It holds only references; the image itself lives at bitmapPath.
 */
package com.cyvalia.api.entity.book;

import java.io.Serializable;

/**
 * 点读页面数据和对应的图片（竖屏左右半页）
 */
public class DataInfoBitmap implements Serializable {

    private DataInfo dataInfo;//页面数据
    private String bitmapPath;//图片路径
    private boolean left;//是否左半页

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getBitmapPath() {
        return bitmapPath;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }
}
