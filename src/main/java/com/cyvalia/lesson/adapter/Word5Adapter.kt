/*
 * Binds TemplateOutList items to item_word5 rows, which show a score badge, an "n / total" order
 * label, the English name, and a row background that depends on the selected flag.
 */
package com.cyvalia.lesson.adapter

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.lesson.R

class Word5Adapter : BaseQuickAdapter<TemplateOutList, BaseViewHolder>(R.layout.item_word5) {

    override fun convert(helper: BaseViewHolder?, item: TemplateOutList?) {
        var v_parent: LinearLayout? = helper?.getView(R.id.v_parent)
        var tvW4ItemResult = helper?.getView<TextView>(R.id.tvW4ItemResult)
        tvW4ItemResult?.let {
            // The badge shows the score only with a local recording and a nonzero score. The
            // threshold is 60: 60 uses word4_resultbg, and 59 uses word4_e_resultbg.
            if (isNotNullOrEmpty(item?.recordLoaclPath) && item?.score != 0) {
                it.text = item?.score.toString()
                it.setBackgroundResource(if (item?.score!! >= 60) R.mipmap.word4_resultbg else R.mipmap.word4_e_resultbg)
            } else {
                // With no scored recording, the text clears and ic_word5_record is shown.
                it.text = ""
                it.setBackgroundResource(R.drawable.ic_word5_record)
            }
        }
        helper?.setText(R.id.tvW4ItemOrder, "${helper.layoutPosition + 1} / ${data.size}")
            ?.setText(R.id.tvW4ItemName, item?.enName)

        // A selected row uses the word5_itemed_bg drawable; any other row uses word4_item_bg.
        v_parent?.let { it.setBackgroundResource(if (item?.selected!!) R.drawable.word5_itemed_bg else R.mipmap.word4_item_bg) }
    }

}
