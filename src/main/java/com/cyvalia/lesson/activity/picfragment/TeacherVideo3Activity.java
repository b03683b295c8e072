/*
 * Plays a list of videos one after another, showing lyrics in a LrcVideoView and highlighting the
 * current entry in a side list. The list comes from queryTemplateOut when present, otherwise from
 * queryDataOut's page data. initData builds the player controls (setVideoInfo) before loading the
 * data (setData), because playback needs the proxy and control views. Each video's position is
 * saved under its URL on pause and reset to 0 on completion. The current index is restored when
 * the page opens and saved in onDestroy. After the last video ends, playback wraps to the first.
 * Volume changes are observed and passed to the bottom control bar.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videoplayer.player.VideoView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.tool.VolumeChangeObserver;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.cache.ProxyVideoCacheManager;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.control.VodControlView4;
import com.cyvalia.common.view.videoview.LifeExoVideoView;
import com.cyvalia.common.view.videoview.LrcVideoView;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.TeachVedio3Adapter;

import java.util.Arrays;
import java.util.List;

/**
 * 教学视频3
 */

public class TeacherVideo3Activity extends BaseUploadActivity implements VolumeChangeObserver.VolumeChangeListener {
    //控件ID
    ImageView ivTeachVedio3Back;
    TextView tvTeachVedio3Name;
    RecyclerView rvTeachVedio3List;
    ImageView ivTeachVedio3Img;
    /**
     * Registered as a lifecycle observer in initView, so it receives this activity's lifecycle
     * events.
     */
    LifeExoVideoView plvTeachVedio3;
    CardView cvCPlvTeachVedio3;


    private Context context;

    private HttpProxyCacheServer cacheServer;

    private TeachVedio3Adapter adapter;

    private VolumeChangeObserver mVolumeChangeObserver;

    private List<TemplateOutList> outList;

    private LrcVideoView lrcVideoView;

    private VodControlView4 vodControlView;


    /**
     * Index into outList of the video being played. It changes on completion and on item taps, and
     * is saved and restored under the "TeacherVideo_" key.
     */
    private int playIndex;

    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            Log.i(TAG, "onPlayStateChanged: " + playState);
            switch (playState) {
                // The finished video's saved position is reset to 0, so it replays from the start.
                // The index then advances with wraparound: with 3 items, index 2 goes to 0 and
                // index 1 goes to 2.
                case VideoView.STATE_PLAYBACK_COMPLETED:
                    if (outList != null) {
                        SharedPrefStuUtils.getInstance(context).putInt(outList.get(playIndex).getVideoUrl(), 0);
                        plvTeachVedio3.release();
                        if (playIndex == outList.size() - 1) {
                            playIndex = 0;
                        } else {
                            playIndex++;
                        }
                        playVedio();
                    }
                    break;
                case VideoView.STATE_PAUSED:
                    // Saves the position under the unmodified URL; playVedio reads that key before
                    // proxying.
                    SharedPrefStuUtils.getInstance(context).putInt(outList.get(playIndex).getVideoUrl(), (int) plvTeachVedio3.getCurrentPosition());
                    break;
                case VideoView.STATE_PREPARED:
                    // The lyric button is shown only when the current item has a lyric URL. Once
                    // playback is prepared, the lyrics are bound to the player and the list
                    // highlight is refreshed.
                    vodControlView.setLrcBtnShowAndHide(!TextUtils.isEmpty(outList.get(playIndex).getLyricUrl()));
                    UpLoadLearnByTyple(4, 0);
                    lrcVideoView.setLrcSub(plvTeachVedio3, outList.get(playIndex).getLyricUrl());
                    ChangeListUi();
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {

        }
    };

    @Override
    public int onBindLayout() {
        return R.layout.activity_teacher_video3;
    }

    @Override
    public void initView() {
        context = this;
        // Hides the system bars for immersive full-screen playback.
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();

        ivTeachVedio3Back = findViewById(R.id.ivTeachVedio3Back);
        tvTeachVedio3Name = findViewById(R.id.tvTeachVedio3Name);
        rvTeachVedio3List = findViewById(R.id.rvTeachVedio3List);
        ivTeachVedio3Img = findViewById(R.id.ivTeachVedio3Img);
        plvTeachVedio3 = findViewById(R.id.plvTeachVedio3);
        cvCPlvTeachVedio3 = findViewById(R.id.cvCPlvTeachVedio3);

        setListener();


        getLifecycle().addObserver(plvTeachVedio3);
    }

    @Override
    public void initData() {
        // Must come first: it creates cacheServer, the control bar and the lyric view that
        // playVedio and the state listener use.
        setVideoInfo();
        setData();

    }

    private void setListener() {
        ivTeachVedio3Back.setOnClickListener(v -> finish());
    }

    private void setData() {
        // With neither source, setData does nothing, so no list or playback appears.
        if (queryTemplateOut == null && queryDataOut == null) {
            return;
        }
        // The template source wins when both are present; queryDataOut is read only in the else
        // branch.
        if (queryTemplateOut != null) {
            outList = queryTemplateOut.getList();
            if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
                tvTeachVedio3Name.setText(queryTemplateOut.getQueryTempTitle());
            }

            // A status of 2 sends a read report. A book type of 1 or 3 sends one through the
            // separate check further down, independently of this status check.
            if (queryTemplateOut.getStaus() == 2) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }

