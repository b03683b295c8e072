/*
 * Shows each PhmUnitModule as its icon, loaded by Glide into the item's ImageView, with a
 * placeholder drawable while it loads.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.PhmUnitModule
import com.cyvalia.book.R

class DisneyChildAdapter(layoutResId: Int,
                         data: List<PhmUnitModule>
) : BaseQuickAdapter<PhmUnitModule, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder?, item: PhmUnitModule?) {

        // Null items are skipped, leaving whatever image the recycled view last held.
        if (item == null)
            return
        val imageView = helper!!.getView<ImageView>(R.id.ivDisneyChildItemImg)

        Glide.with(mContext).load(item.icon)
            .placeholder(com.cyvalia.common.R.drawable.disney_childzhanweitu)
            .into(imageView)

    }

}
