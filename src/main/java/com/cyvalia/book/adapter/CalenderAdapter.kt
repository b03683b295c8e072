/*
 * Binds one calendar day per cell from a CalendarBookBean.ReaderBean, with SelectAdapter supplying
 * whether the cell is selected. Days numbered 0 hide their background view and bind nothing else.
 * Each shown cell stores its position and item as tags on the background FrameLayout and hands
 * taps to the shared listener.
 */
package com.cyvalia.book.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.CalendarBookBean
import com.cyvalia.book.R
import com.cyvalia.common.adapter.base.SelectAdapter

class CalenderAdapter(layoutResId: Int, val listener: View.OnClickListener) :
    SelectAdapter<CalendarBookBean.ReaderBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: CalendarBookBean.ReaderBean, isSelect: Boolean) {
        // moduleDate 0 marks an empty cell: setGone with false hides the background, and the early
        // return leaves the rest of the holder as it was.
        if (item.moduleDate == 0){

            helper.setGone(R.id.baseViewBG,false)
            return
        }

        // Shown days must make the background visible again, because a recycled holder may have
        // been hidden by an empty day.
        helper.setGone(R.id.baseViewBG,true)
        val position = helper.layoutPosition
        val flayout = helper.getView<FrameLayout>(R.id.baseViewBG)
        val tvday = helper.getView<TextView>(R.id.tvDay)
        val tvStory = helper.getView<TextView>(R.id.tvStory)
        helper.setText(R.id.tvDay, "${item.moduleDate}").setText(R.id.tvStory, "Story ${item.moduleDate}")
            .setGone(R.id.ivReading, item.isReading)

        // Both branches set all three views, so a recycled cell never keeps the other state's
        // backgrounds or text colour.
        if (isSelect){

            flayout.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_so_ff7eob_4)
            tvday.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_so_ffffff_2)
            tvStory.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_white))


        } else{
            flayout.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_so_ffffff_2)
            tvday.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_so_fff5bd_2)
            tvStory.setTextColor(mContext.resources.getColor(com.cyvalia.common.R.color.color_black))
        }

        // The listener receives only the view, so the position and item travel as tags under the
        // common position and pojo ids.
        flayout.setTag(com.cyvalia.common.R.id.position, position)
        flayout.setTag(com.cyvalia.common.R.id.pojo, item)
        flayout.setOnClickListener(listener)
    }
}
