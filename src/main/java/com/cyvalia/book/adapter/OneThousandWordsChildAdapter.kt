/*
 * Binds one child lesson tile with its Chinese and English names, its icon loaded through Glide
 * with a placeholder, and a lock view whose visibility follows free. Tiles at even positions are
 * pushed down by dp_44 and tiles at odd positions are not, which staggers the horizontal row into
 * a zigzag.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.book.R
import com.cyvalia.common.kt.px
import com.cyvalia.common.view.setMarginTop

class OneThousandWordsChildAdapter(layoutResId: Int, data: List<OsLeesonChild>) :
    BaseQuickAdapter<OsLeesonChild, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: OsLeesonChild) {
        val position = helper.layoutPosition
        // setGone hides ivLuck when free == 0 and shows it otherwise.
        helper.setText(R.id.tvName, item.cnName).setText(R.id.tvLesson, item.enName).setGone(R.id.ivLuck, item.free == 0)
        Glide.with(mContext).load(item.icon).placeholder(com.cyvalia.common.R.drawable.ic_default_img).into(helper.getView<ImageView>(R.id.ivImg))
        // Both branches set the top margin because tiles are recycled. Positions 0, 2 and 4 get
        // dp_44 and positions 1 and 3 get 0, so a reused view never keeps the wrong offset.
        if (position % 2 == 0) {
            val layout = helper.getView<LinearLayout>(R.id.v_parent)
            layout.setMarginTop(mContext.px(com.cyvalia.common.R.dimen.dp_44))
        } else {
            helper.getView<LinearLayout>(R.id.v_parent).setMarginTop(0)
        }
    }
}
