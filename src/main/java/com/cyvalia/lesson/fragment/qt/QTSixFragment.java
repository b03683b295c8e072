/*
 * Shows a four-option text question with an audio clip and a round progress bar, and records the
 * pick in the inherited detail record the same way the picture variant does. onCreateView binds
 * views, attaches listeners and calls initView, which creates the MediaPlayer and MyHandler, fills
 * the options, redraws a pick and seeds detail. Audio starts when qt.isFirstAudio() is true, on a
 * tap of the listen area, or when the fragment becomes visible to the user. playAudio prepares the
 * clip asynchronously, then message 0 drives progressLoad every 100 ms while playing. Hiding after
 * a show or destroying the view stops the loop and playback, and onDestroy releases the player.
 */
package com.cyvalia.lesson.fragment.qt;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.cyvalia.lesson.utils.fragmentCommonUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**

 * 题目 四选一 文字+音频

 */
public class QTSixFragment extends BaseFragment {
    private Question qt;
    private LessonControllerActivity context;
    private int subResult = -1;
    private String choseds = "";
    private List<apiQuestion> list;
    /**
     * One player for the fragment's life: reset before every play and set to null once released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True once the fragment has been shown to the user, so a hide that arrives before any show
     * does not touch the handler or the player.
     */
    private boolean hasStarted = false;

