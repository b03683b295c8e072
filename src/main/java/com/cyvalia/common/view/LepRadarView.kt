/*
 * Draws a radar chart from a list of fractional values, centred at (width/2, width/2): evenly
 * spaced background rings, one spoke with an end dot per value, and a closed polygon through the
 * value points, outlined and then filled. The constructor reads sizes, padding and a start angle
 * from XML attributes. setData replaces the values and the ring count, then triggers a redraw.
 * onDraw derives every radius and position from the view's width only, so the vertical centre also
 * uses width.
 */
package com.cyvalia.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.cyvalia.common.R
import com.cyvalia.common.kt.px
import kotlin.math.cos
import kotlin.math.sin

class LepRadarView(val mContext: Context, var attrs: AttributeSet? = null) :
    View(mContext, attrs) {

    val bgDotPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#d6eef3")
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }
    val bgCirclePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#d6eef3")
            isAntiAlias = true
            // The paints are lazy, so bgLineWidth and lineWidth are read on first use in onDraw,
            // after init has set them; an eager initializer declared above init would read 0.
            strokeWidth = bgLineWidth.toFloat()
            style = Paint.Style.STROKE
        }
    }
    val bgLinePath = Path()
    val bgLinePaint by lazy {
        Paint().apply {
            color = Color.parseColor("#d6eef3")
            isAntiAlias = true
            strokeWidth = bgLineWidth.toFloat()
            style = Paint.Style.STROKE
        }
    }
    val dotPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#ff8400")
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }
    val polygonPath = Path()
    val linePaint by lazy {
        Paint().apply {
            // The first byte of an #AARRGGBB string is alpha, so this fill is partly transparent
            // and lets the outline drawn beneath it show through.
            color = Color.parseColor("#59ff8400")
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }
    val polygonPaint by lazy {
        Paint().apply {
            color = Color.parseColor("#ff8400")
            isAntiAlias = true
            strokeWidth = lineWidth.toFloat()
            style = Paint.Style.STROKE
        }
    }

    /**
     * Degrees added to a 90° base. At 0 the first spoke points straight up, since x = c − r·cos
     * 90° = c and y = c − r·sin 90° = c − r.
     */
    var rotationAngle = 0f

    var radarPadding = 0
    var middleRadius = 0
    var bgDotRadius = 0
    var bgLineWidth = 0
    var dotRadius = 0
    var lineWidth = 0

    init {
        val ta = mContext.obtainStyledAttributes(attrs, R.styleable.LepRadarView)
        rotationAngle = ta.getFloat(
            R.styleable.LepRadarView_rotationAngle,
            0f
        )
        radarPadding = ta.getDimensionPixelSize(
            R.styleable.LepRadarView_radarPadding,
            mContext.px(R.dimen.dp_5)
        )
        middleRadius = ta.getDimensionPixelSize(
            R.styleable.LepRadarView_middleRadius,
            mContext.px(R.dimen.dp_16)
        )
        bgDotRadius = ta.getDimensionPixelSize(
            R.styleable.LepRadarView_bgDotRadius,
            mContext.px(R.dimen.dp_3)
        )
        bgLineWidth = ta.getDimensionPixelSize(
            R.styleable.LepRadarView_bgLineWidth,
            mContext.px(R.dimen.dp_2)
        )
        dotRadius = ta.getDimensionPixelSize(
            R.styleable.LepRadarView_dotRadius,
            mContext.px(R.dimen.dp_3_5)
        )
        lineWidth = ta.getDimensionPixelSize(
            R.styleable.LepRadarView_lineWidth,
            mContext.px(R.dimen.dp_3)
        )
        ta.recycle()
    }

    var radarData = arrayListOf<Float>()
    var level = 0

    /**
     * Copies the elements into radarData, so later changes to the caller's list don't alter the
     * chart. `level` is the number of background rings.
     */
    fun setData(array: ArrayList<Float>, level: Int) {
        radarData.clear()
        radarData.addAll(array)
        this.level = level
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: width 200, radarPadding 10, middleRadius 32 gives space 90 and radarSpace 58,
        // so the outermost ring and spoke ends lie at radius 90.
        val space = width / 2 - radarPadding
        val radarSpace = (space - middleRadius).toFloat()
        // The rings are spread evenly from middleRadius out to middleRadius + radarSpace. With
        // level 3 the radii are 32, 61 and 90. Level 1 draws only the inner ring, and level 0
        // draws none.
        for (i in 0 until level) {
            canvas.drawCircle(
                (width / 2).toFloat(),
                (width / 2).toFloat(),
                (if (level > 1) i * radarSpace / (level - 1) else 0f) + middleRadius,
                bgCirclePaint
            )
        }
        // Spoke i runs from the inner circle to the outer radius at rotationAngle + 90 + 360·i/n
        // degrees. With four values and rotation 0 the spokes point up, right, down and left, in
        // clockwise order on screen.
        radarData.forEachIndexed { index, _ ->

            val x =
                (width / 2 - (radarSpace + middleRadius) * cos(Math.toRadians(rotationAngle + 90.0) + Math.toRadians(
                    360.0
                ) * index / radarData.size)).toFloat()
            val y =
                (width / 2 - (radarSpace + middleRadius) * sin(Math.toRadians(rotationAngle + 90.0) + Math.toRadians(
                    360.0
                ) * index / radarData.size)).toFloat()

            val x1 =
                (width / 2 - middleRadius * cos(Math.toRadians(rotationAngle + 90.0) + Math.toRadians(
                    360.0
                ) * index / radarData.size)).toFloat()
            val y1 =
                (width / 2 - middleRadius * sin(Math.toRadians(rotationAngle + 90.0) + Math.toRadians(
                    360.0
                ) * index / radarData.size)).toFloat()

            bgLinePath.moveTo(x1, y1)
            bgLinePath.lineTo(x, y)

            canvas.drawPath(bgLinePath, bgLinePaint)
            canvas.drawCircle(x, y, bgDotRadius.toFloat(), bgDotPaint)
            // Reset after each draw so every spoke is its own two-point path.
            bgLinePath.reset()
        }
        // A value maps to radius fl·radarSpace + middleRadius. In the example above, 0 lands on
        // radius 32, 0.5 on 61 and 1 on 90.
        radarData.forEachIndexed { index, fl ->
            val v = (fl * radarSpace + middleRadius)
            val x = (width / 2 - v * cos(Math.toRadians(rotationAngle + 90.0) + Math.toRadians(
                360.0
            ) * index / radarData.size)).toFloat()
            val y =
                (width / 2 - (radarSpace * fl + middleRadius) * sin(Math.toRadians(rotationAngle + 90.0) + Math.toRadians(
                    360.0
                ) * index / radarData.size)).toFloat()
            if (index == 0) {
                polygonPath.moveTo(x, y)
            } else {
                polygonPath.lineTo(x, y)
            }

            // The path is closed and drawn only once the last vertex is added. It is then reset,
            // so the next onDraw starts from an empty path.
            if (index == radarData.size - 1) {
                polygonPath.close()
                canvas.drawPath(polygonPath, polygonPaint)
                canvas.drawPath(polygonPath, linePaint)
                polygonPath.reset()
            }

            canvas.drawCircle(x, y, dotRadius.toFloat(), dotPaint)

        }
    }
}
