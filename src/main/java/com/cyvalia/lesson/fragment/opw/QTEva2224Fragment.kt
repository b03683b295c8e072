/*
 * Shows a single-choice question and records the learner's pick. The question comes from the
 * arguments as a Question. setFragment checks it, gives each option a letter label, builds the
 * adapter and fills it, then shows the texts and the audio bar. Each new tap on an option writes
 * the picked letter and a right/wrong flag into the first entry of detail.qtList. initQTDetail
 * fills that list with one QTChoice. The audio plays while the fragment is visible to the user and
 * is stopped and reset when it is hidden.
 */
package com.cyvalia.lesson.fragment.opw

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2224_fragment.*

class QTEva2224Fragment : BasisQTFragment<QTChoice>() {
    var audioUrl: String? = null
    lateinit var qt: Question
    lateinit var correctAnswer: String
    lateinit var adapter: ChooseAdapter

    override fun setLayoutId() = R.layout.qteva2224_fragment

    // If the bundle has no "FragmentData", qt stays uninitialized, and setFragment then returns
    // early.
    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.let {
            qt = it
        }
    }

    override fun setFragment() {
        // Returning here skips the list, the audio observer and showData, so the screen keeps its
        // layout defaults.
        if (!::qt.isInitialized)
            return
        val apiChoiceQuestions = qt.apiChoiceQuestions
        if (apiChoiceQuestions.isNullOrEmpty())
            return

        // Only the first choice question is used, both for the answer and for the options.
        correctAnswer = apiChoiceQuestions[0].correctAnswer

        apiChoiceQuestions[0].questionBankDetailOutList.let {
            if (it.isNullOrEmpty())
                return
            // label the options A, B, C... in order
            for ((i, item) in it.withIndex()) {
                item.serial_number = i.covertLetter()
            }
            // This must run after correctAnswer is set, because the adapter reads it. It must also
            // run before addData, because it creates the adapter.
            setRecyclerView()
            adapter.addData(it)
        }
        // The audio observer and showData are reached only when the option list is non-empty.
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        showData()
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                // Tapping the option that is already selected changes nothing, so the result is
                // written only when the selection changes.
                if (position != adapter.selectIndex) {
                    adapter.clickTag(position)
                    // The picked label is compared with correctAnswer. For example, if
                    // correctAnswer is "B", tapping the second option (label "B") gives 1, and
                    // tapping the first ("A") gives 0.
                    detail.qtList[0].subResult = when (correctAnswer) {
                        adapter.selectSingle?.serial_number -> 1
                        else -> 0
                    }
                    detail.qtList[0].choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
                }
            }
        }
    }

    private fun setRecyclerView() {
        recyclerView.setVerticalManager(mActivity as Context)
        adapter = ChooseAdapter(
            this,
            R.layout.item_choose_2206, qt.typeTest,
            correctAnswer = if (qt.showAnswer == 1) {
                correctAnswer
            } else {
                ""
            },
            bgResArray = if (qt.showAnswer == 1) {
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
        // This is null when there are no choice questions, and the subtitle is then hidden.
        val subQuestionText = if (qt.apiChoiceQuestions.isNotNullOrEmpty()) {
            qt.apiChoiceQuestions[0]
        } else {
            null
        }?.subQuestionText
        val questionText = qt.questionText
        audioUrl = qt.audioUrl

        when {
            subQuestionText.isNotNullOrBlank() -> {
                tv_subQuestionText.visibility = View.VISIBLE
                tv_subQuestionText.text = subQuestionText
            }
            else -> {
                tv_subQuestionText.visibility = View.GONE
            }
        }

        when {
            questionText.isNotNullOrBlank() -> {
                // The text is passed through FragmentChoseUtils.ReplaceStringes before it is
                // shown.
                val question = FragmentChoseUtils.ReplaceStringes(questionText)
                tv_questionText.run {
                    visibility = View.VISIBLE
                    text = question
                }
            }
            else -> {
                tv_questionText.visibility = View.GONE
            }
        }

        rl_audio.run {
            if (audioUrl.isNotNullOrBlank()) {
                // Playback starts here only if the fragment is already visible. Otherwise
                // setUserVisibleHint starts it later.
                if (isVisibleToUser) {
                    rpb_audio.playMedia(audioUrl)
                }
                // Any playLimit other than -1 switches the player to mode 1.
                if (qt.playLimit != -1) {
                    rpb_audio.setMode(1)
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The safe call is needed because the synthetic view is null until the layout exists.
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    // A single QTChoice holds the question number; onClick later fills in its result and answer.
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        qtList.add(
            QTChoice(
                qt.questionNum
            )
        )
    }
}
