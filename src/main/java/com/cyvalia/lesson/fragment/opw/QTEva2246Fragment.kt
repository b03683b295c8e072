/*
 * Shows a single-choice question: getParameter stores a serialized Question, and setFragment
 * labels the options of its first choice question, fills a ChooseAdapter list and shows the
 * question text, sub-question text and optional audio. setFragment needs qt set first and returns
 * early when qt, the choice questions or their options are missing, which leaves adapter unset.
 * Tapping an option writes a 0/1 result and the chosen label into detail.qtList[0], the single
 * entry that initQTDetail adds. Audio playback starts and stops with user visibility.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View

import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2224_fragment.*

import java.util.ArrayList

class QTEva2246Fragment : BasisQTFragment<QTChoice>() {
    lateinit var adapter: ChooseAdapter
    lateinit var correctAnswer: String
    var audioUrl: String? = null
    lateinit var qt: Question
    override fun setLayoutId() = R.layout.qteva2224_fragment
    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.let {
            qt = it
        }
    }

    override fun setFragment() {
        if (!this::qt.isInitialized) {
            return
        }
        val apiChoiceQuestions = qt.apiChoiceQuestions
        if (apiChoiceQuestions.isNullOrEmpty()) {
            return
        }
        // correctAnswer is later compared with the option labels set below, so it must use the
        // same form that covertLetter gives.
        correctAnswer = apiChoiceQuestions[0].correctAnswer
        if (apiChoiceQuestions[0].questionBankDetailOutList.isNullOrEmpty()) {
            return
        }
        val questionBankDetailOutList = apiChoiceQuestions[0].questionBankDetailOutList
        // Each option's serial_number comes from its list index, and the click handling compares
        // these labels with correctAnswer.
        questionBankDetailOutList.forEachIndexed { i, it ->
            it.serial_number = i.covertLetter()
        }
        setRecyclerView()
        adapter.addData(questionBankDetailOutList)
        // The audio view is only made a lifecycle observer once options exist, because the early
        // returns above skip this line.
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        showData()
    }

    override fun onClick(v: View, vid: Int) {
        if (vid == R.id.v_parent) {
            // The tapped row's adapter position is read from the view's position tag.
            val intValue = v.getTag(com.cyvalia.common.R.id.position) as Int
            // The cast fails when the host is not a BaseUploadActivity; the exception is caught
            // and only logged, so the selection below still runs.
            try {
                (activity as BaseUploadActivity).setIsPlayTrueAnswer(correctAnswer == (adapter.data[intValue] as QuestionBankDetailOutList).serial_number)
            } catch (e: Exception) {
                Log.i("TAG", "onClick: activity is PTLessonActivity")
            }
            // Tapping the option that is already selected changes nothing, so the stored answer is
            // not rewritten.
            if (intValue != adapter.selectIndex) {
                adapter.clickTag(intValue)
                // If selectSingle is null, its label is null and does not equal correctAnswer, so
                // subResult is 0 and choiceTopicAnswer becomes the text "null".
                detail.qtList[0].subResult =
                    if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                detail.qtList[0].choiceTopicAnswer =
                    adapter.selectSingle?.serial_number.toString()
            }
        }
    }

    private fun setRecyclerView() {
        recyclerView.setVerticalManager(mActivity)
        // When showAnswer is 1, the adapter gets correctAnswer and three drawables (correct,
        // wrong, unselected). Otherwise it gets an empty answer and two drawables (selected,
        // unselected).
        adapter = ChooseAdapter(
            this,
            R.layout.item_choose_2206,
            qt.typeTest,
            false, 0, 0,
            if (qt.showAnswer == 1) correctAnswer else "",
            if (qt.showAnswer == 1) {
                arrayOf(
                    com.cyvalia.common.R.drawable.choose_green_select,
                    com.cyvalia.common.R.drawable.choose_red_select,
                    com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect
                )
            } else {
                arrayOf(
                    com.cyvalia.common.R.drawable.bg_pic_book_choose_select,
                    com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect
                )
            }
        )
        recyclerView.adapter = adapter
    }

    private fun showData() {
        // Uses the first choice question's sub-question text, or null when there are no choice
        // questions.
        val subQuestionText =
            (if (qt.apiChoiceQuestions.isNotNullOrEmpty())
                qt.apiChoiceQuestions[0]
            else null)
                ?.subQuestionText
        val questionText = qt.questionText
        audioUrl = qt.audioUrl
        if (subQuestionText.isNotNullOrBlank()) {
            tv_subQuestionText.visibility = View.VISIBLE
            tv_subQuestionText.text = Html.fromHtml(subQuestionText)
        } else {
            tv_subQuestionText.visibility = View.GONE
        }
        if (questionText.isNotNullOrBlank()) {
            // The question text goes through both FragmentChoseUtils replacements before it is
            // rendered as HTML.
            val s = FragmentChoseUtils.ReplaceStringsUnderLine(
                FragmentChoseUtils.ReplaceStringes(
                    questionText
                )
            )
            tv_questionText.visibility = View.VISIBLE
            tv_questionText.text = Html.fromHtml(s)
        } else {
            tv_questionText.visibility = View.GONE
        }
        rl_audio.visibility =
            if (audioUrl.isNotNullOrBlank()) {
                // Audio only starts at once if the page is already visible; otherwise
                // setUserVisibleHint starts it later.
                if (isVisibleToUser) {
                    rpb_audio.playMedia(audioUrl)
                }
                // Limited playback count switches the player into its restricted mode
                if (qt.playLimit != -1) {
                    rpb_audio.setMode(1)
                }
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * The safe calls cover hint changes that arrive before the view exists, when synthetic view
     * lookups return null.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    /**
     * Adds one QTChoice keyed by questionNum, and onClick writes its results into that entry at
     * index 0.
     */
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }
}
