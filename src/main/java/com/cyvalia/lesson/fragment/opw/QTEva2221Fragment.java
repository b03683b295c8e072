/*
 * Runs one spoken-answer question. It shows the prompt text, an optional picture and optional
 * reference audio, records the learner reading the answer through OralUtil, then shows and stores
 * the returned score. onCreate reads the Question and a type flag from the arguments, and
 * onCreateView binds the views, fills them in initData and wires taps in setListener. playRecord
 * starts an evaluation whose callbacks drive the recording overlay and the result panel, sharing
 * evaText, recordPath and text with the listeners. isFocueRecord marks a stop caused by the page
 * being hidden, so later callbacks leave the UI alone.
 */
package com.cyvalia.lesson.fragment.opw;

import android.os.Bundle;
import android.text.Html;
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
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every view field below is bound by id in onCreateView and stays null until then.
 */
public class QTEva2221Fragment extends BasisQTFragment<QTEval> {

    TextView                tvComRecordingContent;
    RelativeLayout          rlComRecordingBg;
    ImageView               ivRecordBtn;
    TextView                tvQtEvaTitle;
    RelativeLayout          rlRecordProgress;
    NewRoundProgressBar     rpbRecordProgress;
    StrokeTextView          stvRecordScore;
    RelativeLayout          rlQt2221audio;
    NewRoundProgressBar     rpbComRecordingProgress;
    VoiceLineView           vlvComRecordingLine1;
    VoiceLineView           vlvComRecordingLine2;
    NewRoundProgressBar     rpbQt2221audio;
    ImageView               ivQt2221PicImg;
    TextView                ivQt2221ImgText;
    XCRoundProgressBar      xcppreciseProgress;
    XCRoundProgressBar      xcpfluentProgress;
    XCRoundProgressBar      xcpcompProgress;
    RelativeLayout          rlQt2221RecordResultBg;
    //数据
    private Question           qt;
    private OralUtil           oralUtil;
    private String             audioUrl;
    private String             evaText;
    private String             recordPath;
    UploadUtil                 uploadUtil = UploadUtilKt.createUploadUtil(this);
    /**
     * Default time limit in milliseconds; playRecord recomputes it before each evaluation, and it
     * also sets how long the centre ring runs.
     */
    private long               totalTime  = 9000;
    /**
     * False while the learner drives recording; setUserVisibleHint sets it when the page is
     * hidden, so onStart and onResult return early and stopRecordFocus skips the loading
     * animation.
     */
    private boolean            isFocueRecord;
    private BaseUploadActivity context;
    /**
     * Read from the arguments with a default of 0; a value of 1 raises the pass threshold in
     * onResult from 50 to 92.
     */
    private int                type       = 0;
    /**
     * Cleaned prompt text from initData, reused by showRecording; stays "" when the question has
     * no text.
     */
    private String             text       = "";
    /**
     * Set only when initData ran with a question, so setUserVisibleHint never touches audio before
     * the views are filled.
     */
    private boolean            hasStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseUploadActivity or this cast throws ClassCastException;
        // its permission check, loading animation and background player are used throughout.
        context = (BaseUploadActivity) getActivity();
        if (getArguments() != null) {
            // Expects the serialized Question under "FragmentData" and an optional int under
            // "type".
            qt = (Question) getArguments().getSerializable("FragmentData");
            type = getArguments().getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.cyvalia.lesson.R.layout.qteva2221_fragment, container, false);
        ivRecordBtn = view.findViewById(com.cyvalia.lesson.R.id.ivRecordBtn);
        rpbRecordProgress = view.findViewById(com.cyvalia.lesson.R.id.rpbRecordProgress);
        tvComRecordingContent = view.findViewById(com.cyvalia.lesson.R.id.tvComRecordingContent);
        rpbComRecordingProgress = view.findViewById(com.cyvalia.lesson.R.id.rpbComRecordingProgress);
        vlvComRecordingLine1 = view.findViewById(com.cyvalia.lesson.R.id.vlvComRecordingLine1);
        vlvComRecordingLine2 = view.findViewById(com.cyvalia.lesson.R.id.vlvComRecordingLine2);
        rlComRecordingBg = view.findViewById(com.cyvalia.lesson.R.id.rlComRecordingBg);
        tvQtEvaTitle = view.findViewById(com.cyvalia.lesson.R.id.tvQtEvaTitle);
        rlRecordProgress = view.findViewById(com.cyvalia.lesson.R.id.rlRecordProgress);
        rpbQt2221audio = view.findViewById(com.cyvalia.lesson.R.id.rpb_audio);
        rlQt2221audio = view.findViewById(com.cyvalia.lesson.R.id.rlQt2221audio);
        ivQt2221PicImg = view.findViewById(com.cyvalia.lesson.R.id.ivQt2221PicImg);
        ivQt2221ImgText = view.findViewById(com.cyvalia.lesson.R.id.ivQt2221ImgText);
        xcppreciseProgress = view.findViewById(com.cyvalia.lesson.R.id.xcppreciseProgress);
        xcpfluentProgress = view.findViewById(com.cyvalia.lesson.R.id.xcpfluentProgress);
        xcpcompProgress = view.findViewById(com.cyvalia.lesson.R.id.xcpcompProgress);
        rlQt2221RecordResultBg = view.findViewById(com.cyvalia.lesson.R.id.rlQt2221RecordResultBg);
        stvRecordScore = view.findViewById(com.cyvalia.lesson.R.id.stvRecordScore);
        // initData writes into the views found above, so it has to run after the findViewById
        // calls.
        initData();
        setListener();
        return view;
    }

    @Override
    public void getParameter(Bundle bundle) {
    }

    @Override
    public void onClick(View v, int vid) {
    }

    @Override
    public int setLayoutId() {
        // The layout is inflated directly in onCreateView, so no id is returned here.
        return 0;
    }

    @Override
    public void setFragment() {
    }

    private void setListener() {
        //跟读界面中间的进度条的监听
        rpbComRecordingProgress.setCallBackListener(() -> {
            stopRecordFocus();
        });
        ivRecordBtn.setOnClickListener(view -> {
            // Each audio action runs only inside the callback passed to clickAudioPermissions.
            context.clickAudioPermissions(() -> {
                if (stvRecordScore.getVisibility() == View.VISIBLE) {
                    stvRecordScore.setVisibility(View.GONE);
                }
                if (rpbQt2221audio.getPlayCommon().isMediaPlaying()) {
                    rpbQt2221audio.stopAndReset();
                }
                if (rpbRecordProgress.getPlayCommon().isMediaPlaying()) {
                    rpbRecordProgress.stopAndReset();
                }
                // Hides the last score and stops both players first, so recording never overlaps
                // playback.
                playRecord();
            });
        });
        rpbRecordProgress.setOnClickListener(view -> {
            context.clickAudioPermissions(() -> {
                // Rebuilds the file name the way playRecord does, e.g. "good/bad" gives
                // "goodbad_ise.mp3"; File.length returns 0 for a missing file, so the toast covers
                // both no recording and an empty one.
                String path = recordPath + "/" + evaText.replace("/", "") + "_ise.mp3";
                File   file = new File(path);
                if (file.length() == 0) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.lesson.R.string.msg_please_complete_record));
                    return;
                }
                rpbRecordProgress.playMedia(path, false);
                if (rpbQt2221audio.getPlayCommon().isMediaPlaying()) {
                    rpbQt2221audio.stopAndReset();
                }
            });
        });
        rpbComRecordingProgress.setOnClickListener(v -> stopRecordFocus());
        rpbQt2221audio.setOnClickListener(view -> {
            context.clickAudioPermissions(() -> {
                if (rpbRecordProgress.getPlayCommon().isMediaPlaying()) {
                    rpbRecordProgress.stopAndReset();
                }
                // Mirrors the learner-playback listener: stops the learner's recording before
                // playing the reference audio.
                rpbQt2221audio.playMedia(audioUrl, false);
            });
        });
        rlQt2221RecordResultBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the result panel dismisses both the breakdown and the score.
                rlQt2221RecordResultBg.setVisibility(View.GONE);
                stvRecordScore.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // Without a question the views keep their layout defaults and hasStarted stays false.
        if (qt == null) {
            return;
        }
        hasStarted = true;
        // audioUrl stays null when the URL is empty, which the autoplay below and
        // setUserVisibleHint both check.
        if (!TextUtils.isEmpty(qt.getVoiceQuestion().getAudioUrl())) {
            audioUrl = qt.getVoiceQuestion().getAudioUrl();
            rlQt2221audio.setVisibility(View.VISIBLE);
        }

        // evaText is the text sent for evaluation; it also names the recording file and is stored
        // as the answer.
        evaText = qt.getVoiceQuestion().getAnswer();
        oralUtil = OralUtil.getInstance(context);

        if (!TextUtils.isEmpty(qt.getVoiceQuestionVo().getText())) {
            text = qt.getVoiceQuestion().getText();
            // Removes runs of exactly three spaces.
            text = text.replace("   ", "");
            text = FragmentChoseUtils.ReplaceString(text);
            if (text.contains("&#")) {
                // Each "&#...&#" span gets its closing marker turned into "#&", e.g. "a&#red&#b"
                // becomes "a&#red#&b", before ReplaceStringColor turns it into HTML.
                Pattern p = Pattern.compile("&#" + ".+?" + "&#");
                Matcher m = p.matcher(text);
                while (m.find()) {
                    String replaceStr = text.substring(m.start(), m.end() - 2);
                    String repStr = text.substring(m.start(), m.end());
                    replaceStr = replaceStr + "#&";
                    text = text.replace(repStr, replaceStr);
                }
                FragmentChoseUtils.setTextSizes(text, ivQt2221ImgText, context);

                String str = FragmentChoseUtils.ReplaceStringColor(text);
                ivQt2221ImgText.setText(Html.fromHtml(str));
            } else {
                // Text without markers is shown as is, with no size or colour handling.
                ivQt2221ImgText.setText(text);
            }
        }
        tvQtEvaTitle.setText(qt.getVoiceQuestion().getSubQuestionText());
        if (!TextUtils.isEmpty(qt.getVoiceQuestion().getImageUrl())) {
            Glide.with(context).load(qt.getVoiceQuestion().getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivQt2221PicImg);
            ivQt2221PicImg.setVisibility(View.VISIBLE);
        } else {
            ivQt2221PicImg.setVisibility(View.GONE);
        }

        // Recordings for this question type share one folder under the book download path.
        recordPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentTest" + File.separator + "QTEVA2221" + File.separator;
        // Reference audio starts by itself only when the question asks for it.
        if (qt.isFirstAudio()) {
            // Without an audio URL nothing is played here.
            if (!TextUtils.isEmpty(audioUrl)) {
                rpbQt2221audio.playMedia(audioUrl, false);
            }
        }
        // The three rings are registered on the view's lifecycle, so they get the view's lifecycle
        // events.
        getViewLifecycleOwner().getLifecycle().addObserver(rpbQt2221audio);
        getViewLifecycleOwner().getLifecycle().addObserver(rpbRecordProgress);
        getViewLifecycleOwner().getLifecycle().addObserver(rpbComRecordingProgress);
    }

    /**
     * 录音结束
     */
    private void stopRecordFocus() {
        // Nothing happens when the fragment is no longer attached to an activity.
        if (context == null) {
            return;
        }
        // The loading animation shows only for a stop the learner caused; a stop from hiding the
        // page skips it.
        if (!isFocueRecord) {
            context.isPlayAnimation(true, "...");
        }
        showRecording(false);
        // The stop callback only logs; the score arrives later through onResult or onError.
        oralUtil.stopRecord(() -> LogUtil.e("ACTION_UP", "结束语音评测 -- stopRecordAndEvaluation"));
    }

    private void playRecord() {
        // Clears the hidden-page flag so a recording started after returning to the page is
        // handled normally.
        isFocueRecord = false;
        // With a phoneme and a non-empty word list, evaText becomes the JSON of a RecordTAI; this
        // replaces it for the file name and the saved answer too.
        if (!TextUtils.isEmpty(qt.getPhoneme())) {
            if (qt.getVoiceQuestion().getWordlist().size() > 0) {
                //录音答案为json
                RecordTAI taiRecordJson = new RecordTAI();
                taiRecordJson.setWordlist(qt.getVoiceQuestion().getWordlist());
                evaText = JSONObject.toJSONString(taiRecordJson);
            }
        }
        // Builds a context string from the question's ids and the text, passed to setOralUtil.
        ErrorLocalLog errorLoglLog = new ErrorLocalLog();
        errorLoglLog.setBookId(String.valueOf(qt.getBookId()));
        errorLoglLog.setModuleId(qt.getModuleId());
        errorLoglLog.setUnitCode(String.valueOf(qt.getUnitId()));
        errorLoglLog.setQuestionNumber(qt.getQuestionNum());
        errorLoglLog.setWord(evaText);

        // Allows one second per unit counted by getTextCount, e.g. a count of 5 gives 5000 ms.
        totalTime = FragmentChoseUtils.getTextCount(evaText) * 1000;
        // Passes mode 0, the text, the limit in ms, the log string, the folder and the file name;
        // the callbacks below then drive the UI.
        oralUtil.setOralUtil(0, evaText, (int) totalTime, errorLoglLog.toString(), recordPath, evaText.replace("/", "") + "_ise.mp3", new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                if (isFocueRecord) {
                    return;
                }
                showRecording(true);

                //删除以前的录音
                String path = recordPath + evaText.replace("/", "") + "_ise.mp3";
                // Deletes any earlier recording with the same name, so playback cannot pick up an
                // old file.
                Utils.deleteDir(new File(path));
                //跟读界面中间的进度条
                rpbComRecordingProgress.setPlayRound(totalTime);

            }

            @Override
            public void onRecording(int volume) {
                if (vlvComRecordingLine1 == null) {
                    return;
                }
                // Scales the volume by 8 for both lines, e.g. 10 becomes 80.
                vlvComRecordingLine1.setVolume(volume * 8);
                vlvComRecordingLine2.setVolume(volume * 8);
            }

            @Override
            public void onResult(TAIOralEvaluationRet result) {

                // Loading and the overlay are cleared even when the page was hidden, before the
                // early return.
                context.isPlayAnimation(false, "");
                context.hideLoading();
                showRecording(false);
                if (isFocueRecord) {
                    return;
                }

                // The score is uploaded before the answer is written into the question list.
                uploadUtil.upLoad(2, null, null, null, result.suggestedScore, null, null);
                if (isFocueRecord) {
                    return;
                }
                // The score must exceed the threshold, so with type 1 a score of 92 still records
                // a 0.
                int scoreFilter = 50;
                if (type == 1) {
                    scoreFilter = 92;
                }
                if (result.suggestedScore > scoreFilter) {
                    // Results go into the first entry of the inherited detail's question list.
                    detail.getQtList().get(0).setSubResult(1);
                } else {
                    detail.getQtList().get(0).setSubResult(0);
                }
                detail.getQtList().get(0).setEvaluationTopicAnswer(evaText);
                detail.getQtList().get(0).setEvaluationTopicScore((int) result.suggestedScore);

                detail.getQtList().get(0).setScore((int) result.suggestedScore);
                setStarShow(result);
                // Books of type 1 also get a report entry with the whole-number score.
                if (qt.getBookType() == 1) {
                    String score = String.valueOf((int) result.suggestedScore);
                    StringTUtils.addODFReport(getContext(), qt, evaText, score);
                }
                if (rlRecordProgress == null) {
                    return;
                }
                // Reveals the ring for playing back the learner's own recording.
                rlRecordProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errorMessage, boolean isShowBackgroundMusic) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_testing_again));
                showRecording(false);
                context.hideLoading();
                if (isShowBackgroundMusic) {
                    // The fail sound plays only when the error asks for it.
                    context.playBackground.PlayAudio("gameflipfail.mp3", true);
                }
            }
        });
    }

    /**
     * Shows the whole-number score, a per-part breakdown for multi-word answers, and a sound
     * effect picked by the score.
     */
    private void setStarShow(TAIOralEvaluationRet result) {
        stvRecordScore.setText("" + (int) result.suggestedScore);

        stvRecordScore.setVisibility(View.VISIBLE);
        // The breakdown appears only when evaText contains a space; negative values are shown as
        // 0.
        if (evaText.contains(" ")) {
            xcppreciseProgress.setProgress(((int) result.pronAccuracy > 0) ? ((int) result.pronAccuracy) : 0);
            xcpfluentProgress.setProgress(((int) result.pronFluency > 0) ? ((int) result.pronFluency) : 0);
            xcpcompProgress.setProgress(((int) result.pronCompletion > 0) ? ((int) result.pronCompletion) : 0);
            rlQt2221RecordResultBg.setVisibility(View.VISIBLE);
        }
        //音效
        if (result.suggestedScore < 60) {
            context.playBackground.PlayAudio("gameflipfail.mp3", true);
        } else if (result.suggestedScore <= 80) {
            context.playBackground.PlayAudio("fanHappyGood.mp3", true);
        } else if (result.suggestedScore > 80) {
            context.playBackground.PlayAudio("gameflipsuccess.mp3", true);
        }
    }

    //显示录制的界面
    private void showRecording(boolean hasStarted) {
        if (hasStarted) {
            rlComRecordingBg.setVisibility(View.VISIBLE);
            FragmentChoseUtils.setTextSizes(text, tvComRecordingContent, context);
            String str = FragmentChoseUtils.ReplaceStringColor(text);
            tvComRecordingContent.setText(Html.fromHtml(str));
        } else {
            rlComRecordingBg.setVisibility(View.GONE);
            rpbComRecordingProgress.setPlayRoundStop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("TAG----", "setUserVisibleHint " + isVisibleToUser);
        // Becoming visible replays the reference audio once a question is loaded and has a URL.
        if (isVisibleToUser) {
            if (hasStarted) {
                if (TextUtils.isEmpty(audioUrl)) {
                    return;
                }
                rpbQt2221audio.playMedia(audioUrl, false);
            }
        } else {
            if (hasStarted) {
                // The flag is set before stopping, so stopRecordFocus skips the animation and any
                // late onStart or onResult returns early.
                isFocueRecord = true;
                stopRecordFocus();
                rpbQt2221audio.stopAndReset();
            }
        }
    }

    @Override
    public void initQTDetail(ArrayList<QTEval> list) {
        // Copies the question type into detail and adds one QTEval that carries only the question
        // number.
        detail.setQuestionType(qt.getQuestionType());
        QTEval qtEvaTemp = new QTEval();
        qtEvaTemp.setQuestionNum(qt.getQuestionNum());
        list.add(qtEvaTemp);
    }
}
