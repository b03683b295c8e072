// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, not served by any registry here). Billing can't be
// had in this build, and a purchase check stays in force: every payment answers "not paid" in the result
// form the caller parses (resultStatus 6001, cancelled), without charging anything.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未支付");
        return result;
    }
}
