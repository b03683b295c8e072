/*
 * Binds VipTagMaterialOut.MaterialOut entries as cards with a center-cropped cover, the resource
 * name, a level badge, tag text and a lock overlay. The lock depends on the current user's
 * membership, which is read each time a row is bound.
 */
package com.cyvalia.xiaofan.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.vip.VipTagMaterialOut
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.xiaofan.R

class MicrotheaterAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<VipTagMaterialOut.MaterialOut, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: VipTagMaterialOut.MaterialOut) {

        Glide.with(mContext)
            .load(item.icon)
            .centerCrop()
            .into(helper.getView<ImageView>(R.id.ivImg))




        // A null pUserInfo counts as not a member, so the lock stays visible.
        val pUserInfo = ConfigApplication.getInstance().pUserInfo

        helper.setText(R.id.tvBookName, item.resourceName)
            .setGone(R.id.ivVip, true)
            .setImageResource(R.id.ivLevel, when (item.tagLevel) {
                1 -> {
                    R.drawable.ic_vip_level_1
                }
                2 -> {
                    R.drawable.ic_vip_level_2
                }
                3 -> {
                    R.drawable.ic_vip_level_3
                }
                else -> {
                    R.drawable.ic_vip_level_4
                }
            })
            .setText(R.id.tvLevelTag, item.tagType)
            .setGone(
                R.id.cvLock,
                !((pUserInfo?.isMember == 1
                        && (item.vipStatus == 1 || item.free == 1)))
            )


    }


}
