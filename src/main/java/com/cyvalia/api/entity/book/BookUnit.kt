package com.cyvalia.api.entity.book

import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

/**
 * 多封面书籍的一个单元（封面），含其下的课程分类
 */
data class BookUnit(
    var code: String? = null,
    var cnName: String? = null,
    var firstTitle: String? = null,
    var icon: String? = null,
    var imgUrl: String? = null,
    var weekImgUrl: String? = null,
    var coverImgUrl: String = "",
    // "0" 未解锁
    var free: String? = null,
    var isRead: Boolean = false,
    var unitCount: Int = 0,
    var unitOutList: ArrayList<BookUnit> = ArrayList(),
    var lessonCategoryList: ArrayList<LessonCategoryList> = ArrayList(),
    var apiModuleV2Outs: ArrayList<LessonCategoryList> = ArrayList(),
    override var selected: Boolean = false
) : Serializable, SelectInterface
