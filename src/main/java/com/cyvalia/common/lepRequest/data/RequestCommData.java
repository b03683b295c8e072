/*
 * Holds the common envelope of a request. Every field is private and can only be written through
 * setters, so serialisation is the only reader. Under Gson's default settings the keys match the
 * field names exactly, and fields left null are omitted from the JSON.
 */
package com.cyvalia.common.lepRequest.data;

/**
 * 请求公共参数外层（与 AssembleRequestBady 组出的字段相同），业务参数放在 data 中，整体用 Gson 转成 JSON 提交。
 * 由 StringTUtils.requestCommData 填好公共参数。
 */
public class RequestCommData {
    private String token;           // Des3Util 加密后的 token，未登录时为空
    private String source;          // 客户端标识 ANDROID
    private String deviceUUID;      // 设备唯一标识
    private String oaid;
    private String androidId;
    private String uuid;            // 应用uuid
    private String deviceTerminal;  // 设备型号
    private String deviceVersion;   // 系统版本
    private String appVersion;      // 应用版本
    private String publishId;
    private String appType;
    private String language;
    /**
     * Kept as a String, so it is sent as a JSON string rather than a number.
     */
    private String timestamp;
    private String area;
    /**
     * With default field naming the key is written in upper case, 'UID', unlike the camel-case
     * keys around it.
     */
    private String UID;             // 用户 studentGuid
    private String sign;
    /**
     * Declared as Object, so the business payload is serialised by the runtime type of whatever
     * value setData received.
     */
    private Object data;            // 业务参数

    public void setToken(String token) {
        this.token = token;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDeviceTerminal(String deviceTerminal) {
        this.deviceTerminal = deviceTerminal;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
