/*
 * Shows short or long toasts through one shared static Toast, cancelling the previous toast before
 * each new one so messages do not queue.
 */
package com.cyvalia.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类：同一时间只保留一个 Toast，新的提示会替换还在显示的旧提示
 */
public class ToastLepUtils {

    private static Toast mToast;

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
     */
    public static void show(Context context, CharSequence message, int duration) {
        // Cancelling first means a burst of calls shows only the latest message instead of playing
        // each one in turn.
        if (mToast != null) {
            mToast.cancel();
        }
        // 用 ApplicationContext，Activity 关闭后 Toast 仍可显示且不持有 Activity
        mToast = Toast.makeText(context.getApplicationContext(), message, duration);
        mToast.show();
    }
}
