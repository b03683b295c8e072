/*
 * Binds one LepMainLearnRecommendPojo row in a listening list: the resource name, an icon loaded
 * with Glide from item.icon, a selection-dependent background, and a play indicator that animates
 * only for the selected row. Position and item are tagged on the row container, so one shared
 * listener serves all rows.
 */
package com.cyvalia.lesson.adapter.eartrain

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class LepListeningAdapter (val listener: View.OnClickListener, layoutResId: Int, var topicName: String? = null): SelectAdapter<LepMainLearnRecommendPojo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnRecommendPojo, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_resourceName, item.resourceName)
            .setBackgroundRes(R.id.v_parent, if (isSelect) com.cyvalia.common.R.drawable.bg_item_listening_select else com.cyvalia.common.R.drawable.bg_item_listening_unselect)
        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        // The icon loads on every bind, and Glide replaces any earlier request on this recycled
        // ImageView.
        Glide.with(mContext).load(item.icon).into(helper.getView<ImageView>(R.id.iv_icon))
        // The else branch resets the indicator to the static icon, so a reused row does not keep
        // the GIF.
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
