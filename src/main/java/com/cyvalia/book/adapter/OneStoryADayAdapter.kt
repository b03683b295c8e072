/*
 * Shows story entries with an image, a Chinese name and a reading marker, and passes every row tap
 * to one shared click listener supplied by the caller.
 */
package com.cyvalia.book.adapter

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.CalendarBookBean
import com.cyvalia.book.R

class OneStoryADayAdapter(
    resId: Int,
    data: List<CalendarBookBean.ReaderBean>,
    listener: View.OnClickListener
) : BaseQuickAdapter<CalendarBookBean.ReaderBean, BaseViewHolder>(resId, data) {
    val listener: View.OnClickListener

    init {
        this.listener = listener
    }

    override fun convert(
        helper: BaseViewHolder,
        item: CalendarBookBean.ReaderBean
    ) {
        val position = helper.layoutPosition
        val ivImg: ImageView = helper.getView(R.id.ivImg)
        // 请求图片
        Glide.with(mContext)
            .load(item.icon)
            .into(ivImg)
        helper.setText(R.id.tvName, item.cnName)
        val rvbaseViewBG = helper.getView<ConstraintLayout>(R.id.rvbaseViewBG)
        // The position and the entry are tagged on the background view, so the shared listener can
        // tell which row was tapped.
        rvbaseViewBG.setTag(com.cyvalia.common.R.id.position, position)
        rvbaseViewBG.setTag(com.cyvalia.common.R.id.pojo, item)
        rvbaseViewBG.setOnClickListener(listener)
        // The flag passed to setGone means visible, so the select icon shows only when itemReading
        // is true.
        helper.setGone(R.id.iv_select, item.itemReading)
    }
}
