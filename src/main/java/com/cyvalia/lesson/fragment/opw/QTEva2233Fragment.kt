/*
 * Shows a connect-the-lines question: the stem text, an optional image and audio, and two lists, a
 * left "option" list and a right "answer" list. The left list is either text or images in a
 * two-column grid, and the right list is text. setFragment builds both lists from the Question in
 * the arguments bundle. Pre-draw listeners then store each item's on-screen point, relative to the
 * content background, for MyDrawLine. A tap on one side is held in chooseLine until a tap on the
 * other side completes it, and removeOrSetListLineAndReset then drops any line touching either
 * end, adds the new one, redraws and rewrites the saved answerList.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lesson.DragDraw
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.ConDetailChild
import com.cyvalia.api.entity.lesson.question.LinesItem
import com.cyvalia.api.entity.lesson.question.QTDrag
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.paintduck.MyDrawLine
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.Eva2233ImgAdapter
import com.cyvalia.lesson.adapter.eva.Eva2233TextAdapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 连线题 2233
 */
class QTEva2233Fragment : BasisQTFragment<QTDrag>() {
    /**
     * Set only when the arguments bundle holds a Question under "FragmentData"; setFragment checks
     * isInitialized and does nothing otherwise.
     */
    private lateinit var qt: Question

    //音频 url
    private var audioUrl: String? = null

    /**
     * Only one pair of adapters is created: the text pair when isImageShow is false, the image
     * pair otherwise. In image mode the right-hand list still uses Eva2233TextAdapter, built with
     * the extra true flag.
     */
    private var textOptionAdapter: Eva2233TextAdapter? = null
    private var textAnswerAdapter: Eva2233TextAdapter? = null
    private var imgOptionAdapter: Eva2233ImgAdapter? = null
    private var imgAnswerAdapter: Eva2233TextAdapter? = null
    /**
     * Window position of the content background; its y is subtracted from every item's window y so
     * line ends are relative to the drawing area. Null until the first pre-draw after getLocation.
     */
    internal var bgLocation: IntArray? = null
    /**
     * True when the answer's leftType contains "image"; it picks the grid layout, the column
     * indexes set in setOptionData and the leftType written into saved answers.
     */
    internal var isImageShow: Boolean = false
    override fun setLayoutId(): Int {
        return R.layout.qteva2233_fragment
    }

    override fun getParameter(bundle: Bundle) {
        if (bundle.getSerializable("FragmentData") != null) {
            qt = bundle.getSerializable("FragmentData") as Question
        }
    }

