/*
 * Serializable city entry in the region tree: its code, its name and its list of AreaList
 * districts; ProvinceOut holds a list of these.
 */
package com.cyvalia.api.entity.location;

import java.io.Serializable;
import java.util.List;

/**
 * 城市和下属区县
 */
public class CityList implements Serializable {

    private long nameId;//编码
    private String name;//名称
    /**
     * May be null when never set; the getter returns the stored list itself.
     */
    private List<AreaList> areaList;//区县

    public long getNameId() {
        return nameId;
    }

    public void setNameId(long nameId) {
        this.nameId = nameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AreaList> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<AreaList> areaList) {
        this.areaList = areaList;
    }
}
