/*
 * Gives text an outline by drawing it twice: a second TextView (borderText) with a STROKE paint in
 * the stroke colour is drawn first, and the normal text on top. The second view is never added to
 * the hierarchy, so this view forwards layout params, gravity, measuring, layout and drawing to it
 * by hand. Each onMeasure copies the text, size and typeface across unless setStrokeText has given
 * the outline its own text.
 */
package com.cyvalia.common.view.textview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.cyvalia.common.R

/**
 * 描边文字：在文字下面再画一层同样内容的描边文字
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * 画描边的TextView，父类构造时会调用被重写的方法，所以这里可能为空
     */
    private var borderText: AppCompatTextView? = null

    /**
     * 是否单独设置了描边层的文字
     */
    private var customStrokeText = false

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)
        val strokeColor = arr.getColor(R.styleable.StrokeTextView_stvStrokeColor, Color.WHITE)
        val strokeWidth = arr.getDimension(
            R.styleable.StrokeTextView_stvStrokeWidth, 3 * resources.displayMetrics.density
        )
        arr.recycle()
        // Built from the same attrs, so it starts with the XML text and size; the stroke paint
        // settings come afterwards.
        borderText = AppCompatTextView(context, attrs, defStyleAttr).apply {
            paint.strokeWidth = strokeWidth
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            setTextColor(strokeColor)
            gravity = this@StrokeTextView.gravity
        }
    }

    /**
     * 描边颜色，例如"#ff8400"，为空或格式不对时不改变
     */
    fun setStrokeColor(color: String?) {
        // Null or empty input is ignored, and so is any string Color.parseColor rejects; "#ff8400"
        // is accepted.
        if (TextUtils.isEmpty(color)) return
        try {
            borderText?.setTextColor(Color.parseColor(color))
        } catch (e: IllegalArgumentException) {
            return
        }
        invalidate()
    }

    /**
     * 描边层的文字
     */
    fun setStrokeText(text: CharSequence?) {
        // Passing null hands the outline back to the main text on the next measure.
        customStrokeText = text != null
        borderText?.text = text
        requestLayout()
        invalidate()
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        borderText?.layoutParams = params
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        borderText?.gravity = gravity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val border = borderText
        if (border != null) {
            // 描边层跟随字号，未单独设置描边文字时也跟随文字内容
            if (!customStrokeText && !TextUtils.equals(border.text, text)) {
                border.text = text
            }
            if (border.textSize != textSize) {
                // Sets the paint size directly in pixels, because textSize is already in pixels
                // and setTextSize would treat the value as sp.
                border.paint.textSize = textSize
            }
            border.typeface = typeface
            // Measured with the same specs so both layers wrap and align the text alike.
            border.measure(widthMeasureSpec, heightMeasureSpec)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Gives the outline view the same size; its draw call then paints from this canvas's
        // origin, so both layers line up.
        borderText?.layout(left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas) {
        // 先画描边，再画文字
        borderText?.draw(canvas)
        super.onDraw(canvas)
    }
}
