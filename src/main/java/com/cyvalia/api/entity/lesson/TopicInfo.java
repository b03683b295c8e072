/*
 * Holds an index, a tag, a text, an answer range, an old answer range and a hasDoo flag, all
 * exposed through plain accessors with no checks. The index and tag start at -1 and the text
 * starts non-null.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

public class TopicInfo implements Serializable {
    /**
     * The -1 starting values of queIndex and tag hold until their setters run; nothing here
     * rejects other negatives.
     */
    private int queIndex = -1;
    /**
     * Starts non-null, so getQueStr returns an empty string rather than null until setQueStr is
     * called.
     */
    private String queStr = "";
    private int tag = -1;
    private AnswerRange answerRange;
    private OldAnswerRange oldRange;
    private boolean hasDoo;

    public boolean isHasDoo() {
        return hasDoo;
    }

    public void setHasDoo(boolean hasDoo) {
        this.hasDoo = hasDoo;
    }

    public OldAnswerRange getOldRange() {
        return oldRange;
    }

    public void setOldRange(OldAnswerRange oldRange) {
        this.oldRange = oldRange;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public AnswerRange getAnswerRange() {
        return answerRange;
    }

    public void setAnswerRange(AnswerRange answerRange) {
        this.answerRange = answerRange;
    }

    public int getQueIndex() {
        return queIndex;
    }

    public void setQueIndex(int queIndex) {
        this.queIndex = queIndex;
    }

    public String getQueStr() {
        return queStr;
    }

    public void setQueStr(String queStr) {
        this.queStr = queStr;
    }
}
