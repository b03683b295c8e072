/*
 * Shows a single-choice question. It reads a Question from the fragment arguments and fills a list
 * of lettered options, the question texts, an optional audio player and an optional image, then
 * records the chosen letter and whether it matches the correct answer. getParameter must run
 * first, because setFragment and initQTDetail both read qt. setFragment returns early when qt, its
 * first choice question or that question's option list is missing. Audio plays only while the
 * fragment is visible to the user and is stopped and reset when it is hidden.
 */
package com.cyvalia.lesson.fragment.lesson

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva3102Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class QTEva3102Fragment : BasisQTFragment<QTChoice>(), View.OnClickListener {
    lateinit var qt: Question;
    lateinit var adapter: Eva3102Adapter
    var audioUrl: String? = null
    lateinit var correctAnswer: String

    override fun setLayoutId(): Int {
        return R.layout.fragment_qt3102;
    }

    /**
     * qt is assigned only when "FragmentData" holds a Question; otherwise it stays uninitialized
     * and setFragment returns at its first check.
     */
    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.let {
            qt = it
        }
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        if (qt.apiChoiceQuestions.isNullOrEmpty()) return
        // Only the first entry of apiChoiceQuestions is used, for both the correct answer and the
        // option list.
        correctAnswer = qt.apiChoiceQuestions[0].correctAnswer
        val quetions: MutableList<QuestionBankDetailOutList>? =
            qt.apiChoiceQuestions[0].questionBankDetailOutList
        if (quetions.isNullOrEmpty()) return

        // Label each option with its letter (A, B, C, ...)
        for ((index, q) in quetions.withIndex()) {
            q.serial_number = index.covertLetter()
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setVerticalManager(mActivity)
        adapter = Eva3102Adapter(
            this,
            R.layout.item_choose_3102, false, correctAnswer
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.addData(quetions)
        // Registering the progress bar with the view lifecycle lets it follow the fragment view's
        // lifecycle events.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        var subQuestionText: String? = null
        if (qt.apiChoiceQuestions.isNotNullOrEmpty()) {
            subQuestionText = qt.apiChoiceQuestions[0]?.subQuestionText
        }
        val questionText: String? = qt.questionText
        audioUrl = qt.audioUrl
        if (subQuestionText.isNotNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tv_subQuestionText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_subQuestionText).text = subQuestionText
        } else {
            requireView().findViewById<TextView>(R.id.tv_subQuestionText).visibility = View.GONE
        }
        if (questionText.isNotNullOrBlank()) {
            val replace = FragmentChoseUtils.ReplaceStringes(questionText)
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_questionText).text = replace
        } else {
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility =
            if (audioUrl.isNotNullOrBlank()) {
                // Playback starts here only if the page is already visible; otherwise
                // setUserVisibleHint starts it when the page becomes visible.
                if (isVisibleToUser) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio)
                        .playMedia(audioUrl)
                }
                // Any playLimit other than -1 switches the bar to mode 1, while -1 leaves its
                // default mode.
                if (qt.playLimit != -1)
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(1)
                View.VISIBLE
            } else View.GONE
        requireView().findViewById<ImageView>(R.id.ivImg).visibility =
            if (qt.imageUrl.isNotNullOrBlank()) {
                Glide.with(this).load(qt.imageUrl).into(requireView().findViewById<ImageView>(R.id.ivImg))
                View.VISIBLE
            } else View.GONE

    }

    override fun onClick(v: View, vid: Int) {
        when (v.id) {
            R.id.v_parent -> {
                // The position tag is set on each option view, so it identifies which row was
                // tapped.
                var tag = v.getTag(com.cyvalia.common.R.id.position) as Int
                // Tapping the option that is already selected changes nothing, so the stored
                // answer and result are not rewritten.
                if (tag != adapter.selectIndex) {
                    adapter.clickTag(tag)
                    // The result is 1 when correctAnswer is empty, so any choice counts, or when
                    // it equals the selected letter; otherwise it is 0. For example, with
                    // correctAnswer "B", picking the second option (letter B) gives 1 and picking
                    // the first gives 0.
                    detail.qtList[0].subResult =
                        if (correctAnswer == "") 1 else if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                    // If nothing is selected, toString on the null letter stores the text "null".
                    detail.qtList[0].choiceTopicAnswer = adapter.selectSingle?.serial_number
                        .toString()
                    // The cast throws when the host activity is not a BaseUploadActivity; the
                    // exception is caught and only logged, and the stored answer is kept.
                    try {
                        (requireActivity() as BaseUploadActivity).setIsPlayTrueAnswer(detail.qtList[0].subResult==1)
                    }catch (e:Exception){
                        Log.i("TAG", "onClick: activity is PTLessonActivity")
                    }

                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The ?. calls do nothing before the view exists, which leaves the first playback to
            // setFragment.
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)
                ?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    /**
     * This reads qt, so getParameter must already have set it. It adds one QTChoice carrying the
     * question number to the list it is given.
     */
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }

}
