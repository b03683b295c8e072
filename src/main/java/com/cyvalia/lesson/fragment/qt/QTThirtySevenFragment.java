/*
 * Runs one drag-to-match question. Targets built from the question's child items fill a recycler
 * list, and the shuffled alternatives fill a grid; the user drags an alternative onto a target.
 * startDrag packs the alternative's index and image into a plain-text clip, and the target's drop
 * handler parses it back and compares the alternative's image with the target's expected right
 * image; on a match the target shows its full picture and plays its sub-question audio. The shared
 * detail record moves subResult from -1 to 0 on the first match and to 1 once intHasNum counts
 * down to zero, after which no new drag starts. One MediaPlayer plays both the question and
 * sub-question audio, a handler loop drives the progress ring at mediaPlayIndex, and drags are
 * handled only while hasStarted marks the page visible.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.DragImgLeft;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.view.gridview.MyGridView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.DragGridViewAdapter;
import com.cyvalia.lesson.adapter.DragRecyclerViewAdapter;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QTThirtySevenFragment extends BaseFragment {

    ImageView ivPlayContent;
    RelativeLayout ivShowMediaLisenter;
    RoundPro exoProgress;
    MyGridView gvDragList;
    RecyclerView rvleftList;
    private Question qt;
    /**
     * Starts at -1 for "not answered" and is copied into detail in init; after that, detail holds
     * the live value that the drop handler and startDrag read.
     */
    private int subResult = -1;
    /**
     * Draggable alternatives, shuffled before the grid adapter is built, so a grid position is
     * also an index into this list, which the drop handler relies on when it parses the clip.
     */
    private List<DragImgLeft> dragImgRights;
    private Context context;
    private DragGridViewAdapter dragGridViewAdapter;
    private MediaPlayer mediaPlayer;
    private ClipData data;
    private ClipData.Item itemClip;
    /**
     * Number of targets still unmatched; it starts at the target count and falls by one on each
     * correct drop, so zero means the question is finished.
     */
    private int intHasNum = 0;
    private List<DragImgLeft> dragImgLefts;
    /**
     * Set only by a correct drop and read on drag end to decide whether the dragged cell stays
     * hidden.
     */
    private boolean isRight = false;
    /**
     * The grid cell being dragged, hidden for the drag; it is shown again on a miss and cleared
     * after the first drag-end event handles it.
     */
    private View dragIv;
    private AudioPlayBackground bgPlay;
    private DragRecyclerViewAdapter dragLeftAdapter;
    //播放界面
    private List<RoundPro> playAudioList;
    private int PROGRESS_CIRCLE = 1;
    /**
     * Index in playAudioList of the ring showing progress, or -1 when none; it is set only once
     * playback has actually started.
     */
    private int mediaPlayIndex = -1;
    /**
     * Created with the constructing thread's looper, the main thread here, so ticks run on the
     * same thread as the player callbacks.
     */
    private Handler nHandler = new Handler() {
        public void handleMessage(Message msg) {
            // No ring tracked (-1: the question has no sound of its own) shows no progress.
            if ((msg.what == QTThirtySevenFragment.this.PROGRESS_CIRCLE) && (QTThirtySevenFragment.this.mediaPlayer.isPlaying()) && (mediaPlayIndex > -1)) {

                // Percent played plus one: at 3000 ms of a 12000 ms clip, 3000*100/12000 = 25, so
                // the ring shows 26.
                int i = QTThirtySevenFragment.this.mediaPlayer.getCurrentPosition() * 100 / QTThirtySevenFragment.this.mediaPlayer.getDuration() + 1;
                //播放
                playAudioList.get(mediaPlayIndex).setProgress(i);

                QTThirtySevenFragment.this.exoProgress.setVisibility(View.VISIBLE);

                // Reposts itself every millisecond; the loop ends when playback stops, when the
                // message is removed, or when no ring is tracked.
                QTThirtySevenFragment.this.nHandler.sendEmptyMessageDelayed(QTThirtySevenFragment.this.PROGRESS_CIRCLE, 1L);
            }
        }
    };
    private boolean hasStarted = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments qt stays null and init then fails on it, so the fragment needs its
        // FragmentData argument.
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
            detail = new WorkQuestionDetail();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtthirtyseven_fragment, container, false);
        context = getActivity();
        gvDragList = view.findViewById(R.id.gvDragList);
        rvleftList = view.findViewById(R.id.rvleftList);
        ivPlayContent = view.findViewById(R.id.ivPlayContent);
        exoProgress = view.findViewById(R.id.exoProgress);
        ivShowMediaLisenter = view.findViewById(R.id.ivShowMediaLisenter);
        // setView must run before init, which may autoplay the question audio through the new
        // player; the click listener is attached last.
        setView();
        init();
        setListener();
        return view;
    }


    private void setListener() {
        ivShowMediaLisenter.setOnClickListener(v -> {
            // 播放题干
            if (qt != null && !TextUtils.isEmpty(qt.getAudioUrl())) {
                // When the question has audio, its ring is the only entry in playAudioList, so
                // this index is 0.
                int indexMedia = playAudioList.size() - 1;
                playAudioFm(qt.getAudioUrl(), indexMedia);
            }

        });
    }

    private void setView() {
        // The player of an earlier view is released first; the last one is released in onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    private void playAudioFm(String urlPath, int playIndex) {
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }
        try {
            // Clear the ring of any clip still playing before switching source, so the old ring
            // does not stay frozen part-way.
            if (mediaPlayIndex > -1) {
                playAudioList.get(mediaPlayIndex).setProgress(0);
                nHandler.removeMessages(PROGRESS_CIRCLE);
            }
            // reset puts the player back in the idle state that setDataSource requires, whatever
            // state it was in before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(urlPath);
            mediaPlayer.prepareAsync();
            // 监听音频准备完成和播放完成的事件
            mediaPlayer.setOnPreparedListener(mp -> {
                // The tick is handled only after this listener returns, so start and
                // mediaPlayIndex are already set when the first tick checks them.
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
                mediaPlayIndex = playIndex;
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                // A source that fails to load, or has no ring, ends here with -1.
                if (mediaPlayIndex > -1) {
                    playAudioList.get(mediaPlayIndex).setProgress(0);
                }
                mediaPlayIndex = -1;
            });


        } catch (IOException e) {
            // A source that cannot be set leaves no ring tracked, so later ticks and resets do
            // nothing.
            mediaPlayIndex = -1;
            e.printStackTrace();
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {

    }


    /**
     * Feedback sound after a drop: true plays the success clip, false the error clip.
     */
    private void playBgTrueOrFalse(boolean ischange) {
        if (ischange) {
            bgPlay.PlayAudio("answer_yes_en.mp3", true);
        } else {
            bgPlay.PlayAudio("answer_error_en.mp3", true);
        }
    }

    private void init() {
        bgPlay = new AudioPlayBackground(context);
        // setView's player is kept.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        dragImgRights = new ArrayList<>();
        dragImgLefts = new ArrayList<>();
        playAudioList = new ArrayList<>();
        // The question ring is added only when there is question audio, so playAudioList holds
        // zero or one entry.
        if (TextUtils.isEmpty(qt.getAudioUrl())) {
            ivShowMediaLisenter.setVisibility(View.GONE);
        } else {
            ivShowMediaLisenter.setVisibility(View.VISIBLE);
            playAudioList.add(exoProgress);
        }
        // Without child items there are no targets: the lists stay empty, no adapters are set, and
        // detail is not filled in.
        if (qt.getApiDragChildQuestionList() == null) {
            return;
        }
        // Each target takes only the first answer of its child item, and its mark is its index as
        // text.
        for (int i = 0; i < qt.getApiDragChildQuestionList().size(); i++) {
            DragImgLeft dragImgLeft = new DragImgLeft();
            dragImgLeft.setImage(qt.getApiDragChildQuestionList().get(i).getAnswer().get(0).getLeftImage());
            dragImgLeft.setRightImage(qt.getApiDragChildQuestionList().get(i).getAnswer().get(0).getRightImage());
            dragImgLeft.setMark(i + "");
            dragImgLeft.setDrag(false);
            dragImgLeft.setAllImge(qt.getApiDragChildQuestionList().get(i).getAnswer().get(0).getAllImage());
            if (qt.getApiDragChildQuestionList().get(i).getSubQuestionAudio() != null) {
                dragImgLeft.setSubQuestionAudio(qt.getApiDragChildQuestionList().get(i).getSubQuestionAudio());
            }
            dragImgLefts.add(dragImgLeft);
        }
        // Alternatives are read without a null check, so a question with child items must also
        // carry them; each one is keyed by its unshuffled index.
        for (int i = 0; i < qt.getAlternamte().size(); i++) {
            DragImgLeft dragImgLeft = new DragImgLeft();
            dragImgLeft.setMark(i + "");
            dragImgLeft.setDrag(true);
            dragImgLeft.setImage(qt.getAlternamte().get(i).getImage());
            dragImgRights.add(dragImgLeft);
        }
        intHasNum = dragImgLefts.size();
        setLefttGrid();
        setRightGrid();
        // detail starts unanswered, with subResult -1, wrong answer "-1" and score -1; only
        // subResult changes later, in the drop handler.
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);// 答对为1 0
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        // Only choice questions record a right answer, taken from the first choice question.
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }


        // Autoplay on load happens only when the question asks for it; becoming visible also plays
        // it, through setUserVisibleHint.
        if (qt.isFirstAudio() && !TextUtils.isEmpty(qt.getAudioUrl())) {
            int indexMedia = playAudioList.size() - 1;
            playAudioFm(qt.getAudioUrl(), indexMedia);
        }

    }

    private void setLefttGrid() {

        dragLeftAdapter = new DragRecyclerViewAdapter(R.layout.drag_max_item_rv, dragImgLefts, getActivity());

        // Layout depends on the target count. One target uses a vertical list. Two or three use a
        // horizontal grid of three rows, so 3 targets stack in one column. Four or more use two
        // rows, so 5 targets fill 3 columns.
        if (dragImgLefts.size() == 1) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rvleftList.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager;

            if (dragImgLefts.size() < 4) {
                layoutManager = new GridLayoutManager(getActivity(), 3);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            }
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rvleftList.setLayoutManager(layoutManager);
        }
        rvleftList.setAdapter(dragLeftAdapter);

        dragLeftAdapter.setHomeGridItemOnClickListener(new DragRecyclerViewAdapter.HomeGridItemOnTouchListener() {
            @Override
            public void homeGridItemOnTouchListener(int position, View view) {

            }

            @Override
            public boolean homeDragEventListener(int position, View view, DragEvent event) {
                // Drags are ignored until the page has been made visible, so a page that is not
                // shown never accepts a drop.
                if (!hasStarted) {
                    return false;
                }
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        isRight = false;
                        LogUtil.e("1037", "拖拽开始");
                        // The target accepts only plain-text clips, the type that startDrag
                        // builds; returning false here means this target gets no further events
                        // for the drag.
                        return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                    case DragEvent.ACTION_DRAG_LOCATION:
                        return true;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        LogUtil.e("1037", "被拖拽View进入目标区域");
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        LogUtil.e("1037", "被拖拽View离开目标区域");
                        return true;
                    case DragEvent.ACTION_DROP:
                        // A drop reported at or before the left or top edge counts as a miss, and
                        // the source cell is shown again.
                        if (event.getX() <= 0 || event.getY() <= 0) {
                            dragIv.setVisibility(View.VISIBLE);
                            playBgTrueOrFalse(false);
                        } else {
                            itemClip = event.getClipData().getItemAt(0);
                            // The clip text is "index&&image": for "2&&a.png", dragNum is "2", and
                            // img is everything after the two-character separator.
                            String dragNum = itemClip.getText().toString().substring(0, itemClip.getText().toString().indexOf("&&"));
                            String img = itemClip.getText().toString().substring(dragNum.length() + 2);
                            String allImge = dragImgLefts.get(position).getAllImge();
                            // dragNum indexes the shuffled alternatives, matching the grid
                            // position used in startDrag; a match means that alternative's image
                            // equals this target's right image.
                            if (dragImgRights.get(Integer.parseInt(dragNum)).getImage().equals(dragImgLefts.get(position).getRightImage())) {
                                // Counts down from the target count: with three targets, correct
                                // drops take it to 2, 1 and then 0, and the last of these sets
                                // subResult to 1.
                                intHasNum -= 1;
                                if (intHasNum < dragImgLefts.size()) {
                                    playBgTrueOrFalse(true);
                                    detail.setSubResult(0);
                                    if (intHasNum == 0) {
                                        detail.setSubResult(1);
                                    }
                                } else {
                                    dragIv.setVisibility(View.VISIBLE);
                                    playBgTrueOrFalse(false);
                                }
                                isRight = true;

                                RequestBuilder requestBuilder = Glide.with(context).load(allImge)
                                        .placeholder(com.cyvalia.common.R.drawable.ic_default_img);
                                ((RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)).into(((ImageView) view));
                                // Removing the listener stops this target from taking another
                                // drop, so each target can be matched at most once.
                                view.setOnDragListener(null);
                                // The question's ring, or -1 when it has none.
                                playAudioFm(dragImgLefts.get(position).getSubQuestionAudio(), playAudioList.size() - 1);
                            } else {
                                playBgTrueOrFalse(false);
                                dragIv.setVisibility(View.VISIBLE);
                            }
                        }
                        LogUtil.e("1037", "放开被拖拽View" + "___X：" + event.getX() + "___Y：" + event.getY() + "字母：" + event.getClipData().getItemAt(0).getText().toString() + "---" + intHasNum);
                        return true;
                    // ENDED reaches every target that accepted STARTED, including after a drop
                    // here, so the dragged cell's final visibility is settled here from isRight.
                    case DragEvent.ACTION_DRAG_ENDED:
                        // 当拖拽操作结束时回调
                        LogUtil.e("1037", "拖拽完成");
                        if (dragIv != null) {

                            if (isRight) {
                                dragIv.setVisibility(View.INVISIBLE);
                            } else {
                                dragIv.setVisibility(View.VISIBLE);
                                playBgTrueOrFalse(false);
                            }
                            // Every listening target gets ENDED; only the first handles it.
                            dragIv = null;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void setRightGrid() {
        // Shuffling before the adapter is built keeps grid positions and list indices the same.
        Collections.shuffle(dragImgRights);
        dragGridViewAdapter = new DragGridViewAdapter(dragImgRights, context, 1);
        gvDragList.setAdapter(dragGridViewAdapter);
        dragGridViewAdapter.setHomeGridItemOnClickListener(new DragGridViewAdapter.HomeGridItemOnTouchListener() {
            @Override
            public void homeGridItemOnTouchListener(final int position, final View view) {
                startDrag(view, dragImgRights.get(position), position);
            }

            @Override
            public boolean homeDragEventListener(int position, View view, DragEvent dragEvent) {
                return false;
            }
        });

    }

    /**
     * The grid position i becomes the clip's index, so it must index dragImgRights in its shuffled
     * order.
     */
    private void startDrag(View view, DragImgLeft s, int i) {
        String dragData = i + "&&" + s.getImage();
        // Once every target is matched, no further drag starts.
        if (detail.getSubResult() == 1) {
            return;
        }
        // The source cell is hidden while it is dragged; drop or drag-end handling shows it again
        // unless the drop matched.
        view.setVisibility(View.INVISIBLE);
        dragIv = view;
        itemClip = new ClipData.Item(dragData);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        data = new ClipData(null, clipDescription, itemClip);
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        // The text/plain type listed in the clip is what the targets check on DRAG_STARTED.
        view.startDrag(data, shadowBuilder, null, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible opens the page to drags and restarts the question audio. Becoming
        // hidden stops playback and clears the ring, but only after the page has been visible, so
        // an initial hidden call stops nothing.
        if (isVisibleToUser) {// 视图可见
            hasStarted = true;
            // Without a question there is no audio to play.
            if (qt == null) {
                return;
            }
            if (!TextUtils.isEmpty(qt.getAudioUrl())) {
                int indexMedia = playAudioList.size() - 1;
                playAudioFm(qt.getAudioUrl(), indexMedia);
            }
        } else if (hasStarted) {
            hasStarted = false;
            FragmentChoseUtils.stopPlay(mediaPlayer);
            // 在这里执行视图不可见时要做的操作
            if (mediaPlayIndex > -1) {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Playback stops and the ring resets along with the view; the player itself is released
        // only in onDestroy.
        FragmentChoseUtils.stopPlay(mediaPlayer);
        if (mediaPlayIndex > -1) {
            nHandler.removeMessages(PROGRESS_CIRCLE);
            playAudioList.get(mediaPlayIndex).setProgress(0);
        }
    }

}
