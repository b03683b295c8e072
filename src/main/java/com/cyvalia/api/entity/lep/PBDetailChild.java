/*
 * Holds one picture-book recording position as a single string field.
 */
package com.cyvalia.api.entity.lep;

import java.io.Serializable;

/**
 * 绘本页的录音位置
 */
public class PBDetailChild implements Serializable {

    private String recordPosition;//录音位置

    public String getRecordPosition() {
        return recordPosition;
    }

    public void setRecordPosition(String recordPosition) {
        this.recordPosition = recordPosition;
    }
}
