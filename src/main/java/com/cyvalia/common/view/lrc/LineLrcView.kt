package com.cyvalia.common.view.lrc

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 滚动歌词：当前播放的一行高亮并居中显示，随播放时间滚动；
 * 手指拖动歌词时显示中间的指示线和时间，松手后回调指示线所在行的时间
 */
class LineLrcView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val normalPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99FFFFFF")
        textSize = 16 * resources.displayMetrics.scaledDensity
    }
    private val currentPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 16 * resources.displayMetrics.scaledDensity
        isFakeBoldText = true
    }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#CCFFFFFF")
        strokeWidth = density
        textSize = 11 * resources.displayMetrics.scaledDensity
    }
    private val lineSpace = 14 * density

    private val lrcList = ArrayList<Lrc>()
    private val layouts = ArrayList<StaticLayout>()

    /** 每一行中心点相对第一行顶部的位置 */
    private val lineCenters = ArrayList<Float>()

    private var currentLine = 0

    /** 内容的滚动位置：屏幕中心对准的内容位置 */
    private var offset = 0f
    private var animator: ValueAnimator? = null
    private var isTouching = false
    private var showIndicator = false
    private var listener: OnPlayIndicatorLineListener? = null

    private val hideIndicator = Runnable {
        showIndicator = false
        smoothScrollTo(currentLine)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            if (lrcList.isEmpty()) return false
            removeCallbacks(hideIndicator)
            animator?.cancel()
            isTouching = true
            showIndicator = true
            invalidate()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val last = lineCenters.lastOrNull() ?: return false
            offset = (offset + distanceY).coerceIn(lineCenters.first(), last)
            invalidate()
            return true
        }
    })

    /**
     * 设置歌词，null或空列表时清空
     */
    fun setLrcData(list: List<Lrc>?) {
        lrcList.clear()
        if (list != null) lrcList.addAll(list)
        currentLine = 0
        buildLayouts()
        offset = lineCenters.firstOrNull() ?: 0f
        invalidate()
    }

    /**
     * 播放时间更新（毫秒），切换到对应的行
     */
    fun updateTime(time: Int) {
        if (lrcList.isEmpty()) return
        val line = findLine(time.toLong())
        if (line != currentLine) {
            currentLine = line
            if (!showIndicator) smoothScrollTo(line) else invalidate()
        }
    }

    fun setOnPlayIndicatorLineListener(listener: OnPlayIndicatorLineListener?) {
        this.listener = listener
    }

    private fun findLine(time: Long): Int {
        var line = 0
        for (i in lrcList.indices) {
            if (lrcList[i].time <= time) line = i else break
        }
        return line
    }

    private fun buildLayouts() {
        layouts.clear()
        lineCenters.clear()
        val width = width - paddingLeft - paddingRight
        if (width <= 0) return
        var y = 0f
        for (lrc in lrcList) {
            @Suppress("DEPRECATION")
            val layout = StaticLayout(
                lrc.text ?: "", TextPaint(currentPaint), width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false
            )
            layouts.add(layout)
            lineCenters.add(y + layout.height / 2f)
            y += layout.height + lineSpace
        }
    }

    private fun smoothScrollTo(line: Int) {
        val target = lineCenters.getOrNull(line) ?: return
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, target).apply {
            duration = 300
            addUpdateListener {
                offset = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun centerLine(): Int {
        var index = 0
        var min = Float.MAX_VALUE
        for (i in lineCenters.indices) {
            val d = abs(lineCenters[i] - offset)
            if (d < min) {
                min = d
                index = i
            }
        }
        return index
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        buildLayouts()
        offset = lineCenters.getOrNull(currentLine) ?: 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (layouts.isEmpty()) return
        val centerY = height / 2f
        val indicated = if (showIndicator) centerLine() else -1
        for (i in layouts.indices) {
            val top = centerY - offset + lineCenters[i] - layouts[i].height / 2f
            if (top > height || top + layouts[i].height < 0) continue
            // 当前行用高亮画笔，其他行用普通画笔
            val paint = if (i == currentLine || i == indicated) currentPaint else normalPaint
            val layout = layouts[i]
            layout.paint.set(paint)
            canvas.save()
            canvas.translate(paddingLeft.toFloat(), top)
            layout.draw(canvas)
            canvas.restore()
        }
        if (showIndicator && indicated >= 0) {
            // 中间的指示线和这一行的时间
            val time = formatTime(lrcList[indicated].time)
            val textWidth = indicatorPaint.measureText(time)
            canvas.drawText(time, paddingLeft.toFloat(), centerY - 4 * density, indicatorPaint)
            canvas.drawLine(
                paddingLeft + textWidth + 8 * density, centerY,
                (width - paddingRight).toFloat(), centerY, indicatorPaint
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (isTouching) {
                isTouching = false
                val line = centerLine()
                if (event.action == MotionEvent.ACTION_UP && line < lrcList.size) {
                    // 松手时跳到指示线所在的那一行
                    currentLine = line
                    listener?.onPlay(lrcList[line].time, lrcList[line].text)
                }
                postDelayed(hideIndicator, 1500)
                smoothScrollTo(currentLine)
            }
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hideIndicator)
        animator?.cancel()
    }

    private fun formatTime(time: Long): String {
        val seconds = time / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * 拖动歌词后，指示线所在行的开始时间（毫秒）和内容
     */
    fun interface OnPlayIndicatorLineListener {
        fun onPlay(time: Long, content: String?)
    }
}
