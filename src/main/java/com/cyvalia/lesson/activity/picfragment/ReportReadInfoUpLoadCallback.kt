/*
 * Handles the result of a reading-record upload. On success it posts one of two EventBus events,
 * chosen by the book type of the template it was built with; on failure or error it only logs.
 */
package com.cyvalia.lesson.activity.picfragment

import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.common.event.ODDayChangeEvent
import com.cyvalia.common.event.OPWBookChangeEvent
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback

import org.greenrobot.eventbus.EventBus

class ReportReadInfoUpLoadCallback(private val queryTemplateOut: QueryTemplateOut) :
    lelCommonRequestCallback<String>() {

    override fun onSuccess(t: String?) {
        // bookType 4 posts OPWBookChangeEvent, and every other value posts ODDayChangeEvent.
        if (queryTemplateOut.bookType == 4) {
            EventBus.getDefault().post(OPWBookChangeEvent())
        } else {
            EventBus.getDefault().post(ODDayChangeEvent())
        }
    }

    override fun onRequsetResultUI() {

    }

    override fun onFailures(e: Exception) {
        LogUtil.i("ReportReadInfoUpLoad", "onFailures")
    }

    override fun onError(msg: String) {
        LogUtil.i("ReportReadInfoUpLoad", "onError")
    }

}
