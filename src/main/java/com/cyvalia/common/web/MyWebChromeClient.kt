/*
 * A WebChromeClient that mirrors a WebView's page events into optional views supplied by the host.
 * Progress goes to a bar that hides at 100, and non-blank titles go to a text view. Fullscreen
 * custom views replace the WebView inside a frame layout. File chooser requests go to the activity
 * with request code 1, and the host's onActivityResult must complete the callback kept in
 * mFilePathCallback. Any view passed as null is skipped.
 */
package com.cyvalia.common.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 通用 WebChromeClient：
 * 加载进度显示在 progressBar；网页标题显示在 titleView；
 * 网页视频全屏时放进 frameLayout（隐藏 WebView）；
 * 网页选择文件时打开系统选择器（requestCode 为 1），结果由界面的 onActivityResult 交给 mFilePathCallback。
 */
class MyWebChromeClient(
    private val progressBar: ProgressBar?,
    private val frameLayout: FrameLayout?,
    private val webView: WebView?,
    private val activity: Activity,
    private val titleView: TextView?
) : WebChromeClient() {

    /**
     * This form leaves the title view null.
     */
    constructor(progressBar: ProgressBar?, frameLayout: FrameLayout?, webView: WebView?, activity: Activity) :
            this(progressBar, frameLayout, webView, activity, null)

    /**
     * This form leaves the progress bar null.
     */
    constructor(frameLayout: FrameLayout?, webView: WebView?, activity: Activity, titleView: TextView?) :
            this(null, frameLayout, webView, activity, titleView)

    /**
     * 网页等待选择结果的回调，界面在 onActivityResult 中使用后置空
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressBar?.let {
            it.progress = newProgress
            // The bar hides at 100 and reappears when a new load reports lower progress.
            it.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
        }
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        super.onReceivedTitle(view, title)
        // A blank title is ignored, so the last real title stays shown.
        if (!title.isNullOrBlank()) {
            titleView?.text = title
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second custom view, or having no container, is refused at once by ending the request
        // through its callback.
        if (mCustomView != null || frameLayout == null) {
            callback.onCustomViewHidden()
            return
        }
        mCustomView = view
        mCustomViewCallback = callback
        frameLayout.addView(view)
        frameLayout.visibility = View.VISIBLE
        // Hiding the WebView leaves only the custom view on screen.
        webView?.visibility = View.GONE
    }

    override fun onHideCustomView() {
        // This does nothing when no custom view is showing.
        val view = mCustomView ?: return
        frameLayout?.removeView(view)
        frameLayout?.visibility = View.GONE
        webView?.visibility = View.VISIBLE
        mCustomView = null
        // The page is notified only after the views are restored and the field cleared.
        mCustomViewCallback?.onCustomViewHidden()
        mCustomViewCallback = null
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // 上一次的选择还没有结果时先取消，网页才能再次选择
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = filePathCallback
        return try {
            // createIntent builds the chooser intent from the page's request, and returning true
            // promises the page that the callback will be called.
            activity.startActivityForResult(fileChooserParams.createIntent(), 1)
            true
        } catch (e: ActivityNotFoundException) {
            // When no activity can handle the intent, the callback is dropped uncalled and false
            // is returned to the WebView.
            mFilePathCallback = null
            false
        }
    }
}
