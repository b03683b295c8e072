// Stand-in for com.dueeeke.videocontroller.component.ErrorView (DKVideoPlayer UI, not served by any
// registry here). Written from its callers: shown when playback fails, with a retry button.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class ErrorView extends LinearLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;

    public ErrorView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        TextView message = new TextView(context);
        message.setText("视频播放异常");
        message.setTextColor(Color.WHITE);
        addView(message);
        TextView retry = new TextView(context);
        retry.setText("点此重试");
        retry.setTextColor(Color.WHITE);
        int pad = (int) (10 * density);
        retry.setPadding(pad * 2, pad, pad * 2, pad);
        retry.setOnClickListener(v -> {
            setVisibility(GONE);
            if (mControlWrapper != null) {
                mControlWrapper.replay(false);
            }
        });
        addView(retry);
        setClickable(true);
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
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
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
