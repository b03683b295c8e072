/*
 * Lists level tags as pill buttons that show white text on the main-colour background when
 * selected and black text on the f5 background otherwise. The button carries its position and tag
 * object, so the shared listener knows which level was tapped.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class VipLevelAdapter(val listener: View.OnClickListener, layoutResId: Int) : SelectAdapter<LepMainLearnTag, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        // layoutPosition is read at bind time and saved as a tag.
        val position = helper.layoutPosition
        helper.setTextColor(R.id.tv_level,if(isSelect) mContext.resources.getColor(R.color.color_white)  else mContext.resources.getColor(R.color.color_black))
                .setBackgroundRes(R.id.tv_level,if(isSelect) R.drawable.solid_btn_main_r25 else R.drawable.solid_btn_f5_r25)
        val item1 = helper.getView<TextView>(R.id.tv_level)
        item1.text = item.name
        item1.setTag(R.id.position, position)
        item1.setTag(R.id.pojo, item)
        item1.setOnClickListener(listener)
    }
}
