/*
 * Runs a memory game in which each item becomes an image card and a word card, played over up to
 * three levels. Card data comes either from a server request (GetGameFlipInformation) or from a
 * template passed in the intent (getGameFlipOnLineData). Both fill flipTotalList;
 * ChoiceFlipItemList picks the current level, and showGameFlipsInformation pairs, shuffles and
 * lays out its cards. A click flips a card, CompareFlips checks it against the card already open,
 * and taskTime, 1300 ms later, turns both back or blanks them. When every pair is matched,
 * nextPassGame loads the next level, or ends the game by uploading the time or, for template play,
 * reporting reading and showing a result or star animation.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.game.GameBallCompInfo;
import com.cyvalia.api.entity.game.GameFlip;
import com.cyvalia.api.entity.game.GameFlipList;
import com.cyvalia.api.entity.game.ShowSchoolInfo;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.GameFlipOnLine;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.StatsConfig;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.game.GameCommon;
import com.cyvalia.common.tool.game.ImgTransUtil;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.display.DisplayUtil;
import com.cyvalia.common.util.sp.SharedPrefUtils;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class GameFlipActivity extends BaseLoadingActivity {
    Chronometer ctGameFlipHWTime;
    LinearLayout llCommonShowSaveAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFriend;
    /**
     * Age category used when nothing is cached under "saveAgeCategroy".
     */
    private static final String CATEGORY_= "3-6";
    private Context context;
    // 存放单个的ImageView
    private List<View> viewList;
    ImageView ivGameflipBack;
    ImageView ivGameFlipReset;
    TextView tvGameFlipNumb;
    RelativeLayout rlALLGameFlipItem;
    RecyclerView rvCommonCurrentRanking;
    TextView tvCommonCurrentRankingNmb;
    TextView tvCommonGameRegionPlayBtn;
    TextView tvCommonGameRegionShowBtn;
    TextView tvGameRegionAllRightName;
    TextView tvGameCurrentRecord;
    TextView tvGameBestRecord;
    //完成游戏
    RelativeLayout rlCommonCompleteGameBg;
    TextView tvGameCommonShowWC;
    ImageView ivShowGameClose;
    ImageView ivShowImagCache;
    RelativeLayout rlCommonShowWechartBg;
    LinearLayout llGameFlipShowPicture;
    TextView  tvCommonCurrentRanking;
    /**
     * Levels of the game, at most three lists; indexFlip selects the one being played.
     */
    private List<List<GameFlip>> flipTotalList;
    /**
     * Items of the current level as copied by ChoiceFlipItemList; each item turns into two cards.
     */
    private List<GameFlip> flipItemList;
    /**
     * Shuffled cards of the current level: for each item, a copy with wordTyple 1 (image card) and
     * the item itself with wordTyple 2 (word card).
     */
    private List<GameFlip> flipItemRedomList;
    private Random random;
    /**
     * Matched pairs in the current level; the level is done when this reaches half the size of
     * flipItemRedomList.
     */
    private int countItem;
    /**
     * Card opened first in the current attempt, or null while no card waits for its partner;
     * compared by reference in the click listener and in CompareFlips.
     */
    private  GameFlip preFlipItem;
    private String playName;
    /**
     * Zero-based index of the current level in flipTotalList.
     */
    private int indexFlip;
    private MediaPlayer mediaPlayer;
    /**
     * Input lock: true while a flip animation or a delayed flip-back is under way, so clicks on
     * any card are ignored.
     */
    private boolean isRepeatClick;
    /**
     * One-shot guard so that the two end animations of the final pair call nextPassGame once;
     * showGameFlipsInformation sets it again for each level.
     */
    private boolean isFirstUplaod;
    /**
     * Position and view of preFlipItem, kept so that taskTime can flip that card as well.
     */
    private int preFlipItemPositin;
    private View viewItem;
    private GameCommon common;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    private CorporationInfo corporationInfo;
    private QueryTemplateOut queryTemplateOut;
    private MediaPlayer flipBackMediaPlay;
    //游戏总用时
    private  int totalTime;
    //上传服务器
    private lelCommonRequest commonRequest;
    private  Bitmap creatBitmap;
    /**
     * Runs the delayed flip-back or clearing of a compared pair; onDestroyUi cancels and nulls it,
     * after which taskTime schedules nothing.
     */
    private Timer timer;
    /**
     * Filled from the cached category, with CATEGORY_ as fallback, before each server fetch.
     */
    private  String  categoryId;

    @Override
    public int onBindLayout() {
        return R.layout.activity_game_flip;
    }
    @Override
    public void initData() {

    }
    /**
     * Binds the views and creates the lists, players and timer, then starts the opening star
     * animation. The end of that animation, handled in setClickListener, loads the first level and
     * starts the clock.
     */
    @Override
    public void initView() {
        context=this;
        ivGameflipBack=findViewById(R.id.ivGameflipBack);
        ivGameFlipReset=findViewById(R.id.ivGameFlipReset);
        tvGameFlipNumb=findViewById(R.id.tvGameFlipNumb);
        ctGameFlipHWTime=findViewById(R.id.ctGameFlipHWTime);
        rlALLGameFlipItem=findViewById(R.id.rlALLGameFlipItem);
        rvCommonCurrentRanking=findViewById(R.id.rvCommonCurrentRanking);
        tvCommonCurrentRankingNmb=findViewById(R.id.tvCommonCurrentRankingNmb);
        tvCommonGameRegionPlayBtn=findViewById(R.id.tvCommonGameRegionPlayBtn);
        tvCommonGameRegionShowBtn=findViewById(R.id.tvCommonGameRegionShowBtn);
        tvGameRegionAllRightName=findViewById(R.id.tvGameRegionAllRightName);
        tvGameCurrentRecord=findViewById(R.id.tvGameCurrentRecord);
        tvGameBestRecord=findViewById(R.id.tvGameBestRecord);
        rlCommonCompleteGameBg=findViewById(R.id.rlCommonCompleteGameBg);
        tvGameCommonShowWC=findViewById(R.id.tvGameCommonShowWC);
        ivShowGameClose=findViewById(R.id.ivShowGameClose);
        ivShowImagCache=findViewById(R.id.ivShowImagCache);
        rlCommonShowWechartBg=findViewById(R.id.rlCommonShowWechartBg);
        llGameFlipShowPicture=findViewById(R.id.llGameFlipShowPicture);
        tvCommonCurrentRanking=findViewById(R.id.tvCommonCurrentRanking);
        tvGameOnLResultScore=findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain=findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit=findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult=findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon=findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon=findViewById(R.id.llGameStarCommon);
        llCommonShowshareFriend=findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll=findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb=findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll=findViewById(R.id.llCommonShowSaveAll);
        commonRequest= lelCommonRequest.getInstance();
        common= new GameCommon(context,commonRequest);
        flipItemList = new ArrayList<GameFlip>();
        flipItemRedomList = new ArrayList<GameFlip>();
        viewList = new ArrayList<View>();
        random = new Random();
        mediaPlayer=new MediaPlayer();
        //背景
        flipBackMediaPlay=new MediaPlayer();
        //延时器
        timer=new Timer();
        flipTotalList = new ArrayList<List<GameFlip>>();
        // The template is optional; when present, the game plays its pictures instead of server
        // data and ends by reporting reading instead of uploading a time.
        queryTemplateOut= (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut!=null){
            // With a guide video and status 2, the guide dialog plays first and the star animation
            // starts only when the dialog calls back; in every other case it starts at once.
            if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl())&&queryTemplateOut.getStaus()==2){
                ComDialogPlayGuide comDialogPlayGuide=new ComDialogPlayGuide(context,com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, confirm) -> lottieGameStarCommon.playAnimation());
                comDialogPlayGuide.show();
            }else {
                lottieGameStarCommon.playAnimation();
            }
        }else{
            lottieGameStarCommon.playAnimation();
        }
        setClickListener();
        // Logs one statistics event for opening this screen.
        Map<String, String> map = new HashMap<>();
        map.put("翻翻乐界面", "翻翻乐-游戏-Android");
        StatsConfig.onCountEvent(context, "gamecenter_ffl", map);
        // Releases the players and the timer before leaving, as the other exit paths here also do.
        ivGameflipBack.setOnClickListener(v -> {onDestroyUi();finish();});
    }
    @Override
    protected void onResume() {
        super.onResume();
        common.playAudioBackgound("backgroundflip.mp3",flipBackMediaPlay);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (flipBackMediaPlay!=null){
            if ( flipBackMediaPlay.isPlaying()){
                flipBackMediaPlay.stop();
            }
        }
    }
    @Override
    public boolean addLottieLoading() {
        return true;
    }
    @Override
    public boolean addStarAnimation() {
        return true;
    }
    /**
     * Called once from initView. The Lottie update listener at the end is what actually starts a
     * game after each star animation.
     */
    private void setClickListener(){
        // The click player starts by itself once prepared and stops at the end of the clip.
        mediaPlayer.setOnPreparedListener(mp -> {LogUtil.e("FiveFragLess","onPrepared");mediaPlayer.start();});
        mediaPlayer.setOnCompletionListener(mp -> mediaPlayer.stop());
        ctGameFlipHWTime.setOnChronometerTickListener(chronometer -> {
            // Time cap per level: 3000*1000 ms is 3,000,000 ms, that is 3000 seconds. When
            // reached, the clock restarts, 3000 is added to totalTime and the game moves to the
            // next level as if this one were cleared.
            if (SystemClock.elapsedRealtime()-chronometer.getBase()>=3000*1000){
                chronometer.stop();
                ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
                totalTime+=3000;
                nextPassGame();
            }
        });
        //再次玩游戏
        tvCommonGameRegionPlayBtn.setOnClickListener(v -> {
            rlCommonCompleteGameBg.setVisibility(View.GONE);
            totalTime=0;
            ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
            ctGameFlipHWTime.start();
            // Only server play fetches fresh data here; with a template this button does not
            // rebuild the board.
            if (queryTemplateOut==null){
                GetGameFlipInformation();
            }
        });
        //关闭分享界面
        ivShowGameClose.setOnClickListener(v -> {rlCommonCompleteGameBg.setVisibility(View.GONE);onDestroyUi();finish();});
        // The play and share buttons are hidden while the window's decor view is captured into
        // creatBitmap and are shown again right after; then the share picture is built.
        tvCommonGameRegionShowBtn.setOnClickListener(v -> { tvCommonGameRegionShowBtn.setVisibility(View.GONE);tvCommonGameRegionPlayBtn.setVisibility(View.GONE);
            //获取最新的图片拷贝
            creatBitmap = ImgTransUtil.getViewBitmap(getWindow().getDecorView());
            tvCommonGameRegionShowBtn.setVisibility(View.VISIBLE);tvCommonGameRegionPlayBtn.setVisibility(View.VISIBLE);
            getCorporationInformationSchool();
        });
        tvGameCommonShowWC.setOnClickListener(v -> rlCommonShowWechartBg.setVisibility(View.GONE));
        //朋友圈
        llCommonShowshareFriend.setOnClickListener(v -> common.showInformationToWechart(1,llGameFlipShowPicture,creatBitmap,rlCommonShowWechartBg));
        //微信好友
        llCommonShowshareAll.setOnClickListener(v -> common.showInformationToWechart(2,llGameFlipShowPicture,creatBitmap,rlCommonShowWechartBg));
        //保存图片
        llCommonShowSaveAll.setOnClickListener(v -> common.showInformationToWechart(3,llGameFlipShowPicture,creatBitmap,rlCommonShowWechartBg));
        // Reset restarts the clock and reloads the current source from its first level, dropping
        // all progress.
        ivGameFlipReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalTime=0;
                ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
                ctGameFlipHWTime.start();
                if (queryTemplateOut==null){GetGameFlipInformation();}else{
                   List<TemplateOutList> list=queryTemplateOut.getList();
                   getGameFlipOnLineData(list);
                }
            }
        });
        tvGameOnLResultQuit.setOnClickListener(v -> {onDestroyUi();finish();});
        // Play again on the result panel replays the star animation; its end, in the listener
        // below, reloads the data and restarts the clock.
        tvGameOnLResultPlayAgain.setOnClickListener(v -> {llGameOnLResult.setVisibility(View.GONE);totalTime=0;
            llGameStarCommon.setVisibility(View.VISIBLE);lottieGameStarCommon.playAnimation();});
        lottieGameStarCommon.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction equals 1 only on the final frame, so the data loads once per play
                // of the animation.
                if (animation.getAnimatedFraction() == 1) {
                    llGameStarCommon.setVisibility(View.GONE);
                    if (queryTemplateOut==null){
                    // 获取数据 categoryId 这里做缓存
                            categoryId= SharedPrefUtils.getInstance(context).getString("saveAgeCategroy");
                            // A missing or empty cached value falls back to CATEGORY_.
                            if (TextUtils.isEmpty(categoryId)){
                                categoryId=CATEGORY_;
                            }
                            GetGameFlipInformation();
                    }else{
                        List<TemplateOutList> list=queryTemplateOut.getList();
                        getGameFlipOnLineData(list);
                    }
                    ctGameFlipHWTime.setBase(SystemClock.elapsedRealtime());
                    ctGameFlipHWTime.start();
                }
            }
        });
    }
    /**
     * 获取翻翻乐数据
     */
    private void GetGameFlipInformation() {
        // If building the JSON throws, the stack trace is printed and no request is sent.
        try{
            // Loading shows here and is hidden in onRequsetResultUI.
            showLoading();
            JSONObject paramBaseJson = StringTUtils.OuterParametersToken(context);
            JSONObject paramDateJson = new JSONObject();
            // Request body: dataSize 5 and type 3, plus levelId when the intent asks for the
            // level-based request and a user is known.
            paramDateJson.put("dataSize",5);
            paramDateJson.put("type",3);
            boolean useNewGameRequest = getIntent().getBooleanExtra("useNewGameRequest", false);
            if (useNewGameRequest){
                StudentInfo info = ConfigApplication.instance.getPUserInfo();
                if (info != null) paramDateJson.put("levelId",info.getLevelId());
            }
            paramBaseJson.put("data",paramDateJson);
            // The same flag picks the endpoint: QUERYBYLEVEL or GET_PLAYGAMEINFO.
            commonRequest.upLoadData(paramBaseJson.toString(), useNewGameRequest ? lelConsts.QUERYBYLEVEL : lelConsts.GET_PLAYGAMEINFO,"", new lelCommonRequestCallback<GameFlipList>() {
                @Override
                public void onSuccess(GameFlipList data) throws JSONException {
                    if (data==null){return;}
                    // Null lists are skipped, so flipTotalList can hold fewer than three levels;
                    // for example, only a first and a third list gives two levels.
                    if (flipTotalList.size()!=0){flipTotalList.clear();}
                    if (data.getFirstList()!=null){
                        flipTotalList.add(data.getFirstList());
                    }
                    if (data.getSecondList()!=null){
                        flipTotalList.add(data.getSecondList());
                    }
                    if (data.getThirdList()!=null){
                        flipTotalList.add(data.getThirdList());
                    }
                    // 设置第一步数据
                    indexFlip=0;
                    ChoiceFlipItemList(indexFlip);
                    // 显示数据
                    showGameFlipsInformation();
                }

                @Override
                public void onFailures(Exception exception) {
                    // A failure without a server message shows a timeout text; confirming that
                    // dialog closes the game.
                    ShowErrorInformation("请求超时");
                }

                @Override
                public void onError(String errorMsg) {
                    ShowErrorInformation(errorMsg);
                }

                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }
            });
        }catch (JSONException e){  e.printStackTrace();}}
    /**
     * 获取数据
     *
     */
    private void getGameFlipOnLineData(List<TemplateOutList> list)  {
        // A null or empty template list only shows a toast and leaves the current board as it is.
        if (list==null||list.size()==0){
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (flipTotalList.size()!=0){flipTotalList.clear();}
        for (int i = 0; i < list.size(); i++) {
          // At most the first three template entries become levels; an entry with no picture list
          // is skipped.
          if (i>=3){break;}
            List<GameFlipOnLine> flipONlineList=list.get(i).getFlipPictureOuts();
            if (flipONlineList==null){continue;}
            List<GameFlip> flipList=new ArrayList<>();
            for (int j = 0; j < flipONlineList.size(); j++) {
                GameFlip flip=new GameFlip();
                GameFlipOnLine gameFlipOnLine=flipONlineList.get(j);
                flip.setWorkImageUrl(gameFlipOnLine.getImgUrl());
                flip.setWordEngName(gameFlipOnLine.getWord());
                // The online word fills both name fields, so the word card shows it.
                flip.setWordChnName(gameFlipOnLine.getWord());
                flip.setWorkAudioUrl(gameFlipOnLine.getAudioUrl());
                // wordId takes the word, or the image URL when there is no word; with neither, it
                // stays unset, and CompareFlips can then match only by audio URL.
                if (!TextUtils.isEmpty(gameFlipOnLine.getWord())){ flip.setWordId(gameFlipOnLine.getWord());}else{
                    if (!TextUtils.isEmpty(gameFlipOnLine.getImgUrl())){flip.setWordId(gameFlipOnLine.getImgUrl());}
                }
                flipList.add(flip);
            }
            flipTotalList.add(flipList);
        }
        // Play always restarts at level 0.
        indexFlip=0;
        ChoiceFlipItemList(indexFlip);
        // 显示数据
        showGameFlipsInformation();
    }
    //显示错误信息
    private void ShowErrorInformation(String content) {
        // Any button dismisses the dialog; a positive choice also releases resources and closes
        // the screen.
        CommomDialogText comDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, content, (dialog, pos)-> {
            dialog.dismiss();
            if (pos == true){
                onDestroyUi();
                finish();
            }
        });
        comDialog.show();
    }
    //显示内容
    private void  showGameFlipsInformation(){
        // Per-level state is reset before building, so nothing from an attempt on the previous
        // level carries over.
        countItem=0;
        preFlipItem=null;
        preFlipItemPositin=-1;
        viewItem=null;
        isRepeatClick=false;
        isFirstUplaod=true;
        // Old card views are removed from the board before new ones are added.
        if (viewList.size()!=0){viewList.clear();rlALLGameFlipItem.removeAllViews();}
        if (flipItemRedomList.size()!=0){flipItemRedomList.clear();}
        // An empty level shows a toast and leaves the board empty; the clock and the level label
        // are not touched.
        if (flipItemList==null||flipItemList.size()==0){
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_game_data_error));
            return ;
        }
        // Null items are skipped. Each item yields a fresh copy marked 1 and the item itself
        // marked 2; both carry the same audio URL and wordId, which is how CompareFlips recognises
        // a pair.
        for (GameFlip item:flipItemList){if (item==null){continue;}
             GameFlip flipItemOne;
            flipItemOne=new GameFlip();
            flipItemOne.setWordTyple(1);
            flipItemOne.setId(item.getId());
            flipItemOne.setWordChnName(item.getWordChnName());
            flipItemOne.setWordEngName(item.getWordEngName());
            flipItemOne.setWorkAudioUrl(item.getWorkAudioUrl());
            flipItemOne.setWorkImageUrl(item.getWorkImageUrl());
            flipItemOne.setWordId(item.getWordId());
            flipItemOne.setClear(item.isClear());
            flipItemRedomList.add(flipItemOne);
            item.setWordTyple(2);
            flipItemRedomList.add(item);
        }
        // 生成随机顺序
        int i = 0;
        // Forward Fisher–Yates shuffle: position i swaps with a random p in 0..i. For example, at
        // i=3, p is one of 0..3, and p==3 leaves the card where it is.
        while (i < flipItemRedomList.size()) {
            int p = random.nextInt(i + 1);
            LogUtil.e("GAMEFLIPS","i==="+i+"p==="+p);
            GameFlip gmaeFlip = flipItemRedomList.get(i);
            flipItemRedomList.set(i, flipItemRedomList.get(p));
            flipItemRedomList.set(p, gmaeFlip);
            i++;
        }
        creatViewImage();
        // Level label: on the second of three levels indexFlip is 1, giving "2/3".
        tvGameFlipNumb.setText((indexFlip+1)+"/"+flipTotalList.size());
        
        
    }
    /**
     * 生成 View  思路，两层 view 判断
     */
    private void creatViewImage() {
        // The card count sets the grid: 6 cards make 2 rows of 3, 8 make 2 rows of 4, and 12 make
        // 3 rows of 4; more than 8 cards use the smaller card size and row gap.
        int countSize = flipItemRedomList.size();
        for (int i = 0; i < countSize; i++) {
            final GameFlip flipNewItem = flipItemRedomList.get(i);
            if(flipNewItem==null){continue;}
            int layoutWC,layoutHC,layoutRL,layoutRT,layoutLL;
            //为单个的ImageView 设定一个宽 和 高
            layoutWC= (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_122);
            layoutHC= (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_122);
            layoutLL=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
            layoutRL=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
            layoutRT=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_10);
            if (flipItemRedomList.size()>8){
                layoutWC= (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
                layoutHC= (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
                layoutRL=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
                layoutLL=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
                layoutRT=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_8);
            }
            //屏幕默认增加边距
            float realWidth = (float)WindowUtil.getRealWindowWidth(this);
            float realHeight = (float) WindowUtil.getRealWindowHeight(this);
            float heightW = realWidth/realHeight;
            if (heightW<1.5f){
                layoutLL=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
                layoutRL=(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
            }
            int indexX=0;
            // Row index: with 6 cards, i 3–5 go to row 1; with 8, i 4–7 go to row 1; with 12, i
            // 4–7 go to row 1 and i 8–11 to row 2. Any other count keeps every card on row 0.
            if ( ((i>2&&countSize==6))|((i>3&&countSize==8))|((i>=4&&i<8)&&(countSize==12))){
                indexX=1;
            }else{
                if ((countSize==12)&&(i>=8)){
                    indexX=2;
                }
            }
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(layoutWC,layoutHC);
            // Column index is i modulo the cards per row: countSize/2 for 6 or 8 cards and
            // countSize/3 for 12. For example, with 12 cards and i=9, the card sits on row 2,
            // column 1, so marLeft = LL+(W+LL+RL)*1 and marTop = 2*(H+RT).
            int indexY= i%(countSize/2);
            if (countSize==12){indexY= i%(countSize/3);}
            int marLeft=layoutLL+(layoutWC+layoutLL+layoutRL)*indexY;
            int marTop=indexX*(layoutHC+layoutRT);
            params.setMargins(marLeft,marTop,layoutRL,0);
            // Image cards start face down; Glide loads the picture into ivShowImagCache rather
            // than the card, so it is already in the disk cache when the card is opened.
            if (flipNewItem.getWordTyple()==1){
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(R.mipmap.flip_closetwo);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(params);
                Glide.with(context.getApplicationContext()).load(flipNewItem.getWorkImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivShowImagCache);
                rlALLGameFlipItem.addView(imageView);
                viewList.add(imageView);
            }else{
                // A word card wraps a centred TextView as child 0, which ShowClickAfterUi reads
                // back with getChildAt(0).
                FrameLayout frameLayout=new FrameLayout(context);
                frameLayout.setBackgroundResource(R.mipmap.flip_closetwo);
                frameLayout.setPadding(DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density),
                        DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density),
                        DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density),
                        DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density));;
                frameLayout.setLayoutParams(params);
                FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                frameLayoutParams.gravity= Gravity.CENTER;
                TextView textView=new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(Color.parseColor("#ff7022"));
                textView.setLayoutParams(frameLayoutParams);
                frameLayout.addView(textView);
                rlALLGameFlipItem.addView(frameLayout);
                viewList.add(frameLayout);
            }
        }
        // Listeners are attached only after every view exists, so each index is valid in both
        // lists.
        setListener();
    }
    // 设置事件
    private void setListener() {
        // Each listener captures its index, which works because the views were added in
        // flipItemRedomList order and that list holds no nulls.
        for (int i=0;i<viewList.size();i++){
            final int index=i;
            View view = viewList.get(i);
            view.setOnClickListener(vr->{
                // While locked, clicks do nothing. The lock set here is released either by the end
                // of the flip animation or by one of the two early returns below.
                if (isRepeatClick==true){return;}
                GameFlip flipItem = flipItemRedomList.get(index);
                if (flipItem != null) {
                    isRepeatClick = true;
                    // Cleared cards and the card that is already open do not react.
                    if (flipItem.isClear()==true){
                        isRepeatClick=false;
                        return;
                    }
                    if (preFlipItem==flipItem){
                        isRepeatClick=false;
                        return;
                    }
                    // 第一次点击中才能播放
                    if (preFlipItem==null&&!TextUtils.isEmpty(flipItem.getWorkAudioUrl())){common.playAudio(flipItem.getWorkAudioUrl(),mediaPlayer,true);}
                    // State 0 opens the card; when the flip ends, CompareFlips is called.
                    FlipAnimatorXViewShow(viewList.get(index), viewList.get(index), flipItem, index,0);
                }
            });
        }
    }
    /**
     * 跳转数据 然后加载 转化数据
     */
    private void nextPassGame() {
        // Reached when all pairs of a level are matched or when the level time cap runs out.
        indexFlip=indexFlip+1;
        if (indexFlip<flipTotalList.size()){
            ChoiceFlipItemList(indexFlip);
            showGameFlipsInformation();
        }else{
            // After the last level the clock stops. Without a template the time is uploaded; with
            // one, stageId decides between a plain result and the star flow.
            ctGameFlipHWTime.stop();
            if (queryTemplateOut!=null) {
                if (TextUtils.isEmpty(queryTemplateOut.getStageId())){
                    if (queryTemplateOut.getStaus()==2){
                        StringTUtils.ReportReadInformation(queryTemplateOut,context);
                    }
                    // Reading is also reported for book types 1 and 3, unless status 2 already did.
                    Integer[] moduleCodeArr = {1, 3};
                    List<Integer> moduleCodeList = Arrays.asList(moduleCodeArr);
                    if (queryTemplateOut != null && queryTemplateOut.getStaus() != 2 && moduleCodeList.contains(queryTemplateOut.getBookType())) {
                        StringTUtils.ReportReadInformation(queryTemplateOut, context);
                    }
                    // Seconds since the chronometer base: for example, 95,400 ms elapsed gives 95.
                    totalTime =(int)(( SystemClock.elapsedRealtime()-ctGameFlipHWTime.getBase())/1000);
                    StringTUtils.setGameResult(totalTime,tvGameOnLResultScore);
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    common.playAudio("gamecomplete.mp3",mediaPlayer,false);
                } else {
                    // With a stageId, stars already earned show the result panel without the
                    // play-again button; otherwise the star animation runs, with 0 passed when the
                    // total is 1.
                    if (queryTemplateOut.getStarNum() != 0) {
                        llGameOnLResult.setVisibility(View.VISIBLE);
                        tvGameOnLResultPlayAgain.setVisibility(View.GONE);
                        common.playAudio("gamecomplete.mp3",mediaPlayer,false);
                    } else {
                        if (queryTemplateOut.getTotalStarsNum() == 1) {
                            startPlayStarAnimation(0);
                        } else {
                            startPlayStarAnimation(queryTemplateOut.getTotalStarsNum());
                        }
                    }
                }
            }else{ UploadInformation();}
        }
    }

    // 星星动画结束
    @Override
    public void starAnimationEnd() {
        super.starAnimationEnd();
    }

    //点击后得数据
    private void ClickCardOperationImage(View newView, GameFlip newFlipItem,int state) {
         isRepeatClick=true;
        // 显示对应的图片
        ShowClickAfterUi(newView, newFlipItem,state);
    }
    // 上传数据

    private void UploadInformation() {
        // Reads the school record cached in "StudentUser"; without one, the guid sent is empty.
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", context.getSharedPreferences("StudentUser", Context.MODE_PRIVATE));
        String finalGuid="";
        if (corporationInfo != null) {finalGuid=corporationInfo.getCorporationGuid();}
        final String finalGuid1 = finalGuid;
        totalTime =(int)(( SystemClock.elapsedRealtime()-ctGameFlipHWTime.getBase())/1000);
        // Uploads game type "3" with the guid and the seconds played. A non-null answer queries
        // the ranking and shows the completion panel; a null answer does nothing; an error opens a
        // retry dialog.
        common.UploadInformation("3", finalGuid1,totalTime, new GameCommon.UploadInfoCallBack() {
            @Override
            public void UploadResult(GameBallCompInfo compBack) {
                if (compBack==null){return;}
                // 查询排行
                common.getGameRank("3", finalGuid1,tvCommonCurrentRankingNmb,rvCommonCurrentRanking);
                rlCommonCompleteGameBg.setVisibility(View.VISIBLE);
                showGameRegionInformation(compBack);

            }
            @Override
            public void UploadErrorResult(String errorMsg) {
                ShowErrorDialog(errorMsg);
            }
        });
    }
    //显示排行与成绩
    private void showGameRegionInformation(GameBallCompInfo data) {
        //排名  登录时候得corporationInfo
        if (corporationInfo==null){tvCommonCurrentRanking.setText("TOP 5 in Region:");}else{tvCommonCurrentRanking.setText("TOP 5 in School:");}
        // Name and times are written only when present; an empty formatted time keeps the text
        // already shown.
        if (data.getThisRecord()!=null){
            if (!TextUtils.isEmpty(data.getThisRecord().getStudentName())){ playName=data.getThisRecord().getStudentName();tvGameRegionAllRightName.setText(playName);}
        }
        //时间处理
        if (data.getThisRecord()!=null&&data.getBestRecord()!=null){
            String thisTime= StringTUtils.TimeToData(data.getThisRecord().getUseTime());
            String bestTime= StringTUtils.TimeToData(data.getBestRecord().getUseTime());
            if (!TextUtils.isEmpty(thisTime)){tvGameCurrentRecord.setText(thisTime);}
            if (!TextUtils.isEmpty(bestTime)){tvGameBestRecord.setText(bestTime);}
        }
    }
    //点击后操作ui
    private void ShowClickAfterUi( View newView, GameFlip newFlipItem,int state) {
        // State 0 shows the card's face, 1 turns it back to its closed image, and 2 blanks it and
        // marks the item cleared so that later clicks ignore it.
        try {
            if (newFlipItem.getWordTyple()==1){
               //图片
                ImageView wordImag = (ImageView) newView;
                wordImag.setPadding((int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15),(int)  getResources().getDimension(com.cyvalia.common.R.dimen.dp_15),(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15),(int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15));
               if (state==0){
                   wordImag.setBackgroundResource(R.mipmap.fliptextbg);
                   Glide.with(context.getApplicationContext()).load(newFlipItem.getWorkImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                           .placeholder(R.mipmap.flipzanwei).error(R.mipmap.flipzanwei).into(wordImag);
               }else{
                   if (state==1){
                       // Clearing the Glide request on the view cancels any pending picture load
                       // before the card is closed.
                       Glide.with(this).clear(wordImag);
                       wordImag.setImageResource(com.cyvalia.common.R.drawable.white_bg);
                       Glide.with(context.getApplicationContext()).load("").into(wordImag);
                       wordImag.setBackgroundResource(R.mipmap.flip_closetwo);
                   }else{
                       Glide.with(context.getApplicationContext()).load("").into(wordImag);
                       wordImag.setBackgroundResource(com.cyvalia.common.R.drawable.white_bg);
                       wordImag.setImageResource(com.cyvalia.common.R.drawable.white_bg);
                   newFlipItem.setClear(true);}


               }
            }else{
               FrameLayout frameLayoutItem = (FrameLayout) newView;
                TextView wordText= (TextView) frameLayoutItem.getChildAt(0);
                // Word size: up to 8 letters 20sp, exactly 9 letters 18sp, longer 20sp. A missing
                // word also uses 20sp.
                if (TextUtils.isEmpty(newFlipItem.getWordEngName())||newFlipItem.getWordEngName().length()<=8){wordText.setTextSize(20);}else{
                    if (newFlipItem.getWordEngName().length()==9){wordText.setTextSize(18);}else{wordText.setTextSize(20);}
                }
                if (state==0){
                    frameLayoutItem.setBackgroundResource(R.mipmap.fliptextbg);
                    wordText.setText(newFlipItem.getWordEngName());
                }else{
                    if (state==1){
                        frameLayoutItem.setBackgroundResource(R.mipmap.flip_closetwo);
                        wordText.setText("");
                    }else{
                        frameLayoutItem.setBackgroundResource(com.cyvalia.common.R.drawable.white_bg);
                        wordText.setText("");
                        wordText.setVisibility(View.VISIBLE);
                        newFlipItem.setClear(true);
                    }

                }
            }
        }catch (Exception e){
            // Any exception here is swallowed, and the card stays as it was.
            e.getStackTrace();
        }
    }
    /**
     * 选择本次的数据
     *
     * @param index
     */
    private void ChoiceFlipItemList( int index) {
        // Copies the chosen level into flipItemList. An index past the last group leaves it empty.
        if (flipItemList.size()!=0){flipItemList.clear();;}
        if (index<flipTotalList.size()){flipItemList.addAll(flipTotalList.get(index));}
    }

    /***
     * View翻转
     * @param oldView  当前的View
     * @param newView  需要替换的View
     * @param newFlipItem 存储的数据
     */

    public void FlipAnimatorXViewShow(final View oldView, final View newView,final GameFlip newFlipItem,final int position,final int state) {
        /* 卡片消失动画 */
        ObjectAnimator animatOld = ObjectAnimator.ofFloat(oldView, "rotationX", 0, 90);
        /* 卡片显示动画 */
        ObjectAnimator animatNew = ObjectAnimator.ofFloat(newView, "rotationX", -90, 0);
        // 翻转 1
        animatOld.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // The two halves of the flip run in sequence: the old view turns 0→90° on X and is
                // hidden, the face for state is drawn, and the new view turns -90→0°. Callers pass
                // the same view as both, so it disappears and reappears with its new face.
                if (oldView==null){return;}
                oldView.setVisibility(View.GONE);
                animatNew.setDuration(350).start();
                ClickCardOperationImage(newView,newFlipItem,state);
                newView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {    }
            @Override
            public void onAnimationRepeat(Animator animation) {   }
        });
        //翻转 2
        animatNew.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlocks input. Only state 0, a card opened by a click, goes on to comparison;
                // states 1 and 2 come from taskTime.
                isRepeatClick=false;
                if ((state==1|state==2)==true){return;}
                CompareFlips(newView,newFlipItem,position);
            }
            @Override
            public void onAnimationCancel(Animator animation) {  }
            @Override
            public void onAnimationRepeat(Animator animation) {  }
        });
        // Only the first half is started here; its end listener starts the second half.
        animatOld.setDuration(350).start();
    }
    /***
     * View翻转
     * @param oldView  当前的View
     * @param newView  需要替换的View
     * @param newFlipItem 存储的数据
     */
    public void FlipAnimatorGoneViewShow(final View oldView, final View newView,final GameFlip newFlipItem,final int position,final int state) {
        /* 卡片消失动画 */
        ObjectAnimator animatOld = ObjectAnimator.ofFloat(oldView, "rotationY", 0, 90);
        /* 卡片显示动画 */
        ObjectAnimator animatNew = ObjectAnimator.ofFloat(newView, "rotationY", -90, 0);
        // 翻转 1
        animatOld.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // The same two-step flip on the Y axis, which taskTime uses for matched pairs
                // (state 2).
                if (oldView==null){return;}
                oldView.setVisibility(View.GONE);
                animatNew.setDuration(350).start();
                ClickCardOperationImage(newView,newFlipItem,state);
                newView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {    }
            @Override
            public void onAnimationRepeat(Animator animation) {   }
        });
        //翻转 2  全部配对后进入下一关
        animatNew.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                isRepeatClick=false;
                // Both cards of the final pair end here, and isFirstUplaod lets only the first of
                // them advance. For example, with 6 cards, after the third match countItem is 3,
                // which equals 6/2.
                if (isFirstUplaod==false){return;}
                if (countItem== flipItemRedomList.size()/2){isFirstUplaod=false;
                    nextPassGame();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {  }

            @Override
            public void onAnimationRepeat(Animator animation) {  }
        });
        animatOld.setDuration(350).start();
    }

    /**
     * 获取学校信息数据
     */
    private void getCorporationInformationSchool() {
        // Hides llCommonShowshareFb, then builds the share picture: from a default school record
        // when no school is cached, otherwise from the school fetched by its guid.
        llCommonShowshareFb.setVisibility(View.GONE);
        if (corporationInfo==null){
            common.CreatSchoolInformation((Activity) context,common.CreatSchoolInfomation(),playName,llGameFlipShowPicture,rlCommonShowWechartBg);
            return;
        }
        common.getCorporationInformationSchool(corporationInfo.getCorporationGuid(), new GameCommon.GetSchoolInfoCallBack() {
            @Override
            public void schoolInfoResult(ShowSchoolInfo showSchoolInfo) {
                if(showSchoolInfo == null){
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_share));
                    return;
                }
                common.CreatSchoolInformation((Activity) context,showSchoolInfo,playName,llGameFlipShowPicture,rlCommonShowWechartBg);
            }
            @Override
            public void schoolInfoErrorResult(String errorMsg) {
                StringTUtils.requestBackLogShow(context,errorMsg) ;
            }
        });
    }
    private void ShowErrorDialog(String content) {
        // The positive button, labelled with the recommit text, retries the upload; the other
        // choice releases resources and closes the screen.
        CommomDialogText comDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, content, (dialog, pos)-> {
            dialog.dismiss();
            if (pos == true){
                UploadInformation();
            }else{
                onDestroyUi();
                finish();
            }
        });
        comDialog.setPositiveButton(getString(com.cyvalia.common.R.string.recommit));
        comDialog.show();
    }
    //比较图片
    private void CompareFlips(View newView,GameFlip newFlipItem,int positionItem) {
        // First card of an attempt: keep it with its position and view, and wait. Second card:
        // lock input and compare by audio URL when the new card has one, otherwise by wordId. A
        // match plays the success sound, counts a pair and schedules clearing (2); a mismatch
        // schedules flipping back (1).
        if(preFlipItem==null){preFlipItem=newFlipItem;preFlipItemPositin=positionItem;viewItem=newView;}else{
            if (newFlipItem==preFlipItem){
                return;
            }else{
                isRepeatClick=true;
                if (!TextUtils.isEmpty(newFlipItem.getWorkAudioUrl())){
                    if (newFlipItem.getWorkAudioUrl().equals(preFlipItem.getWorkAudioUrl())){
                        common.playAudio("gameflipsuccess.mp3",mediaPlayer,false);
                        countItem=countItem+1;
                        taskTime(newView,newFlipItem,positionItem,2);
                    }else{
                        taskTime(newView,newFlipItem,positionItem,1);
                    }
                }else{
                    if (!TextUtils.isEmpty(newFlipItem.getWordId())){
                        if (newFlipItem.getWordId().equals(preFlipItem.getWordId())){
                            common.playAudio("gameflipsuccess.mp3",mediaPlayer,false);
                            countItem=countItem+1;
                            taskTime(newView,newFlipItem,positionItem,2);
                        }else{
                            taskTime(newView,newFlipItem,positionItem,1);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Resources are released after the default back handling.
        super.onBackPressed();
        onDestroyUi();
    }
    private void onDestroyUi(){
        // Null checks and nulling each field let this run from several exit paths and again from
        // onDestroy.
        if (mediaPlayer!=null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
        if (flipBackMediaPlay!=null){
            if (flipBackMediaPlay.isPlaying()){
                flipBackMediaPlay.stop();
            }
            flipBackMediaPlay.release();
            flipBackMediaPlay=null;
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    @Override
    protected void onDestroy() {
        onDestroyUi();
        super.onDestroy();
    }
    private   void  taskTime(View newViewItem,GameFlip newFlipItem,int position,int state){
        // Nothing is scheduled once onDestroyUi has nulled the timer.
        if (timer==null){return;}
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so after 1300 ms the flips are posted to the
                // UI thread.
                runOnUiThread(() -> {
                    if (state==1){
                        FlipAnimatorXViewShow(newViewItem, newViewItem, newFlipItem, position,1);
                        // viewItem and preFlipItem are read here before the lines below reset
                        // them, so the reset has to stay after both flips.
                        FlipAnimatorXViewShow(viewItem, viewItem, preFlipItem, position,1);
                    }else{
                        FlipAnimatorGoneViewShow(newViewItem, newViewItem, newFlipItem,position,2);
                        FlipAnimatorGoneViewShow(viewItem, viewItem, preFlipItem, preFlipItemPositin,2);
                    }
                    preFlipItem=null;
                    preFlipItemPositin=-1;
                    viewItem=null;
                });
                // Ends this one-shot task only; the shared timer stays usable for the next pair.
                cancel();
            }
        },1300);


    }
}
