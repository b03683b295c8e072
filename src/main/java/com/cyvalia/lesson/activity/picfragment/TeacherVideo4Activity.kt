/*
 * Plays a template's video list in one video view and remembers where the viewer was. initData
 * picks the list from queryTemplateOut or queryDataOut and restores the last index, then
 * ChangeListUi and playVedio start playback. The state listener saves the position on pause, and
 * on completion it clears the position and advances. Control-bar clicks and the list dialog change
 * playIndex and then run the same release, ChangeListUi, playVedio sequence. Pads get
 * VodControlView1 and phones get VodControlView2, so ChangeListUi must use the same isPad test as
 * initView, because only the matching view exists.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.danikula.videocache.HttpProxyCacheServer
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.TeacherVideoDialog
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.VolumeChangeObserver
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.control.VodControlView1
import com.cyvalia.common.view.control.VodControlView2
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R

import org.json.JSONException

class TeacherVideo4Activity : BaseUploadActivity(), VolumeChangeObserver.VolumeChangeListener {

    /**播放列表
     */
    private var outList: List<TemplateOutList>? = null
    private var mVolumeChangeObserver: VolumeChangeObserver? = null

    /**
     * Index into outList of the video now playing. It is saved in onDestroyS, read back in
     * initData, and kept in range by the wrap-around steps and the reset in playVedio.
     */
    var playIndex = 0

    /**
     * 监听视频播放的各种状态
     */
    private val mOnStateChangeListener: VideoView.OnStateChangeListener = object : VideoView.SimpleOnStateChangeListener() {
        override fun onPlayStateChanged(playState: Int) {
            Log.i(TAG, "onPlayStateChanged: $playState")
            when (playState) {
                VideoView.STATE_PREPARED -> {
                    // Fires for each video that reaches the prepared state, not once per activity.
                    UpLoadLearnByTyple(4, 0)
                    ChangeListUi()
                }
                VideoView.STATE_PAUSED -> {
                    // The position is saved under the video's URL, so playVedio can resume this
                    // video later, even after other videos have played.
                    SharedPrefStuUtils.getInstance(context).putInt(
                        outList!![playIndex].videoUrl,
                        findViewById<LifeExoVideoView>(R.id.leVideoView).currentPosition.toInt()
                    )
                }

                VideoView.STATE_PLAYBACK_COMPLETED -> {
                    if (outList != null) {
                        // Clearing the saved position makes a finished video start from 0 next
                        // time. The index then wraps, e.g. with 3 videos, index 2 becomes 0.
                        SharedPrefStuUtils.getInstance(context).putInt(outList!![playIndex].videoUrl, 0)
                        findViewById<LifeExoVideoView>(R.id.leVideoView).release()
                        playIndex = if (playIndex == outList!!.size - 1) {
                            0
                        } else {
                            playIndex + 1
                        }
                        ChangeListUi()
                        playVedio()
                    }
                }
            }
        }

        override fun onPlayerStateChanged(playerState: Int) {
        }
    }
    /**
     * Phone control view, created only in setVideoInfo2; it is null on pads.
     */
    private var vodControlView1: VodControlView2? = null

    override fun onBindLayout(): Int {
        return R.layout.activity_teacher_video4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is set before super.onCreate: landscape on pads, portrait otherwise.
        requestedOrientation =
            if (!ConfigApplication.getInstance().isPad) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()
        if (ConfigApplication.getInstance().isPad) {//pad 端
            setVideoInfo()
        } else {
            setVideoInfo2()
        }
        lifecycle.addObserver(findViewById<LifeExoVideoView>(R.id.leVideoView))
    }

    override fun initData() {
        // With neither source there is nothing to play, and outList stays unset.
        if (queryTemplateOut == null && queryDataOut == null) {
            return
        }
        if (queryTemplateOut != null) {
            // queryTemplateOut wins when both sources are present.
            outList = queryTemplateOut.list
            //终端学习上报
            if (queryTemplateOut.staus == 2) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context)
            }
        } else if (queryDataOut != null) {
            outList = queryDataOut.pageOut.data
        }
        if (outList == null) {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }

        // Only book types 1 and 3 upload the reading record. A JSONException from the upload is
        // printed, and playback still starts.
        queryTemplateOut?.takeIf { it.bookType == 1 || it.bookType == 3 }?.also {
            try {
                ReportReadInfoUpLoad()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Restores the index that onDestroyS saved under the same book, unit and module key, or 0
        // if none was saved; without a template the index keeps its current value.
        if (queryTemplateOut != null) playIndex =
            SharedPrefStuUtils.getInstance(context).getInt("TeacherVideo_" + book.bookId + "_" + queryTemplateOut.unitId + "_" + queryTemplateOut.getModuleCode(), 0)

        ChangeListUi()
        playVedio()
    }


    /**
     * 播放视频
     */
    fun playVedio() {
        // finish does not stop this method; an empty list returns at the range check below.
        if (outList != null) {
            if (outList!!.size == 0) {
                finish()
            }
        } else {
            finish()
        }
        // A stored index past the end of a shorter list restarts from 0, e.g. a saved 5 with 3
        // items.
        if (playIndex > outList!!.size - 1) {
            if (outList!!.isEmpty()) return
            playIndex = 0
            ChangeListUi()
        }
        val videoUrl = outList!![playIndex].videoUrl
        if (TextUtils.isEmpty(videoUrl)) {
            // An empty URL leaves the player untouched.
            return
        }
        val currentPosition =
            SharedPrefStuUtils.getInstance(this).getInt(videoUrl, 0)
        //将地址转换成支持缓存的格式
        val proxyUrl = cacheServer!!.getProxyUrl(videoUrl)
        findViewById<LifeExoVideoView>(R.id.leVideoView).setUrl(proxyUrl)
        findViewById<LifeExoVideoView>(R.id.leVideoView).skipPositionWhenPlay(currentPosition)
        findViewById<LifeExoVideoView>(R.id.leVideoView).start()
        // Seeks after start to the position saved on pause, or 0 if this URL was never paused or
        // last played to its end.
        findViewById<LifeExoVideoView>(R.id.leVideoView).seekTo(currentPosition.toLong())
    }

    /**
     * Proxy that maps each video URL to a cacheable URL; created by whichever setVideoInfo variant
     * runs.
     */
    private var cacheServer: HttpProxyCacheServer? = null
    /**
     * Pad-only control view; it is null on phones, which use vodControlView1 instead.
     */
    private var vodControlView: VodControlView1? = null


    /**
     * 平板设备视频控制器
     */
    private fun setVideoInfo() {
        val context: Context = this
        cacheServer = ProxyVideoCacheManager.getProxy(context)

        val controller = ShandardVideoContralls(context)
        controller.addControlComponent(PrepareView(context))
        controller.addControlComponent(ErrorView(context))
        vodControlView = VodControlView1(context)
        controller.addControlComponent(vodControlView)
        // Click codes: 1 advances to the next video, 3 closes the activity, and any other value
        // opens the list dialog.
        vodControlView!!.setOnContainerClickListener { i ->
            when (i) {
                1 -> {
                    // wrap around to the first video after the last one
                    if (playIndex >= outList!!.size - 1) {
                        playIndex = 0
                    } else {
                        ++playIndex
                    }

                    ChangeListUi()
                    // The view is released before playVedio gives it the new URL.
                    findViewById<LifeExoVideoView>(R.id.leVideoView).release()
                    playVedio()

                }
                3 -> this.finish()
                else -> {
                    // The cast does not copy, so the dialog works on the same items whose selected
                    // flags ChangeListUi sets.
                    TeacherVideoDialog(
                        this,
                        outList as MutableList<TemplateOutList>,
                        queryTemplateOut?.getQueryTempTitle() ?: "",
                        object : TeacherVideoDialog.TopicDialogListener {
                            override fun tagListener(position: Int) {
                                // The chosen position is used as given; playVedio resets it to 0
                                // if it is past the end.
                                playIndex = position
                                findViewById<LifeExoVideoView>(R.id.leVideoView).release()
                                ChangeListUi()
                                playVedio()
                            }
                        }).show()
                }
            }
        }
        controller.addControlComponent(GestureView(context))
        controller.setCanChangePosition(true)
        findViewById<LifeExoVideoView>(R.id.leVideoView).addOnStateChangeListener(
            mOnStateChangeListener
        )
        findViewById<LifeExoVideoView>(R.id.leVideoView).setVideoController(controller)
        // Registers a volume receiver with this activity as listener; onDestroyS unregisters it.
        mVolumeChangeObserver = VolumeChangeObserver(context)
        mVolumeChangeObserver!!.setVolumeChangeListener(this)
        mVolumeChangeObserver!!.registerReceiver()
    }

    /**
     * Phone variant: same controller setup as setVideoInfo but with VodControlView2, whose clicks
     * only close (3) or open the list dialog, with no next action.
     */
    private fun setVideoInfo2() {
        val context: Context = this
        cacheServer = ProxyVideoCacheManager.getProxy(context)

        val controller = ShandardVideoContralls(context)
        controller.addControlComponent(PrepareView(context))
        controller.addControlComponent(ErrorView(context))
        vodControlView1 = VodControlView2(context)
        controller.addControlComponent(vodControlView1)

        vodControlView1!!.setOnContainerClickListener { i: Int ->
            when (i) {
                3 -> {
                    this.finish()
                }
                else -> {
                    TeacherVideoDialog(
                        this,
                        outList as MutableList<TemplateOutList>,
                        queryTemplateOut?.getQueryTempTitle() ?: "",
                        object : TeacherVideoDialog.TopicDialogListener {
                            override fun tagListener(position: Int) {
                                playIndex = position
                                findViewById<LifeExoVideoView>(R.id.leVideoView).release()
                                ChangeListUi()
                                playVedio()
                            }
                        }).show()
                }
            }
        }
        controller.addControlComponent(GestureView(context))
        controller.setCanChangePosition(true)
        findViewById<LifeExoVideoView>(R.id.leVideoView).addOnStateChangeListener(
            mOnStateChangeListener
        )
        findViewById<LifeExoVideoView>(R.id.leVideoView).setVideoController(controller)
        mVolumeChangeObserver = VolumeChangeObserver(context)
        mVolumeChangeObserver!!.setVolumeChangeListener(this)
        mVolumeChangeObserver!!.registerReceiver()
    }

    fun ChangeListUi() {
        if (outList != null) {
            // Every item's selected flag is rewritten, so exactly one item is selected when
            // playIndex is in range, and none otherwise.
            for (i in 0..outList!!.size - 1) {
                outList!![i].selected = playIndex == i
                if (outList!![i].selected) {
                    if (ConfigApplication.getInstance().isPad) {
                        vodControlView!!.setTitle(outList!![i].title)
                    } else {
                        vodControlView1!!.setTitle(
                            outList!![i].title,
                            "共" + outList!!.size + "集",
                            queryTemplateOut?.getQueryTempTitle() ?: ""
                        )
                    }
                }
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyS()
    }

    private fun onDestroyS() {
        // Saves playIndex under the key initData reads, so the next visit to the same book, unit
        // and module resumes at this video. Nothing is saved without a template.
        if (queryTemplateOut != null) SharedPrefStuUtils.getInstance(context).putInt(
            "TeacherVideo_" + book.bookId + "_" + queryTemplateOut.unitId + "_" + queryTemplateOut.getModuleCode(),
            playIndex
        )
        mVolumeChangeObserver?.unregisterReceiver()
    }

    /**
     * Volume changes are received but ignored.
     */
    override fun onVolumeChanged(volume: Int) {
    }

}
