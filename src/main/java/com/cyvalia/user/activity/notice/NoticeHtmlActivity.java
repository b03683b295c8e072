/*
 * Shows a notice as a web page inside a WebView, with pull-to-refresh, a progress bar and a
 * JavaScript bridge registered as "JsCallAndroid". initView binds the views, sends the read
 * request when a "NoticeStu" extra is present, then loads the "noticeContent" extra through
 * AppUtils.setWebViewAtr. The WebView is paused and resumed with the activity, and onDestroy tears
 * it down and clears the field.
 */
package com.cyvalia.user.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.notice.NoticeForSchOut;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.web.AppJs;
import com.cyvalia.common.web.MyWebChromeClient;
import com.cyvalia.user.R;

import org.json.JSONException;

public class NoticeHtmlActivity extends BaseActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    WebView webView;
    FrameLayout mFrameLayout;
    ProgressBar progressBar;

    private String token;
    private lelCommonRequest request;
    private CorporationInfo corporationInfo;
    private SharedPreferences preferences;
    private NoticeForSchOut noticeStu;
    private String urlContent;
    private Context context;
    ImageView previewModifyHead;
    TextView templateName;
    RelativeLayout rlHead;
    /**
     * Overwritten in setReadItem from the "rangeType" extra, and 0 when the extra is absent.
     */
    private int rangeType = 1;

    @Override
    public int onBindLayout() {
        return R.layout.activity_notice_html;
    }

    /**
     * Unlike NoticeDetailActivity, this version sends the read request whenever a "NoticeStu"
     * extra exists, whatever its isRead flag or rangeType, and shows no loading indicator.
     */
    private void setReadItem() {
        Intent intent = getIntent();
        preferences = getSharedPreferences("StudentUser", MODE_PRIVATE);
        intent.getStringExtra("NoticeDetailItem");
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
        noticeStu = (NoticeForSchOut) intent.getSerializableExtra("NoticeStu");
        rangeType = intent.getIntExtra("rangeType", 0);
        // 请求请求对象实例化
        request = lelCommonRequest.getInstance();
        //标记已读
        if (noticeStu != null) {
            try {
                JSONObject jsonObject = StringTUtils.OuterParametersToken(NoticeHtmlActivity.this);
                JSONObject jsonObject_data = new JSONObject();
                if (corporationInfo == null) {
                    // With no cached corporation info, corporationGuid is sent as null.
                    jsonObject_data.put("corporationGuid", null);
                } else {
                    jsonObject_data.put("corporationGuid", corporationInfo.getCorporationGuid());
                }
                jsonObject_data.put("noticeId", noticeStu.getNoticeId());
                jsonObject_data.put("rangeType", rangeType);
                jsonObject.put("data", jsonObject_data);
                // 进行网络请求
                request.upLoadData(jsonObject.toString(), lelConsts.GET_NOTICEITEM_HAVEREAD, new lelCommonRequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {
                    }

                    @Override
                    public void onFailures(Exception e) {
                        StringTUtils.requestBackLogShow(NoticeHtmlActivity.this, "请求超时");
                    }

                    @Override
                    public void onError(String msg) {
                        StringTUtils.requestBackLogShow(NoticeHtmlActivity.this, msg);
                    }

                    @Override
                    public void onRequsetResultUI() {
                    }
                }, "Common");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void previewPage() {
        // The header image acts as a back button and simply finishes, setting no result code.
        previewModifyHead.setOnClickListener(v -> NoticeHtmlActivity.this.finish());
    }

    @Override
    public void initView() {
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        previewModifyHead = (ImageView) findViewById(R.id.preview_modify_head);
        templateName = (TextView) findViewById(R.id.template_name);
        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        mFrameLayout = (FrameLayout) findViewById(com.cyvalia.common.R.id.mFrameLayout);
        //下拉刷新控件
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Runs after the views are found, but its request does not depend on them.
        setReadItem();
        previewPage();
        // The spinner is cleared right after reload() is called, so it hides at once and does not
        // wait for the page to finish.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            webView.reload();
            swipeRefreshLayout.setRefreshing(false);
        });
        urlContent = getIntent().getStringExtra("noticeContent");
        final String content = urlContent;
        AppUtils.setWebViewAtr(webView, content, null, this);
        // The chrome client gets the progress bar, frame layout and title view, so progress and
        // title updates come through it.
        final MyWebChromeClient myWebChromeClient = new MyWebChromeClient(
                progressBar, mFrameLayout,
                webView, this, templateName
        );
        webView.setWebChromeClient(myWebChromeClient);
        MJavascriptInterface mji = new MJavascriptInterface(this);
        webView.addJavascriptInterface(mji, "JsCallAndroid");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The null check matters because onDestroy sets webView to null.
            if (webView != null) webView.onResume();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Loading stops and the bridge is removed first; the view is then detached from its parent
        // and destroyed. Nulling the field makes any later lifecycle call skip the WebView.
        if (webView != null) {
            webView.stopLoading();
            webView.removeJavascriptInterface("JsCallAndroid");
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
    }

    class MJavascriptInterface extends AppJs {
        public MJavascriptInterface(Activity context) {
            super(context);
            //设置webview
            setMWebView(NoticeHtmlActivity.this.webView);
        }
    }
}
