/*
 * Generic event subclass that only forwards its int type to BaseEvent.
 */
package com.cyvalia.common.event.common;

import com.cyvalia.common.event.BaseEvent;

/**
 * 基础通信基类
 */
public class BaseActivityEvent<T> extends BaseEvent<T> {
    public BaseActivityEvent(int type) {
        super(type);
    }
}
