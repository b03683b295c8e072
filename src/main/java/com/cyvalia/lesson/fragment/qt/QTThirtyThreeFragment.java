/*
 * Shows one question made of an image, optional text and audio, with four text options A to D, and
 * records the learner's pick in the inherited detail record. onCreate reads the Question from the
 * arguments, and onCreateView binds the views and then calls initView. initView fills the views,
 * restores any earlier answer, fills detail and wires the audio callbacks, which start and stop a
 * Handler loop that polls playback every 100 ms to drive the round progress view.
 * setUserVisibleHint plays the audio when the page is shown and stops it when the page is hidden
 * after having been shown. onDestroyView releases the player and clears pending messages.
 */
package com.cyvalia.lesson.fragment.qt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.cyvalia.lesson.utils.fragmentCommonUtils;

import java.util.List;

public class QTThirtyThreeFragment extends BaseFragment{

    private LessonControllerActivity context;
    RelativeLayout ivShowMediaLisenter;
    ImageView ivQTTopLImageShow;
    TextView tvQTBottomImgTextA;
    TextView tvQTBottomImgTextB;
    TextView tvQTBottomImgTextC;
    TextView tvQTBottomImgTextD;
    RoundPro exoProgress;
    TextView tvQTTopLQuestionText;

    /**
     * Stays -1 until an answer is evaluated; afterwards it holds the value from
     * textImgBgItemChangeShow, where 0 is handled as a wrong answer.
     */
    private int subResult = -1;

    private List<apiQuestion> list;
    private Question qt;

    /**
     * The letter last tapped in this instance; while empty, initView falls back to the answer
     * stored on the question.
     */
    private String choseds = "";
    //统一处理音频文件

