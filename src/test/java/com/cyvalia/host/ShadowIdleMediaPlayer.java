package com.cyvalia.host;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's MediaPlayer asked for its duration before it has a source (idle): as a device's player it reports the
 * wrong state (an error event, ShadowMediaPlayer's) and answers 0, where Robolectric's then failed on the missing media info.
 * The players started on the device stop when it is put away (Host.close): the app's process ends with the test, where
 * Robolectric kept them playing into the next test (a service's progress timer still reading them).
 * What the device played is kept (played: each started player's source, until the device is put away).
 */
@Implements(MediaPlayer.class)
public class ShadowIdleMediaPlayer extends ShadowMediaPlayer {
    private static final Set<MediaPlayer> started = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** The source (a path or URL) of each player started, in order. */
    public static final List<String> played = Collections.synchronizedList(new ArrayList<>());
    @RealObject private MediaPlayer real;

    @Override
    @Implementation
    protected int getDuration() {
        try {
            return super.getDuration(); // without a source: posts the error event of a call in the wrong state, then fails
        } catch (NullPointerException noSource) {
            return 0;
        }
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        started.add(real);
        if (getDataSource() != null) played.add(String.valueOf((Object) ReflectionHelpers.getField(getDataSource(), "dataSource")));
    }

    /** Stops every player still playing. */
    static void stopAll() {
        MediaPlayer[] all;
        synchronized (started) {
            all = started.toArray(new MediaPlayer[0]);
            started.clear();
        }
        played.clear();
        for (MediaPlayer p : all) {
            try {
                if (p.isPlaying()) p.stop();
            } catch (RuntimeException released) {
                // released or in a state without playback
            }
        }
    }
}
