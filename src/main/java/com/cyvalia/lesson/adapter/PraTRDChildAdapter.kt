/*
 * Shows each PraTROrder as its order label on an oval badge whose drawable depends on result.
 * Results 1 and 2 each pick their own drawable, while 0, -1 and every other value share one.
 */
package com.cyvalia.lesson.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.pra.PraTROrder
import com.cyvalia.lesson.R

class PraTRDChildAdapter(resId: Int) : BaseQuickAdapter<PraTROrder, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: PraTROrder?) {
        if (item == null) return
        helper
            ?.setText(R.id.tvPraTRDChildItemTitle, item.order)
            ?.setBackgroundRes(
                R.id.tvPraTRDChildItemTitle, when (item.result) {
                    // An unset or unexpected result falls back to this same badge.
                    0, -1 -> com.cyvalia.common.R.drawable.oval_so_fe6a41
                    2 -> com.cyvalia.common.R.drawable.oval_so_ffc30e
                    1 -> com.cyvalia.common.R.drawable.oval_so_a0e139
                    else -> com.cyvalia.common.R.drawable.oval_so_fe6a41
                }
            )
    }
}
