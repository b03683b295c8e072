/*
 * Runs a drag-and-match exercise: pictures from each child question are shuffled into a grid, and
 * the learner drags each one onto a slot in that question's column. Arguments supply the question
 * in onCreate, and onCreateView then builds the grid and nested columns through init. startDrag
 * packs the dragged picture's mark and image into plain-text clip data, and the slot's drag
 * listener compares the mark with its own text to accept or reject the drop. A single MediaPlayer
 * plays the question audio, while a Handler loop fills one progress ring. The shared
 * mediaPlayIndex and hasStarted fields tie playback and drop handling to the page's visibility.
 */
package com.cyvalia.lesson.fragment.qt;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Rect;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.AnswerImage;
import com.cyvalia.api.entity.lesson.ApiDragChildQuestion;
import com.cyvalia.api.entity.lesson.DragImgLeft;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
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
 * Shared by the grid and slot listeners: intHasNum counts pictures still to place, isRight records
 * whether the current drag landed on a matching slot, and dragIv holds the hidden source view
 * until the drag ends.
 */
public class QTThirtyFourFragment extends BaseFragment {
    private Context context;
    private Question qt;
    private AnswerImage item;
    RoundPro exoProgress;
    ImageView ivPlayContent;
    RelativeLayout ivShowMediaLisenter;
    RecyclerView rlFirstLeval;
    private DragHorAdapter dragHorAdapter;
    MyGridView gvDragList;
    private DragGridViewAdapter dragGridViewAdapter;//拖拽gridView适配器
    private List<DragImgLeft> dragImgLefts;//展示的图片
    private List<DragImgLeft> dragImgRights;//展示的图片
    private MediaPlayer mediaPlayer;
    /**
     * Starts at -1 and is copied into the answer record by init; drops later overwrite that record
     * with 0 or 1.
     */
    private int subResult = -1;
    private List<RoundPro> playAudioList;// 播放的音频列表
    private boolean isRight = false;//是否拖拽对了
    /**
     * Set to the number of grid pictures in setRightGrid and lowered by one on each matching drop.
     */
    private int intHasNum = 0;
    private ClipData data;//用于传递文字
    private ImageView dragIv;
    private AudioPlayBackground bgPlay;
    private int PROGRESS_CIRCLE = 1;
    /**
     * Index into playAudioList of the ring being filled. It is set only once the player is
     * prepared and reset to -1 on completion or error, so -1 means no ring needs clearing.
     */
    private int mediaPlayIndex = -1;//当前正在播放的资源索引
    /**
     * Progress loop: while audio plays, each message updates the ring and posts the next one 1 ms
     * later, so the loop stops by itself when playback stops.
     */
    private Handler nHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mediaPlayer.isPlaying()) {
                        // Percent played plus one, e.g. 30000 ms into a 60000 ms clip gives
                        // 30000*100/60000+1 = 51.
                        int intProgress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration() + 1;
                        playAudioList.get(mediaPlayIndex).setProgress(intProgress);
                        exoProgress.setVisibility(View.VISIBLE);
                        nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                    }
                    break;
            }
        }
    };
    /**
     * The clip item built in startDrag; the drop handler replaces it with the item carried by the
     * drag event.
     */
    private ClipData.Item itemClip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The question arrives serialized under the "FragmentData" key; init reads it without
            // a null check.
            qt = (Question) getArguments().getSerializable("FragmentData");
            detail = new WorkQuestionDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.qtthirtyfour_fragment, container, false);
        context = this.getActivity();
        ivPlayContent = v.findViewById(R.id.ivPlayContent);
        exoProgress = v.findViewById(R.id.exoProgress);
        ivShowMediaLisenter = v.findViewById(R.id.ivShowMediaLisenter);
        rlFirstLeval = v.findViewById(R.id.rlFirstLeval);
        gvDragList = v.findViewById(R.id.gvDragList);
        ivPlayContent = v.findViewById(R.id.ivPlayContent);
        ivPlayContent = v.findViewById(R.id.ivPlayContent);
        ivPlayContent = v.findViewById(R.id.ivPlayContent);
        ivPlayContent = v.findViewById(R.id.ivPlayContent);
        // Order matters: setView creates the player, init fills lists and may start audio, and
        // setListener then wires the replay button.
        setView();
        init();
        setListener();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback when the view goes away; the ring is cleared only if a play had reached
        // the prepared state.
        FragmentChoseUtils.stopPlay(mediaPlayer);//停止播放音频
        if (mediaPlayIndex > -1) {
            nHandler.removeMessages(PROGRESS_CIRCLE);
            playAudioList.get(mediaPlayIndex).setProgress(0);
        }
    }

    private void setListener() {
        ivShowMediaLisenter.setOnClickListener(view -> {
            if (qt == null || TextUtils.isEmpty(qt.getAudioUrl())) return;
            // The list holds at most the one ring, so size()-1 is index 0 whenever audio exists.
            playAudioFm(playAudioList.size() - 1);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Release is final here; the player is not used after this.
            mediaPlayer.release();
        }
    }

    // The player of an earlier view, and the last one in onDestroy, are released.
    private void setView() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
    }

    // 播放题目音频
    private void playAudioFm(int nPosition) {
        try {
            if (mediaPlayIndex > -1) {
                playAudioList.get(mediaPlayIndex).setProgress(0);
                nHandler.removeMessages(PROGRESS_CIRCLE);
            }
            //播放地址
            mediaPlayer.reset();
            mediaPlayer.setDataSource(qt.getAudioUrl());
            mediaPlayer.prepareAsync();//准备播放
            //监听准备完成和播放完成
            mediaPlayer.setOnPreparedListener(mp -> {
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
                mediaPlayIndex = nPosition;
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                // A source that fails to load ends here with no ring tracked.
                if (mediaPlayIndex > -1) {
                    playAudioList.get(mediaPlayIndex).setProgress(0);
                }
                mediaPlayIndex = -1;
            });
        } catch (IOException e) {
            // A bad data source clears the index so later stop paths skip the ring.
            mediaPlayIndex = -1;
            e.printStackTrace();
        }
    }

    private void init() {
        bgPlay = new AudioPlayBackground(context);
        dragImgLefts = new ArrayList<>();
        dragImgRights = new ArrayList<>();
        // The player is normally created by setView already; this only covers a call made without
        // it.
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        playAudioList = new ArrayList<>();
        // The ring joins playAudioList only when there is audio, and the play button is hidden
        // otherwise.
        if (TextUtils.isEmpty(qt.getAudioUrl())) {
            ivShowMediaLisenter.setVisibility(View.GONE);
        } else {
            ivShowMediaLisenter.setVisibility(View.VISIBLE);
            playAudioList.add(exoProgress);
        }
        // With no child questions the grid, columns and answer record are left unset and audio
        // does not auto-play.
        if (qt.getApiDragChildQuestionList() == null) return;
        for (int i = 0; i < qt.getApiDragChildQuestionList().size(); i++) {
            for (int j = 0; j < qt.getApiDragChildQuestionList().get(i).getAnswer().size(); j++) {
                // Each answer image of each child question becomes one draggable tile whose mark
                // is the child's sub-question text, so two questions with 2 and 3 images yield 5
                // tiles.
                DragImgLeft dragImg = new DragImgLeft();
                dragImg.setImage(qt.getApiDragChildQuestionList().get(i).getAnswer().get(j).getImage());
                dragImg.setMark(qt.getApiDragChildQuestionList().get(i).getSubQuestionText());
                dragImgLefts.add(dragImg);

                DragImgLeft dragImg2 = new DragImgLeft();
                dragImg2.setImage(qt.getApiDragChildQuestionList().get(i).getAnswer().get(j).getImage());
                dragImg2.setMark(qt.getApiDragChildQuestionList().get(i).getSubQuestionText());
                dragImgRights.add(dragImg2);
            }
        }
        setLeftRv();
        setRightGrid();

        // The answer record starts as unanswered: result -1, wrong answer "-1", score -1.
        detail.setQuestionNum(qt.getQuestionNum());//每道题的题号
        detail.setQuestionTitle(qt.getQuestionTitle());//每道题的题目文字说明
        detail.setQuestionType(qt.getQuestionType());//每道题的题型
        detail.setSubResult(subResult);
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }
        // Auto-plays only if the question asks for audio first and has a URL.
        if (qt.isFirstAudio() && !TextUtils.isEmpty(qt.getAudioUrl()))
            playAudioFm(playAudioList.size() - 1);
    }

    private void setLeftRv() {
        // Each answer image gets its parent's sub-question text, which the slot listener later
        // compares with the dragged tile's mark.
        for (
                ApiDragChildQuestion childQuestion : qt.getApiDragChildQuestionList()) {
            for (AnswerImage answerImage : childQuestion.getAnswer()) {
                answerImage.setText(childQuestion.getSubQuestionText());
            }
        }
        for (int i = 0; i < qt.getApiDragChildQuestionList().size(); i++) {
            qt.getApiDragChildQuestionList().get(i).setHorIndex(i);
        }
        dragHorAdapter = new DragHorAdapter(R.layout.drag_hor_item, qt.getApiDragChildQuestionList());
        LinearLayoutManager layoutMann = new LinearLayoutManager(context);
        layoutMann.setOrientation(LinearLayoutManager.HORIZONTAL);
        rlFirstLeval.setLayoutManager(layoutMann);
        rlFirstLeval.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //第一个Item什么都不用动
                if (parent.getChildPosition(view) != 0) {
                    outRect.left = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_23);
                }
            }
        });
        rlFirstLeval.setAdapter(dragHorAdapter);
    }

    private void setRightGrid() {
        // The count is taken before shuffling; shuffling only reorders the grid and leaves its
        // size unchanged.
        intHasNum = dragImgLefts.size();
        Collections.shuffle(dragImgLefts);//将集合进行随机排序
        dragGridViewAdapter = new DragGridViewAdapter(dragImgLefts, context, 0);
        gvDragList.setAdapter(dragGridViewAdapter);
        dragGridViewAdapter.setHomeGridItemOnClickListener(new DragGridViewAdapter.HomeGridItemOnTouchListener() {
            @Override
            public void homeGridItemOnTouchListener(int position, View v) {//事件监听
                // Touching a grid cell starts a drag of the tile at that position in the shuffled
                // list.
                startDrag(v, dragImgLefts.get(position));
            }

            @Override
            public boolean homeDragEventListener(int position, View view, DragEvent event) {
                // Returning false leaves drop handling to the slot listeners in DragVerAdapter.
                return false;
            }
        });
    }

    @Override
    public void getNewAnser(boolean isDefine) {

    }

    //页面可见时播放音频，不可见时停止
    private boolean hasStarted = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible enables drops through hasStarted and replays the question audio;
        // becoming hidden after being shown stops audio and clears the ring.
        if (isVisibleToUser) {//界面显示
            hasStarted = true;
            if (qt == null) {
                return;
            }
            if (!TextUtils.isEmpty(qt.getAudioUrl())) {
                playAudioFm(playAudioList.size() - 1);// 播放数据
            }
        } else if (hasStarted) {//别的界面显示此界面为不显示
            hasStarted = false;
            //音频播放停止
            FragmentChoseUtils.stopPlay(mediaPlayer);
            if (mediaPlayIndex > -1) {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0);
            }
        }
    }

    //开始拖拽
    private void startDrag(View v, DragImgLeft dragImgLeft) {
        // The payload is mark and image joined by "&&", e.g. mark "cat" with image "a.png" gives
        // "cat&&a.png".
        String itemString = (dragImgLeft.getMark() + "&&" + dragImgLeft.getImage());//传输标识和图片的组合
        LogUtil.e("optionContent1034startDrag", itemString);
        // The source tile is hidden during the drag; ACTION_DRAG_ENDED shows it again unless the
        // drop matched.
        v.setVisibility(View.INVISIBLE);
        dragIv = (ImageView) v;
        itemClip = new ClipData.Item(itemString);
        //   拖动数据(ClipData数据,拖动阴影的样式,拖动对象,状态位(一般为0)；
        data = new ClipData(null, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, itemClip);//设置终点数据
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);//设置阴影用于跟随手指
        // No local state and no flags are passed, so the clip text is the only data the slots
        // receive.
        v.startDrag(data, shadowBuilder, null, 0);//开始拖拽
    }

    //控制正确或错误的背景音播放
    private void playBgTrueOrFalse(boolean isAnswer) {
        // Both results play a named sound through the background player.
        if (isAnswer) {
            bgPlay.PlayAudio("answer_yes_en.mp3", true);
        } else {
            bgPlay.PlayAudio("answer_error_en.mp3", true);
        }
    }

    /**
     * Builds the slots of one column; each slot's drag listener judges drops against its own
     * AnswerImage's text.
     */
    private class DragVerAdapter extends BaseQuickAdapter<AnswerImage, BaseViewHolder> {
        private int horPosition = 0;

        public DragVerAdapter(int layoutResId, List<AnswerImage> data, int horPosition) {
            super(layoutResId, data);
            this.horPosition = horPosition;
        }

        @Override
        protected void convert(BaseViewHolder helper, AnswerImage item) {
            ImageView ivRightTrue = helper.getView(R.id.ivCorrectImg);

            ivRightTrue.setOnDragListener((v, event) -> {
                // Drag events are ignored while the page is not the visible one.
                if (!hasStarted) {
                    return false;
                }
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Each new drag clears the previous result, and only plain-text clips are
                        // accepted, which is required for the slot to receive further events.
                        isRight = false;
                        boolean dralgMes = event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        LogUtil.e("ACTION_DRAG_STARTED1034", dralgMes);
                        return dralgMes;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        return true;
                    case DragEvent.ACTION_DROP:// 防止控件边界值移出报错
                        // A drop at x or y of 0 or less counts as out of bounds: the source tile
                        // reappears and the error sound plays.
                        if (event.getX() > 0 && event.getY() > 0) {
                            itemClip = event.getClipData().getItemAt(0);
                            // 获取文字数据
                            String mark = itemClip.getText().toString()
                                    .substring(0, itemClip.getText().toString().indexOf("&&"));
                            String itemImg = itemClip.getText().toString().substring(mark.length() + 2);
                            // A mismatched drop inside the slot does nothing here;
                            // ACTION_DRAG_ENDED then restores the tile and plays the error sound.
                            if (mark.equals(item.getText())) {
                                playBgTrueOrFalse(true);
                                intHasNum--;
                                // With 3 tiles, the first match leaves 2 and sets the result to 0,
                                // and the third leaves 0 and sets it to 1.
                                if (intHasNum < dragImgLefts.size()) {
                                    detail.setSubResult(0);
                                    if (intHasNum == 0) {
                                        detail.setSubResult(1);
                                    }
                                }
                                isRight = true;
                                // The slot shows the dropped picture, and its listener is then
                                // removed so the slot cannot be filled again.
                                Glide.with(context)
                                        .load(itemImg)
                                        .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(((ImageView) v));
                                v.setOnDragListener(null);
                            }
                        } else {
                            LogUtil.e("optionContent1034ACTION_DROP", itemClip.getText().toString());
                            dragIv.setVisibility(View.VISIBLE);
                            playBgTrueOrFalse(false);
                        }
                        LogUtil.e("1034", "放开被拖拽View___X：" + event.getX() + "___Y：" + event.getY()
                                + "字母：" + event.getClipData().getItemAt(0).getText().toString() + "---" + intHasNum);
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        LogUtil.e("1034", "被拖拽View离开目标区域");
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        LogUtil.e("1034", "拖拽完成");
                        if (dragIv != null) {
                            // A drag that did not match restores the source tile, while a matched
                            // one stays hidden because its image now sits in the slot.
                            if (!isRight) {
                                LogUtil.e("optionContent1034ACTION_DRAG_ENDED", itemClip.getText().toString());
                                dragIv.setVisibility(View.VISIBLE);
                                playBgTrueOrFalse(false);
                            } else {
                                dragIv.setVisibility(View.INVISIBLE);
                            }
                            // Every listening slot gets ENDED; only the first handles it.
                            dragIv = null;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            });
        }
    }

    /**
     * Builds one column per child question, with the sub-question text as its header and a
     * vertical list of answer slots below it.
     */
    private class DragHorAdapter extends BaseQuickAdapter<ApiDragChildQuestion, BaseViewHolder> {

        public DragHorAdapter(int layoutResId, List<ApiDragChildQuestion> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApiDragChildQuestion item) {
            helper.setText(R.id.tvHeadWord,item.getSubQuestionText());
            RecyclerView rlSecondRightItem = helper.getView(R.id.rlSecondRightItem);
            helper.getPosition();
            // Each answer image records its row in the column and the column's index set in
            // setLeftRv.
            for (int i = 0; i < item.getAnswer().size(); i++) {
                item.getAnswer().get(i).setVerIndex(i);
                item.getAnswer().get(i).setHorIndex(item.getHorIndex());
            }
            // A new slot adapter is built on each bind, so the slot listeners are attached again
            // whenever a column is rebound.
            DragVerAdapter dragVerAdapter = new DragVerAdapter(R.layout.drag_ver_item,
                    item.getAnswer(), item.getHorIndex());
            LinearLayoutManager layoutMann = new LinearLayoutManager(context);
            layoutMann.setOrientation(LinearLayoutManager.VERTICAL);
            rlSecondRightItem.setLayoutManager(layoutMann);
            // A rebound column keeps its one decoration.
            if (rlSecondRightItem.getItemDecorationCount() == 0)
            rlSecondRightItem.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                           @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    //第一个Item什么都不用动
                    if (parent.getChildPosition(view) != 0) {
                        // Inside a column, every slot after the first gets a top gap of dp_23.
                        outRect.top = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_23);
                    }
                }
            });
            rlSecondRightItem.setAdapter(dragVerAdapter);
        }
    }
}
