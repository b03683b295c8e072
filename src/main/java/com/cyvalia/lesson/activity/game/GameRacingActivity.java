/*
 * Runs a spelling game in which the player drags a car image over scattered letters to collect a
 * word in order. initView reads the template passed in the intent and may show a guide video
 * first. It then plays a header animation and builds a round with setGameRacingData; when the
 * animation ends, the chronometer starts and the first word's audio plays. Each round places the
 * word's letters at random spots under a faded row showing the target order, and a one-shot
 * pre-draw listener records the car's home position and each letter's bounds after layout. onTouch
 * moves the car, IsCompareWordTrue lights target letters and advances items or shows results, and
 * a main-looper handler keeps a circular bar in step with audio progress.
 */
package com.cyvalia.lesson.activity.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.RacingMBTv;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Registered as the touch listener of the car image only, so onTouch always receives that view.
 */
public class GameRacingActivity extends BaseActivity implements View.OnTouchListener{

    //活动配置页
    private QueryTemplateOut queryTemplateOut;
    //详情
    private List<TemplateOutList> outList;
    /**
     * Item of outList for the current round, replaced by setGameRacingData; the audio replay tap
     * and the first-audio trigger read it and skip when it is null.
     */
    private TemplateOutList outItem;

    RelativeLayout rlGameRacinWord;
    ImageView ivGameRacinCar;
    LinearLayout llGameRacinWordQureShow;
    ImageView ivGameRacingBack;
    TextView tvGameRacingTitle,tvGameRacingNumber;
    Chronometer cmtGameRacingTime;

    LottieAnimationView lottieGameStarCommon;//展示头部动效
    LinearLayout llGameStarCommon;//头部动画控制

    TextView tvGameOnLResultScore,tvGameOnLResultPlayAgain,tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    XCRoundProgressBar xcpGameRacingPro;//播放进度条

    /**
     * Only message code mHandler handles; it marks the repeating audio-progress update.
     */
    private static final int PROGRESS_CIRCLE = 0;

    private Context context;

    /**
     * playCommon plays each item's word audio and reports prepare and completion to the progress
     * bar; playClick only plays the completion sound here.
     */
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playClick;

    private int width,height;
    /**
     * Car's left and top as laid out, captured in onPreDraw and used to put the car back at its
     * start when a word is finished.
     */
    private int[] carLocation;

    /**
     * Starts false, so drag moves are ignored until the finger has been lifted once (ACTION_UP
     * sets it); a finished word sets it false again, forcing a new lift before the next word can
     * be driven.
     */
    private boolean isCanMove;
    /**
     * Car width and height from onPreDraw; half of each shifts the car's position to its centre
     * for the hit test.
     */
    private int w,h;
    /**
     * Previous pointer position, set to raw coordinates after each move and compared with the next
     * one to get the direction for rotating the car.
     */
    private float ex,ey;
    /**
     * Screen position of the car parent's origin, taken at ACTION_DOWN and subtracted from raw
     * coordinates so setX and setY get parent-relative values.
     */
    private float tempX, tempY;
    /**
     * Finger position inside the car at ACTION_DOWN, kept so the car keeps its grab point instead
     * of jumping its corner under the finger.
     */
    private float firstClickX, firstClickY;
    private boolean isFirstInto;//游戏是否是第一次进来
    /**
     * While true, audio waits for the header animation's end instead of playing in
     * setGameRacingData; cleared on the first play and set again by play again.
     */
    private boolean isFirstIntoPlay;//语音是否是第一次播放的
    /**
     * Position in outList of the word being played; once it equals outList.size() all words are
     * done and moves are blocked.
     */
    private int index;
    /**
     * Also the count of target letters already lit.
     */
    private int wordIndex;//生词集合的下标

    /**
     * One entry per letter in word order, forming the faded target row that wordIndex points into.
     */
    private List<RacingMBTv> tvBottomTvList;
    /**
     * One entry per scattered letter, in shuffled order, holding its top-left (local) and
     * bottom-right (localMid) in the word area.
     */
    private List<RacingMBTv> tvMoveTvList;
    RelativeLayout rlGameRacingLisenter;

    @Override
    public int onBindLayout() {
        return R.layout.activity_game_racing;
    }

