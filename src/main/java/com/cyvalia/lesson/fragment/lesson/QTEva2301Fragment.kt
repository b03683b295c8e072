/*
 * Runs one spoken-answer question: it shows a text stem (rendered as HTML when it holds "&#"
 * markers), optional audio and an optional image, then records the learner through OralUtil and
 * scores what was recognized. getParameter supplies qt, setFragment wires the views and bails out
 * if qt never arrived, and initQTDetail adds the single QTEval entry that the recording callbacks
 * and the text watcher later write into at index 0. While recording, a main-looper Handler ticks
 * every 100 ms to drive the round progress bar and stops the recording once the tick count passes
 * totalTime / 100. The learner can correct the recognized text by hand, which re-checks it against
 * evaText, and an F2301Event shows the result views.
 */
package com.cyvalia.lesson.fragment.lesson

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTEval
import com.cyvalia.common.event.F2301Event
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.RecordRECResultChild
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.runOnUiThread
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.loading.LottieData
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import java.io.File
import java.util.ArrayList
import java.util.regex.Pattern
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QTEva2301Fragment : BasisQTFragment<QTEval>() {

    /**
     * The recording cap in milliseconds; roundAudio raises it to 60000 before each recording, so
     * the Handler's cap moves from 90 ticks to 600.
     */
    private var totalTime: Long = 9000

    // 音频地址
    private var audioUrl: String? = null

    // 正确答案
    private var evaText: String? = null

    // 录音文件保存地址
    private var recordPath: String? = null

    // 评测工具
    private var oralUtil: OralUtil? = null

    // 录音计时消息
    private val START_RECORD_TIME = 0

    // 录音计时Handler
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        // Each START_RECORD_TIME message is one 100 ms tick: it either ends the recording or
        // counts up and schedules the next tick, so the timer runs only as long as this chain
        // keeps rescheduling itself.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                START_RECORD_TIME -> {
                    // With totalTime 60000 the limit is 600, so the recording stops on the tick
                    // where recordIndex would reach 601, about 60.1 s after onStart sent the first
                    // message.
                    if (recordIndex > totalTime / 100) {
                        recordIndex = 0
                        //停止录音
                        completedRecord()
                        // completedRecord() removes pending START_RECORD_TIME messages itself.
                        // Removing them here as well keeps the timer stopped if that call ends
                        // early.
                        removeMessages(START_RECORD_TIME)
                    } else {
                        recordIndex++
                        runOnUiThread {
                            // The nullable view lookup skips the progress update once the fragment
                            // no longer has a view.
                            val r = view?.findViewById<XCRoundProgressBar>(R.id.xcProgress)
                            if (r != null) {
                                r.progress = recordIndex
                            }
                        }
                        sendEmptyMessageDelayed(START_RECORD_TIME, 100)
                    }
                }
            }
        }
    }

    // 录音已计时次数(每次100ms)
    private var recordIndex = 0

    /**
     * Set only in getParameter from the "FragmentData" argument; setFragment checks isInitialized
     * before reading it.
     */
    lateinit var qt: Question

    lateinit var correctAnswer: String

    override fun setLayoutId(): Int {
        return R.layout.fragment_qt2301
    }

    override fun getParameter(bundle: Bundle) {
        if (arguments != null) {
            // The cast throws ClassCastException if the argument is not a Question.
            qt = requireArguments().getSerializable("FragmentData") as Question
        }
    }

    override fun setFragment() {
        // Without a question no click listeners are set and oralUtil stays null.
        if (!this::qt.isInitialized) {
            return
        }

        requireView().findViewById<ImageView>(R.id.ivRecordBtn).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivProgress).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_change_word).setOnClickListener(this)
        // The audio progress bar is registered as an observer of the view lifecycle, so it
        // receives that lifecycle's events.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        val qtStem = qt.voiceQuestion.text
        // 音频地址
        audioUrl = qt.voiceQuestion.audioUrl
        // 评测内容
        evaText = qt.voiceQuestion.answer
        oralUtil = OralUtil.getInstance(context)

        // Directory for recordings; roundAudio appends a file name built from evaText.
        recordPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest" + File.separator + "QTEVA2300" + File.separator
        // 题干
        if (qtStem.isNotNullOrBlank()) {
            // Triple spaces are stripped before ReplaceStringes processes the stem.
            var stem: String = FragmentChoseUtils.ReplaceStringes(qtStem.replace("   ", ""))
            if (stem.contains("&#")) {
                // The lazy pattern matches from one "&#" to the next, so "&#word&#" becomes
                // "&#word#&", turning the closing marker around before ReplaceStringColor and
                // Html.fromHtml render it.
                val p = Pattern.compile("&#.+?&#")
                val m = p.matcher(stem)
                while (m.find()) {
                    val oString = stem.substring(m.start(), m.end() - 2)
                    val replaceString = stem.substring(m.start(), m.end())
                    val newString = "${oString}#&"
                    // The replacement has the same length as the match, so later matcher offsets,
                    // taken on the original string, still line up with stem.
                    stem = stem.replace(replaceString, newString)
                }
                stem = FragmentChoseUtils.ReplaceStringColor(stem)
                requireView().findViewById<TextView>(R.id.ivQt2221ImgText).text =
                    Html.fromHtml(stem)
            } else {
                requireView().findViewById<TextView>(R.id.ivQt2221ImgText).text = stem
            }

            requireView().findViewById<TextView>(R.id.ivQt2221ImgText).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.ivQt2221ImgText).visibility = View.GONE
        }
        //音频播放时间限制
        requireView().findViewById<RelativeLayout>(R.id.flShowMedia).visibility =
            if (audioUrl.isNotNullOrBlank()) {
                // Audio plays on its own only while the fragment is visible to the user; the
                // player panel is shown either way.
                if (isVisibleToUser) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio)
                        .playMedia(audioUrl)
                }
                // Any playLimit other than -1 switches the player to mode 1.
                if (qt.playLimit != -1) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).mode = 1
                }
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<ImageView>(R.id.ivImg).apply {
            visibility = if (qt.imageUrl.isNotNullOrBlank()) {
                Glide.with(this@QTEva2301Fragment).load(qt.imageUrl).into(this)
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The bar's max is 900 ticks while the timer stops at 600 under the 60000 ms cap, so a
        // full recording fills about two thirds of it.
        requireView().findViewById<XCRoundProgressBar>(R.id.xcProgress).max = 900
        requireView().findViewById<EditText>(R.id.et_recognition).apply {
            setSingleLine(true)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Manual edits are trimmed and compared exactly, case-sensitive, with evaText; the
                // match sets subResult to 1 or 0 and swaps the tick or cross icon. The text is
                // also mirrored into tv_recognition. This relies on initQTDetail having added
                // index 0.
                override fun afterTextChanged(s: Editable?) {
                    val str = s.toString().trim()
                    if (str == evaText) {
                        detail.qtList[0].subResult = 1
                        requireView().findViewById<ImageView>(R.id.iv_dui)
                            .setImageResource(com.cyvalia.common.R.drawable.choose_dui)
                    } else {
                        detail.qtList[0].subResult = 0
                        requireView().findViewById<ImageView>(R.id.iv_dui)
                            .setImageResource(com.cyvalia.common.R.drawable.choose_cuo)
                    }
                    detail.qtList[0].evaluationTopicAnswer = str
                    requireView().findViewById<TextView>(R.id.tv_recognition).text = str
                }
            })
        }
        //录音动画
        requireView().findViewById<LottieAnimationView>(R.id.lottie_loading).apply {
            // The loading animation loops until onResult or onError cancels it.
            repeatCount = LottieDrawable.INFINITE
            val lottieData = LottieData(
                "loading/data.json",
                "loading/images")
            imageAssetsFolder = lottieData.imageAssetsFolder
            setAnimation(lottieData.fileName)
        }


    }


    /**
     * Adds exactly one QTEval, so every later access to detail.qtList[0] depends on this running
     * first.
     */
    override fun initQTDetail(qtList: ArrayList<QTEval>) {
        detail.questionType = qt.questionType
        detail.questionTemplate = qt.questionTemplate
        val qtEval = QTEval()
        qtEval.questionNum = qt.questionNum
        qtList.add(qtEval)
    }

    /**
     * iv_change_word swaps the read-only text for the editable field; INVISIBLE rather than GONE
     * keeps the text view's space in the layout.
     */
    override fun onClick(v: View, vid: Int) {
        when (v.id) {
            //录音按钮
            R.id.ivRecordBtn -> {
                roundAudio()
            }
            //完成录音按钮
            R.id.ivProgress -> {
                completedRecord()
            }
            // 修改
            R.id.iv_change_word -> {
                requireView().findViewById<EditText>(R.id.et_recognition).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_recognition).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 发音评测
     */
    private fun roundAudio() {
        /**
         * 评测内容为空时提示数据异常
         */
        evaText ?: run {
            // With no answer text nothing is recorded and only a toast is shown.
            mContext.toast("数据异常")
            return
        }
        // The question's identifiers are gathered and passed as a string to setREC alongside the
        // recording.
        val errorLocalLog = ErrorLocalLog()
        errorLocalLog.bookId = qt.bookId.toString()
        errorLocalLog.moduleId = qt.moduleId
        errorLocalLog.unitCode = qt.unitId.toString()
        errorLocalLog.questionNumber = qt.questionNum
        errorLocalLog.word = evaText
        // The same 60000 ms is given to setREC as its time limit and to the Handler as the tick
        // cap.
        totalTime = 60000
        // The file name drops every "/" from evaText, e.g. "a/b" gives "ab_ise.mp3"; onStart
        // rebuilds the same path.
        oralUtil!!.setREC(
            evaText, totalTime.toInt(), errorLocalLog.toString(),
            recordPath, "${evaText!!.replace("/", "")}_ise.mp3",
            object : OralUtil.OnOralRECCallBack {
                override fun onStart() {
                    /**
                     * 删除录音文件
                     */
                    val path = recordPath + evaText!!.replace("/", "") + "_ise.mp3"
                    // Removes any earlier recording at that path before the new one is written.
                    Utils.deleteDir(File(path))
                    /**
                     * 显示录音提示
                     */
                    requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility =
                        View.VISIBLE
                    /**
                     * 开始录音计时
                     */
                    mHandler.sendEmptyMessage(START_RECORD_TIME)

                    val lottieAnimationView =
                        requireView().findViewById<LottieAnimationView>(R.id.lottie_loading)
                    // Starts the animation only if it is not already running, so repeated starts
                    // do not restart it.
                    if (lottieAnimationView != null && !lottieAnimationView.isAnimating) {
                        lottieAnimationView.playAnimation()
                    }
                }

                override fun onRecording(time: Int) {
                    if(requireView().findViewById<VoiceLineView>(R.id.vline1) == null) {
                        return
                    }
                    // The reported level is scaled by 10, e.g. 5 becomes 50, and both voice lines
                    // get the same value.
                    requireView().findViewById<VoiceLineView>(R.id.vline1).setVolume(time * 10)
                    requireView().findViewById<VoiceLineView>(R.id.vline2).setVolume(time * 10)
                }

                override fun onResult(muchValue: RecordRECResultChild) {
                    // Results can arrive after the fragment has been detached; with no context
                    // nothing is touched.
                    if (context == null) {
                        return
                    }
                    /**
                     * 隐藏相关提示
                     */
                    requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.rlLoadingBg).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_dui).visibility = View.GONE
                val lottieAnimationView = requireView().findViewById<LottieAnimationView>(R.id.lottie_loading)
                    if (lottieAnimationView != null) {
                        lottieAnimationView.cancelAnimation()
                    }
                    // Stops the tick chain and resets the counter, so the next recording starts
                    // its progress from 0.
                    mHandler.removeMessages(START_RECORD_TIME)
                    recordIndex = 0
                    // Scoring is an exact string match between the recognized text and evaText.
                    if (muchValue.recognition == evaText) {
                        detail.qtList[0].subResult = 1
                        requireView().findViewById<ImageView>(R.id.iv_dui)
                            .setImageResource(com.cyvalia.common.R.drawable.choose_dui)
                    } else {
                        detail.qtList[0].subResult = 0
                        requireView().findViewById<ImageView>(R.id.iv_dui)
                            .setImageResource(com.cyvalia.common.R.drawable.choose_cuo)
                    }
                    detail.qtList[0].evaluationTopicAnswer = muchValue.recognition
                    // The confidence is stored both as the evaluation score and as the question's
                    // score.
                    detail.qtList[0].evaluationTopicScore = muchValue.confidence
                    detail.qtList[0].score = muchValue.confidence
                    requireView().findViewById<TextView>(R.id.tv_recognition).text =
                        muchValue.recognition
                    // setText fires the TextWatcher, which re-derives subResult from the trimmed
                    // text and overwrites evaluationTopicAnswer with it.
                    requireView().findViewById<EditText>(R.id.et_recognition).setText(muchValue.recognition)
                    requireView().findViewById<RelativeLayout>(R.id.cl_answer).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_answer_tip).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_change_word).visibility = View.VISIBLE
                    // A report is sent only when bookType is 1, with subResult passed as a string.
                    if (qt.bookType == 1) {
                        StringTUtils.addODFReport(
                            context, qt, evaText,
                            detail.qtList[0].subResult.toString()
                        )
                    }

                }

                // On failure the overlays are hidden and the timer stops, but detail.qtList[0]
                // keeps whatever it held before.
                override fun onError(mMsg: String, mIsNetError: Boolean) {
                    if (context == null) {
                        return
                    }
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_testing_again))
                    requireView().findViewById<RelativeLayout>(R.id.rlRecordBg)?.visibility =
                        View.GONE
                    requireView().findViewById<FrameLayout>(R.id.rlLoadingBg)?.visibility =
                        View.GONE

                    val lottieAnimationView =
                        requireView().findViewById<LottieAnimationView>(R.id.lottie_loading)
                    if (lottieAnimationView != null) {
                        lottieAnimationView.cancelAnimation()
                    }
                    mHandler.removeMessages(START_RECORD_TIME)
                    recordIndex = 0
                }
            })
    }

    /**
     * 手动完成录音
     */
    private fun completedRecord() {
        // Shows the loading overlay while the result is pending; onResult or onError hides it
        // again. A missing view, where requireView throws IllegalStateException, or a null
        // oralUtil is caught and only logged.
        try {
            requireView().findViewById<FrameLayout>(R.id.rlLoadingBg).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.GONE
            // The callback passed to stopRecord is empty; the outcome comes back through the
            // OnOralRECCallBack given in roundAudio.
            oralUtil!!.stopRecord {}
            mHandler.removeMessages(START_RECORD_TIME)
            recordIndex = 0
        } catch (e: Exception) {
            Log.i("Exception", "completedRecord: ")
        }
    }

    /**
     * Delivered on the main thread; it only reveals the result views and leaves the stored answer
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun F2301Event(msg: F2301Event) {
        requireView().findViewById<ImageView>(R.id.iv_dui).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.cl_answer).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_answer_tip).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_change_word).visibility = View.VISIBLE
    }


}
