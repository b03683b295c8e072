/*
 * Shows a web page full screen. initView reads the URL and layout options: on pads they come from
 * Intent extras, otherwise from query parameters embedded in the URL. It then styles the title bar
 * and wires the WebView with pull-to-refresh, a MyWebChromeClient and a JavaScript bridge. Back
 * navigation walks the WebView history unless the URL leaves going back disabled. EventBus events
 * close or reload the page. onActivityResult answers the chrome client's pending file-chooser
 * callback.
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
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.ClosePetYlEvent
import com.cyvalia.common.event.RefreshOptionEvent
import com.cyvalia.common.event.RefreshUserInfoEvent
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.AppUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebLenActivity : BaseActivity(), View.OnClickListener {
    private var isFirst = true

    /**
     * Set to true from page script through the bridge's refreshShowAgain().
     */
    private var refreshShowAgain = false

    // 是否需要返回处理
    private var isFinish = false
    /**
     * Kept as a field so onActivityResult can reach its mFilePathCallback.
     */
    private var myWebChromeClient: MyWebChromeClient? = null
    /**
     * True when the back button style is 1. setTitleBarInfo reads it to choose white or dark title
     * text and back icon whenever the bar turns transparent again.
     */
    private var isWhite = false
    override fun onBindLayout() = R.layout.activity_web_len

    override fun initView() {
        val webView = findViewById<WebView>(R.id.webView)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Without a "url" extra, initView returns at once and the WebView is never configured.
        val url: String = if (intent.getStringExtra("url") != null) {
            intent.getStringExtra("url") as String
        } else {
            return
        }
        val canRefresh: Boolean = intent.getBooleanExtra("canRefresh", true)
        val backButtonStyle = intent.getIntExtra("backButtonStyle", -1)
        val rightButtonStyle = intent.getIntExtra("rightButtonStyle", -1)
        val immersionHeader = intent.getIntExtra("immersionHeader", -1)
        val customer = findViewById<ImageView>(R.id.ivCustomer)

        //是否可以返回判断
        isFinish = if (!url.contains("enableGoBack=")) true else url.substring(url.indexOf("enableGoBack=") + 13, url.indexOf("enableGoBack=") + 14).toInt() != 1
        // On pads the options come from Intent extras, where -1 means the extra was absent and the
        // layout stays as inflated.
        if (ConfigApplication.instance.isPad) {
            swipeRefreshLayout.isEnabled = canRefresh
            if (backButtonStyle != -1) {
                // Style 1 gives white title text and a white back icon, and any other value gives
                // dark ones; the customer icon is the white one in both cases.
                isWhite = backButtonStyle == 1
                if (isWhite) {
                    customer.setImageResource(R.drawable.ic_kefu_white)
                    findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<ImageView>(R.id.v_finish).setImageResource(R.drawable.ic_back_white)
                } else {
                    customer.setImageResource(R.drawable.ic_kefu_white)
                    findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#323232"))
                    findViewById<ImageView>(R.id.v_finish).setImageResource(R.drawable.ic_back_img)
                }
            }
            if (rightButtonStyle == 1) customer.visibility = if (rightButtonStyle == 1) View.VISIBLE else View.GONE
            // Header mode 1 makes the status bar transparent and hides the tvTitleBar spacer.
            if (immersionHeader == 1) {
                setStatusBarTransparent()
                if (immersionHeader == 1) findViewById<TextView>(R.id.tvTitleBar).visibility = View.GONE else findViewById<TextView>(R.id.tvTitleBar).visibility = View.VISIBLE
            }
        } else {
            // Off pads, each option is the single character after its 16-character parameter name,
            // so "backButtonStyle=1&x=2" yields "1" and only a one-digit value is read.
            if (url.contains("backButtonStyle=") || url.contains("immersionHeader=")) {
                val backButtonStyleUrl = if (url.contains("backButtonStyle=")) url.substring(url.indexOf("backButtonStyle=") + 16, url.indexOf("backButtonStyle=") + 17) else ""
                val immersionHeaderUrl = if (url.contains("immersionHeader=")) url.substring(url.indexOf("immersionHeader=") + 16, url.indexOf("immersionHeader=") + 17) else ""
                if (isNotNullOrEmpty(backButtonStyleUrl)) {
                    isWhite = backButtonStyleUrl.toInt() == 1
                    if (isWhite) {
                        findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#ffffff"))
                        findViewById<ImageView>(R.id.v_finish).setImageResource(R.drawable.ic_back_white)
                    } else {
                        findViewById<TextView>(R.id.tv_page_title).setTextColor(Color.parseColor("#323232"))
                        findViewById<ImageView>(R.id.v_finish).setImageResource(R.drawable.ic_back_img)
                    }
                }
                // Any immersionHeader value turns the status bar transparent and drops the top
                // margin so the page sits under the title. Value 1 starts with a transparent
                // title, any other value with white.
                if (isNotNullOrEmpty(immersionHeaderUrl)) {
                    setStatusBarTransparent()
                    val layoutParams = swipeRefreshLayout.layoutParams as RelativeLayout.LayoutParams
                    findViewById<TextView>(R.id.tvTitleBar).visibility = View.VISIBLE
                    layoutParams.topMargin = resources.getDimension(R.dimen.dp_0).toInt()
                    swipeRefreshLayout.layoutParams = layoutParams
                    val mRLTitle = findViewById<RelativeLayout>(R.id.rl_title)
                    val color = if (immersionHeaderUrl.toInt() == 1) {
                        findViewById<TextView>(R.id.tvTitleBar).isSelected = true
                        findViewById<TextView>(R.id.tvTitleBar).setBackgroundColor(Color.parseColor("#00000000"))
                        Color.parseColor("#00000000")
                    } else {
                        findViewById<TextView>(R.id.tvTitleBar).isSelected = false
                        findViewById<TextView>(R.id.tvTitleBar).setBackgroundColor(Color.parseColor("#ffffff"))
                        Color.parseColor("#FFFFFF")
                    }
                    mRLTitle.setBackgroundColor(color)
                    // Scrolling within 10px of the top restores the transparent bar and scrolling
                    // past 170px makes it opaque. Between the two, the last state is kept.
                    webView.setOnScrollChangeListener { _: View?, _: Int, scrollY: Int, _: Int, _: Int ->
                        if (scrollY <= 10) {
                            setTitleBarInfo()
                        } else if (scrollY >= 170) {
                            setTitleBarInfo(false)
                        }
                    }
                }
            }
        }
        //设置swipeRefreshLayout的刷新监听
        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is cleared right away instead of waiting for the page to finish loading.
            webView.reload()
            swipeRefreshLayout.isRefreshing = false
        }
        val activity: Activity = this
        val mji = MJavascriptInterface(activity)
        AppUtils.setWebViewAtr(webView, url, null, activity)
        // The client gets the progress bar, the full-screen frame and the title view, so it can
        // drive loading progress and the page title.
        myWebChromeClient = MyWebChromeClient(findViewById(R.id.progressBar), findViewById(R.id.mFrameLayout), webView, activity, findViewById(R.id.tv_page_title))
        webView.webChromeClient = myWebChromeClient
        // onDestroy removes the interface under this same name.
        webView.addJavascriptInterface(mji, "JsCallAndroid")
    }

    /**
     * tvTitleBar.isSelected records the current state (true means transparent). Repeated scroll
     * callbacks on the same side therefore return before touching any colors.
     */
    private fun setTitleBarInfo(isTransition: Boolean = true) {
        if (findViewById<TextView>(R.id.tvTitleBar).isSelected == isTransition) {
            return
        }
        findViewById<TextView>(R.id.tvTitleBar).isSelected = isTransition
        // The transparent state restores the style picked in initView through isWhite. The opaque
        // state always uses dark text and icon on white.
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
            R.id.v_finish -> {
                // Steps back in page history when back() allows it, otherwise closes the screen.
                if (!back()) finish()
            }
            R.id.ivCustomer -> {
                // Asks for the customer service contact, passing the fixed argument "5,1".
                requestCustomer("5,1")
            }
            R.id.tvAddClass -> {
            }
        }
    }

    override fun onBackPressed() {
        // Same rule as the back icon: history first, then the default back behavior.
        if (!back()) {
            super.onBackPressed()
        }
    }

    private fun back(): Boolean {
        // isFinish is false only when the URL carries enableGoBack=1, because initView reads the
        // one character after that 13-character name. With enableGoBack=0 or no parameter, back()
        // returns false and the caller closes the screen.
        if (isFinish) return false
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            // Returns true only when it consumed the back action by going back in history.
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePetSignupEvent(event: ClosePetYlEvent) {
        // Closes the screen whatever page is showing.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserInfoEvent(event: RefreshUserInfoEvent) {
        // Reloads so the page picks up changed user info.
        findViewById<WebView>(R.id.webView).reload()
        Log.e("AppUtils_webView", "Refresh_onRefreshUserInfoEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshOptionEvent(event: RefreshOptionEvent) {
        // Reloads the page on this event as well.
        findViewById<WebView>(R.id.webView).reload()
        Log.e("AppUtils_webView", "Refresh_onRefreshOptionEvent")
    }

    override fun initData() {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // A successful result for request 1 hands the chosen URI to the page as a one-element
            // array and clears the callback.
            if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
                // 获取文件的URI
                val fileUri = data.data!!
                if (myWebChromeClient?.mFilePathCallback != null) {
                    myWebChromeClient?.mFilePathCallback?.onReceiveValue(arrayOf(fileUri))
                }
                myWebChromeClient?.mFilePathCallback = null
            }
        } catch (ex: Exception) {
            // If reading the result throws, the page's pending chooser is answered with null so it
            // is not left waiting.
            if (myWebChromeClient?.mFilePathCallback != null) {
                myWebChromeClient?.mFilePathCallback?.onReceiveValue(null)
                myWebChromeClient?.mFilePathCallback = null
            }
        } finally {
            // Any other request code or result also cancels a still-pending chooser with null, so
            // each callback is answered once.
            if (myWebChromeClient?.mFilePathCallback != null) {
                myWebChromeClient?.mFilePathCallback?.onReceiveValue(null)
                myWebChromeClient?.mFilePathCallback = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val webView = findViewById<WebView>(R.id.webView)
        // After super.onDestroy, the WebView drops its history, its bridge and then itself; no
        // WebView call may follow destroy().
        webView.clearHistory()
        webView.removeJavascriptInterface("JsCallAndroid")
        webView.destroy()
    }

    // 给接口注册 MJavascriptInterface 类
    private inner class MJavascriptInterface(mActivity: Activity) : AppJs(mActivity) {
        init {
            // Fills AppJs's view fields with this activity's back icon, WebView and title bar.
            mBackView = findViewById<ImageView>(R.id.v_finish)
            mWebView = findViewById<WebView>(R.id.webView)
            mTitleBar = findViewById<RelativeLayout>(R.id.rl_title)
        }

        @JavascriptInterface
        fun refreshShowAgain() {
            // JavaScript interface methods run off the UI thread, so this only sets a flag and
            // touches no views.
            refreshShowAgain = true
            Log.e("AppUtils_webView", "refreshShowAgain")
        }

        @JavascriptInterface
        override fun jsToOcWitGoBack() {
            // Posted to the UI thread because the WebView may only be used there. Unlike back(),
            // it ignores isFinish: it goes back when history exists and closes the screen
            // otherwise.
            mActivity.runOnUiThread {
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    Log.e("AppUtils_webView", "goBack")
                    findViewById<WebView>(R.id.webView).goBack()
                } else {
                    finish()
                }
            }
        }
    }
    /**
     * 获取DP值
     */
    override fun getSizeInDp(): Float {
        return 812f
    }

    /**
     * 是否根据宽度计算Dp值
     */
    override fun isBaseOnWidth(): Boolean {
        return true
    }
}
