/*
 * Binds a selectable book tile with a cover and a name. The isSelect flag from SelectAdapter
 * chooses the background. The tile stores its position and item as tags for the shared listener,
 * and the top margin is set by position.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ApiBookInfo
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.px

class SNBookAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    SelectAdapter<ApiBookInfo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ApiBookInfo, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tvBookName, item.bookName)
            .setBackgroundRes(R.id.v_parent, if (isSelect) R.drawable.green_coner_br3 else R.drawable.solid_f8_r3)
        val ivBookImg = helper.getView<ImageView>(R.id.ivBookImg)
        // The cover is loaded from bookCoverUrl and scaled with fitCenter, so the whole cover fits
        // inside the image view.
        Glide.with(mContext).load(item.bookCoverUrl).fitCenter().into(ivBookImg)
        val vParent = helper.getView<View>(R.id.v_parent)
        vParent.setTag(R.id.position, position)
        vParent.setTag(R.id.pojo, item)
        vParent.setOnClickListener(listener)
        // The cast requires the tile's layout params to be MarginLayoutParams; any other type
        // throws ClassCastException.
        val marginLayoutParams = vParent.layoutParams as ViewGroup.MarginLayoutParams
        // Positions 0 and 1 get no top margin; every later position gets the dp_15 dimension
        // converted by px, so position 2 is the first one spaced from the row above.
        marginLayoutParams.topMargin = if (position == 0 || position == 1) 0 else px(mContext, R.dimen.dp_15)
    }
}
