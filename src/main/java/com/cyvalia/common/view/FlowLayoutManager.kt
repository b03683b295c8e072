/*
 * RecyclerView LayoutManager that places items left to right, wraps them into rows, and scrolls
 * vertically by moving the laid-out children. Each layout pass measures and attaches every item,
 * not only the visible ones, and records the total content height. Scrolling clamps verticalOffset
 * to that height and shifts the children by the amount consumed. Layout subtracts verticalOffset
 * from each row's y, so positions stay correct after a relayout.
 */
package com.cyvalia.common.view

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * 流式布局：子项从左到右依次排列，一行放不下就换到下一行，可以竖直滚动
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    /** 竖直方向已经滚动的距离 */
    private var verticalOffset = 0

    /** 所有子项排好后的总高度 */
    private var totalHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Lets RecyclerView run a layout pass to measure itself when its height is wrap_content.
     */
    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            // With no items, the views are scrapped and the scroll state is reset, so a later
            // refill starts at the top.
            detachAndScrapAttachedViews(recycler)
            verticalOffset = 0
            totalHeight = 0
            return
        }
        // Pre-layout for predictive animations is skipped, and the views are left as they are.
        if (state.isPreLayout) return
        detachAndScrapAttachedViews(recycler)

        val left = paddingLeft
        val right = width - paddingRight
        var curX = left
        var curY = paddingTop
        var lineHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin
            // 当前行放不下时换行
            if (curX + w > right && curX > left) {
                curX = left
                curY += lineHeight
                lineHeight = 0
            }
            // Example: a row at curY 200 with verticalOffset 120 is drawn with its top at 80.
            layoutDecoratedWithMargins(
                child, curX, curY - verticalOffset, curX + w, curY + h - verticalOffset
            )
            curX += w
            lineHeight = max(lineHeight, h)
        }
        // The last row's height must be added, because lineHeight is added to curY only when a row
        // wraps.
        totalHeight = curY + lineHeight + paddingBottom
        // 数据变少后，避免滚动距离超出内容
        val maxOffset = max(0, totalHeight - height)
        if (verticalOffset > maxOffset) {
            val fix = verticalOffset - maxOffset
            verticalOffset = maxOffset
            offsetChildrenVertical(fix)
        }
    }

    override fun canScrollVertically(): Boolean = true

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // Nothing to move, so nothing is consumed.
        if (childCount == 0 || dy == 0) return 0
        val maxOffset = max(0, totalHeight - height)
        // Clamps to [0, maxOffset]. With offset 250, maxOffset 300 and dy 100, the target is 300
        // and 50 is consumed. Returning less than dy tells RecyclerView that the edge has been
        // reached.
        val target = min(max(verticalOffset + dy, 0), maxOffset)
        val consumed = target - verticalOffset
        verticalOffset = target
        offsetChildrenVertical(-consumed)
        return consumed
    }

}
