/*
 * Reacts to FFmpeg video jobs run for FunDubbingActivity, with editType choosing the follow-up.
 * Types 1 to 4 show the loading view on start, and both success and failure hide it. On success,
 * type 3 chains a picture-in-picture job of type 4. Types 1, 2 and 4 build a ShareInfoData from
 * the output, save it with saveDB, open FunDubbingResultActivity and finish the activity.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import com.facebook.stetho.common.LogUtil
import com.mobile.ffmpeg.util.FFmpegExecuteCallback
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.common.R
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil
import java.io.File

class VideoEditCallback(private val editType: Int, private val activity: FunDubbingActivity) : FFmpegExecuteCallback {
    override fun onFFmpegProgress(integer: Int) {
        updateLoadingProgress(integer)
    }

    override fun onFFmpegStart() {
        when (editType) {
            1 ->{
                activity.showLoading()
            }
            2 ->{
                activity.showLoading()
            }
            3 -> {
                activity.showLoading()
            }

            4 -> {
                activity.showLoading()
            }
        }
    }

    override fun onFFmpegSucceed(s: String) {
        activity.hideLoading()

        when (editType) {
            3 -> {
                // Places cameraScaleVideoPath over extractVideoPath and writes to outputPath, so
                // the type 4 job's result later reaches the shared branch below.
                var ffmpegOrder  = FFmpegUtil.picInPicVideo(activity.extractVideoPath,activity.cameraScaleVideoPath,"W-w-20:20",activity.outputPath)
                activity.VideoEdit(ffmpegOrder,4)
                return
            }
            1, 2, 4 -> {}
            else -> return
        }
        LogUtil.e("STORYDUBB", "合并音频视频成功")
        // A missing or empty output file stops here, with nothing saved and no navigation.
        if (File(activity.outputPath).length() == 0L) return

        val pojo = ShareInfoData()
        pojo.videoPath = activity.outputPath
        pojo.moduleCode = activity.modeCode
        pojo.templateCode = activity.templateCode
        pojo.bookId = activity.book?.bookId ?: 0
        // mode starts from the activity's value, but each of the types 1, 2 and 4 that reach this
        // point overrides it below.
        pojo.mode = activity.mode
        pojo.bookName = activity.book?.bookName
        pojo.title = activity.queryTemplateOut?.queryTempTitle
        pojo.partName = activity.pojo.enName
        pojo.createTime = System.currentTimeMillis()

        when (editType) {
            1 -> {
                pojo.mode = 1
                var precise = 0
                var fluent = 0
                var comp = 0
                activity.adapter.data.forEach {
                    precise += it.precise
                    fluent += it.fluent
                    comp += it.comp
                }
                // Scores are averaged with integer division: precise values of 80, 75 and 90 give
                // 245 / 3 = 81.
                precise /= activity.adapter.data.size
                fluent /= activity.adapter.data.size
                comp /= activity.adapter.data.size

                pojo.precise = precise
                pojo.fluent = fluent
                pojo.comp = comp
            }
            2, 4 -> pojo.mode = 2
        }
        // The value returned by saveDB becomes the record id before the record is passed to the
        // result screen.
        pojo.id = activity.saveDB(pojo)

        val intent = Intent(activity, FunDubbingResultActivity::class.java)
        intent.putExtra("pojo", pojo)
        activity.startActivity(intent)
        activity.finish()
    }

    override fun onFFmpegFailed(s: String) {
        activity.hideLoading()
    }

    override fun onFFmpegCancel() {}

    private fun updateLoadingProgress(time: Int) {
        when (editType) {
            // Types 0 and 3 show no percentage. Other types show progress as a share of
            // videoTotalTim, for example 4500 of 9000 shows 50%.
            0 -> return
            3 -> return
        }

        if (activity.videoTotalTim == 0L) return
        val i = (time * 100 / activity.videoTotalTim).toInt()
        activity.setLoadingText(activity.getString(R.string.see_and_do_video_audio_compose) + i + "%")
    }
}
