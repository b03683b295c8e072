/*
 * Runs a matching question: left items show images with optional recordings, right items show
 * images, and a DrawView under the rows lets the learner drag a line from an item on one side to
 * an item on the other. The rows are built first; a one-shot pre-draw pass then measures every
 * image and dot into imgList and dianList, left entries first. Touch handling maps points to those
 * rectangles, keeps index pairs in resultList and segments in list, and grades each new pair into
 * detail and the activity. One MediaPlayer plays one recording at a time, and a Handler animates
 * the matching ring in playAudioList.
 */
package com.cyvalia.lesson.fragment.qt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 连线题
 */
public class QTFourtyTwoFragment extends BaseFragment {


    RelativeLayout rlMatchBg;     //连线层，铺在各行之下
    LinearLayout llMatchLeft;     //左侧按钮框
    LinearLayout llMatchRight;      //右侧答案框
    ImageView ivPlayContent;
    RoundPro exoProgress;
    RelativeLayout ivShowMediaLisenter;
    /**
     * The overlay both draws every segment and receives the touches, so all hit-testing works in
     * rlMatchBg coordinates.
     */
    private DrawView view;
    /**
     * Besides raw touch positions, setStartData and setEndData overwrite these with dot centers,
     * so a drawn line always starts from a dot.
     */
    private float startX = 0;     //手指按下的X坐标
    private float startY = 0;     //手指按下的Y坐标
    private float endX = 0;      //手指移动的X坐标
    private float endY = 0;      //手指移动的Y坐标
    /**
     * Stays false when a press misses every item, and then later moves and the release are
     * ignored.
     */
    private boolean isDrawingStart = false;    //判断起始位置是否属于按钮
    /**
     * Each entry is {startX, startY, endX, endY}; DrawView.onDraw draws them all on every frame.
     */
    private List<float[]> list;             //存储绘制每一条线的初始点和终止点
    private boolean isFirst = true;           //判断是否为第一次进入回显函数
    private List<TextView> dianLeftList;     //左侧点的容器
    private List<TextView> dianRightList;    //右侧点的容器
    private List<ImageView> imgLeftList;      //左侧按钮的容器
    private List<ImageView> contentRightList;     //右侧按钮的容器
    /**
     * Each entry is {left x, right x, top y, bottom y}. Left images take indexes 0 to n-1 and
     * right images follow, so imgList.size() / 2 splits the sides.
     */
    private List<float[]> imgList;       //全部图片的位置容器
    /**
     * Center of each dot, in the same order as imgList, so index i of both lists refers to the
     * same item.
     */
    private List<float[]> dianList;      //全部点的位置容器
    /**
     * Each pair is {left index, right item's index in imgList}. Subtracting rightDetail.size()
     * from the second value gives the position in rightDetail.
     */
    private List<int[]> resultList;      //存储连线结果的容器
    /**
     * A value below imgList.size() / 2 means the drag began on the left and the end is searched
     * among right items; otherwise among left items.
     */
    private int choseImg;               //标记起始按钮的位置
    /**
     * The pair being built; the same array object is what resultList stores once the line ends on
     * a valid item.
     */
    private int[] dext;                // 标记选取连线的位置
    /**
     * A ring's index here is the tag set on its play button. The question-level ring, when
     * present, is added last.
     */
    private List<RoundPro> playAudioList;       // 记录所有可能播放录音的Pro
    private MediaPlayer mediaPlayer;
    private LessonControllerActivity context;
    private Question qt; //题型实体
    private List<String> answerLeft;
    private List<String> answerRight;
    private ConnectionDetail left;
    private ConnectionDetail right;
    private List<String> leftDetail;  //左侧按钮list
    private List<String> rightDetail; //右侧按钮list
    /**
     * -1 until every left item has a pair, then 0 if any pair is wrong and 1 if all are right.
     */
    private int subResult = -1;
    private int PROGRESS_CIRCLE = 1;
    /**
     * Index into playAudioList of the ring now playing, or -1 when none.
     */
    private int mediaPlayIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // init uses qt without a null check, so this argument has to be supplied.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    /**
     * While the player is playing, each message sets the current ring's progress and posts the
     * next one after 1 ms. The loop stops on its own once playback stops, or when removeMessages
     * clears the queue.
     */
    private Handler nHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (mediaPlayer.isPlaying()) {
                    // Integer percentage plus one, for example position 30000 of duration 60000
                    // gives 1 + 50 = 51.
                    int progress = 1 + mediaPlayer.getCurrentPosition() * 100
                            / mediaPlayer.getDuration();
                    playAudioList.get(mediaPlayIndex).setProgress(progress);
                    exoProgress.setVisibility(View.VISIBLE);
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtfortytwo_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        llMatchLeft = (LinearLayout) view.findViewById(R.id.llMatchLeft);
        llMatchRight = (LinearLayout) view.findViewById(R.id.llMatchRight);
        rlMatchBg = (RelativeLayout) view.findViewById(R.id.rlMatchBg);
        ivShowMediaLisenter = (RelativeLayout) view.findViewById(R.id.ivShowMediaLisenter);
        ivPlayContent = (ImageView) view.findViewById(R.id.ivPlayContent);
        exoProgress = (RoundPro) view.findViewById(R.id.exoProgress);
        // setView must run first because init fills the lists it creates and playAudioList
        // receives the left rings before the question ring.
        setView();
        init();
        setListener();
        return view;
    }

