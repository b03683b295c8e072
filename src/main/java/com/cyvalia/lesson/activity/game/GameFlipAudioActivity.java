/*
 * Runs an audio card-matching game: cards are laid face down, tapping one flips it and plays its
 * content, and two tapped cards whose option ids match are removed while others flip back. A
 * Lottie intro (optionally preceded by a guide video) leads into GetGameFlipInformation, which
 * loads up to three card groups; each group is shuffled, laid out by creatViewImage and wired by
 * setListener. Taps pass through FlipAnimatorXViewShow, CompareFlips and taskTime, with the
 * isRepeatClick flag and the pre* fields carrying state between these callbacks. When a group's
 * pairs are all cleared, nextPassGame loads the next group or, after the last, shows the result
 * panel with the chronometer's elapsed seconds. onDestroyUi releases both MediaPlayers, the card
 * helpers and the Timer, and also runs from onDestroy.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.FlipGameBackgroundInfo;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.NewFlipCard;
import com.cyvalia.api.entity.game.NewFlipCardItem;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.audio.FlipAudioViewHelper;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.util.sp.SharedPrefUtils;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Implements View.OnClickListener only for the back arrow; every other control gets its own
 * anonymous listener in setClickListener.
 */
public class GameFlipAudioActivity extends BaseLoadingActivity implements View.OnClickListener {

    ImageView ivGameflipBack, ivGameFlipReset, ivShowGameClose, ivResultImg, ivShowImagCache;
    TextView tvGameFlipNumb, tvCommonCurrentRankingNmb, tvCommonGameRegionPlayBtn, tvCommonGameRegionShowBtn
            , tvGameRegionAllRightName, tvGameCurrentRecord, tvGameBestRecord, tvCommonCurrentRanking
            , tvGameCommonShowWC, tvGameParentWarPlayAgain, tvGameParentWarQuit;
    /**
     * Chronometer whose base is reset at each game start; the time elapsed since that base is what
     * nextPassGame and UploadInformation report.
     */
    Chronometer ctGameFlipHWTime;
    RelativeLayout rlALLGameFlipItem, rlCommonCompleteGameBg, rlCommonShowWechartBg;
    RecyclerView rvCommonCurrentRanking;

    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon, llCommonShowshareFriend, llCommonShowshareAll, llCommonShowshareFb
            , llCommonShowSaveAll, llGameParentWarResult, llGameFlipShowPicture;

    private GameCommon common;
    private lelCommonRequest commonRequest;
    private CommomDialogText dialogText, commomDialogText;
    private Context context;
    private Timer timer;
    /**
     * One FlipAudioViewHelper per cell built by creatViewImage, in creation order; the click
     * handler registered for position i reads flipItemRedomList at the same i.
     */
    private List<FlipAudioViewHelper> viewList;
    /**
     * flipItemList holds the current group copied from flipTotalList; flipItemRedomList is its
     * shuffled copy and gives the order the cards appear on screen.
     */
    private List<NewFlipCardItem> flipItemList, flipItemRedomList;
    /**
     * First card of an open pair, set by CompareFlips on the first face-up card and cleared by
     * taskTime once the pair is resolved; preFlipItemPositin (-1 when none) and preViewHepler move
     * together with it.
     */
    private NewFlipCardItem preFlipItem;
    private FlipAudioViewHelper preViewHepler;
    /**
     * Card groups from the last successful request, at most three; indexFlip selects the group
     * being played.
     */
    private List<List<NewFlipCardItem>> flipTotalList;
    private Bitmap creatBitmap;
    private String categoryId, moduleCode;
    private CorporationInfo corporationInfo;
    private String playName, currentCardBg;
    private QueryTemplateOut queryTemplateOut;
    /**
     * countItem counts matched pairs in the current group; the group ends when it equals half the
     * shuffled card count.
     */
    private int  indexFlip, preFlipItemPositin, countItem;
    private long bookId;
    /**
     * isRepeatClick blocks taps while a flip or a pair check is in progress; isFirstUplaod is
     * cleared by the removal animation that ends a group, just before it calls nextPassGame, and
     * showGameFlipsInformation sets it true again.
     */
    private boolean isRepeatClick, isFirstUplaod;
    private Random random;
    /**
     * mediaPlayer is shared by all one-shot effects; flipBackMediaPlay carries the background
     * track started in onResume. Both are released and nulled by onDestroyUi.
     */
    private MediaPlayer mediaPlayer, flipBackMediaPlay;
    /**
     * Reset to 0 at each start; the chronometer tick handler adds 3000 to it, and nextPassGame and
     * UploadInformation overwrite it with elapsed seconds.
     */
    private int totalTime = 0;
    /**
     * Result animation URL taken from the book; when it is empty a bundled image is shown instead.
     */
    private String urlResultGif;

