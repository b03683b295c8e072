package com.cyvalia.common.event

/**
 * 功能描述：列表从头播放
 */
data class onMediaChangeItemEvent(val type: Int = 0)
