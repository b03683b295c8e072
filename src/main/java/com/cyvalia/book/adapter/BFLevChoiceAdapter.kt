/*
 * Renders one selectable version tab per UnitVersion, with the selected state supplied by
 * SelectAdapter through isSelect. Clicks are not handled here: every tab shares one listener from
 * the caller, which learns which tab was hit from tags set on the view.
 */
package com.cyvalia.book.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.unit.UnitVersion
import com.cyvalia.book.R
import com.cyvalia.common.adapter.base.SelectAdapter

class BFLevChoiceAdapter(resId: Int,
                         val listener: View.OnClickListener) :
        SelectAdapter<UnitVersion, BaseViewHolder>(resId) {

    override fun convert(helper: BaseViewHolder, item: UnitVersion, isSelect: Boolean) {
        val position = helper.layoutPosition
        // Selected and unselected tabs get different text colours and background drawables. Both
        // branches set both values so a recycled view carries no stale styling.
        if (isSelect) {
            helper
                    .setTextColor(R.id.tvBFLevChoiceName, Color.parseColor("#ffffff"))
                    .setBackgroundRes(R.id.tvBFLevChoiceName, com.cyvalia.common.R.drawable.rectangle_so_029d9a_20)
        } else {
            helper
                    .setTextColor(R.id.tvBFLevChoiceName, Color.parseColor("#003057"))
                    .setBackgroundRes(R.id.tvBFLevChoiceName, com.cyvalia.common.R.drawable.rectangle_st_029d9a_20)
        }
        helper.setText(R.id.tvBFLevChoiceName, item.name)
        val tvBFLevChoiceName = helper.getView<TextView>(R.id.tvBFLevChoiceName)
        // The listener reads these two tags to get the row position and the UnitVersion behind the
        // clicked tab.
        tvBFLevChoiceName.setTag(com.cyvalia.common.R.id.position, position)
        tvBFLevChoiceName.setTag(com.cyvalia.common.R.id.pojo, item)
        tvBFLevChoiceName.setOnClickListener(listener)

    }

}
