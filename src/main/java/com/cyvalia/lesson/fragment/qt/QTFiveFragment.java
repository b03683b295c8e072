/*
 * Shows one question whose four answer options are pictures, grades the option the learner taps,
 * and records the result in the detail record. The Question arrives as a serializable argument in
 * onCreate. onCreateView binds the views and runs initView, which draws the title and images,
 * marks any earlier answer, fills the detail record and may start the audio. Taps reach
 * clickItemChoiced through onClick, which keeps the letter in choseds so a rebuilt view marks it
 * again. The audio bar follows the fragment lifecycle, plays or stops as the page is shown or
 * hidden, and is released with the view.
 */
package com.cyvalia.lesson.fragment.qt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class QTFiveFragment extends BaseFragment {

    /**
     * Host activity, cast in onCreateView, so this fragment only works inside a
     * LessonControllerActivity.
     */
    private LessonControllerActivity context;


    TextView tvQtTopRQuestionTitle;
    ImageView ivQtRightImgA;
    ImageView ivQtRightImgB;
    ImageView ivQtRightImgC;
    TextView ivQtRightImgCIndex;
    ImageView ivQtRightImgD;
    TextView ivQtRightImgDIndex;

    private List<apiQuestion> list;
    private Question qt;
    /**
     * Grade returned by imgItemChangeShow for the marked answer: -1 until an answer is drawn, and
     * 0 is treated as wrong.
     */
    private int subResult = -1;
    /**
     * Letter last tapped on this instance, empty until a tap; it outlives the view, so initView
     * prefers it over the stored wrong answer.
     */
    private String choseds = "";

    NewRoundProgressBar rpb_audio;

    /**
     * Set by the first visible hint, so only a later hidden hint stops the audio, not a hidden
     * hint sent before the page was ever shown.
     */
    private boolean hasStarted = false;
    public QTFiveFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments qt stays null and initView returns before drawing anything.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.qtfive_fragment, container, false);
        // Assigned before initView, which passes it to every helper.
        context =  (LessonControllerActivity) getActivity();
        tvQtTopRQuestionTitle = (TextView)view.findViewById(R.id.tvQtTopRQuestionTitle);
        ivQtRightImgA = (ImageView)view.findViewById(R.id.ivQtRightImgA);
        ivQtRightImgB = (ImageView)view.findViewById(R.id.ivQtRightImgB);
        ivQtRightImgC = (ImageView)view.findViewById(R.id.ivQtRightImgC);
        ivQtRightImgCIndex = (TextView)view.findViewById(R.id.ivQtRightImgCIndex);

        ivQtRightImgD = (ImageView)view.findViewById(R.id.ivQtRightImgD);
        ivQtRightImgDIndex = (TextView)view.findViewById(R.id.ivQtRightImgDIndex);
        rpb_audio = (NewRoundProgressBar)view.findViewById(R.id.rpb_audio);
        // The fragment handles all four taps itself and tells them apart by view id in onClick.
        ivQtRightImgA.setOnClickListener(this);
        ivQtRightImgB.setOnClickListener(this);
        ivQtRightImgC.setOnClickListener(this);
        ivQtRightImgD.setOnClickListener(this);

        initView();
        // Registered after initView so the bar gets the fragment's lifecycle events; onDestroyView
        // removes it again.
        getLifecycle().addObserver(rpb_audio);
        return view;
    }

    @Override
    public void onClick(View v) {
        int i =  v.getId();
        if(i == R.id.ivQtRightImgA) {//切换选中Icon
            clickItemChoiced("A");
        } else if (i == R.id.ivQtRightImgB) {//切换选中Icon
            clickItemChoiced("B");
        } else if (i == R.id.ivQtRightImgC) {//切换选中Icon
            clickItemChoiced("C");
        } else if (i == R.id.ivQtRightImgD) {//切换选中Icon
            clickItemChoiced("D");
        }
    }

    private void initView(){
        if (qt == null){
            return;
        }
        detail = new WorkQuestionDetail();
        list = qt.getApiChoiceQuestions();
        // Options come from the first choice question only, so the list must hold at least one
        // entry.
        List<QuestionBankDetailOutList> chose = list.get(0).getQuestionBankDetailOutList();
        //题目标题 : 标题， 主题
        String title =  qt.getQuestionText();
        if (!TextUtils.isEmpty(title)){
            tvQtTopRQuestionTitle.setVisibility(View.VISIBLE);
            title = FragmentChoseUtils.ReplaceString(title);
            FragmentChoseUtils.setTextSizes(title, tvQtTopRQuestionTitle , context);
            tvQtTopRQuestionTitle.setText(title);
        }else {
            tvQtTopRQuestionTitle.setVisibility(View.GONE);
        }
        fragmentCommonUtils.imgChoseShow( context , chose.size() , chose ,  ivQtRightImgA, ivQtRightImgB, ivQtRightImgC, ivQtRightImgCIndex  , ivQtRightImgD, ivQtRightImgDIndex);
        // A tap made before the view was rebuilt wins over the answer saved on the question, e.g.
        // choseds "C" marks C even if getWrongAnswer is "A"; with neither, nothing is marked and
        // subResult stays -1.
        if (TextUtils.isEmpty(choseds)){
            if (!TextUtils.isEmpty(qt.getWrongAnswer())){
                subResult = fragmentCommonUtils.imgItemChangeShow(context , qt.getWrongAnswer() , list , ivQtRightImgA, ivQtRightImgB, ivQtRightImgC, ivQtRightImgD);
            }
        }else {
            subResult = fragmentCommonUtils.imgItemChangeShow(context , choseds , list , ivQtRightImgA, ivQtRightImgB, ivQtRightImgC, ivQtRightImgD);
        }

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        // These resets run after the restore above; a letter picked on this instance that grades 0
        // stays the wrong answer.
        detail.setWrongAnswer(subResult == 0 && !TextUtils.isEmpty(choseds) ? choseds : "-1");
        // Score stays -1; no code in this class changes it.
        detail.setScore(-1);
        // The right answer is copied only when the type equals the choice-question label, and it
        // comes from the same first entry as the options.
        if(detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }
        // Plays on first show only when the question asks for it; the URL is not checked for
        // emptiness here, unlike in setUserVisibleHint.
        if (qt.isFirstAudio()){
            rpb_audio.playMedia(qt.getAudioUrl() , false);
        }
    }

    /**
     * Marks the tapped letter, regrades it and updates the detail record and the host's
     * answer-sound flag in one step, so all three always agree.
     */
    private void  clickItemChoiced(String chosed){
        choseds = chosed;
        subResult = fragmentCommonUtils.imgItemChangeShow(context , chosed , list , ivQtRightImgA, ivQtRightImgB, ivQtRightImgC, ivQtRightImgD);
        detail.setSubResult(subResult);
        // Grade 0 stores the tapped letter as the wrong answer and clears the flag, e.g. tapping
        // "B" on a question whose answer is "A"; any other grade stores "-1" and sets it.
        if(subResult == 0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        }else {
            detail.setWrongAnswer("-1");
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtil.e("TAG----" , "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            LogUtil.e("TAG----" , "开始界面");
            if (qt == null) return;
            // No audio URL means nothing is played, but hasStarted is still set, so a later hide
            // still calls stopAndReset.
            if (TextUtils.isEmpty(qt.getAudioUrl())) return;
            rpb_audio.playMedia(qt.getAudioUrl() , false);
        }else {
            if (hasStarted) {
                hasStarted = false;
                LogUtil.e("TAG----" , "结束界面");
                rpb_audio.stopAndReset();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLifecycle().removeObserver(rpb_audio);
        // Removed from the lifecycle, the old bar no longer hears ON_DESTROY, so its player is
        // released here.
        rpb_audio.release();
        LogUtil.e("FiveFragLess" , "onDestroyView");
    }

    /**
     * Shows the learner's saved answer or the correct one; the grade returned is dropped, so
     * subResult and the detail record keep their values.
     */
    @Override
    public void getNewAnser(boolean isMyAnswer) {
        String s ;
        if (isMyAnswer){
            s = qt.getWrongAnswer();
        }else {
            s = list.get(0).getCorrectAnswer();
        }
        fragmentCommonUtils.imgItemChangeShow(context , s, list, ivQtRightImgA, ivQtRightImgB, ivQtRightImgC, ivQtRightImgD);
    }
}
