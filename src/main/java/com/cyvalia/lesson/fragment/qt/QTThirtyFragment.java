/*
 * Shows one spoken-answer question (an image, optional text, the question audio and an optional
 * model-answer audio), records the learner's reading through OralUtil and shows the evaluation as
 * a score, three sub-score rings, stars and a feedback sound. The outcome is written into the
 * inherited detail object. onCreate reads the Question, and onCreateView binds the views and sets
 * hasStarted before initView fills them, so setUserVisibleHint only touches media once the views
 * exist. The shared field isPlayTyple records which audio is active: 0 for the answer audio, 1 for
 * the question audio, 2 for the learner's recording. The mHandler progress loop and the player
 * callbacks read it to decide which progress view and pause flag to update.
 */
package com.cyvalia.lesson.fragment.qt;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.rating.RatingBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.File;
import java.io.IOException;

public class QTThirtyFragment extends BaseFragment {

    private final int SETTING_CODE = 1;
    /**
     * Message that advances the recording countdown ring every 100 ms; PROGRESS_CIRCLE drives the
     * playback rings.
     */
    private final int START_RECORD_TIME = 2;
    private final int PROGRESS_CIRCLE = 3;

    private Question qt;
    private LessonControllerActivity context;
    /**
     * Runs on the main looper, so both self-rescheduling loops can touch views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_RECORD_TIME:
                    // Skips the tick when the ring view is not bound.
                    if (conWordCardProgress == null)
                        return;
                    // Percent of the recording window used, e.g. recordProgress 2500 of totalTime
                    // 5000 gives 50.
                    conWordCardProgress.setProgress(recordProgress * 100 / totalTime);
                    // The loop reschedules until recordProgress passes totalTime. With 5000 ms,
                    // the tick at 5000 still reschedules and steps to 5100, and the next tick ends
                    // recording.
                    if (recordProgress <= totalTime) {
                        mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100);
                        recordProgress += 100;
                    } else {

                        mHandler.removeMessages(START_RECORD_TIME);
                        rlWordCardRecordBg.setVisibility(View.GONE);
                        stopRecord();
                        recordProgress = 0;
                    }
                    break;
                case PROGRESS_CIRCLE:
                    if (exoProgressAng == null)
                        return;
                    // The loop keeps rescheduling while paused and only updates a ring while audio
                    // actually plays.
                    if (common.isMediaPlaying()) {
                        int currentPos = common.getMediaCurrentTime();
                        int totalDuration2 = common.getMediaDurationTime();
                        // Percent played, e.g. 1500 ms of 6000 ms gives 25. It assumes a nonzero
                        // duration while playing.
                        int progress = currentPos * 100 / totalDuration2;
                        if (isPlayTyple == 0) {
                            exoProgressAng.setProgress(progress);
                        } else if (isPlayTyple == 1) {
                            exoProgress.setProgress(progress);
                        } else if (isPlayTyple == 2) {
                            exoPlayRecord.setProgress(progress);
                        }
                        LogUtil.e("mHandler", "总时长：" + totalDuration2 + "当前：" + currentPos + "进度：" + progress);
                    }
                    // The loop runs until the completion callback, resetMedia, the prepared
                    // callback or onDestroyView removes the message.
                    mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 100);
                    break;
            }
        }
    };
    private AudioPlayCommon common;
    private String url = "";//题目图片

    private int total_score = 0;
    /**
     * -1 until an evaluation sets 1 (score above zero) or 0.
     */
    private int subResult = -1;
    /**
     * Recording window in ms, handed to OralUtil and the countdown. It stays 5000 until the
     * question audio is prepared, which sets it to that audio's length plus 2000.
     */
    private int totalTime = 5 * 1000;

    /**
     * Elapsed recording time in ms, stepped by 100 per countdown tick.
     */
    private int recordProgress;   //录音真实所需时间
    /**
     * Set true when recording is cancelled, so that late onStart and onResult callbacks from that
     * session change no UI and store no score.
     */
    private boolean isFocueRecord;

    /**
     * 0 answer audio, 1 question audio, 2 own recording.
     */
    private int isPlayTyple;

