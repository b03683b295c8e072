/*
 * Plays one lesson video full screen, with a lyric view attached, and resumes from a position
 * saved under the video URL. initView reads the video URL, lyric URL and title from the intent. It
 * then calls setData, which builds the controller components, registers the volume observer and
 * calls playVedio. playVedio parks the saved position in pendingSeekPosition and starts playback.
 * The state listener seeks to that position on STATE_PREPARED and then clears it. onDestroy writes
 * the current position back under the same URL key, and leaving picture-in-picture releases the
 * player and finishes the activity.
 */
package com.cyvalia.lesson.activity.spark

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.util.Rational
import android.view.WindowManager
import com.danikula.videocache.HttpProxyCacheServer
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.VolumeChangeObserver
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.util.spark.SparkVodControlView
import com.cyvalia.common.view.videoview.LrcVideoView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import kotlinx.android.synthetic.main.activity_spark_video.*

class SparkVideoActivity : BaseUploadActivity(), VolumeChangeObserver.VolumeChangeListener {
    // Renamed getter avoids clashing with Activity.getTitle()
    @get:JvmName("getTitle_2")
    lateinit var title: String
    lateinit var videoUrl: String
    lateinit var lyricUrl: String
    lateinit var mVolumeChangeObserver: VolumeChangeObserver
    lateinit var cacheServer: HttpProxyCacheServer
    lateinit var vodControlView: SparkVodControlView
    lateinit var lrcVideoView: LrcVideoView
    // Saved resume position waiting for the player to be prepared; 0 means no seek is pending, so
    // a video never stored, or stored at 0, starts from the beginning.
    private var pendingSeekPosition = 0L
    override fun onBindLayout(): Int {
        return R.layout.activity_spark_video
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Missing extras become empty strings, so these lateinit properties are always
        // initialized; a blank lyricUrl later hides the lyric button.
        videoUrl = intent.getStringExtra("videoUrl") ?: ""
        lyricUrl = intent.getStringExtra("lyricUrl") ?: ""
        title = intent.getStringExtra("title") ?: ""
        // Must run after the extras are read, because setData passes the title to the control view
        // and playVedio uses videoUrl as both the source and the preferences key.
        setData()
    }

    override fun initData() {
    }

    private fun setData() {
        cacheServer = ProxyVideoCacheManager.getProxy(this)
        val videoContralls = ShandardVideoContralls(this)
        videoContralls.addControlComponent(PrepareView(this))
        videoContralls.addControlComponent(ErrorView(this))
        vodControlView = SparkVodControlView(this)
        videoContralls.addControlComponent(vodControlView)
        lrcVideoView = LrcVideoView(this)
        videoContralls.addControlComponent(lrcVideoView)
        // Both views are already in the controller when they are linked, so the control view's
        // lyric button works on the same LrcVideoView instance the controller shows.
        vodControlView.setLrcView(lrcVideoView)
        vodControlView.setOnlyFullScreen(true)
        vodControlView.setTitle(title)
        videoContralls.addControlComponent(GestureView(this))
        videoContralls.setCanChangePosition(true)
        plvTeachVedio.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT)
        plvTeachVedio.addOnStateChangeListener(mOnStateChangeListener)
        plvTeachVedio.setVideoController(videoContralls)
        mVolumeChangeObserver = VolumeChangeObserver(this)
        mVolumeChangeObserver.setVolumeChangeListener(this)
        // Paired with unregisterReceiver in onDestroy; each volume change arrives in
        // onVolumeChanged.
        mVolumeChangeObserver.registerReceiver()
        playVedio()
    }

    private fun playVedio() {
        // Position written by onDestroy, keyed by the raw video URL string; 0 when this URL has
        // never been stored.
        val fromRecord =
            SharedPrefStuUtils.getInstance(this).getInt(videoUrl, 0)
        plvTeachVedio.setUrl(videoUrl)
        pendingSeekPosition = fromRecord.toLong()
        plvTeachVedio.start()
        // The saved position is applied once the player reports STATE_PREPARED.
        lrcVideoView.setLrcSub(plvTeachVedio, lyricUrl)
        // isBlank treats a whitespace-only URL the same as an empty one.
        vodControlView.setLrcBtnShowAndHide(!lyricUrl.isBlank())
    }

    private val mOnStateChangeListener = object : VideoView.SimpleOnStateChangeListener() {
        override fun onPlayerStateChanged(playerState: Int) {
        }

        override fun onPlayStateChanged(playState: Int) {
            when (playState) {
                VideoView.STATE_PREPARED -> {
                    if (lyricUrl.isBlank()) {
                        vodControlView.setLrcBtnShowAndHide(false)
                    } else {
                        vodControlView.setLrcBtnShowAndHide(true)
                    }
                    lrcVideoView.setLrcSub(plvTeachVedio, lyricUrl)
                    // Seeks only for a positive position, and resetting to 0 makes the seek happen
                    // once, so a later STATE_PREPARED event does not jump back again.
                    if (pendingSeekPosition > 0) {
                        plvTeachVedio.seekTo(pendingSeekPosition)
                        pendingSeekPosition = 0L
                    }
                }
            }
        }
    }

    override fun onVolumeChanged(volume: Int) {
        vodControlView.setVocieProgress(volume)
    }

    private fun enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val pipParamsBuilder = PictureInPictureParams.Builder()
            val aspectRatio = Rational(16, 9)
            pipParamsBuilder.setAspectRatio(aspectRatio)
            enterPictureInPictureMode(pipParamsBuilder.build())
        }
    }


    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Leaving picture-in-picture ends the screen instead of resuming it: the player is paused
        // and released before finish().
        if (!isInPictureInPictureMode) {
            plvTeachVedio.pause()
            plvTeachVedio.release()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; the resume position is persisted in onDestroy, not here.
        plvTeachVedio.pause()
    }


    override fun onDestroy() {
        // Read before the player is released further down; toInt narrows the position to fit the
        // Int preference.
        SharedPrefStuUtils.getInstance(this).putInt(
            videoUrl,
            plvTeachVedio.currentPosition.toInt()
        )
        super.onDestroy()
        // Matches registerReceiver in setData.
        mVolumeChangeObserver.unregisterReceiver()
        lrcVideoView.destory()
        plvTeachVedio.release()
    }
}
