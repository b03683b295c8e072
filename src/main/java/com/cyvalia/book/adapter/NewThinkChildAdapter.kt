/*
 * Draws one child lesson card with its localized name, its icon, a progress bar, a lock marker and
 * a trailing divider.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.book.R
import com.cyvalia.common.util.languageZh

class NewThinkChildAdapter(val list: List<OsLeesonChild>): BaseMultiItemQuickAdapter<OsLeesonChild, BaseViewHolder>(list) {
    init {
        // Type 1 (even index) uses the bottom layout and type 2 (odd index) uses the top layout,
        // as assigned by NewThinkAdapter.
        addItemType(1,R.layout.newthink_item_bottom)
        addItemType(2,R.layout.newthink_item_top)
    }

    override fun convert(helper: BaseViewHolder, item: OsLeesonChild?) {
        //当前子Item
        var name: String? =
            if (languageZh(mContext))
                item?.cnName
            else
                item?.enName
        helper.setText(R.id.ivNewThinkItemCnName,name)

        val img = helper.getView<ImageView>(R.id.ivNewThinkItemImg)
        Glide.with(mContext)
            .load(item?.icon)
            .placeholder(com.cyvalia.common.R.drawable.newthink_zhanweitu)
            .error(com.cyvalia.common.R.drawable.newthink_zhanweitu)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(img)

        // Registers the card background for item-child clicks, which NewThinkAdapter handles.
        helper.addOnClickListener(R.id.llNewThinkItemBg)
        val osPropress = helper.getView<ProgressBar>(R.id.osPropress)
        // Progress is scaled by 100, so 0.37 gives 37; a result of 0 is shown as 1.
        var bai = (item!!.progress * 100).toInt()
        osPropress.progress =if (bai == 0) 1 else bai

        if (item.free == 0){
            // The flag passed to setGone means visible, so the lock view shows only when free is
            // 0.
            helper.setGone(R.id.llNewThinkItemSuo,true)
        }else{
            helper.setGone(R.id.llNewThinkItemSuo,false)
        }

        // Only the last card hides its divider line.
        if(helper.layoutPosition == list.size-1){
            helper.setGone(R.id.ivNewThinkItemLine,false)
        }else{
            helper.setGone(R.id.ivNewThinkItemLine,true)
        }

    }
}
