/*
 * Binds each HomeSeriesBean row by loading its imgUrl into ivImg with Glide. It then tags the
 * baseViewBG frame with the bean and its layout position before attaching the single listener
 * passed in. That listener is shared by every row, so it reads these two tags to tell which row
 * was tapped.
 */
package com.cyvalia.lenapp.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.home.HomeSeriesBean
import com.cyvalia.lenapp.R

class HomeSeriesAdapter(val listener: View.OnClickListener, @LayoutRes layoutResId: Int) : BaseQuickAdapter<HomeSeriesBean, BaseViewHolder>(layoutResId) {

  override fun convert(helper: BaseViewHolder, item: HomeSeriesBean) {
    Glide.with(mContext).load(item.imgUrl).into(helper.getView<ImageView>(R.id.ivImg))
    val itemHome = helper.getView<FrameLayout>(R.id.baseViewBG)
    val positionView = helper.layoutPosition
    // The pojo and position tags are written on every bind, so a recycled view always carries the
    // data of the row it currently shows.
    itemHome.setTag(com.cyvalia.common.R.id.pojo, item)
    itemHome.setTag(com.cyvalia.common.R.id.position, positionView)
    itemHome.setOnClickListener(listener)
  }
}
