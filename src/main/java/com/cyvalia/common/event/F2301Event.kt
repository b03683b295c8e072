package com.cyvalia.common.event

/**
 * 功能描述：购买成功
 */
class F2301Event
