/*
 * Runs a dot-connecting match question: each left text box gets a dot below it, each right box a
 * dot above it, and the learner drags lines between a left and a right box. onCreateView builds
 * both columns, then a one-time pre-draw listener records box rectangles and dot centres and
 * restores any saved answer as lines. DrawView turns touches into isTureStartLocation and
 * isTureEndLocation calls, which share startX to endY, the line list and resultList with it and
 * drop a box's earlier link before adding a new one. Each finished link regrades all pairs and
 * writes the outcome and the wrong-answer string into detail.
 */
package com.cyvalia.lesson.fragment.qt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.ConnectionDetail;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 点连线
 *
 */

public class QTTwentyfourFragment extends BaseFragment {

    /**
     * Host activity, cast in onCreateView; CheckIsAllSubmit passes it the outcome once every left
     * item is linked.
     */
    private LessonControllerActivity context;

    LinearLayout llMatchLeft;
    LinearLayout llMatchRight;
    RelativeLayout rlMatchBg;

    private Question qt;
    private DrawView view;

    /**
     * Endpoints of the line being dragged, shared by the fragment and DrawView's onDraw; a hit
     * snaps them to dot centres, and a miss resets all four to 0.
     */
    private float startX = 0, startY = 0, endX = 0, endY = 0;

    /**
     * Filled by the creatViewInfo methods in item order; testLocation reads them to fill imgList
     * and dianList.
     */
    private List<TextView> contentLeftList, contentRightList, dianLeftList, dianRightList;

    /**
     * Box rectangles {left, right, top, bottom} relative to rlMatchBg: left boxes at indices 0 to
     * leftDetail.size() - 1, right boxes after them.
     */
    private List<float[]> imgList;

    /**
     * Dot centres {x, y} in the same index order as imgList, so index i names both a box and its
     * dot.
     */
    private List<float[]> dianList;

    /**
     * Committed links, each {left index, leftDetail.size() + right index}; a full set has
     * leftDetail.size() entries.
     */
    private List<int[]> resultList;

    /**
     * Finished lines {x1, y1, x2, y2} painted by onDraw; a line is matched to a dot by exact float
     * equality with that dot's stored centre.
     */
    private List<float[]> list = new ArrayList<>();

    /**
     * isDrawingStart is set only when a touch-down lands in a box and gates MOVE and UP;
     * showMyAnswer skips invalidate while isFirst is true.
     */
    private boolean isDrawingStart = false, isFirst = true;

    private ConnectionDetail left, right;

    private List<String> leftDetail, rightDetail;

    /**
     * answerRight.get(i) is the correct right text for left item i, as GetMatchResult compares it
     * with the chosen right text.
     */
    private List<String> answerLeft, answerRight;//答案

    /**
     * Pair under construction; a new array per touch-down, and that same array object goes into
     * resultList when the link completes.
     */
    private int[] dext;

    /**
     * subResult is -1 while not every left item is linked, 0 when a full set has a wrong link and
     * 1 when all match. choseImg below leftDetail.size() makes the end search scan right boxes,
     * otherwise left boxes.
     */
    private int subResult = -1, choseImg;

    /**
     * Reads the question passed under the key FragmentData; init dereferences qt, so the fragment
     * needs these arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qteighteen_fragment, container, false);

        context = (LessonControllerActivity) getActivity();

        llMatchLeft = (LinearLayout) view.findViewById(R.id.llMatchLeft);
        llMatchRight = (LinearLayout) view.findViewById(R.id.llMatchRight);
        rlMatchBg = (RelativeLayout) view.findViewById(R.id.rlMatchBg);

        // Order matters: setView creates the lists and DrawView before init adds boxes that append
        // to those lists.
        setView();
        init();

        return view;
    }

    /**
     * Allocates every list and a fresh detail, and places DrawView inside rlMatchBg, whose window
     * position is the origin used by the location helpers.
     */
    private void setView() {
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();
        contentLeftList = new ArrayList<>();
        dianLeftList = new ArrayList<>();
        contentRightList = new ArrayList<>();
        dianRightList = new ArrayList<>();
        resultList = new ArrayList<>();
        detail = new WorkQuestionDetail();

        view = new DrawView(context);
        rlMatchBg.addView(view);
    }

