/*
 * Sizes each pet score image to the width and height given by the caller, without reading the item
 * data, and spaces the rows apart with a start margin.
 */
package com.cyvalia.lesson.adapter.eva

import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.lesson.R

/**
 * 宠物得分
 *
 * @param itemWidth item宽度大小，在外部传入，计算之后传入
 * @param itemHeight item高度大小
 * @param spaceWidth item间距
 */
class EvaPetScoreAdapter(
    private val itemWidth: Int,
    private val itemHeight: Int,
    private val spaceWidth: Int,
): BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_eva_pet_score) {

    // 大小设置成动态的，需要后期以后比较精确的计算
    override fun convert(helper: BaseViewHolder, item: Any?) {
        val layoutPosition = helper.layoutPosition
        val ivImg = helper.getView<ImageView>(R.id.iv_img)
        ivImg.layoutParams.width = itemWidth
        ivImg.layoutParams.height = itemHeight
        // The first row has no start margin, so spacing only falls between items; with spaceWidth
        // 8, row 0 gets margin 0 and row 1 gets margin 8.
        val vParent = helper.getView<ViewGroup>(R.id.v_parent)
        (vParent.layoutParams as ViewGroup.MarginLayoutParams)
            .marginStart = if(layoutPosition == 0) 0 else spaceWidth
    }
}
