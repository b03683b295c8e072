/*
 * Shows one listen-and-choose question taken from a serialized Question. setFragment checks that
 * the question has a choice question with options, labels each option and fills a vertical
 * ChooseAdapter list, then lays out the text, audio and image. A tap on an option reaches onClick,
 * which selects it in the adapter and writes the score and the chosen label into the single entry
 * that initQTDetail adds to detail.qtList. The audio player follows the view lifecycle, and it
 * also plays or stops and resets as the page's visibility hint changes.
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
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.setMarginStart
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2206_fragment.*

//听音选择
class QTEva2206Fragment : BasisQTFragment<QTChoice>() {

    // Set in showData and read again by setUserVisibleHint, so the audio can restart each time the
    // page becomes visible.
    var audioUrl: String? = null
    lateinit var correctAnswer: String

    lateinit var qt: Question

    override fun setLayoutId(): Int = R.layout.qteva2206_fragment

    override fun getParameter(bundle: Bundle) {
        // If the bundle has no "FragmentData", qt stays uninitialised and setFragment returns at
        // once.
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        // The return inside apply leaves setFragment itself, so a null or empty choice list skips
        // all further setup, including the lifecycle observer and showData.
        qt.apiChoiceQuestions.isNullOrEmpty().apply { if (this) return }
        correctAnswer = qt.apiChoiceQuestions[0].correctAnswer
        qt.apiChoiceQuestions[0].questionBankDetailOutList.isNullOrEmpty().apply { if (this) return }
        // Each option's serial_number becomes what covertLetter returns for its index. That label
        // is what onClick compares with correctAnswer and saves as the answer.
        qt.apiChoiceQuestions[0].questionBankDetailOutList.forEachIndexed { index, data ->
            data.serial_number = index.covertLetter()
        }
        setRecyclerView()
        adapter.addData(qt.apiChoiceQuestions[0].questionBankDetailOutList)
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)

        showData()

        // Narrower screens get smaller start margins
        if (WindowUtil.getRealWindowWidth(mContext).toFloat() / WindowUtil.getRealWindowHeight(mContext) < 1.5f){
            // A window of 2048 by 1536 gives a ratio of about 1.33 and takes these margins, while
            // 1920 by 1200 gives 1.6 and takes the wider pair below.
            v_left.setMarginStart(mContext.px(com.cyvalia.common.R.dimen.dp_20))
            v_right.setMarginStart(mContext.px(com.cyvalia.common.R.dimen.dp_250))
        }else{
            v_left.setMarginStart(mContext.px(com.cyvalia.common.R.dimen.dp_106))
            v_right.setMarginStart(mContext.px(com.cyvalia.common.R.dimen.dp_360))
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        detail.questionType = qt.questionType
        // Exactly one QTChoice is added, and onClick always writes to index 0.
        qtList.add(QTChoice(qt.questionNum))
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                val data = (v.getTag(com.cyvalia.common.R.id.position) as Int)
                // Tapping the option that is already selected leaves the stored answer untouched.
                if (data != adapter.selectIndex) {
                    adapter.clickTag(data)
                    detail.qtList[0].subResult = if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                    detail.qtList[0].choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
                }
            }
        }
    }

    lateinit var adapter: ChooseAdapter
    private fun setRecyclerView() {
        recyclerView.setVerticalManager(mActivity)
        // When showAnswer is 1, the adapter gets the correct answer and three backgrounds (green,
        // red, unselected). Otherwise it gets an empty answer and two backgrounds.
        adapter = ChooseAdapter(
            this,
            R.layout.item_choose_2206,
            qt.typeTest,
            false,
            0,
            -1,
            if (qt.showAnswer == 1) correctAnswer else "",
            if (qt.showAnswer == 1)
                arrayOf(
                    com.cyvalia.common.R.drawable.choose_green_select,
                    com.cyvalia.common.R.drawable.choose_red_select,
                    com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect
                )
            else arrayOf(com.cyvalia.common.R.drawable.bg_pic_book_choose_select, com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect)
        )
        recyclerView.adapter = adapter
    }

    private fun showData() {
        val mQuestionText = qt.questionText
        audioUrl = qt.audioUrl
        val mImageUrl = qt.imageUrl
        if (mQuestionText.isNotNullOrBlank()) {
            val result = FragmentChoseUtils.ReplaceStringes(mQuestionText)
            tv_questionText!!.visibility = View.VISIBLE
            tv_questionText!!.text = result
        } else tv_questionText!!.visibility = View.GONE

        if (audioUrl.isNotNullOrBlank()) {
            // Playback starts here only if the page is already visible; otherwise
            // setUserVisibleHint starts it later.
            if (qt.playLimit != -1) rpb_audio.setMode(1)
            if (isVisibleToUser) rpb_audio.playMedia(audioUrl)
            rl_audio.visibility = View.VISIBLE
        } else rl_audio.visibility = View.GONE

        if (mImageUrl.isNotNullOrBlank()) {
            iv_img.visibility = View.VISIBLE
            // v_left is shown and hidden together with the image.
            v_left.visibility = View.VISIBLE
            Glide.with(mActivity).loadFit(mImageUrl,
                mContext.px(com.cyvalia.common.R.dimen.dp_220), 0)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存原图和处理后的图
                .into(iv_img!!)
            iv_img.setOnClickListener {
                mContext.startPhotoActivity(mImageUrl)
            }
        } else {
            iv_img!!.visibility = View.GONE
            v_left.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The safe calls skip the player when its view does not exist at the moment this hint
        // arrives.
        if (isVisibleToUser) {
            this.rpb_audio?.playMedia(audioUrl)
        } else {
            this.rpb_audio?.stopAndReset()
        }
    }
}
