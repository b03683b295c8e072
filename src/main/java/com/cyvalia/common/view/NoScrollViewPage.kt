/*
 * ViewPager whose swipe paging can be turned off with setNoScroll. While it is off, both
 * onInterceptTouchEvent and onTouchEvent return false, so the pager neither takes touches from its
 * children nor pages on a swipe. setCurrentItem still changes pages.
 */
package com.cyvalia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 可以禁止左右滑动的ViewPager
 */
class NoScrollViewPage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * true：禁止手势滑动，只能通过setCurrentItem切换
     */
    private var noScroll = false

    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves touches that the children do not consume to the parent views.
        return if (noScroll) false else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Not intercepting lets the child pages receive every touch while paging is off.
        return if (noScroll) false else super.onInterceptTouchEvent(ev)
    }
}
