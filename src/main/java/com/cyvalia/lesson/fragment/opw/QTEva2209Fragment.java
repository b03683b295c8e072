/*
 * Runs a matching exercise: an optional listening clip plays through a round progress bar, and
 * text labels from the part data are split into a top row and a bottom row around a picture with
 * hotspot areas. The learner drags a line from a label to a spot on the picture. onCreate reads
 * the Question argument, and onCreateView binds the views and calls initData, which builds the
 * labels and, after layout, loads the picture, places the hotspot areas and converts every label
 * and hotspot bound into coordinates relative to rl2209Bg. MyDrawView receives touches in those
 * same coordinates: a press must land on a label, and a release is snapped to a hotspot's centre
 * or kept as a miss. Each finished line updates resultList and the drawn segment list, and
 * GetMatchResult then rebuilds the answer list and sub-result of the first entry in
 * detail.getQtList().
 */
package com.cyvalia.lesson.fragment.opw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.DragDraw;
import com.cyvalia.api.entity.lesson.HostPost;
import com.cyvalia.api.entity.lesson.PartVo;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTDrag;
import com.cyvalia.api.entity.online.TvInfo;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.fragment.BasisQTFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含：听录音，上下接线选择题，图片题
 */
public class QTEva2209Fragment extends BasisQTFragment<QTDrag> {
    //题目对象
    private Question qt;
    /**
     * Cast from the hosting activity in onCreate, so the fragment must sit in a BaseUploadActivity
     * or that cast throws.
     */
    private BaseUploadActivity context;
    //听力音频资源地址
    private String audioUrl;
    NewRoundProgressBar rpb_audio;
    RelativeLayout rl2209audio;
    LinearLayout ll2209Top;
    LinearLayout ll2209Bottom;
    ImageView iv2209PicImg;
    RelativeLayout rl2209PicBg;
    RelativeLayout rl2209Bg;

    /**
     * Labels and hotspots from the part data; initData only builds the exercise when both lists
     * exist and have the same size.
     */
    private List<HostPost> textHostList;
    private List<HostPost> imageHostList;
    /**
     * One TvInfo per label, in the same index order as textHostList, so an index found here also
     * looks up the label's pid.
     */
    private List<TvInfo> textList;
    private List<RelativeLayout> rlList;

    /**
     * Bitmap-to-screen factor from initContentImg, used to scale hotspot values given in bitmap
     * pixels.
     */
    private double opt;//缩放比例
    private MyDrawView drawView; //画布
    /**
     * Each committed segment is {startX, startY, endX, endY} relative to rl2209Bg, and MyDrawView
     * redraws all of them in every onDraw.
     */
    private List<float[]> list;//存放已画线段的起止点
    /**
     * Raw touch points, later overwritten by the snapped label anchor and hotspot centre;
     * MyDrawView draws the live line between them.
     */
    private float startX = 0f;
    private float startY = 0f;
    private float endX = 0f;
    private float endY = 0f;
    /**
     * True only after a press lands on a label; MOVE and UP events are dropped while it is false.
     */
    private boolean isDrawingStart = false;
    /**
     * Pairing under construction; a fresh array is made on every press, so entries already in
     * resultList keep their own values.
     */
    private int[] dext;
    /**
     * Each entry is {textIndex, hotspotIndex, endX, endY}, with -1 as the hotspot index for a wrong pairing.
     */
    private List<int[]> resultList;//存放结果

    private PartVo partVo;

    /**
     * Container sized imgWR x imgHR and centred in rl2209PicBg; the hotspot areas are its
     * children.
     */
    private RelativeLayout imgEquRl;
    private int imgWR;
    private int imgHR;

    /**
     * Set once the clip has auto-played; setUserVisibleHint only replays or stops audio after
     * that.
     */
    private boolean hasStarted = false;//是否已开始
    /**
     * Picture bounds {left, right, top, bottom} relative to rl2209Bg; hotspots are only searched
     * for releases inside them.
     */
    private float[] imgBgLocation;//图片相对背景位置坐标
    /**
     * -1 with no pairings, 0 if any pairing missed a hotspot, 1 if every pairing hit one.
     */
    private int subResult = -1;//结果

