/*
 * Shows a fill-in-the-blank listening question and records the learner's result for each blank.
 * getParameter stores the incoming Question; setFragment splits its comma-separated correct answer
 * into list, lays out the title, audio player and word list, and turns the marked-up sub-question
 * text into character ranges for EvaFillBlankViewPad. The pad reports each blank back through
 * result(), which updates the single QTFill built in initQTDetail. initQTDetail reads both qt and
 * list, so it relies on getParameter and setFragment having set them, and it creates one answer
 * slot per correct answer for result() to index.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.lesson.AnswerRange
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.TextFillBlank
import com.cyvalia.api.entity.lesson.question.QTFill
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.tool.fillblank.EvaFillBlankViewPad
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.EvaTextAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import java.util.regex.Pattern

class QTEva2234Fragment : BasisQTFragment<QTFill>(), EvaFillBlankViewPad.FillblananswerInter {
    private lateinit var qt: Question
    private var audioUrl: String? = null
    private var adapter: EvaTextAdapter? = null
    private lateinit var list: List<String>
    /**
     * Measured line count of the wrapped title, starting at 1; onClick uses it to expand the title
     * to its full height.
     */
    private var countLine = 1

    override fun setLayoutId(): Int {
        return R.layout.qteva2234_fragment
    }

    override fun getParameter(bundle: Bundle) {
        val data = bundle.getSerializable("FragmentData") as Question?
        if (data != null) qt = data
    }

    override fun setFragment() {
        // getParameter leaves qt unset when the bundle holds no Question, so there is nothing to
        // show.
        if (!this::qt.isInitialized) return
        val data = qt
        if (data.completionVo == null) return

        val completionVoModel = data.completionVo ?: return
        val correctAnswer = completionVoModel.correctAnswer
        if (correctAnswer == null || correctAnswer.isBlank()) return
        // One entry per blank, e.g. "cat,dog" gives ["cat", "dog"]; the same list goes to the pad
        // and sizes the answer slots in initQTDetail.
        list = correctAnswer.split(",")

        view!!.findViewById<ImageView>(R.id.ivQt2234OpenTip).setOnClickListener(this)

        //设置题目信息
        val strTitle: String? = data.questionText
        val tvQtTitle = view!!.findViewById<TextView>(R.id.tvQt2234Title)
        if (strTitle.isNotNullOrBlank()) {
            val title = FragmentChoseUtils.ReplaceString(strTitle)
            view!!.findViewById<TextView>(R.id.tvQt2234Title).text = title
            // Deferred until after layout so that lineCount reflects the wrapped text rather than
            // an unmeasured view.
            view!!.findViewById<TextView>(R.id.tvQt2234Title).post {
                countLine = view!!.findViewById<TextView>(R.id.tvQt2234Title).lineCount
                val ivQt230Cir = view!!.findViewById<ImageView>(R.id.ivQt2234OpenTip)
                // The toggle appears only when the title wraps; its selected state means expanded,
                // which onClick reads and flips.
                if (countLine > 1) {
                    view!!.findViewById<ImageView>(R.id.ivQt2234OpenTip).isSelected = true
                    ivQt230Cir.visibility = View.VISIBLE
                } else {
                    ivQt230Cir.visibility = View.GONE
                }
            }
            tvQtTitle.visibility = View.VISIBLE
        } else {
            tvQtTitle.visibility = View.INVISIBLE
        }

        // 音频组件--------------------------------------------------------------------------------------------------------start
        viewLifecycleOwner.lifecycle.addObserver(view!!.findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        audioUrl = data.audioUrl
        val flAudio = view!!.findViewById<RelativeLayout>(R.id.rl_audio)
        if (audioUrl.isNotNullOrBlank()) {
            // Autoplay happens only if the page is already visible; otherwise setUserVisibleHint
            // starts playback when it becomes visible.
            if (isVisibleToUser) {
                view!!.findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
            }
            if (data.playLimit != -1) {
                view!!.findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(1)
            }
            flAudio.visibility = View.VISIBLE
        } else {
            flAudio.visibility = View.INVISIBLE
        }

        // 填空组件--------------------------------------------------------------------------------------------------------start
        var sentence = FragmentChoseUtils.ReplaceStringsSpark(completionVoModel.subQuestionText)

        // Text wrapped in &# pairs is unwrapped, and each range is shifted to the stripped text,
        // since every earlier pair removed 4 characters. E.g. "a &#x&# b &#yz&# c" matches 2..7
        // and 10..16; after stripping, "a x b yz c" has x at 2..3 and yz at 6..8.
        val hashRanges: List<AnswerRange>? = if (sentence.contains("&#")) {
            val hashRanges = ArrayList<AnswerRange>()
            //替换掉&#,记录&# A &#的位置
            val pattern = Pattern.compile("&#.+?&#")
            val m = pattern.matcher(sentence)
            while (m.find()) {
                val range = AnswerRange()
                range.text = sentence.substring(m.start(), m.end())
                range.start = m.start()
                range.end = m.end()
                hashRanges.add(range)
            }
            for ((i, range) in hashRanges.withIndex()) {
                sentence = sentence.replace(range.text, range.text.substring(2, range.text.length - 2))
                if (i == 0) {
                    range.end = range.end - 4
                } else {
                    range.start = range.start - 4 * i
                    range.end = range.end - 4 * (i + 1)
                }
            }
            hashRanges
        } else null

        // Matched after the &# stripping, so these positions refer to the same text the pad
        // receives; the &@ markers stay in the sentence and each range covers the whole marker.
        val atRanges: List<AnswerRange>? = if (sentence.contains("&@")) {
            //记录&@ A &@的位置
            val atRanges = ArrayList<AnswerRange>()
            val pattern = Pattern.compile("&@.+?&@")
            val m = pattern.matcher(sentence)
            while (m.find()) {
                val range = AnswerRange()
                // Each two-character marker becomes two spaces, so the replacement keeps the range
                // length, e.g. "&@go&@" (6 chars) becomes "  go  ".
                range.text = "  " + sentence.substring(m.start() + 2, m.end() - 2) + "  "
                range.start = m.start()
                range.end = m.end()
                atRanges.add(range)
            }
            atRanges
        } else null

        val blankRanges = ArrayList<AnswerRange>()
        // A blank is exactly ten underscores; a run of twenty underscores yields two adjacent
        // blanks.
        val pattern = Pattern.compile("__________")
        val m = pattern.matcher(sentence)
        while (m.find()) {
            val start = m.start()
            val range = AnswerRange()
            range.start = start
            range.end = start + 10
            blankRanges.add(range)
        }

        // Without &@ markers the shorter overload is used, and any &# ranges are not passed to the
        // pad.
        if (atRanges == null)
            view!!.findViewById<EvaFillBlankViewPad>(R.id.fbv_contentPad).setData(sentence, blankRanges, list)
        else
            view!!.findViewById<EvaFillBlankViewPad>(R.id.fbv_contentPad).setData(sentence, blankRanges, atRanges, hashRanges, list)

        view!!.findViewById<EvaFillBlankViewPad>(R.id.fbv_contentPad).setFillblananswerInter(this)

        // The word list is optional; the adapter is created only when it exists.
        if (completionVoModel.alternamteWordList != null) {
            //数据初始化
            setRecyclerView()
            adapter?.setNewData(completionVoModel.alternamteWordList)
        }
    }

    private fun setRecyclerView() {
        adapter = EvaTextAdapter(R.layout.qtevatext_item)
        //Adapter
        view!!.findViewById<RecyclerView>(R.id.rvQt2234LeftList).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.rvQt2234LeftList).adapter = adapter
    }

    override fun onClick(v: View, vid: Int) {
        if (vid == R.id.ivQt2234OpenTip) {
            // Selected shows all countLine lines; unselected collapses the title to one line,
            // ending in an ellipsis.
            view!!.findViewById<ImageView>(R.id.ivQt2234OpenTip).isSelected = !view!!.findViewById<ImageView>(R.id.ivQt2234OpenTip).isSelected
            if (view!!.findViewById<ImageView>(R.id.ivQt2234OpenTip).isSelected)
                view!!.findViewById<TextView>(R.id.tvQt2234Title).setLines(countLine)
            else
                view!!.findViewById<TextView>(R.id.tvQt2234Title).setLines(1)
            view!!.findViewById<TextView>(R.id.tvQt2234Title).ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * 设置听力题是否自动播放
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Starts the audio when the page becomes visible and stops and rewinds it when hidden; the
        // view is null-checked because this hint can arrive before the view exists.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (!audioUrl.isNullOrEmpty())
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }


    /**
     * A subResult of -2 only shows an error toast and stores nothing. Otherwise the blank at
     * position is updated and the question total is recomputed.
     */
    override fun result(subResult: Int, position: Int, text: String) {
        val data = detail.qtList[0]
        if (subResult != -2) {
            val answer = data.fillinTopicAnswer
            answer[position].subResult = subResult
            answer[position].text = (text)
            // The total starts at 1, and each -1 or 0 in later slots overwrites it, so the last
            // non-1 value decides: [0, -1, 1] gives -1, and [-1, 0] gives 0.
            data.subResult = 1
            for (p in answer) {
                when {
                    p.subResult == -1 -> data.subResult = -1
                    p.subResult == 0 -> data.subResult = 0
                }
            }
        } else ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_question))
    }

    /**
     * Builds the one QTFill that result() reads as qtList[0], with an empty TextFillBlank for each
     * index 0..n-1 of list, matching the positions the pad reports.
     */
    override fun initQTDetail(qtList: ArrayList<QTFill>) {//把原始数据转换成list
        detail.questionType = (qt.questionType)
        val data = QTFill()
        data.questionNum = (qt.questionNum)
        for (i in list.indices) {
            data.fillinTopicAnswer.add(TextFillBlank(i, ""))
        }
        qtList.add(data)

    }
}
