/*
 * Binds each lesson item to a row with a network-loaded icon, Chinese and English names and a
 * finished marker, colored by the item's fontColor code. The adapter library calls convert per
 * row. It loads the icon through Glide using the adapter's context, sets the texts and the status
 * image, and then picks a pair of text colors. No state is kept between rows apart from what the
 * recycled views already hold.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R

/**
 * The row layout given by layoutResId must contain ivImg, ivStatus, tvCnContent and tvEnContent,
 * since convert looks up each of these ids.
 */
class ReadingFutureDayAdapter(layoutResId: Int) :
    BaseQuickAdapter<ODApiOsLessonOutBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        // The Glide request is tied to mContext, so it follows that context's lifecycle. Loading
        // into the same ImageView again replaces the earlier request when a row is recycled.
        Glide.with(mContext).load(item.icon).into(helper.getView<ImageView>(R.id.ivImg))
        // ivStatus is visible only when moduleStatus is 1, because setGone's boolean is the
        // visible flag. Its image is picked by the same moduleStatus test.
        helper.setGone(R.id.ivStatus,item.moduleStatus==1)
            .setText(R.id.tvCnContent,item.cnName)
            .setText(R.id.tvEnContent,item.enName)
            .setImageResource(R.id.ivStatus,if (item.moduleStatus==1) R.drawable.ic_od_finished else R.drawable.ic_od_unfinished)
        // fontColor is a string code from "1" to "13". Each code sets a color for the Chinese name
        // and a paired color for the English name. Any other string, such as "0" or "14", matches
        // no branch, so both TextViews keep whatever color they already had, which for a recycled
        // row is the previous item's.
        when (item.fontColor) {
            "1" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_0697ff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_60cdff))
            }
            "2" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_00b0bb))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_00b0bb_a65))
            }
            "3" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_5053ff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_5053ff_a65))
            }
            "4" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_47c18c))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_47c18c_a60))
            }
            "5" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_ff8420))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_ff8420_a60))
            }
            "6" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_1fad9a))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_1fad9a_a60))
            }
            "7" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_457fff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_457fff_a60))
            }
            "8" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_f64c4c))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_f64c4c_a60))
            }
            "9" -> {
                // Code "9" also sets the status image again using the same moduleStatus rule as
                // above, so its result is the same as for the other codes.
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_f080ff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_f080ff_a60))
                    .setImageResource(R.id.ivStatus,if (item.moduleStatus==1) R.drawable.ic_od_finished else R.drawable.ic_od_unfinished)
            }
            "10" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_cd8746))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_cd8746_a60))
            }
            "11" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_a970ff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_a970ff_a60))
            }
            "12" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_1dc6d3))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_1dc6d3_a60))
            }
            "13" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_64b200))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_64b200_a60))
            }
        }
    }
}
