/*
 * Binds one BookUnit cover in a horizontal row: the week image is loaded into two image views, and
 * the unit's own selected flag decides which of the two is visible.
 */
package com.cyvalia.book.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.BookUnit
import com.cyvalia.book.R
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty

class MultiCoverBook2ChildAdapter(layoutResId: Int) :
        SelectAdapter<BookUnit, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookUnit, isSelect: Boolean) {
        val imageView = helper.getView<ImageView>(R.id.ivBookImg)
        val imageView2 = helper.getView<ImageView>(R.id.ivBookImg2)
        // The lock icon shows only when free is exactly the string "0"; a null or empty value
        // hides it.
        helper.setGone(R.id.ivLock, item.free.isNotNullOrEmpty() && item.free == "0")
        Glide.with(mContext).load(item.weekImgUrl).into(imageView)
        Glide.with(mContext).load(item.weekImgUrl).into(imageView2)
        if (item.selected) {
            imageView.visibility = View.VISIBLE
            imageView2.visibility = View.GONE
        } else {
            imageView.visibility = View.GONE
            imageView2.visibility = View.VISIBLE
        }
    }
}
