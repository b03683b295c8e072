/*
 * Binds one image-dubbing sentence per row. Each row shows a duration bar and label, English text
 * that may come from HTML markup, optional Chinese text, the score, and record and playback
 * controls. Button backgrounds follow the item's selected flag instead of the isSelect argument.
 * The row, record button and play button share a single listener and are tagged only with the
 * position, not the item, so a listener reading the tags gets only the row index.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.lesson.R

/**
 * 图片配音Adapter
 */
class ImageDubbingAdapter(val listener: View.OnClickListener,
                          layoutResId: Int) : SelectAdapter<StoryChildList, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: StoryChildList, isSelect: Boolean) {
        val position = helper.layoutPosition
        //设置滑动条位置
        helper.setProgress(R.id.pbStoryDubbBar, item.indexSecond, item.startSecond * 10)
        //拼接配音时长
        helper.setText(R.id.tvStoryDubbTime, "${item.startSecond}s")

        // Row index 2 in a list of 5 shows 3/5.
        val sentenceCount = "${helper.layoutPosition + 1}/${data.size}"
        helper.setText(R.id.tvStoryDubbNumb, sentenceCount)
        // spannableStringFun holds HTML that Html.fromHtml turns into styled text. Without it,
        // enName is shown, or an empty string when enName is null or empty.
        if (item.spannableStringFun != null) {
            helper.setText(R.id.tvStoryDubbContentEN, Html.fromHtml(item.spannableStringFun))
        } else if (TextUtils.isEmpty(item.enName)) {
            helper.setText(R.id.tvStoryDubbContentEN, "")
        } else {
            helper.setText(R.id.tvStoryDubbContentEN, item.enName)
        }

        // The Chinese line shows cnName when it is non-empty and the UI language is Chinese, and
        // is cleared when cnName is empty.
        if (!TextUtils.isEmpty(item.cnName)) {
            if (mContext.languageZh()) {
                helper.setText(R.id.tvStoryDubbContentCN, item.cnName)
            }
        } else {
            helper.setText(R.id.tvStoryDubbContentCN, "")
        }
        // A score of -1 means no score and hides the label; any other value, including 0, is
        // shown.
        if (item.score != -1) {
            helper.setVisible(R.id.tvStoryDubbScore, true)
            helper.setText(R.id.tvStoryDubbScore, "" + item.score)
        } else {
            helper.setVisible(R.id.tvStoryDubbScore, false)
        }
        val v_parent = helper.getView<RelativeLayout>(R.id.v_parent)
        val micBtn = helper.getView<ImageView>(R.id.ivStoryDubbRecordBtn)
        val playBtn = helper.getView<ImageView>(R.id.ivStoryDubbPlayRecordBtn)
        val pRoundPro = helper.getView<RoundPro>(R.id.rpProgress)
        v_parent.setTag(com.cyvalia.common.R.id.position,position)
        micBtn.setTag(com.cyvalia.common.R.id.position,position)
        playBtn.setTag(com.cyvalia.common.R.id.position,position)
        v_parent.setOnClickListener(listener)
        micBtn.setOnClickListener(listener)
        playBtn.setOnClickListener(listener)

        if (item.selected) {
            micBtn.setBackgroundResource(com.cyvalia.common.R.drawable.oval_so_main)
            playBtn.setBackgroundResource(com.cyvalia.common.R.drawable.oval_so_main)
        } else {
            micBtn.setBackgroundResource(com.cyvalia.common.R.drawable.oval_so_gray)
            playBtn.setBackgroundResource(com.cyvalia.common.R.drawable.oval_so_gray)
        }
        // With no recorded voicePath, the whole playback area is hidden.
        if (TextUtils.isEmpty(item.voicePath)) {
            helper.setVisible(R.id.rlStoryDubbPlayRecord, false)
        } else {
            helper.setVisible(R.id.rlStoryDubbPlayRecord, true)
            // While playing, the round progress shows playVoiceProgress and the play button shows
            // the playing icon. Otherwise the progress is removed from layout (GONE) and the play
            // icon is shown.
            if (item.isPlayVoice) {
                pRoundPro.visibility = View.VISIBLE
                pRoundPro.setProgress(item.playVoiceProgress)
                playBtn.setImageResource(R.drawable.ic_playing_white)
            } else {
                pRoundPro.visibility = View.GONE
                playBtn.setImageResource(com.cyvalia.common.R.drawable.ic_triangle_right_white)
            }
        }
    }
}
