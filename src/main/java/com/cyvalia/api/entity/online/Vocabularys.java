/*
 * Pairs one English word of a knowledge point with its Chinese meaning; nothing sets defaults, so
 * either field is null when the source omits it.
 */
package com.cyvalia.api.entity.online;

import java.io.Serializable;

/**
 * 知识点词汇
 */
public class Vocabularys implements Serializable {

    private String enName;//英文
    private String cnName;//中文

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }
}
