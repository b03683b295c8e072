/*
 * Writes non-empty messages to Logcat at error level under the tag "KLog".
 */
package com.cyvalia.common.util.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志
 */
public class KLogUtil {

    private static final String TAG = "KLog";

    /**
     * 记录一条错误信息，内容为空时不记录
     */
    public static void isEmpty(String msg) {
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so neither is
        // logged.
        if (!TextUtils.isEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }
}
