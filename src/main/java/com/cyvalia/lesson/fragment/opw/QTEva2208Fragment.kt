/*
 * Shows a fill-in-the-blank question and records what the learner enters in each blank. The flow
 * starts in getParameter, which stores the Question. setFragment then splits the comma-separated
 * correct answer into one entry per blank, finds each ten-underscore gap in the question text, and
 * hands both to EvaFillBlankView. That view reports each answer back through result, which updates
 * the single QTFill that initQTDetail placed in detail.qtList. Audio is played when the fragment
 * becomes visible and stopped and reset when it is hidden.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.AnswerRange
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.TextFillBlank
import com.cyvalia.api.entity.lesson.question.QTFill
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.common.tool.fillblank.EvaFillBlankView
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import java.util.ArrayList
import java.util.regex.Pattern

class QTEva2208Fragment : BasisQTFragment<QTFill>(), EvaFillBlankView.FillblananswerInter {
    /**
     * Holds one entry per blank, split from completionVo.correctAnswer. It is assigned only in
     * setFragment, so initQTDetail needs setFragment to have run first.
     */
    lateinit var list: List<String>
    lateinit var qt: Question
    private var audioUrl: String? = null
    override fun setLayoutId(): Int = R.layout.qteva2208_fragment

    override fun getParameter(bundle: Bundle) {
        // If the bundle has no Question, qt stays uninitialized, and setFragment then returns
        // without building anything.
        qt = bundle.getSerializable("FragmentData") as Question? ?: return
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        if (qt.completionVo == null) return
        val correctAnswer = qt.completionVo.correctAnswer
        if (correctAnswer.isNullOrBlank()) return
        // For example, "go,went" becomes ["go", "went"], which gives two blanks. A blank answer
        // returns before this line, so the fill-blank view is never set up.
        list = correctAnswer.split(",")

        // Only the QT2216 template stretches rlLayout to the full screen height in pixels.
        if (qt.questionTemplate == "QT2216") {
            val height = resources.displayMetrics.heightPixels
            val layoutParams = requireView().findViewById<RelativeLayout>(R.id.rlLayout).layoutParams
            layoutParams.height = height
            requireView().findViewById<RelativeLayout>(R.id.rlLayout).layoutParams = layoutParams
        }

        val str = FragmentChoseUtils.ReplaceStringsSpark(qt.questionText)
        val ranges = mutableListOf<AnswerRange>()
        val pattern = Pattern.compile("__________")
        val matcher = pattern.matcher(str)
        // Each match records a range from its start to start + 10, which is the length of the gap
        // pattern. For example, "I __________ home" gives start 2 and end 12. Matches do not
        // overlap, so twenty underscores in a row count as two blanks.
        while (matcher.find()) {
            ranges.add(AnswerRange().also {
                it.start = matcher.start()
                it.end = matcher.start() + 10
            })
        }
        requireView().findViewById<EvaFillBlankView>(R.id.fbv_content).setData(str, ranges, list)
        // Registers this fragment to receive result callbacks from the view.
        requireView().findViewById<EvaFillBlankView>(R.id.fbv_content).setFillblananswerInter(this)
        // Attaches the progress bar to the view lifecycle as an observer, so it is tied to the
        // fragment's view.
        viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        //设置数据
        showData()
    }

    /* 显示数据 */
    private fun showData() {
        //题干显示
        val questionText = qt.completionVo.alternamteWord
        audioUrl = qt.audioUrl
        val imageUrl = qt.imageUrl
        val subQuestionText = qt.completionVo.subQuestionText
        val subImageUrl = qt.completionVo.subImageUrl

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
                // Any playLimit other than -1 sets the progress bar to mode 1.
                if (qt.playLimit != -1) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).mode = 1
                }
                // Starts playback right away only if the fragment is already visible. Otherwise
                // setUserVisibleHint starts it later.
                if (isVisibleToUser) {
                    requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                }


                View.VISIBLE
            } else View.GONE
        //图片题干
        if (imageUrl.isNotNullOrBlank()) {
            requireView().findViewById<FrameLayout>(R.id.fl_img).visibility = View.VISIBLE
            Glide.with(mActivity).loadFit(imageUrl, mContext.px(com.cyvalia.common.R.dimen.dp_220), 0)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(requireView().findViewById<ImageView>(R.id.iv_img))
                    .also {
                        // Tapping the image opens it full screen through startPhotoActivity.
                        requireView().findViewById<ImageView>(R.id.iv_img).setOnClickListener { mContext.startPhotoActivity(imageUrl) }
                    }
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_img).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tv_subQuestionText).apply {
            val hasSubQuestionText = subQuestionText.isNotNullOrEmpty()
            if (hasSubQuestionText) {
                text = subQuestionText
            }
            visibility = if (hasSubQuestionText) View.VISIBLE else View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_subImageUrl).apply {
            val hasSubImage = subImageUrl.isNotNullOrEmpty()
            if (hasSubImage) {
                Glide.with(mActivity).loadFit(subImageUrl, 0, mContext.px(com.cyvalia.common.R.dimen.dp_122))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(requireView().findViewById<ImageView>(R.id.iv_subImageUrl))
                        .also {
                            requireView().findViewById<ImageView>(R.id.iv_subImageUrl).setOnClickListener { mContext.startPhotoActivity(subImageUrl) }
                        }
            }
            visibility = if (hasSubImage) View.VISIBLE else View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Plays when shown and stops and resets when hidden. Before the view exists, view is
            // null and neither call happens.
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    /**
     * Called by EvaFillBlankView for the blank at position. A subResult of -2 only shows an error
     * toast and leaves the stored answers unchanged.
     */
    override fun result(subResult: Int, position: Int, s: String) {
        val qtFill = detail.qtList[0] as QTFill
        if (subResult != -2) {
            qtFill.fillinTopicAnswer[position].subResult = subResult
            qtFill.fillinTopicAnswer[position].text = s
            // The overall result starts at 1 and is then overwritten by each -1 or 0 in list
            // order, so the last non-1 value wins. For example, [1, -1, 0] gives 0, and [0, -1]
            // gives -1.
            qtFill.subResult = 1
            for (v in qtFill.fillinTopicAnswer) {
                if (v.subResult == -1) {
                    qtFill.subResult = -1
                } else if (v.subResult == 0) {
                    qtFill.subResult = 0
                }
            }

        } else {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_question))
        }
    }

    /**
     * Creates one QTFill with one empty TextFillBlank per correct answer entry, indexed from 0.
     * The position values passed to result index into this list.
     */
    override fun initQTDetail(qtList: ArrayList<QTFill>) {
        detail.questionType = qt.questionType
        var qtFill = QTFill()
        qtFill.questionNum = qt.questionNum
        for ((index, s) in list.withIndex()) {
            qtFill.fillinTopicAnswer.add(TextFillBlank(index, ""))
        }
        qtList.add(qtFill)
    }

    override fun onClick(v: View, vid: Int) {
    }
}
