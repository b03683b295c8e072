// Stand-in for com.dueeeke.videocontroller.component.GestureView (DKVideoPlayer UI, not served by any
// registry here). Written from its callers: the panel in the middle that shows the seek target,
// brightness or volume while the user slides on the controller.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IGestureComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

public class GestureView extends FrameLayout implements IGestureComponent {
    private final LinearLayout mCenterContainer;
    private final TextView mText;
    private final ProgressBar mProgress;

    public GestureView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        float density = getResources().getDisplayMetrics().density;
        mCenterContainer = new LinearLayout(context);
        mCenterContainer.setOrientation(LinearLayout.VERTICAL);
        mCenterContainer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        mCenterContainer.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(6 * density);
        mCenterContainer.setBackground(background);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        mCenterContainer.addView(mText);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        mCenterContainer.addView(mProgress, new LinearLayout.LayoutParams((int) (100 * density), (int) (4 * density)));
        addView(mCenterContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStartSlide() {
        // Starting a slide does not hide the controller here, because attach drops the wrapper;
        // the library's GestureView hides the controller when a slide begins.
        bringToFront();
        setVisibility(VISIBLE);
    }

    @Override
    public void onStopSlide() {
        setVisibility(GONE);
    }

    @Override
    public void onPositionChange(int slidePosition, int currentPosition, int duration) {
        mProgress.setVisibility(GONE);
        // currentPosition is ignored in this stub; the library compares it with slidePosition to
        // show a fast-forward or rewind icon beside this text.
        mText.setText(PlayerUtils.stringForTime(slidePosition) + "/" + PlayerUtils.stringForTime(duration));
    }

    @Override
    public void onBrightnessChange(int percent) {
        mProgress.setVisibility(VISIBLE);
        mText.setText("亮度 " + percent + "%");
        mProgress.setProgress(percent);
    }

    @Override
    public void onVolumeChange(int percent) {
        mProgress.setVisibility(VISIBLE);
        mText.setText("音量 " + percent + "%");
        mProgress.setProgress(percent);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_ERROR
                || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
