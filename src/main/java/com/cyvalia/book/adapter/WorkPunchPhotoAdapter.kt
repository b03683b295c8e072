/*
 * Binds photo path strings into cells: each loads its path, or the add-photo drawable for an empty
 * string, with rounded corners, and reports photo and delete-icon taps as child clicks.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.book.R

class WorkPunchPhotoAdapter(layoutResId: Int,val isload:Boolean) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String) {

        // empty entry shows the "add photo" placeholder
        Glide.with(mContext)
            .load(if (item.isEmpty()) R.drawable.ic_od_add_photo else item)
                .transform(RoundedCorners(mContext.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_20)))
                .into(helper.getView<ImageView>(R.id.iv_photo))

        // Delete shows only for a real photo while isload is true; an empty placeholder entry
        // always hides it.
        helper.setGone(R.id.iv_delete,item.isNotEmpty()&&isload)

        helper.addOnClickListener(R.id.iv_photo,R.id.iv_delete)
    }
}
