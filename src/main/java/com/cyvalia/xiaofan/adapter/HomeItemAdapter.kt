/*
 * Binds LepMainLearnClubPlusPojo entries into grid cells that show a bundled icon and send clicks
 * to one shared listener. Each bound cell holds the item and its bind-time layout position as view
 * tags, so the listener reads both from the clicked view.
 */
package com.cyvalia.xiaofan.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.common.kt.px
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.xiaofan.R

class HomeItemAdapter(val listener: View.OnClickListener,layoutResId:Int):
    BaseQuickAdapter<LepMainLearnClubPlusPojo, BaseViewHolder>(layoutResId){
    override fun convert(helper: BaseViewHolder, item: LepMainLearnClubPlusPojo) {
        val position = helper.layoutPosition
        val mParent = helper.getView<FrameLayout>(R.id.v_parent)
        val params = mParent.layoutParams
        // The width is a third of the screen width minus the dp_50 dimension, which fits three
        // cells per row. For example, a 1080 px screen with dp_50 at 150 px gives (1080 - 150) / 3
        // = 310 px. Integer division drops any remainder.
        params.width = (StringTUtils.getScreenWidth(
            mContext
        ) - px(
            mContext,
            com.huantansheng.easyphotos.R.dimen.dp_50
        )) / 3
        params.height = px(mContext, 2131100162)
        mParent.layoutParams = params

        // Tags are set again on every bind, so a recycled view never keeps the item or position of
        // an earlier row.
        mParent.setTag(R.id.royal_adapter_id, item)
        mParent.setTag(com.lxj.xpopup.R.id.position, position)
        mParent.setOnClickListener(listener)

        // The icon code string picks a local drawable. Any code that does not match falls back to
        // ic_default_img, which is also used as the placeholder and error image.
        Glide.with(mContext)
            .load( when(item.icon){
                "1185" ->{
                    R.drawable.ic_home_1
                }
                "1186" ->{
                    R.drawable.ic_home_6
                }
                "1187" ->{
                    R.drawable.ic_home_3
                }
                "1666" ->{
                    R.drawable.ic_home_2
                }
                "1667" ->{
                    R.drawable.ic_home_4
                }
                "1669" ->{
                    R.drawable.ic_home_5
                }
                else ->{
                    R.drawable.ic_default_img
                }
        })
            .error(R.drawable.ic_default_img)
            .placeholder(R.drawable.ic_default_img)
            .into(helper.getView<ImageView>(R.id.iv_img))
    }

}
