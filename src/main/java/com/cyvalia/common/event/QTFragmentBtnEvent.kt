package com.cyvalia.common.event

/**
 * 功能描述：活动表页 Fragment 变化
 */
class QTFragmentBtnEvent
