/*
 * Plays either an asset file or a remote source through one reusable player and reports to two
 * optional listeners. PlayMedia resets the player and loads the source: assets are prepared
 * synchronously, remote sources asynchronously, and playback is started in the prepared listener,
 * which then notifies AudioPlayInterface; completion is forwarded there too.
 * AudioPlayInterfaceComm receives the play or pause state set by setPlayOrPause. The player is
 * released on ON_DESTROY or DestroyUtils, and the next PlayMedia rebuilds it along with its
 * listeners.
 */
package com.cyvalia.common.tool.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.IOException;

/**
 * 播放远程或者本地音频文件（统一）
 */
public class AudioPlayCommon implements LifecycleObserver {

    private Context context;
    /**
     * Null after DestroyUtils; getMediaTotalTime, getMediaCurrentTime, getMediaDurationTime and
     * setPlayOrPause use it without a null check, so they need a live player.
     */
    private MyMediaPlayer mediaPlayer;
    /**
     * Set by PlayMedia only after the source was accepted without an IOException.
     */
    public String recentPlayUrl;
    /**
     * anInterface receives prepared and completion events, while ancInter receives play state from
     * setPlayOrPause; either may be null.
     */
    private AudioPlayInterface anInterface;
    private AudioPlayInterfaceComm ancInter;

    public AudioPlayCommon(Context context) {
        this.context = context;
        this.mediaPlayer = new MyMediaPlayer();      //初始化播放器
        setListeners();
    }

    //监听音频准备完成和播放完毕事件
    private void setListeners() {
        // The listeners are attached to one player instance, so PlayMedia installs them again
        // whenever it creates a new player.
        mediaPlayer.setOnPreparedListener(mp -> {
            // Playback starts only once preparation completes, and the listener is told after
            // start.
            mediaPlayer.start();
            if (anInterface != null) {
                anInterface.setPlayOnPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (anInterface != null) {
                anInterface.setPlayOnCompletion();
            }
        });
    }

    /**
     * When isLocation is true, audioUrl is treated as an asset path; otherwise it is passed
     * straight to setDataSource. After an IOException the player stays reset and recentPlayUrl
     * keeps its previous value.
     */
    public void PlayMedia(final String audioUrl, boolean isLocation) {
        if (mediaPlayer == null) {
            mediaPlayer = new MyMediaPlayer();
            setListeners();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        try {
            if (isLocation) {
                //播放本地音频
                AssetFileDescriptor afd = context.getAssets().openFd(audioUrl);
                // The finally block closes the descriptor even when setDataSource throws.
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
                mediaPlayer.prepare();
            } else {
                //* 播放网络音频
                mediaPlayer.setDataSource(audioUrl);
                // prepareAsync returns immediately; start and the listener call come later, from
                // the prepared callback.
                mediaPlayer.prepareAsync();
            }
            recentPlayUrl = audioUrl;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取当前媒体的总时间（如果获取时间不对需要在onPrepared()后调用）
     */
    public int getMediaTotalTime() {
        return mediaPlayer.getDuration();
    }

    /**
     * 判断是否正在播放
     */
    public boolean isMediaPlaying() {
        if (mediaPlayer == null) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    /**
     * 调系统声音大小到时候设置音量
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }


    /**
     * 获取当前播放时间
     */
    public int getMediaCurrentTime() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 获取当前媒体的播放总时间
     */
    public int getMediaDurationTime() {
        return mediaPlayer.getDuration();
    }

    /**
     * 播放暂停事件
     */
    public void setPlayOrPause() {

        // Toggle: a playing player is paused and false is reported; otherwise start is called and
        // true is reported. The report is skipped when no AudioPlayInterfaceComm is set.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (ancInter == null) {
                return;
            }
            ancInter.setAudioPlayIsPlay(false);
        } else {
            mediaPlayer.start();
            if (ancInter == null) {
                return;
            }
            ancInter.setAudioPlayIsPlay(true);
        }
    }

    /**
     * 音频播放拖动调进度
     *
     * @param currentTime 时间
     */
    public void seekTo(int currentTime) {
        if (mediaPlayer == null) {
            return;
        } else {
            // SEEK_CLOSEST (API 26+) moves to the exact time, for example seekTo(30000) gives 30
            // s, rather than to a nearby sync point; older versions use the default seek.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(currentTime, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(currentTime);
            }
        }
    }


    /**
     * 设置音频播放的监听器
     */
    public void setOnAudioPlayInterface(AudioPlayInterface onAudioPlayInterface) {
        this.anInterface = onAudioPlayInterface;
    }


    public interface AudioPlayInterfaceComm {
        void setAudioPlayIsPlay(boolean state);
    }

    /**
     * Overloaded on listener type: this one receives play and pause state, the other receives
     * prepared and completion events.
     */
    public void setOnAudioPlayInterface(AudioPlayInterfaceComm ancInter) {
        this.ancInter = ancInter;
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
     * 直接停止
     */
    public void setMediaPlayStopAnyWay() {
        if (mediaPlayer == null) {
            return;
        }
        // stop is called without checking isPlaying, so a paused player is stopped as well.
        mediaPlayer.stop();
    }


    /**
     * 重置播放器
     */
    public void setMediaPlayRest() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.reset();
    }


    /**
     * 释放资源
     */
    public void DestroyUtils() {
        if (mediaPlayer == null) {
            return;
        }
        // Nulling the field makes the next PlayMedia rebuild the player and reattach its
        // listeners.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Only destroy is observed; pause and resume are not handled in this class.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        DestroyUtils();
    }

}
