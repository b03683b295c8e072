/*
 * Binds word practice rows, each showing its one-based position out of the list size, the English
 * word and a score badge. The badge shows a score only once a local recording exists and the score
 * is nonzero. The row background follows the item's selected flag.
 */
package com.cyvalia.lenapp.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.lesson.R

class Word5LenAdapter : BaseQuickAdapter<LepMainLearnRecommendPojo, BaseViewHolder>(R.layout.item_word5) {
  override fun convert(helper: BaseViewHolder?, item: LepMainLearnRecommendPojo?) {
    val view = helper?.getView<LinearLayout>(R.id.v_parent)
    val tvReuslt = helper?.getView<TextView>(R.id.tvW4ItemResult)
    tvReuslt?.let {
      // A score of 60 or more uses word4_resultbg and lower scores use word4_e_resultbg, so 59
      // gets the latter; with no recording or a score of 0 the text is cleared and the record icon
      // is shown.
      if (isNotNullOrEmpty(item?.recordLoaclPath) && item?.score != 0) {
        tvReuslt.text = item?.score.toString()
        val resultBg = if ((item?.score!!) >= 60) R.mipmap.word4_resultbg else R.mipmap.word4_e_resultbg
        tvReuslt.setBackgroundResource(resultBg)
      } else {
        tvReuslt.text = ""
        tvReuslt.setBackgroundResource(R.drawable.ic_word5_record)
      }
    }
    // The third row of ten reads "3 / 10", because the count is always the full data size.
    helper?.setText(R.id.tvW4ItemOrder, "${helper.layoutPosition + 1} / ${data.size}"
    )?.setText(R.id.tvW4ItemName, item?.wordEngName)
    // Selected rows use word5_itemed_bg and all others use word4_item_bg.
    view?.setBackgroundResource(if (item?.selected!!) R.drawable.word5_itemed_bg else R.mipmap.word4_item_bg)
  }
}
