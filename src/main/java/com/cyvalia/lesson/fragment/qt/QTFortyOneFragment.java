/*
 * Runs a drag-to-fill question page: option chips in a RecyclerView are dragged onto underscore
 * blanks inside each sub-question's text, and tapping a filled blank takes its answer back out.
 * init parses the Question from the arguments into per-sub-question DragViewInfo blank ranges and
 * a flat list of correct answers. setData then inflates one row per sub-question with clickable
 * spans and a drop listener; fillAnswer rewrites a row's text and shifts later blank ranges, and
 * dragDone grades everything into detail. One MediaPlayer plays either the main audio or a
 * sub-question's audio, while nHandler polls its position into the matching RoundPro in
 * playAudioList. Drops are only handled while hasStarted, which setUserVisibleHint sets when the
 * page becomes visible.
 */
package com.cyvalia.lesson.fragment.qt;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.AnswerRange;
import com.cyvalia.api.entity.lesson.ApiDragChildQuestion;
import com.cyvalia.api.entity.lesson.DragViewInfo;
import com.cyvalia.api.entity.lesson.OldAnswerRange;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.TopicInfo;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.view.TouchLinkMovementMethod;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.AutoLineFeedLayoutManager;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 回答拖拽填空题
 */
public class QTFortyOneFragment extends BaseFragment {


    @Override
    public void getNewAnser(boolean isMyAnswe) {

    }

    /**
     * Sub-questions in display order; an index here is also the row's tvContent tag and its index
     * in dragViewInfoList.
     */
    private List<ApiDragChildQuestion> questionInfoList;
    /**
     * Scratch lists re-created for each sub-question in setData; answers ends up as that row's
     * entry in aryanswerList.
     */
    private ArrayList<AnswerRange> answerRanges;
    /**
     * One entry per sub-question, each holding a TopicInfo per blank with its current range,
     * original range, filled text, hasDoo flag and the position of the option that filled it.
     */
    private List<DragViewInfo> dragViewInfoList;
    /**
     * Filled in adapter convert and indexed by option position to show a chip again, so it relies
     * on each option being bound once, in adapter order.
     */
    private List<TextView> tvOptionList;
    private List<TextView> tvContentList;
    private List<TopicInfo> topicInfos;
    private ArrayList<String> answers;
    /**
     * In init this holds the option texts split from the question text; setData then swaps in a
     * list of the same size holding only empty strings.
     */
    private List<String> answerList;

    RecyclerView gvOptionList;
    LinearLayout rlContent;
    RoundPro exoProgress;
    ImageView ivPlayContent;
    RelativeLayout rlProgress;

