/*
 * Runs a chimney sorting game in rounds, one round per entry in the template list. Each round
 * fills up to three chimneys (left, mid, right) from ChimneyDataFactory and then has
 * FallCubeManager start dropping cubes. A round starts when the intro Lottie animation ends or
 * when the previous round's hide animation ends, and the show animation's end starts the fall.
 * Through onFallClickChanege, FallCubeManager sets whether taps count. A tap on a chimney label
 * checks the current cube against that chimney's id, plays a correct or wrong sound and moves a
 * matched cube into the chimney. When the fall completes the chimneys hide and the next round
 * begins; after the last round the elapsed seconds are stored and a result panel with an image
 * appears.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.chimney.ChimneyDataFactory;
import com.cyvalia.common.view.chimney.ChimneyItemData;
import com.cyvalia.common.view.chimney.ChimneyItemHelper;
import com.cyvalia.common.view.chimney.ChimneyMediaManager;
import com.cyvalia.common.view.chimney.CubeData;
import com.cyvalia.common.view.chimney.FallCubeListener;
import com.cyvalia.common.view.chimney.FallCubeManager;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 烟囟游戏
 */
public class ChimneyActivity extends BaseActivity implements FallCubeListener {
    private final String TAG = "chimney";

    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;

    Chronometer timeCount;
    RelativeLayout rlLeft;
    ImageView ivLeft;
    RelativeLayout rlRight;
    ImageView ivRight;
    TextView tvChimneyLeft;
    TextView tvChimneyRight;
    TextView tvChimneyMid;
    RelativeLayout rlChimneyLeft;
    RelativeLayout rlChimneyRight;
    RelativeLayout rlChimneyMid;
    ImageView ivResultImg;
    TextView tvGameParentWarPlayAgain;
    TextView tvGameParentWarQuit;
    LinearLayout llGameParentWarResult;
    TextView tvIndex;//当前的题目数

    XCRoundProgressBar roundProgress;

    /**
     * Three containers per column, indexed 0 to 2, given with the matching ImageView lists to that
     * column's ChimneyItemHelper in init.
     */
    List<RelativeLayout> viewsRightParent;
    List<RelativeLayout> viewsLeftParent;
    List<RelativeLayout> viewsMidParent;

    List<ImageView> viewsRight;
    List<ImageView> viewsLeft;
    List<ImageView> viewsMid;
    private String urlResultGif;//结果的GIF动图


    FallCubeManager fallCubeManager;
    ChimneyItemHelper helperLeft, helperMid, helperRight;
    ChimneyDataFactory dataFactory;


    QueryTemplateOut queryTemplateOut;
    List<ChimneyItemData> chimneyItemDatas;
    /**
     * Filled in init as left, mid, right, so data item i in showChimney goes to helper i: one item
     * uses only the left chimney, and two use left and mid.
     */
    List<ChimneyItemHelper> chimneyItemHelpers;
    ChimneyMediaManager mediaManager;

    /**
     * Vertical distance from the top of rlLeft to the top of tvChimneyMid, measured in
     * onWindowFocusChanged and passed to every startFall call.
     */
    float deadLineY;
    /**
     * index counts rounds already started. showChimney gives the old value to the factory and then
     * increments it, so index equals maxIndex during the last round. maxIndex is the size of the
     * template list.
     */
    int index = 0, maxIndex;

    /**
     * onGameEnd stores it in seconds and playAgain clears it.
     */
    int totalTime;//游戏共花费时间

    @Override
    public int onBindLayout() {
        return R.layout.activity_chimney;
    }

