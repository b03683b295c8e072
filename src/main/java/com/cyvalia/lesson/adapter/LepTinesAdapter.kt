/*
 * Selectable row of items. A selected item's background is the main color, and an unselected one
 * is transparent. The item width depends on `type`. Type 0 divides half the screen, minus an
 * inset, into seven slots; the inset is `dp_100` on tablets and 78 dp otherwise. Type 1 divides
 * the full screen minus `dp_40` into seven slots. Type 2 keeps the layout's own width.
 */
package com.cyvalia.lesson.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.checkTablet
import com.cyvalia.common.kt.px
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.lesson.R

class LepTinesAdapter(
    val listener: View.OnClickListener,
    val type: Int, //样式类型,0,默认样式
    layoutResId: Int,) :
    SelectAdapter<TinesData, BaseViewHolder>(
        layoutResId
    ) {
    override fun convert(
        helper: BaseViewHolder,
        item: TinesData,
        isSelect: Boolean
    ) {
        //设置成默认
        helper.setText(R.id.tvTimes,item.name)
        helper.setBackgroundRes(R.id.ll_prent,if(isSelect)
            com.cyvalia.common.R.color.color_main else com.cyvalia.common.R.color.color_transparent)
        val parentLl = helper.getView<LinearLayout>(R.id.ll_prent)
        val layoutParams = parentLl.layoutParams
        //依据不同类型修改样式
        when(type){
            0->{//默认
                val width = StringTUtils.getScreenWidth(mContext)
                // For example, a 1080 px phone screen at density 3 gives (540 − 234) / 7 = 43 px,
                // with integer division dropping the remainder.
                layoutParams.width =
                    if (mContext.checkTablet()) {
                        (((width / 2) - mContext.px(com.cyvalia.common.R.dimen.dp_100)) / 7)
                    } else {
                        (((width / 2) - DisplayUtil.dip2px(78f)) / 7)
                    }

            }
            1->{
                val width = StringTUtils.getScreenWidth(mContext)
                layoutParams.width =
                    ((width - mContext.px(com.cyvalia.common.R.dimen.dp_40)) / 7)
            }
            // Type 2 writes back the width unchanged, as any type other than 0 or 1 also does.
            2->{
               val oldWidth = layoutParams.width
                layoutParams.width =oldWidth
            }
        }
        // The params are reassigned so the changed width is applied to the view.
        parentLl.layoutParams = layoutParams
    }
}
