/*
 * Converts dp to px and rewrites the display density of the application and of one activity so
 * that the screen's short side always spans a fixed number of dp. The first call to
 * setCustomDensity stores the application's density and scaledDensity at that moment in static
 * fields. It also registers a configuration callback that refreshes the stored scaledDensity.
 * Every later call reuses these values to keep the user's font scale ratio. This static state is
 * shared by all activities passed in.
 */
package com.cyvalia.common.util.display;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.cyvalia.common.app.ConfigApplication;

/**
 * dp/px 换算与屏幕密度适配
 */
public class DisplayUtil {

    /**
     * 应用原始的 density / scaledDensity（第一次适配时记下）
     */
    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;

    /**
     * dp 转 px，按给定的 density
     */
    public static int dip2px(float dpValue, float density) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28. For negative input the cast truncates toward
        // zero, so -27.5 becomes -27.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * dp 转 px，按当前系统的 density
     */
    public static int dip2px(float dpValue) {
        // Reads the system Resources, not the application metrics that setCustomDensity rewrites.
        return dip2px(dpValue, Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 按设计稿尺寸修改 density：屏幕短边在手机上为 375dp，在平板上为 470dp，
     * 与 BaseActivity 交给 AutoSize 的设计尺寸一致。字体缩放比例保持系统设置。
     */
    public static void setCustomDensity(Activity activity, final Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Zero means nothing has been stored yet, so this block runs once per process and the
        // callback is registered only once.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            // 系统字体大小改变时重新记下 scaledDensity
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(@NonNull Configuration newConfig) {
                    // Only scaledDensity is refreshed on a configuration change; the stored
                    // density stays as it was first recorded.
                    if (newConfig.fontScale > 0) {
                        sNoncompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
        // Worked example: a phone with a 1080px short side gets 1080 / 375 = 2.88, and densityDpi
        // becomes 160 * 2.88 = 460.8, truncated to 460.
        float designSize = ConfigApplication.instance.isPad() ? 470f : 375f;
        // Taking the smaller side gives the same density in portrait and landscape.
        int shortSide = Math.min(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels);
        final float targetDensity = shortSide / designSize;
        // Keeps the original ratio of font scale to density. A stored 3.0 / 3.3 (font scale 1.1)
        // turns a target of 2.88 into 3.168.
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        final int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        // The activity's metrics get the same three values as the application's.
        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }
}
