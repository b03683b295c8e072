/*
 * Shows one single-choice question read from the arguments bundle and records the user's pick
 * against the correct answer. It uses only the first entry of the question's choice list, tags
 * each option with a letter and lists the options in a horizontal adapter. setFragment does
 * nothing unless getParameter has already set qt, and it stops early if the choice or option list
 * is missing. One shared AudioPlayUtils plays each option's own audio, and a round progress bar
 * plays the question-level audio; that bar is stopped when the page is hidden.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.R as CommonR
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.tool.audio.AudioPlayUtils
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva2247Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment

class QTEvaQT2248Fragment : BasisQTFragment<QTChoice>() {

    /**
     * Compared against the serial_number of the chosen option, so it must use the same letter form
     * that covertLetter produces.
     */
    lateinit var correctAnswer: String

    lateinit var qt: Question

    lateinit var adapter: Eva2247Adapter

    override fun setLayoutId(): Int = R.layout.fragment_qt2248

    override fun getParameter(bundle: Bundle) {
        run {
            // If the "FragmentData" entry is absent, qt stays uninitialized and setFragment
            // returns at its first check.
            bundle.getSerializable("FragmentData")?.also {
                qt = it as Question
            }
        }
    }

    var audioUrl: String? = null

    override fun setFragment() {
        if (!::qt.isInitialized) return
        val apiChoiceQuestions: MutableList<apiQuestion>? = qt.apiChoiceQuestions
        if (apiChoiceQuestions.isNullOrEmpty()) return
        correctAnswer = apiChoiceQuestions[0].correctAnswer
        val questionBankDetailOutList: MutableList<QuestionBankDetailOutList>? =
            apiChoiceQuestions[0].questionBankDetailOutList
        if (questionBankDetailOutList.isNullOrEmpty()) return

        val detailList = apiChoiceQuestions[0].questionBankDetailOutList

        // Each option's serial_number is replaced by covertLetter of its index, which makes it
        // comparable with correctAnswer in onClick.
        detailList.forEachIndexed { index, question ->
            question.serial_number = covertLetter(index)
        }
        setRecyclerView()
        adapter.addData(detailList)

        // Registers the progress bar as a lifecycle observer, so it follows the fragment's view
        // lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        showData()
        // Created only after the list is filled, so an early return above leaves utils null and
        // option playback does nothing.
        utils = AudioPlayUtils(mContext, null)
    }

    /**
     * Adds exactly one QTChoice, which is the entry at qtList[0] that onClick writes the answer
     * into.
     */
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        qtList.add(
            QTChoice(qt.questionNum)
        )
    }

    var utils: AudioPlayUtils? = null

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.iv_play -> {
                // Ignores new play taps while any option audio is still playing.
                if (utils?.isPlaying() == true) {
                    return
                }
                val position = v.getTag(CommonR.id.position) as Int
                val questionChoiceDetails =
                    v.getTag(CommonR.id.recentImgUrl) as QuestionBankDetailOutList
                val ivStatus: ImageView =
                    adapter.getViewByPosition(
                        requireView().findViewById<RecyclerView>(R.id.recyclerView),
                        position,
                        R.id.iv_play
                    ) as ImageView
                // The option's optionValueType is what gets passed to playAudio as the audio
                // source.
                utils?.playAudio(questionChoiceDetails.optionValueType)
                ivStatus.setImageResource(R.drawable.ic_playing_2247)
                // The completion listener is replaced on each play, so it restores the icon of the
                // option played most recently.
                utils?.setOnAudioPlayCompletion {
                    ivStatus.setImageResource(R.drawable.ic_play_2247)
                }
            }
            R.id.v_parent -> {
                val position = v.getTag(CommonR.id.position) as Int
                // Tapping the option that is already selected skips the adapter update and the
                // answer write.
                if (position != adapter.selectIndex) {
                    adapter.clickTag(position)
                    // subResult becomes 1 on a match; for example, a correctAnswer of "B" matches
                    // only the option at index 1 if covertLetter(1) is "B".
                    detail.qtList[0].subResult = if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                    // If nothing is selected, toString on the null serial_number stores the text
                    // "null".
                    detail.qtList[0].choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
                }
            }
        }
    }

    private fun setRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHorizontalManager(mActivity)
        adapter = Eva2247Adapter(
            this,
            R.layout.item_choose_2247
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun showData() {
        audioUrl = qt.audioUrl
        requireView().findViewById<ImageView>(R.id.iv_rb_play)
            .setImageResource(R.drawable.ic_play_2248)
        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(0)
        // The play URL is set only when the question has non-empty audio, so the bar keeps any
        // earlier URL otherwise.
        if (audioUrl.isNotNullOrEmpty()) {
            requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio)
                .playCommon.recentPlayUrl = audioUrl
        }
        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setOnPlayCallBackListener(
            object : NewRoundProgressBar.PlayClickCallBack {
                override fun callback() {
                    requireView().findViewById<ImageView>(R.id.iv_rb_play)
                        .setImageResource(R.drawable.ic_playing_2248)
                }
            })
        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setOnCompleteBack(
            object : NewRoundProgressBar.OnCompletePlayBack {
                override fun completePlay() {
                    requireView().findViewById<ImageView>(R.id.iv_rb_play)
                        .setImageResource(R.drawable.ic_play_2248)
                }
            })
    }

    /**
     * view may be null before it is created, so every lookup here is null-safe; the URL is
     * assigned again each time the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            view?.findViewById<ImageView>(R.id.iv_rb_play)
                ?.setImageResource(R.drawable.ic_play_2248)
            if (audioUrl.isNotNullOrEmpty()) {
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playCommon?.recentPlayUrl =
                    audioUrl
            }
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

}
