/*
 * A bottom control bar for a video player, built as a FrameLayout that the player library drives
 * as a control component. The player pushes play-state, player-state, progress and visibility
 * callbacks into it through the ControlWrapper handed over in attach. Those callbacks set the icon
 * states, switch between the full control row and a thin progress line, and write the time labels.
 * User input goes the other way: play, full-screen, close and lyrics clicks; position seeks gated
 * by mIsDragging; and a volume bar that writes straight to the music stream. attach must run
 * before any play-state, progress, click or speed call that reaches mControlWrapper.
 */
package com.cyvalia.common.util.spark;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videocontroller.R;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.cyvalia.common.view.videoview.LrcVideoView;

/**
 * 点播底部控制栏
 *
 */
public class SparkVodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set only by attach and null until then, so every method that calls into it depends on attach
     * having run first.
     */
    protected ControlWrapper mControlWrapper;

    /**
     * The full control row, shown while the controls are visible and swapped with mBottomProgress
     * when they hide.
     */
    private View mBottomContainer;

    /**
     * User-draggable position bar; its max is the scale that setProgress maps playback positions
     * onto and that the seek handlers map back from.
     */
    private SeekBar mVideoProgress;


    private TextView mTotalTime,mCurrTime;

    private ImageView mFullScreen,mPlayButton,ivVedioLrc;


    /**
     * Thin progress line shown in place of mBottomContainer while the controls are hidden, and
     * only while mIsShowBottomProgress is true.
     */
    private ProgressBar mBottomProgress;
    private RelativeLayout rlClose;
    private TextView tv_multiple;
    private TextView tv_title;
    private AudioManager mAudioManager;
    /**
     * 最大音量
     */
    private int mMaxVolume;
    /**
     * Music stream volume read in the constructor and used only to seed voice_seekBar; -1 is just
     * the value before that read.
     */
    private int mVolume = -1;
    private boolean mIsShowBottomProgress = true;
    /**
     * The constructor's Context. The close click casts it to Activity, so this bar must be built
     * with an Activity context for that click to work.
     */
    private Context context;
    /**
     * Read by onVisibilityChanged: only when true does showing the controls also show rlClose.
     */
    private boolean isOnlyFullScreen=false;
    /**
     * Lyrics view toggled by ivVedioLrc; may stay null, in which case toggling only flips the
     * button's selected state.
     */
    private LrcVideoView lrcl;

    /**
     * Inflates the layout, wires every click and seek listener, and seeds the volume bar. All
     * three constructors run these same steps and differ only in the super call.
     */
    public SparkVodControlView(Context context) {
        super(context);
        // Starts hidden; onPlayStateChanged makes it visible on states 3, 0 and 5.
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        rlClose=findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        tv_title=findViewById(com.cyvalia.common.R.id.tv_title);
        tv_multiple=findViewById(com.cyvalia.common.R.id.tv_multiple);
        tv_title.setOnClickListener(this);
        tv_multiple.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(com.cyvalia.common.R.id.bottom_container);
        mVideoProgress = findViewById(com.cyvalia.common.R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        ivVedioLrc=findViewById(com.cyvalia.common.R.id.ivVedioLrc);
        ivVedioLrc.setOnClickListener(this);
        mTotalTime = findViewById(com.cyvalia.common.R.id.total_time);
        mCurrTime = findViewById(com.cyvalia.common.R.id.curr_time);
        mPlayButton = findViewById(com.cyvalia.common.R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = findViewById(com.cyvalia.common.R.id.bottom_progress);
        voice_seekBar = findViewById(com.cyvalia.common.R.id.voice_seekBar);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume bar's max is the stream's max, so each bar step is one volume step. For
        // example, a max of 15 and a current volume of 7 put the thumb at 7 of 15.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voice_seekBar.setMax(mMaxVolume);
        voice_seekBar.setProgress(mVolume);
        // On API 22 and below the position bar's height from the layout is replaced with wrap
        // content.
        if (Build.VERSION.SDK_INT <= 22) {
            ViewGroup.LayoutParams layoutParams = mVideoProgress.getLayoutParams();
            //取消固定高度
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        voice_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //触发操作，拖动
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the system volume, so the constructor's
                // setProgress and setVocieProgress move the thumb without writing the stream back;
                // flag 0 asks for no system volume UI.
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.context = context;
    }



    SeekBar voice_seekBar;

    /**
     * Moves the volume thumb only; the listener ignores it because fromUser is false, and SeekBar
     * clamps values outside 0..mMaxVolume.
     */
    public void setVocieProgress(int p) {
        voice_seekBar.setProgress(p);
    }

    /**
     * Same setup as the single-argument constructor, with attributes passed to super.
     */
    public SparkVodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        rlClose=findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        tv_title=findViewById(com.cyvalia.common.R.id.tv_title);
        tv_multiple=findViewById(com.cyvalia.common.R.id.tv_multiple);
        tv_title.setOnClickListener(this);
        tv_multiple.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(com.cyvalia.common.R.id.bottom_container);
        mVideoProgress = findViewById(com.cyvalia.common.R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        ivVedioLrc=findViewById(com.cyvalia.common.R.id.ivVedioLrc);
        ivVedioLrc.setOnClickListener(this);
        mTotalTime = findViewById(com.cyvalia.common.R.id.total_time);
        mCurrTime = findViewById(com.cyvalia.common.R.id.curr_time);
        mPlayButton = findViewById(com.cyvalia.common.R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = findViewById(com.cyvalia.common.R.id.bottom_progress);
        voice_seekBar = findViewById(com.cyvalia.common.R.id.voice_seekBar);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voice_seekBar.setMax(mMaxVolume);
        voice_seekBar.setProgress(mVolume);
        if (Build.VERSION.SDK_INT <= 22) {
            ViewGroup.LayoutParams layoutParams = mVideoProgress.getLayoutParams();
            //取消固定高度
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        voice_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //触发操作，拖动
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.context = context;
    }

    /**
     * Same setup as the single-argument constructor, with attributes and a default style passed to
     * super.
     */
    public SparkVodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        rlClose=findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        tv_title=findViewById(com.cyvalia.common.R.id.tv_title);
        tv_multiple=findViewById(com.cyvalia.common.R.id.tv_multiple);
        tv_title.setOnClickListener(this);
        tv_multiple.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(com.cyvalia.common.R.id.bottom_container);
        mVideoProgress = findViewById(com.cyvalia.common.R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        ivVedioLrc=findViewById(com.cyvalia.common.R.id.ivVedioLrc);
        ivVedioLrc.setOnClickListener(this);
        mTotalTime = findViewById(com.cyvalia.common.R.id.total_time);
        mCurrTime = findViewById(com.cyvalia.common.R.id.curr_time);
        mPlayButton = findViewById(com.cyvalia.common.R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mBottomProgress = findViewById(com.cyvalia.common.R.id.bottom_progress);
        voice_seekBar = findViewById(com.cyvalia.common.R.id.voice_seekBar);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voice_seekBar.setMax(mMaxVolume);
        voice_seekBar.setProgress(mVolume);
        if (Build.VERSION.SDK_INT <= 22) {
            ViewGroup.LayoutParams layoutParams = mVideoProgress.getLayoutParams();
            //取消固定高度
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        voice_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //触发操作，拖动
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.context = context;
    }
    /**
     * Called from the constructors, so an override runs before a subclass's own fields are set.
     * The layout it names must contain every id the constructors look up, since those views are
     * used without null checks.
     */
    protected int getLayoutId() {
        return com.cyvalia.common.R.layout.dkplayer_layout_spark_vod_control;
    }

    /**
     * 是否显示底部进度条。默认显示
     */
    public void showBottomProgress(boolean isShow) {
        // Only stored; it is read on the next onPlayStateChanged or onVisibilityChanged and does
        // not change what is currently shown.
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

    /**
     * 播放状态，主要是控制图标的切换
     */
    @Override
    public void onPlayStateChanged(int playState) {
        // Recorded so a play-button click can tell state 5, which replays, from the others, which
        // toggle.
        this.currentPlayState = playState;
        // The codes come from the player library. -1 hides the whole bar; 6 and 7 sync the play
        // icon with isPlaying; 3 shows the bar and starts progress; 4 deselects the icon; 0 and 5
        // reset both bars. Any other value changes nothing.
        switch (playState) {
            case -1:
                setVisibility(View.GONE);
                break;
            case 6:
            case 7:
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
            case 3:
                mPlayButton.setSelected(true);
                // The controls' current visibility decides which of the row and the thin line is
                // shown, so a play state arriving while the controls are hidden shows only the
                // thin line.
                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(View.GONE);
                        mBottomContainer.setVisibility(View.VISIBLE);
                    }else {
                        mBottomContainer.setVisibility(View.GONE);
                        mBottomProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBottomContainer.setVisibility(View.GONE);
                }
                setVisibility(View.VISIBLE);
                mControlWrapper.startProgress();
                break;
            case 4:
                mPlayButton.setSelected(false);
                break;
            case 0:
            case 5:
                setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);
                rlClose.setVisibility(View.VISIBLE);
                mPlayButton.setSelected(false);
                // Both bars' primary and secondary progress go back to 0, so a fresh start or a
                // replay does not show the old position.
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
        }
    }
    /**
     * Defaults to 0 until the first play-state callback.
     */
    int currentPlayState;

    /**
     * 播放器状态，主要是控制全面屏和非全面屏间的UI切换
     *
     * @param playerState 10 - 普通状态
     *                    11 - 全屏状态
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        // Values other than 10 and 11 leave the icon as it is, but the cutout padding below still
        // runs.
        switch (playerState) {
            case 10:
                mFullScreen.setSelected(false);
                break;
            case 11:
                mFullScreen.setSelected(true);
                break;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Padding moves the bars clear of a display cutout: landscape pads the left, reverse
        // landscape pads the right, and portrait clears both. Any other requested orientation
        // leaves the padding unchanged.
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomContainer.setPadding(0, 0, 0, 0);
                mBottomProgress.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomContainer.setPadding(cutoutHeight, 0, 0, 0);
                mBottomProgress.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomContainer.setPadding(0, 0, cutoutHeight, 0);
                mBottomProgress.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped while dragging so incoming positions don't pull the thumb away from the finger.
        if (mIsDragging) {     // 拖动进度时不更新进度和时间
            return;
        }
        if (mVideoProgress != null) {
            if (duration > 0) {
                mVideoProgress.setEnabled(true);
                // Maps the position onto the bar's scale; 1.0 forces floating point so the
                // division doesn't truncate to 0. For example, duration 200000, position 50000 and
                // max 1000 give 250, and the same value is written to the thin bar.
                int pos = (int) (1.0 * position / duration * mVideoProgress.getMax());
                mVideoProgress.setProgress(pos);
                mBottomProgress.setProgress(pos);
            } else {
                // A duration of 0 or less disables dragging and leaves both bars where they were,
                // but the time labels below still update.
                mVideoProgress.setEnabled(false);
            }
            int percent = mControlWrapper.getBufferedPercentage();
            // At 95 percent or more the secondary bars are filled to their max. Below that,
            // percent * 10 is used, so 40 percent gives 400, which is 40 percent of the bar only
            // when its max is 1000.
            if (percent >= 95) {
                mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
                mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
            } else {
                mVideoProgress.setSecondaryProgress(percent * 10);
                mBottomProgress.setSecondaryProgress(percent * 10);
            }
        }
        if (mTotalTime != null)
            mTotalTime.setText(PlayerUtils.stringForTime(duration));
        if (mCurrTime != null)
            mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the controls and unlocking shows them, through the same path as a
        // visibility change but with no animation.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Showing brings this view above its siblings, shows rlClose only in only-full-screen
        // mode, and hides the thin line only when it is in use.
        if (isVisible) {
            mBottomContainer.setVisibility(View.VISIBLE);
            this.bringToFront();
            if(isOnlyFullScreen){
                rlClose.setVisibility(View.VISIBLE);
            }
            if (anim != null) {
                mBottomContainer.startAnimation(anim);
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(View.GONE);
            }
        } else {
            // Hiding always hides rlClose, and when the thin line is in use it fades in over 300
            // ms.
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
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.cyvalia.common.R.id.fullscreen) {
            toggleFullScreen();
        }else if(i == com.cyvalia.common.R.id.iv_play){
            // In state 5 the play button replays instead of toggling.
            if(currentPlayState == 5){
                mControlWrapper.replay(true);
            }else {
                mControlWrapper.togglePlay();
            }
        }else if(i == com.cyvalia.common.R.id.rlClose){
            ((Activity) context).finish();
        }else if(i == com.cyvalia.common.R.id.ivVedioLrc){
            // The button's selected state tracks whether lyrics are shown; with no lrcl set, only
            // the icon flips.
            if(ivVedioLrc.isSelected()){
                setLrcShowAndHide(false);
                ivVedioLrc.setSelected(false);
            }else {
                setLrcShowAndHide(true);
                ivVedioLrc.setSelected(true);
            }
        }else if(i == com.cyvalia.common.R.id.tv_multiple){

        }
    }


    /**
     * 切换全面屏
     */
    private void toggleFullScreen() {
        // Delegates to the wrapper; onPlayerStateChanged later updates the icon.
        mControlWrapper.toggleFullScreen();
    }

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; setProgress returns early while it
     * is set.
     */
    private boolean mIsDragging;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the progress updates and the auto-hide so neither the thumb nor the controls
        // change during the drag.
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps the thumb back to a playback position. For example, a duration of 200000 with
        // progress 250 of max 1000 gives 50000.
        long newPosition = (mControlWrapper.getDuration() * seekBar.getProgress()) / mVideoProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // The flag is cleared only after seekTo, then progress updates and the auto-hide restart.
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic moves from setProgress are ignored, so the label only follows the finger
        // during a drag.
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        // duration is a long, so duration * progress is done in long arithmetic before dividing by
        // max.
        long newPosition = (duration * progress) / mVideoProgress.getMax();
        if (mCurrTime != null)
            mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    /**
     * Showing the button also marks it selected and hiding deselects it. lrcl is not touched here,
     * so the lyrics view's state can differ from the icon until the next click.
     */
    public void setLrcBtnShowAndHide(boolean isShow){
        ivVedioLrc.setVisibility(isShow?VISIBLE:GONE);
        if(isShow){
            ivVedioLrc.setVisibility(VISIBLE);
            ivVedioLrc.setSelected(true);
        }else{
            ivVedioLrc.setVisibility(GONE);
            ivVedioLrc.setSelected(false);
        }
    }

    /**
     * Stores the view used by the lyrics toggle; passing null turns the toggle into an icon-only
     * change.
     */
    public void setLrcView(LrcVideoView lrcView){
        lrcl=lrcView;
    }

    /**
     * Does nothing when no lyrics view has been set.
     */
    private void setLrcShowAndHide(boolean isShow){
        if(lrcl==null)return;
        lrcl.setLrcShowAndHide(isShow);
    }

    /**
     * The flag is only read when the controls are next shown, so it doesn't show or hide rlClose
     * right away.
     */
    public void setOnlyFullScreen(boolean isOnlyFullScreen){
        // Turning the mode on also hides the full-screen button, so toggleFullScreen can no longer
        // be reached from this bar; turning it off shows the button again.
        this.isOnlyFullScreen=isOnlyFullScreen;
        mFullScreen.setVisibility(isOnlyFullScreen?View.GONE:View.VISIBLE);
    }

    public void setTitle(String title){
        // Sets the title text only.
        tv_title.setText(title);
    }

    public void setSpeed(float speed){
        // The label is the float's default text plus x, so 1.5f shows 1.5x and 2f shows 2.0x. The
        // speed is then passed to the wrapper, which needs attach first.
        tv_multiple.setText(speed+"x");
        mControlWrapper.setSpeed(speed);
    }
}
