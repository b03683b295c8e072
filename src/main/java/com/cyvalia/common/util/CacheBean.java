/*
 * Derives the name shown when sharing from cached user info.
 */
package com.cyvalia.common.util;

import android.text.TextUtils;

import com.cyvalia.api.entity.login.StudentInfo;

/**
 * 缓存的用户信息相关的取值
 */
public class CacheBean {

    /**
     * 分享时显示的名字：优先昵称，没有昵称时用中间四位打码的手机号
     */
    public static String shareName(StudentInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            return userInfo.getNickName();
        }
        String phone = userInfo.getContactPhone();
        if (phone != null && phone.length() >= 7) {
            // Example: 13812345678 becomes 138****5678. A 7-character phone keeps only its first
            // three characters plus the mask.
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone == null ? "" : phone;
    }
}
