/*
 * Shows a group of single-choice sub-questions from a Question in the arguments bundle and scores
 * the user's picks into a QTChoiceMult record. setFragment fills the question text and audio,
 * keeps in list only the apiChoiceQuestions that have detail entries, and hands them to a
 * MultChoose2Adapter. initQTDetail builds one QTChoice per non-example entry of that same list, so
 * it needs setFragment to have filled it first. onClick handles a picked option: it updates the
 * tapped sub-question's slot and then recomputes the overall result from all slots.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.api.entity.lesson.question.QTChoiceMult
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.MultChoose2Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class QTEva2240Fragment : BasisQTFragment<QTChoiceMult>() {
    private var audioUrl: String? = null
    private lateinit var adapter: MultChoose2Adapter
    private lateinit var qt: Question
    /**
     * Appended to in setFragment and never cleared; its order matches the adapter's data, which
     * onClick relies on when it indexes both with the same position.
     */
    private val list = mutableListOf<apiQuestion>()

    override fun setLayoutId() = R.layout.qteva2240_fragment

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        qt.apply {
            requireView().findViewById<TextView>(R.id.tv_questionText).let {
                if(questionText.isNotNullOrBlank()){
                    requireView().findViewById<TextView>(R.id.tv_questionText).text = FragmentChoseUtils.ReplaceStringes(questionText)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.INVISIBLE
                }
            }

            viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
            this@QTEva2240Fragment.audioUrl = audioUrl
            requireView().findViewById<RelativeLayout>(R.id.rl_audio).let {
                if (audioUrl.isNotNullOrBlank()) {
                    // Plays at once only when the page is already visible; setUserVisibleHint
                    // covers the later case.
                    isVisibleToUser.let { visible ->
                        if (visible) {
                            requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                        }
                    }
                    if (playLimit != -1) {
                        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(1)
                    }
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.INVISIBLE
                }
            }
            // Entries with an empty questionBankDetailOutList are dropped, so positions in list
            // and in the adapter count only the kept ones.
            apiChoiceQuestions.forEach {
                if(it.questionBankDetailOutList.isNotEmpty()){
                    list.add(it)
                }
            }
        }
        // When nothing was kept, no adapter is created and the adapter field stays uninitialized.
        if(list.isEmpty()){
            return
        }
        setRecyclerView()
        adapter.addData(list)
    }

    private fun setRecyclerView() {
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        adapter = MultChoose2Adapter(mContext, this, R.layout.item_mult_choose,qt.typeTest,qt.questionTemplate, 1)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        when(isVisibleToUser){
            true -> {
                // view is null before the view exists and after it is destroyed, so the safe calls
                // skip the player then.
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
            }
            false -> {
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
            }
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoiceMult>) {
        val question = qt
        detail.questionType = question.questionType
        QTChoiceMult().apply {
            val choiceList = choiceList
            // Example sub-questions get no QTChoice, so choiceList is shorter than list by the
            // number of examples; the slot calculation in onClick depends on this.
            for (i in list) {
                if (i.isExample) {
                    continue
                }
                QTChoice().apply {
                    questionNum = question.questionNum
                    correctAnswer = i.correctAnswer
                    questionScore = i.questionScore
                    userAnswer = ""
                    choiceList.add(this)
                }
            }
            questionNum = question.questionNum
            qtList.add(this)
        }
    }

    override fun onClick(view: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                // tag holds [question position, option position]
                val list = view.getTag(com.cyvalia.common.R.id.positions) as ArrayList<Int>
                val question = adapter.data[list[0]] as apiQuestion
                // Example sub-questions are shown but never scored.
                if(question.isExample){
                    return
                }
                val adapter1 = this.adapter.getChildAdapter(list[0])?:return
                // Tapping the option that is already selected changes nothing and skips rescoring.
                if (list[1] == adapter1.selectIndex) {
                    return
                }
                adapter1.clickTag(list[1])
                detail.qtList[0].let {
                    val choiceList = (it as QTChoiceMult).choiceList
                    // The sub-question scores 1 only when the chosen option's serial_number equals
                    // its correctAnswer.
                    // choiceList leaves out example questions; the slot counts only the others.
                    val slot = this@QTEva2240Fragment.list.take(list[0]).count { !it.isExample }
                    // For instance, with list flagged [example, normal, normal], a tap in question
                    // 2 finds one non-example in take(2), so slot 1 is updated.
                    choiceList[slot].subResult = if (question.correctAnswer == (adapter1.selectSingle?.serial_number)) 1 else 0
                    choiceList[slot].userAnswer = adapter1.selectSingle?.serial_number.toString()
                    // The group scores 1 only if every slot has subResult 1; slots [1, 0, 1] give
                    // 0, and the loop stops at the first 0.
                    for (index in 0 until choiceList.size) {
                        (detail.qtList[0] as QTChoiceMult).subResult = 1
                        if (choiceList[index].subResult == 0) {
                            (detail.qtList[0] as QTChoiceMult).subResult = 0
                            break
                        }
                    }
                }
            }
        }
    }
}
