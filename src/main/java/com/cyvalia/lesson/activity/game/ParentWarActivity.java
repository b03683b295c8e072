/*
 * Runs a turn-based speaking contest between a left and a right player over the word list passed
 * in the intent. For each entry, the left side records first and then the right side. Each
 * recording is scored by OralUtil, and the score is added to that side's total, shown as bar
 * progress equal to the total divided by the number of entries. A main-looper Handler drives the
 * 10-second progress ring while recording and, 1.8 s after each score, calls recordConpelter,
 * which passes the turn, moves to the next entry or shows the final result. The shared fields
 * isLeft, isRecord, xpbCommon and the two per-side state codes link the click listeners, the
 * OralUtil callbacks and the Handler.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.online.ParentWarDialog;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.media.CreatNewMediaUtils;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.VerticalProgressBar;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.rating.RatingBar;
import com.cyvalia.common.view.textview.StrokeTextView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.game.ParentWarDiaAdapter;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：Parent War
 */
public class ParentWarActivity extends BaseLoadingActivity {

    /**
     * View references are bound by findViewById in initView; none may be used before initView
     * runs.
     */
    ImageView ivParentWarBack;
    TextView tvParentWarTitle;
    RecyclerView rvParentWarDialog;
    ImageView ivParentWarLeftRecImg;
    XCRoundProgressBar xcpParentWarLeftRecPro;
    RelativeLayout rlParentWarLeftRec;
    RelativeLayout rlParentWarJinLeft;
    ImageView ivParentWarRightRecImg;
    XCRoundProgressBar xcpParentWarRightRecPro;
    RelativeLayout rlParentWarRightRec;
    RelativeLayout rlParentWarJinRight;
    TextView tvParentWarScore;
    RatingBar rbParentWarAnser;
    StrokeTextView ivParentWarExtOrTry;
    RelativeLayout rlParentWarResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    VerticalProgressBar vpbParentWarLeft;
    VerticalProgressBar vpbParentWarRight;
    ImageView ivParentWarWordImg;
    TextView tvParentWarWord;
    ImageView ivParentWarJinLeftbg;
    ImageView ivParentWarJinRightbg;
    RelativeLayout llRecordingLoading;
    TextView tvParentWarClick;

    /**
     * Gray copies of the two score bars; setStarShow gives them the same progress as the coloured
     * bars, and setProgressBarTyple toggles their visibility to mark a side as active or waiting.
     */
    VerticalProgressBar vpbParentWarLeftGray;
    VerticalProgressBar vpbParentWarRightGray;

    ImageView ivGameParentWarAnImg;
    TextView tvGameParentWarAnser;
    TextView tvGameParentWarPlayAgain;
    TextView tvGameParentWarQuit;
    LinearLayout llGameParentWarResult;

    /*  左右两边轮流录音，每次录音结束后左右进度条累加分数并显示得分；
    * 句子全部结束后，展示最终结果。
    * */
    private QueryTemplateOut queryTemplateOut;
    /**
     * Set to the activity itself in initView and passed to Glide, the audio helpers, OralUtil and
     * the adapter.
     */
    private Context context;
    /**
     * The entry currently being read, replaced by setParentWarData; its word also names the
     * recording file.
     */
    private TemplateOutList outItem;
    private List<TemplateOutList> outList;
    /**
     * Position of outItem in outList; recordConpelter advances it only after both sides reach
     * state 2.
     */
    private int index = 0;
    private List<ParentWarDialog> dialogList;//已录音的对话列表
    private ParentWarDiaAdapter adapter;
    private AudioPlayBackground playBackground;//背景音乐
    private CreatNewMediaUtils mediaUtils;
    /**
     * Side of the current or last recording; the OralUtil callbacks, setStarShow and
     * recordConpelter all read this field, so it must not change between a recording's start and
     * its NEXT_TIME step.
     */
    private boolean isLeft;
    private boolean isRecord;//是否录音中
    private AudioPlayCommon playCommon;
    private OralUtil oralUtil;
    /**
     * Index into dialogList of the last tapped recording; the playback-completion callback clears
     * the play flag at this index.
     */
    private int clickPos;
    /**
     * Directory for recordings; it is deleted at start so that files from an earlier session do
     * not remain.
     */
    private String recordPath;

