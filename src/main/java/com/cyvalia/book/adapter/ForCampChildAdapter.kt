/*
 * Binds one lesson child entry to a grid or list row: Glide loads the icon with full disk caching
 * into the image view, and the Chinese and English names go into two text views.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.book.R

class ForCampChildAdapter(val resId: Int) : BaseQuickAdapter<OsLeesonChild, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: OsLeesonChild?) {
        // A null item returns early, so a recycled row keeps whatever it last showed.
        if (item == null) return
        val ivFCChildItemImg = helper?.getView<ImageView>(R.id.ivFCChildItemImg)
        Glide.with(mContext).load(item.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivFCChildItemImg!!)
        helper?.setText(R.id.ivFCChildItemCn, item.cnName)?.setText(R.id.ivFCChildItemEn, item.enName)
    }
}
