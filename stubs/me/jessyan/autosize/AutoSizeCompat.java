// Stand-in for me.jessyan.autosize.AutoSizeCompat (AndroidAutoSize library, not served by any registry here).
// Written from its callers: maps a design size in dp onto the real screen side by rewriting the
// DisplayMetrics of the given Resources (density, densityDpi, scaledDensity).
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /**
     * @param sizeInDp      design width (isBaseOnWidth) or height in dp
     * @param isBaseOnWidth which screen side the design size stands for
     */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (resources == null || sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        int screenSide = isBaseOnWidth ? screen.widthPixels : screen.heightPixels;
        if (screenSide <= 0) {
            return;
        }
        float systemDensity = config.getInitDensity();
        float fontRatio = config.isExcludeFontScale() || systemDensity <= 0
                ? 1f : config.getInitScaledDensity() / systemDensity;

        float targetDensity = screenSide / sizeInDp;
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        float targetScaledDensity = targetDensity * fontRatio;

        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = targetDensity;
        metrics.densityDpi = targetDensityDpi;
        metrics.scaledDensity = targetScaledDensity;
    }

    /** Adapts with the design width from the manifest meta-data, when the app names one. */
    static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getDesignWidthInDp() > 0) {
            autoConvertDensity(resources, config.getDesignWidthInDp(), true);
        }
    }
}
