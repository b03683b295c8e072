/*
 * Holds the same three Strings as VoiceKeySentence plus cnText, with plain accessors. The two
 * classes share no supertype, so code that accepts one cannot take the other.
 */
package com.cyvalia.api.entity.practice;

import java.io.Serializable;

/**
 * Function: 关键词对象
 */
public class VoiceKeyWord implements Serializable {
    private String imgName;
    private String voiceName;
    private String engText;//语音英文文本
    /**
     * Separate from engText; setting one leaves the other unchanged.
     */
    private String cnText;//语音中文文本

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


    public String getCnText() {
        return cnText;
    }

    public void setCnText(String cnText) {
        this.cnText = cnText;
    }

}
