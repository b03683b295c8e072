/*
 * Serializable holder for one blank's span in a text: a start and end position plus the blank's
 * content, each read and written through plain accessors.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 一个填空在文本中的位置：start 到 end
 */
public class AnswerRange implements Serializable {

    private int start;//开始位置
    /**
     * No check ties end to start, or text to the span between them.
     */
    private int end;//结束位置
    private String text;//内容

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
