package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 作业状态：老师的回复
 */
data class ODHomeWorkBean(
    var teacher: ArrayList<ODHomeWork> = ArrayList()
) : Serializable
