/*
 * A ViewPager whose drag paging can be switched off. When scrollble is false, touch handling and
 * interception both return false without reaching ViewPager, so the pager neither swipes nor takes
 * touches from its children.
 */
package com.cyvalia.common.view.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 可以限制手势翻页的ViewPager：setScrollble(false)后只能通过setCurrentItem翻页
 */
class MyLimitViewPage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollble = true

    fun setScrollble(scrollble: Boolean) {
        this.scrollble = scrollble
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollble && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollble && super.onInterceptTouchEvent(ev)
    }
}
