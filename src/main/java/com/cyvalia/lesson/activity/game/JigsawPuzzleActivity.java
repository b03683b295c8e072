/*
 * Runs a sequence of picture puzzles from a template passed in the launching intent, one list item
 * at a time. For each item the image is loaded, cut into a 3 by 3 set of pieces, and shown both as
 * a shaded grid and as a shuffled queue from which one piece at a time is offered for dragging. A
 * drop on the grid cell whose piece index matches reveals that cell and offers the next piece.
 * When all pieces of an item are placed, its audio plays, and the end of that audio moves on to
 * the next item. After the last item a result panel shows the elapsed time. The timer runs from
 * the end of the start animation.
 */
package com.cyvalia.lesson.activity.game;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.imageUtils.ImagePiece;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拼图
 */
public class JigsawPuzzleActivity extends BaseLoadingActivity {
    /**
     * Log tag used by the drag listeners in the grid adapter.
     */
    private static final String TAG = "JigsawPuzzleActivity_TAG";

    ImageView ivJigsawPuzzleBack;
    TextView tvJigsawPuzzleTitle;
    TextView tvJigsawPuzzleNumber;
    Chronometer cmtJigsawPuzzleTime;
    RecyclerView rvJigsawPuzzleContent;
    ImageView ivJigsawPuzzleImg;
    RelativeLayout rligsawPuzzleChoiceImg;
    ImageView ivPuzzleChoiceImg;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    TextView tvGameOnLResultScore;
    TextView tvGameOnLResultPlayAgain;
    TextView tvGameOnLResultQuit;
    LinearLayout llGameOnLResult;

    private QueryTemplateOut queryTemplateOut;
    private AudioPlayBackground playClick;
    private AudioPlayCommon playCommon;
    private List<TemplateOutList> outList;
    private TemplateOutList outItem;
    /**
     * Position in outList of the puzzle on screen; nextGame advances it and "play again" resets it
     * to zero.
     */
    private int index;
    private Context context;
    private JigsawPuzzleAdapter adapter;
    /**
     * Shuffled copy of the current puzzle's pieces, giving the order in which pieces are offered.
     * It holds the same ImagePiece objects as the grid, so marking a grid item as shown also marks
     * it here.
     */
    private List<ImagePiece> redomImages;
    /**
     * Position in redomImages of the piece offered now, which is also the count of pieces already
     * placed for this puzzle.
     */
    private int indexImg;
    private Bitmap bitmapItem;

    @Override
    public int onBindLayout() {
        return R.layout.activity_jigsaw_puzzle;
    }

