// Stand-in for com.facebook.stetho.common.LogUtil (Stetho, not served by any registry here).
// Written from its callers: LogUtil.e/i/d(tag, message), the message being any value, logged through android.util.Log.
package com.facebook.stetho.common;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
