/*
 * Lists book units as pill buttons labelled with each unit's units text. Their colours follow the
 * isSelect value from SelectAdapter. Each button carries its position and ODUnits item, so one
 * click listener can tell which unit was picked.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ODUnits
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class VipUnitsAdapter(val listener: View.OnClickListener, layoutResId: Int) : SelectAdapter<ODUnits, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ODUnits, isSelect: Boolean) {
        val position = helper.layoutPosition
        // Selection gives white text on the main background, and otherwise black text on the f5
        // background.
        helper.setTextColor(R.id.tv_level,if(isSelect) mContext.resources.getColor(R.color.color_white)  else mContext.resources.getColor(R.color.color_black))
                .setBackgroundRes(R.id.tv_level,if(isSelect) R.drawable.solid_btn_main_r25 else R.drawable.solid_btn_f5_r25)
        val item1 = helper.getView<TextView>(R.id.tv_level)
        item1.text = item.units
        item1.setTag(R.id.position, position)
        item1.setTag(R.id.pojo, item)
        item1.setOnClickListener(listener)
    }
}
