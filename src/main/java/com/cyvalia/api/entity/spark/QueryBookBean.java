/*
 * Extends BaseDecodeBean and adds an apiUrl string and a list of SparkBookPojo entries held in the
 * field ApiOsLessonOut.
 */
package com.cyvalia.api.entity.spark;

import com.cyvalia.api.entity.BaseDecodeBean;

import java.util.List;

public class QueryBookBean extends BaseDecodeBean {

    public String apiUrl;
    public List<SparkBookPojo> ApiOsLessonOut;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public List<SparkBookPojo> getApiOsLessonOut() {
        return ApiOsLessonOut;
    }

    public void setApiOsLessonOut(List<SparkBookPojo> apiOsLessonOut) {
        // Parameter and field differ only in case, so no this is needed to reach the field.
        ApiOsLessonOut = apiOsLessonOut;
    }
}
