/*
 * Runs one round of a spot-the-difference game from a downloaded lesson package. The zip at the
 * template's download path is opened into a folder and a JSON list of puzzles. The first puzzle's
 * left and right images are shown side by side. Once the left ImageView has been laid out, both
 * images are scaled by the same factor, and a tappable box is laid over each listed difference on
 * both sides. A tap on a box marks it on both images and lowers the remaining count; a tap
 * elsewhere plays an error sound. When no differences remain, a result panel appears that offers
 * replay or quit.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.cyvalia.api.entity.online.PickDiffRes;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ZipPathInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;

import java.io.File;
import java.util.List;

/**
 * Game screen whose layout comes from onBindLayout; the base class is expected to call initView,
 * which does all the setup.
 */
public class PickDifferentActivity extends BaseLoadingActivity {

    ImageView ivPickDifferBack;
    TextView tvPickDifferTitle;
    ImageView ivPickDifferLeft;
    ImageView ivPickDifferRight;
    RelativeLayout rlPickDifferLeft;
    RelativeLayout rlPickDifferRight;
    TextView tvPickDifferTotal;
    TextView tvPickDifferRemain;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    private Context context;
    private QueryTemplateOut queryTemplateOut;
    private AudioPlayBackground playClick;

    /**
     * Position in resList of the puzzle on screen; it is set to 0 and nothing here moves it.
     */
    private int index;
    /**
     * Decodes full bitmaps in ARGB_4444, which stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888, halving memory for the two large images.
     */
    private BitmapFactory.Options options;

    private List<PickDiffRes> resList;
    private String filePath;
    private boolean isFirstInto;
    /**
     * ivWith and ivHeight are the measured size of the left ImageView; imgWR and imgHR are the
     * image size after scaling to fit it.
     */
    private int ivWith, imgWR, imgHR;
    private PickDiffRes.PickDiffPosition positionItem;
    private int hasNum;//剩余数量
    private int totalNum;//总数量
    private PickDiffRes resItem;
    private int imgH;
    private int imgW;
    private int ivHeight;

    @Override
    public int onBindLayout() {
        return R.layout.activity_pick_different;
    }

