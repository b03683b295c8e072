/*
 * Overlay control for the video player that shows a play/pause button and a thin bottom progress
 * bar. The player calls it through the IControlComponent callbacks. attach must run before any
 * state, progress or click callback, since they all use mControlWrapper. onPlayStateChanged
 * records the state that onClick reads, starts the periodic setProgress updates, and sets the
 * bottom bar's visibility. onVisibilityChanged keeps the bottom bar the inverse of the main
 * controls. A lyric view can be attached with setLrcView.
 */
package com.cyvalia.common.util;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.cyvalia.common.R;
import com.cyvalia.common.view.videoview.LrcVideoView;

public class EmptyVodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Last state from onPlayStateChanged; onClick reads it to pick replay over start.
     */
    int currentPlayState;
    protected ControlWrapper mControlWrapper;
    private boolean mIsShowBottomProgress = true;
    /**
     * True while a seek drag is running, so setProgress does not move the bar under the user's
     * finger.
     */
    private boolean mIsDragging;

    private ProgressBar mBottomProgress;


    private ImageView mPlayButton;

    private LrcVideoView lrcl;
    private Context context;



    /**
     * All three constructors inflate getLayoutId() into this view, so that layout must contain
     * iv_play and bottom_progress.
     */
    public EmptyVodControlView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mPlayButton = (ImageView) findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = (ProgressBar) findViewById(R.id.bottom_progress);
        this.context = context;


    }

    public EmptyVodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mPlayButton = (ImageView) findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = (ProgressBar) findViewById(R.id.bottom_progress);
        this.context = context;
    }

    public EmptyVodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mPlayButton = (ImageView) findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = (ProgressBar) findViewById(R.id.bottom_progress);
        this.context = context;
    }

    /**
     * Called from the constructors before subclass fields are set, so an override must return a
     * constant id.
     */
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_empty_vod_control;
    }


    /**
     * 是否显示底部进度条
     *
     * @param isShow true显示底部进度条，false不显示
     */
    public void showBottomProgress(boolean isShow) {
        mIsShowBottomProgress = isShow;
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
        // The bottom bar is shown only while the main controls are hidden. When they hide, it
        // fades in from transparent over 300 ms.
        if (isVisible) {
            // Keeps this component drawn above its sibling views while the controls are visible.
            bringToFront();
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(GONE);
            }
        } else {
            if (mIsShowBottomProgress) {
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
                // Clears both played and buffered progress so a new or finished video starts from
                // an empty bar.
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                break;
            case VideoView.STATE_PLAYING:
                mPlayButton.setSelected(true);
                if (mIsShowBottomProgress) {
                    // Matches the bottom bar to the controls' current visibility, the same rule as
                    // onVisibilityChanged.
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(View.GONE);
                    } else {
                        mBottomProgress.setVisibility(View.VISIBLE);
                    }
                }
                //开始刷新进度
                mControlWrapper.startProgress();
                break;

            case VideoView.STATE_PAUSED:

                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                // Mirrors the real playing state, because buffering can happen while either
                // playing or paused.
                mPlayButton.setSelected(mControlWrapper.isPlaying());

                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Only on devices with a display cutout: pads the bar by the cutout height on the side the
        // cutout occupies. Portrait clears the padding; other orientations keep it as it was.
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int dp = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomProgress.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomProgress.setPadding(dp, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomProgress.setPadding(0, 0, dp, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }

        // A zero duration leaves played progress unchanged. For example, position 50000 of
        // duration 200000 on a bar with max 1000 gives 250.
        if (duration > 0) {
            int pos = (int) (1.0 * position / duration * mBottomProgress.getMax());
            mBottomProgress.setProgress(pos);


        }

        int percent = mControlWrapper.getBufferedPercentage();
        // A buffer of 95% or more counts as full. Otherwise 40% on max 1000 gives 400.
        if (percent >= 95) { //解决缓冲进度不能100%问题
            mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
        } else {
            mBottomProgress.setSecondaryProgress((int) (1.0 * percent / 100 * mBottomProgress.getMax()));
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking is treated as hiding the controls, so the bottom bar reappears. The animation
        // argument is not read.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            // A finished video is restarted with replay(true) instead of start. Otherwise the
            // button toggles between pause and start.
            if (currentPlayState == VideoView.STATE_PLAYBACK_COMPLETED) {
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
        // Stops progress refresh and control auto-hide while dragging. onStopTrackingTouch turns
        // both back on.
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


    /**
     * 设置 歌词组件
     **/
    public void setLrcView(LrcVideoView lrcView) {
        lrcl = lrcView;

    }

    /**
     * 设置歌词隐藏显示
     */
    private void setLrcShowAndHide(boolean isShow) {
        // Does nothing until setLrcView has supplied a lyric view.
        if (lrcl == null) {
            return;
        }
        lrcl.setLrcShowAndHide(isShow);
    }
}
