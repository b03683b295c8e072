/*
 * Runs a listen-and-shoot quiz. Each round plays an audio clip and shows up to three target
 * images, and the player taps the one whose position matches the round's answer letter A, B or C.
 * initView reads the rounds from the intent and loads the first one without sound; the audio and
 * the timer start only when the intro star animation ends. A tap drives one Lottie view through a
 * shot animation whose update callbacks, keyed by animState, either launch a burst over a hit
 * target and advance, or replay the same round after a miss. After the last round, the elapsed
 * time is shown and reading progress is reported depending on book type, stage id and status.
 */
package com.cyvalia.lesson.activity.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.GameArchery;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.Arrays;
import java.util.List;

public class ArcheryActivity extends BaseActivity {
    /**
     * Runs on the main looper, so progress updates touch views on the UI thread. Each
     * PROGRESS_CIRCLE message reposts itself every 100 ms while audio plays and stops reposting
     * once playback is no longer running.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CIRCLE:
                    if (!playCommon.isMediaPlaying()) return;
                    // Percent played in integer math: for example, 1500 ms of a 6000 ms clip gives
                    // 1500*100/6000 = 25.
                    int progress = (playCommon.getMediaCurrentTime() * 100) / playCommon.getMediaDurationTime();
                    xcpArcheryPro.setProgress(progress);
                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                    break;
            }
        }
    };
    ImageView ivArcheryBack, iv_top_right;
    TextView tvArcheryTitle;
    XCRoundProgressBar xcpArcheryPro;
    RelativeLayout rlArcheryLisenter;
    TextView tvArcheryNumber;
    Chronometer cmtArcheryTime;

    LottieAnimationView lavArcheryWait, lavArcheryBoonFirst, lavArcheryBoonSecond, lavArcheryBoonThird;

    ImageView ivArcheryImgFirst, ivArcheryImgSecond, ivArcheryImgThird;

    /**
     * The round currently shown. It is null until setGameArcheryData first assigns it, and the
     * replay button checks for that.
     */
    private TemplateOutList outItem;
    /**
     * Zero-based position of the current round in outList; nextArchery advances it and play-again
     * resets it to 0.
     */
    private int index;
    private List<TemplateOutList> outList;
    /**
     * True from load or play-again until the intro star animation finishes. While it is set,
     * setGameArcheryData shows the round without starting its audio.
     */
    private boolean isFirst;
    private final static int PROGRESS_CIRCLE = 0x00;
    private AudioPlayCommon playCommon;
    private Context context;
    private AudioPlayBackground playBackground;
    private QueryTemplateOut queryTemplateOut;
    TextView tvGameOnLResultScore, tvGameOnLResultPlayAgain, tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    ImageView ivResultImg;
    /**
     * Set when a target is tapped, so further taps are ignored until the shot resolves, either in
     * nextArchery or after the miss animation ends.
     */
    private boolean isCannotClick;
    /**
     * Burst view over the most recently hit target. It stays null until the first hit, which keeps
     * BoonAnimation a no-op before then.
     */
    private LottieAnimationView lottieBoon;
    /**
     * Which composition lavArcheryWait is playing: 0 wait, 1 to 3 a hit on the first to third
     * target, 4 a miss. The wait view's update listener acts only on 1 to 4.
     */
    private int animState = 0;
    /**
     * Target view last tapped. CompareIsTrue uses it to pick the matching burst view, and
     * BoonAnimation hides or restores it.
     */
    private ImageView choiceImg;
    private String urlResultGif;
    /**
     * Parsed once in addLottieCache, so switching shot animations reuses these compositions
     * instead of reading assets on every tap.
     */
    private LottieComposition waitComposition, upComposition, midComposition, downComposition, failComposition;

    @Override
    public int onBindLayout() {
        return R.layout.activity_archery;
    }

    @Override
    public void initData() {

    }

    @Override
    public float getSizeInDp() {
        // Returns 500 when the application reports the is34_25Rate case, and otherwise the base
        // activity's value.
        if (ConfigApplication.instance.is34_25Rate()) {
            return 500;
        }
        return super.getSizeInDp();
    }

