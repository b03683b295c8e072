package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 书籍的课程列表，以及配套资源书籍
 */
data class GeneralLessonsBean(
    var resourceBookId: String? = null,
    var resourceModuleCode: String? = null,
    var ApiOsLessonOut: ArrayList<ODApiOsLessonOutBean> = ArrayList()
) : Serializable
