/*
 * Runs a dubbing exercise over a video that is downloaded once into a per-template working folder,
 * in two modes. In sentence mode each subtitle line is a list item: tapping it plays that clip of
 * the video, and its record button runs a spoken evaluation whose file and coloured score are
 * stored on the item. Finishing cuts the gaps of the original soundtrack, concatenates them with
 * the recorded lines, and muxes the result onto the audio-free video. In read mode the whole video
 * plays while one voice track, and optionally front-camera video, is recorded and then muxed.
 * `mHandler` on the main looper drives all of this: 100 ms timers, the segment-cutting loop, and
 * the final mux. `isRecord` blocks other actions while a recording runs.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videocontroller.component.VodControlView
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper
import com.dueeeke.videoplayer.player.VideoView
import com.facebook.stetho.common.LogUtil
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.cyvalia.api.entity.online.SDAudioInfo
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.OnDownloadListener
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.tool.camera.CameraPreview
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil
import com.cyvalia.common.tool.media.CreatNewMediaUtils
import com.cyvalia.common.tool.media.VoiceRecorder
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.lrc.LineLrcView
import com.cyvalia.common.view.lrc.Lrc
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.LifeFFmpegAsyncUtils
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.FunDubbingAdapter
import com.tencent.taisdk.TAIOralEvaluationRet

import java.io.File
import java.io.IOException
import java.util.ArrayList

class FunDubbingActivity : BaseUploadActivity(), View.OnClickListener {
    override fun onBindLayout(): Int {
        return R.layout.activity_fun_dubbing
    }

    /**
     * Created in setVideoPlayer. playVideo(start, end) uses it to turn the local video file into a
     * media source that can then be clipped.
     */
    lateinit var mHelper: ExoMediaSourceHelper
    /**
     * Set once in initView to the current time in milliseconds. It is part of outputPath, so each
     * visit to the screen writes a differently named result file.
     */
    var enterTime: Long = 0
    /**
     * The read-mode voice recorder. stopReadRecord treats a stop result of 401 as missing
     * permission, and only a result above zero as a recording that can be merged.
     */
    lateinit var recorder: VoiceRecorder
    /**
     * Records front-camera video in read mode when the camera is switched on. It is configured in
     * prepareMediaRecorder, stopped in stopReadRecord, and reset and released by
     * releaseMediaRecorder.
     */
    lateinit var mediaRecorder: MediaRecorder
    private lateinit var oralUtil: OralUtil
    lateinit var common: AudioPlayCommon
    lateinit var mediaUtils: CreatNewMediaUtils
    /**
     * Taken from queryTemplateOut in initView. It names the working folder and is embedded in the
     * camera file names and the output file name.
     */
    var pathKey: String? = null
    /**
     * The per-template working folder, ending with a separator. Every path getter below
     * concatenates onto it. Before initView assigns it, Kotlin string concatenation would insert
     * the text "null", which is why deleteIsRecord checks it first.
     */
    var pathVoice: String? = null
    lateinit var pojo: TemplateOutList
    /**
     * True from the start of a sentence evaluation or read recording until it ends or fails. While
     * it is set, onClick refuses most buttons with a toast, and onPause keeps the camera open.
     */
    var isRecord = false
    lateinit var adapter: FunDubbingAdapter
    private var evaText: String? = null
    /**
     * The message codes handled by mHandler. START_RECORD_TIME is 0 and the others run from 1 to
     * 5, so each code is distinct.
     */
    val START_PLAYVOICE = 1
    val START_PLAYVOICE_STAUS = 2
    val START_EDITAUDIO_STAUS = 3
    val START_MIXAUDIOVIDEO_STAUS = 4
    val UPDATE_READ_RECORD = 5
    val START_RECORD_TIME = 0
    /**
     * Length of the sentence being evaluated, computed as endSecond minus startSecond. These
     * values are used as milliseconds, and the START_RECORD_TIME timer divides this by 100 to get
     * its tick limit.
     */
    var timeTotal = 0
    /**
     * Tick counter shared by the sentence timer and the read-mode timer. Each start resets it to
     * 0, and only one of the two timers runs at a time because isRecord blocks starting the other.
     */
    private var recordIndex = 0
    /**
     * Ordered segments for the final concatenation. An entry with endTime -1 is an already
     * recorded clip that is used as is. Any other entry is a piece of the original soundtrack that
     * must first be cut out.
     */
    val audioList = ArrayList<SDAudioInfo>()
    /**
     * Index of the next audioList entry for the START_EDITAUDIO_STAUS loop. This handler only
     * advances it when it skips a recorded clip.
     */
    internal var editVideoAudioPosition = 0
    /**
     * Total length of the voice currently playing, read in setPlayOnPrepared. It is the divisor
     * for the START_PLAYVOICE progress.
     */
    var duration = 0
    /**
     * Video length in milliseconds, read from the file metadata. It bounds the read-mode timer,
     * and mediaMux receives it divided by 1000.
     */
    var videoTotalTim: Long = 0
    var mode = 1      //1句模式，2速读模式
    /**
     * Toggled by changeCameraUi, and reset to false on every mode change. At the end of the
     * read-mode countdown it decides whether camera video is recorded, and at stop it decides
     * which FFmpeg path runs.
     */
    var openCamera = false
    lateinit var videoUrl: String
    /**
     * True while progress callbacks arrive and false after success or failure. If the screen
     * closes while it is true, onDestroy deletes the partly downloaded video.
     */
    var isDownLoding = false
    val quality = CamcorderProfile.QUALITY_480P//录制摄像头分辨率
    lateinit var mPreview: CameraPreview
    private var mCamera: Camera? = null //摄像头对象

    val inCommonMode: Boolean
        get() = mode == 1

    val inReadMode: Boolean
        get() = mode == 2

    /**
     * Folder that holds one evaluation recording per sentence.
     */
    val recordAudioPath: String   //录音文件
        get() = pathVoice + "recordAudio" + File.separator

    val extractAudioPath: String   //音频
        get() = pathVoice + "extractAudio" + ".aac"

    val extractVideoPath: String  //分离原始视频
        get() = pathVoice + "extractVideo" + ".mp4"

    /**
     * Evaluated each time it is read, using the current selection. With item 3 selected it ends in
     * "recordAudio/3ise.mp3", so reading it after the selection changes points at another
     * sentence's file.
     */
    val voiceFilePath: String
        get() = recordAudioPath + adapter.getSelectIndex() + "ise.mp3"

    val mixisePath: String//合成音频
        get() = pathVoice + "mixise" + ".mp3"

    /**
     * Raw camera recording written by mediaRecorder. cameraScaleVideoPath below is the scaled copy
     * that FFmpeg produces from it in stopReadRecord.
     */
    val cameraVideoPath: String
        get() = pathVoice + "camera" + pathKey + ".mp4"

    val cameraScaleVideoPath: String
        get() = pathVoice + "camera" + pathKey + "_scale" + ".mp4"

    /**
     * Final merged video, named from the template key plus enterTime so that visits do not
     * overwrite each other.
     */
    val outputPath: String   //给定merge规范输出文件路径
        get() = lelConsts.FUN_DUBBING_PATH_OUTPUT(this) + pathKey + enterTime + ".mp4"

    var name: String = ""
    /**
     * These four views are looked up lazily by id and handed to DownLoadShowTyple to show download
     * progress.
     */
    val rlProgressAll: RelativeLayout? by lazy { findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlProgressAll) }
    val ivCloseDown: ImageView? by lazy { findViewById<ImageView>(com.cyvalia.common.R.id.ivCloseDown) }
    val tvProgress: TextView? by lazy { findViewById<TextView>(com.cyvalia.common.R.id.tvProgress) }
    val downProgressBar: ProgressBar? by lazy { findViewById<ProgressBar>(com.cyvalia.common.R.id.downProgressBar) }
    /**
     * Held lazily as one instance, so changeMode can remove the same view from ll_lyric and add it
     * back.
     */
    private val lyricView: LineLrcView? by lazy { findViewById<LineLrcView>(R.id.v_lyric) }

    /**
     * Runs on the main looper, so all branches may touch views. Timer branches reschedule
     * themselves every 100 ms, and the editing branches are entered by sendEmptyMessage from this
     * class.
     */
    internal val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                START_RECORD_TIME -> {
                    // Example: a 3200 ms sentence gives a limit of 32. Ticks 0 to 32 update the
                    // item, and the tick that finds recordIndex at 33 stops the evaluation, about
                    // 3.3 s after onStart.
                    if (recordIndex > timeTotal / 100) {
                        stopRecord()
                        removeMessages(START_RECORD_TIME)
                    } else {
                        // Passes the elapsed tick count to the selected item, then redraws only
                        // that row.
                        adapter.getSelectSingle()?.indexSecond = recordIndex
                        adapter.notifyItemChanged(adapter.getSelectIndex())
                        recordIndex++
                        sendEmptyMessageDelayed(START_RECORD_TIME, 100L)
                    }
                }
                START_PLAYVOICE -> {
                    // The branch reschedules itself only while the voice is playing, so the
                    // progress updates stop when playback ends. Example: 1500 ms into a 3000 ms
                    // voice gives 1500*100/3000+1 = 51.
                    if (common.isMediaPlaying) {
                        val progress = common.mediaCurrentTime * 100 / duration + 1
                        adapter.getSelectSingle()?.playVoiceProgress = progress
                        adapter.notifyItemChanged(adapter.getSelectIndex())
                        sendEmptyMessageDelayed(START_PLAYVOICE, 100L)
                    }
                }
                START_PLAYVOICE_STAUS -> {
                    // Reached 500 ms after setStarShow, and ends the evaluation. The recording is
                    // attached to the item and played back only when the file is non-empty.
                    // Playing it fires setPlayOnPrepared, which also plays the muted clip.
                    isRecord = false
                    if (File(voiceFilePath).length() != 0L) {
                        adapter.getSelectSingle()?.voicePath = voiceFilePath
                        adapter.notifyItemChanged(adapter.getSelectIndex())
                        common.PlayMedia(adapter.getSelectSingle()?.voicePath, false)
                    }
                    hideLoading()
                }
                START_EDITAUDIO_STAUS -> {
                    // Once every entry has been handled, all paths in audioList order, both cut
                    // originals and recorded clips, are joined into mixisePath. That job runs as
                    // audio edit type 2.
                    if (editVideoAudioPosition >= audioList.size) {
                        LogUtil.e("STORYD_Edit", "\u526a\u5207\u97f3\u9891\u7ed3\u675f")
                        val audioPaths = ArrayList<String>()
                        for (info in audioList) {
                            audioPaths.add(info.audioPath)
                        }
                        val mixise = FFmpegUtil.concatAudios(audioPaths.toTypedArray(), mixisePath)
                        AudioEdit(mixise, 2)
                        LogUtil.e("STORYD_Edit", "\u5f00\u59cb\u5408\u6210\u97f3\u9891")
                        return
                    }
                    val info = audioList[editVideoAudioPosition]
                    // Entries with endTime -1 are recorded clips and need no cutting, so the loop
                    // moves on at once. Other entries are cut from the extracted soundtrack with
                    // millisecond values turned into seconds, for example 2500 becomes 2.5. That
                    // job runs as type 1, and this branch does not advance the index after it.
                    if (info.endTime != -1) {
                        val command = FFmpegUtil.cutAudio(extractAudioPath, info.startTime / 1000f, info.endTime / 1000f, info.audioPath)
                        AudioEdit(command, 1)
                    } else {
                        editVideoAudioPosition++
                        sendEmptyMessage(START_EDITAUDIO_STAUS)
                    }
                }
                START_MIXAUDIOVIDEO_STAUS -> {
                    LogUtil.e("STORYDUBB_edit", "\u5f00\u59cb\u5408\u5e76\u97f3\u4e50\u4e0e\u89c6\u9891")
                    // The mux needs the audio-free video extracted earlier. The length is passed
                    // in whole seconds, for example 65400 ms becomes 65.
                    if (File(extractVideoPath).length() != 0L) {
                        val mixtrans = FFmpegUtil.mediaMux(extractVideoPath, mixisePath, videoTotalTim.toInt() / 1000, outputPath)
                        VideoEdit(mixtrans, 1)
                    } else {
                        toast(this@FunDubbingActivity, getString(com.cyvalia.common.R.string.msg_error_video_compose))
                    }
                }
                UPDATE_READ_RECORD -> {
                    // The read-mode timer stops after videoTotalTim/100 ticks, about the video
                    // length. Each tick sets the ring progress from the video position as a
                    // percentage and feeds the recorder's peak amplitude to both volume lines.
                    if (recordIndex > videoTotalTim / 100) {
                        stopReadRecord()
                        removeMessages(UPDATE_READ_RECORD)
                    } else {
                        recordIndex++
                        val progress = (findViewById<LifeExoVideoView>(R.id.video_view).currentPosition * 100 / videoTotalTim).toInt()
                        findViewById<XCRoundProgressBar>(R.id.conProgress).setProgress(progress)
                        val maxAmplitude = recorder.maxAmplitude
                        LogUtil.e(javaClass.simpleName, maxAmplitude.toString())
                        findViewById<VoiceLineView>(R.id.line1).setVolume(maxAmplitude)
                        findViewById<VoiceLineView>(R.id.line2).setVolume(maxAmplitude)
                        sendEmptyMessageDelayed(UPDATE_READ_RECORD, 100L)
                    }
                }
            }
        }
    }

    override fun addContentView(contentView: View): View {
        // Adds the shared countdown layout (llGameStarCommon with its Lottie view). initView hides
        // it, and startReadRecord shows it.
        addFunctionView(contentView, R.layout.gamestar_common)
        return super.addContentView(contentView)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.v_finish).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.change_mode).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_help).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_read_record).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_read_stop_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_camera).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llGameStarCommon).visibility = View.GONE

        // The screen needs a template with at least one child line and a video URL. Otherwise it
        // shows a toast and closes, and none of the lateinit fields below are assigned.
        val serializableExtra = intent.getSerializableExtra("pojo") as TemplateOutList?
        if (serializableExtra != null && !serializableExtra.childList.isNullOrEmpty() && !serializableExtra.videoUrl.isNullOrBlank()) {
            pojo = serializableExtra
            findViewById<TextView>(R.id.tv_page_title).text = pojo.enName
                ?: getString(com.cyvalia.common.R.string.story_dubbing_title)//fun 配音抬头
            pathKey = queryTemplateOut?.keyPath
            // For example, a key "k1" gives <lesson folder>/fundubbing_voice/k1/. The downloaded
            // video and all temporary files live there.
            pathVoice = lelConsts.ONLINELESSON_FILE(this@FunDubbingActivity) + "fundubbing_voice" + File.separator + pathKey + File.separator
            enterTime = System.currentTimeMillis()
            oralUtil = OralUtil.getInstance(this@FunDubbingActivity)
            mediaUtils = CreatNewMediaUtils()
            common = AudioPlayCommon(this@FunDubbingActivity)
            // Playback callbacks for a sentence's recorded voice. On prepare, the matching video
            // clip plays muted alongside the voice and the progress ticks start. On completion,
            // the ticks stop and the row is redrawn as idle.
            common.setOnAudioPlayInterface(
                object : AudioPlayInterface {
                    override fun setPlayOnPrepared() {
                        duration = common.mediaTotalTime
                        adapter.getSelectSingle()?.isPlayVoice = true
                        playVideo()
                        findViewById<LifeExoVideoView>(R.id.video_view).setMute(true)
                        mHandler.sendEmptyMessage(START_PLAYVOICE)
                    }

                    override fun setPlayOnCompletion() {
                        mHandler.removeMessages(START_PLAYVOICE)
                        adapter.getSelectSingle()?.isPlayVoice = false
                        adapter.notifyItemChanged(adapter.getSelectIndex())
                    }
                }
            )
            recorder = VoiceRecorder()
            mediaRecorder = MediaRecorder()
            // Order matters here. The adapter must exist before getStoryVideo and changeMode call
            // clickItem(0). deleteRecentInfo removes the old extracted audio and video, so
            // extractVideoInfo always rebuilds them. initialize creates mPreview, which initCamera
            // in onResume refreshes.
            lifecycle.addObserver(common)    //set media play state
            setVideoPlayer()//video
            setRecyclerView()//subtitle data
            deleteRecentInfo()//删除临时文件
            getStoryVideo()//下载视频成功，点击第一句
            initialize()//初始化前置摄像头
            changeMode(1) //预设情况为一般模式
        } else {
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error))
            finish()
        }
    }

    private fun setVideoPlayer() {
        mHelper = ExoMediaSourceHelper.getInstance(this)
        val controller = ShandardVideoContralls(this)
        controller.addControlComponent(PrepareView(this))
        val vodControlView = object : VodControlView(this) {}
        controller.addControlComponent(vodControlView)
        controller.setCanChangePosition(true) //可手动滑动进度条
        findViewById<LifeExoVideoView>(R.id.video_view).setVideoController(controller)
        // On completion the player is paused so that the last frame stays shown rather than the
        // player resetting.
        findViewById<LifeExoVideoView>(R.id.video_view).addOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    VideoView.STATE_PLAYBACK_COMPLETED -> {
                        findViewById<LifeExoVideoView>(R.id.video_view).pause()
                    }
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
            }
        })
        // One lyric line per child, using the same start and end values as the clipped playback.
        // Read mode shows these lines while the full video plays.
        val mLrcList = ArrayList<Lrc>()
        for (list in pojo.getChildList()) {
            mLrcList.add(
                Lrc(
                    list.startSecond.toLong(),
                    list.endSecond.toLong(),
                    list.enName
                )
            )
        }
        findViewById<LineLrcView>(R.id.v_lyric)?.setLrcData(mLrcList)
        lifecycle.addObserver(findViewById<LifeExoVideoView>(R.id.video_view))
    }

    /**
     * 显示subtitle
     * */
    private fun setRecyclerView() {
        // The adapter receives this activity. onClick expects item views to carry their position
        // in the position tag. The footer's click reaches onClick as R.id.footer, which starts the
        // final merge.
        setVerticalManager(findViewById<RecyclerView>(R.id.recyclerView), this, false).isSmoothScrollbarEnabled = true
        adapter = FunDubbingAdapter(this, R.layout.item_fun_dubbing)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val footerView = layoutInflater.inflate(R.layout.item_footer_fun_dubbing, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
        footerView.findViewById<View>(R.id.footer).setOnClickListener(this)
        adapter.addFooterView(footerView)
        adapter.addData(pojo.getChildList())

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> {
                onBackPressed()
                return
            }
            R.id.v_parent -> {
                if (isRecord) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_audio_recording))
                } else {
                    // The adapter position is read from the view tag. If the tag is missing, the
                    // cast to Int would throw.
                    var position = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                    clickItem(position)
                }
            }
            R.id.ivStoryDubbPlayRecordBtn -> {
                if (isRecord) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_audio_recording))
                } else {
                    var position = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                    // Tapping play on the selected row replays its recording if one exists. On any
                    // other row it only selects that row and plays its clip.
                    if (checkClick(position)) {
                        val voicePath = (adapter.data[position] as StoryChildList).voicePath
                        if (voicePath != null) {
                            common.PlayMedia(voicePath, false)
                        }
                    } else {
                        clickItem(position)
                    }
                }
            }
            R.id.ivStoryDubbRecordBtn -> {
                if (isRecord) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_audio_recording))
                } else {
                    var position = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                    // Recording is only allowed on the selected row. Any voice playback is stopped
                    // first so the evaluation does not pick up the speaker.
                    if (checkClick(position)) {
                        resetAudioStatus()
                        val pojo = adapter.data[position] as StoryChildList
                        playRecord(pojo)
                    } else {
                        clickItem(position)
                    }
                }
            }
            R.id.footer -> {
                if (isRecord) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_audio_recording))
                } else {
                    showStoryDubbCompelete()
                }

            }
            R.id.iv_help -> {
                if (isRecord) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_audio_recording))
                } else {
                    return
                }
            }
            R.id.change_mode -> {
                if (isRecord) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_audio_recording))
                } else {
                    changeMode()
                }
            }
            R.id.iv_read_record -> {
                if (isRecord) {
                    return
                } else {
                    // Recording starts the same way whether or not the camera is on.
                    // startReadRecord reads openCamera itself when the countdown ends.
                    if (openCamera) {
                        startReadRecord()
                    } else {
                        startReadRecord()
                    }
                }
            }
            R.id.iv_read_stop_record -> stopReadRecord()
            R.id.ll_camera -> {
                changeCameraUi()
            }
        }
    }

    /**
     * With no argument it toggles the camera flag. INVISIBLE hides the preview container but keeps
     * its space in the layout.
     */
    private fun changeCameraUi(set:Boolean=!openCamera ) {
        openCamera=set
        if (openCamera) {
            findViewById<ImageView>(R.id.iv_camera).setImageResource(com.cyvalia.common.R.drawable.fundubbing7)
            findViewById<TextView>(R.id.tv_camera).text = getString(com.cyvalia.common.R.string.turn_off_camera)
            findViewById<RelativeLayout>(R.id.rlRSeeDo).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_camera).setImageResource(com.cyvalia.common.R.drawable.fundubbing2)
            findViewById<TextView>(R.id.tv_camera).text = getString(com.cyvalia.common.R.string.turn_on_camera)
            findViewById<RelativeLayout>(R.id.rlRSeeDo).visibility = View.INVISIBLE
        }
    }


    private fun startReadRecord() {
        // isRecord is set before the countdown so that every button is blocked during it.
        isRecord = true
        recordIndex = 0
        findViewById<LinearLayout>(R.id.llGameStarCommon).visibility = View.VISIBLE
        findViewById<LifeExoVideoView>(R.id.video_view).pause()
        // Old listeners are cleared first so that repeated starts do not stack several
        // end-of-countdown handlers.
        findViewById<LottieAnimationView>(R.id.lottieGameStarCommon).removeAllUpdateListeners()
        findViewById<LottieAnimationView>(R.id.lottieGameStarCommon).addAnimatorUpdateListener { animation ->
            if (animation.animatedFraction == 1f) {
                findViewById<LinearLayout>(R.id.llGameStarCommon).visibility = View.GONE
                var activity = this
                findViewById<RelativeLayout>(R.id.rl_menu_read).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.VISIBLE
                mHandler.sendEmptyMessage(UPDATE_READ_RECORD)
                if (activity.openCamera) {//开启摄像头时同时录制视频
                    activity.starRecord()
                }
                playFullVideo()
                findViewById<LifeExoVideoView>(R.id.video_view).setMute(true)
                try {
                    recorder.isCustomNamingFile(true, "temp_read_dub")
                    recorder.startRecording(activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (recorder.isRecording()) {
                        recorder.discardRecording()
                    }
                    isRecord = false
                    toast(this@FunDubbingActivity, getString(com.cyvalia.common.R.string.msg_error_record))
                }
            }
        }
        findViewById<LottieAnimationView>(R.id.lottieGameStarCommon).playAnimation()

    }

    /**
     * 单句评测到时：停止评测录音，收起录音界面
     */
    private fun stopRecord() {
        // Called by the sentence timer when the time runs out. The block passed to OralUtil hides
        // the recording panel, and the result then arrives through onResult or onError in
        // playRecord.
        oralUtil.stopRecord {
            findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.GONE
        }
    }

    private fun stopReadRecord() {
        // The timer is stopped and the menu restored before the recorder is queried. This happens
        // whether or not a file was produced.
        isRecord = false
        resetMessageHandler()
        findViewById<RelativeLayout>(R.id.rl_menu_read).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.GONE
        val stopRecodings = recorder.stopRecodings()
        if (stopRecodings == 401) {
            toast(this@FunDubbingActivity, getString(com.cyvalia.common.R.string.msg_error_record_no_authority))
        } else {
            if (stopRecodings > 0) {//存在录音文件，才进行合成
                if (openCamera) {//存在摄像头进行视屏录制与转码(已压缩)
                    // With the camera on, the camera recording is stopped and then scaled into a
                    // fresh file by video edit type 3. A leftover scaled file from an earlier run
                    // is removed first.
                    mediaRecorder.stop()
                    var oldFile = File(cameraScaleVideoPath)
                    if (oldFile.exists()) {
                        oldFile.delete()//如果上次没有删除掉，删除文件
                    }
                    var command = FFmpegUtil.scalePicVideos(cameraVideoPath, 2, 2, cameraScaleVideoPath)
                    VideoEdit(command, 3)
                } else {//只对语音文件进行合并处理
                    var recordVoicePath = recorder.voiceFilePath
                    LogUtil.e(this@FunDubbingActivity.javaClass.simpleName, (File(videoUrl).exists()).toString() + (File(recordVoicePath).exists()).toString() + (File(outputPath).exists()).toString())
                    // Without the camera, the read recording replaces the soundtrack of the
                    // extracted audio-free video, as video edit type 2.
                    var command = FFmpegUtil.mediaMux(extractVideoPath, recordVoicePath, (videoTotalTim.toInt() / 1000), outputPath)
                    VideoEdit(command, 2)//合成语音，生成文件
                }
            }
        }
    }

    private fun resetMessageHandler() {
        // Only the read-mode timer is cancelled. Other pending messages stay queued.
        mHandler.removeMessages(UPDATE_READ_RECORD)
    }

    private fun checkClick(position: Int): Boolean {
        return position == adapter.getSelectIndex()
    }

    /**
     * recycler item click
     * */
    private fun clickItem(position: Int) {
        // Voice playback always stops. The selection and scroll change only for a different row.
        // The clip then replays with sound, so tapping the selected row restarts its clip.
        resetAudioStatus()
        if (!checkClick(position)) {
            adapter.clickTag(position)
            findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(position)
        }
        playVideo()
        findViewById<LifeExoVideoView>(R.id.video_view).setMute(false)
    }

    /**
     * dubb complete
     * */
    private fun showStoryDubbCompelete() {
        // The list and cursor are reset first, so a second attempt after a failure starts from an
        // empty list. If any row lacks a recording, the method stops with a toast and nothing is
        // deleted.
        audioList.clear()
        editVideoAudioPosition = 0
        for (i in 0 until adapter.data.size) {
            if (TextUtils.isEmpty((adapter.data[i] as StoryChildList).voicePath)) {
                toast(this, getString(com.cyvalia.common.R.string.msg_error_no_dubbing))
                return
            }
        }
        // Unlike deleteRecentInfo, this keeps extractAudio and extractVideo, which the cut and mux
        // steps still read. The extracted soundtrack must be non-empty before the segment list is
        // built.
        deleteEditInfo()//完成配音，删除临时文件
        if (File(extractAudioPath).length() != 0L)
            getAllAudioInfo()
        else
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error))
    }

    private fun getStoryVideo() {
        name = pojo.getVideoUrl()
        if (TextUtils.isEmpty(name)) {
            toast(this, getString(com.cyvalia.common.R.string.msg_error_video_file))
            return
        }
        // The local name is the last URL segment, for example ".../v/clip.mp4" becomes "clip.mp4".
        // A cached file is reused only if its duration can be read. Otherwise it is deleted and
        // fetched again.
        name = name.substring(name.lastIndexOf("/") + 1)
        videoUrl = pathVoice + name//视频文件路径
        if (StringTUtils.fileIsExists(videoUrl)) {
            extractVideoInfo()//分离视频中保留的原始音频
            if (getTotalTime()) {
                clickItem(0)
            } else {
                File(videoUrl).delete()
                downloadVideo()
            }
        } else {
            downloadVideo()
        }
    }

    private fun downloadVideo() {
        // The last DownLoadShowTyple argument is 0 when the download starts, 1 with the percentage
        // during progress, and 2 when it ends in success or failure.
        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0)
        createRequest(this)
            .download(pojo.getVideoUrl(), pathVoice, name, object : OnDownloadListener {

                override fun onDownloadSuccess(file: File) {
                    isDownLoding = false
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                    // An empty downloaded file leaves the screen without a selection. A file whose
                    // duration cannot be read is deleted and requested again.
                    if (file.length() != 0L) {
                        extractVideoInfo()
                        if (getTotalTime()) {
                            clickItem(0)
                        } else {
                            File(videoUrl).delete()
                            downloadVideo()
                        }
                    }
                }

                override fun onDownloading(progress: Int) {
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1)
                    isDownLoding = true
                }

                override fun onDownloadFailed(e: Exception) {
                    // A failed download removes any partial file, so the next visit does not reuse
                    // it.
                    isDownLoding = false
                    var fv = File(videoUrl)
                    if (fv.exists() && fv.isFile) {
                        fv.delete()
                    }
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                }
            })
    }

    /**
     * 读取视频总时长，读取失败返回false
     */
    private fun getTotalTime(): Boolean {
        // A failed setDataSource or a missing duration both yield false. The retriever is released
        // on both paths. videoTotalTim is updated only on success, in milliseconds.
        val retriever = MediaMetadataRetriever()
        val time = try {
            retriever.setDataSource(videoUrl)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
            null
        }
        return if (time != null) {
            videoTotalTim = time.toLong()
            retriever.release()
            true
        } else {
            retriever.release()
            false
        }
    }

    private fun hasCamera(context: Context): Boolean {
        // Returns true if the system reports a camera feature or if at least one camera is
        // counted.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || Camera.getNumberOfCameras() > 0
    }

    private fun findFrontFacingCamera(): Int {
        // Returns the first front-facing camera index, or -1 when there is none.
        var cameraId = -1
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i
                break
            }
        }
        return cameraId
    }

    private fun releaseCamera() {
        // The null check makes repeated calls harmless, and clearing the field lets initCamera
        // open the camera again.
        if (mCamera != null) {
            mCamera!!.release()
            mCamera = null
        }
    }

    private fun releaseMediaRecorder() {
        mediaRecorder.reset()   // clear recorder configuration
        mediaRecorder.release() // release the recorder object
        // Locking reverses the unlock in prepareMediaRecorder, giving the camera back to this
        // process.
        mCamera?.lock()           // lock camera for later use
    }

    /**
     * 删除自录的中间文件 extractAudio.aac，extractVideo.mp4，cutaudio/
     */
    override fun onDestroy() {
        super.onDestroy()
        // The partial download is removed only when the screen closes mid-download. Pending
        // handler work is cleared last, so that no timer or edit step runs after destruction.
        if (isDownLoding) {//页面有下载情况，中途退出，删除下载视屏
            var fv = File(videoUrl)
            if (fv.exists() && fv.isFile) {
                fv.delete()
            }
        }
        deleteIsRecord()
        deleteRecentInfo()
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun deleteIsRecord() {
        // A null pathVoice means initView took the data-error path, so the camera and recorder
        // steps are skipped.
        if (pathVoice != null) {//摄像头处理
            var fv = File(cameraVideoPath)
            if (fv.exists() && fv.isFile) {
                fv.delete()
            }
            releaseMediaRecorder()
            releaseCamera()
        }
    }

    /**
     * 删除临时文件
     */
    private fun deleteRecentInfo() {
        // Removes every working file except the downloaded video. It runs on entry and on exit.
        StringTUtils.deleteDirectory(pathVoice + "cutaudio/")//删除文件夹
        StringTUtils.delFile(recordAudioPath)//删除当前课程全部录音文件
        StringTUtils.delFile(mixisePath)//删除合成音频
        StringTUtils.delFile(extractAudioPath)//删除原始音频
        StringTUtils.delFile(extractVideoPath)//删除原始视屏
        StringTUtils.delFile(cameraVideoPath)//删除视屏录制文件
        StringTUtils.delFile(cameraScaleVideoPath)//删除视屏压缩文件
    }

    /**
     * 完成配音时，删除临时文件
     */
    private fun deleteEditInfo() {
        StringTUtils.deleteDirectory(pathVoice + "cutaudio/")//删除文件夹
        StringTUtils.delFile(recordAudioPath)//删除当前课程全部录音文件
        StringTUtils.delFile(mixisePath)//删除合成音频
        StringTUtils.delFile(cameraVideoPath)//删除视屏录制文件
        StringTUtils.delFile(cameraScaleVideoPath)//删除视屏压缩文件
    }

    internal fun resetAudioStatus() {
        // Does nothing when no row is selected or no voice is playing. Otherwise it stops
        // playback, clears the row's playing state and progress, and cancels the progress ticks.
        adapter.getSelectSingle() ?: return
        if (common.isMediaPlaying) {
            common.setMediaPlayStop()
            adapter.getSelectSingle()!!.isPlayVoice = false
            adapter.getSelectSingle()!!.playVoiceProgress = 0
            mHandler.removeMessages(START_PLAYVOICE)
            adapter.notifyItemChanged(adapter.getSelectIndex())
        }
    }

    private fun playFullVideo() {
        // Read mode plays the whole local file instead of a clip.
        findViewById<LifeExoVideoView>(R.id.video_view).setUrl("file://" + videoUrl)
        findViewById<LifeExoVideoView>(R.id.video_view).playVideo()
    }

    private fun playVideo() {
        // A negative selection index falls back to the first row.
        playVideo((adapter.data[if (adapter.getSelectIndex() >= 0) adapter.getSelectIndex() else 0] as StoryChildList).startSecond, (adapter.data[if (adapter.getSelectIndex() >= 0) adapter.getSelectIndex() else 0] as StoryChildList).endSecond)
    }

    /**
     * 播放视频片段
     */
    private fun playVideo(startPosition: Int, endPosition: Int) {
        // ClippingMediaSource takes microseconds, so these values are treated as milliseconds.
        // Example: 2000 and 5500 become 2,000,000 and 5,500,000 µs, which is 2.0 s to 5.5 s.
        val mediaSource = mHelper.getMediaSource("file://" + videoUrl)//创建新的视屏媒体资源
        val newScource: MediaSource?
        newScource = ClippingMediaSource(mediaSource, startPosition * 1000L, endPosition * 1000L)
        findViewById<LifeExoVideoView>(R.id.video_view).setMediaSource(newScource)
        findViewById<LifeExoVideoView>(R.id.video_view).playVideo()
    }

    /**
     * 单句录音评测
     */
    private fun playRecord(storyChild: StoryChildList) {
        // The video is muted so that its soundtrack does not mix into the evaluation. The sentence
        // length becomes the evaluation time and the timer limit.
        findViewById<LifeExoVideoView>(R.id.video_view).setMute(true)
        isRecord = true
        timeTotal = storyChild.endSecond - storyChild.startSecond
        evaText = storyChild.enName
        val log = ErrorLocalLog(queryTemplateOut?.boolI.toString(), queryTemplateOut?.unitId.toString(), queryTemplateOut?.moduleCode, word = evaText)
        oralUtil.setOralUtil(
            2, evaText, timeTotal, log.toString(), recordAudioPath, File(voiceFilePath).name, object : OralUtil.OnOralCallBack {
                override fun onStart() {
                    findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.VISIBLE
                    // The old recording for this row is deleted before the new one is written, and
                    // the tick counter restarts from zero.
                    Utils.deleteDir(File(voiceFilePath))
                    recordIndex = 0//recording index
                    mHandler.sendEmptyMessage(START_RECORD_TIME)
                }

                override fun onResult(result: TAIOralEvaluationRet?) {
                    // A score of 0 or a null result counts as a failure: isRecord is cleared at
                    // once. On success isRecord stays set until the delayed START_PLAYVOICE_STAUS
                    // runs. The score is also uploaded as type 2.
                    if (result != null && result.suggestedScore.toInt() != 0) {
                        setStarShow(result, storyChild)
                        UpLoadLearnByTyple(2, result.suggestedScore.toInt())
                    } else {
                        isRecord = false
                        toast(this@FunDubbingActivity, getString(com.cyvalia.common.R.string.msg_error_testing_low_score))
                    }
                }

                override fun onRecording(volume: Int) {
                    // Views are only touched inside runOnUiThread. The volume is multiplied by 10
                    // before it reaches the lines.
                    this@FunDubbingActivity.runOnUiThread {
                        findViewById<VoiceLineView>(R.id.line1).setVolume(volume * 10)
                        findViewById<VoiceLineView>(R.id.line2).setVolume(volume * 10)
                    }
                }

                override fun onError(info: String?, dataError: Boolean) {
                    isRecord = false
                    hideLoading()
                    toast(this@FunDubbingActivity, getString(R.string.read_deil_vertical_test_renew))
                    findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.GONE
                }
            }
        )
    }

    /**
     * exce转码
     *
     * @param command exce命令
     */
    private fun AudioEdit(command: Array<String>, editTyple: Int) {
        // Each command gets its own LifeFFmpegAsyncUtils, registered with the lifecycle, and the
        // loading view is shown. Type codes used here: 0 extracts the soundtrack, 1 cuts one
        // segment, 2 concatenates all segments.
        var utils = LifeFFmpegAsyncUtils()
        lifecycle.addObserver(utils)
        showLoading()
        utils.callback = AudioEditCallback(editTyple, this)
        utils.execute(command)

    }

    /**
     * exce转码
     *
     * @param command exce命令
     */
    internal fun VideoEdit(command: Array<String>, editTyple: Int) {
        // The video counterpart of AudioEdit. Type codes used here: 0 extracts the audio-free
        // video, 1 is the sentence-mode mux, 2 is the read-mode mux, 3 scales the camera
        // recording.
        var utils = LifeFFmpegAsyncUtils()
        lifecycle.addObserver(utils)
        showLoading()
        utils.callback = VideoEditCallback(editTyple, this)
        utils.execute(command)
    }

    /**
     * 获取全部需要拼接的音频，
     */
    private fun getAllAudioInfo() {
        // Example: a 10000 ms video with rows at 1000–3000, 4000–6000 and 7000–9000. Row 0 adds
        // cut(0, 3000) then clip0. Row 1: 6000 minus the previous start 1000 is at least 1000, so
        // it adds cut(1000, 5000) then clip1. Row 2: 10000 minus 7000 is 3000, so it adds clip2
        // then cut(7000, 3000).
        for (i in 0 until adapter.data.size) {
            val list = adapter.data[i] as StoryChildList
            // Components 3, 4 and 11 are the row's start, end and sound path. The order of these
            // components must match StoryChildList.
            val (_, _, startTime, endTime, _, _, _, _, _, _, soundPath) = list
            // The cut folder is created on every pass, so it exists before any cut writes into it.
            StringTUtils.creatFile(pathVoice + "cutaudio/")
            var audio = SDAudioInfo()  //分离出合成片段
            var audioInfo = SDAudioInfo()   //获取吊入的语音
            audioInfo.apply {
                audioPath = soundPath
                this.startTime = -1
                this.endTime = -1
            }
            // Each non-clip entry gets a file name indexed by row, for example
            // "cutaudio/1videoise.mp3". Two entries for different rows never share a path.
            if (i == 0) {       //若第一个视屏
                audio.startTime = 0
                audio.endTime = endTime
                audio.audioPath = pathVoice + "cutaudio/" + i + "videoise.mp3"
                audioList.add(audio)
                audioList.add(audioInfo)
            } else if (i == adapter.data.size - 1) {   //最后一个视屏
                var duration = videoTotalTim.toInt() - startTime
                if (duration < 0) {
                    audioList.add(audioInfo)
                } else {
                    audio.startTime = startTime
                    audio.endTime = duration
                    audio.audioPath = pathVoice + "cutaudio/" + i + "videoise.mp3"
                    audioList.add(audioInfo)
                    audioList.add(audio)
                }
            } else {
                val (_, _, startTime1) = adapter.data[i - 1] as StoryChildList
                var duration = endTime - startTime1
                if (duration >= 1000) {
                    audio.startTime = startTime1
                    audio.endTime = duration
                    audio.audioPath = pathVoice + "cutaudio/" + i + "videoise.mp3"
                    audioList.add(audio)
                    audioList.add(audioInfo)
                } else {
                    audioList.add(audioInfo)
                }
            }
        }
        // The cutting loop starts only if at least one entry was produced.
        if (audioList.size != 0) {
            showLoading()
            mHandler.sendEmptyMessage(START_EDITAUDIO_STAUS)
        }
    }

    /**
     * 分离视频中保留的原始音频
     */
    private fun extractVideoInfo() {
        // Each extraction runs only when its output is missing, and both start without waiting for
        // each other.
        if (!StringTUtils.fileIsExists(extractAudioPath)) {//不存在，分离音频
            var command = FFmpegUtil.extractAudio(videoUrl, extractAudioPath)
            AudioEdit(command, 0)

        }
        if (!StringTUtils.fileIsExists(extractVideoPath)) {//不存在，分离原始视频
            var command = FFmpegUtil.extractVideo(videoUrl, extractVideoPath)
            VideoEdit(command, 0)
        }
    }


    /**
     * 读评测显示
     */
    private fun setStarShow(result: TAIOralEvaluationRet, storyChild: StoryChildList) {
        // Negative sub-scores are stored as 0, and the overall score is stored as is.
        storyChild.score = result.suggestedScore.toInt()
        storyChild.precise = if (result.pronAccuracy.toInt() > 0) result.pronAccuracy.toInt() else 0
        storyChild.fluent = if (result.pronFluency.toInt() > 0) result.pronFluency.toInt() else 0
        storyChild.comp = if (result.pronCompletion.toInt() > 0) result.pronCompletion.toInt() else 0
        var txt = storyChild.enName!!
        txt = txt.toLowerCase()
        if (result.words != null) {
            val words = result.words
            val spannableString = SpannableString(storyChild.enName)
            for (j in words.indices) {
                val TAIOralEvaluationWord = words[j].word
                val start = txt.indexOf(TAIOralEvaluationWord)
                if (start == -1) {
                    continue
                }
                val end = TAIOralEvaluationWord.length + start
                val color: Int = if (words[j].pronAccuracy < 60) {
                    Color.parseColor("#eb0c16")
                } else if (words[j].pronAccuracy > 80) {
                    Color.parseColor("#2fc102")
                } else {
                    Color.parseColor("#31362b")
                }
                spannableString.setSpan(
                    ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            storyChild.spannableString = spannableString
        }
        // The updated row is written back, and its recording is played 500 ms later through
        // START_PLAYVOICE_STAUS.
        adapter.setData(adapter.getSelectIndex(), storyChild)
        mHandler.sendEmptyMessageDelayed(START_PLAYVOICE_STAUS, 500)

    }

    /**
     * 切换模式
     */
    fun changeMode(model: Int = if (inCommonMode) 2 else 1) {
        // With no argument it switches to the other mode. Both modes turn the camera off and hide
        // the recording panel.
        mode = model
        when (mode) {
            1 -> {
                findViewById<ImageView>(R.id.iv_mode_common).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_mode_read).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_mode).text = getString(com.cyvalia.common.R.string.paragraph_mode)
                clickItem(0)
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                // The lyric view starts inside ll_lyric, so sentence mode removes it and read mode
                // adds it back. Modes alternate, so each addView follows a removal. addView throws
                // if the view already has a parent.
                lyricView?.let {
                    findViewById<FrameLayout>(R.id.ll_lyric).removeView(it)
                }
                findViewById<RelativeLayout>(R.id.rl_menu_read).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.GONE
                changeCameraUi(false)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_mode_common).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_mode_read).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_mode).text = getString(com.cyvalia.common.R.string.sentence_mode)
                playFullVideo()
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                lyricView?.visibility = View.VISIBLE
                lyricView?.let {
                    findViewById<FrameLayout>(R.id.ll_lyric).addView(it)
                }
                findViewById<RelativeLayout>(R.id.rl_menu_read).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_record_parent).visibility = View.GONE
                changeCameraUi(false)

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera is reopened on every resume, because onPause may have released it.
        initCamera()
    }

    override fun onPause() {
        super.onPause()
        // During a recording the camera is kept, so that a pause does not break the camera
        // recording.
        if (!isRecord) {
            releaseCamera()
        }
    }

    private fun initCamera() {
        // Any failure to find or open a camera shows a toast and closes the screen.
        try {
            if (!hasCamera(applicationContext)) {
                toast(this, getString(com.cyvalia.common.R.string.msg_error_no_camera))
                releaseMediaRecorder()
                releaseCamera()
                finish()
            }
            // The front camera is opened only when none is held. The preview, created earlier with
            // no camera, is then given the new one.
            if (mCamera == null) {
                releaseCamera()
                mCamera = Camera.open(findFrontFacingCamera())// attempt to get a Camera instance
                mPreview.refreshCamera(mCamera)
            }
        } catch (exception: Exception) {
            toast(this@FunDubbingActivity, getString(com.cyvalia.common.R.string.msg_error_open_camera))
            finish()
        }
    }

    /**
     * 初始化ui，摄像头以及其他
     */
    private fun initialize() {
        // mPreview must exist before onResume, because initCamera calls refreshCamera on it.
        mPreview = CameraPreview(this, mCamera)
        findViewById<RelativeLayout>(R.id.rlRSeeDo).addView(mPreview)
    }

    /**
     * 开始录制视屏
     */
    private fun starRecord() {
        // If the recorder cannot be prepared, the camera and recorder are freed and the screen
        // closes. If start() throws, for example because the camera is busy, the same happens.
        if (!prepareMediaRecorder()) {
            toast(this@FunDubbingActivity, getString(com.cyvalia.common.R.string.msg_error_camera_init))
            releaseMediaRecorder()
            releaseCamera()
            finish()
            return
        }
        this@FunDubbingActivity.runOnUiThread {
            try {
                mediaRecorder.start()
            } catch (exception: Exception) {
                releaseMediaRecorder()
                releaseCamera()
                finish()//camra被占用直接返回
            }
        }
    }

    /**
     * camera prepare
     */
    private fun prepareMediaRecorder(): Boolean {
        // The camera is unlocked so that MediaRecorder can use it. The setter order follows
        // MediaRecorder's state rules: camera, then sources, then profile, then output file, then
        // prepare. A failed prepare resets the recorder and relocks the camera.
        mCamera!!.unlock()
        mediaRecorder.setCamera(mCamera)
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mediaRecorder.setProfile(CamcorderProfile.get(quality))
        val videoFileNameWithPath = File(cameraVideoPath)
        if (videoFileNameWithPath.exists()) {
            videoFileNameWithPath.delete()
        }
        mediaRecorder.setOutputFile(cameraVideoPath)
        try {
            mediaRecorder.prepare()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            releaseMediaRecorder()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            releaseMediaRecorder()
            return false
        }
        return true
    }

    //上传数据存储数据库
    internal fun saveDB(shareInfoData: ShareInfoData): Int {
        // Inserts the share record and returns the row id from the DAO, narrowed to Int.
        return ConfigApplication.getInstance().dbInstance.shareInfoDao().insert(shareInfoData).toInt()
    }

    override fun addDownloadLoading(): Boolean {
        return true
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    override fun initData() {
    }

}
