package com.cyvalia.common.event

/**
 * 功能描述：刷新星星个数
 */
data class RefusePathWayEvent(var type: Int = 0, var starNum: Int = 0)
