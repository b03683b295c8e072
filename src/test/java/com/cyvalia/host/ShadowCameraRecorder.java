package com.cyvalia.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's camcorder: Robolectric's MediaRecorder keeps only its state; this one also writes what the camera
 * filmed when a recording ends (stop, or reset/release while recording, as the hardware finalises the file):
 * an mp4 of the recorded length (device clock) in the profile's size, a test picture and a tone, made by ffmpeg.
 */
@Implements(MediaRecorder.class)
public class ShadowCameraRecorder extends ShadowMediaRecorder {
    protected long startedAt;
    /** Recorders now recording: while one runs, Host.waitMs keeps pace with the wall clock (java.util.Date), by which the app times a take. */
    static int recording;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        recording++;
    }

    @Implementation
    @Override
    protected void stop() {
        end();
        super.stop();
    }

    @Implementation
    @Override
    protected void reset() {
        end();
        super.reset();
    }

    @Implementation
    @Override
    protected void release() {
        end();
        super.release();
    }

    /** A recording ends: it is no longer counted, and what it filmed is written. */
    private void end() {
        if (getState() == STATE_RECORDING) recording--;
        film();
    }

    protected void film() {
        if (getState() != STATE_RECORDING || getOutputPath() == null) return;
        double seconds = Math.max(1000, SystemClock.uptimeMillis() - startedAt) / 1000.0;
        int w = getVideoWidth() > 0 ? getVideoWidth() : 640;
        int h = getVideoHeight() > 0 ? getVideoHeight() : 480;
        try {
            new File(getOutputPath()).getParentFile().mkdirs();
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y",
                    "-f", "lavfi", "-i", "testsrc=s=" + w + "x" + h + ":r=15:d=" + seconds,
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                    "-shortest", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", getOutputPath())
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            p.waitFor();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
