/*
 * Plays one lesson video and stops it at questions marked in a subtitle file. initView takes the
 * first template entry, starts the player at the position saved for its URL and downloads the
 * subtitles, whose cues are parsed off the main thread into stStr. handleQuestionProgress matches
 * a playback position against those cues, parks the video at the cue's end and opens the question
 * screen, while lastQuestion keeps one cue from opening twice. onDestroy stores the position under
 * the same URL key for the next visit.
 */
package com.cyvalia.lesson.activity.picfragment

import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.lesson.LessonIntoData
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.OnDownloadListener
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.util.spark.SparkVodControlView
import com.cyvalia.common.view.lrc.Lrc
import com.cyvalia.common.view.lrc.SRTReader
import com.cyvalia.common.view.videoview.LrcVideoView
import com.cyvalia.lesson.R
import kotlinx.android.synthetic.main.activity_video_class.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 视频课（新版）：题目的时间段写在字幕文件里，播放到某道题时把视频停在题目结尾并打开答题页
 */
class VideoClass2Activity : BaseUploadActivity() {

    var out: TemplateOutList? = null
    var queryTemplateOut: QueryTemplateOut? = null

    /**
     * 字幕文件解析出的题目时间段，text 为题号
     */
    var stStr: List<Lrc>? = null

    /**
     * 最近一次打开的题号，同一时间段内不重复打开
     */
    var lastQuestion = ""

    override fun onBindLayout() = R.layout.activity_video_class

    override fun initView() {
        // The non-null cast throws if the extra is missing or of another type.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut
        // 没有视频数据时不初始化播放器
        out = queryTemplateOut?.list?.firstOrNull() ?: return
        initViewVideo()
        getQuestionTimes()
    }

    fun currentVideoView() = video_view

    private fun initViewVideo() {
        val mController = FreshVideoController(this)
        mController.addControlComponent(PrepareView(this))//准备播放界面
        mController.addControlComponent(ErrorView(this))//错误界面
        val controller = SparkVodControlView(this)
        mController.addControlComponent(controller)
        val lrcView = LrcVideoView(this)
        mController.addControlComponent(lrcView)
        controller.setLrcView(lrcView)
        controller.setOnlyFullScreen(true)
        video_view.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT)
        video_view.setVideoController(mController)
        // 续播位置按视频地址保存，没有保存过时从头播放
        val position = SharedPrefStuUtils.getInstance(this).getInt(out?.videoUrl, 0)
        video_view.url = out?.videoUrl
        video_view.skipPositionWhenPlay(position)
        video_view.start()
        video_view.seekTo(position.toLong())

        //阅读信息上报
        if (queryTemplateOut?.staus == 2)
            StringTUtils.ReportReadInformation(queryTemplateOut, this)
    }

    /**
     * 下载并解析字幕文件，得到每道题的时间段；没有字幕文件时只播放视频
     */
    private fun getQuestionTimes() {
        val lyricUrl = out?.lyricUrl
        if (lyricUrl.isNullOrBlank()) return
        // The saved file is named after the last path segment; for example, a/b/c.srt gives c.srt.
        val lyricName = lyricUrl.substring(lyricUrl.lastIndexOf("/") + 1)
        request.download(lyricUrl, lelConsts.ONLINELESSON_FILE(this), lyricName, object : OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                launch {
                    // Parsing runs on Dispatchers.IO, and the result is assigned back in the
                    // launching scope. Until then stStr is null and handleQuestionProgress returns
                    // at once. A failed download leaves it null, so the video simply plays.
                    stStr = withContext(Dispatchers.IO) { SRTReader.read(file) }
                }
            }

            override fun onDownloading(progress: Int) {
            }

            override fun onDownloadFailed(e: Exception) {
            }
        })
    }

    /**
     * 播放进度落在某道题的时间段内时，停在题目结尾并打开这道题
     */
    fun handleQuestionProgress(position: Int) {
        val list = stStr
        if (list.isNullOrEmpty()) return
        for (lrc in list) {
            // Both ends count: a cue from 10 to 15 matches every position from 10 through 15.
            if (position in lrc.time..lrc.endtime) {
                // The return ends the whole scan, not just this cue. Once a cue has opened, later
                // positions inside it match lastQuestion and open nothing, and a cue with empty
                // text also stops the check.
                if ((lastQuestion.isNotEmpty() && lrc.text == lastQuestion) || !lrc.text.isNotNullOrEmpty()) return
                val listText = lrc.listText
                if (!listText.isNullOrEmpty() && listText.size > 1) {
                    // When the cue carries more than one text entry, the first entry becomes the
                    // question id.
                    lrc.text = listText[0]
                }
                lastQuestion = lrc.text ?: ""

                // Seeking to the cue's end before pausing means playback resumes after the
                // question segment.
                video_view.seekTo(lrc.endtime)
                video_view.pause()

                val data = LessonIntoData()
                data.isPlayQAAudio = true
                // 缺少图书或单元id时传-1
                data.bookId = queryTemplateOut?.boolI ?: -1
                data.moduleId = queryTemplateOut?.moduleId
                data.unitId = queryTemplateOut?.unitId ?: -1
                ARouter.getInstance().build("/lesson/ContrallLessonActivity")
                    .withInt("parttest_type", 7)
                    .withString("BE_AI_PRA_DATA", lastQuestion)
                    .withSerializable("LESSONCONTROLLERDATA", data)
                    .navigation()
                // Only the first matching cue opens a question.
                break
            }
        }
    }

    override fun onResume() {
        super.onResume()
        video_view.resume()
    }

    override fun onPause() {
        super.onPause()
        video_view.pause()
    }

    override fun onDestroy() {
        // 释放前记下播放位置，下次进入续播
        SharedPrefStuUtils.getInstance(this)
            .putInt(out?.videoUrl, video_view.currentPosition.toInt())
        super.onDestroy()
        video_view.release()
    }

    override fun initData() {
    }

}
