/*
 * Runs a picture-matching question: the question's left and right value lists are shown as two
 * groups of framed images, each with a small dot, and the learner drags a line from an image in
 * one group to an image in the other. After the first layout, a pre-draw listener measures every
 * image and dot relative to rlMatchBg, and all later hit tests and drawing use those coordinates.
 * A DrawView added to rlMatchBg turns touches into a start dot, a live line and a snapped
 * connection. The fragment stores the index pairs in resultList and grades them into detail.
 * Stored or correct answers are redrawn from comma-separated value lists by showMyAnswer.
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
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QTNineteenFragment extends BaseFragment {

    LinearLayout llMatchLeft;
    LinearLayout llMatchRight;
    RelativeLayout rlMatchBg;

    /**
     * onCreateView assumes the host is LessonControllerActivity; CheckIsAllSubmit passes it a
     * true/false result once every left item is connected.
     */
    private LessonControllerActivity context;
    private Question qt;
    /**
     * Shared by the fragment and DrawView: the start and end of the line being dragged, in
     * DrawView coordinates. On a hit they are overwritten with dot centres, so stored lines join
     * dots exactly.
     */
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    /**
     * Bounds of each image as {left, right, top, bottom} relative to rlMatchBg. Left-group images
     * come first, then right-group images, so index i here and in dianList refer to the same item.
     */
    private List<float[]> imgList;
    /**
     * Centre {x, y} of each dot relative to rlMatchBg, in the same order as imgList.
     */
    private List<float[]> dianList;
    /**
     * Finished lines as {x1, y1, x2, y2}, all painted on each draw. Lines are found for removal by
     * exact float equality with a dot centre, which matches because both values come from
     * dianList.
     */
    private List<float[]> list = new ArrayList<>();
    private List<TextView> dianLeftList;
    private List<TextView> dianRightList;
    private List<ImageView> imgLeftList;
    /**
     * True from a touch-down that lands on an image until the line is connected or dropped; move
     * and up events are ignored while it is false.
     */
    private boolean isDrawingStart = false;
    private List<ImageView> contentRightList;
    /**
     * Lets showMyAnswer skip invalidate on the call made from the pre-draw listener, where a draw
     * is already pending.
     */
    private boolean isFirst = true;
    /**
     * Each entry is {left item index, imgList index of the right item}. GetMatchResult and
     * setWrongAnswer subtract rightDetail.size() from the second value, which gives the right
     * item's own position when both groups have the same count.
     */
    private List<int[]> resultList;  //连线结果list
    private int subResult = -1;
    private ConnectionDetail left;
    private ConnectionDetail right;
    private List<String> answerLeft, answerRight;
    private List<String> leftDetail, rightDetail;
    /**
     * Pair under construction for the current drag. A new array is made on each touch-down that
     * hits an image, and that same array object is appended to resultList when the drag connects.
     */
    private int[] dext;
    /**
     * Picks the group searched for the end point: below half of imgList means the drag began in
     * the left group and the right group is searched; otherwise the left group is searched.
     */
    private int choseImg;
    private DrawView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // init and later methods dereference qt without a check, so this argument has to be
            // present.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.cyvalia.lesson.R.layout.qteighteen_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        rlMatchBg = view.findViewById(com.cyvalia.lesson.R.id.rlMatchBg);
        llMatchLeft = view.findViewById(com.cyvalia.lesson.R.id.llMatchLeft);
        llMatchRight = view.findViewById(com.cyvalia.lesson.R.id.llMatchRight);

        // setView must come first: it creates the lists that init fills and the detail object that
        // init writes to.
        setView();
        init();
        return view;
    }

    private void setView() {
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();
        dianLeftList = new ArrayList<>();
        imgLeftList = new ArrayList<>();
        contentRightList = new ArrayList<>();
        dianRightList = new ArrayList<>();
        resultList = new ArrayList<>();

        // Recreated on every view creation, so a new view does not append measurements or pairs to
        // those left by an earlier layout.
        detail = new WorkQuestionDetail();
        view = new DrawView(context);
        rlMatchBg.addView(view);
    }

    private void init() {
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();

        // Missing left or right data leaves both groups empty and registers no listener, so
        // nothing is measured or shown.
        if (left == null | right == null) {
            return;
        }
        leftDetail = left.getValue();
        rightDetail = right.getValue();

        if (rightDetail == null | leftDetail == null) {
            return;
        }
        // Each value is loaded into an image by Glide and also compared as text with the answer
        // lists; its position in leftDetail or rightDetail is the item index used in resultList.
        int leftNum = leftDetail.size();
        int rightNum = rightDetail.size();
        // Creating views in list order keeps the image and dot lists in the same order as
        // leftDetail and rightDetail.
        for (int i = 0; i < leftNum; i++) {
            LinearLayout lin = creatViewInfoLeft(leftNum, leftDetail.get(i), i, true);
            if (lin == null) {
                return;
            }
            llMatchLeft.addView(lin);
        }
        for (int i = 0; i < rightNum; i++) {
            LinearLayout lin = creatViewInfoLeft(rightNum, rightDetail.get(i), i, false);
            if (lin == null) {
                return;
            }
            llMatchRight.addView(lin);
        }

        // Defaults before any connection: not submitted (-1), wrong answer "-1" and score -1.
        // setWrongAnswer replaces the wrong answer only when every left item is connected and at
        // least one pair is wrong.
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        detail.setWrongAnswer("-1");
        detail.setScore(-1);

        // View positions are only valid after layout, so measuring waits for the first pre-draw of
        // the window's decor view.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                testLocation();
                showMyAnswer(true);
                // Cleared here too: with no stored answer showMyAnswer returns early.
                isFirst = false;
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this draw pass. The listener is already removed, so the
                // following pass draws the restored lines.
                return false;
            }
        });
    }

    //动态创建左侧或右侧布局
    private LinearLayout creatViewInfoLeft(int num, String url, int position, boolean isLeft) {
        // Builds one item: a framed image with a dot below it in the left group or above it in the
        // right group. Both views are registered in the lists that testLocation reads. The
        // returned layout is never null.
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every item except the last gets right padding that shrinks as the count grows. For 3
        // items, the first two get the dp_50 dimension and the third gets none.
        if (position != num - 1) {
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
        linearLayout.setLayoutParams(linParmas);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
        imageView.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));

        LinearLayout.LayoutParams imgParmas = new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(imgParmas);

        Glide.with(context.getApplicationContext()).load(url).into(imageView);

        // A 5x5 dot. The negative dp_m_3 margin pulls it onto the image's bottom edge in the left
        // group and its top edge in the right group.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams dianParmas = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        textView.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);

        if (isLeft) {
            dianParmas.setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3), 0, 0);
        } else {
            dianParmas.setMargins(0, 0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3));
        }
        textView.setLayoutParams(dianParmas);

        if (isLeft) {
            linearLayout.addView(imageView);
            linearLayout.addView(textView);
            dianLeftList.add(textView);
            imgLeftList.add(imageView);
        } else {
            linearLayout.addView(textView);
            linearLayout.addView(imageView);
            contentRightList.add(imageView);
            dianRightList.add(textView);
        }
        return linearLayout;
    }

    /**
     * 判断起点是否在图片中
     */
    public void isTureStartLocation() {
        // Runs on touch-down. Takes the first image whose bounds contain the touch, snaps the line
        // start to that item's dot and removes the item's earlier pair, so a new drag from an item
        // replaces its old connection. A touch outside every image leaves isDrawingStart false,
        // and the gesture is ignored.
        dext = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0] && startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {
                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true);
                // Indices below half of imgList count as the left group, which assumes both groups
                // have the same size. With 3 and 3 items, index 1 is left item 1 and index 4 is
                // right item 1.
                if (i < imgList.size() / 2) {
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == dext[0]) {
                            resultList.remove(j);
                        }
                    }
                    dext[0] = i;
                    // The last left index, so the end search beginning at choseImg + 1 starts at
                    // the first right-group image.
                    choseImg = imgList.size() / 2 - 1;
                } else {
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == dext[1]) {
                            resultList.remove(j);
                        }
                    }
                    // Any value of half or more sends the end search to the left group; the exact
                    // index is not used further.
                    choseImg = i;
                }
                break;
            }
        }
    }

    /**
     * 判断终点是在哪张图片上
     * int[]{start,end}
     */
    public void isTureEndLocation() {
        // Ends the line, either on lift or from setMachData as soon as the finger enters a target.
        // Only images in the opposite group count. A hit snaps the line to that dot, drops the
        // target's earlier pair, then stores and grades the new one. A miss discards the line, and
        // the start item stays unconnected because its old pair was removed on touch-down.
        if (choseImg < imgList.size() / 2) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[1] == dext[1]) {
                            resultList.remove(j);
                        }
                    }
                    // dext now holds {left index, right imgList index}, whichever group the drag
                    // started in.
                    resultList.add(dext);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    isDrawingStart = false;
                    return;
                }
            }
        } else {
            for (int i = 0; i < imgList.size() / 2; i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {
                        if (resultList.get(j)[0] == dext[0]) {
                            resultList.remove(j);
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
        // Completeness is rechecked because the touch-down may have removed a pair, which sets
        // subResult back to -1.
        CheckIsAllSubmit();
        // Passing false zeroes both ends and repaints, so the live line disappears.
        view.setEndData(0, 0, false);
        log();
        isDrawingStart = false;
    }

    /**
     * Overlay that both paints the lines and receives the touches. Its coordinates live in the
     * fragment's fields, so hit tests and drawing share one coordinate space.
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
            // Paint settings are reapplied on every draw: 5-pixel stroke, square caps, one fixed
            // colour.
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#c89f5b"));
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(5f);
            // Stored connections are painted first, then the live line from the start dot to the
            // finger while a drag is active.
            for (int i = 0; i < list.size(); i++) {
                float[] floats = list.get(i);
                canvas.drawLine(floats[0], floats[1], floats[2], floats[3], paint);
            }
            if (!isDrawingStart) {
                return;
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // The down event returns true even outside an image, so the view keeps receiving
                // the rest of the gesture.
                case MotionEvent.ACTION_DOWN:
                    // Cleared first so a flag left by an unfinished gesture cannot let moves draw
                    // before a new start is found.
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDrawingStart) {
                        return false;
                    }
                    endX = event.getX();
                    endY = event.getY();
                    // setMachData may finish the connection during the move, which clears
                    // isDrawingStart so later moves and the lift are ignored.
                    setMachData();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart) {
                        return false;
                    }
                    isTureEndLocation();
                    break;
            }
            return true;
        }

        /**
         * Removes every stored line that starts or ends at this dot, matching the removal of the
         * item's pair in isTureStartLocation.
         */
        public void setStartData(float x, float y, boolean isStart) {
            startX = x;
            startY = y;
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i)[0] == startX && list.get(i)[1] == startY) || (list.get(i)[2] == startX && list.get(i)[3] == startY)) {
                    list.remove(i);
                }
            }
            isDrawingStart = isStart;
        }

        /**
         * With isEnd true, replaces any line already touching the target dot and stores the new
         * segment.
         */
        public void setEndData(float x, float y, boolean isEnd) {
            if (isEnd) {
                endX = x;
                endY = y;
                for (int j = 0; j < list.size(); j++) {
                    if ((list.get(j)[0] == endX && list.get(j)[1] == endY) || (list.get(j)[2] == endX && list.get(j)[3] == endY)) {
                        list.remove(j);
                    }
                }
                // startX and startY hold the dot centre set by setStartData, so the stored line
                // runs from dot to dot.
                list.add(new float[]{startX, startY, endX, endY});
            } else {
                endX = 0;
                endY = 0;
                startX = 0;
                startY = 0;
                invalidate();
            }
        }
    }

    /**
     * Debug output of every stored pair, or a marker when there are none.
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
     * 初始化 获取图片的顶点坐标
     */
    private void getTopPictureLoaction(ImageView view) {
        // Converts the image's window position to coordinates relative to rlMatchBg. An image at
        // window x 300 with width 210, and rlMatchBg at x 100, gives left 200 and right 410.
        int[] location = new int[2];
        int[] location1 = new int[2];
        rlMatchBg.getLocationInWindow(location1);
        view.getLocationInWindow(location);
        int width = view.getWidth();
        int height = view.getHeight();

        float[] floats = new float[4];
        floats[0] = location[0] - location1[0];
        floats[1] = location[0] - location1[0] + width;
        floats[2] = location[1] - location1[1];
        floats[3] = location[1] - location1[1] + height;
        imgList.add(floats);
    }

    //得到圆点的位置
    private void getTopDianLoaction(TextView view) {
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        rlMatchBg.getLocationInWindow(location2);
        view.getLocationInWindow(location1);

        // Dot centre relative to rlMatchBg; integer division halves the size. A 10x10 dot at
        // window (340, 500) with rlMatchBg at (100, 200) gives (245, 305).
        int x = location1[0] + view.getWidth() / 2 - location2[0];
        int y = location1[1] + view.getHeight() / 2 - location2[1];

        float[] floats = new float[2];
        floats[0] = x;
        floats[1] = y;
        dianList.add(floats);
    }

    /**
     * Must run after layout and once per view: each call appends, and an entry's position is used
     * as its item index elsewhere. The left group is measured first, so right entries start at the
     * left group's size.
     */
    private void testLocation() {
        for (int i = 0; i < imgLeftList.size(); i++) {
            ImageView view = imgLeftList.get(i);
            getTopPictureLoaction(view);
            TextView view1 = dianLeftList.get(i);
            getTopDianLoaction(view1);
        }

        for (int i = 0; i < dianRightList.size(); i++) {
            TextView view1 = dianRightList.get(i);
            getTopDianLoaction(view1);
            ImageView view2 = contentRightList.get(i);
            getTopPictureLoaction(view2);
        }
    }

    /**
     * subResult = -1表示未提交
     * subResult = 0表示有错误
     * subResult = 1表示全部正确
     */
    private void GetMatchResult() {
        // Counts wrong pairs among the connections so far. With three items per group, pair {1, 4}
        // compares answerRight.get(1) with rightDetail.get(4 - 3). Any wrong pair gives 0,
        // otherwise 1; CheckIsAllSubmit then sets -1 while a left item is still unconnected.
        if (answerLeft == null | answerRight == null) {
            return;
        }
        int wrongNum = 0;
        for (int i = 0; i < resultList.size(); i++) {
            if (!answerRight.get(resultList.get(i)[0]).equals(rightDetail.get(resultList.get(i)[1] - rightDetail.size()))) {
                wrongNum++;
            }
        }
        if (wrongNum > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }
        CheckIsAllSubmit();
    }

    /**
     * Completeness is judged by count alone: as many stored pairs as left items. Only then is the
     * activity told the result: false when subResult is 0, true for any other value. detail always
     * receives the final subResult.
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
     * Serialises the matches as all left values, followed by the right value connected to each
     * left item in order, joined by commas. Left A,B matched A-Y and B-X gives "A,B,Y,X", the
     * layout that showMyAnswer reads back.
     */
    private void setWrongAnswer() {
        List<String> stringList = new ArrayList<>();
        stringList.addAll(leftDetail);
        for (int i = 0; i < leftDetail.size(); i++) {
            for (int j = 0; j < resultList.size(); j++) {
                if (resultList.get(j)[0] == i) {
                    stringList.add(rightDetail.get(resultList.get(j)[1] - rightDetail.size()));
                    break;
                }
            }
        }
        String answer = StringUtils.join(stringList, ",");
        detail.setWrongAnswer(answer);
    }

    /**
     * Connects a drag as soon as the finger enters an image of the opposite group, without waiting
     * for the lift, using the same range choice as isTureEndLocation.
     */
    private void setMachData() {
        if (choseImg < imgList.size() / 2) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    isTureEndLocation();
                }
            }
        } else {
            for (int i = 0; i < imgList.size() / 2; i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    isTureEndLocation();
                }
            }
        }
    }

    @Override
    public void getNewAnser(boolean is_my_answer) {
        showMyAnswer(is_my_answer);
    }

    /**
     * Rebuilds only the drawn lines; resultList, subResult and detail are left unchanged.
     */
    private void showMyAnswer(boolean is_my_answer) {
        if (list.size() != 0) {
            list.clear();
        }
        List<String> stringList;
        // The stored string follows the layout written by setWrongAnswer; an empty one leaves the
        // board blank.
        if (is_my_answer) {
            String wrongAnswer = qt.getWrongAnswer();
            if (TextUtils.isEmpty(wrongAnswer)) {
                return;
            }
            stringList = Arrays.asList(wrongAnswer.split(","));
        } else {
            // Correct answer as answerLeft followed by answerRight, the same layout as the stored
            // string.
            stringList = new ArrayList<>();
            stringList.addAll(answerLeft);
            stringList.addAll(answerRight);
        }

        if (stringList == null) {
            return;
        }

        // A list whose length is not the total of both groups draws nothing.
        if (stringList.size() != leftDetail.size() + rightDetail.size()) {
            return;
        }
        // One line per left dot; the loop below fills in its end. A left item whose partner value
        // is not found in rightDetail keeps its end at (0, 0).
        for (int i = 0; i < leftDetail.size(); i++) {
            float[] floats = dianList.get(i);
            list.add(new float[]{floats[0], floats[1], 0, 0});
        }

        // Entry half + k is the partner of left item k, and its match at rightDetail position j
        // gives dot half + j. With "A,B,Y,X" and right values X,Y, left dot 0 joins right dot 1
        // and left dot 1 joins right dot 0.
        for (int i = stringList.size() / 2; i < stringList.size(); i++) {
            String detail = stringList.get(i);
            for (int j = 0; j < rightDetail.size(); j++) {
                if (detail.equals(rightDetail.get(j))) {
                    float[] floats = dianList.get(stringList.size() / 2 + j);
                    float[] floats1 = list.get(i - stringList.size() / 2);
                    floats1[2] = floats[0];
                    floats1[3] = floats[1];
                    break;
                }

            }
        }

        // Later calls come after the first draw, so the overlay is invalidated to show the new
        // lines.
        if (!isFirst) {
            view.invalidate();
        }
        isFirst = false;
    }

}
