/*
 * Binds a horizontal strip of image URLs. Each row loads its picture with Glide and opens a photo
 * viewer over the whole list when tapped. The outer container goes to a shared click listener,
 * which reads the row's position and URL from view tags.
 */
package com.cyvalia.lesson.adapter.eva

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.lesson.R

class Eva2207Adapter(
        val listener: View.OnClickListener,
        layoutResId: Int) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String) {

        val position = helper.layoutPosition
        val iv_img = helper.getView<ImageView>(R.id.iv_img)
        // The last URL loaded into this view is kept as a tag, so rebinding a recycled view with
        // the same URL skips a new Glide request.
        if (iv_img.getTag(com.cyvalia.common.R.id.recentImgUrl) != item) {
            iv_img.post {
                Glide.with(mContext).loadFit(item, iv_img).into(iv_img);
            }

            iv_img.setTag(com.cyvalia.common.R.id.recentImgUrl, item)
        }

        iv_img.setOnClickListener {
            // The position is captured at bind time, and the viewer gets a copy of the adapter's
            // list.
            mContext.startPhotoActivity(ArrayList(data),position)
        }

        val v_parent = helper.getView<ViewGroup>(R.id.v_parent)
        v_parent.setTag(com.cyvalia.common.R.id.position, position)
        v_parent.setTag(com.cyvalia.common.R.id.pojo,item)
        v_parent.setOnClickListener(listener)

        val layoutParams = v_parent.layoutParams as ViewGroup.MarginLayoutParams
        // Only the first row gets a leading margin.
        layoutParams.marginStart = if (position == 0) {
            mContext.px(com.cyvalia.common.R.dimen.dp_94)
        } else {
            0
        }
        layoutParams.marginEnd = if (position == data.size - 1) {
            mContext.px(com.cyvalia.common.R.dimen.dp_94)
        } else {
            mContext.px(com.cyvalia.common.R.dimen.dp_94)
        }
    }

}