    @Override
    public void initView() {
        context = this;
        ivPickDifferBack = findViewById(R.id.ivPickDifferBack);
        tvPickDifferTitle = findViewById(R.id.tvPickDifferTitle);
        ivPickDifferLeft = findViewById(R.id.ivPickDifferLeft);
        ivPickDifferRight = findViewById(R.id.ivPickDifferRight);
        rlPickDifferLeft = findViewById(R.id.rlPickDifferLeft);
        rlPickDifferRight = findViewById(R.id.rlPickDifferRight);
        tvPickDifferTotal = findViewById(R.id.tvPickDifferTotal);
        tvPickDifferRemain = findViewById(R.id.tvPickDifferRemain);
        tvGameOnLResultScore = findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = findViewById(R.id.llGameStarCommon);
        // Without the template there is no package path, so the screen stays empty and no
        // listeners are set.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null) return;
        playClick = new AudioPlayBackground(context);
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        isFirstInto = true;
        // A null result means the package could not be read. The zip is deleted so it is not
        // reused, and the screen closes.
        ZipPathInfo zipPathInfo = StringTUtils.OpenZipAndJsonGey(context, queryTemplateOut.getDownLoadPtah());
        if (zipPathInfo == null) {
            //删除本地压缩包
            File fileZip = new File(queryTemplateOut.getDownLoadPtah());
            fileZip.delete();
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_local_resource));
            PickDifferentActivity.this.finish();
            return;
        }
        // With empty JSON, resList stays null and setGameDataInfo returns before showing anything.
        if (!TextUtils.isEmpty(zipPathInfo.getJson())) {
            resList = JSONArray.parseArray(zipPathInfo.getJson(), PickDiffRes.class);
            filePath = zipPathInfo.getPath();
        }
        index = 0;
        setGameDataInfo();
        tvPickDifferTitle.setText(queryTemplateOut.getQueryTempTitle() + "");
        setListener();
    }

    private void setListener() {
        ivPickDifferBack.setOnClickListener(v -> {
            finish();
        });
        // Hides the star overlay once its animation reaches the last frame, so it does not block
        // taps on the images.
        lottieGameStarCommon.addAnimatorUpdateListener((ValueAnimator animation) -> {
            if (animation.getAnimatedFraction() == 1) {
                if (lottieGameStarCommon.isAnimating()) {
                    lottieGameStarCommon.cancelAnimation();
                }
                llGameStarCommon.setVisibility(View.GONE);
            }
        });
        tvGameOnLResultQuit.setOnClickListener(v -> finish());
        // The result panel is hidden before the reset so the boards can be tapped again.
        tvGameOnLResultPlayAgain.setOnClickListener(v -> {
            llGameOnLResult.setVisibility(View.GONE);
            PlayAgainGame();
        });
    }

    /**
     * Uses the smaller of the width and height ratios, so the whole image fits the view with its
     * aspect ratio kept. Example: a 1000x600 view and an 800x600 image give ratios 1.25 and 1.0,
     * so zoom is 1.0 and imgWR x imgHR is 800x600.
     */
    private double initContentImg() {
        double zoomWith = (double) ivWith / imgW;
        double zoomHeight = (double) ivHeight / imgH;
        double zoom = zoomWith > zoomHeight ? zoomHeight : zoomWith;
        imgWR = (int) (zoom * imgW);
        imgHR = (int) (zoom * imgH);
        return zoom;
    }

    @Override
    public void initData() {

    }

    //设置游戏数据
    private void setGameDataInfo() {
        // With no puzzles, the images stay blank and no listeners are set.
        if (resList == null || resList.size() == 0) return;
        resItem = resList.get(index);
        String leftFilePath = filePath + "/" + resItem.getLeftImage();
        String rightFilePath = filePath + "/" + resItem.getRightImage();
        // Both images come from the unpacked folder. If either fails to decode, the round cannot
        // be played, so the screen closes.
        Bitmap imgLBM = BitmapFactory.decodeFile(leftFilePath, options);
        Bitmap imgRBM = BitmapFactory.decodeFile(rightFilePath, options);
        if (imgLBM == null || imgRBM == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_get_local_img));
            finish();
            return;
        }

        // With a guide video and a status of 2, the star animation waits until the guide dialog
        // calls back; otherwise it starts at once.
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            ComDialogPlayGuide guideDialog = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, confirm) -> lottieGameStarCommon.playAnimation());
            guideDialog.show();
        } else {
            lottieGameStarCommon.playAnimation();
        }
        // Only the left bitmap's size is read, so scaling and box placement assume the right image
        // matches it.
        imgW = imgLBM.getWidth();
        imgH = imgLBM.getHeight();
        ivPickDifferLeft.setImageBitmap(imgLBM);
        ivPickDifferRight.setImageBitmap(imgRBM);
        // Before the first layout the ImageView reports a size of 0, so the measurement and box
        // building wait for a global layout pass.
        if (isFirstInto) {
            ViewTreeObserver viewLeft = ivPickDifferLeft.getViewTreeObserver();
            viewLeft.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    isFirstInto = false;
                    ivWith = ivPickDifferLeft.getWidth();
                    ivHeight = ivPickDifferLeft.getHeight();
                    initRectView();
                    // The listener is removed so later layout passes do not build a second set of
                    // boxes.
                    ivPickDifferLeft.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            initRectView();
        }
    }

    /**
     * Builds, in each side's container, a centred box the size of the scaled image. Inside it, one
     * child view per difference is placed, so difference coordinates are relative to the image and
     * not the container.
     */
    private void initRectView() {
        double zoom = initContentImg();
        //内容控件
        RelativeLayout rvLeftContent = new RelativeLayout(this);
        RelativeLayout rvRightContent = new RelativeLayout(this);
        //全图道具的宽度
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(imgWR, imgHR);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(imgWR, imgHR);
        LogUtil.e("imgWR, imgHR", imgWR + "--" + imgHR);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rvLeftContent.setLayoutParams(lParams);
        rvRightContent.setLayoutParams(rParams);

        // Views are added without clearing the containers, so each call stacks new boxes on top of
        // earlier ones.
        rlPickDifferLeft.addView(rvLeftContent);
        rlPickDifferRight.addView(rvRightContent);

        // With a null or empty difference list, the counters and tap handlers are never set up.
        if (resItem.getTinyImages() == null) return;
        totalNum = resItem.getTinyImages().size();
        hasNum = totalNum;
        if (totalNum == 0) return;
        tvPickDifferTotal.setText(totalNum + "");
        tvPickDifferRemain.setText(hasNum + "");
        positionItem = resItem.getTinyImages().get(0);
        for (int i = 0; i < resItem.getTinyImages().size(); i++) {
            PickDiffRes.PickDiffPosition itemData = resItem.getTinyImages().get(i);
            String itemPosition = itemData.getPosition();
            if (TextUtils.isEmpty(itemPosition)) continue;
            //创建左边布局动态view
            RectEntity itemRect = StringTUtils.rectDoo(6, itemPosition, zoom);
            // 设置左右内容内容显示
            RelativeLayout rlLeftItem = new RelativeLayout(this);
            // The same rectangle is used for both sides. Its right and bottom values become the
            // view's width and height, and its left and top values become margins inside the
            // scaled image box.
            RelativeLayout.LayoutParams leftRectParams = new RelativeLayout.LayoutParams(itemRect.getRight(), itemRect.getBottom());
            leftRectParams.setMargins(itemRect.getLeft(), itemRect.getTop(), 0, 0);
            rlLeftItem.setLayoutParams(leftRectParams);
            itemData.setRvLeft(rlLeftItem);
            rvLeftContent.addView(rlLeftItem);
            //创建右边布局动态view
            RelativeLayout rlRightItem = new RelativeLayout(this);
            RelativeLayout.LayoutParams rightRectParams = new RelativeLayout.LayoutParams(itemRect.getRight(), itemRect.getBottom());
            rightRectParams.setMargins(itemRect.getLeft(), itemRect.getTop(), 0, 0);
            rlRightItem.setLayoutParams(rightRectParams);
            // Each difference keeps both of its views, so a tap on either side can find the entry
            // and mark both.
            itemData.setRvRight(rlRightItem);
            rvRightContent.addView(rlRightItem);
        }
        // Entries with an empty position have no views, so they get no handler.
        for (int i = 0; i < resItem.getTinyImages().size(); i++) {
            PickDiffRes.PickDiffPosition position = resItem.getTinyImages().get(i);
            if (position.getRvLeft() == null) continue;
            setClickItem(position.getRvLeft());
            setClickItem(position.getRvRight());
        }
        // A child view with a click listener takes the touch, so the containers' error sound plays
        // only for taps outside every box.
        setOnClickRel(rlPickDifferLeft);
        setOnClickRel(rlPickDifferRight);
    }

    /**
     * Any tap on a side's background counts as a miss and plays the error sound.
     */
    private void setOnClickRel(RelativeLayout rlPickDifferBg) {
        rlPickDifferBg.setOnClickListener((v -> {
            playClick.PlayAudio("click_error.mp3", true);
        }));
    }

    /**
     * A tap searches the current puzzle for the unchosen entry that owns the tapped view. The
     * choice flag makes a second tap on a found difference do nothing, so a difference can never
     * be counted twice.
     */
    private void setClickItem(RelativeLayout rlPickDifferBg) {
        rlPickDifferBg.setOnClickListener((v -> {
            // The loop runs to totalNum, which matches the size of the current puzzle's list.
            for (int i = 0; i < totalNum; i++) {
                PickDiffRes.PickDiffPosition position = resItem.getTinyImages().get(i);
                if (position != null && !position.isChoice() && (position.getRvLeft() == rlPickDifferBg || position.getRvRight() == rlPickDifferBg)) {
                    playClick.PlayAudio("click_ture.mp3", true);
                    hasNum--;
                    position.setChoice(true);
                    position.getRvRight().setBackground(getResources().getDrawable(com.cyvalia.common.R.drawable.oval_st_e80505_1));
                    position.getRvLeft().setBackground(getResources().getDrawable(com.cyvalia.common.R.drawable.oval_st_e80505_1));
                    tvPickDifferRemain.setText(hasNum + "");
                    // The round ends on the tap that brings the remaining count to 0.
                    if (hasNum == 0) {
                        playClick.PlayAudio("gamecomplete.mp3", true);
                        tvGameOnLResultScore.setText("Good Job!");
                        llGameOnLResult.setVisibility(View.VISIBLE);
                        // The read report is sent only for templates whose status is 2, the same
                        // check that gates the guide video.
                        if (queryTemplateOut.getStaus() == 2) {
                            StringTUtils.ReportReadInformation(queryTemplateOut, context);
                        }
                    }
                }
            }
        }));
    }


    /**
     * Resets the round in place. The existing views and listeners are kept, and only the counters,
     * choice flags and box backgrounds are restored.
     */
    private void PlayAgainGame() {
        if (resList == null) return;
        hasNum = totalNum;
        tvPickDifferTotal.setText(totalNum + "");
        tvPickDifferRemain.setText(hasNum + "");
        for (int i = 0; i < resList.size(); i++) {
            List<PickDiffRes.PickDiffPosition> tempList = resList.get(i).getTinyImages();
            if (tempList == null) continue;
            // Flags are cleared for every puzzle in the list, not just the one shown. Entries
            // without views are skipped before their backgrounds are touched.
            for (PickDiffRes.PickDiffPosition position : tempList) {
                position.setChoice(false);
                if (position.getRvLeft() == null) continue;
                position.getRvLeft().setBackgroundColor(Color.TRANSPARENT);
                position.getRvRight().setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The overlay is made visible again because the update listener hid it at the end of the
        // last run.
        lottieGameStarCommon.playAnimation();
        llGameStarCommon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Frees the player that holds the click and completion sounds; it is null when initView
        // returned before creating it.
        super.onDestroy();
        if (playClick != null) {
            playClick.DeleteMediaPlayer();
        }
    }
}
