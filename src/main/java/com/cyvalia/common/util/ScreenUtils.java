/*
 * Reads the default display's real pixel size, including system bars, as a pair or as width or
 * height alone.
 */
package com.cyvalia.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具类，取的是当前方向下的真实像素宽高（含状态栏、导航栏）
 */
public class ScreenUtils {

    /**
     * @return {宽, 高}，单位 px
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // The size follows rotation: a 1080x2400 phone in landscape gives {2400, 1080}.
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }
}
