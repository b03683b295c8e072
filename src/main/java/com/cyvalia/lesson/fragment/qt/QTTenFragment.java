/*
 * Shows one choice question from the Question passed in the arguments, with its text, image, up to
 * four options A to D and optional audio, and records the user's answer into the inherited detail
 * object. onCreate reads the argument, then onCreateView binds the views and calls initView to
 * fill them and mark any earlier pick. Taps arrive in onClick, and option taps go through
 * clickItemChoiced, which updates subResult, detail and the host activity. Visibility hints start
 * and stop the audio, and getNewAnser re-marks the options with either the stored wrong answer or
 * the correct one.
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

public class QTTenFragment extends BaseFragment {

    /**
     * Read once in onCreate from the "FragmentData" argument; when it is absent, initView fills
     * nothing and the views keep their layout defaults.
     */
    private Question qt;

    private List<apiQuestion> list;
    /**
     * Result from textItemChangeShow: -1 until an answer is marked, 0 for a wrong pick, and any
     * other value is treated as not wrong.
     */
    private int subResult = -1;
    /**
     * Letter of the latest tap, "A" to "D"; it stays empty until the first click, so initView
     * falls back to the question's stored wrong answer.
     */
    private String choseds = "";
    private String url = "";
    private LessonControllerActivity context;
    /**
     * Set on each visible hint, so a hidden hint stops and resets the audio only after a visible
     * one came first.
     */
    private boolean hasStarted = false;

    ImageView ivQTTopLImageShow;
    TextView tvQTTopLQuestionText;
    TextView tvQtTextA;
    LinearLayout llQtTextA;
    TextView tvQtTextB;
    LinearLayout llQtTextB;
    TextView tvQtTextC;
    LinearLayout llQtTextC;
    TextView tvQtTextD;
    LinearLayout llQtTextD;
    NewRoundProgressBar rpb_audio;

    public QTTenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qtten_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        ivQTTopLImageShow = (ImageView) rootView.findViewById(R.id.ivQTTopLImageShow);
        tvQTTopLQuestionText = (TextView) rootView.findViewById(R.id.tvQTTopLQuestionText);
        tvQtTextA = (TextView) rootView.findViewById(R.id.tvQtTextA);
        llQtTextA = (LinearLayout) rootView.findViewById(R.id.llQtTextA);
        tvQtTextB = (TextView) rootView.findViewById(R.id.tvQtTextB);
        llQtTextB = (LinearLayout) rootView.findViewById(R.id.llQtTextB);
        tvQtTextC = (TextView) rootView.findViewById(R.id.tvQtTextC);
        llQtTextC = (LinearLayout) rootView.findViewById(R.id.llQtTextC);
        tvQtTextD = (TextView) rootView.findViewById(R.id.tvQtTextD);
        llQtTextD = (LinearLayout) rootView.findViewById(R.id.llQtTextD);
        rpb_audio = (NewRoundProgressBar) rootView.findViewById(R.id.rpb_audio);

        ivQTTopLImageShow.setOnClickListener(this);
        tvQtTextA.setOnClickListener(this);
        tvQtTextB.setOnClickListener(this);
        tvQtTextC.setOnClickListener(this);
        tvQtTextD.setOnClickListener(this);

        // initView writes into every view bound above and uses context, so it must run after them.
        initView();
        // The audio progress bar follows this view's lifecycle from here on.
        getViewLifecycleOwner().getLifecycle().addObserver(rpb_audio);
        return rootView;
    }

    private void initView() {
        if (qt != null) {
            detail = new WorkQuestionDetail();
            list = qt.getApiChoiceQuestions();
            // The choice list must hold at least one entry, and only the first entry's options are
            // shown.
            List<QuestionBankDetailOutList> optionlist = list.get(0).getQuestionBankDetailOutList();
            String qusStr = qt.getQuestionText();
            if(!TextUtils.isEmpty(qusStr)){
                tvQTTopLQuestionText.setVisibility(View.VISIBLE);
                // The text passes through ReplaceString before sizing, so setTextSizes measures
                // the same string that is displayed.
                qusStr = FragmentChoseUtils.ReplaceString(qusStr);
                FragmentChoseUtils.setTextSizes(qusStr,tvQTTopLQuestionText,context);
                tvQTTopLQuestionText.setText(qusStr);
            }else{
                tvQTTopLQuestionText.setVisibility(View.GONE);
            }
            url = qt.getImageUrl();
            // Loading with the application context ties the Glide request to the app's lifecycle
            // rather than to this fragment.
            Glide.with(context.getApplicationContext()).load(url).fitCenter().into(ivQTTopLImageShow);
            fragmentCommonUtils.textChoseShow(optionlist.size(), optionlist, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD,
                    llQtTextA, llQtTextB, llQtTextC, llQtTextD);

            // A pick made in this instance takes priority; without one, a non-empty stored wrong
            // answer is marked instead, and with neither, subResult stays -1.
            if (TextUtils.isEmpty(choseds)) {
                if (!TextUtils.isEmpty(qt.getWrongAnswer())) {
                    subResult = fragmentCommonUtils.textItemChangeShow(context, qt.getWrongAnswer(), list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
                }
            } else {
                subResult = fragmentCommonUtils.textItemChangeShow(context, choseds, list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
            }
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // These defaults hold until a pick is made, and a wrong pick made earlier is kept. Only
            // a wrong pick replaces the wrong answer.
            detail.setWrongAnswer(subResult == 0 && !TextUtils.isEmpty(choseds) ? choseds : "-1");
            detail.setScore(-1);
            // The right answer is copied only when the type equals this fixed string; for other
            // types it is left unset here.
            if (detail.getQuestionType().equals("\u9009\u62e9\u9898")) {
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
            }

            // Audio starts here only for the question flagged as first; other questions rely on
            // setUserVisibleHint to start playback.
            if (qt.isFirstAudio()) {
                rpb_audio.playMedia(qt.getAudioUrl(), false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivQTTopLImageShow) {
            context.showQuestionImg(url);
        } else if (id == R.id.tvQtTextA) {
            clickItemChoiced("A");
        } else if (id == R.id.tvQtTextB) {
            clickItemChoiced("B");
        } else if (id == R.id.tvQtTextC) {
            clickItemChoiced("C");
        } else if (id == R.id.tvQtTextD) {
            clickItemChoiced("D");
        }
    }

    /**
     * Records the tapped letter, re-marks the options and updates detail; a non-zero result leaves
     * the wrong answer in detail as it was.
     */
    private void clickItemChoiced(final String chosed) {
        choseds = chosed;
        subResult = fragmentCommonUtils.textItemChangeShow(context, chosed, list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
        detail.setSubResult(subResult);
        if (subResult == 0) { // 做错
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        } else {
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            // hasStarted is set before these checks, so a later hidden hint still calls
            // stopAndReset even when no audio was started.
            if (qt == null) return;
            if (TextUtils.isEmpty(qt.getAudioUrl())) return;
            rpb_audio.playMedia(qt.getAudioUrl(), false);
        } else {
            //stop
            if(hasStarted){
                hasStarted = false;
                rpb_audio.stopAndReset();
            }
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
        // isMyAnswe chooses between the question's stored wrong answer and the first choice
        // question's correct answer; the helper's result is discarded, so subResult and detail
        // stay as they were.
        String str = isMyAnswe ? qt.getWrongAnswer() : list.get(0).getCorrectAnswer();
        fragmentCommonUtils.textItemChangeShow(context, str, list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
    }
}
