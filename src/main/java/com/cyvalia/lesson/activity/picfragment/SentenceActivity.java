/*
 * Runs a sentence-reading exercise: it shows one sentence at a time from the template's list,
 * plays its reference audio, records the learner through OralUtil and shows the returned score,
 * with each word coloured by its accuracy. initView loads the list, restores any recordings
 * already on disk and opens item 0 through getData. From there, playRecord's callbacks feed
 * setStarShow, which stores each result on its list item. setSubmitAdapter then collects the
 * scored items into submitList, and ShareRecord/UpInfo upload those items before the share panel
 * opens. The shared state is position, outList, the flags isFocueRecord and isChangeRecoce, and
 * mHandler's two timer messages, which must be cancelled whenever the page changes.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.stetho.common.LogUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.api.entity.share.ShareMedia;
import com.cyvalia.api.entity.share.ShareMediaInfo;
import com.cyvalia.api.entity.share.TAIOralEvaluationRetBean;
import com.cyvalia.api.entity.share.TAIOralEvaluationWordBean;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.tool.share.OnLineShareUtils;
import com.cyvalia.common.util.CacheBean;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.spark.WindowUtil;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.ViewUtilKt;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.textview.StrokeTextView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.SentSubmitAdapter;
import com.cyvalia.lesson.adapter.SentenceAdapter;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.tencent.taisdk.TAIOralEvaluationWord;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 句子朗读
 */
public class SentenceActivity extends BaseUploadActivity {

    /**
     * Views stay null until initView binds them, and the listeners registered in initListener
     * dereference them.
     */
    ImageView ivSentBack;
    TextView tvSentTitle;
    TextView tvSentHelp;
    TextView tvSentNumber;
    TextView tvSentContent;
    RecyclerView rvSentOrder, rvSentSubmitList;
    RelativeLayout rlSentRecodingbg, rlSentOrder, rlSentSubmit;
    XCRoundProgressBar xcpSentResprecise, xcpSentResfluent, xcpSentRescomp;
    RoundPro rpSentPlayAudio, rpSentPlayRecord,rpStenRecordingBtn;
    RelativeLayout rlSentPlayAudio, rlSentPlayRecord;
    TextView tvSentClose, tvSentTryAgain, tvSentShare;
    TextView tvSentAverageScore, tvSentDuration;
    VoiceLineView vlvStenline1, vlvStenline2;

    //帮助
    ImageView ivSentHelpClose;
    RelativeLayout rlSentHelpContent;

    //左右点击
    ImageView ivSentLast, ivSentNext;
    //底部录音提交
    TextView tvSentSubmit;
    //点击录音功能
    ImageView ivSentRecord, ivStopRecord;

    /**
     * Result card widgets: the overall score, a tip phrase, the coloured sentence and three rings
     * for accuracy, fluency and completion.
     */
    StrokeTextView stvSentResScore;
    TextView tvSentResScoreTip, tvSentResContent;
    RelativeLayout rlSentResult,rlSentRecodingTipImg;

    //录音中显示的内容
    TextView tvSentRecodingContent;

    //微信分享
    private ShareInfoBack shareInfoBack;
    /**
     * Created on the first ShareRecord call. The share-panel buttons use it together with
     * shareInfoBack, and only ShowImformationUtils makes that panel visible, after an upload has
     * succeeded or when shareInfoBack already exists.
     */
    private OnLineShareUtils utils;
    RelativeLayout rlCommonShowWechartBg;//微信图片背景
    LinearLayout llCommonShowshareFriend, llCommonShowshareAll, llCommonShowshareFb, llCommonShowSaveAll;
    TextView tvGameCommonShowWC;


    Chronometer ctSentTime;

    //音频功能
    private AudioPlayCommon playCommon;
    private AudioPlayBackground playBgMusic;
    /**
     * Set to the duration of whichever audio was prepared last, reference or recording. The
     * handler advances 100 per 100 ms tick, so it treats this value as milliseconds, and
     * playRecord also passes it to the evaluator and uses it to size the countdown.
     */
    private int timeTotal;
    /**
     * Elapsed playback counter for the progress rings, advanced by 100 per tick and reset to 0
     * when playback ends or is interrupted.
     */
    private int playAudioPro;
    //开启录音时间
    private static final int START_RECORD_TIME = 0;
    //获取音频播放时间
    private static final int START_PLAY_AUDIO = 1;

    /**
     * Sentence items from the template; each item also carries its local recording path and its
     * latest evaluation result.
     */
    private List<TemplateOutList> outList;
    private SentenceAdapter numbAdapter;//题号适配器
    private SentSubmitAdapter submitAdapter;//提交全部适配器
    /**
     * Rebuilt on every submit from the items that have a result; the upload and share handlers
     * read only this list.
     */
    private List<TemplateOutList> submitList;
    private String wordEng = "";    //当前资源
    private String audioUrl, localPath;//音频播放地址和本地缓存
    /**
     * position indexes outList and also names the recording file, e.g. 3 gives "3_ise.mp3".
     * timePlay holds whole seconds from the chronometer base to the moment a submit is confirmed.
     */
    private int position, timePlay;
    private String decZipToFile;
    /**
     * Elapsed milliseconds of the recording countdown driven by START_RECORD_TIME ticks.
     */
    private int recordPro;//录音动画倒计时
    /**
     * Chooses which ring the playback ticks update: true for the reference audio ring, false for
     * the learner's recording ring.
     */
    private boolean isPlayAudio = true;//是否播放音频
    /**
     * Set by destoryMediaOrPlay and cleared at the start of playRecord. While it is true, the
     * evaluator's onStart and onResult callbacks do nothing, so a result that arrives after a page
     * change is dropped.
     */
    private boolean isFocueRecord;//强制停止录音
    private Context context;

