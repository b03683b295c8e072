/*
 * Runs a matching question: left cards are built from the left connection-detail values and shown
 * as images with optional audio, right cards as text (template QT1021) or images (QT1020), and a
 * transparent DrawView laid over rlMatchBg lets the student drag a line from a card to a card on
 * the other side. Once the first layout pass is done, testLocation records card bounds into
 * imgList and dot centres into dianList, left entries first, and the touch handlers hit-test
 * against those lists. Each finished line stores a left/right index pair in resultList and a
 * segment in list, and resultList is then graded against the answer with the outcome written into
 * detail. A single MediaPlayer plays the question or card audio while nHandler moves the matching
 * RoundPro indicator in playAudioList.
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
 * 描述: 连线题
 */
public class QTTwentyFragment extends BaseFragment {
    /**
     * Question read from the "FragmentData" argument; init dereferences it, so the argument must
     * be present before onCreateView runs.
     */
    private Question qt;
    /**
     * Overlay that paints the lines and receives the drag gestures; setView adds it to rlMatchBg.
     */
    private DrawView view;
    /**
     * Drag coordinates in rlMatchBg space; setStartData snaps the start to a dot centre, and
     * setEndData snaps the end when a card is hit.
     */
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;


    /**
     * Segments [x1, y1, x2, y2] that DrawView paints on every draw, filled by finished drags and
     * by showMyAnswer.
     */
    private List<float[]> list;
    /**
     * Each entry is [left, right, top, bottom] relative to rlMatchBg; indices 0 to L-1 are left
     * cards and L onward are right cards, where L is leftDetail.size().
     */
    private List<float[]> imgList; //连线题左右两侧所有的内容质点集合
    /**
     * Each pair is [left index, imgList index of the right card], so the right value is
     * rightDetail.get(pair[1] - L). Starting or ending a drag on a card drops earlier pairs that
     * use that card.
     */
    private List<int[]> resultList; //存放学生连线题左右两侧的连线数值
    /**
     * Dot centres [x, y], indexed the same way as imgList.
     */
    private List<float[]> dianList; //存放左右两侧点的位置
    /**
     * answerRight.get(k) is the expected right value for left card k; both GetMatchResult and the
     * correct-answer drawing read it that way.
     */
    private List<String> answerLeft,answerRight;
    private ConnectionDetail left,right;
    private List<String> rightDetail,leftDetail;
    private List<ImageView> imgLeftList; //左侧列表集合
    private List<TextView> dianLeftList; //左侧的钉质列表集合
    private List<View> contentRightList; //右侧的内容文本或图文
    private List<TextView> dianRightList;
    /**
     * Pair built by the current drag; a fresh array is made at each start, so an array already in
     * resultList is not overwritten by later drags.
     */
    private int[] dext;

    /**
     * True only between a start on a card and the end hit; MOVE, UP and CANCEL are ignored while
     * it is false.
     */
    private boolean isDrawingStart = false;//判断是否开始滑动
    /**
     * Lets showMyAnswer skip invalidate on its first call from the pre-draw listener.
     */
    private boolean isFirst = true;
    private int subResult = -1; //提交状态 - 错误0  正确1 未完成-1
    /**
     * Message what used by nHandler for its progress loop.
     */
    private int PROGRESS_CIRCLE = 1;
    private MediaPlayer mediaPlayer;
    /**
     * Index into playAudioList of the indicator for the clip now playing, or -1 when none; it is
     * set in the prepared callback.
     */
    private int mediaPlayIndex = -1;
    /**
     * Left cards with a non-empty value add their indicators in order, and init appends the
     * question-level exoProgress afterwards, so when question audio exists that indicator sits at
     * size() - 1.
     */
    private List<RoundPro> playAudioList;//点击播放图标状态保存
    private LessonControllerActivity context;
    /**
     * Set when a drag starts. If it is below leftDetail.size(), the end search runs from choseImg
     * + 1. A left start sets it to the last left index, so the search covers exactly the right
     * side.
     */
    private int choseImg;

    LinearLayout llMatchLeft;
    LinearLayout llMatchRight;
    RelativeLayout rlMatchBg;
    ImageView ivPlayContent;
    RoundPro exoProgress;
    RelativeLayout ivShowMediaLisenter;

