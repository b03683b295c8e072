/*
 * Shows a group of choice sub-questions that share one audio clip, and records every answer in a
 * single QTChoiceMult. setFragment keeps only the choice questions that have options, in order,
 * and passes them to Eva2243Adapter, which gives each row a child adapter. initQTDetail builds one
 * QTChoice slot per non-example question from that same list, so it yields no slots if list is
 * still empty when it runs. onClick maps a tapped row to its slot by counting the non-example rows
 * before it. It stores a comma-joined answer there and sets the overall result to 1 only when no
 * slot scores 0.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.api.entity.lesson.question.QTChoiceMult
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.Eva2243Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import kotlinx.android.synthetic.main.fragment_qt2243.*
import java.util.ArrayList

class QTEva2243Fragment : BasisQTFragment<QTChoiceMult>(), View.OnClickListener {
    /**
     * Row positions in adapter.data match the indexes here. Both initQTDetail and onClick derive
     * slot numbers from this list.
     */
    private val list: MutableList<apiQuestion> = mutableListOf()
    private lateinit var qt: Question
    private lateinit var adapter: Eva2243Adapter
    private var audioUrl: String? = null //音频文件地址

    override fun setLayoutId() = R.layout.fragment_qt2243

    override fun getParameter(bundle: Bundle) {
        qt = bundle.getSerializable("FragmentData") as Question? ?: return
    }

    override fun setFragment() {
        //音频进度圈
        lifecycle.addObserver(rpb_audio)

        audioUrl = qt.audioUrl
        rl_audio.setVisibility(
                when {
                    audioUrl.isNotNullOrBlank() -> {
                        if (isVisibleToUser) rpb_audio.playMedia(audioUrl)
                        if (qt.playLimit != -1) {
                            rpb_audio.setMode(1) //播放次数限制模式
                        }
                        View.VISIBLE
                    }
                    else -> {
                        // INVISIBLE keeps the audio area's space in the layout, unlike GONE.
                        View.INVISIBLE
                    }
                }
        )

        qt.apiChoiceQuestions.forEach {
            if (it.questionBankDetailOutList.isNotEmpty()) {
                list.add(it)
            }
        }
        // Returning here leaves adapter uninitialized. No rows exist then, so onClick cannot be
        // reached through a row.
        if (list.isEmpty()) return
        setRecyclerView()
        adapter.addData(list)
    }

    private fun setRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // qt.imageUrl is handed to the adapter instead of being shown by this fragment.
        adapter = Eva2243Adapter(mContext, this@QTEva2243Fragment, R.layout.item_mult_2243, qt.typeTest, qt.imageUrl)
        recyclerView.adapter = adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The ?. covers rpb_audio being null before the view exists. audioUrl is still null if
            // setFragment has not run.
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoiceMult>) {
        detail.questionType = qt.questionType
        val mult = QTChoiceMult()
        val choiceList = mult.choiceList
        list.forEach {
            // Example questions get no slot, so choiceList can be shorter than list. For example,
            // [example, q1, q2] gives two slots.
            if (it.isExample()) return@forEach
            val choice = QTChoice()
            choice.questionNum = qt.questionNum
            choice.correctAnswer = it.correctAnswer
            choice.questionScore = it.questionScore
            // Each slot starts with an empty userAnswer until onClick fills it.
            choice.userAnswer = ""
            choiceList.add(choice)
        }
        mult.questionNum = qt.questionNum
        qtList.add(mult)
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                // positions[0] is the row index in adapter, and positions[1] is the option index
                // inside that row's child adapter.
                val positions = v.getTag(com.cyvalia.common.R.id.positions) as ArrayList<Int>
                val index = positions[0]
                val question = adapter.data[index] as apiQuestion
                // Example rows accept no answers.
                if (question.isExample()) return
                val childAdapter = adapter.getChildAdapter(index)
                if (childAdapter != null) {
                    if (positions[1] != childAdapter.selectIndex) {
                        childAdapter.clickTag(positions[1])
                        val choiceList = (detail.qtList[0] as QTChoiceMult).choiceList
                        var ans = ""
                        // Selected options are joined in child-list order. Options with serial
                        // numbers x and y selected give "x,y".
                        childAdapter.selectList.forEach {
                            if (it.selected) {
                                ans = if (ans == "") {
                                    it.serial_number
                                } else {
                                    "$ans,${it.serial_number}"
                                }
                            }
                        }
                        // Turns the row index into a slot by skipping examples. For [example, q1,
                        // q2], tapping row 2 counts one non-example before it, which gives slot 1,
                        // q2's slot.
                        val slot = list.take(index).count { !it.isExample() }
                        choiceList[slot].userAnswer = ans
                        // A question with no correctAnswer counts as correct for any answer.
                        // Otherwise the joined string must match exactly, including order.
                        choiceList[slot].subResult = if (question.correctAnswer.isNullOrEmpty() || question.correctAnswer == ans) 1 else 0
                        // The overall result is reset to 1 and drops to 0 at the first slot scored
                        // 0. Slots that were never tapped keep the subResult they were created
                        // with.
                        for (i in 0 until choiceList.size) {
                            (detail.qtList[0] as QTChoiceMult).subResult = 1
                            if (choiceList[i].subResult == 0) {
                                (detail.qtList[0] as QTChoiceMult).subResult = 0
                                break
                            }
                        }
                    }
                }

            }
        }
    }
}
