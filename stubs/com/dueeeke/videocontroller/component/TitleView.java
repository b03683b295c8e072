// Stand-in for com.dueeeke.videocontroller.component.TitleView (DKVideoPlayer UI, not served by any
// registry here). Written from its callers: a top bar with a back arrow and the video title, shown with
// the controller while in full screen; the arrow leaves full screen.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class TitleView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final LinearLayout mTitleContainer;
    private final TextView mTitle;
    private boolean mFullScreen;

    public TitleView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        float density = getResources().getDisplayMetrics().density;
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setGravity(Gravity.CENTER_VERTICAL);
        mTitleContainer.setBackgroundColor(Color.parseColor("#66000000"));
        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        int size = (int) (40 * density);
        mTitleContainer.addView(back, new LinearLayout.LayoutParams(size, size));
        // The back arrow only leaves full screen here; the library's TitleView also sets the
        // activity back to portrait orientation.
        back.setOnClickListener(v -> {
            if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
                mControlWrapper.stopFullScreen();
            }
        });
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mTitle.setSingleLine(true);
        mTitleContainer.addView(mTitle);
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mFullScreen) {
            return;
        }
        setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PREPARING
                || playState == VideoView.STATE_ERROR || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullScreen = playerState == VideoView.PLAYER_FULL_SCREEN;
        // The lock state is not checked here, so entering full screen while locked can still show
        // the bar; the library shows it only when the controller is showing and not locked.
        setVisibility(mFullScreen && mControlWrapper != null && mControlWrapper.isShowing() ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        setVisibility(isLocked || !mFullScreen ? GONE : VISIBLE);
    }
}
