package com.cyvalia.common.util.spark

import android.content.Context
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.util.StringTUtils
import com.alibaba.fastjson.JSONObject

/**
 * 上传学习记录、练习题记录
 *  book---- 具备的书本id
 *  module----模块code
 *  data-----code 用户提交时候的dataCode
 */
fun upLoadLearn(context: Context, bookId: Long, moduleCode: String, dataCode: String? = null) {
    // The request body is the token parameter object with the learning record nested under "data".
    val allparams = StringTUtils.OuterParametersToken(context)
    // a fastjson object like the envelope it goes into (an org.json one is written there as an empty bean)
    val date = JSONObject()
    date.put("bookId", bookId)
    date.put("moduleCode", moduleCode)
    // A null dataCode is left out of the written payload.
    date.put("dataCode", dataCode)
    allparams.put("data", date)
    lelCommonRequest.getInstance().upLoadData(allparams.toString(), lelConsts.ADDSPARKBOOKSCHEDULEINFO, "",
            object : lelCommonRequestCallback<Any>() {
                override fun onSuccess(b: Any?) {

                }

                override fun onError(msg: String) {

                }

                override fun onFailures(e: Exception) {

                }

                override fun onRequsetResultUI() {

                }

            }
    )
}
