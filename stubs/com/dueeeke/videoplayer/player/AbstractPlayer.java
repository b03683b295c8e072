// Stand-in for com.dueeeke.videoplayer.player.AbstractPlayer (DKVideoPlayer, not served by any registry here).
// Written from what VideoView needs of a player: the engine behind a VideoView (MediaPlayer, ExoPlayer ...)
// implements these and reports back through the PlayerEventListener.
package com.dueeeke.videoplayer.player;

import android.view.Surface;

import java.util.Map;

public abstract class AbstractPlayer {
    /** onInfo codes, as android.media.MediaPlayer uses them. */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    protected PlayerEventListener mPlayerEventListener;

    public abstract void initPlayer();

    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void start();

    public abstract void pause();

    public abstract void prepareAsync();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract void setSurface(Surface surface);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setLooping(boolean isLooping);

    public abstract void setSpeed(float speed);

    public abstract float getSpeed();

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        this.mPlayerEventListener = playerEventListener;
    }

    public interface PlayerEventListener {
        void onError();

        void onCompletion();

        void onInfo(int what, int extra);

        void onPrepared();

        void onVideoSizeChanged(int width, int height);
    }
}