    private AudioPlayCommon common;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "FragmentData" argument must hold a serializable Question; without arguments qt
            // stays null and initView only shows a toast.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
        // detail is declared in BaseFragment; initView replaces this instance again once question
        // data is present.
        detail = new WorkQuestionDetail();
    }
    public QTThirtyThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //做题界面到底步显示题目为图片选文字的样式
        View view = inflater.inflate(R.layout.qtthirtythree_fragment, container, false);
        // The host must be LessonControllerActivity, or this cast throws ClassCastException.
        context = (LessonControllerActivity) getActivity();
        tvQTBottomImgTextA = (TextView) view.findViewById(R.id.tvQTBottomImgTextA);
        tvQTBottomImgTextB = (TextView) view.findViewById(R.id.tvQTBottomImgTextB);
        tvQTBottomImgTextC = (TextView) view.findViewById(R.id.tvQTBottomImgTextC);
        tvQTBottomImgTextD = (TextView) view.findViewById(R.id.tvQTBottomImgTextD);
        ivQTTopLImageShow = (ImageView) view.findViewById(R.id.ivQTTopLImageShow);
        tvQTTopLQuestionText = (TextView) view.findViewById(R.id.tvQTTopLQuestionText);
        exoProgress = (RoundPro) view.findViewById(R.id.exoProgress);
        ivShowMediaLisenter = (RelativeLayout) view.findViewById(R.id.ivShowMediaLisenter);
        // The fragment itself handles every click, and onClick dispatches by view id.
        ivShowMediaLisenter.setOnClickListener(this);
        ivQTTopLImageShow.setOnClickListener(this);
        tvQTBottomImgTextA.setOnClickListener(this);
        tvQTBottomImgTextB.setOnClickListener(this);
        tvQTBottomImgTextC.setOnClickListener(this);
        tvQTBottomImgTextD.setOnClickListener(this);
        // This must run after every view is bound, because initView writes to all of them.
        initView();
        return view;
    }

    /**
     * Set on a visible hint and cleared on the next hidden one, so audio is stopped only when the
     * page was actually shown before.
     */
    private boolean hasStarted = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----","setUserVisibleHint "+isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            LogUtil.e("TAG----","开始界面");
            if(qt == null)
                return ;
            // Each time the page becomes visible, the question audio is started from the player
            // that initView created.
            common.PlayMedia(qt.getAudioUrl(),false);
        }else {
            if (hasStarted) {
                hasStarted = false;
                //在这里停止播放操作
                if(qt == null)
                    return ;
                common.setMediaPlayStop();
            }
        }
    }

    private void initView() {
        if(qt == null){
            ToastLepUtils.showShort(context,"数据异常，请退出后重试！");
            return ;
        }
        // A new player is made for each view creation, and onDestroyView releases it.
        common = new AudioPlayCommon(context);
        detail = new WorkQuestionDetail();
        // Only the first entry of this list supplies the options and the correct answer.
        this.list = qt.getApiChoiceQuestions();
        //获取当前所有选项
        List<QuestionBankDetailOutList> list = this.list.get(0).getQuestionBankDetailOutList();
        //获取文本内容
        String questionText = qt.getQuestionText();
        if(!TextUtils.isEmpty(questionText)) {
            tvQTTopLQuestionText.setVisibility(View.VISIBLE);
            questionText = FragmentChoseUtils.ReplaceString(questionText);
            //根据文本长度动态设置文本大小
            FragmentChoseUtils.setTextSizes(questionText,tvQTTopLQuestionText,context);
            tvQTTopLQuestionText.setText(questionText);
        }else {
            tvQTTopLQuestionText.setVisibility(View.GONE);
        }

        // The speaker area is hidden when the question has no audio URL, so it cannot be tapped.
        if(TextUtils.isEmpty(qt.getAudioUrl()))
            ivShowMediaLisenter.setVisibility(View.GONE);
        else
            ivShowMediaLisenter.setVisibility(View.VISIBLE);
        // With the application context, the image request is not tied to this activity's
        // lifecycle; the same default image covers both loading and failure.
        Glide.with(context.getApplicationContext()).load(qt.getImageUrl()).placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .error(com.cyvalia.common.R.drawable.ic_default_img).into(ivQTTopLImageShow);

        // The option count comes from the inner option list, so fewer than four options can be
        // shown.
        fragmentCommonUtils.textImgBgChoseShow(list.size(),list,tvQTBottomImgTextA,tvQTBottomImgTextB,tvQTBottomImgTextC,tvQTBottomImgTextD);
        // A pick made in this instance wins; otherwise a stored wrong answer is shown again; if
        // both are empty, subResult stays -1.
        if(TextUtils.isEmpty(choseds)){
            if(!TextUtils.isEmpty(qt.getWrongAnswer()))
                subResult = fragmentCommonUtils.textImgBgItemChangeShow(context,qt.getWrongAnswer(),this.list,tvQTBottomImgTextA,tvQTBottomImgTextB,tvQTBottomImgTextC,tvQTBottomImgTextD);
        }else {
            subResult = fragmentCommonUtils.textImgBgItemChangeShow(context,choseds,this.list,tvQTBottomImgTextA,tvQTBottomImgTextB,tvQTBottomImgTextC,tvQTBottomImgTextD);
        }

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        // A wrong answer keeps the letter shown: the pick, else the stored one.
        detail.setWrongAnswer(subResult == 0 ? (TextUtils.isEmpty(choseds) ? qt.getWrongAnswer() : choseds) : "-1");
        // The score is set to -1 here and not computed in this class.
        detail.setScore(-1);
        // The right answer is recorded only when the type string equals "选择题" exactly.
        if(detail.getQuestionType().equals("选择题"))
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        //开始播放
        if (qt.isFirstAudio()) {
            if(qt == null)
                return ;
            common.PlayMedia(qt.getAudioUrl(),false);
        }
        //获取到歌曲播放的监听
        common.setOnAudioPlayInterface(new AudioPlayInterface() {
            // When playback ends, the poll loop stops and the ring returns to empty.
            @Override
            public void setPlayOnCompletion() {
                nHandler.removeMessages(PROGRESS_CIRCLE);
                exoProgress.setProgress(0L);
            }

            @Override
            public void setPlayOnPrepared() {
                // Any loop still pending from an earlier clip is cleared first, so only one poll
                // loop runs at a time.
                if (nHandler.hasMessages(PROGRESS_CIRCLE)) {
                    nHandler.removeMessages(PROGRESS_CIRCLE);
                    exoProgress.setProgress(0L);
                }
                nHandler.sendEmptyMessage(PROGRESS_CIRCLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ivShowMediaLisenter){
            //播放音频具体实现
            if(qt == null)
                return ;
            common.PlayMedia(qt.getAudioUrl(),false);
        }else if(view.getId() == R.id.ivQTTopLImageShow){
            context.showQuestionImg(qt.getImageUrl());
        }else if (view.getId() == R.id.tvQTBottomImgTextA){
            clickItemChoiced("A");
        }else if (view.getId() == R.id.tvQTBottomImgTextB){
            clickItemChoiced("B");
        }else if (view.getId() == R.id.tvQTBottomImgTextC){
            clickItemChoiced("C");
        }else if (view.getId() == R.id.tvQTBottomImgTextD){
            clickItemChoiced("D");
        }
    }

    /**
     * Stores the tapped letter, recolours the options and updates detail; wrongAnswer is
     * overwritten only when the result is 0, and the activity gets false for a wrong pick and true
     * otherwise.
     */
    private void clickItemChoiced(String chosed){
        choseds = chosed;
        subResult = fragmentCommonUtils.textImgBgItemChangeShow(context,chosed,list,tvQTBottomImgTextA,tvQTBottomImgTextB,tvQTBottomImgTextC,tvQTBottomImgTextD);
        detail.setSubResult(subResult);
        if(subResult == 0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        }else {
            context.setIsPlayTrueAnser(true);
        }
    }

    /**
     * The message code that the handler uses for the progress poll.
     */
    private int PROGRESS_CIRCLE = 0;

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so progress
     * updates run on that thread.
     */
    private Handler nHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_CIRCLE) {
                if (common.isMediaPlaying()) {
                    int currentTime = common.getMediaCurrentTime();
                    int totoalTime = common.getMediaDurationTime();
                    // Converts the position to a percentage, plus one so the ring shows at once:
                    // 4500 of 9000 gives 4500*100/9000 = 50, then 51; integer division drops
                    // fractions.
                    currentTime = currentTime * 100 / totoalTime + 1;
                    exoProgress.setProgress(currentTime);
                    // The loop reschedules itself only while audio is playing, so it ends by
                    // itself once playback stops.
                    nHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // common is only created when question data was present
        if (common != null)
            common.DestroyUtils();
        // All callbacks and messages are cleared, but only when a progress poll is still queued.
        if (nHandler.hasMessages(PROGRESS_CIRCLE)){
            nHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
        // true shows the stored wrong answer and false shows the first question's correct answer;
        // the return value is dropped, so subResult and detail stay unchanged.
        String rightAnswer = isMyAnswe ? qt.getWrongAnswer() : list.get(0).getCorrectAnswer();
        fragmentCommonUtils.textImgBgItemChangeShow(context,rightAnswer,list,tvQTBottomImgTextA,tvQTBottomImgTextB,tvQTBottomImgTextC,tvQTBottomImgTextD);
    }
}