    private void setView() {
        //初始化所有索引值
        playAudioList = new ArrayList<>();
        mediaPlayer = new MediaPlayer();
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();
        imgLeftList = new ArrayList<>();
        dianLeftList = new ArrayList<>();
        contentRightList = new ArrayList<>();
        dianRightList = new ArrayList<>();
        resultList = new ArrayList<>();
        list = new ArrayList<>();
        detail = new WorkQuestionDetail();
        view = new DrawView(context);
        rlMatchBg.addView(view);
    }


    private void setListener() {
        //播放音频
        ivShowMediaLisenter.setOnClickListener((v) -> {
            if (qt != null && !TextUtils.isEmpty(qt.getAudioUrl())) {
                int size = playAudioList.size() - 1;
                playAudioFm(qt.getAudioUrl(), size);
            }
        });
    }


    /**
     * Reads both columns and the answer, builds the rows, fills detail with unanswered defaults,
     * may start the question audio, and defers measuring until layout has run.
     */
    private void init() {
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();
        // The non-short-circuit | still evaluates both sides; either column missing leaves the
        // view empty.
        if (left == null | right == null) return;
        leftDetail = left.getValue();
        rightDetail = right.getValue();
        qt.getConnectionDetailLeft().setValue(leftDetail);
        qt.getConnectionDetailRight().setValue(rightDetail);
        if (leftDetail == null | rightDetail == null) return;
        int leftSize = leftDetail.size();
        int rightSize = rightDetail.size();

        // Left rows are built before the question ring is added, so their rings take the first
        // indexes in playAudioList.
        for (int i = 0; i < leftSize; i++) {
            LinearLayout viewInfoLeft = creatViewInfoLeft(leftSize, qt, i);
            if (viewInfoLeft == null) return;
            llMatchLeft.addView(viewInfoLeft);
        }

        for (int i = 0; i < rightSize; i++) {
            LinearLayout viewInfoRight = creatViewInfoRight(rightSize, qt, i);
            if (viewInfoRight == null) return;
            llMatchRight.addView(viewInfoRight);
        }


        if (TextUtils.isEmpty(qt.getAudioUrl())) {
            ivShowMediaLisenter.setVisibility(View.INVISIBLE);
        } else {
            ivShowMediaLisenter.setVisibility(View.VISIBLE);
            // Added after every left ring so that size - 1 always points at it.
            playAudioList.add(exoProgress);
        }

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        // Defaults until the learner draws a line and GetMatchResult overwrites the sub result.
        detail.setSubResult(subResult);
        detail.setScore(-1);
        detail.setWrongAnswer("-1");
        // Autoplays only when the question asks for it and has a recording.
        if (qt.isFirstAudio() && !TextUtils.isEmpty(qt.getAudioUrl())) {
            int last = playAudioList.size() - 1;
            playAudioFm(qt.getAudioUrl(), last);
        }

        // Positions from getLocationInWindow are only valid after layout, so measuring waits for
        // the first pre-draw. Returning false skips that one frame, and removing the listener
        // keeps testLocation from appending a second set of rectangles.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //布局完成后再获取各控件位置
                testLocation();
                // Restores a stored answer into list before the first frame is drawn.
                showMyAnswer(true);
                // Cleared here too: with no stored answer showMyAnswer returns early.
                isFirst = false;
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }


