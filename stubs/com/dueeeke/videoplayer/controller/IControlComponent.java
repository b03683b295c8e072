// Stand-in for com.dueeeke.videoplayer.controller.IControlComponent (DKVideoPlayer, not served by any
// registry here). Written from its implementers in the app: a part of the controller UI that is told of
// the controller's visibility, the play state, the player (window) state, progress and lock.
package com.dueeeke.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

public interface IControlComponent {
    void attach(ControlWrapper controlWrapper);

    /** The view added to the controller, or null. */
    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    /** VideoView.STATE_* */
    void onPlayStateChanged(int playState);

    /** VideoView.PLAYER_* */
    void onPlayerStateChanged(int playerState);

    /** Called about once a second while playing (ms). */
    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
