/*
 * Binds a selectable book tile with a cover and a name, keyed on the isSelect flag from
 * SelectAdapter. Selection changes both the name colour and the tile background. The tile stores
 * its position and item as tags for the listener passed in.
 */
package com.cyvalia.common.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ApiBookInfo
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class SNBookLanAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    SelectAdapter<ApiBookInfo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ApiBookInfo, isSelect: Boolean) {
        val position = helper.layoutPosition
        val vParent = helper.getView<RelativeLayout>(R.id.v_parent)
        helper.setText(R.id.tvBookName, item.bookName)
            .setTextColor(R.id.tvBookName, Color.parseColor(if (isSelect) "#99CA30" else "#B8BCCA"))
        // The background is set on the view directly, using the same two drawables the other book
        // adapter uses for the selected and unselected states.
        vParent.setBackgroundResource(if (isSelect) R.drawable.green_coner_br3 else R.drawable.solid_f8_r3)
        val ivBookImg = helper.getView<ImageView>(R.id.ivBookImg)
        Glide.with(mContext).load(item.bookCoverUrl).fitCenter().into(ivBookImg)
        vParent.setTag(R.id.position, position)
        vParent.setTag(R.id.pojo, item)
        vParent.setOnClickListener(listener)
    }
}
