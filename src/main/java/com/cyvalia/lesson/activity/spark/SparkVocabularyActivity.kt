/*
 * Shows a list of vocabulary books and a two-column word grid for the selected book, and lets the
 * user play each word's audio, record and score their own pronunciation, and replay that
 * recording. Choosing a book posts its module code to the server, and the returned template list
 * fills the word grid. Play, record and replay taps bind the tapped row's views and word data,
 * then drive one shared MediaPlayer or the OralUtil evaluator. A single MyHandler runs two 50 ms
 * tick loops, one for playback progress and one for the recording countdown. The isFocueRecord
 * flag tells late recorder callbacks whether their session was cancelled.
 */
package com.cyvalia.lesson.activity.spark

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.spark.getDecZipToFile
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.common.view.rating.RatingBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.spark.SparkVocabularyAdapter
import com.cyvalia.lesson.adapter.spark.SparkVocabularyBookAdapter
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

class SparkVocabularyActivity : BaseUploadActivity(), View.OnClickListener {
    /**
     * Changed only in setStarShow, which moves it from 1 to 2.
     */
    private var isChangeRecoce: Int = 0
    /**
     * What code of the recording-countdown handler message. It stays 0 and must differ from
     * START_PLAY_AUDIO so MyHandler can tell the two loops apart.
     */
    private var START_RECORD_TIME: Int = 0
    /**
     * Duration in ms of the last prepared media. It is also the base length of the recording
     * window in startRecordTime.
     */
    private var timeTotal: Int = 0
    private val START_PLAY_AUDIO = 1
    /**
     * Elapsed playback in ms, advanced 50 per tick by startPlayAudio and reset to 0 when playback
     * ends or is interrupted.
     */
    private var playAudioPro = 0
    /**
     * Chooses which progress ring startPlayAudio drives: true for the word-audio ring, false for
     * the user-recording ring.
     */
    var isClickVoice = false;
    /**
     * Progress rings of the grid row that was last tapped, rebound by setNewItemView.
     */
    var rpProgressPlayVoice: RoundPro? = null
    var rpProgressPlayRecord: RoundPro? = null
    /**
     * Read from the intent and forwarded to the practice screen.
     */
    var bookId: Long = 0

    override fun onBindLayout(): Int {
        return R.layout.activity_spark_vocabulary
    }

    /**
     * Wires click listeners and the recycler views, then loads the first book. When the intent
     * carries no book list it returns before creating the audio player, the evaluator and the
     * sound helper, which is why onDestroy checks isInitialized.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlRecording).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivStopRecord).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_do_exercises).setOnClickListener(this)
        request = lelCommonRequest.getInstance()
        mHandler = MyHandler(this)
        setRecyclerView()
        val dataList = intent.getParcelableArrayListExtra<SparkBookPojo>("dataList")
        if (dataList.isNullOrEmpty()) {
            return
        }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        bookId = intent.getLongExtra("bookId", 0L)
        sparkVocabularyBookAdapter.setNewData(dataList)
        // Selects the first book and starts loading its words. The grid fills later in the request
        // callback.
        clickItem(0)
        common = AudioPlayCommon(this)
        oralUtil = OralUtil.getInstance(this)
        setMediaPlayer()
    }

    /**
     * Highlights the book row and requests its words by lessonModuleCode, which must not be null.
     */
    private fun clickItem(position: Int) {
        sparkVocabularyBookAdapter.clickTag(position)
        getVocabulary(sparkVocabularyBookAdapter.data[position].lessonModuleCode!!)
    }

