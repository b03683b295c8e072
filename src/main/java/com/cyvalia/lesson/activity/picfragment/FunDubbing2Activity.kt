/*
 * Runs a dubbing exercise for one story segment. It loads or downloads the segment's video and
 * plays the clipped range of each dialogue line. It records and scores the learner reading each
 * line, then stitches those recordings into the video's audio and writes a dubbed clip. A single
 * main-looper Handler drives the timed steps: the recording countdown, the playback progress, and
 * an FFmpeg chain that cuts original-audio pieces one at a time, concatenates them with the
 * recordings and muxes the result onto the extracted video track. Each line's result is saved in a
 * story table under a tag built from pathKey and the line index, so a later visit can restore it.
 * The finished dub goes to a separate table before the result screen opens.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper
import com.dueeeke.videoplayer.player.VideoView
import com.facebook.stetho.common.LogUtil
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.mobile.ffmpeg.util.FFmpegAsyncUtils
import com.mobile.ffmpeg.util.FFmpegExecuteCallback
import com.cyvalia.api.entity.db.FunDubbing4Data
import com.cyvalia.api.entity.db.FunDubbing4Story
import com.cyvalia.api.entity.online.FunDubbingResultData
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.SDAudioInfo
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.FunDubbing2Dialog
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.getLocalPath
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.request.OnDownloadListener
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil
import com.cyvalia.common.tool.media.CreatNewMediaUtils
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.FunDubbing2Adapter
import com.tencent.taisdk.TAIOralEvaluationRet
import kotlinx.android.synthetic.main.activity_fun_dubbing2.*

import java.io.File
import java.util.ArrayList
import java.util.Locale

import kotlin.math.max

class FunDubbing2Activity : BaseUploadActivity(), View.OnClickListener {
    /**
     * What-codes for mHandler messages. Each step of the recording, playback and composition flow
     * posts the next code rather than calling it, so all of this work runs on the main looper.
     */
    private val START_PLAYVOICE = 1

    private val START_PLAYVOICE_STAUS = 2

    internal val START_EDITAUDIO_STAUS = 3

    internal val START_MIXAUDIOVIDEO_STAUS = 4

    private val DETLY_TIME = 5

    /**
     * Directory for the per-line recordings; each file is named by the line index followed by
     * "ise.mp3", and playRecord, START_PLAYVOICE_STAUS and setStarShow all rebuild that same name.
     */
    private var recordAudioPath: String? = null

    private var common: AudioPlayCommon? = null

    private var mAdapter: FunDubbing2Adapter? = null

    /**
     * Recording window in milliseconds, set by playRecord; the countdown ticks every 100 ms and
     * compares its tick count against timeTotal / 100.
     */
    private var timeTotal = 0

    /**
     * Holds 0 and serves as the what-code of the recording countdown in mHandler; no shown code
     * reassigns it, so it stays apart from codes 1 to 5.
     */
    private var START_RECORD_TIME = 0

    /**
     * Number of 100 ms countdown ticks since the current recording started; onStart resets it to
     * 0.
     */
    private var recordIndex = 0

    /**
     * Index of the line selected last, -1 before any selection; a tap on this same index is
     * ignored, and resetPlayStuas clears the playing flag on this line.
     */
    private var lastPosition = -1

    /**
     * The currently selected line. Many handlers dereference it with !!, so a line must be
     * selected before recording or playback is reached.
     */
    private var storyChild: StoryChildList? = null

    private var adapterPosition = -1

    /**
     * True from the evaluator's onStart until onResult or onError; while set, child-button taps do
     * nothing and selecting another line only shows a toast.
     */
    private var isRecord = false

    private var isClickRecord = false

    private lateinit var oralUtil: OralUtil

    /**
     * Working directory for this segment, ending in a separator; the video, the extracted tracks,
     * the cut pieces, the mix and the final clip are all placed under it.
     */
    internal var pathVoice: String? = null

    private var mHelper: ExoMediaSourceHelper? = null

    private var videoUrl: String? = null

    /**
     * Set while download progress arrives and cleared on success or failure, so onDestroy deletes
     * the file only when it leaves mid-download.
     */
    private var isDownLoding: Boolean = false

    /**
     * Built as keyPath + "_" + pos; it names the working directory and the final clip, and it is
     * the key for this segment's database rows.
     */
    internal var pathKey: String? = null

    internal var pos: Int = 0

    internal var out: TemplateOutList? = null

    private var evaText: String? = null

    /**
     * Total length of the recording being played back, read in setPlayOnPrepared; START_PLAYVOICE
     * divides by it.
     */
    private var duration = 0

    private var extractVideoPath: String? = null
    private var extractAudioPath: String? = null

    /**
     * Ordered pieces for the final audio track, rebuilt by showStoryDubbCompelete and
     * getAllAudioInfo; entries whose end time is -1 are learner recordings used as they are.
     */
    private lateinit var audioList: MutableList<SDAudioInfo>

    private var mediaUtils: CreatNewMediaUtils? = null

    private var fftask: FFmpegAsyncUtils? = null

    private var fftaskVideo: FFmpegAsyncUtils? = null

    /**
     * Video length in milliseconds read by getTotalTime; while it is 0 the composition progress
     * text is skipped.
     */
    internal var videoTotalTim: Long = 0

    /**
     * Cursor into audioList for the cut step; it advances once per finished cut or skipped
     * recording.
     */
    internal var editVideoAudioPosition: Int = 0

    internal var childList: List<StoryChildList>? = null

    /**
     * Download and loading views from the shared layout, looked up on first use; they are
     * nullable, and the FFmpeg callbacks check llRllottie_loading for null before reading its
     * visibility.
     */
    val rlProgressAll: RelativeLayout? by lazy { findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll) }

    val ivCloseDown: ImageView? by lazy { findViewById<ImageView>(com.cyvalia.common.R.id.ivCloseDown) }

    val tvProgress: TextView? by lazy { findViewById<TextView>(com.cyvalia.common.R.id.tvProgress) }

    val downProgressBar: ProgressBar? by lazy { findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar) }

    val llRllottie_loading: View? by lazy { findViewById<View>(com.cyvalia.common.R.id.llRllottie_loading) }

    /**
     * Bound to the main looper, so every state change made in these cases happens on the UI
     * thread. Each case either reposts itself with a delay or hands off to an FFmpeg callback that
     * posts the next case.
     */
    internal val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Countdown tick: with timeTotal 4000 the limit is 40, so ticks 0 to 40 update the
                // line's progress and the tick that finds recordIndex at 41 stops recording, after
                // about 4.1 s.
                START_RECORD_TIME -> {
                    if (recordIndex > timeTotal / 100) {
                        stopRecord()
                        removeMessages(START_RECORD_TIME)

                    } else {
                        storyChild!!.setIndexSecond(recordIndex)
                        storyChild?.let { data ->
                            mAdapter!!.setData(adapterPosition, data)
                        }
                        recordIndex++
                        sendEmptyMessageDelayed(START_RECORD_TIME, 100)
                    }
                }
                START_PLAYVOICE -> {
                    if (common!!.isMediaPlaying()) {
                        // Integer percent of the playback plus one: at 1500 ms of a 3000 ms
                        // recording this gives 1500*100/3000+1 = 51. The loop reposts only while
                        // playback is running, so it ends when the media stops.
                        val round = common!!.getMediaCurrentTime() * 100 / duration + 1
                        storyChild!!.setPlayVoiceProgress(round)
                        storyChild?.let { data ->
                            mAdapter!!.setData(adapterPosition, data)
                        }
                        sendEmptyMessageDelayed(START_PLAYVOICE, 100)
                    }
                }
                START_PLAYVOICE_STAUS -> {
                    // Posted 300 ms after a score is stored. The recording path is attached to the
                    // line and played back only once the file has content; an empty or missing
                    // file leaves the line unchanged.
                    val values = recordAudioPath + "" + adapterPosition + "ise.mp3"
                    if (File(values).length() != 0L) {
                        isRecord = false
                        storyChild!!.setVoicePath(values)
                        storyChild?.let { data ->
                            mAdapter!!.setData(adapterPosition, data)
                        }
                        common!!.PlayMedia(storyChild!!.getVoicePath(), false)
                    }
                }
                START_EDITAUDIO_STAUS -> {
                    // Cut step: once the cursor passes the end of audioList, every piece path is
                    // concatenated in list order into mixise.mp3 (type 2), whose success posts the
                    // mux step.
                    if (editVideoAudioPosition >= audioList.size) {
                        val params = ArrayList<String>()
                        for (audioInfo in audioList) {
                            params.add(audioInfo.getAudioPath())
                        }
                        val command =
                            FFmpegUtil.concatAudios(params.toTypedArray(), pathVoice + "mixise.mp3")
                        AudioEdit(command, 2)
                    } else {
                        val audioInfo = audioList.get(editVideoAudioPosition)
                        // Original-audio pieces are cut from the extracted track, with the stored
                        // millisecond values converted to seconds (2500 becomes 2.5). Recordings
                        // (end -1) are skipped by advancing the cursor and reposting.
                        if (audioInfo.getEndTime() != -1) {
                            val cutAudioPath = FFmpegUtil.cutAudio(
                                extractAudioPath,
                                audioInfo.getStartTime().toFloat() / 1000,
                                audioInfo.getEndTime().toFloat() / 1000,
                                audioInfo.getAudioPath()
                            )
                            // Type 1: on success AudioEdit advances the cursor and reposts
                            // START_EDITAUDIO_STAUS, so the cuts run one after another rather than
                            // all at once.
                            AudioEdit(cutAudioPath, 1)
                        } else {
                            editVideoAudioPosition++
                            sendEmptyMessage(START_EDITAUDIO_STAUS)
                        }
                    }
                }
                START_MIXAUDIOVIDEO_STAUS -> {
                    // Muxing needs a non-empty extracted video track; the length passed is in
                    // whole seconds, so a videoTotalTim of 65400 gives 65.
                    if (File(extractVideoPath).length() != 0L) {
                        val videoUrlNew = pathVoice + "mix_" + pathKey + ".mp4"
                        val mixVideo: Array<String> = FFmpegUtil.mediaMux(
                            extractVideoPath,
                            pathVoice + "mixise.mp3",
                            (videoTotalTim.toInt() / 1000),
                            videoUrlNew
                        )
                        // Type 1 shows the loading overlay, and on success it saves the result and
                        // opens the result screen.
                        VideoEdit(mixVideo, 1)
                    } else {
                        toast(getString(com.cyvalia.common.R.string.msg_error_video_compose))
                    }
                }
                // Posted 100 ms after the record button mutes and pauses the video; it shows the
                // recording panel, stops any recording that is playing back and starts evaluating
                // the selected line.
                DETLY_TIME -> {
                    rlRecording.visibility = View.VISIBLE
                    resetPlayStuas()
                    playRecord(storyChild!!)
                }
            }
        }
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    override fun addDownloadLoading(): Boolean {
        return true
    }


    override fun onBindLayout(): Int = R.layout.activity_fun_dubbing2

    /**
     * common must exist before setListener, which registers the playback callbacks on it;
     * setAdapter does nothing here while childList is still null.
     */
    override fun initView() {
        setAdapter()
        common = AudioPlayCommon(context)
        setListener()

        mHelper = ExoMediaSourceHelper.getInstance(this)

        // The controller gets prepare, error and VOD components, with the lyric button hidden and
        // seeking allowed.
        val controller = ShandardVideoContralls(this)
        controller.addControlComponent(PrepareView(this))
        controller.addControlComponent(ErrorView(this))
        val vodControlView = VodControlView(this)
        vodControlView.setLrcBtnShowAndHide(false)
        controller.addControlComponent(vodControlView)
        controller.setCanChangePosition(true)
        exoVideoView.setVideoController(controller)

        isClickRecord = false
        // oralUtil is lateinit, so playRecord and stopRecord rely on this assignment having run
        // first.
        oralUtil = OralUtil.getInstance(this)
    }

    override fun initData() {
        DeleteEditInfo()
        // The serialized template and the index of the segment inside its list come from the
        // launching intent.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        pos = intent.getIntExtra("pos", 0)
        // With a keyPath of "abc" and pos 2, pathKey becomes "abc_2" and pathVoice ends in
        // "LEPStudentPath_Dubbing/abc_2/".
        pathKey = queryTemplateOut!!.getKeyPath() + "_" + pos
        pathVoice = "${this.getLocalPath()}LEPStudentPath_Dubbing${File.separator}$pathKey${File.separator}"
        recordAudioPath = pathVoice + "/recordAudio${File.separator}"
        if (queryTemplateOut == null) return
        out = queryTemplateOut!!.getList()[pos]
        if (out == null) return
        childList = out!!.getChildList()
        request = lelCommonRequest.getInstance()
        // Looks for saved per-line rows tagged with pathKey: if any exist, the user chooses to
        // continue or restart in a dialog, and either choice then loads the video; otherwise the
        // video loads at once.
        val findtag = ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4StoryDao()
            .findtag(pathKey.toString())
        if (findtag != null) {/*重新配音*/
            dialogContinue()
        } else {
            getStoryVideo()
        }

        // With no lines, the method stops here, which leaves mediaUtils unset and skips the report
        // below.
        if (childList!!.isEmpty()) return
        setAdapter()
        mediaUtils = CreatNewMediaUtils()
        // Only templates whose status is 2 are reported.
        if (queryTemplateOut!!.getStaus() == 2) {
            StringTUtils.ReportReadInformation(queryTemplateOut, context)
        }
    }

    private fun getStoryVideo() {
        // The file name is the text after the last '/', so ".../clip.mp4" is cached as pathVoice +
        // "clip.mp4" and a later visit finds it and skips the download.
        val url = out!!.getVideoUrl()
        if (TextUtils.isEmpty(url)) {
            toast(getString(com.cyvalia.common.R.string.msg_error_video_file))
            return
        }

        val videoName: String? = url.substring(url.lastIndexOf("/") + 1)
        videoUrl = pathVoice + videoName
        if (StringTUtils.fileIsExists(videoUrl)) {
            // Both branches read the duration first, then play the whole file (-1, -1), then
            // extract the audio and video tracks that composition needs later.
            getTotalTime()
            PlayVideoInfo(-1, -1)
            extractVideoInfo()
        } else {
            // The last argument selects the progress UI state: 0 when the download starts, 1 with
            // a percentage while it runs, 2 when it finishes or fails.
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0)
            request!!.download(out!!.getVideoUrl(),
                pathVoice,
                videoName,
                object : OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        isDownLoding = false
                        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                        // A zero-length download closes the progress UI but plays and extracts
                        // nothing.
                        if (file.length() != 0L) {
                            getTotalTime()
                            PlayVideoInfo(-1, -1)
                            extractVideoInfo()
                        }
                    }

                    override fun onDownloading(progress: Int) {
                        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1)
                        isDownLoding = true
                    }

                    override fun onDownloadFailed(e: Exception) {
                        isDownLoding = false
                        // The partial file is removed so that the existence check in the next
                        // getStoryVideo call does not treat it as a cached video.
                        val file = File(videoUrl)
                        if (file.exists() && file.isFile) {
                            file.delete()
                        }
                        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                    }
                })
        }

    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            // Releases the player, the audio helper, pending handler steps and FFmpeg tasks before
            // finishing.
            R.id.ivBack2 -> {
                onDestroyUi()
                finish()
            }
            R.id.ivMyDub2 -> {
                val intent: Intent = Intent(this, FunDubbing2MyActivity::class.java)
                // The list screen receives the stage and module ids of the current template.
                intent.putExtra("stageId", queryTemplateOut!!.getStageId())
                intent.putExtra("moduleId", queryTemplateOut!!.getModuleId())
                startActivity(intent)
                /*跳转我一配音*/
            }
            else -> {
            }
        }
    }

    private fun setListener() {
        ivBack2.setOnClickListener(this)
        ivMyDub2.setOnClickListener(this)
        common!!.setOnAudioPlayInterface(object : AudioPlayInterface {
            // A recording is about to play: the video is muted so the two do not overlap, and
            // duration is read before the progress ticks start, because START_PLAYVOICE divides by
            // it.
            override fun setPlayOnPrepared() {
                if (!exoVideoView.isMute()) {
                    exoVideoView.setMute(true)
                }
                duration = common!!.getMediaTotalTime()
                storyChild!!.setPlayVoice(true)
                conProgress.setProgress(0)
                mHandler.sendEmptyMessage(START_PLAYVOICE)

            }

            override fun setPlayOnCompletion() {//停止播放
                // Playback ended: the progress ticks stop, the recording panel hides and the line
                // is redrawn as not playing.
                mHandler.removeMessages(START_PLAYVOICE)
                rlRecording.visibility = View.GONE
                storyChild!!.setPlayVoice(false)
                mAdapter!!.setData(adapterPosition, storyChild!!)
            }
        })
        exoVideoView.addOnStateChangeListener(object : VideoView.OnStateChangeListener {

            override fun onPlayStateChanged(playState: Int) {
                // On a player error the local video file is deleted, so the next getStoryVideo
                // downloads it again.
                if (playState == VideoView.STATE_ERROR) {
                    toast(getString(com.cyvalia.common.R.string.msg_error_download_video))
                    if (videoUrl == null) return
                    val file = File(videoUrl!!)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
            }

        })

    }

    private fun setAdapter() {
        if (childList == null) return
        // The adapter, the layout manager and the footer are created only on the first call with a
        // non-null childList; later calls only hand it the current list.
        if (mAdapter == null) {
            mAdapter = FunDubbing2Adapter(R.layout.item_fun_dubbing2)
            val layoutmanager = LinearLayoutManager(context)
            layoutmanager.setSmoothScrollbarEnabled(true)
            layoutmanager.setAutoMeasureEnabled(true)
            rvStroyDubbing.setHasFixedSize(true)
            rvStroyDubbing.setNestedScrollingEnabled(false)
            rvStroyDubbing.setLayoutManager(layoutmanager)
            rvStroyDubbing.setHasFixedSize(true)
            rvStroyDubbing.setAdapter(mAdapter)
            val footView = getFooterView()

            footView.setOnClickListener { //查看配音成绩
                // The footer starts the final composition of the dubbed video.
                showStoryDubbCompelete()
            }
            mAdapter!!.addFooterView(footView)
            mAdapter!!.setNewData(childList)
        } else {
            mAdapter!!.setNewData(childList)
        }

        mAdapter!!.setOnItemChildClickListener { _, view, _ ->
            clickAudioPermissions {
                // Both buttons act only on the selected line and never while a recording is
                // running; the whole check runs inside clickAudioPermissions.
                if (!storyChild!!.isChoiced) return@clickAudioPermissions
                if (isRecord) return@clickAudioPermissions
                when (view.getId()) {
                    R.id.ivStoryDubbPlayRecordBtn -> {
                        if (!TextUtils.isEmpty(storyChild!!.getVoicePath()))
                            common!!.PlayMedia(storyChild!!.getVoicePath(), false)
                    }
                    R.id.ivStoryDubbRecordBtn -> {
                        // The video is muted and paused first, and recording starts 100 ms later
                        // through DETLY_TIME.
                        exoVideoView.setMute(true)
                        exoVideoView.pause()
                        mHandler.sendEmptyMessageDelayed(DETLY_TIME, 100)

                    }
                    else -> {
                    }
                }
            }
        }
        mAdapter!!.setOnItemClickListener { _, _, position ->
            if (position == lastPosition) return@setOnItemClickListener
            if (isRecord) {
                toast(getString(com.cyvalia.common.R.string.msg_audio_recording))
                return@setOnItemClickListener
            }
            adapterPosition = position
            ClickStoryDubbing()
        }
    }

    private fun showStoryDubbCompelete() {
        // Composition starts from a released player, an empty piece list and a cursor at 0.
        exoVideoView.release()
        audioList = ArrayList<SDAudioInfo>()
        editVideoAudioPosition = 0
        for (i in 0 until childList!!.size) {
            // Every line needs its 11th component, the value getAllAudioInfo reads as audioPath,
            // before composition can begin; one line without it cancels everything with a toast.
            if (TextUtils.isEmpty(childList!![i].component11())) {
                toast(getString(com.cyvalia.common.R.string.msg_error_no_dubbing))
                return
            }
        }
        // Old cut pieces, the old mix and the old final clip are removed first; the extracted
        // audio track must then exist with content, or nothing is built.
        DeleteEditInfo()
        if (extractAudioPath != null && File(extractAudioPath).length() != 0L) {
            getAllAudioInfo()
        } else {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
        }

    }

    private fun getFooterView(): View {
        return layoutInflater.inflate(R.layout.item_fun_dubbing2_foot, rvStroyDubbing.parent as ViewGroup, false)
    }

    /*选中剧情*/
    private fun ClickStoryDubbing() {
        // Stops any recording that is playing, unmutes the video, marks only this index as chosen,
        // plays its clipped range and refreshes the list. lastPosition is updated last because
        // resetPlayStuas reads the previous value.
        storyChild = childList!![adapterPosition]
        if (storyChild == null) {
            return
        }
        resetPlayStuas()
        if (exoVideoView.isMute()) {
            exoVideoView.setMute(false)
        }
        for (index in 0 until childList!!.size) {//重新设置对话的状态
            childList!![index].setChoiced(adapterPosition == index)
        }
        PlayVideoInfo(
            (storyChild!!.getStartSecond()).toLong(),
            (storyChild!!.getEndSecond()).toLong()
        )
        setAdapter()
        lastPosition = adapterPosition
    }

    private fun resetPlayStuas() {
        // Acts only while a recording is playing: it stops the ring, the media and the progress
        // ticks, and clears the playing flag on the line at lastPosition.
        if (common!!.isMediaPlaying()) {
            conProgress.setStopPlayRound()
            common!!.setMediaPlayStop()
            mHandler.removeMessages(START_PLAYVOICE)
            childList!![lastPosition].setPlayVoice(false)
        }
    }

    /*设置视频*/

    private fun PlayVideoInfo(startPosition: Long, endPosition: Long) {
        // Releasing first drops the previous source before a new one is set.
        exoVideoView.release()
        var mediaSource: MediaSource? = null
        // Either bound being -1 plays the whole file; otherwise the range is clipped.
        // ClippingMediaSource takes microseconds, so a line from 2000 to 5500 ms becomes 2,000,000
        // to 5,500,000.
        if (startPosition == -1L || endPosition == -1L) {
            exoVideoView.setUrl("file://$videoUrl")

        } else {//剪切视频
            mediaSource = mHelper!!.getMediaSource("file://$videoUrl")
            val mClippingVideo =
                ClippingMediaSource(mediaSource, startPosition * 1000, endPosition * 1000)
            exoVideoView.setMediaSource(mClippingVideo)
        }

        exoVideoView.start()
    }

    /*开始录音评测*/
    private fun playRecord(storyChild: StoryChildList) {
        evaText = storyChild.getEnName()
        // A line starting at 0 gets a window estimated from the text at 2000 ms per counted word;
        // any other line records for its own length, end minus start.
        if (storyChild.getStartSecond() == 0) {/*处理片头问题*/
            var length: Int = 1
            var temp: String? = evaText
            // Each pass drops the text up to and including the first space, so length counts the
            // words: a single word gives length 1 (2000 ms), and two words give length 2
            // (4000 ms).
            while (temp!!.contains(" ")) {
                temp = temp.substring(temp.indexOf(" ") + 1)
                length++
            }
            timeTotal = length * 2000
        } else {
            timeTotal = storyChild.getEndSecond() - storyChild.getStartSecond()
        }

        // The context string passed to the evaluator is built from the template's fields and the
        // text being read.
        val errorLocalLog = ErrorLocalLog(
            queryTemplateOut?.getBoolI().toString(),
            queryTemplateOut?.getUnitId().toString(),
            queryTemplateOut?.getModuleCode(),
            word = evaText
        )
        // The evaluator records into recordAudioPath under the index plus "ise.mp3", the same name
        // that setStarShow saves and START_PLAYVOICE_STAUS plays back.
        oralUtil.setOralUtil(
            2,
            evaText,
            timeTotal,
            errorLocalLog.toString(),
            recordAudioPath,
            adapterPosition.toString() + "ise.mp3",
            object : OralUtil.OnOralCallBack {
                override fun onStart() {
                    // The old recording for this line is deleted before the countdown starts, so
                    // the file checked later comes only from this attempt.
                    isRecord = true
                    recordIndex = 0
                    val values = recordAudioPath + "" + adapterPosition + "ise.mp3"
                    Utils.deleteDir(File(values))
                    if (conProgress != null) {
                        conProgress.setPlayRound(timeTotal)
                    }
                    rlRecording.visibility = View.VISIBLE
                    mHandler.sendEmptyMessage(START_RECORD_TIME)

                }

                override fun onRecording(volume: Int) {
                    // Volume callbacks are moved to the UI thread before they touch the two level
                    // views, with the value scaled by 10.
                    runOnUiThread {
                        LogUtil.e("onVolumeChanged", "volume:$volume")
                        voiceLine1.setVolume(volume * 10)
                        voiceLine2.setVolume(volume * 10)
                    }
                }

                override fun onResult(result: TAIOralEvaluationRet?) {
                    rlRecording.visibility = View.GONE
                    isRecord = false
                    // A missing result or a zero score counts as a failed attempt, and nothing
                    // about the line is stored.
                    if (result == null || result.suggestedScore.toInt() == 0) {
                        toast(getString(com.cyvalia.common.R.string.msg_error_testing_low_score))
                    } else {
                        setStarShow(result, storyChild)
                    }
                }

                override fun onError(info: String?, dataError: Boolean) {
                    // On an error the recording flag and the loading indicator are both reset, so
                    // the user can try again.
                    isRecord = false
                    hideLoading()
                    toast(getString(R.string.read_deil_vertical_test_renew))
                    rlRecording.visibility = View.GONE
                }
            }
        )
    }
    
    
    /*音频处理*/

    private fun AudioEdit(command: Array<String>, editTyple: Int) {
        // editTyple 0 is track extraction, 1 is one cut piece and 2 is the concatenation. The
        // field holds only the latest task, and that is the one onDestroyUi cancels.
        fftask = FFmpegAsyncUtils()
        fftask!!.setCallback(object : FFmpegExecuteCallback {
            override fun onFFmpegStart() {
            }

            override fun onFFmpegSucceed(executeOutput: String?) {
                if (editTyple == 1) {//剪辑成功
                    editVideoAudioPosition++
                    mHandler.sendEmptyMessage(START_EDITAUDIO_STAUS)

                } else if (editTyple == 2) {//混音成功
                    // When the loading overlay is hidden, the mix result is dropped and the mux
                    // step is not posted.
                    if (llRllottie_loading != null && llRllottie_loading!!.getVisibility() == View.GONE)
                        return
                    val audioMixOut = pathVoice + "mixise.mp3"
                    if (File(audioMixOut).length() != 0L) {
                        mHandler.sendEmptyMessage(START_MIXAUDIOVIDEO_STAUS)
                    }
                }

            }

            override fun onFFmpegProgress(progress: Int?) {

                if (editTyple == 0) return
                if (videoTotalTim == 0L) {
                    return
                }
                val round = progress!! * 100 / videoTotalTim
            }

            override fun onFFmpegCancel() {

            }

            override fun onFFmpegFailed(executeOutput: String?) {
                // The same hidden-overlay check applies here; failures with an empty output close
                // the loading overlay without a toast.
                if (llRllottie_loading != null && llRllottie_loading!!.getVisibility() == View.GONE)
                    return
                dismissLoading()
                if (TextUtils.isEmpty(executeOutput)) {
                    return
                }
                toast(getString(com.cyvalia.common.R.string.msg_error_handle_audio))
            }

        })
        fftask!!.execute(command)
    }
    
    
    /*视频处理*/

    private fun VideoEdit(command: Array<String>, editTyple: Int) {
        // editTyple 0 is video-track extraction and 1 is the final mux; only the mux shows the
        // loading overlay and sets its progress text.
        fftaskVideo = FFmpegAsyncUtils()
        fftaskVideo!!.setCallback(object : FFmpegExecuteCallback{
            override fun onFFmpegStart() {
                if (editTyple == 1)
                    showLoading()
            }

            override fun onFFmpegProgress(progressInteg: Int?) {
                val progress = progressInteg as Int
                if (editTyple == 0) return
                if (videoTotalTim == 0L) {
                    return
                }
                // Integer percent of videoTotalTim: a progress of 300 with a videoTotalTim of 600
                // gives 50, shown after the compose label.
                val round = (progress * 100 / videoTotalTim).toInt()
                setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_audio_compose) + round + "%")
            }

            override fun onFFmpegCancel() {
            }

            override fun onFFmpegSucceed(executeOutput: String) {
                if (editTyple == 1) {
                    val videoUrlNew = pathVoice + "mix_" + pathKey + ".mp4"
                    // The success is ignored when the muxed file is empty, which leaves the
                    // loading overlay up.
                    if (File(videoUrlNew).length() == 0L) {
                        return
                    }

                    val shareInfoData = ShareInfoData()
                    shareInfoData.setVideoPath(videoUrlNew)
                    shareInfoData.setTemplateCode(queryTemplateOut?.getModuleId())
                    var totalScore: Int = 0
                    var preciseNum: Int = 0
                    var fluentNum: Int = 0
                    var comPlastNum: Int = 0
                    // Takes the 5th, 13th, 14th and 15th components of each line and sums them
                    // into the total and the three sub-scores.
                    for ((_, _, _, _, totalScorePic, _, _, _, _, _, _, _, preciseNumPic, fluentNumPic, comPlastNumPic) in childList!!) {
                        preciseNum += preciseNumPic
                        fluentNum += fluentNumPic
                        comPlastNum += comPlastNumPic
                        totalScore += totalScorePic
                    }

                    // Averages use integer division, so totals of 85, 90 and 70 over 3 lines give
                    // 245 / 3 = 81.
                    shareInfoData.setTotalScore(totalScore / childList!!.size)
                    shareInfoData.setPrecise(preciseNum / childList!!.size)
                    shareInfoData.setFluent(fluentNum / childList!!.size)
                    shareInfoData.setComp(comPlastNum / childList!!.size)
                    shareInfoData.setTitle(queryTemplateOut?.getEnName())
                    shareInfoData.setModuleCode(queryTemplateOut?.getModuleCode())
                    val mFunDubbing = FunDubbing4Data()
                    // The record is keyed by keyPath_pos, the same value as pathKey, and tagged by
                    // stage and module; saveDB either updates or inserts it under that key.
                    mFunDubbing.setModuleCode(queryTemplateOut!!.getKeyPath() + "_" + pos)
                    mFunDubbing.setTag(queryTemplateOut!!.getStageId() + "_" + queryTemplateOut!!.getModuleId())
                    mFunDubbing.setLocationPtah(videoUrlNew)
                    mFunDubbing.setPartName(out!!.getEnName())
                    mFunDubbing.setPrecise(shareInfoData.getPrecise())
                    mFunDubbing.setFluent(shareInfoData.getFluent())
                    mFunDubbing.setComp(shareInfoData.getComp())
                    mFunDubbing.setScore(totalScore / childList!!.size)
                    mFunDubbing.setCreateTime(System.currentTimeMillis())
                    saveDB(mFunDubbing)
                    // After the dub is saved, this segment's per-line rows are removed, so the
                    // next visit goes straight to the video without offering to continue.
                    deleteDB()
                    val mintent = Intent(getContext(), FunDubbing2ResultActivity::class.java)
                    // The completed count and the dub score rise only while fewer segments are
                    // completed than the data count, so repeating a segment once all are done
                    // leaves both unchanged.
                    if (queryTemplateOut?.getCompletedNum()!! < queryTemplateOut?.getDataCount()!!) {
                        if (queryTemplateOut != null) {
                            queryTemplateOut?.setCompletedNum(queryTemplateOut?.getCompletedNum()!! + 1)
                        }
                        if (queryTemplateOut != null) {
                            queryTemplateOut?.setDubScore(queryTemplateOut?.getDubScore()!! + mFunDubbing.getScore())
                        }
                    }

                    // The result screen gets the updated counts and scores, and this activity
                    // finishes without a transition animation.
                    val dataResult = FunDubbingResultData(
                        queryTemplateOut!!.getStageId(),
                        queryTemplateOut!!.getModuleId(),
                        queryTemplateOut!!.getStarNum(),
                        queryTemplateOut!!.getCompletedNum(),
                        queryTemplateOut!!.getDubScore(),
                        queryTemplateOut!!.getDataCount()
                    )
                    mintent.putExtra("StoryDubbPreviewData", shareInfoData)
                    mintent.putExtra("FunDubbingResultData", dataResult)
                    startActivity(mintent)
                    overridePendingTransition(0, 0)
                    dismissLoading()
                    finish()
                } else
                    dismissLoading()
            }

            override fun onFFmpegFailed(executeOutput: String) {
                dismissLoading()
            }
        })
        fftaskVideo!!.execute(command)

    }

    
    /*获取拼接音频的详细信息*/

    private fun getAllAudioInfo() {
        // Builds the ordered piece list: original audio between lines (cut later) alternates with
        // each line's recording (end -1, used as is). The first line adds a piece from 0 to its
        // endSecond and then its recording.
        var audioInfo: SDAudioInfo
        for (i in 0 until childList!!.size) {
            val (_, _, startSecond, endSecond, _, _, _, _, _, _, audioPath) = childList!![i]
            StringTUtils.creatFile("${pathVoice}cutaudio/")
            audioInfo = SDAudioInfo()
            val playVoice = SDAudioInfo()
            playVoice.setAudioPath(audioPath)
            playVoice.setStartTime(-1)
            playVoice.setEndTime(-1)
            if (i == 0) {
                audioInfo.setStartTime(0)
                audioInfo.setEndTime(endSecond)
                audioInfo.setAudioPath(pathVoice + "cutaudio/" + i + "videoise.mp3")
                audioList.add(audioInfo)
                audioList.add(playVoice)
            } else if (i == childList!!.size - 1) {
                // A gap piece is added only when endSecond minus the previous line's third
                // component, its startSecond, is at least 1000; it starts at that previous
                // startSecond and stores the difference as its end value.
                val dis = endSecond - childList!![i - 1].component3()
                if (dis >= 1000) {
                    audioInfo.setStartTime(childList!![i - 1].component3())
                    audioInfo.setEndTime(dis)
                    audioInfo.setAudioPath(pathVoice + "cutaudio/" + i + "videoise.mp3")
                    audioList.add(audioInfo)
                }
                // For the last line the recording is always added; if the video length is not
                // below its startSecond, a tail piece follows with that start and an end value of
                // the remainder (20000 - 15000 = 5000).
                if (videoTotalTim.toInt() - startSecond < 0) {
                    audioList.add(playVoice)
                } else {
                    audioInfo = SDAudioInfo()
                    audioInfo.setStartTime(startSecond)
                    audioInfo.setEndTime(videoTotalTim.toInt() - startSecond)
                    audioInfo.setAudioPath(pathVoice + "cutaudio/" + i + "endvideoise.mp3")
                    audioList.add(playVoice)
                    audioList.add(audioInfo)
                }
            } else {
                val dis = endSecond - childList!![i - 1].component3()
                if (dis >= 1000) {
                    audioInfo.setStartTime(childList!![i - 1].component3())
                    audioInfo.setEndTime(dis)
                    audioInfo.setAudioPath(pathVoice + "cutaudio/" + i + "videoise.mp3")
                    audioList.add(audioInfo)
                }

                audioList.add(playVoice)
            }

        }
        if (audioList.size == 0) {
            return
        }
        showLoading(null)
        // Starts the cut step at cursor 0; the loading overlay stays up through cutting,
        // concatenation and muxing.
        mHandler.sendEmptyMessage(START_EDITAUDIO_STAUS)
    }

    /**
     * Each track is extracted only when its file is missing, so cached tracks from an earlier
     * visit are reused; both paths are set either way, which showStoryDubbCompelete and the mux
     * step read.
     */
    private fun extractVideoInfo() {
        extractAudioPath = pathVoice + "extractAudio.aac"
        if (!StringTUtils.fileIsExists(extractAudioPath)) {
            var command =
                FFmpegUtil.extractAudio(videoUrl, extractAudioPath)
            AudioEdit(command, 0)
        }
        extractVideoPath = pathVoice + "extractVideo.mp4"
        if (!StringTUtils.fileIsExists(extractVideoPath)) {
            var command =
                FFmpegUtil.extractVideo(videoUrl, extractVideoPath)
            VideoEdit(command, 0)
        }

    }

    private fun setStarShow(result: TAIOralEvaluationRet, storyChild: StoryChildList) {
        storyChild.setScore(result.suggestedScore.toInt())
        // Sub-scores below 0 are stored as 0, while the suggested score is stored as it is.
        storyChild.setPrecise(max(result.pronAccuracy.toInt(), 0))
        storyChild.setFluent(max(result.pronFluency.toInt(), 0))
        storyChild.setComp(max(result.pronCompletion.toInt(), 0))

        // words is a lowercased copy for matching, and left keeps the original casing; both are
        // cut at the same offsets, so each matched span is taken from left with its casing intact.
        var words = storyChild.getEnName()!!.lowercase(Locale.getDefault())
        var left = storyChild.getEnName()!!
        var spannableString = StringBuffer()

        if (result.words != null) {
            for (word in result.words) {
                // Evaluated words not found in the remaining text are skipped. For "Hello world"
                // with hello at 50 and world at 90: "Hello" gets the low colour, the space in
                // between is neutral, and "world" gets the high colour.
                if (words.contains(word.word)) {
                    val start: Int = words.indexOf(word.word)
                    if (start > 0) {
                        val substring = left.substring(0, start)
                        spannableString.append("<font color=#31362b>$substring</font>")
                        words =
                            words.substring(start, words.length)
                        left =
                            left.substring(start, left.length)
                    }

                    val substring = left.substring(0, word.word.length)
                    words = words.substringAfter(word.word)
                    left = left.substring(word.word.length, left.length)
                    // Accuracy below 60 and above 80 get their own colours; 60 to 80 inclusive
                    // gets the neutral colour also used for unmatched text.
                    if (word.pronAccuracy < 60) {
                        spannableString.append(
                            "<font color=#eb0c16>${substring}</font>"
                        )
                    } else if (word.pronAccuracy > 80) {
                        spannableString.append(
                            "<font color=#2fc102>${substring}</font>"
                        )
                    } else {
                        spannableString.append(
                            "<font color=#31362b>${substring}</font>"
                        )
                    }
                }
            }
        }
        // Any text left after the last matched word is appended in the neutral colour.
        if (words.isNotEmpty() || left.isNotEmpty()) {
            spannableString.append(
                "<font color=#31362b>${left}</font>"
            )
        }
        storyChild.setSpannableStringFun(spannableString.toString())
        mAdapter!!.setData(adapterPosition, storyChild)

        // The saved row uses the tag pathKey_index that dialogContinue looks up, and its
        // funDubbingTag is pathKey, the value findtag and deleteDB use.
        val mfunDubbingStory = FunDubbing4Story()
        mfunDubbingStory.setModuleCode(pathKey + adapterPosition)
        mfunDubbingStory.setScore(storyChild.getScore())
        mfunDubbingStory.setPrecise(storyChild.getPrecise())
        mfunDubbingStory.setFluent(storyChild.getFluent())
        mfunDubbingStory.setComp(storyChild.getComp())
        mfunDubbingStory.setLocationPtah(recordAudioPath + adapterPosition + "ise.mp3")
        mfunDubbingStory.setTag("${pathKey}_${adapterPosition}")
        mfunDubbingStory.setCreateTime(System.currentTimeMillis())
        mfunDubbingStory.setSpannableString(spannableString.toString())
        mfunDubbingStory.setFunDubbingTag(pathKey.toString())
        saveDB(mfunDubbingStory)
        // After 300 ms START_PLAYVOICE_STAUS attaches the recording to the line and plays it back,
        // once the file has content.
        mHandler.sendEmptyMessageDelayed(START_PLAYVOICE_STAUS, 300)
    }

    private fun stopRecord() {
        // The evaluator is asked to stop, and the recording panel is hidden in its callback.
        oralUtil.stopRecord {
            rlRecording.visibility = View.GONE
        }
    }

    private fun dialogContinue() {
        val confirmForm = FunDubbing2Dialog(this, object : FunDubbing2Dialog.ConfirmListener {
            // For each line with a saved row, the saved scores are restored; the voice path is
            // restored only when its file still exists with content, and the coloured text only
            // when it is non-empty.
            override fun onConfirm(isConfirm: Boolean) {
                if (!childList!!.isEmpty()) {
                    childList!!.onEachIndexed { index, it ->/*赋值缓存数据*/
                        val questionBaseInfo =
                            ConfigApplication.getInstance().getDbVideoInstance()
                                .FunDubbing4StoryDao()
                                .find(pathKey + "_" + index.toString())
                        if (questionBaseInfo != null) {/*存在语音*/
                            if (questionBaseInfo.getLocationPtah().length > 0 && File(questionBaseInfo.getLocationPtah()).length() > 0) {
                                it.setVoicePath(questionBaseInfo.getLocationPtah())
                            }
                            it.setScore(questionBaseInfo.getScore())
                            it.setPrecise(questionBaseInfo.getPrecise())
                            it.setFluent(questionBaseInfo.getFluent())
                            it.setComp(questionBaseInfo.getComp())
                            if (questionBaseInfo.getSpannableString().length > 0) {
                                it.setSpannableStringFun(questionBaseInfo.getSpannableString())
                            }
                        }
                    }
                }
                getStoryVideo()
                mAdapter!!.notifyDataSetChanged()
            }

            override fun onRestart(isRestart: Boolean) {
                // Restart removes this segment's saved rows and loads the video; the lines in
                // memory keep their current values.
                deleteDB()
                getStoryVideo()
            }
        })
        confirmForm.show()
    }

    /*清楚缓存文件*/
    private fun DeleteEditInfo() {
        // Only composition outputs are removed; the extracted tracks, the downloaded video and the
        // recordings stay.
        StringTUtils.deleteDirectory("${pathVoice}cutaudio/")
        StringTUtils.delFile(pathVoice + "mixise.mp3")
        StringTUtils.delFile(pathVoice + "mix_" + pathKey + ".mp4")
    }

    /*获取视频时间*/
    private fun getTotalTime(): Boolean {
        // Reads the duration metadata in milliseconds into videoTotalTim. The callers shown ignore
        // the boolean; on failure videoTotalTim keeps its previous value, 0 at first.
        val mMetadataRetriever = MediaMetadataRetriever() // 初始化音频信息获取类

        try {
            mMetadataRetriever.setDataSource(videoUrl)
        } catch (e: RuntimeException) {
            mMetadataRetriever.release()
            return false
        }

        val time = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

        if (time != null) {
            videoTotalTim = time.toLong()
            mMetadataRetriever.release()
            return true
        } else {
            mMetadataRetriever.release()

            return false
        }


    }

    private fun onDestroyUi() {
        exoVideoView.release()
        common?.DestroyUtils()
        // Pending handler steps are dropped so no countdown, playback or composition step runs
        // after leaving.
        mHandler.removeCallbacksAndMessages(null)
        // Each task is cancelled and nulled, so a second call, from onClick and then onDestroy,
        // skips the cancel.
        fftask?.run {
            onCancel()
            fftask = null
        }
        fftaskVideo?.run {
            onCancel()
            fftaskVideo = null
        }
    }

    override fun onDestroy() {
        onDestroyUi()
        super.onDestroy()
        // Leaving during a download deletes the partial file, as the download failure handler
        // does.
        if (isDownLoding) {
            val file = File(videoUrl)
            if (file.exists() && file.isFile) {
                file.delete()
            }
        }
    }


    /**
     * Upsert by tag: the row for a line is updated when one exists with that tag and inserted
     * otherwise.
     */
    private fun saveDB(data: FunDubbing4Story) {
        val dao = ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4StoryDao()
        val find = dao.find(data.getTag())
        if (find != null)
            dao.update(data)
        else
            dao.insert(data)
    }

    /**
     * Upsert by module code, which is keyPath_pos, so each segment keeps one finished-dub row.
     */
    private fun saveDB(data: FunDubbing4Data) {
        val dao = ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4Dao()
        val find = dao.find(data.getModuleCode())
        if (find != null) {
            dao.update(data)
        } else {
            dao.insert(data)
        }
    }

    /**
     * Passes pathKey, the value setStarShow stores as funDubbingTag on each line's row.
     */
    internal fun deleteDB() {
        ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4StoryDao()
            .delete(pathKey.toString())
    }
}
