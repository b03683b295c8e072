/*
 * Binds draggable text chips. Every touch on a chip's TextView goes to the host's listener with
 * the row's current position. The parent is kept from taking over the gesture until it ends.
 */
package com.cyvalia.lesson.adapter.eva

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TextViewInfo
import com.cyvalia.lesson.R

class Eva2222BAdapter(
        layoutId: Int,
        val listener: OnDragItemOnTouchListener,
        val rv: RecyclerView
) :
        BaseQuickAdapter<TextViewInfo, BaseViewHolder>(layoutId) {


    interface OnDragItemOnTouchListener {
        fun DragItemOnTouchListener(index: Int, view: View, event: MotionEvent)
    }

    override fun convert(helper: BaseViewHolder, item: TextViewInfo) {

        val tvQt2222ItemText = helper.getView<TextView>(R.id.tvQt2222ItemText)
        tvQt2222ItemText.text = item.text
        tvQt2222ItemText.setOnTouchListener { view, event ->
            listener.DragItemOnTouchListener(helper.layoutPosition, view, event)
            var action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // On down, ancestors such as the RecyclerView are told not to intercept, so a
                    // drag is not taken over as a scroll. Up or cancel lifts that block.
                    tvQt2222ItemText.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    tvQt2222ItemText.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning true consumes the whole gesture.
            true
        }
    }


}
