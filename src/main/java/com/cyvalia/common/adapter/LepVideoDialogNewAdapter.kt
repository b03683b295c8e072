/*
 * Shows the tags in the video category dialog. The constructor loads the list through setNewData,
 * and SelectAdapter decides from each tag's selected flag which background convert draws. A tap on
 * a tag is only passed to itemClickListener. The highlight moves only if that listener changes the
 * selection, for example by calling clickTag.
 */
package com.cyvalia.common.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

/**
 * 视频分类选择弹窗的列表：图标 + 名称，选中的一项高亮
 */
class LepVideoDialogNewAdapter(activity: Activity, dataList: List<LepMainLearnTag>) :
    SelectAdapter<LepMainLearnTag, BaseViewHolder>(R.layout.item_lep_vocab_topic) {

    /**
     * Null until setItemClickListener is called; taps before that do nothing.
     */
    private var itemClickListener: ((data: LepMainLearnTag, position: Int) -> Unit)? = null

    init {
        // SelectAdapter's constructor only receives the layout, so the data is supplied here and
        // the list is refreshed with it.
        setNewData(dataList)
    }

    fun setItemClickListener(listener: (data: LepMainLearnTag, position: Int) -> Unit) {
        itemClickListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        // The position is captured at bind time, and the click lambda reports that value until the
        // item is bound again.
        val position = helper.layoutPosition
        helper.setBackgroundRes(
            R.id.v_topic,
            if (isSelect) R.drawable.rectangle_sost_white_main_r6 else R.drawable.solid_white_r10
        )
        // Each bind replaces the previous click listener on the recycled view, so a tap reports
        // only the item currently bound.
        helper.getView<ViewGroup>(R.id.v_topic).setOnClickListener {
            itemClickListener?.invoke(item, position)
        }
        // The default image is shown while the icon loads and also when loading fails, including
        // when icon is null.
        Glide.with(mContext).load(item.icon).error(R.drawable.ic_default_img)
            .placeholder(R.drawable.ic_default_img).into(helper.getView<ImageView>(R.id.iv_icon))
        helper.getView<TextView>(R.id.tv_name).text = item.name
    }
}
