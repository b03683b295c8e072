// Stand-in for com.mobile.ffmpeg.util.FFmpegExecuteCallback (FFmpeg-Android, not served by any registry
// here). Written from its callers: told on the main thread how an FFmpeg command run goes.
package com.mobile.ffmpeg.util;

public interface FFmpegExecuteCallback {
    void onFFmpegStart();

    /** @param message what FFmpeg printed */
    void onFFmpegSucceed(String message);

    /** @param message why it failed (FFmpeg's last output lines) */
    void onFFmpegFailed(String message);

    /** @param time how far FFmpeg has got in the media, in ms */
    void onFFmpegProgress(Integer time);

    void onFFmpegCancel();
}
