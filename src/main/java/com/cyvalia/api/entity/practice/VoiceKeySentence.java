/*
 * Holds one entry as three Strings, an image name, a voice name and its English text, with plain
 * accessors.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;

/**
 * Function: 关键句对象
 */
public class VoiceKeySentence implements Serializable {

    /**
     * Image and voice names are stored as given; nothing here resolves them to files.
     */
    private String imgName;
    private String voiceName;
    private String engText;//语音英文文本

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getEngText() {
        return engText;
    }

    public void setEngText(String engText) {
        this.engText = engText;
    }

}
