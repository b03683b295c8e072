/*
 * Shows a titled web page whose address and title come from the intent's url and name extras.
 * AppUtils configures the WebView with that address, and the page's scripts can reach the app
 * through the object registered as JsCallAndroid. That object is an AppJs subclass that adds no
 * members of its own.
 */
package com.cyvalia.xiaofan.activity.vip

import android.app.Activity

import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.web.AppJs
import com.cyvalia.xiaofan.R
import kotlinx.android.synthetic.main.activity_vip_series.*

/**
 *desc: VIP系列介绍
 */
class VIPSeriesIntroductionActivity : BaseActivity() {
    override fun onBindLayout(): Int =R.layout.activity_vip_series

    private var url: String=""
    private var name:String=""

    override fun initView() {
        ivBack.setOnClickListener {
            finish()
        }
        // Calling toString on a missing extra gives the text "null", so neither field is ever
        // null.
        url= intent.getStringExtra("url").toString()
        name=intent.getStringExtra("name").toString()
        tv_title.text=name
        AppUtils.setWebViewAtr(webView,url,null,this)
        val jSInterface = MJavascriptInterface(this)
        webView.addJavascriptInterface(jSInterface,"JsCallAndroid")
    }

    override fun getSizeInDp(): Float = 812f

    override fun isBaseOnWidth(): Boolean = true

    override fun initData() {

    }

    /**
     * 前端通信接口封装
     *
     * */
    private inner class MJavascriptInterface(mActivity: Activity) : AppJs(mActivity){
    }

}
