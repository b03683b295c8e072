package com.cyvalia.common.kt

/**
 * 语音识别结果父类
 */
data class RecordRECResult (
        var audioUrl: String = "",
        var result: RecordRECResultChild? = null
)
