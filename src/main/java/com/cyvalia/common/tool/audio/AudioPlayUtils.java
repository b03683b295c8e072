/*
 * Plays audio through a media player and passes player events on to optional listener interfaces.
 * Remote URLs are first turned into a local caching proxy URL. Each play method resets the player,
 * sets a source and starts asynchronous preparation; the prepared callback installed in the
 * constructor then starts playback and notifies the prepare listener. A timer started in the
 * constructor polls the player once a second on a background thread and sends duration and
 * position through a Handler to the playing listener. Once added to a lifecycle, it stops on pause
 * and releases the player and timer on destroy.
 */
package com.cyvalia.common.tool.audio;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.online.StoryChildList;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.cache.ProxyVideoCacheManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Name：AudioPlayUtils
 * Describe： 音频播放工具类
 */
public class AudioPlayUtils implements LifecycleObserver {

    /**
     *  播放器实例
     */
    private MyMediaPlayer mediaPlayer;

    /**
     * 播放列表
     */
    private List<TemplateOutList> list;

    /**
     *  当前播放的音频实体，如 audioUrl等
     */
    private TemplateOutList audioInfo;

    private Context context;

    /**
     *  媒体播放 代理缓存服务
     */
    private HttpProxyCacheServer cacheServer;

    /**
     * Created once by showAudioProgress in the constructor and cancelled in DeleteClass; nothing
     * recreates it, so after DeleteClass no more progress callbacks arrive.
     */
    private Timer timer;

