/*
 * Binds each lesson item to a row showing a background, a day icon, title texts and status
 * markers. The adapter library calls convert once per row; besides the item, the only input it
 * reads is the MyBook given at construction. That book's apiUrl number selects which image set is
 * used, and the row's position in the adapter picks the day within that set. A lesson's free flag
 * switches the day icon between the set's own image and a shared gray one, and also shows or hides
 * the unlock marker.
 */
package com.cyvalia.book.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R

/**
 * The book is fixed for the adapter's lifetime, so every row shares one image set, and showing
 * another book needs a new adapter instance. The row layout given by layoutResId must contain
 * iv_bg, iv_day, tv_title, tv_subtitle, iv_unlock and iv_yes, since convert looks up each of these
 * ids.
 */
class ReadingFutureChildAdapter(val book: MyBook, layoutResId: Int) :
    BaseQuickAdapter<ODApiOsLessonOutBean, BaseViewHolder>(layoutResId) {

    /**
     * Runs on every bind, including rebinds of recycled holders, and sets all six views each time
     * so that nothing from a previous item is left over. The trailing setGone calls take a visible
     * flag: true shows the view and false makes it GONE. So the subtitle appears only when ftName
     * is non-empty, the unlock marker only when free is 0, and iv_yes only when moduleStatus is 1.
     */
    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        // bindingAdapterPosition is the holder's index within this adapter. It can be
        // RecyclerView.NO_POSITION (-1), which matches no day branch below and falls to an else
        // case.
        val position = helper.bindingAdapterPosition
        // apiUrl values 30, 31, 32 and 35 map to backgrounds 1 to 4. Any other value, for example
        // 33, reuses background 1 just as 30 does.
        helper.setImageResource(R.id.iv_bg, when(book.apiUrl) {
            30 -> {
                R.drawable.ic_rf_day_bg_1
            }
            31 -> {
                R.drawable.ic_rf_day_bg_2
            }
            32 -> {
                R.drawable.ic_rf_day_bg_3
            }
            35 -> {
                R.drawable.ic_rf_day_bg_4
            }
            else -> {
                R.drawable.ic_rf_day_bg_1
            }
        })
        // The day icon depends on two keys: apiUrl picks the colored set and position picks the
        // day. For example, apiUrl 31 at position 2 gives ic_week_day6_3 for a free lesson and
        // ic_week_day_3_gray when free is 0. setImageResource returns the holder, which is why the
        // text and visibility setters follow as one chain.
        helper.setImageResource(R.id.iv_day, when (book.apiUrl) {
            30 -> {
                // The sets for 30, 31, 32 and 35 cover seven days, positions 0 to 6, so an eighth
                // row gets no day image from these sets.
                when (position) {
                    0 -> {
                        // free == 0 takes the gray image, and any other free value, not only 1,
                        // takes the colored one. The gray images are shared by all sets, so a
                        // locked day looks the same whichever book is shown.
                        if (item.free == 0) {
                            R.drawable.ic_week_day_1_gray
                        } else
                            R.drawable.ic_week_day5_1
                    }
                    1 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_2_gray
                        } else
                            R.drawable.ic_week_day5_2
                    }
                    2 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_3_gray
                        } else
                            R.drawable.ic_week_day5_3
                    }
                    3 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_4_gray
                        } else
                            R.drawable.ic_week_day5_4
                    }
                    4 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_5_gray
                        } else
                            R.drawable.ic_week_day5_5
                    }
                    5 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_6_gray
                        } else
                            R.drawable.ic_week_day5_6
                    }
                    6 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_7_gray
                        } else
                            R.drawable.ic_week_day5_7
                    }
                    else -> {
                        // Positions outside 0..6 pass resource id 0, which names no drawable, so
                        // the ImageView ends up with no day image.
                        0
                    }
                }
            }
            31 -> {
                when (position) {
                    0 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_1_gray
                        } else
                            R.drawable.ic_week_day6_1
                    }
                    1 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_2_gray
                        } else
                            R.drawable.ic_week_day6_2
                    }
                    2 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_3_gray
                        } else
                            R.drawable.ic_week_day6_3
                    }
                    3 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_4_gray
                        } else
                            R.drawable.ic_week_day6_4
                    }
                    4 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_5_gray
                        } else
                            R.drawable.ic_week_day6_5
                    }
                    5 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_6_gray
                        } else
                            R.drawable.ic_week_day6_6
                    }
                    6 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_7_gray
                        } else
                            R.drawable.ic_week_day6_7
                    }
                    else -> {
                        0
                    }
                }
            }
            32 -> {
                when (position) {
                    0 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_1_gray
                        } else
                            R.drawable.ic_week_day7_1
                    }
                    1 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_2_gray
                        } else
                            R.drawable.ic_week_day7_2
                    }
                    2 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_3_gray
                        } else
                            R.drawable.ic_week_day7_3
                    }
                    3 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_4_gray
                        } else
                            R.drawable.ic_week_day7_4
                    }
                    4 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_5_gray
                        } else
                            R.drawable.ic_week_day7_5
                    }
                    5 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_6_gray
                        } else
                            R.drawable.ic_week_day7_6
                    }
                    6 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_7_gray
                        } else
                            R.drawable.ic_week_day7_7
                    }
                    else -> {
                        0
                    }
                }
            }
            35 -> {
                when (position) {
                    0 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_1_gray
                        } else
                            R.drawable.ic_week_day8_1
                    }
                    1 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_2_gray
                        } else
                            R.drawable.ic_week_day8_2
                    }
                    2 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_3_gray
                        } else
                            R.drawable.ic_week_day8_3
                    }
                    3 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_4_gray
                        } else
                            R.drawable.ic_week_day8_4
                    }
                    4 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_5_gray
                        } else
                            R.drawable.ic_week_day8_5
                    }
                    5 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_6_gray
                        } else
                            R.drawable.ic_week_day8_6
                    }
                    6 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_7_gray
                        } else
                            R.drawable.ic_week_day8_7
                    }
                    else -> {
                        0
                    }
                }
            }
            else -> {
                // Any apiUrl other than the four listed uses the plain set. With the same example
                // position 2, it yields ic_week_day_3, or ic_week_day_3_gray when free is 0.
                when (position) {
                    0 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_1_gray
                        } else
                            R.drawable.ic_week_day_1
                    }
                    1 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_2_gray
                        } else
                            R.drawable.ic_week_day_2
                    }
                    2 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_3_gray
                        } else
                            R.drawable.ic_week_day_3
                    }
                    3 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_4_gray
                        } else
                            R.drawable.ic_week_day_4
                    }
                    4 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_5_gray
                        } else
                            R.drawable.ic_week_day_5
                    }
                    5 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_6_gray
                        } else
                            R.drawable.ic_week_day_6
                    }
                    6 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_7_gray
                        } else
                            R.drawable.ic_week_day_7
                    }
                    // Only this default set handles position 7, giving eight days, and the day-8
                    // gray image is used only here.
                    7 -> {
                        if (item.free == 0) {
                            R.drawable.ic_week_day_8_gray
                        } else
                            R.drawable.ic_week_day_8
                    }
                    else -> {
                        // Beyond position 7, or at -1, the default set likewise passes 0 and
                        // leaves the day image empty.
                        0
                    }
                }
            }
        })
        .setText(R.id.tv_title, item.cnName)
        .setText(R.id.tv_subtitle, item.ftName)
        .setGone(R.id.tv_subtitle, item.ftName.isNotEmpty())
        .setGone(R.id.iv_unlock,item.free == 0)
        .setGone(R.id.iv_yes,item.moduleStatus == 1)
    }
}
