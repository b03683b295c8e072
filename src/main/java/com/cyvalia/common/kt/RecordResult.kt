package com.cyvalia.common.kt

/**
 * 语音打分实体类
 */
data class RecordResult (
        var audioUrl: String = "",
        var result: RecordResultChild? = null
)
