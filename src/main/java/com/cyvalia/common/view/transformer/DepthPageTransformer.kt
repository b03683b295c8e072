/*
 * Maps a page's position relative to the centered page (-1 left, 0 current, 1 right) onto alpha,
 * translation and scale. The outgoing page slides normally, while the incoming page stays in place
 * behind it, fading in and growing from 75% to full size.
 */
package com.cyvalia.common.view.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * 翻页效果：向左滑出的页面正常移动，右边进入的页面从后面放大、淡入
 */
class DepthPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        when {
            position < -1 -> {
                // 已经完全移出左边
                view.alpha = 0f
            }
            position <= 0 -> {
                // 当前页向左滑出，使用默认的移动
                view.alpha = 1f
                // Views pass through every branch as they move, so values set by the incoming-page
                // branch must be reset here.
                view.translationX = 0f
                view.scaleX = 1f
                view.scaleY = 1f
            }
            position <= 1 -> {
                // 下一页：淡入，并抵消默认的移动，停在原地从小放大
                view.alpha = 1 - position
                // This cancels the pager's own horizontal offset. With width 1000 and position
                // 0.4, translationX is -400, so the page stays put.
                view.translationX = pageWidth * -position
                // At position 0.4 the scale is 0.75 + 0.25 × 0.6 = 0.9 and the alpha is 0.6.
                val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }
            else -> {
                // 还在右边看不到的页面
                view.alpha = 0f
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
