/*
 * Shows one choice question taken from the serialized Question in the fragment arguments and
 * records the learner's pick in detail. getParameter stores the question. onActivityCreated then
 * fills answerList, numbers each option with covertLetter, seeds detail with the question fields
 * and -1 results, builds the adapter, and last calls setChoiceData to show the title, text, audio
 * and image. After that, onClick rescores detail.subResult on each new selection by comparing
 * answerList with the selected options' serial_number values. Audio playback follows
 * setUserVisibleHint and the view lifecycle observer.
 */
package com.cyvalia.lesson.fragment.qt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.common.R as CommonR
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.textview.UnderLineTextView
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.ChooseAdapter
import com.cyvalia.lesson.fragment.BaseFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class ChooseFragment : BaseFragment() {
    /**
     * Created in setRecyclerView, so it can only be used once onActivityCreated has reached that
     * call.
     */
    lateinit var adapter: ChooseAdapter
    lateinit var qt: Question
    var audioUrl: String? = null
    override fun setLayoutId(): Int {
        return R.layout.choose_fragment
    }

    /**
     * The correct serial numbers, in order; its size picks single or multi-select mode, and
     * onClick compares against it.
     */
    lateinit var answerList: List<String>
    override fun getParameter(bundle: Bundle) {
        // A missing "FragmentData" entry leaves qt uninitialized, which onActivityCreated checks
        // before doing anything.
        bundle.getSerializable("FragmentData")?.run {
            qt = this as Question
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!::qt.isInitialized) return
        qt.apiChoiceQuestions?.run {
            // return@run leaves only this block, so an empty choice list simply shows nothing.
            if (this.isNullOrEmpty()) return@run
            // Without an answer list, fall back to the single correct answer
            if (this[0].answerList.isNullOrEmpty()) {
                if (this[0].correctAnswer.isNotNullOrEmpty()) {
                    val list = arrayListOf(this[0].correctAnswer)
                    this[0].answerList = list
                } else {
                    return@run
                }
            }
            this@ChooseFragment.answerList = this[0].answerList
            val detailList = this[0].questionBankDetailOutList
            if (detailList.isNullOrEmpty()) return@run
            // Each option gets serial_number = covertLetter(index), the value later matched
            // against answerList and rightAnswer.
            detailList.forEachIndexed { index, questionBankDetailOutList ->
                questionBankDetailOutList.serial_number = covertLetter(index)
            }
            this@ChooseFragment.detail.questionNum = qt.questionNum
            this@ChooseFragment.detail.questionTitle = qt.questionTitle
            this@ChooseFragment.detail.questionText = qt.questionText
            this@ChooseFragment.detail.questionType = qt.questionType
            // These -1 values stand until onClick writes 0 or 1 into subResult.
            this@ChooseFragment.detail.subResult = -1
            this@ChooseFragment.detail.wrongAnswer = "-1"
            this@ChooseFragment.detail.score = -1
            // setRecyclerView must run first, because it creates the lateinit adapter that addData
            // uses.
            setRecyclerView()
            adapter.addData(detailList)
            detail.rightAnswer = qt.apiChoiceQuestions[0].correctAnswer
            // The last option whose letter matches the right answer supplies its text
            var rightAnswerText: String? = null
            detailList.forEach {
                if (it.serial_number == detail.rightAnswer) rightAnswerText = it.optionValueType
            }
            // If no option's serial_number equals rightAnswer, rightAnswerText stays null.
            detail.rightAnswerText = rightAnswerText
            // Observing the view's lifecycle lets the audio bar react to pause and destroy.
            this@ChooseFragment.viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio))
            // setChoiceData also sets audioUrl, which setUserVisibleHint reads later.
            setChoiceData()
        }
    }

    override fun onClick(v: View, vid: Int) {
        if (vid == R.id.v_parent) {
            val pos = v.getTag(CommonR.id.position) as Int
            // Tapping the already selected index returns early and leaves subResult unchanged.
            if (pos == adapter.selectIndex) return
            adapter.clickTag(pos)
            if (adapter.multSelect.not()) {
                // Single select checks only answerList[0]: the result is 1 when it equals the
                // chosen option's serial_number, else 0.
                detail.subResult = if (answerList[0] == adapter.selectSingle?.serial_number) 1 else 0
            } else {
                val list = adapter.selectList
                // A different count scores 0 without comparing any letters.
                if (answerList.size != list.size) {
                    detail.subResult = 0
                    return
                }
                detail.subResult = 1
                // Letters are compared position by position, so order counts: answerList [A, C]
                // with selected serials [A, C] scores 1, but [C, A] scores 0.
                answerList.forEachIndexed { index, _ ->
                    if (answerList[index] != list[index].serial_number) detail.subResult = 0
                }
            }
        }
    }

    private fun setChoiceData() {
        var questionTitle = qt.questionTitle
        val questionText = qt.questionText
        audioUrl = qt.audioUrl
        val imageUrl = qt.imageUrl
        val hasTitle = questionTitle.isNotNullOrBlank()
        if (hasTitle) {
            // The replaced title is what is shown, and it is also the value the final ll_img check
            // tests.
            questionTitle = FragmentChoseUtils.ReplaceStringes(questionTitle)
            requireView().findViewById<UnderLineTextView>(R.id.tv_questionTitle).text = questionTitle
            requireView().findViewById<UnderLineTextView>(R.id.tv_questionTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<UnderLineTextView>(R.id.tv_questionTitle).visibility = View.GONE
        }
        if (questionText.isNotNullOrBlank()) {
            val text = FragmentChoseUtils.ReplaceStringes(questionText)
            requireView().findViewById<UnderLineTextView>(R.id.tv_questionText).visibility = View.VISIBLE
            requireView().findViewById<UnderLineTextView>(R.id.tv_questionText).text = text
        } else {
            requireView().findViewById<UnderLineTextView>(R.id.tv_questionText).visibility = View.GONE
        }
        //音频
        requireView().findViewById<RelativeLayout>(R.id.rl_audio).visibility = if (audioUrl.isNotNullOrBlank()) {
            // Audio starts here only when the page is already visible; otherwise
            // setUserVisibleHint starts it when the page becomes visible.
            if (isVisibleToUser) {
                requireView().findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl)
            }
            View.VISIBLE
        } else {
            View.GONE
        }
        //图片
        if (imageUrl.isNotNullOrBlank()) {
            requireView().findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
            val dimensionPixelSize = this.mActivity.resources.getDimensionPixelSize(CommonR.dimen.dp_92)
            // The URL gets a resize query with the pixel height of dp_92; if that resolves to 276
            // px, the request ends in ?x-oss-process=image/resize,h_276.
            Glide.with(mActivity).load("$imageUrl?x-oss-process=image/resize,h_$dimensionPixelSize").diskCacheStrategy(DiskCacheStrategy.ALL).into(requireView().findViewById(R.id.iv_img))
        } else {
            requireView().findViewById<ImageView>(R.id.iv_img).visibility = View.GONE
        }

        //整体
        requireView().findViewById<LinearLayout>(R.id.ll_img).visibility = if (questionTitle.isNullOrBlank() && imageUrl.isNotNullOrBlank()) View.GONE else View.VISIBLE
    }

    override fun getNewAnser(isMyAnswe: Boolean) {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // view is null when this hint arrives while no view exists, so the ?. calls skip the bar
        // in that case.
        if (isVisibleToUser) {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
        }
    }

    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(mActivity)
        // answerList must be set first, because more than one correct answer puts the adapter in
        // multi-select mode.
        adapter = ChooseAdapter(this@ChooseFragment, R.layout.item_choose, qt.typeTest, answerList.size != 1)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
