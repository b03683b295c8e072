/*
 * Shows a help page in a WebView under a custom header, with a reload panel and a customer-service
 * button. initView binds the views and wires the click listeners. initData builds the page URL and
 * hands loading to AppUtils.setWebViewAtr together with the reload panel. It then attaches a
 * progress-aware chrome client and registers a JavaScript bridge named jsCallAndroid. The
 * lifecycle overrides forward resume and pause to the WebView, and detach and destroy it when the
 * activity ends.
 */
package com.cyvalia.user.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.wx.WxUtilsKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.web.MyWebChromeClient;
import com.cyvalia.user.R;

public class UserHelpActivity extends BaseActivity {
    WebView webView;
    FrameLayout mFrameLayout;
    TextView templateName;
    ImageView previewModifyHead;
    RelativeLayout rlHead;
    ProgressBar progressBar;
    ImageView reLoad, ivHelpCustomer;
    RelativeLayout rlReload;
    /**
     * Holds the activity so the lambdas and the inner bridge class can use it as a Context; it is
     * set in initView before any listener can fire.
     */
    private Activity mContext;
    @Override
    public int onBindLayout() {
        return R.layout.activity_user_help;
    }

    @Override
    public void initView() {
        mContext = this;
        setStatusBarDark("#0C80FB");
        webView = (WebView) findViewById(R.id.webView);
        previewModifyHead = (ImageView) findViewById(R.id.preview_modify_head);
        templateName = (TextView) findViewById(R.id.template_name);
        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        mFrameLayout = (FrameLayout) findViewById(com.cyvalia.common.R.id.mFrameLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reLoad = (ImageView) findViewById(R.id.reLoad);
        ivHelpCustomer = findViewById(R.id.ivHelpCustomer);
        rlReload = (RelativeLayout) findViewById(R.id.rlReload);
        setListener();

    }

    private void setListener() {
        // Reload hides the reload panel, shows the WebView again and reruns initData, which
        // rebuilds the URL and attaches the chrome client and bridge again.
        reLoad.setOnClickListener((View v) -> {
            rlReload.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            initData();
        });
        // The header's back icon steps back through the WebView history first, and only closes the
        // activity once there is no earlier page.
        previewModifyHead.setOnClickListener((View v) -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }else {
                finish();
            }
        });
        ivHelpCustomer.setOnClickListener(v -> {

            WxUtilsKt.requestCustomer(mContext,"1,5",false);
        });
    }
    @Override
    public void initData() {

        //Set the URL of the corresponding page
        String url = lelConsts.HTMLWEB_USERHELP() + "?" + lelConsts.HtmlComParam(mContext);
        // The shared parameter block from lelConsts.HtmlComParam is appended after a single '?',
        // so the base help URL must not already carry a query string.
        AppUtils.setWebViewAtr(webView, url,rlReload,this);
        webView.setWebChromeClient(new MyWebChromeClient(progressBar, mFrameLayout, webView,this));
        //通过 addJavascriptInterface()将Java对象映射到JS对象
        //参数1：Java对象
        //参数2：Javascript对象名
        MJavascriptInterface mji = new MJavascriptInterface(this);
        // Registering under the name jsCallAndroid lets page scripts call
        // jsCallAndroid.jsCallCopy(text) or jsCallAndroid.jsCallAndroidCopy(text).
        webView.addJavascriptInterface(mji, "jsCallAndroid");
    }

    private class MJavascriptInterface{
        private Context context;

        public MJavascriptInterface(Context context) {
            this.context=context;
        }

        /**
         * Both copy entry points behave the same: null or empty text is ignored, and any other
         * text goes to AppUtils.copyStr with the activity context. WebView calls these methods on
         * its own JavaScript thread, not on the UI thread.
         */
        @JavascriptInterface
        public void jsCallCopy(String requestXml) {
            if (!TextUtils.isEmpty(requestXml)){
                AppUtils.copyStr(requestXml,mContext);
            }
        }

        @JavascriptInterface
        public void jsCallAndroidCopy(String requestXml) {
            if (!TextUtils.isEmpty(requestXml)){
                AppUtils.copyStr(requestXml,mContext);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The null check and the catch keep a lifecycle call that arrives before initView has
            // bound the WebView, or a failure inside the WebView, from crashing the activity.
            if (webView != null)
                webView.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null)
                webView.onPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy(), so the view hierarchy no longer
        // holds it while it is torn down.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
