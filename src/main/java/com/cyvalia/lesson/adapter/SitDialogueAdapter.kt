/*
 * Binds each dialogue row: loads bgImg into the row image with Glide, sets the row text from the
 * item's context field, and registers nrpSitDiaItemBar so taps on it reach the adapter's
 * child-click listener.
 */
package com.cyvalia.lesson.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.SitDialogue
import com.cyvalia.lesson.R

class SitDialogueAdapter(resId:Int): BaseQuickAdapter<SitDialogue, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: SitDialogue?) {
        if (item == null) return
        val imageView = helper.getView<ImageView>(R.id.vSitDiaItemImg)
        // DiskCacheStrategy.ALL keeps both the original and the transformed image on disk.
        Glide.with(mContext).load(item.bgImg).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
        helper.setText(R.id.tvSitDiaItemWord,item.context)
        helper.addOnClickListener(R.id.nrpSitDiaItemBar)
    }
}
