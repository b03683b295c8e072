/*
 * Holds one subtitle cue as mutable start and end times plus its text, built by SimpleSubtitleView
 * from SRT entries.
 */
package com.cyvalia.common.view.textview.subtitle.model;

/**
 * 一条字幕：开始时间、结束时间和内容
 */
public class Subtitle {

    public Time start;
    public Time end;
    public String content;

    public Subtitle(Time start, Time end, String content) {
        this.start = start;
        this.end = end;
        this.content = content;
    }
}
