/*
 * Shows one single-choice question from a serialized Question and records the user's pick.
 * getParameter must store qt before setFragment runs. setFragment labels each option of the first
 * choice block, fills a ChooseAdapter with the options and shows the text, audio and image.
 * onClick writes the chosen label and a 1/0 correctness flag into the single QTChoice that
 * initQTDetail adds to the detail list. Audio playback starts and stops as the page's visibility
 * hint changes.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2203_fragment.*

class QTEva2203Fragment : BasisQTFragment<QTChoice>() {

    // Created in setRecyclerView, so it exists only after setFragment has passed its guards.
    lateinit var adapter: ChooseAdapter
    lateinit var qt: Question
    var audioUrl: String? = null
    // Compared verbatim against an option's serial_number label in onClick.
    lateinit var correctAnswer: String

    override fun setLayoutId(): Int {
        return R.layout.qteva2203_fragment
    }

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {

        // Without a Question from the bundle, no views are filled and the adapter is never
        // created.
        if (!::qt.isInitialized) {
            return
        }

        val apiChoiceQuestions = qt.apiChoiceQuestions
        if (apiChoiceQuestions.isNullOrEmpty()) return
        // Only the first entry of apiChoiceQuestions is used, both for the answer key and for the
        // options.
        correctAnswer = apiChoiceQuestions[0].correctAnswer
        val questionBankDetailOutList =
            apiChoiceQuestions[0].questionBankDetailOutList
        if (questionBankDetailOutList.isNullOrEmpty()) return
        val list = apiChoiceQuestions[0].questionBankDetailOutList

        for (i in list.indices) {
            val qtChoiceNew = list[i]
            // Each option gets a label built from its index by covertLetter, and onClick compares
            // this label to correctAnswer.
            qtChoiceNew.serial_number = i.covertLetter()
        }
        // Must come before addData because it is what assigns adapter.
        setRecyclerView()
        adapter.addData(list)

        // Ties the audio view to the view lifecycle so it can react to pause and destroy.
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)

        showData()
    }


    override fun onClick(v: View, vid: Int) {

        when (vid) {
            R.id.v_parent -> {
                val i = v.getTag(com.cyvalia.common.R.id.position) as Int
                // Tapping the option that is already selected changes nothing, so the stored
                // answer is not rewritten.
                if (i != adapter.selectIndex) {
                    // After selection, selectSingle's label gives subResult 1 if it equals
                    // correctAnswer, otherwise 0.
                    adapter.clickTag(i)
                    (detail.qtList[0] as QTChoice).subResult =
                        if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                    (detail.qtList[0] as QTChoice).choiceTopicAnswer =
                        adapter.selectSingle?.serial_number.toString()
                }
            }
            else -> {
            }
        }
    }

    private fun setRecyclerView() {
        recyclerView.setVerticalManager(mActivity)
        adapter = ChooseAdapter(this, R.layout.item_choose_2203, qt.typeTest)
        recyclerView.adapter = adapter
    }

    /**
     * 显示数据
     */
    private fun showData() {
        val subQuestionText = qt.apiChoiceQuestions[0].subQuestionText
        audioUrl = qt.audioUrl
        val imageUrl = qt.imageUrl
        // 1.题目
        if (subQuestionText.isNotNullOrBlank()) {
            val tempText = FragmentChoseUtils.ReplaceStringes(subQuestionText)
            tv_questionText.visibility = View.VISIBLE
            tv_questionText.text = tempText
        } else {
            tv_questionText.visibility = View.GONE
        }

        // 2.音频
        rl_audio.visibility = if (audioUrl.isNotNullOrBlank()) {
            // A playLimit of -1 keeps the player's default mode, and any other value switches it
            // to mode 1.
            if (qt.playLimit != -1) {
                rpb_audio.setMode(1)
            }

            // Autoplay happens only if the page is already visible, and later visibility changes
            // go through setUserVisibleHint.
            if (isVisibleToUser) {
                rpb_audio.playMedia(audioUrl)
            }

            View.VISIBLE
        } else {
            View.GONE
        }

        // 3.图片
        if (imageUrl.isNotNullOrBlank()) {
            fl_img.visibility = View.VISIBLE
            Glide.with(mActivity)
                .loadFit(imageUrl, mContext.px(com.cyvalia.common.R.dimen.dp_220), 0)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_img)
            iv_img.setOnClickListener {
                mContext.startPhotoActivity(imageUrl)
            }
        } else {
            fl_img.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Safe calls are used because the hint can arrive when the layout's audio view is not
            // available.
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    // Adds exactly one QTChoice, which is the index 0 entry that onClick writes into.
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }


}
