/*
 * Runs a line-matching question: items from the question's left and right connection details are
 * laid out as text-plus-dot rows in two columns, and a DrawView added to the shared container lets
 * the user drag lines between dots. After the first pre-draw pass, every text box and dot centre
 * is measured into imgList and dianList, left entries first, and any stored wrong answer is drawn
 * back. A touch-down on a text box starts a line from its dot, and reaching a box in the other
 * column commits the pair to resultList, redraws and grades all pairs against the answer key. The
 * grade is written as the sub-result of the first entry in detail's question list. When every left
 * item is paired but some pair is wrong, the chosen pairs are also written there as DragDraw
 * answers.
 */
package com.cyvalia.lesson.fragment.opw;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.ConnectionDetail;
import com.cyvalia.api.entity.lesson.DragDraw;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTDrag;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.lesson.fragment.BasisQTFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//连线题 提交的答案是连线的答案
public class QTEva2218Fragment extends BasisQTFragment<QTDrag> {

    /**
     * The hosting activity, cast in onCreate, so a host of any other type fails that cast.
     */
    private BaseUploadActivity context;
    /**
     * Read from the "FragmentData" argument; initData dereferences it unchecked, so the fragment
     * must be created with that argument.
     */
    private Question qt;
    TextView tv2218MatchTitle;
    ImageView iv2218MatchImg;
    LinearLayout ll2218MatchLeft;
    LinearLayout ll2218MatchRight;
    RelativeLayout rl2218MatchBg;
    private List<TextView> contentLeftList;
    private List<TextView> contentRightList;
    private List<TextView> dianLeftList;
    private List<TextView> dianRightList;
    /**
     * Bounds of every text box as {x1, x2, y1, y2} relative to rl2218MatchBg, left items at 0 to
     * left count - 1 and right items after them; start and end hit tests read these.
     */
    private List<float[]> imgList;
    /**
     * Dot centres as {x, y} in the same coordinates and the same index order as imgList, so one
     * index picks both a box and its dot.
     */
    private List<float[]> dianList;
    private DrawView view;

