/*
 * Shows a fill-in letter grid built from a question's cells, lets the user pick a blank cell and
 * give it a letter from a side drawer, and records a result for each answer part in details.
 * setFragment wires the drawer button, then runs initView and initAnim. initView finds the grid
 * size from the largest x and y coordinates, lays out one SparkQTPojo per cell in row-major order,
 * and joins each part's letters into its right answer. Each letter tap writes into the adapter's
 * selected cell, and checkResult then rescans every part against the grid.
 */
package com.cyvalia.lesson.fragment.opw

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.WorkQuestionDetail
import com.cyvalia.api.entity.lesson.question.QTFill
import com.cyvalia.api.entity.spark.SparkApiQuestionBankCompletionOutListPojo
import com.cyvalia.api.entity.spark.SparkQTPojo
import com.cyvalia.common.kt.plus
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setStaggeredGrid
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.spark.SparkFillBlankView
import com.cyvalia.lesson.adapter.spark.SparkLetterAdapter
import com.cyvalia.lesson.adapter.spark.SparkQtAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import kotlinx.android.synthetic.main.qteva2202_fragment.*

/**
 * 任务-填空题
 */
class QTEva2202Fragment : BasisQTFragment<QTFill>(), SparkFillBlankView.FillblananswerInter {
    // Stays null when no arguments arrive; initView then returns at once and originQtList is never
    // set.
    private var qt: Question? = null
    private val subResult: Int = -1
    private var url: String = ""

    // Largest coordinates found in initView; the grid has maxX+1 columns and maxY+1 rows, so cells
    // reaching x=4 give 5 columns.
    var maxX = 0
    var maxY = 0
    // Each inner list is one answer part; its index matches the index into details.listResult.
    lateinit var originQtList: ArrayList<ArrayList<SparkApiQuestionBankCompletionOutListPojo>>
    lateinit var qtAdapter: SparkQtAdapter
    lateinit var letterAdapter: SparkLetterAdapter

    // Records whether the drawer is open; it flips after every button click, so the next click
    // takes the other branch.
    var drawerPpen = false
    lateinit var animator: ObjectAnimator
    lateinit var animator2: ObjectAnimator
    var animDuration = 500L
    var details: WorkQuestionDetail = WorkQuestionDetail()

    private var isRight = true

    override fun setLayoutId(): Int = R.layout.qteva2202_fragment

    override fun getParameter(bundle: Bundle) {
        if (arguments != null) {
            // The bundle parameter is not read; the question comes from arguments under
            // "FragmentData".
            qt = requireArguments().getSerializable("FragmentData") as Question
        }
    }

    override fun setFragment() {
        btn_drawer.setOnClickListener(this)
        initView()
        initAnim()
    }

    override fun onClick(v: View, vid: Int) {
        when (v.id) {
            R.id.v_qt -> {
                // position is the cell's index in the row-major grid.
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                val tag = v.getTag(com.cyvalia.common.R.id.pojo) as SparkQTPojo

                // Only cells marked enableFill in initView, the non-first cells of a part, react
                // to a tap.
                if (tag.enableFill)
                    clickItem(position)
            }
            R.id.v_letter -> {
                val letter = v.getTag(com.cyvalia.common.R.id.pojo) as String
                // With no selected cell the letter tap does nothing; otherwise the selected cell
                // gets the letter and every part is rechecked.
                qtAdapter.selectSingle?.let {
                    it.alphabet = letter
                    clickItem(qtAdapter.selectIndex)
                    checkResult()
                }
            }
            R.id.btn_drawer -> {
                if(drawerPpen){
                    //关闭抽屉
                    iv_drawer.setImageResource(R.mipmap.spark_qt3)
                    // reverse plays the slide and fade back toward their start values, closing the
                    // drawer along the path it opened.
                    animator.reverse()
                    animator2.reverse()
                } else{
                    //打开抽屉
                    iv_drawer.setImageResource(R.mipmap.spark_qt2)
                    animator.start()
                    animator2.start()
                }
                drawerPpen = !drawerPpen
            }
        }
    }

