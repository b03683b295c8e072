package com.cyvalia.common.view.edittext.verification

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 分格输入框：每个字符一个方格，格数由 setContentNumber 设定；
 * 每次输入变化回调 onInputChanged，填满全部方格时回调 onInputFinished
 */
class VerificationCodeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var contentNumber = 4
    private var onInputListener: OnInputListener? = null
    private val gap = 8 * resources.displayMetrics.density
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val box = RectF()

    init {
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
        setContentNumber(contentNumber)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                onInputListener?.onInputChanged(text)
                if (text.length == contentNumber) onInputListener?.onInputFinished(text)
                invalidate()
            }
        })
    }

    /** 方格数，也是可输入的最多字符数 */
    fun setContentNumber(number: Int) {
        contentNumber = number
        filters = arrayOf(InputFilter.LengthFilter(number))
        invalidate()
    }

    fun setOnInputListener(listener: OnInputListener) {
        onInputListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        if (contentNumber <= 0) return
        val text = text?.toString() ?: ""
        val cell = (width - gap * (contentNumber - 1)) / contentNumber
        textPaint.textSize = textSize
        textPaint.color = currentTextColor
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        for (i in 0 until contentNumber) {
            val left = i * (cell + gap)
            box.set(left + 1, 1f, left + cell - 1, height - 1f)
            // 当前要输入的格子高亮
            boxPaint.color = if (i == text.length && isFocused) Color.parseColor("#FF6F0E") else Color.parseColor("#D9D9D9")
            canvas.drawRoundRect(box, 8f, 8f, boxPaint)
            if (i < text.length) canvas.drawText(text[i].toString(), left + cell / 2f, baseline, textPaint)
        }
    }
}
