/*
 * Receives WeChat payment replies and routes a successful one to the pay-success screen. onCreate
 * and onNewIntent pass each intent to the API, which reports back through onResp. onResp uses the
 * reply's extData tag to pick a route. RechargePay opens the success screen with no extras.
 * MyOrderListActivity first closes PayDetailActivity and sets a FROM extra. FromLibraryFragmentPay
 * adds a FromLibraryFragment flag. Navigation happens only when the reply type is 5 and errCode is
 * 0. A type-5 reply finishes this activity whatever its errCode, while other types or unknown tags
 * leave it open.
 */
package com.cyvalia.xiaofan.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.manager.ActivityManager;
import com.cyvalia.user.activity.pay.PayDetailActivity;
import com.cyvalia.xiaofan.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private Context context;
    private IWXAPI api;

    /**
     * Loading dialog that stays null until createProgressDialog runs; onResp and onStop dismiss it
     * when present.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Spinner dialog that ignores back presses and outside taps, so it stays up until code
     * dismisses it.
     */
    private void createProgressDialog(){
        //显示加载菊花
        mProgressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
        //圈圈样式
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);//不可取消
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.wechat_paying));
        mProgressDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
                setIntent(intent);
                api.handleIntent(intent, this);
            }
    //微信支付的回调方法
    @Override
    public void onResp(BaseResp resp) {
                // Every reply is cast to PayResp, and a switch on a null String throws
                // NullPointerException, so each reply must be a PayResp with extData set.
                String extData = ((PayResp) resp).extData;
                if(null != mProgressDialog){
                    mProgressDialog.dismiss();
                }
                // An unrecognised tag falls through to default, so nothing is done and the
                // activity stays open.
                switch (extData) {
                    case "RechargePay" :
                        if (resp.getType() == 5) {
                            if (resp.errCode == 0) {
                                ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(this))
                                        .navigation();
                            }
               finish();
                        }
                        break;
                    case "MyOrderListActivity" :
                        if (resp.getType() == 5) {
                            if (resp.errCode == 0) {
                                // In the order flow, PayDetailActivity is closed before the
                                // success screen opens, and the FROM extra tells that screen which
                                // flow started the payment.
                                ActivityManager.getInstance().finishActivity(PayDetailActivity.class);  //finish对应的activity
                                ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(this))
                                        .withString("FROM", "MyOrderListActivity")
                                        .navigation();
                            }
                            finish();
                        }
                        break;
                    case "FromLibraryFragmentPay" :
                        if (resp.getType() == 5) {
                            if (resp.errCode == 0) {
 ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(this))
                .withBoolean("FromLibraryFragment", true)
        .navigation();
                            }
                            finish();
                        }
                        break;
    default:
                        break;
                }

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
