/*
 * Shows short toasts using the application instance as context, so ConfigApplication.instance must
 * be set before any call.
 */
package com.cyvalia.common.util;

import android.widget.Toast;

import com.cyvalia.common.app.ConfigApplication;

public class ToastUtil {
    public static void showToast(String msg) {
        Toast.makeText(ConfigApplication.instance, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int msg) {
        // Takes a string resource id and resolves it to its text.
        Toast.makeText(ConfigApplication.instance, ConfigApplication.instance.getString(msg), Toast.LENGTH_SHORT).show();
    }

}
