// Stand-in for me.jessyan.autosize.utils.AutoSizeLog (AndroidAutoSize library, not served by any registry here).
// Logs through android.util.Log.
package me.jessyan.autosize.utils;

import android.util.Log;

public final class AutoSizeLog {
    private static final String TAG = "AndroidAutoSize";
    private static boolean debug = true;

    private AutoSizeLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void w(String message) {
        if (debug) {
            Log.w(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
