/*
 * Shows one spoken-answer question and grades what the learner says against the expected answer
 * text. setFragment reads the Question that getParameter stored in qt, then renders the question
 * text, optional audio and image, and wires the record, stop and edit controls. A recording runs
 * through OralUtil. Its callbacks, together with a main-looper Handler that ticks every 100 ms,
 * drive the overlays, the progress ring and the automatic stop. The recognized or hand-edited text
 * is compared with evaText, and the verdict, answer and confidence go into detail.qtList[0]. An
 * F2300Event reveals the result views, and initQTDetail appends the single QTEval this page
 * answers.
 */
package com.cyvalia.lesson.fragment.lesson

import android.animation.ValueAnimator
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

import androidx.lifecycle.LifecycleObserver

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTEval
import com.cyvalia.common.event.F2300Event
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.RecordRECResultChild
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
import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QTEva2300Fragment : BasisQTFragment<QTEval>(), View.OnClickListener {

    lateinit var qt: Question
    lateinit var correctAnswer: String
    /**
     * Set from the question's voice data in setFragment; when blank, the media frame is hidden and
     * nothing is played.
     */
    private  var audioUrl: String ? = null
    private lateinit var recordPath: String
    /**
     * Expected answer text: it is the reference for grading, the text handed to the recorder, and
     * with "/" removed, the stem of the recording's file name.
     */
    private var evaText: String? =null
    /**
     * Message code used by mHandler for every progress tick; each stop path removes messages with
     * this code.
     */
    private val START_RECORD_TIME = 0
    /**
     * Recording limit in milliseconds, shared by the recorder and the tick timer; roundAudio
     * raises it to 60000 before each recording, so the timer stops after 601 ticks.
     */
    private var totalTime = 9000L
    private var oralUtil: OralUtil? = null
    /**
     * Count of 100 ms ticks in the current recording, shown as the progress ring value and reset
     * to 0 only when the timer runs out.
     */
    private var recordIndex = 0

    override fun setLayoutId(): Int {
        return R.layout.fragment_qt2300
    }

    override fun getParameter(bundle: Bundle) {
        // When there are no arguments, qt stays uninitialized and setFragment returns before
        // touching any view.
        if (arguments != null){
            qt = requireArguments().getSerializable("FragmentData") as Question
        }
    }

    override fun setFragment() {
        if( !::qt.isInitialized){
            return
        }
        requireView().findViewById<ImageView>(R.id.iv_record).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivProgress).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_change_word).setOnClickListener(this)
        // The audio ring is tied to the view lifecycle so it can react to the fragment's lifecycle
        // events.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio) as LifecycleObserver)
        val question = qt.voiceQuestion.text

        audioUrl = qt.voiceQuestion.audioUrl
        evaText = qt.voiceQuestion.answer

        oralUtil = OralUtil.getInstance(context)

        // Directory only; roundAudio appends the file name when it starts a recording.
        recordPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest" + File.separator + "QTEVA2300" + File.separator

        if(question.isNotNullOrBlank()){
            // Runs of three spaces are removed before the text goes through ReplaceStringes.
            var questionStr = FragmentChoseUtils.ReplaceStringes(question.replace("   ",""))
            if(questionStr.contains("&#")){
                // The lazy pattern matches from one "&#" to the next, for example "&#red&#". Its
                // closing "&#" is turned into "#&", giving "&#red#&", before ReplaceStringColor
                // runs and the result is rendered as HTML. Each replacement keeps the same length,
                // so the matcher's positions stay valid. A repeated identical segment is converted
                // on its first match.
                val pattern = Pattern.compile("&#.+?&#")
                val matcher = pattern.matcher(questionStr)
                while (matcher.find()){
                    val colorString = questionStr.substring(matcher.start(),matcher.end()-2)
                    val colorString2 = questionStr.substring(matcher.start(),matcher.end())
                    val colorString3 = "$colorString#&"
                    questionStr = questionStr.replace(colorString2,colorString3)
                }
                questionStr = FragmentChoseUtils.ReplaceStringColor(questionStr)
                requireView().findViewById<TextView>(R.id.tv_questionText).text =  Html.fromHtml(questionStr)
            }else{
                requireView().findViewById<TextView>(R.id.tv_questionText).text =  questionStr
            }
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.GONE
        }

        requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility =
            if (audioUrl.isNotNullOrBlank()) {
                if (isVisibleToUser){
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl!!)
                }
                if (qt.playLimit != -1){
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).mode = 1
                }
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<ImageView>(R.id.ivImg).visibility =
            if (qt.imageUrl.isNotNullOrBlank()) {
                Glide.with(this)
                    .load(qt.imageUrl)
                    .into(requireView().findViewById<ImageView>(R.id.ivImg))
                View.VISIBLE
            } else {
                View.GONE
            }

        // 900 steps equal 9 seconds of 100 ms ticks, matching the initial totalTime of 9000.
        requireView().findViewById<XCRoundProgressBar>(R.id.xcProgress).max = 9 * 100
        requireView().findViewById<EditText>(R.id.et_recognition).setSingleLine(true)
        requireView().findViewById<EditText>(R.id.et_recognition).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // Typing is graded the same way as speech: the trimmed text must equal evaText
            // exactly, or subResult is set to 0. A manual correction therefore overwrites both the
            // verdict and the stored answer.
            override fun afterTextChanged(e: Editable?) {
                val et_result = e.toString()
                    .trim()
                if(et_result == evaText){
                    detail.qtList[0].subResult = 1
                    requireView().findViewById<ImageView>(R.id.iv_dui).setImageResource(com.cyvalia.common.R.drawable.choose_dui)
                }else{
                    detail.qtList[0].subResult = 0
                    requireView().findViewById<ImageView>(R.id.iv_dui).setImageResource(com.cyvalia.common.R.drawable.choose_cuo)
                }
                detail.qtList[0].evaluationTopicAnswer = et_result
                requireView().findViewById<TextView>(R.id.tv_recognition).text = et_result
            }
        })

        // The loading animation loops indefinitely once set up; onStart plays it, and onResult and
        // onError cancel it.
        val loading = LottieData("loading/data.json", "loading/images")
        requireView().findViewById<LottieAnimationView>(R.id.lottie_loading).repeatCount = ValueAnimator.INFINITE
        requireView().findViewById<LottieAnimationView>(R.id.lottie_loading).setImageAssetsFolder(loading.imageAssetsFolder)
        requireView().findViewById<LottieAnimationView>(R.id.lottie_loading).setAnimation(loading.fileName)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View, vid: Int) {
        // The record icon starts a recording, ivProgress stops it early, and iv_change_word swaps
        // the read-only result for the editable field.
        when (v.id){
            R.id.iv_record->{
                roundAudio()
            }
            R.id.ivProgress->{
                completedRecord()
            }
            R.id.iv_change_word->{
                requireView().findViewById<EditText>(R.id.et_recognition).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_recognition).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Each tick advances recordIndex and posts the next tick 100 ms later. Once recordIndex
     * exceeds totalTime / 100 (600 when totalTime is 60000), it resets the counter and stops the
     * recording through completedRecord.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == START_RECORD_TIME) {
                if (recordIndex > totalTime / 100) {
                    recordIndex = 0
                    completedRecord()
                    removeMessages(START_RECORD_TIME)
                } else {
                    recordIndex++
                    runOnUiThread {
                        requireView().findViewById<XCRoundProgressBar>(R.id.xcProgress)?.progress =recordIndex
                    }
                    sendEmptyMessageDelayed(START_RECORD_TIME, 100)
                }
            }
        }
    }

    private fun roundAudio() {
            // Without an expected text there is nothing to grade against, so no recording starts.
            if (evaText == null){
                mContext.toast("数据异常")
                return
            }
            // Question identifiers are gathered into a log object whose string form is passed to
            // the recorder.
            val log = ErrorLocalLog().also {
                it.bookId = qt.bookId.toString()
                it.moduleId = qt.moduleId
                it.unitCode = qt.unitId.toString()
                it.questionNumber = qt.questionNum
                it.word = evaText!!
            }
            totalTime = 60000

            // The arguments are the expected text, the time limit converted to Int, the log
            // string, the target directory, and a file name with "/" removed so it cannot add a
            // path level.
            oralUtil!!.setREC(
                evaText!!,
                totalTime.toInt(),
                log.toString(),
                recordPath,
                evaText!!.replace("/", "") + "_ise.mp3", object : OralUtil.OnOralRECCallBack {
                    override fun onStart() {
                        // Clears any earlier recording at the same path before the overlay is
                        // shown and the tick chain starts.
                        val path = recordPath + evaText!!.replace("/", "") + "_ise.mp3"
                        Utils.deleteDir(File(path))
                        requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.VISIBLE
                        mHandler.sendEmptyMessage(START_RECORD_TIME)

                            val  lottieLoading = requireView().findViewById<LottieAnimationView>(R.id.lottie_loading)
                            if (lottieLoading != null && !lottieLoading.isAnimating) {
                                lottieLoading.playAnimation()
                            }

                    }

                    override fun onRecording(dB: Int) {
                        if ( requireView().findViewById<VoiceLineView>(R.id.vline1) == null ) {
                            return
                        }
                        // The level is scaled by 10 and applied to both voice-line views.
                        val recordVolume = dB * 10
                        requireView().findViewById<VoiceLineView>(R.id.vline1).setVolume(recordVolume)
                        requireView().findViewById<VoiceLineView>(R.id.vline2).setVolume(recordVolume)
                    }

                    override fun onResult(child: RecordRECResultChild) {
                        // A null context means the fragment is detached, so the result is ignored.
                        if (context == null){
                            return
                        }
                        requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.rlLoadingBg).visibility = View.GONE
                        // The verdict icon stays hidden here even though its image is set below;
                        // F2300Event makes it visible.
                        requireView().findViewById<ImageView>(R.id.iv_dui).visibility = View.GONE
                        val  lottieLoading = requireView().findViewById<LottieAnimationView>(R.id.lottie_loading)
                        if (lottieLoading !=null){
                            lottieLoading.cancelAnimation()
                        }
                        mHandler.removeMessages(START_RECORD_TIME)
                        val recognition = child.recognition
                        // Grading is exact string equality. The engine's confidence is stored as
                        // both evaluationTopicScore and score.
                        if (recognition == evaText) {
                            detail.qtList[0].subResult = 1
                            requireView().findViewById<ImageView>(R.id.iv_dui).setImageResource(com.cyvalia.common.R.drawable.choose_dui)
                        } else {
                            detail.qtList[0].subResult = 0
                            requireView().findViewById<ImageView>(R.id.iv_dui).setImageResource(com.cyvalia.common.R.drawable.choose_cuo)
                        }
                        detail.qtList[0].evaluationTopicAnswer = recognition
                        detail.qtList[0].evaluationTopicScore = child.confidence
                        detail.qtList[0].score = child.confidence
                        requireView().findViewById<TextView>(R.id.tv_recognition).text = recognition
                        // setText fires the TextWatcher, which grades the trimmed text again and
                        // writes subResult and evaluationTopicAnswer a second time.
                        requireView().findViewById<EditText>(R.id.et_recognition).setText(recognition)
                        requireView().findViewById<RelativeLayout>(R.id.cl_answer).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_answer_tip).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_change_word).visibility = View.VISIBLE
                        // A report through StringTUtils is added only when bookType is 1.
                        if (qt.bookType == 1){
                            StringTUtils.addODFReport(context,qt, evaText, detail.qtList[0].subResult.toString())
                        }
                    }

                    override fun onError(info: String, isAverageScoreError: Boolean) {
                        if (context == null){
                            return
                        }
                        // On failure the learner is asked to try again; both overlays are hidden
                        // and the animation and tick chain are stopped, leaving the earlier answer
                        // in detail untouched.
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_testing_again) )

                        val rlRecordBg = requireView().findViewById<RelativeLayout>(R.id.rlRecordBg)
                        rlRecordBg?.visibility = View.GONE

                        val rlLoadingBg = requireView().findViewById<FrameLayout>(R.id.rlLoadingBg)
                        rlLoadingBg?.visibility = View.GONE

                            val  lottieLoading = requireView().findViewById<LottieAnimationView>(R.id.lottie_loading)
                            if (lottieLoading !=null){
                                lottieLoading.cancelAnimation()
                        }
                        mHandler?.removeMessages(START_RECORD_TIME)
                    }
                })
    }

    private fun completedRecord() {
        // The loading overlay stays up until onResult or onError hides it. Any exception, such as
        // requireView failing after the view is gone, is logged and swallowed.
        try {
            requireView().findViewById<FrameLayout>(R.id.rlLoadingBg).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.GONE
            oralUtil!!.stopRecord { }
        mHandler.removeMessages(START_RECORD_TIME)
    } catch (e: Exception) {
            Log.i("Exception", "completedRecord: ")
    }
    }
    /**
     * Delivered on the main thread; pages that are not visible ignore it, so only the current
     * question reveals its answer views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun F2300Event(msg: F2300Event) {
        if (!isVisibleToUser){
            return
        }
        requireView().findViewById<ImageView>(R.id.iv_dui).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.cl_answer).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_answer_tip).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_change_word).visibility = View.VISIBLE
        mHandler.removeMessages(START_RECORD_TIME)
    }

    override fun onDestroyView() {
        // Pending ticks are dropped before the view goes away, because a tick would otherwise call
        // requireView on a destroyed view.
        mHandler.removeMessages(START_RECORD_TIME)
        super.onDestroyView()
    }

    /**
     * Copies the question type and template into this.detail, then appends one QTEval carrying the
     * question number to the list passed in.
     */
    override fun initQTDetail(detail: ArrayList<QTEval>) {
        this.detail.questionType = qt.questionType
        this.detail.questionTemplate = qt.questionTemplate
        QTEval().apply {
            this.questionNum = qt.questionNum
            detail.add(this)
        }
    }
}
