/*
 * Runs a drag-and-drop ordering exercise: the question's alternatives appear as chips in a
 * horizontal bottom list, and the learner drags them into a flow-laid top box to build an answer.
 * A single floating TextView follows the finger. Each adapter's touch callback routes DOWN, MOVE
 * and UP to shared handlers, which keep the item being dragged in dragItemInfo. Positions are kept
 * relative to the root background layout and measured in one-shot pre-draw listeners, so
 * getLocation must have run before the first touch, and getDragByLocation re-measures the top
 * chips after every drop. After each drop the top list's answer ids are joined and compared
 * position by position with the correct answer, and the outcome is written into the single QTEval
 * that initQTDetail adds.
 */
package com.cyvalia.lesson.fragment.opw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.lesson.ApiDragChildQuestion;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTEval;
import com.cyvalia.api.entity.online.TextViewInfo;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.common.view.FlowLayoutManager;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.pt.PTLessonActivity;
import com.cyvalia.lesson.adapter.eva.Eva2222BAdapter;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QTEva2222Fragment extends BasisQTFragment<QTEval> {
    TextView tvQt2222sTitle;
    TextView tvQt2222TextDrag;
    ImageView ivQt2222sImg;
    RecyclerView rvTopTextList;
    RelativeLayout llQt2222sEnd;
    LinearLayout rlQt2222sEndBg;
    RecyclerView rvBottomTextList;
    RelativeLayout rlQt2222sBg;
    TextView tvTopTextTip;
    /**
     * Layout params of the floating drag view, shared by the touch handlers; the margins written
     * here place the view inside the root background layout.
     */
    private RelativeLayout.LayoutParams params;
    private Eva2222BAdapter bAdapter;
    private Eva2222BAdapter tAdapter;
    /**
     * Correct answer ids in order, split from the comma-separated correct answer;
     * getResultFillDrag compares against it by index.
     */
    private List<String> anserList;
    /**
     * Bottom-list entries, one per alternative, in the same order as the alternatives, so an
     * entry's indexByList equals its position here.
     */
    private List<TextViewInfo> dragBList;
    private int[] dragLocation;
    /**
     * Window position of rlQt2222sBg, subtracted from every raw or window coordinate so all stored
     * positions share that origin.
     */
    private int[] bgLocation;
    private Question qt;
    /**
     * Set once the view exists, so setUserVisibleHint does not measure before the layout is
     * inflated.
     */
    private boolean isStart;
    /**
     * Geometry of the drop box rlQt2222sEndBg, used by onTouchUp to decide whether a drop landed
     * inside it.
     */
    private TextViewInfo dragBgInfo;
    private TextViewInfo dragItemInfo;
    private BaseUploadActivity context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseUploadActivity) getActivity();
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qteva2222_fragment, container, false);
        tvQt2222sTitle = view.findViewById(R.id.tvQt2222sTitle);
        tvQt2222TextDrag = view.findViewById(R.id.tvQt2222TextDrag);
        ivQt2222sImg = view.findViewById(R.id.ivQt2222sImg);
        rvTopTextList = view.findViewById(R.id.rvTopTextList);
        llQt2222sEnd = view.findViewById(R.id.llQt2222sEnd);
        rlQt2222sEndBg = view.findViewById(R.id.rlQt2222sEndBg);
        rvBottomTextList = view.findViewById(R.id.rvBottomTextList);
        rlQt2222sBg = view.findViewById(R.id.rlQt2222sBg);
        tvTopTextTip = view.findViewById(R.id.tvTopTextTip);
        initData();
        isStart = true;
        setListener();
        return view;
    }

    @Override
    public void onClick(View v, int vid) {

    }

    @Override
    public void setFragment() {

    }

    private void initData() {
        if (qt == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (!TextUtils.isEmpty(qt.getQuestionText())) {
            String quetionText = FragmentChoseUtils.ReplaceString(qt.getQuestionText());
            tvQt2222sTitle.setText(quetionText);
            tvQt2222sTitle.setVisibility(View.VISIBLE);
        } else {
            tvQt2222sTitle.setVisibility(View.GONE);
        }
        if (qt.getAlternamte() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Only the first drag child question is read; its correct answer is expected as ids
        // separated by commas, such as "3,1,2".
        ApiDragChildQuestion dragChildQ = qt.getApiDragChildQuestionList().get(0);
        if (dragChildQ == null || dragChildQ.getCorrectAnswer() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        String[] anser = dragChildQ.getCorrectAnswer().split(",");
        if (anser == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        } else {
            anserList = Arrays.asList(anser);
        }
        if (qt.getAlternamte() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }

        dragBList = new ArrayList<>();
        setTopAdapter();
        setBottomAdapter();

        // The floating view's params are taken once and reused, so every touch update moves the
        // same object.
        params = (RelativeLayout.LayoutParams) tvQt2222TextDrag.getLayoutParams();
        for (int i = 0; i < qt.getAlternamte().size(); i++) {
            TextViewInfo tvi = new TextViewInfo();
            tvi.setAnswerId(qt.getAlternamte().get(i).getAnswerId());
            //记录原始的索引
            tvi.setIndexByList(i);
            tvi.setText(qt.getAlternamte().get(i).getText());
            dragBList.add(tvi);
        }
        bAdapter.setNewData(dragBList);
        if (!TextUtils.isEmpty(qt.getImageUrl())) {
            Glide.with(context).load(qt.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivQt2222sImg);
            ivQt2222sImg.setVisibility(View.VISIBLE);
        } else {
            ivQt2222sImg.setVisibility(View.GONE);
        }
        // When the activity is not a ContrallLessonActivity the cast throws, and the page index is
        // read from PTLessonActivity instead; only the page at index 0 measures here, while other
        // pages measure in setUserVisibleHint once shown.
        try {
            if (((ContrallLessonActivity) getActivity()).getPageIndex() == 0) {
                getLocation();
            }
        } catch (Exception e) {
            if (((PTLessonActivity) getActivity()).getPageIndex() == 0) {
                getLocation();
            }
        }
    }

    /**
     * 设置底部拖拽布局
     */
    private void setBottomAdapter() {
        // Bottom chips start a drag with isBottom true, so the handlers read them from dragBList
        // and keep their data in place.
        bAdapter = new Eva2222BAdapter(R.layout.qteva2222b_item, (i, v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(i, event.getRawX(), event.getRawY(), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(i, event.getRawX(), event.getRawY(), true);
                    break;
                default:
                    break;
            }
        }, rvBottomTextList);

        rvBottomTextList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvBottomTextList.setAdapter(bAdapter);
    }

    private void setTopAdapter() {
        // Top chips pass isBottom false; their data lives in tAdapter and is removed or moved on
        // drop.
        tAdapter = new Eva2222BAdapter(R.layout.qteva2222t_item, (i, v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(i, event.getRawX(), event.getRawY(), false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(i, event.getRawX(), event.getRawY(), false);
                    break;
                default:
                    break;
            }
        }, rvTopTextList);
        rvTopTextList.setLayoutManager(new FlowLayoutManager());
        rvTopTextList.setAdapter(tAdapter);
        // The width of the drop box and top list depends on the screen aspect ratio: 1920x1200
        // gives 1.6 and 400dp, while 2048x1536 gives about 1.33 and 300dp.
        float ratio = (float) WindowUtil.getRealWindowWidth(mContext) / WindowUtil.getRealWindowHeight(mContext);
        if (ratio < 1.5f) {//正常尺寸
            llQt2222sEnd.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_300);
            rvTopTextList.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_300);
        } else {
            llQt2222sEnd.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_400);
            rvTopTextList.getLayoutParams().width = ExtKt.px(mContext, com.cyvalia.common.R.dimen.dp_400);
        }
    }

    /**
     * Hides the touched chip and shows the floating copy centred under the finger, remembering
     * which view to reshow.
     */
    private void onTouchDown(int position, float x, float y, boolean isBottom) {
        TextView tv;
        if (isBottom) {
            dragItemInfo = dragBList.get(position);
            tv = (TextView) bAdapter.getViewByPosition(rvBottomTextList, position, R.id.tvQt2222ItemText);
            // Bottom chips are measured here because their stored location is needed to put the
            // floating view back if the drop misses the box.
            dragItemInfo = getTextViewLocation(tv, dragItemInfo);
            // The last bottom chip becomes INVISIBLE and keeps its space, while any other becomes
            // GONE and the row closes up.
            if (position == dragBList.size() - 1) {
                tv.setVisibility(View.INVISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            dragItemInfo = tAdapter.getData().get(position);
            tv = (TextView) tAdapter.getViewByPosition(rvTopTextList, position, R.id.tvQt2222ItemText);
            tv.setVisibility(View.INVISIBLE);
        }
        //记录原控件实例,在某些情况需显示回去
        dragItemInfo.setV(tv);
        tvQt2222TextDrag.setText(dragItemInfo.getText());
        //拖动控件紧跟手指
        params.topMargin = (int) (y - tvQt2222TextDrag.getHeight() / 2 - bgLocation[1]);
        params.leftMargin = (int) (x - tvQt2222TextDrag.getWidth() / 2 - bgLocation[0]);
        tvQt2222TextDrag.setLayoutParams(params);
        tvQt2222TextDrag.setVisibility(View.VISIBLE);

    }

    /**
     * Same centring as on touch down, repeated for every move event.
     */
    private void onTouchMove(float rawX, float rawY) {
        params.topMargin = (int) (rawY - tvQt2222TextDrag.getHeight() / 2 - bgLocation[1]);
        params.leftMargin = (int) (rawX - tvQt2222TextDrag.getWidth() / 2 - bgLocation[0]);
        tvQt2222TextDrag.setLayoutParams(params);
    }

    /**
     * Decides where a dropped chip goes, then re-measures the top list, records the answer and
     * hides the floating view.
     */
    private void onTouchUp(int position, float rawX, float rawY, boolean isBottom) {
        // Box edges and the finger point below all share the background layout's origin, so they
        // can be compared directly.
        int left = dragBgInfo.getLocation()[0];
        int right = dragBgInfo.getLocation()[0] + dragBgInfo.getWidth();
        int top = dragBgInfo.getLocation()[1];
        int bottom = dragBgInfo.getLocation()[1] + dragBgInfo.getHeight();
        int rawXInView = (int) (rawX - bgLocation[0]);
        int rawYInView = (int) (rawY - bgLocation[1]);
        //仅拖动父容器,拖动结束后只需将框内的变量显示出来即可
        if (left <= rawXInView && right >= rawXInView && top <= rawYInView && bottom >= rawYInView) {
            //判断父容器内是否含有变量
            if (tAdapter.getData().size() == 0) {
                //在父容器拖动变量
                tAdapter.addData(getNewDragInfo());
            } else {
                //有变量,需根据拖动停止的坐标,推断应放在那个坐标上
                boolean isHaveLocation = false;
                if (tAdapter.getData() != null) {
                    for (int i = 0; i < tAdapter.getData().size(); i++) {
                        if (tAdapter.getData().get(i).getLocation() != null) {
                            int leftT = tAdapter.getData().get(i).getLocation()[0];
                            int rightT = tAdapter.getData().get(i).getLocation()[0] + tAdapter.getData().get(i).getWidth();
                            int topT = tAdapter.getData().get(i).getLocation()[1];
                            int bottomT = tAdapter.getData().get(i).getLocation()[1] + tAdapter.getData().get(i).getHeight();
                            //此处仅需判断拖动控件的顶点是否在容器内移动到新位置即可
                            if (left <= leftT && rightT >= rawXInView && topT <= rawYInView && bottomT >= rawYInView) {
                                //如果拖动控件是从顶部模块拖动,需先移除其自身数据,并将数据放在目标位置
                                if (!isBottom) {
                                    tAdapter.remove(position);
                                }
                                // Removing the dragged top chip first shifts later indices down by
                                // one: with A, B, C, dragging A from 0 onto C at 2 leaves B, C,
                                // then inserts at 1 to give B, A, C.
                                tAdapter.addData(!isBottom && position < i ? i - 1 : i, getNewDragInfo());
                                isHaveLocation = true;
                                break;
                            }
                        }
                    }
                }
                //仅拖动用户指尖后的仓位未被占用
                if (!isHaveLocation) {
                    //如果拖动控件是从顶部模块拖动并复位,需将其移除,底部索引是原本的索引
                    if (!isBottom) {
                        // A drop inside the box that hits no chip moves the chip to the end of the
                        // top list.
                        tAdapter.remove(position);
                    }
                    //调整变量位置,数据并未脱离原有列表
                    tAdapter.addData(getNewDragInfo());
                }
            }

        } else {//拖动到父容器之外,需恢复原有位置
            if (isBottom) {//如果拖动控件是从底部模块拖动
                //因底部模块直接设置了拖动控件的位置,需将位置和原有显示设置回去
                params.topMargin = dragItemInfo.getLocation()[1];
                params.leftMargin = dragItemInfo.getLocation()[0];
                dragItemInfo.getV().setVisibility(View.VISIBLE);
            } else {//拖动控件是从顶部模块拖动过来
                //将其移除,底部索引是原本的索引
                tAdapter.remove(position);
                if (tAdapter.getData().size() == 1) {
                    tAdapter.notifyDataSetChanged();
                }
                TextView tv = (TextView) bAdapter.getViewByPosition(rvBottomTextList, dragItemInfo.getIndexByList(), R.id.tvQt2222ItemText);
                // If the bottom item has no bound view, its visibility and location are left as
                // they are.
                if (tv != null) {
                    TextViewInfo ti = dragBList.get(dragItemInfo.getIndexByList());
                    tv.setVisibility(View.VISIBLE);
                    ti = getTextViewLocation(tv, ti);
                    ti.setV(tv);
                    params.topMargin = ti.getLocation()[1];
                    params.leftMargin = ti.getLocation()[0];
                }
            }
        }
        //重置所有容器的坐标
        getDragByLocation();
        getResultFillDrag();
        tvQt2222TextDrag.setLayoutParams(params);
        tvQt2222TextDrag.setVisibility(View.GONE);
        if (tAdapter.getData().size() != 0) {
            tvTopTextTip.setVisibility(View.GONE);
        } else {
            tvTopTextTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The copy keeps only text, original index and answer id; location, size and view stay empty
     * until getDragByLocation measures the new chip.
     */
    private TextViewInfo getNewDragInfo() {
        //构造一个新的拖拽变量以备使用
        TextViewInfo ti = new TextViewInfo();
        ti.setText(dragItemInfo.getText());
        ti.setIndexByList(dragItemInfo.getIndexByList());
        ti.setAnswerId(dragItemInfo.getAnswerId());
        return ti;
    }

    /**
     * 获取控件的坐标
     *
     * @param textView 所需要获取到坐标的控件
     * @param original 坐标的载体
     */
    private TextViewInfo getTextViewLocation(TextView textView, TextViewInfo original) {
        // Fills the given info with the view's size, its position relative to the background
        // layout, and its centre, then returns the same object: window x 250, background x 50 and
        // width 80 give location 200 and midpoint 240.
        int[] location = new int[2];
        int[] locationMid = new int[2];
        original.setWidth(textView.getWidth());
        original.setHeight(textView.getHeight());
        textView.getLocationInWindow(location);
        location[0] = location[0] - bgLocation[0];
        location[1] = location[1] - bgLocation[1];
        //坐标降维后,容器长宽降1/2即为中点,中点坐标可只当该坐标的范围坐标占用
        locationMid[0] = location[0] + original.getWidth() / 2;
        locationMid[1] = location[1] + original.getHeight() / 2;
        original.setLocationMid(locationMid);
        original.setLocation(location);
        return original;
    }

    private void setListener() {

    }

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public int setLayoutId() {
        return 0;
    }

    /**
     * 获取布局在窗体位置,便于之后坐标的确定
     */
    private void getLocation() {
        // Measurement waits for the first pre-draw, when layout has run and positions are real;
        // the listener removes itself, so it fires once per call.
        rvBottomTextList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bgLocation = new int[2];
                dragLocation = new int[2];
                dragBgInfo = new TextViewInfo();
                rlQt2222sBg.getLocationInWindow(bgLocation);
                rlQt2222sEndBg.getLocationInWindow(dragLocation);
                dragLocation[0] = dragLocation[0] - bgLocation[0];
                dragLocation[1] = dragLocation[1] - bgLocation[1];
                int[] dragLocationMid = new int[2];
                dragBgInfo.setWidth(rlQt2222sEndBg.getWidth());
                dragBgInfo.setHeight(rlQt2222sEndBg.getHeight());
                //坐标降维后,容器长宽降1/2即为中点;中点坐标可只当该坐标的范围坐标占用
                dragLocationMid[0] = dragLocation[0] + dragBgInfo.getWidth() / 2;
                dragLocationMid[1] = dragLocation[1] + dragBgInfo.getHeight() / 2;
                dragBgInfo.setLocationMid(dragLocationMid);
                dragBgInfo.setLocation(dragLocation);
                rvBottomTextList.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this one drawing pass; the next frame draws normally.
                return false;
            }
        });
    }

    /**
     * Re-measures every top chip after the list changes and makes it visible again, which also
     * shows a chip that was hidden when its drag began.
     */
    private void getDragByLocation() {
        //记录顶部变量中所有碎片的坐标便于之后碰撞监测
        rvTopTextList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (tAdapter.getData() != null) {
                    for (int i = 0; i < tAdapter.getData().size(); i++) {
                        TextViewInfo item = tAdapter.getData().get(i);
                        if (item != null) {
                            TextView temp = (TextView) tAdapter.getViewByPosition(rvTopTextList, i, R.id.tvQt2222ItemText);
                            if (temp != null) {
                                temp.setVisibility(View.VISIBLE);
                                item.setV(temp);
                                int[] location = new int[2];
                                int[] locationMid = new int[2];
                                item.setWidth(temp.getWidth());
                                item.setHeight(temp.getHeight());
                                temp.getLocationInWindow(location);
                                location[0] = location[0] - bgLocation[0];
                                location[1] = location[1] - bgLocation[1];
                                locationMid[0] = location[0] + item.getWidth() / 2;
                                locationMid[1] = location[1] + item.getHeight() / 2;
                                item.setLocationMid(locationMid);
                                item.setLocation(location);
                            }
                        }
                    }
                }
                rvTopTextList.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    /**
     * Builds the answer string from the top list's ids in order and counts exact positional
     * matches with the correct answer.
     */
    private void getResultFillDrag() {
        //记录当前填空题结果
        String result = "";
        int num = 0;
        for (int i = 0; i < tAdapter.getData().size(); i++) {
            String temp = String.valueOf(tAdapter.getData().get(i).getAnswerId());
            if (i == tAdapter.getData().size() - 1) {
                result = result + tAdapter.getData().get(i).getAnswerId();
            } else {
                result = result + tAdapter.getData().get(i).getAnswerId() + ",";
            }
            // Matches are counted only when both lists have the same length, so a partly filled
            // box scores 0 matches even if its first ids are right.
            if (anserList.size() == tAdapter.getData().size() && temp.equals(anserList.get(i))) {
                num++;
            }
        }
        //记录当前填空题是否正确
        if (num == anserList.size()) {
            detail.getQtList().get(0).setSubResult(1);
        } else {
            detail.getQtList().get(0).setSubResult(0);
        }
        detail.getQtList().get(0).setSentenceDraggedAnswer(result);
    }

    @Override
    public void initQTDetail(ArrayList<QTEval> qtList) {
        detail.setQuestionType(qt.getQuestionType());
        QTEval qtCTF = new QTEval();
        qtCTF.setQuestionNum(qt.getQuestionNum());
        qtList.add(qtCTF);
    }

    /**
     * Each time the page becomes visible after its view exists, the background and drop-box
     * positions are measured again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isStart) {
            getLocation();
        }
    }
}
