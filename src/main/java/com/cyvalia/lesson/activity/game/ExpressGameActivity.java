/*
 * A two-bin sorting game. Each round comes from the QueryTemplateOut in the intent and shows a
 * left and a right panel of empty slots, plus a shuffled middle pool holding every item of both
 * sides. Tapping a pool item starts a plain-text drag. A drop is accepted only if the text is in
 * that side's source list and a slot is still free. The filled slot shows the item, and the pool
 * is rebuilt without it. When the pool is empty, both panels slide apart, and the end of the right
 * panel's animation either loads the next round or shows the timed result. A Lottie start overlay
 * holds back the first round's audio and the chronometer, using isFirst.
 */
package com.cyvalia.lesson.activity.game;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.stetho.common.LogUtil;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExpressGameActivity extends BaseActivity {
    ImageView ivExpressBack;
    TextView tvExpressTitle;
    LinearLayout llExpressNotId;
    ImageView ivCarLeft;
    TextView tvLeftTitle;
    RecyclerView rvLeftContent;
    RelativeLayout rlLeft;
    ImageView ivCarRight;
    TextView tvRightTitle;
    RecyclerView rvRightContent;
    RelativeLayout rlRight;
    RecyclerView rvMidContent;
    TextView tvExpressNumber;
    Chronometer cmtExpressTime;
    LinearLayout llExpressTimeNotId;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    RelativeLayout rlLeftContent;
    RelativeLayout rlRightContent;
    private CarAdapter carLeftAdapter, carRightAdapter, midAdapter;
    /**
     * Outcome of the current drag, shared by every listener: set on an accepted drop, cleared on
     * start or rejection, read on ACTION_DRAG_ENDED to keep the dragged item hidden or show it
     * again.
     */
    private boolean isRight = false;
    private QueryTemplateOut queryTemplateOut;
    private TemplateOutList outItem;
    private ClipData data;
    private List<TemplateOutList> outList;
    private List<String> lefts;
    private List<String> rights;
    private List<String> middleList;
    /**
     * Position in outList of the round on screen, starting at 0.
     */
    private int index;
    /**
     * True while the start overlay plays. setGameData then skips the round audio, and the overlay
     * listener plays it once the animation finishes.
     */
    private boolean isFirst;
    private List<String> rightList;
    private List<String> leftList;
    private ClipData.Item itemClip;
    /**
     * Next free slot in the left panel, filled from 0 upward. indexRight does the same for the
     * right panel; both reset each round.
     */
    private int indexLeft = 0;
    private int indexRight = 0;
    /**
     * Pool view being dragged. It is hidden when the drag starts and shown again unless the drop
     * was accepted.
     */
    private View dragIv;
    private boolean isCannotClick;
    private Context context;
    /**
     * Adapter position of the pool item last touched, so an accepted drop removes that entry from
     * middleList.
     */
    private int midPosition;
    private AudioPlayBackground playBackground;
    private AudioPlayCommon playCommon;
    private static final int PROGRESS_CIRCLE = 0x000;
    /**
     * Runs on the main looper and re-posts itself every 100 ms while playCommon is playing. It
     * scales the position to a percentage, for example 3000 of 12000 ms gives 25. Started when
     * playback is prepared and cleared when it completes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_CIRCLE:
                    // Returning without re-posting ends the polling loop once playback has
                    // stopped.
                    if (!playCommon.isMediaPlaying())
                        return;
                    int mediaCurrentTime = playCommon.getMediaCurrentTime();
                    int mediaDurationTime = playCommon.getMediaDurationTime();
                    mediaCurrentTime = (mediaCurrentTime * 100) / mediaDurationTime;
                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);

                    break;
            }

        }

    };


    @Override
    protected void onDestroy() {
        // Releases both audio players and pending handler messages before the base class tears the
        // activity down.
        onDestroyUI();
        super.onDestroy();

    }

    @Override
    public int onBindLayout() {
        return R.layout.activity_express_game;
    }

    @Override
    public void initView() {
        // Kept for the audio players, dialogs and the Glide loads inside CarAdapter.
        context = this;
        ivExpressBack = (ImageView) findViewById(R.id.ivExpressBack);
        tvExpressTitle = (TextView) findViewById(R.id.tvExpressTitle);
        llExpressNotId = (LinearLayout) findViewById(R.id.llExpressNotId);
        ivCarLeft = (ImageView) findViewById(R.id.ivCarLeft);
        tvLeftTitle = (TextView) findViewById(R.id.tvLeftTitle);
        rvLeftContent = (RecyclerView) findViewById(R.id.rvLeftContent);
        rlLeft = (RelativeLayout) findViewById(R.id.rlLeft);
        ivCarRight = (ImageView) findViewById(R.id.ivCarRight);
        tvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
        rvRightContent = (RecyclerView) findViewById(R.id.rvRightContent);
        rlRight = (RelativeLayout) findViewById(R.id.rlRight);
        rvMidContent = (RecyclerView) findViewById(R.id.rvMidContent);
        tvExpressNumber = (TextView) findViewById(R.id.tvExpressNumber);
        cmtExpressTime = (Chronometer) findViewById(R.id.cmtExpressTime);
        llExpressTimeNotId = (LinearLayout) findViewById(R.id.llExpressTimeNotId);
        tvGameOnLResultScore = (TextView) findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = (TextView) findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = (TextView) findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = (LinearLayout) findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = (LottieAnimationView) findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = (LinearLayout) findViewById(R.id.llGameStarCommon);
        rlLeftContent = (RelativeLayout) findViewById(R.id.rlLeftContent);
        rlRightContent = (RelativeLayout) findViewById(R.id.rlRightContent);
        playBackground = new AudioPlayBackground(context);
        playCommon = new AudioPlayCommon(context);

        // The whole game comes from the serializable extra "moduleCode". If it is missing, the
        // method returns before any listener or background audio is set up.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null)
            return;
        outList = queryTemplateOut.getList();

        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {

            tvExpressTitle.setText(queryTemplateOut.getQueryTempTitle());
        }

        // With no rounds there is nothing to play, so the method again returns before setLitener.
        if (outList == null || outList.size() == 0)
            return;
        // Starts at round 0 with the overlay pending, so the first setGameData fills the views but
        // keeps the audio for the overlay listener.
        index = 0;
        isFirst = true;
        // The guide video dialog only appears when a guide URL exists and the status is 2. Round
        // data and the start overlay then wait for the dialog's callback; otherwise they start at
        // once.
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            // 游戏指引弹窗
            new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, result) -> {
                setGameData();
                llGameStarCommon.setVisibility(View.VISIBLE);
                lottieGameStarCommon.playAnimation();
            }).show();
        } else {
            setGameData();
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();
        }
        // Attaches the click, audio and overlay listeners. This runs in both branches, so they are
        // in place when the guide dialog's callback starts the overlay.
        setLitener();
        BgAudioKt.addRandomBgAudio(this);
    }


    private void setLitener() {
        // Releases audio before finishing, since the activity can leave without going through
        // onBackPressed.
        ivExpressBack.setOnClickListener(view -> {
            onDestroyUI();
            finish();
        });

        // Quit on the result screen. Audio is released first; for book types 1 and 3, the
        // next-unit dialog is shown before the activity closes.
        tvGameOnLResultQuit.setOnClickListener(view -> {
            onDestroyUI();
            //关闭还是关卡升级弹窗
            if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                new XPopup.Builder(ExpressGameActivity.this)
                        .asCustom(new ToNextUnitDialog(ExpressGameActivity.this
                                , queryTemplateOut.isEndModule()
                                , new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean comfirm) {
                                // Finishes 200 ms after the dialog answers, whatever the confirm
                                // value. The Handler uses the looper of the calling thread, here
                                // the UI thread.
                                new Handler().postDelayed(() -> finish(), 200);
                            }
                        }))
                        .show();

            } else {
                finish();
            }
        });

        // Replays from round 0. Setting isFirst again holds back the audio until the overlay ends,
        // and the overlay listener restarts the chronometer from zero.
        tvGameOnLResultPlayAgain.setOnClickListener(view -> {
            llGameOnLResult.setVisibility(View.GONE);
            index = 0;
            isFirst = true;
            setGameData();
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();

        });

        // Ties the progress polling to the playback life cycle: it is posted when media is
        // prepared and removed when playback completes.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                mHandler.removeMessages(PROGRESS_CIRCLE);//播放停止，移除Message
            }

            @Override
            public void setPlayOnPrepared() {
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });


        // Called on every animation frame. Only the final frame, with fraction exactly 1.0, hides
        // the overlay, releases the hold on audio and starts timing the round.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() == 1.0f) {
                llGameStarCommon.setVisibility(View.GONE);
                lottieGameStarCommon.cancelAnimation();
                isFirst = false;
                // outItem is null when setGameData met a null round entry. In that case neither
                // audio nor timer starts.
                if (outItem == null)
                    return;
                if (!TextUtils.isEmpty(outItem.getAudioUrl()))
                    playCommon.PlayMedia(outItem.getAudioUrl(), false);
                // Resets the chronometer base to now, so the time shown by the result counts from
                // the end of the overlay.
                cmtExpressTime.setBase(SystemClock.elapsedRealtime());
                cmtExpressTime.start();

            }
        });
    }


    /**
     * Moves to the following round. Once index passes the last entry, it instead shows the result
     * screen with the chronometer score and reports progress.
     */
    private void nextPage() {
        ++index;
        if (index < outList.size()) {
            setGameData();

        } else {
            playBackground.PlayAudio("gamecomplete.mp3", true);

            StringTUtils.setGameResult(cmtExpressTime, tvGameOnLResultScore);
            llGameOnLResult.setVisibility(View.VISIBLE);
            // Progress is reported when the status is 2. Otherwise it is reported only for book
            // types 1 or 3.
            if (queryTemplateOut.getStaus() == 2)
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            else if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }
            playBackground.PlayAudio("gamecomplete.mp3", true);


        }
        // Clears the flag for the new round or the result screen.
        isCannotClick = false;
    }


    /**
     * Rebuilds all per-round state from outList[index]. For left ["a","b"] and right ["c"], the
     * pool becomes a shuffled copy of a, b, c, and the panels get ["",""] and [""] as empty slots.
     */
    private void setGameData() {
        rlLeftContent.setVisibility(View.VISIBLE);
        rlRightContent.setVisibility(View.VISIBLE);
        leftList = new ArrayList<>();
        lefts = new ArrayList<>();
        rights = new ArrayList<>();
        rightList = new ArrayList<>();
        middleList = new ArrayList<>();
        indexLeft = 0;
        indexRight = 0;
        leftList.clear();
        rightList.clear();
        middleList.clear();


        // A null round shows a data error and returns, leaving the previous round's adapters on
        // screen.
        outItem = outList.get(index);
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // leftList and rightList are the round's own lists and are only read, by isBelong.
        // middleList is a separate ArrayList, so removing pool entries leaves the source lists
        // intact.
        leftList = outItem.getLeftArr();
        rightList = outItem.getRightArr();
        middleList.addAll(leftList);
        middleList.addAll(rightList);

        tvRightTitle.setText(outItem.getRightTitle());
        tvLeftTitle.setText(outItem.getLeftTitle());

        Collections.shuffle(middleList);

        // One empty string per source item. CarAdapter draws empty strings as invisible views, so
        // the slots keep their space until a drop fills them.
        for (String list : leftList) {
            lefts.add("");
        }
        for (String list : rightList) {
            rights.add("");
        }
        // Passing true for the side panels means setDrag installs no touch listener there; only
        // the pool, built with false, can start drags.
        setLeftAdapter(rvLeftContent, outItem.getDataType(), lefts, true);
        setRightAdapter(rvRightContent, outItem.getDataType(), rights, true);
        setMidAdapter(rvMidContent, outItem.getDataType(), middleList, false);

        // Listeners are replaced each round. They read outItem when the drop happens, so they
        // always use the current round's data type.
        rvLeftContent.setOnDragListener((v, event) -> {
            return getDrag(v, event, outItem.getDataType(), true);
        });
        rvRightContent.setOnDragListener((v, event) -> {
            return getDrag(v, event, outItem.getDataType(), false);
        });

        if (outList.size() != 0) {
            // One-based counter: index 0 of 5 rounds shows "1/5".
            tvExpressNumber.setText(index + 1 + "/" + outList.size());
            // On the first round the overlay listener plays the audio. Later rounds stop any
            // running progress poll and play the new round's audio right away.
            if (isFirst)
                return;
            if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }
            if (!TextUtils.isEmpty(outItem.getAudioUrl()))
                playCommon.PlayMedia(outItem.getAudioUrl(), false);
        } else {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
        }

    }

    /**
     * Type "text" gives a vertical list, and any other type is treated as image URLs in a
     * two-column grid. Both layouts are reversed, so item 0 sits at the bottom and slots fill
     * upward.
     */
    private void setLeftAdapter(RecyclerView rvContent, String type, List<String> list, boolean getDrag) {
        carLeftAdapter = null;
        if (type.equals("text")) {
            carLeftAdapter = new CarAdapter(R.layout.car_text_item, list, "text", getDrag);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setReverseLayout(true);
            rvContent.setLayoutManager(layoutManager);
        } else {
            carLeftAdapter = new CarAdapter(R.layout.car_img_item, list, "image", getDrag);
            GridLayoutManager cityLayoutManager = new GridLayoutManager(this, 2);
            cityLayoutManager.setReverseLayout(true);
            rvContent.setLayoutManager(cityLayoutManager);
        }
        rvContent.setAdapter(carLeftAdapter);
    }

    /**
     * Same layout rules as the left panel, storing the adapter in carRightAdapter for drops on the
     * right.
     */
    private void setRightAdapter(RecyclerView rvContent, String type, List<String> list, boolean getDrag) {
        carRightAdapter = null;
        if (type.equals("text")) {
            carRightAdapter = new CarAdapter(R.layout.car_text_item, list, "text", getDrag);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setReverseLayout(true);
            rvContent.setLayoutManager(layoutManager);
        } else {
            carRightAdapter = new CarAdapter(R.layout.car_img_item, list, "image", getDrag);
            GridLayoutManager cityLayoutManager = new GridLayoutManager(this, 2);
            cityLayoutManager.setReverseLayout(true);
            rvContent.setLayoutManager(cityLayoutManager);
        }
        rvContent.setAdapter(carRightAdapter);
    }

    /**
     * Recreated after every accepted drop from the shrunken middleList, so item positions always
     * match middleList indexes. The listener records the touched position and starts a drag
     * carrying that item's text.
     */
    private void setMidAdapter(RecyclerView rvContent, String type, List<String> list, boolean getDrag) {
        midAdapter = null;
        if (type.equals("text")) {
            midAdapter = new CarAdapter(R.layout.car_text_item, list, "text", getDrag);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setReverseLayout(true);
            rvContent.setLayoutManager(layoutManager);
        } else {
            midAdapter = new CarAdapter(R.layout.car_img_item, list, "image", getDrag);
            GridLayoutManager cityLayoutManager = new GridLayoutManager(this, 2);
            cityLayoutManager.setReverseLayout(true);
            rvContent.setLayoutManager(cityLayoutManager);
        }
        rvContent.setAdapter(midAdapter);
        midAdapter.setHomeGridItemOnClickListener((position, view) -> {
            midPosition = position;
            String s = middleList.get(position);
            startDrag(view, s);

        });
    }


    /**
     * Handles drag events for one side panel; isLeft picks the side. The return value from
     * ACTION_DRAG_STARTED decides whether this view keeps getting events for the drag, so only
     * plain-text clips are taken up.
     */
    private boolean getDrag(View v, DragEvent event
            , String dataType, boolean isLeft) {
        boolean dragegistion;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Each new drag starts as not accepted, so a drop outside both panels leaves
                // isRight false and the item shows again on ACTION_DRAG_ENDED.
                isRight = false;

                LogUtil.e("TAG", "拖拽开始");
                // 可以根据 ClipDescription 来判定是否允许接收
                dragegistion = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // 被拖拽View进入目标区域
                LogUtil.e("TAG", "被拖拽View进入目标区域");
                dragegistion = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // 在目标区域中移动
                dragegistion = true;
                break;

            case DragEvent.ACTION_DROP:
                // 区域接收到拖拽数据
                if (event.getX() > 0 && event.getY() > 0) {
                     itemClip = event.getClipData().getItemAt(0);
                    String content = itemClip.getText().toString();
                    boolean belong = isBelong(isLeft, content);
                    // The text must belong to this side and a slot must be free. For example, with
                    // 2 left slots and indexLeft at 2, a correct item is still rejected. Matching
                    // is by string equality, so text present in both lists is accepted on either
                    // side.
                    if (belong && (isLeft ?  indexLeft < lefts.size() : indexRight < rights.size())) {
                        if (isLeft) {
                            carLeftAdapter.setData(indexLeft, content);
                            indexLeft++;
                        } else {
                            carRightAdapter.setData(indexRight, content);
                            indexRight++;
                        }
                        isRight = true;
                        // Removes by index (the int overload), which drops the entry that was
                        // touched even if another entry has the same text.
                        middleList.remove(midPosition);
                        setMidAdapter(rvMidContent, outItem.getDataType(), middleList, false);
                        // An empty pool ends the round. width is the right panel's left offset in
                        // its parent; with 600 px, the left panel slides to -600 and the right to
                        // +600.
                        if (middleList.size() == 0) {
                            int width = rlRightContent.getLeft();
                            startCar(rlLeftContent, -width, false);
                            startCar(rlRightContent, width, true);
                        }
                    } else {
                        // Rejected drop: the dragged pool view is shown again and the drag is
                        // marked as failed.
                        dragIv.setVisibility(View.VISIBLE);
                        isRight = false;

                    }

                } else {

                    dragIv.setVisibility(View.VISIBLE);

                    isRight = false;

                }

                dragegistion = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // 被拖拽View离开目标区域
                LogUtil.e("TAG", "被拖拽View离开目标区域");
                dragegistion = true;
                break;
            // Both panels receive this event, and both apply the same shared isRight, so the
            // dragged view ends up hidden only after an accepted drop.
            case DragEvent.ACTION_DRAG_ENDED:
                LogUtil.e("TAG", "拖拽完成");
                if (dragIv != null) {
                    if (isRight) {
                        dragIv.setVisibility(View.INVISIBLE);
                    } else {
                        dragIv.setVisibility(View.VISIBLE);
                    }
                }
                dragegistion = false;
                break;
            default:
                dragegistion = false;
                break;
        }
        return dragegistion;
    }

    /**
     * Slides a panel horizontally by width pixels, from 0, over 1500 ms. With fill-after off, the
     * view returns to its place once the animation ends. Only the call with b true continues the
     * game.
     */
    private void startCar(RelativeLayout rlView, int width, boolean b) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, width,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        animation.setDuration(1500);// 设置动画持续时间
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        rlView.setAnimation(animation);
        animation.startNow();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both panels animate, but only the right one, started with b true, advances, so
                // the end of a round runs once.
                if (!b)
                    return;
                // With 3 rounds, index 0 and 1 lead to nextPage. At index 2 the panels are hidden
                // and the results shown here.
                if (index < outList.size() - 1) {
                    nextPage();
                } else {

                    rlLeftContent.setVisibility(View.GONE);
                    rlRightContent.setVisibility(View.GONE);
                    playBackground.PlayAudio("gamecomplete.mp3", true);
                    StringTUtils.setGameResult(cmtExpressTime, tvGameOnLResultScore);
                    llGameOnLResult.setVisibility(View.VISIBLE);
                    if (queryTemplateOut.getStaus() == 2)
                        StringTUtils.ReportReadInformation(queryTemplateOut, context);
                    else if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                        StringTUtils.ReportReadInformation(queryTemplateOut, context);
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Linear scan of the current round's source list for the side, comparing with equals; returns
     * false when nothing matches.
     */
    private boolean isBelong(boolean isLeft, String Content) {
        if (isLeft) {
            for (int k = 0; k < leftList.size(); k++) {
                String s = leftList.get(k);
                if (s.equals(Content)) {
                    return true;
                }
            }
        } else {
            for (int k = 0; k < rightList.size(); k++) {
                String s = rightList.get(k);
                if (s.equals(Content)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides the touched pool view at once and remembers it in dragIv, so the drop and end handlers
     * can keep it hidden or show it again.
     */
    private void startDrag(View view, String string) {
        view.setVisibility(View.INVISIBLE);
        dragIv = view;
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);
        // Drag Data
        itemClip = new ClipData.Item(string);

        // A plain-text MIME type with no label, which is what ACTION_DRAG_STARTED checks for
        // before accepting.
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        data = new ClipData(null, clipDescription, itemClip);

        // Start the drag
        view.startDrag(data, shadow, null, 0);
    }

    /**
     * Shared by all three panels. type chooses text binding or image loading, and getDrag false
     * marks the pool, whose items receive the touch listener set via
     * setHomeGridItemOnClickListener.
     */
    private class CarAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private String type;

        private HomeGridItemOnTouchListener homeGridItemOnTouchListener;

        public void setHomeGridItemOnClickListener(HomeGridItemOnTouchListener homeGridItemOnTouchListener) {
            this.homeGridItemOnTouchListener = homeGridItemOnTouchListener;
        }

        private boolean getDrag;

        public CarAdapter(int layoutid, List<String> list, String type, boolean getDrag) {
            super(layoutid, list);
            this.type = type;
            this.getDrag = getDrag;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // The position is captured at bind time and passed to the touch listener. The pool
            // adapter is rebuilt after each drop, so positions stay in line with middleList.
            int position = helper.getAdapterPosition();

            if (type.equals("text")) {
                TextView tvContent = helper.getView(R.id.tvContent);
                setDrag(tvContent, getDrag, position, type, homeGridItemOnTouchListener);
                // Empty placeholders become INVISIBLE rather than GONE, so unfilled slots still
                // take up their grid or list cell.
                if (TextUtils.isEmpty(item)) {
                    tvContent.setVisibility(View.INVISIBLE);
                } else {
                    tvContent.setText(item);
                    tvContent.setVisibility(View.VISIBLE);
                }
            } else {
                ImageView tvContent = helper.getView(R.id.tvContent);
                // Treats the item as an image URL and caches it on disk, including for empty
                // placeholder strings.
                Glide.with(context)
                        .load(item)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(tvContent);
                setDrag(tvContent, getDrag, position, type, homeGridItemOnTouchListener);
                if (TextUtils.isEmpty(item)) {
                    tvContent.setVisibility(View.INVISIBLE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Callback from a pool item's touch, giving its adapter position and view.
     */
    public interface HomeGridItemOnTouchListener {
        void homeGridItemOnTouchListener(int position, View view);
    }

    /**
     * Installs the touch listener only for adapters built with getDrag false. The side panels pass
     * true and never set a listener, so none is attached there.
     */
    private void setDrag(View viewContent, boolean getDrag, int position, String type, HomeGridItemOnTouchListener homeGridItemOnTouchListener) {
        if (!getDrag) {

            // Fires on ACTION_DOWN and returns false, so the touch is not consumed by this
            // listener.
            viewContent.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    homeGridItemOnTouchListener.homeGridItemOnTouchListener(position, view);
                }
                return false;
            });


        }
    }

    @Override
    public void onBackPressed() {
        // The base call closes the activity first, then audio and handler messages are released.
        super.onBackPressed();
        onDestroyUI();
    }

    /**
     * Stops both audio players. All pending handler messages are removed, but only when a progress
     * poll is queued.
     */
    private void onDestroyUI() {
        playCommon.DestroyUtils();
        playBackground.DeleteMediaPlayer();
        if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
