/*
 * Runs a tap-in-order colouring game from a downloaded zip bundle. The zip's JSON is parsed into a
 * list of rounds, and the round's black background image is decoded and scaled to fit the image
 * view. Transparent tap regions are then laid over it, one per tiny image. Only the region flagged
 * clickable advances the game: tapping it swaps in that region's image, passes the flag to the
 * next region and plays its audio prompt. The last region opens the result panel. A main-looper
 * handler polls the audio player every 100 ms to drive the round progress ring.
 */
package com.cyvalia.lesson.activity.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONArray;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.online.MagicDiscRes;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ZipPathInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;

import java.io.File;
import java.util.List;

public class MagicDiscolorationActivity extends BaseLoadingActivity {

    ImageView ivMagicDiscBack;
    TextView tvMagicDiscTitle;
    XCRoundProgressBar xcpMagicDiscPro;
    RelativeLayout rlMagicDiscLisenter;
    ImageView ivMagicDiscImage;
    RelativeLayout rlMagicDiscImgBg;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;

    private Context context;
    private QueryTemplateOut queryTemplateOut;
    private String TAG = "MagicDiscolorationActivity_TAG";

    /**
     * Rounds parsed from the zip JSON; stays null when the JSON is empty, and setGameDataInfo then
     * returns without building anything.
     */
    private List<MagicDiscRes> magicDiscRes;
    /**
     * Shared by every decode in this activity; ARGB_4444 uses half the memory of ARGB_8888 at the
     * cost of colour depth.
     */
    private BitmapFactory.Options options;
    /**
     * Directory taken from the zip info; image and audio names are joined to it with "/".
     */
    private String filePath;
    /**
     * Black background of the current round, kept so PlayAgainGame can restore it after the
     * coloured images replaced it.
     */
    private Bitmap bitmap;
    private int index;
    /**
     * Current round; the order of its tiny images is the order the player must tap them in.
     */
    private MagicDiscRes resItem;
    /**
     * Region currently expected; its audio is replayed by the listen button, after a wrong tap and
     * when the star animation ends.
     */
    private MagicDiscRes.MagicDiscMedia mediaItem;
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playClick;


    /**
     * Measured view size, read once after the first layout pass; zero before that.
     */
    private int ivWith;
    private int ivHeight;
    /**
     * True until the first global layout, because the image view has no size yet and the regions
     * cannot be scaled until it does.
     */
    private boolean isFirstInto;
    /**
     * Bitmap pixel size (imgW, imgH) and its size after scaling to fit the view (imgWR, imgHR).
     */
    private int imgW;
    private int imgH;
    private int imgWR;
    private int imgHR;

    @Override
    public int onBindLayout() {
        return com.cyvalia.lesson.R.layout.activity_magic_discoloration;
    }

