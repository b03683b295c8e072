/*
 * Hosts one WebView page whose URL comes from the "url" intent extra, and sets the back icon,
 * title colors and header layout from flags written into that URL. initView parses those flags and
 * wires pull-to-refresh, the chrome client and a JavaScript bridge registered as "JsCallAndroid".
 * The back key, the on-screen back icon and the page's own goBack call all step through WebView
 * history before closing the activity. EventBus handlers close or reload the page,
 * onActivityResult hands a picked file to the chrome client's pending callback, and onDestroy
 * removes the bridge and destroys the WebView.
 */
package com.cyvalia.common.web

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cyvalia.common.R
import com.cyvalia.common.event.ClosePetYlEvent
import com.cyvalia.common.event.RefreshOptionEvent
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.AppUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebActivity : BaseActivity(), View.OnClickListener {
    /**
     * Kept as a field so that onActivityResult reaches mFilePathCallback on the same client
     * instance that initView attached.
     */
    private var myWebChromeClient: MyWebChromeClient? = null//因为需要回调，添加全局变量
    /**
     * When true, back() never walks WebView history, so the back key and the back icon close the
     * activity at once; it stays true unless the URL carries enableGoBack=1.
     */
    private var isFinish = false
    /**
     * Set from backButtonStyle=1; it picks the white or the dark back icon and title color, and
     * setTitleBarInfo reads it again whenever the header turns transparent.
     */
    private var isWhite = false
    private var isFirst = true
    override fun onBindLayout(): Int {
        return R.layout.activity_web
    }

    override fun initData() {}
    override fun initView() {
        val mWebView = findViewById<WebView>(R.id.webView)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Without a url extra, initView returns before any listener, client or bridge is attached.
        val url = intent.getStringExtra("url") ?: return
        // Only the one character after the key is read: "...enableGoBack=1&x" gives "1", so
        // isFinish becomes false and history navigation is allowed, while any other digit keeps
        // isFinish true.
        isFinish = if (url.contains("enableGoBack=")) {
            // 13 is the length of "enableGoBack=", so a1 points at the first character of its
            // value.
            val a1 = url.indexOf("enableGoBack=") + 13
            val substring = url.substring(a1, a1 + 1)
            substring.toInt() != 1
        } else {
            true
        }
        if (url.contains("backButtonStyle=") || url.contains("immersionHeader=")) {
            // 16 is the length of both "backButtonStyle=" and "immersionHeader="; indexOf returns
            // -1 when a key is absent, so a1 and a2 are only used behind the matching contains
            // check.
            val a1 = url.indexOf("backButtonStyle=") + 16
            val a2 = url.indexOf("immersionHeader=") + 16
            val s1 = if (url.contains("backButtonStyle=")) url.substring(a1, a1 + 1) else ""
            val s2 = if (url.contains("immersionHeader=")) url.substring(a2, a2 + 1) else ""
            // s1 is empty when backButtonStyle is absent, which leaves the layout's default icon
            // and title color in place.
            if (s1.isNotNullOrEmpty()) {
                isWhite = s1.toInt() == 1
                findViewById<ImageView>(R.id.v_finish).setImageResource(if (isWhite) R.drawable.ic_back_white else R.drawable.ic_back_img)
                if (isWhite) {
                    findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#ffffff"))
                }else{
                    findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#323232"))
                }
            }
            // Any immersionHeader value turns on the immersive header: a transparent status bar, a
            // visible tvTitleBar, and a dp_0 top margin on the refresh layout so the content sits
            // under the title bar.
            if (s2.isNotNullOrEmpty()) {
                setStatusBarTransparent()
                val params = swipeRefreshLayout.layoutParams as RelativeLayout.LayoutParams
                findViewById<TextView>(R.id.tvTitleBar).visibility = View.VISIBLE
                params.topMargin = resources.getDimension(R.dimen.dp_0).toInt()
                swipeRefreshLayout.layoutParams = params
                val rlTitle = findViewById<RelativeLayout>(R.id.rl_title)
                // immersionHeader=1 starts the header transparent with tvTitleBar selected; any
                // other value starts it white and unselected. setTitleBarInfo compares against
                // this selected flag.
                val rlTitleBg  = if (s2.toInt() == 1) {
                    findViewById<TextView>(R.id.tvTitleBar).isSelected = true
                    findViewById<TextView>(R.id.tvTitleBar).setBackgroundColor(Color.parseColor("#00000000"))
                    Color.parseColor("#00000000")
                } else {
                    findViewById<TextView>(R.id.tvTitleBar).isSelected = false
                    findViewById<TextView>(R.id.tvTitleBar).setBackgroundColor(Color.parseColor("#ffffff"))
                    Color.parseColor("#FFFFFF")
                }
                rlTitle.setBackgroundColor(rlTitleBg)
                // With scrollY from 0 to 10 the header turns transparent, and at 170 or more it
                // turns white; between 11 and 169 it keeps its current state, so it does not
                // flicker around a single threshold.
                mWebView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    if (scrollY <= 10) {
                            setTitleBarInfo()
                    } else if (scrollY >= 170) {
                        setTitleBarInfo(false)
                    }
                }
            }
        }
        // The spinner is cleared as soon as reload() starts, not when the page finishes loading.
        swipeRefreshLayout.setOnRefreshListener {
            mWebView.reload()
            swipeRefreshLayout.isRefreshing = false //刷新结束
        }
        val mActivity: Activity = this
        val mJavascriptInterface = MJavascriptInterface(mActivity)
        AppUtils.setWebViewAtr(mWebView, url, null, mActivity)
        myWebChromeClient = MyWebChromeClient(findViewById(R.id.progressBar), findViewById(R.id.mFrameLayout), mWebView, mActivity,findViewById(R.id.tv_page_title))
        mWebView.webChromeClient = myWebChromeClient//设置Chromeclient
        // Page scripts call the bridge by this name, and onDestroy removes it under the same name.
        mWebView.addJavascriptInterface(mJavascriptInterface, "JsCallAndroid")
    }

    /**
     * true makes the header transparent, with icon and title following isWhite; false makes it
     * white with a dark icon and title. tvTitleBar's selected state records the current mode, so
     * repeated scroll events that ask for the same mode return early.
     */
    private fun setTitleBarInfo(isTransition: Boolean = true) {
        if (findViewById<TextView>(R.id.tvTitleBar).isSelected == isTransition) {
            return
        }
        findViewById<TextView>(R.id.tvTitleBar).isSelected = isTransition
        if (isTransition) {
            findViewById<TextView>(R.id.tvTitleBar).setBackgroundColor(Color.parseColor("#00000000"))
            findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor(if (isWhite) "#ffffff" else "#323232"))
            findViewById<RelativeLayout>(R.id.rl_title).setBackgroundColor(Color.parseColor("#00000000"))
            findViewById<ImageView>(R.id.v_finish).setImageResource(if (isWhite) R.drawable.ic_back_white else R.drawable.ic_back_img)
        } else {
            findViewById<TextView>(R.id.tvTitleBar).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#323232"))
            findViewById<RelativeLayout>(R.id.rl_title).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<ImageView>(R.id.v_finish).setImageResource(R.drawable.ic_back_img)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back icon follows the same rule as the system back key: step back in history if
            // allowed, otherwise close.
            R.id.v_finish -> {
                if (!back()) {
                    finish()
                }
            }
            R.id.ivCustomer -> {
                requestCustomer("5,1")
            }
            R.id.tvAddClass -> {
            }
        }
    }

    override fun onBackPressed() {
        if (!back()) super@WebActivity.onBackPressed()
    }

    /**
     * 返回
     */
    private fun back(): Boolean {
        // Returns true only when it consumed the event by going back in history; false tells the
        // caller to close the page.
        if (isFinish) return false
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            //返回上一页面
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return false
    }

    /**
     * Gives the AppJs base this activity's back view, WebView and title bar, and overrides how
     * page scripts go back.
     */
    private inner class MJavascriptInterface(mActivity: Activity) : AppJs(mActivity) {
        init {
            mBackView = findViewById(R.id.v_finish)
            mWebView = findViewById(R.id.webView)
            mTitleBar = findViewById(R.id.rl_title)
        }

        @JavascriptInterface
        fun refreshShowAgain() {
            // Called from page JavaScript; it only sets the activity's flag and logs.
            refreshShowAgain = true
            Log.e("AppUtils_webView","refreshShowAgain")
        }
        @JavascriptInterface
        override fun jsToOcWitGoBack() {
            // @JavascriptInterface methods run off the UI thread, so the WebView is touched only
            // inside runOnUiThread. Unlike back(), this ignores isFinish, so the page can step
            // back in history even without enableGoBack=1.
            mActivity.runOnUiThread {
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    //返回上一页面
                    Log.e("AppUtils_webView","goBack")
                    findViewById<WebView>(R.id.webView).goBack()
                }else{
                    finish()
                }
            }
        }
    }

    /**
     * Delivered on the main thread; any ClosePetYlEvent closes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePetSignupEvent(event: ClosePetYlEvent) {
        finish()
    }
    private var refreshShowAgain = false
    /**
     * Both refresh events reload the current page in place and keep its history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoEvent(event: RefreshUserInfoEvent) {
        findViewById<WebView>(R.id.webView).reload()
        Log.e("AppUtils_webView","Refresh_onRefreshUserInfoEvent")
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshOptionEvent(event: RefreshOptionEvent) {
        findViewById<WebView>(R.id.webView).reload()
        Log.e("AppUtils_webView","Refresh_onRefreshOptionEvent")
    }
    //回调监听 根据requestCode和resultCode 写比较对应的逻辑
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On OK with data, the picked Uri is delivered as a one-element array and the callback is
        // cleared; a null Uri throws at !!, and the catch then sends null, which cancels the
        // upload.
        if (requestCode == 1) { // 这里和filechooserparam的intent对应
            if (resultCode == RESULT_OK && data != null) {
                try {
                    val imageUri = data.data!!//在回调中去取到选择图片的imageUri
                    if (myWebChromeClient?.mFilePathCallback != null) {
                        myWebChromeClient?.mFilePathCallback?.onReceiveValue(arrayOf(imageUri))
                    }
                    myWebChromeClient?.mFilePathCallback = null
                } catch (e: Exception) { //处理异常
                    if (myWebChromeClient?.mFilePathCallback != null) {
                        myWebChromeClient?.mFilePathCallback?.onReceiveValue(null) //这里做取消处理可以取消本次上传
                        myWebChromeClient?.mFilePathCallback = null
                    }
                    return
                } finally {
                    if (myWebChromeClient?.mFilePathCallback != null) {
                        myWebChromeClient?.mFilePathCallback?.onReceiveValue(null) //这里做取消处理可以取消本次上传
                        myWebChromeClient?.mFilePathCallback = null
                    }
                }
            }
        }
        // Every other outcome (cancel, no data, or another request code) still answers a pending
        // callback with null and clears it, so the page's file input is not left waiting.
        if (myWebChromeClient?.mFilePathCallback == null) {
            return
        }
        myWebChromeClient?.mFilePathCallback!!.onReceiveValue(null)
        myWebChromeClient?.mFilePathCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; once destroy() is called, the WebView must not be used
        // again.
        val webView = findViewById<WebView>(R.id.webView)
        webView.clearHistory()
        webView.removeJavascriptInterface("JsCallAndroid")
        webView.destroy()
    }
}
