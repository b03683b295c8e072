/*
 * Plays one asset sound through a reusable player, by default looping at the volumes in leftVolume
 * and rightVolume. Each PlayAudio overload stops any current playback, resets the player, loads
 * the named file from the app's assets and prepares it synchronously before starting. As a
 * lifecycle observer it stops on pause, replays recentPlayUrl on resume if a caller has set it,
 * and releases the player on destroy. PlayAudio rebuilds the player when it has been released.
 */
package com.cyvalia.common.tool.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cyvalia.common.util.ToastUtil;

import java.io.IOException;

/**
 * 后台音频播放（通共）
 */
public class AudioPlayBackground implements LifecycleObserver {

    private Context context;
    /**
     * Shared by all overloads; null after DeleteMediaPlayer until the next PlayAudio call.
     */
    private MyMediaPlayer mediaPlayer;
    /**
     * Asset path replayed by onResume; no method here writes it, so callers must set it for a
     * replay to happen.
     */
    public String recentPlayUrl;

    /**
     * Volume pair used by the one-argument PlayAudio, including the replay on resume; each channel
     * defaults to 0.5F.
     */
    public float leftVolume = 0.5F;
    public float rightVolume = 0.5F;

    public AudioPlayBackground(Context context) {
        this.context = context;
        this.mediaPlayer = new MyMediaPlayer();      //初始化播放器
        //监听音频准备完成和播放完毕事件
        mediaPlayer.setOnPreparedListener(mp -> {

        });
        mediaPlayer.setOnCompletionListener(mp -> {

        });
    }


    /**
     * audioUrl is an asset path opened with AssetManager.openFd, not a network URL; an asset that
     * openFd cannot open ends in the IOException branch and shows the toast.
     */
    public void PlayAudio(final String audioUrl) {

        try {
            //播放音频
            if (mediaPlayer == null) {
                mediaPlayer = new MyMediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to idle, so a new data source is accepted whatever the
            // player was doing before.
            mediaPlayer.reset();
            AssetFileDescriptor afd = context.getAssets().openFd(audioUrl);
            // The descriptor's offset and length select this asset inside the package file; afd is
            // closed once the source is set.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare blocks the caller until the player is ready, so start can follow at once
            // without a prepared callback.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (IOException e) {
            ToastUtil.showToast("播放器初始化失败， 请稍后重试！");
            e.printStackTrace();
        }
    }


    /**
     * 实际播放音频
     */
    public void PlayAudio(final String audioUrl, float leftVolume, float rightVolume) {

        // Same sequence as the one-argument overload, but the volume comes from the arguments and
        // leftVolume and rightVolume are left unchanged.
        try {
            //播放音频
            if (mediaPlayer == null) {
                mediaPlayer = new MyMediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            AssetFileDescriptor afd = context.getAssets().openFd(audioUrl);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (IOException e) {
            ToastUtil.showToast("播放器初始化失败， 请稍后重试！");
            e.printStackTrace();
        }
    }


    /**
     * 实际播放音频(是否启用点击音效)
     */
    public void PlayAudio(final String audioUrl, boolean isClick) {

        // Neither setLooping nor setVolume is called here, unlike the other overloads.
        try {
            //播放音频
            if (mediaPlayer == null) {
                mediaPlayer = new MyMediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            AssetFileDescriptor afd = context.getAssets().openFd(audioUrl);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            ToastUtil.showToast("播放器初始化失败， 请稍后重试！");
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void setMediaPlayStop() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }


    /**
     * 删除播放器
     */
    public void DeleteMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        // After release the player cannot be reused; nulling the field lets the null checks in
        // PlayAudio build a fresh one.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * These hooks fire only after this object is added to a Lifecycle with addObserver.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        DeleteMediaPlayer();
    }

    /**
     * This stops rather than pauses, so the replay in onResume restarts the sound from the
     * beginning.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        setMediaPlayStop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (recentPlayUrl != null) {
            PlayAudio(recentPlayUrl);
        }
    }
}
