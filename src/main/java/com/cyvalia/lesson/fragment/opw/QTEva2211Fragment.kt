/*
 * Shows a single-choice question whose options appear in a horizontal list, and stores whether the
 * chosen option is correct. setFragment takes the first entry of apiChoiceQuestions, labels each
 * option by its index, builds the adapter and loads the options into it. onClick compares the
 * selected option's label with correctAnswer and writes the outcome into the QTChoice that
 * initQTDetail created. Audio playback follows the visibility hint in the same way as the other
 * question screens.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import java.util.ArrayList

class QTEva2211Fragment : BasisQTFragment<QTChoice>() {
    lateinit var qt: Question
    lateinit var adapter: ChooseAdapter
    /**
     * Compared directly with an option's serial_number, so it uses the same labels that
     * covertLetter gives.
     */
    lateinit var correctAnswer: String
    lateinit var answerList: List<String>
    private var audioUrl: String? = null
    override fun setLayoutId(): Int = R.layout.qteva2211_fragment

    override fun getParameter(bundle: Bundle) {
        qt = bundle.getSerializable("FragmentData") as Question? ?: return
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        val apiChoiceQuestions = qt.apiChoiceQuestions
        // With no choice questions or no options, setFragment returns early. The adapter is then
        // never created and the audio observer is never added.
        if (apiChoiceQuestions.isNullOrEmpty()) return
        correctAnswer = apiChoiceQuestions[0].correctAnswer
        val questionBankDetailOutList = apiChoiceQuestions[0].questionBankDetailOutList
        if (questionBankDetailOutList.isNullOrEmpty()) return
        for ((index, questionBankDetailOutList) in questionBankDetailOutList.withIndex()) {
            // Overwrites each option's serial_number with its index passed through covertLetter,
            // so the labels follow list order.
            questionBankDetailOutList.serial_number = index.covertLetter()
        }
        // The adapter is lateinit and is created here, so this call must come before addData.
        setRecyclerView()
        adapter.addData(questionBankDetailOutList)
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        //设置数据
        showData()
    }


    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                // The position tag is set on the item view under common R.id.position. Clicking
                // the option that is already selected does nothing, which keeps the stored answer
                // unchanged.
                val tag = v.getTag(com.cyvalia.common.R.id.position) as Int
                if (tag != adapter.getSelectIndex()) {
                    adapter.clickTag(tag)
                    // Stores subResult 1 when the selected label equals correctAnswer and 0
                    // otherwise. Each new selection replaces the previous outcome and answer.
                    if (correctAnswer == adapter.selectSingle?.serial_number) {
                        (detail.qtList[0] as QTChoice).subResult = 1
                    } else {
                        (detail.qtList[0] as QTChoice).subResult = 0
                    }
                    (detail.qtList[0] as QTChoice).choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
                }
            }
        }
    }

    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHorizontalManager(mActivity)
        // When showAnswer is 1, the adapter receives correctAnswer and three drawables: green, red
        // and unselected. Otherwise it receives an empty answer and two drawables: selected and
        // unselected.
        adapter = ChooseAdapter(this, R.layout.item_choose_2211, qt.typeTest, false, 1, 0, if (qt.showAnswer == 1) correctAnswer else "", if (qt.showAnswer == 1) arrayOf(com.cyvalia.common.R.drawable.choose_green_select, com.cyvalia.common.R.drawable.choose_red_select, com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect) else arrayOf(com.cyvalia.common.R.drawable.bg_pic_book_choose_select, com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * 初始化数据
     */
    private fun showData() {
        val questionText = qt.questionText
        audioUrl = qt.audioUrl
        //文本题干
        if (questionText.isNotNullOrBlank()) {
            val questiont = FragmentChoseUtils.ReplaceStringes(questionText)
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_questionText).setText(questiont)
        } else {
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.GONE
        }
        //音频题干
        requireView().findViewById<RelativeLayout>(R.id.rl_audio).visibility =
            if (audioUrl.isNotNullOrBlank()) {
                // Any playLimit other than -1 switches the progress bar to mode 1 before playback.
                if (qt.playLimit != -1) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).mode = 1
                }
                // Autoplays only if the fragment is already visible. Otherwise setUserVisibleHint
                // starts playback when it becomes visible.
                if (isVisibleToUser) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                }

                View.VISIBLE
            } else View.GONE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    /**
     * Adds exactly one QTChoice for this question. onClick always reads and writes
     * detail.qtList[0].
     */
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }
}