    /**
     * Sound file names handed to GameCommon's playAudio and playAudioBackgound for the start,
     * background, result, correct and wrong effects.
     */
    private final String soundStart = "gameflip_audio_start.mp3";

    private final String soundBg = "gameflip_audio_bg.mp3";

    private final String soundResult = "gameflip_audio_result.mp3";

    private final String soundCorrect = "gameflip_audio_correct.mp3";

    private final String soundWrong = "gameflip_audio_wrong.mp3";


    /**
     * Card back images, appended to on every successful response; getRandomCardBg picks one per
     * group.
     */
    List<FlipGameBackgroundInfo> cardBgList = new ArrayList<>();

    @Override
    public int onBindLayout() {
        return R.layout.activity_game_flip_audio;
    }

    @Override
    public boolean addLottieLoading(){
        return true;
    }

    @Override
    public void initView() {
        // The activity itself; getCorporationInformationSchool later casts it back to Activity for
        // CreatSchoolInformation.
        context = GameFlipAudioActivity.this;
        ivGameflipBack = findViewById(R.id.ivGameflipBack);
        ivGameFlipReset = findViewById(R.id.ivGameFlipReset);
        tvGameFlipNumb = findViewById(R.id.tvGameFlipNumb);
        ctGameFlipHWTime = findViewById(R.id.ctGameFlipHWTime);
        rlALLGameFlipItem = findViewById(R.id.rlALLGameFlipItem);
        rvCommonCurrentRanking = findViewById(R.id.rvCommonCurrentRanking);
        tvCommonCurrentRankingNmb = findViewById(R.id.tvCommonCurrentRankingNmb);
        tvCommonGameRegionPlayBtn = findViewById(R.id.tvCommonGameRegionPlayBtn);
        tvCommonGameRegionShowBtn = findViewById(R.id.tvCommonGameRegionShowBtn);
        tvGameRegionAllRightName = findViewById(R.id.tvGameRegionAllRightName);
        tvGameCurrentRecord = findViewById(R.id.tvGameCurrentRecord);
        tvGameBestRecord = findViewById(R.id.tvGameBestRecord);
        rlCommonCompleteGameBg = findViewById(R.id.rlCommonCompleteGameBg);
        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        ivShowGameClose = findViewById(R.id.ivShowGameClose);
        ivShowImagCache = findViewById(R.id.ivShowImagCache);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llGameFlipShowPicture = findViewById(R.id.llGameFlipShowPicture);
        tvCommonCurrentRanking = findViewById(R.id.tvCommonCurrentRanking);
        ivResultImg = findViewById(R.id.ivGameParentWarAnImg);
        tvGameParentWarPlayAgain = findViewById(R.id.tvGameParentWarPlayAgain);
        tvGameParentWarQuit = findViewById(R.id.tvGameParentWarQuit);
        llGameParentWarResult = findViewById(R.id.llGameParentWarResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);

        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);

        commonRequest = lelCommonRequest.getInstance();
        // GameCommon is built around the singleton request client and supplies the audio, upload,
        // ranking and share helpers used throughout.
        common = new GameCommon(context, commonRequest);

        random = new Random();
        // One Timer serves every delayed pair check in taskTime; onDestroyUi cancels and nulls it,
        // after which taskTime does nothing.
        timer = new Timer();

        flipItemList = new ArrayList<>();
        flipItemRedomList = new ArrayList<>();
        flipTotalList = new ArrayList<>();
        viewList = new ArrayList<>();

