/*
 * Runs a timed spelling game in which each round shows a prompt, plays a word's audio and lays out
 * one empty slot per answer letter, and the player fills the slots by tapping 26 letter buttons.
 * Rounds come either from a server request or from a template passed in the launching intent. Both
 * loading paths fill gameBallInfos, set indexGame to 0 and call showGameInformation.
 * clickBtnCompareData scores each tap, and a round ends on a full word, on a fourth miss or after
 * 90 seconds, after which nextGame runs either directly or through Timer tasks that post to a
 * handler. totalTime sums the seconds; at the end a template run shows a local score, while a
 * server run uploads the time and opens a ranking panel with sharing. onDestroyUi is called on
 * each exit and again from onDestroy, and it stops the clock, timers, players and handler
 * messages.
 */
package com.cyvalia.lesson.activity.game;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.GameBallInfo;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.StatsConfig;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.sp.SharedPrefUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.game.GameInfoAdapter;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Listens for clicks only on the 26 letter buttons; every other control gets its own lambda in
 * initListener.
 */
public class GameBallonActivity extends BaseLoadingActivity implements View.OnClickListener {

    ImageView ivGameBallonBack;
    ImageView ivGameBallReset;
    Chronometer ctHWTime;
    LinearLayout llBtn;
    //流程
    TextView tvGameBallonNumb;
    /**
     * Shows the round's prompt after FragmentChoseUtils.ReplaceStringes has rewritten it.
     */
    TextView tvGameBallContent;
    /**
     * Holds the answer slots that CreatTextView builds, one TextView per answer character, in
     * answer order.
     */
    LinearLayout llShowTextAnswer;
    /**
     * Miss animation; showLocalLottieEffects swaps its asset folder for each miss count, and
     * ivGameLottieBg is hidden while it is visible.
     */
    LottieAnimationView gameottiePlaying;
    /**
     * Shown only once every slot of the current word is filled; hidden again at the next round or
     * before the ranking panel.
     */
    LottieAnimationView gameLottieSuccess;
    ImageView ivGameLottieBg;
    /**
     * Tapping this area replays the word audio; it stays disabled until the media player's
     * completion listener re-enables it.
     */
    RelativeLayout rlGameBallonLisenter;
    //流程 结束

    //同区（全对）
    TextView tvGameRegionAllRightName;
    TextView tvGameCurrentRecord;
    TextView tvGameBestRecord;
    LinearLayout llGameRegionAllRight;
    //同区（有错误）
    TextView tvGameRegionSomeErrorName;
    RecyclerView rvShowGameRegionError;
    /**
     * Shown instead of llGameRegionAllRight when any round in the run failed, together with a list
     * of every round.
     */
    LinearLayout llGameRegionSomeError;

    //同区 共用样式
    LinearLayout llGameShowPicture;
    RecyclerView rvCommonCurrentRanking;   //当前排名
    TextView tvCommonCurrentRankingNmb;
    TextView tvCommonGameRegionPlayBtn;
    TextView tvCommonGameRegionShowBtn;
    /**
     * Ranking panel that UploadInformation makes visible after a successful upload; its buttons
     * replay, share or close the activity.
     */
    RelativeLayout rlCommonCompleteGameBg;
    TextView tvGameCommonShowWC;
    /**
     * Share overlay that GameCommon fills with the school card; tvGameCommonShowWC hides it.
     */
    RelativeLayout rlCommonShowWechartBg;
    TextView tvCommonCurrentRanking;   //显示前５ 名字
    ImageView ivShowGameClose;  //弹出框关闭按钮
    TextView tvCommonCurrentRankingTips;
    //同区 共用样式 结束

    //进度条
    XCRoundProgressBar xcpGameBallonProgress;

    //OnLine 单独样式
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    /**
     * Result panel used only for template runs, holding the score text from
     * StringTUtils.setGameResult and the replay and quit buttons.
     */
    LinearLayout llGameOnLResult;

    /**
     * Its update listener loads rounds when the animated fraction reaches 1, so each playAnimation
     * call ends in a fresh load.
     */
    LottieAnimationView lottieGameStarCommon; // 同区自动播放Lottie动画
    LinearLayout llGameStarCommon;
    //分享所用控件
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;

    private GameBallonActivity context;
    /**
     * Rounds of the current run; each loader clears and refills it in place, and the error-list
     * adapter is handed this same list.
     */
    private List<GameBallInfo> gameBallInfos;
    /**
     * Current round, the element at indexGame; null until the first load finishes, which the click
     * and replay handlers check.
     */
    private GameBallInfo gameBallInfo;
    /**
     * Zero-based round index; nextGame increments it and ends the run once it reaches the list
     * size.
     */
    private int indexGame;
    /**
     * Seconds used over the run: a solved round adds its truncated elapsed seconds, and a failed
     * or timed-out round adds a flat 90.
     */
    private int totalTime = 0;
    /**
     * Slots filled in the current round; a letter that occurs twice adds 2, and the word is solved
     * when this equals the answer length.
     */
    private int trueCount;
    /**
     * Student name from the last ranking result, passed into the share card; stays empty if the
     * result carried no name.
     */
    private String playName = "";
    private GameCommon gameCommon;
    /**
     * Screenshot of the whole window taken by the share button and passed to each share target.
     */
    private Bitmap creatBitmap;
    private List<TextView> textViewList;
    private lelCommonRequest commonRequest;
    private GameInfoAdapter infoAdapter;
    /**
     * Loaded from the "StudentUser" preferences in UploadInformation; when null the panel says
     * region instead of school and sharing uses default school info.
     */
    private CorporationInfo corporationInfo;
    /**
     * Gates letter taps: set true by showGameInformation and false as soon as a round is solved or
     * failed, so taps during the delay before the next round are ignored.
     */
    private boolean isClick;
    private String categoryId;
    /**
     * Becomes true once any round fails or times out and is cleared only by replay or reset; it
     * picks which ranking layout appears and hides the rank number.
     */
    private boolean isSomeError;
    /**
     * Misses in the current round: 1 to 3 play stage animations, and the fourth fails the round.
     */
    private int errorCount;
    /**
     * Read by both Timer tasks, which drop their work while it is true; the advance task and the
     * next letter tap clear it.
     */
    private boolean isRest = false;   //判断是不是重置了游戏

    /**
     * Maps each letter button id to its enabled image, while unSelectMap maps the same ids to the
     * used image; initMap fills both in the constructor.
     */
    SparseIntArray selectMap = new SparseIntArray();
    SparseIntArray unSelectMap = new SparseIntArray();
    /**
     * Single Timer for every delayed step; onDestroyUi cancels it and sets it to null.
     */
    private Timer timer;
    /**
     * Shared by the word audio and all effect sounds; its prepared and completion listeners are
     * set in initListener.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Background music player, started in onResume and stopped in onPause.
     */
    private MediaPlayer backMediaPlay;

