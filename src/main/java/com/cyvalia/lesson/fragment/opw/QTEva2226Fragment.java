/*
 * Runs one drag-and-match question page: a vertical left list holds the answer texts and a
 * four-column right grid holds the slots, and the user drags a text from the left into a slot or
 * moves it between slots. A single floating TextView follows the finger, and all positions are
 * kept relative to the window origin of rlQt2226Bg. A press stores the picked item in
 * dragItemInfo, and the move and release handlers then read it, so the three calls must come in
 * that order. On release, the touch point is tested against slot rectangles that one-shot pre-draw
 * listeners measured beforehand. After each release, the filled slots are written back as answer
 * pairs into the shared detail object.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.api.entity.lesson.ApiDragChildQuestion;
import com.cyvalia.api.entity.lesson.DragDraw;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTDrag;
import com.cyvalia.api.entity.online.TextViewInfo;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.eva.Eva2226LAdapter;
import com.cyvalia.lesson.adapter.eva.Eva2226RAdapter;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.List;

public class QTEva2226Fragment extends BasisQTFragment<QTDrag> {

    TextView tvQt2226Title;
    RecyclerView rvQt2226LeftList;
    RecyclerView rvQt2226RightList;
    LinearLayout llQt2226EnBg;
    TextView tvQt2226TextDrag;
    NewRoundProgressBar rpbAudio;
    RelativeLayout rlAudio;
    ImageView ivQt2226OpenTip;
    /**
     * Container whose window position is the origin for every stored location and every margin of
     * the floating view.
     */
    RelativeLayout rlQt2226Bg;

    private BaseUploadActivity context;
    private Question qt;

    private Eva2226LAdapter lAdapter;
    private Eva2226RAdapter rAdapter;

    private List<TextViewInfo> dragLList;
    private List<TextViewInfo> dragRList;

    /**
     * One layout-params object for the floating view, changed by every touch handler and by
     * setBackLeft and setLeftShow, and applied only when setLayoutParams is called.
     */
    private RelativeLayout.LayoutParams params;
    private String audioUrl;
    /**
     * Item picked up on ACTION_DOWN. For a left pick it is an element of dragLList; for a right
     * pick it is the slot entry from the adapter itself, so changing it changes that slot.
     */
    private TextViewInfo dragItemInfo;
    /**
     * Full line count of the title, measured after layout, so the title can expand back from one
     * line.
     */
    private int countLine = 1;
    /**
     * Window position of rlQt2226Bg, subtracted from raw touch points and view positions so that
     * all of them share the background's origin.
     */
    private int[] bgLocation;
    /**
     * Press time on a filled slot; a release within 150 ms of it counts as a tap, not a drag.
     */
    private long startClick = 0;
    /**
     * Set only once the views exist, so setUserVisibleHint does not measure views before
     * onCreateView.
     */
    private boolean isStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseUploadActivity, or this cast throws ClassCastException.
        context = (BaseUploadActivity) getActivity();
        if (getArguments() != null) {
            // If the argument is missing, qt stays null and initData shows the data-error toast
            // and stops.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qteva2226_fragment, container, false);

        tvQt2226Title = view.findViewById(R.id.tvQt2226Title);
        rvQt2226LeftList = view.findViewById(R.id.rvQt2226LeftList);
        rvQt2226RightList = view.findViewById(R.id.rvQt2226RightList);
        llQt2226EnBg = view.findViewById(R.id.llQt2226EnBg);
        tvQt2226TextDrag = view.findViewById(R.id.tvQt2226TextDrag);
        rpbAudio = view.findViewById(R.id.rpb_audio);
        rlAudio = view.findViewById(R.id.rl_audio);
        ivQt2226OpenTip = view.findViewById(R.id.ivQt2226OpenTip);
        rlQt2226Bg = view.findViewById(R.id.rlQt2226Bg);

        setListener();
        initData();
        isStart = true;
        return view;
    }

    private void setListener() {
        ivQt2226OpenTip.setOnClickListener(this);
        // Scrolling the grid moves every slot, so the cached slot rectangles are measured again
        // once the scroll settles.
        rvQt2226RightList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getDragByLocation();
                }
            }
        });
    }

    private void initData() {
        if (qt == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }

        if (!TextUtils.isEmpty(qt.getQuestionText())) {
            String qtText = FragmentChoseUtils.ReplaceString(qt.getQuestionText());
            tvQt2226Title.setText(qtText);
            // The line count is only valid after layout, hence the post. For example, a title that
            // wraps to 3 lines gives countLine 3, and the toggle icon shows in its selected
            // (expanded) state.
            tvQt2226Title.post(() -> {
                countLine = tvQt2226Title.getLineCount();
                if (countLine > 1) {
                    ivQt2226OpenTip.setSelected(true);
                    ivQt2226OpenTip.setVisibility(View.VISIBLE);
                } else {
                    ivQt2226OpenTip.setVisibility(View.GONE);
                }
            });
            tvQt2226Title.setVisibility(View.VISIBLE);
        } else {
            tvQt2226Title.setVisibility(View.INVISIBLE);
        }

        //查看当前是否有音频
        audioUrl = qt.getAudioUrl();
        if (audioUrl.isEmpty()) {
            // INVISIBLE hides the audio area but keeps its space in the layout.
            rlAudio.setVisibility(View.INVISIBLE);
        } else {
            // The progress bar is registered with the view lifecycle so it can react to the view's
            // lifecycle events.
            getViewLifecycleOwner().getLifecycle().addObserver(rpbAudio);
            // Plays at once only if the page is already visible; otherwise setUserVisibleHint
            // starts playback when the page is shown.
            if (isVisibleToUser()) {
                rpbAudio.playMedia(audioUrl, false);
            }
            // Any play limit other than -1 switches the player to mode 1.
            if (qt.getPlayLimit() != -1) {
                rpbAudio.setMode(1);
            }
            rlAudio.setVisibility(View.VISIBLE);
        }

        if (qt.getAlternamte() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        List<ApiDragChildQuestion> dragChildList = qt.getApiDragChildQuestionList();
        if (dragChildList == null || dragChildList.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (qt.getAlternamte() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // The lists must exist before the adapters get data and before the touch callbacks read
        // them.
        dragLList = new ArrayList<>();
        dragRList = new ArrayList<>();
        //初始化左边adapter
        setLeftAdapter();
        //初始化右边adapter
        setRightAdapter();

        // Reads the floating view's params once; later code edits its margins in place.
        params = (RelativeLayout.LayoutParams) tvQt2226TextDrag.getLayoutParams();

        // Each alternative remembers its own index in dragLList, which lets a filled slot find its
        // source left row again.
        for (int i = 0; i < qt.getAlternamte().size(); i++) {
            TextViewInfo dragInfo = new TextViewInfo();
            dragInfo.setQuestionId(qt.getAlternamte().get(i).getQuestionId());
            dragInfo.setIndexByList(i);
            dragInfo.setText(qt.getAlternamte().get(i).getText());
            dragLList.add(dragInfo);
        }

        // Each slot is keyed by its child question id parsed to a long, so a non-numeric id throws
        // NumberFormatException. Its dragText stays empty until something is dropped on it.
        for (int i = 0; i < dragChildList.size(); i++) {
            TextViewInfo dragInfo = new TextViewInfo();
            dragInfo.setAnswerId(Long.parseLong(dragChildList.get(i).getQuestionId()));
            dragInfo.setText(dragChildList.get(i).getCorrectAnswer());
            dragInfo.setExample(dragChildList.get(i).isExample());
            dragInfo.setSubImageUrl(dragChildList.get(i).getSubImageUrl());
            dragRList.add(dragInfo);
        }
        lAdapter.setNewData(dragLList);
        rAdapter.setNewData(dragRList);

        // Measures positions only after both adapters have their data.
        getLocation();
    }

    private void setRightAdapter() {
        // Right-grid touches pass isLeft=false, which turns on the empty-slot and tap checks in
        // the handlers.
        rAdapter = new Eva2226RAdapter(R.layout.qteva2226r_item, (position, view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(position, event.getRawX(), event.getRawY(), false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event.getRawX(), event.getRawY(), false);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(position, event.getRawX(), event.getRawY(), false);
                    break;
                default:
                    break;
            }
        });
        // The right grid has four slots per row.
        rvQt2226RightList.setLayoutManager(new GridLayoutManager(context, 4));
        rvQt2226RightList.setAdapter(rAdapter);
    }

    private void setLeftAdapter() {
        lAdapter = new Eva2226LAdapter(R.layout.qteva2226l_item, (position, view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(position, event.getRawX(), event.getRawY(), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event.getRawX(), event.getRawY(), true);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(position, event.getRawX(), event.getRawY(), true);
                    break;
                default:
                    break;
            }
        });
        rvQt2226LeftList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvQt2226LeftList.setAdapter(lAdapter);
    }

    /**
     * Starts a drag: it picks the item, hides its source view, and centres the floating view under
     * the finger.
     */
    private void onTouchDown(int position, float rawX, float rawY, boolean isLeft) {
        // 翻到本页时页面还在滑动中，背景位置要在按下时重新量
        rlQt2226Bg.getLocationInWindow(bgLocation);
        TextView tvDragItem;
        if (isLeft) {
            dragItemInfo = dragLList.get(position);
            tvDragItem = (TextView) lAdapter.getViewByPosition(rvQt2226LeftList, position, R.id.tvQt2226LItemText);
            dragItemInfo = getTextViewLocation(tvDragItem, dragItemInfo);
            // GONE collapses a row so the rows below it move up, while the last row is made
            // INVISIBLE and keeps its space.
            if (position == dragLList.size() - 1) {
                tvDragItem.setVisibility(View.INVISIBLE);
            } else {
                tvDragItem.setVisibility(View.GONE);
            }
            tvQt2226TextDrag.setText(dragItemInfo.getText());
        } else {
            dragItemInfo = rAdapter.getData().get(position);
            tvDragItem = (TextView) rAdapter.getViewByPosition(rvQt2226RightList, position, R.id.tvQt2226RItemText);
            // A press on an empty slot starts no drag. dragItemInfo already points at that empty
            // slot, so the move and release handlers return early because of the same dragText
            // check.
            if (TextUtils.isEmpty(dragItemInfo.getDragText())) {
                return;
            }
            tvDragItem.setText("");
            tvQt2226TextDrag.setText(dragItemInfo.getDragText());
            // Marks the press time so onTouchUp can tell a quick tap from a drag.
            startClick = System.currentTimeMillis();
        }

        dragItemInfo.setV(tvDragItem);
        // Centres the floating view on the finger. For example, rawY 800, view height 60 and
        // background top 200 give topMargin 800-30-200 = 570.
        params.topMargin = (int) (rawY - tvQt2226TextDrag.getHeight() / 2 - bgLocation[1]);
        params.leftMargin = (int) (rawX - tvQt2226TextDrag.getWidth() / 2 - bgLocation[0]);
        tvQt2226TextDrag.setLayoutParams(params);
        tvQt2226TextDrag.setVisibility(View.VISIBLE);
    }

    private void onTouchMove(float rawX, float rawY, boolean isLeft) {
        // A left drag always follows the finger; a right drag follows only when the picked slot
        // holds text.
        if (!isLeft && TextUtils.isEmpty(dragItemInfo.getDragText())) {
            return;
        }
        params.topMargin = (int) (rawY - tvQt2226TextDrag.getHeight() / 2 - bgLocation[1]);
        params.leftMargin = (int) (rawX - tvQt2226TextDrag.getWidth() / 2 - bgLocation[0]);
        tvQt2226TextDrag.setLayoutParams(params);
    }

    /**
     * Ends a drag: a tap sends the item back to the left, a drop on a slot places it there, and a
     * miss returns it. The answer list is then rebuilt.
     */
    private void onTouchUp(int position, float rawX, float rawY, boolean isLeft) {
        boolean isCancel = false;
        if (!isLeft) {
            if (TextUtils.isEmpty(dragItemInfo.getDragText())) {
                return;
            }

            // A release within 150 ms of the press on a filled slot empties that slot and puts its
            // text back in the left list.
            if (System.currentTimeMillis() - startClick <= 150) {
                setBackLeft(position);
                isCancel = true;
            }
        }

        if (!isCancel) {
            // Converts the release point to the background's origin so it can be compared with the
            // cached slot rectangles.
            int upX = (int) (rawX - bgLocation[0]);
            int upY = (int) (rawY - bgLocation[1]);

            boolean isSuccess = false;
            for (int i = 0; i < rAdapter.getData().size(); i++) {
                // Slots never measured, for example because they were never bound to a view, have
                // no location and can never be hit.
                if (rAdapter.getData().get(i).getLocation() != null) {
                    int leftPx = rAdapter.getData().get(i).getLocation()[0];
                    int rightPx = rAdapter.getData().get(i).getLocation()[0] + rAdapter.getData().get(i).getWidth();
                    int topPx = rAdapter.getData().get(i).getLocation()[1];
                    int bottomPx = rAdapter.getData().get(i).getLocation()[1] + rAdapter.getData().get(i).getHeight();

                    // Edges count as hits. For example, a slot at (100,300) with width 80 and
                    // height 50 accepts upX 100 to 180 and upY 300 to 350.
                    if (upX <= rightPx && upX >= leftPx && topPx <= upY && bottomPx >= upY) {
                        isSuccess = true;
                        TextViewInfo dragInfo = rAdapter.getData().get(i);
                        // Example slots reject drops: the source view is shown again and the
                        // method returns before the answer list is rebuilt. For a right drag,
                        // setData refreshes the source slot, whose text was cleared on press.
                        if (dragInfo.isExample()) {
                            if (!isLeft) {
                                rAdapter.setData(position, dragItemInfo);
                            }
                            dragItemInfo.getV().setVisibility(View.VISIBLE);
                            params.topMargin = dragItemInfo.getLocation()[1];
                            params.leftMargin = dragItemInfo.getLocation()[0];
                            tvQt2226TextDrag.setLayoutParams(params);
                            tvQt2226TextDrag.setVisibility(View.GONE);
                            return;
                        }

                        // If the target slot already held a text, setLeftShow shows its left row
                        // again before the target takes the new item's id, text and index. The
                        // dragged left row stays hidden.
                        if (isLeft) {
                            setLeftShow(dragInfo);
                            dragInfo.setQuestionId(dragItemInfo.getQuestionId());
                            dragInfo.setDragText(dragItemInfo.getText());
                            dragInfo.setIndexByList(dragItemInfo.getIndexByList());
                        } else {
                            // Moving between slots sends the target's old text back to the left,
                            // gives the target the moved values, and clears the source slot to id
                            // 0 and index -1. A drop on the same slot changes nothing.
                            if (dragInfo != dragItemInfo) {
                                setLeftShow(dragInfo);

                                dragInfo.setQuestionId(dragItemInfo.getQuestionId());
                                dragInfo.setDragText(dragItemInfo.getDragText());
                                dragInfo.setIndexByList(dragItemInfo.getIndexByList());

                                dragItemInfo.setDragText("");
                                dragItemInfo.setQuestionId(0);
                                dragItemInfo.setIndexByList(-1);
                                rAdapter.setData(position, dragItemInfo);
                            }
                        }
                        rAdapter.setData(i, dragInfo);
                        break;
                    }
                }
            }

            // A missed right drag empties its slot back to the left; a missed left drag shows its
            // row again and aims the params at the row's measured spot.
            if (!isSuccess) {
                if (!isLeft) {
                    setBackLeft(position);
                } else {
                    dragItemInfo.getV().setVisibility(View.VISIBLE);
                    params.topMargin = dragItemInfo.getLocation()[1];
                    params.leftMargin = dragItemInfo.getLocation()[0];
                }
            } else {
                // Slot contents changed, so the slot rectangles are measured again on the next
                // draw.
                getDragByLocation();
            }
        }

        getResultFillDrag();
        tvQt2226TextDrag.setLayoutParams(params);
        tvQt2226TextDrag.setVisibility(View.GONE);
    }

    /**
     * Empties the slot held by dragItemInfo and shows its text again in the left list. The index
     * is read before it is reset to -1, so this order must stay.
     */
    private void setBackLeft(int position) {
        TextView tvDragItem = (TextView) lAdapter.getViewByPosition(rvQt2226LeftList, dragItemInfo.getIndexByList(), R.id.tvQt2226LItemText);
        TextViewInfo dragInfo = dragLList.get(dragItemInfo.getIndexByList());
        dragItemInfo.setDragText("");
        dragItemInfo.setQuestionId(0);
        dragItemInfo.setIndexByList(-1);
        rAdapter.setData(position, dragItemInfo);

        tvDragItem.setVisibility(View.VISIBLE);

        // Measures the shown row again, since other rows may have been hidden or shown since it
        // was last measured.
        dragInfo = getTextViewLocation(tvDragItem, dragInfo);
        dragInfo.setV(tvDragItem);

        params.topMargin = dragInfo.getLocation()[1];
        params.leftMargin = dragInfo.getLocation()[0];

        getDragByLocation();
    }

    /**
     * Does nothing for an empty slot. Otherwise it shows the left row that the slot's text came
     * from, so that text can be dragged again.
     */
    private void setLeftShow(TextViewInfo dragInfo) {
        if (!TextUtils.isEmpty(dragInfo.getDragText())) {
            TextView tvDragItem = (TextView) lAdapter.getViewByPosition(rvQt2226LeftList, dragInfo.getIndexByList(), R.id.tvQt2226LItemText);
            TextViewInfo localInfo = dragLList.get(dragInfo.getIndexByList());
            tvDragItem.setVisibility(View.VISIBLE);

            localInfo = getTextViewLocation(tvDragItem, localInfo);
            localInfo.setV(tvDragItem);

            params.topMargin = localInfo.getLocation()[1];
            params.leftMargin = localInfo.getLocation()[0];
        }
    }

    /**
     * Stores the view's size, its top-left corner relative to the background, and its centre into
     * dragInfo. For example, a view at window (340,520) with background (20,200), width 100 and
     * height 40 gives location (320,320) and centre (370,340).
     */
    private TextViewInfo getTextViewLocation(TextView dragItem, TextViewInfo dragInfo) {
        int[] location = new int[2];
        int[] centerLocation = new int[2];

        dragInfo.setWidth(dragItem.getWidth());
        dragInfo.setHeight(dragItem.getHeight());

        dragItem.getLocationInWindow(location);
        location[0] = location[0] - bgLocation[0];
        location[1] = location[1] - bgLocation[1];

        centerLocation[0] = location[0] + (dragInfo.getWidth() / 2);
        centerLocation[1] = location[1] + (dragInfo.getHeight() / 2);

        dragInfo.setLocationMid(centerLocation);
        dragInfo.setLocation(location);
        return dragInfo;
    }

    /**
     * Measures the background origin on the next pre-draw of the left list, then queues the slot
     * measurement.
     */
    private void getLocation() {
        rvQt2226LeftList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bgLocation = new int[2];
                rlQt2226Bg.getLocationInWindow(bgLocation);
                // The listener removes itself so it runs once; returning false cancels that one
                // drawing pass.
                rvQt2226LeftList.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        getDragByLocation();
    }

    /**
     * Measures every bound slot on the next pre-draw of the right grid. Slots with no bound view
     * keep their earlier location.
     */
    private void getDragByLocation() {
        rvQt2226RightList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (rAdapter.getData() != null) {
                    for (int i = 0; i < rAdapter.getData().size(); i++) {
                        TextViewInfo dragInfo = rAdapter.getData().get(i);
                        if (dragInfo == null) continue;
                        TextView tvDragItem = (TextView) rAdapter.getViewByPosition(rvQt2226RightList, i, R.id.tvQt2226RItemText);
                        if (tvDragItem == null) continue;
                        dragInfo.setV(tvDragItem);
                        int[] location = new int[2];
                        int[] centerLocation = new int[2];
                        dragInfo.setWidth(tvDragItem.getWidth());
                        dragInfo.setHeight(tvDragItem.getHeight());
                        tvDragItem.getLocationInWindow(location);

                        // Uses bgLocation, so slot rectangles share the origin used by the touch
                        // points in onTouchUp.
                        location[0] = location[0] - bgLocation[0];
                        location[1] = location[1] - bgLocation[1];

                        centerLocation[0] = location[0] + (dragInfo.getWidth() / 2);
                        centerLocation[1] = location[1] + (dragInfo.getHeight() / 2);

                        dragInfo.setLocationMid(centerLocation);
                        dragInfo.setLocation(location);

                    }
                }
                rvQt2226RightList.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    /**
     * Clears and refills the answer list of the first entry in detail's question list. Every
     * non-example filled slot adds one pair. For example, slot id 57 holding "apple" gives
     * leftValueId "57" and rightValue "apple".
     */
    private void getResultFillDrag() {
        ArrayList<DragDraw> result = detail.getQtList().get(0).getAnswerList();
        result.clear();
        for (int i = 0; i < rAdapter.getData().size(); i++) {
            TextViewInfo info = rAdapter.getData().get(i);
            if (!info.isExample() && !TextUtils.isEmpty(info.getDragText())) {
                DragDraw draw = new DragDraw();
                draw.setLeftValueId(String.valueOf(info.getAnswerId()));
                draw.setRightValue(String.valueOf(info.getDragText()));
                result.add(draw);
            }
        }
    }

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public int setLayoutId() {
        return 0;
    }

    @Override
    public void setFragment() {

    }

    /**
     * Adds exactly one QTDrag carrying the question number and copies the question type into
     * detail; getResultFillDrag later reads answers from that first entry.
     */
    @Override
    public void initQTDetail(ArrayList<QTDrag> mQTLists) {
        detail.setQuestionType(qt.getQuestionType());
        QTDrag fillBlank = new QTDrag();
        fillBlank.setQuestionNum(qt.getQuestionNum());
        mQTLists.add(fillBlank);
    }

    /**
     * When the page is shown after its views exist, the background origin is measured again; audio
     * is started if the question has any, and stopped and reset if it is playing when the page is
     * hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isStart) {
                getLocation();
            }

            if (rpbAudio != null && !TextUtils.isEmpty(audioUrl)) {
                rpbAudio.playMedia(audioUrl, false);
            }
        } else {
            if (rpbAudio != null && rpbAudio.getPlayCommon().isMediaPlaying()) {
                rpbAudio.stopAndReset();
            }
        }

    }

    /**
     * Switches the title between one ellipsized line and its full countLine. The title's height
     * change moves both lists, so all positions are measured again.
     */
    @Override
    public void onClick(View v, int vId) {
        if (vId == R.id.ivQt2226OpenTip) {
            if (ivQt2226OpenTip.isSelected()) {
                tvQt2226Title.setLines(1);
                tvQt2226Title.setEllipsize(TextUtils.TruncateAt.END);
                ivQt2226OpenTip.setSelected(false);
            } else {
                tvQt2226Title.setLines(countLine);
                tvQt2226Title.setEllipsize(TextUtils.TruncateAt.END);
                ivQt2226OpenTip.setSelected(true);
            }
            getLocation();
        }
    }

}
