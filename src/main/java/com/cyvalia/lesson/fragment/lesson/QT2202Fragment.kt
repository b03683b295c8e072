/*
 * Shows a crossword-style fill-in question. It reads a Question from the arguments and builds a
 * grid of cells from its word lists; the user picks a cell in one list and a letter in another.
 * onActivityCreated runs the setup in order: listener, then grid and answer record, then drawer
 * animations. Each letter entered writes into the selected cell, and checkResult then recomputes
 * every word's result into detail.listResult.
 */
package com.cyvalia.lesson.fragment.lesson

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.WorkQuestionDetail
import com.cyvalia.api.entity.spark.SparkApiQuestionBankCompletionOutListPojo
import com.cyvalia.api.entity.spark.SparkQTPojo
import com.cyvalia.common.kt.plus
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setStaggeredGrid
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.spark.SparkFillBlankView
import com.cyvalia.lesson.activity.spark.SparkPraticeActivity
import com.cyvalia.lesson.adapter.spark.SparkLetterAdapter
import com.cyvalia.lesson.adapter.spark.SparkQtAdapter
import com.cyvalia.lesson.fragment.BaseFragment
import kotlinx.android.synthetic.main.qt2202_fragment.view.*

class QT2202Fragment : BaseFragment(), SparkFillBlankView.FillblananswerInter, View.OnClickListener {