    @Override
    public void initView() {
        context = this;
        ivArcheryBack = findViewById(R.id.ivArcheryBack);
        tvArcheryTitle = findViewById(R.id.tvArcheryTitle);
        xcpArcheryPro = findViewById(R.id.xcpArcheryPro);
        rlArcheryLisenter = findViewById(R.id.rlArcheryLisenter);
        tvArcheryNumber = findViewById(R.id.tvArcheryNumber);
        cmtArcheryTime = findViewById(R.id.cmtArcheryTime);
        lavArcheryWait = findViewById(R.id.lavArcheryWait);
        lavArcheryBoonFirst = findViewById(R.id.lavArcheryBoonFirst);
        lavArcheryBoonSecond = findViewById(R.id.lavArcheryBoonSecond);
        lavArcheryBoonThird = findViewById(R.id.lavArcheryBoonThird);
        ivArcheryImgFirst = findViewById(R.id.ivArcheryImgFirst);
        ivArcheryImgSecond = findViewById(R.id.ivArcheryImgSecond);
        ivArcheryImgThird = findViewById(R.id.ivArcheryImgThird);
        tvGameOnLResultScore = findViewById(R.id.tvGameParentWarAnser);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameParentWarPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameParentWarQuit);
        llGameOnLResult = findViewById(R.id.llGameParentWarResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        ivResultImg = findViewById(R.id.ivGameParentWarAnImg);
        iv_top_right = findViewById(R.id.iv_top_right);
        // The wait animation starts before the intent check, so it runs even when the method
        // returns early below.
        lavArcheryWait.playAnimation();
        //播放音频
        playCommon = new AudioPlayCommon(context);
        playBackground = new AudioPlayBackground(context);

        // Everything below depends on this extra. Without it initView stops here, leaving outList
        // null and no round loaded.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null) return;
        outList = queryTemplateOut.getList();

        // Must run before any changeAnim call, because setGameArcheryData below switches
        // lavArcheryWait to waitComposition.
        addLottieCache();
        // urlResultGif stays null without a book, which later makes nextArchery show the bundled
        // result image.
        if (queryTemplateOut.getBook() != null) {
            urlResultGif = queryTemplateOut.getBook().getIpUrl();
            if (queryTemplateOut.getBook().isOPW()) {
                Glide.with(this)
                        .asGif()
                        .load("https://cdn.example/material/foot-tap.gif")
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_top_right);
            } else {
                iv_top_right.setImageResource(R.mipmap.onlin_mengwu);
            }
        } else {
            iv_top_right.setImageResource(R.mipmap.onlin_mengwu);
        }

        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
            tvArcheryTitle.setText(queryTemplateOut.getQueryTempTitle());
        }
        // A missing or empty list stops before any round loads, so outItem stays null and neither
        // the intro animation nor the background audio is started.
        if (outList == null || outList.size() == 0) return;
        index = 0;
        // isFirst keeps setGameArcheryData from playing audio now; the star animation listener
        // plays it when the intro ends.
        isFirst = true;
        setGameArcheryData();
        //播放说明
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            ComDialogPlayGuide comDialogPlayGuide = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, isChecked) -> lottieGameStarCommon.playAnimation());
            comDialogPlayGuide.show();
        } else {
            lottieGameStarCommon.playAnimation();
        }
        BgAudioKt.addRandomBgAudio(this);

    }

    @Override
    public void initListener() {
        super.initListener();
        // Releases audio and pending progress messages before finishing; onDestroy runs the same
        // release again.
        ivArcheryBack.setOnClickListener(view -> {
            onDestroyUI();
            finish();
        });
        tvGameOnLResultQuit.setOnClickListener(view -> {
            onDestroyUI();
            // Book types 1 and 3 go through the next-unit dialog. Any other type, or a missing
            // template, finishes at once.
            if (queryTemplateOut == null || !Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                finish();
            } else {
                new XPopup.Builder(ArcheryActivity.this)
                        .asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean comfirm) {
                                // Finishes 200 ms later whichever choice the dialog reports, since
                                // comfirm is not read.
                                new Handler().postDelayed(() -> finish(), 200);
                            }
                        })).show();
            }

        });
        // Restarts from the first round with isFirst set, so the audio and the timer restart only
        // after the star animation plays again.
        tvGameOnLResultPlayAgain.setOnClickListener(view -> {
            llGameOnLResult.setVisibility(View.GONE);
            index = 0;
            isFirst = true;
            setGameArcheryData();
            lottieGameStarCommon.playAnimation();
            llGameStarCommon.setVisibility(View.VISIBLE);
        });
        // Replays the current round's clip from a zeroed progress ring. Pending ticks are dropped
        // so an old loop does not keep updating the ring.
        rlArcheryLisenter.setOnClickListener(view -> {
            if (outItem == null) return;
            xcpArcheryPro.setProgress(0);
            if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }
            playCommon.PlayMedia(outItem.getAudioUrl(), false);
        });
        //播放监听
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                xcpArcheryPro.setProgress(0);
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }

            @Override
            public void setPlayOnPrepared() {
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });

        // All three target listeners follow the same pattern: ignore taps while locked, remember
        // the tapped view, then let ClickItemShowAnimation decide hit or miss.
        ivArcheryImgFirst.setOnClickListener(view -> {
            if (isCannotClick) return;
            choiceImg = ivArcheryImgFirst;
            ClickItemShowAnimation();
        });

        ivArcheryImgSecond.setOnClickListener(view -> {
            if (isCannotClick) return;
            choiceImg = ivArcheryImgSecond;
            ClickItemShowAnimation();
        });

        ivArcheryImgThird.setOnClickListener(view -> {
            if (isCannotClick) return;
            choiceImg = ivArcheryImgThird;
            ClickItemShowAnimation();
        });

        // Fires once the intro reaches its last frame. It hides the overlay, clears isFirst, plays
        // the round audio, and resets the chronometer to zero before starting it.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() != 1) return;
            llGameStarCommon.setVisibility(View.GONE);
            lottieGameStarCommon.cancelAnimation();
            isFirst = false;
            if (outItem == null) return;
            playCommon.PlayMedia(outItem.getAudioUrl(), false);
            cmtArcheryTime.setBase(SystemClock.elapsedRealtime());//计时器清零
            cmtArcheryTime.start();
        });

        // Each burst view advances to the next round when its animation reaches the last frame.
        lavArcheryBoonFirst.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() != 1) return;
            nextArchery();
        });

        lavArcheryBoonSecond.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() != 1) return;
            nextArchery();
        });

        lavArcheryBoonThird.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() != 1) return;
            nextArchery();
        });

        lavArcheryWait.addAnimatorUpdateListener(animation -> {
            switch (animState) {
                case 1:
                case 2:
                case 3:
                    // On a hit, the boon starts once the fraction reaches 0.50, and only once per
                    // hit.
                    if (animation.getAnimatedFraction() >= 0.5f) {
                        animState = 0;
                        CompareIsTrue();
                    }
                    break;
                // A miss reloads the same round at the end of the fail animation, which also
                // replays its audio because isFirst is false, and then unlocks taps.
                case 4:
                    if (animation.getAnimatedFraction() != 1) return;
                    setGameArcheryData();
                    isCannotClick = false;
                    break;
            }
        });
    }

    /**
     * Loads the five compositions synchronously from assets. It picks the archery_opw set when the
     * book is flagged isOPW and the archery set otherwise.
     */
    private void addLottieCache() {
        if (queryTemplateOut.getBook() != null && queryTemplateOut.getBook().isOPW()) {
            waitComposition = LottieCompositionFactory.fromAssetSync(this, "archery_opw/wait.json").getValue();
            upComposition = LottieCompositionFactory.fromAssetSync(this, "archery_opw/up.json").getValue();
            midComposition = LottieCompositionFactory.fromAssetSync(this, "archery_opw/mid.json").getValue();
            downComposition = LottieCompositionFactory.fromAssetSync(this, "archery_opw/down.json").getValue();
            failComposition = LottieCompositionFactory.fromAssetSync(this, "archery_opw/fail.json").getValue();
        } else {
            waitComposition = LottieCompositionFactory.fromAssetSync(this, "archery/wait.json").getValue();
            upComposition = LottieCompositionFactory.fromAssetSync(this, "archery/firstdata.json").getValue();
            midComposition = LottieCompositionFactory.fromAssetSync(this, "archery/seconddata.json").getValue();
            downComposition = LottieCompositionFactory.fromAssetSync(this, "archery/threedata.json").getValue();
            failComposition = LottieCompositionFactory.fromAssetSync(this, "archery/lose.json").getValue();
        }
    }

    /**
     * Maps the answer letter to a position: A is first, B second, C third. For example, word B
     * with the second image tapped gives state 2, while word B with the first image tapped gives
     * state 4. Taps are locked before the animation starts.
     */
    private void ClickItemShowAnimation() {
        isCannotClick = true;
        if (outItem.getWord().equals("A") && choiceImg == ivArcheryImgFirst) {
            changeAnim(1);
        } else if (outItem.getWord().equals("B") && choiceImg == ivArcheryImgSecond) {
            changeAnim(2);
        } else if (outItem.getWord().equals("C") && choiceImg == ivArcheryImgThird) {
            changeAnim(3);
        } else {
            changeAnim(4);
        }
    }

    /**
     * Records the state for the wait view's listener, swaps in the matching composition and
     * restarts playback. State 0 is how the other methods return the view to the idle animation.
     */
    private void changeAnim(int state) {
        animState = state;
        switch (state) {
            case 0:
                lavArcheryWait.setComposition(waitComposition);
                break;
            case 1:
                lavArcheryWait.setComposition(upComposition);
                break;
            case 2:
                lavArcheryWait.setComposition(midComposition);
                break;
            case 3:
                lavArcheryWait.setComposition(downComposition);
                break;
            case 4:
                lavArcheryWait.setComposition(failComposition);
                break;
        }
        lavArcheryWait.playAnimation();
    }

    /**
     * Picks the burst view over the tapped target and plays it. A choiceImg matching none of the
     * three leaves the previous lottieBoon in place.
     */
    private void CompareIsTrue() {
        if (choiceImg == ivArcheryImgFirst) {
            lottieBoon = lavArcheryBoonFirst;
        } else if (choiceImg == ivArcheryImgSecond) {
            lottieBoon = lavArcheryBoonSecond;
        } else if (choiceImg == ivArcheryImgThird) {
            lottieBoon = lavArcheryBoonThird;
        }
        BoonAnimation(true);
    }

    /**
     * Called when a burst ends. While rounds remain it loads the next one; after the last, for
     * example when index goes from 4 to 5 with 5 rounds, it shows the result instead.
     */
    private void nextArchery() {
        index++;
        if (index < outList.size()) {
            setGameArcheryData();
        } else {
            changeAnim(0);
            // Writes the result, taken from the chronometer, into the score text view.
            StringTUtils.setGameResult(cmtArcheryTime, tvGameOnLResultScore);
            if (TextUtils.isEmpty(urlResultGif)) {
                Glide.with(this).load(R.mipmap.sdshou).into(ivResultImg);
            } else {
                Glide.with(this)
                        .asGif()
                        .load(urlResultGif)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivResultImg);
            }

            // Book types 1 and 3 are reported here. Without a stage id, any other book with
            // getStaus() 2 is reported below.
            if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }

            // Without a stage id, the result panel and completion sound always appear. With a
            // stage id, they appear only when getStarNum() is non-zero, and play-again is hidden.
            if (TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                llGameOnLResult.setVisibility(View.VISIBLE);
                playBackground.PlayAudio("gamecomplete.mp3", true);
                if (queryTemplateOut.getStaus() == 2 && !Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                }
            } else {
                if (queryTemplateOut.getStarNum() != 0) {
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    tvGameOnLResultPlayAgain.setVisibility(View.GONE);
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                }
            }

        }
        // Unlocks taps in both branches, whether a new round loaded or the game ended.
        isCannotClick = false;
    }

    /**
     * Resets the previous hit, restoring its target image, and idles the wait view before reading
     * the round at index.
     */
    private void setGameArcheryData() {
        BoonAnimation(false);
        changeAnim(0);
        outItem = outList.get(index);
        // A null round, or one with no child images, shows an error toast and leaves the previous
        // images in place.
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        List<GameArchery> lessonChildList = outItem.getApiLessonArcheryChildOuts();
        if (lessonChildList == null || lessonChildList.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        for (int i = 0; i < lessonChildList.size(); i++) {
            // Children fill the first, second and third targets in order. Any child past the third
            // is drawn into the third view, replacing the earlier one.
            ImageView targetView = i == 0 ? ivArcheryImgFirst : i == 1 ? ivArcheryImgSecond : ivArcheryImgThird;
            Glide.with(context.getApplicationContext()).load(lessonChildList.get(i).getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(targetView);
        }
        // The counter is one-based: for example, index 0 of 4 rounds shows 1/4.
        tvArcheryNumber.setText((index + 1) + "/" + outList.size());
        if (isFirst) return;
        xcpArcheryPro.setProgress(0);
        if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
            mHandler.removeMessages(PROGRESS_CIRCLE);
        }
        playCommon.PlayMedia(outItem.getAudioUrl(), false);
    }

    /**
     * true hides the tapped target and plays its burst; false idles the wait view and shows the
     * target again. Neither does anything before the first hit.
     */
    private void BoonAnimation(boolean isBoon) {
        if (lottieBoon == null) return;
        if (isBoon) {
            choiceImg.setVisibility(View.GONE);
            lottieBoon.playAnimation();
        } else {
            changeAnim(0);
            choiceImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press finishes through the base class, and then the audio is released.
        super.onBackPressed();
        onDestroyUI();
    }

    /**
     * Shared by the back button, quit, back press and onDestroy, so it can run more than once per
     * screen. Pending messages are cleared only when a progress tick is queued, and then
     * removeCallbacksAndMessages(null) drops every queued message and callback.
     */
    private void onDestroyUI() {
        // 释放音频
        playCommon.DestroyUtils();
        playBackground.DeleteMediaPlayer();
        if (mHandler.hasMessages(PROGRESS_CIRCLE))
            mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        onDestroyUI();
        super.onDestroy();
    }
}
