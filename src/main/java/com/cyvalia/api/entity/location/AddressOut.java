/*
 * Serializable wrapper for one list of ProvinceOut objects; the list is null until setProvinceOut
 * stores a reference to a caller's list.
 */
package com.cyvalia.api.entity.location;

import java.io.Serializable;
import java.util.List;

public class AddressOut implements Serializable {
    private List<ProvinceOut> provinceOut;

    public List<ProvinceOut> getProvinceOut() {
        return provinceOut;
    }

    public void setProvinceOut(List<ProvinceOut> provinceOut) {
        this.provinceOut = provinceOut;
    }
}
