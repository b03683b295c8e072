/*
 * Shows one fill-in-the-blank question from a serialized Question and grades the typed answer as
 * it changes. getParameter stores qt, and setFragment proceeds only if qt and its completionVo are
 * present. A text watcher writes the input and a -1/0/1 result into the single QTFill created by
 * initQTDetail. showData shows the question text, the sentence split around the blank, the audio
 * and the image. Audio follows the visibility hint as in the choice pages.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.TextFillBlank
import com.cyvalia.api.entity.lesson.question.QTFill
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.lesson.R
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2204_fragment.*

class QTEva2204Fragment : BasisQTFragment<QTFill>() {

    lateinit var qt: Question
    var audioUrl: String? = null

    override fun setLayoutId(): Int {
        return R.layout.qteva2204_fragment
    }

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {

        if (!::qt.isInitialized) {
            return
        }

        // Without completionVo there is no answer key, so no watcher is attached and nothing is
        // shown.
        if (qt.completionVo == null) return

        // Registers the audio view with the view lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)

        et_answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The check is exact and case-sensitive: with correctAnswer "went", typing "went"
            // gives 1, "Went" gives 0, and clearing the field gives -1.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // -1: empty, 1: correct, 0: wrong
                (detail.qtList[0] as QTFill).subResult =
                    if (s.isNullOrEmpty()) -1 else (if (s.toString() == qt.completionVo.correctAnswer) 1 else 0)

                (detail.qtList[0] as QTFill).fillinTopicAnswer[0].let {
                    // Index 0 exists because initQTDetail adds one blank entry.
                    it.text = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        showData()
    }



    /**
     * 显示数据
     */
    private fun showData() {
        val questionText = qt.questionText
        audioUrl = qt.audioUrl
        val subQuestionText = qt.completionVo.subQuestionText
        val imageUrl = qt.imageUrl

        // 1.题目
        if (questionText.isNotNullOrBlank()) {
            val tempText = FragmentChoseUtils.ReplaceStringes(questionText)
            tv_questionText.visibility = View.VISIBLE
            tv_questionText.text = tempText
        } else {
            tv_questionText.visibility = View.GONE
        }

        if (subQuestionText.isNotNullOrBlank()) {
            // The marker splits the sentence around the blank: "I &% home" puts "I " left and "
            // home" right. With no marker the split has one piece, so both labels stay unchanged,
            // and pieces after the second are ignored.
            val result = subQuestionText.split("&%")

            if (result.size>1){
                tv_sub_left.text = result[0]
                tv_sub_right.text = result[1]
            }
        }

        // 2.音频
        rl_audio.visibility = if (audioUrl.isNotNullOrBlank()) {
            // A playLimit of -1 keeps the default mode, and other values set mode 1.
            if (qt.playLimit != -1) {
                rpb_audio.setMode(1)
            }

            // Starts only when already visible, and setUserVisibleHint covers later changes.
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
            // Safe calls are used because the audio view may not be available when the hint
            // arrives.
            rpb_audio?.playMedia(audioUrl)
        } else {
            rpb_audio?.stopAndReset()
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTFill>) {
        detail.questionType = qt.questionType
        val qtFill = QTFill(qt.questionNum)
        // Seeds one empty blank so the watcher can always write to fillinTopicAnswer[0].
        qtFill.fillinTopicAnswer.add(TextFillBlank(0, ""))
        qtList.add(qtFill)
    }

    // No clicks are handled because answers come only from the text watcher.
    override fun onClick(v: View, vid: Int) {
    }
}
