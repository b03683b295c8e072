/*
 * Binds one child lesson card inside a BigEnglishAdapter row, choosing a small or big layout from
 * the type that the parent copies onto each item. It sets a progress bar, a Glide image with a
 * placeholder picked by type, a localized name, and a lock view for items that are not free.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.book.R
import com.cyvalia.common.util.languageFt
import com.cyvalia.common.util.languageZh

class BigEnglishChildAdapter(val list: List<OsLeesonChild>) : BaseMultiItemQuickAdapter<OsLeesonChild, BaseViewHolder>(list) {


        init {
            addItemType(1, R.layout.bigenglishchild_s_item)
            addItemType(2, R.layout.bigenglishchild_b_item)
        }

    override fun convert(helper: BaseViewHolder, item: OsLeesonChild?) {
        val ivBigEChildImage = helper.getView<ImageView>(R.id.ivBigEChildImage)
        var abc = com.cyvalia.common.R.drawable.ic_default_img
        when (helper.itemViewType) {
            1 -> {
            }
            2 -> {
                abc = com.cyvalia.common.R.drawable.bige_zhanweitu
                val llBigEChildBg = helper.getView<RelativeLayout>(R.id.llBigEChildBg)
                val position = helper.layoutPosition

                // In big layouts, even positions get dp_24 top padding and odd positions get dp_0,
                // so neighbouring cards are staggered vertically.
                if (position % 2 == 0) {
                    llBigEChildBg.setPadding(0, mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_24).toInt(), 0, 0)
                } else {
                    llBigEChildBg.setPadding(0, mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_0).toInt(), 0, 0)
                }
            }
            else -> {
                abc = com.cyvalia.common.R.drawable.ic_default_img
            }
        }

        // Progress is a fraction scaled to percent and truncated, so 0.456 becomes 45. A result of
        // 0 is raised to 1, so even 0.004 shows as 1.
        var p = (item!!.progress*100).toInt()
        if(p == 0) p =1
        helper.getView<ProgressBar>(R.id.osPropress).progress=p
        Glide.with(mContext).load(item.icon).placeholder(abc).error(abc)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivBigEChildImage)
        // The name follows the language check: Chinese shows cnName, ft shows ftName with enName
        // as the fallback when ftName is empty, and any other language shows enName.
        helper.setText(R.id.tvBigEChildName, if (languageZh(mContext)) item.cnName else if (languageFt(mContext)) if (item.ftName.isNullOrEmpty()) item.enName else item.ftName else item.enName)
        // Only free == 0 makes the lock view visible. Both branches set it, so recycled views stay
        // consistent.
        if (item.free == 0) {
            helper.setGone(R.id.llBigEChildSuo,true)
        }else {
            helper.setGone(R.id.llBigEChildSuo, false)
        }
    }
}
