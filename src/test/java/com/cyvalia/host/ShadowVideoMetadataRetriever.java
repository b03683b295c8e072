package com.cyvalia.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's MediaMetadataRetriever reads a file's duration from the file (the machine's ffprobe), as a device reads
 * the video's header; Robolectric's answers only what a test registered, so fun dubbing took its downloaded clip for a
 * broken one and downloaded it again, endlessly. Its frames are the file's own (the machine's ffmpeg), as a device
 * decodes them: a picture loader that takes a video's first frame (a share card's cover) gets one.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowVideoMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(MediaDataSource source) {
        super.setDataSource(source);
        try {
            File copy = File.createTempFile("video", ".mp4");
            copy.deleteOnExit();
            byte[] bytes = new byte[(int) source.getSize()];
            source.readAt(0, bytes, 0, bytes.length);
            java.nio.file.Files.write(copy.toPath(), bytes);
            path = copy.getPath();
        } catch (IOException unreadable) {
            path = null;
        }
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap known = super.getFrameAtTime(timeUs, option);
        if (known != null || path == null || !new File(path).isFile()) return known;
        try {
            File frame = File.createTempFile("frame", ".png");
            frame.deleteOnExit();
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6),
                    "-i", path, "-frames:v", "1", frame.getPath()).start();
            return p.waitFor() == 0 ? BitmapFactory.decodeFile(frame.getPath()) : null;
        } catch (IOException | InterruptedException unreadable) {
            return null;
        }
    }

    @Override
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        return frame == null ? null : Bitmap.createScaledBitmap(frame, dstWidth, dstHeight, true);
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        String known = super.extractMetadata(keyCode);
        if (known != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null || !new File(path).isFile()) return known;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
            String seconds = new String(p.getInputStream().readAllBytes()).trim();
            return p.waitFor() == 0 && !seconds.isEmpty() ? String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)) : null;
        } catch (IOException | InterruptedException | NumberFormatException unreadable) {
            return null;
        }
    }
}