    /**
     * Only reads the argument; the views are built in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    /**
     * setView must run before init, because init adds rows and indicators to the lists that
     * setView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtfortytwo_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        llMatchLeft = view.findViewById(R.id.llMatchLeft);
        llMatchRight = view.findViewById(R.id.llMatchRight);
        rlMatchBg = view.findViewById(R.id.rlMatchBg);
        ivPlayContent = view.findViewById(R.id.ivPlayContent);
        exoProgress = view.findViewById(R.id.exoProgress);
        ivShowMediaLisenter = view.findViewById(R.id.ivShowMediaLisenter);
        setView();
        init();
        setListener();
        return view;
    }

    /**
     * Creates every collection and the MediaPlayer, then adds DrawView to rlMatchBg without layout
     * rules, so it sits at rlMatchBg's top-left and its touch and draw coordinates line up with
     * the rlMatchBg-relative positions measured later.
     */
    private void setView(){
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
        view.setClickable(false);
        rlMatchBg.addView(view);

    }
    /**
     * Tapping the question audio button replays qt's audio on the last indicator in playAudioList,
     * which is the question-level one.
     */
    private void setListener(){
        ivShowMediaLisenter.setOnClickListener(v -> {
            if (qt!= null){
                if (!TextUtils.isEmpty(qt.getAudioUrl())){
                    int size = playAudioList.size() - 1;
                    playAudioFm(qt.getAudioUrl(),ivShowMediaLisenter,size);
                }
            }
        });
    }
    /**
     * 数据获取并展示
     */
    private void init() {
        // The answers are read before the null checks below, so qt must carry an answer object.
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();
        // A missing side leaves the board empty; the non-short-circuit | evaluates both operands,
        // which is harmless here.
        if (left == null | right == null) {
            return;
        }
        leftDetail = left.getValue();
        rightDetail = right.getValue();
        if (leftDetail == null | rightDetail == null) {
            return;
        }
        int sizeLeft = leftDetail.size();
        int sizeRight = rightDetail.size();

        // Rows are added in index order, so child N, imgLeftList, dianLeftList and later imgList
        // all refer to left card N.
        for (int i = 0; i < sizeLeft; i++) {
            LinearLayout literaryFrom;
                literaryFrom = creatViewInfoLeft(sizeLeft,leftDetail.get(i),i);
                if (literaryFrom == null) {
                    return;
                }
                llMatchLeft.addView(literaryFrom);

        }
        for (int i = 0; i < sizeRight; i++) {
            LinearLayout literaryFrom;
            literaryFrom = creatViewInfoRight(sizeRight,rightDetail.get(i),i);
            if (literaryFrom == null) {
                return;
            }
            llMatchRight.addView(literaryFrom);

        }
        // The question-level indicator is appended only after every left-card indicator, which is
        // why callers use playAudioList.size() - 1 for it.
        if (TextUtils.isEmpty(qt.getAudioUrl())){
            ivShowMediaLisenter.setVisibility(View.INVISIBLE);
        }else {
            ivShowMediaLisenter.setVisibility(View.VISIBLE);
            playAudioList.add(exoProgress);
        }
        // Defaults until the board is finished: not finished (-1), no score, and "-1" as the wrong
        // answer.
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        detail.setScore(-1);
        detail.setWrongAnswer("-1");
        if (qt.isFirstAudio()){
            if (!TextUtils.isEmpty(qt.getAudioUrl())){
                int size = playAudioList.size() - 1;
                playAudioFm(qt.getAudioUrl(),ivShowMediaLisenter,size);
            }
        }
        // Positions are only valid after layout, so measuring waits for the first pre-draw. The
        // listener removes itself, so imgList and dianList are filled only once, and returning
        // false cancels that frame's draw. showMyAnswer(true) then restores any saved answer as
        // lines.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                testLocation();
                showMyAnswer(true);
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Builds one left card from top_1020_item; the value string is loaded as an image into
     * ivContent and is also the audio source for the card's play icon. Every card but the last
     * gets right padding that shrinks as the count grows: 2 cards give dp_105, 3 give dp_86, 4
     * give dp_20, more give dp_15. recordDetails is not read here.
     */
    private LinearLayout creatViewInfoLeft(int size, String recordDetails,int i) {
        LinearLayout literaryFrom;
        literaryFrom = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (i != size -1 ){
            if (size == 2){
                literaryFrom.setPadding(0,0,(int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),0);
            } else if (size == 3){
                literaryFrom.setPadding(0,0,(int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_86),0);
            }else if (size == 4){
                literaryFrom.setPadding(0,0,(int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20),0);
            } else {
                literaryFrom.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        literaryFrom.setGravity(Gravity.CENTER_HORIZONTAL);
        literaryFrom.setOrientation(LinearLayout.VERTICAL);
        literaryFrom.setLayoutParams(params);
        getActivity().getLayoutInflater();
        View view = View.inflate(context, R.layout.top_1020_item, null);
        ImageView ivContent = view.findViewById(R.id.ivContent);
        ImageView ivPlayContent = view.findViewById(R.id.ivPlayContent);
        RoundPro exoProgress = view.findViewById(R.id.exoProgress);
        exoProgress.setTag(i);
        ivPlayContent.setTag(i);
        RelativeLayout ivShowMediaLisenter = view.findViewById(R.id.ivShowMediaLisenter);
        ivShowMediaLisenter.setTag(i);
        //播放音频持有
        ivPlayContent.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int index = (int) v.getTag();
                playAudioFm(qt.getConnectionDetailLeft().getValue().get(i),ivShowMediaLisenter,index);
            }
            return false;
        });

        TextView dian = (TextView) view.findViewById(R.id.tvPoint);
        // Only non-empty values get an indicator and a visible play button.
        if (!TextUtils.isEmpty(qt.getConnectionDetailLeft().getValue().get(i))){
            playAudioList.add(exoProgress);
        }
        ivShowMediaLisenter.setVisibility(TextUtils.isEmpty(qt.getConnectionDetailLeft().getValue().get(i))?View.GONE:View.VISIBLE);
        Glide.with(context.getApplicationContext()).load(qt.getConnectionDetailLeft().getValue().get(i)).into(ivContent);
        literaryFrom.addView(view);
        // Appending here keeps these lists aligned with the child order that testLocation walks.
        imgLeftList.add(ivContent);
        dianLeftList.add(dian);
        return literaryFrom;
    }
    /**
     * 播放音频
     *
     * @param url      播放的地址
     * @param position 播放的点击控件下标
     */
    private void playAudioFm(String url,RelativeLayout ivShowMediaLisenter,int position) {
        /**
         * 重置播放，进度归0
         */
        try {
            // Stops the progress loop and zeroes the old indicator before switching clips, so only
            // one indicator moves at a time.
            if (mediaPlayIndex>-1){
                playAudioList.get(mediaPlayIndex).setProgress(0L);
                nHandler.removeMessages(PROGRESS_CIRCLE);
            }
            // reset returns the player to its idle state so setDataSource can be called again;
            // prepareAsync loads without blocking, and the prepared listener starts playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // mediaPlayIndex changes only when preparation finishes, so the previous index stays
            // in place until then.
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                //准备好，进行播放
                mediaPlayIndex = position;
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
            });
            // Completion stops the loop and zeroes the indicator of the clip that just played.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                //播放完成，回调，重置播放。进度归0
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0L);
                mediaPlayIndex = -1;
            });
        } catch (IOException e) {
            // After an IOException no indicator is tracked.
            mediaPlayIndex = -1;
            e.printStackTrace();
        }
    }
    /**
     * 处理进度展示条的handler
     */
    private Handler nHandler = new Handler() {
        // Reposts itself every 1 ms while the player is playing and stops once isPlaying is false.
        // Progress is a percentage plus one: at 1500 ms of a 3000 ms clip, 1500 * 100 / 3000 + 1 =
        // 51.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE && mediaPlayer.isPlaying()) {
                int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration() + 1;
                playAudioList.get(mediaPlayIndex).setProgress(progress);
                // exoProgress here is the fragment's question-level indicator bound in
                // onCreateView.
                exoProgress.setVisibility(View.VISIBLE);
                nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
            }
        }
    };

    /**
     * Builds one right card. QT1021 uses a text item, with 19dip text when recordDetails has fewer
     * than 10 characters and 15dip otherwise; QT1020 swaps in an image item loaded with Glide.
     * Padding follows the same count rules as the left side.
     */
    private LinearLayout creatViewInfoRight(int size,String recordDetails,int i) {
        LinearLayout literaryFrom;
        literaryFrom = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (i != size -1 ){
            if (size == 2){
                literaryFrom.setPadding(0,0,(int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),0);
            } else if (size == 3){
                literaryFrom.setPadding(0,0,(int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_86),0);
            }else if (size == 4){
                literaryFrom.setPadding(0,0,(int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20),0);
            } else {
                literaryFrom.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        literaryFrom.setGravity(Gravity.CENTER_HORIZONTAL);
        literaryFrom.setOrientation(LinearLayout.VERTICAL);
        literaryFrom.setLayoutParams(params);
        getActivity().getLayoutInflater();
        View view = View.inflate(context, R.layout.line_tvbot_item, null);
        // For these two templates each row adds one content view and one dot, which keeps
        // contentRightList and dianRightList the same length for testLocation.
        if (qt.getQuestionTemplate().equals("QT1021")){
            TextView ivContent = (TextView) view.findViewById(R.id.ivContent);
            String s = qt.getConnectionDetailRight().getValue().get(i);
            // The nested ternary yields "" for null or empty text and s otherwise.
            ivContent.setText(TextUtils.isEmpty(s)?"":TextUtils.isEmpty(s)?"":s);
            if (recordDetails.length() < 10){
                ivContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
            }else {
                ivContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            }
            contentRightList.add(ivContent);
        }else if (qt.getQuestionTemplate().equals("QT1020")){
            view = View.inflate(context, R.layout.line_quebot_item, null);
            ImageView ivContent = (ImageView) view.findViewById(R.id.ivContent);
            Glide.with(context.getApplicationContext()).load(qt.getConnectionDetailRight().getValue().get(i)).into(ivContent);
            contentRightList.add(ivContent);
        }
        TextView dian = (TextView) view.findViewById(R.id.tvPoint);
        literaryFrom.addView(view);
        dianRightList.add(dian);
        return literaryFrom;
    }
    /**
     * 判断用户连线开始的位置是否在照片范围内
     */
    public void isTureStartLocation() {
        // Hit-tests the touch-down point against every card, inclusive on all edges, and takes the
        // first match. On a hit, setStartData snaps the start to that card's dot and turns
        // dragging on; on a miss, dragging stays off.
        boolean b = true;
        dext = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0]) { //判断当x与y值在控件X+W的范围内
                if (startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) { //判断当x与y值在控件Y+H的范围内
                    view.setStartData(dianList.get(i)[0], dianList.get(i)[1], b);
                    // Indices below the left count are left cards.
                    if (i < leftDetail.size()) {
                        // Earlier pairs from this left card are dropped, so drawing from it again
                        // replaces its old line.
                        dext[0] = i;
                        for (int j = 0; j < resultList.size(); j++) {  //如果卡片之前已经连线，清除之前的连线
                            if (resultList.get(j)[0] == dext[0]) {
                                resultList.remove(j);
                            }
                        }
                        dext[0] = i;
                        choseImg = leftDetail.size() - 1;
                    } else {
                        // A start on the right stores the imgList index (with 3 left cards the
                        // first right card is 3) and drops earlier pairs ending there.
                        dext[1] = i;
                        for (int k = 0; k < resultList.size(); k++) {
                            if (resultList.get(k)[1] == dext[1]) {
                                resultList.remove(k);
                            }
                        }
                        choseImg = i;
                    }
                    break;
                }
            }
        }
    }

    /**
     * 判断用户连线结束位置是否在照片范围内    <p>
     */

    public void isTureEndLocation() {
        // Searches the opposite side for the card under the end point. On a hit, the line snaps to
        // that card's dot, the pair is completed and graded, and dragging ends. On a miss, the
        // pending line is cleared and only the completion state is rechecked.
        boolean b = true;
        if (choseImg < leftDetail.size()) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0]) {
                    if (endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                        view.setEndData(dianList.get(i)[0], dianList.get(i)[1], b);
                        // An older pair ending at this right card is removed first, so the new
                        // pair takes its place.
                        dext[1] = i;
                        for (int k = 0; k < resultList.size(); k++) {
                            if (resultList.get(k)[1] == dext[1]) {
                                resultList.remove(k);
                            }
                        }
                        resultList.add(dext);
                        GetMatchResult();//提交答案 判断是否正确
                        log();
                        view.invalidate();
                        isDrawingStart = false;
                        return;
                    }
                }
            }
        } else {
            for (int i = 0; i < leftDetail.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0]) {
                    if (endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                        view.setEndData(dianList.get(i)[0], dianList.get(i)[1], b);
                        // A drag that began on the right completes dext[0] with the left index
                        // found here.
                        dext[0] = i;
                        for (int k = 0; k < resultList.size(); k++) {
                            if (resultList.get(k)[0] == dext[0]) {
                                resultList.remove(k);
                            }
                        }
                        resultList.add(dext);
                        GetMatchResult();//提交答案 判断是否正确
                        log();
                        view.invalidate();
                        isDrawingStart = false;
                        return;
                    }
                }
            }
        }
        // No card under the end point: resultList is unchanged, but subResult drops back to -1
        // while the board is incomplete.
        CheckIsAllSubmit();
        // Passing false zeroes all four drag coordinates and redraws, which removes the
        // rubber-band line.
        view.setEndData(0f, 0f, false);
        log();
        isDrawingStart = false;
    }
    /**
     * 获取左右两侧的图片和质点坐标在rlMatchBg中的位置  <p>
     */
    private void testLocation() {
        // Order matters: for each left card its bounds and then its dot, then for each right card
        // its dot and then its bounds. This gives imgList and dianList the same index layout (left
        // 0 to L-1, right from L on). Each call appends, so a second run would add a second set of
        // entries.
        for (int i = 0; i < imgLeftList.size(); i++) {
            getTopPictureLoaction(imgLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }//获取左侧位置
        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getTopTextLoaction(contentRightList.get(i));
        }
    }
    /**
     * 获取提交的连线答案是否正确
     */
    private void GetMatchResult() {
        // Counts pairs whose chosen right value differs from answerRight at the left index. For
        // example, pair [1, 4] with 3 left cards compares answerRight.get(1) with
        // rightDetail.get(1). Any mismatch gives 0 and none gives 1, and CheckIsAllSubmit then
        // turns this into -1 while lines are missing.
        if (answerLeft == null | answerRight == null) {
            return;
        }
        int i = 0;
        for (int j = 0; j < resultList.size(); j++) {
            int[] ints = resultList.get(j);
            if (answerRight.get(ints[0]).equals(rightDetail.get(ints[1]-leftDetail.size()))) {

            } else {
                i++;
            }
        }
        if (i > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }
        CheckIsAllSubmit();
    }
    /**
     * The board counts as finished only when there are as many pairs as left cards. On a finished
     * board, a wrong result stores the wrong answer and passes false to
     * context.setIsPlayTrueAnser, while a right result passes true. detail always receives the
     * final subResult.
     */
    private void CheckIsAllSubmit() {
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else {
            if (subResult == 0) {
                setWrongAnswer();
                context.setIsPlayTrueAnser(false);
            }else {
                context.setIsPlayTrueAnser(true);
            }
        }
        detail.setSubResult(subResult);
    }
    /**
     * 错误答案集合提交 <p>
     */
    private void setWrongAnswer() {
        // Builds the string that showMyAnswer(true) reads back: all left values, then for each
        // left card the right value it was joined to. With left "a,b" joined to "y" and "x", the
        // result is "a,b,y,x". A left card without a pair adds nothing.
        List<String> strings = new ArrayList<>();
        strings.addAll(leftDetail);
        for (int m = 0; m < leftDetail.size(); m++) {
            for (int k = 0; k < resultList.size(); k++) {
                int[] ints = resultList.get(k);
                if (ints[0] == m) {
                    strings.add(rightDetail.get(ints[1]-leftDetail.size()));
                    break;
                }
            }
        }
        String wrongAnswer = StringUtils.join(strings, ",");
        detail.setWrongAnswer(wrongAnswer);
    }


    /**
     * 根据答案选择性的绘制连线
     */
    private void showMyAnswer(boolean isMyAnswer) {
        // Rebuilds list from an answer string rather than from resultList, so it changes only the
        // drawing and leaves resultList and the grade untouched. true uses the saved student
        // answer; false uses the correct one built from answerLeft plus answerRight.
        if (list.size() != 0) {
            list.clear();
        }
        List<String> strings=null;

        if (isMyAnswer) {
            String wrongAnswer = qt.getWrongAnswer();
            // With no saved answer there is nothing to draw; isFirst is still cleared so that
            // later calls redraw.
            if (TextUtils.isEmpty(wrongAnswer)) {
                isFirst = false;
                return;
            }
            strings = Arrays.asList(wrongAnswer.split(","));
        } else {
            strings = new ArrayList<>();
            strings.addAll(answerLeft);
            strings.addAll(answerRight);
        }

        if (strings == null) {
            return;
        }
       // Draws only when the entry count equals the total card count.
       if (strings.size()!= leftDetail.size()+rightDetail.size()){
           return;
       }

        // One segment per left card, starting at its dot; the end fields start at 0 and are filled
        // below when a match is found.
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] ints = dianList.get(i);
            float[] ints2 = new float[4];
            ints2[0] = ints[0];
            ints2[1] = ints[1];
            list.add(ints2);
        }

        // The second half holds the right value for each left card. Each value is looked up in
        // rightDetail, and the matching right dot becomes the segment's end. With 3 left and 3
        // right cards, entry 4 equal to rightDetail.get(2) ends segment 1 at dianList.get(5).
        for (int i=strings.size()/2;i<strings.size();i++){
            for (int j=0;j<rightDetail.size();j++){
                if (strings.get(i).equals(rightDetail.get(j))){
                    float[] ints = dianList.get(strings.size()/2+j);
                    float[] ints2 = list.get(i-strings.size()/2);
                    ints2[2] = ints[0];
                    ints2[3] = ints[1];
                    break;
                }
            }
        }

        // The first call runs inside the pre-draw listener, before the first frame, so it skips
        // invalidate.
        if (!isFirst) {
            view.invalidate();
        }
        isFirst = false;
    }
    /**
     * 设置log日志  查看连线信息 <p>
     */
    private void log() {
        // Logs every pair in resultList, or a single line when it is empty.
        if (resultList.size() != 0) {
            for (int i = 0; i < resultList.size(); i++) {
                LogUtil.e("lianxian+====", "连线+==" + resultList.get(i)[0] + "---" + resultList.get(i)[1]);
            }
        } else {
            LogUtil.e("lianxian+====", "连线+==  空");
        }
    }
    /**
     * 获取左侧View相对rlMatchBg的坐标 <p>
     *
     * @param img :
     */
    private void getTopPictureLoaction(ImageView img) {
        // Converts the image's window position to rlMatchBg coordinates and appends [left, right,
        // top, bottom]. An image at window (300, 500), 120 by 90, inside an rlMatchBg at (0, 200)
        // gives [300, 420, 300, 390].
        int[] location = new int[2];
        int[] left = new int[2];
        rlMatchBg.getLocationInWindow(left);
        img.getLocationInWindow(location);  //获取在当前窗口内的绝对坐标
        int w = img.getWidth();
        int h = img.getHeight();
        float[] locations = new float[4];
        float a1 = location[0] - left[0];
        float a2 = a1 + w;
        float a3 = location[1] - left[1];
        float a4 = a3 + h;
        locations[0] = a1;
        locations[1] = a2;
        locations[2] = a3;
        locations[3] = a4;
        imgList.add(locations);
    }
    /**
     * 获取右侧View相对rlMatchBg的坐标 <p>
     * @param tv : 文本位置
     */
    private void getTopTextLoaction(View tv) {
        // Same conversion for a right card's content view, so right bounds follow the left ones in
        // imgList.
        int[] location = new int[2];
        int[] left = new int[2];
        rlMatchBg.getLocationInWindow(left);
        tv.getLocationInWindow(location);  //获取在当前窗口内的绝对坐标
        int w = tv.getWidth();
        int h = tv.getHeight();
        float[] locations = new float[4];
        float a1 = location[0] - left[0];
        float a2 = a1 + w;
        float a3 = location[1] - left[1];
        float a4 = a3 + h;
        locations[0] = a1;
        locations[1] = a2;
        locations[2] = a3;
        locations[3] = a4;
        imgList.add(locations);
    }
    /**
     * 获取左右钉子中心相对rlMatchBg的坐标 <p>
     *
     * @param dian ：钉子的位置   <p>
     */
    private void getTopDianLoaction(TextView dian) {
        // Appends the dot's centre in rlMatchBg coordinates; the half sizes use integer division,
        // so a 25-pixel-wide dot is offset by 12.
        int[] location = new int[2];
        int[] left = new int[2];
        rlMatchBg.getLocationInWindow(left);
        dian.getLocationInWindow(location);

        float[] locations = new float[2];
        locations[0] = location[0] + dian.getWidth() / 2 - left[0];
        locations[1] = location[1] + dian.getHeight() / 2 - left[1];
        dianList.add(locations);
    }

    /**
     * Lets the host switch the drawn lines between the saved student answer (true) and the correct
     * answer (false).
     */
    @Override
    public void getNewAnser(boolean isMyAnswe) {
        showMyAnswer(isMyAnswe);
    }

    /**
     * 绘制自动绘制的末尾线条 <p>
     */
    private void setMachData() {
        // Runs on every move; as soon as the finger enters a card on the opposite side, the line
        // is finished there without waiting for the finger to lift.
        if (choseImg < leftDetail.size()) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0]) {
                    if (endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                        isTureEndLocation();
                    }
                }
            }
        } else {
            for (int i = 0; i < leftDetail.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0]) {
                    if (endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                        isTureEndLocation();
                    }
                }
            }
        }
    }
    /**
     * Set when the page becomes visible, so the hidden branch stops audio only after a visible
     * phase.
     */
    private boolean hasStarted = false;
    /**
     * Auto-plays the question audio each time the page becomes visible. On hide, it hands the
     * player to FragmentChoseUtils.stopPlay and zeroes the playing indicator.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            hasStarted = true;
            if (qt == null){
                return;
            }else {
                if (!TextUtils.isEmpty(qt.getAudioUrl())){
                    int size = playAudioList.size() - 1;
                    playAudioFm(qt.getAudioUrl(),ivShowMediaLisenter,size);
                }
            }
        }else if (hasStarted){
            hasStarted = false;
            FragmentChoseUtils.stopPlay(mediaPlayer);
            if (mediaPlayIndex>-1){
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0L);
            }
        }
    }

    /**
     * Removing the pending progress messages stops nHandler from updating indicators after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentChoseUtils.stopPlay(mediaPlayer);
        if (mediaPlayIndex>-1){
            nHandler.removeMessages(PROGRESS_CIRCLE);
            playAudioList.get(mediaPlayIndex).setProgress(0L);
        }
    }

    /**
     * 连线绘制层
     */
    private class DrawView extends View {
        /**
         * The paint is created once here; its stroke settings are applied again on each onDraw.
         */
        Paint paint;
        public DrawView(Context context) {
            super(context);
            paint = new Paint(Paint.DITHER_FLAG);
        }

        /**
         * Paints every stored segment, then the in-progress line from the start dot to the finger,
         * but only while dragging.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#c89f5b"));
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(5f);
            for (int i = 0; i < list.size(); i++) {
                float[] ints = list.get(i);
                canvas.drawLine(ints[0], ints[1], ints[2], ints[3], paint);
            }
            if (!isDrawingStart) {
                return;
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
            LogUtil.e("DrawViewPaint", "SX" + startX + "SY:" + startY + "EX:" + endX + "EY:" + endY);
        }


        /**
         * Returns true for the down event so the view keeps getting the gesture; MOVE, UP and
         * CANCEL return false while no drag has started. UP and CANCEL both finish the line the
         * same way.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDrawingStart)
                        return false;

                    endX = event.getX();
                    endY = event.getY();
                    setMachData();
                    view.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart)
                        return false;
                    isTureEndLocation();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!isDrawingStart)
                        return false;
                    isTureEndLocation();
                    break;
            }
            return true;
        }


        /**
         * Snaps the start to a dot and removes stored segments that begin or end there, so a dot
         * shows one line when it is drawn from again.
         */
        public void setStartData(float x, float y, boolean isDrawingStart) {
            startX = x;
            startY = y;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)[0]==startX && list.get(i)[1]==startY || list.get(i)[2]==startX && list.get(i)[3]==startY){
                    list.remove(i);
                }
            }
            QTTwentyFragment.this.isDrawingStart = isDrawingStart;
        }

        /**
         * With true, it snaps the end to a dot, removes segments already touching that dot and
         * appends the new segment. With false, it clears all drag coordinates and redraws.
         */
        public void setEndData(float x, float y, boolean isDrawingStart) {
            if (isDrawingStart){
                endX = x;
                endY = y;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)[0]==endX && list.get(i)[1]==endY || list.get(i)[2]==endX && list.get(i)[3]==endY){
                        list.remove(i);
                    }
                }
                float[] locations =new float[4];
                locations[0] = startX;
                locations[1] = startY;
                locations[2] = endX;
                locations[3] = endY;
                list.add(locations);
            }else {
                endY=0;
                endX=0;
                startX=0;
                startY=0;
                invalidate();
            }

        }
    }
}
