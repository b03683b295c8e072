/*
 * Serializable model of one drag-to-fill question: its sequence number and the list of TopicInfo
 * blanks, stored and returned by reference as the setters give them.
 */
package com.cyvalia.api.entity.lesson;

import java.io.Serializable;
import java.util.List;

/**
 * 拖拽填空题的一题
 */
public class DragViewInfo implements Serializable {

    private int topicInt;//题目序号
    private List<TopicInfo> topicInfos;//填空列表

    public int getTopicInt() {
        return topicInt;
    }

    public void setTopicInt(int topicInt) {
        this.topicInt = topicInt;
    }

    public List<TopicInfo> getTopicInfos() {
        return topicInfos;
    }

    public void setTopicInfos(List<TopicInfo> topicInfos) {
        this.topicInfos = topicInfos;
    }
}
