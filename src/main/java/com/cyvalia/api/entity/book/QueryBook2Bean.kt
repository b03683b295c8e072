package com.cyvalia.api.entity.book

import com.cyvalia.api.entity.BaseDecodeBean

/**
 * 多封面书籍结构：单元总数和单元列表
 */
data class QueryBook2Bean(
    var count: Int = 0,
    var apiOsLessonOut: ArrayList<BookUnit> = ArrayList()
) : BaseDecodeBean()
