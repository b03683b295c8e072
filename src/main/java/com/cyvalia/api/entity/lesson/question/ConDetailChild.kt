/*
 * Holds one text fragment of a question's content, marking whether it can be selected and whether
 * it has been chosen.
 */
package com.cyvalia.api.entity.lesson.question

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ConDetailChild(
    // 内容文本
    var text: String="",
    // 是否是可选择的项
    var isOption: Boolean = true,
    // 是否已经被选择
    var isClickChoice: Boolean = false,
    // 当前位置
    var loactions: IntArray?=null,
    // 记录选择项的答案在答案项中的位置
    var loactionsAnswer: IntArray?=null,
    var linePosition: Int?=null,
    var example: Boolean=false,
    var index: Int=0
): MultiItemEntity {
    /**
     * A multi-type list adapter reads this to pick a layout, so index also decides how the item is
     * shown.
     */
    override fun getItemType(): Int {
        return index
    }
}
