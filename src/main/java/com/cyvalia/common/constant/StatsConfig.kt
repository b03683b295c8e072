/*
 * Only writes the event to the Android log at info level, with the context's simple class name,
 * the event id and the map; nothing is stored or sent.
 */
package com.cyvalia.common.constant

import android.content.Context
import android.util.Log

/**
 * 统计埋点：记录计数事件（事件 id 和属性）
 */
object StatsConfig {

    @JvmStatic
    fun onCountEvent(context: Context, eventId: String, map: Map<String, String>) {
        Log.i("StatsConfig", "${context.javaClass.simpleName} event=$eventId $map")
    }
}
