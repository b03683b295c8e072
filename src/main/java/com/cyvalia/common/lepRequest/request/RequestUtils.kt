/*
 * Both extensions return lelCommonRequest.getInstance() with its tag cleared to null; the receiver
 * itself is unused.
 */
package com.cyvalia.common.lepRequest.request

import android.app.Activity
import android.content.Context

/**
 * 创建请求的函数，对 Activity 扩展
 */
fun Activity.createRequest(): lelCommonRequest {
    return lelCommonRequest.getInstance().apply {
        tag = null
    }
}

/**
 * 创建请求的函数，对 Context 扩展
 */
fun Context.createRequest(): lelCommonRequest {
    return lelCommonRequest.getInstance().apply {
        tag = null
    }
}
