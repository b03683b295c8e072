/*
 * Shows a choice question with a text prompt and an optional picture above four text options,
 * grades the option tapped, and records the result in the detail record. onCreate reads the
 * Question from the arguments; onCreateView binds the views and runs init, which draws the prompt,
 * picture and options, marks any earlier answer and fills the detail record. Taps go through
 * onClick to clickItemChoiced, which keeps the letter in choseds so a rebuilt view marks it again.
 * Audio plays when the page becomes visible and stops when it is hidden, and the bar is released
 * when the view is destroyed.
 */
package com.cyvalia.lesson.fragment.qt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class QTFortyFourFragment extends BaseFragment {


    /**
     * Host activity, cast in onCreateView; init and the tap handler both depend on it.
     */
    private LessonControllerActivity context;
    TextView tvQTTopLQuestionText;
    ImageView ivQTTopLImageShow;

    TextView tvQtRightTextBgA;
    TextView tvQtRightTextBgB;
    TextView tvQtRightTextBgC;
    TextView tvQtRightTextBgD;
    TextView tvQTMiddleDivier;
    private List<apiQuestion> list;
    private Question qt;
    /**
     * Grade from textBgItemChangeShow: -1 until an answer is drawn, 0 counts as wrong.
     */
    private int subResult = -1;
    /**
     * Letter tapped on this fragment instance; it survives view rebuilds, so init marks it instead
     * of the saved wrong answer.
     */
    private String choseds = "";

    NewRoundProgressBar rpb_audio;
    TextView tvQtRightTextBgCIndex;
    TextView tvQtRightTextBgDIndex;
    /**
     * Picture URL of the question, replaced on each init.
     */
    private String url = "";


    public QTFortyFourFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
            // Without arguments no detail record is made here and qt stays null, so init returns
            // at once.
            detail = new WorkQuestionDetail();
        }
    }

    /**
     * Lets a hidden hint stop the audio only after a visible hint started the page.
     */
    private boolean hasStarted = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtfortyfour_fragment, container, false);
        // Must run before init, which uses the activity for sizing text and loading the picture.
        context = (LessonControllerActivity) getActivity();
        ivQTTopLImageShow = (ImageView) view.findViewById(R.id.ivQTTopLImageShow);
        tvQTTopLQuestionText = (TextView) view.findViewById(R.id.tvQTTopLQuestionText);
        tvQtRightTextBgA = (TextView) view.findViewById(R.id.tvQtRightTextBgA);
        tvQtRightTextBgB = (TextView) view.findViewById(R.id.tvQtRightTextBgB);
        tvQtRightTextBgC = (TextView) view.findViewById(R.id.tvQtRightTextBgC);
        tvQtRightTextBgCIndex = (TextView) view.findViewById(R.id.tvQtRightTextBgCIndex);
        tvQtRightTextBgD = (TextView) view.findViewById(R.id.tvQtRightTextBgD);
        tvQtRightTextBgDIndex = (TextView) view.findViewById(R.id.tvQtRightTextBgDIndex);
        tvQTMiddleDivier = (TextView) view.findViewById(R.id.tvQTMiddleDivier);
        rpb_audio = (NewRoundProgressBar) view.findViewById(R.id.rpb_audio);
        tvQtRightTextBgA.setOnClickListener(this);
        tvQtRightTextBgB.setOnClickListener(this);
        tvQtRightTextBgC.setOnClickListener(this);
        tvQtRightTextBgD.setOnClickListener(this);
        init();
        // The bar observes the fragment lifecycle from here until onDestroyView removes it.
        getLifecycle().addObserver(rpb_audio);
        return view;
    }

    @Override
    public void onClick(View v) {
        int i =  v.getId();
        if(i == R.id.tvQtRightTextBgA) {//切换选中Icon
            clickItemChoiced("A");
        } else if (i == R.id.tvQtRightTextBgB) {//切换选中Icon
            clickItemChoiced("B");
        } else if (i == R.id.tvQtRightTextBgC) {//切换选中Icon
            clickItemChoiced("C");
        } else if (i == R.id.tvQtRightTextBgD) {//切换选中Icon
            clickItemChoiced("D");
        }
    }

    /**
     * Draws prompt, picture and options, marks an earlier answer, then fills the detail record, in
     * that order, since the record takes the grade the marking produced.
     */
    private void init() {

        if (qt == null)return;
        detail = new WorkQuestionDetail();
        list = qt.getApiChoiceQuestions();
        // Only the first choice question supplies the options, so the list must not be empty.
        List<QuestionBankDetailOutList> chose = list.get(0).getQuestionBankDetailOutList();
        //题目标题 : 标题， 主题
        int s = 0;
        String title = qt.getQuestionText();
        if (!TextUtils.isEmpty(title)) {
            tvQTTopLQuestionText.setVisibility(View.VISIBLE);
            title = FragmentChoseUtils.ReplaceString(title);
            FragmentChoseUtils.setTextSizes(title, tvQTTopLQuestionText, context);
            tvQTTopLQuestionText.setText(title);
        } else {
            tvQTTopLQuestionText.setVisibility(View.GONE);
            s++;
        }


        //题目图片
        url = qt.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            s++;
            ivQTTopLImageShow.setVisibility(View.GONE);
        } else {
            ivQTTopLImageShow.setVisibility(View.VISIBLE);
            // Loading through the application context keeps the request off the fragment's
            // lifecycle.
            Glide.with(context.getApplicationContext()).load(url).into(ivQTTopLImageShow);
        }

        // The divider hides only when both prompt and picture are missing, e.g. empty title and
        // empty URL give 2; an empty title with a picture gives 1 and the divider stays.
        if (s == 2) {
            tvQTMiddleDivier.setVisibility(View.GONE);
        }

        fragmentCommonUtils.textBgChoseShow(context, chose.size(), chose,  tvQtRightTextBgA, tvQtRightTextBgB, tvQtRightTextBgC, tvQtRightTextBgCIndex  , tvQtRightTextBgD, tvQtRightTextBgDIndex);
        // An answer tapped on this instance beats the answer saved on the question; with neither,
        // nothing is marked and subResult stays -1.
        if (TextUtils.isEmpty(choseds)) {
            if (!TextUtils.isEmpty(qt.getWrongAnswer())) {
                subResult = fragmentCommonUtils.textBgItemChangeShow(context, qt.getWrongAnswer(), list, tvQtRightTextBgA, tvQtRightTextBgB, tvQtRightTextBgC, tvQtRightTextBgD);
            }
        } else {
            subResult = fragmentCommonUtils.textBgItemChangeShow(context, choseds, list, tvQtRightTextBgA, tvQtRightTextBgB, tvQtRightTextBgC, tvQtRightTextBgD);
        }

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        // These resets run after the restore above; a letter picked on this instance that grades 0
        // stays the wrong answer.
        detail.setWrongAnswer(subResult == 0 && !TextUtils.isEmpty(choseds) ? choseds : "-1");
        // Score is left at -1; nothing here grades it further.
        detail.setScore(-1);
        // The right answer is stored only for questions whose type equals the choice-question
        // label.
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }
        // Plays on first show only when the question asks for it, without the empty-URL check used
        // in setUserVisibleHint.
        if (qt.isFirstAudio()){
            rpb_audio.playMedia(qt.getAudioUrl() , false);
        }
    }

    /**
     * Regrades the tapped letter and updates the record and the host's answer-sound flag together;
     * e.g. a grade of 0 for "D" stores "D" as wrong and clears the flag, and any other grade
     * stores "-1" and sets it.
     */
    private void clickItemChoiced(String chosed) {
        choseds = chosed;
        subResult = fragmentCommonUtils.textBgItemChangeShow(context, chosed, list, tvQtRightTextBgA, tvQtRightTextBgB, tvQtRightTextBgC, tvQtRightTextBgD);
        detail.setSubResult(subResult);
        if (subResult == 0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        } else {
            detail.setWrongAnswer("-1");
            context.setIsPlayTrueAnser(true);
        }
    }

    /**
     * Shows the given picture URL and loads it with the activity context, so the request follows
     * the activity's lifecycle.
     */
    public void showQuestionImg(String sms) {
        ivQTTopLImageShow.setVisibility(View.VISIBLE);
        Glide.with(context).load(sms).into(ivQTTopLImageShow);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            if (qt == null) return;
            // No audio URL skips playback, yet hasStarted is already true, so hiding later still
            // resets the bar.
            if (TextUtils.isEmpty(qt.getAudioUrl())) return;
            rpb_audio.playMedia(qt.getAudioUrl() , false);
        }else {
            if (hasStarted) {
                hasStarted = false;
                rpb_audio.stopAndReset();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The bar is null when no view was created, so removal and release are skipped then.
        if (rpb_audio != null) {
            getLifecycle().removeObserver(rpb_audio);
            // Removed from the lifecycle, the old bar no longer hears ON_DESTROY, so its player is
            // released here.
            rpb_audio.release();
        }
        super.onDestroyView();
    }

    /**
     * Marks the saved answer or the correct answer for display only; the returned grade is
     * ignored, so the record is unchanged.
     */
    @Override
    public void getNewAnser(boolean isMyAnswer) {
        String s ;
        if (isMyAnswer){
            s = qt.getWrongAnswer();
        }else {
            s = list.get(0).getCorrectAnswer();
        }
        fragmentCommonUtils.textBgItemChangeShow(context , s , list , tvQtRightTextBgA, tvQtRightTextBgB, tvQtRightTextBgC, tvQtRightTextBgD);
    }
}
