/*
 * Stacks the pages to the right of the current one underneath it. Each is pulled back to the
 * current spot, shrunk by 5% per step and lowered. Pages at least three steps back and pages fully
 * off to the left are hidden.
 */
package com.cyvalia.common.view.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 卡片堆叠效果：后面的页面叠在当前页的下面，越往后越小；当前页向左滑走后露出下一张
 * （需要 setPageTransformer(true, ...)，让前面的页面画在上面）
 */
class StackTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        if (position <= 0f) {
            // 当前页和已经滑走的页面跟着手指移动
            view.translationX = 0f
            view.translationY = 0f
            view.scaleX = 1f
            view.scaleY = 1f
            // Position -1 or less means the page has fully left the screen.
            view.alpha = if (position <= -1f) 0f else 1f
        } else {
            // 后面的页面抵消默认移动，叠在当前页下面并逐渐缩小
            view.translationX = -view.width * position
            // At position 2 the scale is 0.9. The floor keeps the scale from going negative beyond
            // position 20.
            val scale = (1f - SCALE_STEP * position).coerceAtLeast(0f)
            view.scaleX = scale
            view.scaleY = scale
            // With the default center pivot, scaling moves the bottom edge up by height × (1 -
            // scale) / 2. Shifting down by the same amount keeps the bottom edge aligned, for
            // example 50 px for a 1000 px page at scale 0.9.
            view.translationY = view.height * (1f - scale) / 2
            view.alpha = if (position >= MAX_VISIBLE) 0f else 1f
        }
    }

    companion object {
        /** 每往后一张缩小的比例 */
        private const val SCALE_STEP = 0.05f

        /** 最多能看到的叠放张数 */
        private const val MAX_VISIBLE = 3f
    }
}
