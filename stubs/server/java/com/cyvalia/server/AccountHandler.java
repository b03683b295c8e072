package com.cyvalia.server;

import java.util.Map;

/**
 * Account area: phone + password login, SMS codes (sent to the server log), register and set
 * password through a checked code, logout, token check, account deletion through a checked code.
 */
final class AccountHandler implements Area {
    static final String REGISTER = "register_for_xiaofan";
    static final String PASSWORD = "password_for_xiaofan";
    static final String CANCELLATION = "cancellation_for_xiaofan";
    static final String WECHAT = "wx_for_xiaofan";

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("api/xiaoFan/loginForXiaoFan", this::login);
        routes.put("api/user/login/wx", this::wxLogin);
        routes.put("api/code/sendCode", this::sendCode);
        routes.put("api/code/validCode", this::validCode);
        routes.put("api/user/deleteUser", this::deleteUser);
        routes.put("api/user/logout", this::logout);          // lelConsts.LOGOUT
        routes.put("api/user/checkToken", this::checkToken);  // lelConsts.CHECK_TOKEN
    }

    /** data: accountType "phone", phoneNumber and pwd Des3-encoded. Answers UserInfo with a new token. */
    private Object login(ApiRequest r) {
        if (!"phone".equals(r.str("accountType"))) throw new ApiError(ApiError.FAIL, "不支持的登录方式");
        String phone = r.secret("phoneNumber");
        String pwd = r.secret("pwd");
        State.Account a = phone == null ? null : r.state.byPhone(phone);
        if (a == null) throw new ApiError(ApiError.FAIL, "该手机号未注册");
        if (pwd == null || !pwd.equals(a.password)) throw new ApiError(ApiError.FAIL, "账号或密码错误");
        r.state.login(a);
        return UserHandler.userInfo(r, a);
    }

    /**
     * data: the WeChat user (WechatRes: unionid, nickname, ...). An account bound to the unionid is logged in
     * (loginStatus 1); else loginStatus 0 and the unionid, for the app to bind a phone (wx_for_xiaofan).
     */
    private Object wxLogin(ApiRequest r) {
        String unionid = r.str("unionid");
        if (unionid == null || unionid.isEmpty()) throw new ApiError(ApiError.FAIL, "微信授权失败");
        State.Account a = r.state.byUnionid(unionid);
        if (a == null) return Json.obj("loginStatus", 0, "unionid", unionid);
        r.state.login(a);
        return UserHandler.userInfo(r, a);
    }

    /** data: phoneNumber (Des3), sendType. The code goes to the log; the answer does not carry it. */
    private Object sendCode(ApiRequest r) {
        String phone = r.secret("phoneNumber");
        String sendType = r.str("sendType");
        if (phone == null || sendType == null) throw new ApiError(ApiError.FAIL, "请输入手机号");
        State.Account a = r.state.byPhone(phone);
        if (REGISTER.equals(sendType) && a != null) throw new ApiError(ApiError.FAIL, "该手机号已注册，请直接登录");
        if ((PASSWORD.equals(sendType) || CANCELLATION.equals(sendType)) && a == null) {
            throw new ApiError(ApiError.FAIL, "该手机号未注册");
        }
        String code = r.state.sendSms(phone, sendType);
        StandInServer.log("SMS to " + phone + " [" + sendType + "]: " + code);
        return Json.obj("sendType", sendType, "validSeconds", State.SMS_VALID_SECONDS);
    }

    /**
     * data: phoneNumber, vcode, pwd (all Des3), sendType. With a right code: register creates the
     * account, wx_for_xiaofan binds the unionid to the phone's account (made if new), the other types set the new
     * password; either way the user is logged in.
     */
    private Object validCode(ApiRequest r) {
        String phone = r.secret("phoneNumber");
        String sendType = r.str("sendType");
        String pwd = r.secret("pwd");
        r.state.checkSms(phone, sendType, r.secret("vcode"));
        State.Account a = r.state.byPhone(phone);
        if (REGISTER.equals(sendType)) {
            if (a != null) throw new ApiError(ApiError.FAIL, "该手机号已注册，请直接登录");
            if (pwd == null) throw new ApiError(ApiError.FAIL, "请设置密码");
            a = r.state.create(phone, pwd, (String) r.content.map("user").get("defaultHead"));
            StandInServer.log("registered " + phone + " as " + a.guid);
        } else if (WECHAT.equals(sendType)) {
            if (a == null) a = r.state.create(phone, null, (String) r.content.map("user").get("defaultHead"));
            r.state.bind(a, r.str("unionid"));
            StandInServer.log("bound WeChat " + r.str("unionid") + " to " + phone);
        } else {
            if (a == null) throw new ApiError(ApiError.FAIL, "该手机号未注册");
            if (pwd != null) a.password = pwd;
        }
        r.state.login(a);
        return UserHandler.userInfo(r, a);
    }

    private Object deleteUser(ApiRequest r) {
        State.Account a = r.account();
        r.state.checkSms(a.phone, CANCELLATION, r.secret("vcode"));
        r.state.delete(a);
        StandInServer.log("deleted account " + a.phone);
        return Json.obj("userid", a.guid);
    }

    private Object logout(ApiRequest r) {
        r.state.logout(r.account());
        return "success";
    }

    private Object checkToken(ApiRequest r) {
        return r.account().guid;
    }
}
