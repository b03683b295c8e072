/*
 * Binds one dubbing line (StoryChildList) per row. Each row shows a duration progress bar, an
 * "n/total" counter, the duration to one decimal place, English and Chinese subtitles, and an
 * optional score. isChoiced decides whether the record and play-record buttons get click handlers
 * or greyed-out icons. The play-record area and its round progress only appear when a local
 * voicePath exists.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.text.Html
import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.lesson.R

class FunDubbing2Adapter(layoutResId: Int) :
    SelectAdapter<StoryChildList, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: StoryChildList, isSelect: Boolean) {
        // The start and end times are treated as milliseconds: endSecond 4500 minus startSecond
        // 2000 gives 2.5.
        var tempTime: Double = (item.endSecond - item.startSecond).toDouble() / 1000

        // The bar's maximum is in tenths of a second, so 2.5 s gives a maximum of 25.
        helper.setProgress(R.id.pbStoryDubbBar, item.indexSecond, (tempTime * 10).toInt())

        var str = "${helper.layoutPosition + 1}/${data.size}"
        helper.setText(R.id.tvStoryDubbNumb, str)

        var numb = tempTime.toString()
        // This truncates to one decimal place without rounding, so "2.567" becomes "2.5". minOf
        // stops the cut from going past the end of the string.
        numb = numb.substring(0, minOf(numb.length, numb.indexOf('.') + 2))
        helper.setText(R.id.tvStoryDubbTime, "${numb}s")

        //英文字幕
        if (item?.spannableStringFun != null) {
            // Marked-up subtitle text takes priority over the plain enName.
            helper?.setText(R.id.tvStoryDubbContentEN, Html.fromHtml(item.spannableStringFun))
        } else if (TextUtils.isEmpty(item.enName)) {
            helper.setText(R.id.tvStoryDubbContentEN, "")
        } else {
            helper?.setText(R.id.tvStoryDubbContentEN, item.enName)
        }

        //中文字幕
        if (!TextUtils.isEmpty(item.cnName)) {
            // The Chinese line is shown only when languageZh is true; otherwise it is cleared.
            if (mContext.languageZh()) {
                helper.setText(R.id.tvStoryDubbContentCN, item.cnName)
            } else {
                helper.setText(R.id.tvStoryDubbContentCN, "")
            }
        } else {
            helper.setText(R.id.tvStoryDubbContentCN, "")
        }

        //评分
        if (-1 != item!!.score) {
            // A score of -1 means the line has no score, so the score view is hidden.
            helper.setVisible(R.id.tvStoryDubbScore, true)
            helper.setText(R.id.tvStoryDubbScore, item.score.toString() + "")
        } else {
            helper.setVisible(R.id.tvStoryDubbScore, false)
        }

        //录音按钮
        if (item.isChoiced) {
            // Only chosen lines register the record button as a child click, which the adapter
            // reports through its child-click callback.
            helper!!.setImageResource(R.id.ivStoryDubbRecordBtn, com.cyvalia.common.R.drawable.ic_record)
            helper.addOnClickListener(R.id.ivStoryDubbRecordBtn)
        } else {
            //不可点击
            helper!!.setImageResource(R.id.ivStoryDubbRecordBtn, R.mipmap.sdluying_huise)
        }

        //本地录音有无
        if (TextUtils.isEmpty(item.voicePath)) {
            helper!!.setVisible(R.id.rlStoryDubbPlayRecord, false)
        } else {
            helper!!.setVisible(R.id.rlStoryDubbPlayRecord, true)
            //播放进度
            val progressBar: RoundPro = helper.getView(R.id.rpProgress)
            // Both branches set the same ic_play icon; they differ only in whether the round
            // progress is visible and updated.
            if (item.isPlayVoice) {
                progressBar.visibility = View.VISIBLE
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, com.cyvalia.common.R.drawable.ic_play)
                progressBar.progress = item.playVoiceProgress
            } else {
                progressBar.visibility = View.GONE
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, com.cyvalia.common.R.drawable.ic_play)
            }

            // This runs after the icon above and overrides it with a grey icon when the line is
            // not chosen.
            if (!item.isChoiced) {
                helper!!.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sd_bofanghuise)
            } else {
                helper.addOnClickListener(R.id.ivStoryDubbPlayRecordBtn)
            }


        }
    }

}
