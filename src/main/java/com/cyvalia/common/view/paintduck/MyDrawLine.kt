/*
 * Draws straight connecting lines between pairs of points given as LinesItem records, one segment
 * per record. setDataInfo stores the list and mode flag and requests a redraw. onDraw then takes
 * each record's option coordinates as the start and its answer coordinates as the end, picking an
 * alternate answer anchor in image mode. It colors each segment by the option's example flag. A
 * single Paint, configured once at construction, is shared and recolored for every segment.
 */
package com.cyvalia.common.view.paintduck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.cyvalia.api.entity.lesson.question.LinesItem

class MyDrawLine : View {

    private var mContext: Context? = null

    private var mPaint: Paint? = null

    /**
     * Stays null until setDataInfo is first called; until then onDraw returns without drawing
     * anything.
     */
    private var listLine: List<LinesItem>? = null

    private var isImg: Boolean = false

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        mContext = context
        init()
    }

    /**
     * Replaces the list reference and mode flag, then invalidates so onDraw repaints with the new
     * data; isShowImg defaults to false, so callers that omit it always get plain answer end
     * points.
     */
    fun setDataInfo(dataLine: List<LinesItem>, isShowImg: Boolean = false) {
        listLine = dataLine
        isImg = isShowImg
        invalidate()
    }


    /**
     * Shared by all three constructors; the paint draws 9-pixel, square-capped, anti-aliased
     * strokes, and its color is left for onDraw to set per segment.
     */
    private fun init() {
        //初始化paint 笔刷
        mPaint = Paint(Paint.DITHER_FLAG)
        mPaint?.isAntiAlias = true
        mPaint?.strokeCap = Paint.Cap.SQUARE
        mPaint?.strokeWidth = 9f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        listLine ?: return
        for (itemLine in listLine!!) {
            // Records missing either coordinate array are skipped rather than drawn; in both
            // arrays index 0 is x and index 1 is y.
            if (null == itemLine.optionItem?.loactions || null == itemLine.answerItem?.loactions) continue
            val startX = itemLine.optionItem?.loactions!![0].toFloat()
            val startY = itemLine.optionItem?.loactions!![1].toFloat()

            // In image mode, odd option indexes end at the answer's own anchor point
            val endX = if (isImg) {
                if ((itemLine.optionIndex) % 2 == 0) {
                    itemLine.answerItem?.loactions!![0].toFloat()
                } else {
                    itemLine.answerItem?.loactionsAnswer!![0].toFloat()
                }
            } else {
                itemLine.answerItem?.loactions!![0].toFloat()
            }
            val endY = if (isImg) {
                if ((itemLine.optionIndex) % 2 == 0) {
                    itemLine.answerItem?.loactions!![1].toFloat()
                } else {
                    itemLine.answerItem?.loactionsAnswer!![1].toFloat()
                }
            } else {
                itemLine.answerItem?.loactions!![1].toFloat()
            }

            // The color is set before every drawLine because one paint is shared across all
            // segments and would otherwise keep the previous segment's color.
            if (itemLine.optionItem?.example!!) {
                mPaint?.color = Color.parseColor("#ff9a22")
            } else {
                mPaint?.color = Color.parseColor("#afd7f3")
            }
            if (null != itemLine.optionItem?.loactions && null != itemLine.answerItem?.loactions) {
                canvas.drawLine(startX, startY, endX, endY, mPaint!!)
            }
        }
    }


}
