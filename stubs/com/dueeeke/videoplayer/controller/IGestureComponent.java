// Part of the stand-in for DKVideoPlayer (not served by any registry here): a control component that is
// also told of the slide gestures of a GestureVideoController (GestureView).
package com.dueeeke.videoplayer.controller;

public interface IGestureComponent extends IControlComponent {
    void onStartSlide();

    void onStopSlide();

    void onPositionChange(int slidePosition, int currentPosition, int duration);

    void onBrightnessChange(int percent);

    void onVolumeChange(int percent);
}
