/*
 * Shows a VIP series introduction page in a web view. newInstance stores the type and tagSeriesId
 * in the arguments bundle, and initView copies them into fields. initData then sends both to
 * queryVipList on the common service. The decoded response's first entry supplies the URL that
 * initWeb loads, with an AppJs bridge attached. The request reads the fields initView sets, so it
 * carries -1 for both if those fields were not set first.
 */
package com.cyvalia.xiaofan.fragment.vip

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.cyvalia.api.entity.vip.VipData
import com.cyvalia.api.entity.vip.VipDataListBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.base.LazyFragment
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.dataDecode
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.web.AppJs
import com.cyvalia.common.web.NestedScrollWebView
import com.cyvalia.xiaofan.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject

class VIPSeriesIntroductionWebFragment : LazyFragment() {

    private var type: Int = -1
    private var tagSeriesId = -1
    override fun initView(view: View) {
        // Bundle.getInt returns 0 for a missing key, so -1 appears only when the fragment has no
        // arguments bundle at all.
        type = arguments?.getInt("type") ?: -1
        tagSeriesId = arguments?.getInt("tagSeriesId") ?: -1
    }

    override fun initData() {
        queryVipList()
    }

    override fun lazyData() {

    }

    override fun onBindLayout(): Int {
        return R.layout.fragment_home_web
    }

    companion object {

        /**
         * Arguments are stored under the keys "type" and "tagSeriesId", which initView reads back
         * by the same names.
         */
        @JvmStatic
        fun newInstance(param1: Int, param2: Int) =
            VIPSeriesIntroductionWebFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", param1)
                    putInt("tagSeriesId", param2)
                }
            }
    }
    /**
     * The body pairs seriesId with tagSeriesId and vipDataType with type, so a fragment built as
     * newInstance(2, 15) asks for vipDataType 2 of series 15.
     */
    private fun queryVipList(){
        showLoading()
        val json= JSONObject()
        json.put("seriesId",tagSeriesId)
        json.put("vipDataType",type)

        // GetRequestBody runs only when mActivity is non-null; otherwise null is passed as the
        // request body.
        mCommonService.queryVipList(mActivity?.let { it.GetRequestBody(json) })
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onNext(t: Any) {
                    hideLoading()
                    // If decoding yields null, or the list is empty, the loader is already hidden
                    // and the page stays blank.
                    val data = dataDecode(mActivity,t.toString(),VipDataListBean::class.java) ?: return
                    if(data.dataList.isEmpty()){
                        return
                    }
                    initWeb(data.dataList)
                }

                override fun onError(e: Throwable) {
                    // Errors only dismiss the loader; nothing is retried or shown to the user.
                    hideLoading()
                }

                override fun onComplete() {
                }

            })
    }

    private fun initWeb(dataList:List<VipData>){
        // Only the first entry's introducedUrl is loaded; nothing is done if the fragment view
        // is gone when the response arrives.
        val webView = view?.findViewById<NestedScrollWebView>(R.id.webView) ?: return
        AppUtils.setWebViewAtr(webView, dataList[0].introducedUrl, null, mActivity)
        // WebView exposes this object to page scripts as the global JsCallAndroid, so the pages
        // must call it by that exact name.
        webView.addJavascriptInterface(
            MJavascriptInterface(mActivity),
            "JsCallAndroid")
    }

    /**
     * Adds nothing to AppJs; the page gets exactly the methods AppJs exposes.
     */
    private inner class MJavascriptInterface(mActivity: Activity) : AppJs(mActivity){

    }
}
