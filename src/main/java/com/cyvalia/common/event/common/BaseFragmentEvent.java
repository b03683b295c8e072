/*
 * Generic event subclass whose constructor just passes the int type to BaseEvent.
 */
package com.cyvalia.common.event.common;

import com.cyvalia.common.event.BaseEvent;

/**
 * 基础通信基类
 */
public class BaseFragmentEvent<T> extends BaseEvent<T> {
    public BaseFragmentEvent(int type) {
        super(type);
    }
}
