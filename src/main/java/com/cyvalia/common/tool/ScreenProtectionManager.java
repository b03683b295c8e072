/*
 * Toggles FLAG_SECURE on one Activity's window from two signals: selection of a MediaRouter live
 * audio or video route (casting), and a screen-recording probe chosen by API level.
 * startProtection sets the flag, registers the route callback and the probe, then polls the probe
 * every CHECK_INTERVAL ms on the main looper. stopProtection undoes each of those steps and clears
 * the flag. A change in either signal goes through updateScreenSecureState, which recomputes the
 * flag from isCasting and a fresh probe result and writes it only when it differs.
 * ScreenProtectionHelper maps start and stop onto Activity lifecycle callbacks.
 */
package com.cyvalia.common.tool;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenProtectionManager {
    private static final String TAG = "ScreenProtectionManager";

    // 检测间隔（毫秒）
    private static final int CHECK_INTERVAL = 2000;

    // 核心组件
    private final Activity activity;
    /**
     * Application context taken from the Activity, used for system services, the package name, the
     * permission check and receiver registration; activity itself is used only to reach its
     * window.
     */
    private final Context context;
    /**
     * Source of the route select and unselect events that drive isCasting.
     */
    private final MediaRouter mediaRouter;
    /**
     * Used only by getProjectMediaOpCode to query the mode of the media projection app-op.
     */
    private final AppOpsManager appOpsManager;

    /**
     * Bound to the main looper, so the polling runnable, and with it every probe check, runs on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 状态标志
    private boolean isScreenSecure = true;
    /**
     * isScreenSecure mirrors the last value written inside setScreenSecure's UI runnable;
     * isCasting follows the latest route select or unselect event and starts false.
     */
    private boolean isCasting = false;

    // 回调
    private MediaRouter.Callback mediaRouterCallback;
    /**
     * Chosen once in the constructor by API level; it carries its own recordingDetected latch,
     * which the start and stop handlers use so they act only on transitions.
     */
    private ScreenRecordMonitor screenRecordMonitor;

    // 定时检查任务
    private final Runnable screenRecordCheckRunnable = this::checkScreenRecording;

    /**
     * Builds both listeners up front but registers nothing; monitoring begins only when
     * startProtection is called.
     */
    public ScreenProtectionManager(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        // The listeners are created once, so startProtection and stopProtection add and remove the
        // same instances.
        initMediaRouterCallback();
        initScreenRecordMonitor();
    }

    /**
     * 启动保护
     */
    public void startProtection() {
        // The flag is set before any probe result exists; the first poll runs CHECK_INTERVAL ms
        // later, so it stays set at least until then.
        Log.d(TAG, "Starting screen protection...");

        // 默认设置安全标志
        setScreenSecure(true);

        // 注册投屏监听
        if (mediaRouterCallback != null) {
            // One callback is registered for both live audio and live video routes with active
            // scanning; the single removeCallback(mediaRouterCallback) in stopProtection detaches
            // it.
            mediaRouter.addCallback(
                    MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
                    mediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
            );
            mediaRouter.addCallback(
                    MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
                    mediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
            );
        }

        // 注册录屏监听
        if (screenRecordMonitor != null) {
            // On API 29+ this only logs; on older versions it registers the screen-off receiver.
            screenRecordMonitor.register();
        }

        // 启动定时检查
        handler.postDelayed(screenRecordCheckRunnable, CHECK_INTERVAL);
    }

    /**
     * 停止保护
     */
    public void stopProtection() {
        // removeCallbacks drops every pending poll, so no later checkScreenRecording re-posts
        // itself; the flag is then cleared unconditionally.
        Log.d(TAG, "Stopping screen protection...");

        // 移除投屏监听
        if (mediaRouterCallback != null) {
            mediaRouter.removeCallback(mediaRouterCallback);
        }

        // 移除录屏监听
        if (screenRecordMonitor != null) {
            // Through the helper this can run twice per Activity (onPause, then onDestroy); the
            // legacy monitor absorbs the second unregister.
            screenRecordMonitor.unregister();
        }

        // 停止定时检查
        handler.removeCallbacks(screenRecordCheckRunnable);

        // 清除安全标志
        setScreenSecure(false);
    }

    /**
     * 初始化投屏监听器
     */
    private void initMediaRouterCallback() {
        // Only select and unselect change state; add, remove and change events are just logged,
        // and volume and grouping events are ignored.
        mediaRouterCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                Log.d(TAG, "Route added: " + route.getName());
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
                Log.d(TAG, "Route removed: " + route.getName());
            }

            @Override
            public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                Log.d(TAG, "Route selected: " + info.getName() + ", type: " + type);
                // Selecting any live route is treated as the start of casting.
                handleCastStateChange(true);
            }

            @Override
            public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                Log.d(TAG, "Route unselected: " + info.getName() + ", type: " + type);
                handleCastStateChange(false);
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                Log.d(TAG, "Route changed: " + route.getName());
            }

            @Override
            public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {

            }

            @Override
            public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group, int index) {

            }

            @Override
            public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group) {

            }
        };
    }

    /**
     * 初始化录屏监听器（兼容新旧版本）
     */
    private void initScreenRecordMonitor() {
        // API 29+ uses the app-op query; older versions use the RECORD_AUDIO permission probe plus
        // a screen-off receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            screenRecordMonitor = new ScreenRecordMonitorQ();
        } else {
            screenRecordMonitor = new ScreenRecordMonitorLegacy();
        }
    }

    /**
     * 处理投屏状态变化
     */
    private void handleCastStateChange(boolean isCasting) {
        // Repeated events with the same state skip the recomputation.
        if (this.isCasting != isCasting) {
            this.isCasting = isCasting;
            updateScreenSecureState();
        }
    }

    /**
     * 定时检查录屏状态
     */
    private void checkScreenRecording() {
        // Example: the probe returns true while recordingDetected is false, so the start handler
        // latches true and recomputes; later polls that also return true do nothing until the
        // probe returns false.
        boolean isRecording = screenRecordMonitor.isScreenRecording();
        Log.d(TAG, "Screen recording state: " + isRecording);
        if (isRecording) {
            handleScreenRecordingStart();
        } else {
            handleScreenRecordingStop();
        }

        // 继续循环检查
        handler.postDelayed(screenRecordCheckRunnable, CHECK_INTERVAL);
    }

    /**
     * 处理录屏开始
     */
    private void handleScreenRecordingStart() {
        // The monitor's latch makes this fire once per recording episode.
        if (!screenRecordMonitor.isRecordingDetected()) {
            screenRecordMonitor.setRecordingDetected(true);
            Log.i(TAG, "Screen recording started!");
            updateScreenSecureState();
        }
    }

    /**
     * 处理录屏结束
     */
    private void handleScreenRecordingStop() {
        // Also reached from the legacy screen-off receiver, which clears the latch even when the
        // probe still reports recording; in that case the next poll latches it again.
        if (screenRecordMonitor.isRecordingDetected()) {
            screenRecordMonitor.setRecordingDetected(false);
            Log.i(TAG, "Screen recording stopped!");
            updateScreenSecureState();
        }
    }

    /**
     * 更新安全标志状态
     */
    private void updateScreenSecureState() {
        // 安全策略：投屏中或未录屏时禁用保护
        boolean shouldEnable = !isCasting && screenRecordMonitor.isScreenRecording();

        // shouldEnable is true only when no route is selected and a fresh probe call reports
        // recording. Example: not casting and probe true gives true; casting gives false whatever
        // the probe says. The write is skipped when the value already matches isScreenSecure.
        if (isScreenSecure != shouldEnable) {
            setScreenSecure(shouldEnable);
        }
    }

    /**
     * 设置窗口安全标志
     */
    private void setScreenSecure(boolean enable) {
        // Window flags must change on the UI thread. runOnUiThread runs inline when already on it
        // and posts otherwise, and isScreenSecure is updated only after the flag itself changes.
        activity.runOnUiThread(() -> {
            if (enable) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                Log.i(TAG, "FLAG_SECURE enabled");
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                Log.i(TAG, "FLAG_SECURE disabled");
            }
            isScreenSecure = enable;
        });
    }

    /**
     * 兼容不同版本获取OP_PROJECT_MEDIA
     */
    private int getProjectMediaOpCode() {
        // Returns an AppOpsManager mode for this app's media projection op, which
        // ScreenRecordMonitorQ compares with MODE_ALLOWED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Reads the op string constant by reflection, then invokes
                // unsafeCheckOpNoThrow(String, int, String) with this app's uid and package name.
                Field field = AppOpsManager.class.getDeclaredField("OPSTR_PROJECT_MEDIA");
                String opstr = (String) field.get(null);
                Method method = AppOpsManager.class.getMethod(
                        "unsafeCheckOpNoThrow", String.class, int.class, String.class);
                return (int) method.invoke(appOpsManager, opstr,
                        android.os.Process.myUid(), context.getPackageName());
            } catch (Exception e) {
                // Any reflection failure falls back to noteOpNoThrow on the literal op string,
                // which also records the access instead of only checking it.
                Log.e(TAG, "Failed to get OPSTR_PROJECT_MEDIA via reflection", e);
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        appOpsManager.noteOpNoThrow("android:project_media",
                                android.os.Process.myUid(), context.getPackageName()) :
                        AppOpsManager.MODE_IGNORED;
            }
        }
        return AppOpsManager.MODE_IGNORED; // Android 10以下默认视为未录屏
    }

    /**
     * 录屏监听接口
     */
    private interface ScreenRecordMonitor {
        /**
         * Live probe, called on every poll and again on each recomputation.
         */
        boolean isScreenRecording();

        /**
         * The latch holds the last recording state the manager acted on, kept separate from the
         * live probe result.
         */
        boolean isRecordingDetected();

        void setRecordingDetected(boolean detected);

        void register();

        void unregister();
    }

    /**
     * Android 10+ 录屏监听实现
     */
    private class ScreenRecordMonitorQ implements ScreenRecordMonitor {
        private boolean recordingDetected = false;

        @Override
        public boolean isScreenRecording() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // Only MODE_ALLOWED counts as recording; any other mode, including the
                    // MODE_IGNORED fallback, reads as not recording.
                    return getProjectMediaOpCode() == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    Log.e(TAG, "Error checking screen recording", e);
                }
            }
            return false; // Android 9及以下默认未录屏
        }

        @Override
        public boolean isRecordingDetected() {
            return recordingDetected;
        }

        @Override
        public void setRecordingDetected(boolean detected) {
            this.recordingDetected = detected;
        }

        @Override
        public void register() {
            // No listener is attached on this path; register and unregister only log, so detection
            // relies entirely on polling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Log.d(TAG, "ScreenRecordMonitorQ registered");
                } catch (Exception e) {
                    Log.e(TAG, "Error registering ScreenRecordMonitorQ", e);
                }
            }
        }

        @Override
        public void unregister() {
            Log.d(TAG, "ScreenRecordMonitorQ unregistered");
        }
    }

    /**
     * 旧版本录屏监听实现
     */
    private class ScreenRecordMonitorLegacy implements ScreenRecordMonitor {
        private boolean recordingDetected = false;
        /**
         * Only screen-off is watched, so this receiver can end a detected episode but never start
         * one.
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // 屏幕关闭时视为录屏结束
                    handleScreenRecordingStop();
                }
            }
        };

        /**
         * True whenever RECORD_AUDIO is granted on API 23+, whether or not anything is being
         * captured, so the result stays the same between polls until the permission changes.
         */
        @Override
        public boolean isScreenRecording() {
            // 旧版本可以通过检查录音权限间接判断
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) ==
                            android.content.pm.PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean isRecordingDetected() {
            return recordingDetected;
        }

        @Override
        public void setRecordingDetected(boolean detected) {
            this.recordingDetected = detected;
        }

        @Override
        public void register() {
            // The receiver is registered on the application context, so it stays registered until
            // unregister is called explicitly.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
            Log.d(TAG, "ScreenRecordMonitorLegacy registered");
        }

        @Override
        public void unregister() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, such as on the second stopProtection from onDestroy; the exception is
            // logged and ignored.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error unregistering receiver", e);
            }
            Log.d(TAG, "ScreenRecordMonitorLegacy unregistered");
        }
    }


    // ====================== 辅助类（用于简化Activity集成） ======================

    /**
     * 屏幕保护助手类（简化Activity集成）
     */
    public static class ScreenProtectionHelper {
        /**
         * Null until onCreate and again after onDestroy; every callback checks it, so calls
         * outside that span do nothing.
         */
        private ScreenProtectionManager manager;

        public void onCreate(Activity activity) {
            manager = new ScreenProtectionManager(activity);
        }

        /**
         * Protection runs only while the Activity is resumed: onResume starts it and onPause stops
         * it.
         */
        public void onResume() {
            if (manager != null) {
                manager.startProtection();
            }
        }

        public void onPause() {
            if (manager != null) {
                manager.stopProtection();
            }
        }

        /**
         * Stops again in case onPause never ran, then drops the manager so a later onResume does
         * nothing.
         */
        public void onDestroy() {
            if (manager != null) {
                manager.stopProtection();
                manager = null;
            }
        }
    }
}
