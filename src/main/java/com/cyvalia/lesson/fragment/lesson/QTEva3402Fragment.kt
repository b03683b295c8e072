/*
 * Runs one matching question: it builds one row of left cards and one row of right cards from the
 * Question, lets the learner drag a line from a card's dot to a card on the other side, and grades
 * each new link. The cards' window positions are read once, just before the first draw, into
 * parallel lists of bounds and dot centres (left entries first, then right), and later touches are
 * hit-tested against them. Links live twice, as index pairs in resultList and as drawn lines with
 * colours in lineList and lineColorList, and both are kept to one link per card. The grade goes
 * into detail.qtList[0].subResult, so initQTDetail must have added that entry first.
 */
package com.cyvalia.lesson.fragment.lesson

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lesson.ConnectionDetail
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTDrag
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.lesson.R
import com.cyvalia.common.R as CR
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity
import com.cyvalia.lesson.fragment.BasisQTFragment
import java.io.IOException

/**
 *             1. 游戏规则：连接相同意思的卡牌
 *             2. 卡牌信息：内容是文字，图片
 *             3. 操作反馈：连线按对错变色
 *             4. 判断标准：全部连对才算对
 *
 */
class QTEva3402Fragment : BasisQTFragment<QTDrag>() {
    /**
     * The host activity, set in setFragment; it is told whether the newest link is right.
     */
    private lateinit var context: ContrallLessonActivity
    private var drawView: DrawView? = null
    private var startX = 0f
    private var startY = 0f
    private var endX = 0f
    private var endY = 0f
    private var isDrawingStart = false
    /**
     * Drawn links as [x1, y1, x2, y2] in rlMatchBg coordinates; endpoints are exact dot centres
     * from dianList, so they can be matched with ==.
     */
    private val lineList: MutableList<FloatArray> = ArrayList()
    /**
     * Runs parallel to lineList: entry i colours line i. It can be shorter, for lines rebuilt by
     * showMyAnswer, and then those lines keep the paint's previous colour.
     */
    private val lineColorList: MutableList<Boolean> = ArrayList()
    /**
     * Card bounds as [left, right, top, bottom] relative to rlMatchBg. The first half holds the
     * left cards and the second half the right cards, so size / 2 is the split, which holds only
     * when both sides have the same count.
     */
    private val imgList: MutableList<FloatArray> = ArrayList()
    /**
     * Dot centres [x, y], at the same indices as imgList.
     */
    private val dianList: MutableList<FloatArray> = ArrayList()
    /**
     * Confirmed links as [left index, right index], where the right index is an imgList index,
     * already offset by the left count.
     */
    private val resultList: MutableList<IntArray> = ArrayList()
    /**
     * Side of the drag's start: below imgList.size / 2 it holds the last left index, so targets
     * are searched from choseImg + 1 on the right; otherwise the drag started on the right.
     */
    private var choseImg = 0
    /**
     * The link in progress. A new array is made on each touch down, and that same array is stored
     * in resultList when the link completes.
     */
    private lateinit var dext: IntArray

    /**
     * Card rows and their dot views, filled in creation order, so index i in a row list matches
     * index i in its dot list.
     */
    private val viewLeftList: MutableList<LinearLayout> = ArrayList()
    private val dianLeftList: MutableList<CardView> = ArrayList()
    private val viewRightList: MutableList<LinearLayout> = ArrayList()
    private val dianRightList: MutableList<CardView> = ArrayList()
    /**
     * Skips the redraw on the first showMyAnswer call, which runs before the DrawView has ever
     * drawn.
     */
    private var isFirst = true
    private var mediaPlayer: MediaPlayer? = null

    private var left: ConnectionDetail? = null
    private var right: ConnectionDetail? = null
    private var answerLeft: List<String> = ArrayList()
    private var answerRight: List<String> = ArrayList()
    private var leftDetail: List<String> = ArrayList()
    private var rightDetail: List<String> = ArrayList()
    private lateinit var qt: Question
    /**
     * -1 while not every left card is linked, 0 if any link is wrong, 1 if all are right.
     */
    private var subResult = -1


