/*
 * Holds one version description: the version string, a link, a forced-update flag and update notes
 * in three separate text fields. It is a plain Serializable holder whose setters store values
 * unchanged.
 */
package com.cyvalia.api.entity.lep;

import java.io.Serializable;

//版本对象
public class VersionInfo implements Serializable {

    /**
     * An int rather than a boolean, so it reads 0 until set; this class gives no meaning to any
     * particular value.
     */
    private int forcedUpdate;//是否强制升级

    private String linkUrl;

    private String updateContent;

    private String version;

    /**
     * Kept apart from updateContent and updateContentEn, and nothing here falls back from one of
     * them to another when a field is null.
     */
    private String updateContentFt;

    private String updateContentEn;

    public String getUpdateContentEn() {
        return updateContentEn;
    }

    public void setUpdateContentEn(String updateContentEn) {
        this.updateContentEn = updateContentEn;
    }

    public String getUpdateContentFt() {
        return updateContentFt;
    }

    public void setUpdateContentFt(String updateContentFt) {
        this.updateContentFt = updateContentFt;
    }

    public int getForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(int forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
