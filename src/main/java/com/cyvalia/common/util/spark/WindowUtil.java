/*
 * Reads display sizes in pixels from the default display of the context's WindowManager. The real
 * width and height come from getRealSize, which includes system decoration areas. getWindowWidth
 * uses getMetrics, which leaves areas such as the navigation bar out. All three values follow the
 * current rotation, so width and height swap when the device turns.
 */
package com.cyvalia.common.util.spark;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 窗口尺寸
 */
public class WindowUtil {

    /**
     * 屏幕真实宽度（包含导航栏等系统装饰），px
     */
    public static int getRealWindowWidth(Context context) {
        return getRealSize(context).x;
    }

    /**
     * 屏幕真实高度（包含状态栏、导航栏），px
     */
    public static int getRealWindowHeight(Context context) {
        return getRealSize(context).y;
    }

    /**
     * 应用可用的窗口宽度（不含系统装饰），px
     */
    public static int getWindowWidth(Context context) {
        // The cast assumes the context provides a window service.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private static Point getRealSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A new Point is filled on each call, so callers may keep or change it.
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
