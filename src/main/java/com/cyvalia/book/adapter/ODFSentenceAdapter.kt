/*
 * Lists sentences as numbered rows showing a first and a second title.
 */
package com.cyvalia.book.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.SentenceList
import com.cyvalia.book.R

class ODFSentenceAdapter(resId: Int) : BaseQuickAdapter<SentenceList,BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: SentenceList) {
        // The number is the layout position plus one, so the first row reads "1".
        helper.setText(R.id.tv_pos,"${helper.layoutPosition + 1}")
            .setText(R.id.tv_first,item.firstTitle)
            .setText(R.id.tv_second,item.secondTitle)
    }

}
