package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 作业状态：老师的回复和学生提交的内容
 */
data class ODHomeWorkBean(
    var teacher: ArrayList<ODHomeWork> = ArrayList(),
    var student: ArrayList<ODHomeWork> = ArrayList()
) : Serializable
