/*
 * Carries the parameters for starting a payment on one of two channels chosen by payChannel: the
 * Alipay path needs only orderString, while the WeChat path needs the app id, partner id, prepay
 * id, package value, nonce string, timestamp and sign. Fields of the channel not in use may be
 * null. Values are copied straight from the server reply with no checks, so the sign stays valid
 * only if the other WeChat fields are passed on exactly as received.
 */
package com.cyvalia.api.entity.pay;

import java.io.Serializable;

/**
 * 支付参数：微信预支付信息或支付宝订单串
 */
public class WXAdvanceBean implements Serializable {

    private int payChannel;//3 支付宝 6 微信
    private String orderString;//支付宝订单串
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Not named package because that word is reserved in Java; a mapper that goes by field names
     * needs a key of this name or an explicit mapping.
     */
    private String packageValue;
    private String noncestr;
    /**
     * Kept as text so it is handed on exactly as the server signed it, with no number formatting
     * in between.
     */
    private String timestamp;
    private String sign;

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
