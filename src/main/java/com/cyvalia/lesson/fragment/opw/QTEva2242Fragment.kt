/*
 * Shows one choice question from the first entry of qt.apiChoiceQuestions and records the picked
 * option in detail. getParameter reads the Question, and setFragment does nothing unless that
 * succeeded. setFragment labels the options, builds ChooseAdapter and then calls showData for the
 * question's text, audio and image. Taps on an option row reach onClick, which writes the chosen
 * serial number and a 1/0 result into detail.qtList[0], where initQTDetail adds a single QTChoice.
 * setUserVisibleHint starts the audio when the page becomes visible and resets it when it is
 * hidden.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2242_fragment.*
import java.util.ArrayList

class QTEva2242Fragment : BasisQTFragment<QTChoice>() {
    /**
     * Created in setRecyclerView. It is not initialized when setFragment returns early because qt
     * is missing or has no options.
     */
    lateinit var adapter: ChooseAdapter
    lateinit var qt: Question
    /**
     * Taken from the first choice question. onClick compares option serial numbers against it.
     */
    lateinit var correctAnswer: String
    var audioUrl: String? = null //音频文件地址

    override fun setLayoutId() = R.layout.qteva2242_fragment

    override fun getParameter(bundle: Bundle) {
        // The nullable cast with ?: return leaves qt uninitialized when the bundle has no
        // Question, which is why setFragment checks isInitialized.
        qt = bundle.getSerializable("FragmentData") as Question? ?: return
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        val apiChoiceQuestions = qt.apiChoiceQuestions
        if (apiChoiceQuestions.isNullOrEmpty()) return
        // correctAnswer is set before the option list is checked, so it can be initialized even
        // when no options are shown.
        correctAnswer = apiChoiceQuestions[0].correctAnswer
        if (apiChoiceQuestions[0].questionBankDetailOutList.isNullOrEmpty()) return
        val detailList = apiChoiceQuestions[0].questionBankDetailOutList
        // Each option's serial_number is overwritten with index.covertLetter(). The value matched
        // against correctAnswer therefore depends on the option's position, not on the incoming
        // data.
        detailList.forEachIndexed { index, questionBankDetailOutList ->
            questionBankDetailOutList.serial_number = index.covertLetter()
        }
        // setRecyclerView must run before addData because it creates adapter. It also reads
        // correctAnswer, which is set above.
        setRecyclerView()
        adapter.addData(detailList)
        //音频进度圈
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        showData(apiChoiceQuestions[0])
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                (v.getTag(com.cyvalia.common.R.id.position) as Int).let {
                    // Tapping the option that is already selected changes nothing, so the stored
                    // answer and result stay as they were.
                    if (it != adapter.selectIndex) {
                        adapter.clickTag(it)
                        // The result is 1 only when the selected option's serial_number equals
                        // correctAnswer exactly. If nothing is selected, selectSingle is null and
                        // the result is 0.
                        detail.qtList[0].subResult = if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                        detail.qtList[0].choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
                    }
                }
            }

        }
    }

    private fun setRecyclerView() {
        recyclerView.setVerticalManager(mActivity)
        // When showAnswer is 1, the adapter gets the real answer and three backgrounds. Otherwise
        // it gets an empty string and two backgrounds.
        adapter = ChooseAdapter(
                this,
                R.layout.item_choose_2206,
                qt.typeTest,
                correctAnswer = if (qt.showAnswer == 1) correctAnswer else "",
                bgResArray = if (qt.showAnswer == 1) arrayOf(
                        com.cyvalia.common.R.drawable.choose_green_select,
                        com.cyvalia.common.R.drawable.choose_red_select,
                        com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect
                ) else arrayOf(
                        com.cyvalia.common.R.drawable.bg_pic_book_choose_select,
                        com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect
                )
        )
        recyclerView.adapter = adapter
    }

    private fun showData(apiOut: apiQuestion) {
        var questionText = apiOut.questionText
        // The text prefers the choice question's own questionText and falls back to qt's. The
        // image uses the reverse order: qt.imageUrl first, then apiOut.questionImage.
        if (questionText.isNullOrEmpty()) {
            questionText = qt.questionText
        }
        audioUrl = apiOut.questionAudio
        var img = qt.imageUrl
        if (img.isNullOrEmpty()) {
            img = apiOut.questionImage
        }

        if (questionText.isNotNullOrBlank()) {
            tv_questionText.visibility = View.VISIBLE
            tv_questionText.text = FragmentChoseUtils.ReplaceStringes(questionText)
        } else {
            tv_questionText.visibility = View.GONE
        }

        //设置音频文件
        rl_audio.setVisibility(
            when {
                audioUrl.isNotNullOrBlank() -> {
                    // A playLimit of -1 keeps rpb_audio in its default mode. Any other value
                    // switches it to mode 1.
                    if (qt.playLimit != -1) {
                        rpb_audio.setMode(1) //播放次数限制模式
                    }
                    // Playback starts here only if the page is already visible. Otherwise
                    // setUserVisibleHint starts it later.
                    if (isVisibleToUser) {
                        rpb_audio.playMedia(audioUrl)
                    }
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }
        )

        if (img.isNotNullOrBlank()) {
            iv_img.visibility = View.VISIBLE
            Glide.with(mActivity).load(img).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_img)
            iv_img.setOnClickListener {
                mContext.startPhotoActivity(img)
            }
        } else {
            iv_img.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The ?. skips the call when rpb_audio is null, which happens if the hint arrives
            // before the view exists.
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        // Adds one QTChoice keyed by qt.questionNum. onClick writes its answer through
        // detail.qtList[0].
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }
}
