/*
 * Plays a karaoke song as video or as audio over a background image, switching between the
 * original and the accompaniment, and scrolls the lyrics character by character. It can record the
 * user's voice over the accompaniment and turn the take into a preview. initData reads the
 * template and fetches the lyric file, and playVideoInfo then plays a cached media file or
 * downloads it through DownloadMediaUtil. The player's PREPARED state starts the lyric messages
 * and, in record mode, the recorder; PLAYBACK_COMPLETED in record mode leads through
 * completedRecord and MixMedia to intoPreview. The flags isRecord, isOriginal, isCanReady and
 * isDownload are shared by the click handlers, the download callbacks and the player listener.
 */
package com.cyvalia.lesson.activity.picfragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dueeeke.videoplayer.player.VideoView
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.OnDownloadListener
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.tool.media.CreatNewMediaUtils
import com.cyvalia.common.tool.media.LrcHandle
import com.cyvalia.common.tool.media.VoiceRecorder
import com.cyvalia.common.util.CommonUtils
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.lesson.R
import kotlinx.android.synthetic.main.activity_karaoke2.*

import java.io.File
import java.io.Serializable

/**
 * 卡拉OK第二版页面：支持原唱/伴唱切换、歌词滚动显示和录音。
 */
class Karaoke2Activity : BaseUploadActivity(), View.OnClickListener {

    /**
     * Message codes for mHandler: INIT_LYRC prepares a lyric line, UPDATE_LYRC moves the highlight
     * by one character, and UPDATE_RECORD refreshes the recording progress bar.
     */
    companion object {
        private val UPDATE_LYRC = 1
        private val INIT_LYRC = 0
        private val UPDATE_RECORD = 3
    }

    /**
     * Local folder for downloaded lyrics and media, set in initData as ONLINELESSON_FILE(context)
     * + saveKey + separator + "karaoke". Every cache lookup and download in this class builds its
     * path from it.
     */
    private var decZipToFile: String? = null
    /**
     * True from the song button until completedRecord or the stop dialog ends the take. It decides
     * whether PREPARED starts the recorder, whether completion mixes or replays, and which
     * back-dialog text is shown.
     */
    private var isRecord = false
    private var saveKey: String? = null
    private var recorder: VoiceRecorder? = null

    /**
     * First entry of the template list; every media, lyric and image URL used here is read from
     * it.
     */
    private var out: TemplateOutList? = null
    /**
     * Read from the player at PREPARED; UPDATE_RECORD divides by it to get a percentage.
     */
    private var videoDuration: Long = 0 // 视频总时长

    /*歌词传过来的*/
    private var mTimeList: List<Int>? = null
    /**
     * Indexed in parallel with mTimeList: line n shows mWords[n] for mTimeList[n] milliseconds,
     * since that value is passed as a message delay.
     */
    private var mWords: List<String>? = null
    /**
     * True when the template has an audioUrl; the player then plays audio over the bgImg
     * thumbnail, and mixing is skipped.
     */
    private var isAudio = false

    /*处理歌词滚动要用的*/
    private var lyrcText: String? = null
    /**
     * lyrcLine is the index into mWords and mTimeList; lyrcTime is the display time of that line
     * in ms.
     */
    private var lyrcLine = 0
    private var lyrcTime = 0

    /**
     * Output handed to the preview: the mixed video in video mode, or the raw voice file in audio
     * mode.
     */
    private var newVideoPath: String? = null // 用来存合成后的视频地址。
    private var lrcFile: File? = null
    private var mIntent: Intent? = null
    /**
     * Chooses which track the play button plays: the original (main URL) when true, the
     * accompaniment otherwise.
     */
    private var isOriginal = true // 默认是原唱

