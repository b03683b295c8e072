/*
 * Shows one question made of a top image and optional text, with up to four image options A to D,
 * and records the learner's pick in the inherited detail record. onCreate reads the Question from
 * the arguments, and onCreateView binds the views and calls init. init fills the views, restores
 * any earlier answer through fragmentCommonUtils and fills detail. Tapping an option recolours the
 * options and tells the host activity whether the pick was right. Tapping the top image asks the
 * activity to show it, using the URL saved by init. getNewAnser redraws the options for the stored
 * or the correct answer without touching detail.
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

public class QTThreeFragment extends BaseFragment{

    private LessonControllerActivity context;
    ImageView ivQTTopSImageShow;
    ImageView ivQtImageA;
    ImageView ivQtImageB;
    ImageView ivQtImageC;
    /**
     * Only options C and D have index labels, and both are passed to imgChoseShow with their
     * images.
     */
    TextView ivQtImageCIndex;
    ImageView ivQtImageD;
    TextView ivQtImageDIndex;
    TextView tvQTTopSQuestionText;

    /**
     * Stays -1 until an answer is evaluated; 0 is handled as a wrong answer.
     */
    private int subResult = -1;

    private List<apiQuestion> list;
    private Question qt;

    /**
     * The letter last tapped in this instance; while empty, init falls back to the stored wrong
     * answer.
     */
    private String choseds = "";
    /**
     * Holds the top image URL so that onClick can open it without reading qt.
     */
    private String url = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }
    public QTThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtthree_fragment, container, false);
        // The host must be LessonControllerActivity, or this cast throws ClassCastException.
        context = (LessonControllerActivity) getActivity();
        ivQTTopSImageShow = (ImageView) view.findViewById(R.id.ivQTTopSImageShow);
        tvQTTopSQuestionText = (TextView) view.findViewById(R.id.tvQTTopSQuestionText);
        ivQtImageA = (ImageView) view.findViewById(R.id.ivQtImageA);
        ivQtImageB = (ImageView) view.findViewById(R.id.ivQtImageB);
        ivQtImageC = (ImageView) view.findViewById(R.id.ivQtImageC);
        ivQtImageCIndex = (TextView) view.findViewById(R.id.ivQtImageCIndex);
        ivQtImageD = (ImageView) view.findViewById(R.id.ivQtImageD);
        ivQtImageDIndex = (TextView) view.findViewById(R.id.ivQtImageDIndex);
        ivQTTopSImageShow.setOnClickListener(this);
        ivQtImageA.setOnClickListener(this);
        ivQtImageB.setOnClickListener(this);
        ivQtImageC.setOnClickListener(this);
        ivQtImageD.setOnClickListener(this);
        init();
        return view;
    }

    private void init() {
        // When qt is null, setup is skipped without any message, the views keep their layout
        // defaults and detail is not created here.
        if(qt != null) {
            detail = new WorkQuestionDetail();
            // Only the first entry supplies the options and the correct answer.
            list = qt.getApiChoiceQuestions();
            //获取到数据以后动态显示ABCD选是和下方的文本
            List<QuestionBankDetailOutList> list = this.list.get(0).getQuestionBankDetailOutList();
            //获取文本内容
            String questionText = qt.getQuestionText();
            if(!TextUtils.isEmpty(questionText)) {
                tvQTTopSQuestionText.setVisibility(View.VISIBLE);
                questionText = FragmentChoseUtils.ReplaceString(questionText);
                //根据文本长度动态设置文本大小
                FragmentChoseUtils.setTextSizes(questionText,tvQTTopSQuestionText,context);
                tvQTTopSQuestionText.setText(questionText);
            }else {
                tvQTTopSQuestionText.setVisibility(View.GONE);
            }
            url = qt.getImageUrl();
            //加载图片信息
            Glide.with(context.getApplicationContext()).load(qt.getImageUrl()).fitCenter().into(ivQTTopSImageShow);
            // The number of options drawn follows the size of the inner option list.
            fragmentCommonUtils.imgChoseShow(context,list.size(),list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageCIndex,ivQtImageD,ivQtImageDIndex);

            // A pick made in this instance wins over the stored answer; if both are empty,
            // subResult stays -1.
            if(TextUtils.isEmpty(choseds)) {
                //如果第一次进入页面显示为空，根据之前提交的答案信息确定当前界面的选项颜色
                if(!TextUtils.isEmpty(qt.getWrongAnswer()))
                    subResult = fragmentCommonUtils.imgItemChangeShow(context,qt.getWrongAnswer(),this.list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
            }else {
                subResult = fragmentCommonUtils.imgItemChangeShow(context,choseds,this.list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
            }
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // A wrong answer keeps the letter shown: the pick, else the stored one.
            detail.setWrongAnswer(subResult == 0 ? (TextUtils.isEmpty(choseds) ? qt.getWrongAnswer() : choseds) : "-1");
            detail.setScore(-1);
            // The right answer is recorded only when the type string equals "选择题" exactly.
            if(detail.getQuestionType().equals("选择题"))
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ivQTTopSImageShow){
            context.showQuestionImg(url);
        }else if(view.getId() == R.id.ivQtImageA){
            clickItemChoiced("A");
        }else if(view.getId() == R.id.ivQtImageB){
            clickItemChoiced("B");
        }else if(view.getId() == R.id.ivQtImageC){
            clickItemChoiced("C");
        }else if(view.getId() == R.id.ivQtImageD){
            clickItemChoiced("D");
        }
    }

    /**
     * Stores the letter, recolours the options and updates detail; wrongAnswer changes only when
     * the result is 0, and the activity gets false for a wrong pick, true otherwise.
     */
    private void clickItemChoiced(String chosed){
        choseds = chosed;
        subResult = fragmentCommonUtils.imgItemChangeShow(context,chosed,list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
        detail.setSubResult(subResult);
        if(subResult == 0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        }else {
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswer) {
        // true shows the stored wrong answer and false shows the correct one; the returned result
        // is ignored, so detail stays as it was.
        String rightAnswer = isMyAnswer ? qt.getWrongAnswer() : list.get(0).getCorrectAnswer();
        fragmentCommonUtils.imgItemChangeShow(context,rightAnswer,list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
    }
}