    @Override
    public void initView() {
        context = this;
        ivJigsawPuzzleBack = (ImageView) findViewById(R.id.ivJigsawPuzzleBack);
        tvJigsawPuzzleTitle = (TextView) findViewById(R.id.tvJigsawPuzzleTitle);
        tvJigsawPuzzleNumber = (TextView) findViewById(R.id.tvJigsawPuzzleNumber);
        cmtJigsawPuzzleTime = (Chronometer) findViewById(R.id.cmtJigsawPuzzleTime);
        rvJigsawPuzzleContent = (RecyclerView) findViewById(R.id.rvJigsawPuzzleContent);
        ivJigsawPuzzleImg = (ImageView) findViewById(R.id.ivJigsawPuzzleImg);
        rligsawPuzzleChoiceImg = (RelativeLayout) findViewById(R.id.rligsawPuzzleChoiceImg);
        tvGameOnLResultScore = (TextView) findViewById(R.id.tvGameOnLResultScore);
        tvGameOnLResultPlayAgain = (TextView) findViewById(R.id.tvGameOnLResultPlayAgain);
        tvGameOnLResultQuit = (TextView) findViewById(R.id.tvGameOnLResultQuit);
        llGameOnLResult = (LinearLayout) findViewById(R.id.llGameOnLResult);
        lottieGameStarCommon = (LottieAnimationView) findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon = (LinearLayout) findViewById(R.id.llGameStarCommon);
        ivPuzzleChoiceImg = (ImageView) findViewById(R.id.ivPuzzleChoiceImg);
        // Without a template under the "moduleCode" extra the screen keeps its bare layout and no
        // game state, players or listeners are set up.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null) {
            return;
        }
        outList = queryTemplateOut.getList();
        playClick = new AudioPlayBackground(context);
        playCommon = new AudioPlayCommon(context);
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
            tvJigsawPuzzleTitle.setText(queryTemplateOut.getQueryTempTitle());
        }
        // With no items there is nothing to play, so setup stops here before any listener is
        // attached.
        if (outList == null || outList.size() == 0) {
            return;
        }

        // Created before the first load because the Glide callback clears and refills this list.
        redomImages = new ArrayList<>();
        index = 0;
        setJigsawPuzzleGameData();
        // The guide dialog appears only when a guide URL exists and the status is 2. The start
        // animation, and so the timer, waits until the dialog's callback fires.
        if (!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            ComDialogPlayGuide watchVietDialog = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen, queryTemplateOut.getGuideVideoUrl(), (dialog, isCheck) -> {
                lottieGameStarCommon.playAnimation();
            });
            watchVietDialog.show();
        } else {
            lottieGameStarCommon.playAnimation();
        }

        setListener();
        BgAudioKt.addRandomBgAudio(this);
    }

    private void setListener() {
        //返回
        ivJigsawPuzzleBack.setOnClickListener(view -> {
            finish();
        });
        //退出游戏
        tvGameOnLResultQuit.setOnClickListener(view -> {
            finish();
        });
        //再来一次
        tvGameOnLResultPlayAgain.setOnClickListener(view -> {
            // Restarts from the first item; indexImg is reset when that item's image finishes
            // loading. The start overlay is shown again so the timer restarts at the end of the
            // animation.
            llGameOnLResult.setVisibility(View.GONE);
            index = 0;
            setJigsawPuzzleGameData();
            llGameStarCommon.setVisibility(View.VISIBLE);
            lottieGameStarCommon.playAnimation();
        });

        // Dragging starts on ACTION_DOWN with the piece at indexImg. Once every piece is placed,
        // indexImg equals the list size and touches start nothing. Returning true consumes every
        // touch event on this view.
        ivPuzzleChoiceImg.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (redomImages == null || redomImages.size() == 0) {
                    return true;
                }
                if (indexImg < redomImages.size()) {
                    // 获取要拖动的项
                    ImagePiece itemDrag = redomImages.get(indexImg);
                    // 开始拖拽
                    startDrag(v, itemDrag);
                }
            }
            return true;
        });

        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            // A fraction of 1.0 marks the end of the start animation; setting the base to the
            // current elapsed time makes the chronometer count from zero.
            if (animation.getAnimatedFraction() == 1.0f) {
                if (lottieGameStarCommon.isAnimating()) {
                    lottieGameStarCommon.cancelAnimation();
                }
                llGameStarCommon.setVisibility(View.GONE);
                cmtJigsawPuzzleTime.setBase(SystemClock.elapsedRealtime());
                cmtJigsawPuzzleTime.start();
            }
        });

        // Completion of an item's audio is what advances the game, and that audio is only started
        // after the last piece of a puzzle is placed.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnPrepared() {

            }

            @Override
            public void setPlayOnCompletion() {
                nextGame();
            }
        });
    }

    /**
     * With three items, index goes 0→1 and 1→2 loading new puzzles, then 2→3 fails the check and
     * the result panel is shown instead. Reading is reported only for status 2.
     */
    private void nextGame() {
        index++;
        if (index < outList.size()) {
            setJigsawPuzzleGameData();
        } else {
            StringTUtils.setGameResult(cmtJigsawPuzzleTime, tvGameOnLResultScore);
            llGameOnLResult.setVisibility(View.VISIBLE);
            if (queryTemplateOut.getStaus() == 2) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }
            playClick.PlayAudio("gamecomplete.mp3", true);
        }
    }

    private void setJigsawPuzzleGameData() {
        // A null item shows an error toast and leaves the game on this step, since no audio will
        // play to advance it.
        outItem = outList.get(index);
        if (outItem == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Counter is one-based, so index 0 of five items reads "1/5".
        tvJigsawPuzzleNumber.setText((index + 1) + "/" + outList.size());

        // Loading is asynchronous; the grid, the shuffled queue and the offered piece are only
        // updated inside the callback below.
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(outItem.getImgUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (resource == null) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_loading_error));
                            return;
                        }
                        ivJigsawPuzzleImg.setImageBitmap(resource);
                        // Cuts the image into 3 rows by 3 columns, giving nine pieces. The grid
                        // shows them in split order, while redomImages gets a shuffled copy.
                        List<ImagePiece> imagePieces = StringTUtils.splitImage(resource, 3, 3);
                        if (imagePieces != null) {
                            setAdapter(imagePieces);
                            // Cleared so pieces from the previous puzzle do not stay in the queue.
                            if (redomImages.size() != 0) {
                                redomImages.clear();
                            }
                            redomImages.addAll(imagePieces);
                            // 将分割后的图片随机排列
                            Collections.shuffle(redomImages);

                            // Starts the queue at its first shuffled piece and shows it as the
                            // draggable choice.
                            indexImg = 0;
                            Bitmap bitmap = redomImages.get(indexImg).getBitmap();
                            if (bitmap != null) {
                                ivPuzzleChoiceImg.setImageBitmap(bitmap);
                            }
                        }

                    }
                });
    }


    /**
     * Builds the adapter once with a three-column grid matching the 3 by 3 split; later puzzles
     * only replace its data.
     */
    private void setAdapter(List<ImagePiece> imagePieces) {
        if (adapter == null) {
            adapter = new JigsawPuzzleAdapter(R.layout.jigsawpuzzle_item, imagePieces);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            rvJigsawPuzzleContent.setLayoutManager(gridLayoutManager);
            rvJigsawPuzzleContent.setAdapter(adapter);
        } else {
            adapter.setNewData(imagePieces);
        }

    }

    /**
     * Sends the piece's index as plain text in the ClipData so the drop target can compare it with
     * its own index. The source view is hidden during the drag and made visible again on
     * DRAG_ENDED in the adapter.
     */
    private void startDrag(View v, ImagePiece itemDrag) {
        // 使用 ClipData 保存拖拽的数据
        String s = String.valueOf(itemDrag.getIndex());
        v.setVisibility(View.INVISIBLE);
        ClipData.Item mClipDataItem = new ClipData.Item(s);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData mClipData = new ClipData(null, clipDescription, mClipDataItem);

        // 开始拖拽
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
        v.startDrag(mClipData, shadow, null, 0);
    }

    @Override
    protected void onDestroy() {
        // The players are null-checked because they are created only after the template check in
        // initView passes.
        super.onDestroy();
        // 未传入数据时播放器未创建
        if (playClick != null) {
            playClick.DeleteMediaPlayer();
        }
        if (playCommon != null) {
            playCommon.DestroyUtils();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Binds each grid cell to one piece and makes each cell a drop target. A cell stays covered by
     * its shade until the correct piece is dropped on it.
     */
    private class JigsawPuzzleAdapter extends BaseQuickAdapter<ImagePiece, BaseViewHolder> {

        public JigsawPuzzleAdapter(int layoutResId, List<ImagePiece> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ImagePiece item) {
            if (item == null) {
                return;
            }
            ImageView ivJigsawPuzzleItemImg = (ImageView) helper.getView(R.id.ivJigsawPuzzleItemImg);

            Bitmap bitmap = item.getBitmap();
            if (bitmap != null) {
                ivJigsawPuzzleItemImg.setImageBitmap(bitmap);
            } else {
                ivJigsawPuzzleItemImg.setImageResource(com.cyvalia.common.R.drawable.ic_default_img);
            }
            // The shade is visible while the piece is not yet placed.
            helper.setVisible(R.id.tvJigsawPuzzleItemShade, !item.isShow());

            ivJigsawPuzzleItemImg.setOnDragListener((v, e) -> {
                switch (e.getAction()) {
                    //这个是系统会在开始拖拽时调用的，并且回返回来一个标志性的东西
                    //根据是否为空来判断，是否拖拽成功
                    case DragEvent.ACTION_DRAG_STARTED:
                        LogUtil.e(TAG, "拖拽开始");
                        // Returning true for a plain-text drag registers this cell to receive the
                        // later events of the same drag, including the drop and the end.
                        return e.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                    case DragEvent.ACTION_DRAG_ENTERED:
                        //这个是被拖拽View进入目标区域
                        LogUtil.e(TAG, "被拖拽View进入目标区域");
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        //这个是被拖拽View离开目标区域
                        LogUtil.e(TAG, "被拖拽View离开目标区域");
                        return true;
                    case DragEvent.ACTION_DROP:
                        //这个是手指松开执行一次，在这里写处理的逻辑
                        if (e.getX() > 0 && e.getY() > 0) {
                            String result = e.getClipData().getItemAt(0).getText().toString();
                            // 拖拽的图片与目标位置是否对应
                            int startPosition = Integer.parseInt(result);
                            int endPosition = item.getIndex();
                            if (startPosition == endPosition) {
                                item.setShow(true);
                                indexImg++;
                                // After the ninth correct drop indexImg is 9, equal to the list
                                // size, so the item's audio plays instead, and its completion
                                // calls nextGame.
                                if (indexImg < redomImages.size()) {
                                    Bitmap bitmap1 = redomImages.get(indexImg).getBitmap();
                                    ivPuzzleChoiceImg.setImageBitmap(bitmap1);
                                } else {
                                    playCommon.PlayMedia(outItem.getAudioUrl(), false);
                                }
                            }
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        //这个是手指松开执行一次，刷新布局，不管有没有成功释放，都会被执行一次
                        LogUtil.e("1037", "拖拽完成");
                        // DRAG_ENDED reaches every cell that accepted the drag, so this restores
                        // the choice view and rebinds the grid to update the shades whether or not
                        // the drop matched.
                        ivPuzzleChoiceImg.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        return true;
                    default:
                        // Unhandled actions return false; the handled cases that break out of the
                        // switch return true below.
                        return false;
                }
                return true;
            });
        }
    }
}
