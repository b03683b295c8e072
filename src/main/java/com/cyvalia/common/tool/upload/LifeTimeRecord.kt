/*
 * Records wall-clock millisecond timestamps of lifecycle events for whatever owner it is
 * registered with; subclasses such as UploadUtil inherit these timestamps.
 */
package com.cyvalia.common.tool.upload

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * 监听生命周期的参数
 */
open class LifeTimeRecord : LifecycleObserver {

    /**
     * Each field stays null until its event fires and is overwritten on every later occurrence, so
     * it holds the latest time, not the first.
     */
    var createTime: Long? = null
    var destroyTime: Long? = null
    var resumeTime: Long? = null
    var pauseTime: Long? = null
    var startTime: Long? = null
    var stopTime: Long? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        createTime = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        destroyTime = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resumeTime = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        pauseTime = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        startTime = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        stopTime = System.currentTimeMillis()
    }
}
