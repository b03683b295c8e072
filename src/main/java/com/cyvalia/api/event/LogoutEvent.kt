package com.cyvalia.api.event

/**
 * 未登录
 */
class LogoutEvent
