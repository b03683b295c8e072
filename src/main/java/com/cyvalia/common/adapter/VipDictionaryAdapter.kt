/*
 * Renders dictionary tags as pill-shaped buttons whose colours follow the selection state that
 * SelectAdapter passes in. Each button is tagged with its layout position and its LepMainLearnTag
 * so that one click listener can handle every row.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class VipDictionaryAdapter(val listener: View.OnClickListener, layoutResId: Int) : SelectAdapter<LepMainLearnTag, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        val position = helper.layoutPosition
        // Both branches set colour and background on every bind. Without that, a recycled view
        // could keep a previous row's selected look.
        helper.setTextColor(R.id.tv_dictionary,if(isSelect) mContext.resources.getColor(R.color.color_white)  else mContext.resources.getColor(R.color.color_black))
                .setBackgroundRes(R.id.tv_dictionary,if(isSelect) R.drawable.solid_btn_main_r25 else R.drawable.solid_btn_f5_r25)
        val item1 = helper.getView<TextView>(R.id.tv_dictionary)
        item1.text = item.name
        item1.setTag(R.id.position, position)
        item1.setTag(R.id.pojo, item)
        item1.setOnClickListener(listener)
    }

}
