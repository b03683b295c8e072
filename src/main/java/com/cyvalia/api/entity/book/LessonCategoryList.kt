package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 多封面书籍单元下的一个课程模块
 */
data class LessonCategoryList(
    var moduleId: String = "",
    var moduleCode: String? = null,
    var lessonModuleCode: String = "",
    var templateCode: String? = null,
    // 1 跟读 2 微课 5、6 听说读写，其余为新模块
    var moduleTypeId: Int = 0,
    var contentId: String = "0",
    var unitId: Int = -1,
    var unitName: String? = null,
    var version: Int = 0,
    var wordType: Int = 0,
    var cnName: String? = null,
    var enName: String? = null,
    var ftName: String? = null,
    var icon: String? = null,
    var imgUrl: String? = null,
    var fontColor: String? = null,
    var free: Int = 0,
    var isRead: Boolean = false
) : Serializable
