/*
 * Binds one text label per list row for several selectable filter entity types. It picks the
 * display name from whichever type the row holds, and a selected or unselected text color from
 * that type's selected flag.
 */
package com.cyvalia.xiaofan.adapter.lib

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.lib.Press
import com.cyvalia.api.entity.book.lib.Series
import com.cyvalia.api.entity.book.lib.SeriesDictionary
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.xiaofan.R

import java.util.ArrayList

class LibSerLevAdapter<T>(layoutResId: Int, data: ArrayList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: T) {
        val textView = helper.getView<TextView>(R.id.tvChoiceText)
        textView?.apply {
            val content: String
            // The type is checked at runtime because T is erased. Each known type sets its color
            // from its own selected flag, so a selected Series shows its seriesName in #12b2a6 and
            // an unselected one in #333333.
            when (item) {
                is Series -> {
                    setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
                    content = item.seriesName
                }
                is LepMainLearnClubPlusPojo -> {
                    setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
                    content = item.name
                }
                is Press -> {
                    setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
                    content = item.cnName
                }
                is SeriesDictionary -> {
                    setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
                    content = item.name
                }
                else -> {
                    // Unknown types get empty text and keep whatever color the recycled view last
                    // had.
                    content = ""
                }
            }
            setText(content)
        }
    }
}
