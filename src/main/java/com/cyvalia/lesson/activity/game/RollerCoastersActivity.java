/*
 * Runs a two-choice image game. Each question comes from the list carried by the launching intent
 * and shows a left and a right image while a prompt audio plays. The player drags or taps one
 * image onto the middle slot. initView binds the views, reads the data and waits for the first
 * pre-draw to record where the three panels rest and how big the screen is; the touch listeners
 * ignore input until those values exist. Each choice plays a success or error Lottie animation,
 * and its last frame calls nextGame. On success that moves to the next question (or the end screen
 * after the last one); on error it reloads the same question. A main-looper Handler polls the
 * audio player every 100 ms to drive the circular progress bar.
 */
package com.cyvalia.lesson.activity.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.imageUtils.GlideCircleTransform;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.Arrays;
import java.util.List;

public class RollerCoastersActivity extends BaseLoadingActivity {

    ImageView ivRollerCoastBack;
    TextView tvRollerCoastTitle;
    XCRoundProgressBar xcpRollerCoastPro;
    RelativeLayout rlArcheryLisenter;
    ImageView ivRollerCoastMiddle;
    ImageView ivRollerCoastLeft;
    ImageView ivRollerCoastRight;
    TextView tvRollerCoastNumber;
    Chronometer cmtRollerCoastTime;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    RelativeLayout rlRollerCoastLeft;
    RelativeLayout rlRollerCoastRight;
    RelativeLayout rlRollerCoastMiddle;
    RelativeLayout llRollerCoastAnimation;
    LottieAnimationView lavRollerCoastSucc;
    LottieAnimationView lavRollerCoastError;
    LottieAnimationView lavRollerCoastWait;
    RelativeLayout rlrollercoastersBg;
    private Context context;
    private List<TemplateOutList> outList;
    private int index;
    private boolean isFirstInto;
    private TemplateOutList outItem;
    private QueryTemplateOut queryTemplateOut;
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playBackground;
    private float firstClickX; //点击时按下的位置
    private float firstClickY;
    private float tempX; //他与屏幕的距离
    private float tempY;
    /**
     * Screen width and height in pixels, set in getAllHeightWidth; a drag is bounded by these
     * values.
     */
    private float width3;
    private float height3;
    private float positionX;//移动的时候位置的变量
    private float positionY;
    /**
     * Set on DOWN and cleared on UP by the panel's own listener. While one is true, the other
     * panel's listener consumes and ignores every event, so only one panel can be dragged at a
     * time.
     */
    private boolean moveLeft;
    private boolean moveRight;
    private long startTime;//手指点击屏幕的时间
    private long endTime;
    /**
     * The what code of the progress-polling message; it is both sent and removed by this value.
     */
    private static final int PROGRESS_CIRCLE = 0;
    /**
     * Resting x,y of the left and right panels in parent coordinates, captured once after layout;
     * a panel snaps back here after each drag.
     */
    private float[] left;
    private float[] right;
    /**
     * Centre point of the middle slot; it stays null until the first pre-draw, and both touch
     * listeners ignore events while it is null.
     */
    private float[] middle;
    private int[] bgLoacal;

