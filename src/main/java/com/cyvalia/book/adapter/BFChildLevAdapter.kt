/*
 * Binds one child level card: three images loaded with Glide, a tip label, an English unit label
 * and a lock overlay shown for items that are not free. The tip label's text depends on the
 * isBasic flag given at construction and on the system language. The book passed in is stored but
 * not read in convert.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.unit.UnitModulesChild
import com.cyvalia.book.R
import com.cyvalia.common.util.AppUtils

class BFChildLevAdapter(layoutId: Int,
                        val isBasic: Boolean,
                        val book: MyBook) :
        BaseQuickAdapter<UnitModulesChild, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: UnitModulesChild) {
        val ivBFLevChildItemBg = helper.getView<ImageView>(R.id.ivBFLevChildItemBg)
        val ivBFLevChildItemRead = helper.getView<ImageView>(R.id.ivBFLevChildItemread)
        val ivBFLevChildItemImgTips = helper.getView<ImageView>(R.id.ivBFLevChildItemImgTips)
        Glide.with(mContext).load(item.titleBackgroundUrl).into(ivBFLevChildItemBg)
        Glide.with(mContext).load(item.coverUrl).into(ivBFLevChildItemRead)
        Glide.with(mContext).load(item.icon).into(ivBFLevChildItemImgTips)
        if (isBasic) {
            // Basic cards follow the system language: "zh" shows cnName and any other code shows
            // enName. Non-basic cards always show cnName, and the unit line always shows enName.
            when (AppUtils.getSysTemLalanguage(mContext)) {
                "zh" -> helper.setText(R.id.tvBFLevChildItemTips, "" + item.cnName)
                else -> helper.setText(R.id.tvBFLevChildItemTips, "" + item.enName)
            }
        } else {
            helper.setText(R.id.tvBFLevChildItemTips, "" + item.cnName)
        }
        helper.setText(R.id.tvBFLevChildItemUnit, "" + item.enName)
        // Only a free value of exactly 0 shows the lock overlay; any other value, such as 1, hides
        // it. Both branches set visibility so a recycled holder never keeps the previous row's
        // lock state.
        if (item.free == 0) {
            helper.setVisible(R.id.rlBFLevChildItemLock, true)
        } else {
            helper.setVisible(R.id.rlBFLevChildItemLock, false)
        }
    }
}
