/*
 * Builds a matching question in which the user drags lines from items in one row to items in the
 * other. Left items can be text, audio or image; right items can be text or image, and each item
 * has a small dot. Once the first layout is done, every box rectangle and dot centre is recorded
 * in shared lists, left items first. Touches on the DrawView overlay turn drags between opposite
 * boxes into pairs in resultList. Each change re-grades the pairs and writes the score into the
 * question detail.
 */
package com.cyvalia.lesson.fragment.opw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.ConnectionDetail;
import com.cyvalia.api.entity.lesson.DragDraw;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTDrag;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The lists of views, boxes and dots share one index order: left items in question order, then
 * right items. A "combined" index below means a position in that order.
 */
public class QTEva2215Fragment extends BasisQTFragment<QTDrag> {
    LinearLayout ll2215MatchLeft;
    LinearLayout ll2215MatchRigh;
    RelativeLayout rl2215MatchBg;
    TextView tv2215MatchTitle;

    RelativeLayout rlQt2215audio;
    NewRoundProgressBar rpbQt2215audio;
    private Question qt;
    private DrawView view;
    private BaseUploadActivity context;  //最顶部对象
    private ConnectionDetail left, right;
    private List<String> leftDetail, rightDetail;
    private List<String> answerLeft, answerRight;
    /**
     * Item content views and their dots, one entry per item, added in the same order the rows are
     * built.
     */
    private List<View> contentLeftList, contentRightList;
    private List<TextView> dianLeftList, dianRightList;
    /**
     * imgList holds each box as {left, right, top, bottom} and dianList each dot centre as {x, y},
     * both in rl2215MatchBg coordinates and both left entries first.
     */
    private List<float[]> imgList, dianList;
    /**
     * The pair being drawn, {left combined index, right combined index}. A new array is made on
     * each touch-down, so pairs already stored in resultList are not changed by later drags.
     */
    private int[] dext;
    /**
     * -1 while not every left item is paired, 0 when some pair is wrong, 1 when all pairs are
     * right.
     */
    private int subResult = -1;
    /**
     * Sets where the end-box search begins: below the left count means search the right boxes,
     * otherwise search the left boxes.
     */
    private int choseImg;  //选中的图片
    private float startX = 0f, startY = 0f, endX = 0f, endY = 0f;
    /**
     * Finished lines as {x1, y1, x2, y2}, drawn by DrawView on every pass.
     */
    private List<float[]> list;
    /**
     * True only between a touch-down that hit a box and the moment the drag is finished or
     * dropped.
     */
    private boolean isDrawingStart = false;
    private String audioUrl;
    private MediaPlayer mediaPlayer;
    private List<RoundPro> playAudioList;
    /**
     * PROGRESS_CIRCLE is the handler message code for the ring-progress loop; mediaPlayIndex is
     * the playAudioList position of the playing item audio, or -1 when none plays.
     */
    private int PROGRESS_CIRCLE = 1, mediaPlayIndex = -1;
    private boolean isFirst = true;

