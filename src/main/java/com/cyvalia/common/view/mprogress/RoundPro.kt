/*
 * Draws a ring whose arc sweeps clockwise from twelve o'clock in proportion to a 0–100 progress
 * value. Colors and stroke width come from the RoundPro XML attributes. The progress setter clamps
 * the value and redraws through postInvalidate, and the Int and Long overloads both route into
 * that setter.
 */
package com.cyvalia.common.view.mprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cyvalia.common.R

/**
 * 播放按钮外面的圆环进度（0~100），音频播放或录音时显示走过的百分比
 */
class RoundPro @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()
    private val roundColor: Int
    private val roundProgressColor: Int
    private val roundWidth: Float

    /**
     * 当前进度（百分比），调用的地方有的传Int有的传Long，统一按Number接收
     */
    var progress: Number = 0
        set(value) {
            // Truncates and clamps: 150 becomes 100, -5 becomes 0, and 42.9 becomes 42.
            field = value.toLong().coerceIn(0, MAX)
            postInvalidate()
        }

    companion object {
        private const val MAX = 100L
    }

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.RoundPro)
        roundColor = arr.getColor(R.styleable.RoundPro_rpRoundColor, Color.TRANSPARENT)
        roundProgressColor =
            arr.getColor(R.styleable.RoundPro_rpRoundProgressColor, Color.parseColor("#FF8400"))
        roundWidth = arr.getDimension(
            R.styleable.RoundPro_rpRoundWidth, 3 * resources.displayMetrics.density
        )
        arr.recycle()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setProgress(progress: Long) {
        this.progress = progress
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centreX = width / 2f
        val centreY = height / 2f
        // Inset by half the stroke so the stroke's outer edge touches the view's shorter side.
        val radius = Math.min(centreX, centreY) - roundWidth / 2

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = roundWidth
        // 底环
        if (roundColor != Color.TRANSPARENT) {
            paint.color = roundColor
            canvas.drawCircle(centreX, centreY, radius, paint)
        }
        // 进度圆弧，从12点钟方向开始顺时针
        val p = progress.toLong()
        if (p > 0) {
            paint.color = roundProgressColor
            oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius)
            // Starting angle -90 is twelve o'clock; progress 25 sweeps 360 * 25 / 100 = 90
            // degrees.
            canvas.drawArc(oval, -90f, 360f * p / MAX, false, paint)
        }
    }
}
