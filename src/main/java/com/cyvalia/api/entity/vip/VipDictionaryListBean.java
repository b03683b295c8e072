/*
 * Holds a list of LepMainLearnTag entries in dictionaryList; its accessors are named getSeriesList
 * and setSeriesList and read and write that field.
 */
package com.cyvalia.api.entity.vip;

import com.cyvalia.api.entity.lesson.LepMainLearnTag;

import java.util.List;

public class VipDictionaryListBean {
    public List<LepMainLearnTag> dictionaryList;

    public  List<LepMainLearnTag> getSeriesList() {
        return dictionaryList;
    }

    public void setSeriesList( List<LepMainLearnTag> dictionaryList) {
        this.dictionaryList = dictionaryList;
    }
}
