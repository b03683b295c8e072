/*
 * Shows one spoken-evaluation result: an overall score, three round progress bars for accuracy,
 * fluency and completion, and the sentence text. When per-word results are present, each word in
 * the sentence is coloured by its accuracy. The words are matched in list order against the
 * sentence, moving forward only, so the list must follow the sentence order for every word to be
 * coloured.
 */
package com.cyvalia.common.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.share.TAIOralEvaluationRetBean
import com.cyvalia.common.R
import com.cyvalia.common.view.mprogress.XCRoundProgressBar

class ShareAdapter(layoutResId: Int) :
    BaseQuickAdapter<TAIOralEvaluationRetBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, dataBean: TAIOralEvaluationRetBean?) {
        //显示评测结果
        if (null == dataBean) {
            return
        }
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val tvScore = helper.getView<TextView>(R.id.tvScore)
        val pgFluent = helper.getView<XCRoundProgressBar>(R.id.pg_fluent)
        val pgPrecise = helper.getView<XCRoundProgressBar>(R.id.pg_precise)
        val pgComp = helper.getView<XCRoundProgressBar>(R.id.pg_comp)

        // The suggested score is shown as whole digits after toInt.
        tvScore.text = dataBean.suggestedScore.toInt().toString()

        // Each bar shows the integer part of its score, and any value whose integer part is not
        // positive shows 0.
        pgPrecise.progress =
            if (dataBean.pronAccuracy.toInt() > 0) dataBean.pronAccuracy.toInt() else 0
        pgFluent.progress =
            if (dataBean.pronFluency.toInt() > 0) dataBean.pronFluency.toInt() else 0
        pgComp.progress =
            if (dataBean.pronCompletion.toInt() > 0) dataBean.pronCompletion.toInt() else 0
        // Without per-word results the sentence is shown as plain, uncoloured text.
        if (dataBean.words == null) {
            helper.setText(R.id.tvContent, dataBean.word)
        } else {
            val word = dataBean.words
            val wordsSSb = SpannableString(dataBean.word)
            val length = word!!.size
            // searchFrom moves past each match, so a word that appears twice is matched at its
            // next occurrence and never at an earlier one.
            var searchFrom = 0
            for (i in 0 until length) {
                val text = word[i].words!!
                // indexOf searches after the previous match, so a word repeated in the sentence
                // colours each occurrence in turn. A word not found in the sentence is skipped.
                val indexOfSentence = dataBean.word!!.indexOf(text, searchFrom)
                if (indexOfSentence == -1) continue
                val indexEnd = indexOfSentence + text.length
                searchFrom = indexEnd
                // Below 60 gives the first colour, from 60 up to but not including 80 gives the
                // second, and 80 or more gives the third.
                val color: Int = when {
                    word[i].pronAccuracy < 60.0 -> {
                        // 红色
                        Color.parseColor("#eb0c16")
                    }

                    word[i].pronAccuracy < 80 -> {
                        // 绿色
                        Color.parseColor("#2fc102")
                    }

                    else -> {
                        // 黑色
                        Color.parseColor("#31362b")
                    }
                }
                wordsSSb.setSpan(
                    ForegroundColorSpan(color),
                    indexOfSentence,
                    indexEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            helper.setText(R.id.tvContent, wordsSSb)
        }
    }
}
