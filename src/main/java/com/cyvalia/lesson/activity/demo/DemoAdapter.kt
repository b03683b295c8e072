/*
 * Binds one StoryChildList row of a selectable list: it derives a duration from the item's start
 * and end values, drives two progress views from indexSecond, and picks record and playback icons
 * from the recording, voicePath and isPlayVoice fields. Three clickable views share one external
 * listener and carry the row position and item as tags.
 */
package com.cyvalia.lesson.activity.demo

import android.annotation.SuppressLint
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.px
import com.cyvalia.common.view.setMargins
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.lesson.R

class DemoAdapter(val listener: View.OnClickListener, layout: Int) : 
    SelectAdapter<StoryChildList, BaseViewHolder>(layout) {


    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: StoryChildList, isSelect: Boolean) {
        val positions = helper.layoutPosition
        // For example, endSecond - startSecond = 4000 gives (4000 + 6000) / 1000 = 10.0, which
        // shows as "10.0s" and sets a bar maximum of 100.
        var seconds =
            (item.endSecond - item.startSecond + 6000)
                .toFloat() / 1000
        // The bar runs from 0 to seconds * 10. The round view gets an integer percentage plus 6,
        // so indexSecond 50 of 100 gives 50 * 100 / 100 + 6 = 56.
        helper.setProgress(R.id.pbStoryDubbBar, item.indexSecond, (seconds * 10).toInt())
            .getView<RoundPro>(R.id.rp_record)
            .setProgress(item.indexSecond * 100 / (seconds * 10).toInt() + 6)
        helper.setText(R.id.tvStoryDubbTime,  "${seconds}s")
        // A prepared spannableString takes precedence over plain enName.
        if (null != item.spannableString) helper.setText(
            R.id.tvStoryDubbContentEN,
            item.spannableString
        ) else helper.setText(R.id.tvStoryDubbContentEN, item.enName)
        // The counter is one-based against the whole data list, and a score of -1 hides the score
        // view.
        helper.setText(R.id.tvStoryDubbNumb,  "${(positions + 1)}/${data.size}")
            .setVisible(R.id.tvStoryDubbScore, item.score != -1)
            .setText(R.id.tvStoryDubbScore,       item.score.toString())
            .setImageResource(R.id.iv_record, if (item.recording) com.cyvalia.common.R.drawable.demo7 else com.cyvalia.common.R.drawable.demo6)
            .setText(R.id.tvDemoRecord, if (item.recording) com.cyvalia.common.R.string.layout_stop else com.cyvalia.common.R.string.layout_record)
            .setVisible(R.id.tv_hint,       item.recording)
            .setVisible(R.id.rp_record,       item.recording)

        var progressPro: RoundPro = helper.getView(R.id.rpProgress)
        // With no voice path, the play button shows another icon and the round progress stays
        // hidden; with a path, the progress shows only while isPlayVoice is set.
        if (item.voicePath.isNullOrBlank()) {
            helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, com.cyvalia.common.R.drawable.demo5)
            progressPro.visibility = View.GONE
        } else {
            helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, com.cyvalia.common.R.drawable.demo4)
            if (item.isPlayVoice){
                progressPro.visibility = View.VISIBLE
                progressPro.setProgress(item.playVoiceProgress)
            }else progressPro.visibility = View.GONE

        }

        // Rows are recycled, so tags and the listener are set again on each bind to match the
        // current position and item.
        helper.getView<View>(R.id.iv_record).run{
            setTag(com.cyvalia.common.R.id.position, positions)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }

        helper.getView<View>(R.id.ivStoryDubbPlayRecordBtn)
                .run {
                    setTag(com.cyvalia.common.R.id.position, positions)
                    setTag(com.cyvalia.common.R.id.pojo, item)
                    setOnClickListener(listener)
                }

        // A list with a single row gives that row both dp_78 margins. Middle rows keep dp_20 on
        // the left and 0 on the right.
        helper.getView<View>(R.id.v_parent)
                .run {
                    setTag(com.cyvalia.common.R.id.position, positions)
                    setTag(com.cyvalia.common.R.id.pojo, item)
                    setOnClickListener(listener)
                    // Extra leading space before the first item, extra trailing space after the last one
                    setMargins(
                        left = mContext.px(if (positions == 0) com.cyvalia.common.R.dimen.dp_78 else com.cyvalia.common.R.dimen.dp_20),
                        right = if (positions == data.size - 1) mContext.px(com.cyvalia.common.R.dimen.dp_78) else 0
                    )
                }
    }
}
