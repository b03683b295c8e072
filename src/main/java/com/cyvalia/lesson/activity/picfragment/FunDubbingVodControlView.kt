/*
 * Player control bar for FunDubbingActivity that drives the lyric view from playback progress
 * while the activity is in read mode, and ignores every tap while the activity is recording.
 */
package com.cyvalia.lesson.activity.picfragment

import android.view.View
import com.cyvalia.common.R
import com.cyvalia.common.util.EmptyVodControlView
import com.cyvalia.common.view.lrc.LineLrcView
import com.cyvalia.common.view.videoview.LifeExoVideoView

class FunDubbingVodControlView(private val activity: FunDubbingActivity) : EmptyVodControlView(activity) {
    override fun setProgress(duration: Int, position: Int) {
        super.setProgress(duration, position)
        if (activity.inReadMode) {
            activity.findViewById<LineLrcView>(com.cyvalia.lesson.R.id.v_lyric)?.updateTime(position)
        }
    }

    override fun onClick(v: View) {
        if (activity.isRecord) return
        when (v.id) {
            R.id.iv_play -> {
                // Tapping play while the video is playing resets the activity's audio state and
                // unmutes the video before the base class handles the tap.
                if (mControlWrapper.isPlaying) {
                    activity.resetAudioStatus()
                    activity.findViewById<LifeExoVideoView>(com.cyvalia.lesson.R.id.video_view).setMute(false)
                }
            }
        }

        super.onClick(v)
    }
}
