/*
 * Play time is held in two fields: played sums the milliseconds of earlier spans, and since marks
 * when the current span began, or -1 while paused; the head reports that time in frames, capped by
 * the base shadow's head.
 */
package com.cyvalia.host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** A sound track plays at the device's pace: its head moves with the device's clock while it plays, up to what was written. */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long played;
    private long since = -1;

    @Override
    @Implementation
    protected void play() {
        super.play();
        // A second play while already playing keeps the span's start.
        if (since < 0) since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        if (since >= 0) played += SystemClock.uptimeMillis() - since;
        since = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        played = 0;
        if (since >= 0) since = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long ms = played + (since < 0 ? 0 : SystemClock.uptimeMillis() - since);
        // At 44100 Hz after 500 ms this is 22050 frames, unless the base shadow's head is lower.
        return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
    }
}
