package com.cyvalia.api.event

/**
 * 需要刷新书籍
 */
class RefreshBookEvent
