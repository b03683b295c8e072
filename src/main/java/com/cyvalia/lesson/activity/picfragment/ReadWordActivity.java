/*
 * Lets a learner step through a list of review words or sentences, hear each one's reference
 * audio, record an attempt that OralUtil scores, replay that attempt, and share the scored set.
 * initData reads the list from the intent, links items to recordings already on disk, and getData
 * loads the current item and starts its audio. A single MediaPlayer plays both reference audio and
 * recordings, and mHandler drives the recording and playback progress rings with 50 ms ticks. The
 * flag isFocueRecord makes late evaluation callbacks be ignored after a cancel, and isChangeRecoce
 * decides whether sharing must upload the results again.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.entity.book.ReViewInfo;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.api.entity.share.ShareMedia;
import com.cyvalia.api.entity.share.ShareMediaInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.tool.share.OnLineShareUtils;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.CacheBean;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.rating.RatingBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadWordActivity extends BaseLoadingActivity implements View.OnClickListener {
    private Context context;
    /**
     * Items come from the "reViewList" extra; each item's score and local recording path are
     * written back here, and ShareRecord reads them when building the upload.
     */
    private List<ReViewInfo> outList;
    /**
     * The item at position, set by getData; evaluation results and file names are derived from its
     * text.
     */
    private ReViewInfo out;
    LinearLayout control;
    XCRoundProgressBar conProgress;
    VoiceLineView line1;
    VoiceLineView line2;
    ImageView ivTeacherWordBack;
    ImageView ivFinger;
    TextView tvContentEng;
    RelativeLayout rlContentAll;
    TextView tvRecordingText;
    ImageView ivStopRecord;
    RelativeLayout rlRecording;
    RatingBar rbStarResult;
    TextView tvScore;
    ImageView ivExtOrTry;
    RelativeLayout rlResult;
    TextView tvPage;
    ImageView ivPrevious;
    RoundPro rpProgressPlayVoice;
    ImageView ivPlayContent;
    ImageView ivPlayRecord;
    RoundPro rpProgressPlayRecord;
    ImageView ivRecord;
    ImageView ivNext;
    TextView tvGameCommonShowWC;
    RelativeLayout rlCommonShowWechartBg;
    ImageView ivReadWordShare;
    XCRoundProgressBar xcpRWpreciseProgress;
    XCRoundProgressBar xcpRWfluentProgress;
    XCRoundProgressBar xcpRWcompProgress;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;
    private UploadLearn uploadLearn;
    /**
     * Share state: 0 after initData, 1 after a successful share upload, 2 when a new evaluation
     * finishes while it is 1; a value of 2 makes the share button upload again instead of reusing
     * shareInfoBack.
     */
    private int isChangeRecoce;
    private OnLineShareUtils utils;
    private ShareInfoBack shareInfoBack;
    private IWXAPI api;
    private String audioUrl;
    private String wordEng = "";
    /**
     * False only while an evaluation is live; destroyRecord and the end of audio playback set it
     * true, so onStart and onResult callbacks that arrive afterwards return without touching the
     * UI.
     */
    private boolean isFocueRecord;
    private ReadDetailData readDetailData;
    /**
     * Base folder from the "recoedLocalPath" extra; recordings live in its "record_files"
     * subfolder.
     */
    private String localPath;
    /**
     * Index into outList of the shown item; prevPage and nextPage wrap it around both ends.
     */
    private int position = 0;
    private AudioPlayCommon common;
    private OralUtil oralUtil;
    private MediaPlayer mediaPlayer;
    /**
     * Elapsed playback in ms, advanced by 50 per START_PLAY_AUDIO tick and reset to 0 when
     * playback ends or resetProgress runs.
     */
    private int playAudioPro = 0;
    /**
     * Chooses which ring the playback ticks fill: true for the reference audio ring, false for the
     * recording ring.
     */
    private boolean isClickVoice;
    /**
     * Duration in ms of the last prepared media, set in the prepared listener; it also sizes the
     * recording window passed to OralUtil.
     */
    private int timeTotal;
    /**
     * Elapsed recording time in ms, advanced by 50 per START_RECORD_TIME tick.
     */
    private int progress;
    private String evaText;

    private static final int START_RECORD_TIME = 0;
    private static final int START_PLAY_AUDIO = 1;

    /**
     * Both message types re-post themselves every 50 ms until their limit is reached, so a single
     * sendEmptyMessage starts a whole timer; removeMessages stops it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_RECORD_TIME:
                    // Recording is allowed 4000 ms beyond the reference length: for timeTotal 2000
                    // the window is 6000 ms, and at progress 3000 the ring shows 3000*100/6000 =
                    // 50.
                    conProgress.setProgress(progress * 100 / (timeTotal + 4000));
                    if (progress < (timeTotal + 4000)) {
                        mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 50);
                    } else {
                        mHandler.removeMessages(START_RECORD_TIME);
                        // Reaching the window end stops the recording as if the stop button had
                        // been pressed, including the loading state that onResult later clears.
                        stopRecordFocus();
                        progress = 0;
                    }
                    progress = progress + 50;
                    break;
                case START_PLAY_AUDIO:
                    // Relies on timeTotal being a positive duration from the prepared listener;
                    // for a 1200 ms clip, playAudioPro 600 gives 50 and the ring fills over 24
                    // ticks.
                    int pro = playAudioPro * 100 / timeTotal;
                    if (isClickVoice) {
                        rpProgressPlayVoice.setProgress(pro);
                    } else {
                        rpProgressPlayRecord.setProgress(pro);
                    }
                    if (playAudioPro < timeTotal) {
                        mHandler.sendEmptyMessageDelayed(START_PLAY_AUDIO, 50);
                        playAudioPro = playAudioPro + 50;
                    } else {
                        mHandler.removeMessages(START_PLAY_AUDIO);
                        // Setting the flag before stopRecordFocus skips its loading dialog and
                        // makes any pending evaluation result be ignored.
                        isFocueRecord = true;
                        stopRecordFocus();
                        playAudioPro = 0;
                        if (isClickVoice) {
                            rpProgressPlayVoice.setProgress(0L);
                        } else {
                            rpProgressPlayRecord.setProgress(0L);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public int onBindLayout() {
        return R.layout.activity_read_word;
    }

    @Override
    public void initView() {
        // Creates the player and helpers before the view lookups; setListener at the end needs
        // both mediaPlayer and the views to be ready.
        context = this;
        mediaPlayer = new MediaPlayer();
        common = new AudioPlayCommon(context);
        uploadLearn = new UploadLearn(null, context);
        oralUtil = OralUtil.getInstance(context);
        ivTeacherWordBack = findViewById(R.id.ivTeacherWordBack);
        ivFinger = findViewById(R.id.ivFinger);
        tvContentEng = findViewById(R.id.tvContentEng);
        rlContentAll = findViewById(R.id.rlContentAll);
        tvRecordingText = findViewById(R.id.tvRecordingText);
        line1 = findViewById(R.id.line1);
        ivStopRecord = findViewById(R.id.ivStopRecord);
        conProgress = findViewById(R.id.conProgress);
        line2 = findViewById(R.id.line2);
        rlRecording = findViewById(R.id.rlRecording);
        tvScore = findViewById(R.id.tvScore);
        ivExtOrTry = findViewById(R.id.ivExtOrTry);
        rlResult = findViewById(R.id.rlResult);
        tvPage = findViewById(R.id.tvPage);
        ivPrevious = findViewById(R.id.ivPrevious);
        rpProgressPlayVoice = findViewById(R.id.rpProgressPlayVoice);
        ivPlayContent = findViewById(R.id.ivPlayContent);
        ivPlayRecord = findViewById(R.id.ivPlayRecord);
        rpProgressPlayRecord = findViewById(R.id.rpProgressPlayRecord);
        ivRecord = findViewById(R.id.ivRecord);
        ivNext = findViewById(R.id.ivNext);
        control = findViewById(R.id.control);
        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        ivReadWordShare = findViewById(R.id.ivReadWordShare);
        rbStarResult = findViewById(R.id.rbStarResult);
        xcpRWpreciseProgress = findViewById(R.id.xcpRWpreciseProgress);
        xcpRWfluentProgress = findViewById(R.id.xcpRWfluentProgress);
        xcpRWcompProgress = findViewById(R.id.xcpRWcompProgress);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
        setListener();
    }

    /**
     * 云评测--手动点击结束录音
     */
    private void stopRecordFocus() {
        // Shows loading only while an evaluation is live, since only then will onResult arrive to
        // dismiss it.
        if (!isFocueRecord) {
            showLoading();
        }
        showRecording(false);
        mHandler.removeMessages(START_RECORD_TIME);
        stopRecord();
    }

    private void stopRecord() {
        // The panels are hidden in the stop callback, so the UI changes once OralUtil reports the
        // stop rather than at the moment of the request.
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {
                rlResult.setVisibility(View.INVISIBLE);
                rlRecording.setVisibility(View.INVISIBLE);
                ivPlayRecord.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 停止录音并隐藏结果
     */
    private void destroyRecord() {
        // Used whenever the shown item or the audio changes; setting isFocueRecord last makes a
        // result still in flight for the old attempt be dropped.
        rlResult.setVisibility(View.INVISIBLE);
        dismissLoading();
        mHandler.removeMessages(START_RECORD_TIME);
        stopRecord();
        isFocueRecord = true;
    }

    /**
     * 开始录音评测
     */
    private void playRecord() {
        if (rlResult.getVisibility() == View.VISIBLE) {
            rlResult.setVisibility(View.GONE);
        }
        // Restarts the recording timer from zero and marks the evaluation live, so this attempt's
        // callbacks are accepted.
        progress = 0;
        evaText = wordEng;
        isFocueRecord = false;

        // Book, module, unit and word are packed into an ErrorLocalLog and passed as a string to
        // OralUtil with the evaluation.
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(readDetailData.getBook().getBookId()));
        errorLocalLog.setModuleId(readDetailData.getModuleCode());
        errorLocalLog.setUnitCode(String.valueOf(readDetailData.getUnitId()));
        errorLocalLog.setWord(evaText);

        // Evaluates evaText with a time limit of timeTotal; the recording is saved under
        // record_files as the first 80 characters of the item text after replaceLetter2, plus
        // "_ise.mp3".
        oralUtil.setOralUtil(1, evaText, timeTotal, errorLocalLog.toString(), localPath + "/record_files/", getVoiceName(StringTUtils.replaceLetter2(out.getReViewStr())) + "_ise.mp3", new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                // A cancel that happened before the recorder started leaves the recording UI
                // hidden.
                if (isFocueRecord) {
                    return;
                }
                showRecording(true);
                String recordPath = localPath + "/record_files/" + getVoiceName(StringTUtils.replaceLetter2(out.getReViewStr())) + "_ise.mp3";
                Utils.deleteDir(new File(recordPath));
                // Message 0 is START_RECORD_TIME, which starts the recording progress ticks.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onRecording(int volume) {
                // The volume is scaled by 8 for the two wave lines and applied through
                // runOnUiThread so the views are updated on the main thread.
                runOnUiThread(() -> {
                    line1.setVolume(volume * 8);
                    line2.setVolume(volume * 8);
                });
            }

            @Override
            public void onResult(TAIOralEvaluationRet taiOralEvaluationRet) {
                if (isFocueRecord) {
                    return;
                }
                dismissLoading();
                showRecording(false);
                mHandler.removeMessages(START_RECORD_TIME);
                // The path is stored on the list item so that ivRecord can play it back and
                // ShareRecord can upload it; the record icon switches to the play state.
                ReViewInfo reViewInfo = outList.get(position);
                String audioName = localPath + "/record_files/" + getVoiceName(StringTUtils.replaceLetter2(out.getReViewStr())) + "_ise.mp3";
                reViewInfo.setLocalRecord(audioName);
                ivRecord.setImageResource(R.mipmap.readword_record_play);
                if (isFocueRecord) {
                    return;
                }
                setStarShow(taiOralEvaluationRet);
                // Reports the rounded suggested score to UploadLearn with type 2 and the template
                // code of the current read detail.
                uploadLearn.UplaodInfo(readDetailData.getBook().getBookId(), readDetailData.getModuleCode(),
                        "", "", 2, readDetailData.getTemplateCode(), (int) taiOralEvaluationRet.suggestedScore);
            }

            @Override
            public void onError(String error, boolean isLog) {
                // Stops the timer, tells the user to try again and resets the recording UI; the
                // failure sound plays only when isLog is true.
                mHandler.removeMessages(START_RECORD_TIME);
                ToastLepUtils.showShort(context, getString(R.string.read_deil_vertical_test_renew));
                recordAgain();
                if (isLog) {
                    common.PlayMedia("gameflipfail.mp3", true);
                }
            }
        });
    }

    /**
     * 显示评测得分与星级
     */
    private void setStarShow(TAIOralEvaluationRet result) {
        // A new evaluation after a share upload changes the state from 1 to 2, so the next share
        // uploads the new results.
        if (isChangeRecoce == 1) {
            //修改过录音上传分享和合并
            isChangeRecoce = 2;
        }
        int suggestedScore = (int) result.suggestedScore;
        tvScore.setText(suggestedScore + "");
        // Each sub-score is cast to int and negative values are shown as 0 on its ring.
        xcpRWcompProgress.setProgress((int) result.pronCompletion > 0 ? (int) result.pronCompletion : 0);
        xcpRWfluentProgress.setProgress((int) result.pronFluency > 0 ? (int) result.pronFluency : 0);
        xcpRWpreciseProgress.setProgress((int) result.pronAccuracy > 0 ? (int) result.pronAccuracy : 0);
        // Storing the score marks this item as recorded for ShareRecord, which skips items whose
        // score is -1.
        out.setScore((int) result.suggestedScore);
        // Bands: below 30 gives 0 stars, 30 to 59 gives 1, 60 to 80 gives 2 and 81 or more gives
        // 3; a score of 75 shows 2 stars with the good job image and plays fanHappyGood.mp3.
        if (suggestedScore < 30) {
            rbStarResult.setStar(0);
            ivExtOrTry.setImageResource(R.mipmap.tryagainpic);
        } else if (suggestedScore < 60) {
            rbStarResult.setStar(1);
            ivExtOrTry.setImageResource(R.mipmap.tryagainpic);
        } else if (suggestedScore < 81) {
            rbStarResult.setStar(2);
            ivExtOrTry.setImageResource(R.mipmap.goodjob);
        } else {
            rbStarResult.setStar(3);
            ivExtOrTry.setImageResource(R.mipmap.excellent);
        }
        rlResult.setVisibility(View.VISIBLE);
        if (suggestedScore < 60) {
            common.PlayMedia("gameflipfail.mp3", true);
        } else if (suggestedScore < 81) {
            common.PlayMedia("fanHappyGood.mp3", true);
        } else {
            common.PlayMedia("gameflipsuccess.mp3", true);
        }
    }

    private void showRecording(boolean show) {
        // While recording, ivPlayRecord is disabled so a second evaluation cannot start, and the
        // text is moved into the recording panel with a size chosen for its length.
        if (show) {
            ivPlayRecord.setImageResource(R.mipmap.teaword_record_star_un);
            ivPlayRecord.setEnabled(false);
            rlRecording.setVisibility(View.VISIBLE);
            FragmentChoseUtils.setTextSizes(wordEng, tvRecordingText, context);
            tvRecordingText.setText(wordEng);
            tvRecordingText.setVisibility(View.VISIBLE);
            tvContentEng.setVisibility(View.GONE);
        } else {
            ivPlayRecord.setImageResource(R.mipmap.readword_record_star);
            ivPlayRecord.setEnabled(true);
            rlRecording.setVisibility(View.INVISIBLE);
            tvRecordingText.setVisibility(View.GONE);
            tvContentEng.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重测语音识别
     */
    private void recordAgain() {
        // Besides this toast, onError shows the same message before calling here.
        showRecording(false);
        dismissLoading();
        ToastLepUtils.showShort(context, getString(R.string.read_deil_vertical_test_renew));
    }

    /**
     * 播放原文
     */
    private void playContent(String voiceUrl, boolean isPrepare) {
        // One MediaPlayer is reused: a playing clip is stopped and reset returns the player to the
        // idle state so a new data source can be set.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(voiceUrl);
            // Local recordings are prepared synchronously and reference audio with prepareAsync;
            // nothing here calls start, which is left to the prepared listener in setListener.
            if (isPrepare) {
                mediaPlayer.prepare();
            } else {
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            // Only IOException is caught, and it is only printed, so a source that fails to open
            // leaves the player unprepared and nothing plays.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        localPath = getIntent().getStringExtra("recoedLocalPath");
        outList = (List<ReViewInfo>) getIntent().getSerializableExtra("reViewList");
        readDetailData = (ReadDetailData) getIntent().getSerializableExtra("ReadDetailDataChild");

        // Lists files already in record_files so recordings from an earlier session can be linked
        // to their items.
        List<String> fileFind = StringTUtils.fileFind(localPath, "record_files");

        // An empty or missing list closes the screen, since every later step indexes outList.
        if (outList == null || outList.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
            return;
        }

        for (int i = 0; i < outList.size(); i++) {
            // Builds the same path that playRecord writes to, so an item is linked only when a
            // file with exactly that name exists.
            String audioName = localPath + "/record_files/" + getVoiceName(StringTUtils.replaceLetter2(outList.get(i).getReViewStr())) + "_ise.mp3";
            if (fileFind.contains(audioName)) {
                outList.get(i).setLocalRecord(audioName);
            }
        }
        isChangeRecoce = 0;
        // Loads the first item; position starts at 0.
        getData(position);
    }

    private void getData(int positoin) {
        out = outList.get(positoin);
        if (out == null) {
            return;
        }

        audioUrl = out.getVoiceName();
        wordEng = out.getReViewStr();
        FragmentChoseUtils.setTextSizes(wordEng, tvContentEng, context);
        tvContentEng.setText(wordEng);
        // The page label is 1-based: index 2 of 5 items shows "3/5".
        tvPage.setText(positoin + 1 + "/" + outList.size());

        // Each newly shown item plays its reference audio right away, and the progress shows on
        // the voice ring.
        isClickVoice = true;
        playContent(audioUrl, false);

        // The record button shows the play icon only when the item already has a local recording.
        if (TextUtils.isEmpty(outList.get(positoin).getLocalRecord())) {
            ivRecord.setImageResource(R.mipmap.teaword_record_stop);
        } else {
            ivRecord.setImageResource(R.mipmap.readword_record_play);
        }
    }

    /**
     * A 100-character sentence yields its first 80 characters; shorter strings are returned whole.
     */
    private String getVoiceName(String strName) {
        //录音文件名最多取前80个字符
        return strName.length() > 80 ? strName.substring(0, 80) : strName;
    }

    private void setListener() {
        ivTeacherWordBack.setOnClickListener(this);
        rlContentAll.setOnClickListener(this);
        ivStopRecord.setOnClickListener(this);
        rlResult.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        ivPlayRecord.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlayContent.setOnClickListener(this);
        //播放音频
        mediaPlayer.setOnPreparedListener((player) -> {
            timeTotal = player.getDuration();
            mediaPlayer.start();
            mHandler.sendEmptyMessage(START_PLAY_AUDIO);
        });
        // Completion does nothing; the end of playback is handled when the playback ticks reach
        // timeTotal.
        mediaPlayer.setOnCompletionListener((player) -> {
        });

        //分享
        ivReadWordShare.setOnClickListener(v -> {
            if (readDetailData == null) {
                return;
            }
            // The share button is disabled below to block repeated taps, and each exit path of the
            // flow enables it again.
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            ivReadWordShare.setEnabled(false);
            // Uploads when nothing has been shared yet or when a new evaluation followed the last
            // upload; otherwise the share panel opens with the existing result.
            if (shareInfoBack != null) {
                if (isChangeRecoce == 2) {
                    ShareRecord();
                } else {
                    ShowImformationUtils();
                }
            } else {
                ShareRecord();
            }
        });
        llCommonShowshareFriend.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            ivReadWordShare.setEnabled(true);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            // utils and shareInfoBack are set by ShareRecord and UpInfo before
            // ShowImformationUtils shows this panel.
            shareInfo infoUrl = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 6);
            List<ReViewInfo> list = outList;
            // The card uses the book name, the cover URL for both image fields, the share code,
            // and the score and text of the first list item.
            ShareBean shareBean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(),
                    infoUrl.getShareCode(), String.valueOf(list.get(0).getScore()), 0, 0, 0, "", list.get(0).getReViewStr());
            // Opens the share screen with type 6; isFriend is true here and false for the other
            // share target below.
            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 6)
                    .withSerializable("bean", shareBean)
                    .withBoolean("isFriend", true)
                    .navigation();
        });
        llCommonShowshareAll.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            ivReadWordShare.setEnabled(true);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo infoUrl = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 6);
            List<ReViewInfo> list = outList;
            ShareBean shareBean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(),
                    infoUrl.getShareCode(), String.valueOf(list.get(0).getScore()), 0, 0, 0, "", list.get(0).getReViewStr());

            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 6)
                    .withSerializable("bean", shareBean)
                    .withBoolean("isFriend", false)
                    .navigation();
        });
        llCommonShowshareFb.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            ivReadWordShare.setEnabled(true);
            // Shares through OnLineShareUtils with the student's share name and a fixed title,
            // still with type 6.
            utils.ShareInfomation(shareInfoBack, CacheBean.shareName(ConfigApplication.instance.getPUserInfo()),
                    getString(R.string.read_deil_vertical_share_title), 6);
        });
        tvGameCommonShowWC.setOnClickListener(v -> {
            ivReadWordShare.setEnabled(true);
            rlCommonShowWechartBg.setVisibility(View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivTeacherWordBack) {
            finish();
        } else if (id == R.id.ivPlayContent) {
            // Playing the reference audio cancels any evaluation in progress and resets the
            // recording UI.
            clickAudioPermissions(() -> {
                resetProgress();
                isClickVoice = true;
                playContent(audioUrl, false);
                destroyRecord();
                showRecording(false);
            });
        } else if (id == R.id.ivStopRecord) {
            stopRecordFocus();
        } else if (id == R.id.rlResult) {
            rlResult.setVisibility(View.GONE);
        } else if (id == R.id.ivPrevious) {
            prevPage();
        } else if (id == R.id.ivPlayRecord) {
            // Stops the reference audio before recording so it is not playing during the
            // evaluation.
            clickAudioPermissions(() -> {
                resetProgress();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                playRecord();
            });
        } else if (id == R.id.ivRecord) {
            clickAudioPermissions(() -> {
                resetProgress();
                isClickVoice = false;
                destroyRecord();
                showRecording(false);
                // The recording is played only when the path is set and the file still exists;
                // otherwise the user is asked to record first.
                if (TextUtils.isEmpty(outList.get(position).getLocalRecord()) || !new File(outList.get(position).getLocalRecord()).exists()) {
                    ToastLepUtils.showShort(context, getString(R.string.msg_please_complete_record));
                } else {
                    playContent(outList.get(position).getLocalRecord(), true);
                }
            });
        } else if (id == R.id.ivNext) {
            nextPage();
        }
    }

    /**
     * Moves back one item, wrapping from the first to the last: with 5 items, position 0 becomes
     * 4.
     */
    private void prevPage() {
        resetProgress();
        if (outList == null) {
            return;
        }
        int i = position;
        if (i > 0) {
            position = position - 1;
        } else {
            position = outList.size() - 1;
        }
        // The new item is loaded and its audio started before destroyRecord cancels any evaluation
        // of the previous one.
        getData(position);
        destroyRecord();
    }

    private void nextPage() {
        if (outList == null) {
            return;
        }
        resetProgress();
        // Moves forward one item, wrapping from the last to the first: with 5 items, position 4
        // becomes 0.
        if (position < outList.size() - 1) {
            position = position + 1;
        } else {
            position = 0;
        }
        getData(position);
        destroyRecord();
    }

    private void ShareRecord() {
        if (utils == null) {
            utils = new OnLineShareUtils(context);
        }
        // The upload is tagged with module type "31" and module code "T030", plus the book id when
        // a book is present.
        ShareMediaInfo shareMediaInfo = new ShareMediaInfo();
        if (readDetailData.getBook() != null) {
            shareMediaInfo.setBookId(readDetailData.getBook().getBookId());
        }
        shareMediaInfo.setModuleId(String.valueOf(readDetailData.getModuleId()));
        shareMediaInfo.setModuleType("31");
        shareMediaInfo.setModuleCode("T030");
        List<ShareMedia> list = new ArrayList<>();
        List<String> audioList = new ArrayList<>();
        String noRecord = "";
        int websiteListSize = 0;
        // Only items with a score other than -1 are uploaded, and audioList stays in the same
        // order as the media list; the 1-based numbers of skipped items are joined, so items 2 and
        // 4 give "2 4 ".
        for (int a = 0; a < outList.size(); a++) {
            ShareMedia shareMedia = new ShareMedia();
            ReViewInfo reViewInfo = outList.get(a);
            if (reViewInfo.getScore() != -1) {
                shareMedia.setSocre(reViewInfo.getScore());
                websiteListSize++;
                audioList.add(reViewInfo.getLocalRecord());
                shareMedia.setChName(reViewInfo.getReViewStr());
                shareMedia.setEnName(reViewInfo.getReViewStr());
                shareMedia.setModuleType("31");
                list.add(shareMedia);
            } else {
                noRecord = noRecord + (a + 1) + " ";
            }
        }
        // Nothing scored blocks the share; some items scored asks for confirmation naming the
        // missing numbers; all items scored uploads directly.
        if (websiteListSize == 0) {
            //全部未录音
            ToastLepUtils.showShort(context, getString(R.string.msg_error_share_no_record));
            ivReadWordShare.setEnabled(true);
        } else if (websiteListSize < outList.size()) {
            new CommomDialogText(context, com.cyvalia.common.R.style.dialog, noRecord + getString(R.string.msg_error_title_share_no_record), (dialog1, confirm) -> {
                dialog1.dismiss();
                if (confirm) {
                    shareMediaInfo.setList(list);
                    UpInfo(shareMediaInfo, audioList);
                } else {
                    ivReadWordShare.setEnabled(true);
                }
            }).show();
        } else {
            shareMediaInfo.setList(list);
            UpInfo(shareMediaInfo, audioList);
        }
    }

    private void UpInfo(ShareMediaInfo shareMediaInfo, List<String> audioList) {
        showLoading();
        // ShowMediaService uploads the recordings with the media info; on success the result gets
        // the book cover and name, the state moves to 1 and the share panel opens.
        utils.ShowMediaService(audioList, shareMediaInfo, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack shareInfoBack) {
                ivReadWordShare.setEnabled(true);
                dismissLoading();
                if (readDetailData.getBook() != null) {
                    shareInfoBack.setMediaPath(readDetailData.getBook().getBookCoverUrl());
                    shareInfoBack.setBookName(readDetailData.getBook().getBookName());
                }
                shareInfoBack.setPicture(true);
                isChangeRecoce = 1;
                ReadWordActivity.this.shareInfoBack = shareInfoBack;
                ShowImformationUtils();
            }

            @Override
            public void onError(String error) {
                ivReadWordShare.setEnabled(true);
                dismissLoading();
            }
        });
    }

    private void ShowImformationUtils() {
        // The save option is hidden so only the share targets are offered; the API object is
        // created once and then reused.
        llCommonShowSaveAll.setVisibility(View.GONE);
        rlCommonShowWechartBg.setVisibility(View.VISIBLE);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        }
    }

    private void resetProgress() {
        // Acts only while a playback tick is pending, then clears both rings.
        if (mHandler.hasMessages(START_PLAY_AUDIO)) {
            playAudioPro = 0;
            mHandler.removeMessages(START_PLAY_AUDIO);
            rpProgressPlayRecord.setProgress(0L);
            rpProgressPlayVoice.setProgress(0L);
        }
    }

    /**
     * 页面销毁时释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the 50 ms ticks from touching views after the
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        common.DestroyUtils();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The player is released and set to null here, so it is not used after onDestroy.
        mediaPlayer.release();
        mediaPlayer = null;
    }
    @Override
    public float getSizeInDp() {
        // Returns 420 when ConfigApplication reports is34_25Rate, otherwise 335.
        if (ConfigApplication.instance.is34_25Rate()) {
            return 420f;
        }
        return 335f;
    }
}
