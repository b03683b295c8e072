/*
 * Binds one child lesson in the horizontal list nested by LESAdapter: Glide loads the icon, the
 * name follows the device language, and the position and free flag toggle two markers.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.book.R
import com.cyvalia.common.util.languageFt
import com.cyvalia.common.util.languageZh

class LESChildAdapter(val resId: Int) : BaseQuickAdapter<OsLeesonChild, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: OsLeesonChild?) {
        if (item == null) return
        val ivLesChildItemImg = helper?.getView<ImageView>(R.id.ivLesChildItemImg)
        Glide.with(mContext).load(item.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivLesChildItemImg!!)
        helper?.setText(R.id.ivLesChildItemName, when {
            languageZh(mContext) -> item.cnName
            // The traditional-language case falls back to enName when ftName is null or empty.
            languageFt(mContext) -> if (item.ftName.isNullOrEmpty()) item.enName else item.ftName
            else -> item.enName
        })
        // With setGone, true shows the view, so the lock overlay appears only when free is 0, the
        // same condition LESAdapter routes to its limit check.
        val position = helper?.layoutPosition
        // The "next" arrow is shown on every item except the last one
        helper?.setGone(R.id.ivLesChildItemNextTip, position != data.size - 1)?.setGone(R.id.llNewThinkItemSuo, !(item.free != 0))

    }
}
