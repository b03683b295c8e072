/*
 * Runs a spoken-evaluation question page. The page takes a Question from its arguments and shows
 * either an image with text or a title, plus an optional prompt audio. After Start is tapped it
 * lists voice items, and exactly one item can be selected at a time. Recording the selected item
 * sends its answer text to OralUtil. The result callback writes a score into
 * detail.qtList[0].choiceList at the same index and recomputes the question's pass state and
 * average score. initQTDetail builds that choice list in voiceQuestionList order, so adapter
 * positions and child indices line up.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.lesson.QTEvalChild
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.VoiceQuestionVo
import com.cyvalia.api.entity.lesson.question.QTEval
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.runOnUiThread
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva2235Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet

import java.io.File
import java.util.ArrayList

class QTEva2235Fragment : BasisQTFragment<QTEval>() {

    /**
     * Assigned only when the bundle holds "FragmentData"; setFragment checks isInitialized before
     * using it.
     */
    private lateinit var qt: Question
    private var adapter: Eva2235Adapter? = null
    private var oralUtil: OralUtil? = null
    /**
     * The selected item's answer; it is the text sent for evaluation and the base of the recording
     * file name.
     */
    private var evaText: String? = null //评测内容
    private var recording = false //正在录音
    private var voiceQuestionItem: VoiceQuestionVo? = null //记录当前选中item
    /**
     * -1 means nothing is selected yet; a tap on the same position is ignored by comparing against
     * this.
     */
    private var lastPosition: Int = -1 //记录上次选中item position
    private var recordPath: String? = null
    private var text: String = ""
    /**
     * Milliseconds. It is recomputed per selected item as FragmentChoseUtils.getTextCount(text) *
     * 1000, so a count of 5 gives 5000, which is both the recording limit and the countdown ring
     * length.
     */
    private var totalTime = 9000 //语音的总时长
    /**
     * Set when the page is hidden so a late onResult is dropped before storing scores; playRecord
     * clears it for each new recording.
     */
    private var isFocueRecord = false //录音被强制停止
    /**
     * Play bar of the last tapped row, kept so it can be stopped when the selection changes and
     * released in onDestroy.
     */
    private var npbPlay: NewRoundProgressBar? = null //当前播放的
    /**
     * Lets setUserVisibleHint know views exist before it stops recording or resets audio on hide.
     */
    private var hasStarted = false //setFragment 已执行
    private var audioUrl: String? = null

    override fun setLayoutId(): Int {
        return R.layout.qteva2235_fragment
    }

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    /**
     * Marks the page as started, then returns early without building anything if the question or
     * its voice list is missing.
     */
    override fun setFragment() {
        hasStarted = true
        if (!this::qt.isInitialized) return
        if (qt.voiceQuestionList == null) return
        //文章标题或者配图
        val tvQt2235Title = requireView().findViewById<TextView>(R.id.tvQt2235Title)
        //无配图时，显示标题
        if (qt.imageUrl.isNotNullOrEmpty()) {
            // With an image, the question text and image show in the scroll area and the title is
            // hidden.
            requireView().findViewById<TextView>(R.id.tvQt2235Content).text = qt.questionText
            Glide.with(mContext)
                    .load(qt.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(requireView().findViewById<ImageView>(R.id.ivQt2235Img))
            tvQt2235Title.visibility = View.GONE
        } else {
            // INVISIBLE keeps the image area's space in the layout while the title takes its
            // place.
            requireView().findViewById<ScrollView>(R.id.svQt2235Img).visibility = View.INVISIBLE
            tvQt2235Title.visibility = View.VISIBLE
        }
        //音频
        audioUrl = qt.audioUrl
        val rl_audio = requireView().findViewById<RelativeLayout>(R.id.rl_audio)
        if (audioUrl.isNotNullOrBlank()) {
            // The prompt bar follows the view lifecycle; it autoplays only if the page is visible
            // now, and uses mode 1 whenever playLimit is not -1.
            viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
            if (isVisibleToUser) requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio)
                    .playMedia(audioUrl)
            if (qt.playLimit != -1) requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio)
                    .setMode(1)
            rl_audio.visibility = View.VISIBLE
        } else rl_audio.visibility = View.INVISIBLE

        setAdapter()
        // Ends with a separator, so file names are appended directly, as onStart and onResult do.
        recordPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest" + File.separator +
                "QTEVA2235" + File.separator

        //计时器
        requireView().findViewById<NewRoundProgressBar>(R.id.rpbComRecordingProgress)
            .setCallBackListener(object : NewRoundProgressBar.RoundProCallBack {
                // When the countdown ring finishes its totalTime round, recording stops exactly as
                // if the ring were tapped.
                override fun completeRound() {
                    stopRecordFocus()
                }
            })
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpbComRecordingProgress))

        requireView().findViewById<TextView>(R.id.tvQt2235Start).setOnClickListener(this@QTEva2235Fragment)
        requireView().findViewById<NewRoundProgressBar>(R.id.rpbComRecordingProgress)
            .setOnClickListener(this@QTEva2235Fragment)
        // Until this runs oralUtil is null, and playRecord's safe call then does nothing.
        oralUtil = OralUtil.getInstance(context)
    }

    private fun setAdapter() {
        adapter = Eva2235Adapter(R.layout.qteva2235_item, true)
        requireView().findViewById<RecyclerView>(R.id.rvQt2235List).layoutManager =
                LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvQt2235List).adapter = adapter
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (!adapter?.data!![position].isChoose) return@setOnItemChildClickListener
            when (view.id) {
                R.id.npbQE2235ItemPlayAudio -> {
                    npbPlay = adapter?.getViewByPosition(
                            requireView().findViewById<RecyclerView>(R.id.rvQt2235List),
                            position,
                            R.id.npbQE2235ItemPlayAudio
                    ) as NewRoundProgressBar?
                    val playPath = "$recordPath/${evaText!!.replace("/", "")}_ise.mp3"
                    npbPlay?.playMedia(playPath)

                }
                //进行录音
                R.id.ivQE2235ItemRecord -> {
                    // The adapter position doubles as the index into detail's choice list in
                    // onResult.
                    playRecord(position)
                }
            }
        }
        adapter?.setOnItemClickListener { _, _, position ->
            if (position == lastPosition) return@setOnItemClickListener
            voiceQuestionItem = adapter?.data!![position]
            if (recording) return@setOnItemClickListener
            evaText = voiceQuestionItem?.answer
            text = voiceQuestionItem?.text.toString()
            totalTime = FragmentChoseUtils.getTextCount(text) * 1000
            //切换选项前，取消播放
            if (lastPosition != -1) {
                val preVoiceQuestionItem = adapter?.data?.get(lastPosition)
                preVoiceQuestionItem?.let {
                    it.isChoose = false
                    adapter?.setData(lastPosition, it)
                }
                if (npbPlay == null) {
                    npbPlay = adapter?.getViewByPosition(
                            requireView().findViewById<RecyclerView>(R.id.rvQt2235List),
                            lastPosition,
                            R.id.npbQE2235ItemPlayAudio
                    ) as NewRoundProgressBar?
                }
                npbPlay?.stopAndReset()
            }
            // Marking and redrawing the new row enables its play and record buttons.
            voiceQuestionItem?.isChoose = true
            voiceQuestionItem?.let {
                adapter?.setData(position, it)
            }
            lastPosition = position
        }
    }

    override fun onClick(v: View, vid: Int) {
        // Start loads the voice list into the adapter and swaps the button for the list; tapping
        // the countdown ring ends recording early.
        if (vid == R.id.tvQt2235Start) {
            adapter?.setNewData(qt.voiceQuestionList)
            requireView().findViewById<TextView>(R.id.tvQt2235Start).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvQt2235List).visibility = View.VISIBLE
        } else if (vid == R.id.rpbComRecordingProgress) {
            stopRecordFocus()
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On becoming visible the prompt audio replays. On hiding after setup the recording is
        // force-stopped, its result is marked to be ignored and the prompt is reset.
        if (isVisibleToUser) {
            if (!audioUrl.isNullOrEmpty())
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else if (hasStarted) {
            isFocueRecord = true
            stopRecordFocus()
            requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    private fun stopRecordFocus() {
        // Hides the overlay, stops the ring and clears recording before asking OralUtil to stop,
        // so a result may still arrive afterwards through onResult.
        showRecording(false)
        oralUtil?.stopRecord {
            LogUtil.e("ACTION_UP", "结束语音评测 -- stopRecordAndEvaluation")
        }
    }

    /**
     * 开启录音
     */
    private fun playRecord(index: Int) {
        // Cleared so the result of this recording is stored.
        isFocueRecord = false
        val errorLocalLog = ErrorLocalLog(
                qt.bookId.toString(),
                qt.unitId.toString(),
                qt.moduleId,
                questionNumber = qt.questionNum,
                word = evaText
        )
        // The first argument is 0. The call also passes the text, duration limit, serialized log
        // info, target directory and file name.
        oralUtil?.setOralUtil(
                0,
                evaText, totalTime, errorLocalLog.toString(), recordPath,
                StringTUtils.getVoiceName(evaText) + "_ise.mp3",
                object : OralUtil.OnOralCallBack {
                    override fun onStart() {
                        // Shows the overlay and deletes any earlier file with the same name so the
                        // play button cannot play stale audio, then starts the ring for totalTime.
                        showRecording(true)
                        recording = true
                        //清理可能存在的本地path
                        val playFile =
                                File("${recordPath}${StringTUtils.getVoiceName(evaText)}_ise.mp3")
                        Utils.deleteDir(playFile)
                        requireView().findViewById<NewRoundProgressBar>(R.id.rpbComRecordingProgress)
                            .setPlayRound(totalTime.toLong())
                    }

                    override fun onRecording(volume: Int) {
                        // Volume callbacks are posted to the UI thread and scaled by 8 for both
                        // line views.
                        runOnUiThread {
                            if (requireView().findViewById<VoiceLineView>(R.id.vlvComRecordingLine1) == null) return@runOnUiThread
                            requireView().findViewById<VoiceLineView>(R.id.vlvComRecordingLine1).setVolume(
                                    volume * 8
                            )
                            requireView().findViewById<VoiceLineView>(R.id.vlvComRecordingLine2).setVolume(
                                    volume * 8
                            )
                        }
                    }

                    override fun onResult(result: TAIOralEvaluationRet?) {
                        recording = false
                        // A null result only hides the overlay. A forced stop leaves after
                        // recording is cleared but before any score is written.
                        if (result == null) {
                            showRecording(false)
                            return
                        }
                        val qtChildList = detail.qtList[0].choiceList
                        if (isFocueRecord) {
                            return
                        }

                        if (index < qtChildList.size) {
                            qtChildList[index].evaluationScore = result.suggestedScore.toInt().toString()
                            // suggestedScore is truncated for storage, and only values above 50
                            // pass: 50.0 stores "50" with subResult 0, while 50.5 stores "50" with
                            // subResult 1.
                            if (result.suggestedScore > 50.0) {
                                qtChildList[index].subResult = 1
                            } else {
                                qtChildList[index].subResult = 0
                            }
                            // 本题结果（提交时读取）：有一句未通过为错，有句未评测为未答，全部通过为对
                            detail.qtList[0].subResult = if (qtChildList.any { it.subResult == 0 }) 0 else if (qtChildList.any { it.subResult == -1 }) -1 else 1
                        }

                        // The adapter item gets the recording path and the integer score, and its
                        // row is redrawn.
                        adapter?.data?.get(index)?.let {
                            it.audioPath = recordPath + StringTUtils.getVoiceName(evaText) + "_ise.mp3"
                        }

                        adapter?.data?.get(index)?.let {
                            it.recordScore = result.suggestedScore.toInt()
                        }
                        adapter?.let { adapter ->
                            adapter.data?.let {
                                val recordData = it[index]
                                recordData?.let {
                                    adapter.setData(index, it)
                                }
                            }
                        }
                        // Averages recordScore over every adapter item with integer division.
                        // Items not yet scored still count in the divisor, so scores 80, 70 and 0
                        // give 150 / 3 = 50.
                        var sum = 0
                        adapter?.data?.forEach {
                            sum += it.recordScore
                        }
                        val size = adapter?.data?.size
                        sum /= size!!

                        requireView().findViewById<TextView>(R.id.tvQt2235ResultScore).text = sum.toString()
                        // The average is shown and also becomes the question's score.
                        detail.qtList[0].score = sum

                        //显示成绩背景
                        if (requireView().findViewById<LinearLayout>(R.id.llQt2235ResultScoreBg).visibility == View.GONE) {
                            requireView().findViewById<LinearLayout>(R.id.llQt2235ResultScoreBg).visibility =
                                    View.VISIBLE
                        }

                        // For bookType 1 the item's score is additionally reported through
                        // addODFReport.
                        if (qt.bookType == 1) {
                            StringTUtils.addODFReport(
                                    context,
                                    qt,
                                    evaText,
                                    result.suggestedScore.toInt().toString()
                            )
                        }

                        if (requireView().findViewById<RelativeLayout>(R.id.rlRecordProgress) == null) return
                        requireView().findViewById<RelativeLayout>(R.id.rlRecordProgress).visibility = View.VISIBLE
                    }

                    // Any evaluation error shows a retry toast and closes the overlay without
                    // changing scores.
                    override fun onError(info: String?, dataError: Boolean) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_testing_again))
                        showRecording(false)
                    }

                })
    }

    private fun showRecording(b: Boolean) {
        // True shows the overlay with the current text sized by setTextSizeSS; false hides it,
        // stops the ring and clears recording.
        if (b) {
            requireView().findViewById<RelativeLayout>(R.id.rlComRecordingBg).visibility = View.VISIBLE
            FragmentChoseUtils.setTextSizeSS(text, requireView().findViewById<TextView>(R.id.tvComRecordingContent), context)
            requireView().findViewById<TextView>(R.id.tvComRecordingContent).text = text
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlComRecordingBg).visibility = View.GONE
            requireView().findViewById<NewRoundProgressBar>(R.id.rpbComRecordingProgress).setPlayRoundStop()
            recording = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only the last tapped row's player.
        npbPlay?.release()
    }

    /**
     * Builds one QTEval holding one child per voice item in list order, each starting at
     * evaluationScore "0" with its pass and question scores. The lambda parameter shadows the qt
     * field.
     */
    override fun initQTDetail(qtList: ArrayList<QTEval>) {
        detail.questionType = qt.questionType
        val questionContentBean = QTEval()
        questionContentBean.questionNum = qt.questionNum
        val choiceList = questionContentBean.choiceList
        qt.voiceQuestionList.forEach { qt ->
            val answer = QTEvalChild()
            answer.passScore = qt.clearanceScore
            answer.evaluationScore = "0"
            answer.questionScore = qt.questionScore
            choiceList.add(answer)
        }
        qtList.add(questionContentBean)
    }
}
