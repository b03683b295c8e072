/*
 * Shows a matching question in which each child item is answered by picking one of the shared
 * alternatives in a dialog. setFragment needs both the child list and the alternatives to be
 * non-empty. It builds the adapter from the children and then sets up the question text and audio.
 * initQTDetail makes one ChoiceMatch per child in the same order as the adapter rows. Because of
 * this, a tapped row's position indexes both the adapter data and answerList. After each pick, the
 * overall result is worked out again across all rows.
 */
package com.cyvalia.lesson.fragment.opw

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.cyvalia.api.entity.lesson.Alternamte
import com.cyvalia.api.entity.lesson.ApiDragChildQuestion
import com.cyvalia.api.entity.lesson.ChoiceMatch
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoiceMatch
import com.cyvalia.common.dialog.Eva2225Dialog
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva2225Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2225_fragment.*

class QTEva2225Fragment : BasisQTFragment<QTChoiceMatch>() {
    var audioUrl: String? = null
    lateinit var qt: Question
    lateinit var adapter: Eva2225Adapter

    override fun setLayoutId() = R.layout.qteva2225_fragment

    // If "FragmentData" is missing, qt stays uninitialized, and setFragment returns at once.
    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.let {
            qt = it
        }
    }

    override fun setFragment() {
        if (!::qt.isInitialized)
            return
        val apiChoiceQuestions = qt.apiDragChildQuestionList
        val alternamte = qt.alternamte
        if (apiChoiceQuestions.isNullOrEmpty())
            return
        // If either list is empty, nothing is shown: no rows, no audio observer, no text.
        if (alternamte.isNullOrEmpty())
            return

        // The adapter is created here, so this call must come before addData.
        setRecyclerView()
        adapter.addData(apiChoiceQuestions)
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        showData()
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.tv_user_answer -> {
                // The row position comes from the view tag and is used for the adapter data and
                // answerList alike.
                val position = (v.getTag(com.cyvalia.common.R.id.position) as Int)
                Eva2225Dialog(
                    mActivity as Activity,
                    getString(com.cyvalia.common.R.string.eva_2225_title), qt.alternamte,
                    object : Eva2225Dialog.ConfirmListener {
                        override fun onConfirm(data: Alternamte) {
                            (adapter.data[position] as ApiDragChildQuestion).userAnswer = data.text
                            adapter.notifyItemChanged(position)
                            // The same text goes into the detail's answer entry for that position.
                            detail.qtList[0].answerList[position].rightValue = data.text
                            // 1: all answered correctly, 0: some answer wrong, -1: some item unanswered
                            detail.qtList[0].subResult = adapter.data.run {
                                var result = 1
                                for (temp in this) {
                                    // A blank answer takes priority and ends the loop. For
                                    // example, answers [right, wrong, blank] set 0 at the second
                                    // item and then -1 at the third.
                                    when (temp.userAnswer.isNullOrBlank()) {
                                        true -> {
                                            result = -1
                                            break
                                        }
                                        else -> {
                                            // Answers are compared as exact strings, so a
                                            // difference in case or spacing counts as wrong.
                                            if (temp.userAnswer != temp.correctAnswer) {
                                                result = 0
                                            }
                                        }
                                    }
                                }
                                result
                            }
                        }
                    }
                ).show()
            }
        }
    }

    private fun setRecyclerView() {
        recyclerView.setVerticalManager(mActivity as Context)
        adapter = Eva2225Adapter(this, R.layout.item_eva_2225)
        recyclerView.adapter = adapter
    }

    private fun showData() {
        val questionText = qt.questionText
        audioUrl = qt.audioUrl

        when {
            questionText.isNotNullOrBlank() -> {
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
            // The safe calls cover the time before the layout exists, when the synthetic view is
            // null.
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoiceMatch>) {
        detail.questionType = qt.questionType
        val bean = QTChoiceMatch(
            qt.questionNum
        )
        // Each child question adds one ChoiceMatch keyed by its questionId. The rightValue is set
        // later when the learner confirms a choice.
        qt.apiDragChildQuestionList.forEach {
            bean.answerList.add(ChoiceMatch(it.questionId))
        }
        qtList.add(bean)
    }
}
