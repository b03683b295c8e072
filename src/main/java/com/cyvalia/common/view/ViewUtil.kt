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

/**
 * 设置控件的上边距
 */
fun View.setMarginTop(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.topMargin = margin
    layoutParams = params
}

/**
 * 设置控件的下边距
 */
fun View.setMarginBottom(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.bottomMargin = margin
    layoutParams = params
}

/**
 * 设置控件的四个边距，没有传的边保持原来的值
 */
fun View.setMargins(
    left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}

/**
 * 设置控件的宽度（px）
 */
fun View.setWidth(width: Int) {
    val params = layoutParams ?: return
    params.width = width
    layoutParams = params
}
