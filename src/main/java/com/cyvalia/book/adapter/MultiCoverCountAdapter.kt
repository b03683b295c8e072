/*
 * Binds count ranges in a selectable list whose first and last rows act as padding. Those rows
 * stay visible so they take up space, but a transparent background and text colour make them look
 * empty. The other rows show "start-end" and switch background and text colour on the
 * SelectAdapter selection flag.
 */
package com.cyvalia.book.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.BookUnitAndModuleBean
import com.cyvalia.book.R
import com.cyvalia.common.adapter.base.SelectAdapter

class MultiCoverCountAdapter(layoutResId: Int) :
        SelectAdapter<BookUnitAndModuleBean.Count, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: BookUnitAndModuleBean.Count, isSelect: Boolean) {
        val layoutPosition = helper.layoutPosition

        // First and last items are transparent placeholders
        if (layoutPosition == 0 || layoutPosition == data.size - 1) {
            // With a single item, position 0 is both first and last and takes this branch; the
            // range text is never set here.
            helper.setVisible(R.id.v_parent, true)
                    .setBackgroundRes(R.id.v_parent, com.cyvalia.common.R.color.color_transparent)
                    .setTextColor(R.id.tvCount, mContext.resources.getColor(com.cyvalia.common.R.color.color_transparent))
        } else {
            // For example, start 1 and end 10 show "1-10" in color_3565d7 on the rectangle
            // drawable when selected, otherwise in color_75e1ff on transparent.
            helper.setBackgroundRes(R.id.v_parent, if (isSelect) com.cyvalia.common.R.drawable.rectangle_so_75e1ff_10 else com.cyvalia.common.R.color.color_transparent)
                    .setText(R.id.tvCount, "${item.start.toString()}-${item.end.toString()}")
                    .setTextColor(R.id.tvCount, if (isSelect) mContext.getColor(com.cyvalia.common.R.color.color_3565d7) else mContext.getColor(com.cyvalia.common.R.color.color_75e1ff))
        }
    }
}
