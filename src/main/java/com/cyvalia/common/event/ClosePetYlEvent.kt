package com.cyvalia.common.event

/**
 * 关闭精灵介绍页
 */
class ClosePetYlEvent
