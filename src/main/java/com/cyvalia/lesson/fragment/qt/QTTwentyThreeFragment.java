/*
 * Shows one choice question with up to four options (A to D), an image and an optional audio clip,
 * and keeps the answer in the detail record. onCreate reads the Question from the "FragmentData"
 * argument, and onCreateView binds the views and then calls initView, so a missing argument leaves
 * the views unfilled. A tap on an option goes through fragmentCommonUtils.textItemChangeShow,
 * whose result is stored in subResult and detail and decides what the host activity is told.
 * Visibility changes start and stop the audio, and getNewAnser lets the host redisplay either the
 * stored answer or the correct one.
 */
package com.cyvalia.lesson.fragment.qt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.cyvalia.lesson.utils.fragmentCommonUtils;

import java.util.List;

/**
 * 题型23：选择题
 */
public class QTTwentyThreeFragment extends BaseFragment {


    private LessonControllerActivity context;
    private Question qt;

    ImageView ivQTTopSImageShow;
    TextView tvQTTopSQuestionText;
    TextView tvQtTextA;
    LinearLayout llQtTextA;
    TextView tvQtTextB;
    LinearLayout llQtTextB;
    TextView tvQtTextC;
    LinearLayout llQtTextC;
    TextView tvQtTextD;
    LinearLayout llQtTextD;
    NewRoundProgressBar rpb_audio;

    private List<apiQuestion> list;
    /**
     * Stays -1 until an answer has been marked; the result from textItemChangeShow replaces it.
     */
    private int subResult=-1;
    /**
     * The letter from the latest tap, or empty if nothing has been tapped since the fragment was
     * created; initView uses it to restore the choice when the view is rebuilt.
     */
    private String choseds = "";

    /**
     * Kept so that a tap on the image opens the same URL that Glide loaded.
     */
    private String url = "";

    /**
     * Set only when the fragment becomes visible, so stopAndReset runs only after such a start.
     */
    private boolean hasStarted = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The cast requires the "FragmentData" entry to hold a Question; if the arguments are
            // missing, qt stays null and initView exits early.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qttwentythree_fragment, container, false);

        // The cast ties this fragment to LessonControllerActivity, whose image viewer and
        // answer-audio flag it calls later.
        context = (LessonControllerActivity) getActivity();

        ivQTTopSImageShow = (ImageView) view.findViewById(R.id.ivQTTopSImageShow);
        tvQTTopSQuestionText = (TextView) view.findViewById(R.id.tvQTTopSQuestionText);
        // 选项A
        tvQtTextA = (TextView) view.findViewById(R.id.tvQtTextA);
        llQtTextA = (LinearLayout) view.findViewById(R.id.llQtTextA);
        // 选项B
        tvQtTextB = (TextView) view.findViewById(R.id.tvQtTextB);
        llQtTextB = (LinearLayout) view.findViewById(R.id.llQtTextB);
        // 选项C
        tvQtTextC = (TextView) view.findViewById(R.id.tvQtTextC);
        llQtTextC = (LinearLayout) view.findViewById(R.id.llQtTextC);
        // 选项D
        tvQtTextD = (TextView) view.findViewById(R.id.tvQtTextD);
        llQtTextD = (LinearLayout) view.findViewById(R.id.llQtTextD);
        rpb_audio = (NewRoundProgressBar) view.findViewById(R.id.rpb_audio);

        // The fragment itself handles every click, and onClick tells the views apart by their id.
        ivQTTopSImageShow.setOnClickListener(this);

        tvQtTextA.setOnClickListener(this);
        tvQtTextB.setOnClickListener(this);
        tvQtTextC.setOnClickListener(this);
        tvQtTextD.setOnClickListener(this);