        // The players must exist before setClickListener attaches their listeners and before the
        // start sound below is played.
        initMediaPlayer();
        // The template arrives under the extra key "moduleCode"; without it bookId stays 0,
        // moduleCode stays null and the intro starts at once.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut != null) {
            bookId = queryTemplateOut.getBook().getBookId();
            moduleCode = queryTemplateOut.getModuleCode();
            urlResultGif = queryTemplateOut.getBook().getIpUrl();
            // The guide video is shown first only when its URL is set and the status is 2; the
            // start sound and intro then begin when the guide closes, whichever button closed it.
            if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
                new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), new ComDialogPlayGuide.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        common.playAudio(soundStart, mediaPlayer, false);
                        lottieGameStarCommon.playAnimation();
                    }
                }).show();
            } else {
                common.playAudio(soundStart, mediaPlayer, false);
                lottieGameStarCommon.playAnimation();
            }
        } else {
            common.playAudio(soundStart, mediaPlayer, false);
            lottieGameStarCommon.playAnimation();
        }

        // setClickListener must follow initMediaPlayer because it dereferences mediaPlayer to
        // attach listeners.
        ivGameflipBack.setOnClickListener(this);
        setClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background audio is started on every resume, including the first one after initView.
        common.playAudioBackgound(soundBg, flipBackMediaPlay); //播放背景音乐
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check matters because exit handlers call onDestroyUi before finish, so onPause
        // can run after the player has been released and nulled; here it is only stopped, not
        // released.
        if (flipBackMediaPlay != null && flipBackMediaPlay.isPlaying()){
            flipBackMediaPlay.stop();
        }
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        flipBackMediaPlay = new MediaPlayer();
    }

    private void setClickListener() {
        // Playback of an effect begins as soon as the player reports it is prepared, so callers
        // only have to prepare it.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });

        /*back complete stop*/
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stopping after completion leaves the player in the stopped state, so each later
                // effect has to be prepared again before it can start.
                mediaPlayer.stop();
            }
        });

        ctGameFlipHWTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Once 3,000,000 ms (50 minutes) have passed since the base, the current group is
                // abandoned: the clock is stopped and rebased, 3000 is added to totalTime and
                // nextPassGame moves on. The chronometer is not restarted here.
                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 3000000) {
                    chronometer.stop();
                    ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
                    totalTime += 3000;
                    nextPassGame();
                }
            }
        });

        // Replays from the completion panel by fetching fresh groups; the chronometer base is left
        // as it was.
        tvCommonGameRegionPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlCommonCompleteGameBg.setVisibility(View.GONE);
                totalTime = 0;
                GetGameFlipInformation();
            }
        });

        ivShowGameClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlCommonCompleteGameBg.setVisibility(View.GONE);
                // Records REPORT_READ_UPDAPA in the student preferences, then releases players,
                // cells and timer before finishing.
                SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);  //是否刷新
                onDestroyUi();
                finish();
            }
        });

        tvCommonGameRegionShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are hidden only for the capture so they do not appear in
                // creatBitmap, then shown again; the capture is taken synchronously from the decor
                // view.
                tvCommonGameRegionShowBtn.setVisibility(View.GONE);
                tvCommonGameRegionPlayBtn.setVisibility(View.GONE);
                creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
                tvCommonGameRegionShowBtn.setVisibility(View.VISIBLE);
                tvCommonGameRegionPlayBtn.setVisibility(View.VISIBLE);
                getCorporationInformationSchool();
            }
        });

        tvGameCommonShowWC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlCommonShowWechartBg.setVisibility(View.GONE);
            }
        });

        llCommonShowshareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument selects which of the three share actions GameCommon performs
                // (1, 2 or 3 for the three buttons); all three reuse creatBitmap captured by the
                // show button.
                common.showInformationToWechart(1, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
            }
        });


        llCommonShowshareAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.showInformationToWechart(2, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
            }
        });


        llCommonShowSaveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                common.showInformationToWechart(3, llGameFlipShowPicture, creatBitmap, rlCommonShowWechartBg);
            }
        });


        ivGameFlipReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restarts both the clock and the data fetch; in-progress flip state is
                // cleared when showGameFlipsInformation rebuilds the board.
                totalTime = 0;
                ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
                ctGameFlipHWTime.start();
                GetGameFlipInformation();
            }
        });


        tvGameParentWarQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDestroyUi();
                // Book types 1 and 3 get the next-unit dialog, and finish runs 200 ms after its
                // callback; the players have already been released by onDestroyUi at this point.
                if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                    new XPopup.Builder(getContext())
                            .asCustom(new ToNextUnitDialog(getContext(), queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                                @Override
                                public void DialogCallback(boolean comfirm) {
                                    new Handler().postDelayed(() -> finish(), 200);
                                }
                            })).show();
                } else {
                    finish();
                }
            }
        });


        tvGameParentWarPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play again reuses the intro: the Lottie update listener below restarts the clock
                // and triggers the fetch when the animation ends.
                llGameParentWarResult.setVisibility(View.GONE);
                totalTime = 0;
                llGameStarCommon.setVisibility(View.VISIBLE);
                lottieGameStarCommon.playAnimation();
            }
        });


        lottieGameStarCommon.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update callbacks fire for every frame; acting only at fraction 1 starts the game
                // at the last frame of each intro play.
                if (valueAnimator.getAnimatedFraction() == 1) {
                    llGameStarCommon.setVisibility(View.GONE);
                    categoryId = SharedPrefUtils.getInstance(context).getString("saveAgeCategroy"); //原始是3-6
                    if (TextUtils.isEmpty(categoryId)) {
                        categoryId = "3-6"; //默认是3~6
                    }
                    totalTime = 0;
                    // The clock is rebased right before the fetch, so loading time counts toward
                    // the total.
                    ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
                    ctGameFlipHWTime.start();
                    GetGameFlipInformation();
                }
            }
        });
    }


    /**
     * 获取反转陪记产品游戏信息
     */
    private void GetGameFlipInformation() {
        // Posts bookId and moduleCode inside a data object added to the token parameters;
        // showLoading is paired with hideLoading in onRequsetResultUI. A JSONException while
        // building the body is only logged.
        try {
            showLoading();
            JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            JSONObject dataObject = new JSONObject();
            dataObject.put("bookId", bookId);
            dataObject.put("moduleCode", moduleCode);
            jsonObject.put("data", dataObject);
            commonRequest.upLoadData(jsonObject.toString(), lelConsts.GET_QUERYDATA, "",
                    new lelCommonRequestCallback<NewFlipCard>() {
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(NewFlipCard list) throws JSONException {
                            // A null body leaves the previous groups and board untouched.
                            if (list == null) return;

                            if (flipTotalList.size() != 0) {
                                flipTotalList.clear();
                            }

                            // Only entries 0, 1 and 2 of the template list are read; later entries
                            // are ignored and entries with a null outList are skipped, so
                            // flipTotalList holds 0 to 3 groups. Example: four entries where entry
                            // 1 has no outList give two groups, from entries 0 and 2.
                            for (int i = 0; i < list.getTemplateOut().getList().size(); i++) {
                                if (i == 0) {
                                    if (list.getTemplateOut().getList().get(0).getOutList() != null) {
                                        flipTotalList.add(list.getTemplateOut().getList().get(0).getOutList());
                                    }
                                } else if (i == 1) {
                                    if (list.getTemplateOut().getList().get(1).getOutList() != null) {
                                        flipTotalList.add(list.getTemplateOut().getList().get(1).getOutList());
                                    }
                                } else if (i == 2) {
                                    if (list.getTemplateOut().getList().get(2).getOutList() != null) {
                                        flipTotalList.add(list.getTemplateOut().getList().get(2).getOutList());
                                    }
                                }
                            }

                            if (list.getTemplateOut().getOsSeriesPictureList().size() > 0) {
                                cardBgList.addAll(list.getTemplateOut().getOsSeriesPictureList());
                            }

                            // Each successful load restarts at the first group; an empty
                            // flipTotalList leaves flipItemList empty, and
                            // showGameFlipsInformation then shows the data error toast.
                            indexFlip = 0;
                            ChoiceFlipItemList(indexFlip);
                            showGameFlipsInformation();
                        }

                        @Override
                        public void onFailures(Exception e) {
                            // Network failures show a fixed timeout text and server errors show
                            // the server's message; ShowErrorInformation builds the dialog in both
                            // cases.
                            ShowErrorInformation("请求超时");
                        }

                        @Override
                        public void onError(String msg) {
                            ShowErrorInformation(msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 错误提示
     *
     * @param errorMsg
     */
    private void ShowErrorInformation(String errorMsg) {
        // Confirm tears down and closes the activity; the other button only dismisses, leaving the
        // screen open with whatever board it had.
        dialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, errorMsg, new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    onDestroyUi();
                    finish();
                }
            }
        });
        dialogText.show();
    }

    /**
     * 初始化
     */
    private void showGameFlipsInformation() {
        // Resets per-group state before building the board: no card is open, taps are unblocked,
        // and isFirstUplaod re-arms the end-of-group trigger.
        countItem = 0;
        preFlipItem = null;
        preFlipItemPositin = -1;
        preViewHepler = null;
        isRepeatClick = false;
        isFirstUplaod = true;
        // Old helpers are recycled and their views removed so a replay or the next group does not
        // stack cells on top of the previous ones.
        if (viewList.size() != 0) {
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).recycle();
            }
            viewList.clear();
            rlALLGameFlipItem.removeAllViews();
        }

        if (flipItemRedomList.size() != 0) {
            flipItemRedomList.clear();
        }

        // An empty group stops here with a toast after the old board has been cleared, so the
        // screen is left without cards and the counter text is not updated.
        if (flipItemList == null || flipItemList.size() == 0){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_get_game_data_error));
            return;
        }

        // Shuffling works on a copy so flipItemList keeps the server order; the shared Random
        // drives both the shuffle and the card back choice.
        flipItemRedomList.addAll(flipItemList);
        Collections.shuffle(flipItemRedomList, random);

        currentCardBg = getRandomCardBg();

        creatViewImage();
        // The counter shows the 1-based group over the group count, e.g. indexFlip 1 with 3 groups
        // gives "2/3".
        tvGameFlipNumb.setText((indexFlip + 1) + "/" + flipTotalList.size());
    }

    /**
     * 随机背景
     *
     * @return
     */
    private String getRandomCardBg() {
        // Returns the image URL of one card back: index 0 when there is a single entry, a uniform
        // random index otherwise, and an empty string when the list is empty.
        int choiceBg = 0;
        if (cardBgList.size() > 0) {
            if (cardBgList.size() == 1) {
                choiceBg = 0;
            } else {
                choiceBg = random.nextInt(cardBgList.size());
            }
            return cardBgList.get(choiceBg).getImgUrl();
        }
        return "";
    }

    /**
     * 设置view背景
     */
    private void creatViewImage() {
        // Lays out the shuffled cards as absolutely positioned cells in rlALLGameFlipItem, then
        // wires their clicks. Rows and columns are worked out for 6, 8 and 12 cards: 6 gives two
        // rows of three, 8 two rows of four, 12 three rows of four.
        int size = flipItemRedomList.size();
        for (int i = 0; i < size; i++) {
            NewFlipCardItem item = flipItemRedomList.get(i);
            // Null entries are skipped and get no cell.
            if (item == null) {
                continue;
            }

            // Dimensions are re-read on every iteration; the default cell is a 122 dp square with
            // 15 dp side margins and a 10 dp top margin.
            int width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_122);  //宽高
            int leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);  //左边距
            int rightMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);  //右边距
            int topMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_10);  //顶边距

            // More than 8 cards, as in the 12-card case, shrink cells to 90 dp with an 8 dp top
            // margin.
            if (flipItemRedomList.size() > 8) {
                width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
                rightMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
                leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
                topMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_8);
            }
            int row = 0, column;

            /*1920*1080  1.77   1080*2160  2.0*/
            boolean isShortHeight = (float) WindowUtil.getRealWindowWidth(this) / WindowUtil.getRealWindowHeight(this) < 1.5f ? true : false;
            // Screens whose width-to-height ratio is below 1.5 switch to 5 dp side margins; e.g.
            // 1024x768 gives about 1.33 and uses the narrow margins.
            if (isShortHeight) {
                rightMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
                leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
            }

            // Row selection: with 6 cards indices 3 to 5 go to row 1; with 8 cards indices 4 to 7;
            // with 12 cards indices 4 to 7 go to row 1 and 8 to 11 to row 2. Every other index
            // stays in row 0.
            boolean widthSix = i > 2 && size == 6;
            boolean widthEight = i > 3 && size == 8;
            boolean widthTwelve = i >= 4 && i < 8 && size == 12;
            boolean widthTwelvePlus = size == 12 && i >= 8;

            if (widthSix | widthEight | widthTwelve) {
                row = 1;
            } else if (widthTwelvePlus) {
                row = 2;
            }

            // The column wraps at half the card count, or at a third for 12 cards; e.g. with 12
            // cards index 9 gives 9 % 4 = 1, placed in row 2.
            column = i % (size / 2);
            if (size == 12) {
                column = i % (size / 3);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            // The left offset is the left margin plus one cell pitch (width plus both side
            // margins) per column, so column 2 sits at L + 2(W + L + R); the top offset is one
            // cell height plus top margin per row.
            layoutParams.setMargins(leftMargin + (layoutParams.width + leftMargin + rightMargin) * column,
                    (layoutParams.height + topMargin) * row, rightMargin, 0);
            View cellView = LayoutInflater.from(this).inflate(com.cyvalia.common.R.layout.item_flip_no_pic, null);
            cellView.setLayoutParams(layoutParams);
            rlALLGameFlipItem.addView(cellView);
            // Every helper in the group shares the card back image picked in
            // showGameFlipsInformation.
            FlipAudioViewHelper holder = new FlipAudioViewHelper(cellView, currentCardBg, this);
            holder.setData(flipItemRedomList.get(i));
            // The smaller cells of a 12-card board get text size 15 instead of 25.
            if (size == 12) {
                holder.setTextSize(15);
            } else {
                holder.setTextSize(25);
            }
            viewList.add(holder);
        }
        setListener();
    }

    private void setListener() {
        for (int i = 0; i < viewList.size(); i++) {
            final int index = i;
            FlipAudioViewHelper oldHepler = viewList.get(i);
            oldHepler.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while an animation or pair check is running, taps on removed
                    // cards, and a second tap on the card already open; only then is the lock
                    // taken and the card flipped face up with mode 0.
                    if (isRepeatClick) {
                        return;
                    }
                    NewFlipCardItem flip = flipItemRedomList.get(index);
                    if (flip != null) {
                        isRepeatClick = true;
                        if (flip.isClear()) {
                            isRepeatClick = false;
                            return;
                        }
                        if (preFlipItem == flip) {
                            isRepeatClick = false;
                            return;
                        }
                        FlipAudioViewHelper oldHepler = viewList.get(index);
                        // The card's content is played before the flip starts; the flip uses the
                        // same helper as both old and new view, so one cell rotates away and back.
                        oldHepler.play(flip.getContent(), false);
                        FlipAnimatorXViewShow(oldHepler, oldHepler, flip, index, 0);
                    }
                }
            });
        }
    }

    /**
     * 切换到下一组
     */
    private void nextPassGame() {
        // Runs when a group is finished or its time limit passes. If another group exists it is
        // loaded and the board rebuilt; otherwise the read report is sent where it applies and the
        // result panel is shown.
        indexFlip = indexFlip + 1;
        if (indexFlip < flipTotalList.size()) {
            /*取出题库中的其中一组数据*/
            ChoiceFlipItemList(indexFlip);
            showGameFlipsInformation();
        } else {
            /*全部做完，显示结果*/
            if (queryTemplateOut != null) {
                // Both branches make the same report call: when the status is 2, or otherwise for
                // book types 1 and 3.
                if (queryTemplateOut.getStaus() == 2) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                } else if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                }
                ctGameFlipHWTime.stop();
                // Total time is whole seconds since the chronometer base, e.g. 95,400 ms elapsed
                // gives 95.
                totalTime = (int) ((SystemClock.elapsedRealtime() - ctGameFlipHWTime.getBase()) / 1000);  //获取总时间
                // A set result URL is loaded as a GIF with the decoded resource cached on disk;
                // otherwise the bundled sdshou image is used.
                if (TextUtils.isEmpty(urlResultGif)) {
                    Glide.with(GameFlipAudioActivity.this).load(R.mipmap.sdshou).into(ivResultImg);
                } else {
                    Glide.with(GameFlipAudioActivity.this).asGif().load(urlResultGif).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(ivResultImg);
                }
                llGameParentWarResult.setVisibility(View.VISIBLE);
                common.playAudio(soundResult, mediaPlayer, false);
            }
        }

    }

    /**
     * 点击后的卡片处理
     *
     * @param oldHepler
     * @param flip
     * @param mode
     */
    private void ClickCardOperationImage(FlipAudioViewHelper oldHepler, NewFlipCardItem flip, int position, int mode) {
        // Takes the tap lock again for the rest of the flip; the second half's end listener
        // releases it.
        isRepeatClick = true;
        ShowClickAfterUi(oldHepler, flip, position, mode);
    }

    /**
     * 上传数据:类型,学校id,用时
     */
    private void UploadInformation() {

        // Corporation info comes from the StudentUser preferences cache; when it is absent the
        // upload uses an empty guid and the ranking label later reads Region instead of School.
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation",
                context.getSharedPreferences("StudentUser", Context.MODE_PRIVATE));

        String finalGuid;
        if (corporationInfo != null) {
            finalGuid = corporationInfo.getCorporationGuid(); //学校
        } else {
            finalGuid = ""; //区域
        }

        // Recomputes the elapsed seconds from the chronometer base at upload time, overwriting
        // totalTime.
        totalTime = (int) ((SystemClock.elapsedRealtime() - ctGameFlipHWTime.getBase()) / 1000);  //获取总时间

        common.UploadInformation("3", finalGuid, totalTime, new GameCommon.UploadInfoCallBack() {
            @Override
            public void UploadResult(GameBallCompInfo info) {
                // A null result does nothing; otherwise rankings are fetched for the same guid and
                // the completion panel is shown with this record and the best one.
                if (info == null) return;
                common.getGameRank("3", finalGuid, tvCommonCurrentRankingNmb, rvCommonCurrentRanking);
                rlCommonCompleteGameBg.setVisibility(View.VISIBLE);
                showGameRegionInformation(info);
            }

            @Override
            public void UploadErrorResult(String errorMsg) {
                // Errors open a dialog whose confirm button reruns this whole upload.
                ShowErrorDialog(errorMsg);
            }
        });
    }

    /**
     * 数据显示
     */
    private void showGameRegionInformation(GameBallCompInfo compInfos) {
        // The label depends on whether UploadInformation found cached corporation info.
        if (corporationInfo == null) {
            tvCommonCurrentRanking.setText("TOP 5 in Region:");
        } else {
            tvCommonCurrentRanking.setText("TOP 5 in School:");
        }

        if (compInfos.getThisRecord() != null && !TextUtils.isEmpty(compInfos.getThisRecord().getStudentName())) {
            playName = compInfos.getThisRecord().getStudentName();
            tvGameRegionAllRightName.setText(playName);
        }

        // The name is set before this check, so it can appear even when a record is missing; both
        // records must be present for either time to be shown.
        if (compInfos.getThisRecord() == null || compInfos.getBestRecord() == null) return;
        String currentRecord = StringTUtils.TimeToData(compInfos.getThisRecord().getUseTime());
        String bestRecord = StringTUtils.TimeToData(compInfos.getBestRecord().getUseTime());
        if (!TextUtils.isEmpty(currentRecord)) {
            tvGameCurrentRecord.setText(currentRecord);
        }
        if (!TextUtils.isEmpty(bestRecord)) {
            tvGameBestRecord.setText(bestRecord);
        }
    }


    /**
     * 点击后的变化
     *
     * @param mode
     */
    private void ShowClickAfterUi(FlipAudioViewHelper oldHepler, NewFlipCardItem flip, int position, int mode) {
        try {
            // Mode 0 calls showPlayAudioCard and mode 1 showBgCard; any other mode hides the cell
            // and marks the item cleared so the click handler ignores it. Exceptions from the
            // helper are swallowed.
            if (mode == 0) {
                oldHepler.showPlayAudioCard();
            } else if (mode == 1) {
                oldHepler.showBgCard();
            } else {
                oldHepler.gone();
                flip.setClear(true);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 获取每组总的翻转数据
     */
    private void ChoiceFlipItemList(int index) {
        // Clearing flipItemList before each copy empties only this list; the group lists inside
        // flipTotalList stay as they are.
        if (flipItemList.size() != 0) {
            flipItemList.clear();
        }
        // An index past the last group leaves flipItemList empty.
        if (index < flipTotalList.size()) {
            flipItemList.addAll(flipTotalList.get(index));
        }
    }


    /**
     * X轴翻转效果
     */
    public void FlipAnimatorXViewShow(FlipAudioViewHelper oldHepler, FlipAudioViewHelper newHepler
            , NewFlipCardItem flip, int position, int mode) {
        // Two-stage flip around the X axis: the old view turns from 0 to 90 degrees, edge-on, and
        // then the new view turns from -90 to 0, each half taking 350 ms. The mode's state change
        // is applied at the midpoint, while the cell is edge-on, so the swap is not visible.
        final ObjectAnimator oldAnimator = ObjectAnimator.ofFloat(oldHepler.getView(), "rotationX", 0.0F, 90.0F);
        final ObjectAnimator newAnimator = ObjectAnimator.ofFloat(newHepler.getView(), "rotationX", -90.0F, 0.0F);
        oldAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The cell is hidden, and ClickCardOperationImage then applies the mode's state
                // change while the second half runs.
                if (oldHepler == null || oldHepler.getView() == null) return;
                oldHepler.hide();
                newAnimator.setDuration(350).start();
                ClickCardOperationImage(newHepler, flip, position, mode);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        newAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRepeatClick = false;
                // Only a face-up flip (mode 0) goes on to the pair comparison; flip-backs (mode 1)
                // and removals (mode 2) just release the tap lock.
                if (mode == 1 | mode == 2) return;
                CompareFlips(newHepler, flip, position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        oldAnimator.setDuration(350).start();
    }

    /*改变view*/
    public void FlipAnimatorGoneViewShow(FlipAudioViewHelper oldHepler, FlipAudioViewHelper newHepler
            , NewFlipCardItem flip, int position, int mode) {
        // Same two-stage scheme as the X flip but around the Y axis; the old view is set GONE at
        // the midpoint, and mode 2 then hides the helper and marks its item cleared.
        final ObjectAnimator oldAnimator = ObjectAnimator.ofFloat(oldHepler.getView(), "rotationY", 0.0F, 90.0F);
        final ObjectAnimator newAnimator = ObjectAnimator.ofFloat(newHepler.getView(), "rotationY", -90.0F, 0.0F);

        oldAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            //方法 隐藏View，展示View ，并且播放展示View的动画
            @Override
            public void onAnimationEnd(Animator animation) {
                if (oldHepler == null || oldHepler.getView() == null) return;
                oldHepler.getView().setVisibility(View.GONE);
                newAnimator.setDuration(350).start();
                ClickCardOperationImage(newHepler, flip, position, mode);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        newAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRepeatClick = false;
                // taskTime starts two of these animations for a matched pair, so this listener
                // runs twice; the first to see countItem equal to half the card count clears
                // isFirstUplaod and advances. Example: with 8 cards the group ends when the first
                // animation of the fourth matched pair finishes.
                if (!isFirstUplaod) return; //多次点击直接返回
                if (countItem == flipItemRedomList.size() / 2) {
                    isFirstUplaod = false;
                    nextPassGame();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        oldAnimator.setDuration(350).start();
    }

    /**
     * 获取分享图片和学校信息
     */
    private void getCorporationInformationSchool() {
        // The third share option is hidden before the share card is built. Without cached
        // corporation info the card is built from common.CreatSchoolInfomation(); otherwise school
        // details are first fetched by guid.
        llCommonShowshareFb.setVisibility(View.GONE);
        if (corporationInfo == null) {
            common.CreatSchoolInformation((Activity) context, common.CreatSchoolInfomation(), playName,
                    llGameFlipShowPicture, rlCommonShowWechartBg);
            return;
        }
        common.getCorporationInformationSchool(corporationInfo.getCorporationGuid()
                , new GameCommon.GetSchoolInfoCallBack() {
                    @Override
                    public void schoolInfoResult(ShowSchoolInfo infos) {
                        // A null school result shows a share error toast instead of building the
                        // card.
                        if (infos == null) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
                            return;
                        }
                        common.CreatSchoolInformation((Activity) context, infos, playName, llGameFlipShowPicture, rlCommonShowWechartBg);
                    }

                    @Override
                    public void schoolInfoErrorResult(String errorMsg) {
                        StringTUtils.requestBackLogShow(context, errorMsg);
                    }
                });
    }


    /**
     * 错误提示
     *
     * @param errorMsg
     */
    private void ShowErrorDialog(String errorMsg) {
        // Unlike ShowErrorInformation, confirm reruns the upload while the other button tears down
        // and finishes; the positive button carries the recommit label.
        commomDialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, errorMsg, new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    UploadInformation();
                } else {
                    onDestroyUi();
                    finish();
                }
            }
        });
        commomDialogText.setPositiveButton(getString(com.cyvalia.common.R.string.recommit));
        commomDialogText.show();
    }

    @Override
    public void onClick(View view) {
        // The back arrow releases players, cells and timer before finishing.
        if (view.getId() == R.id.ivGameflipBack) {
            onDestroyUi();
            finish();
        }

    }

    /**
     * 比较
     */
    private void CompareFlips(FlipAudioViewHelper newHelper, NewFlipCardItem flip, int position) {
        // The first face-up card of a pair is only remembered. For the second, matching option ids
        // count a pair and schedule removal (mode 2), while a mismatch schedules both cards to
        // flip back (mode 1); taps stay blocked until taskTime's animations end.
        if (preFlipItem == null) {
            preFlipItem = flip;
            preFlipItemPositin = position;
            preViewHepler = newHelper;
        } else {
            // Covers the same item reaching here twice; the click handler already rejects a re-tap
            // of the open card.
            if (flip == preFlipItem) {
                return;
            }
            isRepeatClick = true;
            // The comparison runs only for cards whose content is non-empty, and it reads
            // getOptionId on the new card directly.
            if (!TextUtils.isEmpty(flip.getContent())) {
                if (flip.getOptionId().equals(preFlipItem.getOptionId())) {
                    countItem = countItem + 1;
                    //调用timer类的方法
                    taskTime(newHelper, flip, position, 2);
                } else {
                    //调用timer类的方法
                    taskTime(newHelper, flip, position, 1);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the base behaviour; resources are released by onDestroy's call to onDestroyUi.
        super.onBackPressed();
    }

    private void onDestroyUi() {
        // Each player and the timer are released only while non-null and then nulled, so exit
        // handlers can call this before finish and onDestroy can call it again without repeating
        // the work.
        dialogText = null;
        commomDialogText = null;
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (flipBackMediaPlay != null){
            if (flipBackMediaPlay.isPlaying()){
                flipBackMediaPlay.stop();
            }
            flipBackMediaPlay.release();
            flipBackMediaPlay = null;
        }
        if (viewList.size() != 0) {
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).recycle();
            }
            viewList.clear();
            rlALLGameFlipItem.removeAllViews();
        }

        if (flipItemRedomList.size() != 0) {
            flipItemRedomList.clear();
        }
        // Cancelling the Timer drops any pending pair check, and nulling it makes taskTime return
        // early.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs the teardown again after the explicit exits; its null and size checks make a second
        // pass do nothing.
        super.onDestroy();
        onDestroyUi();
    }


    @Override
    public void initData() {

    }

    private void taskTime(FlipAudioViewHelper newHelper, NewFlipCardItem flip, int position, int mode) {
        // No check is scheduled after teardown, since the Timer has been cancelled and nulled.
        if (timer == null) {
            return;
        }
        // Waits 1300 ms so both face-up cards stay visible, then moves to the UI thread because a
        // TimerTask runs on the Timer's background thread and views and animators belong to the
        // main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //切换到主线程执行动画
                GameFlipAudioActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new card and the stored first card both animate with the same mode;
                        // the pre* fields are cleared only after both animations start, because
                        // the second call reads them.
                        if (mode == 1) {
                            common.playAudio(soundWrong, mediaPlayer, false);
                            FlipAnimatorXViewShow(newHelper, newHelper, flip, position, 1);
                            FlipAnimatorXViewShow(preViewHepler, preViewHepler, preFlipItem, preFlipItemPositin, 1);
                        } else {
                            common.playAudio(soundCorrect, mediaPlayer, false);
                            FlipAnimatorGoneViewShow(newHelper, newHelper, flip, position, 2);
                            FlipAnimatorGoneViewShow(preViewHepler, preViewHepler, preFlipItem, preFlipItemPositin, 2);
                        }
                        preFlipItem = null;
                        preFlipItemPositin = -1;
                        preViewHepler = null;
                    }
                });
                // Cancels only this TimerTask, leaving the shared Timer usable for the next pair.
                cancel();
            }
        }, 1300);
    }
}
