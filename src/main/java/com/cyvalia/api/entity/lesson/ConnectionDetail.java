/*
 * Serializable content for one side of a matching question, held as two string lists, type and
 * value; nothing here ties their lengths together.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

/**
 * 连线题一侧的内容
 */
public class ConnectionDetail implements Serializable {

    private List<String> type;//内容类型
    private List<String> value;//内容

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
