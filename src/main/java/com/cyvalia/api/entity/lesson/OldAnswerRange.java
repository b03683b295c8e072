/*
 * Serializable start and end pair for a blank's earlier position, built through its two-argument
 * constructor and still changeable through its setters.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 填空原来的位置
 */
public class OldAnswerRange implements Serializable {

    private int start;//开始位置
    private int end;//结束位置

    /**
     * This is the only constructor, so there is no no-argument form and both positions must be
     * given at creation.
     */
    public OldAnswerRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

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
}