    override fun setLayoutId(): Int {
        return R.layout.fragment_qt3402
    }

    override fun getParameter(bundle: Bundle) {
        // setFragment reads qt without a check, so the bundle must carry the Question under this
        // key.
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    /**
     * Builds both card rows, sets up audio, and schedules the one-time position capture. Nothing
     * is built if either side is null or has no values.
     */
    override fun setFragment() {
        context = activity as ContrallLessonActivity
        left = qt.connectionDetailLeft
        right = qt.connectionDetailRight
        answerLeft = qt.answer.left
        answerRight = qt.answer.right
        left?.let {
            if (right == null) {
                return
            }
            leftDetail = left!!.value
            rightDetail = right!!.value
            qt.connectionDetailLeft.value = leftDetail
            qt.connectionDetailRight.value = rightDetail
            if (leftDetail.isNotEmpty() && rightDetail.isNotEmpty()) {
                val left_count = leftDetail.size
                val right_count = rightDetail.size
                // The card views are added to their rows here and then measured by layout, so
                // positions can be read only in the pre-draw listener below.
                for (i in 0 until left_count) {
                    val left = creatViewInfoLeft(left_count, qt, i) ?: return
                    requireView().findViewById<LinearLayout>(R.id.llMatchLeft).addView(left)
                }
                for (i in 0 until right_count) {
                    val right = creatViewInfoRight(right_count, qt, i) ?: return
                    requireView().findViewById<LinearLayout>(R.id.llMatchRight).addView(right)
                }
                // The audio frame keeps its space when hidden, so the layout does not shift with
                // or without audio.
                if (TextUtils.isEmpty(qt.audioUrl)) {
                    requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility =
                        View.INVISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.flShowMedia).visibility =
                        View.VISIBLE
                }
                // Plays at once only when the question asks for it and a URL exists.
                if (qt.isFirstAudio && !TextUtils.isEmpty(qt.audioUrl)) {
                    playAudioFm(qt.audioUrl)
                }

                //绘制前获取各视图的位置，并显示自己的答案
                mActivity.window.decorView.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    // Runs once, after layout and before the first frame, when every card has its
                    // size and position. testLocation must come before showMyAnswer, which reads
                    // dianList.
                    override fun onPreDraw(): Boolean {
                        testLocation()
                        showMyAnswer(true)
                        mActivity.window.decorView.viewTreeObserver.removeOnPreDrawListener(
                            this
                        )
                        // Returning false cancels this frame. The listener is already removed, so
                        // the next frame draws normally with the captured data.
                        return false
                    }
                })
                //绘制view
                drawView = DrawView(context)
                // The drawing view sits in rlMatchBg, the same parent that the stored coordinates
                // are measured from, so its touch positions compare directly with imgList.
                requireView().findViewById<RelativeLayout>(R.id.rlMatchBg).addView(drawView)
            }
        }
    }

    /**
     * Reuses one player. reset returns it to idle so a new source can be set, and playback starts
     * only once the async prepare finishes.
     */
    private fun playAudioFm(url: String) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            // While it plays, the handler loop keeps the progress view shown. Completion stops the
            // loop.
            mediaPlayer?.setOnPreparedListener {
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE)
                mediaPlayer?.start()
            }
            mediaPlayer?.setOnCompletionListener {
                nHandler.removeMessages(PROGRESS_CIRCLE)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private val PROGRESS_CIRCLE = 0x1
    /**
     * Reposts itself about every millisecond while the player is playing and stops on its own once
     * playing ends. onDestroyView also clears the queue.
     */
    @SuppressLint("HandlerLeak")
    private val nHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == PROGRESS_CIRCLE) {
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.currentPosition
                        mediaPlayer!!.duration
                        requireView().findViewById<RoundPro>(R.id.exoProgress).visibility =
                            View.VISIBLE
                        sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1)
                    }
                }
            }
        }

    /**
     * Makes one left card wrapper, chosen as text or image by the side's first type, and records
     * it and its dot for later hit-testing.
     */
    private fun creatViewInfoLeft(
        count: Int, qt: Question, i: Int,
    ): LinearLayout? {
        val ll = LinearLayout(context)
        // Gap to the next card, set as end padding on every card except the last: dp_105 for two
        // cards, dp_50 for three, dp_15 otherwise.
        if (i != count - 1) {
            when (count) {
                2 -> ll.setPadding(
                    0,
                    0,
                    resources.getDimension(CR.dimen.dp_105).toInt(),
                    0
                )
                3 -> ll.setPadding(
                    0,
                    0,
                    resources.getDimension(CR.dimen.dp_50).toInt(),
                    0
                )
                else -> ll.setPadding(
                    0,
                    0,
                    resources.getDimension(CR.dimen.dp_15).toInt(),
                    0
                )
            }
        }
        val view = View.inflate(mActivity, R.layout.item_qt3402_left, null)
        val pointCard = view.findViewById<CardView>(R.id.cvPoint)
        val imageView = view.findViewById<ImageView>(R.id.ivImg)
        val textView = view.findViewById<TextView>(R.id.tvContent)
        // One type covers all cards on this side. Any other value leaves both views as the item
        // layout sets them.
        val type = qt.connectionDetailLeft.type[0]
        if ("text" == type) {
            textView.text = qt.connectionDetailLeft.value[i]
            textView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        } else if ("image" == type) {
            Glide.with(mActivity)
                .load(qt.connectionDetailLeft.value[i])
                .into(imageView)
            textView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
        }
        ll.addView(view)

        viewLeftList.add(ll)
        dianLeftList.add(pointCard)

        return ll
    }

    /**
     * Same as the left builder, but the wrapper is also a vertical, horizontally centred,
     * wrap-content column.
     */
    private fun creatViewInfoRight(
        count: Int, qt: Question, i: Int,
    ): LinearLayout? {
        val ll = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        if (i != count - 1) {
            when (count) {
                2 -> ll.setPadding(
                    0,
                    0,
                    resources.getDimension(CR.dimen.dp_105).toInt(),
                    0
                )
                3 -> ll.setPadding(
                    0,
                    0,
                    resources.getDimension(CR.dimen.dp_50).toInt(),
                    0
                )
                else -> ll.setPadding(
                    0,
                    0,
                    resources.getDimension(CR.dimen.dp_15).toInt(),
                    0
                )
            }
        }
        ll.gravity = Gravity.CENTER_HORIZONTAL
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = params

        val view = View.inflate(context, R.layout.item_qt3402_right, null)

        val pointCard = view.findViewById<CardView>(R.id.cvPoint)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val imageView = view.findViewById<ImageView>(R.id.ivImg)

        val type = qt.connectionDetailRight.type[0]
        if ("text" == type) {
            tvContent.text = qt.connectionDetailRight.value[i]
            tvContent.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        } else if ("image" == type) {
            Glide.with(mActivity)
                .load(qt.connectionDetailRight.value[i])
                .into(imageView)
            tvContent.visibility = View.GONE
            imageView.visibility = View.VISIBLE
        }
        ll.addView(view)
        dianRightList.add(pointCard)
        viewRightList.add(ll)
        return ll
    }

    /**
     * Called on each move. If the finger is over a card on the side opposite the start, the link
     * completes at once, mid-drag.
     */
    private fun setMachData() {
        // Example with 3 + 3 cards: a start on left card 1 sets choseImg to 2, so indices 3 to 5
        // (the right cards) are scanned.
        if (choseImg < imgList.size / 2) {
            for (i in choseImg + 1 until imgList.size) {
                if (endX <= imgList[i][1] && endX >= imgList[i][0]) {
                    if (endY <= imgList[i][3] && endY >= imgList[i][2]) {
                        isTureEndLocation()
                    }
                }
            }
        } else {
            // For a start on the right, only the left half, indices 0 to size / 2 - 1, are
            // targets.
            for (i in imgList.indices) {
                if (i < imgList.size / 2) {
                    if (endX <= imgList[i][1] && endX >= imgList[i][0]) {
                        if (endY <= imgList[i][3] && endY >= imgList[i][2]) {
                            isTureEndLocation()
                        }
                    }
                }
            }
        }
    }


    /**
     * Finds the card under the touch-down point. On a hit it snaps the start to that card's dot,
     * drops any line and result already on that card, and arms drawing. On a miss drawing stays
     * off, so the later move and up events are ignored.
     */
    private fun isTureStartLocation() {
        dext = IntArray(2)
        for (i in imgList.indices) {
            if (startX <= imgList[i][1] && startX >= imgList[i][0]) {
                if (startY <= imgList[i][3] && startY >= imgList[i][2]) {
                    //找到触屏开始的点
                    if (drawView != null) {
                        drawView?.setStartData(dianList[i][0], dianList[i][1], true)
                    }
                    //如果是选择了左边的圆点
                    if (i < imgList.size / 2) {
                        // Re-linking a left card replaces its old link, so results with the same
                        // left index are dropped.
                        dext[0] = i
                        for (y in resultList.indices.reversed()) {
                            if (resultList[y][0] == dext[0]) {
                                resultList.removeAt(y)
                            }
                        }
                        dext[0] = i
                        // Set to the last left index so the end search starts just past it, at the
                        // first right card.
                        choseImg = imgList.size / 2 - 1
                    } else {
                        //如果是选择了右边的圆点
                        dext[1] = i
                        for (y in resultList.indices.reversed()) {
                            if (resultList[y][1] == dext[1]) {
                                resultList.removeAt(y)
                            }
                        }
                        // Any value at or above size / 2 marks a start on the right.
                        choseImg = i
                    }
                    break
                }
            }
        }
    }

    /**
     * Ends a drag. On a hit on the opposite side it snaps to that dot, keeps one link per card on
     * both sides, stores the pair and grades it. On a miss it re-checks completeness, because the
     * start's old link was already dropped, and clears the pending line.
     */
    private fun isTureEndLocation() {
        if (choseImg < imgList.size / 2) {
            //如果先选择的是左边的圆点
            for (i in choseImg + 1 until imgList.size) {
                if (endX <= imgList[i][1] && endX >= imgList[i][0]) {
                    if (endY <= imgList[i][3] && endY >= imgList[i][2]) {
                        drawView!!.setEndData(dianList[i][0], dianList[i][1], true)
                        dext[1] = i
                        for (y in resultList.indices.reversed()) {
                            if (resultList[y][1] == dext[1]) {
                                resultList.removeAt(y)
                            }
                        }
                        // The end card's old link was removed above, so each left and each right
                        // card is in at most one result.
                        resultList.add(dext)
                        GetMatchResult()
                        drawView!!.invalidate()
                        // Cleared so the rest of this drag, including the up event, is ignored
                        // after a mid-drag snap.
                        isDrawingStart = false
                        return
                    }
                }
            }
        } else {
            //如果先选择的是右边的圆点
            for (i in imgList.indices) {
                if (i < imgList.size / 2) {
                    if (endX <= imgList[i][1] && endX >= imgList[i][0]) {
                        if (endY <= imgList[i][3] && endY >= imgList[i][2]) {
                            drawView!!.setEndData(dianList[i][0], dianList[i][1], true)
                            dext[0] = i
                            for (y in resultList.indices.reversed()) {
                                if (resultList[y][0] == dext[0]) {
                                    resultList.removeAt(y)
                                }
                            }
                            resultList.add(dext)
                            GetMatchResult()
                            drawView!!.invalidate()
                            isDrawingStart = false
                            return
                        }
                    }
                }
            }
        }
        // 如果没有连问的点，就清除已经画的点
        CheckIsAllSubmit()
        // false zeroes the stored start and end and redraws, so no pending line is left behind.
        drawView!!.setEndData(0f, 0f, false)
        isDrawingStart = false
    }

    //判断与圆点所在的区域
    private fun testLocation() {
        // Fills imgList and dianList in the same order, all left cards then all right cards, which
        // the size / 2 split depends on.
        for (i in viewLeftList.indices) {
            getTopLocation(viewLeftList[i])
            getDianLocation(dianLeftList[i])
        }
        for (i in dianRightList.indices) {
            getBottomLocation(viewRightList[i])
            getDianLocation(dianRightList[i])
        }
    }

    //获取上面图片的四边的位置信息
    private fun getTopLocation(view: LinearLayout) {
        // Stores the card row's bounds relative to rlMatchBg by subtracting its window position
        // from the card's. Example: card at (300, 500) and background at (0, 200), 100 wide and 80
        // high, gives [300, 400, 300, 380].
        val location = IntArray(2)
        val bgLocation = IntArray(2)
        requireView().findViewById<RelativeLayout>(R.id.rlMatchBg)
            .getLocationInWindow(bgLocation)
        view.getLocationInWindow(location)
        val width = view.width
        val height = view.height
        val point = floatArrayOf(
            (location[0] - bgLocation[0]).toFloat(),
            (location[0] - bgLocation[0] + width).toFloat(),
            (location[1] - bgLocation[1]).toFloat(),
            (location[1] - bgLocation[1] + height).toFloat()
        )
        imgList.add(point)
    }

    //获取下面图片的四边的位置信息
    private fun getBottomLocation(view: LinearLayout) {
        // Same calculation as getTopLocation, for right cards.
        val location = IntArray(2)
        val bgLocation = IntArray(2)
        requireView().findViewById<RelativeLayout>(R.id.rlMatchBg)
            .getLocationInWindow(bgLocation)
        view.getLocationInWindow(location)
        val width = view.width
        val height = view.height
        val point = floatArrayOf(
            (location[0] - bgLocation[0]).toFloat(),
            (location[0] - bgLocation[0] + width).toFloat(),
            (location[1] - bgLocation[1]).toFloat(),
            (location[1] - bgLocation[1] + height).toFloat()
        )
        imgList.add(point)
    }

    //获取圆点的位置信息
    private fun getDianLocation(tv: CardView) {
        val location = IntArray(2)
        val bgLocation = IntArray(2)
        requireView().findViewById<RelativeLayout>(R.id.rlMatchBg)
            .getLocationInWindow(bgLocation)
        tv.getLocationInWindow(location)
        // The dot's centre: its window position plus half its size, minus the background's
        // position.
        val point = floatArrayOf(
            (location[0] + tv.width / 2 -
                    bgLocation[0]).toFloat(), (location[1] + tv.height / 2 -
                    bgLocation[1]).toFloat()
        )
        dianList.add(point)
    }


    //获取连答题的情况
    private fun GetMatchResult() {
        // Grades every stored link, but sends a colour and activity feedback only for the last
        // one, the link just added. Nothing changes when the answer lists are empty.
        if (answerLeft.isNotEmpty() && answerRight.isNotEmpty()) {
            var error_num = 0
            //如果没有错误就表示都是对的
            for (i in resultList.indices) {
                val item = resultList[i]
                // answerRight[k] is the right value expected for left card k.
                val sd = answerRight[item[0]]
                // Turns the imgList index back into a right index by subtracting the right count,
                // which equals the left count. Example with 3 + 3: index 5 gives rightDetail[2].
                val sd2 = rightDetail[item[1] - rightDetail.size]
                val color = sd == sd2
                if (sd != sd2) {
                    error_num++
                }
                // The last link's colour is added here, right after setEndData appended its line,
                // so colour i stays with line i.
                if (i == resultList.size - 1) {
                    if (context != null) {
                        context.setIsPlayTrueAnswer(color)
                    }
                    lineColorList.add(color)
                }
            }
            subResult = if (error_num > 0) 0 else 1
            CheckIsAllSubmit()
        }
    }

    private fun CheckIsAllSubmit() {
        // Not every left card is linked, so the grade is overridden to -1 even if the links so far
        // are right.
        if (resultList.size != leftDetail.size) {
            subResult = -1
        }
        detail.qtList[0].subResult = subResult
    }


    private fun showMyAnswer(isMyAnswer: Boolean) {
        // Rebuilds the drawn lines from a saved answer (true reads qt.wrongAnswer) or from the key
        // (false joins answerLeft and answerRight). It leaves resultList untouched and adds no
        // colours.
        if (lineList.size != 0) {
            lineList.clear()
        }
        if (lineColorList.size != 0) {
            lineColorList.clear()
        }
        var myResult = mutableListOf<String>()

        if (isMyAnswer) {
            var myAnswerJson = qt.wrongAnswer

            // No saved answer means nothing to show, and the lines cleared above stay cleared.
            if (TextUtils.isEmpty(myAnswerJson)) {
                return
            } else {
                myResult = myAnswerJson.split(",").toMutableList()
            }
        } else {
            //如果是正确答案,则将左右的正确位置加起来就是了
            myResult.addAll(answerLeft)
            myResult.addAll(answerRight)
        }
        //如果答案的数量与左右数据的总数不相等，就不需要画线了
        if (myResult.size != leftDetail.size + rightDetail.size) {
            // The list must hold one entry per card: the first half lines up with the left cards
            // and the second half holds right values.
            return
        }
        //用右边去对应左边的值
        for (i in leftDetail.indices) {
            // Each line starts at left dot i. The end stays zero until a matching right value is
            // found below.
            val point = FloatArray(4)
            point[0] = dianList[i][0]
            point[1] = dianList[i][1]
            lineList.add(point)
        }
        // Example with 3 + 3: entry 4 equal to rightDetail[0] links left card 1 to dianList[3],
        // the first right dot.
        for (i in myResult.size / 2 until myResult.size) {
            val resultItemIndex: String = myResult[i]
            for (j in rightDetail.indices) {
                if (resultItemIndex == rightDetail[j]) {
                    val index = myResult.size / 2 + j
                    val leftIndex = i - myResult.size / 2

                    //获取右边圆点的位置作为线的终点
                    val point2 = dianList[index]
                    val point = lineList[leftIndex]
                    point[2] = point2[0]
                    point[3] = point2[1]
                    break
                }
            }
        }

        // Later calls must redraw by hand. The first one runs inside the pre-draw pass, whose
        // frame comes after.
        if (!isFirst) {
            drawView!!.invalidate()
        }
        isFirst = false
    }

    override fun initQTDetail(qtList: ArrayList<QTDrag>) {
        // Adds the one entry that CheckIsAllSubmit later grades through qtList[0].
        detail.questionType = this.qt.questionType
        qtList.add(QTDrag().apply {
            questionNum = this@QTEva3402Fragment.qt.questionNum
        })
    }

    inner class DrawView(context: Context?) : View(context) {
        /**
         * A single paint is shared by stored lines and the pending line, so each takes the last
         * colour set.
         */
        var paint: Paint = Paint(Paint.DITHER_FLAG)
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.SQUARE
            paint.strokeWidth = 5f
            // Stored links are drawn first, then the pending drag line.
            for (i in lineList.indices) {
                val point = lineList[i]
                // Lines without a colour entry keep whatever colour the paint last had.
                if (i < lineColorList.size) {
                    setPaintColor(lineColorList[i])
                }
                canvas.drawLine(
                    point[0],
                    point[1],
                    point[2],
                    point[3],
                    paint
                )
            }
            if (isDrawingStart) {
                canvas.drawLine(startX, startY, endX, endY, paint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                // Touch down is always consumed, or this view would not get the move and up
                // events. Whether a line starts depends on the hit-test.
                MotionEvent.ACTION_DOWN -> {
                    // 设置开始点
                    isDrawingStart = false
                    startX = event.x
                    startY = event.y
                    isTureStartLocation()
                }
                MotionEvent.ACTION_MOVE -> {
                    // 判断是否需要绘制线条
                    if (!isDrawingStart) {
                        // Returning false ignores moves that did not start on a card or that
                        // follow a mid-drag snap.
                        return false
                    }
                    // 设置结束点
                    endX = event.x
                    endY = event.y
                    // May finish the link before the finger lifts, through setMachData.
                    setMachData()
                    drawView?.invalidate()

                }
                MotionEvent.ACTION_UP ->                     //绘制圆点，清除开始结束点的线条，将线条加入集合
                    if (isDrawingStart) {
                        // Lifting the finger while still drawing means no snap happened on the
                        // way, so this resolves a hit or a miss at the release point.
                        isTureEndLocation()
                    } else {
                        return false
                    }
            }
            return true
        }

        /**
         * true gives the colour for a correct link, false the colour for a wrong one.
         */
        fun setPaintColor(color: Boolean) {
            paint.color =
                if (color) Color.parseColor("#0FD068") else Color.parseColor("#FFC116")
        }

        /**
         * Moves the start to the card's dot and removes any line that begins or ends at that dot,
         * along with its colour, so a card keeps at most one line. Iterating in reverse keeps the
         * remaining indices valid.
         */
        fun setStartData(x: Float, y: Float, isStart: Boolean) {
            startX = x
            startY = y
            for (i in lineList.indices.reversed()) {
                val point = lineList[i]
                var isDelete = false
                if (point[0] == startX && point[1] == startY) {
                    isDelete = true
                }
                if (point[2] == startX && point[3] == startY) {
                    isDelete = true
                }
                if (isDelete) {
                    lineList.removeAt(i)
                    if (i < lineColorList.size) {
                        lineColorList.removeAt(i)
                    }
                }
            }
            // Only a true value arms drawing. The move and up handlers rely on this flag.
            isDrawingStart = isStart
        }

        fun setEndData(x: Float, y: Float, isEnd: Boolean) {
            // On a hit, lines already touching the end dot are removed, then the new start-to-end
            // line is appended. Its colour comes after, from GetMatchResult.
            if (isEnd) {
                endX = x
                endY = y
                for (i in lineList.indices.reversed()) {
                    val point = lineList[i]
                    var isDelete = false
                    if (point[0] == endX && point[1] == endY) {
                        isDelete = true
                    }
                    if (point[2] == endX && point[3] == endY) {
                        isDelete = true
                    }
                    if (isDelete) {
                        lineList.removeAt(i)
                        if (i < lineColorList.size) {
                            lineColorList.removeAt(i)
                        }
                    }
                }
                val point = floatArrayOf(startX, startY, endX, endY)
                lineList.add(point)
            } else {
                // A miss leaves no stored line. Zeroing the coordinates and redrawing clears the
                // pending one.
                endY = 0f
                endX = 0f
                startX = 0f
                startY = 0f
                invalidate()
            }
        }
    }


    override fun onDestroyView() {
        // Stops the progress loop first so it cannot touch the released player or a view that no
        // longer exists.
        nHandler.removeMessages(PROGRESS_CIRCLE)
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroyView()
    }

    override fun onClick(v: View, vid: Int) {
    }
}
