/*
 * A question screen that shows a prompt (formatted text, optional audio clip and optional image),
 * records the learner's spoken answer and lets them play it back. setFragment builds the prompt
 * from qt, which getParameter reads from the arguments. Tapping the record icon starts a
 * VoiceRecorder and a main-looper Handler that ticks every 100 ms, updating a round progress bar
 * and two volume lines. Recording ends when the progress control is tapped or the tick limit
 * passes; a successful stop stores the file path, shows the play button and marks the single entry
 * created in initQTDetail as answered.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTEval
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.tool.audio.AudioPlayUtils
import com.cyvalia.common.tool.media.VoiceRecorder
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

import java.util.ArrayList
import java.util.regex.Pattern

class QTEva2244Fragment : BasisQTFragment<QTEval>(), View.OnClickListener {
    private lateinit var common: AudioPlayUtils
    private var recordIndex = 0
    /**
     * 30000 / 100 gives a limit of 300 ticks of 100 ms, about 30 seconds, which matches the
     * progress bar max of 300 set in setFragment.
     */
    private var timeTotal = 3000 * 10
    /**
     * Used only as the Handler message code for the recording tick, so removeMessages with it
     * cancels any pending tick.
     */
    private var START_RECORD_TIME = 0
    private var recordPath: String? = null
    private var recorder: VoiceRecorder? = null

    //语音相关
    var audioUrl: String? = null
    override fun setLayoutId(): Int {
        return R.layout.fragment_qt2244
    }

    /**
     * The question comes in as a Serializable under "FragmentData"; with no arguments qt stays
     * uninitialized and setFragment returns early.
     */
    override fun getParameter(bundle: Bundle) {
        if (arguments != null) qt = requireArguments().getSerializable("FragmentData") as Question
    }

    override fun setFragment() {
        // The player is created once and tied to the lifecycle, and before the qt check, so
        // setUserVisibleHint and roundAudio can use it even when no question was passed.
        if (!this::common.isInitialized) {
            common = AudioPlayUtils(mContext, null)
            lifecycle.addObserver(common)
        }
        if (!this::qt.isInitialized) {
            return
        }
        requireView().findViewById<ImageView>(R.id.iv_record).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_play).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivProgress).setOnClickListener(this)
        requireView().findViewById<XCRoundProgressBar>(R.id.xcProgress).setOnClickListener(this)
        lifecycle.addObserver(common)

        lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        requireView().findViewById<XCRoundProgressBar>(R.id.xcProgress).max = 300
        //设置题目
        val questionText = qt.voiceQuestion.text
        audioUrl = qt.voiceQuestion.audioUrl
        if (questionText.isNotNullOrBlank()) {
            // Triple spaces are removed before the text goes to FragmentChoseUtils.
            var tStr: String = FragmentChoseUtils.ReplaceStringes(questionText.replace("   ", ""))
            if (tStr.contains("&#")) {
                val pattern =
                    Pattern.compile("&#.+?&#")
                val matcher = pattern.matcher(tStr)
                // Each "&#...&#" span has its closing marker turned around: "&#red&#" becomes
                // "&#red#&", by keeping the match minus its last two characters and appending
                // "#&". The result then goes through ReplaceStringColor and is shown as HTML.
                while (matcher.find()) {
                    val tMid: String =
                        tStr.substring(matcher.start(), matcher.end() - 2)
                    val str2: String = tStr.substring(matcher.start(), matcher.end())
                    tStr = tStr.replace(str2, "$tMid#&")
                }
                tStr = FragmentChoseUtils.ReplaceStringColor(tStr)
                requireView().findViewById<TextView>(R.id.tv_questionText).text =
                    Html.fromHtml(tStr)
            } else {
                requireView().findViewById<TextView>(R.id.tv_questionText).text = tStr
            }
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility =
            if (audioUrl.isNotNullOrBlank()) {
                // The prompt audio starts here only if the page is already visible; otherwise
                // setUserVisibleHint starts it when the page is shown.
                if (isVisibleToUser) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                }
                if (qt.playLimit != -1)
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(1)
                View.VISIBLE
            } else View.GONE
        requireView().findViewById<ImageView>(R.id.ivImg).visibility = if (qt.imageUrl.isNotNullOrBlank()) {
            Glide.with(this).load(qt.imageUrl).into(requireView().findViewById<ImageView>(R.id.ivImg))
            View.VISIBLE
        } else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_record -> {
                roundAudio()
            }
            R.id.iv_play -> {//播放录音
                recordPath?.run { common.playAudio(this, true) }
            }
            R.id.ivProgress, R.id.xcProgress -> {
                //结束录音
                recordIndex = 0
                completedRecord()
                mHandler.removeMessages(START_RECORD_TIME)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Showing the page starts the prompt audio; hiding it resets the prompt and stops any
        // playback of the recorded answer.
        if (isVisibleToUser) {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
            if (::common.isInitialized) common.setMediaPlayStop()
        }
    }

    override fun onDestroy() {
        // Pending ticks are removed so the handler does not touch the recorder or the views after
        // the fragment is destroyed.
        mHandler.removeMessages(START_RECORD_TIME)
        if (recorder?.isRecording == true) recorder?.discardRecording()
        super.onDestroy()
    }

    /**
     * 开始录音
     */
    private fun roundAudio() {
        // Playback is stopped first, then a new VoiceRecorder replaces the previous one, so each
        // tap starts a fresh recording.
        common.setMediaPlayStop()
        recorder = VoiceRecorder()
        try {
            recorder!!.startRecording(mContext)
            requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.VISIBLE
            mHandler.sendEmptyMessage(START_RECORD_TIME)
        } catch (e: Exception) {
            e.printStackTrace()
            // If starting failed after recording began, the partial recording is discarded before
            // the error toast.
            if (recorder!!.isRecording) {
                recorder!!.discardRecording()
            }
            mContext.toast(getString(com.cyvalia.common.R.string.msg_error_record))
        }
    }

    /**
     * 录音完成
     */
    private fun completedRecord() {
        try {
            requireView().findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.GONE
            val stopRecodings = recorder!!.stopRecodings()
            // A result of 401 means no recording permission; only a positive result keeps the
            // file, so zero or other negative results change nothing on screen.
            if (stopRecodings == 401) {
                mContext.toast(getString(com.cyvalia.common.R.string.msg_error_record_no_authority))
            } else if (stopRecodings > 0) {
                recordPath = recorder!!.voiceFilePath
                requireView().findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                // The answer is flagged on the first entry of detail.qtList, the one entry added
                // in initQTDetail.
                if (detail.qtList.isNotNullOrEmpty()) detail.qtList?.get(0)?.subResult = 1
            }
        } catch (ex: Exception) {
            Log.e("Exception", "completedRecord: ", ex)
            mContext.toast(getString(com.cyvalia.common.R.string.msg_error_record))
        }
    }

    /**
     * 实时录音
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == START_RECORD_TIME) {
                // After 300 ticks the recording is finished automatically, the same way as a tap
                // on the progress control.
                if (recordIndex > timeTotal / 100) {//超出指定录制时间
                    recordIndex = 0
                    completedRecord()
                    removeMessages(START_RECORD_TIME)
                } else {
                    recordIndex++
                    mActivity.runOnUiThread(Runnable { view?.findViewById<XCRoundProgressBar>(R.id.xcProgress)?.progress = recordIndex })
                    // Each tick reads the recorder's peak amplitude and feeds it to both volume
                    // lines, then schedules the next tick 100 ms later.
                    val maxAmplitude = recorder!!.maxAmplitude
                    LogUtil.e(javaClass.simpleName, maxAmplitude.toString())
                    view?.findViewById<VoiceLineView>(R.id.vline1)?.setVolume(maxAmplitude)
                    view?.findViewById<VoiceLineView>(R.id.vline2)?.setVolume(maxAmplitude)
                    sendEmptyMessageDelayed(START_RECORD_TIME, 100)
                }
            }
        }
    }

    /**
     * A single QTEval carrying the question number is added, and the detail gets the question
     * type.
     */
    override fun initQTDetail(qtList: ArrayList<QTEval>) {
        detail.questionType = qt.getQuestionType()
        val q = QTEval()
        q.questionNum = qt.questionNum
        qtList.add(q)
    }

    lateinit var qt :Question

    //正确答案
    lateinit var correctAnswer: String

}
