package com.cyvalia.common.event

/**
 * 功能描述：翻页
 */
class ODToNextEvent
