/*
 * Serializable profile of a WeChat user: two identifiers, a nickname, an avatar URL and sex, each
 * behind a plain getter and setter.
 */
package com.cyvalia.api.entity.login;

import java.io.Serializable;

/**
 * 微信用户信息（sns/userinfo 的返回），登录时原样提交
 */
public class WechatRes implements Serializable {

    private String openid;//普通用户标识
    /**
     * May be null when not filled in; nothing here falls back to openid.
     */
    private String unionid;//开放平台统一标识
    private String nickname;//昵称
    private String headimgurl;//头像
    /**
     * A primitive int, so a missing value reads 0; this class defines no codes for it, and
     * StudentInfo's 1 and 2 scheme is not applied here.
     */
    private int sex;//性别

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
