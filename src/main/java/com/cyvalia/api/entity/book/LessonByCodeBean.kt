package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 按课程编码查询的课程
 */
data class LessonByCodeBean(
    var apiOsLessonOut: ODApiOsLessonOutBean = ODApiOsLessonOutBean()
) : Serializable
