/*
 * Shows one fill-in-the-blank question built from a Question passed in the arguments bundle, and
 * keeps a QTChoiceMult answer record in step with what the user types. getParameter stores the
 * Question. setFragment fills the question text, audio player and image from it and hands its
 * blank list to an Eva2238Adapter. initQTDetail turns the same list into one QTChoice per
 * non-example blank, and typed text flows back through the adapter callback into detail.qtList[0].
 * initQTDetail reads list, which only setFragment assigns, so setFragment must run first.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lep.FillBlankQ
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.api.entity.lesson.question.QTChoiceMult
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva2238Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class QTEva2238Fragment : BasisQTFragment<QTChoiceMult>() {
    private var audioUrl: String? = null
    private lateinit var adapter: Eva2238Adapter
    /**
     * Set only when the bundle holds a value under FragmentData, which is why setFragment checks
     * isInitialized before using it.
     */
    private lateinit var qt: Question
    /**
     * The blanks from completionVoList; reading this before setFragment assigns it throws, because
     * it is lateinit.
     */
    private lateinit var list: List<FillBlankQ>

    override fun setLayoutId() = R.layout.qteva2238_fragment

    override fun getParameter(bundle: Bundle) {
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        // Without a Question from getParameter nothing is filled in and no adapter is created.
        if (!::qt.isInitialized) {
            return
        }
        requireView().findViewById<ImageView>(R.id.ivQt2238OpenTip).setOnClickListener(this)
        qt.apply {
            requireView().findViewById<TextView>(R.id.tv_questionText).let {
                if(questionText.isNotNullOrBlank()){
                    requireView().findViewById<TextView>(R.id.tv_questionText).text =
                        FragmentChoseUtils.ReplaceStringes(questionText)
                    // lineCount is only known after the TextView has been laid out, so the check
                    // runs in a posted block. A two-line text, for example, sets countLine to 2
                    // and shows the tip icon already selected, which onClick treats as the
                    // expanded state.
                    requireView().findViewById<TextView>(R.id.tv_questionText).post {
                        countLine = requireView().findViewById<TextView>(R.id.tv_questionText).lineCount
                        requireView().findViewById<ImageView>(R.id.ivQt2238OpenTip).visibility = if(countLine>1) {
                            requireView().findViewById<ImageView>(R.id.ivQt2238OpenTip).isSelected = true
                            View.VISIBLE
                        }else {
                            View.GONE
                        }
                    }
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.INVISIBLE
                }
            }

            // The progress bar is registered against the view lifecycle, so it follows the view
            // being created and destroyed rather than the fragment.
            viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
            // Kept in a field so setUserVisibleHint can restart the audio later; inside apply, the
            // audioUrl on the right is the Question's.
            this@QTEva2238Fragment.audioUrl = audioUrl
            requireView().findViewById<RelativeLayout>(R.id.rl_audio).let {
                if (audioUrl.isNotNullOrBlank()) {
                    // Playback starts here only if the page is already visible; otherwise
                    // setUserVisibleHint starts it once the page becomes visible.
                    isVisibleToUser.let { visible ->
                        if (visible) {
                            requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
                        }
                    }
                    // A playLimit of -1 leaves the bar in its default mode; any other value
                    // switches it to mode 1.
                    if (playLimit != -1) {
                        requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).setMode(1)
                    }
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.INVISIBLE
                }
            }
            requireView().findViewById<ImageView>(R.id.ivQt2238Img).let {
                if (imageUrl.isNotNullOrEmpty()) {
                    Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(requireView().findViewById<ImageView>(R.id.ivQt2238Img))
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
            list = completionVoList
        }
        // With no blanks, no adapter is created and the adapter field stays uninitialized.
        if(list.isEmpty()){
            return
        }
        setRecyclerView()
        adapter.addData(list)
    }

    override fun onClick(view: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
            }
            R.id.ivQt2238OpenTip -> {
                // Each tap flips the selected state: selected shows all countLine lines,
                // unselected collapses the text to one line ending in an ellipsis.
                requireView().findViewById<ImageView>(R.id.ivQt2238OpenTip).isSelected =!requireView().findViewById<ImageView>(R.id.ivQt2238OpenTip).isSelected
                when(requireView().findViewById<ImageView>(R.id.ivQt2238OpenTip).isSelected){
                    true -> {
                        requireView().findViewById<TextView>(R.id.tv_questionText).setLines(countLine)
                    }
                    false -> {
                        requireView().findViewById<TextView>(R.id.tv_questionText).setLines(1)
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_questionText).ellipsize = TextUtils.TruncateAt.END
            }
        }
    }

    private fun setRecyclerView() {
        val manager = LinearLayoutManager(mActivity)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = manager
        // Each edit is copied into the answer record. position is treated as one past the choice
        // index, so position 3 writes choiceList[2]; choiceList holds only the non-example blanks
        // built in initQTDetail.
        adapter = Eva2238Adapter(R.layout.item_eva2238, object : Eva2238Adapter.OnEditTextChangeCallBack {
            override fun editTextChangeCallBack(item: FillBlankQ, position: Int) {
                (detail.qtList[0] as QTChoiceMult).let {
                    it.choiceList[position-1].let {
                        it.userAnswer = item.userFill
                    }
                }
            }
        })
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        when(isVisibleToUser){
            true -> {
                // view is null before the view exists and after it is destroyed, so the safe calls
                // skip the player then.
                if(audioUrl.isNotNullOrEmpty()){
                    view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
                }
            }
            false -> {
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
            }
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTChoiceMult>) {
        // Example blanks are skipped, so three blanks of which one is an example give a choiceList
        // of two entries, each starting with an empty userAnswer.
        val question = qt
        detail.questionType = question.questionType
        QTChoiceMult().apply {
            val choiceList = choiceList
            for (i in list) {
                if (i.isExample) {
                    continue
                }
                QTChoice().apply {
                    questionNum = question.questionNum
                    correctAnswer = i.correctAnswer
                    questionScore = i.questionScore
                    userAnswer = ""
                    choiceList.add(this)
                }
            }
            questionNum = question.questionNum
            qtList.add(this)
        }
    }
    /**
     * Line count measured after layout in setFragment; it stays 1 until then, which is also the
     * collapsed height.
     */
    private var countLine = 1
}
