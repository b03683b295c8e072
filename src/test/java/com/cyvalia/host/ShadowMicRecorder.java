package com.cyvalia.host;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.robolectric.annotation.Implements;

/**
 * The device's MediaRecorder: a camera recording is filmed as ShadowCameraRecorder does; a sound-only recording (no
 * video source, no video size) holds what the microphone heard for the recorded time (device clock): the microphone
 * stand-in's samples (16 kHz, read as an AudioRecord does, see Host.hears), encoded by ffmpeg as the recorder was set
 * (AAC in 3GP, or MP4 when asked; its rate, channels and bit rate).
 */
@Implements(MediaRecorder.class)
public class ShadowMicRecorder extends ShadowCameraRecorder {
    private static final int HEARD_RATE = 16000;

    @Override
    protected void film() {
        if (getVideoSource() != 0 || getVideoWidth() > 0) {
            super.film();
            return;
        }
        if (getState() != STATE_RECORDING || getOutputPath() == null) return;
        int n = (int) ((SystemClock.uptimeMillis() - startedAt) * HEARD_RATE / 1000);
        short[] heard = new short[n];
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, HEARD_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(2, 2 * n));
        mic.startRecording();
        for (int at = 0; at < n; ) at += Math.max(1, mic.read(heard, at, n - at));
        mic.stop();
        mic.release();
        try {
            File pcm = File.createTempFile("heard", ".pcm");
            ByteBuffer bytes = ByteBuffer.allocate(2 * n).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(heard);
            Files.write(pcm.toPath(), bytes.array());
            new File(getOutputPath()).getParentFile().mkdirs();
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y",
                    "-f", "s16le", "-ar", String.valueOf(HEARD_RATE), "-ac", "1", "-i", pcm.getPath(),
                    "-c:a", "aac", "-ar", String.valueOf(getAudioSamplingRate() > 0 ? getAudioSamplingRate() : HEARD_RATE),
                    "-ac", String.valueOf(Math.max(1, getAudioChannels())),
                    "-b:a", String.valueOf(getAudioEncodingBitRate() > 0 ? getAudioEncodingBitRate() : 128000),
                    "-f", getOutputFormat() == MediaRecorder.OutputFormat.MPEG_4 ? "mp4" : "3gp", getOutputPath())
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            p.waitFor();
            pcm.delete();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
