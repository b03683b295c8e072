/*
 * Binds a selectable option that shows item.name, with a background that follows the isSelect flag
 * passed in by SelectAdapter.
 */
package com.cyvalia.common.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class LepTinesAdapter(layoutResId: Int, val type: Int) :
    SelectAdapter<TinesData, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: TinesData, isSelect: Boolean) {
        helper.setText(R.id.tvTimes, item.name)
        // type is fixed at construction. Both styles share the selected background; only the
        // unselected one differs: rectangle_so_333_r10 for type 1 and rectangle_so_f6f6f6_10 for
        // any other type.
        if (type == 1) {
            helper.setBackgroundRes(R.id.ll_prent, if (isSelect) R.drawable.rectangle_so_0c80fb_10 else R.drawable.rectangle_so_333_r10)
        } else {

            helper.setBackgroundRes(R.id.ll_prent, if (isSelect) R.drawable.rectangle_so_0c80fb_10 else R.drawable.rectangle_so_f6f6f6_10)
        }
    }
}
