/*
 * Shows a multi-part choice question: the question text with an expand/collapse arrow, optional
 * audio, and a list of sub-questions that each have their own selectable options. getParameter
 * supplies the Question, and setFragment builds the views from it and assigns list. initQTDetail
 * also reads list, so it relies on setFragment having run first, and turns it into one
 * QTChoiceMult record with one QTChoice per non-example item. onClick writes each new selection
 * into that record and recomputes the overall result, while setUserVisibleHint starts or stops the
 * audio as the page is shown or hidden.
 */
package com.cyvalia.lesson.fragment.opw

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.api.entity.lesson.question.QTChoiceMult
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.MultChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class QTEva2237Fragment : BasisQTFragment<QTChoiceMult>() {

    private lateinit var qt: Question
    /**
     * Measured line count of the question text, starting at 1. The expand branch of onClick
     * restores the text to this height.
     */
    private var countLine = 1

    private var audioUrl: String? = null
    private lateinit var list: List<apiQuestion>//选项
    private lateinit var adapter: MultChooseAdapter

    override fun setLayoutId(): Int = R.layout.qteva2237_fragment

    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.run { qt = this }
    }

    override fun setFragment() {
        // Without a Question from getParameter, no views are set up at all.
        if (!::qt.isInitialized) return
        requireView().findViewById<ImageView>(R.id.ivQt2237OpenTip).setOnClickListener(this)

        val question = qt.questionText
        val v = requireView().findViewById<TextView>(R.id.tv_questionText)
        val v2 = when (question.isNotNullOrBlank()) {
            true -> {
                requireView().findViewById<TextView>(R.id.tv_questionText).text = FragmentChoseUtils.ReplaceStringes(question)
                // lineCount is only known after layout, so it is read in a posted runnable. Text
                // longer than one line shows the arrow marked selected, and selected means the
                // text is currently shown in full.
                requireView().findViewById<TextView>(R.id.tv_questionText).post {
                    countLine = requireView().findViewById<TextView>(R.id.tv_questionText).lineCount
                    requireView().findViewById<ImageView>(R.id.ivQt2237OpenTip).run {
                        visibility = if (countLine > 1) {
                            requireView().findViewById<ImageView>(R.id.ivQt2237OpenTip).isSelected = true
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }
                // Blank text leaves the view INVISIBLE, so it still takes up its space, rather
                // than GONE.
                View.VISIBLE
            }
            else -> View.INVISIBLE
        }

        v.visibility = v2

        // The progress bar is registered as an observer of the view lifecycle, so it receives the
        // view's lifecycle events.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))

        audioUrl = qt.audioUrl
        requireView().findViewById<RelativeLayout>(R.id.rl_audio).visibility = when (audioUrl.isNotNullOrBlank()) {
            true -> {
                if (isVisibleToUser)
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                // A playLimit other than -1 switches the player to mode 1.
                if (qt.playLimit != -1) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).mode = 1
                }
                View.VISIBLE
            }
            else -> View.INVISIBLE
        }

        list = qt.apiChoiceQuestions
        // With no options, the recycler view gets no adapter and no data.
        if (list.isEmpty()) return

        setRecyclerView()
        adapter.addData(list)
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                // The tag holds the row index in adapter at [0] and the option index within that
                // row's child adapter at [1].
                val positions = v.getTag(com.cyvalia.common.R.id.positions) as ArrayList<Int>
                val pos = positions[0]
                val item = adapter.data[pos]
                if (item.isExample) return
                val childAdapter = adapter.getChildAdapter(pos) ?: return
                // Tapping the option that is already selected changes nothing.
                if (positions[1] != childAdapter.selectIndex) {
                    childAdapter.clickTag(positions[1])
                    (detail.qtList[0] as QTChoiceMult).choiceList[pos - 1].let { qtChoiceNew ->
                        qtChoiceNew.subResult = if (item.correctAnswer == childAdapter.selectSingle?.serial_number) 1 else 0
                        qtChoiceNew.userAnswer = childAdapter.selectSingle?.serial_number.toString()
                    }
                    // 本题结果（提交时读取），同 2240：有一小题错即为错
                    (detail.qtList[0] as QTChoiceMult).run { subResult = if (choiceList.any { it.subResult == 0 }) 0 else 1 }
                }
            }
            R.id.ivQt2237OpenTip -> requireView().findViewById<ImageView>(R.id.ivQt2237OpenTip).run {
                val wasSelected = requireView().findViewById<ImageView>(R.id.ivQt2237OpenTip).isSelected
                // Selected means expanded, so a click collapses the text to 1 line, and the next
                // click restores countLine. For example, 3-line text goes to 1 line and then back
                // to 3.
                requireView().findViewById<TextView>(R.id.tv_questionText).setLines(if (wasSelected) 1 else countLine)
                isSelected = !wasSelected
                requireView().findViewById<TextView>(R.id.tv_questionText).ellipsize = TextUtils.TruncateAt.END
            }
        }
    }

    //options
    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity as Context)
        adapter = MultChooseAdapter(
            mContext,
            this@QTEva2237Fragment,
            R.layout.item_mult_choose,
            qt.typeTest
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // the hint may arrive before the view exists
        if (isVisibleToUser) {
            // view is null until the view is created, so the safe calls skip playback then.
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoiceMult>) {
        detail.questionType = qt.questionType
        val qtspeak = QTChoiceMult()
        val choiceList = qtspeak.choiceList

        for (apiQuestion in list) {
            // Example rows are left out, so choiceList holds only answerable items.
            if (apiQuestion.isExample) continue
            choiceList.add(
                QTChoice().apply {
                    questionNum = qt.questionNum
                    correctAnswer = apiQuestion.correctAnswer
                    questionScore = apiQuestion.questionScore
                    // The answer starts empty until onClick records the chosen serial_number.
                    userAnswer = ""
                }
            )
        }
        qtspeak.questionNum = qt.questionNum
        qtList.add(qtspeak)
    }
}
