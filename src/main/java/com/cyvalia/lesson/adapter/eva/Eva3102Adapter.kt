/*
 * Binds answer options as text cards in a SelectAdapter, which supplies whether each row is
 * selected. Until correctAnswer is set, every card has the neutral background. After that, a
 * selected card turns the correct or the wrong colour by comparing its serial number, and
 * unselected cards stay neutral. The row click goes to the shared listener, with the position and
 * the item stored as tags.
 */
package com.cyvalia.lesson.adapter.eva

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class Eva3102Adapter
constructor(
    val listener: View.OnClickListener,
    layoutResId: Int,
    multSelect: Boolean = false,
    // 正确答案
    var correctAnswer:String? = null
): SelectAdapter<QuestionBankDetailOutList, BaseViewHolder>(layoutResId, multSelect) {

    override fun convert(helper: BaseViewHolder, item: QuestionBankDetailOutList, isSelect: Boolean) {
        val layoutPosition = helper.layoutPosition
        helper.setText(R.id.tv_text, item.optionValueType)
            .setBackgroundRes(
                R.id.tv_text, if(correctAnswer.isNullOrEmpty())
                    com.cyvalia.lesson.R.drawable.rectangle_so_d9_r6
                else {
                    if(isSelect) {
                        if(correctAnswer == item.serial_number) {
                            // 正确回答
                            com.cyvalia.lesson.R.drawable.rectangle_so_0fd068_r6
                        } else {
                            // 错误回答
                            com.cyvalia.lesson.R.drawable.rectangle_so_ffcc3e_r6

                        }
                    } else {
                        //未被选择的答案
                        com.cyvalia.lesson.R.drawable.rectangle_so_d9_r6
                    }
                }
            )
            .setVisible(R.id.iv_choose_img, isSelect)
            .setImageResource(R.id.iv_choose_img,
                if(!correctAnswer.isNullOrEmpty() && correctAnswer != item.serial_number)
                    com.cyvalia.lesson.R.drawable.ic_qt3302_no
                else
                    com.cyvalia.lesson.R.drawable.ic_qt3302_yes
                )
        val clParent = helper.getView<ViewGroup>(R.id.v_parent)
        clParent.setTag(R.id.position, layoutPosition)
        clParent.setTag(R.id.pojo, item)
        clParent.setOnClickListener(listener)
    }
}
