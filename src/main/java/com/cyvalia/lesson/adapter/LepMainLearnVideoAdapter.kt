/*
 * Two-column cards of recommended learning resources. Each card's width is computed from the
 * screen width, and its margins depend on which column it falls in. The card shows the resource
 * name and its icon, which falls back to a default image. The item and its position are stored as
 * tags on the card, so the shared click listener can tell which resource was tapped.
 */
package com.cyvalia.lesson.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.common.kt.px
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.setMarginBottom
import com.cyvalia.common.view.setMarginEnd
import com.cyvalia.common.view.setMarginStart
import com.cyvalia.common.view.setMarginTop
import com.cyvalia.lesson.R

class LepMainLearnVideoAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<LepMainLearnRecommendPojo, BaseViewHolder>(
        layoutResId
    ) {
    override fun convert(helper: BaseViewHolder, item: LepMainLearnRecommendPojo) {
        val position = helper.layoutPosition
        //处理item
        val vParent = helper.getView<LinearLayout>(R.id.v_parent)
        vParent.also {
            val layoutParams = it.layoutParams
            // Two cards share the screen width minus `dp_45`. For example, a 1080 px screen with
            // `dp_45` at 135 px gives (1080 − 135) / 2 = 472 px per card, with integer division
            // dropping any remainder.
            layoutParams.width =
                (StringTUtils.getScreenWidth(mContext) - mContext.px(com.cyvalia.common.R.dimen.dp_45)) / 2
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = layoutParams


            //设置位置
            if (position % 2 == 0) {
                it.setMarginStart(mContext.px(com.cyvalia.common.R.dimen.dp_15))
                it.setMarginEnd(0)
            }else{
                it.setMarginStart(mContext.px(com.cyvalia.common.R.dimen.dp_5))
                it.setMarginEnd(mContext.px(com.cyvalia.common.R.dimen.dp_15))
            }
            // Vertical margins are the same in both columns, so rows line up.
            it.setMarginTop(mContext.px(com.cyvalia.common.R.dimen.dp_5))
            it.setMarginBottom(mContext.px(com.cyvalia.common.R.dimen.dp_5))
        }

        helper.getView<TextView>(R.id.tv_name).text = item.resourceName
        // These tags are what the listener reads. The keys come from the common module's ids.
        vParent.setTag(com.cyvalia.common.R.id.pojo,item)
        vParent.setTag(com.cyvalia.common.R.id.position,position)
        vParent.setOnClickListener(listener)

        val imageView = helper.getView<ImageView>(R.id.iv_img)

        // The default image is used both while loading and when the icon fails or is absent.
        Glide.with(mContext).load(item.icon)
                .error(com.cyvalia.common.R.drawable.ic_default_img)
                .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .into(imageView)
    }
}
