/*
 * Runs a drag-and-drop matching question. Each alternative image of the Question appears twice:
 * once as a blurred, fixed target in the left grid, and once as a shuffled, draggable tile in the
 * right grid. Both copies carry the alternative's index as their mark. Touching a tile starts a
 * drag whose plain-text clip is "mark&&image". A target takes the drop only when the marks match,
 * then hides itself and counts down the matches still needed, writing 0 and finally 1 into
 * detail's result. Drops are ignored until the page becomes visible, which also starts the
 * question audio on the single MediaPlayer while a Handler loop draws its progress ring.
 */
package com.cyvalia.lesson.fragment.qt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.DragImgLeft;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.view.gridview.MyGridView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.DragGridViewAdapter;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拖拽题
 */
public class QTFortyThreeFragment extends BaseFragment {
    private Question qt;
    private Context context;

    private DragGridViewAdapter dragGridLeftAdapter;
    private DragGridViewAdapter dragGridViewAdapter;
    /**
     * Targets, kept in the original alternative order; they are never dragged themselves.
     */
    private List<DragImgLeft> dragImgLefts;
    /**
     * Draggable tiles; shuffled in setRightGrid, so their grid order differs from the targets'.
     */
    private List<DragImgLeft> dragImgRights;

    MyGridView gvDragList;
    MyGridView gvDragleftList;

    /**
     * Written into detail once in init; later results from drops go straight to detail instead.
     */
    private int subResult = -1;
    //判断是否拖动对
    private int intHasNum = 0;

    /**
     * Tile currently being dragged, set by startDrag; it is hidden during the drag and shown again
     * afterwards unless the drop matched.
     */
    private View dragIv;
    private ClipData.Item itemClip;
    private ClipData data;

    /**
     * Each target resets this to false when a drag starts and a matching drop sets it true, so
     * ACTION_DRAG_ENDED knows whether to keep the tile hidden.
     */
    private boolean isRight = false;
    private MediaPlayer mediaPlayer;
    ImageView ivPlayContent;
    RoundPro exoProgress;
    RelativeLayout ivShowMediaLisenter;

    /**
     * Progress rings indexed by mediaPlayIndex; it holds exoProgress only when the question has an
     * audio URL, so size()-1 is then 0.
     */
    private List<RoundPro> playAudioList;

    /**
     * 记录哪一个media在播放
     */
    private int mediaPlayIndex=-1;

    /**
     * Message code for the progress refresh; the handler's switch matches it as the literal 1.
     */
    private int PROGRESS_CIRCLE = 1;
    /**
     * Refresh loop: while the player is playing it converts position to a percentage and reposts
     * itself with a 1 ms delay; it ends by itself once playback stops or when PROGRESS_CIRCLE
     * messages are removed.
     */
    private Handler nHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(mediaPlayer.isPlaying()) {
                        // E.g. 3000 ms into a 10000 ms clip gives 3000*100/10000+1 = 31, so the
                        // ring already reads 1 at position 0.
                        int time = (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration() + 1;
                        playAudioList.get(mediaPlayIndex).setProgress(time);
                        exoProgress.setVisibility(View.VISIBLE);
                        nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only while the page is visible to the user; it gates drop handling and the stop logic
     * in setUserVisibleHint.
     */
    private boolean hasStarted = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
            // init and the drop handler use detail without a null check, so this fragment needs
            // arguments.
            detail = new WorkQuestionDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtthirtyseven_fragment_gride, container, false);
        context = getActivity();
        gvDragList = view.findViewById(R.id.gvDragList);
        gvDragleftList = view.findViewById(R.id.gvDragleftList);

        ivPlayContent = view.findViewById(R.id.ivPlayContent);
        exoProgress = view.findViewById(R.id.exoProgress);
        ivShowMediaLisenter = view.findViewById(R.id.ivShowMediaLisenter);
        // setView must run before init, because init may start playback on mediaPlayer.
        setView();
        init();
        setListener();

        return view;
    }

    private void setListener(){
        ivShowMediaLisenter.setOnClickListener(v -> {
            if(qt != null && !TextUtils.isEmpty(qt.getAudioUrl())){
                // The only ring sits at index size()-1 = 0, and the list is non-empty whenever the
                // URL is non-empty.
                playAudioFm(playAudioList.size() - 1);
            }
        });
    }

    private void setView(){
        // One player serves every view of this fragment.
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
    }

