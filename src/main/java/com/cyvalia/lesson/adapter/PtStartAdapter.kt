/*
 * Shows grade levels in a SelectAdapter, which passes each item's selection state into convert. A
 * selected item gets the highlighted background and white text; the others get the plain
 * background and color_333 text. Click handling goes to the listener passed in, which can identify
 * the row from tags set on the container view.
 */
package com.cyvalia.lesson.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.pt.PtStartActivity

class PtStartAdapter(layoutResId:Int,val listener:View.OnClickListener) : SelectAdapter<PtStartActivity.GradeLevel,BaseViewHolder>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: PtStartActivity.GradeLevel, isSelect: Boolean) {
        helper.setText(R.id.tvTimes,item.level)
        helper.setBackgroundRes(R.id.ll_prent,if(isSelect) com.cyvalia.common.R.drawable.rectangle_so_0c80fb_4 else R.drawable.rectangle_so_f4_4)
                .setTextColor(R.id.tvTimes,if(isSelect) mContext.getColor(com.cyvalia.common.R.color.color_white) else mContext.getColor(com.cyvalia.common.R.color.color_333))
        val view = helper.getView<LinearLayout>(R.id.ll_prent)
        // The row position and the GradeLevel are stored under shared common ids, so the listener
        // can read which item was tapped from the view alone.
        view.setTag(com.cyvalia.common.R.id.position,helper.layoutPosition)
        view.setTag(com.cyvalia.common.R.id.pojo,item)
        view.setOnClickListener(listener)

    }
}
