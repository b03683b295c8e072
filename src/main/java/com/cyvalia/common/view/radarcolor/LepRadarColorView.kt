/*
 * Renders a radar-style chart centered in the view: ten concentric guide rings, each labelled with
 * a scale number, and an optional filled polygon with a dot on every vertex. All geometry is
 * measured in radiusStep, which is recomputed from the current width and height each time it is
 * read, so the chart rescales with the view. setPolygonData stores one value per axis and
 * invalidates. onDraw draws the rings first and the polygon on top, with vertex values in ring
 * units, so a value of 10 reaches the outermost ring.
 */
package com.cyvalia.common.view.radarcolor

import android.content.Context
import android.content.res.TypedArray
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

class LepRadarColorView(val mContext: Context, var attrs: AttributeSet? = null) :
    View(mContext, attrs) {

    /**
     * The outermost ring's radius is maxLevel * radiusStep, with one step to spare on each side of
     * the view's shorter side.
     */
    private val maxLevel = 10

    /**
     * Example: a 220 by 300 view gives 110 / 11 = 10 px per step, so the rings span radii 10 to
     * 100 and leave 10 px free at the nearer edges.
     */
    private val radiusStep: Float get() = minOf(width, height) / 2f / (maxLevel + 1) //雷达图内部步长

    private val numberOfRings = maxLevel //最大等级

    /**
     * Produces the labels 3, 6, … 30, one per ring from innermost to outermost.
     */
    private val textValues =
        IntArray(numberOfRings) { (it + 1) * 3 } // Numeric values for text drawing

    private val circlePaint: Paint by lazy {
        Paint().apply {
            color = Color.parseColor("#E4EAEE")
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
    }

    private val textPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#B8BBCA")
            textSize = 18f
            textAlign = Paint.Align.CENTER
        }
    }

    private val polygonPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#200C80FB")
            style = Paint.Style.FILL
        }
    }

    private val polygonLinePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#0C80FB")
            style = Paint.Style.STROKE
            strokeWidth = mContext.px(R.dimen.dp_1).toFloat()
        }
    }

    private val polygonPointPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#0C80FB")
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    private var polygonData: List<Float> = listOf()

    init {

        val typedArray: TypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.LepRadarView)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves the origin to the view center so rings, labels and vertices can all use
        // center-relative coordinates.
        canvas.translate(width / 2f, height / 2f)
        for (i in 0 until numberOfRings) {
            val baseRadius = radiusStep
            circlePaint.strokeWidth = mContext.px(R.dimen.dp_1).toFloat()
            val radius = (baseRadius + i * radiusStep).toFloat()
            canvas.drawCircle(0f, 0f, radius, circlePaint)

            // Draw text
            val textY = radius - (circlePaint.strokeWidth / 2) - mContext.px(R.dimen.dp_4)
            canvas.drawText(textValues[i].toString(), 0f, -textY, textPaint)
        }

        if (polygonData.isNotEmpty()) {
            val path = Path().apply {
                // Vertex 0 points straight up. Later vertices sit at 90 + 360/n * i degrees with y
                // negated, so they run counterclockwise on screen; with four values, vertex 1
                // lands left of center at (-v * step, 0).
                moveTo(0f, -polygonData[0] * radiusStep)
                for (i in 1 until polygonData.size) {
                    val angle = Math.toRadians((360f / polygonData.size * i + 90).toDouble())
                    lineTo(
                        (polygonData[i] * radiusStep * cos(angle)).toFloat(),
                        (-polygonData[i] * radiusStep * sin(angle)).toFloat()
                    )
                }
                close()
            }
            // The fill is drawn before the outline so the stroke stays on top of the filled area.
            canvas.drawPath(path, polygonPaint)
            canvas.drawPath(path, polygonLinePaint)

            // The dots reuse the same angle formula; for i = 0 it gives 90 degrees, which matches
            // the path's starting point at the top.
            for (i in polygonData.indices) {
                val angle = Math.toRadians((360f / polygonData.size * i + 90).toDouble())
                canvas.drawCircle(
                    (polygonData[i] * radiusStep * cos(angle)).toFloat(),
                    (-polygonData[i] * radiusStep * sin(angle)).toFloat(),
                    mContext.px(R.dimen.dp_2).toFloat(),
                    polygonPointPaint
                )
            }
        }
    }

    /**
     * Keeps the given list as it is; an empty list leaves only the rings and labels on screen.
     */
    fun setPolygonData(data: List<Float>) {
        this.polygonData = data
        invalidate()
    }
}
