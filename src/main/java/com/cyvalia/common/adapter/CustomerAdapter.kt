/*
 * Binds one customer-service contact row with a title and an icon. The title is customerName when
 * it is non-empty, otherwise a label chosen by type, and the icon also depends on type.
 */
package com.cyvalia.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.Customer
import com.cyvalia.common.R

class CustomerAdapter(resId: Int) : BaseQuickAdapter<Customer, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: Customer?) {
        // A null item skips binding completely.
        if (null == item) {
            return
        }
        // An empty name falls back to a label for types 1 to 5; any other type gets the same label
        // as type 1.
        helper.setText(R.id.tvCustomerTitle, if (item.customerName.isEmpty()) {
            when (item.type) {
                1 -> {
                    mContext.getString(R.string.souhoukefu)
                }
                2 -> {
                    mContext.getString(R.string.shangwuhezuo)
                }
                3 -> {
                    mContext.getString(R.string.souqiankefu)
                }
                4 -> {
                    mContext.getString(R.string.zhifukefu)
                }
                5 -> {
                    mContext.getString(R.string.kechengguwen)
                }
                else -> {
                    mContext.getString(R.string.souhoukefu)
                }
            }
        } else {
            item.customerName
        }).setImageResource(
            R.id.ivCustomer, when (item.type) {
                5 -> {
                    R.drawable.ic_costomer_2
                }
                else -> {
                    R.drawable.ic_costomer_1
                }
            }
        )
    }
}
