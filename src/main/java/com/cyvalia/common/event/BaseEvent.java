/*
 * A generic event whose type is fixed at construction, while data stays null until setData is
 * called.
 */
package com.cyvalia.common.event;

/**
 * 事件基类：type 区分事件，data 携带数据
 */
public class BaseEvent<T> {

    private int type;
    private T data;

    public BaseEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