    //初始化左侧内容框
    private LinearLayout creatViewInfoLeft(int size, Question qt, int position) {
        LinearLayout llItem = new LinearLayout(context);
        // Every item but the last gets right padding; fewer items get a wider gap: dp_105 for two,
        // dp_86 for three, dp_15 otherwise.
        if (position != size - 1) {
            if (size == 2) {
                llItem.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (size == 3) {
                llItem.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_86), 0);
            } else {
                llItem.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }


        View inflate = View.inflate(context, R.layout.line_que_item, null);
        ImageView ivContent = (ImageView) inflate.findViewById(R.id.ivContent);
        RoundPro mProgress = (RoundPro) inflate.findViewById(R.id.exoProgress);
        mProgress.setTag(position);
        RelativeLayout ivShowMediaLisenter = (RelativeLayout) inflate.findViewById(R.id.ivShowMediaLisenter);
        // The index this ring gets in playAudioList, which holds only rings with a recording.
        ivShowMediaLisenter.setTag(playAudioList.size());
        // Pressing the play button cancels any drag and starts this row's recording. Returning
        // false leaves the touch unconsumed.
        ivShowMediaLisenter.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDrawingStart = false;
                int tag = (int) v.getTag();
                playAudioFm(qt.getAnswerAudioList().get(position), tag);
                LogUtil.e("1042:ivShowMediaLisenter", "ACTION_DOWN");
            }
            return false;
        });


        TextView tvPoint = (TextView) inflate.findViewById(R.id.tvPoint);
        //记录每个录音的容器
        if (!TextUtils.isEmpty(qt.getAnswerAudioList().get(position))) {
            playAudioList.add(mProgress);
        }
        ivShowMediaLisenter.setVisibility(TextUtils.isEmpty(qt.getAnswerAudioList().get(position)) ? View.GONE : View.VISIBLE);
        // The left value at this position is loaded as the image source.
        Glide.with(context.getApplicationContext()).load(qt.getConnectionDetailLeft().getValue().get(position)).into(ivContent);
        llItem.addView(inflate);
        imgLeftList.add(ivContent);
        dianLeftList.add(tvPoint);
        return llItem;
    }


    //播放录音
    private void playAudioFm(String url, int size) {
        try {
            //不同时播放录音
            if (mediaPlayIndex > -1) {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0L);
            }
            // reset returns the shared player to its idle state, which setDataSource requires
            // after earlier use.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener((mp) -> {
                mediaPlayIndex = size;
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
            });
            mediaPlayer.setOnCompletionListener((mp) -> {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                // A source that fails to load ends here with no ring tracked.
                if (mediaPlayIndex > -1) {
                    playAudioList.get(mediaPlayIndex).setProgress(0L);
                }
                mediaPlayIndex = -1;
            });

        } catch (IOException e) {
            // A bad source leaves no ring tracked, so the close handlers skip resetting any ring.
            mediaPlayIndex = -1;
            e.printStackTrace();
        }
    }


    //初始化右侧内容框
    private LinearLayout creatViewInfoRight(int size, Question qt, int position) {
        LinearLayout llItem = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (position != size - 1) {
            if (size == 2) {
                llItem.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (size == 3) {
                llItem.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_86), 0);
            } else {
                llItem.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }

        llItem.setGravity(Gravity.CENTER_HORIZONTAL);
        llItem.setOrientation(LinearLayout.VERTICAL);
        llItem.setLayoutParams(layoutParams);


        View inflate = View.inflate(context, R.layout.line_quebot_item, null);
        ImageView ivContent = (ImageView) inflate.findViewById(R.id.ivContent);
        TextView tvPoint = (TextView) inflate.findViewById(R.id.tvPoint);
        Glide.with(context.getApplicationContext()).load(qt.getConnectionDetailRight().getValue().get(position)).into(ivContent);
        llItem.addView(inflate);
        dianRightList.add(tvPoint);
        contentRightList.add(ivContent);
        return llItem;
    }


    //按下时判断起点所在的选项
    public void isTureStartLocation() {
        // A fresh array for each press keeps a pair already stored in resultList from being
        // changed.
        dext = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0] && startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {
                // Also sets isDrawingStart to true, which lets ACTION_MOVE and ACTION_UP proceed.
                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true);
                if (i < imgList.size() / 2) {
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == dext[0]) {
                            resultList.remove(j);
                        }
                    }
                    dext[0] = i;
                    // Set just below the split so the end search starts at the first right item:
                    // with six rectangles, choseImg is 2 and the search runs over indexes 3 to 5.
                    choseImg = imgList.size() / 2 - 1;
                } else {
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == dext[1]) {
                            resultList.remove(j);
                        }
                    }
                    // Any value at or above the split sends the end search to the left items,
                    // indexes 0 to n/2 - 1.
                    choseImg = i;
                }
                break;

            }
        }
    }

    //判断终点所在的选项,并记录连线
    public void isTureEndLocation() {
        if (choseImg < imgList.size() / 2) {
            for (int j = choseImg + 1; j < imgList.size(); j++) {
                if (endX <= imgList.get(j)[1] && endX >= imgList.get(j)[0] && endY <= imgList.get(j)[3] && endY >= imgList.get(j)[2]) {
                    view.setEndData(dianList.get(j)[0], dianList.get(j)[1], true);
                    dext[1] = j;
                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i)[1] == dext[1]) {
                            resultList.remove(i);
                        }
                    }
                    // The new pair is appended, so it is the last entry GetMatchResult reads.
                    resultList.add(dext);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    // Ending the drag here makes later moves and the release of the same gesture
                    // do nothing, so a line can finish mid-drag through setMachData.
                    isDrawingStart = false;
                    return;
                }
            }
        } else {
            for (int j = 0; j < imgList.size() / 2; j++) {
                if (endX <= imgList.get(j)[1] && endX >= imgList.get(j)[0] && endY <= imgList.get(j)[3] && endY >= imgList.get(j)[2]) {
                    view.setEndData(dianList.get(j)[0], dianList.get(j)[1], true);
                    dext[0] = j;
                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i)[0] == dext[0]) {
                            resultList.remove(i);
                        }
                    }
                    resultList.add(dext);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    isDrawingStart = false;
                    return;
                }
            }
        }
        //终点不在有效选项上:重新校验并清除当前连线
        CheckIsAllSubmit();
        // Clears the live line only; segments already in list are left as they are.
        view.setEndData(0, 0, false);
        log();
        isDrawingStart = false;
    }


    //绑定自定义的画图View
    private class DrawView extends View {
        Paint paint = new Paint(Paint.DITHER_FLAG);

        public DrawView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#c89f5b"));
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(5);

            // Stored segments are drawn first and the live line on top of them.
            for (int i = 0; i < list.size(); i++) {
                float[] rows = list.get(i);
                canvas.drawLine(rows[0], rows[1], rows[2], rows[3], paint);
            }

            if (!isDrawingStart)
                return;

            canvas.drawLine(startX, startY, endX, endY, paint);
            LogUtil.e("DrawViewPaint", "SX" + startX + "SY:" + startY + "EX:" + endX + "EY:" + endY);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN always returns true so the view keeps receiving the gesture even when
            // the press missed every item.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();
                    LogUtil.e("1042:DrawView", "ACTION_DOWN");
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!isDrawingStart) {
                        LogUtil.e("1042:DrawView", "ACTION_MOVE=false-isDrawingStart");
                        return false;
                    }
                    LogUtil.e("1042:DrawView", "ACTION_MOVE=true-isDrawingStart");
                    endX = event.getX();
                    endY = event.getY();
                    // May finish the line as soon as the finger enters a target item, before the
                    // finger is lifted.
                    setMachData();
                    view.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart) {
                        LogUtil.e("1042:DrawView", "ACTION_UP==true--isDrawingStart");
                        return false;
                    } else {
                        LogUtil.e("1042:DrawView", "ACTION_UP==false--isDrawingStart");
                        isTureEndLocation();
                    }
                    break;
            }
            return true;
        }


        //设置起点,并移除经过该点的已有连线
        public void setStartData(float x, float y, boolean isTure) {
            startX = x;
            startY = y;
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i)[0] == startX && list.get(i)[1] == startY) || (list.get(i)[2] == startX && list.get(i)[3] == startY)) {
                    list.remove(i);
                }
            }
            isDrawingStart = isTure;
        }

        /**
         * With true, adds a segment from the current start to this dot after removing segments
         * that touch it; with false, zeroes all four coordinates and redraws.
         */
        public void setEndData(float x, float y, boolean isTure) {
            if (isTure) {
                endX = x;
                endY = y;
                for (int i = 0; i < list.size(); i++) {
                    if ((list.get(i)[0] == endX && list.get(i)[1] == endY) || (list.get(i)[2] == endX && list.get(i)[3] == endY)) {
                        list.remove(i);
                    }
                }
                float[] row = new float[]{startX, startY, endX, endY};
                list.add(row);
            } else {
                startX = startY = endX = endY = 0;
                invalidate();
            }
        }
    }


    private void log() {
        if (resultList.size() != 0) {
            for (int i = 0; i < resultList.size(); i++) {
                LogUtil.e("lianxian+====", "连线+==" + resultList.get(i)[0] + "---" + resultList.get(i)[1]);
            }
        } else {
            LogUtil.e("lianxian+====", "连线+==  空");
        }
    }


    //获取左右按钮和背景的各个坐标
    private void testLocation() {
        for (int i = 0; i < imgLeftList.size(); i++) {
            getTopPictureLoaction(imgLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }

        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getTopTextLoaction(contentRightList.get(i));
        }
    }


    //判断连线是否有错
    private void GetMatchResult() {
        if (answerLeft == null | answerRight == null) return;
        int errorTimes = 0;
        for (int i = 0; i < resultList.size(); i++) {
            int[] ints = resultList.get(i);
            String myLeft = answerRight.get(ints[0]);
            String myRight = rightDetail.get(ints[1] - rightDetail.size());
            if (!myLeft.equals(myRight)) {
                errorTimes++;
            }
            if (i == resultList.size() - 1) {
                context.setIsPlayTrueAnser(myLeft.equals(myRight));
            }
        }
        // Any wrong pair makes the sub result 0. CheckIsAllSubmit then resets it to -1 while some
        // left items still lack a pair.
        subResult = errorTimes > 0 ? 0 : 1;
        //校验结果
        CheckIsAllSubmit();
    }

    //是否全部连线  返回子结果
    private void CheckIsAllSubmit() {
        // Complete means one pair for each left item.
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else {
            // A wrong complete answer records the wrong answer string; otherwise the activity is
            // told to play the correct-answer feedback.
            if (subResult == 0) {
                setWrongAnswer();
                context.setIsPlayTrueAnser(false);
            } else {
                context.setIsPlayTrueAnser(true);
            }
        }
        // detail is updated on every call, so it always holds the latest state.
        detail.setSubResult(subResult);
    }

    //如果有错,设置错字段
    private void setWrongAnswer() {
        List<String> wrongStrings = new ArrayList<>();
        wrongStrings.addAll(leftDetail);
        for (int i = 0; i < leftDetail.size(); i++) {
            for (int j = 0; j < resultList.size(); j++) {
                int[] ints = resultList.get(j);
                if (ints[0] == i) {
                    wrongStrings.add(rightDetail.get(ints[1] - rightDetail.size()));
                    break;
                }
            }
        }
        String wrongAnswer = StringUtils.join(wrongStrings, ",");
        detail.setWrongAnswer(wrongAnswer);
    }


    //必须:展示当前回答
    @Override
    public void getNewAnser(boolean needSetValues) {
        showMyAnswer(needSetValues);
    }

    //是否显示自己的答案
    private void showMyAnswer(boolean needSetValues) {
        if (this.list.size() != 0) {
            this.list.clear();
        }

        List<String> myRightAnswer;
        if (needSetValues) {
            String answer = qt.getWrongAnswer();
            if (TextUtils.isEmpty(answer)) return;
            myRightAnswer = Arrays.asList(answer.split(","));
        } else {
            myRightAnswer = new ArrayList<>();
            myRightAnswer.addAll(answerLeft);
            myRightAnswer.addAll(answerRight);
        }

        if (myRightAnswer == null) return;
        // For example three items a side need six entries, the first three left values and the
        // last three right values.
        if (myRightAnswer.size() != leftDetail.size() + rightDetail.size()) return;
        //根据选中值确定位置
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] fm = dianList.get(i);
            float[] row = new float[4];
            row[0] = fm[0];
            row[1] = fm[1];
            list.add(row);
        }
        // Entry i in the second half gives the endpoint for segment i - half. With six entries, i
        // = 4 matching rightDetail index 2 uses dianList[3 + 2] as the end of segment 1.
        for (int i = myRightAnswer.size() / 2; i < myRightAnswer.size(); i++) {
            for (int j = 0; j < rightDetail.size(); j++) {
                if (myRightAnswer.get(i).equals(rightDetail.get(j))) {
                    float[] rightarg = dianList.get(myRightAnswer.size() / 2 + j);
                    float[] float_arg = list.get(i - myRightAnswer.size() / 2);
                    float_arg[2] = rightarg[0];
                    float_arg[3] = rightarg[1];
                    break;
                }
            }
        }
        // The first call comes from the pre-draw pass, before the first frame, so no invalidate is
        // needed then.
        if (!isFirst) view.invalidate();
        isFirst = false;
    }


    //手指移动到目标选项上时结束连线
    private void setMachData() {
        if (choseImg < imgList.size() / 2) {
            for (int j = choseImg + 1; j < imgList.size(); j++) {
                if (endX <= imgList.get(j)[1] && endX >= imgList.get(j)[0] && endY <= imgList.get(j)[3] && endY >= imgList.get(j)[2]) {
                    isTureEndLocation();
                }
            }
        } else {
            for (int j = 0; j < imgList.size() / 2; j++) {
                if (endX <= imgList.get(j)[1] && endX >= imgList.get(j)[0] && endY <= imgList.get(j)[3] && endY >= imgList.get(j)[2]) {
                    isTureEndLocation();
                }
            }
        }
    }


    /**
     * Window positions minus rlMatchBg's position give overlay coordinates. For example an 80x60
     * image at window (300, 500) with rlMatchBg at (100, 200) gives {200, 280, 300, 360}.
     */
    private void getTopPictureLoaction(ImageView img) {
        int[] point = new int[2];
        int[] po = new int[2];
        rlMatchBg.getLocationInWindow(po);
        img.getLocationInWindow(point);
        int width = img.getWidth();
        int height = img.getHeight();
        float[] arg = new float[4];
        arg[0] = point[0] - po[0];
        arg[1] = arg[0] + width;
        arg[2] = point[1] - po[1];
        arg[3] = arg[2] + height;
        imgList.add(arg);
    }


    private void getTopTextLoaction(ImageView tv) {
        int[] point = new int[2];
        int[] po = new int[2];
        rlMatchBg.getLocationInWindow(po);
        tv.getLocationInWindow(point);
        int width = tv.getWidth();
        int height = tv.getHeight();
        float[] arg = new float[4];
        arg[0] = point[0] - po[0];
        arg[1] = arg[0] + width;
        arg[2] = point[1] - po[1];
        arg[3] = arg[2] + height;
        imgList.add(arg);
    }

    /**
     * Center of the dot in overlay coordinates; integer halving drops an odd pixel.
     */
    private void getTopDianLoaction(TextView tv) {
        int[] point = new int[2];
        int[] po = new int[2];
        rlMatchBg.getLocationInWindow(po);
        tv.getLocationInWindow(point);
        float[] arg = new float[2];
        arg[0] = point[0] + tv.getWidth() / 2 - po[0];
        arg[1] = point[1] + tv.getHeight() / 2 - po[1];
        dianList.add(arg);
    }

    /**
     * Set when the page is shown, so hiding it stops audio only if it was shown first.
     */
    private boolean hasStarted = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            // Replays the question recording with the last ring, the question-level one, each time
            // the page becomes visible.
            if (qt != null && !TextUtils.isEmpty(qt.getAudioUrl())) {
                playAudioFm(qt.getAudioUrl(), playAudioList.size() - 1);
            }
            LogUtil.e("TAG----", "开始界面");
        } else if (hasStarted) {
            hasStarted = false;
            LogUtil.e("TAG----", "结束界面");
            FragmentChoseUtils.stopPlay(mediaPlayer);
            //停止播放
            if (mediaPlayIndex > -1) {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0L);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback and clears the active ring when the view is torn down, matching what
        // hiding the page does.
        FragmentChoseUtils.stopPlay(mediaPlayer);
        if(mediaPlayIndex > -1) {
            nHandler.removeMessages(PROGRESS_CIRCLE);
            playAudioList.get(mediaPlayIndex).setProgress(0L);
        }
    }
}
