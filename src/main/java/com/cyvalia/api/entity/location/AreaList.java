/*
 * Serializable district entry with a numeric code and a name; CityList holds a list of these, the
 * lowest level of the province, city and district tree.
 */
package com.cyvalia.api.entity.location;

import java.io.Serializable;

/**
 * 区县
 */
public class AreaList implements Serializable {

    private long nameId;//编码
    private String name;//名称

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
}
