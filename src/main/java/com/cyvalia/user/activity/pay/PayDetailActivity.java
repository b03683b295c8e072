/*
 * Hosts a web checkout page and connects it to the Alipay and WeChat payment SDKs. initView reads
 * the page URL from the intent, along with any orderId in it, and loads it into the WebView. It
 * also registers MJavascriptInterface as "JsCallAndroid", which lets the page hand an encrypted
 * payment payload to commodityPayment; that payload is decoded and sent on to reqAliPay or
 * reqWXPay. Completion is detected in one of two ways: the Alipay SDK result arrives through
 * mHandler, or, after the user returns from an external app, onResume queries the order (once for
 * WeChat, repeatedly through mTimer for Alipay). A confirmed payment opens the success page and
 * finishes this activity, while cancelOrder and the coupon, currency and address pages are the
 * other exits, reporting back through onActivityResult.
 */
package com.cyvalia.user.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.cyvalia.api.entity.coupon.CouponData;
import com.cyvalia.api.entity.pay.PayResult;
import com.cyvalia.api.entity.pay.RespPay;
import com.cyvalia.api.entity.pay.WXAdvanceBean;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.RequestUtilsKt;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.lepRequest.request.lelRequestCallback;
import com.cyvalia.common.lepRequest.wx.WxUtilsKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.web.AppJs;
import com.cyvalia.common.web.MyWebChromeClient;
import com.cyvalia.user.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class PayDetailActivity extends BaseActivity {
    /**
     * Request code for the address page; a result code of 0x1 from it sets isUpdate so the page is
     * reloaded on return.
     */
    private static final int REQ_GETADD = 0x1;
    public PayDetailActivity mActivity;
    ProgressBar progressBar;
    WebView webView;
    FrameLayout mFrameLayout;
    ImageView ivBack;
    TextView tvTitle;
    RelativeLayout rlHead;
    ImageView reLoadLibrary;
    private String url;
    /**
     * Set by updateAddress and by the address result; nothing outside initView clears it, so once
     * set, every later onResume reloads the WebView.
     */
    private boolean isUpdate = false;
    /**
     * Set after a WeChat request is sent; onResume consumes it with a single order query and
     * clears it.
     */
    private boolean isWechat = false;
    /**
     * Set only when the order is handed to the Alipay app by URI; onResume consumes it by starting
     * the polling timer.
     */
    private boolean isAli = false;
    /**
     * Becomes true the first time mTimerTask runs and guards both scheduling sites, because
     * Timer.schedule throws IllegalStateException for a task that is already scheduled.
     */
    private boolean isLoadLoop = false;
    RelativeLayout rlLibraryReload;
    private static final int SDK_ALI_PAY_FLAG = 0x2;
    private Context context;
    //判断是否是从我的馆藏里过来的支付
    private boolean fromLibraryFragment;
    private String token;
    private Gson gson;
    private RespPay respPay;
    private String tokenStr;
    TextView tvCancel;
    /**
     * Request codes for the coupon chooser and the currency chooser; onActivityResult tells the
     * two results apart by these codes.
     */
    private static final int RESULT_BACK_CODE = 0x0B;
    private static final int RESULT_CURRENCY_BACK_CODE = 0x0C;
    private CommomDialogText dialog;
    private JSONObject dataObj;
    private JSONObject obj;
    /**
     * Taken from the URL in initView and replaced by commodityPayment; used by the order query, by
     * cancelOrder and by the coupon reload URL.
     */
    private String orderId;
    // 标识 该页面是从哪个页面跳转过来的
    private String fromActivity;
    private lelCommonRequest commonRequest;

    //处理返回字段
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALI_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // Only this status leads anywhere; any other Alipay status leaves the page
                    // open with no message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Same branching as paySuccess: a non-empty fromActivity adds the FROM
                        // extra, which makes the success page route to the order list.
                        if (!TextUtils.isEmpty(fromActivity)) {
                            ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(mActivity))
                                    .withBoolean("FromLibraryFragment", fromLibraryFragment)
                                    .withString("FROM", "MyOrderListActivity")
                                    .navigation();
                        } else {
                            ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(mActivity))
                                    .withBoolean("FromLibraryFragment", fromLibraryFragment).navigation();
                        }
                        mActivity.finish();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 从微信或支付宝返回后查询支付结果
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isUpdate) {
            webView.reload();
        }
        // WeChat gets a single query on return, while Alipay gets a repeating poll.
        if (isWechat) {
            getOrderByOrderId();
            isWechat = false;
        }
        if (isAli) {
            // The task is scheduled once.
            if (!isLoadLoop) {
                mTimer.schedule(mTimerTask, 0, 1000); // 立即启动任务，每1s执行一次
            }
            isAli = false;
        }
        if (webView != null) {
            webView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onBindLayout() {
        return R.layout.comom_html;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        context = this;
        this.mActivity = this;
        this.setStatusBarDark("#0C80FB");
        progressBar = this.findViewById(R.id.progressBar);
        webView = this.findViewById(R.id.webViewLibrary);
        reLoadLibrary = this.findViewById(R.id.reLoadLibrary);
        rlLibraryReload = this.findViewById(R.id.rlLibraryReload);
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        rlHead = findViewById(R.id.rlHead);
        mFrameLayout = this.findViewById(com.cyvalia.common.R.id.mFrameLayout);
        tvCancel = findViewById(R.id.tvCancel);
        commonRequest = lelCommonRequest.getInstance();
        fromActivity = getIntent().getStringExtra("fromActivity");

        gson = new Gson();

        initDialog();


        isUpdate = false;
        fromLibraryFragment = getIntent().getBooleanExtra("FromLibraryFragment", false);
        // url is null on creation, so it always comes from the intent here. For
        // "...?a=1&orderId=42" the substring starts at the marker and the replace leaves "42".
        // Everything after the marker is taken, so orderId must be the last query parameter, and
        // the marker must not sit at index 0.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
            if (url.indexOf("orderId=") > 0) {
                orderId = url.substring(url.indexOf("orderId=")).replace("orderId=", "").trim();
            }
            // The cancel button is offered only when there is an order to cancel.
            if (!TextUtils.isEmpty(orderId)) {
                tvCancel.setVisibility(View.VISIBLE);
            }
        }
        boolean noTitle = getIntent().getBooleanExtra("noTitle", false);
        tokenStr = ConfigApplication.instance.getPUserToken();
        if (noTitle) {
            rlHead.setVisibility(View.GONE);
        }

        // Without a URL, the token, the WebView setup and the key listener below are all skipped.
        if (TextUtils.isEmpty(url)) return;

        // The token is DES3-encoded with spaces removed, or left empty when no user token exists;
        // it is used only to rebuild the coupon URL in onActivityResult.
        try {
            if (TextUtils.isEmpty(tokenStr)) {
                token = "";
            } else {
                token = Des3Util.encode(tokenStr);
                token = token.replaceAll(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            AppUtils.setWebViewPayDetailAtr(webView, url, rlLibraryReload, context);
            webView.setWebChromeClient(new MyWebChromeClient(progressBar, mFrameLayout, webView, this, tvTitle));

            //添加JS接口
            MJavascriptInterface mji = new MJavascriptInterface(PayDetailActivity.this);
            // Page scripts reach the MJavascriptInterface methods under this object name.
            webView.addJavascriptInterface(mji, "JsCallAndroid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //back键的监听，如果webview存在后退历史则关闭Activity
        webView.setOnKeyListener((v, keyCode, event) -> {
            // When the WebView has history, the back key closes the whole activity instead of
            // going back a page; without history the event is left to the activity, where
            // onKeyDown swallows it.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                finish();
                return true;
            }
            return false;
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // Reuses the single dialog built in initDialog.
        tvCancel.setOnClickListener(v -> dialog.show());
        ivBack.setOnClickListener(v -> {
            // Only a false confirm acts on the order; a true confirm just closes the dialog and
            // keeps the page.
            CommomDialogText text = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(R.string.shifoufangqibencifukuan), (dialog, confirm) -> {
                dialog.dismiss();
                if (!confirm) {
                    // Without an order there is nothing to cancel: giving up closes the page.
                    if (TextUtils.isEmpty(orderId)) {
                        finish();
                    } else {
                        cancelOrder();
                    }
                }
            });
            text.setNegativeButton(getString(R.string.fangqi));
            text.setPositiveButton(getString(R.string.jixufukuan));
            text.show();
        });
        // The retry panel hides itself, shows the WebView again and reloads the current page.
        rlLibraryReload.setOnClickListener(v -> {
            rlLibraryReload.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        });
    }

    /**
     * Built once per activity and shown on every tap of tvCancel; a confirm cancels the order, and
     * the dialog is dismissed either way.
     */
    private void initDialog() {
        dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(R.string.order_list_dialog_content), (dialog, confirm) -> {//======确定/取消
            if (confirm) {
                cancelOrder();
            }
            dialog.dismiss();
        });
        dialog.setNegativeButton(getString(R.string.order_list_dialog_neg));
        dialog.setPositiveButton(getString(R.string.order_list_dialog_pos));
    }

    /**
     * 调取接口，查询订单状态
     */
    private void getOrderByOrderId() {
        // Called from onResume and also from the Timer thread through mTimerTask. Any non-null
        // response counts as paid, after which the success page opens and polling stops. Errors
        // and failures are ignored, so the timer simply tries again on its next tick.
        RequestUtilsKt.createRequest(this)
                .addParameters("orderId", orderId)
                .startRequest(lelConsts.SENDMSG, "order", new lelRequestCallback<String>() {
                    @Override
                    public void onRequsetResultUI() {

                    }

                    @Override
                    public void onSuccess(String obj) throws Exception {
                        if (obj == null) return;
                        // Forces the order-list route on the success page, whatever the origin.
                        fromActivity = "MyOrderListActivity";
                        paySuccess();
                        isLoadLoop = false;
                        // Cancelling the Timer ends polling for good, since a cancelled Timer
                        // cannot take new tasks; the activity is finishing anyway.
                        mTimer.cancel();
                    }

                    @Override
                    public void onError(int statusCode, String error) {

                    }

                    @Override
                    public void onFailures(Exception error) {

                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Builds the common token parameters with a "data" object holding orderId, then posts it
        // to the cancel endpoint.
        if (TextUtils.isEmpty(orderId)) return;
        showLoading();
        try {
            obj = StringTUtils.OuterParametersTokenData(context);
            dataObj = new JSONObject();
            if (!TextUtils.isEmpty(orderId)) {
                dataObj.put("orderId", orderId);
            }
            obj.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonRequest.upLoadData(obj.toString(), lelConsts.CANCEL_MY_ORDER, new lelCommonRequestCallback<JSONObject>() {
            @Override
            public void onRequsetResultUI() {
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // A non-null reply hides the cancel button and closes the page. Server errors are
                // shown through requestBackLogShow, and transport failures are ignored.
                if (json != null) {
                    tvCancel.setVisibility(View.GONE);
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                StringTUtils.requestBackLogShow(context, error);
            }

            @Override
            public void onFailures(Exception error) {

            }
        }, "Common");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed here, so the activity does not close; leaving goes
        // through ivBack's dialog or the WebView key listener.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_GETADD && resultCode == 0x1) {
            isUpdate = true;
        } else if (resultCode == RESULT_OK && requestCode == RESULT_BACK_CODE) {
            //选择优惠券回调
            String id = data.getStringExtra("couponChoiceBackData");
            // An empty coupon id becomes "close". With orderId "42", the page reloads as
            // HTMLWEB_BUSYINFO?token=<token>&myCouponId=close&<common params>&orderId=42.
            if (id.isEmpty()) id = "close";
            url = lelConsts.HTMLWEB_BUSYINFO + "?token=" + token + "&myCouponId=" + id + "&" + lelConsts.HtmlComParam(context) + "&orderId=" + orderId;
            webView.loadUrl(url);
        } else if (resultCode == RESULT_OK && requestCode == RESULT_CURRENCY_BACK_CODE) {
            //使用书币回调
            webView.reload();
        }
    }

    /**
     * A null bean is ignored. If WeChat is not installed, a toast is shown and no request goes
     * out.
     */
    private void reqWXPay(WXAdvanceBean bean) {
        if (bean != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, getString(com.cyvalia.common.R.string.msg_uninstall_wechat), Toast.LENGTH_SHORT).show();
                return;
            }
            PayReq request = new PayReq();
            request.appId = bean.getAppid();
            request.partnerId = bean.getPartnerid();
            request.prepayId = bean.getPrepayid();
            request.packageValue = bean.getPackageValue();
            request.nonceStr = bean.getNoncestr();
            request.timeStamp = bean.getTimestamp();
            // extData tags the request by origin, checked in order: library fragment first, then
            // recharge when fromActivity is empty, and the order list otherwise.
            if (fromLibraryFragment) {
                request.extData = "FromLibraryFragmentPay";
            } else if (TextUtils.isEmpty(fromActivity)) {
                request.extData = "RechargePay";
            } else {
                request.extData = "MyOrderListActivity";
            }
            request.sign = bean.getSign();
            api.sendReq(request);
            // Only a request that was actually sent arms the order query in onResume.
            isWechat = true;
        }
    }

    private void reqAliPay(WXAdvanceBean bean) {
        if (bean.getOrderString().startsWith("alipays://")) {
            if (!StringTUtils.isPackageExisted(mActivity, "com.eg.android.AlipayGphone")) {
                Toast.makeText(context, getString(com.cyvalia.common.R.string.msg_uninstall_alipay), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getOrderString()));
            startActivity(alipayIntent);

            // Arms onResume to start polling once the user comes back from Alipay.
            isAli = true;
        } else {
            // payV2 blocks until the payment ends, so it runs on its own thread and posts the
            // result map back to mHandler.
            Runnable payRunnable = () -> {
                PayTask alipay = new PayTask(PayDetailActivity.this);
                Map<String, String> result = alipay.payV2(bean.getOrderString(), true);

                Message msg = new Message();
                msg.what = SDK_ALI_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops polling when the activity goes away and drops the Timer thread.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private class MJavascriptInterface extends AppJs {
        private Activity context;

        public MJavascriptInterface(Activity context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void updateAddress(String orderId) {
            isUpdate = true;
            ARouter.getInstance().build("/user/MyHarvestAddressActivity")
                    .withString("orderId", orderId)
                    .navigation(PayDetailActivity.this, REQ_GETADD);
        }

        @JavascriptInterface
        @Override
        public void wxCustomerService(String kfwText) {
            WxUtilsKt.requestCustomer(context, kfwText, true);
        }

        @JavascriptInterface
        public void beginOrderStatusInquire() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isLoadLoop) {
                        mTimer.schedule(mTimerTask, 0, 1500);
                    }
                }
            });
        }

        //开启优惠券选择页面
        @JavascriptInterface
        public void OpenCouponList(String backJson) {
            // An empty string is ignored; otherwise the JSON is parsed as CouponData and the
            // coupon chooser is opened for RESULT_BACK_CODE.
            if (!backJson.isEmpty()){
                CouponData cData = gson.fromJson(backJson, CouponData.class);
                ARouter.getInstance()
                        .build(ARouterCommonKt.startCouponChoiceActivity(mActivity))
                        .withParcelable("CouponChoiceData", cData)
                        .navigation(PayDetailActivity.this, RESULT_BACK_CODE);
            }
        }

        //开启书币选择页面
        @JavascriptInterface
        public void OpenCurrencyInfo(String backJson) {
            // Expects {"orderId": ..., "use": <int>}. If either key is missing, JSONException is
            // thrown and caught, and no page opens.
            if (!backJson.isEmpty()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(backJson);
                            String orderId = jsonObject.getString("orderId");
                            int use = jsonObject.getInt("use");
                            ARouter.getInstance()
                                    .build("/user/CurrencyChooseActivity")
                                    .withString("CurrencyOrderId", orderId)
                                    .withInt("CurrencyOrderUse", use)
                                    .navigation(PayDetailActivity.this, RESULT_CURRENCY_BACK_CODE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @Override
        public void tokenFail() {
            // Reports the session failure under the same "-8018" code that commodityPayment treats
            // as a logout.
            StringTUtils.requestBackLogShow(context, "-8018");
        }

        @JavascriptInterface
        public void commodityPayment(String backJson) {
            Log.i(TAG, "commodityPayment: " + backJson);
            runOnUiThread(() -> {
                if (!TextUtils.isEmpty(backJson)) {
                    try {
                        respPay = gson.fromJson(backJson, RespPay.class);
                        if (respPay.getCode() == 0) {
                            String decode = Des3Util.decode(respPay.getResult().getPay());
                            WXAdvanceBean wxAdvanceBean = gson.fromJson(decode, WXAdvanceBean.class);
                            orderId = respPay.getResult().getOrderId() + "";
                            // A category other than 1, or book type 2 or 3, routes success to the
                            // order list. For example, category 1 with book type 1 leaves
                            // fromActivity as it was (the intent value or null).
                            if (respPay.getResult().getCategoryId() != 1) {
                                fromActivity = "MyOrderListActivity";
                            } else {
                                if (respPay.getResult().getBookType() == 2 || respPay.getResult().getBookType() == 3) {
                                    fromActivity = "MyOrderListActivity";
                                }
                            }
                            // Channel 3 goes to Alipay and channel 6 goes to WeChat; any other
                            // channel does nothing.
                            if (wxAdvanceBean.getPayChannel() == 3) {
                                // This already runs on the UI thread, so runOnUiThread executes
                                // reqAliPay at once.
                                runOnUiThread(() -> reqAliPay(wxAdvanceBean));
                            } else if (wxAdvanceBean.getPayChannel() == 6) {
                                reqWXPay(wxAdvanceBean);
                            }
                        } else {
                            if (respPay.getCode() == -6006 || respPay.getCode() == -8018) {
                                ExtKt.LoginOut(context);
                                ExtKt.LoginOutAndClear(context, 1);
                            } else {
                                StringTUtils.requestBackLogShow(context, respPay.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the success page, with FROM set when fromActivity is non-empty, and finishes this
     * activity.
     */
    private void paySuccess() {
        if (!TextUtils.isEmpty(fromActivity)) {
            ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(mActivity))
                    .withBoolean("FromLibraryFragment", fromLibraryFragment)
                    .withString("FROM", "MyOrderListActivity")
                    .navigation();
        } else {
            ARouter.getInstance().build(ARouterCommonKt.startPaySuccessfulActivity(mActivity))
                    .withBoolean("FromLibraryFragment", fromLibraryFragment).navigation();
        }
        mActivity.finish();
    }

    // 通过Timer和TimerTask定时查询订单状态
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Set before the query runs, so later onResume or page requests do not schedule the
            // task again.
            isLoadLoop = true;
            getOrderByOrderId();
        }
    };
}
