/*
 * Builds a "data" JSON object for a reading report in one of three shapes, puts it into the
 * caller's JSON object and sends the serialized result through lelCommonRequest to
 * lelConsts.GET_REPORTREAD. The three shapes are module only, module plus book and unit, and
 * module plus book and lesson code. The caller's object is modified in place. Only success is
 * reported back to the caller.
 */
package com.cyvalia.common.util.report;

import com.alibaba.fastjson.JSONObject;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;

/**
 * 上报阅读（学习）记录。调用方传入外层公共参数（StringTUtils.OuterParametersToken），
 * 这里放入 "data" 后提交，成功时回调
 */
public class ReportReadInfo {

    /**
     * Has only a success method; callers get no notice of failure.
     */
    public interface OnReportCallBack {
        void onReportSuccess();
    }

    /**
     * 只按模块上报
     */
    public void ReportReadInfoUpLoad(JSONObject object, String moduleCode, OnReportCallBack callBack) {
        JSONObject data = new JSONObject();
        data.put("moduleCode", moduleCode);
        upLoad(object, data, callBack);
    }

    /**
     * 按模块、书和单元上报
     */
    public void ReportReadInfoUpLoad(JSONObject object, String moduleCode, long bookId, int unitId, OnReportCallBack callBack) {
        JSONObject data = new JSONObject();
        data.put("moduleCode", moduleCode);
        // fastjson stores bookId as a long and unitId as an int.
        data.put("bookId", bookId);
        data.put("unitId", unitId);
        upLoad(object, data, callBack);
    }

    /**
     * 按模块、书和课时上报
     */
    public void ReportReadInfoUpLoad(JSONObject object, String moduleCode, long bookId, String lessonCode, OnReportCallBack callBack) {
        JSONObject data = new JSONObject();
        data.put("moduleCode", moduleCode);
        data.put("bookId", bookId);
        data.put("lessonCode", lessonCode);
        upLoad(object, data, callBack);
    }

    private void upLoad(JSONObject object, JSONObject data, OnReportCallBack callBack) {
        // put replaces any "data" already in the object. Reusing the same object for another
        // report overwrites the previous data.
        object.put("data", data);
        lelCommonRequest.getInstance().upLoadData(object.toString(), lelConsts.GET_REPORTREAD, new lelCommonRequestCallback<String>() {
            @Override
            public void onSuccess(String bean) {
                // A null callBack is allowed; the report is still sent.
                if (callBack != null) {
                    callBack.onReportSuccess();
                }
            }

            // The failure, UI-result and error callbacks do nothing, so none of these outcomes
            // reaches the caller.
            @Override
            public void onFailures(Exception exception) {
            }

            @Override
            public void onRequsetResultUI() {
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
