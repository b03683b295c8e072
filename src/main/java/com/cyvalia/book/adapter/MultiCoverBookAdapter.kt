/*
 * Binds book unit covers in a paged list: each row shows a running number, a lock marker and a
 * cover chosen by apiUrl. Once Glide delivers the bitmap, the image width is resized to match the
 * bitmap's shape before it is shown.
 */
package com.cyvalia.book.adapter

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.BookUnit
import com.cyvalia.book.R
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty

class MultiCoverBookAdapter(layoutResId: Int, var apiUrl: Int = 17, var pageNum: Int = 1) :
        SelectAdapter<BookUnit, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookUnit, isSelect: Boolean) {
        val layoutPosition = helper.layoutPosition
        // Continuous numbering across pages of 30 items
        val position = layoutPosition + 1 + (pageNum - 1) * 30
        // For example, page 3 at layoutPosition 4 gives 4 + 1 + 2 * 30 = 65. The lock shows only
        // when free is exactly "0".
        helper.setText(R.id.tvPosition, position.toString())
                .setGone(R.id.ivLock, item.free.isNotNullOrEmpty() && item.free == "0")

        val ivImg = helper.getView<ImageView>(R.id.ivBookItem)

        // apiUrl 17, the default, uses imgUrl, 20 uses weekImgUrl, and 21 or any other value uses
        // icon.
        Glide.with(mContext).asBitmap().load(when (apiUrl) {
            17 -> item.imgUrl
            20 -> item.weekImgUrl
            21 -> item.icon
            else -> item.icon
        }).into(object : BitmapImageViewTarget(ivImg) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Keep the bitmap's aspect ratio at the view's fixed height
                val params = ivImg.layoutParams
                // Integer math: a view 100 high with a 300 by 200 bitmap gets width 100 * 300 /
                // 200 = 150.
                params.width = params.height * resource.width / resource.height
                ivImg.layoutParams = params
                ivImg.setImageBitmap(resource)
            }

        })

    }
}
