/*
 * Binds each lesson bean of a book as a card showing its name and tag, a background picked from
 * book.apiUrl, and a nested list of its children shown by ReadingFutureChildAdapter. Only item
 * type 0 is registered, and it uses item_rf_1. A tap on a child is forwarded to the listener set
 * through setItemOnChildAdapterClickListener, along with the child adapter, the parent bean and
 * two positions. If no listener is set, taps do nothing.
 */
package com.cyvalia.book.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R
import com.cyvalia.common.kt.setGridManager

class ReadingFutureAdapter(val book: MyBook) : BaseMultiItemQuickAdapter<ODApiOsLessonOutBean,
        BaseViewHolder>(null) {

    /**
     * Stays null until the setter is called, and the click lambda uses a null-checked call on it.
     */
    private var itemOnClickListener: ItemOnChildAdapterClickListener? = null

    interface ItemOnChildAdapterClickListener {
        fun ItemOnChildAdapterClickListener(
            childAdapter: ReadingFutureChildAdapter,
            item: ODApiOsLessonOutBean,
            childPosition: Int,
            layoutPosition: Int
        )
    }

    fun setItemOnChildAdapterClickListener(itemClickListener: ItemOnChildAdapterClickListener) {
        itemOnClickListener = itemClickListener
    }

    init {
        addItemType(0, R.layout.item_rf_1)
    }

    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        // Captured when the row is bound and reused by the click lambda, not read again at tap
        // time.
        val layoutPosition = helper.bindingAdapterPosition
        helper.setText(R.id.tv_week, item.cnName)
            .setText(R.id.tv_subject, item.tag)
            .setImageResource(
                R.id.iv_bg, when (book.apiUrl) {
                    // Only 30, 31, 32 and 35 have their own backgrounds; any other value uses the
                    // first one.
                    30 -> R.drawable.ic_rf_unit_bg_1
                    31 -> R.drawable.ic_rf_unit_bg_2
                    32 -> R.drawable.ic_rf_unit_bg_3
                    35 -> R.drawable.ic_rf_unit_bg_4
                    else -> R.drawable.ic_rf_unit_bg_1
                }
            )

        val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.setGridManager(mContext, 3, 0)
        // A new child adapter is created on every bind, so a recycled card shows only the current
        // bean's children.
        val childAdapter = ReadingFutureChildAdapter(
            book,
            R.layout.item_oxford_discover_child
        )
        recyclerView.adapter = childAdapter
        childAdapter.setNewData(item.children)
        // A recycled RecyclerView keeps its decorations across binds, so without this check each
        // bind would stack another dp_5 of spacing. Each child gets dp_5 on the left and right,
        // which leaves twice that between neighbours.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    parent.getChildPosition(view)
                    outRect.left = mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_5).toInt()
                    outRect.right = mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_5).toInt()
                }
            })
        }
        // The row position captured at bind and the tapped child's position are passed in that
        // order.
        childAdapter.setOnItemClickListener { adapter, view, position ->
            itemOnClickListener?.ItemOnChildAdapterClickListener(
                childAdapter,
                item, layoutPosition, position
            )
        }
    }

}
