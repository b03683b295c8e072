/*
 * Lays out every adapter item left to right in rows, wrapping to a new row when an item would pass
 * the right padding edge. Each layout pass scraps the attached views and places all items again
 * from the top, tracking the row's x position, its top and its tallest item.
 */
package com.cyvalia.lesson.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动换行的布局管理器：子项从左到右排列，一行放不下时换到下一行
 */
public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {

    public AutoLineFeedLayoutManager() {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views go to scrap first, so each pass starts from an empty layout.
        detachAndScrapAttachedViews(recycler);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int curLineWidth = left;   // 当前行已用到的横坐标
        int curLineTop = getPaddingTop();  // 当前行的顶部
        int lineMaxHeight = 0;     // 当前行最高的子项

        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;

            // 放不下就换行；行首的子项即使超宽也留在本行
            if (curLineWidth + width > right && curLineWidth > left) {
                // The next row starts below the tallest item of the row just finished.
                curLineTop += lineMaxHeight;
                curLineWidth = left;
                lineMaxHeight = 0;
            }
            // Margins sit inside the item's slot, so the view itself is placed between them.
            layoutDecorated(view,
                    curLineWidth + lp.leftMargin,
                    curLineTop + lp.topMargin,
                    curLineWidth + width - lp.rightMargin,
                    curLineTop + height - lp.bottomMargin);
            curLineWidth += width;
            lineMaxHeight = Math.max(lineMaxHeight, height);
        }
    }
}
