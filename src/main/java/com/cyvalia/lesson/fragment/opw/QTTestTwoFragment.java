/*
 * A spoken-answer test page. The learner taps the record button, the shared OralUtil records and
 * evaluates a fixed word for totalTime, and the page then advances the host GuideLessonActivity.
 * Recording runs behind an overlay with a countdown ring and two volume lines. When the ring
 * completes or is tapped, stopRecordFocus stops the recording and advances at once. isFocueRecord
 * is shared by the click path and the OralUtil callbacks; once it is set, later onStart and
 * onResult calls skip the overlay and the page change.
 */
package com.cyvalia.lesson.fragment.opw;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.lesson.question.QTEval;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.opw.GuideLessonActivity;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.util.ArrayList;

public class QTTestTwoFragment extends BasisQTFragment<QTEval> {
    private OralUtil oralUtil;
    ImageView ivRecordBtn;
    NewRoundProgressBar rpbRecordProgress;
    /**
     * Length passed to OralUtil and to the countdown ring; initData sets it to 5, and it is cast
     * to int for setOralUtil.
     */
    private long totalTime;
    private String wordEng, recordPath;

    TextView tvComRecordingContent;
    ImageView ivComRecordingStop;
    NewRoundProgressBar rpbComRecordingProgress;
    VoiceLineView vlvComRecordingLine1, vlvComRecordingLine2;

    RelativeLayout rlComRecordingBg;
    private GuideLessonActivity context;

    /**
     * True once recording has been stopped by the user or the ring, or the fragment is destroyed;
     * false while a new recording is under way.
     */
    private boolean isFocueRecord;
    private int subResult = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (GuideLessonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qttest2_fragment, container, false);

        ivRecordBtn = rootView.findViewById(R.id.ivRecordBtn);
        rpbRecordProgress = rootView.findViewById(R.id.rpbRecordProgress);

        tvComRecordingContent = rootView.findViewById(R.id.tvComRecordingContent);
        ivComRecordingStop = rootView.findViewById(R.id.ivComRecordingStop);
        rpbComRecordingProgress = rootView.findViewById(R.id.rpbComRecordingProgress);
        vlvComRecordingLine1 = rootView.findViewById(R.id.vlvComRecordingLine1);
        vlvComRecordingLine2 = rootView.findViewById(R.id.vlvComRecordingLine2);
        rlComRecordingBg = rootView.findViewById(R.id.rlComRecordingBg);

        initData();
        setListener();
        return rootView;
    }

    private void setListener() {
        rpbComRecordingProgress.setCallBackListener(new NewRoundProgressBar.RoundProCallBack() {
            @Override
            public void completeRound() {
                stopRecordFocus();
            }
        });

        ivRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording starts from the callback handed to clickAudioPermissions. Any playback
                // still running on rpbRecordProgress is stopped first, so playback and recording
                // do not overlap.
                context.clickAudioPermissions(() -> {
                    if (rpbRecordProgress.getPlayCommon().isMediaPlaying()) {
                        rpbRecordProgress.stopAndReset();
                    }
                    playRecord();
                });
            }
        });
        rpbRecordProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.clickAudioPermissions(() -> {
                    // Playback needs a non-empty recordPath; when it is empty, a toast asks the
                    // user to finish recording and nothing plays.
                    if (TextUtils.isEmpty(recordPath)) {
                        ToastLepUtils.showShort(context, getString(R.string.msg_please_complete_record));
                        return;
                    } else {
                        rpbRecordProgress.playMedia(recordPath, false);
                    }
                });
            }
        });
        rpbComRecordingProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecordFocus();
            }
        });
    }

    private void initData() {
        totalTime = 5;
        // The dimension is read in pixels, so it is passed with COMPLEX_UNIT_PX rather than being
        // treated as sp.
        tvComRecordingContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.cyvalia.common.R.dimen.dp_90));
        getLifecycle().addObserver(rpbRecordProgress);
        getLifecycle().addObserver(rpbComRecordingProgress);
        oralUtil = OralUtil.getInstance(context);
    }

    private void stopRecordFocus() {
        // The assessing animation is shown only on the first stop of a recording. A second call,
        // e.g. tapping the ring after it has completed, skips the animation but still runs the
        // rest.
        if (!isFocueRecord) {
            context.isPlayAnimation(true, getString(com.cyvalia.common.R.string.sentence_assessment) + "...");
        }
        showRecording(false);
        // Set before stopRecord so that a late onStart or onResult from OralUtil returns early
        // instead of reopening the overlay or advancing the page again.
        isFocueRecord = true;
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {

            }
        });
        context.changeGuidNextPage();
    }

    private void playRecord() {
        wordEng = "A";
        // Cleared so that the callbacks below act for this new recording.
        isFocueRecord = false;
        int id = 0;
        //评测功能日志
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setWord("OPW评测");
        oralUtil.setOralUtil(id, wordEng, (int) totalTime, errorLocalLog.toString(), null, null, new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                // If recording was already stopped, the overlay stays hidden.
                if (isFocueRecord) return;
                showRecording(true);
                rpbComRecordingProgress.setPlayRound(totalTime);
            }

            @Override
            public void onRecording(int num) {
                // The raw level is scaled by 8 for both lines, e.g. a level of 5 becomes 40.
                vlvComRecordingLine1.setVolume(num * 8);
                vlvComRecordingLine2.setVolume(num * 8);
            }

            @Override
            public void onResult(TAIOralEvaluationRet taiOralEvaluationRet) {
                // The animation and loading are dismissed in every case. After a forced stop the
                // page has already advanced, so only this cleanup runs.
                context.isPlayAnimation(false, "");
                context.hideLoading();
                if (isFocueRecord) return;
                showRecording(false);
                context.changeGuidNextPage();
            }

            @Override
            public void onError(String s, boolean b) {
                context.isPlayAnimation(false, "");
                context.hideLoading();
                ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_testing_again));
                // On error the overlay closes and the page stays, so the learner can record again.
                showRecording(false);
            }
        });
    }

    private void showRecording(boolean show) {
        // Guards calls made before onCreateView has found the views.
        if (rlComRecordingBg == null) return;
        if (show) {
            rlComRecordingBg.setVisibility(View.VISIBLE);
            tvComRecordingContent.setText(wordEng);
        } else {
            rlComRecordingBg.setVisibility(View.GONE);
            rpbComRecordingProgress.setPlayRoundStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes any later onStart or onResult callback return early once the fragment is gone.
        isFocueRecord = true;
    }

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public void setFragment() {

    }

    @Override
    public int setLayoutId() {
        return 0;
    }

    @Override
    public void initQTDetail(ArrayList<QTEval> qtList) {
        QTEval qtdetail = new QTEval();
        qtList.add(qtdetail);
    }

    @Override
    public void onClick(View v, int vid) {

    }
}
