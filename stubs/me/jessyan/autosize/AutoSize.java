// Stand-in for me.jessyan.autosize.AutoSize (AndroidAutoSize library, not served by any registry here).
// Written from its callers: initCompatMultiProcess starts the adaptation. Every activity (and, with
// AutoSizeConfig.isCustomFragment, every androidx fragment) that implements CustomAdapt gets its
// density set to its design size when it is created; others use the manifest design width if any.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {
    private static boolean started;

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
        Application application = (Application) context.getApplicationContext();
        AutoSizeConfig.getInstance().init(application);
        if (started) {
            return;
        }
        started = true;
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks());
    }

    /** Adapts one target (activity, fragment, dialog ...) with the design size it names. */
    static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt customAdapt) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(customAdapt, activity);
        }
        // A target whose getSizeInDp() is 0 or less keeps its density here, because AutoSizeCompat
        // skips such sizes. The library instead falls back to the manifest design width or height,
        // depending on isBaseOnWidth().
        AutoSizeCompat.autoConvertDensity(activity.getResources(), customAdapt.getSizeInDp(), customAdapt.isBaseOnWidth());
        Application application = config.getApplication();
        if (application != null) {
            AutoSizeCompat.autoConvertDensity(application.getResources(), customAdapt.getSizeInDp(), customAdapt.isBaseOnWidth());
        }
        if (listener != null) {
            listener.onAdaptAfter(customAdapt, activity);
        }
    }

    static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getDesignWidthInDp() <= 0) {
            return;
        }
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }

    private static final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private final FragmentCallbacks fragmentCallbacks = new FragmentCallbacks();

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            AutoSizeConfig config = AutoSizeConfig.getInstance();
            if (config.isCustomFragment() && activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
            }
            if (activity instanceof CustomAdapt) {
                autoConvertDensityOfCustomAdapt(activity, (CustomAdapt) activity);
            } else {
                autoConvertDensityOfGlobal(activity);
            }
        }

        /**
         * Activities that do not implement CustomAdapt are adapted only in onActivityCreated in
         * this stub. The library re-applies its adaptation to every activity when it starts.
         */
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // the configuration may have changed (rotation): adapt again
            if (activity instanceof CustomAdapt) {
                autoConvertDensityOfCustomAdapt(activity, (CustomAdapt) activity);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    private static final class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            if (f instanceof CustomAdapt && f.getActivity() != null) {
                autoConvertDensityOfCustomAdapt(f.getActivity(), (CustomAdapt) f);
            }
        }
    }
}
