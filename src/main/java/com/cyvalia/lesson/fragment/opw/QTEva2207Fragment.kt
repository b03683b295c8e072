/*
 * Shows one fill-in-the-blank question. setFragment reads the correct answer from the question's
 * completionVo, sizes a boxed input to one box per answer character and scores every change of the
 * input. The score and the text go into the single QTFill entry and its one blank, which
 * initQTDetail creates. Optional audio plays on a lifecycle-bound player that follows the
 * visibility hint, and optional images fill a horizontal list.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View

import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.TextFillBlank
import com.cyvalia.api.entity.lesson.question.QTFill
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.util.ConfigUtils
import com.cyvalia.common.view.edittext.verification.OnInputListener
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva2207Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import kotlinx.android.synthetic.main.qteva2207_fragment.*

/**
 * 填空题
 */
class QTEva2207Fragment : BasisQTFragment<QTFill>() {

    var audioUrl: String? = null
    lateinit var correctAnswer:String

    lateinit var qt: Question

    override fun setLayoutId(): Int = R.layout.qteva2207_fragment

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        // With no completionVo or an empty correctAnswer, setup stops here, leaving the input
        // unsized and the audio observer unregistered.
        if (qt.completionVo == null) return
        qt.completionVo.correctAnswer.isNullOrEmpty().apply {  if (this) return }
        correctAnswer = qt.completionVo.correctAnswer

        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)

        // One dp_35 box per character plus a dp_8 gap between neighbours, so an answer of length 3
        // gives three boxes and two gaps.
        et_answer.layoutParams.width = mActivity.px(com.cyvalia.common.R.dimen.dp_35) * correctAnswer.length +
                mActivity.px(com.cyvalia.common.R.dimen.dp_8) * (correctAnswer.length -1)
        et_answer.setContentNumber(correctAnswer.length)
        et_answer.setOnInputListener(object : OnInputListener {
            override fun onInputFinished(content: String) {
                ConfigUtils.hideSoftInput(et_answer)
            }
            override fun onInputChanged(text: String) {
                // The score is recalculated on every change, not only when input finishes. The
                // comparison with correctAnswer is an exact string match.
                detail.qtList[0].subResult = when {
                    text.isEmpty() -> -1
                    text == correctAnswer -> 1
                    else -> 0
                }
                detail.qtList[0].fillinTopicAnswer[0].text = text
            }
        })
        showData()
    }

    override fun initQTDetail(qtList: ArrayList<QTFill>) {
        detail.questionType = qt.questionType
        val data = QTFill(qt.questionNum)
        // Pre-creates the one blank with empty text so that onInputChanged can write to index 0.
        data.fillinTopicAnswer.add(TextFillBlank(0,""))
        qtList.add(data)
    }

    override fun onClick(v: View, vid: Int) {
    }

    lateinit var adapter:Eva2207Adapter
    private fun setRecyclerView() {
        recyclerView.setHorizontalManager(mActivity)
        adapter = Eva2207Adapter(this,R.layout.item_eva_2207)
        recyclerView.adapter = adapter
    }

    private fun showData() {
        audioUrl = qt.audioUrl
        val imageUrl = qt.imageUrl
        val subImageUrl = qt.completionVo.subImageUrl
        if (audioUrl.isNotNullOrBlank()) {
            if (qt.playLimit != -1) rpb_audio.setMode(1)
            if (isVisibleToUser) rpb_audio.playMedia(audioUrl)
            rl_audio.visibility = View.VISIBLE
        } else rl_audio.visibility = View.GONE

        if (imageUrl.isNotNullOrEmpty()) {
            val listUrl = arrayListOf(imageUrl)
            // The main image comes first and the sub-image, if any, second. The adapter is built
            // only when the main image is present.
            if (subImageUrl.isNotNullOrBlank()) listUrl.add(subImageUrl)
            recyclerView.visibility = View.VISIBLE
            setRecyclerView()
            adapter.addData(listUrl)
        } else recyclerView.visibility = View.GONE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The safe calls skip the player when its view does not exist at the moment the visibility
        // hint arrives.
        if (isVisibleToUser){
            rpb_audio?.playMedia(audioUrl)
        }else{
            rpb_audio?.stopAndReset()
        }
    }

}
