/*
 * Hosts one WebView from the common module's web layout. initView configures it with the passed
 * URL, attaches a chrome client for progress, a full-screen frame and the page title, and then
 * registers the bridge. onDestroy detaches and destroys the view.
 */
package com.cyvalia.user.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvalia.common.R;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.web.AppJs;
import com.cyvalia.common.web.MyWebChromeClient;

/**
 * 班级详情网页：AppJs.enterClassInfo 经 "/user/ClassInfoDetailActivity" 打开，"openurl" 为带公共参数的页面地址，
 * 页面经 JsCallAndroid 调用 App。
 */
public class ClassInfoDetailActivity extends BaseActivity {
    private WebView webView;

    @Override
    public int onBindLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webView);
        findViewById(R.id.v_finish).setOnClickListener(v -> finish());
        AppUtils.setWebViewAtr(webView, getIntent().getStringExtra("openurl"), null, this);
        webView.setWebChromeClient(new MyWebChromeClient((ProgressBar) findViewById(R.id.progressBar),
                (FrameLayout) findViewById(R.id.mFrameLayout), webView, this, (TextView) findViewById(R.id.tv_page_title)));
        // Registered after webView is assigned, so the bridge's constructor can hand it the view.
        webView.addJavascriptInterface(new MJavascriptInterface(this), "JsCallAndroid");
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // The view is removed from its parent before destroy, so no layout still holds it.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    class MJavascriptInterface extends AppJs {
        /**
         * An inner class, so it reads the activity's webView field at construction.
         */
        MJavascriptInterface(Activity context) {
            super(context);
            setMWebView(webView);
        }
    }
}
