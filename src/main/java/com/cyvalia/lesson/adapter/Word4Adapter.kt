/*
 * Binds TemplateOutList items to item_word4 rows, which show a score badge, an "n / total" order
 * label, the English name, and a selected or normal background.
 */
package com.cyvalia.lesson.adapter

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.lesson.R

class Word4Adapter : BaseQuickAdapter<TemplateOutList, BaseViewHolder>(R.layout.item_word4) {

    override fun convert(helper: BaseViewHolder?, item: TemplateOutList?) {
        var v_parent: LinearLayout? = helper?.getView(R.id.v_parent)
        var tvW4ItemResult = helper?.getView<TextView>(R.id.tvW4ItemResult)
        tvW4ItemResult?.let {
            // The score shows only when a local recording path exists and score is nonzero. A
            // score of 60 or more gets word4_resultbg, and 59 gets word4_e_resultbg.
            if (isNotNullOrEmpty(item?.recordLoaclPath) && item?.score != 0) {
                it.text = item?.score.toString()
                it.setBackgroundResource(if (item?.score!! >= 60) R.mipmap.word4_resultbg else R.mipmap.word4_e_resultbg)
            } else {
                // Otherwise the badge text is cleared and the record icon is shown instead.
                it.text = ""
                it.setBackgroundResource(R.mipmap.word4_record)
            }
        }
        helper?.setText(R.id.tvW4ItemOrder, "${helper.layoutPosition + 1} / ${data.size}")
            ?.setText(R.id.tvW4ItemName, item?.enName)

        // The background is set on every bind, so recycled rows follow the current selected flag.
        v_parent?.let { it.setBackgroundResource(if (item?.selected!!) R.mipmap.word4_itemed_bg else R.mipmap.word4_item_bg) }
    }

}
