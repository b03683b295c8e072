/*
 * Carries one shareCode string, public and also exposed by getter and setter.
 */
package com.cyvalia.api.entity.share;

public class AddImgDubShareBean {

    public String shareCode;

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
