/*
 * Tracks one page of a read-aloud recording: the local recording path, the address after upload,
 * the page image and its text.
 */
package com.cyvalia.api.entity.lep;

import java.io.Serializable;

/**
 * 绘本跟读的一页录音
 */
public class VoiceUpload implements Serializable {

    private String voicePath;//本地录音
    /**
     * Null until set, so a null webPath means no upload address has been stored yet.
     */
    private String webPath;//上传后的地址
    private String imgName;//图片
    private String content;//内容

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