    private fun initAnim() {
        // Slides rl_drawer left by dp_554 pixels while bg_drawer fades from transparent to opaque,
        // both over animDuration.
        animator = ObjectAnimator.ofFloat(rl_drawer, "translationX", 0F, -resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_554).toFloat())
        animator.duration = animDuration
        animator2 = ObjectAnimator.ofFloat(bg_drawer, "alpha", 0F, 1F)
        animator2.duration = animDuration
    }

    private fun setRecyclerView(){
        // maxX+1 columns match the index x + y*(maxX+1) that checkResult uses to find a cell.
        rv_qt.setGridManager(mContext, maxX+1)
        qtAdapter = SparkQtAdapter(this, R.layout.item_spark_qt)
        rv_qt.adapter = qtAdapter

        val letterList = arrayListOf("a","j","s","b","k","t","c","l","u","d","m","v","e","n","w","f","o","x","g","p","y","h","q","z","i","r","")
        // The list order sets where each letter sits in the three-span grid; the final empty entry
        // lets a cell be blanked, which checkResult counts as unfilled.
        rv_letter.setStaggeredGrid(3)
        letterAdapter = SparkLetterAdapter(1, this, letterList)
        rv_letter.adapter = letterAdapter
    }

    private fun initView() {
        // Returning here leaves details at its defaults and originQtList uninitialized.
        if (qt == null) return
        url = qt!!.imageUrl
        if (TextUtils.isEmpty(url)) {
            ivQTFillBlankImageShow.visibility = View.GONE
        } else {
            ivQTFillBlankImageShow.visibility = View.VISIBLE
            //加载图片
            Glide.with(mContext)
                    .load(qt!!.getImageUrl())
                    .fitCenter()
                    .into(ivQTFillBlankImageShow)
        }

        // With no completionVo no grid is built, and listResult stays empty through the
        // isInitialized check below.
        qt!!.completionVo?.let {
            originQtList = it.apiQuestionBankCompletionOutList

            for (itemW in originQtList) {
                for (itemQt in itemW) {
                    if(itemQt.xAxis > maxX){
                        maxX = itemQt.xAxis
                    }
                    if(itemQt.yAxis > maxY){
                        maxY = itemQt.yAxis
                    }
                }
            }

            // Must run after the scan, since the column count depends on maxX.
            setRecyclerView()

            // 处理显示数据
            val userList: MutableList<SparkQTPojo> = mutableListOf()

            // Rows outer, columns inner, so a cell's list index is x + y*(maxX+1); with maxX=3,
            // cell (1,2) lands at 1+2*4=9.
            for (j in 0..maxY) {
                for (i in 0..maxX) {
                    val apiQuestionBank3505InList = SparkQTPojo()
                    apiQuestionBank3505InList.xAxis = i
                    apiQuestionBank3505InList.yAxis = j
                    // 查找对应 x，y 的数据
                    originQtList.forEachIndexed { partIndex, part ->
                        part.forEachIndexed { itemIndex, item ->
                            if(compareItem(item, apiQuestionBank3505InList)){
                                // Cells matched by no item keep their default unuse value; a cell
                                // shared by two parts takes the flags of the last matching item.
                                apiQuestionBank3505InList.unuse = false
                                // 首部填充题号和默认答案
                                if(itemIndex == 0){
                                    // Each part's first item gets the number partIndex+1 and its
                                    // own letter pre-filled, and cannot be edited.
                                    apiQuestionBank3505InList.showNumber = (partIndex + 1).toString()
                                    apiQuestionBank3505InList.alphabet = item.alphabet
                                    apiQuestionBank3505InList.enableFill = false
                                }else{
                                    apiQuestionBank3505InList.enableFill = true

                                }
                            }
                        }
                    }
                    userList.add(apiQuestionBank3505InList)
                }
            }

            qtAdapter.setNewData(userList)

            // 构造正确答案 -> 拼接
            val answerList: MutableList<String> = mutableListOf()
            // A part's right answer is its letters in list order, so items c, a, t give "cat".
            for (part in originQtList) {
                var item = StringBuilder()
                for (word in part) {
                    item += word.alphabet
                }
                answerList.add(item.toString())
            }

            details.rightAnswerList = answerList
        }

        details.questionNum = qt!!.questionNum
        details.questionTitle = qt!!.questionTitle
        details.questionType = qt!!.questionType
        details.subResult = subResult

        details.listResult = ArrayList<Int>()
        // One -1 per part marks it as not yet answered.
        if (::originQtList.isInitialized) for (i in originQtList) {
            details.listResult.add(-1)
        }

        details.wrongAnswer = "-1"
        details.score = -1

    }

    private fun compareItem(item1: SparkApiQuestionBankCompletionOutListPojo, item2: SparkQTPojo): Boolean
            =  (item1.xAxis == item2.xAxis && item1.yAxis == item2.yAxis)

    private fun checkResult(){
        isRight = true
        originQtList.forEachIndexed { index, part ->
            details.listResult[index] = 1
            if(isRight){
                detail.qtList[0].subResult = 1
            }
            // Each part's cell is read from the adapter by its row-major index.
            part.forEach { item ->
                val alphabet = (qtAdapter.getItem(item.xAxis + item.yAxis * (maxX+1)) as SparkQTPojo).alphabet

                // 检测是否有空项目
                if(alphabet.isNullOrEmpty()){
                    // Empty cells give -1 and mismatches give 0; within a part, and across parts
                    // for qtList[0], the last failing cell decides.
                    details.listResult[index] = -1
                    detail.qtList[0].subResult = -1
                    isRight = false
                }else if(alphabet != item.alphabet) {  // 检测答案是否正确
                    details.listResult[index] = 0
                    detail.qtList[0].subResult = 0
                    isRight = false
                }
            }
        }
    }

    private fun clickItem(position: Int){
        qtAdapter.clickTag(position)
    }

    override fun result(subResult: Int, position: Int) {
        // A value of -2 shows an error toast and leaves listResult unchanged; any other value is
        // stored at position.
        if (subResult != -2) {
            details.listResult.set(position, subResult)
        } else {
            ToastLepUtils.showShort(context, mContext.getString(com.cyvalia.common.R.string.msg_error_question))
        }
    }

    override fun initQTDetail(qtList: ArrayList<QTFill>) {
        details.questionType = qt!!.questionType
        // This entry is the qtList[0] whose subResult checkResult updates; the report names it by its number.
        qtList.add(QTFill(qt!!.questionNum, subResult = -1))
    }
}
