/*
 * Binds the right-hand list of drag targets, where each row shows an image and a text. Example
 * rows show their fixed text in orange and ignore touch. Other rows show the dragged-in text in
 * dark grey and forward touch events to the host listener.
 */
package com.cyvalia.lesson.adapter.eva

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TextViewInfo
import com.cyvalia.lesson.R

class Eva2226RAdapter(layoutResId: Int, val listener: OnDragItemOnTouchListener) :
        BaseQuickAdapter<TextViewInfo, BaseViewHolder>(layoutResId) {


    interface OnDragItemOnTouchListener {
        fun DragItemOnTouchListener(index: Int, view: View, event: MotionEvent)
    }

    override fun convert(helper: BaseViewHolder, item: TextViewInfo) {

        val tvQt2226RItemText = helper.getView<TextView>(R.id.tvQt2226RItemText)
        val ivQt2226RItemImg = helper.getView<ImageView>(R.id.ivQt2226RItemImg)
        // The default image is shown while loading and when the load fails.
        Glide.with(mContext)
                .load(item.subImageUrl)
                .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .error(com.cyvalia.common.R.drawable.ic_default_img)
                .into(ivQt2226RItemImg)
        if (item.isExample) {
            tvQt2226RItemText.text = item.text
            tvQt2226RItemText.setTextColor(Color.parseColor("#ff6f0e"))
            // Clearing the listener matters because a recycled view may still hold the drag
            // listener of a non-example row.
            tvQt2226RItemText.setOnTouchListener(null)
        } else {
            tvQt2226RItemText.text = item.dragText
            tvQt2226RItemText.setTextColor(Color.parseColor("#333333"))
            tvQt2226RItemText.setOnTouchListener { view, event ->
                listener.DragItemOnTouchListener(helper.layoutPosition, view, event)
                var action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        tvQt2226RItemText.parent.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        tvQt2226RItemText.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                true
            }
        }
    }
}
