/*
 * Pairs a Question, stored in the field named answer, with a TopicBackInfo; both are held by
 * reference and exposed through plain accessors.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

public class TopicWrongEntity implements Serializable {
    private Question answer;
    private TopicBackInfo info;

    public Question getAnswer() {
        return answer;
    }

    public void setAnswer(Question answer) {
        this.answer = answer;
    }

    public TopicBackInfo getInfo() {
        return info;
    }

    public void setInfo(TopicBackInfo info) {
        this.info = info;
    }
}
