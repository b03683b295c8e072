/*
 * Multi-item grid of image options with two view types: type 0 uses `eva2233img_item` and type 1
 * uses `eva2233img1_item`, chosen by the type each item reports. Every item's `text` is loaded as
 * an image URL with all disk caching enabled. The image's background border marks items that are
 * examples or have been chosen.
 */
package com.cyvalia.lesson.adapter

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.question.ConDetailChild
import com.cyvalia.lesson.R
import android.widget.ImageView

class Eva2233ImgAdapter(context: Context, data: MutableList<ConDetailChild> = mutableListOf()):
    BaseMultiItemQuickAdapter<ConDetailChild, BaseViewHolder>(data) {

    init {
        addItemType(0, R.layout.eva2233img_item)
        addItemType(1, R.layout.eva2233img1_item)

    }
    override fun convert(helper: BaseViewHolder?, item: ConDetailChild?) {
        // A null item leaves the recycled view as it was.
        item ?: return

        helper?.getView<ImageView>(R.id.ivEva2233ItemImgTitle)
            ?.apply {
                Glide.with(mContext)
                    .load(item.text)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            }

            // Example items and chosen items share the same border, so the two cases cannot be
            // told apart here.
            helper?.setBackgroundRes(R.id.ivEva2233ItemImgTitle,when {
                item.example -> com.cyvalia.common.R.drawable.rectangle_st_ff6f0e_5
                item.isClickChoice -> com.cyvalia.common.R.drawable.rectangle_st_ff6f0e_5
                else -> com.cyvalia.common.R.drawable.rectangle_st_afd7f3_5
            })
    }

}
