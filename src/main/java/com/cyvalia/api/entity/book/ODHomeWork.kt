package com.cyvalia.api.entity.book

import java.io.Serializable

/**
 * 作业打卡的一条内容：contextType 1 图片 2 音频，其余为文字
 */
data class ODHomeWork(
    var context: String = "",
    var contextType: Int = 0
) : Serializable
