/*
 * Holds a list of LepMainLearnTag entries as seriesList, the same shape as the level list bean but
 * under a different field name.
 */
package com.cyvalia.api.entity.vip;

import com.cyvalia.api.entity.lesson.LepMainLearnTag;

import java.io.Serializable;
import java.util.List;

public class VipSeriesListBean implements Serializable {
    public List<LepMainLearnTag> seriesList;

    public List<LepMainLearnTag> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<LepMainLearnTag> seriesList) {
        this.seriesList = seriesList;
    }
}
