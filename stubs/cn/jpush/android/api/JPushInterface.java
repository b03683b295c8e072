// Stand-in for cn.jpush.android.api.JPushInterface (JPush push-notification SDK, not served by any registry here).
// A push service needs the vendor's cloud, which can't be had: this plain stand-in only keeps the settings
// the app makes and says in the log that no push connection is made.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public final class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init " + context.getPackageName() + ": no push service in this build");
        }
    }
}
