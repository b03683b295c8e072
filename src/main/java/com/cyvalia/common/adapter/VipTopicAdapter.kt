/*
 * Shows topic tags as tiles with an icon loaded from the tag's icon address and a name. The tile
 * background switches with selection. Each tile is tagged with its position and tag object for the
 * shared click listener.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class VipTopicAdapter(val listener: View.OnClickListener, layoutResId: Int) : SelectAdapter<LepMainLearnTag, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        val position = helper.layoutPosition
        // A selected tile gets the bordered drawable, and others the plain white one. Both
        // branches run on every bind, so a recycled tile shows the right state.
        helper.setBackgroundRes(R.id.v_topic, if (isSelect) R.drawable.rectangle_sost_white_main_r6 else R.drawable.solid_white_r10)
        val item1 = helper.getView<ViewGroup>(R.id.v_topic)
        item1.setTag(R.id.position, position)
        item1.setTag(R.id.pojo, item)
        item1.setOnClickListener(listener)

        val view = helper.getView<ImageView>(R.id.iv_icon)
        // The same default image is used while loading and when the load fails, so the tile never
        // shows an empty icon slot.
        Glide.with(mContext).load(item.icon)
                .error(R.drawable.ic_default_img)
                .placeholder(R.drawable.ic_default_img)
                .into(view)
        helper.getView<TextView>(R.id.tv_name).text = item.name
    }

}
