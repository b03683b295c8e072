// Stand-in for cn.qqtheme.framework.entity.County (AndroidPicker, not served by any registry here).
// Written from its callers: a county and the id of its city.
package cn.qqtheme.framework.entity;

public class County extends Area {
    private String cityId;

    public County(String areaId, String areaName) {
        super(areaId, areaName);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
