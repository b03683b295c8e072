/*
 * Callback for the login flow, receiving the parsed profile or null.
 */
package com.cyvalia.common.lepRequest.asyncHttpClient;

import com.cyvalia.api.entity.login.WechatRes;

public interface OnWeChatInfoListener {
    public void onSuccess(WechatRes wechatRes);
}
