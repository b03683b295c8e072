/*
 * FrameLayout that paints a white rounded rectangle with a soft drop shadow behind each visible
 * child. The constructor widens the padding on every side by the shadow radius so that the shadow
 * fits inside the container. dispatchDraw paints all the shadows first and then lets the children
 * draw on top.
 */
package com.cyvalia.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 带阴影的容器：在子控件的后面画一圈圆角阴影
 */
class ShadowContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val shadowRadius = 8 * density
    private val cornerRadius = 8 * density
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.color = Color.WHITE
        // The blur radius is 8dp, the shadow is offset 2dp downward, and its color is black at
        // alpha 0x33, about 20%.
        shadowPaint.setShadowLayer(shadowRadius, 0f, density * 2, Color.parseColor("#33000000"))
        // 阴影需要软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)
        val pad = shadowRadius.toInt()
        // Added to any padding from XML in the constructor. A later setPadding call replaces the
        // extra space. Example: at density 3, each side gains 24px.
        setPadding(
            paddingLeft + pad, paddingTop + pad,
            paddingRight + pad, paddingBottom + pad
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // 阴影画在子控件的区域后面
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != VISIBLE) continue
            // The rectangle is the child's own frame, without margins. The white fill sits under
            // the child and shows only where the child is transparent.
            rect.set(
                child.left.toFloat(), child.top.toFloat(),
                child.right.toFloat(), child.bottom.toFloat()
            )
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint)
        }
        // Drawing the children after the shadows keeps each child above its own shadow.
        super.dispatchDraw(canvas)
    }
}
