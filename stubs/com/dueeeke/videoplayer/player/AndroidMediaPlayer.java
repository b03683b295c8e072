// Part of the stand-in for DKVideoPlayer (not served by any registry here): the default player of a
// VideoView, playing through android.media.MediaPlayer.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;

import java.util.Map;

public class AndroidMediaPlayer extends AbstractPlayer {
    private final Context appContext;
    protected MediaPlayer mMediaPlayer;
    private int bufferedPercent;
    private boolean preparing;
    private Surface surface;

    public AndroidMediaPlayer(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            preparing = false;
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
            return true;
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onCompletion();
            }
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // before onPrepared MediaPlayer may report buffering: only pass it on afterwards
            if (!preparing && mPlayerEventListener != null) {
                mPlayerEventListener.onInfo(what, extra);
            }
            return true;
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        mMediaPlayer.setOnPreparedListener(mp -> {
            preparing = false;
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onPrepared();
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (width != 0 && height != 0 && mPlayerEventListener != null) {
                mPlayerEventListener.onVideoSizeChanged(width, height);
            }
        });
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            mMediaPlayer.setDataSource(appContext, Uri.parse(path), headers);
        } catch (Exception e) {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void start() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void pause() {
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void prepareAsync() {
        try {
            preparing = true;
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            preparing = false;
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
        mMediaPlayer.setSurface(surface);
        bufferedPercent = 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            return mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long time) {
        try {
            mMediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            if (mPlayerEventListener != null) {
                mPlayerEventListener.onError();
            }
        }
    }

    @Override
    public void release() {
        MediaPlayer player = mMediaPlayer;
        player.setOnErrorListener(null);
        player.setOnCompletionListener(null);
        player.setOnInfoListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnPreparedListener(null);
        player.setOnVideoSizeChangedListener(null);
        // The library releases the MediaPlayer on a separate thread; this stub calls release on
        // the caller's thread, so the caller waits for it.
        player.release();
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        try {
            mMediaPlayer.setSurface(surface);
        } catch (IllegalStateException ignored) {
            // released meanwhile
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setLooping(boolean isLooping) {
        mMediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setSpeed(float speed) {
        try {
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            mMediaPlayer.setPlaybackParams(params.setSpeed(speed));
        } catch (Exception e) {
            // the source does not allow a speed change
        }
    }

    @Override
    public float getSpeed() {
        try {
            return mMediaPlayer.getPlaybackParams().getSpeed();
        } catch (Exception e) {
            return 1f;
        }
    }
}
