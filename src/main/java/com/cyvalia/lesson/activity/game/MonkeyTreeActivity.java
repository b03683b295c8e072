/*
 * Runs a listening word game: each round plays an audio clip and fills up to three word buttons,
 * and the player taps the button whose text equals the round's word. Round data comes from a
 * serialized template passed in the intent under "moduleCode", or from a server query when none is
 * passed. The end of a start animation loads the first round and starts the chronometer. A correct
 * tap plays that button's animation, whose end advances index through NextGameShow; a wrong tap
 * plays an error animation, whose end reloads the same round. After the last round, template
 * fields decide whether to report progress, upload the elapsed time for ranking, or show a result
 * panel or star animation, while a main-looper handler polls audio progress every 100 ms.
 */
package com.cyvalia.lesson.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.GameFroggerMonkey;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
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
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class MonkeyTreeActivity extends BaseLoadingActivity {
    ImageView ivMonKeyTreeBack, ivShowGameClose;
    TextView tvMonKeyTreeTitle, tvMonKeyTreeNumber,  tvCommonCurrentRankingNmb, tvGameRegionAllRightName,
            tvGameRegionSomeErrorName, tvGameCurrentRecord, tvGameBestRecord, tvCommonCurrentRankingTips,
            tvCommonCurrentRanking, tvGameCommonShowWC, tvGameOnLResultScore, tvGameOnLResultPlayAgain,
            tvGameOnLResultQuit, tvMonkeytreeNotClick, tvCommonGameRegionPlayBtn, tvCommonGameRegionShowBtn;
    XCRoundProgressBar xcpMonKeyTreePro;
    RelativeLayout rlMonKeyTreeLisenter, rlCommonCompleteGameBg, rlCommonShowWechartBg, llRecordingLoading;
    LinearLayout llCommonShowshareFriend, llCommonShowshareAll, llCommonShowshareFb, llCommonShowSaveAll,
            llGameFlipShowPicture, llGameRegionAllRight, llGameRegionSomeError, llGameOnLResult, llRegionBgNotId,
            llGameStarCommon;
    Chronometer cmtMonKeyTreeTime;
    LottieAnimationView lavMonkeyTreeFirst, lavMonkeyTreeTwo, lavMonkeyTreeThree, lavMonkeyTreeError,
            lottieGameStarCommon;
    Button stvFirstWord, stvTwoWord, stvThreeWord;
    RecyclerView rvCommonCurrentRanking, rvShowGameRegionError;
    ImageView ivMonkeyTreeImg;
    /**
     * Position of the current round in outList. NextGameShow advances it, and initDataView and
     * playAgain reset it to 0. setGameMenkeyTreeData reads it without a bounds check, so it must
     * stay below outList.size() whenever a round is loaded.
     */
    private int index = 0;
    private Context context;
    /**
     * The round on screen, set by setGameMenkeyTreeData. It stays null until the first round
     * loads, which is why the replay-audio tap ignores clicks before then.
     */
    private TemplateOutList outItem;
    private List<GameFroggerMonkey> monkeys;
    private List<TemplateOutList> outList;
    private QueryTemplateOut queryTemplateOut;
    private lelCommonRequest commonRequest;
    private String playName;
    private AudioPlayCommon playCommon;
    private GameCommon common;
    private Bitmap creatBitmap;//分享的bitmap
    /**
     * Filled from shared preferences only in UploadInformation. While it is null, the ranking
     * title reads "Region" and sharing builds the card from default school info instead of
     * fetching it.
     */
    private CorporationInfo corporationInfo;//机构信息
    private AudioPlayBackground playBackground;
    /**
     * The correct-answer animation that finished last. NextGameShow and playAgain hide it, and
     * onDestroyUI cancels it.
     */
    private LottieAnimationView lavCommon;
    /**
     * The only message code the handler reacts to; a pending message of this code means a progress
     * loop is running.
     */
    private final static int PROGRESS_CIRCLE = 0;
    /**
     * Seconds the whole game took. The first upload fixes it so that retries send the same value,
     * and playAgain clears it for the next run.
     */
    private int totalTime=0;

    /**
     * Drives the progress ring as a self-rescheduling loop. Each tick sets percent = current * 100
     * / duration in integer math (1,500 of 6,000 ms gives 25) and posts the next tick 100 ms
     * later. The loop ends by itself once the player reports it is not playing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (!playCommon.isMediaPlaying()) {
                    return;
                }
                int percent = playCommon.getMediaCurrentTime() * 100 / playCommon.getMediaDurationTime();
                xcpMonKeyTreePro.setProgress(percent);
                mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
            }
        }
    };

    @Override
    public int onBindLayout() {
        return R.layout.activity_monkey_tree;
    }

    @Override
    public void initView() {
        context = this;
        ivMonKeyTreeBack = findViewById(R.id.ivMonKeyTreeBack);
        tvMonKeyTreeTitle = findViewById(R.id.tvMonKeyTreeTitle);
        xcpMonKeyTreePro = findViewById(R.id.xcpMonKeyTreePro);
        rlMonKeyTreeLisenter = findViewById(R.id.rlMonKeyTreeLisenter);
        tvMonKeyTreeNumber = findViewById(R.id.tvMonKeyTreeNumber);
        cmtMonKeyTreeTime = findViewById(R.id.cmtMonKeyTreeTime);

        lavMonkeyTreeFirst = findViewById(R.id.lavMonkeyTreeFirst);
        lavMonkeyTreeTwo = findViewById(R.id.lavMonkeyTreeTwo);
        lavMonkeyTreeThree = findViewById(R.id.lavMonkeyTreeThree);

        stvFirstWord = findViewById(R.id.stvFirstWord);
        stvTwoWord = findViewById(R.id.stvTwoWord);
        stvThreeWord = findViewById(R.id.stvThreeWord);

        ivMonkeyTreeImg = findViewById(R.id.ivMonkeyTreeImg);

        lavMonkeyTreeError = findViewById(R.id.lavMonkeyTreeError);

        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);

        llGameOnLResult = findViewById(R.id.llGameOnLResult);

        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);

        tvMonkeytreeNotClick = findViewById(R.id.tvMonkeytreeNotClick);

        //分享到微信
        llGameFlipShowPicture = findViewById(R.id.llGameFlipShowPicture);
        rvCommonCurrentRanking = findViewById(R.id.rvCommonCurrentRanking);
        llRegionBgNotId = findViewById(R.id.llRegionBgNotId);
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
        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llRecordingLoading = findViewById(R.id.llRecordingLoading);

        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
        // initDataView must run before setListener, because setListener registers callbacks on
        // playCommon and lavMonkeyTree views and reads common, and initDataView creates playCommon
        // and common.
        initDataView();
        setListener();
        BgAudioKt.addRandomBgAudio(this);

    }

    /**
     * Creates the request, game and audio helpers, then starts the game from the intent template
     * or, without one, asks the server. The game itself begins only when lottieGameStarCommon
     * finishes, through its update listener.
     */
    private void initDataView() {
        commonRequest = lelCommonRequest.getInstance();
        common = new GameCommon(context,commonRequest);
        playCommon = new AudioPlayCommon(context);
        playBackground = new AudioPlayBackground(context);
        // A null extra means no template was passed, so the data must be fetched with the
        // non-replay flag.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if(queryTemplateOut==null){
            getGameInformation(false);
        }else{
            outList = queryTemplateOut.getList();
            if(!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())){
                tvMonKeyTreeTitle.setText(queryTemplateOut.getQueryTempTitle()); 
            } 
            // With no rounds, the start animation is never played, so no round loads and the
            // chronometer never starts.
            if(outList==null||outList.size()==0)return;
            index=0;
            if(!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl())){
                // The guide video is shown only for status 2 with a non-empty URL. Its callback
                // starts the star animation, so the game waits until the guide is closed; every
                // other case starts the animation at once.
                if(queryTemplateOut.getStaus()==2){
                    ComDialogPlayGuide dialog = new ComDialogPlayGuide(context,
                            com.cyvalia.common.R.style.Dialog_Fullscreen,
                            queryTemplateOut.getGuideVideoUrl(),
                            (guideDialog, status) -> lottieGameStarCommon.playAnimation());
                    dialog.show();
                }else{
                    lottieGameStarCommon.playAnimation();
                }
            }else{
                lottieGameStarCommon.playAnimation();
            }

        }
    }

    /**
     * Loads the round at index. It runs from the start-animation end, the error-animation end and
     * NextGameShow. It first hides tvMonkeytreeNotClick, which CompareWordIsSeclect makes visible
     * after every tap, and then plays the round's audio.
     */
    private void setGameMenkeyTreeData(){
        if(tvMonkeytreeNotClick.getVisibility()==View.VISIBLE){
            tvMonkeytreeNotClick.setVisibility(View.GONE);
        }
        outItem = outList.get(index);
        if(outItem==null){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        monkeys = outItem.getApiLessonMonkeyClimbTreesChildOuts();
        // Bad round data shows a toast and returns before any button text or audio changes, so the
        // screen keeps the previous round's words.
        if(monkeys==null||monkeys.size()==0){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Entries 0 and 1 fill the first two buttons, and every later entry writes the third
        // button, so with four entries it shows the fourth word.
        for (int i = 0; i <monkeys.size() ; i++) {
            if(i==0){
                stvFirstWord.setText(monkeys.get(i).getWord());
            }else if(i==1){
                stvTwoWord.setText(monkeys.get(i).getWord());
            }else{
                stvThreeWord.setText(monkeys.get(i).getWord());
            }
        }
        // Shows a one-based counter; for example, index 0 of 5 rounds gives "1/5".
        tvMonKeyTreeNumber.setText((index + 1)+"/"+outList.size());
        //开始播放
        playCommon.PlayMedia(outItem.getAudioUrl(), false);
    }
    /**
     * Wires every click and animation callback. The animation listeners use getAnimatedFraction()
     * == 1 so that their step runs only on the final frame and not on every update.
     */
    private void setListener() {

        // The replay button on the completion screen fetches the data again with the replay flag;
        // the success callback then refreshes the list and calls playAgain.
        tvCommonGameRegionPlayBtn.setOnClickListener(v-> getGameInformation(true));

        ivShowGameClose.setOnClickListener(v->{
            rlCommonCompleteGameBg.setVisibility(View.GONE);
            onDestroyUI();
            finish();
        });

        // Both buttons are hidden while the decor view is captured, so they are left out of the
        // shared image, and they are shown again right after the capture.
        tvCommonGameRegionShowBtn.setOnClickListener((v) -> {
            tvCommonGameRegionShowBtn.setVisibility(View.GONE);
            tvCommonGameRegionPlayBtn.setVisibility(View.GONE);
            creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
            tvCommonGameRegionShowBtn.setVisibility(View.VISIBLE);
            tvCommonGameRegionPlayBtn.setVisibility(View.VISIBLE);
            //生成分享数据
            getCorporationInformationSchool();
        });

        tvGameCommonShowWC.setOnClickListener(v->rlCommonShowWechartBg.setVisibility(View.GONE));

        // The three share options pass codes 1, 2 and 3 with creatBitmap. That field is set only
        // by the capture in the show button's listener, so it is null before that button is
        // tapped.
        llCommonShowshareFriend.setOnClickListener(v ->
                common.showInformationToWechart(1,llGameFlipShowPicture,creatBitmap,rlCommonShowWechartBg));

        llCommonShowshareAll.setOnClickListener(v -> common.showInformationToWechart(2,llGameFlipShowPicture,creatBitmap,rlCommonShowWechartBg));

        llCommonShowSaveAll.setOnClickListener(v -> common.showInformationToWechart(3,llGameFlipShowPicture,creatBitmap,rlCommonShowWechartBg));


        ivMonKeyTreeBack.setOnClickListener((v) -> {
            onDestroyUI();
            finish();
        });
        // Replays the current round's audio; taps before the first round has loaded are ignored.
        rlMonKeyTreeLisenter.setOnClickListener(v -> {
            if (outItem == null) return;
            //开始播放
            playCommon.PlayMedia(outItem.getAudioUrl(), false);
        });

        // When the start animation ends, the first (or replayed) round loads and the chronometer
        // base is set to now, so elapsed time counts from this moment and not from activity
        // creation.
        lottieGameStarCommon.addAnimatorUpdateListener((va) -> {
            if (va.getAnimatedFraction() == 1) {
                llGameStarCommon.setVisibility(View.GONE);
                lottieGameStarCommon.cancelAnimation();
                setGameMenkeyTreeData();
                cmtMonKeyTreeTime.setBase(SystemClock.elapsedRealtime());
                cmtMonKeyTreeTime.start();
            }
        });

        // index is not changed here, so the same round reloads and its audio replays after a wrong
        // answer, and the tree image takes the place of the error animation.
        lavMonkeyTreeError.addAnimatorUpdateListener((va) -> {
            if(va.getAnimatedFraction()==1){
                setGameMenkeyTreeData();
                lavMonkeyTreeError.setVisibility(View.GONE);
                ivMonkeyTreeImg.setVisibility(View.VISIBLE);
            }
        });

        // Each correct animation records itself in lavCommon before advancing, so NextGameShow
        // hides the right view.
        lavMonkeyTreeFirst.addAnimatorUpdateListener((va) -> {
            if(va.getAnimatedFraction()==1){
                lavCommon=lavMonkeyTreeFirst;
                NextGameShow();
            }
        });

        lavMonkeyTreeTwo.addAnimatorUpdateListener((va) -> {
            if(va.getAnimatedFraction()==1){
                lavCommon=lavMonkeyTreeTwo;
                NextGameShow();
            }
        });

        lavMonkeyTreeThree.addAnimatorUpdateListener((va) -> {
            if(va.getAnimatedFraction()==1){
                lavCommon=lavMonkeyTreeThree;
                NextGameShow();
            }
        });

        // Links audio events to the progress ring: completion resets it and stops the loop, and
        // preparation starts a new loop.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                //音频播放完毕
                xcpMonKeyTreePro.setProgress(0);
                // 移除
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }

            // A pending tick is removed before a new one is sent, so replaying audio mid-clip does
            // not leave two loops updating the ring at once.
            @Override
            public void setPlayOnPrepared() {
                //音频开始播放
                if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                    xcpMonKeyTreePro.setProgress(0);
                    mHandler.removeMessages(PROGRESS_CIRCLE);
                }
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
        stvFirstWord.setOnClickListener(v -> CompareWordIsSeclect(stvFirstWord));

        stvTwoWord.setOnClickListener(v -> CompareWordIsSeclect(stvTwoWord));

        stvThreeWord.setOnClickListener(v -> CompareWordIsSeclect(stvThreeWord));

        tvGameOnLResultPlayAgain.setOnClickListener(v -> playAgain());

        tvGameOnLResultQuit.setOnClickListener((v) -> {
            onDestroyUI();
            // Book types 1 and 3 show ToNextUnitDialog before finishing. Either answer finishes
            // the activity 200 ms later, and the confirm flag is not read.
            if(queryTemplateOut!=null&& Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                new XPopup.Builder(this).asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(),
                        new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean comfirm) {
                                new Handler().postDelayed(() -> finish(),200);
                            }
                        })).show();
                return;
            }
            finish();
        });

    }
    /**
     * Builds the share card. The Fb option is hidden first. Without corporation info the card uses
     * common.CreatSchoolInfomation(); otherwise school info is fetched by guid, and a null result
     * shows an error toast instead of a card.
     */
    private void getCorporationInformationSchool() { //请求分享内容
        llCommonShowshareFb.setVisibility(View.GONE);
        if (corporationInfo == null) {
            common.CreatSchoolInformation((Activity) context, common.CreatSchoolInfomation(), playName,llGameFlipShowPicture,rlCommonShowWechartBg);
            return;
        }
        common.getCorporationInformationSchool(corporationInfo.getCorporationGuid(), new GameCommon.GetSchoolInfoCallBack() {
            @Override
            public void schoolInfoResult(ShowSchoolInfo schoolInfo) {
                if (schoolInfo == null) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
                    return;
                }
                common.CreatSchoolInformation((Activity) context, schoolInfo, playName,llGameFlipShowPicture,rlCommonShowWechartBg);

            }

            @Override
            public void schoolInfoErrorResult(String cont) {
                // A request error shows the server message through requestBackLogShow and builds
                // no card.
                StringTUtils.requestBackLogShow(context, cont);
            }
        });
    }
    /**
     * Resets to the first round and replays the start animation, whose end listener reloads round
     * 0 and restarts the chronometer. lavCommon must already be set, which holds once a game has
     * reached its last correct answer.
     */
    private void playAgain(){
        index=0;
        lavCommon.setVisibility(View.GONE);
        ivMonkeyTreeImg.setVisibility(View.VISIBLE);
        llGameOnLResult.setVisibility(View.GONE);
        llGameStarCommon.setVisibility(View.VISIBLE);
        lottieGameStarCommon.playAnimation();
        rlCommonCompleteGameBg.setVisibility(View.GONE);
        totalTime=0;
    }
    private void UploadInformation() {   //上传游戏信息

        // Whole seconds since the chronometer base, e.g. a base set 90,500 ms earlier gives 90.
        // The first call sets totalTime, a retry keeps it, and only playAgain resets it.
        int time = (int) ((SystemClock.elapsedRealtime() - cmtMonKeyTreeTime.getBase()) / 1000);
        if(totalTime==0)totalTime=time;
        // Reloads corporation info on each upload, so a retry sees the current cached value; that
        // value also picks the ranking title and the share path.
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation",
                context.getSharedPreferences("StudentUser", MODE_PRIVATE));

        // With no corporation info, an empty guid is sent with both the upload and the rank
        // request.
        final String finalGuid =corporationInfo!=null?corporationInfo.getCorporationGuid():"";
        // Game type "6" matches the type 6 sent in getGameInformation.
        common.UploadInformation("6", finalGuid, totalTime, new GameCommon.UploadInfoCallBack() {
            @Override
            public void UploadResult(GameBallCompInfo gameBallCompInfos) {
                // A null result ends silently, without showing the completion screen or rank.
                if(gameBallCompInfos==null)return;
                common.getGameRank("6", finalGuid, tvCommonCurrentRankingNmb, rvCommonCurrentRanking);
                rlCommonCompleteGameBg.setVisibility(View.VISIBLE);
                showGameRegionInformation(gameBallCompInfos);

            }

            @Override
            public void UploadErrorResult(String content) {
                // A failed upload opens a dialog whose confirm button retries through
                // UploadInformation.
                ShowErrorDialog(content);
            }
        });

    }

    /**
     * Fills the completion screen from the upload result and picks the ranking title from
     * corporationInfo.
     */
    private void showGameRegionInformation(GameBallCompInfo gameRegionErrorInfos) {
        if (corporationInfo == null)
            tvCommonCurrentRanking.setText("TOP 5 in Region:");
        else
            tvCommonCurrentRanking.setText("TOP 5 in School:");

        // playName changes only when the record carries a non-empty name; the share card reads it
        // later.
        if(gameRegionErrorInfos.getThisRecord()!=null&&!TextUtils.isEmpty(gameRegionErrorInfos.getThisRecord().getStudentName())){
            String stuName = gameRegionErrorInfos.getThisRecord().getStudentName();
            playName = stuName;
            tvGameRegionAllRightName.setText(playName);
        }
        // Times are shown only when both this record and the best record exist, and each text
        // changes only if its formatted time is non-empty.
        if(gameRegionErrorInfos.getThisRecord()!=null&&gameRegionErrorInfos.getBestRecord()!=null){
            String gameTime = StringTUtils.TimeToData(gameRegionErrorInfos.getThisRecord().getUseTime());
            String gameBestTime = StringTUtils.TimeToData(gameRegionErrorInfos.getBestRecord().getUseTime());
            if(!TextUtils.isEmpty(gameTime))
                tvGameCurrentRecord.setText(gameTime);
            if(!TextUtils.isEmpty(gameBestTime))
                tvGameBestRecord.setText(gameBestTime);
        }
    }

    /**
     * Confirm retries the upload, keeping the totalTime captured earlier; dismiss stops audio and
     * timers and closes the activity.
     */
    private void ShowErrorDialog(String str) {
        CommomDialogText dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, str,
                (closedDialog, comfirm) -> {
                    closedDialog.dismiss();
                    if (comfirm) {
                        UploadInformation();
                    } else {
                        onDestroyUI();
                        finish();
                    }
                });
        dialog.setPositiveButton(getString(com.cyvalia.common.R.string.recommit));
        dialog.show();
    }

    /**
     * Runs after each correct animation. It advances index, loads the next round if one is left,
     * and otherwise ends the game; for example, with 3 rounds the third correct answer makes index
     * 3 and takes the end branch.
     */
    private void NextGameShow(){
        index++;
        if(index<outList.size()){
            lavCommon.setVisibility(View.GONE);
            ivMonkeyTreeImg.setVisibility(View.VISIBLE);
            setGameMenkeyTreeData();
        }else{
            // Writes the game result from the chronometer into the score view before choosing how
            // to finish.
            StringTUtils.setGameResult(cmtMonKeyTreeTime,tvGameOnLResultScore);
            // Without a stage id, the read report is sent once when the status is 2 or the book
            // type is 1 or 3.
            if(TextUtils.isEmpty(queryTemplateOut.getStageId())){
                if(queryTemplateOut.getStaus()==2){
                    // Together with the next check, this sends the report at most once, because
                    // the two conditions exclude each other on status.
                    StringTUtils.ReportReadInformation(queryTemplateOut,context);
                }

                if(queryTemplateOut!=null&& queryTemplateOut.getStaus()!=2&& Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                    StringTUtils.ReportReadInformation(queryTemplateOut,context);
                }

                playBackground.PlayAudio("gamecomplete.mp3",true);
                // Without a book the time is uploaded for ranking; with a book only the local
                // result panel is shown.
                if(queryTemplateOut.getBook()==null){
                    UploadInformation();
                }else{
                    llGameOnLResult.setVisibility(View.VISIBLE);
                }
            }else{
                // With a stage id, a non-zero star count shows the result panel with replay
                // hidden; otherwise a star animation plays.
                if(queryTemplateOut.getStarNum()!=0){
                    playBackground.PlayAudio("gamecomplete.mp3",true);
                    tvGameOnLResultPlayAgain.setVisibility(View.GONE);
                    llGameOnLResult.setVisibility(View.VISIBLE);
                }else{
                    // A total of 1 is passed as 0, and any other total is passed unchanged, so 3
                    // gives startPlayStarAnimation(3).
                    if(queryTemplateOut.getTotalStarsNum()==1){
                        startPlayStarAnimation(0);
                    }else{
                        startPlayStarAnimation(queryTemplateOut.getTotalStarsNum());
                    }
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean addStarAnimation() {
        return true;
    }

    @Override
    public void  starAnimationEnd(){
        super.starAnimationEnd();
    }

    /**
     * Compares the tapped text with the round's word using exact, case-sensitive equals. The
     * overlay is shown first, and either animation's end path later hides it again by reloading a
     * round.
     */
    private void CompareWordIsSeclect(TextView tv){//比较选中的词语
        String text = tv.getText().toString();
        String word = outItem.getWord();
        tvMonkeytreeNotClick.setVisibility(View.VISIBLE);
        // The tapped view selects its own success animation, so any button not matched as the
        // first or second falls through to the third.
        if(text.equals(word)){
            if(tv==stvFirstWord)
                 showLottieAnimationView(lavMonkeyTreeFirst);
            else if(tv==stvTwoWord)
                 showLottieAnimationView(lavMonkeyTreeTwo);
            else
                showLottieAnimationView(lavMonkeyTreeThree);
        }else{
            // A wrong answer swaps the tree image for the error animation; the error listener
            // swaps them back when it ends.
            lavMonkeyTreeError.setVisibility(View.VISIBLE);
            ivMonkeyTreeImg.setVisibility(View.GONE);
            lavMonkeyTreeError.playAnimation();
        }
    }
    /**
     * Swaps the static tree image for the given animation and plays it; that animation's end
     * listener advances the game.
     */
    private void showLottieAnimationView(LottieAnimationView lv){
        lv.setVisibility(View.VISIBLE);
        ivMonkeyTreeImg.setVisibility(View.GONE);
        lv.playAnimation();
    }
    /**
     * Requests the template for type 6 and, when a user is logged in, for that user's levelId,
     * wrapped in the token parameters under "data". The loading view is shown here and hidden in
     * onRequsetResultUI.
     */
    private void getGameInformation(boolean isPlayAgain){
        try {
            showLoading();
            final JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            final JSONObject jsonChildObject = new JSONObject();
            jsonChildObject.put("type", 6);
            StudentInfo studentInfo = ConfigApplication.instance.getPUserInfo();
            if(studentInfo!=null)
                jsonChildObject.put("levelId",studentInfo.getLevelId());

            jsonObject.put("data", jsonChildObject);
            commonRequest.upLoadData(jsonObject.toString(), lelConsts.QUERYBYLEVEL, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(QueryTemplateOut bean) throws JSONException {
                    if(bean==null)return;
                    queryTemplateOut=bean;
                    // A replay refreshes the list and title from the new data and restarts through
                    // playAgain, but only when rounds exist; the other path calls initData.
                    if(isPlayAgain){
                        outList = queryTemplateOut.getList();
                        if(!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())){
                            tvMonKeyTreeTitle.setText(queryTemplateOut.getQueryTempTitle()); 
                        }
                        if(outList==null||outList.size()==0)return;
                        playAgain();
                    }else{
                        initData();
                    }
                }
                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_connection_timeout));
                }

                @Override
                public void onError(String cont) {
                    StringTUtils.requestBackLogShow(context, cont);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The base handling runs first, then audio and timers are stopped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onDestroyUI();
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }

    /**
     * Stops both audio players and the chronometer, removes the pending progress tick and cancels
     * the last correct animation. It runs on every exit path and again from onDestroy, so one exit
     * can call it twice.
     */
    private void onDestroyUI() {
        playCommon.DestroyUtils();
        playBackground.DeleteMediaPlayer();

        cmtMonKeyTreeTime.stop();
        if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
            mHandler.removeMessages(PROGRESS_CIRCLE);
        }
        if (lavCommon != null) {
            lavCommon.cancelAnimation();
        }
    }

    /**
     * Releases audio and timers before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        onDestroyUI();
        super.onDestroy();
    }

}
