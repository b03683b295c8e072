package com.cyvalia.common.kt

import java.util.ArrayList

/**
 * 语音识别结果子类
 */
data class RecordRECResultChild (
        var confidence: Int = 0,
        var recognition: String = "",
        var duration: String = "",
        var details: ArrayList<RecordRECDetails>? = null
)
