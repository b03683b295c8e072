/*
 * Shows a matching question. Left items (images or text, each with a dot below) and right text
 * items (each with a dot above) are built from the Question, and the user joins them by dragging
 * lines on a DrawView laid over rlMatchBg. After the first layout, testLocation records every box
 * and dot, relative to rlMatchBg, into imgList and dianList, with the left entries first.
 * showMyAnswer then redraws any stored answer. A touch-down on a box picks a start dot through
 * isTureStartLocation. A touch-up on a box of the other side stores a pair in resultList through
 * isTureEndLocation, and GetMatchResult and CheckIsAllSubmit grade the pairs into subResult and
 * detail.
 */
package com.cyvalia.lesson.fragment.qt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QTTwentySevenFragment extends BaseFragment {
    NewRoundProgressBar rpb_audio;
    RelativeLayout rlMatchBg;
    LinearLayout llMatchLeft, llMatchRight;
    private Question qt;
    /**
     * The host activity, cast to LessonControllerActivity; it receives every setIsPlayTrueAnser
     * call made while grading.
     */
    private LessonControllerActivity context;
    private DrawView view;
    /**
     * Endpoints of the live line, shared with DrawView: onTouchEvent, setStartData and setEndData
     * write them and onDraw draws from them, all in rlMatchBg-relative pixels.
     */
    private float startX = 0f;
    private float startY = 0f;
    private float endX = 0f;
    private float endY = 0f;
    /**
     * Lines kept on screen, each {startX, startY, endX, endY}; filled by setEndData and
     * showMyAnswer and drawn on every onDraw.
     */
    private List<float[]> list = new ArrayList<>();
    /**
     * True only after a touch-down landed on an item; MOVE and UP events are declined while it is
     * false.
     */
    private boolean isDrawingStart = false;
    /**
     * Grade of the current pairs: -1 while not every left item is paired, 0 when any pair is
     * wrong, 1 when all are right; CheckIsAllSubmit copies it into detail.
     */
    private int subResult = -1;
    /**
     * Lets showMyAnswer skip its invalidate on the call made from the pre-draw listener.
     */
    private boolean isFirst = true;
    //左右两边的内容和坐标
    private List<String> leftDetail;
    private String leftType;
    private List<String> rightDetail;
    private final String TYPE_TEXT = "text";
    private final String TYPE_IMAGE = "image";
    /**
     * Left boxes and their dots, index-aligned; contentRightList and dianRightList hold the right
     * side the same way, and testLocation measures them in that order.
     */
    private List<View> imgLeftList;
    private List<TextView> dianLeftList;
    private List<TextView> contentRightList;
    private List<TextView> dianRightList;
    /**
     * Item boxes as {left, right, top, bottom} relative to rlMatchBg: the left items at indices 0
     * to leftDetail.size() - 1, then the right items.
     */
    private List<float[]> imgList;
    /**
     * Dot centres as {x, y}, index-aligned with imgList.
     */
    private List<float[]> dianList;
    //结果对错判断
    private List<String> answerLeft;
    /**
     * answerRight holds, for each left index, the right content that belongs with it; answerLeft
     * is only used to rebuild the correct-answer lines.
     */
    private List<String> answerRight;
    /**
     * Each entry is {left index, leftDetail.size() + right index}, so the second value indexes
     * imgList and dianList directly.
     */
    private List<int[]> resultList;
    //连线类型
    private ConnectionDetail left;
    private ConnectionDetail right;
    /**
     * Tells isTureEndLocation which list to search. Below leftDetail.size() the gesture began on a
     * left item.
     */
    private int choseImg;
    /**
     * Pair being built by the current gesture; the same array object is then stored in resultList,
     * which is why isTureStartLocation allocates a fresh one on every touch-down.
     */
    private int[] matchPair;
    /**
     * Set whenever the page becomes visible, so that only a later hide stops the audio bar.
     */
    private boolean hasStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The Question that drives the whole page; init reads it when the view is created.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                com.cyvalia.lesson.R.layout.qttwentysix_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        llMatchLeft = (LinearLayout) view.findViewById(com.cyvalia.lesson.R.id.llMatchLeft);
        llMatchRight = (LinearLayout) view.findViewById(com.cyvalia.lesson.R.id.llMatchRight);
        rlMatchBg = (RelativeLayout) view.findViewById(com.cyvalia.lesson.R.id.rlMatchBg);
        rpb_audio = (NewRoundProgressBar) view.findViewById(com.cyvalia.lesson.R.id.rpb_audio);
        // setView must run before init: it creates the lists, detail and the DrawView that init
        // and the item builders fill.
        setView();
        init();
        // The view's lifecycle pauses the bar and releases it when the view goes.
        getViewLifecycleOwner().getLifecycle().addObserver(rpb_audio);
        return view;
    }

    private void setView() {
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();
        imgLeftList = new ArrayList<>();
        dianLeftList = new ArrayList<>();
        contentRightList = new ArrayList<>();
        dianRightList = new ArrayList<>();
        resultList = new ArrayList<>();
        detail = new WorkQuestionDetail();
        // Added after rlMatchBg's inflated children, so it draws over them and is offered touches
        // before them.
        view = new DrawView(context);
        rlMatchBg.addView(view);
    }

    /**
     * Reads both sides and the answer from qt and builds one column per item. It fills detail with
     * the question fields in an ungraded state (sub-result -1, wrong answer "-1", score -1).
     * Measuring is deferred until the window is about to draw, because sizes and positions are not
     * known before layout.
     */
    private void init() {
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();
        // If either side is missing, the page stays empty and no pre-draw listener is added, so
        // imgList stays empty and touches find no item.
        if (left == null | right == null) {
            return;
        }
        // Only the first type entry decides image or text for all left items; with no entry
        // leftType stays null and the left items are shown as text.
        if (left.getType().size() > 0) {
            leftType = left.getType().get(0);
        }
        leftDetail = left.getValue();
        rightDetail = right.getValue();
        if (leftDetail == null | rightDetail == null) {
            return;
        }
        int leftSum = leftDetail.size();
        int rightSum = rightDetail.size();
        for (int i = 0; i < leftSum; i++) {
            LinearLayout ll_left = creatViewInfoLeft(leftSum, leftDetail.get(i), i);
            if (ll_left == null) {
                return;
            }
            llMatchLeft.addView(ll_left);
        }
        for (int i = 0; i < rightSum; i++) {
            LinearLayout ll_right = creatViewInfoRight(rightSum, rightDetail.get(i), i);
            if (ll_right == null) {
                return;
            }
            llMatchRight.addView(ll_right);
        }
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        // The right answer is only set for that one question type, taken from the first choice
        // question.
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }
        if (qt.isFirstAudio()) {
            //第一次播放读题音频
            rpb_audio.playMedia(qt.getAudioUrl(), false);
        }
        // One-shot pre-draw listener that runs once the views are laid out. It measures every box
        // and dot, draws the stored answer, removes itself so it never runs again, and returns
        // false to cancel the current draw pass.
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

    ///////////////////左边的连线画线视图创建//////////////////////////////////
    private LinearLayout creatViewInfoLeft(int leftSum, String content, int i) {
        View v_img = null;
        TextView tv_dian = null;
        LinearLayout ll_left = new LinearLayout(context);
        LinearLayout.LayoutParams params_ll_left = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Spacing goes on the right edge of every column but the last and shrinks as the count
        // grows: dp_105 for 2 items, dp_50 for 3, dp_20 for 4, dp_15 for more; a single item gets
        // none.
        if (i != leftSum - 1) {
            if (leftSum == 2) {
                ll_left.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (leftSum == 3) {
                ll_left.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (leftSum == 4) {
                ll_left.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                ll_left.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        ll_left.setGravity(Gravity.CENTER_HORIZONTAL);
        ll_left.setOrientation(LinearLayout.VERTICAL);
        ll_left.setLayoutParams(params_ll_left);
        if (TYPE_IMAGE.equals(leftType)) {
            ImageView img = new ImageView(context);
            img.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                    (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
            img.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                    (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85)));
            Glide.with(context.getApplicationContext()).load(content).into(img);
            v_img = img;
        } else {
            TextView tv = new TextView(context);
            tv.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
            tv.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                    (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
            tv.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                    (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85)));
            tv.setGravity(Gravity.CENTER);
            tv.setText(content);
            v_img = tv;
        }
        LinearLayout.LayoutParams tv_dian_params = new LinearLayout.LayoutParams((int) context.getResources()
                .getDimension(com.cyvalia.common.R.dimen.dp_5), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        tv_dian = new TextView(context);
        tv_dian.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        // The dot comes after the box in this vertical column, offset by a dp_m_3 top margin.
        tv_dian_params.setMargins(0, (int) context.getResources()
                .getDimension(com.cyvalia.common.R.dimen.dp_m_3), 0, 0);
        tv_dian.setLayoutParams(tv_dian_params);
        ll_left.addView(v_img);
        ll_left.addView(tv_dian);
        dianLeftList.add(tv_dian);
        imgLeftList.add(v_img);
        return ll_left;
    }

    ///////////////////右边的连线画线视图创建//////////////////////////////////
    private LinearLayout creatViewInfoRight(int rightSum, String content, int i) {
        LinearLayout ll_right = new LinearLayout(context);
        LinearLayout.LayoutParams params_ll_right = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (i != rightSum - 1) {
            if (rightSum == 2) {
                ll_right.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (rightSum == 3) {
                ll_right.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (rightSum == 4) {
                ll_right.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                ll_right.setPadding(0, 0, (int) context.getResources()
                        .getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        ll_right.setGravity(Gravity.CENTER_HORIZONTAL);
        ll_right.setOrientation(LinearLayout.VERTICAL);
        ll_right.setLayoutParams(params_ll_right);
        TextView view = new TextView(context);
        view.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
        view.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
        view.setLayoutParams(new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85)));
        view.setGravity(Gravity.CENTER);
        view.setText(content);
        LinearLayout.LayoutParams tv_dian_params = new LinearLayout.LayoutParams((int) context.getResources()
                .getDimension(com.cyvalia.common.R.dimen.dp_5), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        TextView tv_dian = new TextView(context);
        tv_dian.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        tv_dian_params.setMargins(0, 0, 0, (int) context.getResources()
                .getDimension(com.cyvalia.common.R.dimen.dp_m_3));
        tv_dian.setLayoutParams(tv_dian_params);
        ll_right.addView(tv_dian);
        ll_right.addView(view);
        contentRightList.add(view);
        dianRightList.add(tv_dian);
        return ll_right;
    }

    ////////////开始位置判断////////////////////
    public void isTureStartLocation() {
        matchPair = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0] &&
                    startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {
                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true);
                // The first leftDetail.size() entries of imgList are the left items.
                if (i < leftDetail.size()) {
                    matchPair[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == matchPair[0]) {
                            resultList.remove(j);
                        }
                    }
                    matchPair[0] = i;
                    // Makes the end search start at leftDetail.size(), the first right item.
                    choseImg = leftDetail.size() - 1;
                } else {
                    // Right item hit: i keeps its leftDetail.size() offset in matchPair[1], and
                    // choseImg = i steers the end search to the left items.
                    matchPair[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == matchPair[1]) {
                            resultList.remove(j);
                        }
                    }
                    choseImg = i;
                }
                return;
            }
        }
    }

    ////////////结束位置判断////////////////////
    public void isTureEndLocation() {
        if (choseImg < leftDetail.size()) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] &&
                        endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    matchPair[1] = i;
                    // Linking to a right item that another left item already holds drops that
                    // older pair.
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == matchPair[1]) {
                            resultList.remove(j);
                        }
                    }
                    resultList.add(matchPair);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    return;
                }
            }
        } else {
            for (int i = 0; i < leftDetail.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] &&
                        endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    matchPair[0] = i;
                    // Same for a left item reached from the right side: its older pair is dropped
                    // before the new one is stored.
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == matchPair[0]) {
                            resultList.remove(j);
                        }
                    }
                    resultList.add(matchPair);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    return;
                }
            }
        }
        // Miss: the start step may already have removed this item's old pair, so the grade is
        // rechecked against the shorter resultList before the live line is cleared.
        CheckIsAllSubmit();
        view.setEndData(0f, 0f, false);
        log();
    }

    ///////////获得图片坐标///////////////////
    private void testLocation() {
        for (int i = 0; i < imgLeftList.size(); i++) {
            getTopPictureLoaction(imgLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }
        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getDownPictureLoaction(contentRightList.get(i));
        }
    }

    /////////////获得当前匹配结果/////////////
    private void GetMatchResult() {
        if (answerLeft == null | answerRight == null) {
            return;
        }
        int i1 = 0;
        for (int i = 0; i < resultList.size(); i++) {
            String contentLeft = answerRight.get(resultList.get(i)[0]);
            String contentRight = rightDetail.get(resultList.get(i)[1] - leftDetail.size());
            if (!contentLeft.equals(contentRight)) {
                i1++;
            }
            if (i == resultList.size() - 1) {
                context.setIsPlayTrueAnser(contentLeft.equals(contentRight));
            }
        }
        if (i1 > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }
        CheckIsAllSubmit();
    }

    /**
     * While the pair count differs from the left item count, subResult is reset to -1 whatever
     * GetMatchResult found. Once the counts match, a wrong grade writes the wrong-answer string,
     * and either grade overrides the earlier setIsPlayTrueAnser call. The final subResult always
     * goes into detail.
     */
    private void CheckIsAllSubmit() {
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else {
            if (subResult == 0) {
                //选错答案
                setWrongAnswer();
                context.setIsPlayTrueAnser(false);
            }else {
                context.setIsPlayTrueAnser(true);
            }
        }
        detail.setSubResult(subResult);
    }

    /**
     * Lists all left values, then, for each left index in order, the right content of its first
     * pair, joined with commas. With left [A, B], rightDetail [X, Y] and pairs {0, 3} and {1, 2},
     * it gives "A,B,Y,X". showMyAnswer reads this layout back, pairing the second half with the
     * first by position.
     */
    private void setWrongAnswer() {
        List<String> wrongList = new ArrayList<>();
        wrongList.addAll(leftDetail);
        for (int j = 0; j < leftDetail.size(); j++) {
            for (int k = 0; k < resultList.size(); k++) {
                if (resultList.get(k)[0] == j) {
                    String wrong_right = rightDetail.get(resultList.get(k)[1] - leftDetail.size());
                    wrongList.add(wrong_right);
                    break;
                }
            }
        }
        String straws = StringUtils.join(wrongList, ",");
        detail.setWrongAnswer(straws);
    }

    /**
     * Rebuilds the saved lines, either from qt's stored answer string (true) or from answerLeft
     * followed by answerRight (false). Both hold a left half and a right half in the same order.
     * Each left dot starts a line, and the matching right-half entry is looked up by content in
     * rightDetail to find the end dot.
     */
    private void showMyAnswer(boolean isMyAnswer) {
        boolean first = isFirst;
        isFirst = false;
        // Clearing first means an empty stored answer or a length mismatch leaves no saved lines
        // at all.
        if (list.size() != 0) {
            list.clear();
        }
        List<String> answerList;
        if (isMyAnswer) {
            String wrongAnswer = qt.getWrongAnswer();
            if (TextUtils.isEmpty(wrongAnswer)) {
                return;
            }
            answerList = Arrays.asList(wrongAnswer.split(","));
        } else {
            answerList = new ArrayList<>();
            answerList.addAll(answerLeft);
            answerList.addAll(answerRight);
        }
        if (answerList == null) {
            return;
        }
        // The list must hold exactly leftDetail.size() + rightDetail.size() entries, or nothing is
        // rebuilt.
        if (answerList.size() != leftDetail.size() + rightDetail.size()) {
            return;
        }
        // Every left dot begins a line whose end stays at (0, 0) until a right item is found for
        // it.
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] des = new float[4];
            des[0] = dianList.get(i)[0];
            des[1] = dianList.get(i)[1];
            list.add(des);
        }
        // answerList.size() / 2 splits the halves. With 3 left and 3 right items, entries 3 to 5
        // are right contents, and entry 4 ends the line of left item 1. A content found at
        // rightDetail index j ends that line at dianList[3 + j].
        for (int i = answerList.size() / 2; i < answerList.size(); i++) {
            for (int j = 0; j < rightDetail.size(); j++) {
                if (answerList.get(i).equals(rightDetail.get(j))) {
                    float[] dest = dianList.get(answerList.size() / 2 + j);
                    float[] d = list.get(i - answerList.size() / 2);
                    d[2] = dest[0];
                    d[3] = dest[1];
                    break;
                }
            }
        }
        // The first call comes from the pre-draw listener before anything has been drawn, so no
        // invalidate is made there; later calls through getNewAnser redraw.
        if (!first) {
            view.invalidate();
        }
    }

    /**
     * Logs each pair as its left index and offset right index, or a marker when there are none.
     */
    private void log() {
        if (resultList.size() != 0) {
            for (int i = 0; i < resultList.size(); i++) {
                LogUtil.e("lianxian+====", "连线+==" + (resultList.get(i)[0]) + "---" + (resultList.get(i)[1]));
            }
        } else {
            LogUtil.e("lianxian+====", "连线+==" + "  空");
        }
    }

    //获得当前图片的位置
    private void getTopPictureLoaction(View view) {
        int[] location = new int[2];//获得控件在整个窗口中的坐标
        int[] loc = new int[2];
        rlMatchBg.getLocationInWindow(loc);
        view.getLocationInWindow(location);
        int width = view.getWidth();
        int heigh = view.getHeight();
        float[] d = new float[4];
        d[0] = location[0] - loc[0];
        d[1] = location[0] + width - loc[0];
        d[2] = location[1] - loc[1];
        d[3] = location[1] + heigh - loc[1];
        imgList.add(d);
    }

    //获得当前下方图片文字的位置
    private void getDownPictureLoaction(TextView tv) {
        int[] location = new int[2];//获得控件在整个窗口中的坐标
        int[] loc = new int[2];
        rlMatchBg.getLocationInWindow(loc);
        tv.getLocationInWindow(location);
        int width = tv.getWidth();
        int heigh = tv.getHeight();
        float[] d = new float[4];
        d[0] = location[0] - loc[0];
        d[1] = location[0] + width - loc[0];
        d[2] = location[1] - loc[1];
        d[3] = location[1] + heigh - loc[1];
        imgList.add(d);
    }

    //获得点的位置
    private void getTopDianLoaction(TextView view) {
        int[] location = new int[2];//获得控件在整个窗口中的坐标
        int[] loc = new int[2];
        rlMatchBg.getLocationInWindow(loc);
        view.getLocationInWindow(location);
        int width = view.getWidth();
        int heigh = view.getHeight();
        float[] d = new float[2];
        d[0] = location[0] + width / 2 - loc[0];
        d[1] = location[1] + heigh / 2 - loc[1];
        dianList.add(d);
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
        showMyAnswer(isMyAnswe);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            if (qt == null) {
                return;
            }
            if (TextUtils.isEmpty(qt.getAudioUrl())) {
                return;
            }
            rpb_audio.playMedia(qt.getAudioUrl(), false);
        } else if (hasStarted) {
            hasStarted = false;
            rpb_audio.stopAndReset();
        }
    }

    /**
     * Overlay that draws the saved lines plus the live line and turns touches into start and end
     * checks; it works directly on the fragment's fields.
     */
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
            paint.setStrokeWidth(5f);
            for (int i = 0; i < list.size(); i++) {//历史画线
                float[] des = list.get(i);
                canvas.drawLine(des[0], des[1], des[2], des[3], paint);
            }
            //实时画线
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Returning true keeps the rest of the gesture coming to this view, even when the
                // down missed every item.
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    // The raw point is only the hit-test input; on a hit, setStartData replaces it
                    // with the dot centre.
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Without a valid start, MOVE and UP are declined, so the live line only
                    // follows the finger from an item's dot.
                    if (!isDrawingStart)
                        return false;
                    endX = event.getX();
                    endY = event.getY();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart)
                        return false;
                    isTureEndLocation();
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Moves the live start to a dot and removes every saved line with either end exactly at
         * that point, so starting from a linked item erases its old line. Exact float equality
         * works because both values come from the same dianList entry.
         */
        public void setStartData(float x, float y, boolean isStart) {
            startX = x;
            startY = y;
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i)[0] == startX && list.get(i)[1] == startY) ||
                        (list.get(i)[2] == startX && list.get(i)[3] == startY)) {
                    list.remove(i);
                }
            }
            isDrawingStart = isStart;
        }

        /**
         * On a hit, removes saved lines touching the end dot and adds the finished line from the
         * live start. On a miss, zeroes all four live coordinates and redraws.
         */
        public void setEndData(float x, float y, boolean isEnd) {
            if (isEnd) {
                endX = x;
                endY = y;
                for (int i = 0; i < list.size(); i++) {
                    if ((list.get(i)[0] == endX && list.get(i)[1] == endY) ||
                            (list.get(i)[2] == endX && list.get(i)[3] == endY)) {
                        list.remove(i);
                    }
                }
                float[] goal = {startX, startY, endX, endY};
                list.add(goal);
            } else {
                endY = 0f;
                endX = 0f;
                startX = 0f;
                startY = 0f;
                invalidate();
            }
        }
    }
}
