/*
 * Generic choice-list adapter that labels each row according to the item's runtime type. Series,
 * LepMainLearnClubPlusPojo, Press and SeriesDictionary each supply their own name field and a
 * selected flag. That flag colors the text #12b2a6 when selected and #333333 otherwise.
 */
package com.cyvalia.lenapp.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.lib.Press
import com.cyvalia.api.entity.book.lib.Series
import com.cyvalia.api.entity.book.lib.SeriesDictionary
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.lenapp.R

class LibSerLevAdapter<T>(@LayoutRes layoutResId: Int, data: ArrayList<T>) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {
  override fun convert(helper: BaseViewHolder, item: T) {
    val tvChoiceText = helper.getView<TextView>(R.id.tvChoiceText)
    // Layouts without a tvChoiceText view skip binding entirely.
    if (tvChoiceText != null) {
      // The when both sets the color and yields the label; any other item type gets an empty label
      // and its text color is left unchanged from the recycled view.
      val text: CharSequence = when (item) {
        is Series -> {
          tvChoiceText.setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
          item.seriesName
        }
        is LepMainLearnClubPlusPojo -> {
          tvChoiceText.setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
          item.name
        }
        is Press -> {
          tvChoiceText.setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
          item.cnName
        }
        is SeriesDictionary -> {
          tvChoiceText.setTextColor(Color.parseColor(if (item.selected) "#12b2a6" else "#333333"))
          item.name
        }
        else -> ""
      }
      tvChoiceText.text = text
    }
  }
}