    /**
     * Current line endpoints in DrawView coordinates; they hold raw touch points while dragging
     * and are snapped to dot centres by setStartData and setEndData.
     */
    private float startX = 0.0f;
    private float startY = 0.0f;
    private float endX = 0.0f;
    private float endY = 0.0f;
    /**
     * True only between a touch-down that hit a box and the moment that line is committed or
     * abandoned; move and up events are ignored while it is false.
     */
    private boolean isDrawingStart = false;
    private ConnectionDetail left;
    private ConnectionDetail right;
    private List<String> leftDetail;
    private List<String> rightDetail;
    /**
     * answerLeft holds the answer's right list and answerRight its left list; GetMatchResult looks
     * up answerRight by a left index.
     */
    private List<String> answerLeft;
    private List<String> answerRight;
    /**
     * Each committed connection as {left index, right index}, with the right index still offset by
     * the left count as in imgList.
     */
    private List<int[]> resultList;
    private int subResult = -1;// -1 未全部连线 0 错误 1 正确

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseUploadActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            qt = (Question) arguments.getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.cyvalia.lesson.R.layout.qteva2218_fragment, container, false);
        tv2218MatchTitle = (TextView) view.findViewById(com.cyvalia.lesson.R.id.tv2218MatchTitle);
        iv2218MatchImg = (ImageView) view.findViewById(com.cyvalia.lesson.R.id.iv2218MatchImg);
        ll2218MatchLeft = (LinearLayout) view.findViewById(com.cyvalia.lesson.R.id.ll2218MatchLeft);
        ll2218MatchRight = (LinearLayout) view.findViewById(com.cyvalia.lesson.R.id.ll2218MatchRight);
        rl2218MatchBg = (RelativeLayout) view.findViewById(com.cyvalia.lesson.R.id.rl2218MatchBg);

        setView();

        initData();
        return view;
    }

    private void setView() {
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();

        contentLeftList = new ArrayList<>();
        dianLeftList = new ArrayList<>();
        contentRightList = new ArrayList<>();
        dianRightList = new ArrayList<>();

        resultList = new ArrayList<>();//用于放左侧x,右侧y序号存放进数组 提交数据
        list = new ArrayList<>(); // 用于绘制线条

        //添加线条view
        view = new DrawView(context);
        // The positions are measured against this same container, so DrawView's touch and draw
        // coordinates match imgList and dianList as long as it sits at the container's top-left.
        rl2218MatchBg.addView(view);
    }

    private void initData() {
        // A missing image URL hides the image view; otherwise the image loads with all disk
        // caching enabled.
        if (TextUtils.isEmpty(qt.getImageUrl())) {
            iv2218MatchImg.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(qt.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv2218MatchImg);
        }
        if (!TextUtils.isEmpty(qt.getQuestionText()))
            tv2218MatchTitle.setText(qt.getQuestionText());
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();

        answerLeft = qt.getAnswer().getRight();
        answerRight = qt.getAnswer().getLeft();

        // A missing connection detail or value list leaves the columns empty and skips position
        // measuring, so no touch can start a line.
        if (left == null | right == null) return;
        leftDetail = left.getValue();
        rightDetail = right.getValue();
        if (rightDetail == null | leftDetail == null) return;
        int lSize = leftDetail.size();
        int rSize = rightDetail.size();

        // Rows are added in list order, which fixes the order in which testLocation later records
        // their boxes and dots.
        for (int i = 0; i < lSize; i++) {
            LinearLayout llleftView = creatViewInfo(leftDetail.get(i), true);
            if (llleftView == null) return;
            ll2218MatchLeft.addView(llleftView);
        }
        for (int i = 0; i < rSize; i++) {
            LinearLayout llRightView = creatViewInfo(rightDetail.get(i), false);
            if (llRightView == null) return;
            ll2218MatchRight.addView(llRightView);
        }
        // Positions are only valid after layout, so measuring waits for the window's first
        // pre-draw pass.
        ViewTreeObserver vto1 = getActivity().getWindow().getDecorView().getViewTreeObserver();
        vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                testLocation();
                //判断是否有错误答案进行回显
                showMyAnswer(true);
                // The listener removes itself, so measuring happens once and later layout changes
                // are not re-measured; returning false cancels this frame so the next one draws
                // the restored lines.
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Rebuilds the drawn lines from a stored answer: the wrong-answer string when isMyAnswer is
     * true, else the two answer lists joined. The values are split in half, and the second half's
     * k-th string names the right item joined to left item k. Only lines are drawn; resultList and
     * the grade stay untouched.
     */
    private void showMyAnswer(boolean isMyAnswer) {
        if (list.size() != 0) list.clear();
        List<String> myAnswerMap;
        if (isMyAnswer) {
            String wrongAnswer = qt.getWrongAnswer();//返回空 不回显
            // An empty stored wrong answer leaves the cleared list empty, so no lines are shown.
            if (TextUtils.isEmpty(wrongAnswer)) return;
            myAnswerMap = Arrays.asList(wrongAnswer.split(","));
        } else {
            myAnswerMap = new ArrayList<>();
            myAnswerMap.addAll(answerLeft);
            myAnswerMap.addAll(answerRight);
        }

        if (myAnswerMap == null) return;
        // When the stored count differs from the number of items on screen, nothing is drawn.
        if (myAnswerMap.size() != leftDetail.size() + rightDetail.size()) return;

        // One line per left item starts at that item's dot; its end is filled in below and stays
        // at 0,0 when no right item matches.
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] ds = dianList.get(i);
            float[] dss = new float[4];
            dss[0] = ds[0];
            dss[1] = ds[1];
            list.add(dss);
        }
        //上面答案一个值 一个key 下面为value
        for (int i = myAnswerMap.size() / 2; i < myAnswerMap.size(); i++) {
            String key = myAnswerMap.get(i);
            for (int j = 0; j < rightDetail.size(); j++) {
                if (key.equals(rightDetail.get(j))) {
                    float[] de = dianList.get(myAnswerMap.size() / 2 + j);
                    float[] dee = list.get(i - myAnswerMap.size() / 2);
                    dee[2] = de[0];
                    dee[3] = de[1];
                    break;
                }
            }
        }

        // The first call runs inside the pre-draw pass, where a draw is already coming, so only
        // later calls request one.
        if (!isFirst) view.invalidate();
        isFirst = false;
    }

    private boolean isFirst = true;


    /**
     * Builds one column row: a fixed-height text view and a small dot drawn from a drawable, with
     * the dot on the inner side of each column so lines run between the columns. Both views are
     * appended to that column's lists, so row order matches list index.
     */
    private LinearLayout creatViewInfo(String content, boolean isLeft) {
        LinearLayout tvleftLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvleftLayout.setGravity(Gravity.CENTER_VERTICAL);
        tvleftLayout.setOrientation(LinearLayout.HORIZONTAL);
        tvleftLayout.setLayoutParams(lp);

        TextView tvleft = new TextView(context);
        if (isLeft)
            tvleft.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            tvleft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvleft.setTextColor(getResources().getColor(com.cyvalia.common.R.color.color_333));
        tvleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.cyvalia.common.R.dimen.dp_16));
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_60));
        tvleft.setLayoutParams(lp1);
        tvleft.setText(content);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        tv.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        if (isLeft)
            lp2.setMargins((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), 0, 0, 0);
        else
            lp2.setMargins(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), 0);
        tv.setLayoutParams(lp2);


        if (isLeft) {
            contentLeftList.add(tvleft);
            dianLeftList.add(tv);
            tvleftLayout.addView(tvleft);
            tvleftLayout.addView(tv);
        } else {
            dianRightList.add(tv);
            contentRightList.add(tvleft);
            tvleftLayout.addView(tv);
            tvleftLayout.addView(tvleft);
        }
        return tvleftLayout;
    }

    //测试view的x y 轴坐标方法
    private void testLocation() {
        for (int i = 0; i < contentLeftList.size(); i++) {
            getLeftLoaction(contentLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }

        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getRightLoaction(contentRightList.get(i));
        }
    }

    /**
     * Subtracts the container's window position from the view's. A view at window (40, 300) sized
     * 200 by 60, with the container at (0, 200), gives {40, 240, 100, 160}.
     */
    private void getLeftLoaction(TextView tView) {
        int startlocation[] = new int[2]; // 一个整型数组用于存放控件的 x y 轴坐标

        int windowLoaction[] = new int[2];

        rl2218MatchBg.getLocationInWindow(windowLoaction);

        tView.getLocationInWindow(startlocation);

        float xx = tView.getWidth();
        float yy = tView.getHeight();

        float x1 = startlocation[0] - windowLoaction[0];
        float x2 = x1 + xx;
        float y1 = startlocation[1] - windowLoaction[1];
        float y2 = y1 + yy;
        float[] d = {x1, x2, y1, y2};
        imgList.add(d);
    }


    /**
     * Same computation as getLeftLoaction, appending the box of a right-column text view.
     */
    private void getRightLoaction(TextView tView) {//控件的 x y 轴坐标
        int startlocation[] = new int[2]; // 一个整型数组用于存放控件的 x y 轴坐标

        int windowLoaction[] = new int[2];

        rl2218MatchBg.getLocationInWindow(windowLoaction);

        tView.getLocationInWindow(startlocation);

        float xx = tView.getWidth();
        float yy = tView.getHeight();

        float x1 = startlocation[0] - windowLoaction[0];
        float x2 = x1 + xx;
        float y1 = startlocation[1] - windowLoaction[1];
        float y2 = y1 + yy;
        float[] d = {x1, x2, y1, y2};
        imgList.add(d);
    }

    /**
     * The half sizes use integer division, so a 5-pixel dot at window (100, 300) with the
     * container at (0, 200) gives {102, 102}.
     */
    private void getTopDianLoaction(TextView tView) {//控件的 x y 轴坐标
        int startlocation[] = new int[2]; // 一个整型数组用于存放控件的 x y 轴坐标

        int windowLoaction[] = new int[2];


        rl2218MatchBg.getLocationInWindow(windowLoaction);

        tView.getLocationInWindow(startlocation);

        float xx = tView.getWidth() / 2;
        float yy = tView.getHeight() / 2;

        float x = startlocation[0] + xx;
        float y = startlocation[1] + yy;

        float[] d = {x - windowLoaction[0], y - windowLoaction[1]};
        dianList.add(d);
    }

    /**
     * Hit-tests the touch-down point against every box. The first containing box becomes the
     * start, its dot becomes the line origin and setStartData sets isDrawingStart. A miss leaves
     * isDrawingStart false, so the rest of the gesture is ignored.
     */
    public void isTureStartLocation() {
        int position = 0;
        // A new array for each gesture matters because resultList keeps each pair by reference,
        // and reusing one array would rewrite connections already stored.
        pair = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0] && startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {
                position = i;

                // Indices below contentLeftList.size() are left items and the rest are right items,
                // because testLocation records every left box before any right box.
                if (position < contentLeftList.size()) {
                    view.setStartData(dianList.get(position)[0], dianList.get(position)[1], true);
                    pair[0] = position;
                    //点击后移除 带resultList里覆盖
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == pair[0]) {
                            resultList.remove(j);
                        }
                    }
                    pair[0] = position;
                    // Setting choseImg to the left count - 1 makes the end search start at the
                    // first right box. With 4 items a side, imgList holds 8 and the search covers
                    // 4 to 7.
                    choseImg = contentLeftList.size() - 1;
                } else {
                    view.setStartData(dianList.get(position)[0], dianList.get(position)[1], true);
                    pair[1] = position;
                    //点击后移除 带resultList里覆盖
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == pair[1]) {
                            resultList.remove(j);
                        }
                    }
                    // A right start keeps its own index, which is at least the left count, so the
                    // end search scans the left column instead.
                    choseImg = position;
                }
                return;
            }
        }
    }

    /**
     * Runs on each move, so the connection is committed as soon as the finger enters a box in the
     * opposite column, without waiting for the finger to lift.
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
     * Holds the start index when the start is on the right, or left count - 1 when it is on the
     * left; comparing it with the left count picks the column the end search scans.
     */
    private int choseImg;
    private int[] pair;

    /**
     * Looks for the box under the end point in the column opposite the start. A hit snaps the line
     * to that dot, replaces any pairing that used the same target, stores the pair, regrades and
     * redraws. A miss recomputes the submit state, because the start's old pairing is already
     * gone, and clears the dragging line.
     */
    public void isTureEndLocation() {
        int posi = 0;
        if (choseImg < contentLeftList.size()) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    posi = i;
                    view.setEndData(dianList.get(posi)[0], dianList.get(posi)[1], true);
                    pair[1] = posi;
                    //点击后移除 带resultList里覆盖
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == pair[1]) {
                            resultList.remove(j);
                        }
                    }
                    // The pair now holds both indices; with 4 items a side, joining left 1 to
                    // right item 2 stores {1, 6}.
                    resultList.add(pair);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    isDrawingStart = false;
                    return;
                }
            }
        } else {
            for (int i = 0; i < contentLeftList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    posi = i;
                    view.setEndData(dianList.get(posi)[0], dianList.get(posi)[1], true);
                    pair[0] = posi;
                    //点击后移除 带resultList里覆盖
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == pair[0]) {
                            resultList.remove(j);
                        }
                    }
                    resultList.add(pair);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    isDrawingStart = false;
                    return;
                }
            }
        }
        CheckIsAllSubmit();
        view.setEndData(0, 0, false);
        log();
        isDrawingStart = false;
    }

    /**
     * Logs every stored pair, or a note that none exist.
     */
    private void log() {
        if (resultList.size() != 0)
            for (int i = 0; i < resultList.size(); i++) {
                LogUtil.e("lianxian+====", "连线+==" + resultList.get(i)[0] + "---" + resultList.get(i)[1]);
            }
        else
            LogUtil.e("lianxian+====", "连线+==  空");
    }

    /**
     * Lines DrawView paints, each {startX, startY, endX, endY}. showMyAnswer and setEndData fill
     * it, and it is pruned when a dot is reused.
     */
    private List<float[]> list; // 用于绘制
    //画线条
    private class DrawView extends View {
        /**
         * Shared by every draw; its colour, cap and width are set again in each onDraw.
         */
        Paint paint = new Paint(Paint.DITHER_FLAG);

        public DrawView(Context context) {
            super(context);
        }

        /**
         * Paints every committed line, then the line following the finger while a drag is active.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ffa200"));
            paint.setStrokeCap(Paint.Cap.SQUARE);// 设置画笔笔触
            paint.setStrokeWidth(5);// 设置画笔粗细

            for (int i = 0; i < list.size(); i++) {
                float[] floats = list.get(i);
                canvas.drawLine(floats[0], floats[1], floats[2], floats[3], paint);
            }
            if (!isDrawingStart) return;
            canvas.drawLine(startX, startY, endX, endY, paint);
            LogUtil.e("DrawViewPaint", "SX" + startX + "SY:" + startY + "EX:" + endX + "EY:" + endY);
        }

        /**
         * Down always returns true so this view receives the rest of the gesture; move and up
         * return false when the down missed every box.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation(); //是否为基准点
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDrawingStart) return false;
                    endX = event.getX();
                    endY = event.getY();
                    setMachData();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart) return false;
                    isTureEndLocation();
                    break;
            }
            return true;
        }

        /**
         * Snaps the start to a dot and removes any drawn line that touches that dot, so a new line
         * from a connected dot replaces its old one.
         */
        public void setStartData(float sx, float sy, boolean start) {
            startX = sx;
            startY = sy;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)[0] == startX && list.get(i)[1] == startY || list.get(i)[2] == startX && list.get(i)[3] == startY) {
                    list.remove(i);
                }
            }
            isDrawingStart = start;
        }

        /**
         * With EndOfStart true, removes lines already touching the target dot and adds the new
         * start-to-end line. With false, it zeroes both endpoints and redraws, so the dragging
         * line disappears.
         */
        public void setEndData(float ex, float ey, boolean EndOfStart) {
            if (EndOfStart) {
                endX = ex;
                endY = ey;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)[0] == endX && list.get(i)[1] == endY || list.get(i)[2] == endX && list.get(i)[3] == endY) {
                        list.remove(i);
                    }
                }
                float[] f1 = {startX, startY, endX, endY};
                list.add(f1);
            } else {
                startX = 0;
                startY = 0;
                endX = 0;
                endY = 0;
                invalidate();
            }
        }


    }


    /**
     * Sets detail's question type from the question and appends one QTDrag carrying only the
     * question number to the given list.
     */
    @Override
    public void initQTDetail(ArrayList<QTDrag> detailQt) {
        detail.setQuestionType(qt.getQuestionType());
        QTDrag choiceQuestion = new QTDrag();
        choiceQuestion.setQuestionNum(qt.getQuestionNum());
        detailQt.add(choiceQuestion);
    }


    /**
     * Grades the stored pairs: for each one, the answer-key string at the left index must equal
     * the text of the chosen right item. Any mismatch gives 0, otherwise 1. CheckIsAllSubmit then
     * lowers the result to -1 while some left item is unpaired.
     */
    private void GetMatchResult() {
        // Without an answer key, the previous sub-result is kept and not rewritten.
        if (answerLeft == null | answerRight == null) return;
        int errorCount = 0;

        for (int i = 0; i < resultList.size(); i++) {
            //上面答案一个值 一个key 下面为value
            int[] ints = resultList.get(i);

            String key = answerRight.get(ints[0]);
            // Right indices are stored offset by the left count, so subtracting leftDetail.size()
            // gives the rightDetail index. With 4 a side, a stored 6 maps to rightDetail item 2.
            String content = rightDetail.get(ints[1] - leftDetail.size());
            if (!key.equals(content)) {
                errorCount++;
            }
        }
        if (errorCount > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }
        CheckIsAllSubmit();
    }

    /**
     * Complete means one pair per left item, and fewer pairs give -1. Only a complete but wrong
     * set is copied into the answer list. The result is set on the first entry of detail's
     * question list, which must exist.
     */
    private void CheckIsAllSubmit() {
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else if (subResult == 0) {
            setWrongAnswer();
        }
        detail.getQtList().get(0).setSubResult(subResult);
    }

    /**
     * Rebuilds the answer list in left order, with one DragDraw per paired left item holding the
     * left text and the chosen right text.
     */
    private void setWrongAnswer() {
        ArrayList<DragDraw> list = detail.getQtList().get(0).getAnswerList();
        list.clear();
        for (int i = 0; i < leftDetail.size(); i++) {
            DragDraw dd = new DragDraw();
            dd.setLeftType("image");
            dd.setLeftValue(leftDetail.get(i));
            for (int j = 0; j < resultList.size(); j++) {
                if (resultList.get(j)[0] != i) continue;
                String content = rightDetail.get(resultList.get(j)[1] - leftDetail.size());
                dd.setRightType("text");
                dd.setRightValue(content);
                list.add(dd);
                break;
            }
        }

    }

    /**
     * Returns 0, since onCreateView inflates the layout itself.
     */
    @Override
    public int setLayoutId() {
        return 0;
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onClick(View v, int vid) {
    }

    @Override
    public void getParameter(Bundle arguments) {

    }

}
