package com.cyvalia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * 滑块验证用的SeekBar：只有按在滑块上才能拖动，点击轨道不会让滑块跳过去
 */
class VerificationSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val bounds = thumb?.bounds ?: return false
            // 滑块的位置要加上左边的padding，再留出一点触摸余量
            val left = bounds.left + paddingLeft - thumbOffset
            val right = bounds.right + paddingLeft - thumbOffset
            val slop = bounds.width() / 2
            if (event.x < left - slop || event.x > right + slop) {
                return false
            }
        }
        return super.onTouchEvent(event)
    }
}
