package com.cyvalia.common.view.control;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

/**
 * 点播的底部控制条：播放/暂停、当前时间、进度条、总时长、歌词按钮、全屏按钮，
 * 控制条隐藏时底部显示一条细进度；只能全屏播放时显示左上角的关闭按钮
 */
public class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected ControlWrapper mControlWrapper;

    protected LinearLayout mBottomContainer;
    protected SeekBar mVideoProgress;
    protected ProgressBar mBottomProgress;
    protected ImageView mFullScreen;
    protected ImageView ivVedioLrc;
    protected ImageView mPlayButton;
    protected TextView mCurrTime;
    protected TextView mTotalTime;
    protected RelativeLayout rlClose;

    private boolean mIsDragging;
    private boolean mIsShowBottomProgress = true;

    /**
     * 是否能拖动进度
     */
    private boolean isCanSeek = true;
    private boolean isOnlyFullScreen = false;

    public VodControlView(@NonNull Context context) {
        this(context, null);
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 开始播放后才显示
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(com.cyvalia.common.R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        rlClose = findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        mBottomContainer = findViewById(com.cyvalia.common.R.id.bottom_container);
        mVideoProgress = findViewById(com.cyvalia.common.R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        ivVedioLrc = findViewById(com.cyvalia.common.R.id.ivVedioLrc);
        ivVedioLrc.setOnClickListener(this);
        mTotalTime = findViewById(com.cyvalia.common.R.id.total_time);
        mCurrTime = findViewById(com.cyvalia.common.R.id.curr_time);
        mPlayButton = findViewById(com.cyvalia.common.R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = findViewById(com.cyvalia.common.R.id.bottom_progress);
    }

    protected int getLayoutId() {
        return com.cyvalia.common.R.layout.dkplayer_layout_vod_control;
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
        if (isVisible) {
            mBottomContainer.setVisibility(VISIBLE);
            if (isOnlyFullScreen) {
                rlClose.setVisibility(VISIBLE);
            }
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(GONE);
            }
        } else {
            mBottomContainer.setVisibility(GONE);
            rlClose.setVisibility(GONE);
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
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
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_ERROR:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                mPlayButton.setSelected(true);
                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                        mBottomContainer.setVisibility(VISIBLE);
                    } else {
                        mBottomContainer.setVisibility(GONE);
                        mBottomProgress.setVisibility(VISIBLE);
                    }
                } else {
                    mBottomContainer.setVisibility(GONE);
                }
                setVisibility(VISIBLE);
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
        // 刘海屏横屏时给控制条留出刘海的位置
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int offset = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomContainer.setPadding(0, 0, 0, 0);
                mBottomProgress.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomContainer.setPadding(offset, 0, 0, 0);
                mBottomProgress.setPadding(offset, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomContainer.setPadding(0, 0, offset, 0);
                mBottomProgress.setPadding(0, 0, offset, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        if (duration > 0) {
            if (isCanSeek) {
                mVideoProgress.setEnabled(true);
            }
            int pos = (int) (position * 1.0 / duration * mVideoProgress.getMax());
            mVideoProgress.setProgress(pos);
            mBottomProgress.setProgress(pos);
        } else {
            mVideoProgress.setEnabled(false);
        }
        int percent = mControlWrapper.getBufferedPercentage();
        if (percent >= 95) {
            //缓冲达到95%时视为已全部缓冲
            mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
            mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
        } else {
            mVideoProgress.setSecondaryProgress(percent * mVideoProgress.getMax() / 100);
            mBottomProgress.setSecondaryProgress(percent * mBottomProgress.getMax() / 100);
        }
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
        mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    /**
     * 设置能否拖动进度
     */
    public void setSeekBarNull(boolean isCanSeek) {
        this.isCanSeek = isCanSeek;
        mVideoProgress.setEnabled(isCanSeek);
    }

    /**
     * 歌词按钮的显示和隐藏，显示时为选中（显示歌词）状态
     */
    public void setLrcBtnShowAndHide(boolean isShowAndHide) {
        ivVedioLrc.setVisibility(isShowAndHide ? VISIBLE : GONE);
        ivVedioLrc.setSelected(isShowAndHide);
    }

    /**
     * 只能全屏播放：隐藏全屏按钮，控制条显示时显示关闭按钮
     */
    public void setOnlyFullScreen() {
        isOnlyFullScreen = true;
        mFullScreen.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.cyvalia.common.R.id.fullscreen) {
            mControlWrapper.toggleFullScreen();
        } else if (id == com.cyvalia.common.R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == com.cyvalia.common.R.id.rlClose) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        } else if (id == com.cyvalia.common.R.id.ivVedioLrc) {
            ivVedioLrc.setSelected(!ivVedioLrc.isSelected());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long newPosition = (mControlWrapper.getDuration() * seekBar.getProgress()) / mVideoProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        long newPosition = (mControlWrapper.getDuration() * progress) / mVideoProgress.getMax();
        mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }
}