    /**
     * True when the word audio is played and false for effect sounds; it is passed to playAudio,
     * and onPrepared reads it to decide whether to drive the progress bar.
     */
    private boolean isInternet;

    /**
     * The 26 letter buttons, bound to ids ivGame_a through ivGame_z; onClick maps each one to its
     * lowercase letter.
     */
    ImageView ivGameA;
    ImageView ivGameB;
    ImageView ivGameC;
    ImageView ivGameD;
    ImageView ivGameE;
    ImageView ivGameF;
    ImageView ivGameG;
    ImageView ivGameH;
    ImageView ivGameI;
    ImageView ivGameJ;
    ImageView ivGameK;
    ImageView ivGameL;
    ImageView ivGameM;
    ImageView ivGameN;
    ImageView ivGameO;
    ImageView ivGameP;
    ImageView ivGameQ;
    ImageView ivGameR;
    ImageView ivGameS;
    ImageView ivGameT;
    ImageView ivGameU;
    ImageView ivGameV;
    ImageView ivGameW;
    ImageView ivGameX;
    ImageView ivGameY;
    ImageView ivGameZ;

    /**
     * When null, rounds come from the server and the run ends with upload and ranking; otherwise
     * rounds come from its list and the run ends with the local score panel.
     */
    private QueryTemplateOut queryTemplateOut;  //从启动界面传过来的数据

    /**
     * initMap needs only resource ids, so it can fill the maps before any view exists.
     */
    public GameBallonActivity() {
        initMap();   //初始化图片map（两组：一组可点击的，一组不可点击的）
    }

