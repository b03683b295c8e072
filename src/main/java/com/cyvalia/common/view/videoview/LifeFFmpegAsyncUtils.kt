/*
 * An FFmpegAsyncUtils that can observe a Lifecycle. Its ON_DESTROY handler is empty, so
 * destruction triggers no cleanup.
 */
package com.cyvalia.common.view.videoview

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.mobile.ffmpeg.util.FFmpegAsyncUtils

/**
 * 自定义的支持生命周期的处理
 */
class LifeFFmpegAsyncUtils : FFmpegAsyncUtils(), LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public fun onDestroy() {
    }
}
