/*
 * Binds one lesson tile with its name, lock icon, done mark and image. When the parent row's type
 * is not 0, it also adds a "Lesson N" label and offsets alternate tiles to stagger the row.
 */
package com.cyvalia.lesson.adapter.opw

import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.common.kt.px
import com.cyvalia.common.view.setMarginTop
import com.cyvalia.lesson.R

class Opw2ChildAdapter(
    layoutResId: Int,
    data: List<OsLeesonChild>,
    private var baseType: Int
) :
    BaseQuickAdapter<OsLeesonChild, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: OsLeesonChild) {
        val position = helper.layoutPosition
        helper.setText(R.id.tvName, item.cnName)
            .setGone(R.id.ivLuck, item.free == 0)
            .setGone(R.id.iv_dui, item.progress.toInt() == 1)

        Glide.with(mContext).load(item.icon)
            .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
            .into(helper.getView<ImageView>(R.id.ivImg))

        if (baseType != 0) {
            // position is zero-based, so the first tile reads "Lesson 1".
            helper.setText(R.id.tvLesson, "Lesson ${position + 1}")
                .setGone(
                    R.id.tvLesson, when (baseType) {
                        // The label's visibility flag is false only for index 3 of a type-1 row
                        // and index 4 of a type-2 row, which are the last tiles of 4- and 5-lesson
                        // units.
                        1 -> position != 3
                        2 -> position != 4
                        else -> true
                    }
                )

            // Tiles 0, 2 and 4 get a dp_40 top margin, while odd tiles are not touched here, which
            // gives the staggered look.
            if (position % 2 == 0) {
                val view = helper.getView<LinearLayout>(R.id.v_parent)
                view.setMarginTop(px(mContext, com.cyvalia.common.R.dimen.dp_40))
            }
        }
    }
}
