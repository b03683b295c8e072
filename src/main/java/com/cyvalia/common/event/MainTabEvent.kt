package com.cyvalia.common.event

/**
 * 功能描述：主页 选项改变
 */
class MainTabEvent(var type: Int = 0, var typeChild: Int = -1)
