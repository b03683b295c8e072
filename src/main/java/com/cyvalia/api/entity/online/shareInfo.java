/*
 * Bundles what a share needs: title, description, link code, whether the target is the friends
 * feed, and a thumbnail bitmap, all set and read with plain accessors.
 */
package com.cyvalia.api.entity.online;

import android.graphics.Bitmap;

/**
 * 微信分享内容
 */
public class shareInfo {

    private String title;//标题
    private String description;//描述
    private String shareCode;//分享链接
    private boolean isFriend;//是否分享到朋友圈
    /**
     * The class does not implement Serializable, so an instance cannot be put into an Intent extra
     * as a Serializable and is passed as a plain object.
     */
    private Bitmap bitmap;//缩略图

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
