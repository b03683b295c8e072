/*
 * Presents a matching question as two rows of images, loaded from the question's left and right
 * values, each with a small dot, and lets the user drag lines between a left item and a right item
 * on an overlay view. After layout, the image bounds and dot centres are measured into parallel
 * lists, with all left items before all right items. Touches are hit-tested against those bounds,
 * snapped to the dots and recorded as index pairs. Each completed pair re-scores the whole set and
 * writes the result into the shared detail object, plus a comma-joined answer string when it is
 * wrong. A saved answer string, or the correct answer, can be replayed as drawn lines.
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
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QTTwentySixFragment extends BaseFragment {
    RelativeLayout rlMatchBg;
    /**
     * The line-drawing overlay added to rlMatchBg; touches and lines use coordinates relative to
     * that container.
     */
    private DrawView view;

    LinearLayout llMatchLeft;
    LinearLayout llMatchRight;

    /**
     * Endpoints of the line being dragged. ACTION_DOWN stores the raw touch point, then a hit
     * replaces the start with the dot centre; setEndData with false resets all four to 0.
     */
    private float startX = 0, startY = 0, endX = 0, endY = 0;

    /**
     * Finished lines as {x1, y1, x2, y2}. onDraw draws each one, and a line is dropped when a new
     * drag starts or ends on either of its dots.
     */
    private List<float[]> list = new ArrayList<>();
    private List<ImageView> imgLeftList;
    private List<ImageView> contentRightList;
    private List<TextView> dianLeftList;
    private List<TextView> dianRightList;
    /**
     * Each entry is {left index, right index + left count}, using the same indexing as imgList and
     * dianList; a full answer has one entry per left item.
     */
    private List<int[]> resultList;

    /**
     * Bounds {minX, maxX, minY, maxY} of every image, left items first and then right items, so an
     * index below leftDetail.size() is a left item.
     */
    private List<float[]> imgList;
    /**
     * Dot centres {x, y}, indexed in step with imgList.
     */
    private List<float[]> dianList;

    private List<String> rightDetail;
    private List<String> leftDetail;
    private List<String> answerLeft;
    private List<String> answerRight;

    /**
     * Pair under construction. It is a fresh array per touch-down, and this same array object is
     * what isTureEndLocation adds to resultList.
     */
    private int[] dext;
    /**
     * Decides which side the drag may end on: below leftDetail.size() means the drag began on the
     * left.
     */
    private int choseImg;

    private ConnectionDetail left;
    private ConnectionDetail right;

    private Question qt;
    NewRoundProgressBar rpb_audio;

    /**
     * True only after a touch-down hit an item; otherwise move and up events are ignored.
     */
    private boolean isDrawingStart = false;


    /**
     * True until showMyAnswer runs for the first time; that first run skips invalidate.
     */
    private boolean isFirst = true;

    /**
     * After CheckIsAllSubmit: -1 while not every left item is paired, 0 when the full set has a
     * wrong pair, 1 when every pair matches.
     */
    private int subResult = -1;

    /**
     * Set while the page is visible, so stopAndReset runs only on a visible-to-hidden change.
     */
    private boolean hasStarted = false;


    private LessonControllerActivity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // init calls methods on qt without a null check, so this argument must be present
            // before onCreateView.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // This local root shadows the field view, which holds the DrawView.
        View view = inflater.inflate(com.cyvalia.lesson.R.layout.qttwentysix_fragment, container, false);
        // The cast requires the host to be a LessonControllerActivity; CheckIsAllSubmit reports to
        // it.
        context = (LessonControllerActivity) getActivity();

        llMatchLeft = (LinearLayout) view.findViewById(com.cyvalia.lesson.R.id.llMatchLeft);
        llMatchRight = (LinearLayout) view.findViewById(com.cyvalia.lesson.R.id.llMatchRight);
        rlMatchBg = (RelativeLayout) view.findViewById(com.cyvalia.lesson.R.id.rlMatchBg);
        rpb_audio = (NewRoundProgressBar) view.findViewById(com.cyvalia.lesson.R.id.rpb_audio);

        // setView must run before init, because init and creatViewInfoLeft fill the lists created
        // there.
        setView();
        init();

        // Registering the progress bar on the view lifecycle lets it receive the fragment view's
        // lifecycle events.
        getViewLifecycleOwner().getLifecycle().addObserver(rpb_audio);
        return view;
    }

    private void setView() {

        imgList = new ArrayList<float[]>();
        dianList = new ArrayList<float[]>();
        imgLeftList = new ArrayList<ImageView>();
        dianLeftList = new ArrayList<TextView>();

        contentRightList = new ArrayList<ImageView>();
        dianRightList = new ArrayList<TextView>();
        resultList = new ArrayList<int[]>();

        // detail is the result record for this question; init fills its defaults, and
        // CheckIsAllSubmit and setWrongAnswer update it.
        detail = new WorkQuestionDetail();

        view = new DrawView(context);
        rlMatchBg.addView(view);
    }

    private void init() {

        this.left = qt.getConnectionDetailLeft();
        this.right = qt.getConnectionDetailRight();
        this.answerLeft = qt.getAnswer().getLeft();
        this.answerRight = qt.getAnswer().getRight();

        // With missing left or right data no items and no pre-draw listener are added, so the hit
        // lists stay empty and no touch can start a line.
        if (left == null | right == null) {
            return;
        }
        leftDetail = left.getValue();
        rightDetail = right.getValue();

        if (leftDetail == null | rightDetail == null) {
            return;
        }

        int leftSize = leftDetail.size();
        int rightSize = rightDetail.size();

        // Left items are created first, which puts every left view before any right view in the
        // lists that testLocation measures.
        for (int i = 0; i < leftSize; i++) {
            LinearLayout viewInfoLeft = creatViewInfoLeft(leftSize, leftDetail.get(i), i, true);
            if (viewInfoLeft == null) {
                return;
            }
            llMatchLeft.addView(viewInfoLeft);
        }

        for (int i = 0; i < rightSize; i++) {
            LinearLayout viewInfoLeft = creatViewInfoLeft(rightSize, rightDetail.get(i), i, false);
            if (viewInfoLeft == null) {
                return;
            }
            llMatchRight.addView(viewInfoLeft);
        }
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        // Defaults until a full set of pairs is scored: subResult -1, wrong answer "-1" and score
        // -1.
        detail.setSubResult(subResult);
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        // For that fixed question type, the first choice question supplies the right answer, so
        // that list must be non-empty.
        if (detail.getQuestionType().equals("选择题")) {
            List<apiQuestion> apiChoiceQuestions = qt.getApiChoiceQuestions();
            apiQuestion apiQuestion = apiChoiceQuestions.get(0);
            detail.setRightAnswer(apiQuestion.getCorrectAnswer());
        }

        // Autoplay on creation is controlled by the question; setUserVisibleHint also starts
        // playback when the page becomes visible.
        if (qt.isFirstAudio()) {
            rpb_audio.playMedia(qt.getAudioUrl(), false);
        }
        // Positions are only known once the views are laid out
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Measuring must come before showMyAnswer, which reads dianList. The listener
                // removes itself so the lists are filled once, and returning false cancels the
                // current draw pass.
                testLocation();
                showMyAnswer(true);
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    /**
     * Builds one column for an item: a fixed-size framed image loaded from value, plus a small
     * dot. Both are registered in that side's lists, so creation order becomes the item index.
     * Left items put the image above the dot, and right items put the dot above the image.
     */
    private LinearLayout creatViewInfoLeft(int leftSize, String value, int i, boolean isLeft) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Every item but the last gets right-side spacing chosen by the item count: 2 items use
        // dp_105, 3 use dp_50, 4 use dp_20, and any other count uses dp_15.
        if (i != leftSize - 1) {
            if (leftSize == 2) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105), 0);
            } else if (leftSize == 3) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_50), 0);
            } else if (leftSize == 4) {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_20), 0);
            } else {
                linearLayout.setPadding(0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_15), 0);
            }
        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams1);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(com.cyvalia.common.R.mipmap.kuang);
        imageView.setPadding((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_105),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_85));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        // Glide loads asynchronously, but the image size comes from layoutParams, so the measured
        // bounds do not depend on the load finishing.
        Glide.with(context.getApplicationContext()).load(value).into(imageView);

        TextView textView = new TextView(context);


        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        textView.setBackgroundResource(com.cyvalia.common.R.drawable.text_dian);

        if (isLeft) {
            lpText.setMargins(0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3), 0, 0);
        } else {
            lpText.setMargins(0, 0, 0, (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3));
        }

        textView.setLayoutParams(lpText);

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
     * Hit-tests the touch-down point against imgList. On a hit, the start snaps to that item's
     * dot, and setStartData drops any drawn line through the dot and enables drawing. The pair
     * this item belonged to is also removed from resultList. Example with 3 left items: a touch
     * inside box 1 sets dext[0]=1 and choseImg=2, while a touch inside box 4 sets dext[1]=4 and
     * choseImg=4. A miss leaves isDrawingStart false.
     */
    public void isTureStartLocation() {
        // A new array for each drag, so a pair already stored in resultList is not changed by this
        // drag.
        dext = new int[2];
        for (int i = 0; i < imgList.size(); i++) {
            if (startX <= imgList.get(i)[1] && startX >= imgList.get(i)[0]
                    && startY <= imgList.get(i)[3] && startY >= imgList.get(i)[2]) {

                view.setStartData(dianList.get(i)[0], dianList.get(i)[1], true);

                if (i < leftDetail.size()) {

                    dext[0] = i;
                    for (int k = 0; k < resultList.size(); k++) {
                        if (resultList.get(k)[0] == dext[0]) {
                            resultList.remove(k);
                        }
                    }

                    dext[0] = i;
                    // Setting choseImg to the left count - 1 makes the end search start at the first right
                    // item, so a line begun on the left can only end on the right.
                    choseImg = (leftDetail.size() - 1);

                } else {
                    dext[1] = i;

                    for (int k = 0; k < resultList.size(); k++) {
                        if (resultList.get(k)[1] == dext[1]) {
                            resultList.remove(k);
                        }
                    }

                    // Any value at or above the left count routes isTureEndLocation to search the
                    // left items.
                    choseImg = i;
                }

                // Only the first matching box is used.
                return;
            }
        }
    }

    /**
     * Hit-tests the release point against the opposite side only. On a hit, the end snaps to that
     * dot and setEndData stores the finished line. Any existing pair using the target is removed,
     * the completed dext is added, and the whole set is re-scored. On a miss, the in-progress line
     * is cleared and completion is re-checked with the previous score.
     */
    public void isTureEndLocation() {
        if (choseImg < leftDetail.size()) {

            // Starting at choseImg + 1 covers exactly the right-side indices when the drag began
            // on the left.
            for (int i = choseImg + 1; i < imgList.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0]
                        && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);

                    dext[1] = i;

                    for (int k = 0; k < resultList.size(); k++) {
                        if (resultList.get(k)[1] == dext[1]) {
                            resultList.remove(k);
                        }

                    }

                    // dext now holds both indices: the start side was set in isTureStartLocation
                    // and the end side here.
                    resultList.add(dext);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    return;
                }
            }

        } else {
            // The drag started on a right item, so only left boxes are candidates, and dext[1]
            // already holds the right index.
            for (int i = 0; i < leftDetail.size(); i++) {
                if (endX <= imgList.get(i)[1] && endX >= imgList.get(i)[0]
                        && endY <= imgList.get(i)[3] && endY >= imgList.get(i)[2]) {
                    view.setEndData(dianList.get(i)[0], dianList.get(i)[1], true);
                    dext[0] = i;

                    for (int k = 0; k < resultList.size(); k++) {
                        if (resultList.get(k)[0] == dext[0]) {
                            resultList.remove(k);
                        }

                    }

                    resultList.add(dext);
                    GetMatchResult();
                    log();
                    view.invalidate();
                    return;
                }
            }
        }

        // Reached only when no box was hit. CheckIsAllSubmit runs without re-scoring, so subResult
        // keeps the last GetMatchResult value unless the pairs are now incomplete.
        CheckIsAllSubmit();
        view.setEndData(0, 0, false);
        log();
    }


    /**
     * Must run after layout, since getLocationInWindow and getWidth give 0 before then. Left items
     * are added first, so right items sit in the lists at offset leftDetail.size().
     */
    private void testLocation() {

        for (int i = 0; i < imgLeftList.size(); i++) {

            getTopPictureLoaction(imgLeftList.get(i));
            getTopDianLoaction(dianLeftList.get(i));
        }

        for (int i = 0; i < dianRightList.size(); i++) {
            getTopDianLoaction(dianRightList.get(i));
            getTopPictureLoaction(contentRightList.get(i));
        }

    }

    /**
     * Counts pairs whose right value differs from the expected one. answerRight is indexed by left
     * item, so answerRight[i] is the right value that left item i should join. Any mismatch gives
     * 0 and none gives 1; CheckIsAllSubmit then turns this into -1 if not every left item is
     * paired.
     */
    private void GetMatchResult() {

        if (answerLeft == null | answerRight == null) {
            return;
        }
        int errnum = 0;
        for (int i = 0; i < resultList.size(); i++) {
            int[] ints = resultList.get(i);

            String right = answerRight.get(ints[0]);
            // Right-side items sit in imgList and dianList after all left items, so their index
            // carries an offset. Subtracting leftDetail.size() removes it. With 3 and 3, the pair
            // [1,4] compares answerRight[1] with rightDetail[1].
            String myAnswerRight = rightDetail.get(ints[1] - leftDetail.size());

            if (!right.equals(myAnswerRight)) {
                errnum += 1;
            }


        }

        if (errnum > 0) {
            subResult = 0;
        } else {
            subResult = 1;
        }

        CheckIsAllSubmit();
    }

    private void CheckIsAllSubmit() {
        // A complete answer has exactly one pair per left item; the right-side count plays no part
        // here.
        if (resultList.size() != leftDetail.size()) {
            subResult = -1;
        } else {
            if (subResult == 0) {
                setWrongAnswer();

                // The host activity is told whether the correct answer should be played.
                context.setIsPlayTrueAnser(false);
            } else {
                context.setIsPlayTrueAnser(true);
            }
        }
        detail.setSubResult(subResult);
    }

    /**
     * Stores the user's answer as all left values followed by, for each left item in order, the
     * right value it is paired with, joined by commas. This is the layout that showMyAnswer
     * splits. Example: left [a, b], right [x, y], pairs {0,3} and {1,2} give "a,b,y,x".
     */
    private void setWrongAnswer() {
        List<String> strings = new ArrayList<String>();
        strings.addAll(leftDetail);

        for (int i = 0; i < leftDetail.size(); i++) {
            for (int j = 0; j < resultList.size(); j++) {
                int[] ints = resultList.get(j);

                if (ints[0] == i) {
                    strings.add(rightDetail.get(ints[1] - leftDetail.size()));
                    break;
                }
            }
        }
        String join = StringUtils.join(strings, ",");
        detail.setWrongAnswer(join);
    }

    /**
     * Rebuilds the drawn lines from a stored answer: the saved wrong-answer string when isMys is
     * true, otherwise answerLeft followed by answerRight. Each left dot starts a line, and the
     * second half of the values is matched by text against rightDetail to find the end dot. With
     * isMys, resultList is rebuilt from the same matches, so later drags edit the restored answer.
     */
    private void showMyAnswer(boolean isMys) {
        if (list.size() != 0) {
            list.clear();
        }

        List<String> stringList = null;

        if (isMys) {
            String wrongAnswer = qt.getWrongAnswer();
            // No saved answer means there is nothing to draw, and isFirst is cleared so later
            // calls do invalidate.
            if (TextUtils.isEmpty(wrongAnswer)) {
                isFirst = false;
                return;
            }
            resultList.clear();
            String[] split = wrongAnswer.split(",");

            stringList = Arrays.asList(split);
        } else {
            stringList = new ArrayList<String>();
            stringList.addAll(answerLeft);
            stringList.addAll(answerRight);
        }

        if (stringList == null) {
            return;
        }
        int size = stringList.size();

        // The value count must equal left plus right items. Otherwise the method stops with list
        // empty, and for isMys with resultList empty too.
        if (size != leftDetail.size() + rightDetail.size()) {
            return;
        }

        for (int i = 0; i < leftDetail.size(); i++) {

            float[] floats = dianList.get(i);

            float[] floats1 = new float[4];
            floats1[0] = floats[0];
            floats1[1] = floats[1];
            list.add(floats1);
        }

        // Half the value count marks where right values begin. With 3 left and 3 right items, the
        // right values sit at 3..5, and value 4 belongs to left item 1.
        for (int i = (stringList.size() / 2); i < stringList.size(); i++) {
            String myAnswerRight = stringList.get(i);

            for (int j = 0; j < rightDetail.size(); j++) {
                String right = rightDetail.get(j);

                if (myAnswerRight.equals(right)) {
                    // Right item j has its dot at j plus half the list. The loop breaks on the
                    // first equal text, so duplicate right values map to the earliest one.
                    float[] floats = dianList.get(j + (stringList.size() / 2));
                    float[] floats1 = list.get(i - (stringList.size() / 2));
                    floats1[2] = floats[0];
                    floats1[3] = floats[1];
                    if (isMys) {
                        resultList.add(new int[]{i - (stringList.size() / 2), j + leftDetail.size()});
                    }
                    break;
                }
            }

        }
        // The first call runs from the pre-draw listener during the first draw pass, so only later
        // calls request a redraw.
        if (!isFirst) {
            view.invalidate();
        }
        isFirst = false;

    }

    /**
     * Writes every pair to the log, or a single marker line when there are none.
     */
    private void log() {

        if (resultList.size() != 0) {
            for (int i = 0; i < resultList.size(); i++) {
                LogUtil.e("lianxian+====", "连线+==" + resultList.get(i)[0] + "---" + resultList.get(i)[1]);

            }
        } else {
            LogUtil.e("lianxian+====", "连线+==" + "  空");
        }
    }

    /**
     * Stores the image's bounds relative to rlMatchBg by subtracting the container's window
     * position. Example: an image at (300, 500) in the window, 210×170 in size, with the container
     * at (100, 200), gives {200, 410, 300, 470}.
     */
    private void getTopPictureLoaction(ImageView imageView) {

        int[] location = new int[2]; //获取在当前窗口内的绝对坐标
        int[] location1 = new int[2]; //获取在当前窗口内的绝对坐标

        rlMatchBg.getLocationInWindow(location1);

        imageView.getLocationInWindow(location);

        int width = imageView.getWidth();
        int height = imageView.getHeight();

        float[] floats = new float[4];
        floats[0] = location[0] - location1[0];
        floats[1] = location[0] + width - location1[0];
        floats[2] = location[1] - location1[1];
        floats[3] = location[1] + height - location1[1];
        imgList.add(floats);
    }

    /**
     * Stores the dot's centre relative to rlMatchBg. The half sizes use integer division, so a
     * 5-pixel dot adds 2.
     */
    private void getTopDianLoaction(TextView textView) {

        int[] location = new int[2]; //获取在当前窗口内的绝对坐标
        int[] location1 = new int[2]; //获取在当前窗口内的绝对坐标

        rlMatchBg.getLocationInWindow(location1);

        textView.getLocationInWindow(location);
        float[] floats = new float[2];
        floats[0] = location[0] + textView.getWidth() / 2 - location1[0];
        floats[1] = location[1] + textView.getHeight() / 2 - location1[1];
        dianList.add(floats);
    }

    /**
     * Lets the host switch the drawing between the saved answer (true) and the correct answer
     * (false).
     */
    @Override
    public void getNewAnser(boolean isMys) {
        showMyAnswer(isMys);
    }

    /**
     * Plays the question audio each time the page becomes visible, and stops it when the page is
     * hidden after having been shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        //isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见 ，获取该标志记录下来
        if (isVisibleToUser) {
            hasStarted = true;
            LogUtil.e("TAG----", "开始界面");
            // Stops early while no question has been read or the question has no audio.
            if (qt == null) {
                return;
            }
            if (TextUtils.isEmpty(qt.getAudioUrl())) {
                return;
            }
            rpb_audio.playMedia(qt.getAudioUrl(), false);
        } else {
            if (hasStarted) {
                hasStarted = false;
                LogUtil.e("TAG----", "结束界面");
                rpb_audio.stopAndReset();
            }
        }
    }

    /**
     * Overlay that draws the stored lines plus the line being dragged, and turns touches into
     * calls on the hit-test methods.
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

            // Finished lines are drawn first, then the live drag line, which after a reset is a
            // zero-length line at the origin.
            for (int i = 0; i < list.size(); i++) {
                float[] floats = list.get(i);
                canvas.drawLine(floats[0], floats[1], floats[2], floats[3], paint);
            }

            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                // DOWN always returns true, so the view keeps receiving this gesture even when no
                // item was hit.
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    startX = event.getX();
                    startY = event.getY();
                    isTureStartLocation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Without a start hit, move and up events are declined.
                    if (!isDrawingStart) {
                        return false;
                    }
                    endX = event.getX();
                    endY = event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDrawingStart) {
                        return false;
                    }

                    isTureEndLocation();
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Snaps the drag start and removes any finished line with an endpoint exactly on that
         * point. Exact float comparison matches because both values come from the same dianList
         * entries.
         */
        public void setStartData(float startX, float startY, boolean isDraw) {
            QTTwentySixFragment.this.startX = startX;
            QTTwentySixFragment.this.startY = startY;

            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i)[0] == QTTwentySixFragment.this.startX && list.get(i)[1] == QTTwentySixFragment.this.startY) ||
                        (list.get(i)[2] == QTTwentySixFragment.this.startX && list.get(i)[3] == QTTwentySixFragment.this.startY)) {
                    list.remove(i);
                }
            }

            isDrawingStart = isDraw;
        }

        /**
         * With istrue, snaps the end, removes lines touching the end dot and appends the finished
         * line from the current start. Otherwise it clears all four drag coordinates and redraws,
         * leaving list unchanged.
         */
        public void setEndData(float endX, float endY, boolean istrue) {
            if (istrue) {
                QTTwentySixFragment.this.endX = endX;
                QTTwentySixFragment.this.endY = endY;

                for (int i = 0; i < list.size(); i++) {
                    if ((list.get(i)[0] == QTTwentySixFragment.this.endX && list.get(i)[1] == QTTwentySixFragment.this.endY) ||
                            (list.get(i)[2] == QTTwentySixFragment.this.endX && list.get(i)[3] == QTTwentySixFragment.this.endY)) {
                        list.remove(i);
                    }
                }

                float[] floats = new float[4];
                floats[0] = QTTwentySixFragment.this.startX;
                floats[1] = QTTwentySixFragment.this.startY;
                floats[2] = QTTwentySixFragment.this.endX;
                floats[3] = QTTwentySixFragment.this.endY;

                list.add(floats);

            } else {
                QTTwentySixFragment.this.endY = 0;
                QTTwentySixFragment.this.endX = 0;
                startX = 0;
                startY = 0;
                invalidate();
            }
        }
    }
}