    /**
     * 接收数据
     *
     * @param bundle 数据源
     */
    @Override
    public void getParameter(Bundle bundle) {

    }

    /**
     * 获取试题数据参数
     *
     * @param detailList 试题列表
     */
    @Override
    public void initQTDetail(ArrayList<QTDrag> detailList) {
        // Copies the question type onto detail and adds one QTDrag carrying the question number;
        // GetMatchResult later writes answers into the first entry of detail.getQtList().
        detail.setQuestionType(qt.getQuestionType());
        QTDrag drag = new QTDrag();
        drag.setQuestionNum(qt.getQuestionNum());
        detailList.add(drag);
    }


    /**
     * 预留
     */
    @Override
    public void setFragment() {

    }

    @Override
    public void onClick(View v, int vid) {

    }

    @Override
    public int setLayoutId() {
        // The layout is inflated directly by onCreateView from qteva2209_fragment.
        return 0;
    }

    /**
     * 监听
     */
    private void setListener() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseUploadActivity) getActivity();
        if (null != getArguments()) {
            // qt stays null without arguments, and initData then only shows the data-error toast.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    /**
     * 填充fragment视图
     *
     * @param inflater           加载器
     * @param container          父容器
     * @param savedInstanceState 存储实例
     * @return 当前fragment视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.cyvalia.lesson.R.layout.qteva2209_fragment, container, false);
        rpb_audio = root.findViewById(com.cyvalia.lesson.R.id.rpb_audio);
        rl2209audio = root.findViewById(com.cyvalia.lesson.R.id.rl2209audio);
        ll2209Top = root.findViewById(com.cyvalia.lesson.R.id.ll2209Top);
        ll2209Bottom = root.findViewById(com.cyvalia.lesson.R.id.ll2209Bottom);
        iv2209PicImg = root.findViewById(com.cyvalia.lesson.R.id.iv2209PicImg);
        rl2209PicBg = root.findViewById(com.cyvalia.lesson.R.id.rl2209PicBg);
        rl2209Bg = root.findViewById(com.cyvalia.lesson.R.id.rl2209Bg);
        // Views must be bound before initData, which uses them all.
        initData();
        setListener();
        return root;
    }

    private void initData() {
        if (qt == null) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        partVo = qt.getPartVo();
        if (partVo == null) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }


        if (!TextUtils.isEmpty(qt.getAudioUrl())) {
            //设置录音资源
            audioUrl = qt.getAudioUrl();
            //设置播放次数
            if (qt.getPlayLimit() != -1) {
                rpb_audio.setMode(1);
            }
            rpb_audio.setVisibility(View.VISIBLE);
            rl2209audio.findViewById(com.cyvalia.lesson.R.id.tv2209AudioPlay).setVisibility(View.VISIBLE);
            // Auto-plays only when the question is flagged as first audio; hasStarted then enables
            // replay and stop on visibility changes.
            if (qt.isFirstAudio()) {
                rpb_audio.playMedia(audioUrl, false);
                hasStarted = true;
            }

        }
        textHostList = partVo.getTextList();
        imageHostList = partVo.getHotspotList();
        // Labels and hotspots are matched by index, so missing or unequal lists end setup with a
        // toast; no drawing view is created and no touch handling exists.
        if (textHostList != null && imageHostList != null && imageHostList.size() == textHostList.size()) {
            textList = new ArrayList<>();
            list = new ArrayList<>();
            resultList = new ArrayList<>();
            // Added to rl2209Bg without layout rules, so it sits at its top-left and its touch
            // coordinates match the rl2209Bg-relative bounds computed in getLocations.
            drawView = new MyDrawView(context);
            rl2209Bg.addView(drawView);
            // Labels exist before the picture loads, so getLocations can measure them after the
            // later layout pass.
            getTextList();
            // 图片可能从内存缓存立即回调，要等布局完成后再量图片控件的尺寸
            iv2209PicImg.post(this::setImageAndClick);
        } else {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
        }
    }

    /**
     * 创建文本视图，并加入上下布局
     */
    private void getTextList() {
        for (int i = 0; i < textHostList.size(); i++) {
            HostPost hostPost = textHostList.get(i);
            final TextView tv_word = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_word.setMaxWidth((int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_100));
            tv_word.setPadding(0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), 0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
            int dp = 0;
            // The horizontal margin shrinks as the label count grows: up to 6 labels get dp_50 on
            // each side, 7 to 10 get dp_35, 11 to 14 get dp_15, and more get dp_8.
            if (textHostList.size() <= 6) {
                dp = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_50);
            } else if (textHostList.size() <= 10) {
                dp = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_35);
            } else if (textHostList.size() <= 14) {
                dp = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
            } else {
                dp = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_8);
            }
            params.setMargins(dp, 0, dp, 0);
            tv_word.setLayoutParams(params);
            tv_word.setText(hostPost.getText() + "");

            // 设置字体颜色
            int downColor = Color.parseColor("#323232");
            tv_word.setTextColor(downColor);
            //设置加粗
            tv_word.getPaint().setFakeBoldText(true);
            tv_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.cyvalia.common.R.dimen.dp_15));
            TvInfo tvInfo = new TvInfo();
            tvInfo.setTvContent(tv_word);
            // The first (n+1)/2 labels go in the top row; with 5 labels, indices 0 to 2 go on top
            // and 3 and 4 below. Top-row labels get the flag false and bottom-row labels true, so
            // isTrueStartLocation starts lines from a top-row label's bottom edge and a bottom-row
            // label's top edge.
            if (i < (textHostList.size() + 1) / 2) {
                ll2209Top.addView(tv_word);
                tvInfo.setTop(false);
            } else {
                ll2209Bottom.addView(tv_word);
                tvInfo.setTop(true);
            }
            textList.add(tvInfo);
        }
    }

    private void setImageAndClick() {
        // Without an image URL no container or hotspot areas are created and imgBgLocation stays
        // null.
        if (TextUtils.isEmpty(qt.getImageUrl())) {
            return;
        }
        // Loaded as a Bitmap so its pixel size is known for scaling; the call runs from the post
        // in initData, so iv2209PicImg already has its laid-out size even if the cache answers at
        // once.
        Glide.with(context).asBitmap().load(qt.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource == null) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                    return;
                }
                iv2209PicImg.setImageBitmap(resource);
                opt = initContentImg(resource);
                /*图片根布局*/
                imgEquRl = new RelativeLayout(context);
                // The container takes the scaled picture size and is centred, so hotspot offsets
                // inside it use the same scale as the bitmap.
                RelativeLayout.LayoutParams param_equ_line = new RelativeLayout.LayoutParams(imgWR, imgHR);
                param_equ_line.addRule(RelativeLayout.CENTER_HORIZONTAL);
                param_equ_line.addRule(RelativeLayout.CENTER_VERTICAL);
                imgEquRl.setLayoutParams(param_equ_line);
                //创建点击区域
                rl2209PicBg.addView(imgEquRl);
                for (int i = 0; i < imageHostList.size(); i++) {
                    HostPost wordImg = imageHostList.get(i);

                    // Hotspot x and y are treated as the centre, and width and high as the size,
                    // all in bitmap pixels. With opt 0.5, x 200, y 100, width 80 and high 40, the
                    // area is 40x20 with margins 80 and 40, giving bounds {80, 120, 40, 60} in
                    // container coordinates.
                    int rlLeftPadding = (int) (opt * wordImg.getX());
                    int rlRightPadding = (int) (opt * wordImg.getWidth());
                    int rlTopPadding = (int) (opt * wordImg.getY());
                    int rlBottomPadding = (int) (opt * wordImg.getHigh());
                    RelativeLayout rlImg = new RelativeLayout(context);
                    RelativeLayout.LayoutParams rlImgParams = new RelativeLayout.LayoutParams(rlRightPadding, rlBottomPadding);
                    rlImgParams.setMargins(rlLeftPadding - rlRightPadding / 2, rlTopPadding - rlBottomPadding / 2, 0, 0);
                    rlImg.setLayoutParams(rlImgParams);
                    imgEquRl.addView(rlImg);

                    // Bounds order is {left, right, top, bottom}, the same order used for label
                    // bounds and imgBgLocation.
                    Float[] imgCoordinate = new Float[]{
                            (float) (rlLeftPadding - rlRightPadding / 2),
                            (float) (rlLeftPadding + rlRightPadding / 2),
                            (float) (rlTopPadding - rlBottomPadding / 2),
                            (float) (rlTopPadding + rlBottomPadding / 2)};

                    wordImg.setImgLocation(imgCoordinate);
                }
                // Posted so the container has been laid out before its screen position is read.
                imgEquRl.post(() -> getLocations());
            }
        });
    }

    /**
     * 获取图片的尺寸，并计算数据
     *
     * @param bitmaps
     * @return
     */
    private double initContentImg(Bitmap bitmaps) {
        int bitmapWidth = bitmaps.getWidth();
        int bitmapHeight = bitmaps.getHeight();
        int widthSize = iv2209PicImg.getWidth();
        int heightSize = iv2209PicImg.getHeight();

        // Fit-inside scale: the smaller ratio keeps the whole bitmap within the view. A 1200x600
        // bitmap in a 600x400 view gives min(0.5, 0.667) = 0.5, so imgWR is 600 and imgHR is 300.
        double opt = Math.min(widthSize / (double) bitmapWidth, heightSize / (double) bitmapHeight);
        imgWR = (int) (bitmapWidth * opt);
        imgHR = (int) (bitmapHeight * opt);
        return opt;
    }

    /**
     * 获取所有的查看各自的坐标点
     */
    private void getLocations() {
        int[] bgL = new int[2];
        // rl2209Bg's screen position is subtracted from every bound below, making all of them
        // relative to the space where touch events arrive.
        rl2209Bg.getLocationOnScreen(bgL);
        if (imgEquRl == null) {
            return;
        }
        imgBgLocation = new float[4];
        int[] imgL = new int[2];
        imgEquRl.getLocationOnScreen(imgL);
        imgBgLocation[0] = imgL[0] - bgL[0];
        imgBgLocation[1] = imgL[0] + imgWR - bgL[0];
        imgBgLocation[2] = imgL[1] - bgL[1];
        imgBgLocation[3] = imgL[1] + imgHR - bgL[1];
        for (int j = 0; j < imageHostList.size(); j++) {
            HostPost hostPost = imageHostList.get(j);
            Float[] imgLcation = hostPost.getImgLocation();
            if (imgLcation != null) {
                // Shifts each hotspot from container to rl2209Bg coordinates by adding to the
                // stored values in place, so each call moves them again.
                imgLcation[0] = imgLcation[0] + imgL[0] - bgL[0];
                imgLcation[1] = imgLcation[1] + imgL[0] - bgL[0];
                imgLcation[2] = imgLcation[2] + imgL[1] - bgL[1];
                imgLcation[3] = imgLcation[3] + imgL[1] - bgL[1];
                hostPost.setImgLocation(imgLcation);
            }
        }
        for (int k = 0; k < textList.size(); k++) {
            TvInfo tvInfo = textList.get(k);
            if (tvInfo != null) {
                int[] tvL = new int[2];
                // Labels are measured directly on screen, giving {left, right, top, bottom}
                // relative to rl2209Bg.
                tvInfo.getTvContent().getLocationOnScreen(tvL);
                int width = tvInfo.getTvContent().getWidth();
                int height = tvInfo.getTvContent().getHeight();
                float[] tvB = new float[4];
                tvB[0] = tvL[0] - bgL[0];
                tvB[1] = tvL[0] + width - bgL[0];
                tvB[2] = tvL[1] - bgL[1];
                tvB[3] = tvL[1] + height - bgL[1];

                tvInfo.setTextLocation(tvB);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Coming into view replays the clip only if it had auto-played; leaving view stops and
        // resets it.
        if (isVisibleToUser) {
            if (hasStarted && !TextUtils.isEmpty(audioUrl)) {
                rpb_audio.playMedia(audioUrl, false);
            }
        } else if (hasStarted) {
            rpb_audio.stopAndReset();
        }
    }


    /**
     * 判断开始点，是否在范围内
     */
    public void isTrueStartLocation() {
        // dext[0] holds the label index, dext[1] the hotspot index or -1, and dext[2] and dext[3]
        // the stored line end.
        dext = new int[4];
        for (int i = 0; i < textList.size(); i++) {
            float[] b = textList.get(i).getTextLocation();
            if (b == null) {
                continue;
            }
            // The first label whose bounds contain the press wins; a press on no label leaves
            // isDrawingStart false, so the rest of the gesture is ignored.
            if (startX <= b[1] && startX >= b[0] && startY <= b[3] && startY >= b[2]) {
                // The start snaps to the label's horizontal centre, on the top or bottom edge
                // picked by isTop().
                float textLocationX = b[0] + (b[1] - b[0]) / 2;
                float textLocationY = textList.get(i).isTop() ? b[2] : b[3];
                drawView.setStartData(textLocationX, textLocationY, true);
                dext[0] = i;
                // Drops earlier pairings of this label from resultList, so relinking a label
                // replaces its answer; setStartData removes its old segment the same way.
                for (int k = 0; k < resultList.size(); k++) {
                    if (resultList.get(k)[0] == dext[0]) {
                        resultList.remove(k);
                    }
                }
                break;
            }
        }
    }

    /**
     * 判断结束点
     */
    public void isTrueEndLocation() {
        boolean flag = false;
        // Hotspots are only searched when the release lies inside the picture bounds from
        // getLocations.
        if (endX <= imgBgLocation[1] && endX >= imgBgLocation[0] && endY >= imgBgLocation[2] && endY <= imgBgLocation[3]) {
            for (int k = 0; k < imageHostList.size(); k++) {
                Float[] i = imageHostList.get(k).getImgLocation();
                if (i != null) {
                    // Hotspot centre; the committed line ends here rather than at the finger.
                    float startEquX = i[0] + (i[1] - i[0]) / 2;
                    float startEquY = i[2] + (i[3] - i[2]) / 2;

                    if (endX <= i[1] && endX >= i[0] && endY <= i[3] && endY >= i[2]) {
                        flag = true;
                        drawView.setEndData(startEquX, startEquY, true);
                        dext[1] = k;
                        // A hotspot holds only one label: earlier pairings ending on it are
                        // removed before the new one is added.
                        for (int r = 0; r < resultList.size(); r++) {
                            if (resultList.get(r)[1] == dext[1]) {
                                resultList.remove(r);
                            }
                        }
                        resultList.add(dext);
                        GetMatchResult(startEquX, startEquY);
                        drawView.invalidate();
                        isDrawingStart = false;
                        break;
                    }
                }
            }
            // Inside the picture but on no hotspot: the line keeps the raw release point, and the
            // pairing is stored with -1, which GetMatchResult counts as a miss.
            if (!flag) {
                drawView.setEndData(endX, endY, true);
                dext[1] = -1;
                resultList.add(dext);
                GetMatchResult(endX, endY);
            }
        } else {
            // Release outside the picture: nothing is stored, and the label's previous pairing and
            // segment, removed on press, stay gone.
            drawView.setEndData(0f, 0f, false);
        }
    }

    private void GetMatchResult(float endLocationX, float endLocationY) {
        // Writes the line end into the current pairing, which the caller has already added to
        // resultList.
        dext[2] = (int) endLocationX;
        dext[3] = (int) endLocationY;
        // The answer list is cleared and rebuilt from resultList on each call, so after every line
        // it mirrors the current pairings.
        ArrayList<DragDraw> qtAnswer = detail.getQtList().get(0).getAnswerList();
        if (qtAnswer.size() != 0) {
            qtAnswer.clear();
        }
        int correctReasult = 0;
        int errorCount = 0;
        for (int k = 0; k < resultList.size(); k++) {
            LogUtil.e("EVA2209", "连线:" + resultList.get(k)[0] + "  ---  " + resultList.get(k)[1]);
            correctReasult++;
            DragDraw dragDraw1 = new DragDraw();
            dragDraw1.setX(resultList.get(k)[2]);
            dragDraw1.setY(resultList.get(k)[3]);
            LogUtil.e("EVA2209", "中心点:" + endLocationX + "  ---  " + endLocationY);
            int textpost = resultList.get(k)[0];
            // optionPid comes from the label and questionPid from the hotspot; a miss leaves
            // questionPid unset.
            dragDraw1.setOptionPid(textHostList.get(textpost).getPId());
            int equPost = resultList.get(k)[1];
            if (equPost == -1) {//错误
                errorCount++;
            } else {
                dragDraw1.setQuestionPid(imageHostList.get(equPost).getPId());
            }
            qtAnswer.add(dragDraw1);
        }
        // correctReasult counts every stored pairing and errorCount the misses: three pairings
        // with one miss give 0, three hits give 1, and none give -1.
        if (correctReasult > 0) {
            if (errorCount > 0) {
                subResult = 0;
            } else {
                subResult = 1;
            }
        } else {
            subResult = -1;
        }
        detail.getQtList().get(0).setSubResult(subResult);
    }



    /**
     * 绘制连线
     */
    private class MyDrawView extends View {
        /**
         * Reads and writes the fragment's fields (list, start and end coordinates,
         * isDrawingStart), so the view keeps no line state of its own apart from its paint.
         */
        public MyDrawView(Context context) {
            super(context);
            paint = new Paint(Paint.DITHER_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ff6f0e"));// 画笔为橙色
            paint.setStrokeCap(Paint.Cap.SQUARE);  //设置轮廓样式
            paint.setStrokeWidth(5);// 设置画笔宽度为5px
        }

        Paint paint;

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Committed lines are drawn first, then the live line, but only while a gesture that
            // started on a label is in progress.
            for (int i = 0; i < list.size(); i++) {
                float[] a = list.get(i);
                canvas.drawLine(a[0], a[1], a[2], a[3], paint);
            }
            if (!isDrawingStart)//如果开始的线不在范围内，不画当前的线
                return;
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN checks the press against the label bounds, MOVE follows the finger and redraws,
            // and UP resolves the target; MOVE and UP are dropped unless the press hit a label.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTrueStartLocation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDrawingStart)
                        return false;
                    endX = event.getX();
                    endY = event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart)
                        return false;
                    isTrueEndLocation();
                    break;
                case MotionEvent.ACTION_CANCEL:
                default:
                    break;
            }
            return true;
        }

        /**
         * @param X
         * @param Y
         * @param isDrawingStart True表示已经开始画了线，
         */
        public void setStartData(float X, float Y, boolean isDrawingStart) {
            startX = X;
            startY = Y;
            // Removes any committed segment that touches this anchor, so starting again from a
            // label erases its old line; exact float matching works because starts are only ever
            // set to a snapped label point.
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i)[0] == startX && list.get(i)[1] == startY) || (list.get(i)[2] == startX && list.get(i)[3] == startY)) {
                    list.remove(i);
                }
            }
            QTEva2209Fragment.this.isDrawingStart = isDrawingStart;
        }

        public void setEndData(float X, float Y, boolean isDrawingEnd) {
            if (isDrawingEnd) {
                endX = X;
                endY = Y;
                for (int i = 0; i < list.size(); i++) {
                    // The same removal for the end point clears the line that last reached this
                    // hotspot centre before the new segment is committed.
                    if ((list.get(i)[0] == endX && list.get(i)[1] == endY) || (list.get(i)[2] == endX && list.get(i)[3] == endY)) {
                        list.remove(i);
                    }
                }
                float[] listPost = new float[]{startX, startY, endX, endY};
                list.add(listPost);
            } else {
                // All coordinates reset and a redraw is requested, and no segment is committed.
                endX = endY = startX = startY = 0f;
                invalidate();
            }
        }

    }
}
