/*
 * Puts each string into tvSitDiaChildItem as text, passing null items through to setText
 * unchanged.
 */
package com.cyvalia.lesson.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.lesson.R

class SitDiaChildAdapter(resId: Int) : BaseQuickAdapter<String, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tvSitDiaChildItem, item)
    }

}