        initView();
        // The view's lifecycle pauses the bar and releases it when the view goes.
        getViewLifecycleOwner().getLifecycle().addObserver(rpb_audio);
        return view;
    }

    private void initView() {
        if(qt == null) return;
        detail = new WorkQuestionDetail();
        list = qt.getApiChoiceQuestions();
        // Only the first choice question's option list is rendered, so the list must hold at least
        // one entry.
        List<QuestionBankDetailOutList> alllist = list.get(0).getQuestionBankDetailOutList();

        String title = (qt.getQuestionText());
        if (!TextUtils.isEmpty(title)) {
            tvQTTopSQuestionText.setVisibility(View.VISIBLE);
            String allTitle = FragmentChoseUtils.ReplaceString(title);
            FragmentChoseUtils.setTextSizes(allTitle, tvQTTopSQuestionText, context);
            tvQTTopSQuestionText.setText(allTitle);
        } else {
            tvQTTopSQuestionText.setVisibility(View.GONE);
        }

        url = qt.getImageUrl();
        Glide.with(context.getApplicationContext()).load(url).fitCenter().into(ivQTTopSImageShow);

        fragmentCommonUtils.textChoseShow(alllist.size(), alllist, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD, llQtTextA, llQtTextB, llQtTextC, llQtTextD);
        // A choice made in this fragment takes precedence over the stored wrong answer. For
        // example, after a tap on "B" and a rebuilt view, "B" is marked again; with no tap and no
        // stored answer, subResult stays -1.
        if(TextUtils.isEmpty(choseds)){
            if(!TextUtils.isEmpty(qt.getWrongAnswer()))subResult= fragmentCommonUtils.textItemChangeShow(context,qt.getWrongAnswer(),list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
        }else  subResult= fragmentCommonUtils.textItemChangeShow(context,choseds,list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        // The wrong answer stays "-1" unless the shown answer gives a result of 0; the score stays -1.
        detail.setWrongAnswer(subResult == 0 ? (TextUtils.isEmpty(choseds) ? qt.getWrongAnswer() : choseds) : "-1");
        detail.setScore(-1);

        // The correct answer is copied only when the type is exactly "选择题", again from the first
        // choice question.
        if (detail.getQuestionType().equals("选择题"))
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());

        // Audio plays at once only for a question flagged as the first with audio; other questions
        // start playing in setUserVisibleHint.
        if (qt.isFirstAudio()) {

            rpb_audio.playMedia(qt.getAudioUrl(), false);


        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivQTTopSImageShow) {// 展示图片
            context.showQuestionImg(url);
        } else if (id == R.id.tvQtTextA) { // 选项A
            clickItemChoiced("A");

        } else if (id == R.id.tvQtTextB) { // 选项B
            clickItemChoiced("B");

        } else if (id == R.id.tvQtTextC) {  // 选项C
            clickItemChoiced("C");

        } else if (id == R.id.tvQtTextD) {// 选项D
            clickItemChoiced("D");

        }
    }

    /**
     * Each tap overwrites the previous choice and re-marks the options. A result of 0 records the
     * letter as the wrong answer and sets the activity's play flag to false; any other result sets
     * it to true, and leaves any wrong answer already in detail unchanged.
     */
    private void clickItemChoiced(String chosed) {
        choseds=chosed;
        subResult= fragmentCommonUtils.textItemChangeShow(context,chosed,list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
        detail.setSubResult(subResult);
        if (subResult==0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        }
        else {
            context.setIsPlayTrueAnser(true);

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----","setUserVisibleHint "+isVisibleToUser);
        if(isVisibleToUser){
            // hasStarted is set before the null and empty-URL checks, so hiding the fragment
            // resets the bar even when nothing was played.
            hasStarted = true;
            if(qt == null) return;
            if(TextUtils.isEmpty(qt.getAudioUrl()))return;
            rpb_audio.playMedia(qt.getAudioUrl(),false);

        }else{
            if(hasStarted){
                hasStarted = false;
                rpb_audio.stopAndReset();

            }

        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
        // true shows the question's stored wrong answer, false shows the first choice question's
        // correct answer; the returned result is ignored, so subResult and detail keep their
        // values.
        String  anser = isMyAnswe ? qt.getWrongAnswer() : list.get(0).getCorrectAnswer();
        fragmentCommonUtils.textItemChangeShow(context,anser,list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
    }

}
