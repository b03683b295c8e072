/*
 * Runs a two-step WeChat OAuth login. getAccessToken POSTs the authorization code to get an access
 * token and openid, then hands them to getUserInfoUrl. getUserInfoUrl GETs the user profile,
 * caches the raw JSON under "WeUserInfo" in shared preferences, and passes a Gson-parsed WechatRes
 * to the listener. On the handled failure paths it shows a toast and calls the listener with null.
 * The HTTP client and context are static and shared by all instances.
 */
package com.cyvalia.common.lepRequest.asyncHttpClient;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.cyvalia.api.entity.login.WechatRes;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.sp.SharedPrefUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeChatInfo {

    /**
     * Static, so every instance uses the application context of the most recently constructed one.
     */
    private static Context mContext;
    public GetWeChatInfo(Context context) {
        this.mContext=context.getApplicationContext();
    }

    private static AsyncHttpClient client;
    private static GetWeChatInfo weChatInfo;

    /**
     * 获取Token
     */
    public void getAccessToken(String code, final OnWeChatInfoListener listener) {
        String appid = "YOUR_WECHAT_APP_ID";
        String secret="YOUR_WECHAT_APP_SECRET";
        // Only appid and secret go through URL encoding; the code is appended as given.
        String url="https://api.weixin.qq.com/sns/oauth2/access_token?"+"appid="+StringTUtils.urlEnodeUTF8(appid)
                +"&secret="+StringTUtils.urlEnodeUTF8(secret)+"&code="+code+"&grant_type=authorization_code";
        // Created lazily once and then shared, so getUserInfoUrl only works after this has run.
        if (client==null){
            client=new AsyncHttpClient();
        }
        client.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // An empty body returns without calling the listener at all.
                    if (TextUtils.isEmpty(response.toString())) {
                        return;
                    }
                    // getString throws JSONException when a key is missing. The catch below then
                    // shows "login failed" and passes null.
                    String token= response.getString("access_token");
                    String openid = response.getString("openid");
                    getUserInfoUrl(token,openid,listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StringTUtils.requestBackLogShow(mContext,"登录失败");
                    listener.onSuccess(null);
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    public void getUserInfoUrl(String access_token, String open_id,final OnWeChatInfoListener listener){
        String url="https://api.weixin.qq.com/sns/userinfo?"+"access_token="+StringTUtils.urlEnodeUTF8(access_token)
                +"&openid="+StringTUtils.urlEnodeUTF8(open_id);
        // Relies on the static client that getAccessToken created.
        client.get(url,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A body with "errcode" is treated as a failed login, even though it arrived as an
                // HTTP success.
                if (response!=null && response.has("errcode")){
                    StringTUtils.requestBackLogShow(mContext,"登录失败");
                    listener.onSuccess(null);
                    return;
                }
                if (response!=null){
                    SharedPrefUtils.getInstance(mContext).putString("WeUserInfo",response.toString());
                    WechatRes wechatRes = new Gson().fromJson(response.toString(), WechatRes.class);
                    listener.onSuccess(wechatRes);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                StringTUtils.requestBackLogShow(mContext,"请求超时");
                listener.onSuccess(null);
            }
        });
    }

}
