package com.cyvalia.common.event

/**
 * 功能描述：过一天，进入到第二天
 */
class ODDayChangeEvent
