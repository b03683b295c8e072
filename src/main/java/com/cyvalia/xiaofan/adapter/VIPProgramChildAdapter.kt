/*
 * Shows VipData items in one of two layouts, chosen by each item's view type. Type 0 is a
 * cover-only card, and type 1 is a detailed card with name, level badge, lock state and unread
 * marker. The init block registers both types, and each item's type decides which branch of
 * convert runs.
 */
package com.cyvalia.xiaofan.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.vip.VipData
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.xiaofan.R

class VIPProgramChildAdapter(val list: List<VipData>, type: Int = -1) :
    BaseMultiItemQuickAdapter<VipData, BaseViewHolder>(list) {
    var type = type

    override fun convert(helper: BaseViewHolder, item: VipData) {
        val pUserInfo = ConfigApplication.getInstance().pUserInfo
        // convert binds nothing for view types other than 0 and 1.
        when (helper.itemViewType) {
            0 -> {
                Glide.with(mContext)
                    .load(item.seriesCover)
                    .into(helper.getView<ImageView>(R.id.ivImg))
            }
            1 -> {

                Glide.with(mContext)
                    .load(item.weekImgUrl)
                    .into(helper.getView<ImageView>(R.id.ivImg))

                helper.setText(R.id.tvBookName, item.resourceName)
                    .setImageResource(R.id.ivVip, R.drawable.ic_svip_tag)
                    .setImageResource(R.id.ivLevel, when (item.tagType) {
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
                    .setGone(
                        R.id.cvLock,
                        !((pUserInfo?.isMember == 1
                                && (item.vipStatus == 1 || item.free == 1)))
                    )
                    .setImageResource(
                        R.id.ivLock,
                        if (item.experiencing == 1) R.drawable.ic_svip_lock_experienc else R.drawable.ic_svip_lock
                    )
                    .setGone(R.id.ivUnread,false)

            }
        }
    }

    /**
     * Maps item type 0 to item_vip_1 and type 1 to item_vip_2.
     */
    init {
        addItemType(0, R.layout.item_vip_1);
        addItemType(1, R.layout.item_vip_2);
    }
}
