/*
 * Shows a vertical list in which each row is a list of BookUnit items laid out by a horizontal
 * nested MultiCoverBook2ChildAdapter. A tap on a child is forwarded to the one registered
 * ItemOnChildAdapterClickListener with the child adapter, the child index and the outer row index,
 * so the caller can tell which unit in which row was picked and update selection through that
 * child adapter.
 */
package com.cyvalia.book.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.BookUnit
import com.cyvalia.book.R
import com.cyvalia.common.kt.setHorizontalManager

class MultiCoverBook2Adapter(layoutResId: Int) :
        BaseQuickAdapter<List<BookUnit>, BaseViewHolder>(layoutResId) {
    private var itemOnClickListener: ItemOnChildAdapterClickListener? = null
    override fun convert(helper: BaseViewHolder, item: List<BookUnit>) {
        // The row index is read once here and captured by the click lambda below.
        val layoutPosition = helper.bindingAdapterPosition
        val mRecyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
        mRecyclerView.setHorizontalManager(mContext)
        val multiCoverBookChildAdapter1 = MultiCoverBook2ChildAdapter(R.layout.item_multi_cover_book2_child)
        mRecyclerView.adapter = multiCoverBookChildAdapter1
        multiCoverBookChildAdapter1.setNewData(item)
        // Taps before a listener is registered are dropped by the null-safe call.
        multiCoverBookChildAdapter1.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            itemOnClickListener?.ItemOnChildAdapterClickListener(multiCoverBookChildAdapter1, position, layoutPosition)
        }

    }

    fun setItemOnChildAdapterClickListener(itemClickListener: ItemOnChildAdapterClickListener) {
        itemOnClickListener = itemClickListener
    }

    interface ItemOnChildAdapterClickListener {
        fun ItemOnChildAdapterClickListener(childAdapter: MultiCoverBook2ChildAdapter, childPosition: Int, layoutPosition: Int)
    }
}
