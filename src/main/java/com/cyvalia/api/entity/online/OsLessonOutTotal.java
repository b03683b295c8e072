/*
 * Extends BaseDecodeBean with a sellType, a totalCount and a list of OsLessonOut rows. totalCount
 * is stored apart from the list, so nothing here keeps it equal to the list's size.
 */
package com.cyvalia.api.entity.online;

import com.cyvalia.api.entity.BaseDecodeBean;

import java.util.List;

public class OsLessonOutTotal extends BaseDecodeBean {
    private int sellType;
    private int totalCount;
    private List<OsLessonOut> ApiOsLessonOut;

    public int getSellType() {
        return sellType;
    }

    public void setSellType(int sellType) {
        this.sellType = sellType;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<OsLessonOut> getApiOsLessonOut() {
        return ApiOsLessonOut;
    }

    public void setApiOsLessonOut(List<OsLessonOut> apiOsLessonOut) {
        ApiOsLessonOut = apiOsLessonOut;
    }
}
