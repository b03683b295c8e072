/*
 * Shows a fill-in-the-blank question built from the Question in the fragment's bundle. The
 * comma-separated correct answer is split into one answer per blank, and each ten-underscore blank
 * in the processed question text becomes a range passed with the answers to the fill-blank view.
 * Audio and an image are shown only when their URLs are non-blank. Blank results come back through
 * result() into the QTFill that initQTDetail builds, and initQTDetail depends on list having been
 * set by setFragment.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.AnswerRange
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.TextFillBlank
import com.cyvalia.api.entity.lesson.question.QTFill
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.common.tool.fillblank.EvaFillBlankView
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2223_fragment.*
import java.util.regex.Pattern

class QTEva2223Fragment : BasisQTFragment<QTFill>(), EvaFillBlankView.FillblananswerInter {
    /**
     * Assigned only when the bundle holds "FragmentData", and setFragment returns early if it
     * never was.
     */
    lateinit var qt: Question
    var audioUrl: String? = null
    /**
     * Holds one entry per comma-separated correct answer, and its size fixes the number of answer
     * slots.
     */
    lateinit var list: List<String>
    override fun setLayoutId(): Int {
        return R.layout.qteva2223_fragment
    }

    override fun getParameter(bundle: Bundle) {
        // A missing "FragmentData" leaves qt unset, so nothing is displayed.
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        if(!this::qt.isInitialized){
            return
        }
       // Missing completion data or a blank correct answer ends setup here, before list is
       // assigned.
       if(qt.completionVo==null){
           return
       }
       if(qt.completionVo.correctAnswer==null||qt.completionVo.correctAnswer.isBlank()){
           return
       }
        // split keeps empty pieces, so "a,,b" yields three answers, including an empty one.
        list = qt.completionVo.correctAnswer.split(",")

        var questionText = FragmentChoseUtils.ReplaceStringsSpark(qt.questionText)
        val ranges: MutableList<AnswerRange> = ArrayList()
        // 按指定模式在字符串查找
        var line = questionText
        // Consecutive matches don't overlap, so twenty underscores in a row form two blanks.
        val pattern = "__________"
        // 创建 Pattern 对象
        var r = Pattern.compile(pattern)

        // 现在创建 matcher 对象
        var m = r.matcher(line)

        while (m.find()){
            var answerRange: AnswerRange = AnswerRange()
            answerRange.start = m.start()
            // Each range spans the ten pattern characters; a blank found at index 3 gives the
            // range 3 to 13.
            answerRange.end = m.start() + 10
            ranges.add(answerRange)
        }

            // The answers are always passed without the show-answer flag, whatever qt.showAnswer
            // holds.
            fbv_content.setData(questionText, ranges,
                list)
        fbv_content.setFillblananswerInter(this)

        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        showData()
    }

    private fun showData() {
        audioUrl = qt.audioUrl
        val url = qt.imageUrl
        rl_audio.visibility = if (audioUrl.isNotNullOrBlank()) {
            // Playback starts immediately only if the fragment is visible; otherwise
            // setUserVisibleHint starts it.
            if (isVisibleToUser) {
                rpb_audio.playMedia(audioUrl)
            }
            // Any playLimit other than -1 switches the player to mode 1.
            if (qt.playLimit != -1) {
                rpb_audio.mode=1
            }
            View.VISIBLE
        } else {
            View.GONE
        }
        if (url.isNotNullOrBlank()) {
            fl_img.visibility = View.VISIBLE
            Glide.with(mActivity!!).loadFit(
                url, 0, px(
                    mContext, com.cyvalia.common.R.dimen.dp_151))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_img)
            iv_img.setOnClickListener{mContext!!.startPhotoActivity(url)}
        } else {
            fl_img.visibility = View.GONE
        }
    }

    /**
     * The ?. calls skip the player until the view exists, and audioUrl stays null until showData
     * runs.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    override fun onClick(v: View, vid: Int) {
    }

    /**
     * A subResult of -2 only shows a toast. Otherwise the blank's slot is updated and the overall
     * result is recomputed from 1, with the last slot holding -1 or 0 setting the final value; for
     * example, [0, -1] gives -1.
     */
    override fun result(subResult: Int, position: Int, s: String) {
        var fill = detail.qtList[0] as QTFill
        if (subResult != -2) {
            var fillinTopicAnswer = fill.fillinTopicAnswer
            fillinTopicAnswer.get(position).subResult = subResult
            fillinTopicAnswer.get(position).text = s
            fill.subResult = 1

            fillinTopicAnswer.forEach {
                if (it.subResult == -1) {
                    fill.subResult = -1
                } else if (it.subResult == 0) {
                    fill.subResult = 0
                }
            }
        } else {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_question))
        }
    }

    /**
     * Creates one empty TextFillBlank per expected answer. result() reads qtList[0], so this must
     * be the first entry.
     */
    override fun initQTDetail(qtList: ArrayList<QTFill>) {
        detail.questionType=qt.questionType
        var qtFill = QTFill()
        qtFill.questionNum = qt.questionNum
        list.forEachIndexed { index, any ->
            qtFill.fillinTopicAnswer.add(TextFillBlank(index, ""))
        }
        qtList.add(qtFill)
    }
}