    /**
     * 0 means nothing has been uploaded yet. 1 means an upload succeeded and shareInfoBack is
     * current. 2 means a new evaluation has arrived since that upload, so the next share click
     * uploads again.
     */
    private int isChangeRecoce = 0;//是否录音

    private OralUtil oralUtil;

    private IWXAPI api;

    /**
     * Layout that holds every view id looked up in initView.
     */
    @Override
    public int onBindLayout() {
        return R.layout.activity_sentence;
    }

    /**
     * Binds the views, builds localPath and creates the audio and evaluation helpers. It then
     * marks which sentences already have a recording on disk and opens the first sentence.
     */
    @Override
    public void initView() {

        context = this;
        ctSentTime = findViewById(R.id.ctSentTime);
        ivSentBack = findViewById(R.id.ivSentBack);
        tvSentTitle = findViewById(R.id.tvSentTitle);
        tvSentHelp = findViewById(R.id.tvSentHelp);
        tvSentNumber = findViewById(R.id.tvSentNumber);
        tvSentContent = findViewById(R.id.tvSentContent);
        stvSentResScore = findViewById(R.id.stvSentResScore);
        tvSentResScoreTip = findViewById(R.id.tvSentResScoreTip);
        tvSentResContent = findViewById(R.id.tvSentResContent);
        xcpSentResprecise = findViewById(R.id.xcpSentResprecise);
        xcpSentResfluent = findViewById(R.id.xcpSentResfluent);
        xcpSentRescomp = findViewById(R.id.xcpSentRescomp);

        rlSentResult = findViewById(R.id.rlSentResult);
        ivSentLast = findViewById(R.id.ivSentLast);
        ivSentNext = findViewById(R.id.ivSentNext);
        tvSentSubmit = findViewById(R.id.tvSentSubmit);

        rpSentPlayAudio = findViewById(R.id.rpSentPlayAudio);
        rlSentPlayAudio = findViewById(R.id.rlSentPlayAudio);
        ivSentRecord = findViewById(R.id.ivSentRecord);
        rpSentPlayRecord = findViewById(R.id.rpSentPlayRecord);
        rlSentPlayRecord = findViewById(R.id.rlSentPlayRecord);
        rvSentOrder = findViewById(R.id.rvSentOrder);
        rlSentOrder = findViewById(R.id.rlSentOrder);

        tvSentRecodingContent = findViewById(R.id.tvSentRecodingContent);
        ivStopRecord = findViewById(R.id.ivStopRecord);

        rlSentRecodingTipImg= findViewById(R.id.rlSentRecodingTipImg);
        rpStenRecordingBtn = findViewById(R.id.rpStenRecordingBtn);
        vlvStenline1 = findViewById(R.id.vlvStenline1);
        vlvStenline2 = findViewById(R.id.vlvStenline2);

        rlSentRecodingbg = findViewById(R.id.rlSentRecodingbg);
        tvSentTryAgain = findViewById(R.id.tvSentTryAgain);
        tvSentShare = findViewById(R.id.tvSentShare);
        tvSentClose = findViewById(R.id.tvSentClose);
        tvSentAverageScore = findViewById(R.id.tvSentAverageScore);
        tvSentDuration = findViewById(R.id.tvSentDuration);

        rvSentSubmitList = findViewById(R.id.rvSentSubmitList);
        rlSentSubmit = findViewById(R.id.rlSentSubmit);

        ivSentHelpClose = findViewById(R.id.ivSentHelpClose);
        rlSentHelpContent = findViewById(R.id.rlSentHelpContent);

        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);

        // Content for a unit lives under this root at root/bookName/keyPath. With no book the name
        // segment is empty, giving root//keyPath.
        decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit";
        //1.0播放音频内容
        playCommon = new AudioPlayCommon(context);
        playBgMusic = new AudioPlayBackground(context);
        //1.1音频评测
        oralUtil = OralUtil.getInstance(context);
        // Without a template the screen closes and nothing else is initialised, including the list.
        if (queryTemplateOut == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
            return;
        }

        // The list object is used directly, so later setResult and setRecordLoaclPath calls change
        // the template's own items.
        outList = queryTemplateOut.getList();

        localPath = decZipToFile + "/" + (book != null ? book.getBookName() : "") + "/" + queryTemplateOut.getKeyPath();
        // bookType 1 always gets the fixed title; every other type shows the template's title.
        if (queryTemplateOut.getBookType() == 1)
            tvSentTitle.setText("句子朗读");
        else tvSentTitle.setText("" + queryTemplateOut.getQueryTempTitle());

