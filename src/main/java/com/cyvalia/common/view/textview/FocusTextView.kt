/*
 * Reports itself focused at all times, because a TextView's marquee only scrolls while the view
 * counts as focused or selected.
 */
package com.cyvalia.common.view.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 一直处于获取焦点状态的TextView，用于跑马灯效果
 */
class FocusTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun isFocused(): Boolean {
        return true
    }
}
