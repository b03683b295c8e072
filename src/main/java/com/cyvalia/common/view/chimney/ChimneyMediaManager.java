/*
 * Plays the game's sounds. Fixed asset clips play on two local MediaPlayers, one for the
 * background and one for effects. Network audio plays through AudioPlayCommon, and its progress
 * drives a round progress bar. Once network audio is prepared, a main-thread Handler polls the
 * position and reposts itself while playback continues; on completion the bar is set to 100.
 * release stops and frees the players, destroys the audio helper and clears pending messages,
 * after which local sound calls return early because the players are null.
 */
package com.cyvalia.common.view.chimney;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;

import java.io.IOException;

public class ChimneyMediaManager {

    MediaPlayer audioPlayer;
    MediaPlayer audioInternetPlayer;
    MediaPlayer bgPlayer;
    private final String soundStart = "gameflip_audio_start.mp3";
    private final String soundBg = "gameflip_audio_bg.mp3";
    private final String soundResult = "gameflip_audio_result.mp3";
    private final String soundCorrect = "gameflip_audio_correct.mp3";
    private final String soundWrong = "gameflip_audio_wrong.mp3";
    Context context;
    private GameCommon common;
    private AudioPlayCommon audioPlayCommon;
    XCRoundProgressBar roundProgress;
    private int PROGRESS_CIRCLE = 1;
    private int progre = 0;
    private Handler nHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Polling continues only while the helper reports playing. Once it stops, no repost
            // happens and the loop ends.
            if (msg.what == PROGRESS_CIRCLE) {
                if (audioPlayCommon == null) {
                    return;
                }
                if (audioPlayCommon.isMediaPlaying()) {
                    int currentposition = audioPlayCommon.getMediaCurrentTime();
                    int duration = audioPlayCommon.getMediaDurationTime();
                    // Integer percent plus one: for example, position 2500 of duration 10000 gives
                    // 2500*100/10000 + 1 = 26.
                    progre = currentposition * 100 / duration + 1;
                    roundProgress.setProgress(progre);
                    // Reposts after 1 ms, so the bar updates about as often as the main looper
                    // allows.
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                }
            }

        }
    };


    public ChimneyMediaManager(Context context, XCRoundProgressBar roundProgress) {

        common = new GameCommon(context, lelCommonRequest.getInstance());
        audioPlayCommon = new AudioPlayCommon(context);
        this.context = context;
        audioPlayer = new MediaPlayer();
        audioInternetPlayer = new MediaPlayer();
        bgPlayer = new MediaPlayer();
        this.roundProgress = roundProgress;

    }

    public   void playBg() {
        playAudio(soundBg, bgPlayer);
    }

    public   void playStartSound() {
        playAudio(soundStart, audioPlayer);
    }

    public   void playCorrectSound() {
        playAudio(soundCorrect, audioPlayer);
    }

    public void playWrongSound() {
        playAudio(soundWrong, audioPlayer);
    }

    public void playResultSound() {
        playAudio(soundResult, audioPlayer);
    }

    /**
     * 播放网络语音
     *
     * @param audiopath 音频地址
     */
    public void playAudio(String audiopath) {
        playAudioInternet(audiopath);
    }


    /**
     * 释放资源
     */
    public void release() {

        if (bgPlayer != null) {
            if (bgPlayer.isPlaying()) {
                bgPlayer.stop();
            }
            bgPlayer.release();
            bgPlayer = null;
        }
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
        if (audioInternetPlayer != null) {
            audioInternetPlayer.release();
            audioInternetPlayer = null;
        }
        audioPlayCommon.DestroyUtils();
        // Drops any queued progress poll, so the Handler stops touching the progress bar after
        // release.
        nHandler.removeCallbacksAndMessages(null);

    }


    /**
     * 播放本地音频
     *
     * @param s  assets中的音频文件名
     * @param mp 用于播放的播放器
     */
    private void playAudio(String s, MediaPlayer mp) {

        if (mp == null) {
            return;
        }

        try {
            // Stop and reset return the player to the idle state that setDataSource requires; any
            // clip still playing on this player is cut off.
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            AssetFileDescriptor afd = context.getAssets().openFd(s);
            // Offset and length pick this asset's bytes out of the file that the descriptor refers
            // to.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous, so the calling thread waits while the clip loads.
            mp.prepare();
            mp.setLooping(false);
            mp.start();
            mp.setVolume(0.2f, 0.2f);
        } catch (IOException e) {
            // A missing asset or bad data only prints a stack trace, and the sound is skipped.
            e.printStackTrace();
        }
    }


    //停止播放音频
    public void stopPlayAudio() {
        audioPlayCommon.setMediaPlayStopAnyWay();
    }


    /**
     * 播放网络音频
     *
     * @param audioPath 音频地址
     */
    private void playAudioInternet(String audioPath) {
        audioPlayCommon.PlayMedia(audioPath, false);
        // A new listener is set on each call, replacing the previous one. Its prepared callback
        // starts the progress polling, and its completion callback fills the bar.
        audioPlayCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                roundProgress.setProgress(100);
            }

            @Override
            public void setPlayOnPrepared() {
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
    }


}