    /**
     * hasVisable records the last visibility hint, and hasStarted is set once the views exist.
     * Together they let the question audio start from whichever of setUserVisibleHint or initView
     * happens last.
     */
    private boolean hasVisable = false;
    private boolean hasStarted = false;
    /**
     * Separate player for short feedback sounds from assets, so it never disturbs the
     * AudioPlayCommon playback.
     */
    private MediaPlayer mediaPlayerAsset;
    private String audioUrl;
    private String answerUrl;
    private String evaText;
    /**
     * True while the answer audio (type 0) is paused, so the next tap on ivSound resumes instead
     * of restarting; isPlayAndPauseAnser does the same for the question audio.
     */
    private boolean isPlayAndPause;
    private boolean isPlayAndPauseAnser;
    private OralUtil oralUtil;
    private String pathVoice;
    private String id_2;
    /**
     * Path of the last evaluated recording; stays null until the first onResult, which blocks
     * replay.
     */
    private String localPath;

    ImageView ivSound;
    ImageView ivImg;
    ImageView ivPlayOrStop;
    RoundPro exoProgress;
    ImageView ivRecord;
    ImageView ivWordCardStopRecord;
    VoiceLineView WordCardline1, WordCardline2;
    XCRoundProgressBar conWordCardProgress;
    RatingBar rbWordCardResult;
    ImageView ivWordCardExtOrTry;
    XCRoundProgressBar xcppreciseProgress;
    XCRoundProgressBar xcpfluentProgress;
    XCRoundProgressBar xcpcompProgress;
    TextView tvWordCardResultScore;
    LinearLayout llWordCardRusltTipNotId;
    FrameLayout rlWordCardResultScoreNotId;
    RelativeLayout rlWordCardResultBg;
    RelativeLayout rlWordCardRecordBg;
    RelativeLayout rlSound;
    TextView tvContent;
    RoundPro exoPlayRecord;
    XCRoundProgressBar exoProgressAng;
    LinearLayout rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
        // A fresh detail per fragment instance, filled by initView and overwritten by each
        // evaluation.
        this.detail = new WorkQuestionDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qtthirty_fragment, container, false);
        context = ((LessonControllerActivity) getActivity());
        common = new AudioPlayCommon(context);
        // Marks the views as ready before initView, which may itself start audio if the page is
        // already visible.
        hasStarted = true;
        mediaPlayerAsset = new MediaPlayer();
        ivSound = view.findViewById(R.id.ivSound);
        ivImg = view.findViewById(R.id.ivImg);
        ivPlayOrStop = view.findViewById(R.id.ivPlayOrStop);
        ivRecord = view.findViewById(R.id.ivRecord);
        exoPlayRecord = view.findViewById(R.id.exo_play_record);
        rootView =  view.findViewById(R.id.rootView);
        exoProgress = view.findViewById(R.id.exo_progress);
        WordCardline1 = view.findViewById(R.id.WordCardline1);
        ivWordCardStopRecord = view.findViewById(R.id.ivWordCardStopRecord);
        conWordCardProgress = view.findViewById(R.id.conWordCardProgress);
        WordCardline2 = view.findViewById(R.id.WordCardline2);
        rlWordCardRecordBg = view.findViewById(R.id.rlWordCardRecordBg);
        tvWordCardResultScore = view.findViewById(R.id.tvWordCardResultScore);
        rlWordCardResultScoreNotId = view.findViewById(R.id.rlWordCardResultScoreNotId);
        rbWordCardResult = view.findViewById(R.id.rbWordCardResult);
        ivWordCardExtOrTry = view.findViewById(R.id.ivWordCardExtOrTry);
        llWordCardRusltTipNotId = view.findViewById(R.id.llWordCardRusltTipNotId);
        xcppreciseProgress = view.findViewById(R.id.xcppreciseProgress);
        xcpfluentProgress = view.findViewById(R.id.xcpfluentProgress);
        xcpcompProgress = view.findViewById(R.id.xcpcompProgress);
        rlWordCardResultBg = view.findViewById(R.id.rlWordCardResultBg);
        rlSound = view.findViewById(R.id.rlSound);
        tvContent = view.findViewById(R.id.tvContent);
        exoProgressAng = view.findViewById(R.id.exo_progressAng);

        oralUtil = OralUtil.getInstance(context);

        initView();
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        if (isVisibleToUser) {
            hasVisable = true;

            // Audio starts only after onCreateView, since the hint can arrive before the views
            // exist.
            if (hasStarted) {
                playMu();
            }
        } else {
            hasVisable = false;
            if (hasStarted) {
                // Leaving the page stops both playback and any recording and returns the buttons
                // to idle.
                resetMedia(3);
                ivPlayOrStop.setImageResource(R.mipmap.qt_play);
                if (!ivRecord.isEnabled()) {
                    ivRecord.setEnabled(true);
                }
                common.setMediaPlayRest();
            }
        }
    }

    //播放音频
    private void playMu() {
        // Type 1 makes the prepared callback reset exoProgress and recompute totalTime from this
        // audio's length.
        isPlayTyple = 1;
        common.PlayMedia(audioUrl, false);
        // Shows the play icon until the prepared callback switches it to stop.
        ivPlayOrStop.setImageResource(R.mipmap.qt_play);

    }

    private void initView() {
        if (qt != null) {
            if (detail.getQuestionTitle() == null) {
                detail.setSubResult(-1);
            }

            // Marks the question unanswered (subResult -1, score -1) until an evaluation replaces
            // these values.
            detail.setQuestionNum(qt.getQuestionNum());
            detail.setQuestionTitle(qt.getQuestionTitle());
            detail.setQuestionType(qt.getQuestionType());
            detail.setSubResult(subResult);
            detail.setWrongAnswer("-1");
            detail.setScore(-1);
            if (detail.getQuestionType().equals("选择题")) {
                // Choice questions take the correct answer from the first choice entry.
                detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
            }

            //加载图片
            url = qt.getVoiceQuestionVo().getImageUrl();

            (Glide.with(context.getApplicationContext()).load(url).fitCenter()).into(ivImg);
            //解析mp3
            if (!TextUtils.isEmpty(qt.getVoiceQuestionVo().getAudioUrl())) {
                audioUrl = qt.getVoiceQuestionVo().getAudioUrl();
                // Plays at once only if the visibility hint already arrived; otherwise
                // setUserVisibleHint starts it.
                if (hasVisable) {
                    playMu();
                }
            }
            //加载答案音频
            if (!TextUtils.isEmpty(qt.getVoiceQuestionVo().getVoiceAnswerAudio())) {
                answerUrl = qt.getVoiceQuestionVo().getVoiceAnswerAudio();
                // The answer-audio button is shown only when the question has answer audio;
                // INVISIBLE keeps its space in the layout.
                rlSound.setVisibility(View.VISIBLE);
            } else {
                rlSound.setVisibility(View.INVISIBLE);
            }
            //图片题目内容替换
            if (!TextUtils.isEmpty(qt.getVoiceQuestionVo().getText())) {
                // Text is reformatted by FragmentChoseUtils and sized to fit before display.
                String s = FragmentChoseUtils.ReplaceString(qt.getVoiceQuestionVo().getText());
                FragmentChoseUtils.setTextSizes(s, tvContent, context);
                tvContent.setText(s);
                tvContent.setVisibility(View.VISIBLE);
            } else {
                tvContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(qt.getVoiceQuestionVo().getAnswer())) {
                // evaText is the reference text for evaluation, and id_2 names the recording file.
                // Both stay null when the question has no answer text.
                evaText = qt.getVoiceQuestionVo().getAnswer();
                id_2 = qt.getId();
            }

            // Recordings go to the msc folder under the book download path as id_2 + "ise.mp3".
            pathVoice = lelConsts.BOOKDOWNLOAD_PATH + "msc/";

            if (qt.isFirstAudio()) {
                if (TextUtils.isEmpty(qt.getVoiceQuestionVo().getVoiceAnswerAudio())) {
                    return;
                }
                answerUrl = qt.getVoiceQuestionVo().getVoiceAnswerAudio();
            }
        }
    }

    private void setListener() {

        // Playing-state listener: a false report while audio is loaded sets the pause flag for the
        // active audio, so the next tap resumes it.
        common.setOnAudioPlayInterface(aBoolean ->
        {
            if (aBoolean) {
                ivPlayOrStop.setImageResource(R.mipmap.qt_stop);
            } else {
                ivPlayOrStop.setImageResource(R.mipmap.qt_play);
                if (isPlayTyple == 0) {
                    isPlayAndPause = true;
                } else {
                    isPlayAndPauseAnser = true;
                }
            }
        });

        common.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnPrepared() {
                // Removes any running loop first so that two progress loops never run at once.
                if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                    mHandler.removeMessages(PROGRESS_CIRCLE);
                }
                if (isPlayTyple == 0) {
                    if (isPlayAndPauseAnser) {
                        isPlayAndPauseAnser = false;
                        exoProgress.setProgress(0);
                    }
                    mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                } else if (isPlayTyple == 1) {
                    exoProgress.setProgress(0);
                    // Question audio fixes the recording window, e.g. a 3000 ms clip gives 5000 ms
                    // to answer.
                    totalTime = common.getMediaTotalTime() + 2000;
                    ivPlayOrStop.setImageResource(R.mipmap.qt_stop);
                    mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                } else if (isPlayTyple == 2) {
                    exoPlayRecord.setProgress(0);
                    mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                }
            }

            @Override
            public void setPlayOnCompletion() {
                // On completion the active ring is reset and its pause flag cleared, so the next
                // tap starts from the beginning.
                if (isPlayTyple == 0) {
                    isPlayAndPause = false;
                    exoProgressAng.setProgress(0);
                } else if (isPlayTyple == 1) {
                    isPlayAndPauseAnser = false;
                    ivPlayOrStop.setImageResource(R.mipmap.qt_play);
                    exoProgress.setProgress(0);
                } else if (isPlayTyple == 2) {
                    isPlayAndPauseAnser = false;
                    exoPlayRecord.setProgress(0);
                }
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }
        });

        // Tapping pauses whatever is playing, resumes paused question audio, or else cancels
        // recording and restarts the question audio.
        ivPlayOrStop.setOnClickListener(v -> {
            if (common.isMediaPlaying()) {
                common.setPlayOrPause();
            } else if (isPlayAndPauseAnser) {
                common.setPlayOrPause();
            } else {
                resetMedia(2);
                isPlayTyple = 1;
                common.PlayMedia(audioUrl, false);
            }
        });
        // The same toggle for the answer audio; a fresh start sets type 0 so the exoProgressAng
        // ring follows it.
        ivSound.setOnClickListener(v -> {
            if (common.isMediaPlaying()) {
                common.setPlayOrPause();
            } else if (isPlayAndPause) {
                common.setPlayOrPause();
            } else {
                isPlayTyple = 0;
                common.PlayMedia(answerUrl, false);
            }
        });
        // Plays back the learner's own recording once an evaluation has stored localPath;
        // otherwise a toast asks them to record first.
        exoPlayRecord.setOnClickListener((l) -> context.clickAudioPermissions(() -> {
            if (!TextUtils.isEmpty(localPath)) {
                isPlayTyple = 2;
                resetMedia(3);
                common.PlayMedia(localPath, false);
            } else {
                ToastLepUtils.showShort(getActivity(), "请先完成录音！");
            }
        }));

        // Starting a recording stops all audio, including a feedback sound, so neither plays into
        // the microphone.
        ivRecord.setOnClickListener((l) -> context.clickAudioPermissions(() -> {
            resetMedia(3);
            ivPlayOrStop.setImageResource(R.mipmap.qt_play);
            isPlayTyple = 1;
            if (mediaPlayerAsset != null && mediaPlayerAsset.isPlaying()) {
                mediaPlayerAsset.reset();
            }
            evaluating();
        }));

        ivWordCardStopRecord.setOnClickListener((l) -> {
            stopRecord();
        });

        rlWordCardResultBg.setOnClickListener((l) -> {
            rlWordCardResultBg.setVisibility(View.GONE);
        });

        ivImg.setOnClickListener((l) -> {
            context.showQuestionImg(url);
        });
    }


    /*
     * 评测
     */
    private void evaluating() {
        // Clears the cancel flag so this session's callbacks take effect, and rewinds the
        // countdown.
        isFocueRecord = false;
        recordProgress = 0;
        // Mode 1 stops playback only; mode 3 here would set isFocueRecord and cancel the session
        // being started.
        resetMedia(1);
        if (rlWordCardResultBg.getVisibility() == View.VISIBLE) {
            rlWordCardResultBg.setVisibility(View.GONE);
        }
        if (rlWordCardRecordBg.getVisibility() == View.VISIBLE) {
            rlWordCardRecordBg.setVisibility(View.GONE);
        }

        // Book, module, unit, question number and word are passed to OralUtil as one string.
        ErrorLocalLog log = new ErrorLocalLog();
        log.setBookId(String.valueOf(qt.getBookId()));
        log.setModuleId(qt.getModuleId());
        log.setUnitCode(String.valueOf(qt.getUnitId()));
        log.setQuestionNumber(qt.getQuestionNum());
        log.setWord(evaText);

        oralUtil.setOralUtil(0, evaText, totalTime, log.toString(), pathVoice, id_2 + "ise.mp3", new OralUtil.OnOralCallBack() {

            @Override
            public void onStart() {
                if (isFocueRecord) {
                    return;
                }
                // Deletes the previous recording for this question before a new one is written.
                String destFileName = pathVoice + id_2 + "ise.mp3";
                Utils.deleteDir(new File(destFileName));
                rlWordCardRecordBg.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(START_RECORD_TIME);
                ivRecord.setEnabled(false);
                ivPlayOrStop.setEnabled(false);
            }

            @Override
            public void onRecording(int volume) {
                // Posts to the UI thread because the view updates are made here instead of through
                // mHandler.
                requireActivity().runOnUiThread(() -> {
                    if (WordCardline1 == null) {
                        return;
                    }
                    // Volume is scaled by 9 before it reaches the line views.
                    WordCardline1.setVolume(volume * 9);
                    WordCardline2.setVolume(volume * 9);
                });

            }

            @Override
            public void onResult(TAIOralEvaluationRet ret) {
                // The path and button state are restored even for a cancelled session, so replay
                // and retry stay available.
                localPath = pathVoice + id_2 + "ise.mp3";
                ivRecord.setEnabled(true);
                ivPlayOrStop.setEnabled(true);

                if (isFocueRecord) {
                    return;
                }
                if (ret == null) {
                    return;
                }
                setStarShow(ret);
            }

            @Override
            public void onError(String strResult, boolean isTimeConfim) {
                ivRecord.setEnabled(true);
                ivPlayOrStop.setEnabled(true);
                ToastLepUtils.showShort(getActivity(), "请重新评测");
            }
        });
    }

    private void setStarShow(TAIOralEvaluationRet ret) {
        // A clearance score above -1 acts as a floor. For example, clearance 60 and suggested 45
        // give 60, which shows two stars and counts as answered.
        if (qt.getVoiceQuestion().getClearanceScore() > -1 && qt.getVoiceQuestion().getClearanceScore() > ret.suggestedScore) {
            ret.suggestedScore = qt.getVoiceQuestion().getClearanceScore();
        }
        // The score is truncated for display, while the star bands below compare the unrounded
        // value. For example, 80.9 shows as 80 and gets two stars.
        tvWordCardResultScore.setText((int) ret.suggestedScore + "");
        // Negative sub-scores are shown as 0.
        xcpcompProgress.setProgress((int) ret.pronCompletion > 0 ? (int) ret.pronCompletion : 0);
        xcpfluentProgress.setProgress((int) ret.pronFluency > 0 ? (int) ret.pronFluency : 0);
        xcppreciseProgress.setProgress((int) ret.pronAccuracy > 0 ? (int) ret.pronAccuracy : 0);
        // Bands: below 30 gives 0 stars, 30–59 gives 1, 60–80 gives 2, 81 and up gives 3. The
        // try-again image covers scores below 60.
        if (ret.suggestedScore < 30) {
            rbWordCardResult.setStar(0);
            ivWordCardExtOrTry.setImageResource(R.mipmap.tryagainpic);
        } else if (ret.suggestedScore < 60) {
            rbWordCardResult.setStar(1);
            ivWordCardExtOrTry.setImageResource(R.mipmap.tryagainpic);
        } else if (ret.suggestedScore < 81) {
            rbWordCardResult.setStar(2);
            ivWordCardExtOrTry.setImageResource(R.mipmap.goodjob);
        } else {
            rbWordCardResult.setStar(3);
            ivWordCardExtOrTry.setImageResource(R.mipmap.excellent);
        }
        rlWordCardResultBg.setVisibility(View.VISIBLE);

        // The feedback sound uses the same bands, with scores below 60 sharing the fail sound.
        if (ret.suggestedScore < 60) {
            openAssetMusics("gameflipfail.mp3");
        } else if (ret.suggestedScore < 81) {
            openAssetMusics("fanHappyGood.mp3");
        } else {
            openAssetMusics("gameflipsuccess.mp3");
        }

        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        total_score = (int) ret.suggestedScore;
        // Any truncated score above 0 counts as answered (subResult 1). A score of 0.4 truncates
        // to 0 and is stored as subResult 0 with score 0.
        if (total_score > 0) {
            subResult = 1;
            detail.setSubResult(subResult);
            detail.setScore(total_score);
        } else {
            subResult = 0;
            detail.setSubResult(subResult);
            detail.setScore(0);
        }
    }

    //1停止播放，2停止录音，3都停止
    private void resetMedia(int reset) {
        // Rings are reset only for types 1 and 2; the answer-audio ring is left as it is.
        if (reset == 1) {
            common.setMediaPlayStop();
            if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }
            if (isPlayTyple == 1) {
                exoProgress.setProgress(0);
                isPlayAndPauseAnser = false;
            }
            if (isPlayTyple == 2) {
                exoPlayRecord.setProgress(0);
                isPlayAndPauseAnser = false;
            }
        } else if (reset == 2) {
            // Mode 2 cancels recording and closes both overlays without stopping playback.
            destroyRecord();
        } else if (reset == 3) {
            common.setMediaPlayStop();
            if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                mHandler.removeMessages(PROGRESS_CIRCLE);
            }
            if (isPlayTyple == 1) {
                exoProgress.setProgress(0);
                isPlayAndPauseAnser = false;
            }
            if (isPlayTyple == 2) {
                exoPlayRecord.setProgress(0);
                isPlayAndPauseAnser = false;
            }
            // Mode 3 is mode 1 followed by a recording cancel.
            destroyRecord();
        }

    }

    //响应音效
    private void openAssetMusics(String MusicsPath) {
        if (mediaPlayerAsset != null) {
            // MediaPlayer accepts a new data source only in the idle state, so the player is reset
            // before each sound.
            mediaPlayerAsset.reset();
        }
        try {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(MusicsPath);
            // The offset and length select this one asset inside the packaged file. The descriptor
            // can be closed once the source is set.
            mediaPlayerAsset.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // prepare runs synchronously on the calling thread before start. An IOException is
            // only printed, so the sound is skipped.
            mediaPlayerAsset.prepare();
            mediaPlayerAsset.start();// 播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecord() {
        // The callback re-enables the play button and hides the recording overlay once OralUtil
        // reports the stop.
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {
                ivPlayOrStop.setEnabled(true);
                rlWordCardRecordBg.setVisibility(View.GONE);
            }
        });
    }

    private void destroyRecord() {
        if (rlWordCardRecordBg.getVisibility() == View.VISIBLE) {
            rlWordCardRecordBg.setVisibility(View.GONE);
        }
        if (rlWordCardResultBg.getVisibility() == View.VISIBLE) {
            rlWordCardResultBg.setVisibility(View.GONE);
        }
        // Stops the countdown first, so it cannot call stopRecord a second time.
        mHandler.removeMessages(START_RECORD_TIME);
        // Set before stopping, so the cancelled session's callbacks leave the UI and detail
        // untouched.
        isFocueRecord = true;
        stopRecord();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (common != null) {
            common.DestroyUtils();
        }
        // Both loops are removed so that no tick outlives the view.
        mHandler.removeMessages(PROGRESS_CIRCLE);
        mHandler.removeMessages(START_RECORD_TIME);
        stopRecord();
        isFocueRecord = true;
        if (mediaPlayerAsset != null) {
            // The feedback player is released and nulled; a new one is created only in the next
            // onCreateView.
            mediaPlayerAsset.release();
            mediaPlayerAsset = null;
        }
    }

    @Override
    public void getNewAnser(boolean reload) {

    }
}
