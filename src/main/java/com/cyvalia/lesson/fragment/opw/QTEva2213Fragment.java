/*
 * Runs one speaking question: the learner hears an optional prompt audio, sees its text and image,
 * then records an answer that OralUtil scores. onCreate reads the Question from the arguments, and
 * onCreateView binds the views before calling initData and then setListener. The record button
 * calls playRecord, which hands the text, time limit and target file to OralUtil. Its callbacks
 * show the recording overlay, write the score into the first QTEval of detail and show the result
 * panel. isRecording blocks the other buttons during a take, and isFocueRecord makes a forced stop
 * skip the callbacks' score handling.
 */
package com.cyvalia.lesson.fragment.opw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.RecordTAI;
import com.cyvalia.api.entity.lesson.question.QTEval;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.tool.upload.UploadUtil;
import com.cyvalia.common.tool.upload.UploadUtilKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.textview.StrokeTextView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.File;
import java.util.ArrayList;

public class QTEva2213Fragment extends BasisQTFragment<QTEval> {
    /**
     * Question read from the "FragmentData" argument; while it is null, initData does nothing and
     * hasStarted stays false.
     */
    private Question qt;
    /**
     * Host activity, cast in onCreate; a host of another type throws ClassCastException there.
     */
    private BaseUploadActivity context;
    ImageView ivRecordBtn;

    NewRoundProgressBar rpbRecordProgress;
    TextView tvComRecordingContent;
    VoiceLineView vlvComRecordingLine1;
    VoiceLineView vlvComRecordingLine2;
    RelativeLayout rlComRecordingBg;
    TextView tvQtEvaTitle;
    TextView tvQtEvaContent;
    NewRoundProgressBar rpbComRecordingProgress;
    RelativeLayout rlRecordProgress;
    NewRoundProgressBar rpbQt2213audio;
    RelativeLayout rlQt2213audio;
    ImageView ivQt2213PicImg;
    TextView ivQt2213ImgText;
    RelativeLayout rlQt2213RecordResultBg;
    StrokeTextView stvRecordScore;
    /**
     * Changed only through showRecording; while true, the record, replay and prompt buttons ignore
     * taps.
     */
    private boolean isRecording;
    /**
     * Answer text to be spoken, replaced in playRecord by wordlist JSON when the question has a
     * phoneme and a non-empty wordlist.
     */
    private String evaText;
    private String text;
    /**
     * Recording limit in milliseconds; initData recomputes it from the answer text.
     */
    private long totalTime = 9000;
    private String recordPath;
    private String recordFileName;
    /**
     * Set true when the fragment is hidden or destroyed so a take still running skips its UI and
     * score work; playRecord resets it to false.
     */
    private boolean isFocueRecord;
    private OralUtil oralUtil;
    private String audioUrl;
    XCRoundProgressBar xcppreciseProgress;
    XCRoundProgressBar xcpfluentProgress;
    XCRoundProgressBar xcpcompProgress;
    /**
     * True once initData has run with a question, which means the views and players exist for
     * setUserVisibleHint.
     */
    private boolean hasStarted;
    UploadUtil uploadUtil = UploadUtilKt.createUploadUtil(this);

    public QTEva2213Fragment() {
        text = "";
        hasStarted = false;
    }

