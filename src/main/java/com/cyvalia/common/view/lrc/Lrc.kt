package com.cyvalia.common.view.lrc

/**
 * 一行LRC歌词：开始时间、结束时间及歌词内容
 */
data class Lrc(
    var time: Long = 0,
    var endtime: Long = 0,
    var text: String? = null,
    var listText: List<String>? = null
)
