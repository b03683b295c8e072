/*
 * Carries a course's cover address, Chinese and English names, course id and template id as plain
 * strings, set and read through matching accessors with no checks or defaults, so any field never
 * set stays null.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * Every field is a String, so serializing an instance needs nothing beyond the Serializable
 * marker.
 */
public class TemplateOut implements Serializable {
    private String coverUrl;//封面地址
    private String dictChnName;//课程中文名称
    private String dictEngName; //课程英文名称
    private String dictId; // 课程ID
    private String templateId;// 模板ID
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDictChnName() {
        return dictChnName;
    }

    public void setDictChnName(String dictChnName) {
        this.dictChnName = dictChnName;
    }

    public String getDictEngName() {
        return dictEngName;
    }

    public void setDictEngName(String dictEngName) {
        this.dictEngName = dictEngName;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
