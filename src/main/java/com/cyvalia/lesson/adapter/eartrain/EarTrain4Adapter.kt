/*
 * Binds one TemplateOutList row with a title, a 1-based number, and a selection-driven background,
 * background image and play indicator. The row container gets position and item tags for the
 * shared click listener.
 */
package com.cyvalia.lesson.adapter.eartrain

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.lesson.R

class EarTrain4Adapter (val listener: View.OnClickListener, layoutResId: Int): SelectAdapter<TemplateOutList, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: TemplateOutList, isSelect: Boolean) {
        val position = helper.layoutPosition
        // Falls back to the English name when the title is null or empty, so a title of "" shows
        // enName instead.
        helper.setText(R.id.tv_title, if (isNotNullOrEmpty(item.getTitle())) {
            item.getTitle()
        } else {
            item.getEnName()
        })
            .setText(R.id.tv_num, (position + 1).toString())
            .setGone(R.id.tv_num, true)
            .setGone(R.id.iv_bg, isSelect)
            .setBackgroundRes(R.id.v_parent, if (isSelect) R.drawable.bg_item_select_gray else R.drawable.bg_item_unselect_gray)
        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        // Selected rows get the animated play GIF through Glide. Unselected rows are reset to the
        // static icon, which matters because views are recycled.
        if (isSelect) {
            Glide.with(mContext)
                .asGif()
                .load(com.cyvalia.common.R.drawable.gif_play_main)
                .into(helper.getView<ImageView>(R.id.iv_playing))
        } else {
            helper.setImageResource(R.id.iv_playing, com.cyvalia.common.R.drawable.ic_play_d8)
        }
    }
}