    @Override
    public void initView() {

        lottieGameStarCommon = (LottieAnimationView) findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = (LinearLayout) findViewById(R.id.llGameStarCommon);

        timeCount = (Chronometer) findViewById(R.id.cmtGameChimneyTime);
        rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        rlRight = (RelativeLayout) findViewById(R.id.rl_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvChimneyLeft = (TextView) findViewById(R.id.tvChimneyLeft);
        tvChimneyRight = (TextView) findViewById(R.id.tvChimneyRight);
        tvChimneyMid = (TextView) findViewById(R.id.tvChimneyMid);
        rlChimneyLeft = (RelativeLayout) findViewById(R.id.rlChimneyLeft);
        rlChimneyRight = (RelativeLayout) findViewById(R.id.rlChimneyRight);
        rlChimneyMid = (RelativeLayout) findViewById(R.id.rlChimneyMid);
        ivResultImg = (ImageView) findViewById(R.id.ivGameParentWarAnImg);
        tvGameParentWarPlayAgain = (TextView) findViewById(R.id.tvGameParentWarPlayAgain);
        tvGameParentWarQuit = (TextView) findViewById(R.id.tvGameParentWarQuit);
        llGameParentWarResult = (LinearLayout) findViewById(R.id.llGameParentWarResult);
        tvIndex = (TextView) findViewById(R.id.tvGameChimneyNumber);
        roundProgress = (XCRoundProgressBar) findViewById(R.id.xcpGameChimneyPro);

        viewsRightParent = new ArrayList<>();
        viewsRightParent.add((RelativeLayout) findViewById(R.id.rl_right_item1));
        viewsRightParent.add((RelativeLayout) findViewById(R.id.rl_right_item2));
        viewsRightParent.add((RelativeLayout) findViewById(R.id.rl_right_item3));
        viewsRight = new ArrayList<>();
        viewsRight.add((ImageView) findViewById(R.id.iv_right_item1));
        viewsRight.add((ImageView) findViewById(R.id.iv_right_item2));
        viewsRight.add((ImageView) findViewById(R.id.iv_right_item3));

        viewsLeftParent = new ArrayList<>();
        viewsLeftParent.add((RelativeLayout) findViewById(R.id.rl_left_item1));
        viewsLeftParent.add((RelativeLayout) findViewById(R.id.rl_left_item2));
        viewsLeftParent.add((RelativeLayout) findViewById(R.id.rl_left_item3));
        viewsLeft = new ArrayList<>();
        viewsLeft.add((ImageView) findViewById(R.id.iv_left_item1));
        viewsLeft.add((ImageView) findViewById(R.id.iv_left_item2));
        viewsLeft.add((ImageView) findViewById(R.id.iv_left_item3));

        viewsMidParent = new ArrayList<>();
        viewsMidParent.add((RelativeLayout) findViewById(R.id.rl_mid_item1));
        viewsMidParent.add((RelativeLayout) findViewById(R.id.rl_mid_item2));
        viewsMidParent.add((RelativeLayout) findViewById(R.id.rl_mid_item3));
        viewsMid = new ArrayList<>();
        viewsMid.add((ImageView) findViewById(R.id.iv_mid_item1));
        viewsMid.add((ImageView) findViewById(R.id.iv_mid_item2));
        viewsMid.add((ImageView) findViewById(R.id.iv_mid_item3));
    }

    @Override
    public void initData() {
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut != null) {
            dataFactory = new ChimneyDataFactory(queryTemplateOut);
            urlResultGif = queryTemplateOut.getBook().getIpUrl();
            maxIndex = queryTemplateOut.getList().size();
        }
        // init runs even without template data, so mediaManager and the helpers exist for
        // onResume, reset and onDestroy; loading and the fall manager are set up only when data
        // arrived.
        init();
        if (queryTemplateOut == null)
            return;
        startLoading();
        initFallCubeManager();
    }

    private void initFallCubeManager() {
        fallCubeManager = new FallCubeManager(this);
        fallCubeManager.addDefaultCubView(rlLeft, ivLeft);
        fallCubeManager.addDefaultCubView(rlRight, ivRight);
        fallCubeManager.setListener(this);
    }