    /**
     * 将定时器取得的播放进度转发给 playingListener
     */
    private Handler handler = new Handler(){
        // The no-argument Handler binds to the looper of the thread that builds this object, so
        // listener calls run on that thread rather than on the timer thread.
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled; arg1 carries the duration and arg2 the position, both as
            // read from the player.
            switch (msg.what){
                case 0:{
                    int duration = msg.arg1;
                    int current = msg.arg2;
                    if (playingListener != null){
                        playingListener.AudioPlayOnPlaying(duration, current);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Must run on a thread with a Looper, because the handler field is built during field
     * initialization with the no-argument Handler constructor; polling starts here, before any
     * audio is set.
     */
    public AudioPlayUtils(Context context, List<TemplateOutList> list) {
        this.context = context;
        cacheServer = ProxyVideoCacheManager.getProxy(context);
        this.list = list;
        mediaPlayer = new MyMediaPlayer();
        // Playback starts here rather than in the play methods: they only call prepareAsync, and
        // this callback calls start once preparation finishes, then notifies the prepare listener.
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
            if (prepareListener != null){
                prepareListener.AudioPlayOnPrepare();
            }
        });
        /**
         * 播放完成 监听
         */
        mediaPlayer.setOnCompletionListener(player -> {
            if (completionListener != null){
                completionListener.AudioPlayOnCompletion();
            }
        });
        // Returning true reports the error as handled; none of this class's listeners is called
        // for player errors.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> true);
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (bufferingUpdateListener != null){
                bufferingUpdateListener.AudioOnBufferingUpdate(percent);
            }
        });
        showAudioProgress();
    }
    /**
     * @param position 播放音频列表List<TemplateOutList>的第position个Item
     */
    public void PlayAudio(int position){
        // A null list or null entry shows a toast and leaves the player untouched; a position
        // outside the list throws IndexOutOfBoundsException from list.get.
        if (list == null){
            ToastUtil.showToast("播放数据出错，请退出后重试！");
            return;
        }
        audioInfo = list.get(position);
        if (audioInfo == null){
            ToastUtil.showToast("播放数据出错，请退出后重试！");
            return;
        }
        if (mediaPlayer == null){
            mediaPlayer = new MyMediaPlayer();
        }
        try {
            // reset returns the player to idle so a new source can be set even while other audio
            // plays; if setDataSource throws, the stack trace is printed and the player stays
            // idle.
            mediaPlayer.reset();
            /**
             *  添加媒体播放 代理缓存服务
             */
            String proxyUrl = cacheServer.getProxyUrl(audioInfo.getAudioUrl());
            // The proxy URL points at the local cache server, which downloads and stores the audio
            // while the player reads from it.
            mediaPlayer.setDataSource(proxyUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放 StoryChildList 中的音频
     * @param item
     */
    public void PlayAudio(StoryChildList item){
        // Same flow as the position-based overload, but the source comes straight from the given
        // item and audioInfo is left as it was.
        if (item == null){
            ToastUtil.showToast("播放数据出错，请退出后重试！");
            return;
        }
        if (mediaPlayer == null){
            mediaPlayer = new MyMediaPlayer();
        }
        try {
            mediaPlayer.reset();
            /*
              添加媒体播放 代理缓存服务
             */
            String proxyUrl = cacheServer.getProxyUrl(item.getAudioUrl());
            mediaPlayer.setDataSource(proxyUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过代理缓存服务播放指定地址的音频
     * @param audioUrl
     */
    public void playAudio(String audioUrl){
        // Rejects null or empty URLs with a toast before touching the player.
        if (TextUtils.isEmpty(audioUrl)){
            ToastUtil.showToast("播放数据出错，请退出后重试！");
            return;
        }
        if (mediaPlayer == null){
            mediaPlayer = new MyMediaPlayer();
        }
        try {
            mediaPlayer.reset();
            /*
              添加媒体播放 代理缓存服务
             */
            String proxyUrl = cacheServer.getProxyUrl(audioUrl);
            mediaPlayer.setDataSource(proxyUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param audioUrl
     * @param isFile 为 true 时直接播放该路径，不经过代理缓存服务
     */
    public void playAudio(String audioUrl,boolean isFile){
        if (TextUtils.isEmpty(audioUrl)){
            ToastUtil.showToast("播放数据出错，请退出后重试！");
            return;
        }
        if (mediaPlayer == null){
            mediaPlayer = new MyMediaPlayer();
        }
        try {
            mediaPlayer.reset();
            // isFile true gives the path straight to the player; false takes the same proxied
            // route as playAudio(String).
            if (!isFile) {
                /**
                 * 添加媒体播放 代理缓存服务
                 */
                String proxyUrl = cacheServer.getProxyUrl(audioUrl);
                mediaPlayer.setDataSource(proxyUrl);
            }else {
                mediaPlayer.setDataSource(audioUrl);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放/暂停 切换
     */
    public void PlayOrPause(){
        // Toggles on the player's own state; the listener receives the new state, true after start
        // and false after pause.
        if (mediaPlayer == null)return;
        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            if (playorpasueListener != null){
                playorpasueListener.AudioPlayOnPlayOrPause(false);
            }
        }else {
            mediaPlayer.start();

            if (playorpasueListener != null){
                playorpasueListener.AudioPlayOnPlayOrPause(true);
            }
        }
    }

    /**
     * 停止
     */
    public void stop(){
        if (mediaPlayer == null)return;
        // Unlike setMediaPlayStop, this stops whatever the state and always tells the play/pause
        // listener false; the player then needs a new prepare, which each play method does.
        mediaPlayer.stop();
        if (playorpasueListener != null){
            playorpasueListener.AudioPlayOnPlayOrPause(false);
        }
    }
    /**
     * 停止
     */
    public void setMediaPlayStop(){
        if (mediaPlayer == null)return;
        // Stops only while playing and reports nothing to listeners.
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    /**
     * 切换播放进度
     * @param progress 播放位置
     */
    public void setProgressTo(int progress){
        mediaPlayer.seekTo(progress);
    }

    /**
     * Each listener field holds one callback; calling a setter again replaces it, and setting null
     * silences that event.
     */
    private AudioPlayCompletionListener completionListener;
    public void setOnAudioPlayCompletion(AudioPlayCompletionListener listener){
        completionListener = listener;
    }

    private AudioPlayPrepareListener prepareListener;
    public void setOnAudioPlayPrepare(AudioPlayPrepareListener listener){
        prepareListener = listener;
    }
    private AudioPlayPlayOrPauseListener playorpasueListener;
    public void setOnAudioPlayPlayorPasue(AudioPlayPlayOrPauseListener pasueListener){
        playorpasueListener = pasueListener;
    }
    private AudioPlayPlayingListener playingListener;
    public void setOnAudioPlayPlaying(AudioPlayPlayingListener listener){
        playingListener = listener;
    }

    private AudioOnBufferingUpdateListener bufferingUpdateListener;
    public void setBufferingUpdateListener(AudioOnBufferingUpdateListener listener){
        bufferingUpdateListener = listener;
    }


    /**
     * 获取当前播放进度
     * @return
     */
    public int getCurrent(){
        if (mediaPlayer == null)return 0;
        // Returns 0 whenever the player is not playing, so a paused player reports 0 rather than
        // where it paused.
        if (mediaPlayer.isPlaying()){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取播放总时长
     * @return
     */
    public int getTotal(){
        if (mediaPlayer != null){
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 每秒读取一次播放进度，并通过 handler 发送到主线程
     */
    private void showAudioProgress() {
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the isPlaying check means a paused or stopped
                // player sends nothing.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int duration = mediaPlayer.getDuration();
                    int current = mediaPlayer.getCurrentPosition();
                    LogUtil.i("AudioPlayUtils", current+"");
                    // A position equal to the duration is skipped. Example: duration 180000 and
                    // position 45000 post arg1 180000 and arg2 45000.
                    if (current != duration) {
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = duration;
                        message.arg2 = current;
                        handler.sendMessage(message);
                    }
                }

            }
        };
        // First run immediately, then every 1000 ms for as long as the timer lives.
        timer.schedule(task,0, 1000);
    }
    
    /**
     * reset before release puts the player into idle first; nulling the field makes later play
     * calls build a new player, and cancelling the timer ends the polling thread.
     */
    public void DeleteClass(){
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns true only when the speed was applied, on API 23 (M) or higher with no exception;
     * older devices, or any exception while reading or setting the params, give false.
     */
    public  boolean setPlaySpeed(float speed) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * 获取音频时长，传过来一个播放路径
     * @param filePath
     * @return
     */
    public long getAudioDuration(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            ToastUtil.showToast("播放数据出错，请退出后重试！");
            return 0;
        }
        if (mediaPlayer == null){
            mediaPlayer = new MyMediaPlayer();
        }
        try {
            // This reset and the one after measuring discard whatever the shared player was
            // playing.
            mediaPlayer.reset();
            /*
              添加媒体播放 代理缓存服务
             */
            String proxyUrl = cacheServer.getProxyUrl(filePath);
            // The blocking prepare that follows makes the caller wait while the proxied source
            // loads.
            mediaPlayer.setDataSource(proxyUrl);
            // Only a prepared player knows the duration.
            mediaPlayer.prepare();
        }catch (IOException e){
            e.printStackTrace();
        }
        long duration = mediaPlayer.getDuration();
        // Back to idle: reset drops the prepared event, so the listener set in the constructor
        // does not start playback of the file that was only measured.
        mediaPlayer.reset();
        return duration;
    }

    /**
     * Runs on ON_PAUSE of the observed lifecycle; stop also tells the play/pause listener false.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        stop();
    }

    /**
     * Ties the player and the timer to the owner's lifetime.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        DeleteClass();
    }


    //抽出播放完成事件
    public interface AudioPlayCompletionListener{
        /**
         * Raised from the player's completion callback.
         */
        void AudioPlayOnCompletion();
    }

    //抽出播放Prepare事件
    public interface AudioPlayPrepareListener{
        void AudioPlayOnPrepare();
    }
    //抽出播放/暂停切换事件
    public interface AudioPlayPlayOrPauseListener{
        /**
         * isPlaying is the state after the toggle or stop.
         */
        void AudioPlayOnPlayOrPause(boolean isPlaying);
    }
    public interface AudioPlayPlayingListener{
        /**
         * dump is the duration and curr the position, delivered on the handler's thread about once
         * a second.
         */
        void AudioPlayOnPlaying(int dump,int curr);
    }
    public interface AudioOnBufferingUpdateListener{
        /**
         * pascent is the buffered percentage passed through from the player.
         */
        void AudioOnBufferingUpdate(int pascent);
    }

}