    private int optionPosition;
    private List<String> questionList;
    private Context context;
    /**
     * Copied into detail by init; -1 is the not-answered state that BlankClickableSpan also
     * restores when every blank is empty.
     */
    private int subResult = -1;
    private GridViewOptionAdapter dragGridViewAdapter;
    private Question qt;
    /**
     * Index into playAudioList of the indicator whose audio is playing, or -1 when none is.
     */
    private int mediaPlayIndex = -1;
    private MediaPlayer mediaPlayer;
    /**
     * On-screen text of every unfilled blank; the range arithmetic in init and fillAnswer depends
     * on its length of 5.
     */
    private String symbolStr = "_____";
    private String queText = "";
    private boolean isFillBlank;
    private TextView tvBtnIng;
    /**
     * Marks blanks in the raw sub-question text and also separates option text from option
     * position in the drag clip text.
     */
    private String sbl = "&%";
    /**
     * Per sub-question, per blank, the dropped answer with spaces removed; it is rebuilt with
     * empty strings whenever setData runs.
     */
    private ArrayList<ArrayList<String>> aryanswerList = new ArrayList<>();
    /**
     * Option position of the chip being dragged, saved in startDrag and read when the drop lands.
     */
    private int viewTag;
    private ClipData data;
    private ClipData.Item itemClip;
    private List<String> answerCorrectList;
    private List<String> answerFillList;
    private List<RoundPro> playAudioList;
    /**
     * Message code for the progress polling loop in nHandler.
     */
    private int PROGRESS_CIRCLE = 1;
    private int rightNum;
    /**
     * Created with the fragment on the main thread, so it runs on the main looper alongside the
     * MediaPlayer callbacks and view updates.
     */
    private Handler nHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (mediaPlayer.isPlaying()) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    // Integer percentage plus one, e.g. 1500 ms into a 6000 ms clip gives
                    // 1500*100/6000 = 25, shown as 26.
                    int position1 = position * 100 / duration;
                    position1 += 1;
                    playAudioList.get(mediaPlayIndex).setProgress(position1);
                    exoProgress.setVisibility(View.VISIBLE);
                    // Re-posts itself every millisecond; the loop stops once the player is no
                    // longer playing or the message is removed.
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                }
            }
        }
    };

    public QTFortyOneFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // init reads qt without a null check, so the fragment must be created with a
            // FragmentData argument.
            qt = (Question) getArguments().getSerializable("FragmentData");
            // Answer record that init fills with question fields and dragDone and
            // BlankClickableSpan update.
            detail = new WorkQuestionDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.qtfortyone_fragment, container,
                false);
        context = getActivity();
        dragViewInfoList = new ArrayList<>();
        /**拖动选项列表**/
        gvOptionList = rootView.findViewById(R.id.gvOptionList);

        rlContent = rootView.findViewById(R.id.rlContent);
        exoProgress = rootView.findViewById(R.id.exoProgress);
        ivPlayContent = rootView.findViewById(R.id.ivPlayContent);
        rlProgress = rootView.findViewById(R.id.rlProgress);
        // setView makes sure a player exists, init needs the views found above to build the rows,
        // and setListener wires the main audio indicator last.
        setView();
        init();
        setListener();
        return rootView;
    }

    private void setListener() {
        exoProgress.setOnClickListener(v -> {
            if (qt != null && !TextUtils.isEmpty(qt.getAudioUrl()))
            {
                String s = qt.getAudioUrl();
                // setData always appends exoProgress last, so size minus one is the main
                // indicator's index.
                int current = playAudioList.size() - 1;
                playAudioFm(s, exoProgress, current);
            }
        });
    }

    private void setView() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    private void playAudioFm(String url, RoundPro playAudio, int current) {
        try {
            //如果有正在播放的音频，重置其进度
            if (mediaPlayIndex > -1) {
                // Stops polling for the clip being replaced and empties its indicator before the
                // new source loads.
                nHandler.removeMessages(PROGRESS_CIRCLE);
                playAudioList.get(mediaPlayIndex).setProgress(0);
            }
            // onDestroy releases the player; a page shown again before its view is rebuilt gets a
            // new one.
            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
            // reset returns the player to the idle state, which setDataSource needs even if a clip
            // is still playing or prepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                // The message is queued on the same looper, so it is handled after this listener
                // returns and mediaPlayIndex is already set.
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                mediaPlayer.start();
                mediaPlayIndex = current;
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                nHandler.removeMessages(PROGRESS_CIRCLE);

                // Uses the index saved in onPrepared, then marks that nothing is playing.
                playAudioList.get(mediaPlayIndex).setProgress(0);
                mediaPlayIndex = -1;
            });  //播放完毕后执行
        } catch (IOException e) {
            e.printStackTrace();
            // A failed setDataSource leaves no indicator tracked as playing.
            mediaPlayIndex = -1;
        }
    }

    private void init() {
        //创建mediaplayer
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        //初始化列表
        answerList = new ArrayList<>();
        answerCorrectList = new ArrayList<>();
        answerFillList = new ArrayList<>();
        questionList = new ArrayList<>();
        tvOptionList = new ArrayList<>();
        questionInfoList = new ArrayList<>();

        if (TextUtils.isEmpty(qt.getAudioUrl())) {
            // INVISIBLE keeps the audio bar's space in the layout while hiding it.
            rlProgress.setVisibility(View.INVISIBLE);
        } else {
            rlProgress.setVisibility(View.VISIBLE);
        }

        if (qt.getApiDragChildQuestionList() == null) {
            // With no sub-questions setData only clears the rows and registers the main indicator,
            // and init ends here without filling detail.
            this.setData(getActivity(), questionInfoList, answerList, dragViewInfoList);
            return;
        } else {
            // Option texts come from the question text split on commas, e.g. "cat,dog,sun" gives
            // three chips.
            answerList = AppUtils.StringToArrayList(qt.getQuestionText(), ",");

            for (int i = 0; i < qt.getApiDragChildQuestionList().size(); i++) {
                String correctAnswer = qt.getApiDragChildQuestionList().get(i).getCorrectAnswer();
                // Multi-blank sub-questions list their answers comma-separated, so "cat,dog" then
                // "sun" flattens to [cat, dog, sun], one entry per blank in display order for
                // dragDone.
                if (correctAnswer.contains(",")) {
                    ArrayList<String> correctList = AppUtils.StringToArrayList(correctAnswer, ",");
                    answerCorrectList.addAll(correctList);
                } else {
                    answerCorrectList.add(correctAnswer);
                }

                //创建拖拽信息实体
                DragViewInfo dragViewInfo = new DragViewInfo();

                questionInfoList.add(qt.getApiDragChildQuestionList().get(i));
                List<Integer> index = AppUtils.getIndex(questionInfoList.get(i).getSubQuestionText(), sbl);
                topicInfos = new ArrayList<>();
                int loc = 0;
                for (int j = 0; j < index.size(); j++) {
                    TopicInfo topicInfo = new TopicInfo();
                    AnswerRange answerRange = new AnswerRange();
                    // Ranges are computed for the text after markers become underscores; for
                    // marker offsets 1 and 5 in "I&%am&%", blank 0 becomes 1 to 6 and blank 1
                    // becomes 5+3 = 8 to 13 in "I_____am_____".
                    answerRange.setStart(index.get(j) + loc);
                    answerRange.setEnd(index.get(j) + symbolStr.length() + loc);

                    // The unshifted range is kept so a cleared row can return all its blanks to
                    // their original positions.
                    OldAnswerRange oldAnswerRange = new OldAnswerRange(answerRange.getStart(), answerRange.getEnd());
                    topicInfo.setAnswerRange(answerRange);
                    topicInfo.setOldRange(oldAnswerRange);
                    topicInfo.setQueIndex(j);
                    topicInfo.setQueStr("");
                    topicInfos.add(topicInfo);

                    // Each earlier blank adds 5 - 2 = 3 characters once its marker is replaced.
                    loc = loc + symbolStr.length() - (sbl.length());
                }
                dragViewInfo.setTopicInfos(topicInfos);
                dragViewInfo.setTopicInt(i);
                questionList.add(qt.getApiDragChildQuestionList().get(i).getSubQuestionText());
                dragViewInfoList.add(dragViewInfo);
            }

            // Markers are swapped for underscores here, after the ranges were worked out and
            // before setData shows the text that those ranges index.
            for (com.cyvalia.api.entity.lesson.ApiDragChildQuestion question : questionInfoList) {
                queText = question.getSubQuestionText();
                queText = queText.replace(sbl, symbolStr + "");
                question.setSubQuestionText(queText);
            }

        }

        this.setData(getActivity(), questionInfoList, answerList, dragViewInfoList);

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        // -1 values mark the record as ungraded until dragDone writes a result.
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        // The choice-question branch takes its right answer from the first choice question.
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }

        if (qt.isFirstAudio()) {
            //如果第一小题播放音频，则播放
            if (!TextUtils.isEmpty(qt.getAudioUrl())) {
                String s = qt.getAudioUrl();

                // playAudioList was just rebuilt by setData, so its last entry is exoProgress.
                int current = playAudioList.size() - 1;
                playAudioFm(s, exoProgress, current);
            }
        }
    }

    /**
     *  设置数据
     */
    public void setData(Activity context, List<com.cyvalia.api.entity.lesson.ApiDragChildQuestion> questionInfoList, List<String> answerList, List<DragViewInfo> dragViewInfoList) {

        aryanswerList.clear();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Empty options or sub-questions only reset the rows and the indicator list, keeping the
        // main indicator clickable when there is main audio.
        if (answerList == null || answerList.isEmpty() || questionInfoList == null || questionInfoList.isEmpty()) {
            playAudioList = new ArrayList<>();
            rlContent.removeAllViews();
            if (!TextUtils.isEmpty(qt.getAudioUrl())) {
                playAudioList.add(exoProgress);
            }
            return;
        }

        rlContent.removeAllViews();
        this.context = context;
        this.dragViewInfoList = dragViewInfoList;
        this.answerList = new ArrayList<>();
        this.playAudioList = new ArrayList<>();
        tvContentList = new ArrayList<>();

        // The adapter is built only once, so later setData calls from updateAnswer keep the chips
        // and their visibility.
        if (dragGridViewAdapter == null) {
            setAdapter(answerList);
        }

        for (int i = 0; i < answerList.size(); i++) {
            // Keeps this.answerList the same size as the options, with every slot empty.
            this.answerList.add("");
        }
        for (int i = 0; i < questionInfoList.size(); i++) {

            answerRanges = new ArrayList<>();
            answers = new ArrayList<>();
            LayoutInflater inflater = context.getLayoutInflater();
            View view = View.inflate(context, R.layout.drag_question_item, null);
            RelativeLayout ivShowMediaLisenter = view.findViewById(R.id.ivShowMediaLisenter);
            RoundPro playAudio = view.findViewById(R.id.exoProgress);
            // The row index stored as tag lets the click handler find its sub-question's audio
            // URL.
            playAudio.setTag(i);
            playAudio.setOnClickListener(v -> {
                int current = (int) v.getTag();
                String subQuestionAudio = questionInfoList.get(current).getSubQuestionAudio();
                // indexOf gives the position in playAudioList, which only holds rows that have
                // audio, so it can differ from the row index.
                playAudioFm(subQuestionAudio, (RoundPro) v, playAudioList.indexOf(v));
            });
            if (!TextUtils.isEmpty(questionInfoList.get(i).getSubQuestionAudio())) {
                ivShowMediaLisenter.setVisibility(View.VISIBLE);
                playAudioList.add(playAudio);
            } else {
                ivShowMediaLisenter.setVisibility(View.GONE);
            }
            ImageView ivContent = view.findViewById(R.id.ivContent);
            TextView tvContent = view.findViewById(R.id.tvContent);

            tvContent.getPaint().setAntiAlias(true);
            // Row index read by the drop listener and BlankClickableSpan to find this row's
            // DragViewInfo.
            tvContent.setTag(i);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_25));
            Glide.with(context).load(questionInfoList.get(i).getSubImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivContent);
            tvContent.setMovementMethod(new TouchLinkMovementMethod());
            tvContent.setText(questionInfoList.get(i).getSubQuestionText());
            tvContentList.add(tvContent);
            // funContent adds one empty answer per blank to answers and attaches the spans and
            // drop listener.
            funContent(answers, dragViewInfoList, tvContent, answerRanges, i);
            rlContent.addView(view);
            aryanswerList.add(answers);
        }
        // Appended after every row so the main indicator is always the last entry.
        playAudioList.add(exoProgress);
    }

    private void setAdapter(List<String> answerList) {
        dragGridViewAdapter = new GridViewOptionAdapter(R.layout.option_item, answerList, context);
        AutoLineFeedLayoutManager flexboxLayoutManager = new AutoLineFeedLayoutManager();
        flexboxLayoutManager.setAutoMeasureEnabled(true);
        gvOptionList.setLayoutManager(flexboxLayoutManager);
        gvOptionList.setAdapter(dragGridViewAdapter);
        dragGridViewAdapter.setHomeGridItemOnClickListener(new HomeGridItemOnTouchListener() {

            @Override
            public void homeGridItemOnTouchListener(int position, View v) {
                // The position tag goes into the clip text and viewTag so the drop handler knows
                // which chip to hide or restore.
                v.setTag(position);
                //拖动
                startDrag(v, position);
            }

            @Override
            public boolean homeDragEventListener(int position, View views, DragEvent event) {

                return false;
            }

        });
    }

    private void startDrag(View v, int position) {
        TextView view = (TextView) v;
        // Clip text joins option text and position with the marker, e.g. "cat&%2", which
        // ACTION_DROP splits apart again.
        String dragText = view.getText().toString() + sbl + v.getTag();
        optionPosition = position;
        LogUtil.e("startDragView", v.getTag().toString());

        // The chip stays hidden while dragging; DRAG_ENDED shows it again unless a blank was
        // filled.
        v.setVisibility(View.INVISIBLE);
        viewTag = (int) v.getTag();
        tvBtnIng = view;
        itemClip = new ClipData.Item((CharSequence) dragText);
        String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
        data = new ClipData(null, clipDescription, itemClip);
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
        v.startDrag(data, shadowBuilder, null, 0);
    }

    private void funContent(ArrayList<String> answers, List<DragViewInfo> dragViewInfoList, TextView tvContent,
                            ArrayList<AnswerRange> answerRanges, int ivContentTag) {
        // Starts from plain text, so spans are built fresh from the original blank ranges.
        SpannableStringBuilder builder = new SpannableStringBuilder(tvContent.getText().toString());

        for (int i = 0; i < dragViewInfoList.get(ivContentTag).getTopicInfos().size(); i++) {
            answers.add("");
            OldAnswerRange oldAnswerRange = dragViewInfoList.get(ivContentTag).getTopicInfos().get(i).getOldRange();
            AnswerRange answerRange = new AnswerRange();
            answerRange.setStart(oldAnswerRange.getStart());
            answerRange.setEnd(oldAnswerRange.getEnd());
            BlankClickableSpan blankClickableSpan = new BlankClickableSpan(i);
            // Marks the blank as tappable so BlankClickableSpan can clear it.
            builder.setSpan(blankClickableSpan, answerRange.getStart()
                    , answerRange.getEnd()
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            //设置字符颜色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#615034"));
            builder.setSpan(foregroundColorSpan, answerRange.getStart()
                    , answerRange.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            answerRanges.add(answerRange);

            TopicInfo topicInfo = new TopicInfo();
            topicInfo.setQueIndex(i);
            topicInfo.setQueStr("");

        }

        tvContent.setMovementMethod(new TouchLinkMovementMethod());
        tvContent.setText(builder);

        // The listener is attached to each row's text view; drops onto a row are matched against
        // that row's blanks only.
        tvContent.setOnDragListener((view, event) -> {
            // Before the page has become visible, drag events are ignored.
            if (!hasStarted) {
                return false;
            }
            switch (event.getAction()) {
                //拖放开始
                case DragEvent.ACTION_DRAG_STARTED:
                    // Returning true only for plain text registers this view for the rest of the
                    // drag, including ACTION_DROP and ACTION_DRAG_ENDED.
                    return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                //拖放进入
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;
                //拖放出去
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                //拖放位置发生改变
                case DragEvent.ACTION_DRAG_LOCATION:
                    LogUtil.e("拖拽事件", "被拖拽View在目标区域移动___X：" + event.getX() + "___Y：" + event.getY());
                    return true;
                //拖放
                case DragEvent.ACTION_DROP:
                    // Drop coordinates are relative to this text view, matching the layout's line
                    // bounds and horizontal offsets.
                    float x = event.getX();
                    float y = event.getY();
                    TextView tvContent1 = (TextView) view;
                    int contentTag = (int) view.getTag();
                    Layout layout = tvContent1.getLayout();
                    boolean droped = false;
                    int i = 0;
                    List<TopicInfo> topicInfos = dragViewInfoList.get(contentTag).getTopicInfos();
                    for (i = 0; i < topicInfos.size(); i++) {

                        Rect bounds = new Rect();
                        Rect bounds1 = new Rect();
                        // Line bounds of the blank's first and last characters give the vertical
                        // band the blank covers.
                        layout.getLineBounds(layout.getLineForOffset(topicInfos.get(i).getAnswerRange().getStart()), bounds);
                        layout.getLineBounds(layout.getLineForOffset(topicInfos.get(i).getAnswerRange().getEnd()), bounds1);
                        int top = bounds.top;
                        int bottom = bounds1.bottom;
                        // ch is the height of the start line and h1 runs from the top of the start
                        // line to the bottom of the end line, so h1 greater than ch means the
                        // blank wraps onto another line.
                        int ch = bounds.bottom - bounds.top;
                        float startX = layout.getPrimaryHorizontal(topicInfos.get(i).getAnswerRange().getStart());
                        float endX = layout.getSecondaryHorizontal(topicInfos.get(i).getAnswerRange().getEnd());
                        int h1 = bounds1.bottom - bounds.top;

                        // Filled blanks are skipped, so a drop only lands in an empty blank.
                        boolean hasDo = dragViewInfoList.get(contentTag).getTopicInfos().get(i).isHasDoo();
                        if (!hasDo) {

                            if (h1 <= ch || hasDo) {
                                // Single-line blank: the point must sit between the blank's left
                                // and right edges and inside its line.
                                if (x > startX && x < endX && y < bottom && y > top) {
                                    LogUtil.e("拖拽事件", "已到目标控件");
                                    droped = true;
                                    break;
                                }
                            }
                            //填空跨行时的判定
                            else if ((x > startX || x < endX) && y < bottom && y > top) {
                                droped = true;
                                break;
                            }
                        }

                    }

                    // Text before the marker is the option text; the loop above leaves i at the
                    // matched blank.
                    itemClip = event.getClipData().getItemAt(0);
                    String answerStr = itemClip.getText().toString();
                    String replace = answerStr.substring(0, itemClip.getText().toString().indexOf(sbl));
                    String tagStr = answerStr.substring(itemClip.getText().toString().indexOf(sbl) + sbl.length());
                    // The drop is consumed without filling anything, so isFillBlank stays false
                    // and DRAG_ENDED shows the chip again.
                    if (!droped) {
                        return true;
                    }

                    // Marked filled so later drops pass over this blank.
                    dragViewInfoList.get(contentTag).getTopicInfos().get(i).setHasDoo(true);

                    // Position saved when this drag started, stored on the blank so clearing it
                    // can show the chip again.
                    int optionTagPosition = viewTag;
                    fillAnswer(replace, i, contentTag, optionTagPosition);
                    // Read by DRAG_ENDED to decide whether the dragged chip stays hidden.
                    isFillBlank = true;
                    return true;

                //拖放结束
                case DragEvent.ACTION_DRAG_ENDED:
                    //拖拽到指定容器单击动画已结束，一般会通过过这个判断拖拽是否完成
                    if ((int) view.getTag() == 0) {
                        // Every registered row receives DRAG_ENDED; only row 0 handles it, so the
                        // chip is restored or the flag reset once per drag.
                        if (null != tvBtnIng) {
                            if (!isFillBlank) {
                                tvBtnIng.setVisibility(View.VISIBLE);
                            } else {
                                isFillBlank = false;
                                tvBtnIng.setVisibility(View.INVISIBLE);
                                return false;
                            }
                        }
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * 统计并批改填空题答案
     */
    private void dragDone() {
        // Recounts from scratch on every fill, reading each blank's current text in row then blank
        // order.
        rightNum = 0;
        answerFillList.clear();
        for (DragViewInfo dragViewInfo : dragViewInfoList) {
            for (TopicInfo topicInfo : dragViewInfo.getTopicInfos()) {
                if (!TextUtils.isEmpty(topicInfo.getQueStr().trim())) {
                    // Any non-empty blank marks the question as attempted; a later mismatch
                    // overrides this with 0.
                    detail.setSubResult(1);//答题人有开始作答
                }
                answerFillList.add(topicInfo.getQueStr().trim());
            }
        }
        //批改
        if (answerFillList.size() == answerCorrectList.size()) {
            for (int j = 0; j < answerFillList.size(); j++) {
                if (!answerFillList.get(j).equals(answerCorrectList.get(j))) {
                    detail.setSubResult(0);
                } else {
                    rightNum++;
                }
            }
        }
    }

    private void fillAnswer(String replace, int i, int ivContentTag, int optionTagPosition) {
        //添加‘ ’ 避免与窜在一块

        String replaceEnd = " " + replace.trim() + " ";
        // The padded text has spaces on both sides, e.g. "cat" becomes " cat ".
        TextView tvContent = tvContentList.get(ivContentTag);
        // Rebuilt from plain text, so every span for the row is set again below.
        SpannableStringBuilder styledText = new SpannableStringBuilder(tvContent.getText().toString());
        DragViewInfo dragViewInfo = dragViewInfoList.get(ivContentTag);
        dragViewInfo.setTopicInt(ivContentTag);
        List<TopicInfo> topicInfos = dragViewInfoList.get(ivContentTag).getTopicInfos();
        int start = topicInfos.get(i).getAnswerRange().getStart();
        int end = topicInfos.get(i).getAnswerRange().getEnd();
        // For an unfilled blank this is 5, the underscore count.
        int oldRange = end - start;
        //改填空内容
        dragViewInfo.getTopicInfos().get(i).setQueStr(replaceEnd);

        AnswerRange answerRange = dragViewInfo.getTopicInfos().get(i).getAnswerRange();
        int aLong = 0;
        for (int i1 = 0; i1 < i; i1++) {
            String queStr = dragViewInfo.getTopicInfos().get(i1).getQueStr();
            if (!TextUtils.isEmpty(queStr.trim())) {
                aLong += queStr.length() - symbolStr.length();
            }
        }
        //设置替换后的位置
        answerRange.setStart(answerRange.getStart());
        // The range now covers the padded answer, e.g. " elephant " makes it 10 characters long.
        answerRange.setEnd(answerRange.getStart() + replaceEnd.length());
        dragViewInfo.getTopicInfos().get(i).setAnswerRange(answerRange);
        // Replaces exactly the five underscores at the blank's start, so the blank must still hold
        // symbolStr when this runs.
        styledText.replace(answerRange.getStart(), answerRange.getStart() + symbolStr.length(), replaceEnd);
        // Remembers which chip filled the blank so clearing it can show that chip again.
        dragViewInfo.getTopicInfos().get(i).setTag(optionTagPosition);

        int replRange = topicInfos.get(i).getAnswerRange().getEnd()
                - topicInfos.get(i).getAnswerRange().getStart();
        // Shift for later blanks: in "I_____am_____", filling blank 0 with " elephant " gives 10 -
        // 5 = 5, moving blank 1 from 8 to 13 into 13 to 18.
        int lenth = replRange - oldRange;

        ForegroundColorSpan foregroundColorSpan1;
        for (int j = 0; j < topicInfos.size(); j++) {
            if (j > i) {
                //后面的填空随替换长度平移
                topicInfos.get(j).getAnswerRange().setStart(topicInfos.get(j).getAnswerRange().getStart() + lenth);
                topicInfos.get(j).getAnswerRange().setEnd(topicInfos.get(j).getAnswerRange().getEnd() + lenth);
            }
            RelativeSizeSpan style = new RelativeSizeSpan(1.00f);
            // A size span of 1.0 leaves text size unchanged while marking each blank range.
            styledText.setSpan(style, topicInfos.get(j).getAnswerRange().getStart(), topicInfos.get(j).getAnswerRange().getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            //填空内容空监听
            BlankClickableSpan blankClickableSpan = new BlankClickableSpan(j);
            // Filled and empty blanks both get a click span, so any blank can be tapped.
            styledText.setSpan(blankClickableSpan, topicInfos.get(j).getAnswerRange().getStart()
                    , topicInfos.get(j).getAnswerRange().getEnd()
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // 设置橙色下划线
            foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#ff8831"));
            String str = styledText.toString().substring(topicInfos.get(j).getAnswerRange().getStart(), topicInfos.get(j).getAnswerRange().getEnd());
            // Blanks still showing underscores or blank text keep the plain look; only filled ones
            // get orange text and an underline.
            if (str.contains("_") || TextUtils.isEmpty(str.toString().trim())) {
                continue;
            }
            styledText.setSpan(foregroundColorSpan1
                    , topicInfos.get(j).getAnswerRange().getStart()
                    , topicInfos.get(j).getAnswerRange().getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            UnderlineSpan blueColorline = new UnderlineSpan();
            styledText.setSpan(blueColorline, topicInfos.get(j).getAnswerRange().getStart(),
                    topicInfos.get(j).getAnswerRange().getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(styledText);
        // All spaces are stripped, so "ice cream" is stored as "icecream".
        aryanswerList.get(ivContentTag).set(i, replaceEnd.replace(" ", ""));
        // Regrades after every fill so detail always reflects the current blanks.
        dragDone();
    }

    public void updateAnswer(ArrayList<ArrayList<String>> aryAnswerList, int tvContentTag, int contentTag) {
        // Rebuilds every row from the underscore-only text, resets aryanswerList and
        // tvContentList, and then replays the stored answers below.
        this.setData(getActivity(), questionInfoList, answerList, dragViewInfoList);

        for (int i = 0; i < dragViewInfoList.size(); i++) {
            if (dragViewInfoList.get(tvContentTag) != null) {
                for (int j = 0; j < dragViewInfoList.get(i).getTopicInfos().size(); j++) {
                    //填空
                    String queStr = dragViewInfoList.get(i).getTopicInfos().get(j).getQueStr();
                    int tag = dragViewInfoList.get(i).getTopicInfos().get(j).getTag();
                    if (!TextUtils.isEmpty(queStr)) {
                        // Blanks are replayed in ascending order so each fill's shift applies to
                        // later blanks; trimming and padding again keeps " cat " as " cat ".
                        this.fillAnswer(queStr, j, i, tag);
                    }
                }
            }
        }
    }

    /**
     * 拖动选项适配器
     */
    public class GridViewOptionAdapter extends BaseQuickAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<String> infoList;
        private HomeGridItemOnTouchListener homeGridItemOnTouchListener;

        public GridViewOptionAdapter(int layoutResId, List<String> data, Context context) {
            // The adapter shows the option strings; infoList keeps the same list for getItem and
            // the texts in convert.
            super(layoutResId, data);
            this.infoList = data;
            this.context = context;
            //初始化视图
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            TextView tvOption = helper.getView(R.id.tvOption);
            tvOptionList.add(tvOption);
            // Texts are looked up by adapter position, so infoList must keep the options in chip
            // order.
            tvOption.setText(infoList.get(helper.getAdapterPosition()));

            //放置选项的位置

            tvOption.setTag(helper.getAdapterPosition());

            tvOption.setOnTouchListener((v, event) -> {
                // A press starts the drag at once, without waiting for a long press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //拖动 触发的方法
                    homeGridItemOnTouchListener.homeGridItemOnTouchListener(helper.getAdapterPosition(), v);
                }
                // Returning false lets the view's own touch handling continue.
                return false;
            });


        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }


        /**
         * Must be called before any chip is touched, since convert calls the listener without a
         * null check.
         */
        public void setHomeGridItemOnClickListener(QTFortyOneFragment.HomeGridItemOnTouchListener homeGridItemOnTouchListener) {
            this.homeGridItemOnTouchListener = homeGridItemOnTouchListener;
        }

        class ViewHodler {
            TextView tvOption;
        }

    }

    /**
     * Callback from option chips to the fragment; the touch method starts the drag.
     */
    public interface HomeGridItemOnTouchListener {
        void homeGridItemOnTouchListener(int position, View view);

        /**
         * The fragment's implementation returns false.
         */
        boolean homeDragEventListener(int position, View view, DragEvent event);
    }

    /**
     * 填空点击
     */
    class BlankClickableSpan extends ClickableSpan {
        /**
         * Index of the blank within its row's TopicInfo list.
         */
        private int position;

        public BlankClickableSpan(int position) {
            //填空对应的位置
            this.position = position;
        }

        @Override
        public void onClick(final View widget) {
            //对应控件填空对应的位置
            int ivContentTag = (int) widget.getTag();
            //查询填空内容是否有值
            String queStr = dragViewInfoList.get(ivContentTag).getTopicInfos().get(position).getQueStr();
            //如果不为空
            if (!TextUtils.isEmpty(queStr)) {
                // 填空选项 置为默认 未填
                dragViewInfoList.get(ivContentTag).getTopicInfos().get(position).setHasDoo(false);
                //清除本次填空的文字
                dragViewInfoList.get(ivContentTag).getTopicInfos().get(position).setQueStr("");
                //清除跟随排列位置
                for (int i = 0; i < dragViewInfoList.get(ivContentTag).getTopicInfos().size(); i++) {
                    // Positions return to the underscore-only layout because updateAnswer rebuilds
                    // the text and replays the remaining answers from there.
                    OldAnswerRange oldAnswerRange = dragViewInfoList.get(ivContentTag).getTopicInfos().get(i).getOldRange();
                    AnswerRange answerRange = new AnswerRange();
                    answerRange.setStart(oldAnswerRange.getStart());
                    answerRange.setEnd(oldAnswerRange.getEnd());
                    dragViewInfoList.get(ivContentTag).getTopicInfos().get(i).setAnswerRange(answerRange);
                }
                //获取选项位置object tag  用于重现显示选项
                int optionTagPosition = dragViewInfoList.get(ivContentTag).getTopicInfos().get(position).getTag();

                // A tag of -1 means no chip is recorded for this blank.
                if (optionTagPosition > -1) {
                    updateAnswer(aryanswerList, ivContentTag, optionTagPosition);
                    //显示并且清除本次选项的位置
                    tvOptionList.get(optionTagPosition).setVisibility(View.VISIBLE);
                    //清空本次对应的填空位置的Tag的选项位置
                    dragViewInfoList.get(ivContentTag).getTopicInfos().get(position).setTag(-1);

                    // aryanswerList was rebuilt by updateAnswer, so it reflects only the blanks
                    // that are still filled.
                    boolean isEmp = true;
                    for (ArrayList<String> subAnswers : aryanswerList) {
                        for (int k = 0; k < subAnswers.size(); k++) {
                            if (!TextUtils.isEmpty(subAnswers.get(k))) {
                                isEmp = false;
                            }
                        }
                    }
                    // When no blank in any row holds an answer, the record goes back to not
                    // answered.
                    if (isEmp) {
                        detail.setSubResult(-1);//清空所有答案
                    }
                }

            }

        }

        /**
         * Skipping the default drawing also keeps ClickableSpan's link color from replacing the
         * blank's own color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //不调用父类，去掉下划线
        }
    }

    /**
     * True only while the page is visible to the user; gates drop handling and visibility-driven
     * playback.
     */
    private boolean hasStarted = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        // Becoming visible enables drops and starts the main audio on the last indicator.
        if (isVisibleToUser) {
            hasStarted = true;
            LogUtil.e("TAG----", "开始界面");
            if (qt != null && !TextUtils.isEmpty(qt.getAudioUrl())) {
                String s = qt.getAudioUrl();
                // playAudioList is null until setData has run, so a visibility change before the
                // view exists does not play.
                if (null != playAudioList) {
                    int current = playAudioList.size() - 1;
                    playAudioFm(s, exoProgress, current);
                }

            }
        } else {
            // Stopping only follows an earlier visible state, so a hide notice before the first
            // show does nothing.
            if (hasStarted) {
                hasStarted = false;
                LogUtil.e("TAG----", "结束界面");
                FragmentChoseUtils.stopPlay(mediaPlayer);
                if (mediaPlayIndex > -1) {
                    nHandler.removeMessages(PROGRESS_CIRCLE);
                    // Empties the playing indicator so it does not show stale progress when the
                    // page returns.
                    playAudioList.get(mediaPlayIndex).setProgress(0);
                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Playback and polling stop with the view because the indicators belong to it.
        FragmentChoseUtils.stopPlay(mediaPlayer);
        if (mediaPlayIndex > -1) {
            nHandler.removeMessages(PROGRESS_CIRCLE);

            playAudioList.get(mediaPlayIndex).setProgress(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending progress messages are dropped before the player is released, so the handler
        // never reads a released player.
        nHandler.removeMessages(PROGRESS_CIRCLE);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Null lets playAudioFm create a new player if playback is requested again.
            mediaPlayer = null;
        }
    }
}