    @Override
    public int setLayoutId() {
        // Returns 0 because the layout is inflated directly in onCreateView.
        return 0;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void getParameter(Bundle arguments) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseUploadActivity) getActivity();
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qteva2213_fragment, container, false);
        ivRecordBtn = view.findViewById(R.id.ivRecordBtn);
        rpbRecordProgress = view.findViewById(R.id.rpbRecordProgress);
        tvComRecordingContent = view.findViewById(R.id.tvComRecordingContent);
        rpbComRecordingProgress = view.findViewById(R.id.rpbComRecordingProgress);
        vlvComRecordingLine1 = view.findViewById(R.id.vlvComRecordingLine1);
        vlvComRecordingLine2 = view.findViewById(R.id.vlvComRecordingLine2);
        rlComRecordingBg = view.findViewById(R.id.rlComRecordingBg);
        tvQtEvaTitle = view.findViewById(R.id.tvQtEvaTitle);
        tvQtEvaContent = view.findViewById(R.id.tvQtEvaContent);
        rlRecordProgress = view.findViewById(R.id.rlRecordProgress);
        rpbQt2213audio = view.findViewById(R.id.rpbQt2213audio);
        rlQt2213audio = view.findViewById(R.id.rlQt2213audio);
        ivQt2213PicImg = view.findViewById(R.id.ivQt2213PicImg);
        ivQt2213ImgText = view.findViewById(R.id.ivQt2213ImgText);
        xcppreciseProgress = view.findViewById(R.id.xcppreciseProgress);
        xcpfluentProgress = view.findViewById(R.id.xcpfluentProgress);
        xcpcompProgress = view.findViewById(R.id.xcpcompProgress);
        rlQt2213RecordResultBg = view.findViewById(R.id.rlQt2213RecordResultBg);
        stvRecordScore = view.findViewById(R.id.stvRecordScore);
        // initData touches the bound views, so it must follow every findViewById; the listeners
        // are attached last.
        initData();
        setListener();
        return view;
    }

    private void setListener() {
        ivRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) return;
                if (stvRecordScore.getVisibility() == View.VISIBLE) {
                    stvRecordScore.setVisibility(View.GONE);
                }
                // Stops and resets both the prompt and the replay players before a new take
                // starts.
                if (rpbQt2213audio.getPlayCommon().isMediaPlaying()) {
                    rpbQt2213audio.stopAndReset();
                }
                if (rpbRecordProgress.getPlayCommon().isMediaPlaying()) {
                    rpbRecordProgress.stopAndReset();
                }
                playRecord();
            }
        });

        rpbRecordProgress.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRecording) return;
                        // Before any take, recordFileName is null, so the path ends in "null" and
                        // File.length() returns 0 for the missing file, which shows the "please
                        // record" toast.
                        context.clickAudioPermissions(() -> {
                            String path = recordPath + recordFileName;
                            if (new File(path).length() == 0) {
                                ToastLepUtils.showShort(context, getString(R.string.msg_please_complete_record));
                                return;
                            }
                            rpbRecordProgress.playMedia(path, false);
                            if (rpbQt2213audio.getPlayCommon().isMediaPlaying()) {
                                rpbQt2213audio.stopAndReset();
                            }
                        });
                    }
                });
        rpbComRecordingProgress.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the countdown ring ends the take early; the evaluation result
                        // still arrives through onResult.
                        stopRecordFocus();
                    }
                });
        rpbQt2213audio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRecording) return;
                        if (rpbRecordProgress.getPlayCommon().isMediaPlaying()) {
                            rpbRecordProgress.stopAndReset();
                        }
                        rpbQt2213audio.playMedia(audioUrl, false);
                    }
                });

        rlQt2213RecordResultBg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the result panel dismisses it along with the score text.
                        rlQt2213RecordResultBg.setVisibility(View.INVISIBLE);
                        stvRecordScore.setVisibility(View.GONE);
                    }
                });
    }

    private void initData() {
        if (qt != null) {
            hasStarted = true;
            if (!TextUtils.isEmpty(qt.getVoiceQuestion().getAudioUrl())) {
                audioUrl = qt.getVoiceQuestion().getAudioUrl();
                rlQt2213audio.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(qt.getVoiceQuestion().getText())) {
                text = qt.getVoiceQuestion().getText();
                // The prompt text is passed through ReplaceString before it is displayed.
                text = FragmentChoseUtils.ReplaceString(text);
                tvQtEvaTitle.setText(text);
                tvQtEvaTitle.setVisibility(View.VISIBLE);
            } else {
                tvQtEvaTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(qt.getVoiceQuestion().getAnswer())) {
                evaText = qt.getVoiceQuestion().getAnswer();
                // For example, a text count of 4 gives 1000 × 4 + 5000 = 9000 ms.
                totalTime = 1000 * FragmentChoseUtils.getTextCount(evaText) + 5000;
                tvQtEvaContent.setText(evaText);
            }
            if (!TextUtils.isEmpty(qt.getVoiceQuestion().getImageUrl())) {
                Glide.with(context).load(qt.getVoiceQuestion().getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivQt2213PicImg);
                ivQt2213PicImg.setVisibility(View.VISIBLE);
            }
            // Plays the prompt automatically only when the question asks for it and an audio URL
            // exists.
            if (qt.isFirstAudio()) {
                if (!TextUtils.isEmpty(audioUrl)) {
                    rpbQt2213audio.playMedia(audioUrl, false);
                }
            }
            recordPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest" + File.separator + "QTEVA2213" + File.separator;
            // Registers the three players as observers of the view lifecycle.
            getViewLifecycleOwner().getLifecycle().addObserver(rpbQt2213audio);
            getViewLifecycleOwner().getLifecycle().addObserver(rpbRecordProgress);
            getViewLifecycleOwner().getLifecycle().addObserver(rpbComRecordingProgress);
            // oralUtil is assigned only here, so stopRecordFocus can run only after initData found
            // a question.
            oralUtil = OralUtil.getInstance(context);
        }
    }


    private void stopRecordFocus() {
        // Clears the overlay and isRecording before asking OralUtil to stop; the stop callback
        // only logs.
        showRecording(false);
        oralUtil.stopRecord(() -> {
            LogUtil.e("ACTION_UP", "结束语音评测 -- stopRecordAndEvaluation");
        });
    }

    /**
     * 智聆开始评测
     */
    private void playRecord() {
        LogUtil.e("智聆评测内容", evaText);
        isFocueRecord = false;
        // With a phoneme and a non-empty wordlist, the JSON of a RecordTAI holding that wordlist
        // becomes evaText. That JSON is then the evaluated text, the logged word, the stored
        // answer and the overlay text.
        if ((!TextUtils.isEmpty(qt.getPhoneme())) && qt.getVoiceQuestion().getWordlist().size() > 0) {
            RecordTAI recordTAI = new RecordTAI();
            recordTAI.setWordlist(qt.getVoiceQuestion().getWordlist());
            evaText = JSONObject.toJSONString(recordTAI);
        }
        // The context of this take is filled into an ErrorLocalLog and passed to OralUtil as a
        // string.
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(qt.getBookId()));
        errorLocalLog.setModuleId(qt.getModuleId());
        errorLocalLog.setUnitCode(String.valueOf(qt.getUnitId()));
        errorLocalLog.setQuestionNumber(qt.getQuestionNum());
        errorLocalLog.setWord(evaText);
        // Each take gets a new timestamped file name inside recordPath.
        recordFileName = "qt2213_" + System.currentTimeMillis() + "_ise.mp3";
        oralUtil.setOralUtil(0, evaText, (int) totalTime, errorLocalLog.toString(), recordPath, recordFileName, new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                // A take begun just before a forced stop does not show the overlay.
                if (isFocueRecord) return;
                showRecording(true);
                String path = recordPath + recordFileName;
                // Removes anything already at the target path before recording into it.
                Utils.deleteDir(new File(path));
                // Starts the countdown ring for the full time limit.
                rpbComRecordingProgress.setPlayRound(totalTime);
            }

            @Override
            public void onRecording(int volume) {
                // The volume is posted to the UI thread and multiplied by 8 for both wave lines.
                context.runOnUiThread(() -> {
                    if (vlvComRecordingLine1 == null) return;
                    vlvComRecordingLine1.setVolume(volume * 8);
                    vlvComRecordingLine2.setVolume(volume * 8);
                });
            }

            @Override
            public void onResult(TAIOralEvaluationRet result) {
                // Runs before the forced-stop check, so isRecording is cleared even when the
                // result is then ignored.
                showRecording(false);
                if (isFocueRecord) return;
                // Uploads only the suggested score; the other arguments are null.
                uploadUtil.upLoad(2, null,
                        null, null, result.suggestedScore, null, null);
                if (!isFocueRecord) {
                    // A pass needs more than 50: a score of 50 stores 0, and 51 stores 1. The
                    // sound thresholds in setStarShow differ from this.
                    if (result.suggestedScore > 50) {
                        // Index 0 is the QTEval that initQTDetail added.
                        detail.getQtList().get(0).setSubResult(1);
                    } else {
                        detail.getQtList().get(0).setSubResult(0);
                    }

                    detail.getQtList().get(0).setEvaluationTopicAnswer(evaText);
                    detail.getQtList().get(0).setEvaluationTopicScore((int) result.suggestedScore);
                    detail.getQtList().get(0).setScore((int) result.suggestedScore);
                    setStarShow(result);
                    // Only questions with book type 1 add a report entry, using the integer score.
                    if (qt.getBookType() == 1) {
                        StringTUtils.addODFReport(getContext(), qt, evaText, String.valueOf((int) (result.suggestedScore)));
                    }
                    // Shows the replay control once a result exists.
                    if (rlRecordProgress == null) return;
                    rlRecordProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error, boolean isStop) {
                // On any error the learner is asked to try again, and the overlay and flag are
                // reset.
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_testing_again));
                showRecording(false);
            }
        });
    }

    private void setStarShow(TAIOralEvaluationRet result) {
        stvRecordScore.setText((int) result.suggestedScore + "");
        stvRecordScore.setVisibility(View.VISIBLE);
        // Each sub-score is cut to an int, and negative values show as 0.
        xcppreciseProgress.setProgress((int) result.pronAccuracy > 0 ? (int) result.pronAccuracy : 0);
        xcpfluentProgress.setProgress((int) result.pronFluency > 0 ? (int) result.pronFluency : 0);
        xcpcompProgress.setProgress((int) result.pronCompletion > 0 ? (int) result.pronCompletion : 0);
        rlQt2213RecordResultBg.setVisibility(View.VISIBLE);
        // Picks the sound by score: 59 plays the fail sound, 60 to 80 the good sound, and above 80
        // the success sound.
        if (result.suggestedScore < 60) context.playBackground.PlayAudio("gameflipfail.mp3", true);//小于60
        else if (result.suggestedScore <= 80) context.playBackground.PlayAudio("fanHappyGood.mp3", true);//不超过80
        else if (result.suggestedScore > 80) context.playBackground.PlayAudio("gameflipsuccess.mp3", true);//大于80
    }

    private void showRecording(boolean isRecording) {
        // The flag is stored before the view check, so it stays correct even before the views
        // exist.
        this.isRecording = isRecording;
        // Does nothing else until the view is created.
        if (rlComRecordingBg == null) return;
        if (isRecording) {
            rlComRecordingBg.setVisibility(View.VISIBLE);
            // Shows evaText, which is JSON when the wordlist form was chosen.
            tvComRecordingContent.setText(evaText);
        } else {
            rlComRecordingBg.setVisibility(View.GONE);
            rpbComRecordingProgress.setPlayRoundStop();
        }
    }

    /**
     * Becoming visible replays the prompt audio if there is one. Becoming hidden forces the take
     * to stop and resets both players.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (hasStarted) {
                if (TextUtils.isEmpty(audioUrl)) {
                    return;
                }
                rpbQt2213audio.playMedia(audioUrl, false);
            }
        } else {
            if (hasStarted) {
                // Set before stopping so the late onStart and onResult callbacks are ignored.
                isFocueRecord = true;
                stopRecordFocus();
                rpbQt2213audio.stopAndReset();
                rpbRecordProgress.stopAndReset();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Marks the stop as forced; when there was no question, oralUtil is null and nothing is
        // stopped.
        isFocueRecord = true;
        if (oralUtil != null) {
            stopRecordFocus();
        }
        super.onDestroy();
    }

    @Override
    public void initQTDetail(ArrayList<QTEval> qtList) {
        // Builds the single QTEval for this question from qt, so qt must be set; onResult fills in
        // its score and result later.
        detail.setQuestionType(qt.getQuestionType());
        QTEval qtEval = new QTEval();
        qtEval.setQuestionNum(qt.getQuestionNum());
        qtList.add(qtEval);
    }

    @Override
    public void onClick(View v, int id) {
    }

}
