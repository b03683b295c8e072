/*
 * Adds View extensions that ignore quick repeat taps: each click makes the view unclickable, runs
 * the handler, then restores clickability after a delay.
 */
package com.cyvalia.common.tool.singleclick

import android.view.View

/**
 * 获取扩展方法：防止短时间重复点击
 */
fun View.setOnSingleClickListener(onClick: () -> Unit, delayMillis: Long = 300) {
    setOnClickListener {
        this.isClickable = false
        onClick()
        // Clickability returns only after delayMillis, 300 ms by default.
        this.postDelayed({
            this.isClickable = true
        }, delayMillis)
    }
}

/**
 * 获取扩展方法：防止短时间重复点击
 */
fun View.setOnSingleClickListener(
    listener: View.OnClickListener,
    delayMillis: Long = 300
) {
    setOnClickListener { view ->
        this.isClickable = false
        listener.onClick(this)
        this.postDelayed({
            this.isClickable = true
        }, delayMillis)
    }
}
