/*
 * Plays a single video described by the serializable "VideoPlayInfo" intent extra, with prepare,
 * error, gesture, bottom-bar and optional title components. Playback is started only when the info
 * asks for full screen. Web URLs are then routed through the caching proxy, and any other value is
 * treated as a local file path. The playback position is saved under the raw video URL whenever
 * the player pauses, and restored from that key on start. initVideo has to run before the
 * full-screen branch, since it creates cacheServer and vodControlView.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyvalia.api.entity.online.VideoInfo;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.cache.ProxyVideoCacheManager;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.control.VodControlView;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;
import com.cyvalia.lesson.R;

/**
 * 教学视频
 */

public class TeachVideosActivity extends BaseActivity {

    private Context context;

    /**
     * Obtained in initVideo. getProxyUrl turns a remote URL into one served by the local caching
     * proxy.
     */
    private HttpProxyCacheServer cacheServer;

    //控件显示
    VideoView plvTeachVedio;
    CardView cardView;

    private VideoInfo videoInfo;

    private VodControlView vodControlView;

    /**
     * Reacts to only two playback states, completion and pause; every other state is ignored.
     */
    private final VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                case VideoView.STATE_PLAYBACK_COMPLETED:
                    // Completion is handled only in full screen. A non-empty module id with
                    // starNum 0 leaves full screen and hides cardView, keeping the activity open.
                    // A non-zero starNum, or an empty module id, closes it.
                    if (videoInfo.isFullScreen()) {
                        if (!TextUtils.isEmpty(videoInfo.getModuleId())) {
                            if (videoInfo.getStarNum() != 0) {
                                finish();
                            } else {
                                plvTeachVedio.stopFullScreen();
                                cardView.setVisibility(View.GONE);
                            }
                        } else {
                            finish();
                        }
                    }
                    break;
                case VideoView.STATE_PAUSED:
                    // Stores the position in milliseconds, cast to int, under the unmodified video
                    // URL. setData reads the same key, so a paused video resumes where it stopped.
                    SharedPrefStuUtils.getInstance(context).putInt(videoInfo.getVideoUrl(), (int) plvTeachVedio.getCurrentPosition());
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {

        }
    };


    @Override
    public int onBindLayout() {
        return R.layout.activity_teach_videos;
    }

    @Override
    public void initView() {
        context = this;

        plvTeachVedio = findViewById(R.id.plvTeachVedio);
        cardView = findViewById(R.id.cardView);
    }

    @Override
    public void initData() {
        setData();
    }

    private void setData() {
        // A missing extra shows a data-error toast, and no player is configured.
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("VideoPlayInfo");
        if (videoInfo == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }

        initVideo();

        if (videoInfo.isFullScreen()) {
            plvTeachVedio.startFullScreen();
            vodControlView.setOnlyFullScreen();

            String videoUrl = videoInfo.getVideoUrl();

            // Read with the URL before it is rewritten to a proxy or file URL, so the key matches
            // the one the pause handler writes.
            int positionIndex = SharedPrefStuUtils.getInstance(this).getInt(videoUrl, 0);

            if (TextUtils.isEmpty(videoUrl)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                return;
            }

            if (videoUrl.startsWith("http") | videoUrl.startsWith("https")) {
                videoUrl = cacheServer.getProxyUrl(videoUrl);
            } else {
                videoUrl = "file://" + videoUrl;
            }

            plvTeachVedio.setUrl(videoUrl);
            // A seek is ignored until the video is prepared, so the saved position is also handed
            // over before start; seeking after start covers a player that is already playing.
            plvTeachVedio.skipPositionWhenPlay(positionIndex);
            plvTeachVedio.start();
            plvTeachVedio.seekTo(positionIndex);

        }
    }

    private void initVideo() {
        cacheServer = ProxyVideoCacheManager.getProxy(context);

        ShandardVideoContralls shandardVideoContralls = new ShandardVideoContralls(this);
        PrepareView prepareView = new PrepareView(this);
        ErrorView errorView = new ErrorView(this);
        vodControlView = new VodControlView(this);
        vodControlView.setLrcBtnShowAndHide(false);
        vodControlView.setSeekBarNull(true);
        GestureView gestureView = new GestureView(this);

        shandardVideoContralls.addControlComponent(prepareView); //准备播放界面。
        shandardVideoContralls.addControlComponent(errorView); //出错时的界面
        shandardVideoContralls.addControlComponent(gestureView); //滑动控制视图
        shandardVideoContralls.addControlComponent(vodControlView); //底部的控制栏
        shandardVideoContralls.setCanChangePosition(true);

        // A video name adds a TitleView showing it. Without a name, the bottom bar is switched to
        // full-screen-only mode instead.
        if (!TextUtils.isEmpty(videoInfo.getVideoName())) {
            TitleView titleView = new TitleView(context);
            titleView.setTitle(videoInfo.getVideoName());
            shandardVideoContralls.addControlComponent(titleView);
        } else {
            vodControlView.setOnlyFullScreen();
        }

        // Listener and controller are attached here, before setData sets a URL and starts
        // playback, so the first state changes are already observed.
        plvTeachVedio.addOnStateChangeListener(mOnStateChangeListener);
        plvTeachVedio.setVideoController(shandardVideoContralls);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The field is null once onDestroyS has released the player, so these lifecycle calls must
        // check it.
        if (plvTeachVedio != null) {
            plvTeachVedio.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (plvTeachVedio != null) {
            // Pausing here raises STATE_PAUSED, which saves the current position.
            plvTeachVedio.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the player before the activity finishes. onDestroy calls onDestroyS again, but
        // the null check turns that second call into a no-op.
        onDestroyS();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyS();
    }


    /**
     * Idempotent: clearing the field after release means a repeated call does nothing.
     */
    private void onDestroyS() {
        if (null != plvTeachVedio) {
            plvTeachVedio.release();
            plvTeachVedio = null;
        }
    }
}
