/*
 * Binds recording questions. Each row shows its text, an "n | total" counter, a record button and,
 * when a recording exists, a play control. The isChoose flag decides whether the record button is
 * active and picks orange or grey styling. Clickable children are registered with the base
 * adapter, so the host's child-click listener handles them.
 */
package com.cyvalia.lesson.adapter.eva

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.VoiceQuestionVo
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.lesson.R

/**
 * 录音题
 */
class Eva2235Adapter(
        resId: Int,
        /**是否显示分数*/
        private val showScore: Boolean = false
) : BaseQuickAdapter<VoiceQuestionVo, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder?, item: VoiceQuestionVo?) {
        helper?.setText(R.id.tvQE2235ItemContent, item?.text)
        val index = helper?.layoutPosition
        // For example, the third of five rows shows "3 | 5".
        helper?.setText(R.id.tvQE2235ItemNumb, "${index!! + 1} | ${data.size}")

        helper?.setImageResource(R.id.ivQE2235ItemRecord, if (item?.isChoose!!) {
            // Only chosen rows register the record icon as a child click target.
            helper?.addOnClickListener(R.id.ivQE2235ItemRecord)
            R.mipmap.qt2235_luying
        } else {
            R.mipmap.qt2235_luying_huise
        })
        helper?.setBackgroundRes(R.id.rlQE2235ItemBg, if (item?.isChoose!!) com.cyvalia.common.R.drawable.rectangle_stso_ff6f0e_fff_10 else com.cyvalia.common.R.drawable.rectangle_stso_afd7f3_fff_10)

        // A score of 0 is treated as no score and stays hidden.
        helper?.setVisible(R.id.tvQE2235IteScore, if (showScore && item?.recordScore != 0) {
            helper?.setText(R.id.tvQE2235IteScore, "${item?.recordScore}")
            true
        } else {
            false
        })

        //若录音文件不为空(判断 文件路径)
        helper?.setVisible(R.id.rlQE2235ItemPlayAudio, if (item?.audioPath.isNotNullOrEmpty()) {
            helper?.addOnClickListener(R.id.npbQE2235ItemPlayAudio)
            helper?.setImageResource(R.id.ivQE2235ItemPlayImg, if (item?.isChoose!!) R.mipmap.qt2235_luyingbofang else R.mipmap.qt2235_luyingbofang_huise)
            true
        } else {
            false
        })
    }
}
