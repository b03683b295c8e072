/*
 * Runs a word-reading game in which the learner catches a butterfly by saying each word aloud.
 * Words come from the intent's "moduleCode" extra or from a server request, and a start animation
 * then begins the game: a scrolling background, the word's audio, and a timed recording that is
 * sent for speech evaluation. A score of 60 or more moves the catching finger to the right and
 * advances to the next word. A lower score moves it left and repeats the same word. After the last
 * word, nextPassGame uploads the elapsed time and shows rankings, or shows a result panel or star
 * animation; two main-looper handlers drive the scrolling and the progress rings.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.common.LogUtil;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.tool.upload.UploadUtil;
import com.cyvalia.common.tool.upload.UploadUtilKt;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.ScreenUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.display.DisplayUtil;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.textview.StrokeTextView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.CatchButterflyBgAdapter;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * 抓蝴蝶
 */

public class CatchButterflyActivity extends BaseLoadingActivity {

    /**
     * Message codes shared by the two handlers: PROGRESS_CIRCLE ticks the audio progress ring on
     * playHandler, RUNNERBLE_BG ticks the background scroll on mHandle, and START_RECORD_TIME
     * ticks the recording ring on playHandler.
     */
    private static final int PROGRESS_CIRCLE = 1;
    private static final int RUNNERBLE_BG = 0;
    private static final int START_RECORD_TIME = 2;
    RelativeLayout rlCatchButterflyLisenter;
    RecyclerView rvCatchButterflyBg;
    ImageView ivCatchButterflyBack;
    TextView tvCatchButterflyTitle;
    XCRoundProgressBar xcpCatchButterflyPro;
    TextView tvCatchButterflyNumber;
    Chronometer cmtCatchButterflyTime;
    ImageView ivCatchButterflyRecord;
    XCRoundProgressBar xcpCatchBfRecordingPro;
    RelativeLayout rlCatchBfRecording;
    TextView tvCatchBfScore;
    LottieAnimationView lavCatchBfFinger;
    StrokeTextView stvCatchBfWord;
    LottieAnimationView lavCatchBfButterfly;
    LottieAnimationView lavCatchBfFingerCatch;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    RelativeLayout llRecordingLoading;
    LinearLayout llCatchBfButterflybg;
    LinearLayout llGameFlipShowPicture;
    RecyclerView rvCommonCurrentRanking;
    LinearLayout llRegionBgNotId;
    TextView tvCommonCurrentRanking;
    TextView tvCommonCurrentRankingNmb;
    TextView tvCommonCurrentRankingTips;
    TextView tvCommonGameRegionPlayBtn;
    TextView tvCommonGameRegionShowBtn;
    ImageView tvGameSucDivierNotId;
    TextView tvGameRegionAllRightName;
    TextView tvGameCurrentRecord;
    TextView tvGameBestRecord;
    LinearLayout llGameRegionAllRight;
    TextView tvGameRegionSomeErrorName;
    RecyclerView rvShowGameRegionError;
    LinearLayout llGameRegionSomeError;
    ImageView ivShowGameClose;
    RelativeLayout rlCommonCompleteGameBg;
    TextView tvGameCommonShowWC;
    RelativeLayout rlCommonShowWechartBg;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;
    /**
     * Scroll gate read by mHandle. resetAnimatonUi sets it to true; the end of the finger move
     * animation and onDestroyUI set it to false. The scroll loop keeps rescheduling while it is
     * false, so only the movement pauses.
     */
    private boolean isGo = true;
    private Context context;
    /**
     * Background scroll loop: each tick scrolls the strip 10 px and reschedules itself 20 ms
     * later, which gives about 500 px per second while isGo is true.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@androidx.annotation.NonNull Message msg) {
            if (msg.what == RUNNERBLE_BG) {
                if (isGo) {
                    if (rvCatchButterflyBg != null) {
                        rvCatchButterflyBg.scrollBy(10, 0);
                    }
                }
                // The reschedule runs whether or not isGo is set, so the loop only ends when its
                // messages are removed in onDestroyUI or onDestroy.
                mHandle.sendEmptyMessageDelayed(RUNNERBLE_BG, 20);
            }
        }
    };
    /**
     * Position in outList of the word on screen. initData and playAgain reset it to 0, and only a
     * successful catch increments it.
     */
    private int index;
    private List<TemplateOutList> outList;
    /**
     * Window x-coordinate of llCatchBfButterflybg, captured once by the pre-draw listener in
     * setCatchButterflyAdapter; moveFingerAnimation uses it as the base for the failed-catch
     * target.
     */
    private int with;
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playBackground;
    private AudioPlayBackground audioPlayBackground;
    private long hight;
    private OralUtil oralUtil;
    /**
     * True from playRecord until a result, an error or onDestroyUI clears it. onResult ignores
     * results that arrive after it is cleared, and StopRecodeing shows the evaluation spinner only
     * while it is set.
     */
    private boolean isRecord;
    /**
     * Set from the score in setStarShow; moveFingerAnimation and the catch-finger animation
     * listener read it to choose between advancing and retrying.
     */
    private boolean isCatche; // 是否抓住
    /**
     * Milliseconds recorded so far, counted in steps of 100 by the START_RECORD_TIME ticks and
     * reset to 0 by stopRecordTime and the onStart callback.
     */
    private int recordIndex = 0;
    /**
     * Drives both progress rings on the main looper, so its ticks can touch views directly.
     */
    private Handler playHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CIRCLE:
                    if (!playCommon.isMediaPlaying()) {
                        return;
                    }
                    // Integer percentage of playback with the multiply done before the divide; for
                    // example, 1500 ms played of a 3000 ms clip gives 1500*100/3000 = 50.
                    int progress = playCommon.getMediaCurrentTime() * 100 / playCommon.getMediaDurationTime();
                    xcpCatchButterflyPro.setProgress(progress);
                    // Polls every 100 ms until the early return above sees that playback has
                    // stopped, which ends the loop on its own.
                    playHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                    break;
                case START_RECORD_TIME:
                    // Each tick adds 100 ms. After 101 ticks recordIndex reaches 10100, which is
                    // over 10000, so StopRecodeing caps a recording at about 10 seconds. At 2500
                    // ms the ring shows 2500*100/10000 = 25.
                    if (recordIndex > 10000) {
                        StopRecodeing();
                    } else {
                        int recordProgress = recordIndex * 100 / 10000;
                        xcpCatchBfRecordingPro.setProgress(recordProgress);
                        recordIndex = recordIndex + 100;
                        playHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100);
                    }
                    break;
            }
        }
    };
    private GameCommon common;
    private TemplateOutList outItem;
    private lelCommonRequest commonRequest;
    private String playName;
    private Bitmap creatBitmap;
    private QueryTemplateOut queryTemplateOut;
    private CorporationInfo corporationInfo;
    private UploadUtil uploadUtil;
    /**
     * Seconds taken for the whole round, computed in UploadInformation from the chronometer and
     * reset to 0 by playAgain.
     */
    private int totalTime = 0;

    @Override
    public int onBindLayout() {
        return R.layout.activity_catch_butterfly;
    }

    @Override
    public float getSizeInDp() {
        // Uses a 500 dp design width on screens that ConfigApplication reports as 34:25; on other
        // screens it uses the base class value.
        return ConfigApplication.instance.is34_25Rate() ? 500 : super.getSizeInDp();
    }

    @Override
    public void initView() {

        // Hides the system bars so the game runs full screen.
        ImmersionBar
                .with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)  //需要隐藏的bar
                .init();
        context = this;
        rvCatchButterflyBg = findViewById(R.id.rvCatchButterflyBg);
        ivCatchButterflyBack = findViewById(R.id.ivCatchButterflyBack);
        tvCatchButterflyTitle = findViewById(R.id.tvCatchButterflyTitle);
        xcpCatchButterflyPro = findViewById(R.id.xcpCatchButterflyPro);
        rlCatchButterflyLisenter = findViewById(R.id.rlCatchButterflyLisenter);
        tvCatchButterflyNumber = findViewById(R.id.tvCatchButterflyNumber);
        cmtCatchButterflyTime = findViewById(R.id.cmtCatchButterflyTime);
        ivCatchButterflyRecord = findViewById(R.id.ivCatchButterflyRecord);
        xcpCatchBfRecordingPro = findViewById(R.id.xcpCatchBfRecordingPro);
        rlCatchBfRecording = findViewById(R.id.rlCatchBfRecording);
        tvCatchBfScore = findViewById(R.id.tvCatchBfScore);
        lavCatchBfFinger = findViewById(R.id.lavCatchBfFinger);
        stvCatchBfWord = findViewById(R.id.stvCatchBfWord);
        lavCatchBfButterfly = findViewById(R.id.lavCatchBfButterfly);
        lavCatchBfFingerCatch = findViewById(R.id.lavCatchBfFingerCatch);
        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        llRecordingLoading = findViewById(R.id.llRecordingLoading);
        llCatchBfButterflybg = findViewById(R.id.llCatchBfButterflybg);
        llGameFlipShowPicture = findViewById(R.id.llGameFlipShowPicture);
        rvCommonCurrentRanking = findViewById(R.id.rvCommonCurrentRanking);
        llRegionBgNotId = findViewById(R.id.llRegionBgNotId);
        tvCommonCurrentRanking = findViewById(R.id.tvCommonCurrentRanking);
        tvCommonCurrentRankingNmb = findViewById(R.id.tvCommonCurrentRankingNmb);
        tvCommonCurrentRankingTips = findViewById(R.id.tvCommonCurrentRankingTips);
        tvCommonGameRegionPlayBtn = findViewById(R.id.tvCommonGameRegionPlayBtn);
        tvCommonGameRegionShowBtn = findViewById(R.id.tvCommonGameRegionShowBtn);
        tvGameSucDivierNotId = findViewById(R.id.tvGameSucDivierNotId);
        tvGameRegionAllRightName = findViewById(R.id.tvGameRegionAllRightName);
        tvGameCurrentRecord = findViewById(R.id.tvGameCurrentRecord);
        tvGameBestRecord = findViewById(R.id.tvGameBestRecord);
        llGameRegionAllRight = findViewById(R.id.llGameRegionAllRight);
        tvGameRegionSomeErrorName = findViewById(R.id.tvGameRegionSomeErrorName);
        rvShowGameRegionError = findViewById(R.id.rvShowGameRegionError);
        llGameRegionSomeError = findViewById(R.id.llGameRegionSomeError);
        ivShowGameClose = findViewById(R.id.ivShowGameClose);
        rlCommonCompleteGameBg = findViewById(R.id.rlCommonCompleteGameBg);
        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
        // Builds the background strip and registers the one-shot pre-draw measurement of the
        // butterfly area before any game data arrives.
        setCatchButterflyAdapter();
        playCommon = new AudioPlayCommon(context);
        playBackground = new AudioPlayBackground(context);
        commonRequest = lelCommonRequest.getInstance();
        common = new GameCommon(context, commonRequest);
        oralUtil = OralUtil.getInstance(this);

        // The extra carries a ready QueryTemplateOut. When it is absent, the start overlay is
        // hidden and the data is requested with isPlayAgain false; that request's success then
        // calls initData, which shows the overlay again.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        uploadUtil = UploadUtilKt.createUploadUtil(this);
        if (queryTemplateOut == null) {
            llGameStarCommon.setVisibility(View.GONE);
            getGameInformation(false); // 获取数据
        } else {
            initData();
        }
        hight = WindowUtil.getRealWindowHeight(context);
    }

    @Override
    public void initData() {
        // Expects queryTemplateOut to be set. With a null or empty word list it returns before the
        // start animation plays, so the game never begins.
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
            tvCatchButterflyTitle.setText(queryTemplateOut.getQueryTempTitle());
        }
        if (outList == null || outList.size() == 0) {
            return;
        }
        index = 0;
        // The guide video dialog appears only when a guide URL exists and getStaus is 2; the start
        // animation then begins from the dialog's callback. Otherwise the overlay is made visible
        // again (initView may have hidden it) and the animation plays at once.
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, auto) -> {
                lottieGameStarCommon.playAnimation();
            }).show();
        } else {
            if (llGameStarCommon.getVisibility() == View.GONE) {
                llGameStarCommon.setVisibility(View.VISIBLE);
            }
            lottieGameStarCommon.playAnimation();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        // Stops audio, timer, handlers and recording before closing so that no delayed work
        // touches this activity after it finishes.
        ivCatchButterflyBack.setOnClickListener(v -> {
            onDestroyUI();
            finish();
        });

        ivCatchButterflyRecord.setOnClickListener(v -> {
            // The record button clears any earlier catch result and starts the evaluation inside
            // the callback passed to clickAudioPermissions.
            clickAudioPermissions(() -> {
                resetAnimatonUi();
                playRecord();
            });

        });

        // When the start animation reaches its last frame, the game starts: the overlay hides, and
        // the scroll loop is restarted after removing pending ticks so only one loop runs. The
        // first word is shown, and the chronometer base is set to now so timing counts from zero.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() == 1.0f) {
                lottieGameStarCommon.cancelAnimation();
                llGameStarCommon.setVisibility(View.GONE);
                mHandle.removeMessages(RUNNERBLE_BG);
                mHandle.sendEmptyMessage(RUNNERBLE_BG);
                lavCatchBfFinger.playAnimation();
                lavCatchBfButterfly.playAnimation();
                setCatchButterflyData();
                cmtCatchButterflyTime.setBase(SystemClock.elapsedRealtime());
                cmtCatchButterflyTime.start();
            }
        });

        // Tapping the listen area replays the current word. The ring is zeroed and pending ticks
        // are dropped so that the new playback's onPrepared starts a single polling loop.
        rlCatchButterflyLisenter.setOnClickListener(v -> {
            if (outItem == null) return;
            xcpCatchButterflyPro.setProgress(0);
            if (playHandler.hasMessages(PROGRESS_CIRCLE))
                playHandler.removeMessages(PROGRESS_CIRCLE);
            playCommon.PlayMedia(outItem.getAudioUrl(), false);
        });

        // Playback completion clears the ring and stops polling; preparation starts the 100 ms
        // polling loop in playHandler.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                xcpCatchButterflyPro.setProgress(0);
                playHandler.removeMessages(PROGRESS_CIRCLE);
            }

            @Override
            public void setPlayOnPrepared() {
                playHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });

        // Quitting tears down first. For book types 1 or 3 it shows ToNextUnitDialog with
        // isEndModule and finishes 200 ms after either answer; otherwise it finishes immediately.
        tvGameOnLResultQuit.setOnClickListener(v -> {
            onDestroyUI();
            if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                new XPopup.Builder(this).asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                    @Override
                    public void DialogCallback(boolean confirm) {
                        new Handler().postDelayed(() -> finish(), 200);
                    }
                })).show();
            } else finish();
        });

        tvGameOnLResultPlayAgain.setOnClickListener(v -> {
            playAgain();
        });

        // Tapping the recording panel ends the recording early by the same path the 10-second cap
        // uses.
        rlCatchBfRecording.setOnClickListener(v -> {
            StopRecodeing();
        });

        // When the catch animation ends, the record button returns. A catch advances index and
        // shows the next word, or calls nextPassGame after the last one. A miss keeps index,
        // replays the same word, starts new random background audio and resets the finger UI.
        lavCatchBfFingerCatch.addAnimatorUpdateListener(valueAnimator -> {
            if (valueAnimator.getAnimatedFraction() == 1.0f) {
                ivCatchButterflyRecord.setVisibility(View.VISIBLE);
                if (isCatche) {
                    index++;
                    if (index < outList.size()) {
                        setCatchButterflyData();
                    } else {
                        // 闯关功能
                        nextPassGame();
                    }
                } else {
                    if (outItem == null) return;
                    playCommon.PlayMedia(outItem.getAudioUrl(), false);
                    audioPlayBackground = BgAudioKt.addRandomBgAudio(this);
                    resetAnimatonUi();
                }
            }
        });

        // On the ranking screen, playing again requests fresh data with isPlayAgain true; on
        // success, onSuccess swaps in the new list and calls playAgain.
        tvCommonGameRegionPlayBtn.setOnClickListener(v -> {
            // 再来一次
            getGameInformation(true);
        });

        ivShowGameClose.setOnClickListener(v -> {
            rlCommonCompleteGameBg.setVisibility(View.GONE);
            onDestroyUI();
            finish();
        });

        // The two buttons are hidden while the window is captured into creatBitmap, so the image
        // excludes them; they are restored before the school details are fetched for the share
        // card.
        tvCommonGameRegionShowBtn.setOnClickListener(v -> {
            tvCommonGameRegionShowBtn.setVisibility(View.GONE);
            tvCommonGameRegionPlayBtn.setVisibility(View.GONE);
            creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
            tvCommonGameRegionShowBtn.setVisibility(View.VISIBLE);
            tvCommonGameRegionPlayBtn.setVisibility(View.VISIBLE);
            getCorporationInformationSchool(); // 获取学校信息
        });

        tvGameCommonShowWC.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
        });

        // The three share buttons differ only in the mode number (1, 2 or 3) that they pass to
        // showInformationToWechart along with the captured bitmap.
        llCommonShowshareFriend.setOnClickListener(v -> {
            common.showInformationToWechart(1, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
        });

        llCommonShowshareAll.setOnClickListener(v -> {
            common.showInformationToWechart(2, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
        });

        llCommonShowSaveAll.setOnClickListener(v -> {
            common.showInformationToWechart(3, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
        });
    }

    /**
     * Builds the share card. corporationInfo is set only by UploadInformation; without it, the
     * card uses common.CreatSchoolInfomation(). With it, the school is fetched by corporation
     * guid, and a null reply shows a share error toast instead of a card.
     */
    private void getCorporationInformationSchool() {
        //商家信息
        llCommonShowshareFb.setVisibility(View.GONE);
        if (corporationInfo == null) {
            common.CreatSchoolInformation((Activity) context, common.CreatSchoolInfomation(), playName, llGameFlipShowPicture, rlCommonShowWechartBg);
        } else {
            common.getCorporationInformationSchool(corporationInfo.getCorporationGuid(), new GameCommon.GetSchoolInfoCallBack() {

                @Override
                public void schoolInfoResult(ShowSchoolInfo showSchoolInfo) {
                    if (showSchoolInfo == null) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
                        return;
                    }
                    common.CreatSchoolInformation((Activity) context, showSchoolInfo, playName, llGameFlipShowPicture, rlCommonShowWechartBg);
                }

                @Override
                public void schoolInfoErrorResult(String errMsg) {
                    StringTUtils.requestBackLogShow(context, errMsg);
                }
            });
        }
    }

    /**
     * Resets the overlays, the time and index, then replays the start animation, whose end
     * listener restarts scrolling, the first word and the chronometer. It does not reload outList;
     * getGameInformation does that before calling it.
     */
    private void playAgain() {
        rlCommonCompleteGameBg.setVisibility(View.GONE);
        totalTime = 0;
        llGameOnLResult.setVisibility(View.GONE);
        index = 0;
        llGameStarCommon.setVisibility(View.VISIBLE);
        lottieGameStarCommon.playAnimation();
    }

    /**
     * Called after the last word. Without a stage id, reading is reported when getStaus is 2 or
     * the book type is 1 or 3, the completion sound plays, and the time is uploaded when there is
     * no book; otherwise the result panel shows. With a stage id, a non-zero getStarNum shows the
     * result panel without play again; otherwise the star animation runs.
     */
    private void nextPassGame() {
        if (queryTemplateOut != null) {
            StringTUtils.setGameResult(cmtCatchButterflyTime, tvGameOnLResultScore);
            if (TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                if (queryTemplateOut.getStaus() == 2) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                } else if (queryTemplateOut != null && Arrays.asList(1,3).contains(queryTemplateOut.getBookType())) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                }
                playBackground.PlayAudio("gamecomplete.mp3", true);
                if(queryTemplateOut.getBook() == null) {
                    UploadInformation();
                }else {
                    llGameOnLResult.setVisibility(View.VISIBLE);
                }
            } else {
                if (queryTemplateOut.getStarNum() != 0) {
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    tvGameOnLResultPlayAgain.setVisibility(View.GONE);
                    return;
                }

                // A total of 1 passes 0 to startPlayStarAnimation; any other total is passed as
                // is, so a total of 3 plays startPlayStarAnimation(3).
                if (queryTemplateOut.getTotalStarsNum() == 1) {
                    startPlayStarAnimation(0);
                } else {
                    int num = queryTemplateOut.getTotalStarsNum();
                    //播放星星动画
                    startPlayStarAnimation(num);
                }
            }
        }
    }

    /**
     * Both overrides return true so the base activity provides its loading animation and star
     * animation.
     */
    @Override
    public boolean addLottieLoading() {
        return true;
    }

    @Override
    public boolean addStarAnimation() {
        return true;
    }

    @Override
    public void starAnimationEnd() {

        super.starAnimationEnd();
    }

    private void UploadInformation() {
        // Elapsed whole seconds since the chronometer base, truncated; for example, 95400 ms gives
        // 95. Each call, including a retry from ShowErrorDialog, measures again from the same
        // base.
        int occasionTime = (int) ((SystemClock.elapsedRealtime() - cmtCatchButterflyTime.getBase()) / 1000);
        totalTime = occasionTime;

        // The school guid comes from the cached "corporationInformation" object in the
        // "StudentUser" preferences and stays an empty string when nothing is cached.
        SharedPreferences sp = context.getSharedPreferences("StudentUser", 0);
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", sp);
        String guid = "";
        if (corporationInfo != null) {
            guid = corporationInfo.getCorporationGuid();
        }
        // The callback needs an effectively final copy because guid is reassigned above.
        String finalGuid = guid;
        common.UploadInformation("5", guid, totalTime, new GameCommon.UploadInfoCallBack() {

            @Override
            public void UploadResult(GameBallCompInfo compInfos) {
                // A null reply leaves the screen as it is; otherwise rankings are requested, and
                // the completion panel is filled and shown.
                if (compInfos == null) {
                    return;
                }
                common.getGameRank("5", finalGuid, tvCommonCurrentRankingNmb, rvCommonCurrentRanking);
                rlCommonCompleteGameBg.setVisibility(View.VISIBLE);
                showGameRegionInformation(compInfos);
            }

            @Override
            public void UploadErrorResult(String msg) {
                ShowErrorDialog(msg);
            }
        });
    }

    /**
     * The ranking heading says Region when no corporation is cached and School otherwise. The
     * student's name is kept in playName for the share card.
     */
    private void showGameRegionInformation(GameBallCompInfo compInfos) {
        if (corporationInfo == null) {
            tvCommonCurrentRanking.setText("TOP 5 in Region:");
        } else {
            tvCommonCurrentRanking.setText("TOP 5 in School:");
        }

        if (compInfos.getThisRecord() != null && !TextUtils.isEmpty(compInfos.getThisRecord().getStudentName())) {
            playName = compInfos.getThisRecord().getStudentName();
            tvGameRegionAllRightName.setText(playName);
        }
        if (compInfos.getThisRecord() != null && compInfos.getBestRecord() != null) {
            // Both times are formatted only when both records are present; an empty formatted
            // string leaves the previous text in place.
            String thisRecord = StringTUtils.TimeToData(compInfos.getThisRecord().getUseTime());
            String bestRecord = StringTUtils.TimeToData(compInfos.getBestRecord().getUseTime());
            if (!TextUtils.isEmpty(thisRecord))
                tvGameCurrentRecord.setText(thisRecord);
            if (!TextUtils.isEmpty(bestRecord))
                tvGameBestRecord.setText(bestRecord);
        }
    }

    /**
     * Confirming retries the upload, which recomputes the time; the other choice tears down and
     * closes the game.
     */
    private void ShowErrorDialog(String msg) {
        CommomDialogText dialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, msg, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                UploadInformation();
            } else {
                onDestroyUI();
                finish();
            }
        });
        dialogText.setPositiveButton(getString(com.cyvalia.common.R.string.recommit));
        dialogText.show();
    }

    /**
     * Shows the word at index. It starts random background audio, resets the finger UI and clamps
     * index to the last item (index 5 with 5 words becomes 4). An empty word is filled from the
     * title, the counter reads index+1 over the size (for example "3/8"), and the word's audio
     * plays.
     */
    private void setCatchButterflyData() {
        audioPlayBackground = BgAudioKt.addRandomBgAudio(this);
        resetAnimatonUi();
        if (index > outList.size() - 1) {
            index = outList.size() - 1;
        }
        outItem = outList.get(index);
        if (TextUtils.isEmpty(outItem.getWord()) && !TextUtils.isEmpty(outItem.getTitle())) {
            outItem.setWord(outItem.getTitle());
        }
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        stvCatchBfWord.setText(outItem.getWord());
        // The layout params are read and set back unchanged; setLayoutParams makes the word view
        // request a new layout for its new text.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stvCatchBfWord.getLayoutParams();
        stvCatchBfWord.setLayoutParams(layoutParams);
        tvCatchButterflyNumber.setText((index + 1) + "/" + outList.size());

        xcpCatchButterflyPro.setProgress(0);
        if (playHandler.hasMessages(PROGRESS_CIRCLE))
            playHandler.removeMessages(PROGRESS_CIRCLE);
        playCommon.PlayMedia(outItem.getAudioUrl(), false);
    }

    /**
     * Starts speech evaluation of the current word. The ErrorLocalLog string records the book,
     * module, unit and word and goes to oralUtil with the callbacks below. onStart starts the
     * 10-second ring, swaps the record button for the recording panel and stops both audio players
     * so they are not recorded.
     */
    private void playRecord() {
        isRecord = true;
        String evaText = outItem.getWord();
        if (TextUtils.isEmpty(evaText)) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(queryTemplateOut.getBook()==null ? null : queryTemplateOut.getBook().getBookId()));
        errorLocalLog.setModuleId(queryTemplateOut.getModuleCode());
        errorLocalLog.setUnitCode(String.valueOf(queryTemplateOut.getUnitId()));
        errorLocalLog.setWord(evaText);
        oralUtil.setOralUtil(0, evaText, 12, errorLocalLog.toString(), null, null, new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                recordIndex = 0;
                playHandler.sendEmptyMessage(START_RECORD_TIME);
                ivCatchButterflyRecord.setVisibility(View.GONE);
                rlCatchBfRecording.setVisibility(View.VISIBLE);
                audioPlayBackground.setMediaPlayStop();
                playCommon.setMediaPlayStop();
            }

            @Override
            public void onResult(TAIOralEvaluationRet testResult) {
                stopRecordTime();
                if (!isRecord) return;
                isRecord = false;
                llRecordingLoading.setVisibility(View.GONE);

                if (testResult != null) {
                    setStarShow(testResult);
                    uploadUtil.upLoad(2, queryTemplateOut.getBook()==null ? null:queryTemplateOut.getBook().getBookId(), queryTemplateOut.getModuleCode(),queryTemplateOut.getTemplateCode(),testResult.suggestedScore,null,null);
                    // ODF上报
                    if (queryTemplateOut.getBookType() == 1) {
                        StringTUtils.addODFReport(getContext(), queryTemplateOut, evaText, String.valueOf((int) testResult.suggestedScore));
                    }
                } else {
                    ivCatchButterflyRecord.setVisibility(View.VISIBLE);
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_testing_result_empty));
                }
            }

            @Override
            public void onRecording(int volume) {

            }

            @Override
            public void onError(String errorMsg, boolean isSetLayout) {
                stopRecordTime();
                llRecordingLoading.setVisibility(View.GONE);
                ToastLepUtils.showShort(context, getString(R.string.read_deil_vertical_test_renew));
                isRecord = false;
                if (isSetLayout) {
                    ivCatchButterflyRecord.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The suggested score is truncated to an int, so 59.9 becomes 59 and is a miss, while 60 is a
     * catch. The idle finger is swapped for the catch finger, whose end listener in initListener
     * decides what happens next.
     */
    private void setStarShow(TAIOralEvaluationRet result) {
        isRecord = false;
        int score = (int) result.suggestedScore;
        rlCatchBfRecording.setVisibility(View.GONE);
        xcpCatchBfRecordingPro.setProgress(0);
        tvCatchBfScore.setVisibility(View.VISIBLE);
        tvCatchBfScore.setText(score + "");
        lavCatchBfFinger.setVisibility(View.GONE);
        lavCatchBfFinger.cancelAnimation();
        lavCatchBfFingerCatch.setVisibility(View.VISIBLE);
        lavCatchBfFingerCatch.playAnimation();
        if (score < 60) {
            isCatche = false; // 未抓住
        } else {
            isCatche = true; // 抓住了
        }
        moveFingerAnimation();
    }

    /**
     * Posts the token parameters with data {"type": 5, "levelId": …} to QUERYBYLEVEL, leaving out
     * levelId when no user is logged in. The loading view is hidden in onRequsetResultUI. A replay
     * replaces the list and title and then calls playAgain, returning early when the list is
     * empty; a first load calls initData.
     */
    private void getGameInformation(boolean isPlayAgain) {
        try {
            showLoading();
            JSONObject pajson = StringTUtils.OuterParametersToken(context);
            JSONObject json = new JSONObject();
            json.put("type", 5);
            StudentInfo info = ConfigApplication.instance.getPUserInfo();
            if (info != null) {
                json.put("levelId", info.getLevelId());
            }
            pajson.put("data", json);
            commonRequest.upLoadData(pajson.toString(), lelConsts.QUERYBYLEVEL, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(QueryTemplateOut qUn) throws JSONException {
                    if (qUn == null) return;
                    queryTemplateOut = qUn;
                    if (isPlayAgain) {
                        outList = queryTemplateOut.getList();
                        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
                            tvCatchButterflyTitle.setText(queryTemplateOut.getQueryTempTitle());
                        }
                        if (outList == null || outList.size() == 0) {
                            return;
                        }
                        playAgain();
                    } else {
                        initData();
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_connection_timeout));
                }

                @Override
                public void onError(String mas) {
                    StringTUtils.requestBackLogShow(context, mas);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Two copies of the same background image form the scrolling strip, and a negative 2 dp left
     * offset overlaps neighbouring items. The pre-draw listener records the butterfly area's
     * window x once, removes itself, and returns false to skip drawing that one frame.
     */
    private void setCatchButterflyAdapter() {
        List<Integer> integerList = new ArrayList<>();
        integerList.add(R.mipmap.catchbutter_bg);
        integerList.add(R.mipmap.catchbutter_bg);
        CatchButterflyBgAdapter bgAdapter = new CatchButterflyBgAdapter(context, integerList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        rvCatchButterflyBg.setLayoutManager(layoutManager);
        rvCatchButterflyBg.setAdapter(bgAdapter);
        rvCatchButterflyBg.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = -AppUtils.dpToPx(context, 2);
            }
        });

        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] buttonArr = new int[2];
                llCatchBfButterflybg.getLocationInWindow(buttonArr);
                with = buttonArr[0];
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Restores the idle state before a new attempt: scrolling on, score hidden, idle finger
     * playing, and the catch finger moved back to translation 0. INVISIBLE keeps the catch
     * finger's measured width, which moveFingerAnimation reads.
     */
    private void resetAnimatonUi() {
        isGo = true;
        if (tvCatchBfScore.getVisibility() == View.VISIBLE) {
            tvCatchBfScore.setVisibility(View.GONE);
        }

        if (lavCatchBfFinger.getVisibility() == View.GONE) {
            lavCatchBfFinger.setVisibility(View.VISIBLE);
        }
        lavCatchBfFinger.playAnimation();
        if (lavCatchBfFingerCatch.getVisibility() == View.VISIBLE) {
            lavCatchBfFingerCatch.setTranslationX(0);
            lavCatchBfFingerCatch.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Asks the evaluator to stop. Its callback stops the ring and hides the panel, and shows the
     * spinner while a result is still expected; onResult or onError hides the spinner.
     */
    private void StopRecodeing() {
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {
                stopRecordTime();
                rlCatchBfRecording.setVisibility(View.GONE);
                if (isRecord)
                    llRecordingLoading.setVisibility(View.VISIBLE);
                LogUtil.e("CatchButterfly_TAG", "手动或时间到结束语音评测");
            }
        });
    }

    /*** 录音结束：停止录音计时，进度环归零（下次录音从0开始计时）*/
    private void stopRecordTime() {
        // Removing the pending tick halts the ring; zeroing recordIndex makes the next recording
        // start from an empty ring.
        playHandler.removeMessages(START_RECORD_TIME);
        recordIndex = 0;
        xcpCatchBfRecordingPro.setProgress(recordIndex);
    }

    /**
     * On a catch, the finger travels to the screen width minus its own width and a margin: 85 dp
     * on tablets, none on 18:9 phones and 45 dp elsewhere. On a miss, it travels to with minus 500
     * px, plus 200 more on tablets; for with 900 that is 400 on a phone and 200 on a tablet. The
     * move lasts 2000 ms.
     */
    private void moveFingerAnimation() {// 移动动画
        int withCancger = 500;
        int toX;

        if (isCatche) {
            if (ExtKt.checkTablet(this)) {
                toX = ScreenUtils.getScreenWidth(this) - lavCatchBfFingerCatch.getWidth() - DisplayUtil.dip2px(85);
            } else {
                if (ConfigApplication.instance.is18_9Rate()) {
                    toX = ScreenUtils.getScreenWidth(this) - lavCatchBfFingerCatch.getWidth();
                } else {
                    toX = ScreenUtils.getScreenWidth(this) - lavCatchBfFingerCatch.getWidth() - DisplayUtil.dip2px(45);
                }
            }
        } else {
            if (ExtKt.checkTablet(this)) {
                toX = with - withCancger - 200;
            } else {
                toX = with - withCancger;
            }
        }
        ObjectAnimator obj = ObjectAnimator.ofFloat(lavCatchBfFingerCatch, "translationX", toX);
        obj.setDuration(2000);
        obj.start();
        obj.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the background scroll once the finger arrives; resetAnimatonUi turns it
                // back on for the next attempt.
                isGo = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first and onDestroyUI then stops audio, the timer, the handlers
        // and any recording.
        super.onBackPressed();
        onDestroyUI();
    }

    /**
     * Shared teardown for back, quit and error exits. It stops both flags, both audio players, the
     * chronometer and the recorder. Each handler's whole queue is cleared when it has a pending
     * RUNNERBLE_BG or PROGRESS_CIRCLE message.
     */
    private void onDestroyUI() {
        isGo = false;
        isRecord = false;
        playCommon.DestroyUtils();
        playBackground.DeleteMediaPlayer();
        cmtCatchButterflyTime.stop();
        if (mHandle.hasMessages(RUNNERBLE_BG))
            mHandle.removeCallbacksAndMessages(null);
        if (playHandler.hasMessages(PROGRESS_CIRCLE))
            playHandler.removeCallbacksAndMessages(null);
        oralUtil.stopRecord(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any handler messages still queued once the activity is destroyed.
        this.playHandler.removeCallbacksAndMessages(null);
        this.mHandle.removeCallbacksAndMessages(null);
    }
}
