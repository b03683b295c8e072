/*
 * Listens for the system volume-changed broadcast and passes the current music-stream volume to a
 * listener. registerReceiver and unregisterReceiver form a pair on the same stored context:
 * registering again while a receiver exists does nothing, and unregistering clears the receiver so
 * a later register works again. The listener can be set or replaced at any time, because the
 * receiver reads the field on each broadcast.
 */
package com.cyvalia.common.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 监听媒体音量（STREAM_MUSIC）的变化，把当前音量回调给界面
 */
public class VolumeChangeObserver {

    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeChangeListener {
        /**
         * @param volume 当前媒体音量（0 ~ 最大音量）
         */
        void onVolumeChanged(int volume);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private VolumeChangeListener mVolumeChangeListener;
    private BroadcastReceiver mVolumeReceiver;

    public VolumeChangeObserver(Context context) {
        mContext = context;
        // The AudioManager comes from the application context, while mContext is kept as given and
        // is the one used to register and unregister the receiver.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolumeChangeListener(VolumeChangeListener listener) {
        mVolumeChangeListener = listener;
    }

    public void registerReceiver() {
        if (mVolumeReceiver != null) {
            return;
        }
        mVolumeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast arrives for every stream. A missing stream-type extra reads as -1,
                // never equals STREAM_MUSIC and is dropped. The volume is read fresh from
                // AudioManager rather than from the intent.
                if (VOLUME_CHANGED_ACTION.equals(intent.getAction())
                        && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC
                        && mVolumeChangeListener != null) {
                    mVolumeChangeListener.onVolumeChanged(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        };
        mContext.registerReceiver(mVolumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    public void unregisterReceiver() {
        if (mVolumeReceiver != null) {
            mContext.unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver = null;
        }
    }
}
