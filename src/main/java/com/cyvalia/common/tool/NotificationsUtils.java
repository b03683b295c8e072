/*
 * Reports whether the user has left notifications enabled for this app, through
 * NotificationManagerCompat.
 */
package com.cyvalia.common.tool;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationsUtils {

    /**
     * 本应用的通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
