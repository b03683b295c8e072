package com.cyvalia.common.event

/**
 * 功能描述：领取精灵
 */
class ODReceiveEvent
