package com.cyvalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device under Robolectric: starts the manifest's launcher activity, starts each activity the app asks for,
 * finishes what the app finishes (handing a screen's result to the screen that started it for one), and gives the
 * steps of a user (tap, type, back, wait, drag, js, shot, dump).
 * The app's own code does the rest.
 */
public class Host {
    /** Thrown in place of the JVM's exit when the app calls System.exit. */
    public static class AppExit extends RuntimeException {
        public final int status;
        AppExit(int status) { super("app exited(" + status + ")"); this.status = status; }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    public final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private Activity last;

    public Host() {
        // media on this device plays for its length, prepared at once: a stand-in's streamed track as long as its file says, other media a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(length(ReflectionHelpers.getField(ds, "dataSource")), 0));
        // a fresh device's frames: Robolectric keeps the main thread's choreographer from the test before, a frame it had
        // asked for still counted as coming (dropped with that test's queue), so with frames paused none ran again
        ReflectionHelpers.setField(android.view.Choreographer.getInstance(), "mFrameScheduled", false);
        // its storage is mounted, as a phone's is
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowCameraRecorder.recording = 0;
        cameras();
        network();
        SecurityManagerExit.install();
        pointARouterHere();
        // the app's base URL is read once a JVM: the stand-in is up, and named by it, before any app code asks
        try {
            Server.start();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static final java.util.Map<String, Integer> lengths = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The length in ms of streamed media: a WAV the stand-in serves at that address (or the app's media cache has kept a
     * copy of, or the app has downloaded: a file in the stand-in's format), as its header says: the data chunk's size
     * over the byte rate. 1000 for any other source.
     */
    static int length(String source) {
        if (source == null) return 1000;
        // a file on the device is read each time it is played (the app may write it again)
        return source.startsWith("file:") ? wavLength(source) : lengths.computeIfAbsent(source, Host::wavLength);
    }

    private static int wavLength(String s) {
        try (java.io.InputStream in = streamed(s)) {
            byte[] b = in == null ? new byte[0] : in.readNBytes(44);
            java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            if (b.length < 44 || !new String(b, 0, 4, "US-ASCII").equals("RIFF") || !new String(b, 36, 4, "US-ASCII").equals("data")) return 1000;
            return (int) (h.getInt(40) * 1000L / h.getInt(28));
        } catch (java.io.IOException | RuntimeException e) {
            return 1000;
        }
    }

    /** The bytes of a stand-in's file that address names, or of the media cache's or a download's copy of one; else null. */
    private static java.io.InputStream streamed(String s) throws java.io.IOException {
        if (s.startsWith("file:")) {
            // the app's one cache (com.danikula.videocache's stand-in), made with the first test's application
            Object cache = ReflectionHelpers.getStaticField(com.cyvalia.common.util.cache.ProxyVideoCacheManager.class, "sharedProxy");
            File f = new File(android.net.Uri.parse(s).getPath());
            File root = cache == null ? null : ReflectionHelpers.getField(cache, "cacheRoot");
            if (root != null && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) return new java.io.FileInputStream(f);
            // a download of the stand-in's sound: its format (8 kHz, 8-bit mono; the app's own recordings are 16-bit)
            byte[] b = f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0];
            boolean standIn = b.length >= 44 && java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(24) == 8000 && b[34] == 8 && b[22] == 1;
            return standIn ? new java.io.ByteArrayInputStream(b) : null;
        }
        if (!s.startsWith("http://127.0.0.1:" + Server.port() + "/")) return null;
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(s).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (java.io.InputStream in = c.getInputStream()) {
            return new java.io.ByteArrayInputStream(in.readAllBytes());
        }
    }

    /** ARouter is set up once a JVM, with the first test's Application: it is pointed at this test's one. */
    private void pointARouterHere() {
        try {
            Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            set(router, "mContext", app);
            set(router, "mHandler", new android.os.Handler(Looper.getMainLooper()));
            set(Class.forName("com.alibaba.android.arouter.core.LogisticsCenter"), "mContext", app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A connected Wi-Fi network with internet access (Robolectric's default network has no NET_CAPABILITY_INTERNET). */
    private void network() {
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    /** A back and a front camera, each filming 480p and 720p (the recording itself: ShadowCameraRecorder). */
    private void cameras() {
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        for (String f : new String[]{android.content.pm.PackageManager.FEATURE_CAMERA, android.content.pm.PackageManager.FEATURE_CAMERA_FRONT, android.content.pm.PackageManager.FEATURE_CAMERA_ANY}) {
            pm.setSystemFeature(f, true);
        }
        for (int id = 0; id < 2; id++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = id == 0 ? android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK : android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
            org.robolectric.shadows.ShadowCamcorderProfile.addProfile(id, android.media.CamcorderProfile.QUALITY_480P,
                    org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, android.media.CamcorderProfile.QUALITY_480P,
                            android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264, 2000000, 15, 720, 480,
                            android.media.MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
            org.robolectric.shadows.ShadowCamcorderProfile.addProfile(id, android.media.CamcorderProfile.QUALITY_720P,
                    org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, android.media.CamcorderProfile.QUALITY_720P,
                            android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264, 4000000, 15, 1280, 720,
                            android.media.MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        settle();
        return top();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            turn(intent.getComponent());
            ActivityController c = Robolectric.buildActivity(cls, intent);
            if (!stack.isEmpty()) {
                Activity prev = top();
                if (prev != null && !prev.isFinishing()) stack.get(stack.size() - 1).pause();
            }
            stack.add(c);
            System.out.println("[device] start " + cls.getName());
            last = (Activity) c.get();
            c.setup();
        } catch (AppExit e) {
            throw e;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + intent.getComponent(), e);
        }
    }

    /**
     * Runs the main looper, starts the activities asked for, ends the finished ones, until nothing changes. A screen
     * started for a result hands its result (code, data) to the screen that asked, as that one shows again.
     */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            Activity opener = top(); // the screen on top asked for what was started since
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Object asked = asked(next);
                // an implicit intent, or another app's screen (as WeChat's): whatever this device holds, else nothing opens
                if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                    next = resolve(next);
                    if (next == null) continue;
                }
                start(next);
                int code = asked == null ? -1 : ReflectionHelpers.getField(asked, "requestCode");
                if (code >= 0 && opener != null) forResult.put(last, new Object[]{opener, ReflectionHelpers.getField(asked, "target"), code});
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    changed = true;
                    Object[] asked = forResult.remove(c.get());
                    results.remove(c.get());
                    if (asked != null) {
                        // its result (RESULT_CANCELED without one) waits for the screen that asked, until it shows again
                        results.computeIfAbsent((Activity) asked[0], a -> new ArrayList<>()).add(new Object[]{asked[1], asked[2],
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent()});
                    }
                    if (i == stack.size() && i > 0) {
                        Activity prev = stack.get(i - 1).get();
                        if (!prev.isFinishing()) {
                            if (turn(prev.getComponentName())) prev.getWindow().getDecorView().requestLayout();
                            stack.get(i - 1).restart();
                            List<Object[]> rs = results.remove(prev);
                            if (rs != null) for (Object[] r : rs) shadowOf(prev).internalCallDispatchActivityResult((String) r[0], (Integer) r[1], (Integer) r[2], (Intent) r[3]);
                            stack.get(i - 1).resume();
                        }
                    }
                }
            }
            if (services) changed |= runServices();
            if (!changed) return;
        }
    }

    /**
     * The phone turns to the orientation a screen asks for in the manifest before it shows (landscape; a phone's other
     * screens stand upright, as BaseActivity asks); the tablet stays landscape. Whether it turned.
     */
    private boolean turn(ComponentName screen) {
        int asks;
        try {
            asks = app.getPackageManager().getActivityInfo(screen, 0).screenOrientation;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        android.content.res.Configuration now = app.getResources().getConfiguration();
        boolean land = now.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        boolean wantsLand = asks == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || now.smallestScreenWidthDp >= 600;
        if (land == wantsLand) return false;
        RuntimeEnvironment.setQualifiers(wantsLand ? "+land" : "+port");
        return true;
    }

    /** The fragment name and request code the app started that intent with (Robolectric's instrumentation keeps them). */
    private static Object asked(Intent started) {
        try {
            return ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(
                    ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
        } catch (RuntimeException notLogged) {
            return null;
        }
    }

    /** The screens started for a result: the screen that asked, its fragment's name (null: the screen's own), the request code. */
    private final java.util.Map<Activity, Object[]> forResult = new java.util.HashMap<>();
    /** The results each screen gets when it shows again: fragment, request code, result code, data. */
    private final java.util.Map<Activity, List<Object[]>> results = new java.util.HashMap<>();

    /** Whether the device runs the services the app starts and stops (the runner's device does; tests start their own). */
    public boolean services;
    final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> running = new java.util.HashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean runServices() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            String name = next.getComponent().getClassName();
            try {
                org.robolectric.android.controller.ServiceController c = running.get(name);
                if (c == null) {
                    System.out.println("[device] service " + name);
                    c = Robolectric.buildService((Class) Class.forName(name), next).create();
                    running.put(name, c);
                }
                c.withIntent(next).startCommand(0, running.size());
            } catch (ClassNotFoundException e) {
                System.out.println("  (no service class " + name + ")");
            }
            changed = true;
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<?> c = next.getComponent() == null ? null : running.remove(next.getComponent().getClassName());
            if (c != null) c.destroy();
            changed |= c != null;
        }
        return changed;
    }

    /** What the app sent to screens this device doesn't hold (another app's, as WeChat's share entry), in order. */
    public final List<Intent> unanswered = new ArrayList<>();

    private Intent resolve(Intent implicit) {
        List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(implicit, 0);
        if (r.isEmpty()) {
            System.out.println("  (no activity on this device for " + implicit + ")");
            unanswered.add(implicit);
            return null;
        }
        return new Intent(implicit).setComponent(new ComponentName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The root views of every window, the topmost last. */
    public static List<View> windows() {
        List<View> out = new ArrayList<>();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name);
            if (v != null && v.isShown()) out.add(v);
        }
        // a screen's dialog shown before its own window was added (from onCreate; the activity's window comes at
        // resume) lies over that window, as a device lays an activity's dialogs over its base window
        for (int i = 0; i < out.size(); i++) {
            android.os.IBinder base = token(out.get(i), true);
            if (base == null) continue;
            List<View> before = new ArrayList<>();
            for (View w : out.subList(0, i)) {
                if (token(w, false) == base) before.add(w);
            }
            out.removeAll(before);
            out.addAll(i - before.size() + 1, before);
        }
        return out;
    }

    /** The window's token (its activity's), only of an activity's own window if base. */
    private static android.os.IBinder token(View root, boolean base) {
        if (!(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) return null;
        android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
        return !base || p.type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? p.token : null;
    }

    public int idOf(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    /** Visible views with that id name, in the topmost window that has any. */
    public List<View> find(String name) {
        int id = idOf(name);
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            List<View> hits = new ArrayList<>();
            collect(ws.get(i), id, hits);
            if (!hits.isEmpty()) return hits;
        }
        return new ArrayList<>();
    }

    private static void collect(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    public View view(String name, int n) {
        List<View> hits = find(name);
        if (hits.size() <= n) throw new IllegalStateException("no visible view " + name + " [" + n + "] (" + hits.size() + " found)");
        return hits.get(n);
    }

    public void tap(String name, int n) {
        View v = view(name, n);
        // a finger comes after the screen's next frame has laid it out (a screen just started, rows just bound)
        if (v.getRootView().isLayoutRequested()) {
            waitMs(20);
            v = view(name, n);
        }
        reach(v, name + " [" + n + "]");
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) {
            // a view that only reacts to touch (a switch or check box has toggled in its click): press and release at its centre
            frame(v.getRootView());
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            touch(v.getRootView(), x, y, x, y);
        }
        settle();
    }

    /** Waits (up to 2 s, as a finger waits for the screen to show: a picture loading, a dialog closing) until a finger can reach the view; else fails as reachable says. */
    public void reach(View v, String name) {
        for (int i = 0; ; i++) {
            try {
                reachable(v, name);
                return;
            } catch (IllegalStateException e) {
                if (i == 20) throw e;
                waitMs(100);
            }
        }
    }

    /**
     * A finger can press the view only where it shows: some of it lies on the screen (inside its window and its
     * parents' clips, not 0 px) and draws something there (a picture, a background or words); else the step fails.
     */
    private static void reachable(View v, String name) {
        frame(v.getRootView());
        android.graphics.Rect r = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(r) || r.isEmpty()) {
            throw new IllegalStateException("a finger can't reach " + name + " (" + v.getWidth() + "x" + v.getHeight() + " px): none of it is on the screen");
        }
        if (!shows(v, r)) throw new IllegalStateException("a finger can't see " + name + ": it shows nothing (no picture, background or words)");
        // a window above (a dialog, another screen) takes the finger where it lies, or wherever it is when it is modal
        List<View> ws = windows();
        int[] at = new int[2], wat = new int[2];
        v.getRootView().getLocationOnScreen(at);
        r.offset(at[0], at[1]);
        for (View w : ws.subList(ws.indexOf(v.getRootView()) + 1, ws.size())) {
            if (!(w.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) continue;
            android.view.WindowManager.LayoutParams p = (android.view.WindowManager.LayoutParams) w.getLayoutParams();
            int flags = p.flags;
            if ((flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            w.getLocationOnScreen(wat);
            boolean modal = (flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
            if (modal || android.graphics.Rect.intersects(r, new android.graphics.Rect(wat[0], wat[1], wat[0] + w.getWidth(), wat[1] + w.getHeight()))) {
                throw new IllegalStateException("a finger can't reach " + name + ": " + (p.type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                        ? "the screen " : "a dialog or popup of ") + p.getTitle() + " lies over it" + words(w));
            }
        }
    }

    /** The words a window shows (what lies over a view), for the step's message. */
    private static String words(View v) {
        if (!v.isShown()) return "";
        if (v instanceof TextView) return " \"" + ((TextView) v).getText() + "\"";
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName().endsWith("DecorView") ? ": " + v.getClass().getSimpleName() : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(words(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Whether the view draws anything (a pixel not wholly transparent) in its part r (window coordinates) on the screen. */
    private static boolean shows(View v, android.graphics.Rect r) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getAlpha() == 0) return false;
        }
        // a video's surface and a web page show what they play and load, which this device doesn't draw
        if (v instanceof android.view.SurfaceView || v instanceof android.view.TextureView || v instanceof WebView) return true;
        // legacy drawing keeps no pixels: what the view holds tells
        if (org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class)
                != org.robolectric.annotation.GraphicsMode.Mode.NATIVE) return holds(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Bitmap b = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(at[0] - r.left, at[1] - r.top);
        v.draw(c);
        int[] px = new int[r.width() * r.height()];
        b.getPixels(px, 0, r.width(), 0, 0, r.width(), r.height());
        for (int p : px) {
            if (p >>> 24 != 0) return true;
        }
        return false;
    }

    /** Whether the view holds something to see: a background, words, a picture, a shown child that does, or its own drawing. */
    private static boolean holds(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0 || v.getAlpha() == 0) return false;
        if (seen(v.getBackground())) return true;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0 && t.getCurrentTextColor() >>> 24 != 0) return true;
            for (android.graphics.drawable.Drawable d : t.getCompoundDrawables()) if (seen(d)) return true;
        }
        if (v instanceof android.widget.ImageView && seen(((android.widget.ImageView) v).getDrawable())) return true;
        if (!(v instanceof ViewGroup)) return !v.getClass().getName().startsWith("android");
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holds(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    private static boolean seen(android.graphics.drawable.Drawable d) {
        if (d instanceof android.graphics.drawable.StateListDrawable) d = d.getCurrent();
        if (d == null) return false;
        // legacy drawing's Paint keeps no colour, so a picture's alpha reads 0 there: its bitmap tells
        if (d instanceof android.graphics.drawable.BitmapDrawable) return ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
        if (d.getAlpha() == 0) return false;
        if (d instanceof android.graphics.drawable.ColorDrawable) return ((android.graphics.drawable.ColorDrawable) d).getColor() >>> 24 != 0;
        return !(d instanceof android.graphics.drawable.RippleDrawable) || ((android.graphics.drawable.RippleDrawable) d).getNumberOfLayers() > 0;
    }

    public void type(String name, String text) {
        View v = view(name, 0);
        ((EditText) v).setText(text);
        settle();
    }

    public void back() {
        List<View> ws = windows();
        if (!ws.isEmpty()) {
            View root = ws.get(ws.size() - 1);
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Scrolls the list (or scroll view) with that id until its item (child) n is shown, as a finger's swipe would. */
    public void scroll(String name, int n) {
        View v = view(name, 0);
        if (v instanceof androidx.recyclerview.widget.RecyclerView) ((androidx.recyclerview.widget.RecyclerView) v).scrollToPosition(n);
        else if (v instanceof android.widget.AdapterView) ((android.widget.AdapterView<?>) v).setSelection(n);
        else v.scrollTo(0, ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(n).getTop());
        waitMs(100);
    }

    /** The soft keyboard's action key (search, done, go, send, next) on the EditText with that id. */
    public void key(String name, String action) {
        int code = switch (action) {
            case "search" -> android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH;
            case "done" -> android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
            case "go" -> android.view.inputmethod.EditorInfo.IME_ACTION_GO;
            case "send" -> android.view.inputmethod.EditorInfo.IME_ACTION_SEND;
            case "next" -> android.view.inputmethod.EditorInfo.IME_ACTION_NEXT;
            default -> throw new IllegalArgumentException("no keyboard action " + action);
        };
        ((TextView) view(name, 0)).onEditorAction(code);
        settle();
    }

    /** The user allows what the top screen last asked for: the permissions are granted and the screen gets the answer. */
    public void allow() {
        Activity a = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (r == null) throw new IllegalStateException("the top screen asked for no permission");
        shadowOf(app).grantPermissions(r.requestedPermissions);
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false); // the answer ends the request, as the system's does
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        settle();
    }

    /** Lets ms pass: the main looper's clock moves on, and the app's own threads (network, files) get real time. */
    public void waitMs(long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            // a take's length is timed by the wall clock as well as the device's: while a recorder runs they keep pace
            try { Thread.sleep(ShadowCameraRecorder.recording > 0 ? Math.min(step, ms - t) : Math.min(step, 20)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
            dropRepeatedMediaEvents();
            settle();
        }
        settle();
    }

    /**
     * Robolectric's MediaPlayer, at each loop of a looping sound, posts its next playback event twice (the restart
     * and its handler both schedule it), so the events double every loop and a game's looping background sound
     * floods the queue after some seconds. A device plays the loop once: of identical pending events one stays.
     */
    private static void dropRepeatedMediaEvents() {
        MessageQueue q = Looper.getMainLooper().getQueue();
        List<Message> seen = new ArrayList<>();
        List<Object[]> repeated = new ArrayList<>();
        synchronized (q) {
            for (Message m = ReflectionHelpers.getField(q, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getTarget() == null || !m.getTarget().getClass().getName().startsWith(ShadowMediaPlayer.class.getName())) continue;
                Message first = null;
                for (Message o : seen) if (o.getTarget() == m.getTarget() && o.obj == m.obj && o.what == m.what && o.getWhen() == m.getWhen()) first = o;
                boolean known = false;
                for (Object[] r : repeated) known |= r[0] == first;
                if (first == null) seen.add(m);
                else if (!known) repeated.add(new Object[]{first, first.getTarget(), first.what, first.obj, first.getWhen()});
            }
        }
        for (Object[] r : repeated) {
            Handler h = (Handler) r[1];
            h.removeMessages((Integer) r[2], r[3]);
            h.sendMessageAtTime(h.obtainMessage((Integer) r[2], r[3]), (Long) r[4]);
        }
    }

    /**
     * Drags the view with that id by dx, dy pixels, as a finger does in 0.6 s. When the touch starts
     * a system drag (View.startDrag), the rest is the system's part: the window gets the drag events, dropped
     * where the finger lifts.
     */
    public void drag(String name, float dx, float dy) {
        frame(view(name, 0).getRootView());
        drag(name, 0, dx, dy);
    }

    /** Drags the n-th visible view with that id (e.g. a list's rows) by dx, dy pixels. */
    public void drag(String name, int n, float dx, float dy) {
        View v = view(name, n);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        // a touch that starts a system drag leaves its token (and clip) in the window's attach info
        Object window = ReflectionHelpers.getField(root.getParent(), "mAttachInfo");
        ReflectionHelpers.setField(window, "mDragToken", null);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        boolean system = ReflectionHelpers.getField(window, "mDragToken") != null;
        ClipData data = ReflectionHelpers.getField(window, "mDragData");
        if (system) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
            systemDrag(root, DragEvent.ACTION_DRAG_STARTED, x, y, data);
        }
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            dropRepeatedMediaEvents();
            float xi = x + dx * i / 10, yi = y + dy * i / 10;
            if (system) systemDrag(root, DragEvent.ACTION_DRAG_LOCATION, xi, yi, data);
            else root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xi, yi, 0));
        }
        if (system) {
            systemDrag(root, DragEvent.ACTION_DROP, x + dx, y + dy, data);
            systemDrag(root, DragEvent.ACTION_DRAG_ENDED, x + dx, y + dy, data);
        } else {
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        }
        settle();
    }

    /**
     * A finger's tap at pixel offset (x, y) inside the view with that id (its top left corner: 0 0): a real down and,
     * 0.1 s later, up at that window point, which the window hands to whatever view lies there (a place in a picture).
     */
    public void touch(String name, float x, float y) {
        View v = view(name, 0);
        View root = v.getRootView();
        frame(root);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        settle();
    }

    /** The microphone hears the child: each recording hears that many samples (16 kHz) of voice, a 220 Hz tone, then silence. */
    public static void hears(final int voice) {
        final java.util.Map<android.media.AudioRecord, int[]> heard = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int[] at = heard.computeIfAbsent(record, r -> new int[1]);
                for (int i = 0; i < size; i++, at[0]++) {
                    data[offset + i] = at[0] < voice ? (short) (12000 * Math.sin(at[0] * 2 * Math.PI * 220 / 16000)) : 0;
                }
                return size;
            }
        });
    }

    /**
     * The microphone hears the child say a word in the next recording that reads it: 1.6 s of voice (a 220 Hz tone at
     * 16 kHz), then silence, as GamesSpeakTest's clear word; other recordings hear silence, as before. The speech
     * stand-in scores the sound it records, so the word only names what the child says.
     */
    public void say(String word) {
        final android.media.AudioRecord[] owner = new android.media.AudioRecord[1];
        final int[] heard = new int[1];
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                synchronized (heard) {
                    if (owner[0] == null) owner[0] = record;
                    for (int i = 0; i < size; i++) {
                        boolean voice = owner[0] == record && heard[0] < 25600;
                        data[offset + i] = voice ? (short) (12000 * Math.sin(heard[0]++ * 2 * Math.PI * 220 / 16000)) : 0;
                    }
                }
                return size;
            }
        });
    }

    /**
     * Draws a frame of the window as the screen does between events: scrolls under way (a pager's page change)
     * reach where they are by now, so a touch lands where the view is shown.
     */
    private static void frame(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** One drag event from the system to the window, at window point x, y (the clip's description goes with each). */
    private static void systemDrag(View root, int action, float x, float y, ClipData data) {
        DragEvent e = DragEvent.obtain(action, x, y, 0, 0, 0, null, data == null ? null : data.getDescription(),
                action == DragEvent.ACTION_DROP ? data : null, null, null, true);
        ((ViewRootImpl) root.getParent()).dispatchDragEvent(e);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View root, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Calls a method of the page bridge registered under that name, as the page's script would (the topmost page's). */
    public Object js(String bridge, String method, String... args) throws Exception {
        List<View> ws = windows();
        for (int k = ws.size() - 1; k >= 0; k--) {
            for (WebView wv : webViews(ws.get(k))) {
                Object o = shadowOf(wv).getJavascriptInterface(bridge);
                if (o == null) continue;
                for (Method m : o.getClass().getMethods()) {
                    if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
                    Object[] a = new Object[args.length];
                    Class<?>[] p = m.getParameterTypes();
                    for (int i = 0; i < args.length; i++) a[i] = convert(args[i], p[i]);
                    m.setAccessible(true); // the WebView calls a private class's public methods too
                    Object r = m.invoke(o, a);
                    settle();
                    return r;
                }
                throw new NoSuchMethodException(bridge + "." + method + " with " + args.length + " arguments");
            }
        }
        throw new IllegalStateException("no web page with a bridge named " + bridge);
    }

    private static Object convert(String s, Class<?> t) {
        if (t == int.class || t == Integer.class) return Integer.parseInt(s);
        if (t == long.class || t == Long.class) return Long.parseLong(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        if (t == double.class || t == Double.class) return Double.parseDouble(s);
        return s;
    }

    private static List<WebView> webViews(View v) {
        List<WebView> out = new ArrayList<>();
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(webViews(g.getChildAt(i)));
        }
        return out;
    }

    /** Writes a PNG of the topmost window. */
    public File shot(String name) throws Exception {
        List<View> ws = windows();
        if (ws.isEmpty() && last == null) throw new IllegalStateException("no window to shoot");
        View root = ws.isEmpty() ? last.getWindow().getDecorView() : ws.get(ws.size() - 1);
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = 720; h = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        screens.mkdirs();
        File png = new File(screens, name + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return png;
    }

    /** The top activity's class, and each visible view of the topmost window with its id name, class and text. */
    public String dump() {
        StringBuilder sb = new StringBuilder("top: " + (top() == null ? "-" : top().getClass().getName()) + "\n");
        List<View> ws = windows();
        if (!ws.isEmpty()) dump(ws.get(ws.size() - 1), sb, 1);
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (!v.isShown()) return;
        String id = "";
        if (v.getId() > 0) {
            try { id = app.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "#" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            sb.append("  ".repeat(depth)).append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName()).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, depth + 1);
        }
    }

    /** Tears down every activity still open. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try { stack.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        stack.clear();
        ShadowIdleMediaPlayer.stopAll();
    }

    /** System.exit from the app ends the run instead of the JVM. */
    static final class SecurityManagerExit extends SecurityManager {
        static void install() {
            if (!(System.getSecurityManager() instanceof SecurityManagerExit)) System.setSecurityManager(new SecurityManagerExit());
        }
        @Override public void checkExit(int status) {
            if (isApp()) throw new AppExit(status);
        }
        private static boolean isApp() {
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                if (e.getClassName().startsWith("com.cyvalia.") && !e.getClassName().startsWith("com.cyvalia.host.")) return true;
            }
            return false;
        }
        @Override public void checkPermission(java.security.Permission perm) { }
        @Override public void checkPermission(java.security.Permission perm, Object context) { }
    }
}
