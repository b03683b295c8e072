/*
 * Wraps a single millisecond timestamp in a mutable public field.
 */
package com.cyvalia.common.view.textview.subtitle.model;

/**
 * 字幕里的一个时间点（毫秒）
 */
public class Time {

    public long mseconds;

    public Time(long mseconds) {
        this.mseconds = mseconds;
    }
}
