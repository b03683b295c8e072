/*
 * Binds each answer option of a choice question into a row, and the selection state comes from
 * SelectAdapter as `isSelect`. The serial-number badge gets its background and text color from
 * that state. When `correctAnswer` is set, the badge also reflects whether the selected option
 * matches it, and a right/wrong icon appears on selected rows unless `typeTest` is 8, 9 or 10.
 * Each row's `v_parent` carries the option, its position and, when `outPosition` is set, an
 * [outPosition, position] pair as tags, which the shared listener reads on click. Content is
 * either text or a Glide-loaded image.
 */
package com.cyvalia.lesson.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.loadFit

/**
 * 选择题选项适配器
 */
class ChooseAdapter(
    val listener: View.OnClickListener,//view的点击时间
    layoutResId: Int,//item布局文件id
    val typeTest: Int,//题型,和答案有直接关系的
    multSelect: Boolean = false,//是否是多选的
    var contentType: Int = 0,//内容类型,text,img
    var outPosition :Int = -1,//外层的标识下标
    var correctAnswer:String?=null,//选择题的正确答案
    val bgResArray: Array<Int> = arrayOf(
        R.drawable.bg_pic_book_choose_select,
        R.drawable.bg_pic_book_choose_unselect
    ),
    val colorArray:Array<Int> =arrayOf(Color.parseColor("#fffef8"), Color.parseColor("#ff6f0e"))
) : SelectAdapter<QuestionBankDetailOutList, BaseViewHolder>(layoutResId,multSelect) {
    override fun convert(helper: BaseViewHolder, item: QuestionBankDetailOutList, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setBackgroundRes(
            R.id.tv_serial_number, when {
                // With no correct answer known, the badge background only tracks selection.
                correctAnswer.isNullOrEmpty() -> {
                    if (isSelect) {
                        bgResArray[0]
                    } else {
                        bgResArray[1]
                    }
                }
                // With an answer known, a selected row gets `bgResArray[0]` only if it is the
                // correct option. For example, with `correctAnswer` "B", a selected "C" gets
                // `bgResArray[1]`.
                isSelect -> {
                    if (correctAnswer==item.serial_number) {
                        bgResArray[0]
                    } else {
                        bgResArray[1]
                    }
                }
                else -> {
                    // Unselected rows use a third background when the array has one. The default
                    // array has two entries, so it falls back to `bgResArray[1]`.
                    bgResArray.getOrElse(2) { bgResArray[1] }
                }
            }
        )
            .setTextColor(R.id.tv_serial_number, if (isSelect) colorArray[0] else colorArray[1]).setText(
                R.id.tv_serial_number,
                item.serial_number
            )
            .setVisible(
                R.id.iv_choose_img,
                //特殊处理
                when (typeTest) {
                    //这些题型不显示"对"或"错"
                    8,9,10->{
                        false
                    }
                    else->{
                            // The icon shows only on a selected row with a known answer. Which
                            // icon it is depends only on whether this option is the correct one.
                            isSelect && correctAnswer.isNotNullOrEmpty()
                    }
                }
            )
            .setImageResource(
                R.id.iv_choose_img,
                if(correctAnswer==item.serial_number)
                    R.drawable.choose_dui else R.drawable.choose_cuo
            )
        val llParent = helper.getView<ViewGroup>(R.id.v_parent)
        if (outPosition != -1) {
            // The pair tag is written only for nested lists, so the listener can tell which outer
            // row and which option were clicked.
            llParent.setTag(R.id.positions, arrayListOf(outPosition, position))
        }
        // single lists read the option's position even when their host passes an outer position of 0
        llParent.setTag(R.id.position, position)
        llParent.setTag(R.id.pojo, item)
        llParent.setOnClickListener(listener)
        // An option whose key type is "image" switches this adapter to image mode.
        if (item.optionKeyType == "image") {
            contentType = 1
        }

        when (contentType) {
            0 -> {
                helper.setText(R.id.tv_text, item.optionValueType)
            }
            1 -> {
                //图片模式,自动调整
                val imageView = helper.getView<ImageView>(com.cyvalia.lesson.R.id.iv_img)
                imageView.visibility = View.VISIBLE
                // The tag holds the last URL loaded into this recycled view, so rebinding the same
                // option does not restart Glide.
                if (imageView.getTag(R.id.recentImgUrl) as String? == item.optionValueType) {
                    //相同,不更新

                } else {
                    // The load is posted to the view's message queue, so it runs after this bind
                    // returns.
                    imageView.post {
                        Glide.with(mContext).loadFit(item.optionValueType, imageView)
                            .into(imageView)
                    }
                    // The tag is set at once rather than inside `post`, so a rebind that happens
                    // before the load runs is still skipped.
                    imageView.setTag(R.id.recentImgUrl, item.optionValueType)
                }
            }
        }
    }
}
