/*
 * Runs a picture-dubbing exercise for one template item chosen by the intent. It lists story lines
 * with images and plays each line's original audio. It records the learner reading a line through
 * OralUtil, then scores and colors that reading. At the end it uploads every recording and posts a
 * share request. Selection, playback and recording share mutable state (adapterPosition,
 * storyChild, isRecord, isOriginalSound), and mHandler steps them in 100 ms ticks on the main
 * looper. Scores and recording paths for each line are kept in a local FunDubbing4Story table
 * keyed by pathKey, so a later visit can resume, and initData must run first because it builds the
 * paths and list everything else relies on.
 */
package com.cyvalia.lesson.activity.picfragment

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper
import com.cyvalia.api.entity.db.FunDubbing4Story
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.entity.share.AddImgDubShareBean
import com.cyvalia.api.entity.share.BackImageUrl
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.getLocalPath
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.tool.media.CreatNewMediaUtils
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.ImageDubbingAdapter
import com.tencent.taisdk.TAIOralEvaluationRet

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.File
import java.io.Serializable

import kotlin.math.max

import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class ImageDubbingActivity : BaseUploadActivity(), View.OnClickListener {
    /**
     * Message codes for mHandler, not durations: 1 polls playback progress, 2 plays back the fresh
     * recording.
     */
    private val START_PLAYVOICE = 1
    private val START_PLAYVOICE_STAUS = 2
    /**
     * Message code 0 drives the recording countdown; DETLY_TIME (5) is the message code that
     * starts a recording, not a delay.
     */
    private var START_RECORD_TIME = 0
    private val DETLY_TIME = 5
    private var out: TemplateOutList? = null
    private var isRecord = false
    /**
     * Length reported by the player for the current clip, used as the divisor for the playback
     * percent under START_PLAYVOICE.
     */
    private var duration = 0
    /**
     * Holds keyPath_pos; it names the recording folder and prefixes every database key for this
     * template item.
     */
    private var pathKey: String? = null
    private var pathVoice: String? = null
    private lateinit var oralUtil: OralUtil
    private var evaText: String? = null
    private var mediaUtils: CreatNewMediaUtils? = null
    private var pos = 0
    /**
     * adapterPosition is the selected row; lastPosition is the row whose audio may still be
     * flagged as playing, which resetPlayStuas clears.
     */
    private var adapterPosition = -1
    private var lastPosition = -1
    private var childList: List<StoryChildList>? = null
    private var mAdapter: ImageDubbingAdapter? = null
    private var common: AudioPlayCommon? = null
    private var storyChild: StoryChildList? = null
    /**
     * Evaluation window in milliseconds, set by playRecord; the countdown stops after
     * timeTotal/100 ticks.
     */
    private var timeTotal = 0
    /**
     * Number of 100 ms ticks elapsed in the current recording.
     */
    private var recordIndex = 0
    private var recordAudioPath: String? = null
    var screenWidth = 0
    var screenHeight = 0
    /**
     * True while the line's original audioUrl plays, false while a learner recording plays; it
     * decides whether isPlayVoice is set and whether the overlay shows under DETLY_TIME.
     */
    private var isOriginalSound: Boolean = true
    private var mHelper: ExoMediaSourceHelper? = null

    override fun onBindLayout() = R.layout.activity_image_dubbing


    /**
     * Builds the player, evaluator and media helpers that initData and the click paths use;
     * lastPosition starts at -1, like adapterPosition.
     */
    override fun initView() {
        mHelper = ExoMediaSourceHelper.getInstance(this as Context)
        lastPosition = adapterPosition
        oralUtil = OralUtil.getInstance(this as Context)
        mediaUtils = CreatNewMediaUtils()
        common = AudioPlayCommon(context)
        screenHeight = this.resources.displayMetrics.heightPixels
        screenWidth = this.resources.displayMetrics.widthPixels
    }

    override fun initData() {
        queryTemplateOut = this.intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        pos = this.intent.getIntExtra("pos", 0)
        // Example: keyPath "k1" with pos 3 gives pathKey "k1_3", so recordings land in the
        // recordAudio folder under .../LEPStudentPath_Dubbing/k1_3/, each named <row>ise.mp3.
        pathKey = queryTemplateOut!!.keyPath + "_" + pos
        pathVoice = (this as Context).getLocalPath() + "LEPStudentPath_Dubbing" + File.separator + pathKey + File.separator
        recordAudioPath = "$pathVoice/recordAudio" + File.separator
        if (queryTemplateOut == null) {
            return
        }
        out = queryTemplateOut!!.list[pos]
        if (out == null) {
            return
        }
        childList = out!!.childList
        // A stored row whose funDubbingTag matches pathKey means an earlier session saved results,
        // so the dialog offers to restore them. Its callback fires on a later tap, after
        // setAdapter below has created mAdapter.
        if (ConfigApplication.getInstance().dbVideoInstance.FunDubbing4StoryDao().findtag(pathKey.toString()) != null) {
            dialogContinue()
        }
        setAdapter()
        findViewById<TextView>(R.id.tvTitle).text = out!!.cnName

        // Selects and plays the first line so the screen opens on content; childList must be
        // non-empty here.
        clickItem(0)
        setListener()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Replays the learner's own recording, only for the selected row and only once that
            // row has a voicePath.
            R.id.ivStoryDubbPlayRecordBtn -> {
                clickAudioPermissions {
                    if (isRecord) return@clickAudioPermissions
                    val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                        mAdapter?.let {
                            if (position == it.selectIndex &&
                                !TextUtils.isEmpty(storyChild!!.voicePath)) {
                                isOriginalSound = false
                                if (common!!.isMediaPlaying) common!!.setMediaPlayStop()
                                common!!.PlayMedia(storyChild!!.voicePath, false)
                            }
                        }
                }
            }
            // Switching rows is refused while recording, because the file name, the score and the
            // saved key are all taken from adapterPosition.
            R.id.v_parent -> {
                clickAudioPermissions {
                    var position = v.getTag(com.cyvalia.common.R.id.position) as Int
                    if (isRecord){
                        (this as Context).toast(getString(com.cyvalia.common.R.string.msg_audio_recording))
                        return@clickAudioPermissions
                    }
                    clickItem(position)
                }
            }
            // Starts recording for the selected row. Pending playback ticks are cancelled and
            // DETLY_TIME is posted 100 ms later, where the handler stops playback and calls
            // playRecord.
            R.id.ivStoryDubbRecordBtn -> {
                clickAudioPermissions {
                    if (isRecord) return@clickAudioPermissions
                    val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                    mAdapter?.let {
                        if (position == it.selectIndex) {
                            mHandler.removeMessages(START_PLAYVOICE_STAUS)
                            mHandler.removeMessages(START_PLAYVOICE)
                            mHandler.sendEmptyMessageDelayed(DETLY_TIME, 100)
                        }
                    }
                }
            }
        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<XCRoundProgressBar>(R.id.conProgress).setOnClickListener {
            // Tapping the progress ring ends recording early; the tick is removed so the countdown
            // does not call stopRecord a second time.
            stopRecord()
            mHandler.removeMessages(START_RECORD_TIME)
        }
        // The recording overlay consumes every touch, so rows and buttons under it cannot be
        // pressed mid-recording.
        findViewById<RelativeLayout>(R.id.rlRecording).setOnTouchListener { _: View?, _: MotionEvent? -> true }
        common!!.setOnAudioPlayInterface(object : AudioPlayInterface {
            override fun setPlayOnPrepared() {
                // Audio that becomes ready while recording is stopped at once, so it does not play
                // over the microphone.
                if (isRecord) {
                    common!!.setMediaPlayStop()
                    return
                }
                duration = common!!.mediaTotalTime
                // Only a learner recording marks the row as playing; the original line audio
                // leaves isPlayVoice untouched.
                if (!isOriginalSound){
                    storyChild!!.isPlayVoice = true
                }
                findViewById<XCRoundProgressBar>(R.id.conProgress).progress = 0
                mAdapter!!.setData(adapterPosition, storyChild!!)
                // Begins the 100 ms progress polling handled under START_PLAYVOICE.
                mHandler.sendEmptyMessage(START_PLAYVOICE)
            }

            override fun setPlayOnCompletion() {
                storyChild!!.isPlayVoice = false
                mAdapter!!.setData(adapterPosition, storyChild!!)
            }
        })
    }

    private fun setAdapter() {
        if (childList == null) {
            return
        }
        // The adapter, layout manager and footer are set up only once; later calls just replace
        // the data.
        if (mAdapter == null) {
            mAdapter = ImageDubbingAdapter(this, R.layout.item_iamge_dubbing)
            val mLayoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
            findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
            // Inflated against the RecyclerView's parent to get layout params without attaching,
            // then added as the adapter's footer.
            val foot = layoutInflater.inflate(
                R.layout.item_image_dubbing_foot, findViewById<RecyclerView>(R.id.recyclerView).parent
                    as ViewGroup, false
            )
            foot.setOnClickListener {
                // Submission is blocked if any row's component11() is empty, so the upload starts
                // only when every row passes this check.
                for (i in childList!!.indices){
                    if (TextUtils.isEmpty(childList!![i].component11())){
                        (this as Context).toast(getString(com.cyvalia.common.R.string.msg_error_no_dubbing))
                        return@setOnClickListener
                    }
                }
                showLoading()
                postAutoResult()
            }
            mAdapter!!.addFooterView(foot)
            mAdapter!!.setNewData(childList)
            return
        }
        mAdapter!!.setNewData(childList)
    }

    /**
     * 开始识别
     */
    private fun playRecord(storyChild: StoryChildList) {
        evaText = storyChild.enName
        val evaTime: Int = if (storyChild.startSecond == 0) {
            var tag = evaText
            var time = 1
            while (tag!!.contains(" ")) {
                tag = tag.substring(tag.indexOf(" ") + 1)
                time++
            }
            time * 1000
        } else {
            storyChild.startSecond * 1000
        }
        timeTotal = evaTime + 5 * 1000
        val logBean = ErrorLocalLog(
            bookId = queryTemplateOut?.boolI.toString(),
            unitCode = queryTemplateOut?.unitId.toString(),
            moduleCode = queryTemplateOut?.moduleCode,
            word = this.evaText
        )
        // The take is written to recordAudioPath as <adapterPosition>ise.mp3, the same name
        // setStarShow stores and START_PLAYVOICE_STAUS plays back.
        oralUtil.setOralUtil(2, this.evaText, timeTotal,
            logBean.toString(), recordAudioPath,
            adapterPosition.toString() + "ise.mp3",
            object : OralUtil.OnOralCallBack{
                override fun onStart() {
                    isRecord = true
                    // Removes the row's previous take before the new one is written.
                    Utils.deleteDir(File(recordAudioPath.plus(adapterPosition).plus("ise.mp3")))
                    recordIndex = 0
                    findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.VISIBLE
                    // Starts the countdown ticks that drive the progress ring and the automatic
                    // stop.
                    mHandler.sendEmptyMessage(START_RECORD_TIME)
                }

                override fun onRecording(volume: Int) {
                    // Switches to the UI thread before touching views; the volume is scaled by 10
                    // for both wave views.
                    runOnUiThread {
                        findViewById<VoiceLineView>(R.id.voiceLine1).setVolume(volume * 10)
                        findViewById<VoiceLineView>(R.id.voiceLine2).setVolume(volume * 10)
                    }
                }

                override fun onResult(result: TAIOralEvaluationRet?) {
                    findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.GONE
                    isRecord = false
                    // A missing result or a suggested score of 0 only shows a message; nothing is
                    // saved and the row keeps its old score.
                    if (result == null){
                        (this@ImageDubbingActivity as Context).toast(
                            getString(com.cyvalia.common.R.string.msg_error_testing_result_empty))
                        return
                    }
                    if (result.suggestedScore.toInt() == 0){
                        (this@ImageDubbingActivity as Context).toast(
                            getString(com.cyvalia.common.R.string.msg_error_testing_low_score))
                        return
                    }
                    setStarShow(result, storyChild)
                }

                // Errors clear the recording flag and the overlay and hide any loading indicator,
                // but leave the row's data as it was.
                override fun onError(info: String?, dataError: Boolean) {
                    isRecord = false
                    hideLoading()
                    (this@ImageDubbingActivity as Context).toast(getString(R.string.read_deil_vertical_test_renew))
                    findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.GONE

                }
            })
    }

    //标星显示
    private fun setStarShow(result: TAIOralEvaluationRet, storyChild: StoryChildList) {
        // Sub-scores below 0 are clamped to 0; the overall score is stored as reported.
        storyChild.score = result.suggestedScore.toInt()
        storyChild.precise = max(result.pronAccuracy.toInt(), 0)
        storyChild.fluent = max(result.pronFluency.toInt(), 0)
        storyChild.comp = max(result.pronCompletion.toInt(), 0)
        // tag is the lowercased line used for matching, and showTag is the original-case copy cut
        // at the same offsets, which stays aligned as long as lowercasing keeps the length.
        var tag = storyChild.enName!!.toLowerCase()
        var showTag: String? = storyChild.enName
        val list = ArrayList<String>()
        if (result.words != null) {
            for (w in result.words) {
                if (tag.contains(w.word)) {
                    val index = tag.indexOf(w.word)
                    if (index > 0) {
                        val preShow = showTag!!.substring(0, index)
                        list.add("<font color=#31362b>$preShow</font>")
                        tag = tag.substring(index, tag.length)
                        showTag = showTag.substring(index, showTag.length)
                    }
                    val bStr = w.word
                    val lastShow = showTag!!.substring(0, bStr.length)
                    tag = tag.substringAfter(w.word)
                    showTag = showTag.substring(bStr.length, showTag.length)
                    // Accuracy under 60 gets one color, over 80 another, and 60 to 80 inclusive
                    // the plain text color.
                    if (w.pronAccuracy < 60.0) {
                        list.add("<font color=#eb0c16>$lastShow</font>")
                    } else if (w.pronAccuracy > 80.0) {
                        list.add("<font color=#2fc102>$lastShow</font>")
                    } else {
                        list.add("<font color=#31362b>$lastShow</font>")
                    }
                }
            }
        }
        // Any text after the last matched word is appended in the plain color.
        if (tag.isNotEmpty() || !showTag.isNullOrEmpty()) {
            list.add("<font color=#31362b>$showTag</font>")
        }
        val sb = StringBuilder()
        for (b in list) {
            sb.append(b)
        }
        storyChild.spannableStringFun = sb.toString()
        mAdapter!!.setData(adapterPosition, storyChild)
        //保存到数据库
        val study = FunDubbing4Story()
        study.apply {
            moduleCode = "$pathKey$adapterPosition"
            score = storyChild.score
            precise = storyChild.precise
            fluent = storyChild.fluent
            comp = storyChild.comp
            locationPtah = "$recordAudioPath${adapterPosition}ise.mp3"
            this.tag = "${pathKey}_${adapterPosition}"
            createTime = System.currentTimeMillis()
            spannableString = sb.toString()
            funDubbingTag = pathKey.toString()
        }
        saveDB(study)
        // After 500 ms the new recording file is looked up and played back.
        mHandler.sendEmptyMessageDelayed(START_PLAYVOICE_STAUS, 500)
    }

    /**
     * All timing runs on the main looper. The when compares msg.what against the field values, so
     * codes 0, 1, 2 and 5 must stay distinct.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            when(what) {
                // Progress is elapsed time over timeTotal as a percent: recordIndex 40 with
                // timeTotal 8000 gives 40*10000/8000 = 50.
                START_RECORD_TIME -> {
                    runOnUiThread {
                        findViewById<XCRoundProgressBar>(R.id.conProgress)?.progress =
                            recordIndex * 100 * 100 / timeTotal
                    }
                    // With timeTotal 8000 the limit is 80, so recording stops on the 81st tick,
                    // about 8.1 s in.
                    if (recordIndex > timeTotal / 100) {
                        stopRecord()
                        removeMessages(START_RECORD_TIME)
                    } else {
                        // The tick count is pushed to the row as indexSecond and redrawn on every
                        // tick.
                        storyChild!!.indexSecond = recordIndex
                        storyChild?.let { mAdapter!!.setData(adapterPosition, it) }
                        recordIndex++
                        sendEmptyMessageDelayed(START_RECORD_TIME, 100)
                    }
                }
                DETLY_TIME -> {
                    // The overlay is shown up front only when isOriginalSound is false; onStart
                    // shows it in every case once the evaluator starts.
                    if (!isOriginalSound){
                        findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.VISIBLE
                    }
                    resetPlayStuas()
                    playRecord(storyChild!!)
                }
                START_PLAYVOICE -> {
                    if (common!!.isMediaPlaying) {
                        // The percent is position over duration plus one, and polling continues
                        // every 100 ms only while audio plays; 1500 of 3000 gives 51.
                        val percent = common!!.mediaCurrentTime * 100 / duration + 1
                        storyChild!!.playVoiceProgress = percent
                        storyChild?.let { mAdapter!!.setData(adapterPosition, it) }
                        sendEmptyMessageDelayed(START_PLAYVOICE, 100)
                    }
                }
                START_PLAYVOICE_STAUS -> {
                    // The mp3 take is preferred and the wav take is the fallback. File.length() is
                    // 0 for a missing file, so if neither file exists nothing plays.
                    val data = "$recordAudioPath${adapterPosition}ise.mp3"
                    val wavData = "$recordAudioPath${adapterPosition}ise.wav"
                    val playFile = File(data)
                    val wavFile = File(wavData)
                    if (playFile.length() != 0L) {
                        isRecord = false
                        storyChild!!.voicePath = data
                        storyChild?.let { mAdapter!!.setData(adapterPosition, it) }
                        isOriginalSound = false
                        if (common == null) return
                        if (common!!.isMediaPlaying){
                            common!!.setMediaPlayStop()
                        }
                        common!!.PlayMedia(storyChild!!.voicePath, false)
                    }else if (wavFile.length() != 0L){
                        isRecord = false
                        storyChild!!.voicePath = wavData
                        storyChild?.let { mAdapter!!.setData(adapterPosition, it) }
                        isOriginalSound = false
                        if (common == null) return
                        if (common!!.isMediaPlaying){
                            common!!.setMediaPlayStop()
                        }
                        common!!.PlayMedia(storyChild!!.voicePath, false)
                    }
                }
            }
        }
    }

    /**
     * 点击item
     */
    private fun clickItem(position: Int) {
        // Order matters: resetPlayStuas runs before lastPosition is updated, so it clears
        // isPlayVoice on the row that was playing, not on the new one.
        adapterPosition = position
        storyChild = childList!![adapterPosition]
        if (storyChild == null) {
            return
        }
        // The adapter's selection changes only when a different row is tapped.
        if (mAdapter != null && position == mAdapter!!.selectIndex) {
        } else {
            if (mAdapter != null) {
                mAdapter!!.clickTag(position)
            }
        }
        resetPlayStuas()
        isOriginalSound = true
        // Tapping a row always restarts its original audio from audioUrl, marked as original
        // sound.
        common!!.PlayMedia(storyChild!!.audioUrl, false)
        findViewById<TextView>(R.id.tvContent).text = storyChild!!.enName
        lastPosition = adapterPosition
        // The image is loaded as a whole bitmap so imgSize can size the card from its real width
        // and height before it is shown.
        Glide.with(this)
            .asBitmap()
            .load(storyChild!!.imgUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imgSize(resource)
                    findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
                }
            })
    }

    /**
     * 动态设置图片宽高
     */
    fun imgSize(resource: Bitmap) {
        val lp = findViewById<CardView>(R.id.cardView).layoutParams
        // Landscape images take the screen width minus 406 dp and keep their aspect ratio, capped
        // at the screen height minus 141 dp; other images take that full height. Example: a
        // 1600x900 bitmap on a 2000 px wide screen, with 406 dp as 812 px, gets width 1188 and
        // height 900*1188/1600 = 668 in integer math.
        if (resource.width > resource.height) {  //横向图
            lp.width = screenWidth - DisplayUtil.dip2px((200 + 64 + 142).toFloat(), resources.displayMetrics.density)
            lp.height = resource.height * lp.width / resource.width
            val minHeight = screenHeight - DisplayUtil.dip2px((64 + 56 + 9 + 12).toFloat(), resources.displayMetrics.density)
            if (lp.height > minHeight) {
                lp.height = minHeight
                lp.width = resource.width * minHeight / resource.height
            }
        } else {
            lp.height = screenHeight - DisplayUtil.dip2px((64 + 56 + 9 + 12).toFloat(), resources.displayMetrics.density)
            lp.width = resource.width * lp.height / resource.height
        }
        findViewById<CardView>(R.id.cardView).layoutParams = lp
        val lpFL = findViewById<FrameLayout>(R.id.fl_img).layoutParams
        // The frame around the card is 15 dp larger than the card in each direction.
        lpFL.height = lp.height + DisplayUtil.dip2px(15f, resources.displayMetrics.density)
        lpFL.width = lp.width + DisplayUtil.dip2px(15f, resources.displayMetrics.density)
        findViewById<FrameLayout>(R.id.fl_img).layoutParams = lpFL
    }

    private fun resetPlayStuas() {
        // Cancels every pending tick except DETLY_TIME, clears the progress ring, and stops any
        // playback.
        mHandler.removeMessages(START_RECORD_TIME)
        mHandler.removeMessages(START_PLAYVOICE_STAUS)
        mHandler.removeMessages(START_PLAYVOICE)
        findViewById<XCRoundProgressBar>(R.id.conProgress).setStopPlayRound()
        if (common!!.isMediaPlaying) {
            common!!.setMediaPlayStop()
            childList!![lastPosition].isPlayVoice = false
        }
    }

    private fun stopRecord() {
        // Asks the evaluator to stop; the overlay is hidden in its callback.
        oralUtil.stopRecord {
            findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.GONE
        }
    }

    /**
     * 提示继续或者重建
     */
    private fun dialogContinue() {

        CommomDialogText(this as Context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.dialog_fun_dubbing2_tips)) { dialog: Dialog?, confirm: Boolean ->
            dialog?.dismiss()
            // Confirm restores the saved results; cancel deletes every stored row for pathKey so
            // the session starts over.
            if (confirm) {
                //继续 本地读取数据显示
                childList!!.let {
                    if (it.isNotEmpty()){
                        // Each row is restored from key pathKey_index. A voicePath is taken only
                        // if that file still has content, and the highlighted text only if it is
                        // non-empty.
                        it.forEachIndexed { index, study ->
                            val data = ConfigApplication.getInstance().dbVideoInstance
                                .FunDubbing4StoryDao().find("$pathKey" + "_" + index)
                            if (data != null) {
                                if (data.locationPtah!!.isNotEmpty() && File(data.locationPtah).length() > 0){
                                    study.voicePath = data.locationPtah
                                }
                                study.score = data.score
                                study.precise = data.precise
                                study.fluent = data.fluent
                                study.comp = data.comp
                                if (data.spannableString!!.isNotEmpty()){
                                    study.spannableStringFun = data.spannableString
                                }
                            }
                        }
                    }
                }
                // Redraws all rows with the restored values.
                mAdapter!!.notifyDataSetChanged()
            } else {
                //重新数据库删除数据
                deleteDB()
            }
        }.apply {
            setPositiveButton(getString(com.cyvalia.common.R.string.jixu))
            setNegativeButton(getString(com.cyvalia.common.R.string.restart))
            show()
        }
    }

    private fun postAutoResult() {
        if (childList == null || childList!!.size == 0) return
        val files = ArrayList<String>()
        // Builds one entry per row, in list order, from each row's voicePath.
        childList!!.forEach { files.add(it.voicePath.toString()) }

        // The upload returns file names and web paths; each row is matched to its uploaded file by
        // the part of its path after the last slash.
        request.upLoadInfo(lelConsts.UPLOAD_VOICE_PATH, files,
            object : lelCommonRequestCallback<List<BackImageUrl?>>() {
                override fun onSuccess(reult: List<BackImageUrl?>?) {
                    reult ?: return
                    val jsonArray = JSONArray()
                    // Rows without a matching upload are left out of the array; sort keeps the
                    // row's index as text.
                    childList!!.forEachIndexed { index, study ->
                        val tag = if (study.voicePath != null) study.voicePath!!.substring(study.voicePath!!.lastIndexOf("/")+1) else null
                        for (file in reult) {
                            if (file == null) continue
                            if (file.fileName == tag) {
                                val jsonObe = JSONObject()
                                jsonObe.put("audioUrl", file.webPath)
                                jsonObe.put("context", study.enName.toString())
                                jsonObe.put("imgUrl", study.imgUrl.toString())
                                jsonObe.put("score", study.score.toString())
                                jsonObe.put("fluency", study.fluent)
                                jsonObe.put("integrity", study.comp)
                                jsonObe.put("accuracy", study.precise)
                                jsonObe.put("sort", index.toString())
                                jsonArray.put(jsonObe)
                                break
                            }
                        }
                    }
                    addImgDubShare(jsonArray)
                }

                // Failures hide the loading indicator and show a message; the upload is not
                // retried.
                override fun onFailures(e: Exception) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "请求超时")
                }

                override fun onError(msg: String) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "文件上传失败！")
                }

                override fun onRequsetResultUI() {

                }
            })
    }

    private fun addImgDubShare(jsonArray: JSONArray){
        // Wraps the entries as imgDubList and posts them. The response's shareCode, the template
        // and pos go to the result screen, and this screen then finishes.
        val jsonObject = JSONObject()
        jsonObject.put("imgDubList", jsonArray)
        val body: RequestBody = GetRequestBody(this as Context, jsonObject)
        mCommonService.postAddImgDubShare(body)
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val bean = t as AddImgDubShareBean
                    ARouter.getInstance().build("/lesson/ImageDubbingResultActivity")
                        .withString("shareCode", bean.shareCode)
                        .withSerializable("moduleCode", this@ImageDubbingActivity.queryTemplateOut as Serializable?)
                        .withInt("pos", pos).navigation()
                    finish()
                }

                override fun onError(e: Throwable) {
                    // Loading is hidden on error or completion; on error the screen stays open.
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops, releases and drops the player, then cancels every handler code so no tick runs
        // against a destroyed screen.
        if (common != null) {
            common?.setMediaPlayStopAnyWay()
            common?.DestroyUtils()
            common = null
        }
        if (mHandler != null) {
            mHandler?.removeMessages(START_RECORD_TIME)
            mHandler?.removeMessages(START_PLAYVOICE)
            mHandler?.removeMessages(START_PLAYVOICE_STAUS)
            mHandler?.removeMessages(DETLY_TIME)
        }

    }

    private fun saveDB(data: FunDubbing4Story) {
        // Saves by tag: updates the stored row if one exists for it, otherwise inserts a new one.
        val dao = ConfigApplication.getInstance().dbVideoInstance.FunDubbing4StoryDao()
        if (dao.find(data.tag) != null) {
            dao.update(data)
        } else {
            dao.insert(data)
        }
    }

    private fun deleteDB() {
        // Passes pathKey, the value stored as funDubbingTag and searched by findtag in initData.
        ConfigApplication.getInstance().dbVideoInstance.FunDubbing4StoryDao()
            .delete(pathKey.toString())
    }
}