    /**VideoView的状态监听器*/
    private val mOnStateChangeListener = object : VideoView.SimpleOnStateChangeListener() {
        override fun onPlayerStateChanged(playerState: Int) {
        }

        // Drives lyrics and recording from the player state, so both start only once the media is
        // actually prepared.
        override fun onPlayStateChanged(playState: Int) {
            when (playState) {// 播放状态
                VideoView.STATE_PLAYING -> {
                    // 播放中时，显示歌词
                    lvKaraokeText.visibility = View.VISIBLE
                }
                // A pause also discards any recording in progress, because onDestroyAllMedia drops
                // it.
                VideoView.STATE_PAUSED -> {
                    // 暂停时释放所有媒体
                    onDestroyAllMedia()
                }
                VideoView.STATE_PREPARED -> {
                    // 播放器已就绪
                    if (!isAudio) ivKaraokeVideoThumb.visibility = View.GONE
                    lyrcLine = 0
                    currentIndex = lyrcLine
                    videoDuration = karaokeVideoView.duration.toLong()
                    mHandler.sendEmptyMessage(INIT_LYRC)
                    // 开始录音
                    if (isRecord) bigainRecord()
                }
                // In record mode the end of the song ends the take; otherwise the song is started
                // again.
                VideoView.STATE_PLAYBACK_COMPLETED -> {
                    /*视频播放完成，释放重置*/
                    karaokeVideoView.release()
                    if (isRecord) completedRecord() else karaokeVideoView.start()
                }
            }
        }
    }

    /** 根据歌词和时间播放的 Handler */
    private var endIndex: Int = 0
    private var currentIndex: Int = 0

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it may touch views directly. INIT_LYRC trims the next line
        // and hands it to UPDATE_LYRC, which reschedules itself every lyrcTime/endIndex ms until
        // the whole line is highlighted, then goes back to INIT_LYRC with the next index. Example:
        // "Hello" with time 2000 gives endIndex 5 and steps every 400 ms. currentIndex runs from 0
        // to 5, so there are five 400 ms waits, 2000 ms in total, before the next line starts.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                INIT_LYRC -> // 滚动歌词
                    if (lyrcLine < mTimeList!!.size) {
                        // 去掉歌词首尾空白
                        val text = mWords!![lyrcLine]
                        // Trims characters up to ' ' from both ends: i walks forward until a
                        // visible character, then b flips and k walks back. Example: "  ab " ends
                        // with i=2 and k=3, giving "ab"; an all-blank line ends with i>k and gives
                        // an empty string.
                        var k = text.length - 1
                        var b = false
                        var i = 0
                        while (i <= k) {
                            if (text[if (!b) i else k].toInt() <= ' '.toInt()) {
                                if (!b) i++ else k--
                            } else if (!b) {
                                b = true
                            } else break
                        }
                        lyrcText = text.subSequence(i, k + 1).toString()
                        lyrcTime = mTimeList!![lyrcLine]
                        // A blank line is not shown, but its time is still waited out so later
                        // lines keep their timing.
                        if (TextUtils.isEmpty(lyrcText)) {// 为空跳过
                            lyrcLine++
                            this.sendEmptyMessageDelayed(INIT_LYRC, lyrcTime.toLong())
                        } else {
                            endIndex = lyrcText!!.length
                            // 开始逐字显示当前这句歌词
                            this.sendEmptyMessage(UPDATE_LYRC)
                        }
                    } else {
                        // Past the last line the lyric view is cleared and the chain stops until
                        // the next PREPARED.
                        this.removeMessages(INIT_LYRC)
                        lvKaraokeText.text = ""
                    }

                UPDATE_LYRC -> {
                    lvKaraokeText.text = "" + lyrcText
                    lvKaraokeText.updateSpanPosition(0, endIndex, currentIndex)
                    // 计算歌词滚动的速度
                    if (currentIndex < endIndex) {
                        // Integer division: a line whose time is shorter than its length gives a 0
                        // ms delay, and the highlight runs through at once.
                        this.sendEmptyMessageDelayed(UPDATE_LYRC, (lyrcTime / endIndex).toLong())
                        currentIndex++
                    } else {
                        currentIndex = 0
                        lyrcLine++
                        this.sendEmptyMessage(INIT_LYRC)
                        this.removeMessages(UPDATE_LYRC)
                    }
                }

