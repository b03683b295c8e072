/*
 * Binds one dubbing sentence per row from a StoryChildList. Each row shows the sentence length as
 * a progress bar and a seconds label, English and optional Chinese text, the score, and record and
 * playback controls whose look depends on whether the row is the selected one. The record button,
 * play button and row container all get the same listener. Each is tagged with the row position
 * and item so the listener can tell which row was tapped.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.lesson.R

class FunDubbingAdapter(val listener: View.OnClickListener,
                        layoutResId: Int) : SelectAdapter<StoryChildList, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: StoryChildList, isSelect: Boolean) {
        val position = helper.layoutPosition
        // Converts the millisecond bounds to seconds: start 1000 and end 3500 give 2.5, so the
        // bar's maximum is 25 tenths of a second, and indexSecond is drawn against it.
        val tSecond = (item.endSecond - item.startSecond).toFloat() / 1000
        // The label divides the span by 10 in integer arithmetic before dividing by 100, so a span
        // of 2537 ms shows as 2.53s.
        helper.setProgress(R.id.pbStoryDubbBar, item.indexSecond, (tSecond * 10).toInt())
                .setText(R.id.tvStoryDubbTime, "${(((item.endSecond - item.startSecond) / 10).toFloat() / 100)}s")
        if (item.spannableString != null)
            helper.setText(R.id.tvStoryDubbContentEN, item.spannableString)
        else
            helper.setText(R.id.tvStoryDubbContentEN, item.enName)
        // Shows the 1-based position over the item count, e.g. the third of eight rows reads 3/8.
        // The Chinese line is blank outside a Chinese UI, and a score of -1 hides the score label.
        helper.setText(R.id.tvStoryDubbNumb, "${position + 1}/${data.size}")
                .setText(R.id.tvStoryDubbContentCN, if (mContext.languageZh()) item.cnName else "")
                .setVisible(R.id.tvStoryDubbScore, item.score != -1)
                .setText(R.id.tvStoryDubbScore, "${item.score}")
                .setImageResource(R.id.ivStoryDubbRecordBtn, if (isSelect) R.mipmap.sdluying else R.mipmap.sdluying_huise)
        if (TextUtils.isEmpty(item.voicePath)) {
            helper.setVisible(R.id.rlStoryDubbPlayRecord, false)
        } else {
            helper.setVisible(R.id.rlStoryDubbPlayRecord, true)
            val mProgress = helper.getView<RoundPro>(R.id.rpProgress)
            if (item.isPlayVoice) {
                mProgress.visibility = View.VISIBLE
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sdluyingzanting)
                mProgress.setProgress(item.playVoiceProgress)
            } else {
                mProgress.visibility = View.GONE
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sdboifang)
            }
            // Runs after the playing/idle branch, so an unselected row always ends with the gray
            // play icon, whatever its play state.
            if (!isSelect)
                helper.setImageResource(R.id.ivStoryDubbPlayRecordBtn, R.mipmap.sd_bofanghuise)
        }
        helper.getView<View>(R.id.ivStoryDubbRecordBtn).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<View>(R.id.ivStoryDubbPlayRecordBtn).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<View>(R.id.v_parent).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
    }

}
