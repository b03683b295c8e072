/*
 * Runs a fill-in-the-blanks drag game: each round from the intent's QueryTemplateOut shows a
 * sentence with blanks, plays its audio and puts its words, shuffled, on up to seven tiles that
 * slide to shuffled target spots. Dropping a tile on the sentence is accepted only if it carries
 * the next expected word; that fills the first blank and hides the tile. setHideAndSeekData loads
 * the round at index and passes the shuffled words to GetControlCoordinates, which measures tile
 * and target positions on a pre-draw pass while isFirst is set. setMove then animates the tiles,
 * but only after the intro star animation ends or the next button is pressed. The tiles' touch
 * listener stores the drag state in fields that the sentence's drag listener reads, and a
 * main-looper handler updates the audio progress ring every 100 ms.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.GameFroggerMonkey;
import com.cyvalia.api.entity.online.HideSeeAnim;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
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
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HideAndSeekActivity extends BaseLoadingActivity {

    TextView tvHideAndSeeLottie1;
    TextView tvHideAndSeeLottie2;
    TextView tvHideAndSeeLottie3;
    TextView tvHideAndSeeLottie4;
    RelativeLayout rlHideAndSeeBg2;
    RelativeLayout rlHideAndSeeBg1;
    RelativeLayout rlHideAndSeeBg3;
    RelativeLayout rlHideAndSeeBg4;
    TextView tvHideAndSeeLottie5;
    TextView tvHideAndSeeLottie6;
    TextView tvHideAndSeeLottie7;
    RelativeLayout rlHideAndSeeBg5;
    RelativeLayout rlHideAndSeeBg6;
    RelativeLayout rlHideAndSeeBg7;
    TextView tvHideAndSeeText1;
    TextView tvHideAndSeeText2;
    TextView tvHideAndSeeText3;
    TextView tvHideAndSeeText4;
    TextView tvHideAndSeeText5;
    TextView tvHideAndSeeText6;
    TextView tvHideAndSeeText7;
    TextView tvHideAndSeeText;
    LottieAnimationView lavHideAndSeeAnim1;
    LottieAnimationView lavHideAndSeeAnim2;
    LottieAnimationView lavHideAndSeeAnim3;
    LottieAnimationView lavHideAndSeeAnim4;
    LottieAnimationView lavHideAndSeeAnim5;
    LottieAnimationView lavHideAndSeeAnim6;
    LottieAnimationView lavHideAndSeeAnim7;

    ImageView ivHideAndSeeBack;
    XCRoundProgressBar xcpHideAndSeePro;
    TextView tvHideAndSeeTitle;

    RelativeLayout rlHideAndSeeLisenter;

    TextView tvHideAndSeeNumber;

    Chronometer cmtHideAndSeeTime;
    TextView tvHideAndSeeBaseLineNotId;

    RelativeLayout rlHideAndSeeBg1NotId;
    RelativeLayout rlHideAndSeeBg2NotId;
    RelativeLayout rlHideAndSeeBg3NotId;
    RelativeLayout rlHideAndSeeBg4NotId;
    LinearLayout llHideAndSeeNotId;

    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;

    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;

    ImageView ivNext;
    RelativeLayout rlTipsNext;
    /**
     * Comes from the "moduleCode" extra; when it is null or its list is empty, initView returns
     * early and the lists below stay null, which is why later code checks them for null.
     */
    private QueryTemplateOut queryTemplateOut;
    private AudioPlayCommon playCommon;
    private Context context;
    /**
     * Rounds of the game; index is the current round, advanced on DRAG_ENDED and reset to 0 by
     * play again.
     */
    private List<TemplateOutList> outList;
    private int index;
    /**
     * Words of the current round in the order their blanks must be filled; indexWord counts how
     * many are placed, so words.get(indexWord) is the next word a drop must match.
     */
    private List<GameFroggerMonkey> words;
    private TemplateOutList out;
    private int indexWord;
    /**
     * True until positions have been measured; while it is true, setHideAndSeekData skips the
     * round audio because the star-animation listener plays it.
     */
    private boolean isFirst = true;
    /**
     * First n entries of lottieAnimationList, where n = min(word count, tiles measured); being a
     * subList view, it is reassigned after every re-measure.
     */
    private List<HideSeeAnim> lottieAnimationListIndex;
    private List<HideSeeAnim> lottieAnimationList;
    /**
     * Window positions of the seven target text views, shuffled, so tile k travels to a random
     * target.
     */
    private List<int[]> localTextList;
    /**
     * Time of the last accepted ACTION_DOWN; touches within 200 ms of it are swallowed.
     */
    private long start = 0;
    private AudioPlayBackground playClick;
    /**
     * Tile being dragged, set on ACTION_DOWN and used by the drop listener to hide, reset or show
     * it again.
     */
    private RelativeLayout rlDrag;
    private TextView tvDrag;
    /**
     * isDraging is set when a drag starts, and isGetDrag when the sentence receives any drag
     * event; both are cleared on DRAG_ENDED, and while both are true, tile touches are passed
     * through.
     */
    private boolean isDraging = false;
    private boolean isGetDrag = false;
    /**
     * Message code of the progress loop; onDestroyUI removes the same value 0.
     */
    private static final int PROGRESS_CIRCLE = 0x00;
    /**
     * Whether the last drop matched the expected word; cleared on each ACTION_DOWN and read on
     * DRAG_ENDED.
     */
    private boolean isTure;

    @Override
    public int onBindLayout() {
        return R.layout.activity_hide_and_seek;
    }

    @Override
    public void initView() {
        context = this;
        tvHideAndSeeLottie1 = findViewById(R.id.tvHideAndSeeLottie1);
        rlHideAndSeeBg1 = findViewById(R.id.rlHideAndSeeBg1);
        tvHideAndSeeLottie2 = findViewById(R.id.tvHideAndSeeLottie2);
        rlHideAndSeeBg2 = findViewById(R.id.rlHideAndSeeBg2);
        tvHideAndSeeLottie3 = findViewById(R.id.tvHideAndSeeLottie3);
        rlHideAndSeeBg3 = findViewById(R.id.rlHideAndSeeBg3);
        tvHideAndSeeLottie4 = findViewById(R.id.tvHideAndSeeLottie4);
        rlHideAndSeeBg4 = findViewById(R.id.rlHideAndSeeBg4);
        tvHideAndSeeLottie5 = findViewById(R.id.tvHideAndSeeLottie5);
        tvHideAndSeeLottie6 = findViewById(R.id.tvHideAndSeeLottie6);
        tvHideAndSeeLottie7 = findViewById(R.id.tvHideAndSeeLottie7);
        tvHideAndSeeText1 = findViewById(R.id.tvHideAndSeeText1);
        tvHideAndSeeText2 = findViewById(R.id.tvHideAndSeeText2);
        tvHideAndSeeText3 = findViewById(R.id.tvHideAndSeeText3);
        tvHideAndSeeText4 = findViewById(R.id.tvHideAndSeeText4);
        tvHideAndSeeText5 = findViewById(R.id.tvHideAndSeeText5);
        tvHideAndSeeText6 = findViewById(R.id.tvHideAndSeeText6);
        tvHideAndSeeText7 = findViewById(R.id.tvHideAndSeeText7);
        ivHideAndSeeBack = findViewById(R.id.ivHideAndSeeBack);
        tvHideAndSeeTitle = findViewById(R.id.tvHideAndSeeTitle);
        xcpHideAndSeePro = findViewById(R.id.xcpHideAndSeePro);
        rlHideAndSeeLisenter = findViewById(R.id.rlHideAndSeeLisenter);
        tvHideAndSeeNumber = findViewById(R.id.tvHideAndSeeNumber);
        cmtHideAndSeeTime = findViewById(R.id.cmtHideAndSeeTime);
        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);

        rlHideAndSeeBg5 = findViewById(R.id.rlHideAndSeeBg5);
        rlHideAndSeeBg6 = findViewById(R.id.rlHideAndSeeBg6);
        rlHideAndSeeBg7 = findViewById(R.id.rlHideAndSeeBg7);
        tvHideAndSeeText = findViewById(R.id.tvHideAndSeeText);
        lavHideAndSeeAnim1 = findViewById(R.id.lavHideAndSeeAnim1);
        lavHideAndSeeAnim2 = findViewById(R.id.lavHideAndSeeAnim2);
        lavHideAndSeeAnim3 = findViewById(R.id.lavHideAndSeeAnim3);
        lavHideAndSeeAnim4 = findViewById(R.id.lavHideAndSeeAnim4);
        lavHideAndSeeAnim5 = findViewById(R.id.lavHideAndSeeAnim5);
        lavHideAndSeeAnim6 = findViewById(R.id.lavHideAndSeeAnim6);
        lavHideAndSeeAnim7 = findViewById(R.id.lavHideAndSeeAnim7);

        tvHideAndSeeBaseLineNotId = findViewById(R.id.tvHideAndSeeBaseLineNotId);
        rlHideAndSeeBg1NotId = findViewById(R.id.rlHideAndSeeBg1NotId);
        rlHideAndSeeBg2NotId = findViewById(R.id.rlHideAndSeeBg2NotId);
        rlHideAndSeeBg3NotId = findViewById(R.id.rlHideAndSeeBg3NotId);
        rlHideAndSeeBg4NotId = findViewById(R.id.rlHideAndSeeBg4NotId);
        llHideAndSeeNotId = findViewById(R.id.llHideAndSeeNotId);

        ivNext = findViewById(R.id.ivNext);
        rlTipsNext = findViewById(R.id.rlTipsNext);

        BgAudioKt.addRandomBgAudio(this);
        playCommon = new AudioPlayCommon(context);
        playClick = new AudioPlayBackground(context);

        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");

        if (queryTemplateOut == null) {
            return;
        }

        outList = queryTemplateOut.getList();
        //模板标题
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
            tvHideAndSeeTitle.setText(queryTemplateOut.getQueryTempTitle());
        }

        if (outList == null || outList.size() == 0) {
            return;
        }

        // Created only here; later rounds and play again clear and refill them instead.
        localTextList = new ArrayList<>();
        lottieAnimationList = new ArrayList<>();
        lottieAnimationListIndex = new ArrayList<>();
        words = new ArrayList<>();
        index = 0;

        // Loads round 0 while the star overlay covers the screen; tiles are filled on the next
        // pre-draw but do not move until the star animation ends.
        setHideAndSeekData();

        if (llGameStarCommon.getVisibility() == View.GONE) {
            llGameStarCommon.setVisibility(View.VISIBLE);
        }
        lottieGameStarCommon.playAnimation();

        // The guide video dialog opens only with a non-empty URL and staus 2; its callback does
        // nothing.
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl())) {
            if (queryTemplateOut.getStaus() == 2) {
                new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen,
                    queryTemplateOut.getGuideVideoUrl(), (dialog, confirm) -> {
                }
                ).show();
            }
        }

    }

    @Override
    public void initListener() {
        super.initListener();
        // Index was already advanced on DRAG_ENDED. Since isFirst is now false, setHideAndSeekData
        // fills the tiles synchronously, so the loop below animates the new round's tiles at once.
        ivNext.setOnClickListener(v -> {

            rlTipsNext.setVisibility(View.GONE);

            setHideAndSeekData();


            //每局结束需要修改显示数据
            if (lottieAnimationListIndex == null) {
                return;
            }
            for (int i = 0; i < lottieAnimationListIndex.size(); i++) {
                HideSeeAnim hideSeeAnim = lottieAnimationListIndex.get(i);
                setMove(hideSeeAnim.getRelaMove(), i);
                setOnTouchListener(hideSeeAnim.getRelaMove(), hideSeeAnim.getTextViewMove());
            }

        });

        ivHideAndSeeBack.setOnClickListener(v -> {
            onDestroyUI();
            finish();
        });

        // Book types 1 and 3 get the next-unit dialog and finish 200 ms after its callback,
        // whatever comfirm is; every other case finishes at once.
        tvGameOnLResultQuit.setOnClickListener(v -> {
            onDestroyUI();
            if (queryTemplateOut != null) {
                List<Integer> moduleType = Arrays.asList(1, 3);
                if (moduleType.contains(queryTemplateOut.getBookType())) {
                    new XPopup.Builder(this).asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                        @Override
                        public void DialogCallback(boolean comfirm) {
                            new Handler().postDelayed(() -> finish(), 200);
                        }
                    })).show();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        });

        // Setting isFirst makes the next pre-draw measure positions again and leaves the first
        // audio to the star listener, as on launch.
        tvGameOnLResultPlayAgain.setOnClickListener(v -> {

            llGameOnLResult.setVisibility(View.GONE);
            lottieGameStarCommon.playAnimation();
            llGameStarCommon.setVisibility(View.VISIBLE);

            isFirst = true;
            index = 0;
            setHideAndSeekData();

        });

        rlHideAndSeeLisenter.setOnClickListener(v -> {
            if (out == null) {
                return;
            }
            playCommon.PlayMedia(out.getAudioUrl(),false);

        });

        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {

            // Fires once the fraction reaches exactly 1.0; it ends the intro by hiding the
            // overlay, starting the chronometer from zero, playing the round audio and launching
            // the tiles.
            if (animation.getAnimatedFraction() == 1.0f) {

                Log.i("sqd", "initListener: addAnimatorUpdateListener");

                llGameStarCommon.setVisibility(View.GONE);
                if (lottieGameStarCommon.isAnimating()) {
                    lottieGameStarCommon.cancelAnimation();
                }
                cmtHideAndSeeTime.setBase(SystemClock.elapsedRealtime());
                cmtHideAndSeeTime.start();

                //游戏隐藏屏后开始播放第一条音频
                playCommon.PlayMedia(out.getAudioUrl(), false);

                if (lottieAnimationListIndex == null) {
                    return;
                }

                for (int i = 0; i < lottieAnimationListIndex.size(); i++) {
                    HideSeeAnim hideSeeAnim = lottieAnimationListIndex.get(i);
                    setMove(hideSeeAnim.getRelaMove(), i);
                    setOnTouchListener(hideSeeAnim.getRelaMove(), hideSeeAnim.getTextViewMove());
                }

            }

        });

        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {

                xcpHideAndSeePro.setProgress(0);
                mHandler.removeMessages(PROGRESS_CIRCLE);

            }

            @Override
            public void setPlayOnPrepared() {
                // Clearing a pending tick before sending keeps a single 100 ms loop running when
                // new audio is prepared while an old loop is still queued.
                if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                    xcpHideAndSeePro.setProgress(0);
                    mHandler.removeMessages(PROGRESS_CIRCLE);
                }
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });

        tvHideAndSeeText.setOnDragListener((view, dragEvent) -> {

            // Hidden on every drag event, so only the drag shadow is visible while it moves; a
            // failed drop shows the tile again on DRAG_ENDED.
            rlDrag.setVisibility(View.INVISIBLE);

            isGetDrag = true;

            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only plain-text drags, as built in the touch listener, are accepted, so this
                    // view receives the later events.
                    return dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                case DragEvent.ACTION_DROP:

                    float x = dragEvent.getX();
                    float y = dragEvent.getY();

                    // Coordinates are relative to the sentence view; a drop at 0 on either axis
                    // changes nothing and falls through to the final return true.
                    if (x > 0 && y > 0) {
                        ClipData clipData = dragEvent.getClipData();

                        ClipData.Item item = clipData.getItemAt(0);
                        String str = item.getText().toString();

                        if (TextUtils.isEmpty(str)) {
                            isTure = false;
                            return true;
                        }

                        // Drops after all words are placed are consumed without changing state.
                        if (!(indexWord < words.size())) {
                            return true;
                        }

                        if (!words.get(indexWord).getWord().equals(str)) {
                            isTure = false;
                            return true;
                        }

                        indexWord++;
                        isTure = true;

                        // Resets the now-hidden tile to its measured spot, so re-measuring on play
                        // again sees base positions.
                        rlDrag.setTranslationX(0);
                        rlDrag.setTranslationY(0);

                        // fill the next blank with the dropped word
                        String wordContent = tvHideAndSeeText.getText().toString();

                        // Fills blanks left to right, which matches indexWord order: the first
                        // correct drop of "have" turns the first "_____  " into "  have".
                        String strText = wordContent.replaceFirst("_____  ", "  " + str);

                        tvHideAndSeeText.setText(strText);
                    }
                    break;
                // A correct drop can end the round; a wrong one shows the tile again where it
                // stood, with its 43 dp label padding back.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (isTure) {
                        rlDrag.setVisibility(View.INVISIBLE);

                        if (indexWord == words.size()) {

                            // With 3 rounds, finishing index 0 or 1 advances and shows the
                            // next-round tip, while finishing index 2 shows the results.
                            if (index < outList.size() - 1) {

                                index++;
                                rlTipsNext.setVisibility(View.VISIBLE);

                            } else {

                                //订正阅读进度
                                if (queryTemplateOut.getStaus() == 2) {
                                    StringTUtils.ReportReadInformation(queryTemplateOut,context);
                                }

                                playClick.PlayAudio("gamecomplete.mp3",true);

                                // The score shown is derived from the chronometer started when the
                                // intro ended.
                                StringTUtils.setGameResult(cmtHideAndSeeTime, tvGameOnLResultScore);

                                if (queryTemplateOut != null) {
                                    List<Integer> moduleType = Arrays.asList(1, 3);
                                    if (queryTemplateOut.getStaus() != 2 && moduleType.contains(queryTemplateOut.getBookType())) {
                                        //订正阅读进度
                                        StringTUtils.ReportReadInformation(queryTemplateOut,context);
                                    }
                                }

                                llGameOnLResult.setVisibility(View.VISIBLE);

                            }

                        }
                    } else {
                        tvDrag.setPadding(0, AppUtils.dpToPx(context, 43), 0, 0);
                        rlDrag.setVisibility(View.VISIBLE);
                    }
                    isDraging = false;
                    isGetDrag = false;
                    return true;
                default:
                    return false;
            }
            return true;
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Each shown tile gets this listener after its move animation starts; pressing it starts a
     * system drag whose target is the sentence view.
     */
    private void setOnTouchListener(RelativeLayout rlMove, TextView tvMove) {

        rlMove.setOnTouchListener((view, motionEvent) -> {

            // Debounce: for 200 ms after an accepted press, touches are consumed and no new drag
            // can start.
            if (System.currentTimeMillis() - start < 200) {
                return true;
            }


            if (isDraging && isGetDrag) {
                return false;
            }
            switch (motionEvent.getAction()) {
                // Records which tile is dragged and clears isTure. It then starts a drag carrying
                // the tile's word as plain text, using the view itself as the shadow.
                case MotionEvent.ACTION_DOWN:
                    start = System.currentTimeMillis();

                    isTure = false;

                    rlDrag = rlMove;
                    tvDrag = tvMove;
                    // The label loses its top padding while held; ACTION_UP or a failed drop
                    // restores 43 dp.
                    tvMove.setPadding(0, 0, 0, 0);

                    ClipData.Item text = new ClipData.Item(tvMove.getText().toString());

                    ClipData dragData = new ClipData(null,
                            new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                            text);

                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

                    view.startDrag(dragData, myShadow, null, 0);

                    isDraging = true;
                    isGetDrag = false;

                    break;
                case MotionEvent.ACTION_UP:
                    tvMove.setPadding(0, AppUtils.dpToPx(context, 43), 0, 0);
                    break;
            }

            // Returns false so the touch is not marked consumed here.
            return false;
        });

    }

    /**
     * Loads outList.get(index), so index must be within outList. It resets indexWord, sets the
     * sentence and the counter, and passes a shuffled copy of the words to GetControlCoordinates.
     */
    private void setHideAndSeekData() {

        out = outList.get(index);

        if (out == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        indexWord = 0;

        words = out.getApiLessonHoodManBlindrChildOuts();

        String wordStr = out.getWord();

        if (!TextUtils.isEmpty(wordStr)) {
            String str = FragmentChoseUtils.ReplaceStringbyText(wordStr);
            tvHideAndSeeText.setText(str);
        }

        // For example, index 1 of 4 rounds shows "2/4".
        tvHideAndSeeNumber.setText((index + 1) + "/" + outList.size());

        // Shuffles a copy, so words keeps blank order for drop checks while tiles show random
        // order.
        List<GameFroggerMonkey> wordRedom = new ArrayList<>();
        wordRedom.addAll(words);
        if (!isFirst) {
            playCommon.PlayMedia(out.getAudioUrl(), false);
        }

        Collections.shuffle(wordRedom);

        GetControlCoordinates(wordRedom);
    }

    /**
     * Moves tile k from its measured spot to target k over 1 s, stopping 20 dp above it. For
     * example, a tile at (100, 800) with target (300, 400), if dpToPx gives 40 px, moves by x=200,
     * y=-440.
     */
    private void setMove(RelativeLayout rlMove, int k) {

        HideSeeAnim hideSeeAnim = lottieAnimationListIndex.get(k);

        int x = localTextList.get(k)[0] - hideSeeAnim.getLocation()[0];
        int y = localTextList.get(k)[1] - hideSeeAnim.getLocation()[1] - AppUtils.dpToPx(context, 20);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(rlMove, "translationX", 0f, x);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(rlMove, "translationY", 0f, y);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationX).with(translationY);
        animatorSet.setDuration(1000);
        animatorSet.start();

        // The animators are kept on the HideSeeAnim entry.
        hideSeeAnim.setObjectAnimatorX(translationX);
        hideSeeAnim.setObjectAnimatorY(translationY);

    }

    /**
     * Positions are measured on the first pre-draw after layout, and again after 再来一次. The rounds
     * between reuse them.
     */
    private void GetControlCoordinates(List<GameFroggerMonkey> wordRedom) {

        if (isFirst) {

            // view positions are only known once the layout is about to be drawn
            getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    isFirst = false;

                    // Each measuring starts from empty lists; the round's subList is taken again below.
                    lottieAnimationList.clear();
                    localTextList.clear();
                    getLottieAnimationIndex(rlHideAndSeeBg1, tvHideAndSeeLottie1, lavHideAndSeeAnim1);
                    getLottieAnimationIndex(rlHideAndSeeBg2, tvHideAndSeeLottie2, lavHideAndSeeAnim2);
                    getLottieAnimationIndex(rlHideAndSeeBg3, tvHideAndSeeLottie3, lavHideAndSeeAnim3);
                    getLottieAnimationIndex(rlHideAndSeeBg4, tvHideAndSeeLottie4, lavHideAndSeeAnim4);
                    getLottieAnimationIndex(rlHideAndSeeBg5, tvHideAndSeeLottie5, lavHideAndSeeAnim5);
                    getLottieAnimationIndex(rlHideAndSeeBg6, tvHideAndSeeLottie6, lavHideAndSeeAnim6);
                    getLottieAnimationIndex(rlHideAndSeeBg7, tvHideAndSeeLottie7, lavHideAndSeeAnim7);

                    getLocalTextIndex(tvHideAndSeeText1);
                    getLocalTextIndex(tvHideAndSeeText2);
                    getLocalTextIndex(tvHideAndSeeText3);
                    getLocalTextIndex(tvHideAndSeeText4);
                    getLocalTextIndex(tvHideAndSeeText5);
                    getLocalTextIndex(tvHideAndSeeText6);
                    getLocalTextIndex(tvHideAndSeeText7);

                    setLottieAnimationShowByWord(wordRedom);

                    getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);

                    // Returning false cancels this frame's draw; the listener has already removed
                    // itself, so later frames draw normally.
                    return false;
                }
            });

        } else {
            setLottieAnimationShowByWord(wordRedom);
        }
    }

    /**
     * Shows the first n measured tiles, n = min(word count, tile count), each labelled with a
     * shuffled word and playing its Lottie animation. For example, 5 words use tiles 1 to 5, and 9
     * words use all seven.
     */
    private void setLottieAnimationShowByWord(List<GameFroggerMonkey> wordRedom) {

        int neetLength = wordRedom.size();

        if (neetLength > lottieAnimationList.size()) {
            neetLength = lottieAnimationList.size();
        }

        lottieAnimationListIndex = lottieAnimationList.subList(0, neetLength);

        if (lottieAnimationListIndex == null) {
            return;
        }
        for (int i = 0; i < lottieAnimationListIndex.size(); i++) {
            HideSeeAnim hideSeeAnim = lottieAnimationListIndex.get(i);
            hideSeeAnim.getTextViewMove().setText(wordRedom.get(i).getWord());
            hideSeeAnim.getTextViewMove().setPadding(0, AppUtils.dpToPx(context, 43), 0, 0);
            hideSeeAnim.getRelaMove().setVisibility(View.VISIBLE);
            hideSeeAnim.getLavAnim().playAnimation();
        }

    }

    /**
     * Adds one tile entry with its current window position; the calls run in tile order 1 to 7,
     * which fixes the order of lottieAnimationList.
     */
    private void getLottieAnimationIndex(RelativeLayout rlHideAndSee, TextView tvHideAndSee, LottieAnimationView lavHideAndSee) {

        int[] location = new int[2];
        HideSeeAnim hideSeeAnim = new HideSeeAnim();
        rlHideAndSee.getLocationInWindow(location);

        hideSeeAnim.setRelaMove(rlHideAndSee);
        hideSeeAnim.setTextViewMove(tvHideAndSee);
        hideSeeAnim.setLavAnim(lavHideAndSee);
        hideSeeAnim.setLocation(location);

        lottieAnimationList.add(hideSeeAnim);
    }

    /**
     * Shuffling after every add leaves the full list in random order once all seven targets are
     * added.
     */
    private void getLocalTextIndex(TextView tvHideAndSeeText) {
        int[] location = new int[2];
        tvHideAndSeeText.getLocationInWindow(location);
        localTextList.add(location);
        Collections.shuffle(localTextList);
    }

    @Override
    public void onBackPressed() {
        // Cleanup runs after the default back handling.
        super.onBackPressed();
        onDestroyUI();
    }

    /**
     * Releases the player, stops the chronometer and drops any queued progress tick (what 0 equals
     * PROGRESS_CIRCLE).
     */
    private void onDestroyUI(){
        playCommon.DestroyUtils();

        cmtHideAndSeeTime.stop();

        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Runs the progress loop on the main thread; each tick reschedules itself 100 ms later only
     * while audio is still playing, so the loop stops once playback stops.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case PROGRESS_CIRCLE:
                    if (!playCommon.isMediaPlaying()) {
                        return;
                    }

                    int curTime = playCommon.getMediaCurrentTime();
                    int dur = playCommon.getMediaDurationTime();

                    // Multiplying before dividing keeps precision: 1500 ms of 6000 gives
                    // 100*1500/6000 = 25, whereas 1500/6000 would give 0.
                    int progress = 100 * curTime / dur;

                    xcpHideAndSeePro.setProgress(progress);

                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);

                    break;

            }
        }
    };
}