            if (queryTemplateOut.getBook() != null) {
                String ipUrl = queryTemplateOut.getBook().getIpUrl();
                if (!TextUtils.isEmpty(ipUrl)) {
                    if (ipUrl.contains(".gif") | ipUrl.contains(".GIF")) {
                        Glide.with(context).asGif().load(ipUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivTeachVedio3Img);
                    } else {
                        Glide.with(context).load(ipUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivTeachVedio3Img);
                    }

                    ivTeachVedio3Img.setVisibility(View.VISIBLE);

                    // When the tip image is shown, the list's height is set to the dp_160
                    // dimension.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvTeachVedio3List.getLayoutParams();
                    layoutParams.height = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_160);
                }
            }

        } else if (queryDataOut != null) {
            outList = queryDataOut.getPageOut().getData();
        }

        // A null list shows a data-error toast and stops before the adapter or playback is set up.
        if (outList == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }

        if (queryTemplateOut != null) {
            List<Integer> learnType = Arrays.asList(
                    1,
                    3
            );
            if (learnType.contains(queryTemplateOut.getBookType())) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }
        }
        setAdapter();

        // The last index is restored from a key of the form
        // "TeacherVideo_<bookId>_<unitId>_<moduleCode>", e.g. "TeacherVideo_12_3_M1" (a book's module
        // page hands no unit: its module id stands in), and defaults to 0.
        playIndex = SharedPrefStuUtils.getInstance(context).getInt("TeacherVideo_"
                + book.getBookId() + "_" + (queryTemplateOut != null ? queryTemplateOut.getUnitId() : queryDataOut.getModuleId()) + "_" + modeCode, 0);

        // Starts playback at the restored index, or at 0 when nothing was saved.
        playVedio();
    }


    private void setAdapter() {

        if (adapter == null) {
            // The adapter receives outList itself, so the flags ChangeListUi sets on its items are
            // the ones the adapter sees.
            adapter = new TeachVedio3Adapter(R.layout.teachvedio3_item, outList, context);
            rvTeachVedio3List.setLayoutManager(new LinearLayoutManager(context));
            rvTeachVedio3List.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter, view, position) -> {
                // A tap switches to that item. The playing video is released first, and the tapped
                // video resumes from its own saved position.
                playIndex = position;

                if (plvTeachVedio3.isPlaying()) {
                    plvTeachVedio3.release();
                }

                playVedio();
            });
        } else {
            adapter.setNewData(outList);
        }
    }


    private void playVedio() {
        // An empty or missing list closes the activity.
        if (outList == null || outList.size() == 0) {
            finish();
        }

        // A restored index beyond the list is not played. For example, a saved index of 5 with 3
        // items returns here without starting anything.
        if (playIndex > outList.size() - 1) {
            return;
        }

        String vedioUrl = outList.get(playIndex).getVideoUrl();
        if (!TextUtils.isEmpty(vedioUrl)) {

            // Looked up with the raw URL, matching the key the pause and completion handlers
            // write.
            int positionIndex = SharedPrefStuUtils.getInstance(this).getInt(vedioUrl, 0);

            // Every non-empty URL goes through the caching proxy here; there is no local-file
            // branch.
            vedioUrl = cacheServer.getProxyUrl(vedioUrl);

            plvTeachVedio3.setUrl(vedioUrl);
            plvTeachVedio3.skipPositionWhenPlay(positionIndex);
            plvTeachVedio3.start();

            plvTeachVedio3.seekTo(positionIndex);

            if (vodControlView != null) {
                vodControlView.setTimesClickTag(3);
            }
        }
    }

    private void setVideoInfo() {
        cacheServer = ProxyVideoCacheManager.getProxy(context);

        ShandardVideoContralls shandardVideoContralls = new ShandardVideoContralls(this);
        PrepareView prepareView = new PrepareView(this);
        ErrorView errorView = new ErrorView(this);
        vodControlView = new VodControlView4(this);
        lrcVideoView = new LrcVideoView(this);
        vodControlView.setLrcView(lrcVideoView);
        GestureView gestureView = new GestureView(this);
        shandardVideoContralls.addControlComponent(prepareView); //准备播放界面。
        shandardVideoContralls.addControlComponent(errorView); //出错时的界面
        shandardVideoContralls.addControlComponent(vodControlView); //底部的控制栏
        shandardVideoContralls.addControlComponent(lrcVideoView);//歌词
        shandardVideoContralls.addControlComponent(gestureView); //滑动控制视图
        shandardVideoContralls.setCanChangePosition(true);

        plvTeachVedio3.addOnStateChangeListener(mOnStateChangeListener);
        plvTeachVedio3.setVideoController(shandardVideoContralls);

        // Registered here and unregistered in onDestroyS.
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
    }


    /**
     * Marks only the current item with setPlayEarTrain(true) and the rest false. It then refreshes
     * the existing adapter through setAdapter's setNewData branch and scrolls the current item
     * into view.
     */
    private void ChangeListUi() {
        if (outList != null) {
            for (int i = 0; i < outList.size(); i++) {
                outList.get(i).setPlayEarTrain(playIndex == i ? true : false);
            }
            setAdapter();
            rvTeachVedio3List.scrollToPosition(playIndex);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Forwards each observed volume value to the control bar's volume progress.
        vodControlView.setVocieProgress(volume);
    }


    private void onDestroyS() {
        // Writes playIndex under the same key that setData restores from. The write is skipped
        // when neither data source was set.
        if (queryTemplateOut != null || queryDataOut != null)
        SharedPrefStuUtils.getInstance(context).putInt("TeacherVideo_"
                + book.getBookId() + "_" + (queryTemplateOut != null ? queryTemplateOut.getUnitId() : queryDataOut.getModuleId()) + "_" + modeCode, playIndex);

        if (null != mVolumeChangeObserver) {
            mVolumeChangeObserver.unregisterReceiver();
        }

        // Releases the lyric view built in setVideoInfo.
        lrcVideoView.destory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyS();
    }

    @Override
    public float getSizeInDp() {
        // A fixed 700, paired with isBaseOnWidth returning true.
        return 700f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
