/*
 * Binds one BookUnit row as a label showing its first title, coloured white when selected and dark
 * grey otherwise. The row container is tagged with position and item before the shared listener is
 * attached.
 */
package com.cyvalia.lesson.adapter.eartrain

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.BookUnit
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class EarTrain4SelectAdapter (val listener: View.OnClickListener, var apiUrl:Int = 17, layout: Int): SelectAdapter<BookUnit, BaseViewHolder>(layout) {

    override fun convert(helper: BaseViewHolder, item: BookUnit, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setGone(R.id.iv_select, false)

        // The tags and the listener sit on the same container view, so the view passed to the
        // click callback is the one carrying the tags.
        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<TextView>(R.id.tv_name).apply {
            text = item.firstTitle
            setTextColor(Color.parseColor(if (isSelect) "#ffffff" else "#333333"))
        }

    }
}