    @Override
    public void initView() {
        context = this;
        rlGameRacinWord = findViewById(R.id.rlGameRacinWord);
        ivGameRacinCar = findViewById(R.id.ivGameRacinCar);
        llGameRacinWordQureShow = findViewById(R.id.llGameRacinWordQureShow);

        ivGameRacingBack = findViewById(R.id.ivGameRacingBack);
        tvGameRacingTitle = findViewById(R.id.tvGameRacingTitle);
        tvGameRacingNumber = findViewById(R.id.tvGameRacingNumber);
        cmtGameRacingTime = findViewById(R.id.cmtGameRacingTime);

        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);

        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);
        xcpGameRacingPro = findViewById(R.id.xcpGameRacingPro);
        rlGameRacingLisenter = findViewById(R.id.rlGameRacingLisenter);

        playCommon = new AudioPlayCommon(context);
        playClick = new AudioPlayBackground(context);
        width = getResources().getDisplayMetrics().widthPixels;//当前手机分辨率屏幕的宽高
        height = getResources().getDisplayMetrics().heightPixels;
        //👇接收上个页面传递过来的数据
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // Without the extra nothing further is set up, not even the listeners; the same holds
        // below for a null or empty list. onDestroy still releases the two players created above.
        if(queryTemplateOut == null) return;
        outList = queryTemplateOut.getList();
        if(!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())){
            tvGameRacingTitle.setText(queryTemplateOut.getQueryTempTitle());
        }
        if(outList == null || outList.size() == 0) return;

        tvBottomTvList = new ArrayList<>();
        tvMoveTvList = new ArrayList<>();
        carLocation = new int[2];
        isFirstInto = true;
        isFirstIntoPlay = true;
        index = 0;
        //配置页功能⬇️
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            //展示引导页面
            ComDialogPlayGuide dialogPlayGuide = new ComDialogPlayGuide(
                    context, com.cyvalia.common.R.style.Dialog_Fullscreen,
                    queryTemplateOut.getGuideVideoUrl(),
                    (dialog, isClosePlay) -> {
                        // Runs when the guide dialog closes, so the round and its animation start
                        // only after the video.
                        lottieGameStarCommon.playAnimation();//播放头部动效
                        setGameRacingData();
                    });
            dialogPlayGuide.show();
        }else{
            //播放头部动效
            lottieGameStarCommon.playAnimation();
            setGameRacingData();
        }
        setListener();
        BgAudioKt.addRandomBgAudio(this);
    }

    private void setListener() {
        //返回到上一个页面
        ivGameRacingBack.setOnClickListener(view -> {
            onDestroyUI();
            finish();
        });
        tvGameOnLResultQuit.setOnClickListener(view -> {
            onDestroyUI();
            // Book types 1 and 3 show a ToNextUnitDialog first; the activity finishes 200 ms after
            // the dialog calls back, whatever isCancel says.
            if(queryTemplateOut != null && Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                ToNextUnitDialog toNextUnitDialog = new ToNextUnitDialog(
                        this, queryTemplateOut.isEndModule(),
                        new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean isCancel) {
                                new Handler().postDelayed(() -> finish(), 200);
                            }
                        });
                new XPopup.Builder(this).asCustom(toNextUnitDialog).show();
            }else{
                finish();
            }
        });
        tvGameOnLResultPlayAgain.setOnClickListener(view -> {//再玩一次游戏⭐️
            llGameOnLResult.setVisibility(View.GONE);
            // Restarts from the first word; setting isFirstIntoPlay again makes its audio wait for
            // the animation end, where the chronometer is also restarted.
            index = 0;
            isFirstIntoPlay = true;
            setGameRacingData();
            lottieGameStarCommon.playAnimation();
            llGameStarCommon.setVisibility(View.VISIBLE);
        });
        rlGameRacingLisenter.setOnClickListener(view -> {
            if(outItem != null){
                playCommon.PlayMedia(outItem.getAudioUrl(),false);
            }
        });
        lottieGameStarCommon.addAnimatorUpdateListener(valueAnimator -> {
            // Runs at the animation's end: hides the header, restarts the chronometer from zero,
            // and plays audio only for the first word of a run, since later words play from
            // setGameRacingData.
            if(valueAnimator.getAnimatedFraction() == 1){
                llGameStarCommon.setVisibility(View.GONE);
                if(lottieGameStarCommon.isAnimating()){
                    lottieGameStarCommon.cancelAnimation();
                }
                cmtGameRacingTime.setBase(SystemClock.elapsedRealtime());//重置基准时间
                cmtGameRacingTime.start();//开始计时
                if(outItem == null) return;
                if(isFirstIntoPlay){
                    isFirstIntoPlay = false;
                    playCommon.PlayMedia(outItem.getAudioUrl(),false);//播放音频⭐️音频播放在头部动效结束后️⭐️
                }
            }
        });
        //音频播放过程回调
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                // Ends the progress loop and empties the bar when audio finishes.
                mHandler.removeMessages(PROGRESS_CIRCLE);
                xcpGameRacingPro.setProgress(0);
            }
            @Override
            public void setPlayOnPrepared() {
                // Drops any loop still running from earlier audio before starting a new one, so
                // only one update chain exists at a time.
                if(mHandler.hasMessages(PROGRESS_CIRCLE)){
                    xcpGameRacingPro.setProgress(0);
                    mHandler.removeMessages(PROGRESS_CIRCLE);
                }
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
        ivGameRacinCar.setOnTouchListener(this);
    }

    /**
     * Progress loop: while audio plays it sets the bar to the played percent and reposts itself
     * every 100 ms; the first update after playback stops ends the chain.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (!playCommon.isMediaPlaying()) {
                    return;
                }
                // Integer percentage, e.g. 1500 ms played of 6000 ms gives 1500*100/6000 = 25.
                int progress = playCommon.getMediaCurrentTime() * 100 / playCommon.getMediaDurationTime();
                xcpGameRacingPro.setProgress(progress);
                mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
            }
        }
    };

    /**
     * Time and text of the last collected letter; together they stop the same letter text from
     * being accepted twice within 100 ms, such as two o's driven over back to back.
     */
    private long lastTime;
    private String lastWord;
    @Override//触摸事件
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN://按下
                firstClickX = event.getX();
                firstClickY = event.getY();
                ex = (int)firstClickX;
                ey = (int)firstClickY;
                //当前事件的X轴坐标 - (view left到parent的sideline（屏幕左边）的距离+当前手指距离view左边的坐标)
                tempX = event.getRawX() - event.getX() - view.getX();
                tempY = event.getRawY() - event.getY() - view.getY();
                break;
            case MotionEvent.ACTION_MOVE://移动
                // Moves do nothing until a lift has enabled movement, and after the last word.
                if(!isCanMove || index >= outList.size()) return true;
                float x = event.getRawX();
                float y = event.getRawY();
                // New left/top in the parent: raw finger position minus the grab offset and the
                // parent's screen origin.
                float currentX = event.getRawX() - firstClickX - tempX;
                float currentY = event.getRawY() - firstClickY - tempY;
                view.setX(currentX);
                view.setY(currentY);
                //按移动方向旋转小车
                view.setRotation(180 - ((float)(Math.atan2(x - ex, y - ey) * (180 / Math.PI))));
                // Each move is also a hit test; after the last letter is lit, the next move event
                // finishes the word.
                IsCompareWordTrue(currentX,currentY,view);
                ex = x;
                ey = y;
                break;
            case MotionEvent.ACTION_UP://抬起
                isCanMove = true;
                break;
        }
        return true;
    }

    /**
     * While letters remain, looks for a visible scattered letter whose box holds the car centre
     * and equals the next target letter, then lights that target and hides the scattered one. Once
     * all are lit, the call resets the car and moves to the next item or to the result panel.
     */
    private void IsCompareWordTrue(float currentX, float currentY, View view) {
        if(wordIndex < tvBottomTvList.size()){
            String bottomWord = tvBottomTvList.get(wordIndex).getWord();
            for (int i = 0; i < tvMoveTvList.size(); i++) {
                float moveX = tvMoveTvList.get(i).getLocalMid()[0];
                float moveY = tvMoveTvList.get(i).getLocalMid()[1];
                float localX = tvMoveTvList.get(i).getLocal()[0];
                float localY = tvMoveTvList.get(i).getLocal()[1];
                // w / 2 is integer division; a 101 px wide car gives an offset of 50.
                float tempX = currentX + w / 2;
                float tempY = currentY + h / 2;
                //行车图标的提高坐标点在 局部坐标范围内即可
                if(localX <= tempX && tempX <= moveX && localY <= tempY && tempY < moveY){
                    // A wrong or already hidden letter does nothing; with repeated letters any
                    // visible copy matches, since only the text is compared.
                    if(tvMoveTvList.get(i).getTvMB().getVisibility() == View.VISIBLE && bottomWord.equals(tvMoveTvList.get(i).getWord())){
                        // lastTime starts at 0, so the time test passes on the first hit and the
                        // still-null lastWord is not read.
                        if(System.currentTimeMillis() - lastTime > 100 || !lastWord.equals(bottomWord)){
                            this.lastTime = System.currentTimeMillis();
                            this.lastWord = bottomWord;
                            tvBottomTvList.get(wordIndex).getTvMB().setAlpha(1f);
                            tvMoveTvList.get(i).getTvMB().setVisibility(View.GONE);
                            wordIndex++;
                        }
                        // Stops at the first matching visible letter, even when the time guard
                        // turned it down.
                        return;
                    }
                }
            }
        }else{
            index++;//题目取值⭐️
            isCanMove = false;//当前单词拼接完成了咯
            // Puts the car back at the spot captured on layout, facing up.
            ivGameRacinCar.setX(carLocation[0]);
            ivGameRacinCar.setY(carLocation[1]);
            ivGameRacinCar.setRotation(0);
            if(index < outList.size()){
                setGameRacingData();//重置游戏界面，播放下一个单词咯⭐️
            }else{
                // Last word done: the result text is filled from the chronometer.
                StringTUtils.setGameResult(cmtGameRacingTime,tvGameOnLResultScore);
                if(queryTemplateOut != null && Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                    StringTUtils.ReportReadInformation(queryTemplateOut,context);
                }
                // Without a stage id the panel and completion sound show, and with staus 2 and
                // other book types the read report is sent here; with a stage id the panel appears
                // only for a nonzero starNum, without play again.
                if(TextUtils.isEmpty(queryTemplateOut.getStageId())){
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    playClick.PlayAudio("gamecomplete.mp3",true);
                    if(queryTemplateOut.getStaus() == 2 && !Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                        StringTUtils.ReportReadInformation(queryTemplateOut,context);
                    }
                }else{
                    if(queryTemplateOut.getStarNum() != 0){
                        llGameOnLResult.setVisibility(View.VISIBLE);
                        tvGameOnLResultPlayAgain.setVisibility(View.GONE);
                        playClick.PlayAudio("gamecomplete.mp3",true);
                    }
                }
            }
        }
    }

    //设置游戏数据
    private void setGameRacingData() {
        // index must be below outList.size(); a null item or empty word shows a toast and leaves
        // the previous round's views in place.
        this.outItem = outList.get(index);
        if(outItem == null) {
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if(TextUtils.isEmpty(outItem.getWord())) {
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        wordIndex = 0;
        // Counter such as 2/5 for the second of five items.
        tvGameRacingNumber.setText((index + 1) + "/" + outList.size());
        if(tvBottomTvList.size() != 0) tvBottomTvList.clear();
        if(tvMoveTvList.size() != 0) tvMoveTvList.clear();
        // Old letters are removed before the new round's views are added.
        rlGameRacinWord.removeAllViews();
        llGameRacinWordQureShow.removeAllViews();
        List<Character> wordList1 = new ArrayList<>();
        List<int[]> xyList1 = new ArrayList<>();
        // Positions use a 10 px grid. With a 1080 px width at density 3, 240 dp is 720 px, so col1
        // = 36 and x takes cells 12..47, i.e. 120..470 px; y likewise takes cells 5..row1+4.
        // nextInt needs col1 and row1 above zero.
        int col1 = (width - AppUtils.dpToPx(context,240)) / 10;
        int row1 = (height - AppUtils.dpToPx(context,100)) / 10;
        Random random1 = new Random();
        for (int i = 0; i < outItem.getWord().length(); i++) {
            char ch1 = outItem.getWord().charAt(i);
            int[] xy1 = new int[2];
            int currentX1 = random1.nextInt(col1) + 12;
            int currentY1 = random1.nextInt(row1) + 5;
            // An x within 3 cells (30 px) of an earlier letter is drawn again once; the new value
            // is not rechecked against the others.
            for (int[] xyCompare1 : xyList1){
                if(Math.abs(xyCompare1[0] - currentX1) < 3){
                    currentX1 = random1.nextInt(col1) + 12;
                }
            }
            xy1[0] = currentX1 * 10;
            xy1[1] = currentY1 * 10;
            xyList1.add(xy1);
            wordList1.add(ch1);
            // The target row is built in word order, one letter per pass.
            CreatBottomTextViewInfo(ch1);//TextView的创建完成，用于下面作为坐标值对⭐️图标和单词字母的碰撞⭐️
        }
        // The scattered letters reuse these positions, but their characters are shuffled first.
        CreatMoveTextViewInfo(wordList1,xyList1);//TextView的创建完成
        // Runs once before the next draw, when layout has given the car and letters their sizes;
        // returning false skips that draw pass, and the listener removes itself. Each round adds a
        // new one.
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {//在绘图的时候就已经得到了各个view的显示坐标啦⭐
                isFirstInto = false;
                carLocation[0] = ivGameRacinCar.getLeft();
                carLocation[1] = ivGameRacinCar.getTop();
                w = ivGameRacinCar.getWidth();
                h = ivGameRacinCar.getHeight();
                GetAllViewLocationCoordinate();//获取各个view的坐标啦⭐
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        // Later words play their audio at once; the first waits for the header animation.
        if(!isFirstIntoPlay){
            playCommon.PlayMedia(outItem.getAudioUrl(),false);//播放音频⭐️⭐️⭐️⭐️
        }
    }

    /**
     * Stores window positions for the target letters, and for each scattered letter its
     * bottom-right corner as margins plus measured width and height; it needs finished layout,
     * hence its call from onPreDraw.
     */
    private void GetAllViewLocationCoordinate() {
        for (int i = 0; i < tvBottomTvList.size(); i++) {
            int[] location = new int[2];
            tvBottomTvList.get(i).getTvMB().getLocationInWindow(location);
            tvBottomTvList.get(i).setLocal(location);
        }
        for (int i = 0; i < tvMoveTvList.size(); i++) {
            int x = tvMoveTvList.get(i).getLocal()[0];
            int y = tvMoveTvList.get(i).getLocal()[1];
            int[] localMID = new int[2];
            localMID[0] = x + tvMoveTvList.get(i).getTvMB().getWidth();
            localMID[1] = y + tvMoveTvList.get(i).getTvMB().getHeight();
            tvMoveTvList.get(i).setLocalMid(localMID);
        }
    }

    /**
     * Shuffles wordList in place, then places letter i as a 52sp white text at xyList[i] used as
     * left and top margins, recording that pair as its local corner.
     */
    private void CreatMoveTextViewInfo(List<Character> wordList, List<int[]> xyList) {
        Collections.shuffle(wordList);
        for (int i = 0; i < wordList.size(); i++) {
            TextView moveTex = new TextView(context);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(xyList.get(i)[0],xyList.get(i)[1],0,0);
            moveTex.setTextColor(Color.parseColor("#ffffff"));
            moveTex.setPadding(15,0,15,0);
            moveTex.setTextSize(52);
            moveTex.setAlpha(1f);
            moveTex.setIncludeFontPadding(false);//去除行间距
            moveTex.setText(String.valueOf(wordList.get(i)));
            moveTex.setLayoutParams(params1);
            rlGameRacinWord.addView(moveTex);

            RacingMBTv racingMBTv = new RacingMBTv();
            racingMBTv.setTvMB(moveTex);
            racingMBTv.setWord(String.valueOf(wordList.get(i)));
            racingMBTv.setLocal(xyList.get(i));
            tvMoveTvList.add(racingMBTv);
        }
    }

    /**
     * Adds one faded (alpha 0.2) target letter to the row; IsCompareWordTrue raises it to full
     * alpha once collected.
     */
    private void CreatBottomTextViewInfo(char ch) {
        TextView bottomTex = new TextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomTex.setTextColor(Color.parseColor("#ffffff"));
        bottomTex.setTextSize(60);
        int padding = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_10);
        bottomTex.setPadding(padding,padding,padding,padding);
        bottomTex.setAlpha(0.2f);
        bottomTex.setIncludeFontPadding(false);//去除行间距
        bottomTex.setLayoutParams(params2);
        bottomTex.setText(String.valueOf(ch));
        llGameRacinWordQureShow.addView(bottomTex);

        RacingMBTv racingMBTv = new RacingMBTv();
        racingMBTv.setWord(String.valueOf(ch));
        racingMBTv.setTvMB(bottomTex);
        tvBottomTvList.add(racingMBTv);
    }

    /**
     * Releases both players and stops the progress loop. The back and quit buttons call it, and
     * onDestroy calls it again; a second call finds both players already released.
     */
    private void onDestroyUI(){
        playCommon.DestroyUtils();
        playClick.DeleteMediaPlayer();
        if(mHandler.hasMessages(PROGRESS_CIRCLE)){
            mHandler.removeMessages(PROGRESS_CIRCLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestroyUI();
    }

    /**
     * Empty; all setup happens in initView.
     */
    @Override
    public void initData() {

    }


}
