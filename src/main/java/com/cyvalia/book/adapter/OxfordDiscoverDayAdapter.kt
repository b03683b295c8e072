/*
 * Binds one activity row of a day's lesson: Chinese and English names, an icon loaded with Glide,
 * and a text color pair plus a status badge chosen by item.title. convert sets the texts and
 * starts the image load first, then branches on title "1" to "8". Each branch sets its own colors
 * and picks the status image from moduleStatus, with two states for titles "1" and "2" and three
 * states for "3" to "8".
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R

/**
 * Holds no state beyond the layoutResId it inflates, which must contain tvCnContent, tvEnContent,
 * ivImg and ivStatus.
 */
class OxfordDiscoverDayAdapter(layoutResId: Int) :
    BaseQuickAdapter<ODApiOsLessonOutBean, BaseViewHolder>(layoutResId) {

    /**
     * Example: title "4" with moduleStatus 2 gives color_5053ff and color_a4a5ff texts and
     * ic_od_in_correction. Title "1" with moduleStatus 2 gives ic_od_unfinished, because those two
     * titles only test for 1.
     */
    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        helper.setText(R.id.tvCnContent, item.cnName)
            .setText(R.id.tvEnContent, item.enName)
        val ivImg = helper.getView<ImageView>(R.id.ivImg)
        // Glide ties the request to mContext and loads asynchronously, replacing any earlier
        // request on ivImg, so a recycled row shows the new icon once it arrives.
        Glide.with(mContext).load(item.icon).into(ivImg)
        // title is compared as an exact string. A value outside "1" to "8" matches no branch, so
        // the colors and ivStatus keep whatever the view already had, which for a recycled row is
        // the previous row's look.
        when (item.title) {
            "1" -> {
                // Titles "1" and "2" use a two-state badge: only moduleStatus 1 counts as
                // finished, and every other value shows unfinished.
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_0697ff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_60cdff))
                    .setImageResource(
                        R.id.ivStatus,
                        if (item.moduleStatus == 1) R.drawable.ic_od_finished else R.drawable.ic_od_unfinished
                    )
            }

            "2" -> {
                // Follows the same two-state rule as title "1" and differs only in its color pair.
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_f64c4c))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_ff7e7e))
                    .setImageResource(
                        R.id.ivStatus,
                        if (item.moduleStatus == 1) R.drawable.ic_od_finished else R.drawable.ic_od_unfinished
                    )
            }

            "3" -> {
                // Titles "3" to "8" share one three-state mapping (0 to ic_od_unload, 1 to
                // ic_od_load, 2 to ic_od_in_correction) and differ only in color pair. A change to
                // the status mapping must be repeated in all six branches.
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_8a37d4))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_c481ff))
                    .setImageResource(
                        R.id.ivStatus,
                        when (item.moduleStatus) {
                            0 -> {
                                R.drawable.ic_od_unload
                            }

                            1 -> {
                                R.drawable.ic_od_load
                            }

                            2 -> {
                                R.drawable.ic_od_in_correction
                            }

                            else -> {
                                // Any moduleStatus other than 0, 1 or 2 passes resource id 0,
                                // which leaves ivStatus with no drawable.
                                0
                            }
                        }
                    )
            }

            "4" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_5053ff))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_a4a5ff))
                    .setImageResource(
                        R.id.ivStatus,
                        when (item.moduleStatus) {
                            0 -> {
                                R.drawable.ic_od_unload
                            }

                            1 -> {
                                R.drawable.ic_od_load
                            }

                            2 -> {
                                R.drawable.ic_od_in_correction
                            }

                            else -> {
                                0
                            }
                        }
                    )
            }

            "5" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_019b57))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_61c89a))
                    .setImageResource(
                        R.id.ivStatus,
                        when (item.moduleStatus) {
                            0 -> {
                                R.drawable.ic_od_unload
                            }

                            1 -> {
                                R.drawable.ic_od_load
                            }

                            2 -> {
                                R.drawable.ic_od_in_correction
                            }

                            else -> {
                                0
                            }
                        }
                    )
            }

            "6" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_ff8c00))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_ffca70))
                    .setImageResource(
                        R.id.ivStatus,
                        when (item.moduleStatus) {
                            0 -> {
                                R.drawable.ic_od_unload
                            }

                            1 -> {
                                R.drawable.ic_od_load
                            }

                            2 -> {
                                R.drawable.ic_od_in_correction
                            }

                            else -> {
                                0
                            }
                        }
                    )
            }

            "7" -> {
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_df7bda))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_e7aee4))
                    .setImageResource(
                        R.id.ivStatus,
                        when (item.moduleStatus) {
                            0 -> {
                                R.drawable.ic_od_unload
                            }

                            1 -> {
                                R.drawable.ic_od_load
                            }

                            2 -> {
                                R.drawable.ic_od_in_correction
                            }

                            else -> {
                                0
                            }
                        }
                    )
            }

            "8" -> {
                // This is the last branch, so a new title value needs a branch of its own; without
                // one it falls through with no colors or status set.
                helper.setTextColor(R.id.tvCnContent, mContext.getColor(com.cyvalia.common.R.color.color_31beb9))
                    .setTextColor(R.id.tvEnContent, mContext.getColor(com.cyvalia.common.R.color.color_8cd4d9))
                    .setImageResource(
                        R.id.ivStatus,
                        when (item.moduleStatus) {
                            0 -> {
                                R.drawable.ic_od_unload
                            }

                            1 -> {
                                R.drawable.ic_od_load
                            }

                            2 -> {
                                R.drawable.ic_od_in_correction
                            }

                            else -> {
                                0
                            }
                        }
                    )
            }
        }
    }
}
