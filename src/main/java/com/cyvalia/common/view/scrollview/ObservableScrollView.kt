/*
 * Horizontal scroll view that passes each change of scroll offset to one optional listener,
 * together with itself and the new and old offsets.
 */
package com.cyvalia.common.view.scrollview

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * 可以监听滚动位置的横向ScrollView
 */
class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(scrollViewListener: ScrollViewListener?) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // Called after the base class has updated its state, for drags, flings and scrollTo alike;
        // with no listener set the change is simply not reported.
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }

    fun interface ScrollViewListener {
        fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
    }
}
