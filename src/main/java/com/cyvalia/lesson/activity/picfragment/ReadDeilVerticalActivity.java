/*
 * Shows a book's pages one half-page at a time as cropped bitmaps, overlays tappable hot-spot
 * views computed from each voice entry's rect string, and plays a tapped hot spot's audio through
 * the VideoView while timed lyric lines are highlighted character by character. initData reads the
 * page list and paths from the Intent and builds the first page; initView waits for layout, then
 * initAni builds the overlay. A follow-read panel collects the current half's review texts into
 * reViewList, plays reference audio with a MediaPlayer, records and scores speech through
 * OralUtil, and shows star results. Scored recordings can be uploaded and shared. Two handlers
 * carry all timing: nHandler polls video progress, and mHandler drives the recording countdown,
 * the audio progress rings and the lyric highlighting.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dueeeke.videoplayer.player.VideoView;
import com.facebook.stetho.common.LogUtil;
import com.nineoldandroids.view.ViewHelper;
import com.cyvalia.api.entity.book.DataInfo;
import com.cyvalia.api.entity.book.DataInfoBitmap;
import com.cyvalia.api.entity.book.ReViewInfo;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.VideoInfo;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.api.entity.share.ShareMedia;
import com.cyvalia.api.entity.share.ShareMediaInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.tool.share.OnLineShareUtils;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.CacheBean;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.destureview.GestureViewManager;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.lrc.LrcView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.rating.RatingBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadDeilVerticalActivity extends BaseLoadingActivity {
    /**
     * Set on pause and on resume; PAGE_CHANGE reads it to schedule only the unplayed part of an
     * interrupted line, and UPDATE_LYRC clears it on its next tick.
     */
    private boolean isFromPause = false;//判断是否是点击停止后进行播放
    /**
     * Index into dataInfoS; only previewPage and nextPage change it, and they keep it within
     * 0..size-1.
     */
    private int position = 0;//第几页
    private Animator anim;
    /**
     * Next lyric line PAGE_CHANGE will load; it is advanced right after that line is scheduled.
     */
    private int lyrcLine = 0;
    /**
     * Number of characters of the current lyric line highlighted so far; UPDATE_LYRC raises it one
     * per tick up to endIndex.
     */
    private int currentIndex = 0;
    /**
     * True once PAGE_CHANGE has advanced lyrcLine, so resuming playback can step back one line and
     * redraw the interrupted line instead of skipping it.
     */
    private boolean hasAddLine = false;
    /**
     * Message codes for nHandler; while the video plays, each one re-posts itself so polling
     * continues.
     */
    private int PROGRESS_CIRCLE = 1;
    private int FLLOW_PROGRESS_CIRCLE = 2;
    private int CON_PROGRESS_CIRCLE = 4;
    private List<Integer> mTimeList;
    private List<String> mWords;
    private AudioPlayCommon common;
    private RelativeLayout aniView;
    private String audioUrl;
    private String audioPath;
    private String lyrPath;
    private RelativeLayout imgEquRl;
    private DataInfo dataInfo;
    private ReViewInfo out;
    private String photoPath, recoedLocalName, recoedLocalPath;
    private String zipPath, wordEng;
    private IWXAPI api;
    private RectEntity rectEntity;
    /**
     * Hot-spot rectangles of the current page in voice order, so index z matches
     * getVoices().get(z); check() relies on this pairing.
     */
    private List<RectEntity> rectEntities;
    /**
     * Size of the page bitmap after fit-scaling into photoView, set by initContentImg and again by
     * rectDoo.
     */
    private int imgWR;
    private int imgHR;
    private int indexW;
    private int indexH;
    private int imgW;
    private int imgH;
    private int ivW;
    private int ivH;
    /**
     * Pages passed in the Intent; each entry is one half of a spread, and even indices are marked
     * as left halves.
     */
    private List<DataInfoBitmap> dataInfoS;
    private MediaPlayer mediaPlayer;
    /**
     * isFocueRecord makes the OralUtil callbacks ignore start and result events; playRecord clears
     * it, while destroyRecord and the end of the playback ring set it. isClickVoice picks which
     * progress ring START_PLAY_AUDIO fills. isCircle is set when a hot spot is tapped and gates
     * the play button and lyric setup.
     */
    private boolean isFocueRecord, isClickVoice, isCircle;
    /**
     * timeTotal is the duration in ms of the audio last prepared in mediaPlayer; it also sizes the
     * recording countdown and is passed to OralUtil. positionFllow indexes reViewList.
     */
    private int timeTotal, positionFllow;
    private List<ReViewInfo> reViewList;
    /**
     * 0 at start, 1 after a successful upload, 2 once the page or a score changes after that
     * upload; the share button uploads again only in state 2 and otherwise reuses shareInfoBack.
     */
    private int isChangeRecoce;
    private UploadLearn uploadLearn;
    private int videoPosition;
    private String lyrcText;
    private Integer lyrcTime;
    private Context context;
    private ReadDetailData detailData;
    private OralUtil oralUtil;
    /**
     * Percent of the video played, plus one.
     */
    private int progre = 0;
    private RelativeLayout oldAniView;

    private Handler nHandler = new Handler(Looper.getMainLooper()) {
        //使用handler处理器 处理定时器事件
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (vvV.isPlaying()) {
                    int currentPosition = (int) vvV.getCurrentPosition();
                    int duration = (int) vvV.getDuration();
                    // Integer division truncates before the +1, e.g. 3000 ms into a 12000 ms clip
                    // gives 100*3000/12000 + 1 = 26.
                    progre = 100 * currentPosition / duration + 1;
                    exoProgress.setProgress((progre));
                    exoProgress.setVisibility(View.VISIBLE);
                    // Re-posting after 1 ms keeps polling until isPlaying turns false or
                    // reSetProCom removes the message.
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                }
            } else if (msg.what == FLLOW_PROGRESS_CIRCLE) {
                if (vvV.isPlaying()) {
                    int currentPosition = (int) vvV.getCurrentPosition();
                    int duration = (int) vvV.getDuration();
                    // Same percentage as above, but the follow mode does not update exoProgress.
                    progre = 100 * currentPosition / duration + 1;
                    nHandler.sendEmptyMessageDelayed(FLLOW_PROGRESS_CIRCLE, 1);
                }
            } else if (msg.what == CON_PROGRESS_CIRCLE) {
                if (vvV.isPlaying()) {
                    int currentPosition = (int) vvV.getCurrentPosition();
                    int duration = (int) vvV.getDuration();
                    progre = 100 * currentPosition / duration + 1;
                    nHandler.sendEmptyMessageDelayed(CON_PROGRESS_CIRCLE, 1);
                }
            }
        }
    };
    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureViewManager bind;
    /**
     * progress is the elapsed ms of the recording countdown; playAudioPro is the elapsed ms of the
     * playback ring. Both advance 50 per tick.
     */
    private int progress = 0, playAudioPro = 0;
    /**
     * Message codes for mHandler; UPDATE_LYRC and PAGE_CHANGE work as a pair, one per character
     * and one per line.
     */
    private static final int START_RECORD_TIME = 0, START_PLAY_AUDIO = 1, UPDATE_LYRC = 5, PAGE_CHANGE = 6;
    /**
     * Voice index of the last tapped hot spot. Each page rebuild resets it to -1, so the play
     * button does nothing until a hot spot is tapped.
     */
    private int pageIndex = -1;
    /**
     * For type "7" hot spots, each tap flips this between showing the page's second background and
     * its normal one.
     */
    private boolean isClose = true;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START_RECORD_TIME://显示录音倒计时
                    // The countdown window is the audio length plus 4000 ms, e.g. timeTotal 2000
                    // gives 6000 ms, and progress 3000 shows 50%. When the window runs out, the
                    // recording is completed automatically.
                    conProgress.setProgress((progress * 100) / (timeTotal + 4 * 1000));
                    if (progress < timeTotal + 4 * 1000) {
                        mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 50);
                    } else {
                        mHandler.removeMessages(START_RECORD_TIME);
                        CompleteRecord();
                        progress = 0;
                    }
                    progress = progress + 50;
                    break;
                case START_PLAY_AUDIO://进度条
                    // This local shadows the progress field; e.g. playAudioPro 1000 of timeTotal
                    // 4000 gives 25.
                    int progress = 100 * playAudioPro / timeTotal;
                    if (isClickVoice)
                        rpFRProgressPlayVoice.setProgress(progress);
                    else
                        rpFRProgressPlayRecord.setProgress(progress);
                    if (playAudioPro < timeTotal) {
                        mHandler.sendEmptyMessageDelayed(START_PLAY_AUDIO, 50);
                        playAudioPro = playAudioPro + 50;
                        LogUtil.e("teacherword_TAG", "进度：" + progress + "=== 总进度：" + timeTotal);
                    } else {
                        mHandler.removeMessages(START_PLAY_AUDIO);
                        // End of the ring marks playback finished; any OralUtil event arriving
                        // before playRecord clears the flag is ignored.
                        isFocueRecord = true;
                        playAudioPro = 0;
                        if (isClickVoice)
                            rpFRProgressPlayVoice.setProgress(0);
                        else
                            rpFRProgressPlayRecord.setProgress(0);
                    }
                    break;
                // Highlights one more character of lyrcText per tick. The interval lyrcTime /
                // endIndex spreads the line over its duration, e.g. 2000 ms over 20 characters
                // ticks every 100 ms.
                case UPDATE_LYRC://歌词
                    lrcView.setText("" + lyrcText);
                    lrcView.setVisibility(View.VISIBLE);
                    lrcView.updateSpanPosition(startIndex, endIndex, currentIndex);
                    // The next tick is posted before the bounds check; the else branch removes it
                    // again once the line is fully highlighted.
                    mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, lyrcTime / endIndex);
                    if (currentIndex < endIndex) {
                        if (isFromPause)
                            isFromPause = false;
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                        lrcView.updateSpanPosition(startIndex, endIndex, endIndex);
                        mHandler.removeMessages(UPDATE_LYRC);
                        // The fully highlighted line stays visible for half a second before it is
                        // cleared.
                        new Handler().postDelayed(() -> lrcView.setText(""), 500);
                    }
                    break;

                case PAGE_CHANGE:
                    // Loads line lyrcLine, schedules the next PAGE_CHANGE after this line's time,
                    // and starts UPDATE_LYRC for it; a line runs only while lines remain.
                    if (lyrcLine < mTimeList.size()) {
                        lyrcText = mWords.get(lyrcLine).trim();
                        lyrcTime = mTimeList.get(lyrcLine);
                        LogUtil.e("PAGE_CHANGE", "" + lyrcLine);
                        // For an empty line endIndex takes the time value, so the UPDATE_LYRC
                        // interval becomes lyrcTime / lyrcTime = 1 ms.
                        if (TextUtils.isEmpty(lyrcText)) {
                            endIndex = lyrcTime;
                        } else {
                            endIndex = lyrcText.length();
                        }
                        if (isFromPause) {
                            // Resume case: only the unhighlighted share of the line's time is
                            // waited, e.g. endIndex 20, currentIndex 5 and lyrcTime 2000 give
                            // 15/20 * 2000 = 1500 ms. currentIndex is kept, so highlighting
                            // continues where it stopped.
                            float iPage = endIndex - currentIndex;
                            float pageScale = iPage / (float) endIndex;
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, (int) (pageScale * lyrcTime));
                        } else {
                            // A fresh line restarts highlighting from its first character.
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, lyrcTime);
                            currentIndex = 0;
                        }
                        lyrcLine++;
                        hasAddLine = true;
                        mHandler.sendEmptyMessage(UPDATE_LYRC);
                    } else {
                        // All lines shown: stop line paging and clear the lyric view.
                        mHandler.removeMessages(PAGE_CHANGE);
                        hasAddLine = false;
                        lrcView.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index passed to play(); the prepared and completed callbacks branch on it. Every play call
     * here passes -1, and before the first call it is 0.
     */
    private int mIndex;
    /**
     * Bounds of the highlighted span in lrcView; startIndex stays 0 here, so the span always grows
     * from the line start.
     */
    private int startIndex = 0, endIndex = 0;
    ImageView ivBack;
    TextView tvFllowRecordNum;
    TextView tvRecordingText;
    TextView tvScore;
    RoundPro exoProgress;
    TextView tvFllowRecordContent;
    TextView tvGameCommonShowWC;
    ImageView ivExtOrTry;
    RelativeLayout rlFllowRecord;
    ImageView playOri;
    ImageView ivPreviewPage;
    ImageView ivFRPlayRecord;
    ImageView ivNextPage;
    ImageView photoView;
    ImageView ivFllowRecordPrevious;
    ImageView ivFRPlayContent;
    ImageView ivFRRecord;
    VideoView vvV;
    RelativeLayout rlCommonShowWechartBg;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;
    View rlFllowRecordCoNotId;
    ImageView ivStopRecord;
    RoundPro rpFRProgressPlayVoice;
    RoundPro rpFRProgressPlayRecord;
    RelativeLayout rlResult;
    LrcView lrcView;
    private ShareInfoBack shareInfoBack;
    ImageView ivFRNext;
    RelativeLayout svContent;
    ImageView ivCloseFllowRecord;
    RelativeLayout rlScale;
    RelativeLayout rlTop;
    RelativeLayout rlRecording;
    RatingBar rbStarResult;
    XCRoundProgressBar xcpRWpreciseProgress;
    XCRoundProgressBar xcpRWfluentProgress;
    XCRoundProgressBar xcpRWcompProgress;
    VoiceLineView line2;
    LinearLayout llRWfluentShare;

    ImageView ivFllow;
    VoiceLineView line1;
    XCRoundProgressBar conProgress;
    private OnLineShareUtils utils;

    @Override
    public int onBindLayout() {
        return R.layout.activity_detail_vertical;
    }

    /**
     * Binds views and attaches pinch/drag handling to svContent and rlScale; a swipe reported as
     * "LEFT" goes back a page, and any other direction goes forward. initData must run before
     * setClick, because setClick registers listeners on the MediaPlayer that initData creates.
     */
    @Override
    public void initView() {
        context = this;
        vvV = findViewById(R.id.vvV);
        ivPreviewPage = findViewById(R.id.ivPreviewPage);
        ivNextPage = findViewById(R.id.ivNextPage);
        ivFllow = findViewById(R.id.ivFllow);

        rlTop = findViewById(R.id.rlTop);
        photoView = findViewById(R.id.photoView);
        ivBack = findViewById(R.id.ivBack);
        rlScale = findViewById(R.id.rlScale);
        ivCloseFllowRecord = findViewById(R.id.ivCloseFllowRecord);
        tvFllowRecordNum = findViewById(R.id.tvFllowRecordNum);
        tvFllowRecordContent = findViewById(R.id.tvFllowRecordContent);
        ivFllowRecordPrevious = findViewById(R.id.ivFllowRecordPrevious);
        rpFRProgressPlayVoice = findViewById(R.id.rpFRProgressPlayVoice);
        ivFRPlayContent = findViewById(R.id.ivFRPlayContent);
        ivFRPlayRecord = findViewById(R.id.ivFRPlayRecord);
        rpFRProgressPlayRecord = findViewById(R.id.rpFRProgressPlayRecord);
        ivFRRecord = findViewById(R.id.ivFRRecord);
        ivFRNext = findViewById(R.id.ivFRNext);
        rlFllowRecord = findViewById(R.id.rlFllowRecord);
        tvRecordingText = findViewById(R.id.tvRecordingText);
        line1 = findViewById(R.id.line1);
        ivStopRecord = findViewById(R.id.ivStopRecord);
        conProgress = findViewById(R.id.conProgress);
        line2 = findViewById(R.id.line2);
        rlRecording = findViewById(R.id.rlRecording);
        tvScore = findViewById(R.id.tvScore);
        rbStarResult = findViewById(R.id.rbStarResult);
        ivExtOrTry = findViewById(R.id.ivExtOrTry);
        xcpRWpreciseProgress = findViewById(R.id.xcpRWpreciseProgress);
        xcpRWfluentProgress = findViewById(R.id.xcpRWfluentProgress);
        xcpRWcompProgress = findViewById(R.id.xcpRWcompProgress);
        rlResult = findViewById(R.id.rlResult);

        playOri = findViewById(R.id.playOri);
        svContent = findViewById(R.id.svContent);
        exoProgress = findViewById(R.id.exoProgress);
        lrcView = findViewById(R.id.lrcView);
        llRWfluentShare = findViewById(R.id.llRWfluentShare);
        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
        rlFllowRecordCoNotId = findViewById(R.id.rlFllowRecordCoNotId);
        oralUtil = OralUtil.getInstance(context);
        //图片缩放事件的初始化
        bind = GestureViewManager.bind(this, svContent, rlScale);
        bind.setMoveLeftOrRight(string -> {
            if (string.equals("LEFT")) {
                previewPage();
            } else {
                nextPage();
            }
        });
        bind.setFullGroup(true);

        initData();
        setClick();
        // Screens with a width-to-height ratio below 1.5 (e.g. 1280x1024 gives 1.25) get the
        // shorter follow-read panel.
        if (WindowUtil.getRealWindowWidth(context) / (float) WindowUtil.getRealWindowHeight(context) < 1.5f) {
            rlFllowRecordCoNotId.getLayoutParams().height = (int) (getResources().getDimension(com.cyvalia.common.R.dimen.dp_350));
        } else {
            rlFllowRecordCoNotId.getLayoutParams().height = (int) (getResources().getDimension(com.cyvalia.common.R.dimen.dp_495));
        }
    }

    private void setClick() {
        ivBack.setOnClickListener(view -> finish());
        ivNextPage.setOnClickListener(view -> {
            nextPage();
        });
        ivPreviewPage.setOnClickListener(view -> {
            previewPage();
        });
        // Play/pause for the tapped hot spot; pageIndex -1 means nothing has been tapped on this
        // page. Resuming restarts the video, progress polling and lyrics, and steps lyrcLine back
        // one line if PAGE_CHANGE already advanced it, so the paused line is reloaded.
        playOri.setOnClickListener(view -> clickAudioPermissions(() -> {
            if (pageIndex == -1) return;
            if (isCircle) {
                //判断是否在播放,如果在播放则停止，否则继续播放
                if (vvV.isPlaying()) {
                    pausePlay();
                } else {
                    vvV.start();
                    playOri.setImageResource(R.mipmap.play_ori_on);
                    nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                    isFromPause = true;
                    if (hasAddLine) {
                        lyrcLine--;
                        hasAddLine = false;
                    }
                    initPlayLyrc();
                }
            }
        }));
        // Enters follow-read mode: stops the video and its follow polling, then builds the review
        // list for the current half starting from its first entry.
        ivFllow.setOnClickListener(view -> clickAudioPermissions(() -> {
            vvV.release();
            completionDoo(mIndex);
            positionFllow = 0;
            getReViewStr(dataInfo);
        }));

        // Closing the panel also stops any recording in progress and the reference audio.
        ivCloseFllowRecord.setOnClickListener(view -> {
            rlFllowRecord.setVisibility(View.GONE);
            resetProgress();
            destroyRecord();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        });
        ivFllowRecordPrevious.setOnClickListener(view -> prevFllowPage());

        ivFRNext.setOnClickListener(view -> nextFllowPage());

        // Replays the reference audio for the current entry through mediaPlayer with asynchronous
        // prepare, and abandons any recording in progress.
        ivFRPlayContent.setOnClickListener(view -> clickAudioPermissions(() -> {
            resetProgress();
            isClickVoice = true;
            playContent(audioUrl, false);
            //关闭录音播放
            destroyRecord();
        }));

        // Starts a new spoken attempt: stops the reference audio, then playRecord records and
        // scores it through OralUtil.
        ivFRPlayRecord.setOnClickListener(view -> clickAudioPermissions(() -> {
            resetProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            playRecord();
        }));

        // Plays back the learner's saved recording for this entry, or asks for a recording first
        // when none exists.
        ivFRRecord.setOnClickListener(view -> clickAudioPermissions(() -> {
            resetProgress();

            isClickVoice = false;
            //关闭录音播放
            destroyRecord();
            if (TextUtils.isEmpty(out.getLocalRecord()))
                ToastLepUtils.showShort(context, getString(R.string.msg_please_complete_record));
            else
                playContent(out.getLocalRecord(), true);
        }));
        ivStopRecord.setOnClickListener(view -> CompleteRecord());


        rlResult.setOnClickListener(view -> rlResult.setVisibility(View.GONE));


        // Reference and recorded audio both start here once prepared; the duration becomes
        // timeTotal and the playback ring starts ticking.
        mediaPlayer.setOnPreparedListener(mp -> {
            timeTotal = mp.getDuration();
            if (mediaPlayer != null)
                mediaPlayer.start();
            mHandler.sendEmptyMessage(START_PLAY_AUDIO);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
        });

        // Maps VideoView states: a pause from the player runs the same pause path as the button,
        // prepared starts progress and lyrics, and completion resets the hot spot and progress.
        vvV.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    //PAUSED：暂停了
                    case VideoView.STATE_PAUSED:
                        pausePlay();
                        break;
                    //PREPARED：准备好后，准备开始
                    case VideoView.STATE_PREPARED:
                        prePareDoo(mIndex);
                        break;
                    //PLAYBACK_COMPLETED：播放完成
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        // The finished hot spot goes back to the idle ring background.
                        if (oldAniView != null) {
                            oldAniView.setBackgroundResource(com.cyvalia.common.R.drawable.click_ring);
                        }
                        vvV.release();
                        completionDoo(mIndex);
                        break;
                }
            }
        });

        // Share entry point. The button is disabled here, and each later path re-enables it: an
        // error, a cancelled dialog, a finished upload, or closing the share sheet. An existing
        // upload is reused unless the state changed after it (isChangeRecoce 2).
        llRWfluentShare.setOnClickListener(view -> {
            if (detailData == null) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                return;
            }
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            llRWfluentShare.setEnabled(false);
            if (shareInfoBack != null) {
                if (isChangeRecoce == 2) {
                    ShareRecord();
                } else {
                    ShowImformationUtils();
                }
            } else {
                ShareRecord();
            }
        });
        // Builds a share card from the upload result and the first review entry's score and text,
        // then opens the common share screen with type 6.
        llCommonShowshareFriend.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            llRWfluentShare.setEnabled(true);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo infoUrl = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 6);
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(), infoUrl.getShareCode(), String.valueOf(reViewList.get(0).getScore()), 0, 0, 0, "", reViewList.get(0).getReViewStr());
            ARouter.getInstance().build("/common/ShareActivity").withInt("type", 6).withSerializable("bean", bean).navigation();
        });
        llCommonShowshareAll.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            llRWfluentShare.setEnabled(true);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo infoUrl = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 6);
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(), infoUrl.getShareCode(), String.valueOf(reViewList.get(0).getScore()), 0, 0, 0, "", reViewList.get(0).getReViewStr());
            // Same card as above, sent with isFriend false.
            ARouter.getInstance().build("/common/ShareActivity").withInt("type", 6).withSerializable("bean", bean).withBoolean("isFriend", false).navigation();
        });
        llCommonShowshareFb.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            llRWfluentShare.setEnabled(true);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            // This option hands the upload result and the learner's share name to OnLineShareUtils
            // instead of the share screen.
            utils.ShareInfomation(shareInfoBack, CacheBean.shareName(pUserInfo), getString(R.string.read_deil_vertical_share_title), 6);
        });
        tvGameCommonShowWC.setOnClickListener(view -> {
                    llRWfluentShare.setEnabled(true);
                    rlCommonShowWechartBg.setVisibility(View.GONE);
                }
        );


    }

    /**
     * Pausing the video ends nHandler polling on its own, because isPlaying turns false; lyric
     * messages must be removed explicitly, and isFromPause lets them resume mid-line later.
     */
    private void pausePlay() {
        vvV.pause();
        isFromPause = true;
        playOri.setImageResource(R.mipmap.play_ori_off);
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
    }

    /**
     * Resets zoom to 1 and stops the video, clearing progress or lyric state through completionDoo
     * for the current mIndex.
     */
    private void restoreView() {
        ViewHelper.setScaleX(rlScale, 1);
        ViewHelper.setScaleY(rlScale, 1);
        bind.setScale(1);
        vvV.release();
        completionDoo(mIndex);

    }

    private void getReViewStr(DataInfo dataInfo) {
        reViewList.clear();
        if (dataInfo.getVoices() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_follow_read_page));
            return;
        }
        recoedLocalName = dataInfo.getBgName();
        int i = recoedLocalName.lastIndexOf("@");
        recoedLocalName = recoedLocalName.substring(0, i);
        for (int z = 0; z < dataInfo.getVoices().size(); z++) {
            String review = dataInfo.getVoices().get(z).getReview();
            if (TextUtils.isEmpty(review)) continue;
            // check() indexes rectEntities by voice index, so initAni must already have built one
            // rect per voice.
            if (check(z)) {
                ReViewInfo reViewInfo = new ReViewInfo();
                reViewInfo.setReViewStr(dataInfo.getVoices().get(z).getReview());
                reViewInfo.setVoiceName(zipPath + dataInfo.getVoices().get(z).getVoiceName());
                reViewInfo.setBgName(dataInfo.getBgName());
                reViewInfo.setPlayStatu(false);
                if (!TextUtils.isEmpty(dataInfo.getVoices().get(z).getReview())) {
                    reViewList.add(reViewInfo);
                }
            }

        }
        String s = recoedLocalPath + "/" + recoedLocalName;
        // Each entry's recording is expected at <folder>/record_files/<review text>_ise.mp3;
        // entries whose path is in the found list get it as their local recording.
        List<String> files = StringTUtils.fileFind(s, "record_files");
        for (int x = 0; x < reViewList.size(); x++) {
            String localRecord = s + "/record_files/" + reViewList.get(x).getReViewStr() + "_ise.mp3";
            if (files.contains(localRecord)) {
                reViewList.get(x).setLocalRecord(localRecord);
            }
        }

        // Opens the panel at positionFllow, which the caller has just reset to 0.
        if (reViewList.size() > 0)
            getData(positionFllow);
        else
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_follow_read_page));

    }

    /**
     * A voice belongs to the shown half when its rect's side equals the page's side, i.e. both
     * left or both right.
     */
    private boolean check(int z) {
        boolean beLeftBean = rectEntities.get(z).isBeLeft();
        boolean left = dataInfoS.get(position).isLeft();
        if (!beLeftBean && !left) {
            return true;
        } else if (beLeftBean && left) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moving to another page makes an earlier upload stale (1 becomes 2); the page is rebuilt
     * after the reveal animation.
     */
    private void previewPage() {
        if (position > 0) {
            if (isChangeRecoce == 1)
                isChangeRecoce = 2;
            position = position - 1;
            showAni(-1);

        }
    }

    private void nextPage() {
        if (position < dataInfoS.size() - 1) {
            if (isChangeRecoce == 1)
                isChangeRecoce = 2;
            position = position + 1;
            showAni(1);

        }
    }

    /**
     * Circular reveal whose radius shrinks from twice hypot(cx, cy) down to 0, so the clip starts
     * larger than the content; e.g. cx 540, cy 960 gives a start radius of about 2203. Forward
     * turns centre the circle at x 0, backward turns at 2*cx.
     */
    private void showAni(int tag) {
        // 翻页的圆形揭示动画
        if (Build.VERSION.SDK_INT >= 21) {
            //获取位置
            int[] location = new int[2];
            svContent.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            // 获取中心点
            int cx = x + svContent.getWidth() / 2;
            int cy = y + svContent.getHeight() / 2;
            // 获取开始半径
            double startR = Math.hypot(cx, cy);
            if (tag > 0) {
                anim = ViewAnimationUtils.createCircularReveal(svContent, 0, cy, (float) (2 * startR), 0);
            } else {
                anim = ViewAnimationUtils.createCircularReveal(svContent, 2 * cx, cy, (float) (2 * startR), 0);
            }
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(600).start();
            // The listener is added right after start(); the animation runs on the UI thread, so
            // onAnimationEnd still reaches it and rebuilds the page.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    initView(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            initView(0);
        }
    }

    /**
     * Reads the page list, unzip path, book data and zip name from the Intent. The MediaPlayer and
     * helpers are created before the early return, so setClick can attach listeners even when no
     * pages arrived.
     */
    @Override
    public void initData() {
        dataInfoS = new ArrayList<>();
        zipPath = getIntent().getStringExtra("path");
        isChangeRecoce = 0;
        reViewList = new ArrayList<>();
        dataInfoS = (List<DataInfoBitmap>) getIntent().getSerializableExtra("dataInfoS");
        detailData = (ReadDetailData) getIntent().getSerializableExtra("ReadDetailVerDataChild");
        String zipName = getIntent().getStringExtra("zipFileNameData");
        recoedLocalPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + zipName + "/recordPaths";
        mediaPlayer = new MediaPlayer();
        uploadLearn = new UploadLearn(null, context);
        common = new AudioPlayCommon(context);
        if (dataInfoS == null || TextUtils.isEmpty(zipPath) || dataInfoS.size() <= 0)
            return;
        for (int i = 0; i < dataInfoS.size(); i++) {
            // Even indices show the left half of their bitmap and odd ones the right, e.g. indices
            // 0 and 2 are left and 1 is right.
            dataInfoS.get(i).setLeft(i % 2 == 0 ? true : false);
        }
        initView(0);
    }


    /**
     * 裁取左页或右页
     */
    private Bitmap getBitmap(String bitmapPath, boolean isLeft) {
        // ARGB_4444 stores 2 bytes per pixel instead of 4, which halves the memory of the full
        // decode before AppUtils.imageHalfCrop keeps one half.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444; // 默认是Bitmap.Config.ARGB_8888
        Bitmap decodeFile = android.graphics.BitmapFactory.decodeFile(bitmapPath, options);
        //decodeFile 是完整的图片, bitmapHalfCrop 是一半的图片
        Bitmap bitmapHalfCrop = AppUtils.imageHalfCrop(decodeFile, isLeft);
        return bitmapHalfCrop;
    }

    /**
     * Rebuilds the current page: clears the old overlay and rects, decodes the half bitmap, and
     * defers initAni to a layout pass, because photoView's size is known only after layout. The
     * listener removes itself, so later layouts do not rebuild the overlay again.
     */
    private void initView(int tag) {
        pageIndex = -1;
        restoreView();
        if (imgEquRl != null)
            imgEquRl.removeAllViews();
        if (rectEntities != null && rectEntities.size() > 0)
            rectEntities.clear();
        dataInfo = dataInfoS.get(position).getDataInfo();
        photoPath = dataInfoS.get(position).getBitmapPath();
        Bitmap bitmapHalfCrop = getBitmap(dataInfoS.get(position).getBitmapPath(), dataInfoS.get(position).isLeft());
        imgW = bitmapHalfCrop.getWidth();
        imgH = bitmapHalfCrop.getHeight();
        photoView.setImageBitmap(bitmapHalfCrop);
        photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivW = photoView.getWidth();
                ivH = photoView.getHeight();
                initAni();
                photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The fit scale is computed first because rectDoo needs imgWR. Rects are built in voice order,
     * and the overlay container is sized to the scaled image and centred horizontally.
     */
    private void initAni() {
        rectEntities = new ArrayList<>();
        initContentImg();
        if (dataInfo.getVoices() != null) {
            for (int i = 0; i < dataInfo.getVoices().size(); i++) {
                String rect = dataInfo.getVoices().get(i).getRect();
                if (TextUtils.isEmpty(rect)) return;
                rectEntity = rectDoo(rect);
                rectEntities.add(rectEntity);
            }
        }

        imgEquRl = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWR, imgHR);
        LogUtil.e("imgWR, imgHR", imgWR + "--" + imgHR);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgEquRl.setLayoutParams(params);


        for (int z = 0; z < rectEntities.size(); z++) {
            RectEntity rectEntityTemp = rectEntities.get(z);
            aniView = new RelativeLayout(this);
            // rectDoo stores the scaled width in right and the scaled height in bottom, so these
            // act as the view's size, while left/top act as its position.
            RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(rectEntityTemp.getRight(), rectEntityTemp.getBottom());
            aniView.setLayoutParams(prams);
            float v = rectEntityTemp.getLeft() > 0 ? rectEntityTemp.getLeft() : 0;
            aniView.setX(v);
            aniView.setX(rectEntityTemp.getLeft());
            aniView.setY(rectEntityTemp.getTop());
            aniView.setGravity(RelativeLayout.CENTER_IN_PARENT);
            // 标签格式：页码&&热区序号
            String tagStr = position + "&&" + z;
            aniView.setTag(tagStr);
            aniView.setOnClickListener(view -> {
                String tag = (String) view.getTag();
                if (oldAniView != null) {
                    oldAniView.setBackgroundResource(com.cyvalia.common.R.drawable.click_ring);
                }
                view.setBackgroundResource(com.cyvalia.common.R.drawable.click_playing);
                oldAniView = (RelativeLayout) view;
                // Tag "3&&1" gives page i = 3 and voice j = 1; the tag is read at tap time, so it
                // keeps the page the view was built for.
                int i = Integer.parseInt(tag.substring(0, tag.indexOf("&&")));
                int j = Integer.parseInt(tag.substring(tag.indexOf("&&") + 2));
                pageIndex = j;
                audioPath = zipPath + "/" + dataInfoS.get(i).getDataInfo().getVoices().get(j).getVoiceName();
                lyrPath = zipPath + "/" + dataInfoS.get(i).getDataInfo().getVoices().get(j).getLyr();
                isCircle = true;
                // Voice type decides the action: "6" opens TeachVideosActivity with the file, "7"
                // swaps the background and plays, and anything else just plays in place.
                switch (dataInfoS.get(i).getDataInfo().getVoices().get(j).getType()) {
                    case "6":
                        UploadLearnRead(4);
                        vvV.release();
                        completionDoo(mIndex);
                        Intent intent = new Intent(context, TeachVideosActivity.class);
                        VideoInfo videoInfo = new VideoInfo(audioPath);
                        intent.putExtra("VideoPlayInfo", videoInfo);
                        startActivity(intent);
                        break;
                    case "7":
                        UploadLearnRead(4);
                        // Rebuilding the page first resets the overlay and pageIndex, then the
                        // second background replaces the freshly decoded image; the next tap
                        // restores the normal background.
                        if (isClose) {
                            initView(-1);
                            photoPath = zipPath + "/" + dataInfo.getSecondBgName();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_4444; // 默认是Bitmap.Config.ARGB_8888
                            Bitmap res = getBitmap(photoPath, dataInfoS.get(position).isLeft());
                            if (res != null)
                                photoView.setImageBitmap(res);
                            else
                                ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_error_get_local_img));
                        } else {
                            photoPath = zipPath + "/" + dataInfo.getBgName();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_4444; // 默认是Bitmap.Config.ARGB_8888
                            Bitmap res = getBitmap(photoPath, dataInfoS.get(position).isLeft());
                            if (res != null)
                                photoView.setImageBitmap(res);
                            else
                                ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_error_get_local_img));
                        }
                        isClose = !isClose;
                        play(audioPath, -1);
                        break;
                    default:
                        play(audioPath, -1);
                        UploadLearnRead(4);
                }
            });
            // Hot spots from the other half stay GONE, so only the shown half's spots can be
            // tapped.
            if (rectEntityTemp.isBeLeft() == dataInfoS.get(position).isLeft()) {
                aniView.setVisibility(View.VISIBLE);
            } else
                aniView.setVisibility(View.GONE);
            aniView.setBackgroundResource(com.cyvalia.common.R.drawable.click_ring);
            imgEquRl.addView(aniView);
        }

        // Added to rlScale so the hot spots zoom and move together with the image.
        rlScale.addView(imgEquRl);

    }

    /**
     * Audio goes through the VideoView from a local file URL; preparation then triggers
     * prePareDoo. An empty path shows a toast but still tries to play.
     */
    private void play(String audioPath, int index) {
        mIndex = index;
        if (TextUtils.isEmpty(audioPath))
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_no_resource_file));
        vvV.release();
        vvV.setUrl("file://" + audioPath);
        vvV.start();
    }

    /**
     * index 0 or more stops follow polling, -1 stops normal progress and lyrics, and -2 and -3 do
     * nothing here.
     */
    private void completionDoo(int index) {
        if (index > -1) {
            reSetFllPro();
        } else if (index == -2) {

        } else if (index == -3) {

        } else if (index == -1) {
            reSetProCom();
        }
    }

    /**
     * Stops the play-button progress loop and lyric messages, and returns the play button, ring
     * and lyric view to idle.
     */
    private void reSetProCom() {
        nHandler.removeMessages(PROGRESS_CIRCLE);
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
        playOri.setImageResource(R.mipmap.play_ori_off);
        exoProgress.setVisibility(View.INVISIBLE);
        lrcView.setVisibility(View.GONE);
    }

    private void reSetFllPro() {
        nHandler.removeMessages(FLLOW_PROGRESS_CIRCLE);
    }

    /**
     * Runs when the video is prepared. For a tapped hot spot with a lyric path and a voice type
     * other than "8", it parses the timed lyrics and starts line paging; otherwise it reads
     * untimed words and shows the first line statically. Index -3 also starts CON polling.
     */
    private void prePareDoo(int index) {
        if (mTimeList != null && mTimeList.size() > 0) mTimeList.clear();
        if (isCircle) {
            playOri.setImageResource(R.mipmap.play_ori_on);
            LrcHandle mLrcDealer = new LrcHandle();
            // pageIndex is the voice index set by the tap, so it must still point into this page's
            // voices.
            if (lyrPath != null && !dataInfo.getVoices().get(pageIndex).getType().equals("8")) {
                //根据lrc歌词的路径 把mList装满
                mLrcDealer.readLRC(lyrPath);//读.lrc歌词
                mTimeList = new ArrayList<>();//清空歌词时间List
                mWords = new ArrayList<>();  //清空歌词内容List
                mWords = mLrcDealer.getWords();  //把歌词内容List填满
                mTimeList = mLrcDealer.getTime(); //把歌词时间List填满
                lyrcLine = 0;
                currentIndex = 0;
                hasAddLine = false;
                reSetLyrc();

                initPlayLyrc();
            } else {
                mLrcDealer.readLRCNotime(lyrPath);//读.lrc歌词
                mTimeList = new ArrayList<>();//清空歌词时间List
                mWords = new ArrayList<>();  //清空歌词内容List
                mWords = mLrcDealer.getWords();  //把歌词内容List填满
                lyrcLine = 0;
                currentIndex = 0;
                hasAddLine = false;
                reSetLyrc();

                initPlayLyrcOnly();
            }
            nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
        } else {
            playOri.setImageResource(R.mipmap.play_ori_off);
            nHandler.removeMessages(PROGRESS_CIRCLE);
        }

        if (index == -3) {
            nHandler.sendEmptyMessage(CON_PROGRESS_CIRCLE);
        }
    }

    /**
     * Both colours are red, so the whole untimed line appears highlighted; mWords must hold at
     * least one line.
     */
    private void initPlayLyrcOnly() {
        lrcView.setDefaultSize(14, true);
        lrcView.setCurrentSize(14, true);
        lrcView.setDefaultColor(Color.RED);
        lrcView.setCurrentColor(Color.RED);
        if (lyrPath != null) {
            lrcView.setText(mWords.get(0));
            lrcView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Black default and red current colours make the growing highlight visible; PAGE_CHANGE starts
     * only when timed data exists.
     */
    private void initPlayLyrc() {
        lrcView.setDefaultSize(14, true);
        lrcView.setCurrentSize(14, true);
        lrcView.setDefaultColor(Color.BLACK);
        lrcView.setCurrentColor(Color.RED);
        if (lyrPath != null && mTimeList != null) {
            mHandler.sendEmptyMessage(PAGE_CHANGE);
            lrcView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the text and removes both lyric message types, so a new clip never inherits the
     * previous clip's pending ticks.
     */
    private void reSetLyrc() {
        lrcView.setText("");
        lrcView.setVisibility(View.INVISIBLE);
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_LYRC);
            mHandler.removeMessages(PAGE_CHANGE);
        }
    }

    /**
     * Fit-centre scale = min(ivW/imgW, ivH/imgH), e.g. view 1080x1500 with image 720x1200 gives
     * min(1.5, 1.25) = 1.25, a scaled size of 900x1500, and offsets indexW 90 and indexH 0.
     */
    private void initContentImg() {
        double w = (double) ivW / (double) imgW;
        double h = (double) ivH / (double) imgH;
        if (w > h) {
            w = h;
        }
        imgWR = (int) (imgW * w);
        imgHR = (int) (imgH * w);
        indexW = (ivW - imgWR) / 2;
        indexH = (ivH - imgHR) / 2;

    }


    /**
     * Parses "{x,y,w,h}" and multiplies each value by the resolution factor times the fit scale. A
     * rect is on the left half when its centre x is inside imgWR; left rects are clipped to imgWR,
     * and right rects are shifted left by imgWR.
     */
    public RectEntity rectDoo(String rect) {
        String s = rect.replace("{", "").replace("}", "");
        String[] split = s.split(",");

        double w = (double) ivW / (double) imgW;
        double h = (double) ivH / (double) imgH;
        if (w > h) {
            w = h;
        }
        // 坐标按图片倍率换算：2x 为 4，其余为 6
        double i = 6;
        if (photoPath.contains("3x")) {
            i = 6;
        } else if (photoPath.contains("2x")) {
            i = 2 * 2;
        }
        imgWR = (int) (imgW * w);
        imgHR = (int) (imgH * w);
        double leftD = Double.parseDouble(split[0]);
        double widthD = Double.parseDouble(split[2]);
        double topD = Double.parseDouble(split[1]);
        double heightD = Double.parseDouble(split[3]);
        // E.g. a "2x" path with fit scale 1.25 gives factor 5, so {100,40,60,20} becomes left 500,
        // width 300, top 200, height 100; with imgWR 900 the centre 650 is on the left half. An x
        // of 200 would give left 1000, on the right half, shifted to 100.
        int left = (int) (leftD * (i * w));
        int right = (int) (widthD * (i * w));
        int top = (int) (topD * (i * w));
        int bottom = (int) (heightD * (i * w));
        RectEntity mRectEntity = new RectEntity();
        if (left + right / 2 < imgWR) {
            mRectEntity.setBeLeft(true);
            if (left + right >= imgWR) {
                right = imgWR - left;
            }

        } else {
            mRectEntity.setBeLeft(false);
            left = left - imgWR;
        }
        mRectEntity.setLeft(left);
        mRectEntity.setRight(right);
        mRectEntity.setTop(top);
        mRectEntity.setBottom(bottom);
        return mRectEntity;
    }

    /**
     * Shows review entry position with a counter such as "2/5" and autoplays its reference audio.
     * The record button shows a playback icon only when a saved recording exists.
     */
    private void getData(int position) {
        out = reViewList.get(position);
        if (out == null) return;
        audioUrl = out.getVoiceName();
        wordEng = out.getReViewStr();
        FragmentChoseUtils.setTextSizes(wordEng, tvFllowRecordContent, context);
        tvFllowRecordContent.setText(wordEng);
        tvFllowRecordNum.setText((position + 1) + "/" + reViewList.size());
        isClickVoice = true;
        playContent(audioUrl, false);

        if (TextUtils.isEmpty(out.getLocalRecord())) {
            ivFRRecord.setImageResource(R.mipmap.teaword_record_stop);
        } else {
            ivFRRecord.setImageResource(R.mipmap.readword_record_play);
        }
        rlFllowRecord.setVisibility(View.VISIBLE);
    }

    /**
     * reset() returns the player to the idle state, which setDataSource requires. Local recordings
     * use blocking prepare() and reference audio uses prepareAsync(); an IOException is only
     * logged.
     */
    private void playContent(String audioUrl, boolean isLocation) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop(); //停止当前播放
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(audioUrl);//设置url路径

            if (isLocation) {
                mediaPlayer.prepare();
            } else
                mediaPlayer.prepareAsync();//准备播放（异步）
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back through reviewList, wrapping from the first entry to the last, then abandons any
     * recording in progress.
     */
    private void prevFllowPage() {
        resetProgress();
        if (reViewList == null) return;
        if (positionFllow > 0) {
            positionFllow--;
        } else {
            positionFllow = reViewList.size() - 1;
        }
        getData(positionFllow);
        destroyRecord();//重新初始化音频录制功能
    }

    /**
     * Steps forward and wraps to 0, e.g. with 3 entries, position 2 goes to 0.
     */
    private void nextFllowPage() {
        if (reViewList == null) return;
        resetProgress();
        if (positionFllow < reViewList.size() - 1) {
            positionFllow++;
        } else {
            positionFllow = 0;
        }
        getData(positionFllow);
        destroyRecord();//重新初始化音频录制功能
    }

    /**
     * Starts a scored attempt: hides the last result, restarts the countdown at 0, and passes the
     * text, timeTotal and the output folder and file name to OralUtil, along with a context log of
     * book, module and unit.
     */
    private void playRecord() {
        if (rlResult.getVisibility() == View.VISIBLE)
            rlResult.setVisibility(View.GONE);
        progress = 0;
        LogUtil.e("智聆评测内容", wordEng);
        isFocueRecord = false;
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(detailData.getBook().getBookId()));
        errorLocalLog.setModuleId(detailData.getModuleId());
        errorLocalLog.setUnitCode(String.valueOf(detailData.getUnitId()));
        errorLocalLog.setWord(wordEng);
        oralUtil.setOralUtil(0, wordEng, timeTotal, errorLocalLog.toString(), recoedLocalPath + "/" + recoedLocalName + "/record_files/", out.getReViewStr() + "_ise.mp3", new OralUtil.OnOralCallBack() {
            // Recording has begun: the previous file for this entry is deleted, then the countdown
            // starts, and when it expires it completes the recording automatically.
            @Override
            public void onStart() {
                if (isFocueRecord) return;
                showRecording(true);
                String localP = recoedLocalPath + "/" + recoedLocalName + "/record_files/" + out.getReViewStr() + "_ise.mp3";
                Utils.deleteDir(new File(localP));//清除原有录音文件
                mHandler.sendEmptyMessage(START_RECORD_TIME);
            }

            @Override
            public void onRecording(int p2) {
                // Volume levels are passed to the UI thread, scaled by 8 for both wave views.
                runOnUiThread(() -> {
                    line1.setVolume(p2 * 8);
                    line2.setVolume(p2 * 8);
                });
            }

            // A finished evaluation saves the recording path on the entry, so it can be played
            // back and shared, then shows the score.
            @Override
            public void onResult(TAIOralEvaluationRet mOralResult) {
                if (isFocueRecord) {
                    return;
                }
                hideLoading();
                out.setLocalRecord(recoedLocalPath + "/" + recoedLocalName + "/record_files/" + out.getReViewStr() + "_ise.mp3");
                ivFRRecord.setImageResource(R.mipmap.readword_record_play);
                if (!isFocueRecord) {
                    setStarShow(mOralResult);
                }

            }

            // Any failure resets the recording UI; isError also plays the failure sound.
            @Override
            public void onError(String s, boolean isError) {
                ToastLepUtils.showShort(context, getString(R.string.read_deil_vertical_test_renew));
                showRecording(false);
                hideLoading();
                if (isError) {
                    common.PlayMedia("gameflipfail.mp3", true);
                }
            }
        });

    }

    /**
     * The UI reset and removal of the countdown run in the stop callback, after OralUtil has
     * stopped.
     */
    private void stopRecord() {
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {
                hideLoading();
                showRecording(false);
                mHandler.removeMessages(START_RECORD_TIME);
            }
        });
    }

    /**
     * 录音结束
     */
    private void CompleteRecord() {
        // Reached from the stop button or when the countdown expires; the loading view stays until
        // the stop callback or the result hides it.
        showLoading();
        stopRecord();
        UploadLearnRead(2);
    }


    /**
     * Acts only while the playback ring is ticking, then clears both rings and the elapsed time.
     */
    private void resetProgress() {
        if (mHandler.hasMessages(START_PLAY_AUDIO)) {
            playAudioPro = 0;
            mHandler.removeMessages(START_PLAY_AUDIO);
            rpFRProgressPlayRecord.setProgress(0);
            rpFRProgressPlayVoice.setProgress(0);
        }
    }

    /**
     * While recording, the start button is disabled and the text moves into the recording view;
     * false restores both.
     */
    private void showRecording(boolean b) {
        if (b) {
            ivFRPlayRecord.setImageResource(R.mipmap.teaword_record_star_un);
            ivFRPlayRecord.setEnabled(false);
            rlRecording.setVisibility(View.VISIBLE);
            FragmentChoseUtils.setTextSizes(wordEng, tvRecordingText, context);
            tvRecordingText.setText(wordEng);
            tvRecordingText.setVisibility(View.VISIBLE);
            tvFllowRecordContent.setVisibility(View.GONE);
        } else {
            ivFRPlayRecord.setImageResource(R.mipmap.readword_record_star);
            ivFRPlayRecord.setEnabled(true);
            rlRecording.setVisibility(View.INVISIBLE);
            tvRecordingText.setVisibility(View.INVISIBLE);
            tvFllowRecordContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭录音播放
     */
    private void destroyRecord() {
        // If a recording is in progress, it is stopped and isFocueRecord is set, so its pending
        // result is dropped.
        if (rlResult.getVisibility() == View.VISIBLE)
            rlResult.setVisibility(View.INVISIBLE);
        hideLoading();
        if (rlRecording.getVisibility() == View.VISIBLE) {
            stopRecord();
            isFocueRecord = true;
        }
    }

    /**
     * Stars by suggestedScore: below 30 gives 0, 30-59 gives 1, 60-80 gives 2, and 81 or more
     * gives 3. E.g. 75 gives 2 stars, the "goodjob" image and the good sound. Sub-scores below 0
     * show as 0, and the score is stored on the entry for sharing.
     */
    private void setStarShow(TAIOralEvaluationRet mOralResult) {
        if (isChangeRecoce == 1)
            isChangeRecoce = 2;
        tvScore.setText(((int) mOralResult.suggestedScore) + "");
        xcpRWcompProgress.setProgress((int) mOralResult.pronCompletion > 0 ? (int) mOralResult.pronCompletion : 0);
        xcpRWfluentProgress.setProgress((int) mOralResult.pronFluency > 0 ? (int) mOralResult.pronFluency : 0);
        xcpRWpreciseProgress.setProgress((int) mOralResult.pronAccuracy > 0 ? (int) mOralResult.pronAccuracy : 0);
        out.setScore((int) mOralResult.suggestedScore);
        if (mOralResult.suggestedScore < 30) {
            rbStarResult.setStar(0);
            ivExtOrTry.setImageResource(R.mipmap.tryagainpic);
        } else if (mOralResult.suggestedScore < 60) {
            rbStarResult.setStar(1);
            ivExtOrTry.setImageResource(R.mipmap.tryagainpic);
        } else if (mOralResult.suggestedScore < 81) {
            rbStarResult.setStar(2);
            ivExtOrTry.setImageResource(R.mipmap.goodjob);
        } else {
            rbStarResult.setStar(3);
            ivExtOrTry.setImageResource(R.mipmap.excellent);
        }
        rlResult.setVisibility(View.VISIBLE);
        if (mOralResult.suggestedScore < 60) {
            common.PlayMedia("gameflipfail.mp3", true);
        } else if (mOralResult.suggestedScore < 81) {
            common.PlayMedia("fanHappyGood.mp3", true);
        } else {
            common.PlayMedia("gameflipsuccess.mp3", true);
        }
    }

    /**
     * Reports a learning event of the given style for this book and module; does nothing without
     * book data.
     */
    private void UploadLearnRead(int style) {
        if (detailData == null) return;
        uploadLearn.UplaodInfo(detailData.getBook().getBookId(), detailData.getModuleCode(), "", "", style, detailData.getTemplateCode(), 0);
    }

    /**
     * 分享的逻辑
     */
    private void ShareRecord() {
        // Collects every scored entry's recording for upload; entries with score -1 are listed by
        // 1-based number, e.g. "2 4 ". A confirmation dialog then asks whether to share the
        // others. With no scored entries, it shows a toast and re-enables the button.
        if (utils == null) utils = new OnLineShareUtils(context);
        ShareMediaInfo info = new ShareMediaInfo();
        if (detailData.getBook() != null) {
            info.setBookId(detailData.getBook().getBookId());
        }
        info.setModuleId(String.valueOf(detailData.getModuleId()));
        info.setModuleType("31");
        info.setModuleCode("T030");
        List<ShareMedia> list = new ArrayList<>();
        List<String> pathList = new ArrayList<>();
        int num = 0;
        String text = "";
        for (int x = 0; x < reViewList.size(); x++) {
            ShareMedia media = new ShareMedia();
            ReViewInfo reViewInfo = reViewList.get(x);
            if (reViewInfo.getScore() == -1) {
                text += (x + 1) + " ";
            } else {
                media.setSocre(reViewInfo.getScore());
                num++;
                pathList.add(reViewInfo.getLocalRecord());
                media.setChName(reViewInfo.getReViewStr());
                media.setEnName(reViewInfo.getReViewStr());
                media.setModuleType("31");
                list.add(media);
            }
        }
        if (num == 0) {
            ToastLepUtils.showShort(context, getString(R.string.msg_error_share_no_record));
            llRWfluentShare.setEnabled(true);
        } else if (num < reViewList.size()) {
            new CommomDialogText(context, com.cyvalia.common.R.style.dialog, text + getString(R.string.msg_error_title_share_no_record), (dialog, confirm) -> {
                dialog.dismiss();
                if (confirm) {
                    info.setList(list);
                    UpInfo(info, pathList);
                } else {
                    llRWfluentShare.setEnabled(true);
                }
            }).show();
        } else {
            info.setList(list);
            UpInfo(info, pathList);
        }
    }

    private void ShowImformationUtils() {
        // Opens the share sheet without the save option; the WeChat API handle is created on first
        // use only.
        llCommonShowSaveAll.setVisibility(View.GONE);
        rlCommonShowWechartBg.setVisibility(View.VISIBLE);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        }
    }

    private void UpInfo(ShareMediaInfo info, List<String> pathList) {
        // Uploads the recordings. On success it adds the book cover and name, marks the upload
        // current (1), keeps the result for later shares and opens the share sheet; on failure it
        // only re-enables the button.
        showLoading();
        utils.ShowMediaService(pathList, info, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack mInfoBack) {
                llRWfluentShare.setEnabled(true);
                dismissLoading();
                if (detailData.getBook() != null) {
                    mInfoBack.setMediaPath(detailData.getBook().getBookCoverUrl());
                    mInfoBack.setBookName(detailData.getBook().getBookName());
                }
                mInfoBack.setPicture(true);
                isChangeRecoce = 1;
                shareInfoBack = mInfoBack;
                ShowImformationUtils();
            }

            @Override
            public void onError(String msg) {
                llRWfluentShare.setEnabled(true);
                dismissLoading();
            }
        });
    }

    /**
     * Releases the video and MediaPlayer and drops pending mHandler messages, so no countdown or
     * lyric tick touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        vvV.release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (common != null) {
            common.DestroyUtils();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
