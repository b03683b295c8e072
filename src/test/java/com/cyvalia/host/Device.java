package com.cyvalia.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: mvn -B test -Dtest=Device [-Dsteps=FILE] [-Dtablet=true]
 * Starts the app from its launcher and plays the steps file, one step a line:
 * tap ID [N] | type ID TEXT | back | wait MS | drag ID DX DY [N] | js NAME METHOD ARGS... | shot NAME | dump
 * | scroll ID N (the list with that id to its item N) | key ID ACTION (the keyboard's search/done/go/send/next key)
 * | allow (the user allows the permissions the top screen asked for) | touch ID X Y (a finger's tap at pixel offset X Y
 * inside the view with that id, real down/up events: a place in a picture that has no id) | say WORD (the microphone
 * hears the child say the word in the next recording; otherwise it hears silence) | seed N (from then on each step, and
 * each new screen, starts the shuffles and random draws of the JVM's shared sources, and each new screen's own
 * java.util.Random, from N: a shuffled game deals its pieces the same way every run) | animate (from then on view
 * animations run as on a device, moved on by the frames each wait draws) | dragto A B [N] [DX DY] (drags the middle of A
 * onto the middle of B, moved on by DX DY pixels, as drag does; each of A and B is the view with that id, the N-th for B,
 * or where the app has no id of that name the shown text view with that text, the first (for B the N-th) in the window's
 * order: a piece the game laid out by chance, a word in a shuffled list, one cell of a grid). # starts a comment. The
 * device runs the services that the app starts, and prints each toast the app shows. Without a steps file it starts the
 * app, waits and takes one shot.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty()
                ? Arrays.asList("wait 3000", "shot start")
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        Host host = new Host();
        host.services = true;
        // frames run as the clock moves on (waits, and a frame's time after each step), not all at once: a screen
        // with an endless animation (a spinning disc, a flowing wave) would otherwise keep the looper from idling
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try (Server server = Server.start()) {
            // the device binds the app's media service when a screen asks for it (Robolectric binds none itself)
            org.robolectric.android.controller.ServiceController<?> mediaService = org.robolectric.Robolectric.buildService(
                    com.cyvalia.common.tool.audio.MediaPlaybackService.class).create();
            host.running.put(com.cyvalia.common.tool.audio.MediaPlaybackService.class.getName(), mediaService); // one service, bound and started
            android.os.IBinder media = mediaService.get().onBind(new android.content.Intent(androidx.media.MediaBrowserServiceCompat.SERVICE_INTERFACE));
            org.robolectric.Shadows.shadowOf(host.app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(host.app, com.cyvalia.common.tool.audio.MediaPlaybackService.class), media);
            host.launch();
            System.out.println("[device] started: " + name(host));
            android.widget.Toast shown = null; // a toast the screen shows is printed once
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("[device] > " + line);
                if (seed != null) reseed(); // each step draws from the seed: a shuffle gives the same whichever step it falls in
                try {
                    step(host, line);
                    host.waitMs(50);
                } catch (Host.AppExit e) {
                    System.out.println("[device] " + e.getMessage());
                    return;
                }
                System.out.println("[device] top: " + name(host));
                android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
                if (toast != shown && (shown = toast) != null) System.out.println("[device] toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        } finally {
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
            host.close();
        }
    }

    private static String name(Host host) {
        return host.top() == null ? "-" : host.top().getClass().getName();
    }

    /**
     * A drag on the device's window: drawn natively, the window has no surface of its own (no display lays it out),
     * and View.startDragAndDrop, which draws the drag's shadow from the window's surface, refuses to start a drag
     * without a valid one. For the drag the window has a surface (Robolectric's native one, drawn as a device draws),
     * released after it. (A test drawn natively drags the same way.)
     */
    public static void drag(Host host, String id, int n, float dx, float dy) {
        android.view.View root = host.view(id, n).getRootView();
        android.view.Surface surface = org.robolectric.util.ReflectionHelpers.getField(root.getParent(), "mSurface");
        android.view.SurfaceControl lent = null;
        if (!surface.isValid()) {
            org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
            lent = new android.view.SurfaceControl.Builder().setName("device").setBufferSize(root.getWidth(), root.getHeight()).build();
            surface.copyFrom(lent);
        }
        try {
            if (n == 0) host.drag(id, dx, dy);
            else host.drag(id, n, dx, dy);
        } finally {
            if (lent != null) {
                surface.release();
                lent.release();
                org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(false);
            }
        }
    }

    /** After the step animate: view animations run as on a device, moved on by the frames each wait draws. */
    private static boolean animate;
    private static android.graphics.Bitmap frame;

    /** Lets ms pass; after animate, the windows are drawn every 50 ms as a device draws them (a view animation moves as it is drawn). */
    private static void waitMs(Host host, long ms) {
        if (!animate) {
            host.waitMs(ms);
            return;
        }
        for (long t = 0; t < ms; t += 50) {
            host.waitMs(50);
            for (android.view.View root : Host.windows()) {
                if (root.getWidth() == 0 || root.getHeight() == 0) continue;
                Object window = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
                if (window != null) org.robolectric.util.ReflectionHelpers.setField(window, "mDrawingTime", android.os.SystemClock.uptimeMillis());
                if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                    frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                }
                root.draw(new android.graphics.Canvas(frame));
            }
            host.settle();
        }
    }

    private static Long seed;

    /**
     * From now on each step and each screen created start the shared random sources from n (Collections.shuffle(list)'s
     * Random and Math.random()'s: the app's threads draw from them too, so a game's shuffle may come after other draws,
     * a different number of them each run, unless each step starts them anew), and each new screen starts each
     * java.util.Random it (or an object of the app it holds) made for itself. The game's own code draws as ever; the
     * same draws come in the same order each run. Kotlin's Random.Default (list.random(), the parent gate's factors)
     * draws from a java.util.Random started from n too.
     */
    private static void seed(Host host, long n) throws Exception {
        if (seed == null) host.app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(android.app.Activity a, android.os.Bundle b) { reseed(); }
            @Override public void onActivityPostCreated(android.app.Activity a, android.os.Bundle b) { seedFields(a, 2); }
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityStarted(android.app.Activity a) { }
            @Override public void onActivityResumed(android.app.Activity a) { }
            @Override public void onActivityPaused(android.app.Activity a) { }
            @Override public void onActivityStopped(android.app.Activity a) { }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) { }
        });
        seed = n;
        reseed();
    }

    private static void reseed() {
        try {
            // the JDK keeps both in private static fields (java.base is not opened to the tests): Unsafe reaches them
            Class<?> u = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field f = u.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            for (java.lang.reflect.Field shared : new java.lang.reflect.Field[]{java.util.Collections.class.getDeclaredField("r"),
                    Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator")}) {
                Object base = u.getMethod("staticFieldBase", java.lang.reflect.Field.class).invoke(unsafe, shared);
                long offset = (Long) u.getMethod("staticFieldOffset", java.lang.reflect.Field.class).invoke(unsafe, shared);
                Object r = u.getMethod("getObject", Object.class, long.class).invoke(unsafe, base, offset);
                if (r == null) u.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, new java.util.Random(seed));
                else ((java.util.Random) r).setSeed(seed);
            }
            // kotlin.random.Random.Default hands every draw to the private static defaultRandom (a per-thread source)
            java.lang.reflect.Field kotlinDefault = kotlin.random.Random.class.getDeclaredField("defaultRandom");
            u.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe,
                    u.getMethod("staticFieldBase", java.lang.reflect.Field.class).invoke(unsafe, kotlinDefault),
                    u.getMethod("staticFieldOffset", java.lang.reflect.Field.class).invoke(unsafe, kotlinDefault),
                    kotlin.random.PlatformRandomKt.asKotlinRandom(new java.util.Random(seed)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the shared random sources can't be seeded", e);
        }
    }

    /** The screen's own java.util.Random fields, and those of the app's objects it holds (one level down). */
    private static void seedFields(Object o, int depth) {
        for (Class<?> c = o.getClass(); c != null && c.getName().startsWith("com.cyvalia."); c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    if (v != null && v.getClass() == java.util.Random.class) ((java.util.Random) v).setSeed(seed);
                    else if (v != null && depth > 1 && v.getClass().getName().startsWith("com.cyvalia.")) seedFields(v, depth - 1);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field the runner can't read holds no random source of the game's
                }
            }
        }
    }

    /** dragto A B [N] [DX DY]: the middle of A dragged onto the middle of B, its N-th (moved on by DX DY). */
    private static void dragTo(Host host, String[] p) {
        int n = p.length == 4 || p.length == 6 ? Integer.parseInt(p[3]) : 0;
        float ox = p.length >= 5 ? Float.parseFloat(p[p.length - 2]) : 0, oy = p.length >= 5 ? Float.parseFloat(p[p.length - 1]) : 0;
        android.view.View from = shown(host, p[1], 0), to = shown(host, p[2], n);
        float[] a = middle(from), b = middle(to);
        if (from.getId() == android.view.View.NO_ID) throw new IllegalStateException(p[1] + " has no id to drag it by");
        String id = host.app.getResources().getResourceEntryName(from.getId());
        // drag puts the finger down where the view's place in the window says its middle is, which for a view the game
        // turned (the racing car turns as it drives) is off the view: it is put straight for the touch, and the game
        // turns it again as it moves (else it gets its turn back)
        float turned = from.getRotation();
        from.setRotation(0);
        try {
            drag(host, id, host.find(id).indexOf(from), b[0] + ox - a[0], b[1] + oy - a[1]);
        } finally {
            if (from.getRotation() == 0) from.setRotation(turned);
        }
    }

    /** The n-th shown view with that id, or where the app has no id of that name, the n-th shown text view with that text. */
    private static android.view.View shown(Host host, String name, int n) {
        if (host.app.getResources().getIdentifier(name, "id", host.app.getPackageName()) != 0) return host.view(name, n);
        List<android.view.View> ws = Host.windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            List<android.view.View> hits = new ArrayList<>();
            texts(ws.get(i), name, hits);
            if (hits.size() > n) return hits.get(n);
        }
        throw new IllegalStateException("no shown text " + name + " [" + n + "]");
    }

    private static void texts(android.view.View v, String text, List<android.view.View> out) {
        if (!v.isShown()) return;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), text, out);
        }
    }

    /** The view's middle in the window, where it shows (turned or moved by the app). */
    private static float[] middle(android.view.View v) {
        int[] at = new int[2];
        android.view.View parent = (android.view.View) v.getParent();
        parent.getLocationInWindow(at);
        return new float[]{at[0] - parent.getScrollX() + v.getX() + v.getWidth() / 2f, at[1] - parent.getScrollY() + v.getY() + v.getHeight() / 2f};
    }

    static void step(Host host, String line) throws Exception {
        String[] p = line.split("\\s+");
        switch (p[0]) {
            case "tap": host.tap(p[1], p.length > 2 ? Integer.parseInt(p[2]) : 0); break;
            case "type": host.type(p[1], line.replaceFirst("^type\\s+\\S+\\s?", "")); break;
            case "back": host.back(); break;
            case "wait": waitMs(host, Long.parseLong(p[1])); break;
            case "drag": drag(host, p[1], p.length > 4 ? Integer.parseInt(p[4]) : 0, Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
            case "js": System.out.println("[device] js -> " + host.js(p[1], p[2], new ArrayList<>(Arrays.asList(p).subList(3, p.length)).toArray(new String[0]))); break;
            case "shot": System.out.println("[device] shot " + host.shot(p[1]).getPath()); break;
            case "dump": System.out.print(host.dump()); break;
            case "scroll": host.scroll(p[1], Integer.parseInt(p[2])); break;
            case "key": host.key(p[1], p[2]); break;
            case "allow": host.allow(); break;
            case "touch": host.touch(p[1], Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
            case "say": host.say(p[1]); break;
            case "seed": seed(host, Long.parseLong(p[1])); break;
            case "dragto": dragTo(host, p); break;
            case "animate": org.robolectric.shadows.ShadowView.setUseRealViewAnimations(animate = true); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
