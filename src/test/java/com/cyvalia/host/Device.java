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
 * tap ID [N] | type ID TEXT | back | wait MS | drag ID DX DY | js NAME METHOD ARGS... | shot NAME | dump
 * | scroll ID N (the list with that id to its item N) | key ID ACTION (the keyboard's search/done/go/send/next key)
 * | allow (the user allows the permissions the top screen asked for) | touch ID X Y (a finger's tap at pixel offset X Y
 * inside the view with that id, real down/up events: a place in a picture that has no id) | say WORD (the microphone
 * hears the child say the word in the next recording; otherwise it hears silence). # starts a comment. The device runs the
 * services that the app starts, and prints each toast the app shows. Without a steps file it starts the app, waits and takes one shot.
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
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
            host.close();
        }
    }

    private static String name(Host host) {
        return host.top() == null ? "-" : host.top().getClass().getName();
    }

    static void step(Host host, String line) throws Exception {
        String[] p = line.split("\\s+");
        switch (p[0]) {
            case "tap": host.tap(p[1], p.length > 2 ? Integer.parseInt(p[2]) : 0); break;
            case "type": host.type(p[1], line.replaceFirst("^type\\s+\\S+\\s?", "")); break;
            case "back": host.back(); break;
            case "wait": host.waitMs(Long.parseLong(p[1])); break;
            case "drag": host.drag(p[1], Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
            case "js": System.out.println("[device] js -> " + host.js(p[1], p[2], new ArrayList<>(Arrays.asList(p).subList(3, p.length)).toArray(new String[0]))); break;
            case "shot": System.out.println("[device] shot " + host.shot(p[1]).getPath()); break;
            case "dump": System.out.print(host.dump()); break;
            case "scroll": host.scroll(p[1], Integer.parseInt(p[2])); break;
            case "key": host.key(p[1], p[2]); break;
            case "allow": host.allow(); break;
            case "touch": host.touch(p[1], Float.parseFloat(p[2]), Float.parseFloat(p[3])); break;
            case "say": host.say(p[1]); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
