/*
 * Binds a selectable level chip. The isSelect flag from SelectAdapter switches both the background
 * and the text colour. The chip view stores its position and item as tags for the click listener
 * passed to the constructor, which can be shared by all rows.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class LepVocabLevelAdapter(
    val listener: View.OnClickListener, layoutResId: Int
) : SelectAdapter<LepMainLearnTag, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: LepMainLearnTag, isSelect: Boolean) {
        val position = helper.layoutPosition
        // When selected, the chip uses solid_btn_main_r25 with white text; otherwise it uses
        // solid_btn_f5_r25 with black text.
        helper.setBackgroundRes(R.id.v_level, if (isSelect) R.drawable.solid_btn_main_r25 else R.drawable.solid_btn_f5_r25)
        val vLevel = helper.getView<ViewGroup>(R.id.v_level)
        // The tags are reset on each bind so a recycled chip never reports a stale position or
        // item to the listener.
        vLevel.setTag(R.id.position, position)
        vLevel.setTag(R.id.pojo, item)
        vLevel.setOnClickListener(listener)
        helper.setTextColor(
            R.id.tv_level,
            if (isSelect) mContext.resources.getColor(R.color.color_white) else mContext.resources.getColor(R.color.color_black)
        )
        helper.getView<TextView>(R.id.tv_level).text = item.name
    }
}