    private void startLoading() {
        // With no rounds a toast appears and the intro never plays, so no round starts.
        if (maxIndex == 0) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_get_game_data_error));
            return;
        }
        lottieGameStarCommon.playAnimation();
        // The listener is registered only once, so each replay from playAgain also reaches it and
        // starts again from round 0 with a fresh chronometer base.
        lottieGameStarCommon.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A fraction of 1 marks the last frame of the intro.
                if (animation.getAnimatedFraction() == 1) {
                    llGameStarCommon.setVisibility(View.GONE);
                    index = 0;
                    showChimney();
                    timeCount.setBase(SystemClock.elapsedRealtime());
                    timeCount.start();
                }
            }
        });
    }

    private void initTimeCount() {
        timeCount.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 3000 * 1000) {
                    chronometer.stop();
                    timeCount.setBase(SystemClock.elapsedRealtime());
                    totalTime += 3000;
                }
            }
        });
    }

    public void showChimney() {
        // Example: with index 0 the factory gets round 0, index becomes 1, and the label reads 1/5
        // when maxIndex is 5.
        dataFactory.setIndex(index++);
        tvIndex.setText(index + "/" + maxIndex);

        fallCubeManager.setCubeDatas(dataFactory.getCubeDataList());
        chimneyItemDatas = dataFactory.getChimneyItemDataList();

        // If either list is empty the round stops here with a toast: no chimney animates and no
        // fall starts, so the game does not move on.
        if (dataFactory.getChimneyItemDataList().size() == 0 || dataFactory.getCubeDataList().size() == 0) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_get_game_data_error));
            return;
        }
        // 创建动画
        Animation animation = AnimationUtils.loadAnimation(this, com.cyvalia.common.R.anim.cimney_show);
        // One Animation instance drives every helper, and fillAfter keeps the shown state once it
        // ends.
        animation.setFillAfter(true);

        for (int i = 0; i < chimneyItemDatas.size(); i++) {
            chimneyItemHelpers.get(i).setData(chimneyItemDatas.get(i));
            chimneyItemHelpers.get(i).startAnimation(animation);
        }
        // The end callback shows as many chimney containers as there are data items (1 to 3),
        // makes only those labels clickable, and then starts the fall at deadLineY.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (chimneyItemDatas.size() == 1) {
                    rlChimneyLeft.setVisibility(View.VISIBLE);
                    rlChimneyMid.setVisibility(View.INVISIBLE);
                    rlChimneyRight.setVisibility(View.INVISIBLE);

                    tvChimneyLeft.setClickable(true);
                    tvChimneyMid.setClickable(false);
                    tvChimneyRight.setClickable(false);

                } else if (chimneyItemDatas.size() == 2) {
                    rlChimneyLeft.setVisibility(View.VISIBLE);
                    rlChimneyMid.setVisibility(View.VISIBLE);
                    rlChimneyRight.setVisibility(View.INVISIBLE);

                    tvChimneyLeft.setClickable(true);
                    tvChimneyMid.setClickable(true);
                    tvChimneyRight.setClickable(false);

                } else if (chimneyItemDatas.size() == 3) {
                    rlChimneyLeft.setVisibility(View.VISIBLE);
                    rlChimneyMid.setVisibility(View.VISIBLE);
                    rlChimneyRight.setVisibility(View.VISIBLE);

                    tvChimneyLeft.setClickable(true);
                    tvChimneyMid.setClickable(true);
                    tvChimneyRight.setClickable(true);
                }
                fallCubeManager.startFall(deadLineY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void hideChimney() {
        // The prompt audio is stopped before the chimneys leave.
        mediaManager.stopPlayAudio();

        // 创建动画
        Animation animation = AnimationUtils.loadAnimation(this, com.cyvalia.common.R.anim.cimney_hide);
        // With fillAfter false the views return to their state before the animation, so the
        // containers are hidden explicitly in the end callback.
        animation.setFillAfter(false);

        for (int i = 0; i < chimneyItemDatas.size(); i++) {
            chimneyItemHelpers.get(i).startAnimation(animation);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlChimneyLeft.setVisibility(View.INVISIBLE);
                rlChimneyMid.setVisibility(View.INVISIBLE);
                rlChimneyRight.setVisibility(View.INVISIBLE);

                reset();
                // The helpers are cleared before the next round is filled. After the last round
                // index equals maxIndex, so nothing more is shown; onGameEnd has already run from
                // vertifyFull.
                if (index < maxIndex) {
                    showChimney();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns true once FallCubeManager reports the fall complete, and hides it first. On the last
     * round (index == maxIndex) it also ends the game, and click hides the chimneys whenever it
     * returns true.
     */
    public boolean vertifyFull() {
        if (fallCubeManager.isFallCompleted()) {
            fallCubeManager.hide();
            if (index == maxIndex) {
                onGameEnd();
            }
            return true;
        }
        return false;
    }

    private void onGameEnd() {
        if (queryTemplateOut != null) {
            // Only status 2 sets the REPORT_READ_UPDAPA flag and reports through StringTUtils.
            if (queryTemplateOut.getStaus() == 2) {
                SharedPrefStuUtils.getInstance(this).putBoolean("REPORT_READ_UPDAPA", true);
                StringTUtils.ReportReadInformation(queryTemplateOut, this);
            }
        }
        timeCount.stop();
        // Whole seconds since the base set when the intro finished; for example, 95,400 ms elapsed
        // gives 95.
        totalTime = (int) ((SystemClock.elapsedRealtime() - timeCount.getBase()) / 1000);

        // Without a GIF URL from the template's book, a bundled image is shown instead.
        if (TextUtils.isEmpty(urlResultGif)) {
            Glide.with(this).load(R.mipmap.sdshou).into(ivResultImg);
        } else {
            Glide.with(this).asGif().load(urlResultGif).into(ivResultImg);
        }
        llGameParentWarResult.setVisibility(View.VISIBLE);
        mediaManager.playResultSound();//播放结果的声音
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background sound starts on every resume.
        mediaManager.playBg();
    }

    private void init() {

        chimneyItemHelpers = new ArrayList<>();
        mediaManager = new ChimneyMediaManager(this, roundProgress);

        rlChimneyLeft.setVisibility(View.INVISIBLE);
        rlChimneyMid.setVisibility(View.INVISIBLE);
        rlChimneyRight.setVisibility(View.INVISIBLE);

        helperLeft = new ChimneyItemHelper(viewsLeft, viewsLeftParent, this);
        helperLeft.bindParentView(rlChimneyLeft);
        helperLeft.bindTextView(tvChimneyLeft);

        helperMid = new ChimneyItemHelper(viewsMid, viewsMidParent, this);
        helperMid.bindParentView(rlChimneyMid);
        helperMid.bindTextView(tvChimneyMid);

        helperRight = new ChimneyItemHelper(viewsRight, viewsRightParent, this);
        helperRight.bindParentView(rlChimneyRight);
        helperRight.bindTextView(tvChimneyRight);

        chimneyItemHelpers.add(helperLeft);
        chimneyItemHelpers.add(helperMid);
        chimneyItemHelpers.add(helperRight);

        // Back and quit both finish the screen. btn_start and btn_reset call start and reset
        // directly, outside the round flow.
        findViewById(R.id.ivBack).setOnClickListener(view -> closeActivity());
        tvGameParentWarQuit.setOnClickListener(view -> closeActivity());
        findViewById(R.id.btn_start).setOnClickListener(view -> start());
        findViewById(R.id.btn_reset).setOnClickListener(view -> reset());
        tvGameParentWarPlayAgain.setOnClickListener(view -> playAgain());//再玩一次

        // Each label tap goes through click with the helper for its column.
        tvChimneyMid.setOnClickListener(view -> clickMid());
        tvChimneyLeft.setOnClickListener(view -> clickLeft());
        tvChimneyRight.setOnClickListener(view -> clickRight());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measured on focus because view tops are only set after layout; the value becomes the
            // limit given to startFall.
            deadLineY = tvChimneyMid.getTop() - rlLeft.getTop();
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * 开始生成
     */
    public void start() {
        // No template means the fall manager was never built, so there is nothing to start.
        if (fallCubeManager == null)
            return;
        fallCubeManager.startFall(deadLineY);
    }

    /**
     * 重设
     */
    public void reset() {
        helperRight.reset();
        helperLeft.reset();
        helperMid.reset();
    }

    /**
     * 再玩一次
     */
    public void playAgain() {
        // Only the overlay, totalTime and the intro are reset here; index and the chronometer
        // restart in the intro's end listener from startLoading.
        llGameParentWarResult.setVisibility(View.GONE);
        totalTime = 0;
        llGameStarCommon.setVisibility(View.VISIBLE);
        lottieGameStarCommon.playAnimation();
    }

    public void clickMid() {
        click(helperMid);
    }

    public void clickLeft() {
        click(helperLeft);
    }

    public void clickRight() {
        click(helperRight);
    }

    /**
     * Set only through onFallClickChanege. While it is false, taps on any chimney label are
     * ignored completely: no sound plays and no completion check runs.
     */
    boolean isChimneyClickable;

    private void click(ChimneyItemHelper helper) {
        if (!isChimneyClickable)
            return;

        // A match moves the current cube from the manager into this chimney; a mismatch leaves the
        // cube in place and only plays the wrong sound.
        if (fallCubeManager.matchCubeData(helper.getId())) {
            mediaManager.playCorrectSound();

            CubeData curbData = fallCubeManager.getCurrentCurbData();

            helper.addData(curbData);

            fallCubeManager.removeCubeData(curbData);

        } else {
            mediaManager.playWrongSound();
        }

        // Completion is checked after every counted tap, right or wrong, and the tapped chimney is
        // made unclickable before all chimneys hide.
        if (vertifyFull()) {
            helper.setUnClickAble();
            hideChimney();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeCount.stop();
        mediaManager.release();

        // The fall manager exists only when template data arrived, unlike mediaManager and the
        // helpers, which init always creates.
        if (fallCubeManager != null)
            fallCubeManager.release();
        helperLeft.release();
        helperRight.release();
        helperMid.release();

    }

    /**
     * 方块降落开始的回调，这里播放提示语音
     */
    @Override
    public void onFallStart(String audioUrl) {
        // Called when cubes begin to fall; plays that fall's prompt audio.
        mediaManager.playAudio(audioUrl);
    }

    /**
     * 烟囱是否可点
     */
    @Override
    public void onFallClickChanege(boolean isClickable) {
        isChimneyClickable = isClickable;
    }

}
