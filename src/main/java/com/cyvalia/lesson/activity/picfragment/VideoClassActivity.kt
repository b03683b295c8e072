/*
 * Plays a lesson video from the template in the launching intent and opens a question screen
 * whenever a QR code shows up in the picture. initView takes the template's first entry and builds
 * the player. On each progress tick, the controller grabs a frame, decodes it on the IO
 * dispatcher, and then, on the main thread, routes to the lesson controller with the question
 * numbers it found. lastQuestion is shared across those threads so one code does not open the
 * screen twice in a row. The playback position is saved per video URL on destroy and restored at
 * start.
 */
package com.cyvalia.lesson.activity.picfragment

import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.lesson.LessonIntoData
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.util.spark.SparkVodControlView
import com.cyvalia.common.view.videoview.LrcVideoView
import com.cyvalia.lesson.R
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.facebook.stetho.common.LogUtil
import kotlinx.android.synthetic.main.activity_video_class.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 视频课
 */
class VideoClassActivity : BaseUploadActivity() {

    var out: TemplateOutList? = null
    var queryTemplateOut: QueryTemplateOut? = null

    override fun onBindLayout() = R.layout.activity_video_class

    override fun initView() {
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut
        // With no entries in the template list, initView returns early and the player is never set
        // up.
        out = queryTemplateOut?.list?.firstOrNull()?:return
        initViewVideo()

    }

    /**
     * Holds the last question string that was routed, so frames showing the same code keep being
     * ignored.
     */
    var lastQuestion = ""

    private fun initViewVideo() {

        val mController =
            object : StandardVideoController(this) {
                override fun setProgress(duration: Int, position: Int) {
                    super.setProgress(duration, position)
                    // Each progress tick grabs a frame and scans it for a QR code
                    val screenShot = video_view.doScreenShot()
                    // Decoding runs off the main thread so the progress callback is not blocked.
                    // Each tick starts its own coroutine, so several decodes may be running at
                    // once.
                    launch(Dispatchers.IO) {

                        val result = QRCodeDecoder.syncDecodeQRCode(screenShot)
                        LogUtil.e(javaClass.simpleName,"result:${result}duration: ${duration}position: $position" )
                        if (result.isNullOrBlank()) return@launch
                        // Only decoded text containing this key leads anywhere; any other QR
                        // content is dropped.
                        if (result.contains("questionNums=")) {
                            // The key is 13 characters long. For "questionNums=[1,2]" the start
                            // index is 0+13+1=14 and the end index is 18-1=17, which gives "1,2".
                            val queryString = "questionNums="
                            // Skips one delimiter after the key and drops the last character
                            val questionNums = result.substring(
                                result.indexOf(queryString) + queryString.length + 1,
                                result.length - 1
                            )
                            if (questionNums.isBlank()) return@launch
                            // This check runs on the IO thread as a cheap filter. It is repeated
                            // on the main thread because two decodes can pass it at the same time.
                            if (isNotNullOrBlank(lastQuestion) && lastQuestion == questionNums) return@launch
                            launch(Dispatchers.Main){
                                // Checking and setting lastQuestion together on the main thread
                                // means only the first of two racing matches navigates.
                                if (isNotNullOrBlank(lastQuestion) && lastQuestion == questionNums) return@launch
                                lastQuestion = questionNums
                                val data = LessonIntoData()
                                data.isPlayQAAudio = true
                                // A missing id is passed to the target screen as -1.
                                data.bookId = queryTemplateOut?.boolI?:-1
                                data.moduleId = queryTemplateOut?.moduleId
                                data.unitId = queryTemplateOut?.unitId?:-1
                                ARouter.getInstance().build("/lesson/ContrallLessonActivity")
                                    .withInt("parttest_type", 7)
                                    .withString("BE_AI_PRA_DATA", questionNums)
                                    .withSerializable("LESSONCONTROLLERDATA", data)
                                    .navigation()
                            }

                        }
                    }
                }
            }
        val prepareView = PrepareView(this)//准备播放界面
        mController.addControlComponent(prepareView)
        val errorView = ErrorView(this)//错误界面
        mController.addControlComponent(errorView)
        val controller = SparkVodControlView(this)
        mController.addControlComponent(controller)
        var lrcView = LrcVideoView(this)
        mController.addControlComponent(lrcView)
        controller.setLrcView(lrcView)
        controller.setOnlyFullScreen(true)
        video_view.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT)
        video_view.addOnStateChangeListener(
            object :
                VideoView.OnStateChangeListener {

                override fun onPlayerStateChanged(playerState: Int) {
                }

                override fun onPlayStateChanged(playState: Int) {
                }

            })
        video_view.setVideoController(mController)
        // The resume position is keyed by the video URL and defaults to 0 for a video that has not
        // been watched yet.
        var getInt = SharedPrefStuUtils.getInstance(this).getInt(out?.videoUrl, 0)
        video_view.url = out?.videoUrl
        // A seek is ignored until the video is prepared, so the saved position is handed over
        // before start as well.
        video_view.skipPositionWhenPlay(getInt)
        video_view.start()
        video_view.seekTo(getInt.toLong())

        //阅读信息上报————————————————————————————————————————————————————————————————————————
        if (queryTemplateOut?.staus == 2)
            StringTUtils.ReportReadInformation(queryTemplateOut, this)
    }

    override fun onResume() {
        super.onResume()
        video_view.resume()
    }

    override fun onDestroy() {
        // The current position is read and stored before release is called, so it can be restored
        // the next time this URL is opened.
        SharedPrefStuUtils.getInstance(this)
            .putInt(out?.videoUrl, video_view.currentPosition.toInt())
        super.onDestroy()
        video_view.release()
    }

    override fun onPause() {
        super.onPause()
        video_view.pause()
    }

    override fun initData() {
    }

}
