/*
 * Shows one single-choice question and records the pick. getParameter stores the Question, and
 * setFragment needs it plus a non-empty first choice question with options. setFragment then sets
 * the answer letter, fills ChooseAdapter with letter-tagged options, and shows the text, audio and
 * image. It also sets the side margins from the screen ratio. onClick writes the chosen letter and
 * a 1/0 result into the first QTChoice of detail, which initQTDetail created.
 */
package com.cyvalia.lesson.fragment.opw

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.setMarginStart
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class QTEva2245Fragment : BasisQTFragment<QTChoice>() {

    /**
     * Set only when the bundle holds a non-null "FragmentData" Question; setFragment checks
     * isInitialized before any use.
     */
    lateinit var qt: Question
    lateinit var adapter: ChooseAdapter
    /**
     * Letter of the first choice question's correct option, compared against the serial_number
     * letters assigned in setFragment.
     */
    lateinit var correctAnswer: String

    override fun setLayoutId(): Int {
        return R.layout.qteva2206_fragment
    }

    private var audioUrl: String? = null
    fun getAudioUrl(): String? {
        return audioUrl
    }

    fun setAudioUrl(audioUrl: String?) {
        this.audioUrl = audioUrl
    }

    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.let {
            qt = it
        }
    }

    override fun setFragment() {
        if (!this::qt.isInitialized) {
            return
        }

        // region 答案
        val apiChoiceQuestions = qt.apiChoiceQuestions
        // Each early return leaves adapter and correctAnswer unset, and onClick reads both, so
        // these checks gate every later step.
        if (apiChoiceQuestions.isNullOrEmpty()) {
            return
        }
        correctAnswer = apiChoiceQuestions[0].correctAnswer
        // endregion

        val questionBankDetailOutList = apiChoiceQuestions[0].questionBankDetailOutList
        if (questionBankDetailOutList.isNullOrEmpty()) {
            return
        }

        // region 数据补全
        val detailList = apiChoiceQuestions[0].questionBankDetailOutList
        // Each option's serial_number becomes covertLetter of its zero-based index, the same value
        // that correctAnswer and the stored answer are compared with.
        detailList.forEachIndexed { i, questionBankDetailOutList ->
            questionBankDetailOutList.serial_number = i.covertLetter()
        }
        // endregion

        setRecyclerView()
        adapter.addData(detailList)

        // the audio bar follows the fragment lifecycle
        this.viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))

        showData()

        // region 设置image margin
        val screenWidth = WindowUtil.getRealWindowWidth(mContext)
        val screenHeight = WindowUtil.getRealWindowHeight(mContext)
        // A 1920x1080 window gives 1.78, so it takes the dp_106/dp_360 margins. A 1024x768 window
        // gives 1.33, so it takes the narrower dp_20/dp_250 pair.
        if (screenWidth / screenHeight.toFloat() < 1.5f) {
            requireView().findViewById<FrameLayout>(R.id.v_left).setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_20))
            requireView().findViewById<NestedScrollView>(R.id.v_right).setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_250))
        } else {
            requireView().findViewById<FrameLayout>(R.id.v_left).setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_106))
            requireView().findViewById<NestedScrollView>(R.id.v_right).setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_360))
        }
        // endregion
    }

    override fun onClick(v: View, vid: Int) {
        if (vid == R.id.v_parent) {
            // The clicked row's index is read from the view tag stored under the common position
            // id.
            val position = v.getTag(com.cyvalia.common.R.id.position) as Int
            // The cast throws when the host is not a BaseUploadActivity. The exception is only
            // logged, so selection still proceeds.
            try {
                (activity as BaseUploadActivity).setIsPlayTrueAnswer(correctAnswer == adapter.data[position].serial_number)
            } catch (e: Exception) {
                Log.i("TAG", "onClick: activity is PTLessonActivity")
            }
            // Tapping the row that is already selected changes nothing. Otherwise subResult is 1
            // only when the new selection's letter equals correctAnswer. A null selectSingle
            // stores the string "null" as the answer.
            if (position != adapter.selectIndex) {
                adapter.clickTag(position)
                (detail.qtList[0] as QTChoice).subResult = if (correctAnswer == adapter.selectSingle?.serial_number) 1 else 0
                (detail.qtList[0] as QTChoice).choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
            }
        }
    }

    // region 初始化组件 recyclerView
    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(mActivity as Context)
        // With showAnswer 1 the adapter receives the correct letter and three drawables. Otherwise
        // it gets an empty answer and two drawables.
        adapter = ChooseAdapter(
                this@QTEva2245Fragment,
                R.layout.item_choose_2206,
                qt.typeTest,
                false,
                0,
                0,
                if (qt.showAnswer == 1) correctAnswer else "",
                if (qt.showAnswer == 1) arrayOf(com.cyvalia.common.R.drawable.choose_green_select, com.cyvalia.common.R.drawable.choose_red_select, com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect) else arrayOf(com.cyvalia.common.R.drawable.bg_pic_book_choose_select, com.cyvalia.common.R.drawable.bg_pic_book_choose_unselect))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
    // endregion

    private fun showData() {
        val questionText = qt.questionText
        audioUrl = qt.audioUrl
        val imageUrl = qt.imageUrl

        //region 试题描述
        if (isNotNullOrBlank(questionText)) {
            // The question text passes through both FragmentChoseUtils replacements before being
            // parsed as HTML.
            var tmpStr = FragmentChoseUtils.ReplaceStringes(questionText)
            tmpStr = FragmentChoseUtils.ReplaceStringsUnderLine(tmpStr)
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_questionText).text = Html.fromHtml(tmpStr)
        } else {
            requireView().findViewById<TextView>(R.id.tv_questionText).visibility = View.GONE
        }
        //endregion

        //region 音频
        requireView().findViewById<RelativeLayout>(R.id.rl_audio).visibility =
                if (isNotNullOrBlank(audioUrl)) {
                    // A playLimit of -1 keeps the bar's default mode; any other value switches it
                    // to mode 1.
                    if (qt.playLimit != -1) {
                        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(1)
                    }

                    // play right away when the page is already visible
                    if (isVisibleToUser) {
                        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                    }

                    View.VISIBLE
                } else View.GONE
        //endregion

        //region 图片
        if (isNotNullOrBlank(imageUrl)) {
            // The left panel is shown or hidden together with the image, so the margins set in
            // setFragment only matter when an image exists.
            requireView().findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.v_left).visibility = View.VISIBLE
            // The image is loaded through loadFit with a dp_220 size and cached on disk. Tapping
            // it opens the photo viewer for the same URL.
            Glide.with(mActivity as FragmentActivity)
                    .loadFit(imageUrl, px(mContext, com.cyvalia.common.R.dimen.dp_220), 0)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(requireView().findViewById<ImageView>(R.id.iv_img))
            requireView().findViewById<ImageView>(R.id.iv_img).setOnClickListener { v: View? -> mContext.startPhotoActivity(imageUrl) }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_img).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.v_left).visibility = View.GONE
        }
        //endregion
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This may run before the view exists; the null-safe calls then skip playback, and
        // showData starts it later if the page is already visible.
        if (isVisibleToUser) {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    /**
     * Adds one QTChoice for the question number; onClick later casts qtList[0] to store the
     * answer.
     */
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        val detail = detail
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }
}
