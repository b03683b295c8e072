package com.cyvalia.common.event

/**
 * 功能描述：时间变化
 */
data class MediaSonMediaSeekBarEvent(val total: Int = 0, val current: Int = 0)
