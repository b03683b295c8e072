/*
 * Holds the reply to placing an order: a numeric code, a message to show, and the created order,
 * which callers should read only when the code reports success.
 */
package com.cyvalia.api.entity.pay;

import java.io.Serializable;

/**
 * 下单返回
 */
public class RespPay implements Serializable {

    private int code;//0 成功
    private String msg;//提示信息
    private OrderResp result;//订单

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public OrderResp getResult() {
        return result;
    }

    public void setResult(OrderResp result) {
        this.result = result;
    }
}