    @Override
    public int setLayoutId() {
        return 0;
    }

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onClick(View v, int id) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to BaseUploadActivity here; it is the context for every view
        // this fragment creates.
        context = (BaseUploadActivity) getActivity();
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.qteva2215_fragment, container, false);
        ll2215MatchLeft = mView.findViewById(R.id.ll2215MatchLeft);
        ll2215MatchRigh = mView.findViewById(R.id.ll2215MatchRigh);
        tv2215MatchTitle = mView.findViewById(R.id.tv2215MatchTitle);
        rl2215MatchBg = mView.findViewById(R.id.rl2215MatchBg);
        rpbQt2215audio = mView.findViewById(R.id.rpbQt2215audio);
        rlQt2215audio = mView.findViewById(R.id.rlQt2215audio);
        rpbQt2215audio.setVisibility(View.VISIBLE);
        setView();
        initData();
        // Records whether the page is already visible at creation, so that a later hide in
        // setUserVisibleHint knows audio may need stopping.
        hasStarted = getUserVisibleHint();
        return mView;
    }

    /**
     * Must run before initData, which fills these lists and needs the overlay already added.
     */
    private void setView() {
        playAudioList = new ArrayList();
        mediaPlayer = new MediaPlayer();
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();
        contentLeftList = new ArrayList<>();
        dianLeftList = new ArrayList<>();
        contentRightList = new ArrayList<>();
        dianRightList = new ArrayList<>();
        resultList = new ArrayList<>();
        list = new ArrayList<>();
        // The overlay is a child of rl2215MatchBg, so its touch and drawing coordinates share the
        // space in which the boxes and dots are measured.
        view = new DrawView(context);
        rl2215MatchBg.addView(view);
    }

    private void initData() {
        if (!TextUtils.isEmpty(qt.getAudioUrl())) {
            audioUrl = qt.getAudioUrl();
            rlQt2215audio.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(qt.getQuestionText())) tv2215MatchTitle.setText(qt.getQuestionText());
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();
        // With no left or right detail, or no values in them, the method returns before any item
        // is built. The pre-draw and audio click listeners are then never registered.
        if (left == null | right == null) return;
        leftDetail = left.getValue();
        rightDetail = right.getValue();
        if (leftDetail == null | rightDetail == null) return;
        final int itemLeft = leftDetail.size();
        final int itemRight = rightDetail.size();
        //左侧内容item
        for (int i = 0; i < itemLeft; i++) {
            // Each item's type comes from the answer's type list at the same index, so that list
            // needs at least as many entries as there are items.
            LinearLayout lav = creatViewInfoLeft(itemLeft, leftDetail.get(i), qt.getAnswer().getLeftType().get(i), i);
            ll2215MatchLeft.addView(lav);
        }
        //右侧内容item
        for (int i = 0; i < itemRight; i++) {
            LinearLayout lav = creatViewInfoRight(itemRight, rightDetail.get(i), qt.getAnswer().getRightType().get(i), i);
            ll2215MatchRigh.addView(lav);
        }
        if (qt.isFirstAudio()) {
            // An empty URL here only skips playback. The pre-draw listener and the audio click
            // listener below are still registered.
            if (!TextUtils.isEmpty(audioUrl)) rpbQt2215audio.playMedia(audioUrl, false);
        }

        // Box and dot positions are only known after layout, so they are measured on the first
        // pre-draw of the window. The saved answer lines are built from those positions.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                testLocation();
                showMyAnswer(true);  // 绘画回显的线段
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener removes itself, so measuring runs once. Returning false cancels
                // this one draw pass.
                return false;
            }
        });
        rlQt2215audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rpbQt2215audio.playMedia(audioUrl, false);
            }
        });

    }

    /*
     * 左侧试图渲染
     * */
    private LinearLayout creatViewInfoLeft(int sizeLeft, String str, String type, int i) {
        LinearLayout lvMain = new LinearLayout(context);
        LinearLayout.LayoutParams lvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width and gap depend only on how many items share the row; see getWithMar.
        HashMap<String, Integer> withMar = getWithMar(sizeLeft);
        int with = withMar.get("with");
        int height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_85);
        int margin = withMar.get("margin");
        int padding3 = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_3);
        // Every item except the last gets the gap as right padding, so the gaps fall only between
        // items.
        if (i != sizeLeft - 1) lvMain.setPadding(0, 0, margin, 0);
        lvMain.setGravity(Gravity.CENTER_HORIZONTAL);
        lvMain.setOrientation(LinearLayout.VERTICAL);
        lvMain.setLayoutParams(lvLp);
        if (type.equals("text")) {
            View tv = new TextView(context);
            tv.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
            tv.setPadding(padding3, padding3, padding3, padding3);
            LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(with, height);
            ((TextView) tv).setGravity(Gravity.CENTER);
            tv.setLayoutParams(leftLp);
            ((TextView) tv).setText(str);
            // Short text (under 10 characters) uses 19sp; longer text uses 15sp to fit the
            // fixed-size box.
            if (str.length() < 10) {
                ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else {
                ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            lvMain.addView(tv);
            contentLeftList.add(tv);
        } else if (type.equals("audio")) {
            // Audio items play their own left value through the shared MediaPlayer, and their ring
            // shows progress.
            View audio = View.inflate(context, R.layout.top_1020_item, null);
            audio.setLayoutParams(new RelativeLayout.LayoutParams(with, height));
            ImageView ivPlayContent = audio.findViewById(R.id.ivContent);
            ImageView ivPlay = audio.findViewById(R.id.ivPlayContent);
            RoundPro mRoundpro = audio.findViewById(R.id.exoProgress);
            mRoundpro.setTag(i);
            ivPlay.setTag(i);
            RelativeLayout ivShowMediaLisenter = audio.findViewById(R.id.ivShowMediaLisenter);
            ivShowMediaLisenter.setTag(i);
            ivPlay.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The position of this item's ring in playAudioList is used, because that list
                    // holds only audio items.
                    int index = playAudioList.indexOf(mRoundpro);
                    playAudioFm(qt.getConnectionDetailLeft().getValue().get(i), ivShowMediaLisenter, index);
                    return true;
                }
                return false;
            });
            lvMain.addView(audio);
            contentLeftList.add(audio);
            // Only audio items with a non-empty value join playAudioList. For other items, indexOf
            // returns -1.
            if (!TextUtils.isEmpty(qt.getConnectionDetailLeft().getValue().get(i))) playAudioList.add(mRoundpro);
        } else {
            View iv = new ImageView(context);
            iv.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
            iv.setPadding(padding3, padding3, padding3, padding3);
            LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(with, height);
            ((ImageView) iv).setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(leftLp);
            Glide.with(context.getApplicationContext()).load(str).into((ImageView) iv);
            lvMain.addView(iv);
            contentLeftList.add(iv);
        }

        // The dot goes below the left content. Its top margin uses dp_m_3, and its centre is where
        // lines to this item start or end.
        final TextView tvIcon = new TextView(context);
        LinearLayout.LayoutParams dpLp = new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        tvIcon.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        dpLp.setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3), 0, 0);
        tvIcon.setLayoutParams(dpLp);
        lvMain.addView(tvIcon);
        dianLeftList.add(tvIcon);
        return lvMain;
    }

    /*
     * 播放句子音频
     * */
    private void playAudioFm(String path, RelativeLayout ll, int index) {
        try {
            // Any item audio already playing has its ring cleared and its progress loop stopped
            // before the player is reused.
            if (mediaPlayIndex > -1) {
                playAudioList.get(mediaPlayIndex).setProgress(0L);
                nHandler.removeMessages(PROGRESS_CIRCLE);
            }
            // reset returns the player to its idle state, so a new data source can be set even
            // while another clip plays.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            // Playback and the progress loop start only once async preparation finishes, and the
            // playing index is recorded then.
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayIndex = index;
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
            });

            // On completion, the loop stops and the finished item's ring goes back to 0.
            mediaPlayer.setOnCompletionListener(mp -> {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0L);
                mediaPlayIndex = -1;
            });

        } catch (IOException e) {
            // If the source cannot be set, no item counts as playing.
            mediaPlayIndex = -1;
            e.printStackTrace();
        }
    }


    // 音频progress
    private Handler nHandler = new Handler() {
        // Repeats only while the player is playing. Once playback pauses or ends, no new message
        // is sent and the loop stops.
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE)
                if (mediaPlayer.isPlaying()) {
                    // Percent played plus one. For example, at 1500 ms of a 3000 ms clip,
                    // 1500*100/3000 + 1 = 51.
                    int progress = (mediaPlayer.getCurrentPosition() * 100) / (mediaPlayer.getDuration()) + 1;
                    playAudioList.get(mediaPlayIndex).setProgress(progress);
                    // Asks for the next update after 1 ms, so the ring follows playback closely.
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                }
        }
    };

    /*
     * 右侧试图渲染
     * */
    private LinearLayout creatViewInfoRight(int sizeRight, String str, String type, int i) {
        LinearLayout LvRightMain = new LinearLayout(context);
        LinearLayout.LayoutParams lvRigthLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        HashMap<String, Integer> withMar = getWithMar(sizeRight);
        int with = withMar.get("with");
        int height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_85);
        int margin = withMar.get("margin");
        int padding3 = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_3);
        if (i != sizeRight - 1) LvRightMain.setPadding(0, 0, margin, 0);
        LvRightMain.setGravity(Gravity.CENTER_HORIZONTAL);
        LvRightMain.setOrientation(LinearLayout.VERTICAL);
        LvRightMain.setLayoutParams(lvRigthLp);
        // On the right side the dot is added before the content, so it sits above the box. Its
        // bottom margin uses dp_m_3.
        final TextView tvIcon = new TextView(context);
        LinearLayout.LayoutParams dpLp = new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        tvIcon.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        dpLp.setMargins(0, 0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3));
        tvIcon.setLayoutParams(dpLp);
        LvRightMain.addView(tvIcon);
        dianRightList.add(tvIcon);
        if (type.equals("text")) {
            View tv = new TextView(context);
            tv.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
            tv.setPadding(padding3, padding3, padding3, padding3);
            LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(with, height);
            ((TextView) tv).setGravity(Gravity.CENTER);
            tv.setLayoutParams(rightLp);
            ((TextView) tv).setText(str);
            if (str.length() < 10) {
                ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else {
                ((TextView) tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            LvRightMain.addView(tv);
            contentRightList.add(tv);
        } else {
            View iv = new ImageView(context);
            iv.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
            iv.setPadding(padding3, padding3, padding3, padding3);
            LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(with, height);
            ((ImageView) iv).setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(rightLp);
            Glide.with(context.getApplicationContext()).load(str).into((ImageView) iv);
            LvRightMain.addView(iv);
            contentRightList.add(iv);
        }
        return LvRightMain;
    }

    /**
     * Runs on touch-down with startX/startY set to the touch point. It finds the first box
     * containing the point, snaps the line start to that box's dot and starts drawing. Any earlier
     * pair from that same item is dropped. If no box contains the point, isDrawingStart stays
     * false and the drag is ignored.
     */
    public void isTureStartLocation() {  //判断能否开始
        dext = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0] && startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {  //判断这个点是否在图片的气为之内
                // Also removes every drawn line touching this dot, so an item can only have one
                // line.
                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true);
                // imgList holds the left boxes first and then the right boxes, so the left count is
                // the boundary between the sides. Each resultList entry is {left index, combined
                // right index}.
                if (i < contentLeftList.size()) {
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {  //遍历结果集合集合
                        // Starting a new drag from an already-linked item removes its old pair
                        // first. If the drag is then dropped, the item is left unpaired.
                        if (resultList.get(j)[0] == dext[0]) resultList.remove(j);  //如果结果集合中有改起始点则删除(从哪画出去）
                    }
                    dext[0] = i;
                    // Setting it to the left count minus one makes the end search start at the
                    // left count, the first right box.
                    choseImg = contentLeftList.size() - 1;  //终点从右侧开始查找
                } else {                              //起点在右侧
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {//遍历结果集合集合
                        if (resultList.get(j)[1] == dext[1]) resultList.remove(j);  //如果有则删除
                    }
                    // A right-side start keeps its own combined index, which is at least the left
                    // count, so the end search looks only through the left boxes.
                    choseImg = i;
                }
                break;
            }
        }

    }

    /**
     * Picks box width and gap for a row from its item count: 2 items give dp_130 and dp_60, 3 give
     * dp_120 and dp_40, down to 6 with dp_90 and dp_15. Any other count, including 1 or more than
     * 6, uses dp_85 and dp_8. The values come back in a map under the keys "with" and "margin".
     */
    private HashMap<String, Integer> getWithMar(int sizeLeft) {
        int with;
        int margin;
        if (sizeLeft == 2) {
            with = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_130);
            margin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_60);
        } else if (sizeLeft == 3) {
            margin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_40);
            with = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_120);
        } else if (sizeLeft == 4) {
            margin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_30);
            with = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_110);
        } else if (sizeLeft == 5) {
            margin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20);
            with = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_100);
        } else if (sizeLeft == 6) {
            margin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
            with = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
        } else {
            margin = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_8);
            with = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_85);
        }
        HashMap<String, Integer> withMar = new HashMap<>(2);
        withMar.put("with", with);
        withMar.put("margin", margin);
        return withMar;
    }

    /**
     * Finishes a drag at endX/endY. It looks for a box on the side opposite the start; on a hit it
     * snaps the line end to that box's dot and stores the pair, replacing any pair that already
     * used the target item. It then re-grades. On a miss the line is discarded.
     */
    public void isTureEndLocation() {
        if (choseImg < contentLeftList.size()) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    // Removes other lines touching the target dot, then stores the finished line
                    // from the start dot to it.
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == dext[1]) resultList.remove(j);
                    }
                    // The same dext array filled at touch-down is stored, now holding both
                    // combined indices.
                    resultList.add(dext);
                    GetMatchResult();
                    view.invalidate();
                    isDrawingStart = false;
                    return;
                }
            }
        } else {
            for (int i = 0; i < contentLeftList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == dext[0]) resultList.remove(j);
                    }
                    resultList.add(dext);
                    GetMatchResult();
                    view.invalidate();
                    isDrawingStart = false;
                    return;
                }
            }
        }
        // A miss still updates the score, because the touch-down may already have removed a pair.
        CheckIsAllSubmit();
        view.setEndData(0f, 0f, false);
        isDrawingStart = false;
    }


    /**
     * Fills imgList and dianList in the order the rest of the code indexes them: all left boxes
     * and dots, then all right ones. Both sides write to separate lists, so the order within each
     * right-side iteration makes no difference.
     */
    private void testLocation() {
        for (int i = 0; i < contentLeftList.size(); i++) {
            getTopPictureLoaction(contentLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }
        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getTopTextLoaction(contentRightList.get(i));
        }

    }

    /**
     * Grades every stored pair. Each left value is looked up in answerLeft, and the right value at
     * the same position in answerRight is the expected partner. This is compared with the right
     * item that was actually linked. For example, with left [a, b], right [x, y] and answers a→y,
     * b→x, the pair {0, 3} links a to rightDetail[1] = y, which is counted as right.
     */
    private void GetMatchResult() {
        if (answerLeft == null || answerRight == null) return;
        int wrong = 0;
        for (int i = 0; i < resultList.size(); i++) {
            int[] matchInit = resultList.get(i);//0 位索引，一位也是索引
            String left = leftDetail.get(matchInit[0]);
            String right = "";
            // If a left value appears more than once in answerLeft, the last match wins. If it is
            // absent, the expected value stays empty.
            for (int j = 0; j < answerLeft.size(); j++) {
                if (answerLeft.get(j).equals(left)) {
                    right = answerRight.get(j);
                }
            }
            // matchInit[1] is an index into the combined box list, where right items follow the
            // left ones, so subtracting the left-side count gives the right item's own index.
            if (!right.equals(rightDetail.get(matchInit[1] - leftDetail.size())))
                wrong++;
        }
        // One wrong pair makes the whole answer wrong, even before all items are linked;
        // CheckIsAllSubmit then replaces the result with -1 when pairs are missing.
        if (wrong > 0) {
            subResult = 0;//错误
        } else subResult = 1;//正确
        CheckIsAllSubmit();
    }

    /**
     * A result counts only when the number of pairs equals the number of left items; otherwise it
     * is -1. A wrong, complete answer also has its pairs saved.
     */
    private void CheckIsAllSubmit() {
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else if (subResult == 0) setWrongAnswer();
        // Writes to the first entry of detail's question list; initQTDetail adds one entry there.
        detail.getQtList().get(0).setSubResult(subResult);
    }

    /**
     * Replaces the saved answer list with one left-right value pair per linked left item, in left
     * order. Left items without a pair are skipped.
     */
    private void setWrongAnswer() {
        ArrayList<DragDraw> tempList = detail.getQtList().get(0).getAnswerList();
        tempList.clear();
        for (int i = 0; i < leftDetail.size(); i++) {
            DragDraw drag = new DragDraw();
            drag.setLeftType("image");
            drag.setLeftValue(leftDetail.get(i));
            for (int j = 0; j < resultList.size(); j++) {
                int[] matchInit = resultList.get(j);
                if (matchInit[0] != i) continue;
                String left = rightDetail.get(matchInit[1] - leftDetail.size());
                drag.setRightType("text");
                drag.setRightValue(left);
                tempList.add(drag);
                break;
            }
        }
    }

    /**
     * Rebuilds the drawn lines from a saved answer: the stored wrong answer when isMies is true,
     * otherwise the correct answer lists. Only the lines are rebuilt; resultList stays as it is,
     * so the score is unchanged until the user draws.
     */
    private void showMyAnswer(boolean isMies) {
        if (list.size() != 0) list.clear();
        List<String> answer;
        if (isMies) {
            // The stored wrong answer is one comma-separated string, with left values first and
            // then the linked right values in left order.
            String wrongAnswers = qt.getWrongAnswer();
            if (TextUtils.isEmpty(wrongAnswers)) return;
            answer = Arrays.asList(wrongAnswers.split(","));
        } else {
            // Answer lists may be null (GetMatchResult allows it); nothing is shown then.
            if (answerLeft == null || answerRight == null) return;
            answer = new ArrayList<>();
            answer.addAll(answerLeft);
            answer.addAll(answerRight);
        }
        if (answer == null) return;
        // The answer must hold one value per item on both sides; otherwise nothing is drawn.
        if (answer.size() != leftDetail.size() + rightDetail.size()) return;
        // Each line starts at the dot of the left item with the same index.
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] line = new float[4];
            line[0] = dianList.get(i)[0];
            line[1] = dianList.get(i)[1];
            list.add(line);
        }
        // Reads only the second half of the answer: entry i's right value is looked up in
        // rightDetail, and its dot becomes the end of line i minus half. answer.size()/2 stands
        // for the left count here, which matches leftDetail.size() when both sides have equal
        // counts.
        for (int i = answer.size() / 2; i < answer.size(); i++) {
            String end = answer.get(i);
            for (int j = 0; j < rightDetail.size(); j++) {
                if (end.equals(rightDetail.get(j))) {
                    float[] endLine = dianList.get(answer.size() / 2 + j);
                    float[] line = list.get(i - answer.size() / 2);
                    line[2] = endLine[0];
                    line[3] = endLine[1];
                    break;
                }
            }
        }

        // The first call runs inside the pre-draw pass, before the overlay has drawn, so it skips
        // invalidate. Later calls redraw at once.
        if (!isFirst) view.invalidate();
        isFirst = false;
    }
    /**
    * 设置点的位置
    * */
    /*
     * 图片
     * */
    private void getTopPictureLoaction(View v) {
        int[] location = new int[2];
        int[] location2 = new int[2];
        // Both locations are taken in window coordinates and subtracted, which gives the box
        // relative to rl2215MatchBg.
        rl2215MatchBg.getLocationInWindow(location2);//最外层 居对于屏幕左上角
        v.getLocationInWindow(location);
        int viewWith = v.getWidth();
        int viewHidth = v.getHeight();
        float pLeft = location[0] - location2[0];
        float pRight = pLeft + viewWith;
        float hTop = location[1] - location2[1];
        float hRight = hTop + viewHidth;
        float[] arr = new float[4];//左，右，上，下
        arr[0] = pLeft;
        arr[1] = pRight;
        arr[2] = hTop;
        arr[3] = hRight;
        imgList.add(arr);
    }

    /*
     * 文字
     * */
    private void getTopTextLoaction(View v) {
        int[] location = new int[2];
        int[] location2 = new int[2];
        // Same measurement as getTopPictureLoaction; it is used for the right-side content boxes.
        rl2215MatchBg.getLocationInWindow(location2);//最外层 居对于屏幕左上角
        v.getLocationInWindow(location);
        int viewWith = v.getWidth();
        int viewHidth = v.getHeight();
        float pLeft = location[0] - location2[0];
        float pRight = pLeft + viewWith;
        float hTop = location[1] - location2[1];
        float hRight = hTop + viewHidth;
        float[] arr = new float[4];//左，右，上，下
        arr[0] = pLeft;
        arr[1] = pRight;
        arr[2] = hTop;
        arr[3] = hRight;
        imgList.add(arr);
    }

    private void getTopDianLoaction(TextView p) {
        int[] location = new int[2];
        int[] location2 = new int[2];
        rl2215MatchBg.getLocationInWindow(location2);//最外层 居对于屏幕左上角
        p.getLocationInWindow(location);
        // Centre of the dot relative to the container. For example, a dot at window x 210 that is
        // 10 px wide, in a container at x 10, gives 210 + 5 - 10 = 205.
        float x = location[0] + p.getWidth() / 2 - location2[0];
        float y = location[1] + p.getHeight() / 2 - location2[1];
        float[] arr = new float[2];
        arr[0] = x;
        arr[1] = y;
        dianList.add(arr);
    }

    /**
     * Full-size overlay that turns touches into lines and draws all finished lines plus the one
     * being dragged.
     */
    private class DrawView extends View {
        Paint paint;

        public DrawView(Context context) {
            super(context);
            paint = new Paint(Paint.DITHER_FLAG);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setAntiAlias(true);//设置抗锯齿
            paint.setColor(Color.parseColor("#c89f5b"));//线的颜色
            paint.setStrokeCap(Paint.Cap.SQUARE);//设置方头线帽
            paint.setStrokeWidth(5);
            for (int i = 0; i < list.size(); i++) {
                float[] fs = list.get(i);
                canvas.drawLine(fs[0], fs[1], fs[2], fs[3], paint);
            }
            // The rubber-band line from the start dot to the finger is drawn only while a drag is
            // active.
            if (!isDrawingStart) return;
            canvas.drawLine(startX, startY, endX, endY, paint);
            LogUtil.e("DrawViewPaint", "SX" + startX + "SY:" + startY + "EX:" + endX + "EY:" + endY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touch-down always returns true, so the view receives the rest of the gesture even
            // when no box was hit. Move and up return false in that case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cleared first, so a touch outside every box leaves no drag running.
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDrawingStart) return false;
                    endX = event.getX();
                    endY = event.getY();
                    // Moving onto a valid target finishes the link at once, without waiting for
                    // the finger to lift.
                    setMachData();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart) return false;
                    isTureEndLocation();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!isDrawingStart) return false;
                    isTureEndLocation();
                    break;
            }
            return true;
        }

        public void setStartData(float x, float y, boolean isTrue) {
            startX = x;
            startY = y;
            for (int i = 0; i < list.size(); i++) {
                // & binds tighter than |, so this reads: the line starts at this point, or the
                // line ends at this point. Exact float equality holds because every endpoint is
                // copied from dianList.
                if (list.get(i)[0] == startX & list.get(i)[1] == startY | list.get(i)[2] == startX & list.get(i)[3] == startY) {
                    list.remove(i);
                }
            }
            isDrawingStart = isTrue;
        }

        /**
         * On a hit, removes lines touching the end dot and stores the new line. On a miss, zeroes
         * all drag coordinates and redraws, so the rubber-band line disappears.
         */
        public void setEndData(float x, float y, boolean isTrue) {
            if (isTrue) {
                endX = x;
                endY = y;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)[0] == endX & list.get(i)[1] == endY | list.get(i)[2] == endX & list.get(i)[3] == endY) {
                        list.remove(i);
                    }
                }
                float[] matchInit = new float[4];
                matchInit[0] = startX;
                matchInit[1] = startY;
                matchInit[2] = endX;
                matchInit[3] = endY;
                list.add(matchInit);
            } else {
                endX = 0f;
                endY = 0f;
                startX = 0f;
                startY = 0f;
                invalidate();
            }
        }
    }


    /**
     * Called on each move while dragging. It searches the same side as isTureEndLocation and
     * finishes the link as soon as the finger is over a target box. After that, isDrawingStart is
     * false, and later move and up events are ignored.
     */
    private void setMachData() {
        if (choseImg < contentLeftList.size()) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    isTureEndLocation();
                }
            }
        } else {
            for (int i = 0; i < contentLeftList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    isTureEndLocation();
                }
            }
        }
    }

    /**
     * Pairs made so far, each {left combined index, right combined index}, with at most one pair
     * per item on either side.
     */
    private List<int[]> resultList;

    /**
     * Sets the detail's question type and adds one QTDrag entry carrying the question number.
     * CheckIsAllSubmit and setWrongAnswer write into the first entry of that list.
     */
    @Override
    public void initQTDetail(ArrayList<QTDrag> mList) {
        detail.setQuestionType(qt.getQuestionType());
        QTDrag res = new QTDrag();
        res.setQuestionNum(qt.getQuestionNum());
        mList.add(res);
    }


    /**
     * True while the page is shown with its view created, so hiding it knows there is audio to
     * stop.
     */
    private boolean hasStarted = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before the view exists, the hint is only recorded by the base class; onCreateView
            // picks it up later.
            if (getView() != null) hasStarted = true;
            if (hasStarted) {
                if (TextUtils.isEmpty(audioUrl)) return;
                rpbQt2215audio.playMedia(audioUrl, false);
            }
        } else {
            // Hiding the page stops the question audio, any item audio and the progress loop, and
            // clears the playing item's ring.
            if (hasStarted) rpbQt2215audio.stopAndReset();
            if (hasStarted) {
                hasStarted = false;
                FragmentChoseUtils.stopPlay(mediaPlayer);
                if (mediaPlayIndex > -1) {
                    nHandler.removeMessages(PROGRESS_CIRCLE);
                    playAudioList.get(mediaPlayIndex).setProgress(0L);
                }
            }
        }
    }

    /**
     * Stops item audio and clears its ring when the view goes away, so the progress loop does not
     * keep running against a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentChoseUtils.stopPlay(mediaPlayer);
        if (mediaPlayIndex > -1) {
            nHandler.removeMessages(PROGRESS_CIRCLE);
            playAudioList.get(mediaPlayIndex).setProgress(0L);
        }
    }
}
