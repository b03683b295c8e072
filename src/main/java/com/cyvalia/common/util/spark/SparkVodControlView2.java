/*
 * Subclass of SparkVodControlView that only passes the context to the parent constructor, so it
 * behaves exactly like the parent.
 */
package com.cyvalia.common.util.spark;

import android.content.Context;

/**
 * spark 拓展视频页的播放控制栏：与 SparkVodControlView 相同（音量条、歌词按钮、全屏等）
 */
public class SparkVodControlView2 extends SparkVodControlView {

    public SparkVodControlView2(Context context) {
        super(context);
    }
}
