/*
 * Shows a four-option question whose options are images, with an optional stem text and stem image
 * above them, and records the learner's pick in the inherited detail record. The Question arrives
 * serialized under "FragmentData" in onCreate. onCreateView binds the views and calls init, which
 * fills them, redraws any earlier pick (choseds first, otherwise the question's stored wrong
 * answer) and seeds detail with ungraded values. Option taps go through clickItemChoiced, which
 * recolors the options via fragmentCommonUtils.imgItemChangeShow and pushes the result into detail
 * and the host activity. getNewAnser only redraws the options and leaves detail untouched.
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
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.cyvalia.lesson.utils.fragmentCommonUtils;

import java.util.List;

/**

 * 题目 四选一 图片+文字

 */
public class QTOneFragment extends BaseFragment {
    private Question qt;
    private LessonControllerActivity context;
    /**
     * Stays -1 until a pick is graded; clickItemChoiced treats a result of 0 as a wrong pick.
     */
    private int subResult = -1;
    /**
     * Letter of the last tapped option, empty until a tap; fields outlive onCreateView, so init
     * can redraw this pick when the view is rebuilt.
     */
    private String choseds = "";
    private List<apiQuestion> list;
    /**
     * Kept so a tap on the stem image can pass the same url to showQuestionImg.
     */
    private String url;
    ImageView ivQTTopLImageShow;
    TextView tvQTTopLQuestionText;
    ImageView ivQtImageA;
    ImageView ivQtImageB;
    ImageView ivQtImageC;
    TextView ivQtImageCIndex;
    ImageView ivQtImageD;
    TextView ivQtImageDIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtone_fragment, container, false);
        // The host must be a LessonControllerActivity, otherwise this cast throws
        // ClassCastException.
        context = (LessonControllerActivity) getActivity();
        ivQTTopLImageShow = view.findViewById(R.id.ivQTTopLImageShow);
        tvQTTopLQuestionText = view.findViewById(R.id.tvQTTopLQuestionText);
        ivQtImageA = view.findViewById(R.id.ivQtImageA);
        ivQtImageB = view.findViewById(R.id.ivQtImageB);
        ivQtImageC = view.findViewById(R.id.ivQtImageC);
        ivQtImageCIndex = view.findViewById(R.id.ivQtImageCIndex);
        ivQtImageD = view.findViewById(R.id.ivQtImageD);
        ivQtImageDIndex = view.findViewById(R.id.ivQtImageDIndex);
        init();
        return view;
    }

    // 初始化数据
    private void init() {
        if (qt != null) {
            detail = new WorkQuestionDetail();
            list = qt.getApiChoiceQuestions();
            // Only the first apiQuestion supplies the options and the correct answer, so the list
            // must hold at least one entry.
            apiQuestion question = list.get(0);
            //加载图片列表
            List<QuestionBankDetailOutList> questionBankDetailOutList = question.getQuestionBankDetailOutList();
            //试题显示
            String questionText = qt.getQuestionText();
            if (!TextUtils.isEmpty(questionText)) {
                tvQTTopLQuestionText.setVisibility(View.VISIBLE);
                questionText = FragmentChoseUtils.ReplaceString(questionText);
                FragmentChoseUtils.setTextSizes(questionText, tvQTTopLQuestionText, context);
                tvQTTopLQuestionText.setText(questionText);
            } else {
                tvQTTopLQuestionText.setVisibility(View.GONE);
            }
            url = qt.getImageUrl();
            // Example: an empty url with the text "Pick the cat" hides the image, but an empty url
            // with empty text keeps the image view visible and still calls Glide.
            if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(questionText)) {
                ivQTTopLImageShow.setVisibility(View.GONE);
            } else {
                if (ivQTTopLImageShow.getVisibility() == View.GONE) {
                    ivQTTopLImageShow.setVisibility(View.VISIBLE);
                }
                // Loading with the application context ties the request to the application rather
                // than to the activity's lifecycle.
                Glide.with(context.getApplicationContext()).load(url).fitCenter().into(ivQTTopLImageShow);
            }

            fragmentCommonUtils.imgChoseShow(context, questionBankDetailOutList.size(), questionBankDetailOutList, ivQtImageA, ivQtImageB, ivQtImageC, ivQtImageCIndex, ivQtImageD, ivQtImageDIndex);
            //选项变色状态
            if (TextUtils.isEmpty(choseds)) {
                //判断是否为第一次进入
                if (!TextUtils.isEmpty(qt.getWrongAnswer())) {
                    subResult = fragmentCommonUtils.imgItemChangeShow( context, qt.getWrongAnswer(), list, ivQtImageA, ivQtImageB, ivQtImageC, ivQtImageD);
                }
            } else {
                subResult = fragmentCommonUtils.imgItemChangeShow(context, choseds, list, ivQtImageA, ivQtImageB, ivQtImageC, ivQtImageD);
            }
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // These are the ungraded defaults. The wrong answer is set when a click grades 0, or
            // here when a restored pick grades 0.
            detail.setWrongAnswer(subResult == 0 && !TextUtils.isEmpty(choseds) ? choseds : "-1");
            detail.setScore(-1);
            // Only questions typed 选择题 get a right answer recorded; other types leave it unset.
            if (detail.getQuestionType().equals("选择题")) {
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
            }
        }
        ivQTTopLImageShow.setOnClickListener(this);
        ivQtImageA.setOnClickListener(this);
        ivQtImageB.setOnClickListener(this);
        ivQtImageC.setOnClickListener(this);
        ivQtImageD.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ivQTTopLImageShow) {
            context.showQuestionImg(url);
        } else if (i == R.id.ivQtImageA) {
            clickItemChoiced("A");
        } else if (i == R.id.ivQtImageB) {
            clickItemChoiced("B");
        } else if (i == R.id.ivQtImageC) {
            clickItemChoiced("C");
        } else if (i == R.id.ivQtImageD) {
            clickItemChoiced("D");
        }

    }
    /**
     * Example: tapping "B" stores "B" in choseds, regrades it and, if the result is 0, records "B"
     * as the wrong answer and passes false to setIsPlayTrueAnser; any other result passes true.
     */
    private void clickItemChoiced(String chosed) {
        choseds = chosed;
        subResult = fragmentCommonUtils.imgItemChangeShow(context, chosed, list, ivQtImageA, ivQtImageB, ivQtImageC, ivQtImageD);
        detail.setSubResult(subResult);
        if (subResult == 0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        } else {
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //获取答案
    @Override
    public void getNewAnser(boolean isMyAnswe) {
        String chose;
        if(isMyAnswe){
            chose = qt.getWrongAnswer();
        }else {
            chose = list.get(0).getCorrectAnswer();
        }
        fragmentCommonUtils.imgItemChangeShow(context, chose, list, ivQtImageA, ivQtImageB, ivQtImageC, ivQtImageD);
    }
}
