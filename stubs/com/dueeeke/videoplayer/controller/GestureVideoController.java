// Stand-in for com.dueeeke.videoplayer.controller.GestureVideoController (DKVideoPlayer, not served by any
// registry here). Written from its callers: a controller that shows / hides on a tap, plays / pauses on
// a double tap and, in full screen, seeks with a sideways slide (when setCanChangePosition allows) and
// changes brightness (left half) or volume (right half) with an up / down slide.
package com.dueeeke.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.util.PlayerUtils;

public abstract class GestureVideoController extends BaseVideoController {
    private final GestureDetector mGestureDetector;
    private final AudioManager mAudioManager;
    private boolean mCanChangePosition = true;
    private boolean mInFullScreen;

    private boolean mFirstTouch;
    private boolean mChangePosition;
    private boolean mChangeBrightness;
    private boolean mChangeVolume;
    private int mStreamVolume;
    private float mBrightness;
    private int mSeekPosition = -1;

    public GestureVideoController(@NonNull Context context) {
        this(context, null);
    }

    public GestureVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                mFirstTouch = true;
                mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Activity activity = PlayerUtils.scanForActivity(getContext());
                mBrightness = activity != null ? activity.getWindow().getAttributes().screenBrightness : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                // The library toggles the controller's visibility on a single tap only while the
                // video is in a playback state; this stub toggles it in any state.
                if (mControlWrapper != null) {
                    mControlWrapper.toggleShowState();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                // The library also requires a playback state before a double tap toggles play;
                // here a double tap while idle goes through ControlWrapper.togglePlay to
                // VideoView.start and begins preparing the video.
                if (!isLocked() && mControlWrapper != null) {
                    mControlWrapper.togglePlay();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || !slideAllowed()) {
                    return false;
                }
                float deltaX = e1.getX() - e2.getX();
                float deltaY = e1.getY() - e2.getY();
                if (mFirstTouch) {
                    mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY);
                    if (!mChangePosition) {
                        if (e2.getX() > getWidth() / 2f) {
                            mChangeVolume = true;
                        } else {
                            mChangeBrightness = true;
                        }
                    }
                    if (mChangePosition) {
                        mChangePosition = mCanChangePosition;
                    }
                    if (mChangePosition || mChangeBrightness || mChangeVolume) {
                        for (IControlComponent component : mControlComponents.keySet()) {
                            if (component instanceof IGestureComponent) {
                                ((IGestureComponent) component).onStartSlide();
                            }
                        }
                    }
                    mFirstTouch = false;
                }
                if (mChangePosition) {
                    slideToChangePosition(deltaX);
                } else if (mChangeBrightness) {
                    slideToChangeBrightness(deltaY);
                } else if (mChangeVolume) {
                    slideToChangeVolume(deltaY);
                }
                return true;
            }
        });
    }

    public void setCanChangePosition(boolean canChangePosition) {
        mCanChangePosition = canChangePosition;
    }

    private boolean slideAllowed() {
        return mInFullScreen && !isLocked() && mControlWrapper != null;
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        mInFullScreen = playerState == com.dueeeke.videoplayer.player.VideoView.PLAYER_FULL_SCREEN;
    }

    private void slideToChangePosition(float deltaX) {
        int width = getMeasuredWidth();
        int duration = (int) mControlWrapper.getDuration();
        int currentPosition = (int) mControlWrapper.getCurrentPosition();
        int position = (int) (-deltaX / width * 120000 + currentPosition);
        position = Math.max(0, Math.min(position, duration));
        for (IControlComponent component : mControlComponents.keySet()) {
            if (component instanceof IGestureComponent) {
                ((IGestureComponent) component).onPositionChange(position, currentPosition, duration);
            }
        }
        mSeekPosition = position;
    }

    private void slideToChangeBrightness(float deltaY) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (mBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            mBrightness = 0.5f;
        }
        float brightness = deltaY * 2 / getMeasuredHeight() + mBrightness;
        brightness = Math.max(0f, Math.min(brightness, 1f));
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
        int percent = (int) (brightness * 100);
        for (IControlComponent component : mControlComponents.keySet()) {
            if (component instanceof IGestureComponent) {
                ((IGestureComponent) component).onBrightnessChange(percent);
            }
        }
    }

    private void slideToChangeVolume(float deltaY) {
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float deltaV = deltaY * 2 / getMeasuredHeight() * streamMaxVolume;
        float index = Math.max(0, Math.min(mStreamVolume + deltaV, streamMaxVolume));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
        int percent = streamMaxVolume > 0 ? (int) (index / streamMaxVolume * 100) : 0;
        for (IControlComponent component : mControlComponents.keySet()) {
            if (component instanceof IGestureComponent) {
                ((IGestureComponent) component).onVolumeChange(percent);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mChangePosition || mChangeBrightness || mChangeVolume) {
                for (IControlComponent component : mControlComponents.keySet()) {
                    if (component instanceof IGestureComponent) {
                        ((IGestureComponent) component).onStopSlide();
                    }
                }
            }
            if (mSeekPosition >= 0 && mControlWrapper != null) {
                mControlWrapper.seekTo(mSeekPosition);
                mSeekPosition = -1;
            }
            mChangePosition = false;
            mChangeBrightness = false;
            mChangeVolume = false;
        }
        return handled || super.onTouchEvent(event);
    }
}
