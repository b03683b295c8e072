package com.cyvalia.common.kt

/**
 * 语音识别详情
 */
data class RecordRECDetails(
        var word: String = "",
        var charType: String = "",
        var confidence: Int = 0,
        var start: String = "",
        var end: String = ""
)
