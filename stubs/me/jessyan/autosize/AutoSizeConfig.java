// Stand-in for me.jessyan.autosize.AutoSizeConfig (AndroidAutoSize library, not served by any registry here).
// Written from its callers: the process-wide settings of the density adaptation.
package me.jessyan.autosize;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {
    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application application;
    private boolean excludeFontScale;
    private boolean customFragment;
    private onAdaptListener onAdaptListener;
    /** Design width from the manifest meta-data, 0 when the app names none. */
    private int designWidthInDp;
    /** The system's own values, read before any adaptation. */
    private float initDensity = -1;
    private float initScaledDensity;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    AutoSizeConfig init(Application application) {
        this.application = application;
        getInitDensity();
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                // Only the design width is read here. The library also reads design_height_in_dp,
                // but this stub's global adaptation always works by width.
                designWidthInDp = meta.getInt(KEY_DESIGN_WIDTH_IN_DP, 0);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no meta-data: only targets that name their own size are adapted
        }
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isExcludeFontScale() {
        return excludeFontScale;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }

    public boolean isCustomFragment() {
        return customFragment;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.onAdaptListener = listener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    float getInitDensity() {
        if (initDensity < 0) {
            DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
            initDensity = system.density;
            initScaledDensity = system.scaledDensity;
        }
        return initDensity;
    }

    float getInitScaledDensity() {
        getInitDensity();
        return initScaledDensity;
    }
}
