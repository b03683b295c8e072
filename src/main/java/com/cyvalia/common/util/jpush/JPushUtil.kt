/*
 * Initializes JPush with the application context and, on Android 13 or later, requests the
 * notification permission when the first argument is an Activity that does not yet have it.
 * Permission is requested only for an Activity, so any other context there just skips that step.
 */
package com.cyvalia.common.util.jpush

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface

/**
 * 注册极光推送（登录后调用）。Android 13 起显示通知需要权限，activity 是界面时顺便申请。
 */
fun registerJPush(activity: Context, context: Context) {
    JPushInterface.setDebugMode(false)
    JPushInterface.init(context.applicationContext)
    // On versions below 13, or when the first argument is not an Activity, only initialization
    // runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity is Activity &&
        ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
        // Request code 0; the result is delivered to that activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }
}