    /**
     * 播放音频
     */
    private void playAudioFm(int position) {
        // Restarts the question audio from the beginning: it clears the previously tracked ring
        // and its refresh messages, resets the player and prepares it asynchronously;
        // mediaPlayIndex is set only once preparation succeeds.
        try {
            if(mediaPlayIndex > -1){
                playAudioList.get(mediaPlayIndex).setProgress(0);
                nHandler.removeMessages(PROGRESS_CIRCLE);
            }
            // reset() returns the player to idle, which setDataSource requires even when something
            // is playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(qt.getAudioUrl());
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(result -> {
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
                mediaPlayIndex = position;
            });

            // On completion the loop stops and the ring returns to 0, and no ring is tracked any
            // more.
            mediaPlayer.setOnCompletionListener(mp -> {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0);
                mediaPlayIndex = -1;
            });
        } catch (IOException e) {
            // A failed setDataSource leaves no ring tracked.
            mediaPlayIndex = -1;
            e.printStackTrace();
        }
    }

    private void init() {
        dragImgRights = new ArrayList<>();
        dragImgLefts = new ArrayList<>();
        playAudioList = new ArrayList<>();

        // No audio: the play button is hidden and playAudioList stays empty.
        if(TextUtils.isEmpty(qt.getAudioUrl())){
            ivShowMediaLisenter.setVisibility(View.GONE);
        }else {
            ivShowMediaLisenter.setVisibility(View.VISIBLE);
            playAudioList.add(exoProgress);
        }


        // Without alternatives the grids and detail's fields are left unset.
        if (qt.getAlternamte() == null) {
            return;
        }
        for (int i = 0; i < qt.getAlternamte().size(); i++) {
            DragImgLeft dragImgLeft = new DragImgLeft();
            // Both copies of alternative i share the mark "i", which is what a drop compares.
            dragImgLeft.setMark(i + "");
            dragImgLeft.setDrag(true);
            dragImgLeft.setImage(qt.getAlternamte().get(i).getImage());
            dragImgRights.add(dragImgLeft);

            DragImgLeft fdragImgLeft = new DragImgLeft();
            fdragImgLeft.setImage(qt.getAlternamte().get(i).getImage());
            // Blurred copy shown as the drop target.
            fdragImgLeft.setFuzzy(true);
            fdragImgLeft.setMark(i + "");
            fdragImgLeft.setDrag(false);
            dragImgLefts.add(fdragImgLeft);
        }

        // One pending match per alternative; e.g. 4 alternatives start at 4 and the answer is
        // complete at 0.
        intHasNum = dragImgRights.size();

        setLefttGrid();
        setRightGrid();

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        // Result, wrong answer and score all start at -1 until the first correct drop.
        detail.setSubResult(subResult);
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        // Only a question typed 选择题 records a right answer, taken from its first choice question.
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }

        //判断是否需要立即播放
        if(qt.isFirstAudio() && !TextUtils.isEmpty(qt.getAudioUrl())){
            playAudioFm(playAudioList.size() - 1);
        }
    }

    /**
     * 模糊的grid
     */
    private void setLefttGrid() {
        dragGridLeftAdapter = new DragGridViewAdapter(dragImgLefts, context, 1);
        gvDragleftList.setAdapter(dragGridLeftAdapter);
        dragGridLeftAdapter.setHomeGridItemOnClickListener(new DragGridViewAdapter.HomeGridItemOnTouchListener() {
            @Override
            public void homeGridItemOnTouchListener(final int position, View view) {

            }

            @Override
            public boolean homeDragEventListener(final int position, final View view, DragEvent dragEvent) {
                // Before the page is shown, returning false declines the drag, so this cell gets
                // no further events for it.
                if (!hasStarted) {
                    return false;
                }
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        LogUtil.e("1043", "拖拽开始：" + dragEvent.getX() + "___Y：" + dragEvent.getY());
                        isRight = false;
                        LogUtil.e("1043", "拖拽开始");
                        // Accepts only plain-text clips, which is what startDrag produces.
                        return dragEvent.getClipDescription().hasMimeType(
                                ClipDescription.MIMETYPE_TEXT_PLAIN);

                    case DragEvent.ACTION_DRAG_LOCATION:
                        return true;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        LogUtil.e("1043", "被拖拽View进入目标区域");
                        return true;

                    case DragEvent.ACTION_DRAG_EXITED:
                        LogUtil.e("1043", "被拖拽View离开目标区域");
                        return true;

                    case DragEvent.ACTION_DROP:
                        // A drop with positive coordinates splits the clip at the first "&&"; e.g.
                        // "2&&a.png" gives idStr "2" and image "a.png".
                        if (dragEvent.getX() > 0 && dragEvent.getY() > 0) {
                            itemClip = dragEvent.getClipData().getItemAt(0);

                            String idStr = itemClip.getText().toString().substring(0, itemClip.getText().toString().indexOf("&&"));
                            String image = itemClip.getText().toString().substring(idStr.length() + 2);

                            String choiceNumStr = dragImgLefts.get(position).getAllImge();
                            // A match counts down; e.g. with 3 alternatives the first match (3→2)
                            // sets the result to 0 and the third (1→0) sets it to 1.
                            if (idStr.equals(dragImgLefts.get(position).getMark())) {
                                intHasNum--;
                                if (intHasNum < dragImgLefts.size()) {
                                    detail.setSubResult(0);
                                    if (intHasNum == 0) {
                                        detail.setSubResult(1);
                                    }
                                }
                                isRight = true;
                                // Hides the filled target and drops its listener, so it cannot be
                                // matched a second time.
                                view.setVisibility(View.INVISIBLE);
                                view.setOnDragListener(null);
                            }
                        } else {
                            // Non-positive coordinates: the dragged tile is shown again.
                            dragIv.setVisibility(View.VISIBLE);
                        }
                        LogUtil.e("1043", "放开被拖拽View___X：" + dragEvent.getX() + "___Y：" + dragEvent.getY() + "字母：" + dragEvent.getClipData().getItemAt(0).getText().toString() + "---" + intHasNum);

                        return true;
                    // Sent to each target that accepted the drag; after a match the tile stays
                    // hidden, otherwise it returns to view.
                    case DragEvent.ACTION_DRAG_ENDED:
                        LogUtil.e("1043", "拖拽完成");
                        if (dragIv != null) {
                            if (isRight) {
                                dragIv.setVisibility(View.INVISIBLE);
                            } else {
                                dragIv.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 打乱顺序的可拖动选项
     */
    private void setRightGrid() {
        intHasNum = dragImgRights.size();
        // Only the tiles are shuffled, so positions in the two grids don't line up.
        Collections.shuffle(dragImgRights);
        dragGridViewAdapter = new DragGridViewAdapter(dragImgRights, context, 1);
        gvDragList.setAdapter(dragGridViewAdapter);
        dragGridViewAdapter.setHomeGridItemOnClickListener(new DragGridViewAdapter.HomeGridItemOnTouchListener() {
            @Override
            public void homeGridItemOnTouchListener(final int position, final View view) {
                // Adapter positions follow the shuffled list, so this is the tile that was
                // touched.
                startDrag(view, dragImgRights.get(position));
            }

            @Override
            public boolean homeDragEventListener(int position, View view, DragEvent dragEvent) {
                return false;
            }
        });

    }


    private void startDrag(View view, DragImgLeft dragImgRight) {
        // Clip text format parsed by the drop handler, e.g. mark "0" and image x give "0&&x"; the
        // mark must come first and contain no "&&".
        String all = dragImgRight.getMark() + "&&" + dragImgRight.getImage();
        // Hides the source tile so only the shadow is seen while dragging.
        view.setVisibility(View.INVISIBLE);
        dragIv = view;
        itemClip = new ClipData.Item(all);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        data = new ClipData(null, clipDescription, itemClip);
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
        view.startDrag(this.data,  // the data to be dragged
                myShadow,  // the drag shadow builder
                null,      // no need to use local data
                0          // flags (not currently used, set to 0)
        );
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible enables drops and replays the audio from the start; becoming hidden
        // after that stops playback and clears the tracked ring.
        if (isVisibleToUser) {
            hasStarted = true;
            if(qt != null && !TextUtils.isEmpty(qt.getAudioUrl())){
                playAudioFm(playAudioList.size() - 1);
            }

        } else {
            if (hasStarted) {
                hasStarted = false;
                FragmentChoseUtils.stopPlay(mediaPlayer);
                if(mediaPlayIndex > -1) {
                    nHandler.removeMessages(PROGRESS_CIRCLE);
                    playAudioList.get(mediaPlayIndex).setProgress(0);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the audio and the refresh loop so the handler no longer updates a ring belonging
        // to the destroyed view.
        FragmentChoseUtils.stopPlay(mediaPlayer);
        if(mediaPlayIndex > -1){
            nHandler.removeMessages(PROGRESS_CIRCLE);
            playAudioList.get(mediaPlayIndex).setProgress(0);
        }

    }
}
