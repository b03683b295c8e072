// Stand-in for com.dueeeke.videocontroller.component.CompleteView (DKVideoPlayer UI, not served by any
// registry here). Written from its callers: shown when playback has completed, with a replay button.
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

public class CompleteView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;

    public CompleteView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundColor(Color.parseColor("#99000000"));
        float density = getResources().getDisplayMetrics().density;
        LinearLayout replay = new LinearLayout(context);
        replay.setOrientation(LinearLayout.VERTICAL);
        replay.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_media_play);
        int size = (int) (48 * density);
        replay.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText("重新播放");
        text.setTextColor(Color.WHITE);
        replay.addView(text);
        replay.setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.replay(true);
            }
        });
        addView(replay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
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
        if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            setVisibility(VISIBLE);
            bringToFront();
        } else {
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
