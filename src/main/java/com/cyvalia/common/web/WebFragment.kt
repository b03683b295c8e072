/*
 * Shows a web page in a fragment. It loads the "url" argument into the WebView through
 * AppUtils.setWebViewAtr, attaches a MyWebChromeClient, and exposes an AppJs object to page
 * scripts. It reloads the page when a type-0 RefusePathWayEvent arrives on the main thread.
 */
package com.cyvalia.common.web

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.cyvalia.common.R
import com.cyvalia.common.event.RefusePathWayEvent
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.AppUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebFragment : BaseFragment() {

    /**
     * Adds nothing to AppJs; being an inner class, each instance is tied to this fragment.
     */
    private inner class MJavascriptInterface(mActivity: Activity) : AppJs(mActivity)

    override fun onBindLayout() = R.layout.fragment_web

    override fun initView(view: View?) {
        val url = arguments?.getString("url").toString()
        AppUtils.setWebViewAtr(requireView().findViewById(R.id.webView), url, null, activity as Activity)
        val myWebChromeClient = MyWebChromeClient(view?.findViewById(R.id.mFrameLayout), requireView().findViewById(R.id.webView), getActivity() as Activity, null)
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = myWebChromeClient
        val mji = MJavascriptInterface(mActivity) // 注册接口对象 MJavascriptInterface
        // Page scripts reach this object through the global name JsCallAndroid, so the name must
        // match what the loaded page calls.
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(mji, "JsCallAndroid")
    }

    /**
     * 允许拒绝权限接收刷新广播后
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefusePathWayEvent(event: RefusePathWayEvent) {
        // Events of any other type are ignored.
        if (event.type == 0) {
            requireView().findViewById<WebView>(R.id.webView).reload()
        }
    }

    override fun initData() {

    }
}
