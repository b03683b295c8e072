/*
 * Binds the lesson category entries given at construction, showing icon, Chinese name and a read
 * marker, and routes clicks on each row background to one shared View.OnClickListener.
 */
package com.cyvalia.book.adapter

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.LessonCategoryList
import com.cyvalia.book.R

class MultiCoverBook2ItemAdapter(resId: Int, data: List<LessonCategoryList>, val listener: View.OnClickListener) :
        BaseQuickAdapter<LessonCategoryList, BaseViewHolder>(resId, data) {

    override fun convert(helper: BaseViewHolder, item: LessonCategoryList) {
        val position = helper.layoutPosition
        val ivImg = helper.getView<ImageView>(R.id.ivImg)
        Glide.with(mContext).load(item.icon).into(ivImg)
        // The select marker is shown only for entries whose isRead is true.
        helper.setText(R.id.tvName, item.cnName).setGone(R.id.iv_select, item.isRead)

        val rvbaseViewBG = helper.getView<ConstraintLayout>(R.id.rvbaseViewBG)
        // Position and item are stored as view tags so the shared listener can tell which entry
        // was clicked from the view alone; they are rewritten on every bind because rows are
        // recycled.
        rvbaseViewBG.setTag(com.cyvalia.common.R.id.position, position)
        rvbaseViewBG.setTag(com.cyvalia.common.R.id.pojo, item)
        rvbaseViewBG.setOnClickListener(listener)

    }
}