    lateinit var sparkVocabularyBookAdapter: SparkVocabularyBookAdapter
    lateinit var sparkVocabularyAdapter: SparkVocabularyAdapter
    /**
     * Books go in a vertical list and words in a two-column grid. The word adapter also forwards
     * row clicks to this activity's onClick.
     */
    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_book).setVerticalManager(this)
        sparkVocabularyBookAdapter = SparkVocabularyBookAdapter(
            this, R.layout
                .item_spark_vpcabulary_book
        )
        findViewById<RecyclerView>(R.id.rv_book).adapter = sparkVocabularyBookAdapter
        findViewById<RecyclerView>(R.id.rv_vocabulary).setGridManager(this, 2)
        sparkVocabularyAdapter = SparkVocabularyAdapter(this, R.layout.item_spark_vpcabulary)
        findViewById<RecyclerView>(R.id.rv_vocabulary).adapter = sparkVocabularyAdapter
    }

    override fun onClick(v: View?) {
        v?.run {
            when (v.id) {
                R.id.iv_finish -> onBackPressed()
                // A book row was tapped. The position tag says which book, and re-tapping the
                // current selection does nothing.
                R.id.v_parent -> {
                    (v.getTag(com.cyvalia.common.R.id.position) as Int).run {
                        if (this != sparkVocabularyBookAdapter.selectIndex) {
                            clickItem(this)
                        }
                    }
                }
                // Word audio: binds the row, stops any playback ticking, cancels an in-progress
                // recording, then streams the remote audio with the voice ring as the progress
                // target.
                R.id.ivPlayContent -> {
                    clickAudioPermissions {
                        (v.getTag(com.cyvalia.common.R.id.position) as Int).run {
                            setNewItemView(this)
                            getData(this)
                            resetProgress()
                            isClickVoice = true;
                            playContent(audioUrl, false)
                            destroyRecord()
                            showRecording(false)
                        }
                    }
                }
                // Despite the view name, this starts a new pronunciation recording and evaluation
                // for the tapped word, after halting any audio that is playing.
                R.id.ivPlayRecord -> {
                    clickAudioPermissions {
                        (v.getTag(com.cyvalia.common.R.id.position) as Int).run {
                            setNewItemView(this)
                            getData(this)
                            resetProgress()
                            if (mediaPlayer.isPlaying) mediaPlayer.stop()
                            playRecord()
                        }
                    }
                }
                // Replays the user's saved recording for this word with the record ring as the
                // progress target, or shows a toast if no recording file exists yet.
                R.id.ivRecord -> {
                    clickAudioPermissions {
                        (v.getTag(com.cyvalia.common.R.id.position) as Int).run {
                            setNewItemView(this)
                            getData(this)
                            resetProgress()
                            isClickVoice = false;
                            destroyRecord()
                            showRecording(false)
                            if (!File(localRecord).exists()) {
                                toast("请先完成录音！")
                                return@run
                            }
                            playContent(localRecord, true)
                        }
                    }
                }
                R.id.ivStopRecord -> stopRecordFocus()
                R.id.rlResult -> findViewById<RelativeLayout>(R.id.rlResult).visibility = View.GONE
                // Only reachable when the exercises button is visible, which getVocabulary allows
                // only when osChildModule is non-null.
                R.id.ll_do_exercises -> {
                    pojo.osChildModule?.run {
                        getHomeworkInfomation(this.workId!!, this.moduleCode!!)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Zeroes the rings of the previously bound row before switching every row-view field to the
     * row at position, so stale progress is not left on the old row.
     */
    private fun setNewItemView(position: Int) {
        rpProgressPlayVoice?.setProgress(0)
        rpProgressPlayRecord?.setProgress(0)
        ivPlayContent = sparkVocabularyAdapter.getViewByPosition(
            findViewById(R.id.rv_vocabulary),
            position,
            R.id.ivPlayContent
        )!!
        ivPlayRecord = sparkVocabularyAdapter.getViewByPosition(
            findViewById(R.id.rv_vocabulary),
            position,
            R.id.ivPlayRecord
        )!!
        ivRecord = sparkVocabularyAdapter.getViewByPosition(
            findViewById(R.id.rv_vocabulary),
            position,
            R.id.ivRecord
        )!!
        rpProgressPlayVoice = sparkVocabularyAdapter.getViewByPosition(
            findViewById(R.id.rv_vocabulary),
            position,
            R.id.rpProgressPlayVoice
        ) as RoundPro?
        rpProgressPlayRecord = sparkVocabularyAdapter.getViewByPosition(
            findViewById(R.id.rv_vocabulary),
            position,
            R.id.rpProgressPlayRecord
        ) as RoundPro?
    }

    lateinit var pojo: SparkModulePojo
    /**
     * Posts the module code, then fills the word grid, scrolls it to the top, keeps the response
     * in pojo, and shows the exercises button only when a child module exists. The request
     * callback dismisses the loading shown here.
     */
    private fun getVocabulary(code: String = "") {
        try {
            showLoading()
            val `object` = JSONObject()
            `object`.put("moduleCode", code)
            super.request.upLoadData(this.AssembleRequestBady(`object`).toString(),
                lelConsts.QUERYDATAINFO,
                "",
                object : lelCommonRequestCallback<SparkModulePojo>() {
                    override fun onSuccess(b: SparkModulePojo?) {
                        b ?: return

                        b.templateOut?.apply {
                            list?.forEach {
                            }
                        }
                        sparkVocabularyAdapter.setNewData(b.templateOut?.list)
                        findViewById<RecyclerView>(R.id.rv_vocabulary).smoothScrollToPosition(0)
                        pojo = b

                        // pojo is assigned only after a non-null response. Taps on grid rows and
                        // the exercises button depend on it being set.
                        if (b.osChildModule != null) {
                            findViewById<LinearLayout>(R.id.ll_do_exercises).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_do_exercises).visibility = View.GONE
                        }
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkVocabularyActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkVocabularyActivity, msg)
                    }

                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the workId wrapped in the token parameters under "data". A non-empty question list
     * opens the practice screen with the module code, the book id and the questions; an empty or
     * null list only shows a toast.
     */
    private fun getHomeworkInfomation(workId: String, moduleCode: String) {
        try {
            showLoading()
            val `object` = StringTUtils.OuterParametersToken(this)
            val `object1` = JSONObject()
            `object1`.put("workId", workId)
            `object`["data"] = `object1`
            super.request.upLoadData(`object`.toString(),
                lelConsts.GETALLHOMEWORKINFO,
                "QuestionOutList",
                object : lelCommonRequestCallback<java.util.ArrayList<Question>>() {
                    override fun onSuccess(s: java.util.ArrayList<Question>?) {
                        if (s.isNullOrEmpty()) {
                            toast(getString(R.string.msg_no_pratice))
                            return
                        }
                        ARouter.getInstance().build("/lesson/SparkPraticeActivity")
                            .withString("moduleCode", moduleCode)
                            .withLong("bookId", bookId)
                            .withSerializable("TemplateOutData", s).navigation()
                    }

                    override fun onFailures(e: Exception) {
                        ToastLepUtils.showShort(this@SparkVocabularyActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkVocabularyActivity, msg)
                    }

                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    lateinit var out: SparkModuleTemplateListPojo
    lateinit var ivPlayContent: View
    lateinit var ivPlayRecord: View
    lateinit var ivRecord: View
    lateinit var audioUrl: String
    lateinit var localPath: String
    lateinit var localRecord: String

    lateinit var mediaPlayer: MediaPlayer
    var wordEng: String = ""

    /**
     * Loads the row's word into the shared fields. The recording path becomes <SparkRecord
     * dir>/<enName>_ise.mp3, so the word "apple" maps to .../apple_ise.mp3. The same word always
     * reuses one file, which a new recording overwrites.
     */
    private fun getData(position: Int) {
        out = pojo.templateOut!!.list!![position]
        audioUrl = out.audioUrl
        wordEng = out.enName
        isClickVoice = true
        localPath = getDecZipToFile(this, "SparkRecord")
        // This local shadows the field. The field keeps the bare directory, which playRecord
        // passes separately from the file name.
        var localPath = localPath + "/" + wordEng + "_ise.mp3"
        localRecord = localPath
    }

    /**
     * One player serves both word audio and recording playback. Once media is prepared, its
     * duration becomes timeTotal, playback starts and the progress loop begins.
     */
    private fun setMediaPlayer() {
        this.mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener {
                timeTotal = duration
                start()
                mHandler.sendEmptyMessage(START_PLAY_AUDIO);//用于更新UI
            }
            setOnCompletionListener {
            }
        }
    }

    /**
     * One playback progress tick. The percentage is elapsed * 100 / total, so 500 ms into 2000 ms
     * shows 25. It re-posts itself every 50 ms until the elapsed counter reaches the duration. At
     * the end it stops ticking, marks any recording as cancelled, hides the recording overlay and
     * clears the ring.
     */
    private fun startPlayAudio() {
        val oldProgress = playAudioPro * 100 / timeTotal
        if (isClickVoice) {
            rpProgressPlayVoice?.setProgress(oldProgress.toLong())
        } else {
            rpProgressPlayRecord?.setProgress(oldProgress.toLong())
        }
        if (playAudioPro < timeTotal) {
            mHandler.sendEmptyMessageDelayed(START_PLAY_AUDIO, 50)
            playAudioPro += 50
            LogUtil.e("teacherword_TAG", "进度：" + oldProgress + "=== 总进度：" + timeTotal)
        } else {
            mHandler.removeMessages(START_PLAY_AUDIO)
            // Set before stopRecordFocus so that the stop does not show a loading dialog while
            // waiting for a score.
            isFocueRecord = true
            stopRecordFocus()
            playAudioPro = 0
            if (isClickVoice) {
                rpProgressPlayVoice?.setProgress(0)
            } else {
                rpProgressPlayRecord?.setProgress(0)
            }
        }
    }

    private var rpProgress: Int = 0
    /**
     * One recording countdown tick. The window is the media duration plus 4000 ms, so with 2000 ms
     * of audio the ring reads 50 at 3000 ms and recording stops automatically at 6000 ms.
     * rpProgress grows after the check, and playRecord resets it to 0 before each new recording.
     */
    private fun startRecordTime() {
        findViewById<XCRoundProgressBar>(R.id.conProgress).setProgress(
            rpProgress * 100 / (timeTotal + 4000)
        )// 圆环进度条进度值改变
        if (rpProgress < timeTotal + 4000) {
            mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 50)
        } else {
            mHandler.removeMessages(START_RECORD_TIME);
            stopRecordFocus()
            rpProgress = 0
        }
        rpProgress += 50
    }

    lateinit var common: AudioPlayCommon
    /**
     * Ends a recording. When the session is still live (flag false), it shows loading until
     * onResult or onError dismisses it. It then hides the overlay, cancels the countdown and stops
     * the recorder.
     */
    private fun stopRecordFocus() {
        if (!isFocueRecord) {
            showLoading()
        }
        showRecording(false)
        mHandler.removeMessages(START_RECORD_TIME)
        stopRecord()
    }

    /**
     * After the recorder stops, hides the result and recording panels and shows the record button
     * of the current row. ivPlayRecord must already be bound by setNewItemView.
     */
    private fun stopRecord() {
        oralUtil.stopRecord {
            findViewById<RelativeLayout>(R.id.rlResult).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.INVISIBLE
            ivPlayRecord.visibility = View.VISIBLE
        }
    }

    /**
     *功能描述:结束一切的录音录像和定时器
     */
    private fun destroyRecord() {
        findViewById<RelativeLayout>(R.id.rlResult).visibility = View.INVISIBLE
        dismissLoading()
        mHandler.removeMessages(START_RECORD_TIME);
        stopRecord()
        // Set after stopRecord so onStart and onResult ignore any callback from the cancelled
        // session.
        isFocueRecord = true
    }

    private var isFocueRecord = false;
    private lateinit var oralUtil: OralUtil
    lateinit var mHandler: MyHandler
    /**
     * Starts a pronunciation evaluation of the current word. It clears an old result, resets the
     * countdown, marks the session live, and hands the evaluator the word, timeTotal, a log string
     * built from queryTemplateOut, and the output directory and file name. The callbacks drive the
     * overlay, the countdown and the score panel.
     */
    private fun playRecord() {
        findViewById<RelativeLayout>(R.id.rlResult).run {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        }
        rpProgress = 0
        evaText = wordEng
        LogUtil.e("智聆评测内容", evaText)
        isFocueRecord = false
        val errorLocalLog = ErrorLocalLog(
            queryTemplateOut?.boolI.toString(),
            queryTemplateOut?.unitId.toString(),
            queryTemplateOut?.moduleCode,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            evaText
        )
        oralUtil.setOralUtil(
            0,
            evaText,
            timeTotal,
            errorLocalLog.toString(),
            localPath + "/",
            out.enName + "_ise.mp3",
            object : OralUtil.OnOralCallBack {
                // Ignored if the session was already cancelled. Otherwise it shows the overlay,
                // deletes the previous file for this word so a stale take cannot be replayed, and
                // starts the countdown.
                override fun onStart() {
                    if (isFocueRecord) return
                    showRecording(true)
                    Utils.deleteDir(File(localPath + "/" + out.enName + "_ise.mp3"))
                    mHandler.sendEmptyMessage(START_RECORD_TIME)
                }

                // Called off the UI thread, so the view updates are posted with runOnUiThread. The
                // level is multiplied by 8 for the waveform views.
                override fun onRecording(volume: Int) {
                    runOnUiThread {
                        findViewById<VoiceLineView>(R.id.line1).let {
                            it.setVolume(volume * 8)
                        }
                        findViewById<VoiceLineView>(R.id.line2).let {
                            it.setVolume(volume * 8)
                        }
                    }
                }

                override fun onResult(result: TAIOralEvaluationRet?) {
                    if (isFocueRecord) return
                    result ?: return
                    dismissLoading()
                    setStarShow(result)
                }

                // Clears the overlay and loading state, asks the user to try again, and plays the
                // failure sound only for data errors.
                override fun onError(info: String?, dataError: Boolean) {
                    showRecording(false)
                    dismissLoading()
                    toast(getString(com.cyvalia.common.R.string.msg_testing_again))
                    if (dataError) common.PlayMedia("gameflipfail.mp3", true)
                }
            })
    }

    /**
     * Shows the overall score and three sub-score rings, with negative sub-scores clamped to 0.
     * Star bands are below 30 for 0, below 60 for 1, below 81 for 2, and otherwise 3. For example,
     * 75 gives two stars, the "good job" image and the happy sound, while 59 gives one star with
     * the retry image and the failure sound.
     */
    private fun setStarShow(result: TAIOralEvaluationRet) {
        if (isChangeRecoce == 1) isChangeRecoce = 2
        findViewById<TextView>(R.id.tvScore).text = (result.suggestedScore).toInt().toString()
        findViewById<XCRoundProgressBar>(R.id.xcpRWcompProgress).progress =
            if (result.pronCompletion.toInt() > 0) result.pronCompletion.toInt() else 0
        findViewById<XCRoundProgressBar>(R.id.xcpRWfluentProgress).progress =
            if (result.pronFluency.toInt() > 0) result.pronFluency.toInt() else 0
        findViewById<XCRoundProgressBar>(R.id.xcpRWpreciseProgress).progress =
            if (result.pronAccuracy.toInt() > 0) result.pronAccuracy.toInt() else 0
        when {
            result.suggestedScore < 30 -> {
                findViewById<RatingBar>(R.id.rbStarResult).setStar(0f)
                findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(R.mipmap.tryagainpic)
            }
            result.suggestedScore < 60 -> {
                findViewById<RatingBar>(R.id.rbStarResult).setStar(1f)
                findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(R.mipmap.tryagainpic)
            }
            result.suggestedScore < 81 -> {
                findViewById<RatingBar>(R.id.rbStarResult).setStar(2f)
                findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(R.mipmap.goodjob)
            }
            else -> {
                findViewById<RatingBar>(R.id.rbStarResult).setStar(3f)
                findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(R.mipmap.excellent)
            }
        }
        findViewById<RelativeLayout>(R.id.rlResult).visibility = View.VISIBLE
        if (result.suggestedScore < 60) {
            common.PlayMedia("gameflipfail.mp3", true)
        } else if (result.suggestedScore < 81) {
            common.PlayMedia("fanHappyGood.mp3", true)
        } else {
            common.PlayMedia("gameflipsuccess.mp3", true)
        }
    }

    lateinit var evaText: String
    /**
     * Shows or hides the full-screen recording overlay, with the current word sized to fit.
     */
    private fun showRecording(b: Boolean) {
        if (b) {
            findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.VISIBLE
            FragmentChoseUtils.setTextSizes(
                wordEng, findViewById<TextView>(R.id.tvRecordingText), this
            )
            findViewById<TextView>(R.id.tvRecordingText).text = (wordEng).toString()
            findViewById<TextView>(R.id.tvRecordingText).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rlRecording).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvRecordingText).visibility = View.GONE
        }
    }

    /**
     * Reset is needed before setDataSource on a player that has already been used. Local files are
     * prepared synchronously and remote URLs asynchronously, so streaming does not block the UI
     * thread. An IOException is only logged.
     */
    private fun playContent(audioUrl: String, isLocation: Boolean) {
        try {
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
            mediaPlayer.reset()
            mediaPlayer.setDataSource(audioUrl)
            if (isLocation) {
                mediaPlayer.prepare()
            } else {
                mediaPlayer.prepareAsync()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Clears every pending tick so no callback touches the destroyed views. It marks any session
     * as cancelled so late recorder callbacks return early, and releases only the helpers that
     * initView actually created.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        isFocueRecord = true
        if (::oralUtil.isInitialized) oralUtil.stopRecord { }
        if (::common.isInitialized) common.DestroyUtils()
        if (::mediaPlayer.isInitialized) {
            if (mediaPlayer.isPlaying) mediaPlayer.stop()
            mediaPlayer.release()
        }
    }

    lateinit var request: lelCommonRequest

    override fun initData() {
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    companion object {
        /**
         * Runs both tick loops on the looper of the thread that created it, which is initView's
         * thread. The weak reference stops pending delayed ticks from keeping a finished activity
         * in memory, and messages that arrive after collection are dropped.
         */
        class MyHandler internal constructor(activty: SparkVocabularyActivity) : Handler() {
            private val weakReference: WeakReference<SparkVocabularyActivity> =
                WeakReference<SparkVocabularyActivity>(activty)
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val activity = weakReference.get()
                if (activity == null) {
                    return
                } else {
                    // START_RECORD_TIME is 0 and START_PLAY_AUDIO is 1, so each what value maps to
                    // exactly one loop.
                    if (msg.what == activity.START_RECORD_TIME) {
                        activity.startRecordTime()
                    } else if (msg.what == activity.START_PLAY_AUDIO) {
                        activity.startPlayAudio()
                    }
                }
            }

        }
    }

    /**
     * Acts only while a playback tick is pending. It zeroes the elapsed counter, cancels the loop
     * and clears both rings of the newly bound row, so the next playback starts from 0.
     */
    private fun resetProgress() {
        if (mHandler.hasMessages(START_PLAY_AUDIO)) {
            this.playAudioPro = 0
            mHandler.removeMessages(START_PLAY_AUDIO)
            rpProgressPlayRecord?.setProgress(0)
            rpProgressPlayVoice?.setProgress(0)
            LogUtil.e("resetProgress", "resetProgress == " + this.playAudioPro)
        }
    }
}
