/*
 * Passes the result of an FFmpeg audio job back to a FunDubbingActivity, and editType decides what
 * happens next. For type 1, each success increments editVideoAudioPosition and posts
 * START_EDITAUDIO_STAUS to the activity's handler, so the activity can start the next job. For
 * type 2, success posts START_MIXAUDIOVIDEO_STAUS only when the mixisePath file holds data. A
 * failure of any type hides the loading view.
 */
package com.cyvalia.lesson.activity.picfragment

import android.text.TextUtils
import com.facebook.stetho.common.LogUtil
import com.mobile.ffmpeg.util.FFmpegExecuteCallback
import com.cyvalia.common.R
import com.cyvalia.common.kt.toast
import java.io.File

class AudioEditCallback(private val editType: Int, private val activity: FunDubbingActivity) : FFmpegExecuteCallback {
    override fun onFFmpegProgress(integer: Int?) {
        if (editType == 0) return
        if (activity.videoTotalTim == 0L) return
        // The progress value is scaled against videoTotalTim, so 3000 of 12000 gives 25, and the
        // result is only logged.
        val i = (integer!! * 100 / activity.videoTotalTim).toInt()
        when (editType) {
            1 -> LogUtil.e("STORYDUBB", "录音剪切：$i")
            2 -> LogUtil.e("STORYDUBB", "音频合并：$i")
        }
    }

    override fun onFFmpegStart() {}
    override fun onFFmpegSucceed(s: String?) {
        if (editType == 1) {

            LogUtil.e("STORYD_Edit", "剪切音频成功")

            activity.editVideoAudioPosition++
            activity.mHandler.sendEmptyMessage(activity.START_EDITAUDIO_STAUS)

        } else if (editType == 2) {
            activity.hideLoading()

            // A missing or empty output file stops here, so the loading view is hidden but no
            // message is posted.
            if (File(activity.mixisePath).length() == 0L) {
                return
            }

            activity.mHandler.sendEmptyMessage(activity.START_MIXAUDIOVIDEO_STAUS)
        }
    }

    override fun onFFmpegFailed(s: String?) {
        activity.hideLoading()
        LogUtil.e("STORYDUBB", "录音失败：$s")

        if (TextUtils.isEmpty(s)) {
            return
        }

        activity.toast(activity.getString(R.string.msg_error_handle_audio))
    }

    override fun onFFmpegCancel() {}
}
