/*
 * Draws one numbered dot per question, with the number taken from the dot's position and the
 * colour taken from the question's subResult.
 */
package com.cyvalia.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.WorkQuestionDetail
import com.cyvalia.common.R

/**
 * 成绩面板：每道题一个圆点，显示题号，答对、答错、未作答用不同的底色
 */
class GradeFunAdapter(layoutResId: Int, data: List<WorkQuestionDetail>) :
    BaseQuickAdapter<WorkQuestionDetail, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: WorkQuestionDetail?) {
        if (item == null) return
        // The number is layoutPosition + 1, so it follows list order rather than any field of the
        // item; position 0 shows "1".
        helper.setText(R.id.tvGradeNum, (helper.layoutPosition + 1).toString())
        helper.setBackgroundRes(
            R.id.tvGradeNum, when (item.subResult) {
                1 -> R.drawable.circle_hasread
                0 -> R.drawable.circle_wrongread
                else -> R.drawable.circle_unread
            }
        )
    }
}
