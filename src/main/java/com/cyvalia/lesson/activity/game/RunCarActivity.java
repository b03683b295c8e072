/*
 * Runs a two-sided true-or-false race over a list of questions, each giving a left and a right
 * item with a word, a picture and an expected answer. Each side has its own countdown driven by
 * self-reposting messages on a main-thread handler, and a tap or a timeout marks that side done.
 * Once both sides are done, each wrong side gets an oil-can slide, a car spin and a vertical car
 * shift, and the spin's end loads the next question. The first round starts only when the star
 * Lottie animation finishes, which also starts the road background scrolling through a second
 * handler. After the last question, the two cars' accumulated vertical offsets pick the result
 * pictures, and the stage data decide between a result panel and a star animation.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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
import com.cyvalia.api.entity.game.RunCarLocal;
import com.cyvalia.api.entity.online.MagicLrc;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.anim.CustomRotateAnim;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.game.RunCarBgAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

public class RunCarActivity extends BaseLoadingActivity {
    RecyclerView rvRunCarBg;
    ImageView ivRunCarBack;
    TextView tvRunCarTitle;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    TextView tvRunCarLeftTime;
    ImageView ivRunCarLeftImage;
    TextView tvRunCarLeftWord;
    ImageView ivRunCarLeftTrue;
    ImageView ivRunCarLeftError;
    TextView tvRunCarRightTime;
    ImageView ivRunCarRightImage;
    TextView tvRunCarRightWord;
    ImageView ivRunCarRightTrue;
    ImageView ivRunCarRightError;
    TextView ivRunCarLeftChoice;
    TextView ivRunCarRightChoice;
    TextView tvRunCarNumber;
    ImageView ivRunCarLeftTrueShade;
    ImageView ivRunCarLeftErrorShade;
    ImageView ivRunCarRightTrueShade;
    ImageView ivRunCarRightErrorShade;
    TextView tvRunCarLeftNoClick;
    TextView tvRunCarRightNoClick;
    ImageView ivRunCarLeftCar;
    ImageView ivRunCarRightCar;
    ImageView ivRunCarLeftOil;
    ImageView ivRunCarRightOil;
    RelativeLayout rlRunCarLeftCarBg;
    RelativeLayout rlRunCarRightCarBg;
    ImageView ivRunCarResultOne;
    ImageView ivRunCarResultCarTwo;
    ImageView ivRunCarResultCarThree;
    TextView tvRunCarResultPlayAgain;
    TextView tvRunCarResultQuit;
    RelativeLayout llRunCarResultBg;
    LinearLayout ll_left_opw;
    TextView tvRunCarLeftTime_opw;
    ImageView iv_img_left_opw;
    LinearLayout ll_right_opw;
    TextView tvRunCarRightTime_opw;
    ImageView iv_img_right_opw;
    RelativeLayout rl_cars;
    RelativeLayout rl_cars_opw;
    ImageView ivRunCarResultOne_opw;
    ImageView ivRunCarResultCarTwo_opw;
    ImageView ivRunCarResultCarThree_opw;

    /**
     * Seconds already ticked on each side's countdown; setRunCarData resets both to 0 for every
     * question.
     */
    private int countLeft = 0;
    private int countRight = 0;
    private QueryTemplateOut queryTemplateOut;
    private List<TemplateOutList> outList;
    /**
     * Left and right items of the current question, taken as elements 0 and 1 of its child list.
     */
    private MagicLrc left;
    private MagicLrc right;
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playBackground;
    /**
     * Whether each side's latest answer matched its item; only read once both sides are complete.
     */
    private boolean leftAnser;
    private boolean rightAnser;
    /**
     * Set when a side has tapped or timed out; blocks a second tap and stops a timeout from
     * scoring the side again.
     */
    private boolean leftAnserCompleter;
    private boolean rightAnserCompleter;
    /**
     * Pending vertical shift for each car this round, in translationY pixels. A wrong answer
     * subtracts 80, and PlayMoveAnimation clears it to 0 once applied.
     */
    private int moveTypleLeft, moveTypleRight;
    /**
     * Current translationY offset of each car, i.e. the end value of its last move; the result
     * screen ranks the cars by these two values.
     */
    private int preMoveTypleLeft, preMoveTypleRight;
    /**
     * Window positions of the car containers and oil images, filled once by the pre-draw listener;
     * while null, CompareIsTure stops before any animation.
     */
    private RunCarLocal runCarLocal;
    /**
     * Shade image shown by the latest tap on each side, hidden again when the next question loads.
     */
    private ImageView leftShade;
    private ImageView rightShade;
    private CustomRotateAnim rotateAnim;
    /**
     * Lets the shared spin animation advance the question only once per round, even when both cars
     * spin.
     */
    private boolean isSetData;
    /**
     * Zero-based position of the current question in outList.
     */
    private int index;
    boolean isOPW;
    ArrayList<String> opwImgs;
    private Context context;
    /**
     * True until the star animation has finished; while set, setRunCarData shows a question
     * without starting the countdowns.
     */
    private boolean isFirst;
    /**
     * Countdown ticker: each message shows 7 minus the count and reposts itself after a second. A
     * side therefore sees 7 down to 0 and times out one second after showing 0, about 8 seconds
     * after starting. A timeout scores with 2, a value neither button sends.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_DOWN_LEFT:
                    // Counts 0 to 7 are the eight visible ticks; the ninth message, at count 8,
                    // ends the countdown.
                    if (countLeft <= 7) {
                        tvRunCarLeftTime.setText("" + (7 - countLeft));
                        tvRunCarLeftTime_opw.setText("" + (7 - countLeft));
                        countLeft++;
                        mhandler.sendEmptyMessageDelayed(COUNT_DOWN_LEFT, 1000);
                    } else {
                        countLeft = 0;
                        // 表示本题做错
                        if (!leftAnserCompleter) {
                            leftAnserCompleter = true;
                            CompareIsTure(true, 2);
                        }
                        mhandler.removeMessages(COUNT_DOWN_LEFT);
                    }
                    break;
                case COUNT_DOWN_RIGHT:
                    if (countRight <= 7) {
                        tvRunCarRightTime.setText("" + (7 - countRight));
                        tvRunCarRightTime_opw.setText("" + (7 - countRight));
                        countRight++;
                        mhandler.sendEmptyMessageDelayed(COUNT_DOWN_RIGHT, 1000);
                    } else {
                        countRight = 0;
                        // 表示本题做错
                        if (!rightAnserCompleter) {
                            rightAnserCompleter = true;
                            CompareIsTure(false, 2);
                        }
                        mhandler.removeMessages(COUNT_DOWN_RIGHT);
                    }
                    break;
            }
        }
    };

    @Override
    public float getSizeInDp() {
        // When is34_25Rate reports true, the layout is sized against 500 dp instead of the base
        // value.
        if (ConfigApplication.instance.is34_25Rate()) {
            return 500f;
        }
        return super.getSizeInDp();
    }

    @Override
    public int onBindLayout() {
        return R.layout.activity_run_car;
    }

    @Override
    public void initView() {
        // Set before the adapter and audio players below, which take it as their context.
        context = this;
        rvRunCarBg = findViewById(R.id.rvRunCarBg);
        ivRunCarBack = findViewById(R.id.ivRunCarBack);
        tvRunCarTitle = findViewById(R.id.tvRunCarTitle);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        tvRunCarLeftTime = findViewById(R.id.tvRunCarLeftTime);
        ivRunCarLeftImage = findViewById(R.id.ivRunCarLeftImage);
        tvRunCarLeftWord = findViewById(R.id.tvRunCarLeftWord);
        ivRunCarLeftTrue = findViewById(R.id.ivRunCarLeftTrue);
        ivRunCarLeftError = findViewById(R.id.ivRunCarLeftError);
        tvRunCarRightTime = findViewById(R.id.tvRunCarRightTime);
        ivRunCarRightImage = findViewById(R.id.ivRunCarRightImage);
        tvRunCarRightWord = findViewById(R.id.tvRunCarRightWord);
        ivRunCarRightTrue = findViewById(R.id.ivRunCarRightTrue);
        ivRunCarRightError = findViewById(R.id.ivRunCarRightError);
        ivRunCarLeftChoice = findViewById(R.id.ivRunCarLeftChoice);
        ivRunCarRightChoice = findViewById(R.id.ivRunCarRightChoice);
        tvRunCarNumber = findViewById(R.id.tvRunCarNumber);
        ivRunCarLeftTrueShade = findViewById(R.id.ivRunCarLeftTrueShade);
        ivRunCarLeftErrorShade = findViewById(R.id.ivRunCarLeftErrorShade);
        ivRunCarRightTrueShade = findViewById(R.id.ivRunCarRightTrueShade);
        ivRunCarRightErrorShade = findViewById(R.id.ivRunCarRightErrorShade);
        tvRunCarLeftNoClick = findViewById(R.id.tvRunCarLeftNoClick);
        tvRunCarRightNoClick = findViewById(R.id.tvRunCarRightNoClick);
        ivRunCarLeftCar = findViewById(R.id.ivRunCarLeftCar);
        ivRunCarRightCar = findViewById(R.id.ivRunCarRightCar);
        ivRunCarLeftOil = findViewById(R.id.ivRunCarLeftOil);
        ivRunCarRightOil = findViewById(R.id.ivRunCarRightOil);
        rlRunCarLeftCarBg = findViewById(R.id.rlRunCarLeftCarBg);
        rlRunCarRightCarBg = findViewById(R.id.rlRunCarRightCarBg);
        ivRunCarResultOne = findViewById(R.id.ivRunCarResultOne);
        ivRunCarResultCarTwo = findViewById(R.id.ivRunCarResultCarTwo);
        ivRunCarResultCarThree = findViewById(R.id.ivRunCarResultCarThree);
        tvRunCarResultPlayAgain = findViewById(R.id.tvRunCarResultPlayAgain);
        tvRunCarResultQuit = findViewById(R.id.tvRunCarResultQuit);
        llRunCarResultBg = findViewById(R.id.llRunCarResultBg);

        ll_left_opw = findViewById(R.id.ll_left_opw);
        tvRunCarLeftTime_opw = findViewById(R.id.tvRunCarLeftTime_opw);
        iv_img_left_opw = findViewById(R.id.iv_img_left_opw);
        ll_right_opw = findViewById(R.id.ll_right_opw);
        tvRunCarRightTime_opw = findViewById(R.id.tvRunCarRightTime_opw);
        iv_img_right_opw = findViewById(R.id.iv_img_right_opw);
        rl_cars = findViewById(R.id.rl_cars);
        rl_cars_opw = findViewById(R.id.rl_cars_opw);

        ivRunCarResultOne_opw = findViewById(R.id.ivRunCarResultOne_opw);
        ivRunCarResultCarTwo_opw = findViewById(R.id.ivRunCarResultCarTwo_opw);
        ivRunCarResultCarThree_opw = findViewById(R.id.ivRunCarResultCarThree_opw);

        BgAudioKt.addRandomBgAudio(this);
        setRunCarAdapter();
        playCommon = new AudioPlayCommon(context);
        playBackground = new AudioPlayBackground(context);
        // One spin animation shared by both cars: 200 ms per turn with 5 repeats, so six runs of
        // about 1.2 s in total. Its end listener advances to the next question.
        rotateAnim = CustomRotateAnim.getCustomRotateAnim();
        rotateAnim.setDuration(200);
        rotateAnim.setRepeatCount(5);
        rotateAnim.setInterpolator(new LinearInterpolator());
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // Without the serialized template extra the screen stays empty: no questions, timers or
        // measurements.
        if (queryTemplateOut == null) {
            return;
        }
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
            tvRunCarTitle.setText(queryTemplateOut.getQueryTempTitle());
        }
        // Without a question list nothing after this is set up: no timers and no measurements.
        if (outList == null || outList.size() == 0) {
            return;
        }
        // initIsOPW must run before initRandomImgs and showView, which both depend on isOPW, and
        // showView also needs the chosen pictures.
        initIsOPW();
        initRandomImgs();
        showView();
        // With index 0 and isFirst set, setRunCarData below fills in the first question but leaves
        // its timers to the star animation's end.
        isFirst = true;
        index = 0;
        // With a guide video URL and status 2, the guide dialog plays first and the star animation
        // starts from its close callback. Otherwise the star animation starts at once.
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            new ComDialogPlayGuide(context,
                    com.cyvalia.common.R.style.Dialog_Fullscreen,
                    queryTemplateOut.getGuideVideoUrl(),
                    (dialog, isCompleted) -> lottieGameStarCommon.playAnimation()).show();
        } else {
            lottieGameStarCommon.playAnimation();
        }
        moveTypleLeft = 0;
        moveTypleRight = 0;
        preMoveTypleRight = 0;
        preMoveTypleLeft = 0;
        setRunCarData();
        //添加预绘制监听器，在绘制之前获取一些数据
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Captures window positions before any car has moved. Play-again uses the car y
                // values to put the cars back, and the oil slide uses the car y minus the oil y as
                // its distance.
                runCarLocal = new RunCarLocal();
                int[] carLeftLocal = new int[2];
                rlRunCarLeftCarBg.getLocationInWindow(carLeftLocal);
                int[] carRightLocal = new int[2];
                rlRunCarRightCarBg.getLocationInWindow(carRightLocal);
                int[] oilLeftLocal = new int[2];
                ivRunCarLeftOil.getLocationInWindow(oilLeftLocal);
                int[] oilRightLocal = new int[2];
                ivRunCarRightOil.getLocationInWindow(oilRightLocal);
                runCarLocal.setCarLeftLocal(carLeftLocal);
                runCarLocal.setCarRightLocal(carRightLocal);
                runCarLocal.setOilLeftLocal(oilLeftLocal);
                runCarLocal.setOilRightLocal(oilRightLocal);
                // Removing the listener keeps this to a single measurement; returning false
                // cancels only this draw pass.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void showView() {
        // In OPW mode each side's countdown sits in the picture block beside its GIF, index 0 on
        // the left and 1 on the right, and the plain timer texts are hidden.
        if (isOPW) {
            ll_left_opw.setVisibility(View.VISIBLE);
            tvRunCarLeftTime.setVisibility(View.GONE);
            Glide.with(getApplication()).asGif().load(opwImgs.get(0)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_img_left_opw);
            ll_right_opw.setVisibility(View.VISIBLE);
            tvRunCarRightTime.setVisibility(View.GONE);
            Glide.with(getApplication()).asGif().load(opwImgs.get(1)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_img_right_opw);
        } else {
            ll_left_opw.setVisibility(View.GONE);
            tvRunCarLeftTime.setVisibility(View.VISIBLE);
            ll_right_opw.setVisibility(View.GONE);
            tvRunCarRightTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves isOPW true only when the book enables it and lists at least two picture URLs; with no
     * book it is false.
     */
    private void initIsOPW() {
        if (queryTemplateOut.getBook() == null) {
            isOPW = false;
        } else {
            isOPW = queryTemplateOut.getBook().isOPW();
            List<String> ipUrls = queryTemplateOut.getBook().getIpUrls();
            // OPW mode needs two different pictures. A missing list or one with fewer than two
            // entries turns it off.
            if (ipUrls == null || ipUrls.size() < 2) {
                isOPW = false;
            }
        }
    }

    /**
     * Picks two pictures at random from a copy of the book's URL list, removing the first pick
     * before drawing the second. Equal URLs in the list can still yield the same picture twice.
     * initIsOPW has already ensured at least two URLs whenever isOPW is true.
     */
    private void initRandomImgs() {
        if (isOPW) {
            opwImgs = new ArrayList<>();
            ArrayList<String> ipUrls = new ArrayList<>(Objects.requireNonNull(queryTemplateOut.getBook().getIpUrls()));
            String randomImg1 = CollectionsKt.random(ipUrls, Random.Default);
            opwImgs.add(randomImg1);
            ipUrls.remove(randomImg1);
            String randomImg2 = CollectionsKt.random(ipUrls, Random.Default);
            opwImgs.add(randomImg2);
        }
    }

    private void setRunCarData() {
        // On a null item, or a child list that does not have exactly two entries, this only shows
        // a data-error toast. It then returns before resetting state or starting the timers.
        TemplateOutList outItem = outList.get(index);
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        List<MagicLrc> magicLrc = outItem.getApiLessonAutoRacingWarChildOuts();
        // Updated before the child-list check, so for index 2 of 10 it shows 3/10 even when that
        // question is rejected.
        tvRunCarNumber.setText((index + 1) + "/" + outList.size());
        if (magicLrc == null || magicLrc.size() != 2) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (leftShade != null)
            leftShade.setVisibility(View.GONE);
        if (rightShade != null)
            rightShade.setVisibility(View.GONE);
        tvRunCarLeftNoClick.setVisibility(View.GONE);
        tvRunCarRightNoClick.setVisibility(View.GONE);
        ivRunCarLeftChoice.setVisibility(View.GONE);
        ivRunCarRightChoice.setVisibility(View.GONE);
        // Flags and counts are reset before any new timer message for this question is handled.
        leftAnserCompleter = false;
        rightAnserCompleter = false;
        countLeft = 0;
        countRight = 0;
        left = magicLrc.get(0);
        right = magicLrc.get(1);
        if (left != null) {
            tvRunCarLeftWord.setText(left.getWord());
            Glide.with(getApplication()).load(left.getImgUrl())
                    .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivRunCarLeftImage);
        }
        if (right != null) {
            tvRunCarRightWord.setText(right.getWord());
            Glide.with(getApplication()).load(right.getImgUrl())
                    .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivRunCarRightImage);
        }
        // Timers start here for every question after the first; the first question's timers are
        // started at the star animation's end.
        if (!isFirst) {
            mhandler.sendEmptyMessage(COUNT_DOWN_LEFT);
            mhandler.sendEmptyMessage(COUNT_DOWN_RIGHT);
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
    public void initListener() {
        super.initListener();
        ivRunCarBack.setOnClickListener(view -> finish());

        // Runs on every animation frame, and only the final frame (fraction exactly 1.0) acts.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() == 1.0f) {
                llGameStarCommon.setVisibility(View.GONE);
                // Removing pending scroll messages before sending message 0, the same value as
                // RUNNERBLE_BG, leaves a single running scroll loop.
                handlerBg.removeMessages(RUNNERBLE_BG);
                handlerBg.sendEmptyMessage(0);
                if (isFirst) {
                    // These messages are queued before setRunCarData but handled later on the same
                    // looper, so its reset counts apply before the first tick. isFirst is still
                    // true during that call, so it does not queue a second pair.
                    mhandler.sendEmptyMessage(COUNT_DOWN_LEFT);
                    mhandler.sendEmptyMessage(COUNT_DOWN_RIGHT);
                    setRunCarData();
                    isFirst = false;
                }
            }
        });

        // Each button passes its side's shade, choice label and blocking overlay, with 1 for the
        // check-mark button and 0 for the cross button.
        ivRunCarLeftTrue.setOnClickListener(view -> clickChoice(ivRunCarLeftTrueShade, ivRunCarLeftChoice, tvRunCarLeftNoClick, 1, true));

        ivRunCarLeftError.setOnClickListener(view -> clickChoice(ivRunCarLeftErrorShade, ivRunCarLeftChoice, tvRunCarLeftNoClick, 0, true));

        ivRunCarRightTrue.setOnClickListener(view -> clickChoice(ivRunCarRightTrueShade, ivRunCarRightChoice, tvRunCarRightNoClick, 1, false));

        ivRunCarRightError.setOnClickListener(view -> clickChoice(ivRunCarRightErrorShade, ivRunCarRightChoice, tvRunCarRightNoClick, 0, false));

        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When both sides were wrong, both cars spin with this one animation. The flag,
                // cleared in CompareIsTure, lets only the first end call advance.
                if (!isSetData) {
                    isSetData = true;
                    nextData();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tvRunCarResultQuit.setOnClickListener(view -> {
            finish();
        });

        // Returns to the first question: offsets are zeroed and the cars go back to the y measured
        // at start. Replaying the star animation with isFirst set reloads question 0 and starts
        // its timers.
        tvRunCarResultPlayAgain.setOnClickListener(view -> {
            index = 0;
            llRunCarResultBg.setVisibility(View.GONE);
            moveTypleLeft = 0;
            moveTypleRight = 0;
            preMoveTypleRight = 0;
            preMoveTypleLeft = 0;
            rlRunCarLeftCarBg.setY(runCarLocal.getCarLeftLocal()[1]);
            rlRunCarRightCarBg.setY(runCarLocal.getCarRightLocal()[1]);
            isFirst = true;
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();
        });
    }

    /**
     * 点击选择
     *
     * @param ivRunCarErrorShade 点击的选项阴影
     * @param ivRunCarChoice     显示所选选项的文字
     * @param isTrue             点击对是1，点击错是0
     * @param isLeft             左边的点击是true，右边的点击是false
     */
    private void clickChoice(ImageView ivRunCarErrorShade, TextView ivRunCarChoice, TextView tvRunCarNoClick, int isTrue, boolean isLeft) {
        // Ignores taps once this side has answered or timed out.
        if (isLeft ? leftAnserCompleter : rightAnserCompleter) {
            return;
        }
        ivRunCarErrorShade.setVisibility(View.VISIBLE);
        String choiceWords;
        if (isTrue == 1) {
            choiceWords = getString(com.cyvalia.common.R.string.run_car_select) + "✔";
        } else {
            choiceWords = getString(com.cyvalia.common.R.string.run_car_select) + "❌";
        }
        ivRunCarChoice.setText(choiceWords);
        ivRunCarChoice.setVisibility(View.VISIBLE);
        tvRunCarNoClick.setVisibility(View.VISIBLE);
        // Keeps the tapped shade so the next question can hide it, and stops this side's countdown
        // before scoring.
        if (isLeft) {
            leftShade = ivRunCarErrorShade;
            leftAnserCompleter = true;
            mhandler.removeMessages(COUNT_DOWN_LEFT);
        } else {
            rightShade = ivRunCarErrorShade;
            rightAnserCompleter = true;
            mhandler.removeMessages(COUNT_DOWN_RIGHT);
        }
        CompareIsTure(isLeft, isTrue);
    }

    /**
     * Scores one side, comparing isTrue (1 or 0 from a tap, 2 from a timeout) with the item's
     * getAnswer and subtracting 80 from a wrong side's pending shift. Only when both sides are
     * complete does it choose the round's outcome.
     */
    private void CompareIsTure(boolean isLeft, int isTrue) {

        if (isLeft) {
            if (isTrue == left.getAnswer()) {
                leftAnser = true;
            } else {
                leftAnser = false;
                moveTypleLeft -= 80;
            }
        } else {
            if (isTrue == right.getAnswer()) {
                rightAnser = true;
            } else {
                rightAnser = false;
                moveTypleRight -= 80;
            }
        }

        // Until both sides are done nothing else happens here; whichever side finishes second
        // drives the round.
        if (leftAnserCompleter && rightAnserCompleter) {
            // Before the positions are measured, the round stops here and does not advance.
            if (runCarLocal == null) {
                return;
            }

            // Cleared so that the next spin end can advance the question once.
            isSetData = false;
            if (leftAnser && rightAnser) {
                //两边都做对了状态
                nextData();
            } else {
                //有做错的一边，加油箱移动
                if (!leftAnser) {
                    // With only the left wrong and the right car already shifted, the right car
                    // shifts back by +80 instead of the left car moving. For example, right at -80
                    // ends at 0, matching the left.
                    if (rightAnser) {
                        if (preMoveTypleRight < 0) {
                            moveTypleLeft = 0;
                            moveTypleRight = 80;
                        }
                    } else {
                        // Both wrong: the pending shifts are zero, so neither car changes offset,
                        // though both oil slides and spins still play.
                        moveTypleLeft = 0;
                        moveTypleRight = 0;
                    }
                } else {
                    if (!rightAnser) {
                        // Mirror of the left case: with only the right wrong and the left car
                        // already shifted, the left car moves back by +80.
                        if (preMoveTypleLeft < 0) {
                            moveTypleRight = 0;
                            moveTypleLeft = 80;
                        }
                    }
                }

                // Each wrong side slides its oil image across the measured vertical distance to
                // its car; the slide's end spins the car and performs the move.
                if (!leftAnser) {
                    ivRunCarLeftOil.setVisibility(View.VISIBLE);
                    playOilAnimation(runCarLocal.getCarLeftLocal()[1] - runCarLocal.getOilLeftLocal()[1], ivRunCarLeftOil, true);
                }

                if (!rightAnser) {
                    ivRunCarRightOil.setVisibility(View.VISIBLE);
                    playOilAnimation(runCarLocal.getCarRightLocal()[1] - runCarLocal.getOilRightLocal()[1], ivRunCarRightOil, false);
                }
            }
        } else {
            LogUtil.e("TAG", "还没回答完成");
        }
    }

    /**
     * 加油箱移动
     *
     * @param y        y轴移动的距离
     * @param ivOil    加油箱控件
     * @param isLeft   x左边就是true，右边是false
     */
    private void playOilAnimation(int y, ImageView ivOil, boolean isLeft) {
        // Animates translationY from 0 to y over 300 ms; the end listener, added just after
        // start(), still fires on a later frame.
        ObjectAnimator translationYOil = ObjectAnimator.ofFloat(ivOil, "translationY", 0, y);
        translationYOil.setDuration(300);
        translationYOil.start();
        translationYOil.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide the oil image is placed at y 0 and hidden until the next wrong
                // answer shows it.
                ivOil.setY(0);
                ivOil.setVisibility(View.INVISIBLE);

                if (isLeft) {
                    ivRunCarLeftCar.startAnimation(rotateAnim);
                } else {
                    ivRunCarRightCar.startAnimation(rotateAnim);
                }

                // Each slide end moves one car. If the other car is currently shifted (negative
                // offset), that car receives its pending amount; otherwise this side's car does.
                // For example, left wrong with right offset 0 and left pending -80 animates the
                // left car from 0 to -80.
                if (isLeft) {
                    if (preMoveTypleRight < 0) {
                        PlayMoveAnimation(false, rlRunCarRightCarBg, preMoveTypleRight, moveTypleRight + preMoveTypleRight);
                    } else {
                        PlayMoveAnimation(true, rlRunCarLeftCarBg, preMoveTypleLeft, moveTypleLeft + preMoveTypleLeft);
                    }
                } else {
                    if (preMoveTypleLeft < 0) {
                        PlayMoveAnimation(true, rlRunCarLeftCarBg, preMoveTypleLeft, moveTypleLeft + preMoveTypleLeft);
                    } else {
                        PlayMoveAnimation(false, rlRunCarRightCarBg, preMoveTypleRight, moveTypleRight + preMoveTypleRight);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 显示下一题
     */
    private void nextData() {
        // Advances the index, then either loads the next question or, past the last one, builds
        // the result.
        index++;
        if (index < outList.size()) {
            setRunCarData();
        } else {
            if (isOPW) {
                // The car with the greater offset takes ResultOne and the other takes
                // ResultCarThree; equal offsets fill ResultOne and ResultCarTwo. The left side's
                // GIF is opwImgs[0], as in showView.
                if (preMoveTypleLeft == preMoveTypleRight) {
                    Glide.with(getApplication()).asGif().load(opwImgs.get(0)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivRunCarResultOne_opw);
                    Glide.with(getApplication()).asGif().load(opwImgs.get(1)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivRunCarResultCarTwo_opw);
                    ivRunCarResultCarTwo_opw.setVisibility(View.VISIBLE);
                    ivRunCarResultCarThree_opw.setVisibility(View.GONE);
                } else if (preMoveTypleLeft > preMoveTypleRight) {
                    Glide.with(getApplication()).asGif().load(opwImgs.get(0)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivRunCarResultOne_opw);
                    Glide.with(getApplication()).asGif().load(opwImgs.get(1)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivRunCarResultCarThree_opw);
                    ivRunCarResultCarThree_opw.setVisibility(View.VISIBLE);
                    ivRunCarResultCarTwo_opw.setVisibility(View.GONE);
                } else {
                    Glide.with(getApplication()).asGif().load(opwImgs.get(1)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivRunCarResultOne_opw);
                    Glide.with(getApplication()).asGif().load(opwImgs.get(0)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivRunCarResultCarThree_opw);
                    ivRunCarResultCarThree_opw.setVisibility(View.VISIBLE);
                    ivRunCarResultCarTwo_opw.setVisibility(View.GONE);
                }
                rl_cars.setVisibility(View.GONE);
                rl_cars_opw.setVisibility(View.VISIBLE);
            } else {
                // Same ranking with fixed images: runcar_huangqiche takes ResultOne when the left
                // offset is greater, and runcar_lanqiche takes it when the left offset is smaller
                // or the offsets are equal.
                if (preMoveTypleLeft == preMoveTypleRight) {
                    ivRunCarResultOne.setImageResource(R.mipmap.runcar_lanqiche);
                    ivRunCarResultCarTwo.setVisibility(View.VISIBLE);
                    ivRunCarResultCarTwo.setImageResource(R.mipmap.runcar_huangqiche);
                    ivRunCarResultCarThree.setVisibility(View.GONE);
                } else if (preMoveTypleLeft > preMoveTypleRight) {
                    ivRunCarResultOne.setImageResource(R.mipmap.runcar_huangqiche);
                    ivRunCarResultCarThree.setImageResource(R.mipmap.runcar_lanqiche);
                    ivRunCarResultCarThree.setVisibility(View.VISIBLE);
                    ivRunCarResultCarTwo.setVisibility(View.GONE);
                } else {
                    ivRunCarResultOne.setImageResource(R.mipmap.runcar_lanqiche);
                    ivRunCarResultCarThree.setImageResource(R.mipmap.runcar_huangqiche);
                    ivRunCarResultCarThree.setVisibility(View.VISIBLE);
                    ivRunCarResultCarTwo.setVisibility(View.GONE);
                }
                rl_cars.setVisibility(View.VISIBLE);
                rl_cars_opw.setVisibility(View.GONE);
            }

            // Without a stage id, the result panel and completion sound play, and status 2 also
            // reports the reading. With a stage id, the panel shows (with play-again hidden) only
            // when getStarNum is non-zero; otherwise the star animation plays.
            if (TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                llRunCarResultBg.setVisibility(View.VISIBLE);
                playBackground.PlayAudio("gamecomplete.mp3", true);
                if (queryTemplateOut.getStaus() == 2) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                }
            } else {
                if (queryTemplateOut.getStarNum() != 0) {
                    llRunCarResultBg.setVisibility(View.VISIBLE);
                    tvRunCarResultPlayAgain.setVisibility(View.GONE);
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                } else {
                    // A total of 1 is passed as 0; any other total is passed unchanged.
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
     * 移动车
     *
     * @param isLeft    x左边就是true，右边是false
     * @param rlCarBg   车的最外层相对布局
     * @param pat       上次移动的距离
     * @param y         y轴本次移动的距离
     */
    private void PlayMoveAnimation(boolean isLeft, RelativeLayout rlCarBg, int pat, int y) {
        // Animates the container's translationY from the current offset pat to the end offset y,
        // which callers compute as pending shift plus pat. For example, pat -80 with pending +80
        // gives y 0.
        ObjectAnimator translationYCar = ObjectAnimator.ofFloat(rlCarBg, "translationY", pat, y);
        translationYCar.setDuration(300);
        translationYCar.start();
        // Offsets are recorded when the animation starts, not when it ends, so later logic sees
        // the new value at once.
        if (isLeft) {
            preMoveTypleLeft = y;
            moveTypleLeft = 0;
        } else {
            preMoveTypleRight = y;
            moveTypleRight = 0;
        }
    }

    /**
     * 赛道滚动背景图
     */
    private void setRunCarAdapter() {
        // Two copies of the same road image, which handlerBg scrolls as the moving track.
        List<Integer> material = new ArrayList<>();
        material.add(R.mipmap.runcar_lu);
        material.add(R.mipmap.runcar_lu);
        RunCarBgAdapter runCarBgAdapter = new RunCarBgAdapter(context, material);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvRunCarBg.setLayoutManager(layoutManager);
        rvRunCarBg.setAdapter(runCarBgAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all queued messages stops the countdown and road loops from touching views
        // after destroy.
        if (mhandler != null) {
            mhandler.removeCallbacksAndMessages(null);
        }
        if (handlerBg != null) {
            handlerBg.removeCallbacksAndMessages(null);
        }
        playBackground.DeleteMediaPlayer();
        playCommon.DestroyUtils();
        rotateAnim.cancel();
    }

    private static final int RUNNERBLE_BG = 0;

    private Handler handlerBg = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Scrolls 8 px every 20 ms, about 400 px per second, and reposts itself until its
            // messages are removed.
            if (msg.what == RUNNERBLE_BG) {
                rvRunCarBg.scrollBy(0, 8);
                handlerBg.sendEmptyMessageDelayed(RUNNERBLE_BG, 20);
            }
        }
    };
    /**
     * Message codes for the two countdowns handled by mhandler.
     */
    private static final int COUNT_DOWN_LEFT = 1;
    private static final int COUNT_DOWN_RIGHT = 2;
}
