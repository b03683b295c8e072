/*
 * Shows a single-choice question with four option text views A–D, an optional prompt and an image,
 * and records the chosen option in detail. initView fills the views and restores a pick made
 * earlier in this instance, or else the question's stored wrong answer. A tap runs the letter
 * through fragmentCommonUtils.textItemChangeShow, whose return value becomes the result, with 0
 * treated as wrong. The host must be a LessonControllerActivity, which shows the enlarged image
 * and is told whether to play the correct-answer feedback.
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

/**
 * 这个是单选题组件
 */
public class QTFourFragment extends BaseFragment {

    private Question qt;

    /**
     * Cast in onCreateView; hosting this fragment in another activity throws ClassCastException.
     */
    private LessonControllerActivity context;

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

    private int subResult = -1;
    /**
     * Letter last tapped, empty until a tap; being a field, it outlives a rebuilt view, so
     * initView can restore it.
     */
    private String choseds = "";

    /**
     * Image URL loaded by Glide and handed to showQuestionImg when the image is tapped.
     */
    private String url="";


    private List<apiQuestion> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtfour_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        ivQTTopSImageShow=view.findViewById(R.id.ivQTTopSImageShow);
        tvQTTopSQuestionText = view.findViewById(R.id.tvQTTopSQuestionText);
        tvQtTextA=view.findViewById(R.id.tvQtTextA);
        llQtTextA=view.findViewById(R.id.llQtTextA);
        tvQtTextB=view.findViewById(R.id.tvQtTextB);
        llQtTextB=view.findViewById(R.id.llQtTextB);
        tvQtTextC=view.findViewById(R.id.tvQtTextC);
        llQtTextC=view.findViewById(R.id.llQtTextC);
        tvQtTextD=view.findViewById(R.id.tvQtTextD);
        llQtTextD=view.findViewById(R.id.llQtTextD);

        // Passing this means BaseFragment must implement View.OnClickListener; the taps land in
        // onClick.
        ivQTTopSImageShow.setOnClickListener(this);
        tvQtTextA.setOnClickListener(this);
        tvQtTextB.setOnClickListener(this);
        tvQtTextC.setOnClickListener(this);
        tvQtTextD.setOnClickListener(this);

        ivQTTopSImageShow.setOnClickListener(this);
        initView();
        return view;
    }


    private void initView() {
        // With no question nothing is filled and detail is not created here.
        if (qt != null) {
            detail = new WorkQuestionDetail();

            list = qt.getApiChoiceQuestions();

            // Options come from the first choice question only.
            List<QuestionBankDetailOutList> detailList = list.get(0).getQuestionBankDetailOutList();
            String content = qt.getQuestionText();
            if (!TextUtils.isEmpty(content)) {
                tvQTTopSQuestionText.setVisibility(View.VISIBLE);
                content = FragmentChoseUtils.ReplaceString(content);
                FragmentChoseUtils.setTextSizes(content,tvQTTopSQuestionText,context);
                tvQTTopSQuestionText.setText(content);
            } else {
                tvQTTopSQuestionText.setVisibility(View.GONE);
            }

            url = qt.getImageUrl();
            Glide.with(context.getApplicationContext()).load(url).fitCenter().into(ivQTTopSImageShow);

            fragmentCommonUtils.textChoseShow(detailList.size(),detailList, tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD,llQtTextA,llQtTextB,llQtTextC,llQtTextD);
            // Restore order: a pick from this instance wins; otherwise the stored wrong answer is
            // shown; otherwise the result stays -1.
            if (TextUtils.isEmpty(choseds)) {
                if (!TextUtils.isEmpty(qt.getWrongAnswer())) {
                    subResult = fragmentCommonUtils.textItemChangeShow(context, qt.getWrongAnswer(), list,tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
                }
            } else {
                subResult = fragmentCommonUtils.textItemChangeShow(context, choseds, list,tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
            }
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // A wrong pick restored from choseds keeps its letter.
            detail.setWrongAnswer(!TextUtils.isEmpty(choseds) && subResult == 0 ? choseds : "-1");
            detail.setScore(-1);
            // Only a question typed 选择题 records a right answer, from its first choice question.
            if (detail.getQuestionType().equals("选择题")) {
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivQTTopSImageShow) {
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

    private void clickItemChoiced(String chose){
        // Remembers the pick so initView can restore it if the view is rebuilt.
        choseds = chose;
        subResult = fragmentCommonUtils.textItemChangeShow(context, chose, list,tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
        detail.setSubResult(subResult);
        // 0 means wrong: the letter is recorded and the activity is passed false for the
        // true-answer feedback.
        if (subResult==0){
            detail.setWrongAnswer(chose);
            context.setIsPlayTrueAnser(false);
        }else {
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
      // Redisplays either the stored wrong answer or the correct one; the return value is ignored,
      // so subResult and detail stay unchanged.
      String answer;
      if (isMyAnswe){
          answer = qt.getWrongAnswer();
      }else {
          answer = list.get(0).getCorrectAnswer();
      }
        fragmentCommonUtils.textItemChangeShow(context, answer, list,tvQtTextA, tvQtTextB, tvQtTextC, tvQtTextD);
    }


}
