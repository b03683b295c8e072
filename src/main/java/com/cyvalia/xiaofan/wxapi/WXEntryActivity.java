/*
 * Receives WeChat SDK callbacks for login and share. onCreate registers the app, posts
 * FinishShareEvent and FinishODFShareEvent so open share screens close, hands the launching intent
 * to the API and then finishes. onNewIntent passes a later intent to the API the same way. onResp
 * shows toasts for denied and cancelled replies. For an approved login it posts the authorization
 * code on EventBus as an EventLogin.
 */
package com.cyvalia.xiaofan.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvalia.common.event.FinishODFShareEvent;
import com.cyvalia.common.event.FinishShareEvent;
import com.cyvalia.common.event.login.EventLogin;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.xiaofan.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private Context context;
    //登录
    private IWXAPI api;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        EventBus.getDefault().post(new FinishShareEvent()); //防止分享界面退出失败
        EventBus.getDefault().post(new FinishODFShareEvent()); //防止分享界面退出失败
        // A false result means the SDK could not handle the intent; the finish below runs in
        // either case.
        if (!api.handleIntent(this.getIntent(), this)) {
            this.finish();
        }
        context = this;
        this.finish();

    }

    @Override
    public void onResp(BaseResp resp) {
        //处理微信登录授权结果
        Log.i("TAG", "onResp: " + resp);
        // A null reply closes the screen without posting any event.
        if (resp == null) {
            this.finish();
            return;
        }

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast(getString(R.string.wxcannotlogin));//用户拒绝授权
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast(getString(R.string.wxcancle));//用户取消操作
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only a login reply (SendAuth.Resp) carries a code; a share's ERR_OK reply is left alone.
                if (!(resp instanceof SendAuth.Resp)) {
                    break;
                }
                SendAuth.Resp codeResp = (SendAuth.Resp) resp;
                String code = codeResp.code;//用户同意授权
                // The code travels as the login message with login type 0; the only step taken
                // here is posting it on EventBus.
                EventLogin eventLogin = new EventLogin();
                eventLogin.setMsgLoginType(0);
                eventLogin.setLoginMsg(code);
                EventBus.getDefault().post(eventLogin);
                break;
            default:
                break;

        }
    }

    private void weLoginFinish() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
