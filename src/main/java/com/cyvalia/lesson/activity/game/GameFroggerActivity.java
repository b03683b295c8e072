/*
 * Runs a timed word-ordering game: each question plays an audio clip and lays its words out,
 * shuffled, in a bottom bar, and the player drags or taps them into a zigzag row of ten slots
 * drawn over lotus-leaf images. Question data comes either from the "moduleCode" intent extra or
 * from a server query, and an intro animation must finish before the first question is built and
 * the chronometer starts. Word views, their home positions and the slot rectangles are kept in
 * parallel lists rebuilt for every question, with location and indexClick naming the slot the next
 * word will fill. A full row is checked against the question's word order: a match plays the jump
 * animation and advances, a mismatch rebuilds the same question. After the last question the
 * result is either reported and shown in a result panel, or uploaded with the elapsed time and
 * answered with a ranking and share screen.
 */
package com.cyvalia.lesson.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.common.LogUtil;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.GameFroggerMonkey;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.RPostion;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.online.TextViewInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class GameFroggerActivity extends BaseLoadingActivity {
    //总共题目
    private List<TemplateOutList> outList;
    //返回数据
    private QueryTemplateOut queryTemplateOut;

    /**
     * Question currently on screen, set in setGameInfoToPlay; the replay-audio click ignores taps
     * while it is still null.
     */
    private  TemplateOutList out;
    ImageView ivGameFroggerBack, ivGameFroggerImg, ivShowGameClose;
    TextView tvGameFroggerTitle, tvGameBestRecord, tvGameCurrentRecord, tvGameRegionAllRightName, tvGameRegionSomeErrorName,
            tvCommonCurrentRankingNmb, tvCommonCurrentRanking,tvCommonCurrentRankingTips,tvCommonGameRegionShowBtn, tvCommonGameRegionPlayBtn, tvGameFroggerNumber, tvGameOnLResultScore, tvGameOnLResultPlayAgain, tvGameOnLResultQuit, tvGameCommonShowWC;
    Chronometer cmtGameFroggerTime;
    XCRoundProgressBar xcpGameFroggerPro;
    RelativeLayout rlGameFroggerLisenter, rlGameLotusContent, rlGameFroggerContent,
            rlCommonCompleteGameBg, rlCommonShowWechartBg;
        LinearLayout llGameFroggerBottom, llGameRegionAllRight,
            llGameRegionSomeError, llGameOnLResult, llGameStarCommon, llGameFlipShowPicture,
            llCommonShowshareFriend, llCommonShowshareAll, llCommonShowshareFb, llCommonShowSaveAll;
    RecyclerView rvCommonCurrentRanking, rvShowGameRegionError;
    LottieAnimationView lavGameFrogger, lavGameFroggerError, lottieGameStarCommon;

    private Context context;
    //从0开始
    private int index = 0;
    /*
      *@Desc:输入动画进度条
      **/
    private static final int PROGRESS_CIRCLE = 0;

    /**
     * Message code for the jump-sound loop: each message plays the sound once and re-posts itself
     * 330 ms later, so the sound repeats until the success animation's end listener removes the
     * pending message.
     */
    private static final int PLAY_JUMP = 2;

    /**
     * Three players with separate jobs: playCommon plays the question audio and drives the
     * progress ring, playCommonBg plays the backdrop music tied to onResume and onPause, and
     * playCommonClick plays short effect sounds.
     */
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playCommonBg;
    private AudioPlayBackground playCommonClick;
    private GameCommon common;
    private lelCommonRequest commonRequest;
    //屏幕宽高
    private double scal;
    /**
     * Screen size in pixels, used as the drag bounds; each layout builder refreshes it.
     */
    private float width3, height3;
    /**
     * Slot containers in left-to-right order; the lotus builder fills it first, then every
     * question's slot builder clears and refills it.
     */
    private List<RelativeLayout> rlList;
    /**
     * Home position (X, Y inside the bottom bar) of each word view, at the same index as tvList;
     * drags off screen, missed drops and taps on a placed word all snap back here.
     */
    private List<float[]> tvPositionList;
    /**
     * One entry per slot, at the same index as rlList: its window rectangle as [left, top, width,
     * height], the word view and text it holds, and a filled flag. Slot i must hold word i of
     * froggers for the row to count as correct.
     */
    private List<RPostion> rlPositionList;
    /**
     * Words of the current question in answer order; the views on screen are a shuffled copy.
     */
    private List<GameFroggerMonkey> froggers;
    /**
     * Word views in shuffled display order; the list is created in initData, so it must exist
     * before any question is built.
     */
    private List<TextView> tvList;

    /**
     * Touch state shared by every word's listener, valid only within one gesture: grab offset
     * inside the view, screen position at touch-down, the parent's screen offset and the last
     * computed drop position.
     */
    private float firstClickX, firstClickY, tempX, tempY, positionX, positionY, firstRawX, firstRawY;
    private long startTime, endTime;
    /**
     * Slot that the next drop or tap fills; always taken from rlPositionList at indexClick.
     */
    private  RPostion location ;
    /**
     * Index in rlPositionList of the slot held in location.
     */
    private int indexClick = 0;
    /**
     * Set to false at touch-down when the touched word already sits in a slot, which stops it from
     * being dragged until the finger lifts.
     */
    private boolean isCanClick = true;
    /**
     * Lets a tap reach ClickOnListner only once; placing a word or sending it home sets it back to
     * true.
     */
    private boolean isReset = true;
    private List<TextViewInfo> endTv;
    //学校信息
    private CorporationInfo corporationInfo;
    //微信要分享的图片
    private Bitmap creatBitmap;
    //微信要分享的人名
    private String playName;

    //总共闯关花费时间
    private int totalTime = 0;

    @Override
    public int onBindLayout() {
        return R.layout.activity_game_frogger;
    }

    @Override
    public void initView() {
        // Every view and helper is bound before any layout builder runs, since those builders add
        // children to these containers.
        context = this;
        ivGameFroggerBack = findViewById(R.id.ivGameFroggerBack);
        tvGameFroggerTitle = findViewById(R.id.tvGameFroggerTitle);
        xcpGameFroggerPro = findViewById(R.id.xcpGameFroggerPro);
        rlGameFroggerLisenter = findViewById(R.id.rlGameFroggerLisenter);
        tvGameFroggerNumber = findViewById(R.id.tvGameFroggerNumber);
        cmtGameFroggerTime = findViewById(R.id.cmtGameFroggerTime);
        rlGameLotusContent = findViewById(R.id.rlGameLotusContent);
        rlGameFroggerContent = findViewById(R.id.rlGameFroggerContent);
        lavGameFrogger = findViewById(R.id.lavGameFrogger);
        ivGameFroggerImg = findViewById(R.id.ivGameFroggerImg);
        lavGameFroggerError = findViewById(R.id.lavGameFroggerError);
        llGameFroggerBottom = findViewById(R.id.llGameFroggerBottom);
        rvCommonCurrentRanking = findViewById(R.id.rvCommonCurrentRanking);
        tvCommonCurrentRanking = findViewById(R.id.tvCommonCurrentRanking);
        tvCommonCurrentRankingNmb = findViewById(R.id.tvCommonCurrentRankingNmb);
        tvCommonCurrentRankingTips = findViewById(R.id.tvCommonCurrentRankingTips);
        tvCommonGameRegionPlayBtn = findViewById(R.id.tvCommonGameRegionPlayBtn);
        tvCommonGameRegionShowBtn = findViewById(R.id.tvCommonGameRegionShowBtn);
        tvGameRegionAllRightName = findViewById(R.id.tvGameRegionAllRightName);
        tvGameCurrentRecord = findViewById(R.id.tvGameCurrentRecord);
        tvGameBestRecord = findViewById(R.id.tvGameBestRecord);
        llGameRegionAllRight = findViewById(R.id.llGameRegionAllRight);
        tvGameRegionSomeErrorName = findViewById(R.id.tvGameRegionSomeErrorName);
        rvShowGameRegionError = findViewById(R.id.rvShowGameRegionError);
        llGameRegionSomeError = findViewById(R.id.llGameRegionSomeError);
        ivShowGameClose = findViewById(R.id.ivShowGameClose);
        rlCommonCompleteGameBg = findViewById(R.id.rlCommonCompleteGameBg);
        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);

        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);

        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llGameFlipShowPicture = findViewById(R.id.llGameFlipShowPicture);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);

        playCommon = new AudioPlayCommon(context);
        playCommonBg = new AudioPlayBackground(context);
        playCommonClick = new AudioPlayBackground(context);
        commonRequest = lelCommonRequest.getInstance();
        common = new GameCommon(context, commonRequest);

        rlList = new ArrayList<>();
        tvPositionList = new ArrayList<>();
        rlPositionList = new ArrayList<>();
        endTv = new ArrayList<>(10);
        // Must run before CreateLotusLayoutInfo, because it computes scal, which that builder uses
        // for the slot margins.
        setAllLotusLeaf();

        // Lotus leaves are built once and stay for the whole run; the per-question slots are added
        // later to a different container.
        CreateLotusLayoutInfo();
        //有传入数据时直接使用，否则从服务器获取
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // Without an extra the data is fetched first, and the request's success callback calls
        // initData.
        if (null == queryTemplateOut){
            getGameInformation(false);
        }else {
            initData();
        }
        setListener();
    }

    //数据可能来自服务器，也可能来自传入的参数
    @Override
    public void initData() {
        // Whichever way the data arrived, this only prepares the run; nothing is laid out until
        // the intro animation ends.
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle()))
            tvGameFroggerTitle.setText(queryTemplateOut.getQueryTempTitle());
        if (null != outList && 0 != outList.size()){
            // Fresh word list and question counter for a new run; setGameInfoToPlay reads both.
            tvList = new ArrayList<>();
            index = 0;
            //指导视频不为空且状态为2时，先播放指导视频
            if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2){
                ComDialogPlayGuide playGuide = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(),
                        (dialog, confirm) -> lottieGameStarCommon.playAnimation());
                playGuide.show();
            }else {
                //处理ui效果
                lottieGameStarCommon.playAnimation();
            }
        }
    }

    /*
     *@Desc:设置荷叶游戏界面
     **/
    private void setAllLotusLeaf(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        width3 = metrics.widthPixels;
        height3 = metrics.heightPixels;
        // Scale against a 1334 px reference width; for example a 2400 px wide screen gives 1.8 and
        // loads the larger success animation, a 1334 px screen gives 1.0 and the smaller one.
        scal = width3 / 1334.0;
        String animation;
        if (scal >= 1.5){
            animation = "froggercroass/datas.json";
        }else {
            animation = "froggercroass/data.json";
        }
        //根据屏幕宽度设置
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) width3, RelativeLayout.LayoutParams.MATCH_PARENT);
        lavGameFrogger.setLayoutParams(rl);
        lavGameFrogger.setAnimation(animation);
    }

    //设置监听
    private void setListener() {
        cmtGameFroggerTime.setOnChronometerTickListener(chronometer -> {
            // 3000 * 1000 ms is 50 minutes; when a question runs that long the clock is stopped,
            // its base reset, 3000 seconds are added to totalTime and the game moves on as if the
            // question had been passed.
            if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 3000 * 1000) {
                chronometer.stop();
                //超时后重置计时器并进入下一题
                cmtGameFroggerTime.setBase(SystemClock.elapsedRealtime());
                totalTime += 3000;
                nextPassGame();
            }
        });

        ivGameFroggerBack.setOnClickListener(view -> {
            onDestroyUI();
            finish();
        });
        rlGameFroggerLisenter.setOnClickListener(view -> {
            if (null == out){
                return;
            }
            // Resetting the ring and dropping the pending tick before replay keeps a single
            // progress loop; setPlayOnPrepared starts it again once the new playback is ready.
            xcpGameFroggerPro.setProgress(0);
            if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }
            playCommon.PlayMedia(out.getAudioUrl(), false);
        });
        tvCommonGameRegionPlayBtn.setOnClickListener(view -> {
            //重新开始游戏
            getGameInformation(true);
        });
        ivShowGameClose.setOnClickListener(view -> {
            rlCommonCompleteGameBg.setVisibility(View.GONE);
            onDestroyUI();
            finish();
        });
        tvCommonGameRegionShowBtn.setOnClickListener(view -> {
            // The two buttons are hidden just for the screenshot, so the shared picture leaves
            // them out, and shown again right after.
            tvCommonGameRegionShowBtn.setVisibility(View.GONE);
            tvCommonGameRegionPlayBtn.setVisibility(View.GONE);
            creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
            tvCommonGameRegionShowBtn.setVisibility(View.VISIBLE);
            tvCommonGameRegionPlayBtn.setVisibility(View.VISIBLE);
            getCorporationInformationSchool();
        });
        tvGameCommonShowWC.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
        });
        llCommonShowshareFriend.setOnClickListener(view -> {
            // The three share buttons differ only in the mode number 1, 2 or 3 handed to the same
            // helper, with the screenshot taken by the show button.
            common.showInformationToWechart(1, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
        });
        llCommonShowshareAll.setOnClickListener(view -> {
            common.showInformationToWechart(2, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
        });
        llCommonShowSaveAll.setOnClickListener(view -> {
            common.showInformationToWechart(3, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
        });
        lottieGameStarCommon.addAnimatorUpdateListener(valueAnimator -> {
            float f = valueAnimator.getAnimatedFraction();
            //设置每一帧的进度
            if (f == 1){
                lottieGameStarCommon.cancelAnimation();
                llGameStarCommon.setVisibility(View.GONE);
                //播放游戏
                setGameInfoToPlay();
                // The clock base is reset here, so elapsed time counts from the first question of
                // each run, including runs started by playAgain.
                cmtGameFroggerTime.setBase(SystemClock.elapsedRealtime());
                cmtGameFroggerTime.start();
            }
        });
        //添加过关动画播放监听
        lavGameFrogger.addAnimatorUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            // End of the success animation: the jump-sound loop is stopped, the still frog image
            // returns and the game advances to the next question.
            if (f == 1){
                lavGameFrogger.setVisibility(View.GONE);
                if (lavGameFrogger.isAnimating()){
                    lavGameFrogger.cancelAnimation();
                }
                if (mHandler.hasMessages(PLAY_JUMP))
                    mHandler.removeMessages(PLAY_JUMP);
                ivGameFroggerImg.setVisibility(View.VISIBLE);
                //播放下一题
                nextPassGame();
            }
        });

        lavGameFroggerError.addAnimatorUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            // End of the wrong-answer animation: index is left unchanged, so NextShow rebuilds the
            // same question with reshuffled words and empty slots.
            if (f == 1){
                lavGameFroggerError.setVisibility(View.GONE);
                lavGameFroggerError.cancelAnimation();
                ivGameFroggerImg.setVisibility(View.VISIBLE);
                //重新显示本题
                NextShow();
            }
        });


        // Binds the progress ring to playback: the loop starts when the audio is prepared and is
        // reset and cancelled on completion.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                xcpGameFroggerPro.setProgress(0);
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }

            @Override
            public void setPlayOnPrepared() {
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
        tvGameOnLResultQuit.setOnClickListener(v->{
            onDestroyUI();
            //书本类型为1或3时，显示是否进入下一个单元dialog
            if (null != queryTemplateOut && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())){
                new XPopup.Builder(GameFroggerActivity.this)
                        .asCustom(new ToNextUnitDialog(GameFroggerActivity.this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean comfirm) {
                                //延迟关闭界面
                                new Handler().postDelayed(() -> GameFroggerActivity.this.finish(), 200);
                            }
                        })).show();
            }else {
                finish();
            }
        });
        tvGameOnLResultPlayAgain.setOnClickListener(v->playAgain());
    }
    /*
     *@Desc:重新初始化数据，重新开始游戏
     **/
    private void playAgain(){
        //将过关信息设置为不可见
        rlCommonCompleteGameBg.setVisibility(View.GONE);
        //总共时间重置为0
        totalTime = 0;
        // Counters go back to the first question and first slot; the intro animation then starts
        // the question and resets the clock.
        llGameOnLResult.setVisibility(View.GONE);
        index = 0;
        indexClick = 0;
        llGameStarCommon.setVisibility(View.VISIBLE);
        lottieGameStarCommon.playAnimation();
    }


    /*
     *@Desc:获取学校信息并生成分享内容
     **/
    private void getCorporationInformationSchool(){
        // The third share option is always hidden on this screen.
        llCommonShowshareFb.setVisibility(View.GONE);
         // corporationInfo is only filled by UploadInformation; when it is null the share card is
         // built from the helper's default school data without a request.
         if (null == corporationInfo){
            common.CreatSchoolInformation((Activity) context, common.CreatSchoolInfomation(), playName, llGameFlipShowPicture, rlCommonShowWechartBg);

         }else {
            common.getCorporationInformationSchool(corporationInfo.getCorporationGuid(), new GameCommon.GetSchoolInfoCallBack() {
                @Override
                public void schoolInfoResult(ShowSchoolInfo showSchoolInfo) {
                    //结果错误就走这个处理
                    if (null == showSchoolInfo){
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
                        return;
                    }
                    common.CreatSchoolInformation((Activity) context, showSchoolInfo, playName, llGameFlipShowPicture, rlCommonShowWechartBg);
                }

                @Override
                public void schoolInfoErrorResult(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            });
        }
    }

    private void nextPassGame(){
        // Counts the finished question; with 5 questions, leaving the fifth moves index from 4 to
        // 5, which fails the check and ends the run.
        index++;
        if (index < outList.size())
        {
            playCommonClick.PlayAudio("froggercross_next.mp3", true);
            NextShow();
        }else {
            //全部题目完成
            if (null != queryTemplateOut){
                // A run with book data ends locally with the result panel; one without it uploads
                // the time for ranking.
                if (null != queryTemplateOut.getBook()){
                    playCommonClick.PlayAudio("gamecomplete.mp3", true);
                    StringTUtils.setGameResult(cmtGameFroggerTime,tvGameOnLResultScore);
                    // This unbraced if governs only the report call below it; together with the
                    // check at 428 the report is sent for book types 1 and 3, and for other types
                    // only when status is 2.
                    if (null != queryTemplateOut && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType()))
                    //上报进度信息
                    StringTUtils.ReportReadInformation(queryTemplateOut,context);
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    if (queryTemplateOut.getStaus() == 2 && !Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())){
                        StringTUtils.ReportReadInformation(queryTemplateOut,context);
                    }
                }else {
                    UploadInformation();
                }
            }
        }
    }

    /*
     *@Desc:闯关成功设置到服务器
     **/
    private void UploadInformation(){
        //获取当前时间减去开始计时的时间
        int i = (int) ((SystemClock.elapsedRealtime() - cmtGameFroggerTime.getBase()) / 1000);
        // Total time in seconds: for example 3000 carried from one timed-out question plus 95
        // seconds on the clock gives 3095.
        int useTime = totalTime + i;
        // The school stored in shared preferences decides the ranking scope and the share card;
        // without one an empty id is sent.
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", context.getSharedPreferences("StudentUser", 0));
        String CorporationGuid = "";
        if (null != corporationInfo){
            CorporationGuid = corporationInfo.getCorporationGuid();
        }else {
            CorporationGuid = "";
        }
        String finalCorporationGuid = CorporationGuid;
        // The game type "4" matches the type sent when the questions were queried.
        common.UploadInformation("4", CorporationGuid, useTime, new GameCommon.UploadInfoCallBack() {
            @Override
            public void UploadResult(GameBallCompInfo compInfo) {
                // A null result leaves the completion screen hidden.
                if (null == compInfo)return;
                // The ranking is fetched with the same school id used for the upload.
                common.getGameRank("4", finalCorporationGuid, tvCommonCurrentRankingNmb, rvCommonCurrentRanking);
                rlCommonCompleteGameBg.setVisibility(View.VISIBLE);
                showGameRegionInformation(compInfo);
            }

            @Override
            public void UploadErrorResult(String msg) {
                ShowErrorDialog(msg);
            }
        });
    }

    private void showGameRegionInformation(GameBallCompInfo compInfos) {
        // The ranking label follows whether a stored school was found during the upload.
        if (null == corporationInfo){
            tvCommonCurrentRanking.setText("TOP 5 in Region:");
        }else {
            tvCommonCurrentRanking.setText("TOP 5 in School:");
        }
        if (null != compInfos.getThisRecord() && !TextUtils.isEmpty(compInfos.getThisRecord().getStudentName())){
            // The name is kept for the share card as well as shown here.
            playName = compInfos.getThisRecord().getStudentName();
            tvGameRegionAllRightName.setText(playName);
        }
        // Both records must be present; a time is shown only if its formatted text is not empty.
        if (null != compInfos.getThisRecord() && null != compInfos.getBestRecord()){
            //作答时间
            String s = StringTUtils.TimeToData(compInfos.getThisRecord().getUseTime());
            //最佳作答时间
            String s2 = StringTUtils.TimeToData(compInfos.getBestRecord().getUseTime());
            if (!TextUtils.isEmpty(s)){
                tvGameCurrentRecord.setText(s);
            }
            if (!TextUtils.isEmpty(s2)){
                tvGameBestRecord.setText(s2);
            }
        }
    }

    private void ShowErrorDialog(String msg) {
        // Confirming repeats the upload with a freshly measured time; any other choice closes the
        // game.
        CommomDialogText text = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, msg, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                //点击重试按钮
                UploadInformation();
            }else {
                onDestroyUI();
                finish();
            }
        });
        text.setPositiveButton(getString(com.cyvalia.common.R.string.recommit));
        text.show();
    }

    /*
     *@Desc:拖动控件
     **/
    @SuppressLint("ClickableViewAccessibility")
    private void DragOnListener(int i) {
        tvList.get(i).setOnTouchListener((view, motionEvent) -> {
            // Masking the action drops the pointer index bits, so multi-touch events match the
            // plain action codes.
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN://触碰时
                    firstClickX = motionEvent.getX();
                    firstClickY = motionEvent.getY();
                    firstRawX = motionEvent.getRawX();
                    firstRawY = motionEvent.getRawY();
                    // Screen offset of the parent's origin: rawX minus x is the view's left edge
                    // on screen, minus view.getX() leaves the parent's left edge. For example a
                    // touch 10 px into a view at X 100 inside a parent at 40 gives rawX 150 and
                    // tempX 150 - 10 - 100 = 40.
                    tempX = motionEvent.getRawX() - motionEvent.getX() - view.getX();
                    tempY = motionEvent.getRawY() - motionEvent.getY() - view.getY();
                    startTime = System.currentTimeMillis();
                    // A word that already fills a slot cannot be dragged; it can only be tapped
                    // back to the bar.
                    for (RPostion _rp : rlPositionList) {
                        if (_rp == null) {
                            continue;
                        }
                        //判断是否是已经放入框中的控件
                        if (_rp.getV() == view)
                            isCanClick = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE://拖动视图或者控件，并设置数据
                    //计算控制在屏幕内
                    if (!isCanClick)
                        return false;
                    // Keeps the finger at the same spot inside the view: continuing the example,
                    // moving the finger to rawX 250 gives x = 250 - 10 - 40 = 200.
                    float x = motionEvent.getRawX() - firstClickX - tempX;
                    float y = motionEvent.getRawY() - firstClickY - tempY;
                    positionX = x;
                    positionY = y;
                    // A move that would touch or cross any screen edge snaps the word back home
                    // instead of clamping it.
                    if (x <= 0 || y <= 0 || x + view.getWidth() >= width3 || y + view.getHeight() >= height3) {
                        view.setX(tvPositionList.get(i)[0]);
                        view.setY(tvPositionList.get(i)[1]);
                    } else {
                        view.setX(positionX);
                        view.setY(positionY);
                    }
                    break;
                case MotionEvent.ACTION_UP://完成时
                    endTime = System.currentTimeMillis();

                    // A tap is a release within 500 ms that moved less than 15 px on each axis;
                    // anything else is handled as a drop.
                    if ((endTime - startTime) < 500 && Math.abs(motionEvent.getRawX() - firstRawX) < 15 && Math.abs(motionEvent.getRawY() - firstRawY) < 15) {
                        isCanClick = true;
                        if (isReset) {
                            isReset = false;
                            ClickOnListner(i, view);
                        }
                    } else {
                        // Releasing after a touch that began on a placed word only clears the
                        // block and changes nothing.
                        if (!isCanClick) {
                            isCanClick = true;
                            return false;
                        }
                        // The drop hits only when the view's centre lies inside the current target
                        // slot's rectangle; other slots never accept a drop.
                        if (location.getRpositionList()[0] <= view.getWidth() / 2 + positionX &&
                                location.getRpositionList()[0] + location.getRpositionList()[2] >= view.getWidth() / 2 + positionX &&
                                location.getRpositionList()[1] <= view.getHeight() / 2 + positionY &&
                                location.getRpositionList()[1] + location.getRpositionList()[3] >= view.getHeight() / 2 + positionY) {
                            //放入当前框
                            intoTure(view);
                        } else {
                            //不在框内返回原地点
                            view.setX(tvPositionList.get(i)[0]);
                            view.setY(tvPositionList.get(i)[1]);
                        }
                    }
                    break;
            }
            return true;
        });
    }

    /*
     *@Desc:点击控件：在原位置时放入框中，否则退回原位置并清空所在的框
     **/
    private void ClickOnListner(int finalI, View v) {
        playCommonClick.PlayAudio("click_ture.mp3", true);
        // A word within 30 px of its home on both axes counts as still in the bar, so a tap places
        // it in the current target slot.
        if (Math.abs(v.getX() - tvPositionList.get(finalI)[0]) < 30 && Math.abs(v.getY() - tvPositionList.get(finalI)[1]) < 30) {
            intoTure(v);
        } else {
            v.setX(tvPositionList.get(finalI)[0]);
            v.setY(tvPositionList.get(finalI)[1]);
            isReset = true;
            // Records whether an empty slot comes before the slot holding the tapped word.
            boolean flag = false;
            for (int j = 0; j < rlPositionList.size(); j++) {
                View view2 = rlPositionList.get(j).getV();
                if (view2 == null) {
                    flag = true;
                    continue;
                }
                if (v == view2) {
                    // With an earlier gap the slot is just emptied and location stays on the
                    // earlier target.
                    if (flag) {
                        RPostion postion = rlPositionList.get(j);
                        postion.setV(null);
                        postion.setText("");
                        postion.setIndex(false);
                        return;
                    }
                    // With no earlier gap the emptied slot becomes the next target; for example
                    // with slots 0 and 1 filled, tapping the word in slot 1 makes slot 1 the
                    // target again.
                    indexClick = j;
                    location = rlPositionList.get(j);
                    location.setV(null);
                    location.setText("");
                    location.setIndex(false);
                    return;
                }
            }
        }
    }
    /*
     *@Desc:放入框中，并判断是否完成
     **/
    private void intoTure(View v){
        location.setV(v);
        TextView tv = (TextView) v;
        location.setText(tv.getText().toString());
        location.setIndex(true);
        //移动到框的中心
        v.setX(location.getRpositionList()[0] + location.getRpositionList()[2] / 2 - v.getWidth() / 2);
        v.setY(location.getRpositionList()[1] + location.getRpositionList()[3] / 2 - v.getHeight() / 2);
        LogUtil.e("TagLoc","x："+(location.getRpositionList()[0] + location.getRpositionList()[2] / 2 - v.getWidth() / 2)+
                " --- y:"+(location.getRpositionList()[1] + location.getRpositionList()[3] / 2 - v.getHeight() / 2));
        LogUtil.e("TagLoc","location："+location.isIndex()+" --- indexClick:"+indexClick);
        // Re-enables taps, which ClickOnListner disabled before calling here.
        isReset = true;
        //判断是否完成
        boolean isDone = true;
        // The first empty slot becomes the next target. The row is complete once that slot lies at
        // or past the word count: with 4 words and slots 0 to 3 filled, slot 4 is found, 4 is not
        // below 4, and the row is checked.
        for (int ii = 0; ii < rlPositionList.size(); ii++) {
            if (!rlPositionList.get(ii).isIndex()){
                indexClick = ii;
                LogUtil.e("TagLoc" ," --- indexClick:"+indexClick);
                if (ii < froggers.size()){
                    isDone = false;
                }
                break;
            }
        }

        //判断是否全部完成
        if (isDone){
            boolean flag = true;
            // Answers are checked by position, slot i against word i, so the row of ten slots
            // bounds how many words a question can hold.
            for (int iii = 0; iii < froggers.size(); iii++) {
                if (!froggers.get(iii).getWord().equals(rlPositionList.get(iii).getText())){
                    flag = false;
                    break;
                }
            }
            if (flag){
                lavGameFrogger.setVisibility(View.VISIBLE);
                lavGameFrogger.playAnimation();
                // Starts the jump-sound loop that runs alongside the success animation.
                mHandler.sendEmptyMessage(PLAY_JUMP);
                ivGameFroggerImg.setVisibility(View.GONE);
                LogUtil.e("Tag" ,"宽度："+lavGameFrogger.getX()+" --- "+width3);
            }else {
                lavGameFroggerError.setVisibility(View.VISIBLE);
                lavGameFroggerError.playAnimation();
                ivGameFroggerImg.setVisibility(View.GONE);
            }
            // location is not moved on completion; the next build resets it through
            // getAllHeightWidth.
            return;
        }
        location = rlPositionList.get(indexClick);
    }

    /*
     *@Desc:显示当前题目
     **/
    private void NextShow(){
        //播放游戏
        setGameInfoToPlay();
        // Resetting indexClick after setGameInfoToPlay is still in time, because the slot list and
        // location are rebuilt in a pre-draw callback that runs later.
        indexClick = 0;
    }
    /*
     *@Desc:初始化布局信息
     **/
    private void CreateLotusLayoutInfo(){
        //获取屏幕宽和高
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width3 = metrics.widthPixels;
        height3 = metrics.heightPixels;

        if (rlList.size() != 0){
            rlList.clear();
        }
        rlGameLotusContent.removeAllViews();
        // Ten leaves whose left margins grow by a fixed step times scal; with scal 1.0 that is
        // 150, 252 and so on up to 1068 px, and above 1.5 the base 170 and step 103 are used.
        for (int aa = 0; aa < 10; aa++) {
            RelativeLayout rl = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_87), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_60));
            int i;
            if (scal > 1.5){
                 i = (int) (((aa * 103) + 170) * scal);
            }else {
                 i = (int) (((aa * 102) + 150) * scal);
            }
            // Odd leaves get a dp_33 top margin, so the row zigzags.
            if (aa % 2 == 0){
                rlp.setMargins(i, 0, 0, 0);
            }else {
                rlp.setMargins(i, (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_33), 0, 0);
            }
            rl.setLayoutParams(rlp);
            rlList.add(rl);
            rlGameLotusContent.addView(rl);
            rl.setBackgroundResource(R.mipmap.ic_frocross_heye);
        }

        // Positions exist only after layout, so they are measured in a one-shot pre-draw callback;
        // returning false skips that frame's drawing.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getAllHeightWidth();
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /*
     *@Desc: 初始化布局信息
     **/
    private void CreatRelativeLayoutInfo(){
        //获取屏幕宽和高
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width3 = metrics.widthPixels;
        height3 = metrics.heightPixels;

        if (rlList.size() != 0){
            rlList.clear();
        }
        // Slots sit in their own container with the same margin formula as the leaves, so each one
        // lines up over a leaf; they have no background of their own.
        rlGameFroggerContent.removeAllViews();
        for (int aa = 0; aa < 10; ++aa) {
            RelativeLayout rl = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_81), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_33));
            int i;
            if (scal > 1.5){
                i = (int) (((aa * 103) + 170) * scal);
            }else {
                i = (int) (((aa * 102) + 150) * scal);
            }
            if (aa % 2 == 0){
                rlp.setMargins(i, 0, 0, 0);
            }else {
                rlp.setMargins(i, (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_33), 0, 0);
            }
            rl.setLayoutParams(rlp);
            rlList.add(rl);
            rlGameFroggerContent.addView(rl);
        }

        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getAllHeightWidth();
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /*
     *@Desc:获取映射集合以及框框集合
     **/
    private void getAllHeightWidth(){
        //获取控件坐标
        if (tvPositionList.size() != 0){
            tvPositionList.clear();
        }
        // getX and getY are read after layout, so they are the words' resting positions in the
        // bar.
        for (int a = 0; a < tvList.size(); a++) {
            TextView tv = tvList.get(a);
            float[] position = {tv.getX(), tv.getY()};
            tvPositionList.add(position);
        }

        if (rlPositionList.size() != 0){
            rlPositionList.clear();
        }
        for (int b = 0; b < rlList.size(); b++) {
            RelativeLayout r = rlList.get(b);
            int[] rPosition = new int[2];
            // Slot rectangles are taken in window coordinates.
            r.getLocationInWindow(rPosition);
            //获取视图宽高
            int width = r.getWidth();
            int height = r.getHeight();
            int[] rs = {rPosition[0], rPosition[1], width, height};
            RPostion rpostion = new RPostion();
            rpostion.setRpositionList(rs);
            rlPositionList.add(rpostion);
        }
        // Points the target at the slot at indexClick, which is 0 for a freshly built question.
        location = rlPositionList.get(indexClick);
    }
    /*
     *@Desc:设置游戏需要的数据
     **/
    private void setGameInfoToPlay(){
        // A call after the last question is ignored.
        if (index >= outList.size()){
            return;
        }
        out = outList.get(index);
        if (out == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        //获取每一大题的子单词数据
        froggers = out.getApiLessonFrogCrossRiverChildOutList();
        // Words are built before slots so that one pre-draw pass measures both.
        CreatTextViewInfo();
        CreatRelativeLayoutInfo();
        // Shows the counter as, for example, "2/5" on the second of five questions.
        tvGameFroggerNumber.setText((index + 1) + "/" + outList.size());
        xcpGameFroggerPro.setProgress(0);
        if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
            mHandler.removeMessages(PROGRESS_CIRCLE);
        }
        playCommon.PlayMedia(out.getAudioUrl(), false);
        // Each listener gets the word's index, which is valid for both tvList and tvPositionList.
        for (int i = 0; i < tvList.size(); i++) {
            DragOnListener(i);
        }
    }
    /*
     *@Desc:初始化textView布局
     **/
    private void CreatTextViewInfo(){
        if (tvList.size() != 0){
            tvList.clear();
        }
        LinearLayout.LayoutParams rlp;
        llGameFroggerBottom.removeAllViews();
        // Shuffles a copy, so froggers keeps the answer order used by the check.
        List<GameFroggerMonkey> list = new ArrayList<>();
        list.addAll(froggers);
        Collections.shuffle(list);
        for (int a = 0; a < list.size(); a++) {
            TextView tv = new TextView(context);
            //加粗
            tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tv.setTextColor(Color.parseColor("#ffffff"));
            // Content type 1 uses a fixed 36 dp bubble with larger text; other types wrap their
            // text.
            if (out.getContextType() == 1){
                rlp = new LinearLayout.LayoutParams((int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_36), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_36));
                tv.setTextSize(20);
                tv.setBackgroundResource(R.mipmap.frogcross_qipao);
                tv.setPadding(0, 0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_1), (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
                // Even positions get an extra bottom margin, so the words in the bar are
                // staggered.
                if (a % 2 == 0){
                    rlp.setMargins(0, 0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_18), (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_23));
                }else {
                    rlp.setMargins(0, 0, (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_18), 0);
                }
            }else {
                rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setTextSize(18);
                tv.setPadding((int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
                if (a % 2 == 0){
                    rlp.setMargins(0, 0, (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_6), (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_38));
                }else {
                    rlp.setMargins(0, 0, (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_6), 0);
                }
            }
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(rlp);
            tv.setText(list.get(a).getWord());
            llGameFroggerBottom.addView(tv);
            tvList.add(tv);
        }
    }

    /*
     *@Desc:获取游戏数据，isPlayAgain为true时重新开始游戏，否则初始化数据
     **/
    private void getGameInformation(boolean isPlayAgain){
        try {
            showLoading();
            JSONObject json = StringTUtils.OuterParametersToken(context);
            JSONObject jsonData = new JSONObject();
            // The query asks for game type 4, plus the student's level when a user is logged in.
            jsonData.put("type",4);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            if (null != pUserInfo)
                jsonData.put("levelId" , pUserInfo.getLevelId());
            json.put("data", jsonData);
            commonRequest.upLoadData(json.toString(), lelConsts.QUERYBYLEVEL, "templateOut"
                    , new lelCommonRequestCallback<QueryTemplateOut>(){
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(QueryTemplateOut queryTemplateOut) throws JSONException {
                            // A null result leaves the screen as it is.
                            if (queryTemplateOut == null) {
                                return;
                            }
                            GameFroggerActivity.this.queryTemplateOut = queryTemplateOut;
                            if (isPlayAgain){
                                //重新开始游戏
                                outList = GameFroggerActivity.this.queryTemplateOut.getList();
                                if (!TextUtils.isEmpty(GameFroggerActivity.this.queryTemplateOut.getQueryTempTitle()))
                                    tvGameFroggerTitle.setText(GameFroggerActivity.this.queryTemplateOut.getQueryTempTitle());
                                if (null != outList && 0 != outList.size()){
                                    playAgain();
                                }
                            }else {
                                //首次进入游戏逻辑
                                initData();
                            }
                        }

                        @Override
                        public void onFailures(Exception e) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_connection_timeout));
                        }

                        @Override
                        public void onError(String msg) {
                            StringTUtils.requestBackLogShow(context, msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Tied to the main looper, so both message loops update views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CIRCLE://更新音频播放进度
                    if (!playCommon.isMediaPlaying())
                        return;
                    // Percentage of the clip played, in integer math: 1500 ms of a 6000 ms clip
                    // gives 25; the loop re-posts every 100 ms while audio is playing.
                    int playProgress = playCommon.getMediaCurrentTime() * 100 / playCommon.getMediaDurationTime();
                    xcpGameFroggerPro.setProgress(playProgress);
                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                    break;
                case PLAY_JUMP:
                    playCommonClick.PlayAudio("froggercrossjump.mp3", true);
                    mHandler.sendEmptyMessageDelayed(PLAY_JUMP, 330);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onDestroyUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Backdrop music plays only while the screen is in front.
        playCommonBg.PlayAudio("froggercrossbg.mp3");
    }
    @Override
    protected void onPause() {
        super.onPause();
        playCommonBg.setMediaPlayStop();
    }
    @Override
    protected void onDestroy() {
        // Exit paths already call onDestroyUI before finishing, and this call runs it again, so
        // each of its steps must tolerate repeat calls.
        onDestroyUI();
        super.onDestroy();
    }

    /**
     * Exit paths call this before finishing, and onDestroy calls it too, to free the players,
     * stop the clock and drop pending handler messages.
     */
    private void onDestroyUI(){
        playCommon.DestroyUtils();
        playCommonBg.DeleteMediaPlayer();
        playCommonClick.DeleteMediaPlayer();
        cmtGameFroggerTime.stop();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }
}
