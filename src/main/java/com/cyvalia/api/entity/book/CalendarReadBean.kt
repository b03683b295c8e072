package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 每日故事阅读记录：每项为 日期 -> 已读模块编码
 */
data class CalendarReadBean(
    var readList: ArrayList<Map<String, List<String>>> = ArrayList()
) : Serializable
