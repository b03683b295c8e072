/*
 * Provides a playback control overlay for a video player: it inflates a bottom bar with a seek
 * bar, play, full-screen, lyrics and speed buttons, plus a device-volume slider, and reacts to
 * callbacks from the player's ControlWrapper. The wrapper arrives through attach and is used by
 * most callbacks and click handlers afterwards, so attach has to run before playback events or
 * taps arrive. Progress ticks come in through setProgress and are scaled onto both the seek bar
 * and a thin bottom progress bar, while user drags go back out through seekTo. Whether the bottom
 * container shows depends on isContainerShow, mIsShowBottomProgress and the wrapper's showing
 * state together. One speed list is shared by two adapters that setTimesClickTag keeps in step.
 */
package com.cyvalia.common.view.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videocontroller.R;
import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.cyvalia.api.entity.lep.TinesData;
import com.cyvalia.common.adapter.LepTinesAdapter;
import com.cyvalia.common.view.videoview.LrcVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as one control component and also listens to its own clicks and to the video seek bar; the
 * volume slider gets a separate anonymous listener so its events never reach the seek-bar
 * callbacks below.
 */
public class VodControlView4 extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by attach; stays null until then, and every method that calls through it depends on that
     * having happened.
     */
    protected ControlWrapper mControlWrapper;

    /**
     * Kept from the constructor because setTimes and the close button need it; it must be assigned
     * before setTimes runs.
     */
    private Context context;

    /**
     * Built once and handed to both adapters, so both lists show and mark the same entries.
     */
    private List<TinesData> timesList;
    private LepTinesAdapter timesAdapter;
    private LepTinesAdapter times2Adapter;

    /**
     * 是否能拖动
     */
    private boolean isCanSeek = true;

    private LinearLayout mBottomContainer;
    private SeekBar voice_seekBar;
    private TextView tv_speed_x;
    //视频倍速设置
    private ImageView iv_close_speed;
    private ImageView iv_close_speed_2;
    private ConstraintLayout cl_times;
    private ConstraintLayout cl_times2;
    private RecyclerView listTimes;
    private RecyclerView listTimes2;
    private SeekBar mVideoProgress;
    private ProgressBar mBottomProgress;
    private boolean mIsShowBottomProgress = true;
    private ImageView mFullScreen;
    private ImageView ivVedioLrc;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress skips its
     * updates so the thumb stays under the user's finger.
     */
    private boolean mIsDragging;
    private ImageView mPlayButton;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private RelativeLayout rlClose;
    private LrcVideoView lrcl;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    /**
     * Starts at -1 but is overwritten in every constructor with the current music-stream volume.
     */
    private int mVolume = -1;
    /**
     * When true, the close area is shown whenever the controls become visible; set only by
     * setOnlyFullScreen.
     */
    private boolean isOnlyFullScreen = false;
    /**
     * 底部是否显示
     */
    private boolean isContainerShow = true;

    /**
     * Starts hidden; onPlayStateChanged makes the view visible later. The inflated layout must
     * contain every id looked up below, because each result is used straight away.
     */
    public VodControlView4(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        rlClose = findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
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
        voice_seekBar = findViewById(com.cyvalia.common.R.id.voice_seekBar);
        tv_speed_x = findViewById(com.cyvalia.common.R.id.tv_speed_x);
        iv_close_speed = findViewById(com.cyvalia.common.R.id.iv_close_speed);
        iv_close_speed_2 = findViewById(com.cyvalia.common.R.id.iv_close_speed_2);
        tv_speed_x.setOnClickListener(this);
        iv_close_speed.setOnClickListener(this);
        iv_close_speed_2.setOnClickListener(this);
        cl_times = findViewById(com.cyvalia.common.R.id.cl_times);
        cl_times2 = findViewById(com.cyvalia.common.R.id.cl_times2);
        listTimes = findViewById(com.cyvalia.common.R.id.listTimes);
        listTimes2 = findViewById(com.cyvalia.common.R.id.listTimes2);

        // The volume slider mirrors the music stream: its max is the stream's maximum step count
        // and its start position is the current step, so slider units map one-to-one to volume
        // steps.
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voice_seekBar.setMax(mMaxVolume);
        voice_seekBar.setProgress(mVolume);

        /////////////////Android 5.1及以下进度条高度自适应
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        /////////////////////////

        /////////////////音量调节
        voice_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change device volume, so setVocieProgress and the initial
                // setProgress call never write back to AudioManager. Flag 0 means the system
                // volume UI is not shown.
                if (fromUser) {
                    //设置当前设备的音量
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Must be assigned before setTimes, which reads context to load the speed labels.
        this.context = context;
        setTimes();
    }

    /**
     * Performs the same setup as the single-argument constructor, passing the XML attributes on to
     * FrameLayout.
     */
    public VodControlView4(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        rlClose = findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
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
        voice_seekBar = findViewById(com.cyvalia.common.R.id.voice_seekBar);
        tv_speed_x = findViewById(com.cyvalia.common.R.id.tv_speed_x);
        iv_close_speed = findViewById(com.cyvalia.common.R.id.iv_close_speed);
        iv_close_speed_2 = findViewById(com.cyvalia.common.R.id.iv_close_speed_2);
        tv_speed_x.setOnClickListener(this);
        iv_close_speed.setOnClickListener(this);
        iv_close_speed_2.setOnClickListener(this);
        cl_times = findViewById(com.cyvalia.common.R.id.cl_times);
        cl_times2 = findViewById(com.cyvalia.common.R.id.cl_times2);
        listTimes = findViewById(com.cyvalia.common.R.id.listTimes);
        listTimes2 = findViewById(com.cyvalia.common.R.id.listTimes2);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voice_seekBar.setMax(mMaxVolume);
        voice_seekBar.setProgress(mVolume);

        /////////////////Android 5.1及以下进度条高度自适应
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        /////////////////////////

        /////////////////音量调节
        voice_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    //设置当前设备的音量
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.context = context;
        setTimes();
    }

    /**
     * Performs the same setup again, also passing the default style attribute to FrameLayout.
     */
    public VodControlView4(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mFullScreen = findViewById(R.id.fullscreen);
        rlClose = findViewById(com.cyvalia.common.R.id.rlClose);
        rlClose.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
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
        voice_seekBar = findViewById(com.cyvalia.common.R.id.voice_seekBar);
        tv_speed_x = findViewById(com.cyvalia.common.R.id.tv_speed_x);
        iv_close_speed = findViewById(com.cyvalia.common.R.id.iv_close_speed);
        iv_close_speed_2 = findViewById(com.cyvalia.common.R.id.iv_close_speed_2);
        tv_speed_x.setOnClickListener(this);
        iv_close_speed.setOnClickListener(this);
        iv_close_speed_2.setOnClickListener(this);
        cl_times = findViewById(com.cyvalia.common.R.id.cl_times);
        cl_times2 = findViewById(com.cyvalia.common.R.id.cl_times2);
        listTimes = findViewById(com.cyvalia.common.R.id.listTimes);
        listTimes2 = findViewById(com.cyvalia.common.R.id.listTimes2);

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voice_seekBar.setMax(mMaxVolume);
        voice_seekBar.setProgress(mVolume);

        /////////////////Android 5.1及以下进度条高度自适应
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        /////////////////////////

        /////////////////音量调节
        voice_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    //设置当前设备的音量
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.context = context;
        setTimes();
    }

    /**
     * Moves the volume slider without changing device volume, because the slider listener ignores
     * changes that are not from the user.
     */
    public void setVocieProgress(int progress) {
        voice_seekBar.setProgress(progress);
    }

    /**
     * Subclasses can override this to inflate another layout, which must still provide all the ids
     * the constructors look up.
     */
    protected int getLayoutId() {
        return com.cyvalia.common.R.layout.dkplayer_layout_vod_control_4;
    }

    /**
     * 是否显示底部进度条，默认显示
     */
    public void showBottomProgress(boolean isShow) {
        // Also decides whether the thin bottom bar replaces the container when controls hide, in
        // onVisibilityChanged and onPlayStateChanged.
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

    /**
     * Swaps between the full bottom container and the thin bottom progress bar. Showing: the
     * container appears only if isContainerShow allows it, and the view is raised above its
     * siblings. Hiding: the container and close area go away and the thin bar fades in over 300
     * ms.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            if (isContainerShow) {
                mBottomContainer.setVisibility(VISIBLE);
            } else {
                mBottomContainer.setVisibility(GONE);
            }
            bringToFront();
            if (isOnlyFullScreen) {
                rlClose.setVisibility(VISIBLE);
            }

            // The animation is skipped when the container is kept hidden, so a hidden container is
            // never animated.
            if (anim != null && isContainerShow) {
                mBottomContainer.startAnimation(anim);
            }
            if (mIsShowBottomProgress) {
                mBottomProgress.setVisibility(GONE);
            }
        } else {
            mBottomContainer.setVisibility(GONE);
            rlClose.setVisibility(GONE);
            // The supplied animation runs on the container even after it has been set to GONE, so
            // the hide transition can still play.
            if (anim != null && isContainerShow) {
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

    /**
     * Each case changes only the widgets shown here; states not listed leave the view untouched.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case -1:
                setVisibility(GONE);
                break;
            // Selects the play button and chooses container or thin bar from the wrapper's current
            // showing state, then makes the whole view visible and starts the wrapper's progress
            // ticks that feed setProgress.
            case 3:
                mPlayButton.setSelected(true);
                if (mIsShowBottomProgress) {
                    if (mControlWrapper.isShowing()) {
                        mBottomProgress.setVisibility(GONE);
                        if (isContainerShow) {
                            mBottomContainer.setVisibility(VISIBLE);
                        } else {
                            mBottomContainer.setVisibility(GONE);
                        }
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
            case 4:
                mPlayButton.setSelected(false);
                break;
            case 6:
            case 7:
                // The play button follows whatever the wrapper reports instead of a fixed value.
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
            case 0:
            // Hides the view and zeroes the primary and secondary progress on both bars, so the
            // next run starts from an empty bar.
            case 5:
                setVisibility(GONE);
                mBottomProgress.setProgress(0);
                mBottomProgress.setSecondaryProgress(0);
                mVideoProgress.setProgress(0);
                mVideoProgress.setSecondaryProgress(0);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case 10:
                mFullScreen.setSelected(false);
                break;
            case 11:
                mFullScreen.setSelected(true);
                break;
        }
        // With a display cutout, the bars are padded by the cutout height on the side it sits in
        // landscape: left for LANDSCAPE, right for REVERSE_LANDSCAPE, none for PORTRAIT. Any other
        // orientation leaves the padding unchanged.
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

    /**
     * Scales position onto the seek bar's range; for example, with a max of 1000, position 30000
     * of duration 120000 gives 30000 / 120000 * 1000 = 250 on both bars. The floating-point
     * division avoids the integer result of 0 that dividing first would give.
     */
    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }

        if (mVideoProgress != null) {
            if (duration > 0) {
                // A positive duration re-enables seeking only while isCanSeek is true; a duration
                // of 0 or less disables the bar and leaves its progress unchanged.
                if (isCanSeek)
                    mVideoProgress.setEnabled(true);
                int pos = (int) (position * 1.0 / duration * mVideoProgress.getMax());
                mVideoProgress.setProgress(pos);
                mBottomProgress.setProgress(pos);
            } else {
                mVideoProgress.setEnabled(false);
            }
            int percent = mControlWrapper.getBufferedPercentage();
            if (percent >= 95) { //缓冲达到95%时视为已全部缓冲
                mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
                mBottomProgress.setSecondaryProgress(mBottomProgress.getMax());
            } else {
                // The buffered percentage is multiplied by 10, so 40% becomes a secondary progress
                // of 400.
                mVideoProgress.setSecondaryProgress(percent * 10);
                mBottomProgress.setSecondaryProgress(percent * 10);
            }
        }

        // The time labels are updated even when the duration is 0 or less.
        if (mTotalTime != null)
            mTotalTime.setText(PlayerUtils.stringForTime(duration));
        if (mCurrTime != null)
            mCurrTime.setText(PlayerUtils.stringForTime(position));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the controls without an animation, and unlocking shows them again.
        onVisibilityChanged(!isLocked, null);
    }

    /**
     * 设置能否拖动
     *
     * @param isCanSeek 能否拖动
     */
    public void setSeekBarNull(boolean isCanSeek) {
        // Stores the flag, which later setProgress calls use to decide whether to re-enable the
        // bar, and disables the bar straight away.
        this.isCanSeek = isCanSeek;
        mVideoProgress.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.cyvalia.common.R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == com.cyvalia.common.R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == com.cyvalia.common.R.id.rlClose) {
            ((Activity) context).finish();
        } else if (id == com.cyvalia.common.R.id.ivVedioLrc) {
            // The lyrics button's selected state records whether lyrics were last shown, and each
            // tap flips both it and the lyrics view.
            if (ivVedioLrc.isSelected()) {
                setLrcShowAndHide(false);
                ivVedioLrc.setSelected(false);
            } else {
                setLrcShowAndHide(true);
                ivVedioLrc.setSelected(true);
            }
        } else if (id == com.cyvalia.common.R.id.tv_speed_x) {
            // If no speed has been picked yet (index -1), entry 3, the 1x speed in setTimes, is
            // applied before the panel opens.
            if (timesAdapter.getSelectIndex() == -1) {
                setTimesClickTag(3);
            }

            // The selected full-screen button picks the vertical speed panel; otherwise the
            // horizontal one is used.
            if (mFullScreen.isSelected()) {
                cl_times.setVisibility(VISIBLE);
            } else {
                cl_times2.setVisibility(VISIBLE);
            }

        } else if (id == com.cyvalia.common.R.id.iv_close_speed) {
            cl_times.setVisibility(GONE);
        } else if (id == com.cyvalia.common.R.id.iv_close_speed_2) {
            cl_times2.setVisibility(GONE);
        }
    }

    /**
     * Wires both speed lists to the same data. listTimes uses a vertical layout manager and
     * listTimes2 a horizontal one. A tap in either list applies the speed through setTimesClickTag
     * and closes both panels.
     */
    private void setTimes() {
        // The list is filled only once, so a repeat call reuses the existing entries and their
        // selected flags.
        if (timesList == null) {
            timesList = new ArrayList<>();
            timesList.add(new TinesData(context.getString(com.cyvalia.common.R.string.times_2x), 2f, false));
            timesList.add(new TinesData(context.getString(com.cyvalia.common.R.string.times_1_5x), 1.5f, false));
            timesList.add(new TinesData(context.getString(com.cyvalia.common.R.string.times_1_25x), 1.25f, false));
            timesList.add(new TinesData(context.getString(com.cyvalia.common.R.string.times_1x), 1f, true));
            timesList.add(new TinesData(context.getString(com.cyvalia.common.R.string.times_0_75x), 0.75f, false));
            timesList.add(new TinesData(context.getString(com.cyvalia.common.R.string.times_0_5x), 0.5f, false));
        }

        listTimes.setLayoutManager(new LinearLayoutManager(context));
        timesAdapter = new LepTinesAdapter(com.cyvalia.common.R.layout.item_video_times_1, 1);
        listTimes.setAdapter(timesAdapter);
        timesAdapter.setNewData(timesList);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listTimes2.setLayoutManager(manager);
        times2Adapter = new LepTinesAdapter(com.cyvalia.common.R.layout.item_video_times_2, 2);
        listTimes2.setAdapter(times2Adapter);
        times2Adapter.setNewData(timesList);

        timesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setTimesClickTag(position);
                cl_times.setVisibility(GONE);
                cl_times2.setVisibility(GONE);
            }
        });

        times2Adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setTimesClickTag(position);
                cl_times.setVisibility(GONE);
                cl_times2.setVisibility(GONE);
            }
        });
    }

    /**
     * Marks index tag in both adapters so the two panels agree, sets the player speed, and shows
     * it as text built from the float, e.g. 1.5f gives "1.5x" and 1f gives "1.0x". Needs attach to
     * have run, and tag must be a valid index into the shared list.
     */
    public void setTimesClickTag(int tag) {
        timesAdapter.clickTag(tag);
        times2Adapter.clickTag(tag);
        mControlWrapper.setSpeed(timesAdapter.getData().get(tag).getTimes());
        tv_speed_x.setText(timesAdapter.getData().get(tag).getTimes() + "x");
    }

    private void toggleFullScreen() {
        mControlWrapper.toggleFullScreen();
    }

    /**
     * Restores isContainerShow, forces landscape orientation on the hosting activity, and then
     * toggles full screen. It relies on scanForActivity finding an activity.
     */
    public void FullScreenLandscape() {
        isContainerShow = true;
        Activity activity = PlayerUtils.scanForActivity(getContext());
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mControlWrapper.toggleFullScreen();
    }


    /**
     * Clearing isContainerShow keeps the container hidden through later visibility and play-state
     * callbacks, until FullScreenLandscape sets the flag back.
     */
    public void setControlPraHide() {
        isContainerShow = false;
        mBottomContainer.setVisibility(GONE);
    }


    /**
     * Stops the progress ticks and the auto-hide timer so neither moves the thumb or hides the bar
     * during a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        mControlWrapper.stopProgress();
        mControlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Multiplies before dividing so the integer division does not round everything to 0; for
        // example, duration 120000, progress 250 and max 1000 give 30000.
        long newPosition = (mControlWrapper.getDuration() * seekBar.getProgress()) / mVideoProgress.getMax();
        mControlWrapper.seekTo((int) newPosition);
        // Dragging is cleared only after the seek is issued, then ticks and auto-hide restart.
        mIsDragging = false;
        mControlWrapper.startProgress();
        mControlWrapper.startFadeOut();
    }

    /**
     * During a user drag only the current-time label previews the target position; no seek happens
     * until the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        long newPosition = (mControlWrapper.getDuration() * progress) / mVideoProgress.getMax();
        if (mCurrTime != null)
            mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));
    }

    /**
     * Showing the button also marks it selected, while hiding it clears the selection, so its
     * state matches the lyrics shown by default.
     */
    public void setLrcBtnShowAndHide(boolean isShowAndHide) {
        ivVedioLrc.setVisibility(isShowAndHide ? VISIBLE : GONE);
        if (!isShowAndHide) {
            ivVedioLrc.setVisibility(GONE);
            ivVedioLrc.setSelected(false);
        } else {
            ivVedioLrc.setVisibility(VISIBLE);
            ivVedioLrc.setSelected(true);
        }
    }

    public void setLrcView(LrcVideoView lrcl) {
        this.lrcl = lrcl;
    }

    /**
     * Does nothing until setLrcView has supplied a lyrics view.
     */
    private void setLrcShowAndHide(boolean isShowAndHide) {
        if (lrcl == null) return;
        lrcl.setLrcShowAndHide(isShowAndHide);
    }

    /**
     * Hides the full-screen button and lets onVisibilityChanged show the close area that finishes
     * the activity.
     */
    public void setOnlyFullScreen() {
        isOnlyFullScreen = true;
        mFullScreen.setVisibility(GONE);
    }
}
