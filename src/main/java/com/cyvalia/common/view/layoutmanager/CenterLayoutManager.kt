package com.cyvalia.common.view.layoutmanager

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * smoothScrollToPosition时把目标项滚到列表中间的LinearLayoutManager。
 * setScroll(false)时不能用手拖动，只能由代码滚动
 */
class CenterLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private var isScroll = true

    fun setScroll(scroll: Boolean) {
        this.isScroll = scroll
    }

    override fun canScrollHorizontally(): Boolean = isScroll && super.canScrollHorizontally()

    override fun canScrollVertically(): Boolean = isScroll && super.canScrollVertically()

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        val scroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * 目标项的中心对准列表的中心
         */
        override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int
        ): Int {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        // 滚动过程中可能已经setScroll(false)，这里按方向计算，不受手势开关影响
        override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
            if (orientation != RecyclerView.HORIZONTAL) return 0
            val params = view.layoutParams as RecyclerView.LayoutParams
            val left = getDecoratedLeft(view) - params.leftMargin
            val right = getDecoratedRight(view) + params.rightMargin
            return calculateDtToFit(left, right, paddingLeft, width - paddingRight, snapPreference)
        }

        override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
            if (orientation != RecyclerView.VERTICAL) return 0
            val params = view.layoutParams as RecyclerView.LayoutParams
            val top = getDecoratedTop(view) - params.topMargin
            val bottom = getDecoratedBottom(view) + params.bottomMargin
            return calculateDtToFit(top, bottom, paddingTop, height - paddingBottom, snapPreference)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 100f / displayMetrics.densityDpi
        }
    }
}
