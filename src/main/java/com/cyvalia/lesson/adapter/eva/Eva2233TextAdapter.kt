package com.cyvalia.lesson.adapter.eva

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.question.ConDetailChild
import com.cyvalia.lesson.R

class Eva2233TextAdapter(
        resId: Int,
        private val isImgShow: Boolean = false
) : BaseQuickAdapter<ConDetailChild, BaseViewHolder>(resId) {
    override fun convert(
            helper: BaseViewHolder?,
            item: ConDetailChild?
    ) {

        // A null item leaves the recycled row unchanged.
        if (null == item) return
        helper?.setText(R.id.tvEva2233ItemTextTitle, item.text)
        // Example items and clicked choices share one background; all others use the other.
        helper?.setBackgroundRes(R.id.tvEva2233ItemTextTitle, when {
            item.example -> com.cyvalia.common.R.drawable.rectangle_st_ff6f0e_5
            item.isClickChoice -> com.cyvalia.common.R.drawable.rectangle_st_ff6f0e_5
            else -> com.cyvalia.common.R.drawable.rectangle_st_afd7f3_5
        })
        // The left view is shown when isImgShow is true or the item is not an option.
        helper?.setGone(R.id.tvEva2233ItemTextLeft, isImgShow || !item.isOption)//左侧显示条件为 外部控制的图片显示 或者 不再option集合中的选项也会显示
        helper?.setGone(R.id.tvEva2233ItemTextRight, if (isImgShow) true else item.isOption)
        //右侧显示条件为 外部控制的图片显示 或者 选项出现在option集合中
    }
}
