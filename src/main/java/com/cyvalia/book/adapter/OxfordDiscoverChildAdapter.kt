/*
 * Binds one lesson row of a book's lesson list, choosing a background and a numbered day badge
 * from the book's suitAge and the row's adapter position. On each bind, convert works out
 * ownership from item.free and picks the background from suitAge alone. It then picks a badge from
 * suitAge, position and ownership, and pushes both images, the lesson titles and the status flags
 * into the row views in one chained BaseViewHolder call. The MyBook given at construction is the
 * only state shared across rows, so every row of one adapter uses the same level's artwork.
 */
package com.cyvalia.book.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R

/**
 * Only book.suitAge is read, on every bind. layoutResId goes to BaseQuickAdapter, which inflates
 * it for each row, so that layout must contain iv_bg, iv_day, tv_title, tv_subtitle, iv_unlock and
 * iv_yes for the setters below to find their views.
 */
class OxfordDiscoverChildAdapter(val book: MyBook,layoutResId: Int) :
    BaseQuickAdapter<ODApiOsLessonOutBean, BaseViewHolder>(layoutResId) {

    /**
     * Worked example: suitAge "Level 3", row at position 4 and free 0 give ownCourses false,
     * background ic_od_day_bg_3 and badge ic_week_day_5_gray. With free 1 the badge becomes
     * ic_week_day3_5. The day number comes from where the row sits, not from any field of item.
     */
    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        // The badge number follows this position, not the lesson data, so reordering or filtering
        // the list changes which day a lesson shows. Any position outside 0 to 11, such as the
        // thirteenth row at position 12, falls to the else arms and yields 0.
        val position = helper.bindingAdapterPosition
        // Any non-zero free counts as owned, so 1, 2 and -1 all behave alike; only exactly 0
        // selects the gray badge.
        val ownCourses = item.free != 0

        // Background depends only on suitAge, matched as an exact, case-sensitive string. "Level
        // 1" has no arm of its own, so it and any unmatched value such as "level 2" get
        // ic_od_day_bg_1.
        val icDayBg = when (book.suitAge) {
            "Level 2" -> {
                R.drawable.ic_od_day_bg_2
            }

            "Level 3" -> {
                R.drawable.ic_od_day_bg_3
            }

            "Starter" -> {
                R.drawable.ic_od_day_bg_4
            }

            else -> {
                R.drawable.ic_od_day_bg_1
            }
        }
        // The outer match picks the artwork family by suitAge, and the inner match maps positions
        // 0 to 11 to day badges 1 to 12, so position p shows day p + 1. Colored badges differ per
        // level, but every level uses the same ic_week_day_N_gray set for lessons that are not
        // owned.
        val icDay = when (book.suitAge) {
            "Level 1" -> {
                // Level 1 uses the plain ic_week_day_N set, the same as the final else branch, so
                // both branches must be edited together to stay in step.
                when (position) {
                    0 -> {
                        if (ownCourses) R.drawable.ic_week_day_1 else R.drawable.ic_week_day_1_gray
                    }

                    1 -> {
                        if (ownCourses) R.drawable.ic_week_day_2 else R.drawable.ic_week_day_2_gray
                    }

                    2 -> {
                        if (ownCourses) R.drawable.ic_week_day_3 else R.drawable.ic_week_day_3_gray
                    }

                    3 -> {
                        if (ownCourses) R.drawable.ic_week_day_4 else R.drawable.ic_week_day_4_gray
                    }

                    4 -> {
                        if (ownCourses) R.drawable.ic_week_day_5 else R.drawable.ic_week_day_5_gray
                    }

                    5 -> {
                        if (ownCourses) R.drawable.ic_week_day_6 else R.drawable.ic_week_day_6_gray
                    }

                    6 -> {
                        if (ownCourses) R.drawable.ic_week_day_7 else R.drawable.ic_week_day_7_gray
                    }

                    7 -> {
                        if (ownCourses) R.drawable.ic_week_day_8 else R.drawable.ic_week_day_8_gray
                    }

                    8 -> {
                        if (ownCourses) R.drawable.ic_week_day_9 else R.drawable.ic_week_day_9_gray
                    }

                    9 -> {
                        if (ownCourses) R.drawable.ic_week_day_10 else R.drawable.ic_week_day_10_gray
                    }

                    10 -> {
                        if (ownCourses) R.drawable.ic_week_day_11 else R.drawable.ic_week_day_11_gray
                    }

                    11 -> {
                        if (ownCourses) R.drawable.ic_week_day_12 else R.drawable.ic_week_day_12_gray
                    }

                    else -> 0
                }
            }

            "Level 2" -> {
                // Level 2 uses the ic_week_day2_N colored set.
                when (position) {
                    0 -> {
                        if (ownCourses) R.drawable.ic_week_day2_1 else R.drawable.ic_week_day_1_gray
                    }

                    1 -> {
                        if (ownCourses) R.drawable.ic_week_day2_2 else R.drawable.ic_week_day_2_gray
                    }

                    2 -> {
                        if (ownCourses) R.drawable.ic_week_day2_3 else R.drawable.ic_week_day_3_gray
                    }

                    3 -> {
                        if (ownCourses) R.drawable.ic_week_day2_4 else R.drawable.ic_week_day_4_gray
                    }

                    4 -> {
                        if (ownCourses) R.drawable.ic_week_day2_5 else R.drawable.ic_week_day_5_gray
                    }

                    5 -> {
                        if (ownCourses) R.drawable.ic_week_day2_6 else R.drawable.ic_week_day_6_gray
                    }

                    6 -> {
                        if (ownCourses) R.drawable.ic_week_day2_7 else R.drawable.ic_week_day_7_gray
                    }

                    7 -> {
                        if (ownCourses) R.drawable.ic_week_day2_8 else R.drawable.ic_week_day_8_gray
                    }

                    8 -> {
                        if (ownCourses) R.drawable.ic_week_day2_9 else R.drawable.ic_week_day_9_gray
                    }

                    9 -> {
                        if (ownCourses) R.drawable.ic_week_day2_10 else R.drawable.ic_week_day_10_gray
                    }

                    10 -> {
                        if (ownCourses) R.drawable.ic_week_day2_11 else R.drawable.ic_week_day_11_gray
                    }

                    11 -> {
                        if (ownCourses) R.drawable.ic_week_day2_12 else R.drawable.ic_week_day_12_gray
                    }

                    else -> 0
                }
            }

            "Level 3" -> {
                // Level 3 uses the ic_week_day3_N colored set.
                when (position) {
                    0 -> {
                        if (ownCourses) R.drawable.ic_week_day3_1 else R.drawable.ic_week_day_1_gray
                    }

                    1 -> {
                        if (ownCourses) R.drawable.ic_week_day3_2 else R.drawable.ic_week_day_2_gray
                    }

                    2 -> {
                        if (ownCourses) R.drawable.ic_week_day3_3 else R.drawable.ic_week_day_3_gray
                    }

                    3 -> {
                        if (ownCourses) R.drawable.ic_week_day3_4 else R.drawable.ic_week_day_4_gray
                    }

                    4 -> {
                        if (ownCourses) R.drawable.ic_week_day3_5 else R.drawable.ic_week_day_5_gray
                    }

                    5 -> {
                        if (ownCourses) R.drawable.ic_week_day3_6 else R.drawable.ic_week_day_6_gray
                    }

                    6 -> {
                        if (ownCourses) R.drawable.ic_week_day3_7 else R.drawable.ic_week_day_7_gray
                    }

                    7 -> {
                        if (ownCourses) R.drawable.ic_week_day3_8 else R.drawable.ic_week_day_8_gray
                    }

                    8 -> {
                        if (ownCourses) R.drawable.ic_week_day3_9 else R.drawable.ic_week_day_9_gray
                    }

                    9 -> {
                        if (ownCourses) R.drawable.ic_week_day3_10 else R.drawable.ic_week_day_10_gray
                    }

                    10 -> {
                        if (ownCourses) R.drawable.ic_week_day3_11 else R.drawable.ic_week_day_11_gray
                    }

                    11 -> {
                        if (ownCourses) R.drawable.ic_week_day3_12 else R.drawable.ic_week_day_12_gray
                    }

                    else -> 0
                }
            }

            "Starter" -> {
                // Starter uses the ic_week_day4_N set, in step with its ic_od_day_bg_4 background.
                when (position) {
                    0 -> {
                        if (ownCourses) R.drawable.ic_week_day4_1 else R.drawable.ic_week_day_1_gray
                    }

                    1 -> {
                        if (ownCourses) R.drawable.ic_week_day4_2 else R.drawable.ic_week_day_2_gray
                    }

                    2 -> {
                        if (ownCourses) R.drawable.ic_week_day4_3 else R.drawable.ic_week_day_3_gray
                    }

                    3 -> {
                        if (ownCourses) R.drawable.ic_week_day4_4 else R.drawable.ic_week_day_4_gray
                    }

                    4 -> {
                        if (ownCourses) R.drawable.ic_week_day4_5 else R.drawable.ic_week_day_5_gray
                    }

                    5 -> {
                        if (ownCourses) R.drawable.ic_week_day4_6 else R.drawable.ic_week_day_6_gray
                    }

                    6 -> {
                        if (ownCourses) R.drawable.ic_week_day4_7 else R.drawable.ic_week_day_7_gray
                    }

                    7 -> {
                        if (ownCourses) R.drawable.ic_week_day4_8 else R.drawable.ic_week_day_8_gray
                    }

                    8 -> {
                        if (ownCourses) R.drawable.ic_week_day4_9 else R.drawable.ic_week_day_9_gray
                    }

                    9 -> {
                        if (ownCourses) R.drawable.ic_week_day4_10 else R.drawable.ic_week_day_10_gray
                    }

                    10 -> {
                        if (ownCourses) R.drawable.ic_week_day4_11 else R.drawable.ic_week_day_11_gray
                    }

                    11 -> {
                        if (ownCourses) R.drawable.ic_week_day4_12 else R.drawable.ic_week_day_12_gray
                    }

                    else -> 0
                }
            }

            else -> {
                // Any suitAge not matched above falls back to the same artwork as Level 1.
                when (position) {
                    0 -> {
                        if (ownCourses) R.drawable.ic_week_day_1 else R.drawable.ic_week_day_1_gray
                    }

                    1 -> {
                        if (ownCourses) R.drawable.ic_week_day_2 else R.drawable.ic_week_day_2_gray
                    }

                    2 -> {
                        if (ownCourses) R.drawable.ic_week_day_3 else R.drawable.ic_week_day_3_gray
                    }

                    3 -> {
                        if (ownCourses) R.drawable.ic_week_day_4 else R.drawable.ic_week_day_4_gray
                    }

                    4 -> {
                        if (ownCourses) R.drawable.ic_week_day_5 else R.drawable.ic_week_day_5_gray
                    }

                    5 -> {
                        if (ownCourses) R.drawable.ic_week_day_6 else R.drawable.ic_week_day_6_gray
                    }

                    6 -> {
                        if (ownCourses) R.drawable.ic_week_day_7 else R.drawable.ic_week_day_7_gray
                    }

                    7 -> {
                        if (ownCourses) R.drawable.ic_week_day_8 else R.drawable.ic_week_day_8_gray
                    }

                    8 -> {
                        if (ownCourses) R.drawable.ic_week_day_9 else R.drawable.ic_week_day_9_gray
                    }

                    9 -> {
                        if (ownCourses) R.drawable.ic_week_day_10 else R.drawable.ic_week_day_10_gray
                    }

                    10 -> {
                        if (ownCourses) R.drawable.ic_week_day_11 else R.drawable.ic_week_day_11_gray
                    }

                    11 -> {
                        if (ownCourses) R.drawable.ic_week_day_12 else R.drawable.ic_week_day_12_gray
                    }

                    else -> 0
                }
            }
        }
        // A resource id of 0 from the else arms leaves iv_day with no drawable. tv_title shows
        // cnName and tv_subtitle shows ftName, with tv_subtitle's visibility tied to whether
        // ftName is non-empty. iv_unlock is toggled by free == 0, the same test that picks the
        // gray badges, and iv_yes by moduleStatus == 1. Which boolean shows or hides a view is
        // decided by setGone in the BaseViewHolder in use.
        helper.setImageResource(R.id.iv_bg, icDayBg)
            .setImageResource(R.id.iv_day, icDay)
            .setText(R.id.tv_title, item.cnName)
            .setText(R.id.tv_subtitle, item.ftName)
            .setGone(R.id.tv_subtitle, item.ftName.isNotEmpty())
            .setGone(R.id.iv_unlock, item.free == 0)
            .setGone(R.id.iv_yes, item.moduleStatus == 1)

    }

}
