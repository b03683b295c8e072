/*
 * Holds a serializable list of LepMainLearnTag entries as levelList; serializing it writes each
 * entry, so those entries must be serializable as well.
 */
package com.cyvalia.api.entity.vip;

import com.cyvalia.api.entity.lesson.LepMainLearnTag;

import java.io.Serializable;
import java.util.List;

public class VipLevelListBean implements Serializable {

    public List<LepMainLearnTag> levelList;

    public List<LepMainLearnTag> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<LepMainLearnTag> levelList) {
        this.levelList = levelList;
    }
}
