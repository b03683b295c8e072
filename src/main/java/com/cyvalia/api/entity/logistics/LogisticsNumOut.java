/*
 * Serializable record of three strings: kuaidiName, kuaidiNumber and createTime. createTime is
 * kept as text, so sorting or date arithmetic needs it parsed first, and the class does no
 * formatting or validation.
 */
package com.cyvalia.api.entity.logistics;

import java.io.Serializable;

public class LogisticsNumOut implements Serializable {
    private String kuaidiName;
    private String kuaidiNumber;
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getKuaidiName() {
        return kuaidiName;
    }

    public void setKuaidiName(String kuaidiName) {
        this.kuaidiName = kuaidiName;
    }

    public String getKuaidiNumber() {
        return kuaidiNumber;
    }

    public void setKuaidiNumber(String kuaidiNumber) {
        this.kuaidiNumber = kuaidiNumber;
    }

}
