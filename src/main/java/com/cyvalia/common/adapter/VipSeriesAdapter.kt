/*
 * Draws series tags as cards with a name, a background and a book icon, and all three switch with
 * the isSelect value from SelectAdapter. The whole baseView layout is the click target, and it is
 * tagged with the row position and tag object.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class VipSeriesAdapter(val listener: View.OnClickListener, layoutResId: Int) : SelectAdapter<LepMainLearnTag, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tvName,item.name)
                .setTextColor(R.id.tvName,if(isSelect) mContext.resources.getColor(R.color.color_white)  else mContext.resources.getColor(R.color.color_black))
                .setBackgroundRes(R.id.baseView,if(isSelect) R.drawable.solid_main_r10 else R.drawable.rectangle_so_f5f5f5_10)
                .setImageResource(R.id.ivImg,if(isSelect) R.drawable.ic_vip_book_1 else R.drawable.ic_vip_book_2)
        // The click listener sits on the container rather than the text, so a tap anywhere on the
        // card counts.
        val item1 = helper.getView<LinearLayout>(R.id.baseView)
        item1.setTag(R.id.position, position)
        item1.setTag(R.id.pojo, item)
        item1.setOnClickListener(listener)
    }

}
