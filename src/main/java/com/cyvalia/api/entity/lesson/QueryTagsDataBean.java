/*
 * Wraps one DataBean that holds the current level id, the current topic id and a list of
 * recommendation entries, all reachable through public fields or accessors.
 */
package com.cyvalia.api.entity.lesson;

import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo;

import java.io.Serializable;
import java.util.List;

public class QueryTagsDataBean implements Serializable {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Not static, so every DataBean holds a hidden reference to a QueryTagsDataBean and can only
     * be created through an outer instance; when a DataBean is serialized, that outer object is
     * serialized with it.
     */
    public class DataBean implements Serializable {

        public int currentLevelId;
        public int currentTopicId;
        public List<LepMainLearnRecommendPojo> dataList;

        public int getCurrentLevelId() {
            return currentLevelId;
        }

        public void setCurrentLevelId(int currentLevelId) {
            this.currentLevelId = currentLevelId;
        }

        public int getCurrentTopicId() {
            return currentTopicId;
        }

        public void setCurrentTopicId(int currentTopicId) {
            this.currentTopicId = currentTopicId;
        }

        public List<LepMainLearnRecommendPojo> getDataList() {
            return dataList;
        }

        public void setDataList(List<LepMainLearnRecommendPojo> dataList) {
            this.dataList = dataList;
        }

    }

}
