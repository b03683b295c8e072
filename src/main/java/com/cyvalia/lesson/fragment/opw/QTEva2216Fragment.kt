/*
 * Shows a fill-in-the-blank question built from the Question in the fragment's bundle. The
 * comma-separated correct answer is split into one answer per blank, and each ten-underscore blank
 * in the question text becomes a range; the text, ranges and answers go to the fill-blank view.
 * Alternate-word text, audio, image, sub-question text and sub-image are each shown only when
 * present. The view reports each filled blank through result(), which updates the QTFill that
 * initQTDetail creates with one empty slot per expected answer. initQTDetail reads list, so it
 * relies on setFragment having split the answers first.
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
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.common.tool.fillblank.EvaFillBlankView
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2216_fragment.*
import java.util.regex.Pattern

class QTEva2216Fragment : BasisQTFragment<QTFill>(), EvaFillBlankView.FillblananswerInter {
    /**
     * Assigned only when the bundle holds "FragmentData", so setFragment checks isInitialized
     * before any use.
     */
    lateinit var qt: Question
    var audioUrl: String? = null
    /**
     * Holds one entry per comma-separated correct answer, and its size sets how many answer slots
     * initQTDetail creates.
     */
    lateinit var list: List<String>
    override fun setLayoutId(): Int {
        return R.layout.qteva2216_fragment
    }

    override fun getParameter(bundle: Bundle) {
        // When the bundle has no "FragmentData", qt stays unset and setFragment returns without
        // filling the view.
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        if(!this::qt.isInitialized){
            return
        }
       // Without completion data or a non-blank correct answer there is nothing to split, so the
       // view is left unpopulated and list stays uninitialized.
       if(qt.completionVo==null){
           return
       }
       if(qt.completionVo.correctAnswer==null||qt.completionVo.correctAnswer.isBlank()){
           return
       }
        // For example, "cat,dog" gives two answers. split keeps empty pieces, so "a,,b" gives
        // three entries and a trailing comma adds an empty last one.
        list = qt.completionVo.correctAnswer.split(",")

        // Blanks are searched in this transformed text, so the ranges index into the string passed
        // to setData, not into qt.questionText.
        var questionText = FragmentChoseUtils.ReplaceStringsSpark(qt.questionText)
        val ranges: MutableList<AnswerRange> = ArrayList()
        // 按指定模式在字符串查找
        var line = questionText
        // find() resumes after each match, so twenty underscores in a row count as two blanks, and
        // fifteen count as one blank plus five plain underscores.
        val pattern = "__________"
        // 创建 Pattern 对象
        var r = Pattern.compile(pattern)

        // 现在创建 matcher 对象
        var m = r.matcher(line)

        while (m.find()){
            var answerRange: AnswerRange = AnswerRange()
            answerRange.start = m.start()
            // The end is the start plus the pattern's ten characters, so a blank found at index 7
            // gives the range 7 to 17.
            answerRange.end = m.start() + 10
            ranges.add(answerRange)
        }

        // Only a showAnswer of exactly 1 passes the extra true flag to setData; every other value
        // uses the three-argument call.
        if (qt.showAnswer == 1) {
            fbv_content.setData(
                questionText, ranges,
                list, true)
        } else {
            fbv_content.setData(questionText, ranges,
                list)
        }
        fbv_content.setFillblananswerInter(this)

        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        showData()
    }

    private fun showData() {
        val name = qt.completionVo.alternamteWord
        audioUrl = qt.audioUrl
        val url = qt.imageUrl

        val subQuestionText = qt.completionVo.subQuestionText
        val subImageUrl = qt.completionVo.subImageUrl



        // A null alternate word makes the comparison false, so the text view is hidden.
        if (name?.isNotNullOrBlank() == true) {
            val replaceStringes = FragmentChoseUtils.ReplaceStringes(name)
            tv_questionText.visibility = View.VISIBLE
            tv_questionText.text = replaceStringes
        } else {
            tv_questionText.visibility = View.GONE
        }
        rl_audio.visibility = if (audioUrl.isNotNullOrBlank()) {
            // Playback starts here only if the fragment is already visible; otherwise
            // setUserVisibleHint starts it later.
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
                url, px(
                    mContext, com.cyvalia.common.R.dimen.dp_220), 0)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_img)
            iv_img.setOnClickListener{mContext!!.startPhotoActivity(url)}
        } else {
            fl_img.visibility = View.GONE
        }

        tv_subQuestionText.apply {
            if (subQuestionText.isNotNullOrEmpty()) {
                tv_subQuestionText.text = subQuestionText
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        iv_subImageUrl.apply {
            if (subImageUrl.isNotNullOrEmpty()){
                Glide.with(mActivity!!).loadFit(
                    subImageUrl, 0, px(
                        mContext, com.cyvalia.common.R.dimen.dp_122))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_subImageUrl)
                iv_subImageUrl.setOnClickListener{mContext!!.startPhotoActivity(subImageUrl)}
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }
    }

    /**
     * The ?. calls skip the player when the view does not exist yet, and audioUrl is still null if
     * showData has not run.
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
     * A subResult of -2 only shows an error toast and records nothing. Any other value stores the
     * blank's result and text, then recomputes the overall result: it starts at 1, and each slot
     * that is -1 or 0 overwrites it, so the last such slot wins. For example, slots [-1, 0] give 0
     * and [0, -1] give -1.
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
     * result() reads detail.qtList[0], so this single entry must be the first in the list. Its
     * slots are indexed 0 to list.size - 1, matching the positions reported by the view.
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
