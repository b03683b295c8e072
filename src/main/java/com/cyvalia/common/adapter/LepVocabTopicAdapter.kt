/*
 * Binds a selectable topic tile with an icon and a name. The isSelect flag from SelectAdapter only
 * changes the tile background. The tile stores its position and item as tags so the constructor's
 * listener can identify the tapped topic.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter
import android.widget.TextView

class LepVocabTopicAdapter(
    val listener: View.OnClickListener, layoutResId: Int) :
    SelectAdapter<LepMainLearnTag, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        val position = helper.layoutPosition
        // A selected tile uses rectangle_sost_white_main_r6; an unselected one uses
        // solid_white_r10.
        helper.setBackgroundRes(R.id.v_topic, if (isSelect) R.drawable.rectangle_sost_white_main_r6 else R.drawable.solid_white_r10)
        val vTopic = helper.getView<ViewGroup>(R.id.v_topic)
        vTopic.setTag(R.id.position, position)
        vTopic.setTag(R.id.pojo, item)
        vTopic.setOnClickListener(listener)
        val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
        // ic_default_img is shown while the icon loads and again if loading fails, so a missing or
        // broken icon URL still leaves an image in place.
        Glide.with(mContext).load(item.icon).error(R.drawable.ic_default_img)
            .placeholder(R.drawable.ic_default_img).into(ivIcon)
        helper.getView<TextView>(R.id.tv_name).text = item.name
    }
}
