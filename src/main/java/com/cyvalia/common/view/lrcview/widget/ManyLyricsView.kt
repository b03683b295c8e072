/*
 * Shows timed lyric lines as a vertical list, highlights the line whose start time the playback
 * clock has passed, and eases that line toward the centre. play records a progress and the uptime
 * at that moment, and the ticker then reruns updateLine every 50 ms with progress plus elapsed
 * uptime. updateLine picks the line, calls playFocusLrc when it changes, moves scrollLine and
 * invalidates, and onDraw lays out the rows around scrollLine. Lines come from setLyricsReader,
 * and play starts no ticker while none are loaded; a tap on a row reports that row's start time.
 */
package com.cyvalia.common.view.lrcview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.cyvalia.common.view.lrcview.LyricsReader
import com.cyvalia.common.view.lrcview.model.LyricsLineInfo

/**
 * 多行滚动歌词：play(进度)后按时间自己往下走，当前行高亮并滚到中间；
 * 当前行变化时回调OnLrcListener
 */
class ManyLyricsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val hlPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var paintColors = intArrayOf(Color.GRAY, Color.GRAY)
    private var paintHLColors = intArrayOf(Color.WHITE, Color.WHITE)
    /**
     * Gap between rows in pixels (12 dp); added to the highlight text size it gives the height of
     * every row, highlighted or not.
     */
    private val lineSpace = 12 * resources.displayMetrics.density

    private var lyricsReader: LyricsReader? = null
    private var lrcLineInfos: List<LyricsLineInfo>? = null
    private var listener: OnLrcListener? = null

    /** play时的进度和对应的开机时间，用来推算当前播放时间 */
    private var startProgress = 0
    private var startUptime = 0L
    private var isPlaying = false

    /**
     * Index of the highlighted line; -1 until the clock reaches the first line's start time, and
     * again after a reset.
     */
    private var currentLine = -1

    /** 当前行相对顶部的滚动位置（行数，带小数用于平滑滚动） */
    private var scrollLine = 0f

    private val ticker = object : Runnable {
        override fun run() {
            if (!isPlaying) return
            // Time is derived, not counted: play(10000) followed by 1200 ms of uptime gives 11200.
            updateLine((startProgress + SystemClock.uptimeMillis() - startUptime).toInt())
            postDelayed(this, REFRESH_TIME)
        }
    }

    init {
        // Defaults of 16 sp normal and 18 sp highlighted, turned into pixels with scaledDensity so
        // they follow the user's font scale.
        setSize((16 * resources.displayMetrics.scaledDensity).toInt(), (18 * resources.displayMetrics.scaledDensity).toInt())
    }

    /**
     * @param fontSize 普通歌词字号（px）
     * @param hlFontSize 高亮歌词字号（px）
     */
    fun setSize(fontSize: Int, hlFontSize: Int) {
        paint.textSize = fontSize.toFloat()
        hlPaint.textSize = hlFontSize.toFloat()
        invalidate()
    }

    /**
     * 高亮歌词的颜色（从上到下渐变）
     */
    fun setPaintHLColor(colors: IntArray, isInvalidateView: Boolean) {
        paintHLColors = colors
        if (isInvalidateView) invalidate()
    }

    /**
     * 普通歌词的颜色（从上到下渐变）
     */
    fun setPaintColor(colors: IntArray, isInvalidateView: Boolean) {
        paintColors = colors
        if (isInvalidateView) invalidate()
    }

    fun setOnLrcListener(listener: OnLrcListener?) {
        this.listener = listener
    }

    /**
     * 清空之前的歌词和播放状态
     */
    fun initLrcData() {
        removeCallbacks(ticker)
        isPlaying = false
        lyricsReader = null
        lrcLineInfos = null
        currentLine = -1
        scrollLine = 0f
        invalidate()
    }

    fun setLyricsReader(lyricsReader: LyricsReader?) {
        this.lyricsReader = lyricsReader
        // Swaps the lines without touching isPlaying or the ticker; resetting currentLine makes
        // the next updateLine report the current line again.
        lrcLineInfos = lyricsReader?.getLrcLineInfos()
        currentLine = -1
        scrollLine = 0f
        invalidate()
    }

    fun getLrcLineInfos(): List<LyricsLineInfo>? = lrcLineInfos

    /**
     * 从playProgress（毫秒）开始播放歌词
     */
    fun play(playProgress: Int) {
        removeCallbacks(ticker)
        startProgress = playProgress
        startUptime = SystemClock.uptimeMillis()
        isPlaying = lrcLineInfos != null
        // Updates at once so the highlight is right before the first tick; removing the ticker
        // first keeps a repeated play from running two.
        updateLine(playProgress)
        if (isPlaying) post(ticker)
    }

    private fun updateLine(time: Int) {
        val infos = lrcLineInfos ?: return
        var line = -1
        // Assumes lines are sorted by startTime, because the scan stops at the first line that
        // starts later. For starts 0, 3000 and 6000, time 4500 gives 1 and any time below 0 gives
        // -1.
        for (i in infos.indices) {
            if (infos[i].startTime <= time) line = i else break
        }
        if (line != currentLine) {
            currentLine = line
            if (line >= 0) {
                // Fires only when the index changes, not on every tick.
                listener?.playFocusLrc(infos[line].lineLyrics, infos[line])
            }
        }
        // 向当前行平滑滚动
        val target = currentLine.coerceAtLeast(0).toFloat()
        // Each call closes 30% of the remaining gap, so moving from 0 to 1 goes 0.3, 0.51, 0.657
        // and so on, then snaps once the gap is under 0.01.
        scrollLine += (target - scrollLine) * 0.3f
        if (Math.abs(target - scrollLine) < 0.01f) scrollLine = target
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val infos = lrcLineInfos ?: return
        if (infos.isEmpty()) return
        val lineHeight = hlPaint.textSize + lineSpace
        val centerY = height / 2f
        val x = width / 2f
        for (i in infos.indices) {
            // Row scrollLine has its baseline on the vertical centre, and the other rows sit whole
            // row heights above or below it.
            val y = centerY + (i - scrollLine) * lineHeight
            if (y < -lineHeight || y > height + lineHeight) continue
            val p = if (i == currentLine) hlPaint else paint
            val colors = if (i == currentLine) paintHLColors else paintColors
            // 每一行从上到下的渐变色
            val top = y - p.textSize
            // A new gradient per row runs from about the text top down to the baseline; colors
            // needs at least one entry, and only its first and last are used.
            p.shader = LinearGradient(
                0f, top, 0f, y, colors.first(), colors.last(), Shader.TileMode.CLAMP
            )
            canvas.drawText(infos[i].lineLyrics, x, y, p)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val infos = lrcLineInfos
        if (infos.isNullOrEmpty()) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            // 点中的行：按行高从中间的当前行推算
            val lineHeight = hlPaint.textSize + lineSpace
            // Inverse of the row formula in onDraw, shifted by half the text size so that taps on
            // glyphs, which sit above the baseline, count for their row. With height 1000, row
            // height 90, text 54 and scrollLine 2, a tap at y 590 gives 2 + round(117 / 90) = 3.
            val line = Math.round(scrollLine + (event.y - height / 2f + hlPaint.textSize / 2f) / lineHeight)
            if (line in infos.indices) listener?.onLrcPlayClicked(infos[line].startTime)
            performClick()
        }
        // Consuming every event, ACTION_DOWN included, is what lets ACTION_UP reach this view.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the clock; after the view is attached again, play has to be called again to
        // resume.
        isPlaying = false
        removeCallbacks(ticker)
    }

    interface OnLrcListener {
        /**
         * 当前播放的一行变化
         */
        fun playFocusLrc(str: String, lyricsLineInfo: LyricsLineInfo)

        /**
         * 点击某一行歌词，progress 为该行的开始时间（毫秒）
         */
        fun onLrcPlayClicked(progress: Int)
    }

    companion object {
        private const val REFRESH_TIME = 50L
    }
}
