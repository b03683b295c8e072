/*
 * Shows a grid of head images and marks the selected one with the "on" circle background. Every
 * item view shares one caller-supplied click listener, which reads the row position and item back
 * from view tags.
 */
package com.cyvalia.user.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.HeadPoraitRes
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.user.R

class ModHeadAdapter (val listener: View.OnClickListener): SelectAdapter<HeadPoraitRes.HeadPorait, BaseViewHolder>(R.layout.modheadlist_item) {


    override fun convert(helper: BaseViewHolder, item: HeadPoraitRes.HeadPorait, isSelect: Boolean) {
        helper.setBackgroundRes(R.id.v_parent, if(isSelect) com.cyvalia.common.R.drawable.head_list_circlebg_on else com.cyvalia.common.R.drawable.head_list_circlebg_off)
        var view = helper.getView<View>(R.id.v_parent)
        // The tags let the single shared listener tell which head was tapped. They are rewritten
        // on every bind, so a recycled view always carries its current position and item.
        view.setTag(com.cyvalia.common.R.id.position, helper.layoutPosition)
        view.setTag(com.cyvalia.common.R.id.pojo, item)
        view.setOnClickListener(listener)
        Glide.with(mContext).load(item.imageUrl).into(helper.getView<ImageView>(R.id.iv_img))
    }

}
