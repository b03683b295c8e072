/*
 * Identifies an organisation by its guid alone, with a single getter and setter.
 */
package com.cyvalia.api.entity.classbean;

import java.io.Serializable;

/**
 * 机构（学校）信息
 */
public class CorporationInfo implements Serializable {

    private String corporationGuid;//机构guid

    public String getCorporationGuid() {
        return corporationGuid;
    }

    public void setCorporationGuid(String corporationGuid) {
        this.corporationGuid = corporationGuid;
    }
}