    @Override
    public void initView() {
        context = this;
        ivMagicDiscBack = (ImageView) findViewById(com.cyvalia.lesson.R.id.ivMagicDiscBack);
        tvMagicDiscTitle = (TextView) findViewById(com.cyvalia.lesson.R.id.tvMagicDiscTitle);
        xcpMagicDiscPro = (XCRoundProgressBar) findViewById(com.cyvalia.lesson.R.id.xcpMagicDiscPro);
        rlMagicDiscLisenter = (RelativeLayout) findViewById(com.cyvalia.lesson.R.id.rlMagicDiscLisenter);
        ivMagicDiscImage = (ImageView) findViewById(com.cyvalia.lesson.R.id.ivMagicDiscImage);
        rlMagicDiscImgBg = (RelativeLayout) findViewById(com.cyvalia.lesson.R.id.rlMagicDiscImgBg);
        tvGameOnLResultScore = (TextView) findViewById(com.cyvalia.lesson.R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = (TextView) findViewById(com.cyvalia.lesson.R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = (TextView) findViewById(com.cyvalia.lesson.R.id.tvGameOnLResultQuit);
        llGameOnLResult = (LinearLayout) findViewById(com.cyvalia.lesson.R.id.llGameOnLResult);
        lottieGameStarCommon = (LottieAnimationView) findViewById(com.cyvalia.lesson.R.id.lottieGameStarCommon);
        llGameStarCommon = (LinearLayout) findViewById(com.cyvalia.lesson.R.id.llGameStarCommon);
        // Supplies the zip path, guide video URL and status used below.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        playCommon = new AudioPlayCommon(context);
        playClick = new AudioPlayBackground(context);
        isFirstInto = true;
        // May call finish() on a bad bundle, but initView still goes on to setListener.
        getZipInformation(queryTemplateOut.getDownLoadPtah());
        setListener();

    }

    private void setListener() {
        // Audio and pending progress messages are released before finishing so polling stops at
        // once.
        ivMagicDiscBack.setOnClickListener(v -> {
            onDestoryUi();
            finish();
        });
        tvGameOnLResultQuit.setOnClickListener(v -> {
            onDestoryUi();
            finish();
        });
        tvGameOnLResultPlayAgain.setOnClickListener(v -> {
            llGameOnLResult.setVisibility(View.GONE);
            PlayAgainGame();
        });
        // When the star animation reaches its end, the overlay hides and the expected region's
        // prompt plays; this is how each game's first prompt starts.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() == 1) {
                llGameStarCommon.setVisibility(View.GONE);
                if (lottieGameStarCommon.isAnimating()) {
                    lottieGameStarCommon.cancelAnimation();
                }
                if (mediaItem == null) {
                    return;
                }
                //正常播放
                playCommon.PlayMedia(filePath + "/" + mediaItem.getAudio(), false);
            }
        });
        //播放音频
        rlMagicDiscLisenter.setOnClickListener(v -> {
            // Nothing plays until initRectView has picked the first region.
            if (mediaItem != null) {
                playCommon.PlayMedia(filePath + "/" + mediaItem.getAudio(), false);
            }
        });
        // On prepare the ring resets and any pending poll is removed before one is sent, so only
        // one polling chain runs; on completion the ring resets and polling stops.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                xcpMagicDiscPro.setProgress(0);
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }

            @Override
            public void setPlayOnPrepared() {
                xcpMagicDiscPro.setProgress(0);
                if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                    mHandler.removeMessages(PROGRESS_CIRCLE);
                }
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
    }

    /**
     * Finds the tiny image whose view is the tapped one, by reference. Example with regions A, B,
     * C where A is clickable: tapping B replays A's prompt; tapping A shows A's image, makes B
     * clickable and plays B's prompt; once C is reached and tapped, i equals size - 1 and the game
     * completes.
     */
    private void setClickItem(RelativeLayout rev) {
        rev.setOnClickListener(v -> {
            for (int i = 0; i < resItem.getTinyImages().size(); i++) {
                MagicDiscRes.MagicDiscMedia media = resItem.getTinyImages().get(i);
                if (media.getRev() != rev) {
                    continue;
                }
                if (media.isClick()) {
                    // If decoding fails the shown image stays, but the game still advances.
                    Bitmap decodeFile = BitmapFactory.decodeFile(filePath + "/" + media.getImageName(), options);
                    if (decodeFile != null) {
                        ivMagicDiscImage.setImageBitmap(decodeFile);
                    }
                    media.setClick(false);
                    if (i < resItem.getTinyImages().size() - 1) {
                        resItem.getTinyImages().get(i + 1).setClick(true);
                        mediaItem = resItem.getTinyImages().get(i + 1);
                        playCommon.PlayMedia(filePath + "/" + mediaItem.getAudio(), false);
                    } else {
                        playClick.PlayAudio("gamecomplete.mp3",true);
                        tvGameOnLResultScore.setText("Good Job!");
                        llGameOnLResult.setVisibility(View.VISIBLE);
                        // Status 2 rounds are reported when completed.
                        if (queryTemplateOut.getStaus() == 2) {
                            //上传服务器--做好标记
                            StringTUtils.ReportReadInformation(queryTemplateOut, context);
                        }
                    }
                } else {
                    // Wrong region: repeats the current prompt rather than the tapped one's.
                    playCommon.PlayMedia(filePath + "/" + mediaItem.getAudio(), false);
                }
                // Stops at the first match, since each region view belongs to one tiny image.
                break;
            }
        });
    }

    /**
     * The parameter is the zip location; the field filePath is set to the extracted path returned
     * in the zip info.
     */
    private void getZipInformation(String filePath) {
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;

        index = 0;
        ZipPathInfo zipPathInfo = StringTUtils.OpenZipAndJsonGey(context, filePath);
        // An unreadable bundle has its file deleted, shows an error and closes the screen.
        if (zipPathInfo == null) {
            new File(filePath).delete();
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_local_resource));
            finish();
            return;
        }
        //获取题目信息
        if (!TextUtils.isEmpty(zipPathInfo.getJson())) {
            magicDiscRes = JSONArray.parseArray(zipPathInfo.getJson(), MagicDiscRes.class);
            this.filePath = zipPathInfo.getPath();

        }
        // Called even when the JSON was empty; setGameDataInfo guards the null list.
        setGameDataInfo();
    }

    /**
     * Resets every round so only the first tiny image of each is clickable and restores the black
     * image. Then it restarts the prompt and the star animation. The region views and their
     * listeners from initRectView are reused, not rebuilt.
     */
    private void PlayAgainGame() {
        if (magicDiscRes == null) {
            return;
        }
        for (int i = 0; i < magicDiscRes.size(); i++) {
            List<MagicDiscRes.MagicDiscMedia> magicDiscMediaList = magicDiscRes.get(i).getTinyImages();
            if (magicDiscMediaList == null) {
                continue;
            }
            for (int j = 0; j < magicDiscMediaList.size(); j++) {
                magicDiscMediaList.get(j).setClick(j == 0);
            }
        }

        index = 0;
        resItem = magicDiscRes.get(index);
        if (bitmap != null) {
            ivMagicDiscImage.setImageBitmap(bitmap);
        }
        this.mediaItem = resItem.getTinyImages().get(0);
        if (this.mediaItem == null) {
            return;
        }
        playCommon.PlayMedia(filePath + "/" + mediaItem.getAudio(), false);
        lottieGameStarCommon.playAnimation();
    }

    /**
     * Decodes the round's background; a failed decode closes the screen. The guide video is shown
     * only when a URL exists and status is 2, and its callback starts the star animation whether
     * or not the video completed. Every other case starts the animation directly.
     */
    private void setGameDataInfo() {
        if (magicDiscRes == null || magicDiscRes.size() == 0) {
            return;
        }
        resItem = magicDiscRes.get(index);
        bitmap = BitmapFactory.decodeFile(filePath + "/" + resItem.getBlackBgImage(), options);
        if (bitmap == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_get_local_img));
            finish();
            return;
        }
        if (TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) || queryTemplateOut.getStaus() != 2) {
            //播放动画
            lottieGameStarCommon.playAnimation();

        } else {
            ComDialogPlayGuide comDialogPlayGuide = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, isComplete) -> {
                //动画教程
                lottieGameStarCommon.playAnimation();
            });
            comDialogPlayGuide.show();
        }
        imgW = bitmap.getWidth();
        imgH = bitmap.getHeight();
        ivMagicDiscImage.setImageBitmap(bitmap);
        // On first entry the regions wait for layout; the listener removes itself so it runs once.
        if (isFirstInto) {
            ivMagicDiscImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    isFirstInto = false;
                    ivWith = ivMagicDiscImage.getWidth();
                    ivHeight = ivMagicDiscImage.getHeight();
                    initRectView();
                    ivMagicDiscImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            // Later calls already have the view size and build the regions at once.
            initRectView();
        }
    }

    /**
     * Builds a container of the scaled image size centred in the background layout, so each
     * region's margins are measured from the image's scaled top-left corner. Regions with an empty
     * position get no view and therefore no click listener. The first tiny image becomes the
     * expected one.
     */
    private void initRectView() {
        double rectDo = initContentImg();
        RelativeLayout rlBg = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWR, imgHR);
        LogUtil.e("imgWR, imgHR", imgWR + "--" + imgHR);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBg.setLayoutParams(params);
        rlMagicDiscImgBg.addView(rlBg);
        if (resItem.getTinyImages() == null) {
            return;
        }
        if (resItem.getTinyImages().size() == 0) {
            return;
        }
        mediaItem = resItem.getTinyImages().get(0);
        //构建所有块
        for (int i1 = 0; i1 < resItem.getTinyImages().size(); i1++) {
            MagicDiscRes.MagicDiscMedia media = resItem.getTinyImages().get(i1);
            //默认第一块时可点击
            if (i1 == 0) {
                media.setClick(true);
            }
            String position = media.getPosition();
            if (TextUtils.isEmpty(position)) {
                continue;
            }
            // The returned right and bottom are used as width and height, left and top as margins.
            RectEntity rect = StringTUtils.rectDoo(6, position, rectDo);
            RelativeLayout rlSmallRect = new RelativeLayout(this);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(rect.getRight(), rect.getBottom());
            params1.setMargins(rect.getLeft(), rect.getTop(), 0, 0);
            rlSmallRect.setLayoutParams(params1);
            media.setRev(rlSmallRect);
            rlBg.addView(rlSmallRect);
        }
        //设置Click
        for (int i = 0; i < resItem.getTinyImages().size(); i++) {
            MagicDiscRes.MagicDiscMedia media = resItem.getTinyImages().get(i);
            if (media.getRev() == null) {
                continue;
            }
            setClickItem(media.getRev());
        }

    }

    /**
     * Picks the smaller of the two ratios so the whole image fits. Example: view 1000x600, bitmap
     * 2000x1000 gives 0.5 and 0.6; 0.5 wins, and the scaled size is 1000x500.
     */
    private double initContentImg() {
        double widthRatio = ivWith / (double) imgW;
        double heightRatio = ivHeight / (double) imgH;
        if (widthRatio > heightRatio) {
            widthRatio = heightRatio;
        }
        imgWR = (int) (imgW * widthRatio);
        imgHR = (int) (imgH * widthRatio);
        return widthRatio;
    }

    private final static int PROGRESS_CIRCLE = 0;
    //进度条
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CIRCLE:
                    //获取当前播放进度
                    if (!playCommon.isMediaPlaying()) {
                        return;
                    }
                    // Multiplying before dividing keeps integer math from truncating to 0; e.g.
                    // 1500 of 6000 gives 25.
                    int pro = playCommon.getMediaCurrentTime() * 100 / playCommon.getMediaDurationTime();
                    xcpMagicDiscPro.setProgress(pro);
                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                    break;
            }
        }
    };

    @Override
    public void initData() {

    }

    /**
     * super finishes the activity; audio and handler messages are then released.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onDestoryUi();
    }

    /**
     * Releases both players and drops every pending handler message so no poll touches the ring
     * after teardown.
     */
    private void onDestoryUi() {
        playCommon.DestroyUtils();
        playClick.DeleteMediaPlayer();
        mHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Covers destroy paths that do not pass through the back or quit buttons.
     */
    @Override
    protected void onDestroy() {
        onDestoryUi();
        super.onDestroy();
    }

}
