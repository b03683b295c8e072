/*
 * Provides a player control overlay with a play/pause button and a thin bottom progress bar,
 * plugged into the VideoView control system through IControlComponent. The ControlWrapper given to
 * attach must arrive before any state, progress or click callback, since those callbacks call
 * through it. onPlayStateChanged records the state that onClick later uses to choose replay, pause
 * or start. onVisibilityChanged swaps between the full controls and the bottom bar, and
 * setProgress maps playback position onto the bar unless a drag is under way. Subclasses can
 * supply another layout through getLayoutId if it contains iv_play and bottom_progress views.
 */
package com.cyvalia.common.tool.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.cyvalia.common.R;

/**
 * 只有播放按钮的控制器，继承此类将实现你自己的控制器
 */
public class OnlyPlayerController extends FrameLayout
        implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ControlWrapper mControlWrapper;
    private ImageView mPlay;
    /**
     * When false, the visibility and playing-state handlers leave the play button and bottom bar
     * untouched.
     */
    private boolean mIsShowBottomProgress = true;
    /**
     * Set while the seek bar is touched; setProgress returns early so that timed updates do not
     * overwrite the drag.
     */
    private boolean mIsDragging;
    private ProgressBar mBottomProgress;
    /**
     * Last state passed to onPlayStateChanged; it stays 0 until the first callback.
     */
    int currentPlayState;
    private Context context;

    public OnlyPlayerController(Context context) {
        super(context);
        // getLayoutId is called from the constructor, so a subclass override runs before that
        // subclass's fields are set; the inflated layout must contain iv_play and bottom_progress,
        // or the lookups below return null.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        mPlay =   findViewById(R.id.iv_play);
        mPlay.setOnClickListener(this);
        mBottomProgress =  findViewById(R.id.bottom_progress);
        this.context = context;
    }

    public OnlyPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mPlay = findViewById(R.id.iv_play);
        mPlay.setOnClickListener(this);
        mBottomProgress = findViewById(R.id.bottom_progress);
        this.context = context;
    }

    public OnlyPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mPlay =  findViewById(R.id.iv_play);
        mPlay.setOnClickListener(this);
        mBottomProgress = findViewById(R.id.bottom_progress);
        this.context = context;
    }

    protected int getLayoutId() {
        return R.layout.dkplayer_layout_only_play_controller;
    }

    /**
     * 是否显示底部进度条，默认显示
     */
    public void showBottomProgress(boolean isShow) {
        mIsShowBottomProgress = isShow;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // When the wrapper's controls show, the bottom bar and button are hidden. When the
        // controls hide, both reappear and the bar fades in over 300 ms.
        if (isVisible) {
            bringToFront();
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(GONE);
                mPlay.setVisibility(GONE);
            }
        } else {
            if (mIsShowBottomProgress) {
                mPlay.setVisibility(VISIBLE);
                mBottomProgress.setVisibility(VISIBLE);
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                mBottomProgress.startAnimation(animation);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        currentPlayState = playState;
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // Idle and completed reset both primary and buffered progress to the start.
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                // During buffering the button's selected state follows whether the wrapper still
                // reports playing.
                mPlay.setSelected(mControlWrapper.isPlaying());
                break;
            case VideoView.STATE_PLAYING:
                mPlay.setSelected(true);
                if (mIsShowBottomProgress) {
                    // The bar is shown only while the wrapper's controls are hidden, which matches
                    // onVisibilityChanged.
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                        mPlay.setVisibility(GONE);
                    } else {
                        mBottomProgress.setVisibility(VISIBLE);
                        mPlay.setVisibility(VISIBLE);
                    }
                }
                // Starts the wrapper's progress updates once playback is running.
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                mPlay.setSelected(false);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Padding changes only on devices with a cutout. The inset goes on the left in landscape
        // and on the right in reverse landscape, and is cleared in portrait; any other orientation
        // keeps the last padding.
        if (activity != null && mControlWrapper.hasCutout()) {
            int requestedOrientation = activity.getRequestedOrientation();//获取屏幕旋转的方向
            int paddingBottom = mControlWrapper.getCutoutHeight();
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomProgress.setPadding(0, 0, 0, 0);
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomProgress.setPadding(paddingBottom, 0, 0, 0);
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomProgress.setPadding(0, 0, paddingBottom, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }

        if (duration > 0) {
            // Position is scaled to the bar's range: with a max of 1000, position 30000 of
            // duration 120000 gives 250. A zero or negative duration skips the primary update.
            int pos = (int) (position * 1.0 / duration * mBottomProgress.getMax());
            mBottomProgress.setProgress(pos);
        }

        int percent = mControlWrapper.getBufferedPercentage();
        // At 95 percent buffered or more, the secondary progress snaps to the full bar; below
        // that, the raw percentage is used as the value.
        if (percent >= 95) {
            mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
        } else {
            mBottomProgress.setSecondaryProgress(percent);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking is handled as the controls hiding, so the bottom bar and button are shown;
        // unlocking hides them again.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            // Uses the state recorded by onPlayStateChanged: a finished video is replayed rather
            // than started, and otherwise the button toggles between pause and start.
            if (currentPlayState ==
                    VideoView.STATE_PLAYBACK_COMPLETED) {//播放完成
                mControlWrapper.replay(true);
            } else if (mControlWrapper.isPlaying()) {
                mControlWrapper.pause();
            } else {
                mControlWrapper.start();
            }
        }
    }

    private void toggleFullScreen() {

        mControlWrapper.toggleFullScreen();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress updates and the controls' fade-out are paused for the drag and resumed in
        // onStopTrackingTouch.
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mControlWrapper.getDuration();
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

}
