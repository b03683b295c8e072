/*
 * Runs a drag-to-match question: each child question's left image becomes a slot in the left grid,
 * and the question's alternates become tiles in a shuffled right grid. The learner drags right
 * tiles onto slots, or drags a placed image from one slot to another. Every touch goes through
 * onTouchDown, onTouchMove and onTouchUp, which move one floating ImageView by margins measured
 * from the background layout. getLocation must run after layout to record each item's ImageView,
 * position and midpoint, because the drop test and the restore paths read them. After each drop,
 * the placed images are written to the inherited detail's answer list along with a result of -1, 0
 * or 1.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.lesson.DragDraw;
import com.cyvalia.api.entity.lesson.DragImg;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTDrag;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.pt.PTLessonActivity;
import com.cyvalia.lesson.adapter.DragRecLefViewAdapter;
import com.cyvalia.lesson.adapter.DragRecRigViewAdapter;
import com.cyvalia.lesson.fragment.BasisQTFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QTEva2214Fragment extends BasisQTFragment<QTDrag> {

    private Question qt;
    private BaseUploadActivity context;

    TextView tvQt2214Title;
    TextView tvQt2214MidNotId;
    ImageView ivQt2214DragImg;
    RecyclerView rvQt2214Left;
    RecyclerView rvQt2214Right;
    RelativeLayout rl2214Bg;

    private DragRecRigViewAdapter dragRightAdapter;
    private DragRecLefViewAdapter dragLeftAdapter;

    private boolean isStart;//判断 视图 是否 已创建

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取数据 题详情和所有验证
        qt = (Question) getArguments().getSerializable("FragmentData");
        // The host activity must be a BaseUploadActivity, since this cast context is handed to
        // both adapters and to Glide.
        context = (BaseUploadActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wholev = inflater.inflate(R.layout.qteva2214_fragment, container, false);

        rvQt2214Left = wholev.findViewById(R.id.rvQt2214Left);
        tvQt2214Title = wholev.findViewById(R.id.tvQt2214Title);
        rvQt2214Right = wholev.findViewById(R.id.rvQt2214Right);
        ivQt2214DragImg = wholev.findViewById(R.id.ivQt2214DragImg);
        tvQt2214MidNotId = wholev.findViewById(R.id.tvQt2214MidNotId);
        rl2214Bg = wholev.findViewById(R.id.rl2214Bg);

        // initData runs before isStart is set, so setUserVisibleHint only re-measures once the
        // views and adapters exist.
        initData();
        isStart = true;

        return wholev;
    }

    /**
     * The item currently being dragged, set in onTouchDown and read by onTouchUp and
     * showHiddenRightTile to know what was dropped and where to restore it.
     */
    private DragImg dragImg;
    private List<DragImg> dragImgRights;
    private List<DragImg> dragImgLefts;

    private void initData() {

        dragImgRights = new ArrayList<>();
        dragImgLefts = new ArrayList<>();

        // With no child questions, the method returns before the grids, the measuring and params
        // are set up, so both grids stay empty.
        if (qt.getApiDragChildQuestionList() == null) {
            return;
        }
        //左边圖片
        for (int i = 0; i < qt.getApiDragChildQuestionList().size(); i++) {
            DragImg leftData = new DragImg();
            // Only the first answer of each child question is used; its right image is kept as the
            // expected match, and scoring in onTouchUp compares it with whatever the learner drops
            // here.
            leftData.setImage(qt.getApiDragChildQuestionList().get(i).getAnswer().get(0).getLeftImage());
            //将右边 leftData 存在与左边 数据中
            leftData.setRightImage(qt.getApiDragChildQuestionList().get(i).getAnswer().get(0).getRightImage());
            leftData.setMark(i + "");
            dragImgLefts.add(leftData);
        }
        //右边图片
        for (int i = 0; i < qt.getAlternamte().size(); i++) {
            DragImg rightData = new DragImg();
            rightData.setMark(i + "");
            rightData.setImage(qt.getAlternamte().get(i).getImage());
            dragImgRights.add(rightData);
        }

        //设置 左边数据
        setLeftGrid();
        //设置 右边数据
        setRightGrid();

        // Casts the host to ContrallLessonActivity; if that cast throws, the catch assumes
        // PTLessonActivity. Only the page at index 0 is measured here; other pages are measured in
        // setUserVisibleHint when they become visible.
        try {
            if (((ContrallLessonActivity) getActivity()).getPageIndex() == 0) {
                getLocation();
            }
        } catch (Exception e) {
            if (((PTLessonActivity) getActivity()).getPageIndex() == 0) {
                getLocation();
            }
        }
        // The touch handlers move the floating image by changing this cached params object and
        // reapplying it.
        params = (RelativeLayout.LayoutParams) ivQt2214DragImg.getLayoutParams();
    }

    private void setLeftGrid() {
        dragLeftAdapter = new DragRecLefViewAdapter(R.layout.drag_left_item_rv, dragImgLefts, context);

        // Two or fewer items sit in a single horizontal row; three or more use a three-column
        // grid, so 5 items give rows of 3 and 2.
        if (dragImgLefts.size() <= 2) {
            rvQt2214Left.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            rvQt2214Left.setLayoutManager(gridLayoutManager);
        }
        rvQt2214Left.setAdapter(dragLeftAdapter);


        dragLeftAdapter.setDragItemClickListener(new DragRecLefViewAdapter.OnDragItemOnTouchListener() {
            @Override
            public void DragItemOnTouchListener(int position, View inflate, MotionEvent event) {
                // The false flag tells the shared handlers that the drag started from a left slot.
                // Cancel and outside events are ignored.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchDown(position, event.getRawX(), event.getRawY(), false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //更改当前位置
                        onTouchMove(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUp(event.getRawX(), event.getRawY(), false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }


            }
        });
    }

    private void setRightGrid() {

        // The shuffle runs before the adapter is built, so the grid order, the adapter positions
        // and the indexes used by getLocation all match the shuffled list.
        Collections.shuffle(dragImgRights);
        dragRightAdapter = new DragRecRigViewAdapter(R.layout.drag_right_item_rv, dragImgRights, context);
        if (dragImgRights.size() <= 2) {
            rvQt2214Right.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
            rvQt2214Right.setLayoutManager(gridLayoutManager);
        }
        rvQt2214Right.setAdapter(dragRightAdapter);

        dragRightAdapter.setDragItemClickListener(new DragRecRigViewAdapter.OnDragItemOnTouchListener() {
            @Override
            public void DragItemOnTouchListener(int position, View inflate, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The true flag marks the drag as starting from a right tile, which
                        // changes both what is hidden and how a miss is restored.
                        onTouchDown(position, event.getRawX(), event.getRawY(), true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //更改当前位置
                        onTouchMove(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        //判断 是否在 对应的项上
                        onTouchUp(event.getRawX(), event.getRawY(), true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }


            }
        });
    }

    private void onTouchDown(int position, float rawX, float rawY, boolean isRight) {
        String image;
        //点击 位置 编号 拿到 被点击的ImageView
        if (isRight) {
            // A right tile is hidden through the ImageView that getLocation stored on it, so
            // getLocation must have run before any drag.
            dragImg = dragImgRights.get(position);
            image = dragImg.getImage();
            //将点击的图片隐藏
            dragImg.getIvItem().setVisibility(View.INVISIBLE);
        } else {
            // A drag from a left slot carries the image already placed in it (rightDragImg), not
            // the slot's own image, and hides that cell's overlay view ivDragLeftRvImgDra.
            dragImg = dragImgLefts.get(position);
            image = dragImg.getRightDragImg();
            ImageView viewByPosition = (ImageView) dragLeftAdapter.getViewByPosition(rvQt2214Left, position, R.id.ivDragLeftRvImgDra);
            viewByPosition.setVisibility(View.INVISIBLE);
        }

        //将被点击View的 数据加入 到 新的被拖动图片控件上
        Glide.with(context).load(image).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivQt2214DragImg);

        //生成对应的位置信息，将被拖动的图片，放到，被点击的图片。位置上
        params.topMargin = (int) (rawY - ivQt2214DragImg.getHeight() / 2 - bgLocation[1]);
        params.leftMargin = (int) (rawX - ivQt2214DragImg.getWidth() / 2 - bgLocation[0]);

        ivQt2214DragImg.setLayoutParams(params);
        //将被拖动的图片 显示出来
        ivQt2214DragImg.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same centring formula as onTouchDown, so the image keeps following the finger.
     */
    private void onTouchMove(float rawX, float rawY) {
        params.topMargin = (int) (rawY - ivQt2214DragImg.getHeight() / 2 - bgLocation[1]);
        params.leftMargin = (int) (rawX - ivQt2214DragImg.getWidth() / 2 - bgLocation[0]);
        ivQt2214DragImg.setLayoutParams(params);
    }

    private int subResult = -1;

    private void onTouchUp(float rawX, float rawY, boolean isRight) {
        //判断 当前的位置是否在指定 lestImageView 上面
        boolean isIn = true;
        for (int i = 0; i < dragImgLefts.size(); i++) {
            DragImg dragImgLeft = dragImgLefts.get(i);
            //计算 ImageView lestImageView的中间位置 是否在 dragImageView 的 区域内
            int locationMidX = dragImgLeft.getLocationMid()[0];
            int locationMidY = dragImgLeft.getLocationMid()[1];

            // These four values are the floating image's box relative to the background:
            // horizontally rawX ± half its width, vertically rawY ± half its height. Example: rawX
            // 400, width 100, background x 0 spans 350..450, so a slot midpoint at x 420 is
            // inside.
            int leftMargin = (int) (rawX - ivQt2214DragImg.getWidth() / 2 - bgLocation[0]);//左
            int topMargin = (int) (rawX + ivQt2214DragImg.getWidth() / 2 - bgLocation[0]);//右
            int width = (int) (rawY - ivQt2214DragImg.getHeight() / 2 - bgLocation[1]);//上
            int height = (int) (rawY + ivQt2214DragImg.getHeight() / 2 - bgLocation[1]);//下

            // The first slot, in list order, whose midpoint lies inside the box takes the drop,
            // and the break stops the search.
            if (locationMidX <= topMargin && locationMidX >= leftMargin) {
                if (locationMidY <= height && locationMidY >= width) {
                    isIn = false;
                    //将 被拖动的 图片 添加 qt 的 字段 ，并显示 新的 位置的控件
                    if (isRight) {
                        // If the target slot already held an image, that image's right tile is
                        // shown again before the new image overwrites it.
                        showHiddenRightTile(dragImgLeft.getRightDragImg());
                        dragImgLeft.setRightDragImg(dragImg.getImage());
                    } else {//删除 对应的leftDrag 中的 rightDragImg 的值
                        // Moving between slots copies the image to the target; the source is
                        // cleared only when it is a different slot, so dropping onto the same slot
                        // keeps the image.
                        dragImgLeft.setRightDragImg(dragImg.getRightDragImg());

                        if (dragImgLeft != dragImg) {
                            dragImg.setRightDragImg("");
                            dragImg.setDone(false);
                        }
                    }
                    //设置 当前的响应位置 可以 回复动画。
                    dragImgLeft.setDone(true);
                    //修改 指定 Position 数据 并 更改 样式

                    dragLeftAdapter.setData(i, dragImgLeft);

                    ivQt2214DragImg.setVisibility(View.INVISIBLE);
                    break;
                }
            }

        }
        //遍历完成 没有响应的LeftImageView
        //将 原先的 右边控件 跳出 ，回到正常位置
        if (isRight) {
            // A right tile dropped on no slot becomes visible again in its grid, and the floating
            // image is hidden.
            if (isIn) {//不在 范围内 就正常显示，并隐藏dragImageView 控件
                params.topMargin = dragImg.getLocation()[1];
                params.leftMargin = dragImg.getLocation()[0];
                ivQt2214DragImg.setLayoutParams(params);
                ivQt2214DragImg.setVisibility(View.INVISIBLE);
                dragImg.getIvItem().setVisibility(View.VISIBLE);
            }
        } else {
            //将被还原 选项  显示且隐藏 dragImageView
            if (isIn) {
                // A placed image dropped on no slot goes back to the first right tile whose image
                // string matches it, and the source slot is then emptied and refreshed.
                for (int i = 0; i < dragImgRights.size(); i++) {
                    DragImg dragImgRight = dragImgRights.get(i);
                    String rightDragImg = dragImg.getRightDragImg();
                    if (rightDragImg.equals(dragImgRight.getImage())) {
                        params.topMargin = dragImgRight.getLocation()[1];
                        params.leftMargin = dragImgRight.getLocation()[0];
                        ivQt2214DragImg.setLayoutParams(params);
                        ivQt2214DragImg.setVisibility(View.GONE);
                        dragImgRight.getIvItem().setVisibility(View.VISIBLE);
                        break;
                    }
                }
                dragImg.setRightDragImg("");
                dragImg.setDone(false);
                dragLeftAdapter.setData(dragImgLefts.indexOf(dragImg), dragImg);
            }
        }

        // countLeftDrags counts slots that have an expected image; countRightDrawImg counts slots
        // the learner has filled.
        int countLeftDrags = 0;
        int countRightDrawImg = 0;
        for (int i = 0; i < dragImgLefts.size(); i++) {
            DragImg dragImgLeft = dragImgLefts.get(i);
            if (!TextUtils.isEmpty(dragImgLeft.getRightImage())) {
                countLeftDrags++;
            }
            if (!TextUtils.isEmpty(dragImgLeft.getRightDragImg())) {
                countRightDrawImg++;
            }
        }
        // The answer list of the inherited detail is rebuilt from scratch on every drop, so it
        // only ever holds the current placements.
        ArrayList<DragDraw> answerList = detail.getQtList().get(0).getAnswerList();
        //删除 之前的数据.
        answerList.clear();

        // A result is graded only when at least as many slots are filled as there are expected
        // matches. Example: 3 expected and 2 filled gives -1; 3 filled with one mismatch gives 0;
        // all matching gives 1.
        if (countLeftDrags <= countRightDrawImg) {
            boolean b = true;
            for (int i = 0; i < dragImgLefts.size(); i++) {
                DragImg dragImgLeft = dragImgLefts.get(i);
                //判断 dragImgLeft 中的rightDragImg 是不是 为空
                if (!TextUtils.isEmpty(dragImgLeft.getRightDragImg())) {
                    DragDraw quAnswer = new DragDraw();
                    quAnswer.setLeftType("image");
                    quAnswer.setRightType("image");

                    quAnswer.setLeftValue(dragImgLeft.getImage());
                    quAnswer.setRightValue(dragImgLeft.getRightDragImg());

                    if (TextUtils.isEmpty(dragImgLeft.getRightDragImg())) {
                        b = false;
                    } else {
                        // A slot counts as correct only when its placed image string equals the
                        // expected right image exactly.
                        if (!dragImgLeft.getRightDragImg().equals(dragImgLeft.getRightImage())) {
                            b = false;
                        }
                    }
                    answerList.add(quAnswer);
                }
            }
            if (b) {
                subResult = 1;
            } else {
                subResult = 0;
            }
        } else {
            subResult = -1;
        }
        detail.getQtList().get(0).setSubResult(subResult);

    }


    /**
     * Re-shows one hidden right tile whose image equals the given one, skipping the tile being
     * dragged. An empty image means the slot was empty, so nothing is shown.
     */
    private void showHiddenRightTile(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        for (DragImg dragImgRight : dragImgRights) {
            if (dragImgRight != dragImg && image.equals(dragImgRight.getImage())
                    && dragImgRight.getIvItem().getVisibility() != View.VISIBLE) {
                dragImgRight.getIvItem().setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * A one-shot pre-draw listener on the right grid waits until layout has happened, then records
     * for every left and right item its ImageView, size, top-left corner and midpoint.
     */
    private void getLocation() {
        rvQt2214Right.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The background's window position is re-read on each call, so every stored
                // location and drag margin is measured from the same origin.
                bgLocation = new int[2];
                rl2214Bg.getLocationInWindow(bgLocation);

                for (int i = 0; i < dragImgLefts.size(); i++) {
                    DragImg dragImgLeft = dragImgLefts.get(i);
                    if (dragImgLeft != null) {
                        // The left slot's ImageView (ivDragLeftRvImg) is stored on its item so
                        // later steps can reach the view by data rather than by adapter position.
                        ImageView viewByPosition = (ImageView) dragLeftAdapter.getViewByPosition(rvQt2214Left, i, R.id.ivDragLeftRvImg);
                        dragImgLeft.setIvItem(viewByPosition);

                        int[] index_location = new int[2];
                        int[] location_mid = new int[2];
                        int[] weight_height = new int[2];
                        //拿到rv中每一条数据的控件的尺寸和窗口位置，再减去父布局在窗口中的位置.
                        weight_height[0] = viewByPosition.getWidth();
                        weight_height[1] = viewByPosition.getHeight();

                        viewByPosition.getLocationInWindow(index_location);

                        // Subtracting the background position turns window coordinates into
                        // background-relative ones. Example: a view at window x 300 with the
                        // background at x 50, width 100, gives x 250 and midpoint x 300.
                        index_location[0] = index_location[0] - bgLocation[0];
                        index_location[1] = index_location[1] - bgLocation[1];

                        location_mid[0] = index_location[0] + weight_height[0] / 2;
                        location_mid[1] = index_location[1] + weight_height[1] / 2;

                        dragImgLeft.setLocationMid(location_mid);
                        dragImgLeft.setWidth_height(weight_height);
                        dragImgLeft.setLocation(index_location);
                    }
                }
                for (int i = 0; i < dragImgRights.size(); i++) {
                    DragImg dragImgRight = dragImgRights.get(i);
                    if (dragImgRight != null) {
                        ImageView viewByPosition = (ImageView) dragRightAdapter.getViewByPosition(rvQt2214Right, i, R.id.ivDragRightRvImg);
                        dragImgRight.setIvItem(viewByPosition);

                        int[] index_location = new int[2];
                        int[] location_mid = new int[2];
                        int[] weight_height = new int[2];
                        //拿到rv中每一条数据的控件的尺寸和窗口位置，再减去父布局在窗口中的位置.
                        weight_height[0] = viewByPosition.getWidth();
                        weight_height[1] = viewByPosition.getHeight();

                        viewByPosition.getLocationInWindow(index_location);

                        index_location[0] = index_location[0] - bgLocation[0];
                        index_location[1] = index_location[1] - bgLocation[1];

                        location_mid[0] = index_location[0] + weight_height[0] / 2;
                        location_mid[1] = index_location[1] + weight_height[1] / 2;

                        dragImgRight.setLocationMid(location_mid);
                        dragImgRight.setWidth_height(weight_height);
                        dragImgRight.setLocation(index_location);
                    }
                }

                // The listener removes itself so measuring happens once per getLocation call.
                // Returning false cancels that one draw pass.
                rvQt2214Right.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private int[] bgLocation;


    private RelativeLayout.LayoutParams params;

    @Override
    public int setLayoutId() {
        return 0;
    }

    @Override
    public void getParameter(Bundle arguments) {

    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onClick(View view, int i) {

    }

    /**
     * Copies the question type onto detail and adds one QTDrag with the question number. onTouchUp
     * later writes answers and a result to the first entry of that list.
     */
    @Override
    public void initQTDetail(ArrayList<QTDrag> list) {
        //题的类型 操作
        detail.setQuestionType(qt.getQuestionType());
        QTDrag qtDragSen = new QTDrag();
        qtDragSen.setQuestionNum(qt.getQuestionNum());
        list.add(qtDragSen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-measures positions each time the page becomes visible, but only once onCreateView has
        // built the views and adapters.
        if (isVisibleToUser && isStart) {
            getLocation();
        }
    }
}
