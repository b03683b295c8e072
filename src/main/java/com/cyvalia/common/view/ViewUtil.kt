package com.cyvalia.common.view

import android.view.View
import android.view.ViewGroup

/**
 * 设置控件的左边距（start）
 */
fun View.setMarginStart(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.marginStart = margin
    layoutParams = params
}

/**
 * 设置控件的右边距（end）
 */
fun View.setMarginEnd(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.marginEnd = margin
    layoutParams = params
}
