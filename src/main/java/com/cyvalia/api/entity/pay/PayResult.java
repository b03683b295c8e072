/*
 * Keeps only the resultStatus entry of the raw result map; a missing key leaves it null.
 */
package com.cyvalia.api.entity.pay;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

    private String resultStatus;//结果码，9000 为成功

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