    /**
     * Timer tasks run on the Timer's own thread and post here, so nextGame and the fail sound run
     * on the thread that created the activity.
     */
    private Handler handler = new Handler() {   //1：进入下一个游戏；2：播放失败音效
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    nextGame();
                    break;
                case 2:
                    // Cleared so that onPrepared does not drive the progress bar for this effect
                    // sound.
                    isInternet = false;
                    gameCommon.playAudio("gameballfailmusic.mp3", mediaPlayer, isInternet);
                    break;
            }
        }
    };

    @Override
    public int onBindLayout() {
        return R.layout.activity_game_ballon;
    }

    @Override
    public void initView() {
        context = this;
        ivGameBallonBack = findViewById(R.id.ivGameBallonBack);
        ivGameBallReset = findViewById(R.id.ivGameBallReset);
        ctHWTime = findViewById(R.id.ctHWTime);
        llBtn = findViewById(R.id.llBtn);
        tvGameBallonNumb = findViewById(R.id.tvGameBallonNumb);
        tvGameBallContent = findViewById(R.id.tvGameBallContent);
        llShowTextAnswer = findViewById(R.id.llShowTextAnswer);
        gameottiePlaying = findViewById(R.id.gameottiePlaying);
        gameLottieSuccess = findViewById(R.id.gameLottieSuccess);
        ivGameLottieBg = findViewById(R.id.ivGameLottieBg);
        rlGameBallonLisenter = findViewById(R.id.rlGameBallonLisenter);
        tvGameRegionAllRightName = findViewById(R.id.tvGameRegionAllRightName);
        tvGameCurrentRecord = findViewById(R.id.tvGameCurrentRecord);
        tvGameBestRecord = findViewById(R.id.tvGameBestRecord);
        llGameRegionAllRight = findViewById(R.id.llGameRegionAllRight);
        tvGameRegionSomeErrorName = findViewById(R.id.tvGameRegionSomeErrorName);
        rvShowGameRegionError = findViewById(R.id.rvShowGameRegionError);
        llGameRegionSomeError = findViewById(R.id.llGameRegionSomeError);
        llGameShowPicture = findViewById(R.id.llGameShowPicture);
        rvCommonCurrentRanking = findViewById(R.id.rvCommonCurrentRanking);
        tvCommonCurrentRankingNmb = findViewById(R.id.tvCommonCurrentRankingNmb);
        tvCommonGameRegionPlayBtn = findViewById(R.id.tvCommonGameRegionPlayBtn);
        tvCommonGameRegionShowBtn = findViewById(R.id.tvCommonGameRegionShowBtn);
        rlCommonCompleteGameBg = findViewById(R.id.rlCommonCompleteGameBg);
        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        tvCommonCurrentRanking = findViewById(R.id.tvCommonCurrentRanking);
        ivShowGameClose = findViewById(R.id.ivShowGameClose);
        tvCommonCurrentRankingTips = findViewById(R.id.tvCommonCurrentRankingTips);
        xcpGameBallonProgress = findViewById(R.id.xcpGameBallonProgress);
        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);

        ivGameA = findViewById(R.id.ivGame_a);
        ivGameB = findViewById(R.id.ivGame_b);
        ivGameC = findViewById(R.id.ivGame_c);
        ivGameD = findViewById(R.id.ivGame_d);
        ivGameE = findViewById(R.id.ivGame_e);
        ivGameF = findViewById(R.id.ivGame_f);
        ivGameG = findViewById(R.id.ivGame_g);
        ivGameH = findViewById(R.id.ivGame_h);
        ivGameI = findViewById(R.id.ivGame_i);
        ivGameJ = findViewById(R.id.ivGame_j);
        ivGameK = findViewById(R.id.ivGame_k);
        ivGameL = findViewById(R.id.ivGame_l);
        ivGameM = findViewById(R.id.ivGame_m);
        ivGameN = findViewById(R.id.ivGame_n);
        ivGameO = findViewById(R.id.ivGame_o);
        ivGameP = findViewById(R.id.ivGame_p);
        ivGameQ = findViewById(R.id.ivGame_q);
        ivGameR = findViewById(R.id.ivGame_r);
        ivGameS = findViewById(R.id.ivGame_s);
        ivGameT = findViewById(R.id.ivGame_t);
        ivGameU = findViewById(R.id.ivGame_u);
        ivGameV = findViewById(R.id.ivGame_v);
        ivGameW = findViewById(R.id.ivGame_w);
        ivGameX = findViewById(R.id.ivGame_x);
        ivGameY = findViewById(R.id.ivGame_y);
        ivGameZ = findViewById(R.id.ivGame_z);

        ivGameA.setOnClickListener(this);
        ivGameB.setOnClickListener(this);
        ivGameC.setOnClickListener(this);
        ivGameD.setOnClickListener(this);
        ivGameE.setOnClickListener(this);
        ivGameF.setOnClickListener(this);
        ivGameG.setOnClickListener(this);
        ivGameH.setOnClickListener(this);
        ivGameI.setOnClickListener(this);
        ivGameJ.setOnClickListener(this);
        ivGameK.setOnClickListener(this);
        ivGameL.setOnClickListener(this);
        ivGameM.setOnClickListener(this);
        ivGameN.setOnClickListener(this);
        ivGameO.setOnClickListener(this);
        ivGameP.setOnClickListener(this);
        ivGameQ.setOnClickListener(this);
        ivGameR.setOnClickListener(this);
        ivGameS.setOnClickListener(this);
        ivGameT.setOnClickListener(this);
        ivGameU.setOnClickListener(this);
        ivGameV.setOnClickListener(this);
        ivGameW.setOnClickListener(this);
        ivGameX.setOnClickListener(this);
        ivGameY.setOnClickListener(this);
        ivGameZ.setOnClickListener(this);

        // Statistics event recorded once each time the screen is built.
        HashMap<String, String> map = new HashMap<>();
        map.put("膨胀气球界面", "膨胀气球-游戏-Android");
        StatsConfig.onCountEvent(context, "gamecenter_pzqq", map);

        commonRequest = lelCommonRequest.getInstance();
        gameCommon = new GameCommon(context, commonRequest);
        gameBallInfos = new ArrayList<>();
        textViewList = new ArrayList<>();

        mediaPlayer = new MediaPlayer();
        backMediaPlay=new MediaPlayer();
        timer = new Timer();
        isSomeError = false;
        indexGame = 0;

        // The template arrives as the serializable extra "moduleCode"; without it the game runs in
        // server mode.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut != null) {
            // The guide video is shown only when it has a non-empty URL and status 2; the intro
            // animation waits for the dialog's close callback, so loading starts after the video.
            if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
                new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), new ComDialogPlayGuide.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean yes) {
                        lottieGameStarCommon.playAnimation();
                    }
                }).show();
            } else {
                lottieGameStarCommon.playAnimation();
            }
        } else {
            lottieGameStarCommon.playAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameCommon.playAudioBackgound("LEP_songs_main.mp3", backMediaPlay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check is needed because onDestroyUi releases the player and sets it to null.
        if (backMediaPlay != null && backMediaPlay.isPlaying()) {
            backMediaPlay.stop();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Both values are in milliseconds; courrentProgress is not read from the player but advanced
     * by 100 on each progress tick.
     */
    private int courrentProgress;  //音频进度条当前位置
    private int totalTimeProgress; //音频进度条总时长
    /**
     * Message code for mHandler's progress loop.
     */
    private static final int UPDAT_PROGRESS = 0;

    @Override
    public void initListener() {
        super.initListener();
        // Releases players and timers before finishing so no sound or pending advance outlives the
        // screen.
        ivGameBallonBack.setOnClickListener(v -> {
            onDestroyUi();
            finish();
        });
        // Enforces a 90-second limit per round: when a tick finds 90000 ms or more since the base,
        // the round is marked wrong and the run advances at once, with no delay.
        ctHWTime.setOnChronometerTickListener(chronometer -> {
            if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 90 * 1000) {
                chronometer.stop();
                if (!isSomeError) {
                    isSomeError = true;
                }
                ctHWTime.setBase(SystemClock.elapsedRealtime());//复位
                // Charges the full 90 seconds, the same penalty as a fourth miss.
                totalTime += 90;
                gameBallInfo.setTrue(false);
                gameBallInfos.set(indexGame, gameBallInfo);
                nextGame();
            }
        });

        // Only word audio (isInternet true) drives the progress bar: pending ticks are removed
        // first so two loops never run together, and a duration of 0 or less leaves the bar at 0.
        mediaPlayer.setOnPreparedListener(mp -> {
            LogUtil.e("FiveFragLess", "onPrepared");
            if (isInternet) {
                if (mHandler.hasMessages(UPDAT_PROGRESS)) {
                    mHandler.removeMessages(UPDAT_PROGRESS);
                }
                courrentProgress = 0;
                xcpGameBallonProgress.setProgress(0);
                totalTimeProgress = mediaPlayer.getDuration();
                if (totalTimeProgress > 0) {
                    mHandler.sendEmptyMessage(UPDAT_PROGRESS);
                }
            }
            // Playback starts on every prepare, for effect sounds as well as word audio.
            mediaPlayer.start();

        });

        // Re-enables the replay area that was disabled when replay began.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (!rlGameBallonLisenter.isEnabled()) {
                rlGameBallonLisenter.setEnabled(true);
            }
            mediaPlayer.stop();
        });

        // Ignores taps before the first round loads; disabling the area blocks overlapping replays
        // until playback completes.
        rlGameBallonLisenter.setOnClickListener(v -> {
            if (gameBallInfo == null) {
                return;
            }
            rlGameBallonLisenter.setEnabled(false);
            isInternet = true;
            gameCommon.playAudio(gameBallInfo.getAudio(), mediaPlayer, isInternet);
        });

        // Replay after the ranking panel clears the run totals and reloads from the same source;
        // each loader resets indexGame to 0.
        tvCommonGameRegionPlayBtn.setOnClickListener(v -> {   // 同区排名 再玩一次 按钮
            rlCommonCompleteGameBg.setVisibility(View.GONE);
            totalTime = 0;
            isSomeError = false;
            if (queryTemplateOut == null) {
                getGameInformation();
            } else {
                getGameBallOnLineData(queryTemplateOut.getList());
            }
        });

        // Releases resources first, then either finishes or shows the next-unit dialog for book
        // types 1 and 3.
        tvGameOnLResultQuit.setOnClickListener(v -> {   //退出
            onDestroyUi();
            if (queryTemplateOut != null && Arrays.asList(new Integer[]{1, 3}).contains(queryTemplateOut.getBookType())) {
                new XPopup.Builder(GameBallonActivity.this).asCustom(new ToNextUnitDialog(GameBallonActivity.this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                    @Override
                    public void DialogCallback(boolean comfirm) {
                        // Finishes 200 ms after the dialog callback instead of at once.
                        new Handler().postDelayed(() -> finish(), 200);
                    }
                })).show();
            } else {
                finish();
            }
        });

        // Does not reload directly: playing the intro animation again triggers the load in its
        // update listener.
        tvGameOnLResultPlayAgain.setOnClickListener(v -> {  //再玩一次
            llGameOnLResult.setVisibility(View.GONE);
            totalTime = 0;
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();
        });

        // Reset disables itself until the request result, or the local template load, re-enables it. isRest makes pending
        // advance and failure-sound timers drop out, so a timer left from the old word cannot skip
        // the reloaded first word.
        ivGameBallReset.setOnClickListener(v -> {
            // The progress fields are zeroed and pending ticks removed so the old word's bar stops
            // at 0.
            totalTime = 0;
            isSomeError = false;
            totalTimeProgress = 0;
            courrentProgress = 0;
            xcpGameBallonProgress.setProgress(0);
            if (mHandler.hasMessages(UPDAT_PROGRESS)) {
                mHandler.removeMessages(UPDAT_PROGRESS);
            }
            isRest = true;
            ivGameBallReset.setEnabled(false);
            if (queryTemplateOut == null) {
                getGameInformation();
            } else {
                // The template path loads synchronously, so the button is enabled again at once;
                // the server path re-enables it in onRequsetResultUI.
                getGameBallOnLineData(queryTemplateOut.getList());
                ivGameBallReset.setEnabled(true);
            }
        });

        // Closing the ranking panel leaves the activity.
        ivShowGameClose.setOnClickListener(v -> {
            rlCommonCompleteGameBg.setVisibility(View.GONE);
            onDestroyUi();
            finish();
        });

        // The two buttons are hidden while the window is captured so they are missing from the
        // bitmap, then shown again.
        tvCommonGameRegionShowBtn.setOnClickListener(v -> {  //分享
            tvCommonGameRegionShowBtn.setVisibility(View.GONE);
            tvCommonGameRegionPlayBtn.setVisibility(View.GONE);
            creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
            tvCommonGameRegionShowBtn.setVisibility(View.VISIBLE);
            tvCommonGameRegionPlayBtn.setVisibility(View.VISIBLE);
            getCorporationInformationSchool();
        });

        tvGameCommonShowWC.setOnClickListener(v -> {  //关闭分享框图层
            rlCommonShowWechartBg.setVisibility(View.GONE);
        });

        // The three share targets differ only in the code 1, 2 or 3 passed to GameCommon, with the
        // same view, bitmap and overlay.
        llCommonShowshareFriend.setOnClickListener(v ->
                gameCommon.showInformationToWechart(1, llGameShowPicture, creatBitmap, rlCommonShowWechartBg));
        llCommonShowshareAll.setOnClickListener(v ->
                gameCommon.showInformationToWechart(2, llGameShowPicture, creatBitmap, rlCommonShowWechartBg));
        llCommonShowSaveAll.setOnClickListener(v ->
                gameCommon.showInformationToWechart(3, llGameShowPicture, creatBitmap, rlCommonShowWechartBg));

        // Fraction 1 marks the last frame; the overlay is hidden and rounds are loaded from the
        // server or the template.
        lottieGameStarCommon.addAnimatorUpdateListener(valueAnimator ->
        {
            if (valueAnimator.getAnimatedFraction() == 1) {
                llGameStarCommon.setVisibility(View.GONE);
                if (queryTemplateOut == null) {
                    categoryId = SharedPrefUtils.getInstance(context).getString("saveAgeCategroy");
                    if (TextUtils.isEmpty(categoryId)) {
                        categoryId = "3-6";
                    }
                    getGameInformation();
                } else {
                    getGameBallOnLineData(queryTemplateOut.getList());
                }
            }
        });
    }

    /*
    是否进入下一个游戏
     */
    private void nextGame() {
        // Advances to the next round or ends the run. It is reached from the 90-second tick
        // directly and from taskTime through the handler.
        LogUtil.e("GAMEBALL", "开始时间1：" + System.currentTimeMillis());
        // Example: with 5 rounds, leaving index 4 makes it 5, which is not below 5, so the run
        // ends.
        indexGame = indexGame + 1;
        if (indexGame < gameBallInfos.size()) {    //准备播放下一个
            gameBallInfo = gameBallInfos.get(indexGame);
            showGameInformation();
        } else {
            // Reading is reported for status 2, and for other statuses only when the book type is
            // 1 or 3, so a run reports at most once.
            if (queryTemplateOut != null) {
                if (queryTemplateOut.getStaus() == 2) { //上报操作
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                }
            }
            // A template with status 2 was reported above, so it is not reported a second time.
            if (queryTemplateOut != null && queryTemplateOut.getStaus() != 2 && Arrays.asList(new Integer[]{1, 3}).contains(queryTemplateOut.getBookType())) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }

            // A template run shows the local score and completion sound; a server run uploads
            // totalTime instead.
            if (queryTemplateOut != null) {
                StringTUtils.setGameResult(totalTime, tvGameOnLResultScore);
                llGameOnLResult.setVisibility(View.VISIBLE);
                gameCommon.playAudio("gamecomplete.mp3", mediaPlayer, false);
            } else {
                // The success animation from the last word is stopped so it is not left over the
                // ranking panel.
                if (gameLottieSuccess.getVisibility() == View.VISIBLE) {
                    gameLottieSuccess.cancelAnimation();
                    gameLottieSuccess.setVisibility(View.GONE);
                }
                UploadInformation();
            }
        }
    }

    /**
     * Requests rounds from the server. The body nests dataSize 5 and type 2 under "data" beside
     * the token fields from OuterParametersToken. With the useNewGameRequest extra it adds the
     * student's levelId, when a user is loaded, and uses the level endpoint.
     */
    private void getGameInformation() {
        try {
            showLoading();
            JSONObject info = StringTUtils.OuterParametersToken(context);
            JSONObject regionInfo = new JSONObject();
            regionInfo.put("dataSize", 5);
            regionInfo.put("type", 2);
            boolean useNewGameRequest = getIntent().getBooleanExtra("useNewGameRequest",false);
            if(useNewGameRequest){
                //按年级获取
                StudentInfo studentInfo = ConfigApplication.instance.getPUserInfo();
                if (studentInfo!=null){
                    regionInfo.put("levelId", studentInfo.getLevelId());
                }
            }
            info.put("data", regionInfo);
            commonRequest.upLoadData(info.toString(), useNewGameRequest ? lelConsts.QUERYBYLEVEL : lelConsts.GET_PLAYGAMEINFO, "gameOnCategory",
                    new lelCommonRequestCallback<List<GameBallInfo>>() {

                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                            ivGameBallReset.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(List<GameBallInfo> result) throws JSONException {
                            // A null result leaves the previous list and current round unchanged.
                            if (result == null) {
                                return;
                            }
                            if (gameBallInfos.size() != 0) {
                                gameBallInfos.clear();
                            }
                            gameBallInfos.addAll(result);
                            // An empty result leaves gameBallInfos empty and shows a toast;
                            // gameBallInfo still points at the old round.
                            if (gameBallInfos.size() == 0) {
                                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_game_data));
                                return;
                            }
                            // Restarts at the first round so a replay or reset begins from the
                            // top.
                            indexGame = 0;
                            gameBallInfo = gameBallInfos.get(indexGame);
                            showGameInformation();
                        }

                        @Override
                        public void onFailures(Exception exception) {
                            ShowErrorInformation(getString(com.cyvalia.common.R.string.msg_connection_timeout));
                        }

                        @Override
                        public void onError(String errorCode) {
                            // Codes -6006 and -8018 go to requestBackLogShow; any other code opens
                            // ShowErrorInformation, which leaves the screen only on confirm.
                            if (errorCode.equals("-6006") || errorCode.equals("-8018")) {
                                StringTUtils.requestBackLogShow(context, errorCode);
                            } else {
                                ShowErrorInformation(errorCode);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds rounds synchronously from the template entries, copying answer, audio URL and text;
     * an empty list shows a toast and starts no round.
     */
    private void getGameBallOnLineData(List<TemplateOutList> games) {
        if (gameBallInfos.size() != 0) {
            gameBallInfos.clear();
        }
        for (int j = 0; j < games.size(); j++) {
            GameBallInfo gameInfo = new GameBallInfo();
            TemplateOutList gameIndexInfo = games.get(j);
            gameInfo.setAnswer(gameIndexInfo.getAnswer());
            gameInfo.setAudio(gameIndexInfo.getAudioUrl());
            gameInfo.setText(gameIndexInfo.getText());
            gameBallInfos.add(gameInfo);
        }
        if (gameBallInfos.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_game_data));
            return;
        }
        indexGame = 0;
        gameBallInfo = gameBallInfos.get(indexGame);
        showGameInformation();
    }

    /**
     * Uploads totalTime with the cached corporation guid, or an empty guid when none is cached. On
     * success it requests the ranking and shows the panel in the layout chosen by isSomeError.
     */
    private void UploadInformation() {

        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", context.getSharedPreferences("StudentUser", MODE_PRIVATE));
        String corporationGuid = "";
        if (corporationInfo != null) {
            corporationGuid = corporationInfo.getCorporationGuid();
        }
        String finalGuid = corporationGuid;
        // The same "2" and guid go to getGameRank, which fills the rank number and ranking list.
        gameCommon.UploadInformation("2", finalGuid, totalTime, new GameCommon.UploadInfoCallBack() {
            @Override
            public void UploadResult(GameBallCompInfo ballCompInfos) {
                // A null result shows nothing, and the run simply ends with no panel.
                if (ballCompInfos == null) {
                    return;
                }
                gameCommon.getGameRank("2", finalGuid, tvCommonCurrentRankingNmb, rvCommonCurrentRanking);
                rlCommonCompleteGameBg.setVisibility(View.VISIBLE);
                showGameRegionInformation(ballCompInfos);
            }

            @Override
            public void UploadErrorResult(String errorCode) {
                // Codes -6006 and -8018 go to requestBackLogShow as in getGameInformation; other
                // codes open ShowErrorDialog, which offers retry.
                if (errorCode.equals("-6006") || errorCode.equals("-8018")) {
                    StringTUtils.requestBackLogShow(context, errorCode);
                } else {
                    ShowErrorDialog(errorCode);
                }
            }
        });
    }

    /**
     * Creates the adapter on first use and afterwards only hands it the same list again, so the
     * error list shows every round with its setTrue result.
     */
    private void showGameErrorInfoAdapter() {
        if (infoAdapter == null) {
            infoAdapter = new GameInfoAdapter(R.layout.gameerrorinfo_item, gameBallInfos);
            rvShowGameRegionError.setLayoutManager(new LinearLayoutManager(context));
            rvShowGameRegionError.setAdapter(infoAdapter);
        } else {
            infoAdapter.setNewData(gameBallInfos);
        }
    }

    /**
     * Builds the share card: without a cached corporation it uses default school info from
     * GameCommon; otherwise it fetches school info, and a null result shows a toast instead of a
     * card.
     */
    private void getCorporationInformationSchool() {
        // The Facebook share entry is hidden on every share.
        llCommonShowshareFb.setVisibility(View.GONE);
        if (corporationInfo == null) {
            ShowSchoolInfo defaultInfo = gameCommon.CreatSchoolInfomation();
            gameCommon.CreatSchoolInformation(context, defaultInfo, playName, llGameShowPicture, rlCommonShowWechartBg);
            return;
        }
        gameCommon.getCorporationInformationSchool(corporationInfo.getCorporationGuid(), new GameCommon.GetSchoolInfoCallBack() {
            @Override
            public void schoolInfoResult(ShowSchoolInfo schoolInfo) {
                if (schoolInfo == null) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
                    return;
                }
                gameCommon.CreatSchoolInformation(context, schoolInfo, playName, llGameShowPicture, rlCommonShowWechartBg);
            }

            @Override
            public void schoolInfoErrorResult(String errorCode) {
                StringTUtils.requestBackLogShow(context, errorCode);
            }
        });
    }

    /**
     * Chooses the ranking layout from isSomeError. With errors it shows the best record's name and
     * the per-round list. Without errors it shows this record's name plus current and best times,
     * each set only when its formatted text is non-empty.
     */
    private void showGameRegionInformation(GameBallCompInfo gameBallCompInfos) {
        tvCommonCurrentRankingNmb.setVisibility(isSomeError ? View.GONE : View.VISIBLE);
        tvCommonCurrentRankingTips.setVisibility(isSomeError ? View.GONE : View.VISIBLE);
        if (corporationInfo == null) {
            tvCommonCurrentRanking.setText("TOP 5 in Region:");
        } else {
            tvCommonCurrentRanking.setText("TOP 5 in School:");
        }
        if (isSomeError) {
            if (gameBallCompInfos.getBestRecord() != null) {
                if (!TextUtils.isEmpty(gameBallCompInfos.getBestRecord().getStudentName())) {
                    playName = gameBallCompInfos.getBestRecord().getStudentName();
                    tvGameRegionSomeErrorName.setText(playName);
                }
            }
            showGameErrorInfoAdapter();
            if (llGameRegionAllRight.getVisibility() == View.VISIBLE) {
                llGameRegionAllRight.setVisibility(View.GONE);
            }
            if (llGameRegionSomeError.getVisibility() == View.GONE) {
                llGameRegionSomeError.setVisibility(View.VISIBLE);
            }
        } else {
            if (gameBallCompInfos.getThisRecord() != null) {
                if (!TextUtils.isEmpty(gameBallCompInfos.getThisRecord().getStudentName())) {
                    playName = gameBallCompInfos.getThisRecord().getStudentName();
                    tvGameRegionAllRightName.setText(playName);
                }
            }
            if (llGameRegionAllRight.getVisibility() == View.GONE) {
                llGameRegionAllRight.setVisibility(View.VISIBLE);
            }
            if (llGameRegionSomeError.getVisibility() == View.VISIBLE) {
                llGameRegionSomeError.setVisibility(View.GONE);
            }
            if (gameBallCompInfos.getThisRecord() != null && gameBallCompInfos.getBestRecord() != null) {
                String stringTime = StringTUtils.TimeToData(gameBallCompInfos.getThisRecord().getUseTime());
                String bestTime = StringTUtils.TimeToData(gameBallCompInfos.getBestRecord().getUseTime());
                if (!TextUtils.isEmpty(stringTime)) {
                    tvGameCurrentRecord.setText(stringTime);
                }
                if (!TextUtils.isEmpty(bestTime)) {
                    tvGameBestRecord.setText(bestTime);
                }
            }
        }
    }

    /**
     * Confirm retries the upload with the same totalTime; cancel releases resources and finishes.
     */
    private void ShowErrorDialog(String error) {
        CommomDialogText dialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, error, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                UploadInformation();
            } else {
                onDestroyUi();
                finish();
            }
        });
        dialogText.setPositiveButton(getString(com.cyvalia.common.R.string.recommit));
        dialogText.show();
    }

    /**
     * Starts the round held in gameBallInfo. It clears the counters and animations, rebuilds the
     * slots, re-enables used letters, updates the counter and restarts the 90-second clock before
     * playing the word audio.
     */
    private void showGameInformation() {
        LogUtil.e("GAMEBALL", "开始时间2：" + System.currentTimeMillis());
        if (gameBallInfo == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Counters are zeroed and taps unlocked before anything else so the new round starts
        // clean.
        errorCount = 0;
        trueCount = 0;
        isClick = true;
        if (gameottiePlaying.getVisibility() == View.VISIBLE) {
            gameottiePlaying.cancelAnimation();
            gameottiePlaying.setVisibility(View.GONE);
            ivGameLottieBg.setVisibility(View.VISIBLE);
        }
        if (gameLottieSuccess.getVisibility() == View.VISIBLE) {
            gameLottieSuccess.cancelAnimation();
            gameLottieSuccess.setVisibility(View.GONE);
        }
        String text = gameBallInfo.getText();
        if (!TextUtils.isEmpty(text)) {
            String replaceText = FragmentChoseUtils.ReplaceStringes(text);
            tvGameBallContent.setText(replaceText);
        }
        // With an empty answer no slots are rebuilt, and clickBtnCompareData then rejects every
        // tap with a toast.
        if (!TextUtils.isEmpty(gameBallInfo.getAnswer())) {
            CreatTextView(gameBallInfo.getAnswer().length());
        }
        LogUtil.e("GAMEBALL", "开始时间3：" + System.currentTimeMillis());
        resetBtn();
        // Example: the third of five rounds shows 3/5.
        tvGameBallonNumb.setText((indexGame + 1) + "/" + gameBallInfos.size());
        ctHWTime.setBase(SystemClock.elapsedRealtime());
        ctHWTime.start();
        LogUtil.e("GAMEBALL", "开始时间5：" + System.currentTimeMillis());
        // Set true so onPrepared drives the progress bar for this word audio.
        isInternet = true;
        gameCommon.playAudio(gameBallInfo.getAudio(), mediaPlayer, isInternet);
        LogUtil.e("GAMEBALL", "结束时间：" + System.currentTimeMillis());
    }

    /**
     * Loads data.json and the images folder from the named asset folder into the miss animation;
     * any exception is printed, and the previous animation stays.
     */
    private void showLocalLottieEffects(String lottieTime, boolean isPlay) {
        try {
            if (gameottiePlaying.isAnimating()) {
                gameottiePlaying.cancelAnimation();
            }
            gameottiePlaying.setAnimation(lottieTime + "/data.json");
            gameottiePlaying.setImageAssetsFolder(lottieTime + "/images");
            if (isPlay) {
                gameottiePlaying.playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the old slots with one empty TextView per answer character. The right margin
     * shrinks as the count grows: 4 or fewer get 20dp, 5 to 8 get 12dp, and 9 or more get 3dp, so
     * a 5-letter word uses 12dp.
     */
    private void CreatTextView(int textCount) {
        if (textViewList.size() != 0) {
            textViewList.clear();
            llShowTextAnswer.removeAllViews();
        }
        for (int i = 0; i < textCount; i++) {
            TextView tvView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvView.setBackgroundResource(R.mipmap.writebg);
            tvView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tvView.setTextColor(Color.parseColor("#615034"));
            tvView.setTextSize(18);
            int margin = AppUtils.dpToPx(context, 20);
            if (textCount <= 4) {
                margin = AppUtils.dpToPx(context, 20);
            } else if (textCount <= 8) {
                margin = AppUtils.dpToPx(context, 12);
            } else {
                margin = AppUtils.dpToPx(context, 3);
            }
            params.setMargins(0, 0, margin, 0);
            tvView.setLayoutParams(params);
            llShowTextAnswer.addView(tvView);
            textViewList.add(tvView);
        }
    }

    /**
     * Scores one tapped letter against the lowercased answer: it fills every matching slot, solves
     * the round when all slots are filled, or counts a miss. The button is used up in every case,
     * so each letter is scored at most once per round.
     */
    private void clickBtnCompareData(ImageView imageView, char singister) {
        String gameAnswer = gameBallInfo.getAnswer();
        if (TextUtils.isEmpty(gameAnswer)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_game_data_error));
            return;
        }
        // Lowercasing lets the lowercase button letters match capitals: for "Apple", tapping 'a'
        // fills slot 0 with the original "A" taken from the unchanged answer.
        gameAnswer = gameAnswer.toLowerCase();
        // If the slots were not built for this answer, the tap is ignored before the button is
        // used up.
        if (gameAnswer.length() != textViewList.size()) {
            return;
        }

        // A real tap means the current round is being played, so timers scheduled from now on must
        // run normally.
        isRest = false;
        // Greys out the button with its unSelectMap image and disables it until resetBtn at the
        // next round.
        imageView.setImageResource(getDrawableRes(imageView, false));
        imageView.setEnabled(false);
        isInternet = false;
        boolean isTrueClick = false;
        // Each matching position counts: for "apple", tapping 'p' fills slots 1 and 2 and adds 2
        // to trueCount.
        for (int i = 0; i < gameAnswer.length(); i++) {
            if (gameAnswer.charAt(i) == singister) {
                TextView textView = textViewList.get(i);
                if (textView != null) {
                    textView.setText(String.valueOf(gameBallInfo.getAnswer().charAt(i)));
                    isInternet = false;
                    gameCommon.playAudio("click_ture.mp3", mediaPlayer, isInternet);
                    trueCount++;
                    if (trueCount == gameAnswer.length()) {
                        if (gameLottieSuccess.getVisibility() == View.GONE) {
                            gameLottieSuccess.setVisibility(View.VISIBLE);
                            gameLottieSuccess.playAnimation();
                        }
                        gameBallInfo.setTrue(true);
                        gameBallInfos.set(indexGame, gameBallInfo);
                        isClick = false;
                        // Elapsed time is truncated to whole seconds, so 12700 ms adds 12.
                        long mss = SystemClock.elapsedRealtime() - ctHWTime.getBase();
                        int time = (int) (mss / 1000);
                        totalTime += time;
                        ctHWTime.stop();
                        gameCommon.playAudio("gameballsuccessmusic.mp3", mediaPlayer, isInternet);
                        // The next round starts 2 seconds later, leaving time for the success
                        // animation and sound.
                        taskTime(2000);
                    }
                    if (!isTrueClick) {
                        isTrueClick = true;
                    }
                }
            }
        }
        // A tap that matched at least one slot ends here and does not count as a miss.
        if (isTrueClick) {
            return;
        }
        gameCommon.playAudio("click_error.mp3", mediaPlayer, isInternet);
        errorCount++;
        if (gameottiePlaying.getVisibility() == View.GONE) {
            gameottiePlaying.setVisibility(View.VISIBLE);
            ivGameLottieBg.setVisibility(View.INVISIBLE);
        }
        // Misses 1 to 3 play the game_one, game_two and game_three animations in turn.
        if (errorCount < 4) {
            if (errorCount == 1) {
                showLocalLottieEffects("game_one", true);
            } else if (errorCount == 2) {
                showLocalLottieEffects("game_two", true);
            } else if (errorCount == 3) {
                showLocalLottieEffects("game_three", true);
            }
        } else {
            // A fourth miss fails the round with the same 90-second penalty as a timeout and locks
            // taps.
            if (!isSomeError) {
                isSomeError = true;
            }
            gameBallInfo.setTrue(false);
            gameBallInfos.set(indexGame, gameBallInfo);
            isClick = false;
            showLocalLottieEffects("game_fail", true);
            ctHWTime.stop();
            totalTime += 90;
            // The fail sound plays after 2.4 s, and the next round starts after 3.5 s, once the
            // fail animation has run.
            taskTime(3500);
            taskTimePlayAudio(2400);
        }
    }

    /**
     * Only confirm leaves the screen; otherwise the dialog closes and the activity stays as it
     * was.
     */
    private void ShowErrorInformation(String error) {
        CommomDialogText dialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, error, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                onDestroyUi();
                finish();
            }
        });
        dialogText.show();
    }

    @Override
    public void onClick(View view) {
        if (gameBallInfo == null) {
            return;
        }
        if (gameBallInfos == null) {
            return;
        }
        if (!isClick) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ivGame_a) {
            clickBtnCompareData(ivGameA, 'a');
        } else if (id == R.id.ivGame_b) {
            clickBtnCompareData(ivGameB, 'b');
        } else if (id == R.id.ivGame_c) {
            clickBtnCompareData(ivGameC, 'c');
        } else if (id == R.id.ivGame_d) {
            clickBtnCompareData(ivGameD, 'd');
        } else if (id == R.id.ivGame_e) {
            clickBtnCompareData(ivGameE, 'e');
        } else if (id == R.id.ivGame_f) {
            clickBtnCompareData(ivGameF, 'f');
        } else if (id == R.id.ivGame_g) {
            clickBtnCompareData(ivGameG, 'g');
        } else if (id == R.id.ivGame_h) {
            clickBtnCompareData(ivGameH, 'h');
        } else if (id == R.id.ivGame_i) {
            clickBtnCompareData(ivGameI, 'i');
        } else if (id == R.id.ivGame_j) {
            clickBtnCompareData(ivGameJ, 'j');
        } else if (id == R.id.ivGame_k) {
            clickBtnCompareData(ivGameK, 'k');
        } else if (id == R.id.ivGame_l) {
            clickBtnCompareData(ivGameL, 'l');
        } else if (id == R.id.ivGame_m) {
            clickBtnCompareData(ivGameM, 'm');
        } else if (id == R.id.ivGame_n) {
            clickBtnCompareData(ivGameN, 'n');
        } else if (id == R.id.ivGame_o) {
            clickBtnCompareData(ivGameO, 'o');
        } else if (id == R.id.ivGame_p) {
            clickBtnCompareData(ivGameP, 'p');
        } else if (id == R.id.ivGame_q) {
            clickBtnCompareData(ivGameQ, 'q');
        } else if (id == R.id.ivGame_r) {
            clickBtnCompareData(ivGameR, 'r');
        } else if (id == R.id.ivGame_s) {
            clickBtnCompareData(ivGameS, 's');
        } else if (id == R.id.ivGame_t) {
            clickBtnCompareData(ivGameT, 't');
        } else if (id == R.id.ivGame_u) {
            clickBtnCompareData(ivGameU, 'u');
        } else if (id == R.id.ivGame_v) {
            clickBtnCompareData(ivGameV, 'v');
        } else if (id == R.id.ivGame_w) {
            clickBtnCompareData(ivGameW, 'w');
        } else if (id == R.id.ivGame_x) {
            clickBtnCompareData(ivGameX, 'x');
        } else if (id == R.id.ivGame_y) {
            clickBtnCompareData(ivGameY, 'y');
        } else if (id == R.id.ivGame_z) {
            clickBtnCompareData(ivGameZ, 'z');
        }
    }

    /**
     * 获取按钮图片资源（可点击或不可点击）
     */
    public int getDrawableRes(View v, boolean unCheck) {
        // true selects the enabled image from selectMap and false the used image from unSelectMap;
        // an id missing from the map yields 0.
        SparseIntArray array = unCheck ? selectMap : unSelectMap;
        return array.get(v.getId());
    }

    /**
     * 初始化Map
     */
    private void initMap() {
        // Keys are the letter button ids and values their enabled images; unSelectMap below holds
        // the used images under the same keys.
        selectMap.put(R.id.ivGame_a, R.mipmap.game_a);
        selectMap.put(R.id.ivGame_b, R.mipmap.game_b);
        selectMap.put(R.id.ivGame_c, R.mipmap.game_c);
        selectMap.put(R.id.ivGame_d, R.mipmap.game_d);
        selectMap.put(R.id.ivGame_e, R.mipmap.game_e);
        selectMap.put(R.id.ivGame_f, R.mipmap.game_f);
        selectMap.put(R.id.ivGame_g, R.mipmap.game_g);
        selectMap.put(R.id.ivGame_h, R.mipmap.game_h);
        selectMap.put(R.id.ivGame_i, R.mipmap.game_i);
        selectMap.put(R.id.ivGame_j, R.mipmap.game_j);
        selectMap.put(R.id.ivGame_k, R.mipmap.game_k);
        selectMap.put(R.id.ivGame_l, R.mipmap.game_l);
        selectMap.put(R.id.ivGame_m, R.mipmap.game_m);
        selectMap.put(R.id.ivGame_n, R.mipmap.game_n);
        selectMap.put(R.id.ivGame_o, R.mipmap.game_o);
        selectMap.put(R.id.ivGame_p, R.mipmap.game_p);
        selectMap.put(R.id.ivGame_q, R.mipmap.game_q);
        selectMap.put(R.id.ivGame_r, R.mipmap.game_r);
        selectMap.put(R.id.ivGame_s, R.mipmap.game_s);
        selectMap.put(R.id.ivGame_t, R.mipmap.game_t);
        selectMap.put(R.id.ivGame_u, R.mipmap.game_u);
        selectMap.put(R.id.ivGame_v, R.mipmap.game_v);
        selectMap.put(R.id.ivGame_w, R.mipmap.game_w);
        selectMap.put(R.id.ivGame_x, R.mipmap.game_x);
        selectMap.put(R.id.ivGame_y, R.mipmap.game_y);
        selectMap.put(R.id.ivGame_z, R.mipmap.game_z);


        unSelectMap.put(R.id.ivGame_a, R.mipmap.game_un_a);
        unSelectMap.put(R.id.ivGame_b, R.mipmap.game_un_b);
        unSelectMap.put(R.id.ivGame_c, R.mipmap.game_un_c);
        unSelectMap.put(R.id.ivGame_d, R.mipmap.game_un_d);
        unSelectMap.put(R.id.ivGame_e, R.mipmap.game_un_e);
        unSelectMap.put(R.id.ivGame_f, R.mipmap.game_un_f);
        unSelectMap.put(R.id.ivGame_g, R.mipmap.game_un_g);
        unSelectMap.put(R.id.ivGame_h, R.mipmap.game_un_h);
        unSelectMap.put(R.id.ivGame_i, R.mipmap.game_un_i);
        unSelectMap.put(R.id.ivGame_j, R.mipmap.game_un_j);
        unSelectMap.put(R.id.ivGame_k, R.mipmap.game_un_k);
        unSelectMap.put(R.id.ivGame_l, R.mipmap.game_un_l);
        unSelectMap.put(R.id.ivGame_m, R.mipmap.game_un_m);
        unSelectMap.put(R.id.ivGame_n, R.mipmap.game_un_n);
        unSelectMap.put(R.id.ivGame_o, R.mipmap.game_un_o);
        unSelectMap.put(R.id.ivGame_p, R.mipmap.game_un_p);
        unSelectMap.put(R.id.ivGame_q, R.mipmap.game_un_q);
        unSelectMap.put(R.id.ivGame_r, R.mipmap.game_un_r);
        unSelectMap.put(R.id.ivGame_s, R.mipmap.game_un_s);
        unSelectMap.put(R.id.ivGame_t, R.mipmap.game_un_t);
        unSelectMap.put(R.id.ivGame_u, R.mipmap.game_un_u);
        unSelectMap.put(R.id.ivGame_v, R.mipmap.game_un_v);
        unSelectMap.put(R.id.ivGame_w, R.mipmap.game_un_w);
        unSelectMap.put(R.id.ivGame_x, R.mipmap.game_un_x);
        unSelectMap.put(R.id.ivGame_y, R.mipmap.game_un_y);
        unSelectMap.put(R.id.ivGame_z, R.mipmap.game_un_z);
    }

    /**
     * Only disabled buttons, the ones used in the previous round, get their enabled image back;
     * untouched buttons are left alone.
     */
    private void resetBtn() {
        if (!ivGameA.isEnabled()) {
            resetBtnCommon(ivGameA);
        }

        if (!ivGameB.isEnabled()) {
            resetBtnCommon(ivGameB);
        }

        if (!ivGameC.isEnabled()) {
            resetBtnCommon(ivGameC);
        }

        if (!ivGameD.isEnabled()) {
            resetBtnCommon(ivGameD);
        }

        if (!ivGameE.isEnabled()) {
            resetBtnCommon(ivGameE);
        }

        if (!ivGameF.isEnabled()) {
            resetBtnCommon(ivGameF);
        }

        if (!ivGameG.isEnabled()) {
            resetBtnCommon(ivGameG);
        }

        if (!ivGameH.isEnabled()) {
            resetBtnCommon(ivGameH);
        }

        if (!ivGameI.isEnabled()) {
            resetBtnCommon(ivGameI);
        }

        if (!ivGameJ.isEnabled()) {
            resetBtnCommon(ivGameJ);
        }

        if (!ivGameK.isEnabled()) {
            resetBtnCommon(ivGameK);
        }

        if (!ivGameL.isEnabled()) {
            resetBtnCommon(ivGameL);
        }

        if (!ivGameM.isEnabled()) {
            resetBtnCommon(ivGameM);
        }

        if (!ivGameN.isEnabled()) {
            resetBtnCommon(ivGameN);
        }

        if (!ivGameO.isEnabled()) {
            resetBtnCommon(ivGameO);
        }

        if (!ivGameP.isEnabled()) {
            resetBtnCommon(ivGameP);
        }

        if (!ivGameQ.isEnabled()) {
            resetBtnCommon(ivGameQ);
        }

        if (!ivGameR.isEnabled()) {
            resetBtnCommon(ivGameR);
        }

        if (!ivGameS.isEnabled()) {
            resetBtnCommon(ivGameS);
        }

        if (!ivGameT.isEnabled()) {
            resetBtnCommon(ivGameT);
        }

        if (!ivGameU.isEnabled()) {
            resetBtnCommon(ivGameU);
        }

        if (!ivGameV.isEnabled()) {
            resetBtnCommon(ivGameV);
        }

        if (!ivGameW.isEnabled()) {
            resetBtnCommon(ivGameW);
        }

        if (!ivGameX.isEnabled()) {
            resetBtnCommon(ivGameX);
        }

        if (!ivGameY.isEnabled()) {
            resetBtnCommon(ivGameY);
        }
        if (!ivGameZ.isEnabled()) {
            resetBtnCommon(ivGameZ);
        }
    }

    /**
     * Restores the selectMap image and re-enables the button so onClick accepts it again.
     */
    private void resetBtnCommon(ImageView imageView) {
        imageView.setImageResource(getDrawableRes(imageView, true));
        imageView.setEnabled(true);
    }

    /**
     * Schedules the advance to the next round on the shared Timer; the task posts message 1 so
     * nextGame runs on the handler's thread.
     */
    private void taskTime(long time) {
        timer.schedule(new TimerTask() {
            public void run() {
                // After a reset, this task is dropped and clears the flag, since the reloaded
                // round must not be skipped.
                if (isRest) {
                    isRest = false;
                    cancel();
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                cancel();
            }
        }, time);
    }

    /**
     * Schedules the fail sound on the shared Timer as handler message 2.
     */
    private void taskTimePlayAudio(long time) {
        timer.schedule(new TimerTask() {
            public void run() {
                // The flag is left set so that, after a fourth miss, the later advance task also
                // sees it: the 2400 ms sound task drops out first, then the 3500 ms advance task
                // drops out and clears it.
                if (isRest) {
                    cancel();
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
                cancel();
            }
        }, time);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onDestroyUi();
    }

    /**
     * Stops the clock, cancels every Timer task, releases both players and clears both handlers'
     * queues. The null checks and nulling let it run more than once, as it does on exit and again
     * in onDestroy.
     */
    private void onDestroyUi() {
        if (ctHWTime != null)
            ctHWTime.stop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (backMediaPlay != null) {
            if (backMediaPlay.isPlaying()) {
                backMediaPlay.stop();
            }

            backMediaPlay.release();
            backMediaPlay = null;
        }

        // Drops any queued advance, fail sound or progress tick so none runs after exit.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyUi();

    }

    /**
     * Drives the word-audio progress bar on the main looper, one step every 100 ms.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case UPDAT_PROGRESS:
                    // With no known duration the loop stops and the bar keeps its value.
                    if (totalTimeProgress <= 0) {
                        break;
                    }
                    // Once the estimate reaches the duration, the bar resets to 0 and no further
                    // tick is queued.
                    if (courrentProgress >= totalTimeProgress) {
                        xcpGameBallonProgress.setProgress(0);
                    } else {
                        // Example: for a 2500 ms word the first tick gives 100*100/2500 = 4
                        // percent, and the 25th gives 100; the next tick then resets the bar.
                        courrentProgress += 100;
                        int progress = courrentProgress * 100 / totalTimeProgress;
                        xcpGameBallonProgress.setProgress(progress);
                        mHandler.sendEmptyMessageDelayed(UPDAT_PROGRESS, 100);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