    /**
     * Builds both columns and fills detail with unanswered defaults. If either side or its values
     * are null it returns before any view is added or the listener registered, so no positions are
     * measured and touches never start a line.
     */
    private void init() {

        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();

        // Answers are read before the null checks below, so they are set even when the method
        // stops early.
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();

        if (left == null | right == null) {
            return;
        }

        leftDetail = left.getValue();
        rightDetail = right.getValue();

        if (leftDetail == null | rightDetail == null) {
            return;
        }

        // These counts shadow the fields left and right for the rest of the method.
        final int left = leftDetail.size();
        int right = rightDetail.size();
        LinearLayout view;

        for (int i = 0; i < left; i++) {

            view = creatViewInfoLeft(left, leftDetail.get(i), i);
            if (view == null) {
                return;
            }
            llMatchLeft.addView(view);
        }
        for (int i = 0; i < right; i++) {

            view = creatViewInfoRight(right, rightDetail.get(i), i);
            if (view == null) {
                return;
            }
            llMatchRight.addView(view);
        }

        // Initial detail: subResult -1 (no full answer yet), wrong answer "-1" and score -1, kept
        // until a link completes.
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        detail.setWrongAnswer("-1");
        detail.setScore(-1);

        // 布局完成后记录各框和点的位置，只执行一次
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Measures after layout so window locations and sizes are real, then restores the
            // saved answer; returning false cancels this one drawing pass after the listener has
            // removed itself.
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
     * Builds one right item, dot above text box, and appends both to the right lists so their
     * index equals n. Every item but the last gets right padding by count: num 2 uses dp_105, 3
     * uses dp_50, 4 uses dp_20, any other count dp_15.
     */
    private LinearLayout creatViewInfoRight(int num, String res, int n) {
        LinearLayout linearLayout = new LinearLayout(context);

        LinearLayout.LayoutParams linearLayoutRightParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (n != num - 1) {
            if (num == 2) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (num == 3) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (num == 4) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }

        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearLayoutRightParams);

        TextView tvRightDian = new TextView(context);
        LinearLayout.LayoutParams tvRightDianParams = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5)
        );
        tvRightDian.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        tvRightDianParams.setMargins(0, 0, 0,
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3));
        tvRightDian.setLayoutParams(tvRightDianParams);
        linearLayout.addView(tvRightDian);

        dianRightList.add(tvRightDian);

        TextView tvRightText = new TextView(context);

        tvRightText.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);

        tvRightText.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));

        LinearLayout.LayoutParams textRightParams = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85)
        );
        tvRightText.setGravity(Gravity.CENTER);
        tvRightText.setLayoutParams(textRightParams);

        tvRightText.setText(res);

        // Texts shorter than 10 characters use 19 dip, others 15 dip; a 12-character text gets 15.
        if (res.length() < 10) {
            tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        } else {
            tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        linearLayout.addView(tvRightText);
        contentRightList.add(tvRightText);

        return linearLayout;
    }

    /**
     * Same as creatViewInfoRight but with the box above the dot, so left dots sit under their
     * boxes and right dots above theirs. It never returns null, so init's null check always
     * passes.
     */
    private LinearLayout creatViewInfoLeft(int num, String info, int n) {
        LinearLayout linearLayout = new LinearLayout(context);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if (n != num - 1) {
            if (num == 2) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (num == 3) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (num == 4) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }

        }

        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearLayoutParams);

        TextView tvPicture = new TextView(context);

        tvPicture.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);

        tvPicture.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
        LinearLayout.LayoutParams tvPictureParams = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85)
        );
        tvPicture.setGravity(Gravity.CENTER);
        tvPicture.setLayoutParams(tvPictureParams);
        tvPicture.setText(info);

        if (info.length() < 10) {
            tvPicture.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        } else {
            tvPicture.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        linearLayout.addView(tvPicture);
        contentLeftList.add(tvPicture);

        TextView tvDian = new TextView(context);
        LinearLayout.LayoutParams tvDianParams = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5)
        );
        tvDian.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        tvDianParams.setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3), 0, 0);
        tvDian.setLayoutParams(tvDianParams);
        linearLayout.addView(tvDian);

        dianLeftList.add(tvDian);

        return linearLayout;
    }


    /**
     * Called on touch-down with the raw point. Finds the first box containing it, snaps the start
     * to that box's dot, drops any drawn line and stored link already using that box, and arms
     * drawing. A touch outside every box leaves isDrawingStart false from ACTION_DOWN, so the
     * gesture is ignored.
     */
    public void isTureStartLocation() {

        dext = new int[2];

        for (int i = 0; i < imgList.size(); i++) {

            if ((startX <= imgList.get(i)[1]) &&
                    (startX >= imgList.get(i)[0]) &&
                    (startY <= imgList.get(i)[3]) &&
                    (startY >= imgList.get(i)[2])) {

                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true);


                // Indices below leftDetail.size() are left boxes and the rest are right boxes.
                // A pair is stored as {left index, combined right index}.
                if (i < leftDetail.size()) {
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {

                        if (resultList.get(j)[0] == dext[0])
                            resultList.remove(j);
                    }
                    dext[0] = i;
                    // Any value below leftDetail.size() sends the end search to the right boxes,
                    // and size - 1 makes choseImg + 1 the first right index; with 3 left items
                    // choseImg is 2 and the scan starts at 3.
                    choseImg = leftDetail.size() - 1;
                } else {
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {

                        if (resultList.get(j)[1] == dext[1])
                            resultList.remove(j);
                    }
                    // i is at least leftDetail.size() here, which makes the end search scan the
                    // left boxes.
                    choseImg = i;
                }

                return;
            }
        }

    }

    /**
     * Called on touch-up after a valid start. Scans only the opposite column for the box under the
     * release point; on a hit it completes dext, replaces any link of that box, stores the line
     * and regrades. On a miss the live line is cleared.
     */
    public void isTureEndLocation() {
        //************点是否在响应的区域判断
        if (choseImg < leftDetail.size()) {
            int i = choseImg + 1;
            for (; i < imgList.size(); i++) {

                if ((endX <= imgList.get(i)[1]) &&
                        (endX >= imgList.get(i)[0]) &&
                        (endY <= imgList.get(i)[3]) &&
                        (endY >= imgList.get(i)[2])) {

                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);

                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == dext[1])
                            resultList.remove(j);
                    }
                    // dext now holds both ends; with a left start at 0 and right item 1 among 3
                    // left items it is {0, 4}.
                    resultList.add(dext);

                    GetMatchResult();
                    log();
                    view.invalidate();

                    return;
                }
            }
        } else {
            int i = 0;
            for (; i < leftDetail.size(); i++) {

                if ((endX <= imgList.get(i)[1]) &&
                        (endX >= imgList.get(i)[0]) &&
                        (endY <= imgList.get(i)[3]) &&
                        (endY >= imgList.get(i)[2])) {

                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);

                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == dext[0])
                            resultList.remove(j);
                    }

                    resultList.add(dext);

                    GetMatchResult();
                    log();
                    view.invalidate();

                    return;
                }
            }
        }
        // Reached on a miss: the start box's old link was already dropped, so the count may fall
        // below leftDetail.size() and subResult becomes -1.
        CheckIsAllSubmit();
        view.setEndData(0, 0, false);

        log();
    }

    /**
     * Overlay that paints every committed line plus the one being dragged, and turns touches into
     * the fragment's start and end checks.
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

            paint.setStrokeWidth(5);

            // Committed lines first, then the live line from the shared start to end point; after
            // a reset that line has zero length at the origin.
            for (int i = 0; i < list.size(); i++) {
                float[] ex = list.get(i);
                canvas.drawLine(ex[0], ex[1], ex[2], ex[3], paint);
            }

            canvas.drawLine(startX, startY, endX, endY, paint);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // DOWN always returns true so MOVE and UP keep arriving; those return false when no
            // box was hit.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN://按下时的回调

                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();

                    break;
                case MotionEvent.ACTION_MOVE://移动时的回调

                    if (!isDrawingStart) {
                        return false;
                    }
                    endX = event.getX();
                    endY = event.getY();

                    invalidate();

                    break;
                case MotionEvent.ACTION_UP://手抬起的回调

                    if (!isDrawingStart) {
                        return false;
                    }

                    isTureEndLocation();

                    invalidate();

                    break;
            }
            return true;
        }


        /**
         * Moves the line start to a dot and removes committed lines with either end on it, so
         * dragging again from a box erases its old line.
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
         * With isEnd true, snaps the end to a dot, removes lines touching it and records the line
         * from the current start. With false, zeroes both ends and redraws so the live line
         * vanishes.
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


                float[] ex = {startX, startY, endX, endY};

                list.add(ex);
            } else {
                endX = endY = 0;
                startX = startY = 0;
                invalidate();
            }

        }
    }

    /**
     * Fills imgList and dianList with left items first, then right items, the index layout every
     * lookup relies on. It appends, so that layout holds for a single run, which the self-removing
     * listener gives.
     */
    private void testLocation() {

        for (int i = 0; i < dianLeftList.size(); i++) {
            getTopPictureLoaction(contentLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }


        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getTopPictureLoaction(contentRightList.get(i));
        }

        isFirst = false;
    }

    /**
     * Regrades every link: for pair {a, b} the expected answerRight.get(a) is compared with the
     * chosen rightDetail.get(b - leftDetail.size()). With 3 left items, {0, 4} compares
     * answerRight[0] with rightDetail[1]. Any mismatch gives 0, none gives 1, then
     * CheckIsAllSubmit applies completeness.
     */
    private void GetMatchResult() {
        if (answerLeft == null | answerRight == null) {
            return;
        }
        int num = 0;
        for (int i = 0; i < resultList.size(); i++) {
            int[] result = resultList.get(i);

            String RigntAnswer = answerRight.get(result[0]);
            String p = rightDetail.get(result[1] - leftDetail.size());

            if (!RigntAnswer.equals(p)) {
                num += 1;
            }
        }
        if (num > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }
        CheckIsAllSubmit();
    }

    /**
     * A grade is kept only when the link count equals the left count; then a wrong grade also
     * stores the wrong-answer string and the activity learns whether the answer was right. The
     * final subResult is always copied into detail.
     */
    private void CheckIsAllSubmit() {
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else {
            if (subResult == 0) {

                setWrongAnswer();
                context.setIsPlayTrueAnser(false);

            } else {
                context.setIsPlayTrueAnser(true);
            }
        }

        detail.setSubResult(subResult);
    }

    /**
     * Joins left texts followed by the right text linked to each left item, in left order, with
     * commas; showMyAnswer(true) reads the same layout. Left A,B with A linked to y and B to x
     * gives "A,B,y,x". A left item without a link adds nothing.
     */
    private void setWrongAnswer() {
        //拼接错误答案
        List<String> wrong = new ArrayList<>();
        wrong.addAll(leftDetail);

        for (int i = 0; i < leftDetail.size(); i++) {
            for (int j = 0; j < resultList.size(); j++) {
                int[] result = resultList.get(j);

                if (result[0] == i) {
                    wrong.add(rightDetail.get(result[1] - leftDetail.size()));
                    break;
                }
            }
        }

        String wrongString = StringUtils.join(wrong, ",");
        detail.setWrongAnswer(wrongString);
    }

    /**
     * Redraws from the saved answer when type is true, otherwise from the correct answer.
     */
    @Override
    public void getNewAnser(boolean type) {
        showMyAnswer(type);
    }

    /**
     * Rebuilds the drawn lines, from a saved answer when type is true or the correct answer when
     * false. A saved answer also refills resultList with its pairs, so later links are graded with
     * them; the correct answer leaves resultList unchanged. subResult is left unchanged.
     */
    private void showMyAnswer(boolean type) {

        if (list.size() != 0) {
            list.clear();
        }

        List<String> result;

        if (type) {
            String tureResult = qt.getWrongAnswer();
            // No saved answer: nothing is drawn, and isFirst is cleared so later calls invalidate.
            if (TextUtils.isEmpty(tureResult)) {
                isFirst = false;
                return;
            }
            result = Arrays.asList(tureResult.split(","));
            resultList.clear();
        } else {
            result = new ArrayList<>();
            // Correct answer in the saved-string layout: answerLeft, then answerRight.
            result.addAll(answerLeft);
            result.addAll(answerRight);
        }
        if (result == null) {
            return;
        }
        int size = result.size();

        // The texts must total exactly the left plus right item count; otherwise nothing is drawn,
        // and the list was already cleared above.
        if (size != leftDetail.size() + rightDetail.size()) {
            return;
        }


        float[] ex;
        // One line per left item, starting at its dot with end 0,0 until a matching right text
        // fills it.
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] start = dianList.get(i);
            ex = new float[]{start[0], start[1], 0, 0};
            list.add(ex);
        }

        for (int j = size / 2; j < size; j++) {

            String r = result.get(j);

            for (int k = 0; k < rightDetail.size(); k++) {

                String RigntAnswer = rightDetail.get(k);

                if (r.equals(RigntAnswer)) {
                    float[] end = dianList.get(size / 2 + k);
                    ex = list.get(j - size / 2);
                    ex[2] = end[0];
                    ex[3] = end[1];
                    if (type) {
                        resultList.add(new int[]{j - size / 2, leftDetail.size() + k});
                    }

                    break;
                }
            }
        }


        // testLocation clears isFirst before the listener calls this, so the first restore also
        // invalidates.
        if (!isFirst) {
            view.invalidate();
        }
        isFirst = false;
    }

    /**
     * Writes each stored pair, or an empty marker, through LogUtil.e.
     */
    private void log() {

        if (resultList.size() != 0) {
            for (int i = 0; i < resultList.size(); i++) {
                LogUtil.e("lianxian+====", "连线+==" + resultList.get(i)[0] + "---" + resultList.get(i)[1]);
            }
        } else {
            LogUtil.e("lianxian+====", "连线+==  空");
        }

    }


    /**
     * Records a box as {left, right, top, bottom} relative to rlMatchBg, matching DrawView's touch
     * space. A 200 by 170 box at window (300, 500) with rlMatchBg at (0, 100) gives {300, 500,
     * 400, 570}.
     */
    private void getTopPictureLoaction(TextView etBlank) {

        int[] pictureLoaction = new int[2];
        int[] rlLoaction = new int[2];

        rlMatchBg.getLocationInWindow(rlLoaction);
        etBlank.getLocationInWindow(pictureLoaction);

        int edittextWidth = etBlank.getWidth();
        int edittextHeight = etBlank.getHeight();

        float[] ex = new float[4];
        ex[0] = pictureLoaction[0] - rlLoaction[0];
        ex[1] = pictureLoaction[0] + edittextWidth - rlLoaction[0];
        ex[2] = pictureLoaction[1] - rlLoaction[1];
        ex[3] = pictureLoaction[1] + edittextHeight - rlLoaction[1];

        imgList.add(ex);
    }

    /**
     * Records the dot centre relative to rlMatchBg, halving its size with integer division. A
     * 15-pixel dot at window (390, 565) with rlMatchBg at (0, 100) gives (397, 472).
     */
    private void getTopDianLoaction(TextView etBlank) {

        int[] dianLoaction = new int[2];
        int[] rlLoaction = new int[2];

        rlMatchBg.getLocationInWindow(rlLoaction);
        etBlank.getLocationInWindow(dianLoaction);

        int w = etBlank.getWidth();
        int h = etBlank.getHeight();

        float[] p = new float[2];

        p[0] = dianLoaction[0] + w / 2 - rlLoaction[0];
        p[1] = dianLoaction[1] + h / 2 - rlLoaction[1];

        dianList.add(p);
    }


}
