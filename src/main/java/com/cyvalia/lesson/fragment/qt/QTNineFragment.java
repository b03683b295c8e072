/*
 * Shows one picture-choice question: a prompt image, optional prompt text, four answer images
 * lettered A to D and an audio control. The Question arrives serialized in the arguments under
 * "FragmentData". onCreateView binds the views, and initView fills them, restores any earlier
 * selection and seeds the answer record detail. Each tap on an answer image goes through
 * clickItemChoiced, which redraws the options, updates detail and tells the host activity whether
 * the answer was right. Audio follows visibility through setUserVisibleHint, and getNewAnser
 * redraws the options to highlight either the stored wrong answer or the correct one.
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

public class QTNineFragment extends BaseFragment {

   private Question qt;
   private List<apiQuestion> list;
   /**
    * Stays -1 until imgItemChangeShow has judged an answer, then holds its result; this class
    * treats 0 as wrong throughout.
    */
   private int subResult=-1;
   /**
    * Holds the last tapped letter and is empty until the first tap; it outlives view recreation,
    * so initView redraws that choice instead of the stored wrong answer.
    */
   private String choseds="";
    private String url="";
    private LessonControllerActivity context;
    /**
     * Set when the page becomes visible, so hiding the page stops audio only after it was shown,
     * and only once.
     */
    private boolean hasStarted= false;
    ImageView ivQTTopLImageShow;
    TextView tvQTTopLQuestionText;
    ImageView ivQtImageA;
    ImageView ivQtImageB;
    ImageView ivQtImageC;
    TextView ivQtImageCIndex;
    ImageView ivQtImageD;
    TextView ivQtImageDIndex;
   NewRoundProgressBar rpb_audio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments qt stays null, and initView then leaves every view unfilled.
            qt = (Question)getArguments().getSerializable("FragmentData");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.qtnine_fragment, container, false);
        // The host must be LessonControllerActivity; any other activity makes this cast throw
        // ClassCastException.
        context = (LessonControllerActivity) getActivity();
        ivQTTopLImageShow = (ImageView) root.findViewById(R.id.ivQTTopLImageShow);
        tvQTTopLQuestionText = (TextView) root.findViewById(R.id.tvQTTopLQuestionText);
        ivQtImageA = (ImageView) root.findViewById(R.id.ivQtImageA);
        ivQtImageB= (ImageView) root.findViewById(R.id.ivQtImageB);
        ivQtImageC= (ImageView) root.findViewById(R.id.ivQtImageC);
        ivQtImageCIndex = (TextView) root.findViewById(R.id.ivQtImageCIndex);
        ivQtImageD= (ImageView) root.findViewById(R.id.ivQtImageD);
        ivQtImageDIndex= (TextView) root.findViewById(R.id.ivQtImageDIndex);
       rpb_audio = (NewRoundProgressBar) root.findViewById(R.id.rpb_audio);

        // All five images route to onClick below, so this fragment itself serves as their click
        // listener.
        ivQTTopLImageShow.setOnClickListener(this);
        ivQtImageA.setOnClickListener(this);
          ivQtImageB.setOnClickListener(this);
        ivQtImageC.setOnClickListener(this);
        ivQtImageD.setOnClickListener(this);
        initView();
        // Lets the audio bar follow this view's lifecycle.
        getViewLifecycleOwner().getLifecycle().addObserver(rpb_audio);
        return root;
    }

    private void initView(){
        if(qt!=null){
            detail = new WorkQuestionDetail();
            list = qt.getApiChoiceQuestions();
            // Only the first choice block is read, here and in getNewAnser, so the list must hold
            // at least one entry.
            List<QuestionBankDetailOutList> lists = list.get(0).getQuestionBankDetailOutList();
            String text = qt.getQuestionText();
            if(!TextUtils.isEmpty(text)){
                tvQTTopLQuestionText.setVisibility(View.VISIBLE);
                   text = FragmentChoseUtils.ReplaceString(text);
                FragmentChoseUtils.setTextSizes(text,tvQTTopLQuestionText,context);
	            tvQTTopLQuestionText.setText(text);
            }else{
                tvQTTopLQuestionText.setVisibility(View.GONE);
            }
            url = qt.getImageUrl();
            Glide.with(context.getApplicationContext())
                    .load(url)
                    .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                    .error(com.cyvalia.common.R.drawable.ic_default_img)
                    .into(ivQTTopLImageShow);
        //图片加载
            fragmentCommonUtils.imgChoseShow(context,lists.size(),lists,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageCIndex,ivQtImageD,ivQtImageDIndex);
            // Precedence: a tap made in this fragment instance wins, otherwise the question's
            // stored wrong answer is redrawn; with neither, subResult stays -1.
            if(TextUtils.isEmpty(choseds)){
                if(!TextUtils.isEmpty(qt.getWrongAnswer())){
                    subResult = fragmentCommonUtils.imgItemChangeShow(context,qt.getWrongAnswer(),list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
                }
            }else{
                subResult = fragmentCommonUtils.imgItemChangeShow(context,choseds,list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
            }

            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // Kept only until a tap is judged wrong (subResult 0); the tapped letter is stored
            // instead.
            detail.setWrongAnswer(subResult==0 && !TextUtils.isEmpty(choseds) ? choseds : "c错误标志");
            detail.setScore(-1);
            // The right answer is copied only for this one type string, and other types leave it
            // unset; calling equals on getQuestionType needs a non-null type.
            if(detail.getQuestionType().equals("选择题")){
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
            }
		   
	        // Playback starts as soon as the view is built, separately from the visibility
	        // callback below, which may start the same URL again.
	        if(qt.isFirstAudio()){
            	rpb_audio.playMedia(qt.getAudioUrl(),false);
	        }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----","setUserVisibleHint "+isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted =true;
            // Visibility can arrive with no question or no audio URL; both cases return before
            // touching the player, but hasStarted is already true, so a later hide still calls
            // stopAndReset.
            if(qt == null)
                return;
            if (TextUtils.isEmpty(qt.getAudioUrl()))
                return;
            rpb_audio.playMedia(qt.getAudioUrl(),false);
        }else {
            if (hasStarted){
                hasStarted = false;
                rpb_audio.stopAndReset();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivQTTopLImageShow) {
            context.showQuestionImg(url);
        } else if (id == R.id.ivQtImageA) {
            this.clickItemChoiced("A");
        } else if (id == R.id.ivQtImageB) {
            this.clickItemChoiced("B");
        } else if (id == R.id.ivQtImageC) {
            this.clickItemChoiced("C");
        } else if (id == R.id.ivQtImageD) {
            this.clickItemChoiced("D");
        }
    }
    private void clickItemChoiced(String chosed){
        // The letter is kept before judging, so a later initView restores this tap.
        choseds = chosed;
        subResult= fragmentCommonUtils.imgItemChangeShow(context,chosed,list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
        detail.setSubResult(subResult);
        // Only a wrong result overwrites the stored wrong answer; a later right tap changes
        // subResult but leaves the earlier wrong letter in detail.
        if(subResult==0){
           detail.setWrongAnswer(chosed);
           context.setIsPlayTrueAnser(false);
        }else{
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void getNewAnser(boolean isWrong) {
        String mrigthAnser;
        if(isWrong){
            mrigthAnser = qt.getWrongAnswer();
        }else{
            mrigthAnser = list.get(0).getCorrectAnswer();
        }
        // The result is dropped, so this call only redraws the options and leaves subResult and
        // detail as they were.
        fragmentCommonUtils.imgItemChangeShow(context,mrigthAnser,list,ivQtImageA,ivQtImageB,ivQtImageC,ivQtImageD);
    }
}
