/*
 * Horizontal scroll view that declines every touch: intercepting returns false so children still
 * receive touches, and onTouchEvent returns false, so it moves only through scrollTo or scrollBy
 * in code.
 */
package com.cyvalia.common.view.scrollview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * 不响应手势的横向ScrollView，只能通过代码scrollTo滚动（用作跟随内容移动的背景）
 */
class NoTouchScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
