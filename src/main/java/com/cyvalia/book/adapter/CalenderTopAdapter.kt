/*
 * Puts each weekday label string straight into the tvWeek text view; the caller supplies the item
 * layout and the list.
 */
package com.cyvalia.book.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.book.R

/**
 * 日历顶部的星期栏，每格显示一个星期名
 */
class CalenderTopAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tvWeek, item)
    }
}
