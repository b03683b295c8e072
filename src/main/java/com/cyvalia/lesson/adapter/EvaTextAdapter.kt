/*
 * Shows each fill-in-the-blank child's `alternamteWord` as text, and shows the underline view only
 * for example items.
 */
package com.cyvalia.lesson.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.FillBlankQChild
import com.cyvalia.lesson.R

class EvaTextAdapter(layoutId:Int):BaseQuickAdapter<FillBlankQChild, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: FillBlankQChild) {
        helper.setText(R.id.tvQtEvaTextItemContent, item.alternamteWord)
        helper.setGone(R.id.tvQtEvaTextItemLine, !item.example)
    }
}
