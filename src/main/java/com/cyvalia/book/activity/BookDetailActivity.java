/*
 * Shows a book detail web page inside a WebView wrapped in a swipe-refresh layout. It builds the
 * page URL from the launching intent's bookId, productId and advertisementId and a token from
 * shared preferences, and it picks the pad or phone base address. The page also gets a chrome
 * client and a JavaScript bridge. An EvenBusMsg only sets needResume, and the next onResume then
 * rebuilds the page through initView. A ClosePetYlEvent closes the screen. initListener uses views
 * that initView looks up, so it needs initView to have run first.
 */
package com.cyvalia.book.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvalia.book.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.event.ClosePetYlEvent;
import com.cyvalia.common.event.msg.EvenBusMsg;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.web.AppJs;
import com.cyvalia.common.web.MyWebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailActivity extends BaseActivity {
    private static final int SDK_ALI_PAY_FLAG = 2;
    WebView webView;
    ImageView reLoadLibrary;
    RelativeLayout rlLibraryReload,rlBg,rlLibraryTopNotId,rlHead;

    SwipeRefreshLayout reLibraryWV;
    FrameLayout mFrameLayout;
    ProgressBar progressBar;
    private Context context;
    private String token;
    private String tokenStr;
    private SharedPreferences preferences;
    /**
     * Set by onReceiveMsg and cleared in onResume, so each received message causes at most one
     * rebuild.
     */
    private boolean needResume;
    private String url;
    private String bookId;
    private String productId;
    private String advertisementId;

    @Override
    protected void onResume() {
        super.onResume();
        if(needResume){
            // Rebuilding re-reads the stored token and reloads the URL, so a token saved since the
            // last build is picked up.
            initView();
            needResume=false;
        }
    }


    @Override
    public int onBindLayout() {
        return R.layout.bookdetail_library;
    }

    @Override
    public void initView() {
        context = this;
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webViewLibrary);
        reLoadLibrary = findViewById(R.id.reLoadLibrary);
        rlLibraryReload = findViewById(R.id.rlLibraryReload);
        reLibraryWV= findViewById(R.id.reLibraryWV);
        rlBg= findViewById(R.id.rlBg);
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        rlLibraryTopNotId = findViewById(R.id.rlLibraryTopNotId);
        rlHead = findViewById(R.id.rlHead);
        mFrameLayout=findViewById(com.cyvalia.common.R.id.mFrameLayout);
        // The pull gesture is off, so the refresh listener set in initListener is not reached by
        // swiping while this stays disabled.
        reLibraryWV.setEnabled(false);
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        productId = intent.getStringExtra("productId");
        advertisementId = intent.getStringExtra("advertisementId");
        // Only productId is defaulted; a missing bookId or advertisementId is concatenated as the
        // text "null".
        if (productId == null) {
            productId = "";
        }
        boolean hide = intent.getBooleanExtra("noTitle", false);
        if (hide) {
            rlHead.setVisibility(View.GONE);
        }
        preferences = getSharedPreferences("StudentUser",
                Context.MODE_PRIVATE);
        // A missing key yields "", which the branch below treats the same as an empty stored
        // token.
        tokenStr = preferences.getString("studentToken_v2", "");
        try {
            // An empty stored token leaves token empty, so the URL carries an empty token value.
            if (TextUtils.isEmpty(tokenStr)) {
                token = "";
            } else {
                token = Des3Util.encode(tokenStr);
                // All spaces are removed from the encoded token before it goes into the query
                // string.
                token = token.replaceAll(" ", "");
            }
            if(ConfigApplication.instance.isPad()){
                // Values are joined without URL-encoding, e.g. empty token, bookId "12", no
                // productId and no advertisementId give
                // "?token=&bookId=12&productId=&advertisementId=null&" followed by the common
                // parameters.
                url = lelConsts.HTMLWEB_BOOKINFO_IPAD + "?token=" + token + "&bookId=" + bookId + "&productId=" + productId+"&advertisementId="+advertisementId + "&" + lelConsts.HtmlComParam(context);
            }else {
                url = lelConsts.HTMLWEB_BOOKINFO + "?token=" + token + "&bookId=" + bookId + "&productId=" + productId+"&advertisementId="+advertisementId + "&" + lelConsts.HtmlComParam(context);
            }
            AppUtils.setWebViewBookDetailAtr(context, webView, url);
            webView.setWebChromeClient(new MyWebChromeClient(progressBar,mFrameLayout,webView,this));
            MJavascriptInterface mji = new MJavascriptInterface(this);
            // Page scripts reach the AppJs methods under the global name JsCallAndroid.
            webView.addJavascriptInterface(mji, "JsCallAndroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message 接受EvenBusMsg类的message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EvenBusMsg message) {
        needResume=true;
    }

    /**
     * @param button 接受关闭阅读页的广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseBookDetailEvent(ClosePetYlEvent button) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    ImageView ivBack;
    TextView tvTitle;
    /**
     * Header opacity from the last scroll event, between 0 and 1 while the page is within the
     * first 100 pixels.
     */
    private float percent;

    @SuppressLint("NewApi")
    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener((View v) -> finish());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This listener API exists only from Android M, hence the version check and the
            // fallback branch.
            webView.setOnScrollChangeListener((View.OnScrollChangeListener) (view, i, i1, i2, i3) -> {
                // Past 100 pixels of vertical scroll, the title and header background are fully
                // opaque.
                if (i1 > 100) {
                    tvTitle.setVisibility(View.VISIBLE);
                    rlBg.setBackgroundResource(com.cyvalia.common.R.color.white);
                    tvTitle.setAlpha(1);
                    rlBg.setAlpha(1);
                } else {
                    // Opacity grows linearly with scroll, e.g. scrollY 40 gives 0.4, and scrollY 0
                    // leaves the header fully transparent.
                    percent = (float) i1 / 100;
                    tvTitle.setVisibility(View.VISIBLE);
                    rlBg.setBackgroundResource(com.cyvalia.common.R.color.white);
                    tvTitle.setAlpha(percent);
                    rlBg.setAlpha(percent);
                }
            });
        }else {
            // 设置移动效果,平移效果
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 100);
            // 设置动画时间为300ms 结束后停在移动后位置
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            // 开始播放移动动画
            reLibraryWV.startAnimation(translateAnimation);

            // On older versions the title and white background are shown at once without the
            // scroll-linked fade, after the refresh layout is shifted down 100 pixels.
            tvTitle.setVisibility(View.VISIBLE);
            rlBg.setBackgroundResource(com.cyvalia.common.R.color.white);
        }

        reLibraryWV.setOnChildScrollUpCallback((parent, child) -> {
            // Reporting that the child can scroll up while the page is scrolled keeps a pull from
            // starting a refresh mid-page.
            if (webView.getScrollY() > 0) {
                return true;
            } else return false;
        });
        reLibraryWV.setOnRefreshListener(() -> {
            webView.reload();
            // The spinner is stopped right after starting the reload and does not wait for the
            // page to finish loading.
            reLibraryWV.setRefreshing(false);
        });
        rlLibraryReload.setOnClickListener((View v) -> {
            // Hides the reload overlay and shows the WebView again before reloading, so the
            // reloaded page is visible.
            rlLibraryReload.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Adds no members of its own, so the bridge exposes only what AppJs defines.
     */
    private static class MJavascriptInterface extends AppJs {

        public MJavascriptInterface(Activity mActivity) {
            super(mActivity);
        }

    }}