        // A template whose getStaus() is 2 reports its read information as soon as the screen
        // opens; submit also reports it for book types 1 and 3.
        if (queryTemplateOut.getStaus() == 2)
            StringTUtils.ReportReadInformation(queryTemplateOut, context);

        // Each entry is compared with an exact path built below, so a sentence gets its earlier
        // recording back only when the strings match character for character.
        List<String> findList = StringTUtils.fileFind(localPath, "recordPtah");
        // An empty or null list finishes the activity but does not return, so the chronometer and
        // margin code below still runs.
        if (outList == null || outList.size() == 0) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
        } else {
            for (int i = 0; i < outList.size(); i++) {
                // Item 2, for example, checks localPath/recordPtah/2_ise.mp3, the same name
                // playRecord writes to.
                String recordPath = localPath + "/recordPtah/" + i + "_ise.mp3";
                if (findList.contains(recordPath))
                    outList.get(i).setRecordLoaclPath(recordPath);
            }

            //初始化完数据后，第一页
            position = 0;
            // getData also starts the reference audio, so the first sentence plays as soon as the
            // screen opens.
            getData(position);
        }

        // The elapsed time shown on submit is measured from here, or from the latest playAgain.
        ctSentTime.setBase(SystemClock.elapsedRealtime());
        ctSentTime.start();

        //判断宽高比是否小于1.5
        float v = (float) WindowUtil.getRealWindowWidth(this) / (float) WindowUtil.getRealWindowHeight(this);
        // A 1600x1200 screen gives 1.33 and takes the 5dp margins; a 2400x1080 screen gives 2.22
        // and takes 40dp, 40dp and 35dp.
        boolean is169Rate = v < 1.5F;
        if (is169Rate) {
            int px = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
            int px2 = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
            int px3 = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_5);
            ViewUtilKt.setMarginEnd(ivSentLast, px);
            ViewUtilKt.setMarginStart(ivSentNext, px2);
            ViewUtilKt.setMarginStart(tvSentSubmit, px3);
        } else {
            int px = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_40);
            int px2 = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_40);
            int px3 = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_35);
            ViewUtilKt.setMarginEnd(ivSentLast, px);
            ViewUtilKt.setMarginStart(ivSentNext, px2);
            ViewUtilKt.setMarginStart(tvSentSubmit, px3);
        }

    }

    @Override
    public void initData() {
    }

    /**
     * Wires every click handler and the playback-prepared callback. Each audio action goes through
     * clickAudioPermissions, so its body runs only through that call.
     */
    @Override
    public void initListener() {
        super.initListener();

        ivSentBack.setOnClickListener(v -> finish());
        // resetProgress cancels any running tick before the new playback, and isPlayAudio sends
        // the coming progress to the reference ring.
        rlSentPlayAudio.setOnClickListener(view -> clickAudioPermissions(() -> {
            resetProgress();
            isPlayAudio = true;
            playCommon.PlayMedia(audioUrl,false);
        }));
        rlSentPlayRecord.setOnClickListener(view -> clickAudioPermissions(() -> {
            // The path is present only if a recording was restored in initView or saved by a
            // successful onResult for this item.
            String recordLoaclPath = outList.get(position).getRecordLoaclPath();
            if (TextUtils.isEmpty(recordLoaclPath)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_recorded_audio));
                return;
            }
            resetProgress();
            isPlayAudio = false;
            playCommon.PlayMedia(outList.get(position).getRecordLoaclPath(),false);
        }));

        ivStopRecord.setOnClickListener(view -> stopRecordFocus());
        // Playback is stopped before a new evaluation starts on the current sentence.
        ivSentRecord.setOnClickListener(view -> clickAudioPermissions(() -> {
            resetProgress();
            if (playCommon.isMediaPlaying())
                playCommon.setMediaPlayStop();
            playRecord();
        }));
        ivSentLast.setOnClickListener(view -> prevPage());
        ivSentNext.setOnClickListener(view -> nextPage());
        //提交作答
        tvSentSubmit.setOnClickListener(view -> setSubmitAdapter());


        // Preparing any audio records its duration and starts the 100 ms progress ticks. The
        // completion callback does nothing because the tick loop resets the rings itself.
        playCommon.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnPrepared() {
                timeTotal = playCommon.getMediaTotalTime();
                mHandler.sendEmptyMessage(START_PLAY_AUDIO);
            }

            @Override
            public void setPlayOnCompletion() {
            }
        });
        // Opens the sentence-number grid; tapping the overlay background hides it again.
        tvSentNumber.setOnClickListener(view -> {
            rlSentOrder.setVisibility(View.VISIBLE);
            setNumbAdapter();
        });
        rlSentOrder.setOnClickListener(view -> rlSentOrder.setVisibility(View.GONE));
        // Book types 1 and 3 show the next-unit dialog and finish 200 ms after its callback,
        // whatever state it reports; other types finish at once.
        tvSentClose.setOnClickListener(view -> {
            rlSentSubmit.setVisibility(View.GONE);
            if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                new XPopup.Builder(SentenceActivity.this)
                        .asCustom(new ToNextUnitDialog(SentenceActivity.this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean state) {
                                new Handler().postDelayed(() -> finish(), 200);

                            }
                        })).show();
            } else {
                finish();
            }
        });
        tvSentTryAgain.setOnClickListener(view -> {
            rlSentSubmit.setVisibility(View.GONE);
            playAgain();
        });
        // The button stays disabled until an upload reply or a share-panel button enables it
        // again. With nothing uploaded, or with a new evaluation since the upload, it uploads
        // through ShareRecord; otherwise it reopens the panel with the existing shareInfoBack.
        tvSentShare.setOnClickListener(view -> {
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            tvSentShare.setEnabled(false);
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

        tvSentHelp.setOnClickListener(view -> rlSentHelpContent.setVisibility(View.VISIBLE));
        ivSentHelpClose.setOnClickListener(view -> rlSentHelpContent.setVisibility(View.GONE));

        // Friend share: copies at most five submitted results into serializable beans and opens
        // the share screen. Here words is set only when the result has word scores, while the
        // handler below always sets a list, which is empty when there are none.
        llCommonShowshareFriend.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            tvSentShare.setEnabled(true);
            //最多分享5条
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            // Type 10 is passed both here and to the share route; the returned share code goes
            // into the ShareBean.
            shareInfo infoUrl = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 10);
            ShareBean shareBean = new ShareBean(shareInfoBack.getBookName(), "", "", infoUrl.getShareCode(), "", 0, 0, 0, "", "");
            List<TAIOralEvaluationRetBean> beans = new ArrayList<>();
            // Only the first five submitted items are shared; with seven scored sentences, items 0
            // to 4 are sent.
            int islength = submitList.size() <= 5 ? submitList.size() : 5;
            for (int i = 0; i < islength; i++) {
                TAIOralEvaluationRet result = submitList.get(i).getResult();
                TAIOralEvaluationRetBean bean = new TAIOralEvaluationRetBean();
                List<TAIOralEvaluationWordBean> words = new ArrayList<>();
                if (result.words != null) {
                    for (int j = 0; j < result.words.size(); j++) {
                        TAIOralEvaluationWordBean wordBean = new TAIOralEvaluationWordBean();
                        wordBean.setWords(result.words.get(j).word);
                        wordBean.setPronAccuracy(result.words.get(j).pronAccuracy);
                        words.add(wordBean);
                    }
                    bean.setWord(submitList.get(i).getWord());
                    bean.setWords(words);
                } else {
                    bean.setWord(submitList.get(i).getWord());
                }
                bean.setSuggestedScore(result.suggestedScore);
                bean.setPronAccuracy(result.pronAccuracy);
                bean.setPronCompletion(result.pronCompletion);
                bean.setPronFluency(result.pronFluency);
                beans.add(bean);
            }
            // Both the header bean and the list go through ARouter as Serializable extras, so
            // every bean type placed in them must be serializable.
            ARouter.getInstance()
                    .build("/common/ShareActivity")
                    .withInt("type", 10)
                    .withSerializable("bean", shareBean)
                    .withSerializable("list", (Serializable) beans)
                    .navigation();
        });
        // Same payload as the friend share, but it also sets isFriend to false for the share
        // screen.
        llCommonShowshareAll.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            tvSentShare.setEnabled(true);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo infoUrl = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 10);
            ShareBean shareBean = new ShareBean(shareInfoBack.getBookName(), "", "", infoUrl.getShareCode(), "", 0, 0, 0, "", "");
            List<TAIOralEvaluationRetBean> beans = new ArrayList<>();
            int islength = submitList.size() <= 5 ? submitList.size() : 5;
            for (int i = 0; i < islength; i++) {
                TAIOralEvaluationRet result = submitList.get(i).getResult();
                TAIOralEvaluationRetBean bean = new TAIOralEvaluationRetBean();
                List<TAIOralEvaluationWordBean> words = new ArrayList<>();
                if (result.words != null) {
                    for (int j = 0; j < result.words.size(); j++) {
                        TAIOralEvaluationWordBean wordBean = new TAIOralEvaluationWordBean();
                        wordBean.setWords(result.words.get(j).word);
                        wordBean.setPronAccuracy(result.words.get(j).pronAccuracy);
                        words.add(wordBean);
                    }
                }
                bean.setWord(submitList.get(i).getWord());
                bean.setWords(words);
                bean.setSuggestedScore(result.suggestedScore);
                bean.setPronAccuracy(result.pronAccuracy);
                bean.setPronCompletion(result.pronCompletion);
                bean.setPronFluency(result.pronFluency);
                beans.add(bean);
            }

            ARouter.getInstance()
                    .build("/common/ShareActivity")
                    .withInt("type", 10)
                    .withSerializable("bean", shareBean)
                    .withSerializable("list", (Serializable) beans)
                    .withBoolean("isFriend", false)
                    .navigation();

        });
        // This option hands shareInfoBack straight to OnLineShareUtils, with the display name and
        // the sentence-assessment label.
        llCommonShowshareFb.setOnClickListener(v -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            tvSentShare.setEnabled(true);
            utils.ShareInfomation(shareInfoBack, CacheBean.shareName(ConfigApplication.instance.getPUserInfo()), getString(com.cyvalia.common.R.string.sentence_assessment), 10);
        });
        // Closing the panel enables the share button again, so the learner can reopen the panel
        // later without a new upload.
        tvGameCommonShowWC.setOnClickListener(v -> {
            tvSentShare.setEnabled(true);
            rlCommonShowWechartBg.setVisibility(View.GONE);
        });

    }

    /**
     * 根据序号，给界面赋值
     *
     * @param position 序号
     */
    private void getData(int position) {
        // resetProgress clears the rings, then destoryMediaOrPlay stops any recording or playback
        // and sets isFocueRecord, so late evaluator callbacks cannot write a result onto the new
        // sentence.
        resetProgress();
        destoryMediaOrPlay();
        wordEng = outList.get(position).getWord();
        tvSentContent.setText(wordEng);
        // Shown one-based, e.g. position 2 of 10 reads "3/10".
        tvSentNumber.setText(position + 1 + "/" + outList.size());
        audioUrl = outList.get(position).getAudioUrl();

        // The first item hides the back arrow and submit; the last item shows both; middle items
        // show only the arrow. In a one-item list the first branch wins, so submit stays hidden.
        if (position == 0) {
            ivSentLast.setVisibility(View.GONE);
            if (tvSentSubmit.getVisibility() == View.VISIBLE)
                tvSentSubmit.setVisibility(View.GONE);
        } else if (position == outList.size() - 1) {
            tvSentSubmit.setVisibility(View.VISIBLE);
            ivSentLast.setVisibility(View.VISIBLE);
        } else {
            if (tvSentSubmit.getVisibility() == View.VISIBLE)
                tvSentSubmit.setVisibility(View.GONE);
            if (ivSentLast.getVisibility() == View.GONE)
                ivSentLast.setVisibility(View.VISIBLE);
        }

        //默认每道题自动播放
        isPlayAudio = true;
        // Each page plays its reference audio automatically, and the prepared callback starts the
        // ring on the reference side.
        playCommon.PlayMedia(audioUrl,false);

    }

    /**
     * 开启录音
     */
    private void playRecord() {

        // Hides the previous result card so the recording overlay can take its place.
        if (rlSentResult.getVisibility() == View.VISIBLE)
            rlSentResult.setVisibility(View.GONE);

        // The countdown restarts from 0, and clearing isFocueRecord lets this recording's
        // callbacks act again.
        recordPro = 0;
        LogUtil.e("智聆评测内容", wordEng);
        isFocueRecord = false;

        // Book, module, unit and sentence text are packed into this log object, which is passed to
        // the evaluator as a string.
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(queryTemplateOut.getBoolI()));
        errorLocalLog.setModuleId(queryTemplateOut.getModuleCode());
        errorLocalLog.setUnitCode(String.valueOf(queryTemplateOut.getUnitId()));
        errorLocalLog.setWord(wordEng);

        String recordingPath = localPath + "/recordPtah/";
        // The directory and file name match the paths initView restores and onResult saves, so
        // position decides which item owns the file.
        oralUtil.setOralUtil(0, wordEng, timeTotal, errorLocalLog.toString(), recordingPath, position + "_ise.mp3", new OralUtil.OnOralCallBack() {
            @Override
            public void onStart() {
                // If a stop was forced before the evaluator started, the overlay is not shown and
                // the old file is kept. Otherwise the previous recording is deleted before the new
                // one is written, and the countdown starts.
                if (isFocueRecord) return;
                showRecording(true);
                //录音开启后，先删除本地录音
                String filePath = localPath + "/recordPtah/" + position + "_ise.mp3";
                File file = new File(filePath);
                Utils.deleteDir(file);
                mHandler.sendEmptyMessage(START_RECORD_TIME);

            }

            @Override
            public void onRecording(int volume) {
                // Volume updates go through the UI thread before they touch the views; each value
                // is scaled by 10, so 5 draws as 50.
                runOnUiThread(() -> {
                    vlvStenline1.setVolume(volume * 10);
                    vlvStenline2.setVolume(volume * 10);
                });
            }

            @Override
            public void onResult(TAIOralEvaluationRet taiOralEvaluationRet) {
                // dismissLoading closes any spinner that stopRecordFocus opened. A result that
                // arrives after a page change is then dropped because isFocueRecord is true; one
                // that arrives after the stop button is still used.
                dismissLoading();
                if (isFocueRecord) return;
                // The saved path lets the learner play back this recording, and it also sends the
                // file with the upload in ShareRecord.
                outList.get(position).setRecordLoaclPath(localPath + "/recordPtah/" + position + "_ise.mp3");
                setStarShow(taiOralEvaluationRet);
                UpLoadLearnByTyple(2,(int)taiOralEvaluationRet.suggestedScore);
                //bookType为1时需要上传学习记录
                if (queryTemplateOut.getBookType() == 1) {
                    StringTUtils.addODFReport(getContext(), queryTemplateOut, wordEng, String.valueOf((int) taiOralEvaluationRet.suggestedScore));
                }
            }

            @Override
            public void onError(String message, boolean playTip) {
                // Any error closes the overlay; the fail sound plays only when the evaluator asks
                // for it.
                dismissLoading();
                showRecording(false);
                if (playTip)
                    playBgMusic.PlayAudio("gameflipfail.mp3", true);
            }
        });

    }

    /**
     * 展示评测文字和评分
     */
    private void setStarShow(TAIOralEvaluationRet result) {
        //分享过后又重新录音，再次分享时需要重新上传

        if (isChangeRecoce == 1)
            isChangeRecoce = 2;

        // Moving the change flag from 1 to 2 makes the next share upload the new results. Storing
        // the result on the item is what makes setSubmitAdapter count this sentence.
        outList.get(position).setResult(result);
        stvSentResScore.setText("" + (int) result.suggestedScore);
        // A negative score is shown as 0; -1 becomes 0, and 87.9 is truncated to 87.
        xcpSentResprecise.setProgress((int) result.pronAccuracy > 0 ? (int) result.pronAccuracy : 0);
        xcpSentResfluent.setProgress((int) result.pronFluency > 0 ? (int) result.pronFluency : 0);
        xcpSentRescomp.setProgress((int) result.pronCompletion > 0 ? (int) result.pronCompletion : 0);

        if (result.words != null) {
            List<TAIOralEvaluationWord> words = result.words;
            // Colour spans are placed over the original sentence text, so the display keeps the
            // sentence's own spelling and punctuation.
            SpannableString spannableString = new SpannableString(wordEng);
            int searchFrom = 0;
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i).word;
                // Each evaluated word is matched after the previous match, so a repeated word
                // colours each occurrence in turn. Words not found in the text are left uncoloured.
                int indexOf = wordEng.indexOf(word, searchFrom);
                if (indexOf != -1) {
                    int end = indexOf + word.length();
                    searchFrom = end;
                    // Word accuracy below 60 takes the first colour, 60 to 79 the second, and 80
                    // or more the third; 72 lands in the second band.
                    int red = words.get(i).pronAccuracy < 60 ? Color.parseColor("#eb0c16")
                            : words.get(i).pronAccuracy < 80 ? Color.parseColor("#2fc102")
                            : Color.parseColor("#31362b");
                    // INCLUSIVE_EXCLUSIVE covers exactly the matched characters, from indexOf up
                    // to but not including end.
                    spannableString.setSpan(new ForegroundColorSpan(red), indexOf, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            tvSentResContent.setText(spannableString);
        } else {
            tvSentResContent.setText(wordEng);
        }

        // Score bands: below 60 gives "Try Again", 60 to 80 gives "Good Job" and 81 or more gives
        // "Excellent". These cut at 81 while the word colours cut at 80, so a score of 80 reads
        // "Good Job".
        if (result.suggestedScore < 60) {
            tvSentResScoreTip.setText("Try Again");
        } else if (result.suggestedScore < 81) {
            tvSentResScoreTip.setText("Good Job");
        } else {
            tvSentResScoreTip.setText("Excellent");
        }

        showRecordingResult(true);
        //播放音效
        if (result.suggestedScore < 60) {
            playBgMusic.PlayAudio("gameflipfail.mp3", true);
        } else if (result.suggestedScore < 81) {
            playBgMusic.PlayAudio("fanHappyGood.mp3", true);
        } else {
            playBgMusic.PlayAudio("gameflipsuccess.mp3", true);
        }


    }

    /**
     * 再做一次
     */
    private void playAgain() {
        // Restarts the timer and clears every result so submit counts only new evaluations.
        // Recording paths are kept, so earlier recordings can still be played.
        ctSentTime.setBase(SystemClock.elapsedRealtime());
        ctSentTime.start();
        for (int i = 0; i < outList.size(); i++) {
            outList.get(i).setResult(null);
        }
        position = 0;
        getData(position);

    }

    /**
     * 上一页
     */
    private void prevPage() {
        // Going back from item 0 does nothing; otherwise getData loads the previous item.
        resetProgress();
        if (outList == null) return;
        if (position > 0) {
            position--;
            getData(position);
        }

    }

    /**
     * 下一页
     */
    private void nextPage() {
        // Going forward from the last item does nothing, because the submit button takes its place
        // there.
        if (outList == null) return;
        if (position < outList.size() - 1) {
            position++;
            getData(position);
        }
    }

    /**
     * 题号id
     */
    private void setNumbAdapter() {
        // The adapter is created once, in a 10-column grid over outList. Later openings call
        // setNewData to redraw the items, whose results and recordings may have changed.
        if (numbAdapter == null) {
            numbAdapter = new SentenceAdapter(R.layout.sentence_item, outList);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 10);
            rvSentOrder.setLayoutManager(layoutManager);
            rvSentOrder.setAdapter(numbAdapter);
            // The tapped index is written into the position field, so later recordings and
            // playback act on that sentence.
            numbAdapter.setOnItemClickListener((adapter, view, position1) -> {
                position = position1;
                getData(position);
            });

        } else {
            numbAdapter.setNewData(outList);
        }
    }

    /**
     * 提交数据
     */
    private void setSubmitAdapter() {
        // The same list object is reused, which matters because submitAdapter was built on it and
        // the share handlers read it.
        if (submitList == null) {
            submitList = new ArrayList<>();
        } else {
            if (submitList.size() != 0)
                submitList.clear();
        }

        //获取上传的数据
        int score = 0;
        // Scores are truncated to int before they are added, and the average uses integer
        // division. For 75.6, 88.2 and 90 the sum is 253 and the average is 84.
        for (int i = 0; i < outList.size(); i++) {
            TemplateOutList outList1 = outList.get(i);
            if (outList1 != null && outList1.getResult() != null) {
                submitList.add(outList1);
                score = score + (int) outList1.getResult().suggestedScore;
            }
        }
        // When nothing has been scored, a toast is shown and the average is never computed, so the
        // division below always has at least one item.
        if (submitList.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_do_no_assessment));
            return;
        }


        //弹出确认框
        int finalScore = score / submitList.size();
        // The summary, elapsed time and result list appear only when the learner confirms;
        // cancelling leaves the exercise as it was.
        new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_content_commit), (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, context);
                }
                tvSentAverageScore.setText("" + finalScore);

                // Whole seconds since the chronometer base; ShareRecord sends this value as the
                // take time.
                timePlay = (int) ((SystemClock.elapsedRealtime() - ctSentTime.getBase()) / 1000);
                StringTUtils.setGameResult(ctSentTime, tvSentDuration);

                if (submitAdapter == null) {

                    submitAdapter = new SentSubmitAdapter(R.layout.sentsubmit_item, submitList);
                    rvSentSubmitList.setLayoutManager(new LinearLayoutManager(context));
                    rvSentSubmitList.setAdapter(submitAdapter);

                } else {
                    submitAdapter.setNewData(this.submitList);
                }

                //弹出提交界面
                rlSentSubmit.setVisibility(View.VISIBLE);

            }

        }).show();


    }

    /**
     * 组装分享数据并上传录音
     */
    private void ShareRecord() {

        if (utils == null)
            utils = new OnLineShareUtils(context);

        // Every submitted item is sent with module type "42" and the elapsed seconds from the last
        // confirmed submit.
        ShareMediaInfo mediaInfo = new ShareMediaInfo();
        if (book != null)
            mediaInfo.setBookId(book.getBookId());
        mediaInfo.setModuleId(queryTemplateOut.getModuleCode());
        mediaInfo.setModuleType("42");
        mediaInfo.setTakeTime(timePlay);
        mediaInfo.setModuleCode(queryTemplateOut.getTemplateCode());

        List<ShareMedia> medias = new ArrayList<>();
        List<String> viewPath = new ArrayList<>();
        Gson gson = new Gson();
        // viewPath and medias are filled in the same order, so the i-th recording path pairs with
        // the i-th media entry. Each entry carries its evaluation serialised to JSON with Gson.
        for (int i = 0; i < submitList.size(); i++) {
            ShareMedia shareMedia = new ShareMedia();
            TemplateOutList templateOutList = submitList.get(i);
            shareMedia.setWord(templateOutList.getWord());
            viewPath.add(templateOutList.getRecordLoaclPath());
            shareMedia.setAudioUrl(templateOutList.getAudioUrl());
            shareMedia.setAssessmentData(gson.toJson(templateOutList.getResult()));
            shareMedia.setModuleType("42");
            medias.add(shareMedia);
        }
        mediaInfo.setList(medias);
        UpInfo(mediaInfo, viewPath);

    }

    /**
     * 上传分享数据，成功后显示分享界面
     *
     * @param mediaInfo 分享数据
     * @param viewPath  本地录音路径
     */
    private void UpInfo(ShareMediaInfo mediaInfo, List<String> viewPath) {

        // The spinner and the disabled share button are released in both callbacks.
        showLoading();
        utils.ShowMediaService(viewPath, mediaInfo, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack infoBack) {
                tvSentShare.setEnabled(true);
                dismissLoading();
                // Cover, book name and the picture flag are filled in on the returned info.
                // Setting the flag to 1 marks this upload as current, so the next share click
                // reuses it unless a new evaluation arrives.
                infoBack.setMediaPath(book != null ? book.getBookCoverUrl() : "");
                infoBack.setBookName(book != null ? book.getBookName() : "");
                infoBack.setPicture(true);
                isChangeRecoce = 1;
                shareInfoBack = infoBack;
                ShowImformationUtils();
            }

            @Override
            public void onError(String message) {
                tvSentShare.setEnabled(true);
                dismissLoading();
            }

        });
    }

    /**
     * Opens the share panel with the save option hidden, and creates the WeChat API handle only
     * the first time it is needed.
     */
    private void ShowImformationUtils() {
        llCommonShowSaveAll.setVisibility(View.GONE);
        rlCommonShowWechartBg.setVisibility(View.VISIBLE);
        if (api == null)
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }


    /**
     * isFocueRecord is set first so that stopRecordFocus skips its spinner and any pending
     * evaluator callbacks are ignored. Both timer messages are then removed before recording and
     * playback are stopped.
     */
    private void destoryMediaOrPlay() {
        isFocueRecord = true;
        showRecordingResult(false);

        if (mHandler.hasMessages(START_RECORD_TIME))
            mHandler.removeMessages(START_RECORD_TIME);
        if (mHandler.hasMessages(START_PLAY_AUDIO))
            mHandler.removeMessages(START_PLAY_AUDIO);
        //强制停止录音
        stopRecordFocus();
        playCommon.setMediaPlayStop();
    }


    /**
     * Acts only while a progress tick is pending; if playback has already finished, the tick loop
     * has already set both rings to 0.
     */
    private void resetProgress() {
        //如果录音播放音频，应当重置进度
        if (mHandler.hasMessages(START_PLAY_AUDIO)) {
            playAudioPro = 0;
            mHandler.removeMessages(START_PLAY_AUDIO);
            rpSentPlayAudio.setProgress(0);
            rpSentPlayRecord.setProgress(0);
        }
    }

    /**
     * 显示录音界面
     *
     * @param isCome 是否进入
     */
    private void showRecording(final boolean isCome) {

        // Entering swaps the sentence text for the recording overlay with an enlarged copy;
        // leaving restores the text and stops the countdown.
        if (isCome) {
            //文字放大
            rlSentRecodingbg.setVisibility(View.VISIBLE);
            tvSentContent.setVisibility(View.GONE);
            //录音开启，动画正式进入
            rlSentRecodingTipImg.setVisibility(View.VISIBLE);
            tvSentRecodingContent.setText(wordEng);

        } else {

            //恢复原文字
            rlSentRecodingbg.setVisibility(View.GONE);
            tvSentContent.setVisibility(View.VISIBLE);
            //录音结束，隐藏动画
            rlSentRecodingTipImg.setVisibility(View.GONE);
            if (mHandler.hasMessages(START_RECORD_TIME))
                mHandler.removeMessages(START_RECORD_TIME);
        }

    }

    /**
     * 显示评测结果
     *
     * @param isCome 是否进入
     */
    private void showRecordingResult(final boolean isCome) {
        // The result card and the plain sentence text replace each other, so only one of them is
        // visible at a time.
        if (isCome) {
            //评分展示
            rlSentResult.setVisibility(View.VISIBLE);
            tvSentContent.setVisibility(View.GONE);

        } else {
            //评分消失
            rlSentResult.setVisibility(View.GONE);
            tvSentContent.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 强制停止录音
     */
    private void stopRecordFocus() {
        // The spinner appears only for a stop the learner or the countdown asked for, and onResult
        // or onError closes it.
        if (!isFocueRecord) {
            showLoading();
        }
        showRecording(false);
        oralUtil.stopRecord(null);
    }


    /**
     * Stops all activity, clears every pending message and releases both audio players.
     */
    private void onDestoryUi() {

        destoryMediaOrPlay();

        /* 移除未得到相应的事件 **/
        mHandler.removeCallbacksAndMessages(null);

        if (playCommon != null)
            playCommon.DestroyUtils();
        if (playBgMusic != null)
            playBgMusic.DeleteMediaPlayer();

    }

    @Override
    protected void onDestroy() {
        // Cleanup runs after the base class's onDestroy, which stops the recorder, the players and
        // the handler's queued ticks.
        super.onDestroy();
        onDestoryUi();
    }


    /**
     * Created during construction, so it handles messages on the main thread's looper. Both cases
     * reschedule themselves every 100 ms until their limit is reached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY_AUDIO://更新音频播放进度
                    // Percent played: with timeTotal 3000 and playAudioPro 1500 the ring shows 50.
                    // Once the counter reaches the total, the active ring is reset to 0 and the
                    // ticks stop.
                    int playAudio = playAudioPro * 100 / timeTotal;
                    if (isPlayAudio) {
                        rpSentPlayAudio.setProgress(playAudio);
                    } else {
                        rpSentPlayRecord.setProgress(playAudio);
                    }
                    if (playAudioPro < timeTotal) {
                        mHandler.sendEmptyMessageDelayed(START_PLAY_AUDIO, 100);
                        playAudioPro += 100;
                    } else {
                        mHandler.removeMessages(START_PLAY_AUDIO);
                        playAudioPro = 0;
                        if (isPlayAudio) {
                            rpSentPlayAudio.setProgress(0);
                        } else {
                            rpSentPlayRecord.setProgress(0);
                        }
                    }
                    break;
                case START_RECORD_TIME://录音倒计时
                    // The countdown window is the audio length plus 4000 ms; with timeTotal 3000
                    // that is 7000 ms, and 3500 ms shows 50. At the limit it forces a stop. The
                    // increment after the branch leaves the counter at 100, and playRecord sets it
                    // back to 0 before the next recording.
                    rpStenRecordingBtn.setProgress(recordPro * 100 / (timeTotal + 4000));
                    if (recordPro < timeTotal + 4000) {
                        mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100);
                    } else {
                        mHandler.removeMessages(START_RECORD_TIME);
                        //强制停止录音
                        stopRecordFocus();
                        recordPro = 0;
                    }
                    recordPro += 100;
                    break;

            }


        }
    };


    /**
     * Returns 500 when ConfigApplication reports the 34:25 screen ratio, otherwise 420.
     */
    @Override
    public float getSizeInDp() {
        //判断分辨率是否是34:25
        boolean is43_25Rate = ConfigApplication.instance.is34_25Rate();
        if (is43_25Rate) {
            return 500;
        } else {
            return 420;
        }
    }
}
