/*
 * A matching exercise: the question's left values are loaded as images in one row, its right
 * values are shown as text boxes in another, and the learner drags a line from an item on one side
 * to an item on the other to pair them. After the first layout pass, the bounds of every box and
 * the centre of every dot are measured relative to rlMatchBg into imgList and dianList, left items
 * first. Every touch in DrawView is hit-tested against those lists. A finished drag stores a {left
 * index, right box index} pair in resultList and a segment in list. GetMatchResult and
 * CheckIsAllSubmit then grade the pairs against the answer and write subResult and a comma-joined
 * answer into detail. showMyAnswer rebuilds the drawn segments from either the saved user answer
 * or the correct answer, in the same string format that setWrongAnswer writes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

//连线
public class QTEighteenFragment extends BaseFragment {
    //图片翻译控件内容
    LinearLayout llMatchLeft;
    // 文字翻译控件内容
    LinearLayout llMatchRight;
    //连线画布容器
    RelativeLayout rlMatchBg;

    //连线起始坐标点
    private float startX = 0.0f;
    /**
     * The start is moved to the centre of the dot that was hit, while the end follows the finger,
     * both in DrawView's coordinates; all four return to 0 when a drag ends on no valid target.
     */
    private float startY = 0.0f;
    private float endX = 0.0f;
    private float endY = 0.0f;

    private DrawView view;
    /**
     * -1 while not every left item is paired, 0 when all are paired and at least one is wrong, 1
     * when all are paired correctly; GetMatchResult sets 0 or 1 and CheckIsAllSubmit replaces it
     * with -1 while the set is incomplete.
     */
    private int subResult = -1; //提交结果答案

    /**
     * True only from a touch-down inside a box until that drag is committed or rejected; MOVE and
     * UP are ignored while false, and onDraw draws the drag line only while true.
     */
    private boolean isDrawingStart = false; //开始是否连线
    /**
     * Lets the first showMyAnswer call, made from the pre-draw listener, skip invalidate; later
     * calls redraw explicitly.
     */
    private boolean isFirst = true; //是否是第一次使用

    private Question qt;
    private LessonControllerActivity context;

    /**
     * Committed segments as {x1, y1, x2, y2}; onDraw draws each one on every pass.
     */
    private List<float[]> list; //保存连线Start，end点 坐标集合
    /**
     * Box bounds as {left, right, top, bottom}: left images first, right text boxes after them,
     * filled once by testLocation.
     */
    private List<float[]> imgList;  //图片集合位置
    /**
     * Dot centres as {x, y}, in the same order as imgList, so index i in one list matches index i
     * in the other.
     */
    private List<float[]> dianList; //点集合位置
    private List<TextView> dianLeftList;//左侧点位置
    private List<ImageView> imgLeftList;//左侧题目图片
    private List<TextView> dianRightList;//右侧点位置
    private List<TextView> contentRightList;//右侧答案内容
    /**
     * Each entry is {left index, imgList index of the right box}; with 3 items per side, left item
     * 1 joined to right item 0 is stored as {1, 3}.
     */
    private List<int[]> resultList; //连线结果集合

    private ConnectionDetail left;
    private ConnectionDetail right;

    private List<String> answerLeft; //答案左侧
    private List<String> answerRight;//答案右侧
    private List<String> leftDetail;//左侧集合
    private List<String> rightDetail;//右侧集合

    /**
     * Records which side the drag began on: a value below imgList.size()/2 means a left item, and
     * the end search runs from choseImg + 1; otherwise the search runs over the left half.
     */
    private int choseImg; //选择的上侧图片
    /**
     * Pair being built by the current drag; a new array is made on each touch-down, and that same
     * array object is added to resultList when the drag succeeds.
     */
    private int[] dext; //保存连线坐标下标

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question is read from the arguments under the key FragmentData.
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qteighteen_fragment, container, false);
        // context must be set before setView, because DrawView is built with it, and setView must
        // run before init, which fills the lists that setView creates.
        context = (LessonControllerActivity) getActivity();
        llMatchLeft = view.findViewById(R.id.llMatchLeft);
        llMatchRight = view.findViewById(R.id.llMatchRight);
        rlMatchBg = view.findViewById(R.id.rlMatchBg);
        setView();
        init();

        return view;
    }

    private void setView() {
        imgList = new ArrayList<>();
        dianList = new ArrayList<>();

        imgLeftList = new ArrayList<ImageView>();
        dianLeftList = new ArrayList<TextView>();
        contentRightList = new ArrayList<TextView>();
        dianRightList = new ArrayList<TextView>();

        resultList = new ArrayList<>();
        list = new ArrayList<>();
        detail = new WorkQuestionDetail();
        // DrawView is added to rlMatchBg, so its touch and drawing coordinates share the frame
        // used by the measuring helpers.
        view = new DrawView(context);

        rlMatchBg.addView(view);
    }

    private void init() {
        left = qt.getConnectionDetailLeft();
        right = qt.getConnectionDetailRight();
        answerLeft = qt.getAnswer().getLeft();
        answerRight = qt.getAnswer().getRight();
        // Without both sides, or below without both value lists, no views are built and no layout
        // listener is registered, so nothing is measured or drawn.
        if (left == null | right == null) {
            return;
        }
        leftDetail = left.getValue();
        rightDetail = right.getValue();
        if (leftDetail == null | rightDetail == null) {
            return;
        }
        int leftSize = leftDetail.size();
        int RightSize = rightDetail.size();

        for (int i = 0; i < leftSize; i++) { //左侧集合
            LinearLayout ll = creatViewInfoLeft(leftSize, leftDetail.get(i), i);
            if (ll == null) {
                return;
            }
            llMatchLeft.addView(ll);
        }
        for (int i = 0; i < RightSize; i++) {//右侧集合
            LinearLayout ll = creatViewInfoRight(RightSize, rightDetail.get(i), i);
            if (ll == null) {
                return;
            }
            llMatchRight.addView(ll);
        }

        // Starting submission state: subResult is still -1 here, and score and wrong answer stay
        // -1 until a full set of pairs is graded.
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        detail.setScore(-1);
        detail.setWrongAnswer("-1");

        //获取图片控件及点的位置
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Window positions and sizes exist only after layout, so measuring waits for the
                // first pre-draw; the listener then removes itself, so imgList and dianList, which
                // only grow, are filled once.
                testLocation();
                showMyAnswer(true);
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this draw pass, so the next pass draws the segments that
                // showMyAnswer just built.
                return false;
            }
        });

    }

    /**
     * 左侧集合布局
     */
    private LinearLayout creatViewInfoLeft(int size, String content, int index) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//控制LinearLayout大小
        // Every item but the last gets right padding that shrinks as the count grows, e.g. two
        // items use dp_105 and five or more use dp_15.
        if (index != size - 1) {
            if (size == 2) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (size == 3) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (size == 4) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(lpt);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
        imageView.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3), (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
        LinearLayout.LayoutParams lptImg = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85));//控制图片大小
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(lptImg);
        // Glide loads the left value into the box as an image.
        Glide.with(context.getApplicationContext()).load(content).into(imageView);
        linearLayout.addView(imageView);
        // One image and one dot are recorded per call, so their indices stay aligned for
        // testLocation.
        imgLeftList.add(imageView);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));//控制点大小
        textView.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        lp.setMargins(0, (int) (context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3)), 0, 0);//控制TextView相对位置
        textView.setLayoutParams(lp);
        linearLayout.addView(textView);
        dianLeftList.add(textView);

        return linearLayout;
    }

    /**
     * 右侧集合布局
     */
    private LinearLayout creatViewInfoRight(int size, String content, int index) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//控制LinearLayout大小
        if (index != size - 1) {
            if (size == 2) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (size == 3) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (size == 4) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(lpt);

        TextView textview = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));//控制点大小
        textview.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);
        // Here the dot comes before the text box, unlike the left side, where it follows the
        // image.
        lp.setMargins(0, 0, 0, (int) (context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3)));//控制点相对位置
        textview.setLayoutParams(lp);
        linearLayout.addView(textview);
        dianRightList.add(textview);

        TextView textView = new TextView(context);
        textView.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
        textView.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
        LinearLayout.LayoutParams lptTv = new LinearLayout.LayoutParams(
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(lptTv);
        textView.setText(content);
        // Texts shorter than 10 characters use 19dip and longer ones use 15dip, e.g. a
        // 12-character value is shown at 15dip.
        if (content.length() < 10) { //判断文字大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        linearLayout.addView(textView);
        contentRightList.add(textView);

        return linearLayout;
    }

    /**
     * 判断点位置是否正确开始设置
     */
    public void isTureStartLocation() {
        // The first box that contains the touch snaps the start to its dot and begins drawing; a
        // touch outside every box leaves isDrawingStart false, so the rest of the gesture is
        // ignored.
        dext = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0] && startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {
                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true); //传入点位置
                // Left item: pairs already using this left index are dropped, and choseImg = half
                // - 1 makes the end search begin at the first right box; with 6 boxes, touching
                // index 1 gives choseImg 2 and a search from index 3.
                if (i < imgList.size() / 2) {
                    dext[0] = i;
                    for (int j = 0; j < resultList.size(); j++) {//判断是否存在重复的-int[]
                        if (resultList.get(j)[0] == dext[0]) {
                            resultList.remove(j);
                        }
                    }
                    dext[0] = i;
                    choseImg = imgList.size() / 2 - 1;
                } else {
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {//判断是否存在重复的-int[]
                        if (resultList.get(j)[1] == dext[1]) {
                            resultList.remove(j);
                        }
                    }
                    // Right item: choseImg holds its own index, which is at least half, so the end
                    // search covers the left half.
                    choseImg = i;
                }

                break;
            }
        }

    }

    /**
     * 判断点位置是否正确存入数据集合
     */
    public void isTureEndLocation() {
        // Only boxes on the side opposite the start can end a line.
        if (choseImg < imgList.size() / 2) {
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0] && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);

                    // An earlier pair ending on the same right box is dropped, so the box keeps
                    // only the newest line.
                    dext[1] = i;
                    for (int j = 0; j < resultList.size(); j++) {//判断是否存在重复的-int[]
                        if (resultList.get(j)[1] == dext[1]) {
                            resultList.remove(j);
                        }
                    }
                    // Commit order: store the pair, grade, redraw, then stop drawing so later MOVE
                    // and UP events are ignored.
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
                    for (int j = 0; j < resultList.size(); j++) {//判断是否存在重复的-int[]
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
        // No target was hit: nothing is stored, CheckIsAllSubmit re-evaluates with any pair
        // removed at touch-down, and the coordinates are cleared so the drag line disappears.
        CheckIsAllSubmit();
        view.setEndData(0.0f, 0.0f, false);
        log();
        isDrawingStart = false;

    }

    /**
     * 测试点坐标位置连接线位置
     */
    private void testLocation() {
        // Left boxes and dots are added before right ones, and within each side a box and its dot
        // share an index; every index calculation in this class depends on that order.
        for (int i = 0; i < imgLeftList.size(); i++) { //左侧设置图片和点
            getTopPictureLoaction(imgLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }
        for (int i = 0; i < dianRightList.size(); i++) {//右侧设置文字和点
            getTopDianLoaction(dianRightList.get(i));
            getTopTextLoaction(contentRightList.get(i));
        }

    }

    /**
     * 结果判断--保存连线结果
     */
    private void GetMatchResult() {
        // answerRight.get(b[0]) is the right value expected for left item b[0], and b[1] minus the
        // right-side count turns an imgList index back into a rightDetail index, e.g. 4 - 3 = 1.
        if (answerLeft == null | answerRight == null) {
            return;
        }
        int count = 0;
        for (int i = 0; i < resultList.size(); i++) {
            int[] b = resultList.get(i);
            String flag = answerRight.get(b[0]);
            String content = rightDetail.get(b[1] - rightDetail.size());
            if (!flag.equals(content)) {
                count++;
            }
            // Only the last pair in resultList, the newest one, sets the flag here;
            // CheckIsAllSubmit overwrites it once every left item is paired.
            if (i == resultList.size() - 1) {//最后一条连线决定提示音
                context.setIsPlayTrueAnser(flag.equals(content));
            }

        }
        if (count > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }
        CheckIsAllSubmit();
    }

    /**
     * 检查是否满足提交全部数据的条件
     */
    private void CheckIsAllSubmit() {
        //点击后提交一次结果
        //判断resultList大小和答案大小，如果相同 才算答案集全
        if (resultList.size() != leftDetail.size()) {
            // Fewer pairs than left items means the answer is incomplete, whatever GetMatchResult
            // found.
            subResult = -1;
        } else {//答案全的情况下再判断正确与否
            // Complete and wrong: the user's pairing is saved as the wrong answer and the false
            // flag is set; complete and right: the true flag is set.
            if (subResult == 0) {
                setWrongAnswer();
                context.setIsPlayTrueAnser(false);
            } else {
                context.setIsPlayTrueAnser(true);
            }
        }
        // detail gets the latest subResult in every case, including -1.
        detail.setSubResult(subResult);
    }

    /**
     * 获取错误答案
     */
    private void setWrongAnswer() {
        // Builds the string that showMyAnswer reads back: all left values in order, then the right
        // value joined to each left index; left a,b with a→y and b→x gives "a,b,y,x".
        List<String> wrongAnswer = new ArrayList<>();
        wrongAnswer.addAll(leftDetail);
        for (int i = 0; i < leftDetail.size(); i++) { //设置错误答案
            for (int j = 0; j < resultList.size(); j++) {
                if (resultList.get(j)[0] == i) {
                    wrongAnswer.add(rightDetail.get(resultList.get(j)[1] - rightDetail.size()));
                    break;
                }
            }
        }
        String wrong = StringUtils.join(wrongAnswer, ",");
        detail.setWrongAnswer(wrong);
    }

    /**
     * 界面切换 获取最新答案--展示用户 以前选择答案 及 展示正确答案
     *
     * @param isMyAnswe true:用户 以前选择答案 ； false:真实答案
     */
    @Override
    public void getNewAnser(boolean isMyAnswe) {
        // true shows the saved user answer; false shows the correct answer built from answerLeft
        // and answerRight.
        showMyAnswer(isMyAnswe);
    }

    private void showMyAnswer(boolean b) {
        // Only the drawn segments are rebuilt; resultList is left as it is, so the grading state
        // does not change.
        if (list.size() != 0) {
            list.clear();
        }
        List<String> answer = null;
        if (b) {
            String wrongAnswer = qt.getWrongAnswer();
            // With no saved answer the view shows no lines.
            if (TextUtils.isEmpty(wrongAnswer)) {
                return;
            }
            answer = Arrays.asList(wrongAnswer.split(","));
        } else if (answerLeft != null && answerRight != null) {
            answer = new ArrayList<String>();
            answer.addAll(answerLeft);
            answer.addAll(answerRight);
        }
        if (answer == null) {
            return;
        }
        // The answer must hold one value per left item plus one per right item; otherwise the
        // cleared list leaves nothing drawn.
        if (answer.size() != leftDetail.size() + rightDetail.size()) { //答案不完整
            return;
        }
        //设置点连线
        for (int i = 0; i < leftDetail.size(); i++) { //左侧文字
            float[] dArray = dianList.get(i);
            float[] ds = new float[4];
            ds[0] = dArray[0];
            ds[1] = dArray[1];
            list.add(ds);
        }
        // For each value in the second half, the right item with equal text supplies the end dot;
        // with 3 per side, answer[4] equal to rightDetail[0] joins left dot 1 to dianList[3].
        for (int i = answer.size() / 2; i < answer.size(); i++) { //判断是否响应位置
            String flag = answer.get(i);
            for (int j = 0; j < rightDetail.size(); j++) {
                if (flag.equals(rightDetail.get(j))) {
                    float[] dds = dianList.get(answer.size() / 2 + j);
                    float[] f = list.get(i - answer.size() / 2);
                    f[2] = dds[0];
                    f[3] = dds[1];
                    break;
                }

            }
        }
        // On the first call, the pending draw pass paints the lines; later calls need an explicit
        // invalidate.
        if (!isFirst) {
            view.invalidate();
        }
        isFirst = false;
    }

    /**
     * Writes every pair in resultList to the error log, or a single line when there are none.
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
     * 获取图片控件的截距 距整个布局的 位置
     * a ------b
     * |        |
     * c ------d
     */
    private void getTopPictureLoaction(ImageView img) {

        // Bounds are the view's window position minus rlMatchBg's, giving {left, right, top,
        // bottom} in the container's frame; an image at window (40, 300) sized 105 by 85 pixels,
        // with the container at (0, 200), gives {40, 145, 100, 185}.
        int[] location = new int[2];
        int[] root = new int[2];

        rlMatchBg.getLocationInWindow(root);
        img.getLocationInWindow(location);

        final int width = img.getWidth();
        final int height = img.getHeight();
        float[] f = new float[4];
        f[0] = location[0] - root[0];
        f[1] = f[0] + width;
        f[2] = location[1] - root[1];
        f[3] = f[2] + height;

        imgList.add(f);
    }

    /**
     * Same bounds calculation for a right text box, also appended to imgList.
     */
    private void getTopTextLoaction(TextView img) {

        int[] location = new int[2];
        int[] root = new int[2];

        rlMatchBg.getLocationInWindow(root);
        img.getLocationInWindow(location);

        final int width = img.getWidth();
        final int height = img.getHeight();
        float[] f = new float[4];
        f[0] = location[0] - root[0];
        f[1] = f[0] + width;
        f[2] = location[1] - root[1];
        f[3] = f[2] + height;

        imgList.add(f);
    }

    /**
     * 获取点位置 距整个布局的坐标位置
     */
    private void getTopDianLoaction(TextView img) {

        int[] location = new int[2];
        int[] root = new int[2];

        rlMatchBg.getLocationInWindow(root);
        img.getLocationInWindow(location);

        final int width = img.getWidth();
        final int height = img.getHeight();

        float[] f = new float[2];
        // Centre of the dot in the container's frame, with integer halving: a 5-pixel dot at
        // window x 200 with the container at x 0 gives 202.
        f[0] = location[0] + width / 2 - root[0];
        f[1] = location[1] + height / 2 - root[1];
        dianList.add(f);
    }

    /**
     * 画画类
     */
    private class DrawView extends View {

        /**
         * Overlay that draws the segments and the drag line and passes touches to the outer
         * hit-test methods; all the state it reads and writes belongs to the outer fragment.
         */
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
            // Committed segments are drawn first; the line from the snapped start to the finger
            // follows only during a drag.
            for (int i = 0; i < list.size(); i++) {           //这里判断是否画选择好的直线
                float[] shuzu = list.get(i);
                canvas.drawLine(shuzu[0], shuzu[1], shuzu[2], shuzu[3], paint);
            }
            if (!isDrawingStart) {
                return;
            }
            canvas.drawLine(startX, startY, endX, endY, paint);
            LogUtil.e("DrawViewPaint", "SX" + startX + "SY:" + startY + "EX:" + endX + "EY:" + endY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch-down starts over; isTureStartLocation sets isDrawingStart to true
                    // only when the touch is inside a box.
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
                    // Entering a valid target while moving commits the line at once, before the
                    // finger lifts.
                    setMachData();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Reached only when no target was entered during the move, so the release
                    // point is checked once more.
                    if (!isDrawingStart) {
                        return false;
                    }
                    //判断位置是否正确
                    isTureEndLocation();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returning true, including for the initial down, keeps the rest of the gesture coming
            // to this view.
            return true;
        }

        /**
         * 将起始点的坐标传到view中赋值，并移除经过该点的已有连线
         */
        public void setStartData(float sx, float sy, boolean endData) {
            startX = sx;
            startY = sy;
            // Dragging again from a dot that already has a line removes that line; matching by
            // exact floats works because every endpoint is copied from dianList.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i)[0] == startX && list.get(i)[1] == startY || list.get(i)[2] == startX && list.get(i)[3] == startY) {
                    list.remove(i);
                }
            }

            isDrawingStart = endData;
        }

        public void setEndData(float ex, float ey, boolean endData) {
            // true: any line touching the end dot is removed and the new segment appended; false:
            // all coordinates reset and the view redraws so the drag line vanishes.
            if (endData) {
                endX = ex;
                endY = ey;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)[0] == endX && list.get(i)[1] == endY || list.get(i)[2] == endX && list.get(i)[3] == endY) {
                        list.remove(i);
                    }
                }
                float[] shu = new float[4];
                shu[0] = startX;
                shu[1] = startY;
                shu[2] = endX;
                shu[3] = endY;
                list.add(shu);
            } else {
                endY = 0.0f;
                endX = 0.0f;
                startX = 0.0f;
                startY = 0.0f;
                invalidate();
            }
        }

    }

    /**
     * Runs on each move and scans the same opposite-side boxes as isTureEndLocation; once the
     * finger is inside one, isTureEndLocation repeats the search and commits the line.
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

}
