// Part of the stand-in for cn.qqtheme.framework (AndroidPicker, not served by any registry here): the id
// and name that a province, city and county share.
package cn.qqtheme.framework.entity;

import java.io.Serializable;

public abstract class Area implements Serializable {
    private String areaId;
    private String areaName;

    protected Area(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public String getId() {
        return areaId;
    }

    public String getName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
