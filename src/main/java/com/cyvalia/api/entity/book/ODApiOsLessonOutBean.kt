/*
 * A serializable lesson-tree node whose children list holds the next level down, and which also
 * serves as a multi-type list item. Every property has a default, so a node built without
 * arguments has empty strings, zeros and an empty children list; lessonCode and moduleStatus are
 * the only nullable properties.
 */
package com.cyvalia.api.entity.book

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * 牛津发现 / 阅读未来 的课程节点：单元 -> 天 -> 模块，children 为下一级
 */
data class ODApiOsLessonOutBean(
    var id: String = "",
    var code: String = "",
    var lessonCode: String? = null,
    var lessonModuleCode: String = "",
    var templateCode: String = "",
    var bookId: String = "",
    var cnName: String = "",
    var enName: String = "",
    var ftName: String = "",
    var icon: String = "",
    var title: String = "",
    var tag: String = "",
    var fontColor: String = "",
    // 0 未解锁
    var free: Int = 0,
    // 1 已完成
    var moduleStatus: Int? = 0,
    // 1 报告 2 单元报告
    var dayType: Int = 0,
    var isSpecialCategory: Int = 0,
    var weektype: Int = 0,
    // 列表样式，本地根据单元内容计算
    var itemDayType: Int = 0,
    var children: ArrayList<ODApiOsLessonOutBean> = ArrayList()
) : Serializable, MultiItemEntity {
    /**
     * itemDayType 也是列表的布局类型
     */
    override fun getItemType(): Int {
        // A node whose itemDayType was never set reports 0 here, so the adapter gives it the
        // layout registered for type 0.
        return itemDayType
    }
}
