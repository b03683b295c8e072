package com.cyvalia.common.event

/**
 * 功能描述：刷新个人信息
 */
data class RefreshUserInfoEvent(val type: Int = 0)
