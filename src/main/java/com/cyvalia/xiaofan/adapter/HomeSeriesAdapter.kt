/*
 * Binds HomeSeriesBean entries by loading each item's imgUrl into ivImg and making the baseViewBG
 * container the click target.
 */
package com.cyvalia.xiaofan.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.home.HomeSeriesBean
import com.cyvalia.xiaofan.R

/**
 *  首页数据配置
 */
class HomeSeriesAdapter(val listener: View.OnClickListener,layoutResId:Int) :
    BaseQuickAdapter<HomeSeriesBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: HomeSeriesBean) {
        Glide.with(mContext)
            .load(item.imgUrl)
            .into(helper.getView<ImageView>(R.id.ivImg))
        helper.getView<FrameLayout>(R.id.baseViewBG).apply {
            // The container stores the item and its bind-time layout position as tags, so the
            // shared listener can tell which entry was clicked from the view alone.
            val position = helper.layoutPosition
            setTag(R.id.royal_adapter_id, item)
            setTag(com.lxj.xpopup.R.id.position, position)
            setOnClickListener(listener)
        }
    }

}
