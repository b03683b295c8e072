/*
 * EditText for a six-digit numeric code that draws its own row of rounded boxes instead of normal
 * text. Input is limited to 6 characters with a numeric keyboard, the cursor is hidden and the
 * background is transparent. onSelectionChanged pins the selection to the end, so typing only
 * appends and deleting only removes the last digit. onDraw never calls super, so the EditText's
 * own text is not drawn; each character is drawn centered in its own box.
 */
package com.cyvalia.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 验证码输入框：每一位数字画在一个独立的方框里
 */
class MNPasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** 验证码的位数 */
    private val maxLength = 6
    /**
     * Sizes are in dp scaled by density: at density 3 the gap is 30px, the corner radius 18px and
     * the stroke 3px.
     */
    private val density = resources.displayMetrics.density
    private val boxSpace = 10 * density
    private val boxRadius = 6 * density
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        // Assigning filters replaces any filters set from XML.
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
        inputType = InputType.TYPE_CLASS_NUMBER
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = density
        textPaint.textAlign = Paint.Align.CENTER
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // 光标永远在最后
        val len = text?.length ?: 0
        if (selStart != len || selEnd != len) {
            // setSelection calls back into this method, but the selection then equals the length
            // and no further call is made.
            setSelection(len)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val content = text?.toString() ?: ""
        // Example: width 660, no padding, density 3 gives gaps of 5 * 30 = 150, so each box is
        // (660 - 150) / 6 = 85px wide.
        val boxWidth = (width - paddingLeft - paddingRight - boxSpace * (maxLength - 1)) / maxLength
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        textPaint.color = currentTextColor
        textPaint.textSize = textSize
        val fm = textPaint.fontMetrics
        // Ascent is negative, so subtracting half of (ascent + descent) from the middle puts the
        // glyphs' vertical center on the box center.
        val baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2
        for (i in 0 until maxLength) {
            val left = paddingLeft + i * (boxWidth + boxSpace)
            rect.set(left, top, left + boxWidth, bottom)
            // 已输入和正在输入的格子用文字颜色，其余用提示颜色
            borderPaint.color = if (i <= content.length) currentTextColor else currentHintTextColor
            canvas.drawRoundRect(rect, boxRadius, boxRadius, borderPaint)
            if (i < content.length) {
                canvas.drawText(content[i].toString(), rect.centerX(), baseline, textPaint)
            }
        }
    }
}
