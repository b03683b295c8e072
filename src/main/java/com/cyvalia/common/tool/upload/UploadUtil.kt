/*
 * Sends study records through the shared lelCommonRequest instance to lelConsts.GET_UPLOADLEARN as
 * a list of named parameters. Both upLoad overloads build the same list, and only the second adds
 * studySeconds. No result reaches the caller because every callback is empty, so callers cannot
 * tell success from failure. Because the class extends LifeTimeRecord, an instance registered as a
 * lifecycle observer also carries its owner's timestamps.
 */
package com.cyvalia.common.tool.upload

import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelRequestCallback

class UploadUtil : LifeTimeRecord() {
    /**
     *　上传学习记录
     * [studyType]	:学习类型
     * [bookId]	:绘本ID，为 0 或 -1 时不上传
     * [moduleCode]	:模块编码
     * [audioScore]	:跟读分数
     * [studyEndTime]	:学习结束时间，时间戳
     * [studyStartTime]	:学习开始时间，时间戳
     */
    fun upLoad(
        studyType: Int,
        bookId: Long? = 0,
        moduleCode: String? = null,
        templateCode: String? = null,
        audioScore: Double? = null,
        studyStartTime: Long? = null,
        studyEndTime: Long? = null,
    ) {
        // Parameters alternate name and value. A bookId of 0 or -1 becomes null, so upLoad(1,
        // bookId = -1) sends a null bookId, while 42 passes unchanged; the other values are passed
        // as given.
        lelCommonRequest.getInstance()
            .addParameters(
                "studyType",
                studyType,
                "bookId",
                if (bookId == 0L || bookId == -1L) null else bookId,
                "moduleCode",
                moduleCode,
                "templateCode",
                templateCode,
                "audioScore",
                audioScore,
                "studyEndTime",
                studyEndTime,
                "studyStartTime",
                studyStartTime,
            )
            .startRequest(lelConsts.GET_UPLOADLEARN, "", object :
                lelRequestCallback<Any>() {
                // Errors and failures are dropped here, so a failed upload is lost without notice.
                override fun onError(code: Int, msg: String?) {

                }

                override fun onFailures(e: Exception) {

                }

                override fun onRequsetResultUI() {}

                override fun onSuccess(bean: Any) {}
            })
    }

    /**
     *　上传学习记录
     * [studyType]	:学习类型
     * [bookId]	:绘本ID，为 0 或 -1 时不上传
     * [moduleCode]	:模块编码
     * [audioScore]	:跟读分数
     * [studySeconds]	:学习时间
     * [studyEndTime]	:学习结束时间，时间戳
     * [studyStartTime]	:学习开始时间，时间戳
     *
     */

    fun upLoad(
        studyType: Int,
        bookId: Long? = 0,
        moduleCode: String? = null,
        templateCode: String? = null,
        audioScore: Double? = null,
        studySeconds: Long = 0,
        studyStartTime: Long? = null,
        studyEndTime: Long? = null,
    ) {
        // Sends the same request as the first overload plus studySeconds, which defaults to 0 and
        // so is sent even when the caller omits it.
        lelCommonRequest.getInstance()
            .addParameters(
                "studyType",
                studyType,
                "bookId",
                if (bookId == 0L || bookId == -1L) null else bookId,
                "moduleCode",
                moduleCode,
                "templateCode",
                templateCode,
                "audioScore",
                audioScore,
                "studySeconds",
                studySeconds,
                "studyEndTime",
                studyEndTime,
                "studyStartTime",
                studyStartTime,
            )
            .startRequest(lelConsts.GET_UPLOADLEARN, "", object :
                lelRequestCallback<Any>() {
                override fun onError(code: Int, msg: String?) {

                }

                override fun onFailures(e: Exception) {

                }

                override fun onRequsetResultUI() {}

                override fun onSuccess(bean: Any) {}
            })
    }

}