                // Percentage of playback plus one, for example 30000 of 60000 ms gives 51. It
                // stops rescheduling as soon as recording ends or the player stops playing.
                UPDATE_RECORD -> // 更新调用录音的进度条时间
                    if (isRecord && karaokeVideoView.isPlaying) {
                        val pro = (karaokeVideoView.currentPosition * 100 / videoDuration) + 1
                        rpKaraokeProgress.progress = pro.toInt()
                        this.sendEmptyMessageDelayed(UPDATE_RECORD, 500)
                    }
            }
        }
    }

    override fun onBindLayout(): Int = R.layout.activity_karaoke2

    /**
     * Uses a 500 dp design width on screens matched by is34_25Rate.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.is34_25Rate()) /*是略宽屏幕*/
            500f else super.getSizeInDp()
    }

    /**
     * Keeps the screen on for the whole song, since the user may not touch the screen while
     * singing.
     */
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        request = lelCommonRequest.getInstance()
        initListener()
        ivKaraokeBack.setOnClickListener(this)
        ivKaraokePlayBtn.setOnClickListener(this)
        ivKaraokeSongBtn.setOnClickListener(this)
    }

    /**
     * Without the moduleCode extra or a first entry the screen stays idle; an empty list shows an
     * error and closes. decZipToFile must be set before getLrcText, because playVideoInfo builds
     * every local path from it.
     */
    override fun initData() {
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        if (queryTemplateOut == null) return
        val list = queryTemplateOut!!.list
        if (list == null || list.size == 0) {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            finish()
            return
        }
        out = list[0]
        if (out == null) return

        saveKey = queryTemplateOut!!.keyPath


        // Audio mode shows bgImg and hides the video surface. Video mode shows a placeholder that
        // PREPARED hides.
        isAudio = out!!.audioUrl != null
        if (isAudio) { // 说明是音频
            ivKaraokeVideoThumb.visibility = View.VISIBLE
            karaokeVideoView.visibility = View.GONE
            Glide.with(this).load(out!!.bgImg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.karaokezhanweitu)
                    .error(R.mipmap.karaokezhanweitu)
                    .into(ivKaraokeVideoThumb)
        } else {
            ivKaraokeVideoThumb.visibility = View.VISIBLE
            ivKaraokeVideoThumb.setImageResource(R.mipmap.karaokezhanweitu)
        }


        /*监听视频状态*/
        karaokeVideoView.addOnStateChangeListener(mOnStateChangeListener)
        // 根据给定的值设置默认的歌词大小和歌词颜色
        lvKaraokeText.setDefaultSize(25, true)
        lvKaraokeText.setCurrentSize(25, true)
        lvKaraokeText.setDefaultColor(Color.parseColor("#ffffff"))
        lvKaraokeText.setCurrentColor(Color.parseColor("#ff0000"))
        // Empty lists make loadLrcFile parse the lyric file on its first call.
        mTimeList = ArrayList()
        mWords = ArrayList()

        // 获取解压后的地址
        decZipToFile = lelConsts.ONLINELESSON_FILE(context) + saveKey + File.separator + "karaoke"
        // 获取歌词
        getLrcText()

        // 初始化录音
        recorder = VoiceRecorder()
        // 初始化合成相关
        videoUtils = CreatNewMediaUtils()

        // 设置原唱/伴唱按钮图标
        setImageData()

        // Templates with staus 2 are reported through StringTUtils.ReportReadInformation on open.
        if (queryTemplateOut!!.staus == 2) {
            StringTUtils.ReportReadInformation(queryTemplateOut, context)
        }

    }


    /**
     * Sets mouth_1 for the original and mouth_0 for the accompaniment.
     */
    private fun setImageData() {
        if (!isOriginal) {
            ivKaraokePlayBtn.setImageResource(com.cyvalia.common.R.drawable.ic_karaoke_mouth_0)
        } else {
            ivKaraokePlayBtn.setImageResource(com.cyvalia.common.R.drawable.ic_karaoke_mouth_1)
        }
    }


    /*是否正在下载*/
    var isDownload = false

    override fun onClick(v: View?) {
        when (v?.id) {
            // Back is ignored during a download; otherwise a confirm dialog offers to exit, with a
            // different message while recording.
            R.id.ivKaraokeBack -> {
                if (isDownload) {
                    return
                }
                if (isRecord) {
                    dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content_recording), getString(com.cyvalia.common.R.string.exit))
                } else {
                    dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content), getString(com.cyvalia.common.R.string.exit))
                }
            }
            R.id.ivKaraokePlayBtn -> clickAudioPermissions {
                // Outside a take, a stray recording is dropped, and switching is refused while in
                // record mode.
                if (!isRecord && recorder!!.isRecording) recorder!!.discardRecording()
                if (isRecord) {
                    toast(getString(com.cyvalia.common.R.string.karaoke_tip_reacording))
                    return@clickAudioPermissions
                }

                // The icon is picked for the state after the toggle: leaving the original shows
                // mouth_0, as setImageData does for the accompaniment.
                if (isOriginal) {
                    ivKaraokePlayBtn.setImageResource(com.cyvalia.common.R.drawable.ic_karaoke_mouth_0)
                } else {
                    ivKaraokePlayBtn.setImageResource(com.cyvalia.common.R.drawable.ic_karaoke_mouth_1)
                }
                isOriginal = !isOriginal
                playVideoInfo(false)
            }
            // Starting is refused while isCanReady is false, which means the accompaniment is
            // still loading in the background. The recorder itself starts later, when the
            // accompaniment reaches PREPARED.
            R.id.ivKaraokeSongBtn -> clickAudioPermissions {
                when {
                    isRecord -> dialogCloseRecord(false, getString(com.cyvalia.common.R.string.karaoke_dialog_content_stop_record), getString(com.cyvalia.common.R.string.karaoke_stop))
                    !isCanReady -> toast(getString(com.cyvalia.common.R.string.shipinchushihuazhong))
                    else -> {
                        isRecord = true
                        // 录音时播放伴奏
                        playVideoInfo(true)
                        resetRecordUi()
                    }
                }
            }
        }

    }

    /**获取歌词并显示*/
    private fun getLrcText() {
        // Without a lyric URL the lyric panel is hidden and playback starts right away.
        if (TextUtils.isEmpty(out!!.lyricUrl)) {
            // 播放视频
            playVideoInfo(false)
            cvKaraokeTextBg.visibility = View.GONE
        } else {
            // 获取歌词的路径
            val fileName: String = out!!.lyricUrl.run {
                // The lyric file is cached under the last path segment of its URL. An existing
                // file is reused; otherwise it is downloaded. On failure playback still starts,
                // and lrcFile stays null so no lyrics are shown.
                this.substring(this.lastIndexOf("/") + 1, this.length)
            }
            val lyricPath = "$decZipToFile/$fileName"

            if (StringTUtils.fileIsExists(lyricPath)) {
                lrcFile = File(lyricPath)
                playVideoInfo(false)
            } else {
                showLoading()
                request!!.download(out!!.lyricUrl, decZipToFile, fileName, object : OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        isDownload = false
                        hideLoading()
                        lrcFile = file
                        playVideoInfo(false)
                    }

                    override fun onDownloading(progress: Int) {
                        isDownload = true
                    }

                    override fun onDownloadFailed(e: Exception) {
                        isDownload = false
                        hideLoading()
                        playVideoInfo(false)
                    }
                })
            }
        }
    }

    /**
     * 设置播放器的视频地址，同时设置播放器的配置
     *
     * @param clickRecord 是否点击了录制控件
     */
    private fun playVideoInfo(clickRecord: Boolean) {
        // Clears pending lyric and progress messages before loading, so old lines do not run
        // against the new playback. loadLrcFile itself parses only once.
        if (this.lrcFile != null) {
            // 初始化歌词（避免歌词问题）
            resetMessageHandler()
            loadLrcFile()
        }

        // 判断播放器是不是还有视频在播放
        if (karaokeVideoView.isPlaying) karaokeVideoView.release()

        val mainUrl: String
        val mainDownloadUrl: String
        val backUrl: String
        val backDownloadUrl: String
        if (isAudio) {
            mainUrl = out!!.audioUrl
            mainDownloadUrl = out!!.audioUrl
            // ⚠️如果伴唱地址是空，就只用原声在里面
            if (TextUtils.isEmpty(out!!.secondAudioUrl)) {
                backUrl = out!!.audioUrl
                backDownloadUrl = out!!.audioUrl
            } else {
                backUrl = out!!.secondAudioUrl
                backDownloadUrl = out!!.secondAudioUrl
            }
        } else {
            mainUrl = out!!.videoUrl
            mainDownloadUrl = out!!.videoUrl
            // ⚠️如果伴唱地址是空，就只用原声在里面
            if (TextUtils.isEmpty(out!!.secondVideoUrl)) {
                backUrl = out!!.videoUrl
                backDownloadUrl = out!!.videoUrl
            } else {
                backUrl = out!!.secondVideoUrl
                backDownloadUrl = out!!.secondVideoUrl
            }
        }
        // 获取音频名称
        val mainUrlName = mainUrl.substring(mainUrl.lastIndexOf("/") + 1)
        // 获取背景音名称
        val backUrlName = backUrl.substring(backUrl.lastIndexOf("/") + 1)
        // 获取音频路径
        val mainUrlPath = "$decZipToFile/$mainUrlName"
        // 获取背景音路径
        val backUrlPath = "$decZipToFile/$backUrlName"
        // Recording always plays the accompaniment. Otherwise isOriginal picks the original or the
        // accompaniment. A missing file is downloaded and played when it finishes.
        when { // 根据情况判断需要播哪首音乐
        // 开始录制的话，就直接播放背景音乐
            clickRecord -> {
                // 判断有没有背景音乐的文件，有的话就直接播伴奏
                if (StringTUtils.fileIsExists(backUrlPath)) {
                    karaokeVideoView.setUrl("file://$backUrlPath")
                    karaokeVideoView.start()
                } else // 如果没有，就去下载伴奏
                    DownloadMediaUtil(backDownloadUrl, backUrlName, false, 1, backUrlPath)
            }
        // 点击播放按钮，播放的是原唱
            isOriginal -> {
                // 判断有没有原唱的文件，有的话就直接播放原唱
                if (StringTUtils.fileIsExists(mainUrlPath)) {
                    karaokeVideoView.setUrl("file://$mainUrlPath")
                    karaokeVideoView.start()
                } else {// 如果没有找到原唱，在后台下载伴奏，同时下载原唱
                    // If the accompaniment is missing too, it is fetched silently (type 0), and
                    // recording is blocked until that download ends. Meanwhile the original is
                    // downloaded with progress and played.
                    if (!StringTUtils.fileIsExists(backUrlPath)) {
                        // 如果没有背景音，就得等着所有的下载完成，才能让点击录制
                        isCanReady = false
                        DownloadMediaUtil(backDownloadUrl, backUrlName, false, 0, backUrlPath)
                    }
                    DownloadMediaUtil(mainDownloadUrl, mainUrlName, true, -1, mainUrlPath)
                }
            }
        // 点击播放按钮，播放的是伴唱
            else -> {
                // 判断有没有背景音乐的文件，有的话就直接播伴奏
                if (StringTUtils.fileIsExists(backUrlPath)) {
                    karaokeVideoView.setUrl("file://$backUrlPath")
                    karaokeVideoView.start()
                } else  // 如果没有，就去下载伴奏
                    DownloadMediaUtil(backDownloadUrl, backUrlName, false, 1, backUrlPath)
            }
        }

    }

    /*伴奏是否已就绪，可以开始录制*/
    private var isCanReady = true

    /**
     * 下载音频或视频资源
     *
     * @param downloadUrl 下载地址
     * @param name        保存的文件名
     * @param isFirst     是否为原唱资源，下载完成后直接播放
     * @param loadTyple   0 为后台下载伴奏（完成后允许录制），1 为下载伴奏后播放，2 为下载后合成
     * @param audioPath   本地保存路径，下载失败时删除
     */
    private fun DownloadMediaUtil(downloadUrl: String, name: String, isFirst: Boolean, loadTyple: Int, audioPath: String) {
        // loadTyple 0 runs without the progress panel. The original, type 1 and type 2 show it,
        // passing 0, 1 or 2 as the last argument at start, on progress and at the end. Each
        // outcome is then routed by isFirst and loadTyple.
        if (isFirst) {
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0)
        } else if (loadTyple == 1) {
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0)
        } else if (loadTyple == 2) {
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0)
        }
        request!!.download(downloadUrl, decZipToFile, name, object : OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                if (isFirst) {
                    isDownload = false
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                    // A zero-length download is not handed to the player.
                    if (file.length() == 0L) return
                    karaokeVideoView.setUrl("file://${file.absolutePath}")
                    karaokeVideoView.start()
                } else {
                    when (loadTyple) {
                        1 -> {
                            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                            karaokeVideoView.setUrl("file://" + file.absolutePath)
                            karaokeVideoView.start()
                        }
                        2 -> {
                            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                            // Type 2 is the media needed to mix a finished recording, so mixing
                            // continues once it arrives.
                            this@Karaoke2Activity.MixMedia(name)
                        }
                        0 -> this@Karaoke2Activity.isCanReady = true
                    }
                }
            }

            override fun onDownloading(progress: Int) {
                if (isFirst) {
                    isDownload = true
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1)
                } else {
                    when (loadTyple) {
                        1 -> DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1)
                        2 -> DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1)
                    }
                }
            }

            // Deletes the file left at audioPath so a later fileIsExists check does not treat it
            // as cached. A failed type 0 download still sets isCanReady, so the record button does
            // not stay locked.
            override fun onDownloadFailed(e: Exception) {
                val file = File(audioPath)
                if (file.exists()) // 删除文件
                    if (file.isFile) {
                        file.delete()
                    }

                if (isFirst) {
                    isDownload = false
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)

                } else {
                    when (loadTyple) {
                        1 -> DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                        2 -> DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2)
                        0 -> this@Karaoke2Activity.isCanReady = true
                    }
                }
            }
        })
    }

    /**
     * Parses only while mWords is empty. A lyric file with no lines is parsed again on every call,
     * and the panel is made invisible.
     */
    private fun loadLrcFile() {
        /*只处理一次*/
        if (mWords!!.isEmpty()) {
            val handle = LrcHandle()
            handle.readLRC(this@Karaoke2Activity.lrcFile!!.absolutePath)
            mWords = handle.words as List<String>
            mTimeList = handle.time as List<Int>
            cvKaraokeTextBg.visibility = if (mWords!!.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }


    /** ------ 录音相关的 ----- */
    private fun bigainRecord() {
        mHandler.sendEmptyMessage(UPDATE_RECORD)
        if (!CommonUtils.isSdcardExist()) {
            toast(getString(com.cyvalia.common.R.string.msg_error_record_low_memory))
            return
        }

        try {
            recorder?.isCustomNamingFile(true, "${this.saveKey}_Record")
            recorder?.startRecording(context)
        } catch (e: Exception) {
            e.printStackTrace()
            if (this.recorder!!.isRecording) {
                this.recorder!!.discardRecording()
            }
            toast(this.getString(com.cyvalia.common.R.string.msg_error_record))
        }
    }

    /**
     * Leaves record mode and stops the recorder. 401 means no record permission, a value above 0
     * means a voice was captured, and any other value ends silently. Mixing uses the
     * accompaniment, or the main media when there is none, and downloads it as type 2 when it is
     * not cached.
     */
    private fun completedRecord() {
        this.isRecord = false
        resetMessageHandler()
        resetRecordUi()
        // 结束录音
        val stopRecodings = recorder!!.stopRecodings()
        when {
        // 没有录音权限
            stopRecodings == 401 -> toast(this.getString(com.cyvalia.common.R.string.msg_error_record_no_authority))
        // 大于0 代表有声音录入
            stopRecodings > 0 -> {
                var mVideoUrl: String? = if (isAudio) out!!.secondAudioUrl else out!!.secondVideoUrl
                if (TextUtils.isEmpty(mVideoUrl)) mVideoUrl = if (isAudio) out!!.audioUrl else out!!.videoUrl
                val videoName = mVideoUrl!!.substring(mVideoUrl.lastIndexOf("/") + 1)
                val videoPath = "$decZipToFile/$videoName"

                if (StringTUtils.fileIsExists(videoPath)) {
                    MixMedia(videoName)
                } else {
                    DownloadMediaUtil(mVideoUrl, videoName, false, 2, videoPath)
                }
            }
        }
    }

    private var videoUtils: CreatNewMediaUtils? = null

    /**
     * 合并视频文件
     *
     * @param mediaName 合成的原声音
     */
    fun MixMedia(mediaName: String) {
        // 录音的文件地址
        val mVoiceFilePath = recorder!!.voiceFilePath
        newVideoPath = "${decZipToFile}mix_$mediaName"
        val videoPath = "${decZipToFile}/$mediaName"
        val newVideo = File(newVideoPath)
        if (newVideo.exists() && newVideo.isFile) newVideo.delete()

        showLoading()
        if (isAudio) {
            if (File(mVoiceFilePath).length() != 0L) { // 不是0 才跳转
                LogUtil.e("KaraokeActivity_TAG", "录音地址：$mVoiceFilePath")
                newVideoPath = mVoiceFilePath
                intoPreview()
            } else {
                dismissLoading()
                toast(getString(com.cyvalia.common.R.string.msg_error_compose))
            }
        } else {
            videoUtils!!.SynthesisVideo(videoPath, mVoiceFilePath, newVideoPath, object : CreatNewMediaUtils.OnEditVideoCallBack {
                override fun EditVideoCallBackSuccess() {
                    LogUtil.e("KARAOKE_FFmpeg", "合成成功：")
                    dismissLoading()
                    intoPreview()
                }

                override fun EditVideoCallBackError() {
                    dismissLoading()
                    toast(getString(com.cyvalia.common.R.string.msg_error_compose))
                }
            })
        }
    }

    /**
     * isExit true stops all media and closes the screen. false stops only the take: it leaves
     * record mode, clears messages, restores the button and replays in the current original or
     * accompaniment mode. Either way the dialog is dismissed.
     */
    private fun dialogCloseRecord(isExit: Boolean, content: String, btnName: String) {
        val text = CommomDialogText(context, com.cyvalia.common.R.style.dialog, content) { dialog, isPositive ->
            if (isPositive) {
                if (isExit) {
                    onDestroyAllMedia()
                    finish()
                } else {
                    isRecord = false
                    resetMessageHandler()
                    resetRecordUi()
                    if (karaokeVideoView.isPlaying) karaokeVideoView.release()
                    playVideoInfo(false)
                }
            }
            dialog.dismiss()
        }

        text.setNegativeButton(getString(com.cyvalia.common.R.string.cancel))
        text.setPositiveButton(btnName)
        text.show()
    }


    /**
     * Packs the template id, output path and background image into ShareInfoData for
     * Karaoke2PreviewActivity. For a stage with a non-empty stageId and starNum 0, the star
     * animation plays instead, with 0 stars when totalStarsNum is 1 and totalStarsNum otherwise,
     * and the preview is not started here. In all other cases the preview opens and this screen
     * closes.
     */
    private fun intoPreview() {
        val data = ShareInfoData()
        data.moduleCode = queryTemplateOut?.moduleId
        data.videoPath = newVideoPath
        data.imgUrl = out!!.bgImg

        mIntent = Intent(context, Karaoke2PreviewActivity::class.java)
        mIntent!!.putExtra("KaraokePreviewData", data as Serializable)
        intent.putExtra("unit", queryTemplateOut!!.unitName)
        intent.putExtra("model", queryTemplateOut!!.queryTempTitle)

        if (queryTemplateOut != null && !TextUtils.isEmpty(queryTemplateOut?.stageId)) {
            if (queryTemplateOut?.starNum == 0) {
                if (queryTemplateOut?.totalStarsNum == 1) {
                    startPlayStarAnimation(0);
                } else {
                    if (queryTemplateOut != null) {
                        startPlayStarAnimation(queryTemplateOut!!.totalStarsNum);
                    }
                }

            } else {
                startActivity(mIntent)
                finish()
            }

        } else {
            startActivity(mIntent)
            finish()
        }
    }


    /**
     * Shows the progress bar and the stop icon in record mode, and hides the bar with the song
     * icon otherwise.
     */
    private fun resetRecordUi() {
        if (isRecord) {
            rpKaraokeProgress.visibility = View.VISIBLE
            ivKaraokeSongBtn.setImageResource(com.cyvalia.common.R.drawable.ic_karaoke_stop)
        } else {
            rpKaraokeProgress.visibility = View.GONE
            ivKaraokeSongBtn.setImageResource(com.cyvalia.common.R.drawable.ic_karaoke_song)
        }
    }

    /**
     * Removes all three message types, so no lyric or progress step from an earlier playback runs
     * after a switch, stop or exit.
     */
    private fun resetMessageHandler() {
        if (mHandler == null) return
        // 重置当前录音和歌词
        lvKaraokeText.text = ""
        mHandler.removeMessages(UPDATE_LYRC)
        mHandler.removeMessages(INIT_LYRC)
        mHandler.removeMessages(UPDATE_RECORD)
    }

    /**
     * Shared by pause, exit and onDestroy. It stops lyrics, pauses and releases the player, and
     * discards any recording in progress instead of saving it.
     */
    private fun onDestroyAllMedia() {
        resetMessageHandler()
        if (karaokeVideoView != null) {
            if (karaokeVideoView.isPlaying) karaokeVideoView.pause()
            karaokeVideoView.release()
        }

        if (recorder?.isRecording == true) {
            recorder!!.discardRecordings()
            isRecord = false
            resetRecordUi()
        }
    }


    override fun onDestroy() {
        onDestroyAllMedia()
        super.onDestroy()
    }

    /**
     * Same behaviour as the on-screen back button: blocked during downloads, otherwise confirmed
     * through the exit dialog.
     */
    override fun onBackPressed() {
        if (isDownload) {
            return
        }
        if (isRecord) {
            dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content_recording), getString(com.cyvalia.common.R.string.exit))
        } else {
            dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content), getString(com.cyvalia.common.R.string.exit))
        }
    }

    /**
     * Both return true to enable the base class's Lottie loading view and star animation for this
     * screen.
     */
    override fun addLottieLoading(): Boolean {
        return true
    }

    override fun addStarAnimation(): Boolean {
        return true
    }
}
