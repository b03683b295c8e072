/*
 * Shows one fill-in-the-blank question, which arrives as a serialized Question under the
 * "FragmentData" argument. onCreate reads the question, and onCreateView binds the views and calls
 * initView. initView shows the optional image, audio block and word bank, then finds each
 * ten-underscore blank in the processed stem. It hands the text, the blank ranges and the
 * comma-split correct answers to the FillBlankView. The view reports back through result(), which
 * writes into the detail record that initView builds. Audio follows pager visibility:
 * setUserVisibleHint plays it when the page is shown and stops it when the page is hidden.
 */
package com.cyvalia.lesson.fragment.qt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lep.FillBlankQ;
import com.cyvalia.api.entity.lesson.AnswerRange;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.tool.fillblank.FillBlankView;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QTTwelveFragment extends BaseFragment implements FillBlankView.FillblananswerInter {

    TextView tvQTFBMainTextshow;
    ImageView ivQTFillBlankImageShow;
    FillBlankView fbvContent;


    private Question qt;
    /**
     * Starting result, copied into detail by initView; result() later overwrites it with the value
     * the blank view reports.
     */
    private int subResult = -1;
    private LessonControllerActivity context;
    /**
     * Stays null when there is no completion data or its answer string is empty, and is then
     * passed to the blank view as null.
     */
    private List<String> strsRight;
    /**
     * Set in initView and read later by the image click listener, so a tap opens whichever image
     * the question supplied.
     */
    private String url = "";

    NewRoundProgressBar rpb_audio;

    RelativeLayout rl_audio;

    /**
     * Only becomes true after a visible call, so the first hidden call that a pager may send never
     * calls stopAndReset.
     */
    private boolean hasStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qttwelve_fragment, container, false);
        // Casts the host without a check, so this fragment only works inside
        // LessonControllerActivity.
        context = (LessonControllerActivity) getActivity();
        tvQTFBMainTextshow =  view.findViewById(R.id.tvQTFBMainTextshow);
        ivQTFillBlankImageShow = view.findViewById(R.id.ivQTFillBlankImageShow);
        fbvContent = view.findViewById(R.id.fbv_content);
        rpb_audio = view.findViewById(R.id.rpb_audio);
        rl_audio = view.findViewById(R.id.rl_audio);
        setListener();
        initView();
        // Attaches the progress bar to the view lifecycle rather than the fragment lifecycle, so
        // its events follow the inflated view.
        getViewLifecycleOwner().getLifecycle().addObserver(rpb_audio);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments qt stays null and initView leaves every view in its layout
            // default.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    private void setListener() {
        ivQTFillBlankImageShow.setOnClickListener(view ->
                context.showQuestionImg(url));
    }

    private void initView() {
        if(qt!=null){
            detail = new WorkQuestionDetail();
            String questionStem =  qt.getQuestionText(); //底部设置提问的文字

            url = qt.getImageUrl();
            if(!TextUtils.isEmpty(url)){
                ivQTFillBlankImageShow.setVisibility(View.VISIBLE);
                Glide.with(context.getApplicationContext())
                        .load(qt.getImageUrl())
                        .fitCenter()
                        .into(ivQTFillBlankImageShow);
            }else {
                ivQTFillBlankImageShow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(qt.getAudioUrl())) {
                rl_audio.setVisibility(View.VISIBLE);
            }else {
                rl_audio.setVisibility(View.GONE);
            }
            FillBlankQ fillBlankQ = qt.getCompletionVo();
            if (fillBlankQ != null) {
                if (!TextUtils.isEmpty(fillBlankQ.getAlternamteWord())) {
                    tvQTFBMainTextshow.setVisibility(View.VISIBLE);
                    tvQTFBMainTextshow.setText(fillBlankQ.getAlternamteWord());//填词类题目中的词汇
                } else {
                    tvQTFBMainTextshow.setVisibility(View.GONE);
                }
                String correctAnswerStr = fillBlankQ.getCorrectAnswer();//用于比较的字符串  答案-1
                if (!TextUtils.isEmpty(correctAnswerStr)) {
                    // Splits with no trimming, so "cat,dog" gives ["cat","dog"] but "cat, dog"
                    // keeps the leading space in " dog".
                    String[] correctAnswerStrs = correctAnswerStr.split(",");
                    strsRight = Arrays.asList(correctAnswerStrs);
                }
            }

            List<AnswerRange> ranges = new ArrayList<>();
            String result = FragmentChoseUtils.ReplaceStrings(questionStem);

            // The blank marker is exactly ten underscores, and matches never overlap, so a run of
            // twenty underscores counts as two blanks.
            Matcher m = Pattern.compile("__________").matcher(result);
            while(m.find()){
                AnswerRange range = new AnswerRange();
                range.setStart(m.start());
                // The end is start plus the marker length: a match at index 5 gives the range 5 to
                // 15.
                range.setEnd(m.start() + 10);
                ranges.add(range);
            }

            fbvContent.setData(result, ranges, strsRight);

            fbvContent.setFillblananswerInter(this);


            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            detail.setWrongAnswer("-1");
            detail.setScore(-1);
            //以下是答案
            if (detail.getQuestionType().equals("选择题")) {
                List<apiQuestion> choices = qt.getApiChoiceQuestions();
                detail.setRightAnswer(choices.get(0).getCorrectAnswer());
            }

            // Plays at once only when the question asks for it; otherwise playback waits for
            // setUserVisibleHint.
            if(qt.isFirstAudio()) {
                rpb_audio.playMedia(qt.getAudioUrl(),false);
            }
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        //isVisibleToUser这里的是否显示的判断
        if (isVisibleToUser) {
            hasStarted = true;
            LogUtil.e("TAG----", "开始界面" );
            //相当于Fragment的onResume
            if(qt == null){
                return;
            }
            // Questions without audio skip playback but still set hasStarted, so the hidden branch
            // will call stopAndReset on the idle bar.
            if (TextUtils.isEmpty(qt.getAudioUrl())) {
                return;
            }
            rpb_audio.playMedia(qt.getAudioUrl(),false);
        } else {
            //相当于Fragment的onPause
            if (hasStarted) {
                hasStarted = false;
                LogUtil.e("TAG----", "结束界面" );
                rpb_audio.stopAndReset();
            }
        }
    }

    @Override
    public void result(int res) {
        // A value of -2 marks a broken question, so the earlier subResult is kept and the user is
        // told to exit and fetch it again.
        if (res != -2) {
            detail.setSubResult(res);
        } else {
            ToastLepUtils.showShort(context, "题目错误，请退出后重新获取！");
        }
    }

}
