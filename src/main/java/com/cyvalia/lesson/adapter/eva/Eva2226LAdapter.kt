/*
 * Binds the left-hand list of draggable text chips. Each chip forwards all its touch events, with
 * the row's current position, to the host listener.
 */
package com.cyvalia.lesson.adapter.eva

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TextViewInfo
import com.cyvalia.lesson.R

class Eva2226LAdapter(layoutResId: Int, val listener: OnDragItemOnTouchListener) :
        BaseQuickAdapter<TextViewInfo, BaseViewHolder>(layoutResId) {


    interface OnDragItemOnTouchListener {
        fun DragItemOnTouchListener(index: Int, view: View, event: MotionEvent)
    }

    override fun convert(helper: BaseViewHolder, item: TextViewInfo) {

        val tvQt2226LItemText = helper.getView<TextView>(R.id.tvQt2226LItemText)
        tvQt2226LItemText.text = item.text

        tvQt2226LItemText.setOnTouchListener { view, event ->
            listener.DragItemOnTouchListener(helper.layoutPosition, view, event)
            var action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // While a finger is down the parent may not intercept, so the drag is not
                    // turned into a scroll. The block is cleared on up or cancel, and returning
                    // true consumes the gesture.
                    tvQt2226LItemText.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    tvQt2226LItemText.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            true
        }
    }
}
