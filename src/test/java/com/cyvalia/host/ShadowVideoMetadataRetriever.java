package com.cyvalia.host;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's MediaMetadataRetriever reads a file's duration from the file (the machine's ffprobe), as a device reads
 * the video's header; Robolectric's answers only what a test registered, so fun dubbing took its downloaded clip for a
 * broken one and downloaded it again, endlessly.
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