    // Assigned in onActivityCreated and used for context, resources and toasts, so nothing may
    // touch it before that callback.
    lateinit var practiceActivity: SparkPraticeActivity
    private var qt: Question? = null
    // Stays -1 and is copied into detail.subResult as the starting value.
    private val subResult = -1
    private var url = ""
    lateinit var qtAdapter: SparkQtAdapter
    // Each inner list is one word, with one entry per letter cell at an xAxis/yAxis position; the
    // word's first cell carries its number. It is only set when completionVo is non-null.
    lateinit var originQtList: ArrayList<ArrayList<SparkApiQuestionBankCompletionOutListPojo>>
    lateinit var letterAdapter: SparkLetterAdapter
    // Largest cell coordinates over all words, so the grid is maxX+1 columns by maxY+1 rows; for
    // example, maxX 4 gives 5 columns.
    var maxX = 0
    var maxY = 0
    // Open state of the letter drawer, flipped on every btn_drawer click.
    var drawerPpen = false
    lateinit var animator: ObjectAnimator
    lateinit var animator2: ObjectAnimator
    var animDuration: Long = 500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // When there are no arguments, qt stays null and initView returns before building
            // anything.
            qt = requireArguments().getSerializable("FragmentData") as Question
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.qt2202_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast requires the host to be a SparkPraticeActivity. initView must run before
        // initAnim, which only needs the inflated view.
        practiceActivity = activity as SparkPraticeActivity
        setListener()
        initView()
        initAnim()
    }

    private fun initAnim() {
        // Slides rl_drawer left by the dp_554 dimension while animator2 fades bg_drawer in; both
        // have the same duration, so start and reverse keep them in step.
        animator = ObjectAnimator
            .ofFloat(
                requireView().rl_drawer, "translationX",
                0f, -practiceActivity.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_554).toFloat()
            )
        animator.duration = animDuration
        animator2 = ObjectAnimator
            .ofFloat(
                requireView().bg_drawer, "alpha",
                0f, 1f
            )
        animator2.duration = animDuration
    }

    private fun setListener() {
        requireView().btn_drawer.setOnClickListener(this)
    }

    // Must run after maxX is known: a span count of maxX+1 makes each grid row one adapter row,
    // which gives the index x + y*(maxX+1).
    private fun setRecyclerView() {
        val scrollView = requireView().rv_qt
        scrollView.setGridManager(
            context = practiceActivity, spanCount = maxX + 1
        )
        qtAdapter = SparkQtAdapter(this, R.layout.item_spark_qt)
        requireView().rv_qt.adapter = qtAdapter
        // Read in steps of three, the entries give a to i, j to r and s to z; the empty string
        // fills the last of 27 slots.
        val list = arrayListOf(
            "a", "j", "s", "b", "k", "t", "c", "l", "u",
            "d", "m", "v", "e", "n", "w", "f", "o", "x",
            "g", "p", "y", "h", "q", "z", "i", "r", ""
        )
        requireView().rv_letter.setStaggeredGrid(
            spanCount = 3
        )
        letterAdapter = SparkLetterAdapter(0, this, list)
        requireView().rv_letter.adapter = letterAdapter

    }

    private fun initView() {
        if (qt == null) {
            return
        }
        // A new answer record is built every time the view is set up.
        detail = WorkQuestionDetail()
        url = qt!!.imageUrl
        if (!TextUtils.isEmpty(url)) {
            requireView().ivQTFillBlankImageShow.visibility = View.VISIBLE
            Glide.with(practiceActivity.applicationContext)
                .load(qt!!.imageUrl)
                .fitCenter()
                .into(requireView().ivQTFillBlankImageShow)
        } else {
            requireView().ivQTFillBlankImageShow.visibility = View.GONE
        }

        qt!!.completionVo?.run {
            originQtList = apiQuestionBankCompletionOutList!!
            originQtList.forEach {
                it.forEach {
                    if (it.xAxis > maxX) {
                        maxX = it.xAxis
                    }
                    if (it.yAxis > maxY) {
                        maxY = it.yAxis
                    }
                }
            }

            setRecyclerView()
            val list = ArrayList<SparkQTPojo>()
            // Cells are added row by row, y outer and x inner, so cell (2,1) with maxX 4 lands at
            // index 2 + 1*5 = 7. This matches the lookup in checkResult.
            for (j in 0..maxY) {
                for (i in 0..maxX) {
                    val item = SparkQTPojo().apply {
                        xAxis = i
                        yAxis = j
                        // Each cell scans every letter of every word. A word's first cell shows
                        // the word's number and its letter and cannot be filled. Where words
                        // cross, a later match overwrites enableFill but keeps the number. Cells
                        // with no match keep their default unuse.
                        originQtList.forEachIndexed { index, ls ->
                            ls.forEachIndexed { num, it ->
                                if (compareItem(it, this)) {
                                    unuse = false
                                    if (num == 0) {
                                        showNumber = (index + 1).toString()
                                        alphabet = it.alphabet
                                        enableFill = false
                                    } else {
                                        enableFill = true
                                    }
                                }
                            }
                        }
                    }
                    list.add(item)
                }
            }
            qtAdapter.setNewData(list)
            // One expected string per word, built by joining its cell letters; cells c, a, t give
            // "cat".
            var list2 = ArrayList<String>()
            originQtList.forEach{
                var str = StringBuilder()
                it.forEach {
                    str += it.alphabet
                }
                list2.add(str.toString())
            }
            detail.rightAnswerList = list2;
        }

        detail.questionNum = qt!!.questionNum
        detail.questionTitle = qt!!.questionTitle
        detail.questionType = qt!!.questionType
        detail.subResult = subResult
        detail.listResult = ArrayList()
        // One -1 per word, marking it as not yet answered.
        if (::originQtList.isInitialized) originQtList.forEach {
            detail.listResult.add(-1)
        }
        detail.wrongAnswer = ""+-1
        detail.score = -1
    }

    private fun compareItem(
        item1: SparkApiQuestionBankCompletionOutListPojo,
        item2: SparkQTPojo
    ): Boolean {
        return item1.xAxis == item2.xAxis && item1.yAxis == item2.yAxis

    }

    override fun getNewAnser(isMyAnswe: Boolean) {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_qt -> {
                // The position and pojo tags come from the adapters; only fillable cells get
                // selected.
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                val pojo = v.getTag(com.cyvalia.common.R.id.pojo) as SparkQTPojo
                if (pojo.enableFill) {
                    clickItem(position)
                }
            }

            R.id.v_letter -> {
                val item = v.getTag(com.cyvalia.common.R.id.pojo) as String
                // A letter is applied only when the grid has a selected cell. That cell is then
                // clicked again through its index, and all words are rechecked.
                qtAdapter.selectSingle?.run {
                    alphabet = item
                    clickItem(qtAdapter.selectIndex)
                    checkResult()
                }
            }

            R.id.btn_drawer -> {
                if (drawerPpen) {
                    requireView().iv_drawer.setImageResource(R.mipmap.spark_qt3)
                    animator.reverse()
                    animator2.reverse()
                } else {
                    requireView().iv_drawer.setImageResource(R.mipmap.spark_qt2)
                    animator.start()
                    animator2.start()
                }
                drawerPpen = !drawerPpen
            }
        }
    }

    // Each word starts at 1. An empty cell sets it to -1 and a wrong letter sets it to 0, but
    // later cells overwrite earlier ones: a wrong cell followed by an empty one ends at -1, and
    // the reverse order ends at 0.
    private fun checkResult() {
        originQtList.forEachIndexed { k, it ->
            detail.listResult[k] = 1
            it.forEach {
                // flatten (x, y) to the grid index
                val item = qtAdapter.getItem(it.xAxis + it.yAxis * (maxX + 1))!!
                val alphabet = item.alphabet
                if (alphabet.isNullOrEmpty()) {
                    detail.listResult[k] = -1
                } else if (alphabet != it.alphabet) {
                    detail.listResult[k] = 0
                }
            }
        }
    }

    private fun clickItem(position: Int) {
        qtAdapter.clickTag(position)
    }

    // Makes sure the end-of-screen log fires only after a visible phase.
    private var hasStarted = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser)
        if (isVisibleToUser) {
            hasStarted = true
            LogUtil.e("TAG----", "开始界面")
        } else {
            if (hasStarted) {
                hasStarted = false
                LogUtil.e("TAG----", "结束界面")
            }
        }
    }

    // Callback from SparkFillBlankView: -2 shows an error toast, and any other value is stored as
    // the result of the word at position.
    override fun result(subResult: Int, position: Int) {
        if (subResult != -2) {
            detail.listResult[position] = subResult
        } else {
            ToastLepUtils.showShort(
                practiceActivity,
                practiceActivity.getString(com.cyvalia.common.R.string.msg_error_question)
            )
        }

    }
}
