// Stand-in for com.dueeeke.videoplayer.controller.IVideoController (DKVideoPlayer, not served by any
// registry here): what a control component may ask of its controller.
package com.dueeeke.videoplayer.controller;

public interface IVideoController {
    void startFadeOut();

    void stopFadeOut();

    boolean isShowing();

    void setLocked(boolean locked);

    boolean isLocked();

    void startProgress();

    void stopProgress();

    void hide();

    void show();

    boolean hasCutout();

    int getCutoutHeight();
}
