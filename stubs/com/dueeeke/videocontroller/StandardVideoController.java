// Stand-in for com.dueeeke.videocontroller.StandardVideoController (DKVideoPlayer UI, not served by any
// registry here). Written from its callers: the gesture controller with a lock button on the left
// (full screen only) and a loading spinner while preparing / buffering; Back leaves full screen.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.GestureVideoController;
import com.dueeeke.videoplayer.player.VideoView;

public class StandardVideoController extends GestureVideoController implements View.OnClickListener {
    protected ImageView mLockButton;
    protected ProgressBar mLoadingProgress;
    private boolean mFullScreen;

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only a lock button and a loading spinner are built here. The library's controller inflates
     * its own layout and also offers addDefaultControlComponent for its title, seek bar, prepare,
     * error and complete views.
     */
    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mLockButton = new ImageView(context);
        mLockButton.setImageResource(android.R.drawable.ic_lock_idle_lock);
        int pad = (int) (10 * density);
        mLockButton.setPadding(pad, pad, pad, pad);
        mLockButton.setVisibility(GONE);
        mLockButton.setOnClickListener(this);
        LayoutParams lockParams = new LayoutParams((int) (44 * density), (int) (44 * density),
                Gravity.START | Gravity.CENTER_VERTICAL);
        lockParams.leftMargin = (int) (24 * density);
        addView(mLockButton, lockParams);

        mLoadingProgress = new ProgressBar(context);
        mLoadingProgress.setVisibility(GONE);
        addView(mLoadingProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onClick(View v) {
        if (v == mLockButton && mControlWrapper != null) {
            mControlWrapper.setLocked(!isLocked());
        }
    }

    @Override
    protected void onLockStateChanged(boolean isLocked) {
        // Only the selected state and icon change here, while the library also shows a toast
        // saying the controls were locked or unlocked.
        mLockButton.setSelected(isLocked);
        mLockButton.setImageResource(isLocked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mFullScreen) {
            return;
        }
        mLockButton.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            mLockButton.startAnimation(anim);
        }
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        mFullScreen = playerState == VideoView.PLAYER_FULL_SCREEN;
        mLockButton.setVisibility(mFullScreen && isShowing() ? VISIBLE : GONE);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        switch (playState) {
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                mLoadingProgress.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_IDLE:
                mLockButton.setSelected(false);
                mLoadingProgress.setVisibility(GONE);
                break;
            default:
                mLoadingProgress.setVisibility(GONE);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            return true;
        }
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            mControlWrapper.stopFullScreen();
            return true;
        }
        return super.onBackPressed();
    }
}