    /**
     * Fills the stem, image and audio first. It returns before any list is built if the answer, or
     * either side of it, is null.
     */
    override fun setFragment() {
        if (!::qt.isInitialized) return
        //题干展开收起
        view!!.findViewById<View>(R.id.ivQt2233OpenTip).setOnClickListener(this)
        val questionText = qt.questionText
        view!!.findViewById<View>(R.id.tv_questionText).visibility = if (questionText.isNotNullOrBlank()) View.VISIBLE else View.INVISIBLE
        if (questionText.isNotNullOrBlank()) {
            view!!.findViewById<TextView>(R.id.tv_questionText).text = FragmentChoseUtils.ReplaceStringes(questionText)
            // The line count is only known after layout, so it is read in a posted runnable. With
            // more than one line the expand icon is shown already selected, matching the
            // full-height state that onClick toggles.
            view!!.findViewById<TextView>(R.id.tv_questionText).post {
                countLine = view!!.findViewById<TextView>(R.id.tv_questionText).lineCount
                view!!.findViewById<ImageView>(R.id.ivQt2233OpenTip)
                    .visibility = if (countLine > 1) {
                    view!!.findViewById<ImageView>(R.id.ivQt2233OpenTip)
                        .isSelected = true
                    View.VISIBLE
                } else View.GONE
            }


        }
        //题干图片
        view!!.findViewById<ImageView>(R.id.ivQt2233Img).visibility = if (qt.imageUrl.isNotNullOrEmpty()) {
            Glide.with(mContext).load(qt.imageUrl).into(view!!.findViewById<ImageView>(R.id.ivQt2233Img))
            View.VISIBLE
        } else View.GONE

        //音频
        lifecycle.addObserver(view!!.findViewById<NewRoundProgressBar>(R.id.rpb_audio))
        audioUrl = qt.audioUrl
        view!!.findViewById<RelativeLayout>(R.id.rl_audio).visibility = if (audioUrl.isNotNullOrBlank()) {
            if (isVisibleToUser) {
                view!!.findViewById<NewRoundProgressBar>(R.id.rpb_audio).playMedia(audioUrl!!)
            }
            // Any playLimit other than -1 switches the bar to mode 1.
            if (qt.playLimit != -1) view!!.findViewById<NewRoundProgressBar>(R.id.rpb_audio).mode = 1
            View.VISIBLE
        } else View.INVISIBLE

        //获取答案
        val answer = qt.answer ?: return
        answerOption = answer.left ?: return
        answerAnswer = answer.right ?: return
        val leftType = answer.leftType
        if (leftType.contains("image")) isImageShow = true

        //初始化 RecycleView
        getLocation()
        // Left items are built before right ones, and isImageShow is already known, so the option
        // items get their grid column index.
        setOptionData(true, qt.connectionDetailLeft.value)
        setOptionData(false, qt.connectionDetailRight.value)
        if (isImageShow) {
            view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgOption).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgAnswer).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.rvQt2233TextOption).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rvQt2233TextAnswer).visibility = View.GONE
            setImgOption()
            setImgAnswer()
            imgOptionAdapter?.setNewData(connectionOption)
            // Item positions are read on the next pre-draw, after the adapters have laid out the
            // data set just above.
            view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgOption).let {
                imgAnswerAdapter?.setNewData(connectionAnswer)
                getRvImgByLocation(it, imgOptionAdapter!!)
            }
            view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgAnswer).let {
                getRvTextByLocation(it, imgAnswerAdapter!!)
            }

        } else {
            view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgOption).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgAnswer).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.rvQt2233TextOption).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.rvQt2233TextAnswer).visibility = View.VISIBLE

            setTextOption()
            setTextAnswer()

            textOptionAdapter?.setNewData(connectionOption)
            view!!.findViewById<RecyclerView>(R.id.rvQt2233TextOption).let {
                textAnswerAdapter?.setNewData(connectionAnswer)
                getRvTextByLocation(it, textOptionAdapter!!)
            }
            view!!.findViewById<RecyclerView>(R.id.rvQt2233TextAnswer).let {
                getRvTextByLocation(it, textAnswerAdapter!!)
            }
        }
        setExampleLine()
    }

    /**
     * Waits 200 ms in a coroutine so the position listeners can run first, then joins the first
     * example item on the left to the first example on the right. The line is appended only once
     * across calls (isExampleLineAdded), even when neither side has an example, but the draw view
     * is refreshed on every call.
     */
    private fun setExampleLine() {
        launch {
            delay(200)
            val line = LinesItem()
            for ((index, connectionDetail) in connectionOption.withIndex()) {
                if (connectionDetail.example) {
                    line.optionIndex = index
                    line.optionItem = connectionDetail
                    break
                }
            }
            for ((index, connectionDetail) in connectionAnswer.withIndex()) {
                if (connectionDetail.example) {
                    line.answerIndex = index
                    line.answerItem = connectionDetail
                    break
                }
            }
            if (!isExampleLineAdded) {
                linesList.add(line)
                isExampleLineAdded = true
            }
            view!!.findViewById<MyDrawLine>(R.id.myDrawLine).setDataInfo(linesList, isImageShow)
        }
    }

    private var isExampleLineAdded = false

    /**
     * Tap flow, shared by all four handlers with the sides swapped. Example items are ignored, and
     * tapping the already-picked item does nothing. Tapping another item on the same side
     * unhighlights the previous pick. If nothing is picked on the other side, the item is
     * highlighted and stored as the first end of chooseLine; otherwise the other side's highlight
     * is cleared and the line is completed.
     */
    private fun setTextOption() {
        textOptionAdapter = Eva2233TextAdapter(R.layout.eva2233text_item)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233TextOption).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233TextOption).adapter = textOptionAdapter
        textOptionAdapter?.setOnItemClickListener { _, _, position ->
            val item = textOptionAdapter!!.data[position] ?: return@setOnItemClickListener
            if (item.example) return@setOnItemClickListener
            // Reset so that the search in removeOrSetListLineAndReset leaves -1 when this item is
            // on no existing line.
            linOptionPosition = -1
            //判断已选答案
            if (chooseOptionItem != null) {
                if (chooseOptionItem == item) return@setOnItemClickListener
                for ((index, connectionDetail) in textOptionAdapter!!.data.withIndex()) {
                    if (connectionDetail == chooseOptionItem) {
                        connectionDetail.isClickChoice = false
                        textOptionAdapter?.setData(index, connectionDetail)
                        break
                    }
                }
            }
            if (chooseAnswerItem == null) {
                item.isClickChoice = true
                textOptionAdapter?.setData(position, item)

                //移除或设置连线 并重置
                removeOrSetListLineAndReset(true, item, position, true)
                chooseOptionItem = item
                return@setOnItemClickListener
            }
            // An answer is already picked here, so chooseLine holds its item and index; that
            // highlight is cleared before the pair is completed.
            val answerItem = chooseLine?.answerItem
            answerItem?.isClickChoice = false
            textAnswerAdapter?.setData(chooseLine?.answerIndex!!, answerItem!!)
            //移除或设置连线 并重置
            removeOrSetListLineAndReset(true, item, position)
        }
    }

    /**
     * Mirror of setTextOption for the right-hand list: a pending answer waits for an option, and a
     * pending option is completed by this tap.
     */
    private fun setTextAnswer() {
        textAnswerAdapter = Eva2233TextAdapter(R.layout.eva2233text_item)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233TextAnswer).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233TextAnswer).adapter = textAnswerAdapter
        textAnswerAdapter?.setOnItemClickListener { _, _, position ->
            val item = textAnswerAdapter!!.data[position] ?: return@setOnItemClickListener
            if (item.example) return@setOnItemClickListener
            linAnswerPosition = -1
            //判断已选答案
            if (chooseAnswerItem != null) {
                if (chooseAnswerItem == item) return@setOnItemClickListener
                for ((index, connectionDetail) in textAnswerAdapter!!.data.withIndex()) {
                    if (connectionDetail == chooseAnswerItem) {
                        connectionDetail.isClickChoice = false
                        textAnswerAdapter?.setData(index, connectionDetail)
                        break
                    }
                }
            }
            if (chooseOptionItem == null) {
                item.isClickChoice = true
                textAnswerAdapter?.setData(position, item)

                //移除或设置连线 并重置
                removeOrSetListLineAndReset(false, item, position, true)
                chooseAnswerItem = item
                return@setOnItemClickListener
            }
            val optionItem = chooseLine?.optionItem
            optionItem?.isClickChoice = false
            textOptionAdapter?.setData(chooseLine?.optionIndex!!, optionItem!!)
            removeOrSetListLineAndReset(false, item, position)
        }
    }

    /**
     * Image options go into a two-column grid, matching the 0/1 column index set in setOptionData;
     * tap handling matches setTextOption.
     */
    private fun setImgOption() {
        imgOptionAdapter = Eva2233ImgAdapter(mContext)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgOption).layoutManager = GridLayoutManager(mContext, 2)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgOption).adapter = imgOptionAdapter
        imgOptionAdapter?.setOnItemClickListener { _, _, position ->
            val item = imgOptionAdapter!!.data[position] ?: return@setOnItemClickListener
            if (item.example) return@setOnItemClickListener
            linOptionPosition = -1
            //判断已选答案
            if (chooseOptionItem != null) {
                if (chooseOptionItem == item) return@setOnItemClickListener
                for ((index, connectionDetail) in imgOptionAdapter!!.data.withIndex()) {
                    if (connectionDetail == chooseOptionItem) {
                        connectionDetail.isClickChoice = false
                        imgOptionAdapter?.setData(index, connectionDetail)
                        break
                    }
                }
            }
            if (chooseAnswerItem == null) {
                item.isClickChoice = true
                imgOptionAdapter?.setData(position, item)

                //移除或设置连线 并重置
                removeOrSetListLineAndReset(true, item, position, true)
                chooseOptionItem = item
                return@setOnItemClickListener
            }
            val answerItem = chooseLine?.answerItem
            answerItem?.isClickChoice = false
            // The pending answer lives in imgAnswerAdapter in this mode, so its highlight is
            // cleared there.
            imgAnswerAdapter?.setData(chooseLine?.answerIndex!!, answerItem!!)

            //移除或设置连线 并重置
            removeOrSetListLineAndReset(true, item, position)
        }
    }

    /**
     * The right list here uses the text adapter with its extra flag, and getRvTextByLocation
     * records both of its text views for each item.
     */
    private fun setImgAnswer() {
        imgAnswerAdapter = Eva2233TextAdapter(R.layout.eva2233text_item, true)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgAnswer).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgAnswer).adapter = imgAnswerAdapter
        imgAnswerAdapter?.setOnItemClickListener { _, _, position ->
            val item = imgAnswerAdapter!!.data[position] ?: return@setOnItemClickListener
            if (item.example) return@setOnItemClickListener
            linAnswerPosition = -1
            //判断已选答案
            if (chooseAnswerItem != null) {
                if (chooseAnswerItem == item) return@setOnItemClickListener
                for ((index, connectionDetail) in imgAnswerAdapter!!.data.withIndex()) {
                    if (connectionDetail == chooseAnswerItem) {
                        connectionDetail.isClickChoice = false
                        imgAnswerAdapter?.setData(index, connectionDetail)
                        break
                    }
                }
            }
            if (chooseOptionItem == null) {
                item.isClickChoice = true
                imgAnswerAdapter?.setData(position, item)

                //移除或设置连线 并重置
                removeOrSetListLineAndReset(false, item, position, true)
                chooseAnswerItem = item
                return@setOnItemClickListener
            }
            val optionItem = chooseLine?.optionItem
            optionItem?.isClickChoice = false
            // The pending option lives in the image grid, so imgOptionAdapter is updated.
            imgOptionAdapter?.setData(chooseLine?.optionIndex!!, optionItem!!)

            //移除或设置连线 并重置
            removeOrSetListLineAndReset(false, item, position)
        }
    }

    /**
     * Toggles the stem between its measured full height (countLine lines) and a single line, with
     * an ellipsis at the end.
     */
    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.ivQt2233OpenTip -> {
                view!!.findViewById<ImageView>(R.id.ivQt2233OpenTip).isSelected = !view!!.findViewById<ImageView>(R.id.ivQt2233OpenTip).isSelected
                if (view!!.findViewById<ImageView>(R.id.ivQt2233OpenTip).isSelected) {
                    view!!.findViewById<TextView>(R.id.tv_questionText).setLines(countLine)
                } else {
                    view!!.findViewById<TextView>(R.id.tv_questionText).setLines(1)
                }
                view!!.findViewById<TextView>(R.id.tv_questionText).ellipsize = TextUtils.TruncateAt.END
            }
        }

    }

    //记录已选线
    private var chooseLine: LinesItem? = null
    /**
     * Line count of the stem text, measured after layout; it stays 1 until then.
     */
    private var countLine = 1

    /**
     * Works in two modes. With isSetLineInfo true it only records the first tapped end in
     * chooseLine, creating it if needed, and notes which existing line holds that item. Otherwise
     * it completes the pair: it removes the lines touching either end, fills in the second end,
     * appends chooseLine, redraws, clears the selection and rebuilds the stored answer list.
     */
    private fun removeOrSetListLineAndReset(
            isOption: Boolean,
            item: ConDetailChild,
            position: Int,
            isSetLineInfo: Boolean = false
    ) {
        //查找已有连线中包含该点的位置
        for ((index, linesItem) in linesList.withIndex()) {
            // Each side's index is found when its own item is tapped, so by completion both
            // indexes are known, or -1 if that item was on no line.
            if (isOption) {
                if (linesItem.optionItem == item) {
                    linOptionPosition = index
                    break
                }
            } else {
                if (linesItem.answerItem == item) {
                    linAnswerPosition = index
                    break
                }
            }
        }
        if (isSetLineInfo) {
            if (chooseLine == null) chooseLine = LinesItem()
            if (isOption) {
                chooseLine?.optionIndex = position
                chooseLine?.optionItem = item
            } else {
                chooseLine?.answerIndex = position
                chooseLine?.answerItem = item
            }
            return
        }
        //是否在同一点删除
        if (linAnswerPosition == linOptionPosition && linAnswerPosition != -1) linesList.removeAt(linAnswerPosition)
        else {
            if (linAnswerPosition != -1) linesList.removeAt(linAnswerPosition)
            if (linOptionPosition != -1) {
                // Removing the answer's line first shifts later lines down, so the option's index
                // is decremented when it came after it. Example: lines at 0, 1 and 2, with the
                // answer on 0 and the option on 2. After removeAt(0) the option's line sits at 1,
                // and removeAt(--2) removes index 1.
                if (linAnswerPosition != -1 && linOptionPosition > linAnswerPosition) linesList.removeAt(--linOptionPosition)
                else linesList.removeAt(linOptionPosition)
            }
        }
        //改变并添加数据
        if (isOption) {
            chooseLine?.optionIndex = position
            chooseLine?.optionItem = item
        } else {
            chooseLine?.answerIndex = position
            chooseLine?.answerItem = item
        }
        // chooseLine was created when the first end was tapped, so the completed pair is appended
        // and the whole list is redrawn.
        chooseLine?.let {
            linesList.add(it)
            view!!.findViewById<MyDrawLine>(R.id.myDrawLine).setDataInfo(linesList, isImageShow)
        }
        //重置选择
        chooseAnswerItem = null
        chooseOptionItem = null
        chooseLine = null
        //保存结果
        val answerList = detail.qtList[0].answerList
        if (answerList.size != 0) answerList.clear()
        linesList.forEach {
            // Skips lines whose left item is null or an example, so the fixed example line is
            // never saved.
            if (it.optionItem?.example != false) return@forEach
            answerList.add(DragDraw().apply {
                leftType = if (isImageShow) "image" else "text"
                leftValue = it.optionItem?.text
                // The right side is saved as text in both layouts.
                rightType = "text"
                rightValue = it.answerItem?.text
            })
        }
    }

    /**
     * All drawn lines, including the example line; shared by the tap handlers, setExampleLine and
     * MyDrawLine.
     */
    private val linesList = ArrayList<LinesItem>()
    /**
     * Index in linesList of the line holding the currently tapped left item, or -1;
     * linAnswerPosition is the same for the right item.
     */
    private var linOptionPosition = -1
    private var linAnswerPosition = -1
    /**
     * Items picked and not yet joined. After each tap at most one of the two is non-null, because
     * completing a pair clears both.
     */
    private var chooseOptionItem: ConDetailChild? = null
    private var chooseAnswerItem: ConDetailChild? = null

    /**
     * 题干 答案 左右
     */
    private var answerOption: List<String>? = null
    private var answerAnswer: List<String>? = null

    /**
     * 选项
     */
    private val connectionOption = ArrayList<ConDetailChild>()
    /**
     * Left and right items built once by setOptionData. The adapters receive these same lists, and
     * setExampleLine scans them for examples.
     */
    private val connectionAnswer = ArrayList<ConDetailChild>()
    /**
     * Builds one ConDetailChild per non-empty string, skipping empty entries. An item is marked as
     * an example when its text equals the left value (for options) or the right value (for
     * answers) of any exampleList entry.
     */
    private fun setOptionData(isOption: Boolean, conDetail: List<String>) {
        val exampleListTmp = qt.exampleList
        conDetail.forEach {
            if (it.isNotNullOrEmpty()) {
                val tmp = ConDetailChild().apply {
                    text = it
                    this.isOption = isOption

                    for (example in exampleListTmp.distinct()) {
                        if (it == example.run { if (isOption) left else right }) {
                            this.example = true
                            break
                        }
                        this.example = false
                    }
                }
                if (isOption) connectionOption.add(tmp) else connectionAnswer.add(tmp)
            }
        }
        // Column index for the two-column image grid: positions 0, 1, 2, 3 and 4 get 0, 1, 0, 1
        // and 0. It runs on both calls but only touches the option list.
        if (isImageShow) connectionOption.forEachIndexed { index, _ -> connectionOption[index].index = if (index % 2 == 0) 0 else 1 }
    }

    /**
     * Creates the single QTDrag entry that removeOrSetListLineAndReset later fills through
     * detail.qtList[0].
     */
    override fun initQTDetail(qtList: ArrayList<QTDrag>) {
        detail.questionType = qt.questionType
        qtList.add(QTDrag().apply {
            questionNum = qt.questionNum
        })
    }


    /**
     * One-shot listener: it reads the background's window position, removes itself and returns
     * false, which cancels that one drawing pass.
     */
    private fun getLocation() {
        view!!.findViewById<View>(R.id.rlQt2233ContentBg).viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                bgLocation = IntArray(2)
                view!!.findViewById<View>(R.id.rlQt2233ContentBg).getLocationInWindow(bgLocation)
                view!!.findViewById<View>(R.id.rlQt2233ContentBg).viewTreeObserver.removeOnPreDrawListener(this)
                return false
            }
        })
    }

    private var isStart: Boolean = true

    /**
     * Stores, for every item, the window coordinates of a text view, with x unchanged and y made
     * relative to bgLocation. In text mode, option items use their right text view and answer
     * items their left one. In image mode it stores the left view in loactions and the right one
     * in loactionsAnswer.
     */
    private fun getRvTextByLocation(
            rv: RecyclerView,
            adapterItem: Eva2233TextAdapter
    ) {
        rv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                adapterItem.data.forEachIndexed { index, connectionDetail ->
                    var ivRight: TextView? = null
                    val ivLeft: TextView
                    ivLeft = if (isImageShow) {
                        ivRight = adapterItem.getViewByPosition(rv, index, R.id.tvEva2233ItemTextRight) as TextView
                        adapterItem.getViewByPosition(rv, index, R.id.tvEva2233ItemTextLeft) as TextView
                    } else adapterItem.getViewByPosition(rv, index, if (adapterItem.data[index].isOption) R.id.tvEva2233ItemTextRight else R.id.tvEva2233ItemTextLeft) as TextView
                    ivLeft.run {
                        val location = IntArray(2)
                        getLocationInWindow(location)
                        location[0] = location[0]
                        // Example: an item at window y 900, with the background at y 300, is
                        // stored with y 600.
                        location[1] = location[1] - bgLocation!![1]
                        connectionDetail.loactions = location
                    }
                    if (isImageShow) {
                        val location = IntArray(2)
                        ivRight?.getLocationInWindow(location)
                        location[0] = location[0]
                        location[1] = location[1] - bgLocation!![1]
                        connectionDetail.loactionsAnswer = location
                    }
                }
                rv.viewTreeObserver.removeOnPreDrawListener(this)
                return false
            }
        })
    }

    /**
     * Same as getRvTextByLocation for the image grid cells, storing only loactions.
     */
    private fun getRvImgByLocation(rv: RecyclerView, adapterItem: Eva2233ImgAdapter) {
        rv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                adapterItem.data.forEachIndexed { index, connectionDetail ->
                    val ivLeft = adapterItem.getViewByPosition(rv, index, R.id.tvEva2233ItemImg) as TextView
                    val location = IntArray(2)
                    ivLeft.getLocationInWindow(location)
                    location[0] = location[0]
                    location[1] = location[1] - bgLocation!![1]
                    connectionDetail.loactions = location
                }
                rv.viewTreeObserver.removeOnPreDrawListener(this)
                return false
            }
        })
    }

    /**
     * The first time the page becomes visible with its view present, positions are measured again
     * and the example line is set, and isStart then stops repeats. Audio restarts each time the
     * page is shown and is stopped and reset when it is hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isStart && view?.findViewById<RelativeLayout>(R.id.rlQt2233ContentBg) != null) {
                getLocation()
                if (isImageShow) {
                    view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgOption).let {
                        getRvImgByLocation(it, imgOptionAdapter!!)
                    }
                    view!!.findViewById<RecyclerView>(R.id.rvQt2233ImgAnswer).let {
                        getRvTextByLocation(it, imgAnswerAdapter!!)
                    }
                } else {
                    view!!.findViewById<RecyclerView>(R.id.rvQt2233TextOption).let {
                        getRvTextByLocation(it, textOptionAdapter!!)
                    }
                    view!!.findViewById<RecyclerView>(R.id.rvQt2233TextAnswer).let {
                        getRvTextByLocation(it, textAnswerAdapter!!)
                    }
                }
                setExampleLine()
                isStart = false
            }
            if (audioUrl.isNotNullOrEmpty())
                view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl!!)
        } else view?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
    }

}
