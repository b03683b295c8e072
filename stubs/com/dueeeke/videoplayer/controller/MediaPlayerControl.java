// Stand-in for com.dueeeke.videoplayer.controller.MediaPlayerControl (DKVideoPlayer, not served by any
// registry here): what a controller may ask of the VideoView it drives.
package com.dueeeke.videoplayer.controller;

public interface MediaPlayerControl {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferedPercentage();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    void replay(boolean resetPosition);

    void setSpeed(float speed);

    float getSpeed();
}
