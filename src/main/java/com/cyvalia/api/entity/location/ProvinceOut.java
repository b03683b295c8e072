/*
 * Serializable top level of the region tree: a province's code and name plus its CityList
 * children, each of which holds AreaList districts in turn.
 */
package com.cyvalia.api.entity.location;

import java.io.Serializable;
import java.util.List;

/**
 * 省份和下属城市
 */
public class ProvinceOut implements Serializable {

    private long nameId;//编码
    private String name;//名称
    /**
     * May be null when never set; the getter returns the stored list itself.
     */
    private List<CityList> cityList;//城市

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

    public List<CityList> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityList> cityList) {
        this.cityList = cityList;
    }
}
