/*
 * Loads a feedback web page in a WebView. The user's nickname, device model, Android release, an
 * encoded token and shared parameters go in its query string. initView does all the work. It reads
 * the raw token from the "StudentUser" preferences, takes user info from the application, builds
 * the address and hands the WebView to AppUtils.setWebViewAtr with a reload view. It then attaches
 * a chrome client that drives the progress bar. onResume and onPause pass the screen's lifecycle
 * on to the WebView so the page pauses and resumes with the screen.
 */
package com.cyvalia.user.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AndroidBug5497Workaround;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.version.APKVersionCodeUtils;
import com.cyvalia.common.web.MyWebChromeClient;
import com.cyvalia.user.R;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    ImageView previewModifyHead;
    TextView templateName;
    RelativeLayout rlHead;
    ProgressBar progressBar;
    WebView webView;
    ImageView reLoad;
    RelativeLayout rlReload;
    FrameLayout mFrameLayout;
    /**
     * Holds the Des3Util-encoded token with spaces removed. It stays null if encoding throws.
     */
    private String token;
    private Context context;
    private SharedPreferences preferences;
    /**
     * The raw token saved under "studentToken_v2", or "" when nothing is stored.
     */
    private String tokenStr;

    @Override
    public int onBindLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initView() {
        setStatusBarDark("#0C80FB");

        previewModifyHead = (ImageView) findViewById(R.id.preview_modify_head);
        templateName = (TextView) findViewById(R.id.template_name);
        rlHead = findViewById(R.id.rl_head);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        reLoad = (ImageView) findViewById(R.id.reLoad);
        rlReload = findViewById(R.id.rlReload);
        mFrameLayout = (FrameLayout) findViewById(com.cyvalia.common.R.id.mFrameLayout);
        AndroidBug5497Workaround.assistActivity(this); //解决键盘太高直接遮盖问题
        preferences = getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
        context = this;
        templateName.setText(getString(R.string.feedback_title));
        APKVersionCodeUtils.getVerName(context);
        tokenStr = preferences.getString("studentToken_v2", "");
        StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
        // Everything below runs only when user info exists; the back-icon handler set in
        // previewPage is installed in both cases. Without user info no page is loaded.
        if (pUserInfo == null) {
            previewPage();
            return;
        }
        String nickName = pUserInfo.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            // An empty nickname falls back to the first six characters of the student GUID. For
            // example, a GUID beginning "a1b2c3d4" yields "a1b2c3".
            nickName = pUserInfo.getStudentGuid().substring(0, 6);
        }
        String model = Build.MODEL; // 手机型号
        String systemVersion = android.os.Build.VERSION.RELEASE;//手机的Android系统版本号
        try {
            token = Des3Util.encode(tokenStr);
            // Spaces are stripped before the token is URL-encoded, so an encoded value "ab cd" is
            // sent as "abcd".
            token = token.replaceAll(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each user-supplied value passes through Uri.encode, so a space or "&" in a nickname
        // can't split the query. source is fixed to "ANDROID" and typeColor to "student", and the
        // shared parameters from lelConsts.HtmlComParam are appended last.
        String url = lelConsts.HTMLWEB_FEEDBACK + "?&createName=" + Uri.encode(nickName) + "&phoneModel=" + Uri.encode(model) + "&phoneSystem=" + Uri.encode(systemVersion) + "&source=" + "ANDROID" +
                "&token=" + Uri.encode(token) + "&typeColor=student&" + lelConsts.HtmlComParam(context);
        AppUtils.setWebViewAtr(webView, url, rlReload, this);
        // The chrome client gets the progress bar, frame layout and WebView, and is set after
        // setWebViewAtr has configured the view.
        webView.setWebChromeClient(new MyWebChromeClient(progressBar, mFrameLayout, webView, this));
        previewPage();
    }

    private void previewPage() {
        previewModifyHead.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // webView stays null until initView assigns it, hence the check in both lifecycle
            // methods.
            if (webView != null) {
                webView.onResume();
            }


        } catch (Exception e) {
            e.printStackTrace();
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
}
