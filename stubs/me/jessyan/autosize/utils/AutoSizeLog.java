// Stand-in for me.jessyan.autosize.utils.AutoSizeLog (AndroidAutoSize library, not served by any registry here).
// Logs through android.util.Log.
package me.jessyan.autosize.utils;

import android.util.Log;

public final class AutoSizeLog {
    private static final String TAG = "AndroidAutoSize";

    private AutoSizeLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
