/*
 * Serializable holder for a single SMS verification code string.
 */
package com.cyvalia.api.entity.login;

import java.io.Serializable;

/**
 * 短信验证码
 */
public class CodeBean implements Serializable {

    private String code;//验证码

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
