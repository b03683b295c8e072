// Stand-in for com.dueeeke.videocontroller.component.VodControlView (DKVideoPlayer UI, not served by any
// registry here). Written from its callers: the bottom bar of on-demand playback (play / pause, time,
// seek bar, total time, full-screen button R.id.fullscreen) and a thin progress line while it is hidden.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dueeeke.videocontroller.R;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

public class VodControlView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {
    protected ControlWrapper mControlWrapper;
    private final LinearLayout mBottomContainer;
    private final ImageView mPlayButton;
    private final TextView mCurrTime;
    private final SeekBar mVideoProgress;
    private final TextView mTotalTime;
    private final ImageView mFullScreen;
    private final ProgressBar mBottomProgress;
    private boolean mIsDragging;

    public VodControlView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);

        mBottomContainer = new LinearLayout(context);
        mBottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        mBottomContainer.setBackgroundColor(Color.parseColor("#66000000"));
        mBottomContainer.setVisibility(GONE);

        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.togglePlay();
            }
        });
        mBottomContainer.addView(mPlayButton, new LinearLayout.LayoutParams(size, size));

        mCurrTime = new TextView(context);
        mCurrTime.setTextColor(Color.WHITE);
        mCurrTime.setText(PlayerUtils.stringForTime(0));
        mBottomContainer.addView(mCurrTime);

        mVideoProgress = new SeekBar(context);
        mVideoProgress.setMax(1000);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mBottomContainer.addView(mVideoProgress, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        mTotalTime = new TextView(context);
        mTotalTime.setTextColor(Color.WHITE);
        mTotalTime.setText(PlayerUtils.stringForTime(0));
        mBottomContainer.addView(mTotalTime);

        mFullScreen = new ImageView(context);
        mFullScreen.setId(R.id.fullscreen);
        mFullScreen.setImageResource(android.R.drawable.ic_menu_crop);
        mFullScreen.setOnClickListener(v -> {
            if (mControlWrapper != null) {
                mControlWrapper.toggleFullScreen();
            }
        });
        mBottomContainer.addView(mFullScreen, new LinearLayout.LayoutParams(size, size));

        addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The thin line always appears while the bar is hidden; the library lets it be turned off
        // with setEnableBottomProgress.
        mBottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBottomProgress.setMax(1000);
        addView(mBottomProgress, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * density), Gravity.BOTTOM));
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
        mBottomContainer.setVisibility(isVisible ? VISIBLE : GONE);
        mBottomProgress.setVisibility(isVisible ? GONE : VISIBLE);
        if (anim != null) {
            mBottomContainer.startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
                boolean showing = mControlWrapper != null && mControlWrapper.isShowing();
                mBottomContainer.setVisibility(showing ? VISIBLE : GONE);
                mBottomProgress.setVisibility(showing ? GONE : VISIBLE);
                setVisibility(VISIBLE);
                if (mControlWrapper != null) {
                    mControlWrapper.startProgress();
                }
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setImageResource(android.R.drawable.ic_media_play);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                boolean playing = mControlWrapper != null && mControlWrapper.isPlaying();
                mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Only the button state changes here; the library's VodControlView also pads the bar
        // around a display cutout in full screen.
        mFullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        if (duration > 0) {
            mVideoProgress.setEnabled(true);
            int pos = (int) (position * 1.0 / duration * mVideoProgress.getMax());
            mVideoProgress.setProgress(pos);
            mBottomProgress.setProgress(pos);
        } else {
            mVideoProgress.setEnabled(false);
        }
        int percent = mControlWrapper != null ? mControlWrapper.getBufferedPercentage() : 0;
        int secondary = percent >= 95 ? mVideoProgress.getMax() : percent * 10;
        mVideoProgress.setSecondaryProgress(secondary);
        mBottomProgress.setSecondaryProgress(secondary);
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || mControlWrapper == null) {
            return;
        }
        long newPosition = mControlWrapper.getDuration() * progress / mVideoProgress.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        if (mControlWrapper != null) {
            mControlWrapper.stopProgress();
            mControlWrapper.stopFadeOut();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mControlWrapper != null) {
            long newPosition = mControlWrapper.getDuration() * seekBar.getProgress() / mVideoProgress.getMax();
            mControlWrapper.seekTo((int) newPosition);
            mControlWrapper.startProgress();
            mControlWrapper.startFadeOut();
        }
        mIsDragging = false;
    }
}
