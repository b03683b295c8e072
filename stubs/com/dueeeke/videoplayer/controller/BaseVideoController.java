// Stand-in for com.dueeeke.videoplayer.controller.BaseVideoController (DKVideoPlayer, not served by any
// registry here). Written from its callers: the view laid over a VideoView that holds the control
// components, passes them the play / player state, shows and hides them (hiding again after 4 s),
// ticks the progress about once a second while playing, and knows the display cutout.
package com.dueeeke.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout implements IVideoController {
    private static final int DEFAULT_TIMEOUT = 4000;

    protected ControlWrapper mControlWrapper;
    /** component → private (not added as a view) */
    protected final LinkedHashMap<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();

    private boolean mShowing;
    private boolean mLocked;
    private boolean mIsStartProgress;
    /**
     * The flag is only stored here and nothing reads it; in the library it turns on rotating the
     * player with the device orientation sensor.
     */
    private boolean mEnableOrientation;
    private Boolean mHasCutout;
    private int mCutoutHeight;
    private final Animation mShowAnim;
    private final Animation mHideAnim;

    private final Runnable mFadeOut = this::hide;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (mControlWrapper != null && mControlWrapper.isPlaying()) {
                float speed = mControlWrapper.getSpeed();
                // A speed of zero or less counts as 1 in this stub; the library divides by the
                // reported speed as it is.
                postDelayed(this, (long) ((1000 - position % 1000) / (speed > 0 ? speed : 1f)));
            } else {
                mIsStartProgress = false;
            }
        }
    };

    public BaseVideoController(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShowAnim = new AlphaAnimation(0f, 1f);
        mShowAnim.setDuration(300);
        mHideAnim = new AlphaAnimation(1f, 0f);
        mHideAnim.setDuration(300);
    }

    /** Called by VideoView.setVideoController. */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        mControlWrapper = new ControlWrapper(mediaPlayer, this);
        for (IControlComponent component : mControlComponents.keySet()) {
            component.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            addControlComponent(component, false);
        }
    }

    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (mControlWrapper != null) {
            component.attach(mControlWrapper);
        }
        View view = component.getView();
        if (view != null && !isPrivate) {
            addView(view, 0);
        }
    }

    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    // ---- show / hide ----

    @Override
    public void show() {
        if (!mShowing) {
            mShowing = true;
            handleVisibilityChanged(true, mShowAnim);
        }
        startFadeOut();
    }

    @Override
    public void hide() {
        stopFadeOut();
        if (mShowing) {
            mShowing = false;
            handleVisibilityChanged(false, mHideAnim);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void startFadeOut() {
        stopFadeOut();
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    @Override
    public void stopFadeOut() {
        removeCallbacks(mFadeOut);
    }

    protected void toggleShowState() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    private void handleVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mLocked) {
            for (IControlComponent component : mControlComponents.keySet()) {
                component.onVisibilityChanged(isVisible, anim);
            }
        }
        onVisibilityChanged(isVisible, anim);
    }

    /** Hook for subclasses. */
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    // ---- lock ----

    @Override
    public void setLocked(boolean locked) {
        mLocked = locked;
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onLockStateChanged(locked);
        }
        onLockStateChanged(locked);
    }

    @Override
    public boolean isLocked() {
        return mLocked;
    }

    /** Hook for subclasses. */
    protected void onLockStateChanged(boolean isLocked) {
    }

    // ---- progress ----

    @Override
    public void startProgress() {
        if (mIsStartProgress) {
            return;
        }
        post(mShowProgress);
        mIsStartProgress = true;
    }

    @Override
    public void stopProgress() {
        if (!mIsStartProgress) {
            return;
        }
        removeCallbacks(mShowProgress);
        mIsStartProgress = false;
    }

    private int updateProgress() {
        if (mControlWrapper == null) {
            return 0;
        }
        int position = (int) mControlWrapper.getCurrentPosition();
        int duration = (int) mControlWrapper.getDuration();
        for (IControlComponent component : mControlComponents.keySet()) {
            component.setProgress(duration, position);
        }
        setProgress(duration, position);
        return position;
    }

    /** Hook for subclasses: each progress tick (ms). */
    protected void setProgress(int duration, int position) {
    }

    // ---- states from the VideoView ----

    public void setPlayState(int playState) {
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayStateChanged(playState);
        }
        onPlayStateChanged(playState);
    }

    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                // Private components stay registered on idle here, while the library removes every
                // component that was added as private at this point.
                mLocked = false;
                mShowing = false;
                stopFadeOut();
                stopProgress();
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mLocked = false;
                mShowing = false;
                stopProgress();
                break;
            case VideoView.STATE_ERROR:
                mShowing = false;
                stopProgress();
                break;
            default:
                break;
        }
    }

    public void setPlayerState(int playerState) {
        for (IControlComponent component : mControlComponents.keySet()) {
            component.onPlayerStateChanged(playerState);
        }
        onPlayerStateChanged(playerState);
    }

    protected void onPlayerStateChanged(int playerState) {
    }

    /** true when the back press was used (leaving full screen, or locked). */
    public boolean onBackPressed() {
        return false;
    }

    // ---- cutout ----

    @Override
    public boolean hasCutout() {
        checkCutout();
        return mHasCutout != null && mHasCutout;
    }

    @Override
    public int getCutoutHeight() {
        checkCutout();
        return mCutoutHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkCutout();
    }

    private void checkCutout() {
        // Below Android 9 this stub always reports no cutout, while the library also checks for
        // cutouts on older systems.
        if (mHasCutout != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        mHasCutout = cutout != null;
        // The height here is the largest of the top, left and right safe insets; the library uses
        // the status bar height instead.
        mCutoutHeight = cutout != null ? Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight())) : 0;
    }
}
