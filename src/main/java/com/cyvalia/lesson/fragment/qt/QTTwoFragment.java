/*
 * Shows one multiple-choice question, with text, an optional image and up to four options A–D, and
 * records the learner's pick in the shared detail object that the host activity works with. The
 * question arrives serialized in the arguments during onCreate. onCreateView binds the views and
 * then calls initView, which fills the screen and seeds detail. Each option tap goes through
 * clickItemChoiced, which re-marks the options and tells the host whether the answer was right.
 * getNewAnser lets the host redraw either the stored answer or the correct one.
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
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.cyvalia.lesson.utils.fragmentCommonUtils;

import java.util.List;

public class QTTwoFragment extends BaseFragment {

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

    private LessonControllerActivity context;

    private Question qt;

    private List<apiQuestion> list;
    /**
     * -1 until an answer has been judged; fragmentCommonUtils returns 0 for a wrong pick.
     */
    private int subResult = -1;
    /**
     * Kept on the fragment instance, so initView can restore the pick when the view is rebuilt
     * while the fragment lives on.
     */
    private String choseds = "";//记录选择的结果
    private String url = "";//题目图片地址

    public QTTwoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments hold no question, qt stays null and initView leaves every view and
            // detail untouched.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qttwo_fragment, container, false);
        // The host must be LessonControllerActivity, or this cast throws ClassCastException; later
        // calls rely on its showQuestionImg and setIsPlayTrueAnser.
        context = (LessonControllerActivity) getActivity();
        ivQTTopLImageShow = view.findViewById(R.id.ivQTTopLImageShow);
        tvQTTopLQuestionText = view.findViewById(R.id.tvQTTopLQuestionText);


        tvQtTextA = view.findViewById(R.id.tvQtTextA);
        llQtTextA = view.findViewById(R.id.llQtTextA);
        tvQtTextB = view.findViewById(R.id.tvQtTextB);
        llQtTextB = view.findViewById(R.id.llQtTextB);
        tvQtTextC = view.findViewById(R.id.tvQtTextC);
        llQtTextC = view.findViewById(R.id.llQtTextC);
        tvQtTextD = view.findViewById(R.id.tvQtTextD);
        llQtTextD = view.findViewById(R.id.llQtTextD);


        ivQTTopLImageShow.setOnClickListener(this);
        tvQtTextA.setOnClickListener(this);
        tvQtTextB.setOnClickListener(this);
        tvQtTextC.setOnClickListener(this);
        tvQtTextD.setOnClickListener(this);

        // Must run after every findViewById above, since initView writes into all of these views.
        initView();
        return view;
    }

    private void initView() {

        if (qt != null) {
            detail = new WorkQuestionDetail();
            list = qt.getApiChoiceQuestions();
            // The options come only from the first choice-question entry, and its correct answer
            // is used later too.
            List<QuestionBankDetailOutList> questionBankDetailOutList = list.get(0).getQuestionBankDetailOutList();

            String questionText = qt.getQuestionText();
            if (!TextUtils.isEmpty(questionText)) {
                tvQTTopLQuestionText.setVisibility(View.VISIBLE);
                String string = FragmentChoseUtils.ReplaceString(questionText);
                FragmentChoseUtils.setTextSizes(string,tvQTTopLQuestionText,context);
                tvQTTopLQuestionText.setText(string);
            } else {
                tvQTTopLQuestionText.setVisibility(View.GONE);
            }
            url = qt.getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ivQTTopLImageShow.setVisibility(View.VISIBLE);
                // Loading through the application context ties the request to the app rather than
                // to this fragment; the same default image serves as both placeholder and error
                // image.
                Glide.with(context.getApplicationContext())
                        .load(qt.getImageUrl())
                        .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                        .error(com.cyvalia.common.R.drawable.ic_default_img)
                        .fitCenter()
                        .into(ivQTTopLImageShow);

            }else {
                ivQTTopLImageShow.setVisibility(View.GONE);
            }

            // The option count is passed with the list so the A–D rows can be laid out for fewer
            // than four options.
            fragmentCommonUtils.textChoseShow(questionBankDetailOutList.size(), questionBankDetailOutList,
                    tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD, llQtTextA, llQtTextB, llQtTextC, llQtTextD);
            // The learner's own pick takes priority; a wrong answer from the question data is
            // shown only if nothing has been picked yet.
            if (TextUtils.isEmpty(choseds)) {//尚未选择
                if (!TextUtils.isEmpty(qt.getWrongAnswer())) {//如果错误值不为空,显示错误结果
                    subResult = fragmentCommonUtils.textItemChangeShow(context, qt.getWrongAnswer(), list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
                }
            } else {//已选择,显示所选答案
                subResult = fragmentCommonUtils.textItemChangeShow(context, choseds, list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
            }
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // Both stay -1 unless clickItemChoiced later records a wrong pick, or a wrong pick is
            // restored from choseds; the score is never changed in this class.
            detail.setWrongAnswer(subResult == 0 && !TextUtils.isEmpty(choseds) ? choseds : "-1");
            detail.setScore(-1);
            // The right answer is copied only when the type equals the choice-question label, and
            // this throws if the type is null.
            if (detail.getQuestionType().equals("选择题")) {
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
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
     * A later tap replaces choseds. For example, picking B when the answer is C gives subResult 0,
     * so detail records "B" as the wrong answer. A wrong answer already recorded is not cleared if
     * a right option is tapped afterwards.
     */
    private void clickItemChoiced(String chosed) {
        choseds = chosed;
        subResult = fragmentCommonUtils.textItemChangeShow(context, chosed, list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
        detail.setSubResult(subResult);
        if (subResult==0){
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        }else {
            context.setIsPlayTrueAnser(true);
        }
    }



    @Override
    public void getNewAnser(boolean isMyAnswe) {
        String correctAnswer;
        if (isMyAnswe) {
            correctAnswer=qt.getWrongAnswer();
        }else {
            correctAnswer = list.get(0).getCorrectAnswer();
        }
        fragmentCommonUtils.textItemChangeShow(context, correctAnswer, list, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
    }
}