    @Override
    public int onBindLayout() {
        return R.layout.activity_roller_coasters;
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean addStarAnimation() {
        return true;
    }

    @Override
    public void initView() {
        context = this;
        ivRollerCoastBack = findViewById(R.id.ivRollerCoastBack);
        tvRollerCoastTitle = findViewById(R.id.tvRollerCoastTitle);
        xcpRollerCoastPro = findViewById(R.id.xcpRollerCoastPro);
        rlArcheryLisenter = findViewById(R.id.rlArcheryLisenter);
        ivRollerCoastMiddle = findViewById(R.id.ivRollerCoastMiddle);
        ivRollerCoastLeft = findViewById(R.id.ivRollerCoastLeft);
        ivRollerCoastRight = findViewById(R.id.ivRollerCoastRight);
        tvRollerCoastNumber = findViewById(R.id.tvRollerCoastNumber);
        cmtRollerCoastTime = findViewById(R.id.cmtRollerCoastTime);
        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        rlRollerCoastLeft = findViewById(R.id.rlRollerCoastLeft);
        rlRollerCoastRight = findViewById(R.id.rlRollerCoastRight);
        rlRollerCoastMiddle = findViewById(R.id.rlRollerCoastMiddle);
        llRollerCoastAnimation = findViewById(R.id.llRollerCoastAnimation);
        lavRollerCoastSucc = findViewById(R.id.lavRollerCoastSucc);
        lavRollerCoastError = findViewById(R.id.lavRollerCoastError);
        lavRollerCoastWait = findViewById(R.id.lavRollerCoastWait);
        rlrollercoastersBg = findViewById(R.id.rlrollercoastersBg);
        BgAudioKt.addRandomBgAudio(this);
        playCommon = new AudioPlayCommon(context);
        playBackground = new AudioPlayBackground(context);
        // The template arrives in the "moduleCode" extra. If it is absent, or its list is empty,
        // initView returns early, so outItem and middle stay null and every touch is ignored.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null)
            return;
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle()))
            tvRollerCoastTitle.setText(queryTemplateOut.getQueryTempTitle());
        if (outList == null || outList.size() == 0) {
            return;
        }
        // With isFirstInto true, setRollerCoastersData loads the images but holds the prompt audio
        // until the start animation reaches its last frame.
        index = 0;
        isFirstInto = true;
        setRollerCoastersData();
        //开始游戏预览
        if (TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) || queryTemplateOut.getStaus() != 2)
            lottieGameStarCommon.playAnimation();
        else {
            // The guide dialog appears only when a guide video URL exists and the status is 2; its
            // callback then starts the start animation, which otherwise starts at once.
            ComDialogPlayGuide dialogPlayGuide = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen,
                    queryTemplateOut.getGuideVideoUrl(), (boolea, selected) -> {
                lottieGameStarCommon.playAnimation();
            });
            dialogPlayGuide.show();
        }
        //只加载一次-------判断当前activity是否加载完毕
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // By the time of onPreDraw the views are laid out, so getX and getWidth return
                // real values. The listener removes itself, so positions are read once, and
                // returning false skips drawing that single frame.
                getAllHeightWidth();
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        ivRollerCoastBack.setOnClickListener(v -> {
            // Both audio players are released before the activity finishes.
            OnDestroyUi();
            finish();
        });
        tvGameOnLResultQuit.setOnClickListener(v -> {
            OnDestroyUi();
            // For book type 1 or 3, a ToNextUnitDialog is shown and finish runs 200 ms after its
            // confirm callback; for any other type the activity finishes at once. In both cases
            // audio was stopped first.
            if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType()))
                new XPopup.Builder(this).asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(), comfirm -> new Handler().postDelayed(this::finish, 200))).show();
            else
                finish();
        });
        // Restores the first question in the same state as a fresh entry: isFirstInto delays the
        // prompt, and the start animation's end listener restarts the chronometer.
        tvGameOnLResultPlayAgain.setOnClickListener(v -> {
            llGameOnLResult.setVisibility(View.GONE);
            isFirstInto = true;
            index = 0;
            setRollerCoastersData();
            lottieGameStarCommon.playAnimation();
            llGameStarCommon.setVisibility(View.VISIBLE);
        });
        // Replays the prompt from the start. The progress bar is reset and any pending poll
        // removed, so only one polling chain runs; the prepared callback starts a new chain.
        rlArcheryLisenter.setOnClickListener(v -> {
            if (outItem == null)
                return;
            xcpRollerCoastPro.setProgress(0);
            if (mHandler.hasMessages(PROGRESS_CIRCLE))
                mHandler.removeMessages(PROGRESS_CIRCLE);
            playCommon.PlayMedia(outItem.getAudioUrl(), false);
        });
        // The prepared callback starts the polling chain, and the completion callback ends it and
        // clears the bar.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                xcpRollerCoastPro.setProgress(0);
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }

            @Override
            public void setPlayOnPrepared() {
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
        // A fraction of 1 marks the final frame: the overlay is hidden, the first prompt plays and
        // the chronometer counts from now. Without a question, the chronometer never starts.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            if (animatedValue == 1) {
                isFirstInto = false;
                lottieGameStarCommon.cancelAnimation();
                llGameStarCommon.setVisibility(View.GONE);
                if (outItem == null)
                    return;
                playCommon.PlayMedia(outItem.getAudioUrl(), false);
                cmtRollerCoastTime.setBase(SystemClock.elapsedRealtime());
                cmtRollerCoastTime.start();
            }
        });
        // The success animation's last frame hides the overlay and calls nextGame with the success
        // view, which advances index.
        lavRollerCoastSucc.addAnimatorUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            if (animatedValue == 1) {
                llRollerCoastAnimation.setVisibility(View.GONE);
                if (lavRollerCoastSucc.isAnimating())
                    lavRollerCoastSucc.cancelAnimation();
                nextGame(lavRollerCoastSucc);
            }
        });
        // The error animation's last frame calls nextGame with the error view, which leaves index
        // unchanged and reloads the same question, showing both choices again.
        lavRollerCoastError.addAnimatorUpdateListener(animation -> {
            float animatedValue = animation.getAnimatedFraction();
            if (animatedValue == 1) {
                llRollerCoastAnimation.setVisibility(View.GONE);
                if (lavRollerCoastError.isAnimating())
                    lavRollerCoastError.cancelAnimation();
                nextGame(lavRollerCoastError);
            }
        });
        DragOnListenerLeft(rlRollerCoastLeft);
        DragOnListenerRight(rlRollerCoastRight);
    }

    /**
     * Loads the question at index. Choice panels hidden by ClickOnListner are made visible again,
     * and the counter updates (index 2 of 5 items shows "3/5"). The images load, and the middle
     * slot goes back to the circular placeholder. Callers keep index below outList.size(), since
     * List.get throws otherwise. A null item shows a toast and leaves outItem null, which blocks
     * the touch and listen handlers.
     */
    private void setRollerCoastersData() {
        outItem = outList.get(index);
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (rlRollerCoastLeft.getVisibility() == View.INVISIBLE)
            rlRollerCoastLeft.setVisibility(View.VISIBLE);
        if (rlRollerCoastRight.getVisibility() == View.INVISIBLE)
            rlRollerCoastRight.setVisibility(View.VISIBLE);
        tvRollerCoastNumber.setText((index + 1) + "/" + outList.size());
        Glide.with(context.getApplicationContext()).load(outItem.getLeftImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivRollerCoastLeft);
        Glide.with(context.getApplicationContext()).load(outItem.getRightImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivRollerCoastRight);
        // 中间位置恢复为空白占位图
        Glide.with(context.getApplicationContext()).load(com.cyvalia.common.R.drawable.solid_white_r10).transform(new GlideCircleTransform(context.getApplicationContext())).into(ivRollerCoastMiddle);
        // On first entry or replay, the prompt is started later by the start animation's end
        // listener instead of here.
        if (isFirstInto)
            return;
        // Any running poll is stopped before the next prompt plays, so only the new playback
        // drives the bar.
        xcpRollerCoastPro.setProgress(0);
        if (mHandler.hasMessages(PROGRESS_CIRCLE))
            mHandler.removeMessages(PROGRESS_CIRCLE);
        playCommon.PlayMedia(outItem.getAudioUrl(), false);
    }

    /**
     * On DOWN, this listener records the touch offset inside the view and tempX, the gap between
     * raw screen X and the view's parent X, so that on MOVE positionX = rawX - firstClickX -
     * tempX. Example: view x 100, local x 20, raw x 150 gives tempX 30; moving raw x to 250 gives
     * positionX 250-20-30 = 200, so the view follows the finger by 100.
     */
    private void DragOnListenerLeft(RelativeLayout choiceRela) {
        choiceRela.setOnTouchListener((v, event) -> {
            // Until layout has filled middle, or while no question is loaded, events are consumed
            // and ignored.
            if (outItem == null || middle == null)
                return true;
            //当手指拖动的时候时，让另一个手指无效
            if (moveRight)
                return true;
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    moveLeft = true;
                    firstClickX = event.getX();   // 获取点击位置在控件内的X坐标
                    firstClickY = event.getY();  //获取点击位置在控件内的Y坐标
                    //点击时候获取这个位置与控件距离的差值
                    tempX = event.getRawX() - event.getX() - v.getX();
                    tempY = event.getRawY() - event.getY() - v.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动时限制控件不被拖出屏幕，超出则回到原位置
                    positionX = event.getRawX() - firstClickX - tempX;
                    positionY = event.getRawY() - firstClickY - tempY;
                    Log.e("打印操作：", "移动的位置:" + positionX + " --- " + positionY);
                    // If any edge would reach or pass the screen bounds, the panel is held at its
                    // resting spot for this move and the finger's position is not applied.
                    if (positionX <= 0 || positionY <= 0 || (positionX + v.getWidth()) >= width3 || (positionY + v.getHeight()) >= height3) {
                        v.setX(left[0]);
                        v.setY(left[1]);
                    } else {
                        v.setX(positionX);
                        v.setY(positionY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //当释放的时候回到原位置
                    if (moveRight)
                        return true;
                    endTime = System.currentTimeMillis(); //获取当前系统时间
                    // A tap is under 100 ms with the finger moving less than 15 px on each axis in
                    // view coordinates; it counts as a choice without any drag.
                    if (endTime - startTime < 100 && Math.abs(event.getX() - firstClickX) < 15 && Math.abs(event.getY() - firstClickY) < 15) {
                        Log.e("打印操作：", "间隔时间" + (endTime - startTime) + " --- 移动的位置X" + Math.abs(event.getX() - firstClickX) + " --- " + Math.abs(event.getY() - firstClickY));
                        ClickOnListner(choiceRela);
                    } else if (middle[0] <= (v.getWidth() + positionX) && middle[0] >= positionX && middle[1] <= (v.getHeight() + positionY) && middle[1] >= positionY) {
                        ClickOnListner(choiceRela);
                    }
                    // Whatever the outcome, the panel returns to rest and the drag flag clears,
                    // letting the other panel respond again.
                    v.setX(left[0]);
                    v.setY(left[1]);
                    moveLeft = false;
                    break;
            }
            // Consuming every event, including DOWN, keeps the MOVE and UP events of the gesture
            // coming to this listener.
            return true;
        });
    }

    /**
     * Mirror of the left listener for the right panel: the same offset math, tap thresholds and
     * drop test, using the right resting position and the moveRight flag.
     */
    private void DragOnListenerRight(RelativeLayout choiceRela) {
        choiceRela.setOnTouchListener((v, event) -> {
            if (outItem == null || middle == null)
                return true;
            //当手指拖动的时候时，让另一个手指无效
            if (moveLeft)
                return true;
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    moveRight = true;
                    firstClickX = event.getX();   // 获取点击位置在控件内的X坐标
                    firstClickY = event.getY();  //获取点击位置在控件内的Y坐标
                    //点击时候获取这个位置与控件距离的差值
                    tempX = event.getRawX() - event.getX() - v.getX();
                    tempY = event.getRawY() - event.getY() - v.getY();
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动时限制控件不被拖出屏幕，超出则回到原位置
                    positionX = event.getRawX() - firstClickX - tempX;
                    positionY = event.getRawY() - firstClickY - tempY;
                    Log.e("打印操作：", "移动的位置:" + positionX + " --- " + positionY);
                    if (positionX <= 0 || positionY <= 0 || (positionX + v.getWidth()) >= width3 || (positionY + v.getHeight()) >= height3) {
                        v.setX(right[0]);
                        v.setY(right[1]);
                    } else {
                        v.setX(positionX);
                        v.setY(positionY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //当释放的时候回到原位置
                    if (moveLeft)
                        return true;
                    endTime = System.currentTimeMillis(); //获取当前系统时间
                    if (endTime - startTime < 100 && Math.abs(event.getX() - firstClickX) < 15 && Math.abs(event.getY() - firstClickY) < 15) {
                        Log.e("打印操作：", "间隔时间" + (endTime - startTime) + " --- 移动的位置X" + Math.abs(event.getX() - firstClickX) + " --- " + Math.abs(event.getY() - firstClickY));
                        ClickOnListner(choiceRela);
                    } else if (middle[0] <= (v.getWidth() + positionX) && middle[0] >= positionX && middle[1] <= (v.getHeight() + positionY) && middle[1] >= positionY) {
                        ClickOnListner(choiceRela);
                    }
                    // Snaps the right panel back and clears moveRight, so the left panel accepts
                    // touches again.
                    v.setX(right[0]);
                    v.setY(right[1]);
                    moveRight = false;
                    break;
            }
            return true;
        });
    }

    /**
     * Ignored while the result overlay is visible, so a second choice cannot begin during an
     * animation. The chosen panel hides and its image appears circled in the middle slot. The left
     * choice is correct when the answer equals "A", the right when it equals "B".
     */
    private void ClickOnListner(RelativeLayout choiceRela) {
        if (llRollerCoastAnimation.getVisibility() == View.VISIBLE)
            return;
        choiceRela.setVisibility(View.INVISIBLE);
        if (choiceRela == rlRollerCoastLeft) {
            Glide.with(context.getApplicationContext()).load(outItem.getLeftImg()).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context.getApplicationContext())).into(ivRollerCoastMiddle);
            showAnimation(outItem.getAnswer().equals("A"));
        } else {
            Glide.with(context.getApplicationContext()).load(outItem.getRightImg()).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context.getApplicationContext())).into(ivRollerCoastMiddle);
            showAnimation(outItem.getAnswer().equals("B"));
        }
    }

    /**
     * Shows one of the two Lottie views, hides the other if visible, and plays it. Making the
     * overlay visible last is also what locks ClickOnListner until an end listener hides it again.
     */
    private void showAnimation(boolean isSucc) {
        if (isSucc) {
            lavRollerCoastSucc.setVisibility(View.VISIBLE);
            if (lavRollerCoastError.getVisibility() == View.VISIBLE)
                lavRollerCoastError.setVisibility(View.GONE);
            lavRollerCoastSucc.playAnimation();
        } else {
            lavRollerCoastError.setVisibility(View.VISIBLE);
            if (lavRollerCoastSucc.getVisibility() == View.VISIBLE)
                lavRollerCoastSucc.setVisibility(View.GONE);
            lavRollerCoastError.playAnimation();
        }
        llRollerCoastAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * The success view advances index. After the last question, the chronometer time and score are
     * set on the result view, and book types 1 and 3 report here. Without a stage id, the result
     * panel and completion sound appear, and status 2 with another book type reports as well, so
     * the two reporting checks never both pass. With a stage id, a non-zero star count shows the
     * result without play-again; otherwise the star animation starts with 0 when the total is 1,
     * else with the total.
     */
    private void nextGame(LottieAnimationView lav) {
        if (lav == lavRollerCoastSucc) {
            index++;
            if (index < outList.size()) {
                setRollerCoastersData();
            } else {
                StringTUtils.setGameResult(cmtRollerCoastTime, tvGameOnLResultScore);
                if (null != queryTemplateOut && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType()))
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                if (TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                    if (queryTemplateOut.getStaus() == 2 && !Arrays.asList(1, 3).contains(queryTemplateOut.getBookType()))
                        StringTUtils.ReportReadInformation(queryTemplateOut, context);
                } else {
                    if (queryTemplateOut.getStarNum() != 0) {
                        llGameOnLResult.setVisibility(View.VISIBLE);
                        tvGameOnLResultPlayAgain.setVisibility(View.GONE);
                        playBackground.PlayAudio("gamecomplete.mp3", true);
                    } else {
                        if (queryTemplateOut.getTotalStarsNum() == 1)
                            startPlayStarAnimation(0);
                        else
                            startPlayStarAnimation(queryTemplateOut.getTotalStarsNum());
                    }
                }
            }
        } else {
            setRollerCoastersData();
        }
    }

    @Override
    public void starAnimationEnd() {
        super.starAnimationEnd();
    }

    /**
     * Runs on the main looper. Each message reads the position and duration, sets the integer
     * percentage and reposts itself after 100 ms, forming a chain that ends once playback stops.
     * Example: 1500 ms of 6000 gives 1500*100/6000 = 25.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PROGRESS_CIRCLE) {
                if (!playCommon.isMediaPlaying())
                    return;
                int mediaCurrentTime = playCommon.getMediaCurrentTime();
                int mediaDurationTime = playCommon.getMediaDurationTime();
                int mCurrentProgress = mediaCurrentTime * 100 / mediaDurationTime;
                xcpRollerCoastPro.setProgress(mCurrentProgress);
                mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
            }
        }
    };

    /**
     * Called once from the pre-draw listener; it fills left, right and middle, which unlocks the
     * touch listeners.
     */
    private void getAllHeightWidth() {
        //获取不同的控件View在父容器中的相对位置
        left = new float[2];
        left[0] = rlRollerCoastLeft.getX();
        left[1] = rlRollerCoastLeft.getY();
        right = new float[2];
        right[0] = rlRollerCoastRight.getX();
        right[1] = rlRollerCoastRight.getY();
        middle = new float[2];
        middle[0] = rlRollerCoastMiddle.getX();
        middle[1] = rlRollerCoastMiddle.getY();
        // Integer halving moves the corner to the centre, truncating odd sizes: x 300 with width
        // 161 gives 300 + 80 = 380.
        middle[0] += rlRollerCoastMiddle.getWidth() / 2;
        middle[1] += rlRollerCoastMiddle.getHeight() / 2;
        bgLoacal = new int[2];
        rlrollercoastersBg.getLocationInWindow(bgLoacal);//bgLoacal 标识父容器在窗口中的位置，这里没有用到
        //DisplayMetrics是一个描述普通显示信息的结构，例如显示大小，密度，字体的缩放属性
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width3 = displayMetrics.widthPixels; //获得屏幕的宽度,单位是像素点
        height3 = displayMetrics.heightPixels;  //获得屏幕的高度,单位是像素点
    }


    //销毁资源
    private void OnDestroyUi() {
        // Releases the prompt and background players; the back and quit buttons call this before
        // finishing, and onDestroy calls it too.
        playCommon.DestroyUtils();
        playBackground.DeleteMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // Pending poll messages are cleared before the players are released, so no poll reaches a
        // released player.
        mHandler.removeCallbacksAndMessages(null);
        OnDestroyUi();
        super.onDestroy();
    }
}