    /**
     * Progress ring of the side that is recording; a click listener sets it before recording
     * starts, and the Handler and stopRecordTime then update it.
     */
    private XCRoundProgressBar xpbCommon;
    /**
     * Running sum of each side's scores over all entries so far; the bars show this sum divided by
     * outList.size().
     */
    private int leftRecordScore = 0;
    private int rightRecordScore = 0;
    /**
     * Last evaluation score, truncated to an int.
     */
    private int score;
    /*  左右的录音状态：0可录音；1等待；2完成录音
     * */
    private int leftRecordTyple;
    private int rightRecordTyple;
    //录音计时，单位毫秒
    private int recordIndex = 0;
    /**
     * Message codes for playHandler: a 100 ms recording tick and the delayed step that passes the
     * turn after a score.
     */
    private static final int START_RECORD_TIME = 0;
    private static final int NEXT_TIME = 1;


    /*** 处理录音进度样式和录音完成后的切换*/
    private Handler playHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_RECORD_TIME:
                    // Each tick adds 100 ms, so after about 101 ticks (over 10000 ms) recording is
                    // stopped automatically; the user can also stop it earlier by tapping again.
                    if (recordIndex > 10000) {
                        StopRecodeing();
                    } else {
                        // With no ring set, the tick stops without rescheduling, which ends the
                        // timer loop.
                        if (xpbCommon == null) return;
                        // Converts elapsed milliseconds to a percentage, for example recordIndex
                        // 2500 gives 100*2500/10000 = 25.
                        int index = 100 * recordIndex / 10000;
                        xpbCommon.setProgress(index);
                        recordIndex = recordIndex + 100;
                        // Schedules the next tick; stopRecordTime breaks this loop by removing
                        // pending START_RECORD_TIME messages.
                        playHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100);
                    }
                    break;
                case NEXT_TIME:
                    // Arrives 1800 ms after setStarShow so that the score overlay stays visible
                    // before the turn passes.
                    recordConpelter();
                    break;
            }
        }
    };

    @Override
    public int onBindLayout() {
        return R.layout.activity_parent_war;
    }

    @Override
    public void initView() {
        context = this;
        ivParentWarBack = (ImageView) findViewById(R.id.ivParentWarBack);
        tvParentWarTitle = (TextView) findViewById(R.id.tvParentWarTitle);
        rvParentWarDialog = (RecyclerView) findViewById(R.id.rvParentWarDialog);
        ivParentWarLeftRecImg = (ImageView) findViewById(R.id.ivParentWarLeftRecImg);
        xcpParentWarLeftRecPro = (XCRoundProgressBar) findViewById(R.id.xcpParentWarLeftRecPro);
        rlParentWarLeftRec = (RelativeLayout) findViewById(R.id.rlParentWarLeftRec);
        rlParentWarJinLeft = (RelativeLayout) findViewById(R.id.rlParentWarJinLeft);
        ivParentWarRightRecImg = (ImageView) findViewById(R.id.ivParentWarRightRecImg);
        xcpParentWarRightRecPro = (XCRoundProgressBar) findViewById(R.id.xcpParentWarRightRecPro);
        rlParentWarRightRec = (RelativeLayout) findViewById(R.id.rlParentWarRightRec);
        rlParentWarJinRight = (RelativeLayout) findViewById(R.id.rlParentWarJinRight);
        tvParentWarScore = (TextView) findViewById(R.id.tvParentWarScore);
        rbParentWarAnser = (RatingBar) findViewById(R.id.rbParentWarAnser);
        ivParentWarExtOrTry = (StrokeTextView) findViewById(R.id.ivParentWarExtOrTry);
        rlParentWarResult = (RelativeLayout) findViewById(R.id.rlParentWarResult);
        lottieGameStarCommon = (LottieAnimationView) findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = (LinearLayout) findViewById(R.id.llGameStarCommon);
        vpbParentWarLeft = (VerticalProgressBar) findViewById(R.id.vpbParentWarLeft);
        vpbParentWarRight = (VerticalProgressBar) findViewById(R.id.vpbParentWarRight);
        ivParentWarWordImg = (ImageView) findViewById(R.id.ivParentWarWordImg);
        tvParentWarWord = (TextView) findViewById(R.id.tvParentWarWord);
        ivParentWarJinLeftbg = (ImageView) findViewById(R.id.ivParentWarJinLeftbg);
        ivParentWarJinRightbg = (ImageView) findViewById(R.id.ivParentWarJinRightbg);
        llRecordingLoading = (RelativeLayout) findViewById(R.id.llRecordingLoading);
        tvParentWarClick = (TextView) findViewById(R.id.tvParentWarClick);
        vpbParentWarLeftGray = (VerticalProgressBar) findViewById(R.id.vpbParentWarLeftGray);
        vpbParentWarRightGray = (VerticalProgressBar) findViewById(R.id.vpbParentWarRightGray);

        ivGameParentWarAnImg = (ImageView) findViewById(R.id.ivGameParentWarAnImg);
        tvGameParentWarAnser = (TextView) findViewById(R.id.tvGameParentWarAnser);
        tvGameParentWarPlayAgain = (TextView) findViewById(R.id.tvGameParentWarPlayAgain);
        tvGameParentWarQuit = (TextView) findViewById(R.id.tvGameParentWarQuit);
        llGameParentWarResult = (LinearLayout) findViewById(R.id.llGameParentWarResult);



        // The whole session depends on this extra; without it, or with an empty list, initView
        // returns before any helper or listener is created, and the screen shows only static
        // views.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null) return;
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle()))
            tvParentWarTitle.setText(queryTemplateOut.getQueryTempTitle());
        // Status code 2 triggers a report through StringTUtils before play starts.
        if (queryTemplateOut.getStaus() == 2)
            StringTUtils.ReportReadInformation(queryTemplateOut, context);
        if (outList == null || outList.size() == 0) return;
        dialogList = new ArrayList<>();
        mediaUtils = new CreatNewMediaUtils();
        playBackground = new AudioPlayBackground(context);
        playCommon = new AudioPlayCommon(context);
        oralUtil = OralUtil.getInstance(context);
        index = 0;
        setAdapter();
        setParentWarData();
        lottieGameStarCommon.playAnimation();
        // Every recording file is written under this directory, which is then wiped so that
        // replays in the dialog list only find this session's files.
        String pathName = "LELstudentUnit/game_record/";
        recordPath = lelConsts.BOOKDOWNLOAD_PATH + pathName;
        StringTUtils.deleteDirectory(recordPath);
        // Must run after playCommon is created, because setListener registers the playback
        // callback on it.
        setListener();
        BgAudioKt.addRandomBgAudio(this); //添加游戏背景音乐
    }


    private void setListener() {
        ivParentWarBack.setOnClickListener(view -> finish());
        //左右录音按钮：可录音时开始录音，录音中再次点击则停止录音
        rlParentWarLeftRec.setOnClickListener(view -> {
            // A side can only start or stop recording in state 0, which blocks the waiting side
            // and any side that has finished.
            if (leftRecordTyple != 0) return;
            // The ring is chosen before the toggle so that the Handler and stopRecordTime act on
            // the tapped side.
            xpbCommon = xcpParentWarLeftRecPro;
            // A second tap while recording ends the recording early instead of starting a new one.
            if (isRecord) {
                StopRecodeing();
            } else {
                isLeft = true;
                ClickRecord();
            }

        });
        rlParentWarRightRec.setOnClickListener(view -> {
            if (rightRecordTyple != 0) return;
            xpbCommon = xcpParentWarRightRecPro;
            if (isRecord) {
                StopRecodeing();
            } else {
                isLeft = false;
                ClickRecord();
            }
        });

        tvParentWarClick.setOnClickListener(view -> {

        });

        // Hides the star overlay once the Lottie animation reaches its last frame.
        lottieGameStarCommon.addAnimatorUpdateListener(valueAnimator -> {
            if (valueAnimator.getAnimatedFraction() == 1) {
                llGameStarCommon.setVisibility(View.GONE);
            }
        });

        tvGameParentWarQuit.setOnClickListener(view -> {
            finish();
        });

        // Resets all scores, bars and the entry index, then reloads the first entry so that the
        // left side records first again.
        tvGameParentWarPlayAgain.setOnClickListener(view -> {
            llGameParentWarResult.setVisibility(View.GONE);
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();
            index = 0;
            leftRecordScore = 0;
            rightRecordScore = 0;
            clickPos = 0;
            vpbParentWarLeft.setProgress(0);
            vpbParentWarLeftGray.setProgress(0);
            vpbParentWarRight.setProgress(0);
            vpbParentWarRightGray.setProgress(0);
            setParentWarData();
            // The list is cleared before setAdapter so that the adapter receives an empty list and
            // the dialog view is emptied.
            dialogList.clear();
            setAdapter();

        });

        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnPrepared() {

            }

            @Override
            public void setPlayOnCompletion() {
                // When a replay finishes, clears the play flag of the entry at clickPos and
                // refreshes that row so that its playing state ends.
                if (adapter == null) return;
                if (dialogList.get(clickPos).isPlay()) {
                    dialogList.get(clickPos).setPlay(false);
                    adapter.setData(clickPos, dialogList.get(clickPos));
                }
            }
        });
    }


    /*** 设置当前句子的数据，并重置左右录音状态：左边先录音*/
    private void setParentWarData() {
        //首先设置句子标题：
        outItem = outList.get(index);
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Falls back to the title as the word to read when no word is given.
        if (TextUtils.isEmpty(outItem.getWord()) && !TextUtils.isEmpty(outItem.getTitle()))
            outItem.setWord(outItem.getTitle());
        //左边可录音，右边等待
        leftRecordTyple = 0;
        rightRecordTyple = 1;

        isRecord = false;
        if (!TextUtils.isEmpty(outItem.getWord())) tvParentWarWord.setText(outItem.getWord());
        Glide.with(context)
                .load(outItem.getImgUrl())
                .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .error(com.cyvalia.common.R.drawable.ic_default_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivParentWarWordImg);
        // Shows the right side grayed out and the left side active, matching states 0 for the left
        // and 1 for the right.
        ivParentWarJinRightbg.setImageResource(R.mipmap.parentwar_pingziright_huise);
        ivParentWarRightRecImg.setImageResource(R.mipmap.parentwar_lvying_huise);
        setProgressBarTyple(vpbParentWarRightGray, false);

        ivParentWarJinLeftbg.setImageResource(R.mipmap.parentwar_pingzileft);
        ivParentWarLeftRecImg.setImageResource(R.mipmap.parentwar_luying);
        setProgressBarTyple(vpbParentWarLeftGray, true);
    }

    /*** 点击录音的界面转换：
     *  1.设置灰度图
     * 2.设置点击效果
     * 3.更换背景色，和开始识别录音*/
    private void ClickRecord() {
        // The UI switches to the tapped side before recording starts.
        setClickBackgroundUi(isLeft);
        // Puts the other side into waiting (1) if it was free, so it cannot start while this side
        // records; sides already at 2 stay finished.
        if (isLeft) {
            if (rightRecordTyple == 0) rightRecordTyple = 1;
        } else {
            if (leftRecordTyple == 0) leftRecordTyple = 1;
        }
        playRecord(isLeft);
    }

    private void playRecord(boolean isLeft) {
        // Used in the recording file name so that the left and right recordings of the same word
        // do not overwrite each other.
        String sideName = isLeft ? "left" : "right";
        isRecord = true;
        String word = outItem.getWord();
        // Book, module, unit and word are packed into a log string and passed to OralUtil together
        // with the recording.
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(queryTemplateOut.getBoolI()));
        errorLocalLog.setModuleId(queryTemplateOut.getModuleCode());
        errorLocalLog.setUnitCode(String.valueOf(queryTemplateOut.getUnitId()));
        errorLocalLog.setWord(word);
        // The file name built here, word + side + "_ise.mp3", must match the path that setStarShow
        // stores, or replay will not find the file.
        oralUtil.setOralUtil(0, word, 12, errorLocalLog.toString(), recordPath, outItem.getWord() + sideName+"_ise.mp3", new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                // Switches the active side's icon to its recording look and starts the timer
                // ticks.
                if (ParentWarActivity.this.isLeft)
                    ivParentWarLeftRecImg.setImageResource(R.mipmap.parentwar_luyingzhong);
                else ivParentWarRightRecImg.setImageResource(R.mipmap.parentwar_luyingzhong);
                playHandler.sendEmptyMessage(START_RECORD_TIME);
            }

            @Override
            public void onRecording(int voiceStatus) {

            }

            @Override
            public void onResult(TAIOralEvaluationRet ret) {
                // Stops the timer and hides the waiting overlay that StopRecodeing showed.
                hideLoading();
                stopRecordTime();
                // The isRecord check ignores a result that arrives after an error or after a
                // result was already handled, so each recording is scored at most once.
                if (!isRecord) return;
                isRecord = false;
                llRecordingLoading.setVisibility(View.GONE);
                // A null result adds no score and schedules no NEXT_TIME, so the side stays in
                // state 0 and can record again.
                if (ret != null) {
                    setStarShow(ret, sideName);
                    LogUtil.e("CatchButterfly_TAG", "语音评测分数" + ret.suggestedScore);
                }
            }

            @Override
            public void onError(String error, boolean isIse) {
                // After a failure the side keeps state 0 with its idle icon restored so it can
                // retry; the other side stays waiting.
                ToastLepUtils.showShort(context, getString(R.string.read_deil_vertical_test_renew));
                stopRecordTime();
                isRecord = false;
                llRecordingLoading.setVisibility(View.GONE);
                if (ParentWarActivity.this.isLeft)
                    ivParentWarLeftRecImg.setImageResource(R.mipmap.parentwar_luying);
                else ivParentWarRightRecImg.setImageResource(R.mipmap.parentwar_luying);
            }
        });
    }

    private void setStarShow(TAIOralEvaluationRet ret, String sideName) {
        // Cast truncates, for example a score of 59.9 becomes 59 and earns one star.
        score = (int) ret.suggestedScore;
        //显示得分
        tvParentWarScore.setText(score + "");
        // Bands: below 60 gives one star with no sound, 60 to 80 inclusive gives two stars, above
        // 80 gives three stars; the two higher bands also play a sound.
        if (score < 60) {
            rbParentWarAnser.setStar(1);
            ivParentWarExtOrTry.setText("Nice Try");
        } else if (score >= 60 && score <= 80) {
            rbParentWarAnser.setStar(2);
            ivParentWarExtOrTry.setText("Good job");
            playCommon.PlayMedia("fanHappyGood.mp3", true);
        } else if (score > 80) {
            rbParentWarAnser.setStar(3);
            ivParentWarExtOrTry.setText("Great");
            playCommon.PlayMedia("gameflipsuccess.mp3", true);
        }
        rlParentWarResult.setVisibility(View.VISIBLE);
        tvParentWarClick.setVisibility(View.VISIBLE);
        ParentWarDialog parentWarDialog = new ParentWarDialog();
        parentWarDialog.setWord(outItem.getWord());
        // Same path that playRecord gave OralUtil, so a tap on this dialog row replays the file
        // just recorded.
        parentWarDialog.setRecordPath(recordPath+outItem.getWord() + sideName+"_ise.mp3");
        if (isLeft) {
            leftRecordScore = leftRecordScore + score;
            // Progress is the running sum divided by the entry count, for example 3 entries with
            // scores 90 and 70 so far gives 160/3 = 53.
            vpbParentWarLeft.setProgress(leftRecordScore / outList.size());
            vpbParentWarLeftGray.setProgress(leftRecordScore / outList.size());
            parentWarDialog.setLeft(true);
        } else {
            rightRecordScore = rightRecordScore + score;
            vpbParentWarRight.setProgress(rightRecordScore / outList.size());
            vpbParentWarRightGray.setProgress(rightRecordScore / outList.size());
            parentWarDialog.setLeft(false);
        }
        // Appends the new recording and rebuilds the list, which scrolls to the last row.
        dialogList.add(parentWarDialog);
        setAdapter();
        // The turn switch is delayed rather than done here; see NEXT_TIME.
        playHandler.sendEmptyMessageDelayed(NEXT_TIME, 1800);
    }

    /*** 控件水平往返移动的动画*/
    private void setBottomAnimation(RelativeLayout rlParentWarJin, int value) {
        // Moves the view out by value pixels and back to 0 over 800 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlParentWarJin, "translationX", 0, value, 0);
        objectAnimator.setDuration(800);
        objectAnimator.start();
    }

    /*** 点击录入的左右界面切换*/
    private void setClickBackgroundUi(boolean isLeftClick) {
        // The clicked side gets coloured images and its gray bar hidden; the other side gets gray
        // images and its gray bar shown.
        if (isLeftClick) {
            ivParentWarJinRightbg.setImageResource(R.mipmap.parentwar_pingziright_huise);
            ivParentWarRightRecImg.setImageResource(R.mipmap.parentwar_lvying_huise);
            setProgressBarTyple(vpbParentWarRightGray, false);
            ivParentWarJinLeftbg.setImageResource(R.mipmap.parentwar_pingzileft);
            ivParentWarLeftRecImg.setImageResource(R.mipmap.parentwar_luying);
            setProgressBarTyple(vpbParentWarLeftGray, true);
        } else {
            ivParentWarJinRightbg.setImageResource(R.mipmap.parentwar_pingziright);
            ivParentWarRightRecImg.setImageResource(R.mipmap.parentwar_luying);
            setProgressBarTyple(vpbParentWarRightGray, true);
            ivParentWarJinLeftbg.setImageResource(R.mipmap.parentwar_pingzileft_huise);
            ivParentWarLeftRecImg.setImageResource(R.mipmap.parentwar_lvying_huise);
            setProgressBarTyple(vpbParentWarLeftGray, false);
        }
    }

    private void StopRecodeing() {
        // Once OralUtil reports the stop, the timer is reset and a loading overlay covers the
        // screen until onResult or onError hides it.
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {
                stopRecordTime();
                llRecordingLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    /*** 录音结束：停止录音计时，进度环归零（下次录音从0开始计时）*/
    private void stopRecordTime() {
        // Removing pending ticks stops the loop in playHandler; this relies on xpbCommon having
        // been set by a click.
        playHandler.removeMessages(START_RECORD_TIME);
        recordIndex = 0;
        xpbCommon.setProgress(recordIndex);
    }

    /*** 中间进度条的颜色转换
     * isClick：true：彩色状态，false：灰色状态*/
    private void setProgressBarTyple(VerticalProgressBar vpb, boolean isClick) {
        // true hides the gray bar so the coloured one shows; false shows the gray bar. The
        // visibility check avoids setting a value that is already in place.
        if (isClick) {
            if (vpb.getVisibility() == View.VISIBLE) vpb.setVisibility(View.GONE);
        } else {
            if (vpb.getVisibility() == View.GONE) vpb.setVisibility(View.VISIBLE);
        }
    }

    /*** 一次录音完成后的处理：
     * 1.隐藏得分页面，切换到另一边录音；
     * 2.左右控件的动画；
     * 3.两边都完成后进入下一句，或展示最终结果*/
    private void recordConpelter() {
        tvParentWarClick.setVisibility(View.GONE);
        rlParentWarResult.setVisibility(View.GONE);
        // Marks the side that just recorded as done (2) and frees the other side only if it was
        // waiting (1). After the left finishes, the right becomes 0; after the right finishes, the
        // left is already 2 and stays so.
        if (isLeft) {
            leftRecordTyple = 2;
            if (rightRecordTyple == 1) {
                rightRecordTyple = 0;
                setClickBackgroundUi(false);
            }
        } else {
            rightRecordTyple = 2;
            if (leftRecordTyple == 1) {
                leftRecordTyple = 0;
                setClickBackgroundUi(true);
            }
        }

        // Both bottom containers swing outward in opposite directions by the dp_114 dimension and
        // return.
        setBottomAnimation(rlParentWarJinLeft, -(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_114));
        setBottomAnimation(rlParentWarJinRight, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_114));
        // Only when both sides are done does play move on; the next entry resets the states to
        // left 0, right 1.
        if (leftRecordTyple == 2 && rightRecordTyple == 2) {
            index = index + 1;
            if (index < outList.size()) {
                setParentWarData();
            } else {
                // A tie is shown as a right-side win, because only a strictly higher left total
                // selects the left result.
                if (leftRecordScore > rightRecordScore) {
                    tvGameParentWarAnser.setText(leftRecordScore + "");
                    ivGameParentWarAnImg.setImageResource(R.mipmap.parentwar_resultleft);
                } else {
                    tvGameParentWarAnser.setText(rightRecordScore + "");
                    ivGameParentWarAnImg.setImageResource(R.mipmap.parentwar_resultright);
                }
                // Without a stage id, the result panel shows with play-again; with a stage id and
                // a nonzero star count, it shows without play-again; otherwise the base class star
                // animation runs instead.
                if (TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                    llGameParentWarResult.setVisibility(View.VISIBLE);
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                } else if (queryTemplateOut.getStarNum() != 0) {
                    llGameParentWarResult.setVisibility(View.VISIBLE);
                    tvGameParentWarPlayAgain.setVisibility(View.GONE);
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                } else {
                    // A total star count of 1 is passed as 0, and any other count is passed
                    // unchanged.
                    if (queryTemplateOut.getTotalStarsNum() == 1) {
                        startPlayStarAnimation(0);
                    } else {
                        startPlayStarAnimation(queryTemplateOut.getTotalStarsNum());
                    }
                }
            }
        }
    }

    @Override
    public void starAnimationEnd() {
        super.starAnimationEnd();
    }

    /**
     * Creates the adapter once and later only replaces its data; either way the list scrolls to
     * the newest recording.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new ParentWarDiaAdapter(R.layout.parentwar_item, dialogList, context);
            rvParentWarDialog.setLayoutManager(new LinearLayoutManager(context));
            rvParentWarDialog.setAdapter(adapter);
        } else adapter.setNewData(dialogList);
        if (dialogList.size() != 0) {
            rvParentWarDialog.scrollToPosition(dialogList.size() - 1);
        }

        // The click listener is registered again on every call, replacing the previous one on the
        // same adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Clears the previous row's play flag before starting the tapped one, so only one row
            // is marked as playing.
            ParentWarDialog dialog = dialogList.get(clickPos);
            //先将上一个置为未播放
            if (dialog.isPlay()) {
                dialog.setPlay(false);
                adapter.setData(clickPos, dialog);
            }
            //然后在处理当前选中的点击的数据
            ParentWarDialog wDialog = dialogList.get(position);
            // Plays the tapped row's recorded file and records its index so that the completion
            // callback can reset it.
            playCommon.PlayMedia(wDialog.getRecordPath(), false);
            wDialog.setPlay(true);
            adapter.setData(position, wDialog);
            clickPos = position;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playBackground != null) playBackground.DeleteMediaPlayer();
        // Drops pending ticks and any pending NEXT_TIME step so that none of them reaches views
        // after destruction.
        playHandler.removeCallbacksAndMessages(null);
        if (mediaUtils != null) mediaUtils.destoryTask();
    }

    @Override
    public void initData() {

    }

    /**
     * Returns true to the base class addStarAnimation hook.
     */
    @Override
    public boolean addStarAnimation() {
        return true;
    }
}
