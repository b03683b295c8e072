/*
 * Mutable holder that groups a module code, a picture-book id and a list of VoiceUpload items into
 * one request object, filled through setters and read back through getters.
 */
package com.cyvalia.common.lepRequest.request;

import com.cyvalia.api.entity.lep.VoiceUpload;

import java.util.List;

public class VoiceRequst {

    /**
     * 上传的唯一编号
     */
    private String moduleCode;
    /**
     * 绘本id
     */
    private int picBookId;
    /**
     * 需要上传的内容
     */
    private List<VoiceUpload> shareInfos;

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    /**
     * Returns 0 until setPicBookId is called, because the field is a primitive int.
     */
    public int getPicBookId() {
        return picBookId;
    }

    public void setPicBookId(int picBookId) {
        this.picBookId = picBookId;
    }

    public List<VoiceUpload> getShareInfos() {
        return shareInfos;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getShareInfos.
     */
    public void setShareInfos(List<VoiceUpload> shareInfos) {
        this.shareInfos = shareInfos;
    }
}
