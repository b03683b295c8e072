/*
 * Shows one evaluation question and records the learner's answers. The question comes from the
 * fragment arguments, and its image and audio are shown only when their URLs are present. Its text
 * is split line by line into the left list, and its sub-questions with choices go into the right
 * list. initQTDetail builds one answer slot for each non-example sub-question. onClick then fills
 * those slots and sets the overall result. Both depend on the order of the filtered list.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.apiQuestion
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.api.entity.lesson.question.QTChoiceMult
import com.cyvalia.api.entity.online.QuestionText
import com.cyvalia.common.R as CommonR
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.MultChoose2Adapter
import com.cyvalia.lesson.adapter.eva.Eva2241Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.android.synthetic.main.qteva2241_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QTEva2241Fragment : BasisQTFragment<QTChoiceMult>() {

    override fun setLayoutId() = R.layout.qteva2241_fragment

    /**
     * Set only by getParameter; any access before a Question has been read throws, because it is
     * lateinit.
     */
    private lateinit var qt: Question


    private lateinit var adapter: MultChoose2Adapter
    lateinit var mAdapter: Eva2241Adapter
    /**
     * Sub-questions that have at least one detail entry. Right-list rows and answer slots both
     * follow its order.
     */
    private var list: MutableList<apiQuestion> = ArrayList()
    /**
     * One entry per line of the question text. It is filled on a background thread.
     */
    val qlist = mutableListOf<QuestionText>()
    private var audioUrl: String? = null

    /**
     * If the bundle has no Question under "FragmentData", qt is left unset.
     */
    override fun getParameter(bundle: Bundle) {
        (bundle.getSerializable("FragmentData") as Question?)?.let {
            qt = it
        }
    }


    override fun setFragment() {
        iv2241Img.run {
            // The image uses GONE, so it takes no space when the URL is null or blank.
            visibility = if (qt.imageUrl.isNotNullOrBlank()) {
                Glide.with(mContext).load(qt.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv2241Img)
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        viewLifecycleOwner.lifecycle.addObserver(rpb_audio)
        audioUrl = qt.audioUrl
        rl_audio.run {
            visibility = if (audioUrl.isNotNullOrBlank()) {
                // Audio starts here only if the page is already visible. Otherwise
                // setUserVisibleHint starts it later.
                if (isVisibleToUser) {
                    rpb_audio.playMedia(audioUrl)
                }
                if (qt.playLimit != -1) {
                    rpb_audio.setMode(1)
                }
                View.VISIBLE
            } else {
                // INVISIBLE keeps the audio bar's space in the layout, unlike the image's GONE.
                View.INVISIBLE
            }
        }
        setRecyclerView()
        // Split the question text into lines off the main thread, then show them
        GlobalScope.launch(Dispatchers.Default) {
            var contenestr: String? = qt.questionText
            // Example: "a\n\nb" gives "a", then "" from the remaining "\nb", then "b". A trailing
            // "\n" leaves an empty string, which ends the loop without adding a line.
            while (!contenestr.isNullOrEmpty()) {
                val str = contenestr.substringBefore("\n")
                qlist.add(QuestionText("", FragmentChoseUtils.ReplaceStringsBold(str)))
                if (contenestr.contains("\n")) {
                    contenestr = contenestr.substringAfter("\n")
                } else {
                    contenestr = ""
                }
            }
            withContext(Dispatchers.Main) {
                mAdapter.addData(qlist)
            }
        }
        // Sub-questions with an empty questionBankDetailOutList are dropped, so adapter row
        // indices refer to this filtered list.
        qt.apiChoiceQuestions.forEach {
            if (it.questionBankDetailOutList.isNotEmpty()) {
                list.add(it)
            }
        }
        adapter.addData(list)
        mAdapter.addData(qlist)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Safe calls are used because the visibility hint can arrive before the view exists.
            rpb_audio?.playMedia(audioUrl)
        } else rpb_audio?.stopAndReset()
    }

    private fun setRecyclerView() {
        leftRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = Eva2241Adapter(R.layout.item_choose_2241)
        leftRecyclerView.adapter = mAdapter
        rightRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        adapter = MultChoose2Adapter(mContext, this, R.layout.item_mult_choose, qt.typeTest, qt.questionTemplate, 1)
        rightRecyclerView.adapter = adapter
        rightRecyclerView.isNestedScrollingEnabled = false
    }


    /**
     * Every slot starts with an empty userAnswer. Slots follow the non-example entries of list in
     * order, which is what the slot arithmetic in onClick relies on.
     */
    override fun initQTDetail(qtList: ArrayList<QTChoiceMult>) {
        detail.questionType = qt.questionType
        val mult = QTChoiceMult()
        val choiceList = mult.choiceList
        list.forEach {
            if (!it.isExample) {
                val choice = QTChoice()
                choice.questionNum = qt.questionNum
                choice.correctAnswer = it.correctAnswer
                choice.questionScore = it.questionScore
                choice.userAnswer = ""
                choiceList.add(choice)
            }
        }
        mult.questionNum = qt.questionNum
        qtList.add(mult)
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.v_parent -> {
                // The tag holds the row index at position 0 and the clicked option index at
                // position 1.
                val chooseIndexs = v.getTag(CommonR.id.positions) as ArrayList<Int>
                val index = chooseIndexs[0]
                // adapter.data was filled from list, so the same index addresses both.
                val bean = adapter.data[index] as apiQuestion
                if (bean.isExample) return
                val childAdapter = adapter.getChildAdapter(index) ?: return
                if (chooseIndexs[1] == childAdapter.selectIndex) return  //点同一个
                childAdapter.clickTag(chooseIndexs[1])
                val choiceList = detail.qtList[0].choiceList
                // choiceList leaves out example rows, so the row index is counted without them.
                val slot = list.take(index).count { !it.isExample }
                // The slot scores 1 only when the chosen option's serial_number equals the
                // sub-question's correctAnswer.
                choiceList[slot].subResult = if (bean.correctAnswer == childAdapter.selectSingle?.serial_number) 1 else 0
                // With no single selection, this stores the text "null".
                choiceList[slot].userAnswer = childAdapter.selectSingle?.serial_number.toString()
                val size = choiceList.size
                // The overall result is 1 only if no slot has subResult 0. With an empty
                // choiceList the loop does not run, and the overall subResult is left as it was.
                for (a in 0 until size) {
                    detail.qtList[0].subResult = 1
                    if (choiceList[a].subResult == 0) {
                        detail.qtList[0].subResult = 0
                        break
                    }
                }
            }
        }
    }
}
