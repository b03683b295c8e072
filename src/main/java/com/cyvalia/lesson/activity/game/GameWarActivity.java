/*
 * A two-sided picture quiz: each round shows a word, plays its audio and lets either side's row of
 * pictures pick an answer. A right pick scores for the side that picked, and a wrong pick scores
 * for the other side. initView reads the rounds from the intent and loads round 0 through
 * setGameWarData. A tap in either row goes to ClickImgCommon, which scores the pick and starts a
 * score bounce. The end of that bounce moves index forward and either loads the next round or runs
 * the result or star flow, while mHandler polls playback to fill the circular progress bar.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.GameArchery;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.online.WordWarImg;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameWarActivity extends BaseLoadingActivity {

    ImageView ivGameWarBack;
    TextView tvGameWarTitle;
    TextView tvGameWarLeftScore;
    RelativeLayout rlGameWarLeftScore;
    TextView tvGameWarRightScore;
    RelativeLayout rlGameWarRightScore;
    TextView tvGameWarWord;
    XCRoundProgressBar xcpGameWarPro;
    RelativeLayout rlGameWarLisenter;
    ImageView ivGameWarShowFace;
    RecyclerView rvGameWarLeft;
    RecyclerView rvGameWarRight;
    LinearLayout llGameWarWordAudio;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    LinearLayout llGameWarLeftBg;
    LinearLayout llGameWarRightBg;
    TextView tvGameWarResultScore;
    TextView tvGameWarResultPlayAgain;
    TextView tvGameWarResultQuit;
    LinearLayout llGameWarResultBg;
    /**
     * The activity itself, used for the audio players and toasts; the adapter takes its
     * application context for image loading.
     */
    private Context context;
    /**
     * Holds the rounds plus the title, stage id, status, book type and star counts that decide how
     * the game ends.
     */
    private QueryTemplateOut queryTemplateOut;
    /**
     * The rounds in play order; index points into this list.
     */
    private List<TemplateOutList> outList;
    /**
     * Both picture lists are cleared and refilled in place each round, with the same images in the
     * same order and only the side flag differing, because the adapters keep the list they were
     * created with.
     */
    private List<WordWarImg> leftImgList;
    private List<WordWarImg> rightImgList;
    private GameWarImgAdapter leftAdapter;
    private GameWarImgAdapter rightAdapter;

    /**
     * Plays the word audio and drives the progress bar through its callbacks; playBackground only
     * plays the completion sound.
     */
    private AudioPlayCommon common;
    private AudioPlayBackground playBackground;
    /**
     * The current round, read by the replay button, the intro-end listener and the answer check.
     */
    private TemplateOutList outItem;

    /**
     * Moves forward only when a score animation ends, so each pick moves the game by exactly one
     * round.
     */
    private int index;
    private int leftScore;
    private int rightScore;
    private boolean isFirst; //开场星星动画结束前不自动播放音频
    private static final int PROGRESS_CIRCLE = 0; //播放进度刷新消息

    @Override
    public int onBindLayout() {
        return R.layout.activity_game_war;
    }

    /**
     * A missing extra or an empty round list ends setup here, before the players, picture lists
     * and listeners are created, so the screen stays static.
     */
    @Override
    public void initView() {
        context = this;
        ivGameWarBack = findViewById(R.id.ivGameWarBack);
        tvGameWarTitle = findViewById(R.id.tvGameWarTitle);
        tvGameWarLeftScore = findViewById(R.id.tvGameWarLeftScore);
        rlGameWarLeftScore = findViewById(R.id.rlGameWarLeftScore);
        tvGameWarRightScore = findViewById(R.id.tvGameWarRightScore);
        rlGameWarRightScore = findViewById(R.id.rlGameWarRightScore);
        tvGameWarWord = findViewById(R.id.tvGameWarWord);
        xcpGameWarPro = findViewById(R.id.xcpGameWarPro);
        rlGameWarLisenter = findViewById(R.id.rlGameWarLisenter);
        ivGameWarShowFace = findViewById(R.id.ivGameWarShowFace);
        rvGameWarLeft = findViewById(R.id.rvGameWarLeft);
        rvGameWarRight = findViewById(R.id.rvGameWarRight);
        llGameWarWordAudio = findViewById(R.id.llGameWarWordAudio);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        llGameWarLeftBg = findViewById(R.id.llGameWarLeftBg);
        llGameWarRightBg = findViewById(R.id.llGameWarRightBg);
        tvGameWarResultScore = findViewById(R.id.tvGameWarResultScore);
        tvGameWarResultPlayAgain = findViewById(R.id.tvGameWarResultPlayAgain);
        tvGameWarResultQuit = findViewById(R.id.tvGameWarResultQuit);
        llGameWarResultBg = findViewById(R.id.llGameWarResultBg);
        // The round set arrives as a Serializable extra under the key "moduleCode".
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null) {
            return;
        }
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle()))
            tvGameWarTitle.setText(queryTemplateOut.getQueryTempTitle());

        if (outList == null || outList.size() == 0)
            return;

        leftImgList = new ArrayList<>();
        rightImgList = new ArrayList<>();

        common = new AudioPlayCommon(context);
        playBackground = new AudioPlayBackground(context);

        // isFirst is set before the first load so that round 0 shows without sound; the intro
        // listener plays its audio once the star overlay finishes.
        index = 0;
        isFirst = true;
        setGameWarData();

        lottieGameStarCommon.playAnimation();

        setListener();
        BgAudioKt.addRandomBgAudio(this);
    }

    private void setListener() {
        ivGameWarBack.setOnClickListener(v -> {
            finish();
        });

        // On completion the pending tick is dropped and the bar reset; on prepare any running poll
        // is stopped first, so at most one tick loop is queued when a new clip starts.
        common.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                mHandler.removeMessages(PROGRESS_CIRCLE);
                xcpGameWarPro.setProgress(0);
            }

            @Override
            public void setPlayOnPrepared() {
                if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                    mHandler.removeMessages(PROGRESS_CIRCLE);
                    xcpGameWarPro.setProgress(0);
                }
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });

        // A fraction of 1 marks the end of the intro; it hides the overlay, lifts the isFirst gate
        // and plays the current round's audio, which setGameWarData held back.
        lottieGameStarCommon.addAnimatorUpdateListener(valueAnimator -> {
            if (valueAnimator.getAnimatedFraction() == 1) {
                if (lottieGameStarCommon.isAnimating())
                    lottieGameStarCommon.cancelAnimation();
                llGameStarCommon.setVisibility(View.GONE);
                isFirst = false;
                // outItem is null when the current list entry was null, in which case there is
                // nothing to play.
                if (outItem == null)
                    return;
                common.PlayMedia(outItem.getAudioUrl(), false);
            }
        });

        tvGameWarResultQuit.setOnClickListener(v -> {
            finish();
        });

        // Replay resets the panels, index and both scores, restarts the intro and sets isFirst
        // before reloading round 0, so the audio again waits for the intro to end.
        tvGameWarResultPlayAgain.setOnClickListener(v -> {
            llGameWarResultBg.setVisibility(View.GONE);
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();
            index = 0;
            leftScore = 0;
            rightScore = 0;
            tvGameWarLeftScore.setText(leftScore + "");
            tvGameWarRightScore.setText(rightScore + "");
            isFirst = true;
            setGameWarData();
        });

        // Tapping the listen area replays the current word without touching scores or the click
        // lock.
        rlGameWarLisenter.setOnClickListener(v -> {
            if (outItem == null)
                return;
            common.PlayMedia(outItem.getAudioUrl(), false);
        });
    }

    /**
     * Loads outList[index] into both rows. Answers are lettered by position, so the first three
     * pictures get A, B and C and any further picture gets no letter. For example, three child
     * items give left [A,B,C] with the left flag and right [A,B,C] without it. A null round or a
     * round with no children shows a data-error toast and returns before the lists or word change.
     */
    private void setGameWarData() {
        outItem = outList.get(index);
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }

        // This is where the click lock reopens, once per loaded round; ClickImgCommon closes it on
        // the first pick.
        clickLimit = false;
        llGameWarWordAudio.setVisibility(View.VISIBLE);
        ivGameWarShowFace.setVisibility(View.GONE);

        List<GameArchery> apiLessonWordWarChildOuts = outItem.getApiLessonWordWarChildOuts();
        if (apiLessonWordWarChildOuts == null || apiLessonWordWarChildOuts.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (leftImgList.size() != 0)
            leftImgList.clear();
        if (rightImgList.size() != 0)
            rightImgList.clear();
        for (int i = 0; i < apiLessonWordWarChildOuts.size(); i++) {
            WordWarImg leftImg = new WordWarImg();
            WordWarImg rightImg = new WordWarImg();
            leftImg.setImageUrl(apiLessonWordWarChildOuts.get(i).getImgUrl());
            leftImg.setLeft(true);
            rightImg.setImageUrl(apiLessonWordWarChildOuts.get(i).getImgUrl());
            rightImg.setLeft(false);
            if (i == 0) {
                leftImg.setAnswer("A");
                rightImg.setAnswer("A");
            } else if (i == 1) {
                leftImg.setAnswer("B");
                rightImg.setAnswer("B");
            } else if (i == 2) {
                leftImg.setAnswer("C");
                rightImg.setAnswer("C");
            }
            leftImgList.add(leftImg);
            rightImgList.add(rightImg);
        }

        // Both adapters are refreshed only after both lists are rebuilt, so neither row shows a
        // mix of old and new pictures.
        setLeftAdapter();
        setRightAdapter();

        tvGameWarWord.setText(outItem.getWord());
        // Audio starts here for every round after the first one, and on the first round only after
        // the intro ends.
        if (!isFirst) {
            common.PlayMedia(outItem.getAudioUrl(), false);
        }
    }

    /**
     * The first call creates the adapter with a horizontal layout; later calls hand the same
     * refilled list back through setNewData to redraw it. The click listener is set again on each
     * call, replacing the previous one, and always reports the left side.
     */
    private void setLeftAdapter() {
        if (leftAdapter == null) {
            leftAdapter = new GameWarImgAdapter(R.layout.gamewarimg_item, leftImgList);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvGameWarLeft.setLayoutManager(manager);
            rvGameWarLeft.setAdapter(leftAdapter);
        } else
            leftAdapter.setNewData(leftImgList);
        leftAdapter.setOnItemClickListener((adapter, view, position) -> {
            ClickImgCommon(position, leftImgList, true);
        });
    }

    /**
     * Same as setLeftAdapter, but for the right row, and clicks report the right side.
     */
    private void setRightAdapter() {
        if (rightAdapter == null) {
            rightAdapter = new GameWarImgAdapter(R.layout.gamewarimg_item, rightImgList);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvGameWarRight.setLayoutManager(manager);
            rvGameWarRight.setAdapter(rightAdapter);
        } else
            rightAdapter.setNewData(rightImgList);
        rightAdapter.setOnItemClickListener((adapter, view, position) -> {
            ClickImgCommon(position, rightImgList, false);
        });
    }

    /**
     * Binds one picture: the border colour comes from its side, the highlight shows once it is
     * chosen, and the tip mark follows getTureTyple, where 0 hides it, 1 shows the right mark and
     * 2 shows the wrong mark.
     */
    private class GameWarImgAdapter extends BaseQuickAdapter<WordWarImg, BaseViewHolder> {

        public GameWarImgAdapter(int layoutResId, List<WordWarImg> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WordWarImg item) {
            if (item == null)
                return;
            if (item.isLeft()) {
                helper.setBackgroundRes(R.id.ivGameWarItemImgKuang,
                        com.cyvalia.common.R.drawable.rectangle_st_95c82e_7);
            } else
                helper.setBackgroundRes(R.id.ivGameWarItemImgKuang,
                        com.cyvalia.common.R.drawable.rectangle_st_ffcf02_7);

            helper.setVisible(R.id.ivGameWarItemBg, item.isChoiced());

            ImageView ivWordWarImg = helper.getView(R.id.ivGameWarItemImg);
            // Uses the application context, caches at every disk-cache level and shows a default
            // image until the picture loads.
            Glide.with(context.getApplicationContext())
                    .load(item.getImageUrl())
                    .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivWordWarImg);

            if (item.getTureTyple() == 0) {
                helper.setVisible(R.id.ivGameWarItemAnserTip, false);
            } else if (item.getTureTyple() == 1) {
                helper.setVisible(R.id.ivGameWarItemAnserTip, true);
                helper.setImageResource(R.id.ivGameWarItemAnserTip,
                        R.mipmap.wordwar_dui);
            } else if (item.getTureTyple() == 2) {
                helper.setVisible(R.id.ivGameWarItemAnserTip, true);
                helper.setImageResource(R.id.ivGameWarItemAnserTip,
                        R.mipmap.wordwar_cuo);
            }
        }
    }

    /**
     * True from the first pick until the next round loads, so further taps on either row during
     * the animations are ignored.
     */
    private boolean clickLimit;

    /**
     * Scores one pick. For example, the left side taps B when the round's answer is A: B is marked
     * wrong, the right side gains a point with its bounce, and the left row's A is marked right to
     * reveal it. Only the row that was tapped is changed and redrawn, while the other row stays as
     * it was.
     */
    private void ClickImgCommon(int position, List<WordWarImg> WordWarImgs, boolean isLeft) {
        if (clickLimit)
            return;
        clickLimit = true;
        WordWarImg item = WordWarImgs.get(position);
        item.setChoiced(true);

        llGameWarWordAudio.setVisibility(View.GONE);
        ivGameWarShowFace.setVisibility(View.VISIBLE);

        // The picture's letter is compared with the round's answer; a right pick gets the smiling
        // face, and the other branch gets the crying face.
        if (item.getAnswer().equals(outItem.getAnswer())) {
            item.setTureTyple(1);
            ivGameWarShowFace.setImageResource(R.mipmap.wordwar_xiaolian);
            if (isLeft) {
                setScoreAnimation(rlGameWarLeftScore);
                leftScore = leftScore + 1;
            } else {
                rightScore = rightScore + 1;
                setScoreAnimation(rlGameWarRightScore);
            }
        } else {
            item.setTureTyple(2);
            if (isLeft) {
                rightScore = rightScore + 1;
                setScoreAnimation(rlGameWarRightScore);
            } else {
                leftScore = leftScore + 1;
                setScoreAnimation(rlGameWarLeftScore);
            }
            // After a wrong pick the correct picture in the same row is also marked, so the player
            // sees both the mistake and the answer.
            for (WordWarImg wordWarImg : WordWarImgs) {
                if (wordWarImg.getAnswer().equals(outItem.getAnswer())) {
                    wordWarImg.setTureTyple(1);
                }
            }
            ivGameWarShowFace.setImageResource(R.mipmap.wordwar_kulian);
        }
        // Both bottom panels dip on every pick, right or wrong, and these animations have no
        // listener, so they do not affect the flow.
        setBottomAnimation(llGameWarLeftBg);
        setBottomAnimation(llGameWarRightBg);
        // The score texts update right away, while the next round waits for the score animation to
        // end.
        tvGameWarLeftScore.setText(leftScore + "");
        tvGameWarRightScore.setText(rightScore + "");
        if (isLeft) {
            setLeftAdapter();
        } else {
            setRightAdapter();
        }
    }

    /**
     * Bounces the scoring side's badge up 100 px and back in 800 ms. Its end listener is what
     * moves the game forward: index goes up by one, then the next round loads or, after the last
     * round, the end flow runs.
     */
    private void setScoreAnimation(RelativeLayout animalLayout) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(animalLayout, "translationY",
                0.0f, -100.0f, 0.0f);//有顺序的
        translationY.setDuration(800);
        translationY.start();
        translationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //执行下一条
                index = index + 1;
                if (index < outList.size()) {
                    setGameWarData();
                } else {
                    // A tie goes to the else branch, so 3–3 shows the right side's 3 on the yellow
                    // background.
                    if (leftScore > rightScore) {
                        tvGameWarResultScore.setBackgroundResource(R.mipmap.wordwar_lvdui1);
                        tvGameWarResultScore.setText(leftScore + "");
                        tvGameWarResultScore.setTextColor(Color.parseColor("#c0f554"));
                    } else {
                        tvGameWarResultScore.setBackgroundResource(R.mipmap.wordwar_huangdui1);
                        tvGameWarResultScore.setText(rightScore + "");
                        tvGameWarResultScore.setTextColor(Color.parseColor("#fbe065"));
                    }
                    // With no stage id, the result panel shows with replay available. One report is
                    // sent when status is 2 or book type is 1 or 3.
                    if (TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                        llGameWarResultBg.setVisibility(View.VISIBLE);
                        playBackground.PlayAudio("gamecomplete.mp3", true);
                        if (queryTemplateOut.getStaus() == 2) {
                            StringTUtils.ReportReadInformation(queryTemplateOut, context);
                        }
                        if (queryTemplateOut != null && queryTemplateOut.getStaus() != 2 && Arrays.asList(new Integer[]{1, 3})
                                .contains(queryTemplateOut.getBookType())) {
                            StringTUtils.ReportReadInformation(queryTemplateOut, context);
                        }
                    } else {
                        // With a stage id, a non-zero starNum shows the result panel with replay
                        // hidden; otherwise the star animation runs with totalStarsNum, except
                        // that a total of 1 is passed as 0.
                        if (queryTemplateOut.getStarNum() != 0) {
                            llGameWarResultBg.setVisibility(View.VISIBLE);
                            tvGameWarResultPlayAgain.setVisibility(View.GONE);
                            playBackground.PlayAudio("gamecomplete.mp3", true);
                        } else {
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
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Only hands the star-animation end to the base class; no game state changes here.
     */
    @Override
    public void starAnimationEnd() {
        super.starAnimationEnd();
    }

    /**
     * Dips a bottom panel 180 px and back in 800 ms.
     */
    private void setBottomAnimation(LinearLayout animalLayout) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(animalLayout, "translationY",
                0.0f, 180.0f, 0.0f);//有顺序的
        translationY.setDuration(800);
        translationY.start();
    }

    /**
     * Each tick sets the bar to the percent played, for example 1500 ms of 6000 ms gives
     * 1500*100/6000 = 25, multiplying before dividing so integer division doesn't drop it to 0. It
     * sends the next tick 100 ms later while audio plays, and sends none once playback stops, so
     * the loop ends on its own.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (common.isMediaPlaying()) {
                    int progress = common.getMediaCurrentTime() * 100 / common.getMediaDurationTime();
                    xcpGameWarPro.setProgress(progress);
                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                } else {
                    return;
                }
            }
        }
    };

    @Override
    public void initData() {

    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Returns 500 or 420 depending on ConfigApplication's is34_25Rate check, with
        // isBaseOnWidth returning false.
        return ConfigApplication.instance.is34_25Rate() ? 500 : 420;
    }

    @Override
    public boolean addStarAnimation() {
        return true;
    }

    /**
     * The null checks cover an early return from initView before the players were made; clearing
     * the handler keeps queued ticks from touching the progress bar after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (common != null)
            common.DestroyUtils();
        if (playBackground != null)
            playBackground.DeleteMediaPlayer();
        mHandler.removeCallbacksAndMessages(null);
    }
}