    XCRoundProgressBar exoShowMediapro;
    /**
     * Posts message 0, the only message this fragment uses, to start and continue the progress
     * loop.
     */
    private MyHandler handler;
    RelativeLayout rlShowMediaLisenter;
    TextView tvQtRTvQuestionTitle;
    TextView tvQtRightTextA;
    LinearLayout llQtRightTextA;
    TextView tvQtRightTextB;
    LinearLayout llQtRightTextB;
    TextView tvQtRightTextC;
    LinearLayout llQtRightTextC;
    TextView tvQtRightTextD;
    LinearLayout llQtRightTextD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtsix_fragment, container, false);
        context = (LessonControllerActivity) getActivity();
        exoShowMediapro = view.findViewById(R.id.exo_ShowMediapro);
        rlShowMediaLisenter = view.findViewById(R.id.rlShowMediaLisenter);
        tvQtRTvQuestionTitle = view.findViewById(R.id.tvQtRTvQuestionTitle);
        tvQtRightTextA = view.findViewById(R.id.tvQtRightTextA);
        llQtRightTextA = view.findViewById(R.id.llQtRightTextA);
        tvQtRightTextB = view.findViewById(R.id.tvQtRightTextB);
        llQtRightTextB = view.findViewById(R.id.llQtRightTextB);
        tvQtRightTextC = view.findViewById(R.id.tvQtRightTextC);
        llQtRightTextC = view.findViewById(R.id.llQtRightTextC);
        tvQtRightTextD = view.findViewById(R.id.tvQtRightTextD);
        llQtRightTextD = view.findViewById(R.id.llQtRightTextD);

        rlShowMediaLisenter.setOnClickListener(this);
        tvQtRightTextA.setOnClickListener(this);
        tvQtRightTextB.setOnClickListener(this);
        tvQtRightTextC.setOnClickListener(this);
        tvQtRightTextD.setOnClickListener(this);
        initView();
        return view;
    }

    // 播放音频
    private void playAudio() {
        try {
            // reset returns the player to its idle state so setDataSource can be called again on a
            // replay; a second setDataSource without it would throw IllegalStateException.
            exoShowMediapro.setProgress(0);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(qt.getAudioUrl());
            // Start and the first progress message happen only in the prepared callback;
            // completion removes any pending message 0, which ends the loop.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start();
                handler.sendEmptyMessage(0);
            });
            mediaPlayer.setOnCompletionListener(mp -> handler.removeMessages(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 初始化数据
    private void initView() {
        if (qt != null) {
            detail = new WorkQuestionDetail();
            list = qt.getApiChoiceQuestions();
            // The player and handler exist only when qt is non-null.
            // One player per fragment, released in onDestroy.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // A fresh handler for each created view; the previous one's messages were cleared in
            // onDestroyView.
            handler = new MyHandler(this);

            apiQuestion question = list.get(0);
            //选项列表
            List<QuestionBankDetailOutList> questionBankDetailOutList = question.getQuestionBankDetailOutList();
            //试题显示
            String questionText = qt.getQuestionText();
            if (!TextUtils.isEmpty(questionText)) {
                tvQtRTvQuestionTitle.setVisibility(View.VISIBLE);
                questionText = FragmentChoseUtils.ReplaceString(questionText);
                FragmentChoseUtils.setTextSizes(questionText, tvQtRTvQuestionTitle, context);
                tvQtRTvQuestionTitle.setText(questionText);
            } else {
                // No text, no title row.
                tvQtRTvQuestionTitle.setVisibility(View.GONE);
            }

            fragmentCommonUtils.textChoseShow(questionBankDetailOutList.size(), questionBankDetailOutList, tvQtRightTextA,  tvQtRightTextB, tvQtRightTextC, tvQtRightTextD, llQtRightTextA,  llQtRightTextB, llQtRightTextC, llQtRightTextD);
            //选项变色状态
            if (TextUtils.isEmpty(choseds)) {
                //判断是否为第一次进入
                if (!TextUtils.isEmpty(qt.getWrongAnswer())) {
                    subResult = fragmentCommonUtils.textItemChangeShow(context, qt.getWrongAnswer(), list, tvQtRightTextA, tvQtRightTextB, tvQtRightTextC, tvQtRightTextD);
                }
            } else {
                subResult = fragmentCommonUtils.textItemChangeShow(context, choseds, list, tvQtRightTextA, tvQtRightTextB, tvQtRightTextC, tvQtRightTextD);
            }
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            // A wrong pick restored from choseds keeps its letter.
            detail.setWrongAnswer(subResult == 0 && !TextUtils.isEmpty(choseds) ? choseds : "-1");
            detail.setScore(-1);
            if (detail.getQuestionType().equals("选择题")) {
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
            }
            // setUserVisibleHint may also call playAudio; each call resets the player, so only the
            // latest request keeps playing.
            if (qt.isFirstAudio()) {
                playAudio();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rlShowMediaLisenter) {
            // The player and handler exist only when qt was present, so the tap is ignored without
            // one.
            if (qt == null) {
                return;
            }
            // 播放音频
            if (!TextUtils.isEmpty(qt.getAudioUrl())) {
                playAudio();
            }
        } else if (i == R.id.tvQtRightTextA) {
            clickItemChoiced("A");
        } else if (i == R.id.tvQtRightTextB) {
            clickItemChoiced("B");
        } else if (i == R.id.tvQtRightTextC) {
            clickItemChoiced("C");
        } else if (i == R.id.tvQtRightTextD) {
            clickItemChoiced("D");
        }
    }
    /**
     * Same grading as the picture variant, but text options are recolored through
     * textItemChangeShow.
     */
    private void clickItemChoiced(String chosed) {
        choseds = chosed;
        subResult = fragmentCommonUtils.textItemChangeShow(context, chosed, list, tvQtRightTextA, tvQtRightTextB, tvQtRightTextC, tvQtRightTextD);
        detail.setSubResult(subResult);
        if (subResult == 0) {
            detail.setWrongAnswer(chosed);
            context.setIsPlayTrueAnser(false);
        } else {
            context.setIsPlayTrueAnser(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----","setUserVisibleHint " + isVisibleToUser);
        if(isVisibleToUser) {
            // Set before the qt and url checks, so a later hide still runs the stop branch even if
            // nothing played.
            hasStarted = true;
            if (qt == null) return;
            if (TextUtils.isEmpty(qt.getAudioUrl())) return;
            playAudio();
        }else {
            if (hasStarted) {
                hasStarted = false;
                //停一切音频活动
                handler.removeMessages(0);  // 停止进度条
                FragmentChoseUtils.stopPlay(mediaPlayer);    // 停止播放
            }
        }
    }

    // handler方法 - 设置播放进度条
    private static class MyHandler extends Handler {
        private WeakReference<QTSixFragment> qtSixFragmentWeakReference;

        private MyHandler(QTSixFragment fragment) {
            qtSixFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (qtSixFragmentWeakReference == null) return;
            QTSixFragment fragment = qtSixFragmentWeakReference.get();
            // Each progressLoad call reposts message 0 while audio plays, which forms the 100 ms
            // loop.
            if (msg.what == 0) fragment.progressLoad();
        }
    }
    // 设置进度条方法
    private void progressLoad() {
        if (exoShowMediapro == null) return;
        if (mediaPlayer.isPlaying()) {
            // Multiplying before dividing keeps integer division from rounding to 0. Example:
            // 15000 ms into a 60000 ms clip gives 15000*100/60000 = 25.
            int position = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
            exoShowMediapro.setProgress(position);
            // When the player is no longer playing, nothing is reposted and the loop ends.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every queued message keeps progressLoad from running after the view is gone.
        handler.removeCallbacksAndMessages(null);
        FragmentChoseUtils.stopPlay(mediaPlayer);    // 停止播放
    }

    @Override
    public void onDestroy() {
        // The release happens here rather than in onDestroyView, so a recreated view reuses the
        // same player, since initView creates one only when it is null.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void getNewAnser(boolean isMyAnswe) {
        String chose;
        if(isMyAnswe){
            chose = qt.getWrongAnswer();
        }else {
            chose = list.get(0).getCorrectAnswer();
        }
        fragmentCommonUtils.textItemChangeShow(context,chose, list, tvQtRightTextA, tvQtRightTextB, tvQtRightTextC, tvQtRightTextD);
    }

}
