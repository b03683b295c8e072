/*
 * Draws a 1 dp rule under every laid-out line of text, after the normal text drawing. Each rule
 * spans only that line's own left-to-right extent and uses the view's current text color.
 */
package com.cyvalia.common.view.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 每一行文字下面都画一条横线（像作业本上的横线）
 */
class UnderLineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke width is one density unit in pixels, which is 1 dp (3 px on a density-3
        // screen).
        strokeWidth = resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The layout is null before the first measure, so there are no lines to underline yet.
        val layout = layout ?: return
        // The color is read on every draw so the rule follows setTextColor and color-state
        // changes.
        linePaint.color = currentTextColor
        val gap = 2 * resources.displayMetrics.density
        for (i in 0 until layout.lineCount) {
            // 线画在这一行文字的下方
            val y = totalPaddingTop + layout.getLineBaseline(i) + layout.paint.descent() / 2 + gap
            // getLineLeft and getLineRight are also in layout coordinates and need the left
            // padding added. A short line therefore gets a short rule.
            val startX = totalPaddingLeft + layout.getLineLeft(i)
            val endX = totalPaddingLeft + layout.getLineRight(i)
            canvas.drawLine(startX, y, endX, y, linePaint)
        }
    }
}
