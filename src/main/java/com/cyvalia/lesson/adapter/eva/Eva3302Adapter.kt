/*
 * Shows draggable text cards and forwards every touch on a card, together with its row position,
 * to an OnDragItemOnTouchListener. When resultList is given and setShowBg(true) has been called,
 * each non-empty card is coloured by comparing its answerId with the expected id at the same
 * position. A match gives green, a mismatch gives yellow, and answerId 0 gives neutral.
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

/**
 * 3302
 * 重写touch事件
 */
class Eva3302Adapter
constructor(
    layoutId: Int,
    val listener: OnDragItemOnTouchListener,
    val rv: RecyclerView,
    val resultList: List<Long>?
): BaseQuickAdapter<TextViewInfo, BaseViewHolder>(layoutId) {

    // 是否显示标准答案（答对的卡片显示绿色背景，答错的卡片显示黄色背景）
    private var showBg = false

    override fun convert(helper: BaseViewHolder, item: TextViewInfo) {
        val tvQt3302ItemText = helper.getView<TextView>(R.id.tvQt3302ItemText)
        tvQt3302ItemText.text = item.text
        tvQt3302ItemText.setOnTouchListener { v, event ->
            listener.DragItemOnTouchListener(helper.layoutPosition, v, event)
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                }
                MotionEvent.ACTION_DOWN -> {
                    // On touch down the parent is told not to intercept, so the RecyclerView does
                    // not take the drag over as a scroll; up or cancel hands interception back.
                    tvQt3302ItemText.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                    tvQt3302ItemText.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning true consumes every event, so the card gets no standard click handling.
            true
        }
        resultList?.let {
            // Rows at or beyond the end of resultList, and every row when resultList is null, keep
            // whatever background the recycled view last had.
            if(helper.layoutPosition < it.size) {
                if(item.text == "") {
                    tvQt3302ItemText.setBackgroundResource(R.drawable.rectangle_so_d9_r6)
                } else {
                    if(!showBg) {
                        // 没有收到返回结果，还原默认颜色
                        tvQt3302ItemText.setBackgroundResource(R.drawable.rectangle_so_d9_r6)
                    } else {
                        // 收到返回结果
                        if(item.answerId == 0L) {
                            // 拖拽到原始位置
                            tvQt3302ItemText.setBackgroundResource(R.drawable.rectangle_so_d9_r6)
                        } else {
                            if(item.answerId == it[helper.layoutPosition]) {
                                // 答对,绿色背景
                                tvQt3302ItemText.setBackgroundResource(R.drawable.rectangle_so_0fd068_r6)
                            } else if(item.answerId != it[helper.layoutPosition]) {
                                // 答错,黄色背景
                                tvQt3302ItemText.setBackgroundResource(R.drawable.rectangle_so_ffcc3e_r6)
                            }
                        }
                    }
                }
            }
        }
    }

    // Redraws every row, because the colours depend on this flag rather than on the item data.
    fun setShowBg(isShow: Boolean) {
        this.showBg = isShow
        notifyDataSetChanged()
    }

    interface OnDragItemOnTouchListener {
        fun DragItemOnTouchListener(position: Int, v: View, event: MotionEvent)
    }
}
