/*
 * Binds each ODApiOsLessonOutBean by loading its icon with Glide and showing the status image only
 * when moduleStatus is 1.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R

class ExtraPracticeAdapter(layout: Int) : BaseQuickAdapter<ODApiOsLessonOutBean, BaseViewHolder>(layout) {

    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        Glide.with(mContext).load(item.icon).into(helper.getView(R.id.ivImg) as ImageView)

        // Any other moduleStatus, including 0, hides the status image.
        helper.setGone(R.id.ivStatus,item.moduleStatus ==1)
    }
}
