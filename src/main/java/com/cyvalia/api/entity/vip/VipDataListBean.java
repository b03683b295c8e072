/*
 * Extends BaseDecodeBean with a single list of VipData entries, returned as the stored reference
 * by getDataList and null when unset.
 */
package com.cyvalia.api.entity.vip;

import com.cyvalia.api.entity.BaseDecodeBean;

import java.io.Serializable;
import java.util.List;

public class VipDataListBean extends BaseDecodeBean implements Serializable {

    public List<VipData> dataList;

    public List<VipData> getDataList() {
        return dataList;
    }

    public void setDataList(List<VipData> dataList) {
        this.dataList = dataList;
    }
}
