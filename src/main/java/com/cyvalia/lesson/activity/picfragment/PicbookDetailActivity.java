/*
 * Plays a picture book from an unpacked archive, where each page shows an image and maps to a time
 * span inside one shared narration audio file; pages turn by themselves when playback reaches the
 * end of a span. initData calls setDataDetail, which parses the JSON page list. When a subtitle
 * file is named, getLrcInfo parses it on a background executor, then on the main thread turns each
 * page's comma-separated line numbers into start and end times and text, and only after that does
 * setPlayData build the pager. A weak-referenced MHandler runs three loops that share the fields
 * position, isFirstPlay and isRecord: a playback poll every 50 ms, a recording-progress tick every
 * 100 ms, and a 2.5 s advance for pages whose start time is -1. In record mode the user reads the
 * page text aloud, the oral evaluation callback shows the scores and uploads the suggested score,
 * and onDestroy uploads a session record with its start and end times.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.dueeeke.videoplayer.player.VideoView;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.lep.PBDetailChild;
import com.cyvalia.api.entity.online.PBDetail;
import com.cyvalia.api.entity.online.PBDetailInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.StoryChildList;
import com.cyvalia.api.entity.online.ZipPathInfo;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.tool.upload.UploadUtil;
import com.cyvalia.common.tool.upload.UploadUtilKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.NoScrollViewPage;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.course.TouchImageView;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.lrc.Lrc;
import com.cyvalia.common.view.lrc.SRTReader;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.textview.StrokeTextView;
import com.cyvalia.common.view.textview.subtitle.runtime.AppTaskExecutor;
import com.cyvalia.common.view.textview.subtitle.widget.SimpleSubtitleView;
import com.cyvalia.common.view.transformer.StackTransformer;
import com.cyvalia.common.view.videoview.IjkVideoView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.demo.DemoActivity;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 绘本
 */
public class PicbookDetailActivity extends BaseLoadingActivity implements View.OnClickListener {

    /**
     * Message codes handled by MHandler. PROGRESS_LIST polls the playback position to decide when
     * to turn the page, START_RECORD_TIME advances the recording progress ring, and DELAY_TIME
     * runs setDelayPlay.
     */
    private static final int PROGRESS_LIST = 0;
    private static final int START_RECORD_TIME = 1;
    /**
     * 没有字幕时间的页面延迟翻页
     */
    private static final int DELAY_TIME = 2;

    /**
     * vvPicBDPlay plays the whole narration file and, after the play-recording button, the user's
     * own recording. ssvPicBDetailLrc is bound to this player in setPageDataplayAudio so that it
     * shows the matching subtitle.
     */
    IjkVideoView vvPicBDPlay;
    NoScrollViewPage vpPicBDetail;
    SimpleSubtitleView ssvPicBDetailLrc;
    TextView tvPicBDetailNumb;
    ImageView ivPicBDRBtnLrc;

    //句子和录音两头替换
    StrokeTextView stvPicBDPlayAudio;
    StrokeTextView stvPicBDRecord;
    StrokeTextView stvPicBDPlayRecord;

    /**
     * ChangeRecordUi shows exactly one of llPicBDRecordBtn and llPicBDFirstBtns. The back button
     * reads llPicBDRecordBtn's visibility to tell whether record mode is active.
     */
    LinearLayout llPicBDRecordBtn;
    ImageView ivPicBDBtnRec;
    ImageView ivPicBDBtnsLrc;
    ImageView ivPicBDBtnHelp;
    LinearLayout llPicBDFirstBtns;

    /**
     * rlPicBDRecodingbg is the overlay shown while recording, and showRecording toggles it. The
     * two VoiceLineViews receive the live recording volume.
     */
    TextView tvPicBDRecodingContent;
    RoundPro rpPicBDRecordingBtn;
    VoiceLineView vlvPicBDline1;
    VoiceLineView vlvPicBDline2;
    RelativeLayout rlPicBDRecodingbg;

    /**
     * The evaluation result panel: setStarShow fills these views, and showRecordingResult or a tap
     * on the panel hides it.
     */
    StrokeTextView stvPicBDResScore;
    TextView tvPicBDResScoreTip;
    XCRoundProgressBar xcpPicBDResprecise;
    XCRoundProgressBar xcpPicBDResfluent;
    XCRoundProgressBar xcpPicBDRescomp;
    RelativeLayout rlPicBDResult;
    ImageView ivPicBDeatalBack;
    ImageView ivPlayAudioBtn;
    LinearLayout rlPicBDHelpBg;
    ImageView ivPicBDHelpKnow;
    ImageView ivPicBDBtnScal;

    private String filePath;//解压目录
    /**
     * The unpacked archive returned by StringTUtils.OpenZipAndJsonGey. Its path becomes filePath
     * and its JSON becomes pbDetail.
     */
    private ZipPathInfo info;
    /**
     * One entry per page, in display order. Each entry holds the page's absolute image path, its
     * inflated view, its start and end times, its text, any child records and the path of the last
     * recording.
     */
    private List<PBDetailInfo> list;
    private PbdetailPager pagerAdapter;

    /**
     * Index of the current page in list. The pager listener, the handler loops and the recording
     * file names all share it. Entering record mode saves it into indexCurrent and resets it to 0.
     */
    private int position;
    private MHandler mHandler;

    /**
     * Parsed book description. It supplies the narration file name, the subtitle file name and
     * seniorFlag.
     */
    private PBDetail pbDetail;
    /**
     * Set while the player holds the user's recording, so that the prepared-state handler skips
     * the narration seek and the subtitle setup.
     */
    private boolean isPlayRcordAudio;
    /**
     * When true, setPageDataplayAudio reloads the narration from scratch. The prepared-state
     * handler then sets the subtitle path, seeks to the page start, starts polling and clears this
     * flag. When false, the already loaded player is only seeked.
     */
    private boolean isFirstPlay = true;

    //录音相关
    private AudioPlayBackground playBgMusic;
    private OralUtil oralUtil;
    private UploadUtil uploadUtil;
    /**
     * Record mode flag. At the end of a span it stops the automatic page advance, it keeps the
     * last-page star check from running, and it makes each page selection reload the audio.
     */
    private boolean isRecord;
    /**
     * Length of the current page's span in milliseconds (end time minus start time). It is passed
     * to the recorder and sets the length of the progress ring.
     */
    private int timeTotal;
    /**
     * Elapsed recording time in milliseconds, stepped by 100 on each START_RECORD_TIME tick.
     */
    private int recordPro;
    /**
     * Current page text sent for evaluation: the page's subtitle lines joined with newlines.
     */
    private String wordEng = "";
    /**
     * Root folder for this book. Recordings go into its recordPtah subfolder.
     */
    private String localPath;
    private QueryTemplateOut queryTemplateOut;
    /**
     * True while the current page image is zoomed to 2x and pager swiping is locked.
     */
    private boolean scal = false;

    private Context context;
    /**
     * Page that was current before entering record mode; leaving record mode returns to it.
     */
    private int indexCurrent = 0;
    private boolean isFocueRecord;//是否主动结束录音
    private boolean isRecordBack = false;//是否从录音页回来

    @Override
    public int onBindLayout() {
        return R.layout.activity_picbook_detail;
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }

    @Override
    public boolean addStarAnimation() {
        return true;
    }

    @Override
    public void initView() {
        this.context = this;
        vvPicBDPlay = findViewById(R.id.vvPicBDPlay);
        vpPicBDetail = findViewById(R.id.vpPicBDetail);
        ssvPicBDetailLrc = findViewById(R.id.ssvPicBDetailLrc);
        tvPicBDetailNumb = findViewById(R.id.tvPicBDetailNumb);
        ivPicBDRBtnLrc = findViewById(R.id.ivPicBDRBtnLrc);

        stvPicBDPlayAudio = findViewById(R.id.stvPicBDPlayAudio);
        stvPicBDRecord = findViewById(R.id.stvPicBDRecord);
        stvPicBDPlayRecord = findViewById(R.id.stvPicBDPlayRecord);

        llPicBDRecordBtn = findViewById(R.id.llPicBDRecordBtn);
        ivPicBDBtnRec = findViewById(R.id.ivPicBDBtnRec);
        ivPicBDBtnsLrc = findViewById(R.id.ivPicBDBtnsLrc);
        ivPicBDBtnHelp = findViewById(R.id.ivPicBDBtnHelp);
        llPicBDFirstBtns = findViewById(R.id.llPicBDFirstBtns);

        tvPicBDRecodingContent = findViewById(R.id.tvPicBDRecodingContent);
        rpPicBDRecordingBtn = findViewById(R.id.rpPicBDRecordingBtn);
        vlvPicBDline1 = findViewById(R.id.vlvPicBDline1);
        vlvPicBDline2 = findViewById(R.id.vlvPicBDline2);
        rlPicBDRecodingbg = findViewById(R.id.rlPicBDRecodingbg);

        //评测
        stvPicBDResScore = findViewById(R.id.stvPicBDResScore);
        tvPicBDResScoreTip = findViewById(R.id.tvPicBDResScoreTip);
        xcpPicBDResprecise = findViewById(R.id.xcpPicBDResprecise);
        xcpPicBDResfluent = findViewById(R.id.xcpPicBDResfluent);
        xcpPicBDRescomp = findViewById(R.id.xcpPicBDRescomp);
        rlPicBDResult = findViewById(R.id.rlPicBDResult);
        ivPicBDeatalBack = findViewById(R.id.ivPicBDeatalBack);
        ivPlayAudioBtn = findViewById(R.id.ivPlayAudioBtn);
        ivPicBDHelpKnow = findViewById(R.id.ivPicBDHelpKnow);
        rlPicBDHelpBg = findViewById(R.id.rlPicBDHelpBg);
        ivPicBDBtnScal = findViewById(R.id.ivPicBDBtnScal);
        //点击事件
        ivPicBDRBtnLrc.setOnClickListener(this);
        ivPicBDBtnsLrc.setOnClickListener(this);

        stvPicBDPlayAudio.setOnClickListener(this);
        stvPicBDRecord.setOnClickListener(this);
        ivPlayAudioBtn.setOnClickListener(this);
        stvPicBDPlayRecord.setOnClickListener(this);
        ivPicBDBtnRec.setOnClickListener(this);
        ivPicBDBtnHelp.setOnClickListener(this);

        ivPicBDeatalBack.setOnClickListener(this);
        rpPicBDRecordingBtn.setOnClickListener(this);
        ivPicBDHelpKnow.setOnClickListener(this);
        ivPicBDBtnScal.setOnClickListener(this);
        setListener();
    }

    @Override
    public void initData() {
        // The template arrives as the "moduleCode" extra. If it is missing, setup stops after a
        // toast, and onDestroy checks the same null to skip cleanup and the upload.
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        uploadUtil = UploadUtilKt.createUploadUtil(this);
        list = new ArrayList<>();
        mHandler = new MHandler(this);
        // An empty key path falls back to the demoBook folder. Otherwise the key path is appended
        // right after "LELStudentUnit" without adding a separator.
        if (TextUtils.isEmpty(queryTemplateOut.getKeyPath())) {
            localPath = lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit/" + "demoBook/";
        } else {
            localPath = lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit" + queryTemplateOut.getKeyPath();
        }
        playBgMusic = new AudioPlayBackground(context);
        oralUtil = OralUtil.getInstance(context);

        // Loads the pages. The pager and playback start only after this call, or later when
        // subtitle parsing finishes.
        setDataDetail();
        tvPicBDRecodingContent.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes narration only on the first resume after returning from DemoActivity, which
        // onClick marks with isRecordBack. The flag is cleared on every resume.
        if (isRecordBack && !vvPicBDPlay.isPlaying()) {
            vvPicBDPlay.resume();
            ssvPicBDetailLrc.resume();
        }
        isRecordBack = false;
    }

    private void setListener() {
        LogUtil.e("Thread", "Thread:" + Thread.currentThread().getName());
        // Swiping starts enabled. setImageScal turns it off while a page is zoomed.
        vpPicBDetail.setNoScroll(false);
        vpPicBDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the activity's position in step with the pager. In record mode isFirstPlay
                // is forced, so each new page reloads the narration and recomputes timeTotal when
                // the player is prepared.
                PicbookDetailActivity.this.position = position;
                if (isRecord) {
                    isFirstPlay = true;
                }
                setPageDataplayAudio();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vvPicBDPlay.setOnStateChangeListener(new VideoView.OnStateChangeListener() {

            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case -1://出错
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_download_edio));
                        break;
                    case 2://准备完成
                        // When the player was loaded with the user's recording, preparation must
                        // not seek it to a narration span.
                        if (isPlayRcordAudio)
                            return;
                        // Runs only on the first preparation after a reload. For example, a page
                        // with start 12000 and end 15500 seeks to 12000 and sets timeTotal to
                        // 3500.
                        if (isFirstPlay) {
                            ivPlayAudioBtn.setSelected(true);
                            //设置字幕文件路径
                            ssvPicBDetailLrc.setSubtitlePath(filePath + "/" + pbDetail.getLrcName());
                            isFirstPlay = false;
                            // Polling starts here and continues every 50 ms in
                            // setProgressPlayAudio until the span ends.
                            mHandler.sendEmptyMessage(PROGRESS_LIST);
                            long startTime = list.get(position).getStartTime();
                            vvPicBDPlay.seekTo(startTime);
                            timeTotal = (int) (list.get(position).getEndTime() - list.get(position).getStartTime());
                        }
                        break;
                    case 3://播放中
                        ivPlayAudioBtn.setSelected(true);
                        break;
                    case 4://暂停
                        ivPlayAudioBtn.setSelected(false);
                        break;
                }
            }
        });

    }

    /**
     * 获取初始数据和页面处理
     */
    private void setDataDetail() {
        // If the archive cannot be opened, the downloaded file is deleted and the screen closes.
        // Empty or unparsable JSON only shows a toast and leaves the page list empty.
        info = StringTUtils.OpenZipAndJsonGey(context, queryTemplateOut.getDownLoadPtah());
        if (info == null) {
            new File(queryTemplateOut.getDownLoadPtah()).delete();
            finish();
            return;
        }
        if (TextUtils.isEmpty(info.getJson())) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        filePath = info.getPath();
        try {
            pbDetail = JSONObject.parseObject(info.getJson(), PBDetail.class);
        } catch (Exception e) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (pbDetail == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (pbDetail.getShowLists() == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }

        // Makes each page's image name absolute under filePath and splits lyrPositions into
        // orderList. For example, "3,4,5" becomes ["3","4","5"] and "7" becomes ["7"]; null
        // entries and pages with empty positions keep no orderList.
        list.addAll(pbDetail.getShowLists());
        for (int i = 0; i < list.size(); i++) {
            PBDetailInfo showList = list.get(i);
            if (showList != null) {
                showList.setImgName(filePath + "/" + showList.getImgName());
                String lyrPositions = showList.getLyrPositions();
                List<String> orderList;
                if (!TextUtils.isEmpty(lyrPositions)) {
                    if (lyrPositions.contains(",")) {
                        orderList = Arrays.asList(lyrPositions.split(","));
                    } else {
                        orderList = new ArrayList<>();
                        orderList.add(lyrPositions);
                    }
                    list.get(i).setOrderList(orderList);
                }
            }
        }
        //判断没字幕的
        if (TextUtils.isEmpty(pbDetail.getLrcName())) {
            // Without a subtitle file, the subtitle and record buttons are hidden and the pager is
            // built right away, so the pages keep whatever start and end times the JSON gave them.
            ivPicBDBtnsLrc.setVisibility(View.GONE);
            ivPicBDBtnRec.setVisibility(View.GONE);
            ssvPicBDetailLrc.setVisibility(View.GONE);
            setPlayData();
        } else {
            getLrcInfo();
        }
    }

    /**
     * 获取字幕
     */
    private void getLrcInfo() {
        // A non-empty subtitle file selects both subtitle toggles, so subtitles start out visible.
        File file = new File(filePath + "/" + pbDetail.getLrcName());
        if (file.length() != 0) {
            ivPicBDBtnsLrc.setSelected(true);
            ivPicBDRBtnLrc.setSelected(true);
        }
        // The SRT file is read on the IO executor, and the results are applied on the main thread,
        // where list and the views are used.
        AppTaskExecutor.deskIO().execute(new Runnable() {
            @Override
            public void run() {
                //解析字幕
                List<Lrc> lrcLines = SRTReader.read(file);
                AppTaskExecutor.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // If parsing returns null, none of the mapping runs and setPlayData is not
                        // called from here.
                        if (lrcLines != null) {
                            for (int i = 0; i < list.size(); i++) {
                                PBDetailInfo pbDetailInfo = list.get(i);
                                if (pbDetailInfo != null) {
                                    StringBuilder sb = new StringBuilder();
                                    List<String> orderList = pbDetailInfo.getOrderList();
                                    if (orderList != null) {
                                        for (int j = 0; j < orderList.size(); j++) {
                                            if (TextUtils.isEmpty(orderList.get(j))) {
                                                continue;
                                            }
                                            int index = Integer.parseInt(orderList.get(j));
                                            if (index > lrcLines.size()) continue;//字幕行数不足
                                            if (orderList.size() == 1) {
                                                pbDetailInfo.setStartTime(lrcLines.get(index - 1).getTime());
                                                pbDetailInfo.setEndTime(lrcLines.get(index - 1).getEndtime());
                                            } else {
                                                // Middle entries of a longer list add only their
                                                // text, not times.
                                                if (j == 0) {
                                                    pbDetailInfo.setStartTime(lrcLines.get(index - 1).getTime());
                                                } else if (j == orderList.size() - 1) {
                                                    pbDetailInfo.setEndTime(lrcLines.get(index - 1).getEndtime());
                                                }
                                            }
                                            sb.append(lrcLines.get(index - 1).getText() + "\n");
                                        }
                                        pbDetailInfo.setWords(sb.toString());
                                        //高阶跟读，子项数据
                                        if (pbDetail.getSeniorFlag() == 1) {
                                            // Pages without child records skip the list building;
                                            // their words are already set above.
                                            if (pbDetailInfo.getRecordList() == null || pbDetailInfo.getRecordList().size() == 0)
                                                continue;
                                            List<StoryChildList> recordLists = new ArrayList<>();
                                            for (int j = 0; j < pbDetailInfo.getRecordList().size(); j++) {
                                                PBDetailChild pBDetailChild = pbDetailInfo.getRecordList().get(j);
                                                String recordPosition = pBDetailChild.getRecordPosition();
                                                if (TextUtils.isEmpty(recordPosition)) continue;
                                                StoryChildList storyChildList = new StoryChildList();
                                                if (recordPosition.contains(",")) {
                                                    List<String> positionList = Arrays.asList(recordPosition.split(","));
                                                    StringBuilder recordNameLu = new StringBuilder();
                                                    for (int k = 0; k < positionList.size(); k++) {
                                                        String index = positionList.get(k);
                                                        if (TextUtils.isEmpty(index))
                                                            continue;
                                                        int anInt = Integer.parseInt(index);
                                                        if (anInt > lrcLines.size()) continue;
                                                        if (k == 0) {
                                                            storyChildList.setStartSecond((int) (lrcLines.get(anInt - 1).getTime()));
                                                        } else if (k == positionList.size() - 1) {
                                                            storyChildList.setEndSecond((int) (lrcLines.get(anInt - 1).getEndtime()));
                                                        }
                                                        recordNameLu.append(lrcLines.get(anInt - 1).getText() + " ");
                                                    }
                                                    storyChildList.setEnName(recordNameLu.toString());
                                                } else {
                                                    int anInt = Integer.parseInt(recordPosition);
                                                    if (anInt > lrcLines.size()) continue;
                                                    storyChildList.setStartSecond((int) (lrcLines.get(anInt - 1).getTime()));
                                                    storyChildList.setEndSecond((int) (lrcLines.get(anInt - 1).getEndtime()));
                                                    storyChildList.setEnName(lrcLines.get(anInt - 1).getText());
                                                }
                                                recordLists.add(storyChildList);
                                            }
                                            pbDetailInfo.setChildLists(recordLists);

                                        }
                                    }
                                }
                            }
                            // Runs once, after every page has its times and text, so that playback
                            // starts with complete data.
                            setPlayData();
                        }
                    }
                });
            }
        });
    }

    private void setPlayData() {
        for (int i = 0; i < list.size(); i++) {
            // Each page gets its own inflated view stored on its entry, and the adapter later adds
            // and removes these same views. Touch on the image stays disabled until setImageScal
            // zooms it.
            View inflate = getLayoutInflater().inflate(R.layout.pbditem_photo, null);
            TouchImageView ivpbditem = inflate.findViewById(R.id.ivpbditem);
            ivpbditem.setEnabled(false);
            Uri uri = Uri.parse(list.get(i).getImgName());
            if (uri != null) {
                ivpbditem.setImageURI(uri);
            }
            list.get(i).setView(inflate);
        }
        // Starts on the first page and sets up its counter, text and audio directly.
        position = 0;
        pagerAdapter = new PbdetailPager();
        vpPicBDetail.setAdapter(pagerAdapter);
        //翻页动画
        vpPicBDetail.setPageTransformer(true, new StackTransformer());
        vpPicBDetail.setCurrentItem(position);
        setPageDataplayAudio();
    }

    /**
     * 设置页面的数据和播放的样式
     */
    private void setPageDataplayAudio() {
        // Clears the recording-playback flag, so that the next preparation is handled as narration
        // again.
        isPlayRcordAudio = false;
        // Counter shown as 1-based, for example "3 / 10" on the third of ten pages.
        tvPicBDetailNumb.setText((position + 1) + " / " + list.size());
        wordEng = list.get(position).getWords();
        // With a non-empty stageId and outside record mode, reaching the last page while starNum
        // is 0 starts the star animation. A total of 1 is passed as 0, any other total is passed
        // as is, and starAnimationEnd then closes the screen.
        if (!TextUtils.isEmpty(queryTemplateOut.getStageId()) && !isRecord) {
            //最后一页 开始结束，完成页
            if (position == list.size() - 1) {
                if (queryTemplateOut.getStarNum() == 0) {//第一次星星点完刷新
                    if (queryTemplateOut.getTotalStarsNum() == 1) {
                        startPlayStarAnimation(0);
                    } else {
                        startPlayStarAnimation(queryTemplateOut.getTotalStarsNum());
                    }
                }
            }
        }
        // A book without a narration file hides the play button and does no audio setup for any
        // page.
        if (TextUtils.isEmpty(pbDetail.getVoiceName())) {
            ivPlayAudioBtn.setVisibility(View.INVISIBLE);
            return;
        }
        // Unzooms before setting up a page, so a newly shown page starts at 1x with swiping
        // unlocked.
        if (scal) setImageScal();
        // Cancels any pending poll or delayed advance, so that only one loop drives page turns.
        if (mHandler.hasMessages(PROGRESS_LIST))
            mHandler.removeMessages(PROGRESS_LIST);
        if (mHandler.hasMessages(DELAY_TIME))
            mHandler.removeMessages(DELAY_TIME);

        // Full reload: the player is released, the subtitle view is rebound, and the narration URL
        // is set and started. The seek to the page start happens later in the prepared-state
        // listener.
        if (isFirstPlay) {
            vvPicBDPlay.release();
            ssvPicBDetailLrc.bindToMediaPlayer(vvPicBDPlay, false);
            vvPicBDPlay.setUrl("file://" + filePath + "/" + pbDetail.getVoiceName());
            vvPicBDPlay.start();
        } else {
            // Reuse path. A start time of -1 means the page has no timing, so the narration
            // pauses, the subtitles hide, and DELAY_TIME advances the page after 2500 ms.
            long startTime = list.get(position).getStartTime();
            if (startTime == -1) {//如果没有找到数据 延迟2.5秒走下一页
                mHandler.sendEmptyMessageDelayed(DELAY_TIME, 2500);
                if (vvPicBDPlay.isPlaying()) {
                    vvPicBDPlay.pause();
                    ssvPicBDetailLrc.setVisibility(View.GONE);
                }
                return;
            }
            // Shows the subtitles again if the toggle is on, since the -1 branch may have hidden
            // them.
            if (ivPicBDRBtnLrc.isSelected()) {
                if (ssvPicBDetailLrc.getVisibility() == View.GONE)
                    ssvPicBDetailLrc.setVisibility(View.VISIBLE);
            }
            vvPicBDPlay.resume();
            vvPicBDPlay.seekTo(startTime);
            ssvPicBDetailLrc.resume();
            // In record mode the span length is refreshed for the page being recorded.
            if (isRecord)
                timeTotal = (int) (list.get(position).getEndTime() - list.get(position).getStartTime());
            mHandler.sendEmptyMessage(PROGRESS_LIST);
        }
    }

    @Override
    public void starAnimationEnd() {
        super.starAnimationEnd();
        // The star animation plays on the last page, and the screen closes when it ends.
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ivPicBDBtnRec) {//录音
            clickAudioPermissions(() -> {
                //点击录音按钮，跳转升级录音页面，高阶跟读，子项数据
                if (pbDetail.getSeniorFlag() == 1 && list.get(position) != null && list.get(position).getChildLists() != null) {
                    if (vvPicBDPlay.isPlaying()) {
                        vvPicBDPlay.pause();
                        ssvPicBDetailLrc.pause();
                    }
                    List<StoryChildList> childLists = list.get(position).getChildLists();
                    Intent intent = new Intent(context, DemoActivity.class);
                    intent.putExtra("storyChildLists", (Serializable) childLists);
                    intent.putExtra("PICKeyPath", queryTemplateOut.getKeyPath() + "_" + position);
                    intent.putExtra("videoPath", filePath + "/" + pbDetail.getVoiceName());
                    intent.putExtra("moduleCode", queryTemplateOut);
                    startActivity(intent);
                    isRecordBack = true;
                    return;
                }
                // Normal record mode needs subtitle text to evaluate. Zoom is reset and the UI
                // switches to the record buttons.
                if (TextUtils.isEmpty(pbDetail.getLrcName())) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.norecordcpntent));
                    return;
                }
                isRecord = true;
                if (scal) setImageScal();
                ChangeRecordUi();
            });
        } else if (i == R.id.rpPicBDRecordingBtn) {//停止录音
            stopRecordFocus();
        } else if (i == R.id.rlPicBDResult) {//点击隐藏评测结果
            rlPicBDResult.setVisibility(View.GONE);
        } else if (i == R.id.ivPicBDRBtnLrc || i == R.id.ivPicBDBtnsLrc) {//显示隐藏字幕
            // Both subtitle buttons share one state, and ivPicBDRBtnLrc's selection is the one
            // that is read.
            if (ivPicBDRBtnLrc.isSelected()) {
                ivPicBDBtnsLrc.setSelected(false);
                ivPicBDRBtnLrc.setSelected(false);
                ssvPicBDetailLrc.setVisibility(View.GONE);
            } else {
                ivPicBDBtnsLrc.setSelected(true);
                ivPicBDRBtnLrc.setSelected(true);
                ssvPicBDetailLrc.setVisibility(View.VISIBLE);
            }

        } else if (i == R.id.stvPicBDPlayAudio) {//播放音频
            clickAudioPermissions(() -> {
                if (rlPicBDResult.getVisibility() == View.VISIBLE) {
                    rlPicBDResult.setVisibility(View.GONE);
                }
                // If nothing is playing, the page audio is reloaded and started from the page
                // start. Otherwise it is seeked back to the page start.
                if (!vvPicBDPlay.isPlaying())
                    isFirstPlay = true;
                setPageDataplayAudio();
            });
        } else if (i == R.id.stvPicBDRecord) {//开始录音评测
            clickAudioPermissions(() -> {
                // Pauses narration so that it is not captured during the recording.
                if (vvPicBDPlay.isPlaying())
                    vvPicBDPlay.pause();
                playRecord();
            });
        } else if (i == R.id.stvPicBDPlayRecord) {//播放录音
            clickAudioPermissions(() -> {
                if (rlPicBDResult.getVisibility() == View.VISIBLE)
                    rlPicBDResult.setVisibility(View.GONE);
                // A recording path exists only after an evaluation result for this page.
                // isPlayRcordAudio keeps the prepared-state handler from seeking the recording.
                if (TextUtils.isEmpty(list.get(position).getRecordLoaclPath())) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_recorded_audio));
                } else {
                    isPlayRcordAudio = true;
                    if (vvPicBDPlay != null) {
                        vvPicBDPlay.release();
                    }
                    vvPicBDPlay.setUrl("file://" + list.get(position).getRecordLoaclPath());
                    vvPicBDPlay.start();
                }
            });
        } else if (i == R.id.ivPlayAudioBtn) { //暂停播放
            clickAudioPermissions(() -> {
                if (vvPicBDPlay.isPlaying()) {
                    vvPicBDPlay.pause();
                    ssvPicBDetailLrc.pause();
                } else {
                    vvPicBDPlay.resume();
                    ssvPicBDetailLrc.resume();
                }

            });
        } else if (i == R.id.ivPicBDBtnHelp) { //帮助
            rlPicBDHelpBg.setVisibility(View.VISIBLE);

        } else if (i == R.id.ivPicBDHelpKnow) { //关闭帮助
            rlPicBDHelpBg.setVisibility(View.GONE);

        } else if (i == R.id.ivPicBDeatalBack) { //返回
            // In record mode, back leaves record mode and returns to the saved page instead of
            // closing.
            if (llPicBDRecordBtn.getVisibility() == View.VISIBLE) {
                isRecord = false;
                ChangeRecordUi();
            } else {
                onBackPressed();
            }

        } else if (i == R.id.ivPicBDBtnScal) { //放大/缩小
            setImageScal();
        }
    }

    /**
     * Toggles zoom on the current page's TouchImageView. Zooming sets 2x, enables touch on the
     * image and locks the pager; unzooming reverses all three. A position equal to list.size()
     * falls back to the last page.
     */
    private void setImageScal() {
        View currentView = null;
        // If position equals list.size(), the last page's view is used.
        if (list.size() == position) {
            currentView = list.get(position - 1).getView();
        } else if (position <= list.size() - 1) {
            currentView = list.get(position).getView();
        }
        if (currentView == null) return;
        TouchImageView touchImageView =
                (TouchImageView) currentView.findViewById(R.id.ivpbditem);
        if (touchImageView == null) return;
        if (scal) {
            ivPicBDBtnScal.setImageResource(com.cyvalia.common.R.drawable.pbdetail_fangda);
            vpPicBDetail.setNoScroll(false);
            touchImageView.setZoom(1f);
            touchImageView.setEnabled(false);
            scal = false;
        } else {
            ivPicBDBtnScal.setImageResource(com.cyvalia.common.R.drawable.pbdetail_suoxiao);
            touchImageView.setZoom(2f);
            touchImageView.setEnabled(true);
            vpPicBDetail.setNoScroll(true);
            scal = true;
        }

    }


    /**
     * 切换页面跟读按钮显示
     */
    private void ChangeRecordUi() {
        // Entering record mode saves the current page and starts again at page 0; leaving hides
        // both overlays and restores the saved page. When the pager already shows the target page,
        // setCurrentItem would not fire onPageSelected, so the page is set up directly.
        if (isRecord) {
            llPicBDFirstBtns.setVisibility(View.GONE);
            llPicBDRecordBtn.setVisibility(View.VISIBLE);
            indexCurrent = position;
            position = 0;
        } else {
            llPicBDRecordBtn.setVisibility(View.GONE);
            llPicBDFirstBtns.setVisibility(View.VISIBLE);
            showRecording(false);
            showRecordingResult(false);
            position = indexCurrent;
        }
        isFirstPlay = true;
        if (vpPicBDetail.getCurrentItem() == position) {
            setPageDataplayAudio();
        } else {
            vpPicBDetail.setCurrentItem(position);
        }
    }

    private void setProgressPlayAudio() {
        // Compares the playback position with the page's end time, clamped to the file duration.
        // For example, with end 15500 and duration 15300 the page ends once the position reaches
        // 15200, because of the 100 ms margin.
        long currentTime = vvPicBDPlay.getCurrentPosition();
        long endTime = list.get(position).getEndTime();
        long duration = vvPicBDPlay.getDuration();//修正时间戳最后的误差
        if (endTime > duration) endTime = duration;
        if (currentTime >= (endTime - 100)) {
            mHandler.removeMessages(PROGRESS_LIST);
            // Outside record mode the page advances. Past the last page, position is clamped, the
            // player is released and isFirstPlay is set for the next play. Otherwise the narration
            // pauses and the pager selection continues playback through onPageSelected.
            if (!isRecord) {
                if (scal && position < list.size() - 1) setImageScal();
                position += 1;
                if (position > list.size() - 1) {//播放完了
                    isFirstPlay = true;
                    position = list.size() - 1;
                    vvPicBDPlay.release();
                } else {//滚动到下一页播放
                    vvPicBDPlay.pause();
                    ssvPicBDetailLrc.pause();
                    vpPicBDetail.setCurrentItem(position);
                }
            } else {
                // In record mode only the current span plays, and then it stops on the same page.
                vvPicBDPlay.pause();
            }
        } else {
            mHandler.sendEmptyMessageDelayed(PROGRESS_LIST, 50);
        }
    }

    /**
     * The ring fills over timeTotal plus 4000 ms. For example, with timeTotal 3500 the limit is
     * 7500, recordPro 3000 shows 40, and at 7500 the recording is stopped. recordPro is
     * incremented after the check.
     */
    private void setProgresRecord() {
        //更新进度条
        rpPicBDRecordingBtn.setProgress(recordPro * 100 / (timeTotal + 4000));
        if (recordPro < timeTotal + 4000) {
            mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100);
        } else {
            mHandler.removeMessages(START_RECORD_TIME);
            stopRecordFocus();
            recordPro = 0;
        }
        recordPro += 100;
    }

    /**
     * Advance for pages without timing. It follows the same steps as the playback poll, but
     * without pausing, since the player was already paused.
     */
    private void setDelayPlay() {
        if (scal && position < list.size() - 1) setImageScal();
        position += 1;
        if (position > list.size() - 1) {//播放完了
            isFirstPlay = true;
            position = list.size() - 1;
            vvPicBDPlay.release();
        } else {//滚动到下一页播放
            vpPicBDetail.setCurrentItem(position);
        }
    }

    private void playRecord() {
        // An empty page text cannot be evaluated, so no recording starts.
        if (TextUtils.isEmpty(wordEng)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.norecordcontnet));
            return;
        }
        if (rlPicBDResult.getVisibility() == View.VISIBLE)
            rlPicBDResult.setVisibility(View.GONE);
        recordPro = 0;
        LogUtil.e("智聆评测内容", wordEng);
        // Cleared at each start. destoryMediaOrPlay sets it to mark a forced stop whose result
        // must not be shown or uploaded.
        isFocueRecord = false;
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(queryTemplateOut.getBoolI()));
        errorLocalLog.setModuleId(queryTemplateOut.getModuleId());
        errorLocalLog.setUnitCode(String.valueOf(queryTemplateOut.getUnitId()));
        errorLocalLog.setWord(wordEng);
        // The file is named by page index, so page 3 writes 3_ise.mp3 under recordPtah, and each
        // new take replaces the last one.
        oralUtil.setOralUtil(0, wordEng, timeTotal, errorLocalLog.toString(), localPath + "/recordPtah/",
                position + "_ise.mp3", new OralUtil.OnOralCallBack() {
                    @Override
                    public void onStart() {
                        // Ignored after a forced stop. Otherwise the overlay shows, any old file
                        // for this page is deleted, and the progress ticks start.
                        if (isFocueRecord) return;
                        showRecording(true);
                        String recordName = localPath + "/recordPtah/" + position + "_ise.mp3";
                        Utils.deleteDir(new File(recordName));
                        mHandler.sendEmptyMessage(START_RECORD_TIME);

                    }

                    @Override
                    public void onRecording(int voiceSize) {
                        // Volume updates are posted to the UI thread and scaled by 10 for the
                        // voice lines.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vlvPicBDline1.setVolume(voiceSize * 10);
                                vlvPicBDline2.setVolume(voiceSize * 10);
                            }
                        });
                    }

                    @Override
                    public void onResult(TAIOralEvaluationRet result) {
                        hideLoading();
                        // The recording path is stored even after a forced stop, so the
                        // play-recording button can find it.
                        list.get(position).setRecordLoaclPath(localPath + "/recordPtah/" + position + "_ise.mp3");
                        if (!isFocueRecord) {
                            setStarShow(result);
                            // Uploads type 2 with the suggested score. The book id falls back to 0
                            // when the template has no book.
                            uploadUtil.upLoad(2, Long.valueOf(queryTemplateOut.getBook() != null ? queryTemplateOut.getBook().getBookId() : 0L), queryTemplateOut.getModuleCode(), queryTemplateOut.getTemplateCode(), Double.valueOf(result.suggestedScore), null, null);
                        }
                    }

                    @Override
                    public void onError(String error, boolean isDataError) {
                        // Hides the loading indicator and the overlay. The fail sound plays only
                        // when the error is flagged as a data error.
                        hideLoading();
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_testing_again));
                        showRecording(false);
                        if (isDataError) {
                            playBgMusic.PlayAudio("gameflipfail.mp3", true);
                        }
                    }
                });
    }

    private void setStarShow(TAIOralEvaluationRet result) {
        // The score is shown truncated to an integer, and component scores below zero are shown as
        // 0. Labels: below 60 is Try Again, 60 up to below 81 is Good Job, and 81 and above is
        // Excellent, so 80.5 shows Good Job.
        stvPicBDResScore.setText("" + (int) (result.suggestedScore));
        xcpPicBDResprecise.setProgress((int) result.pronAccuracy > 0 ? (int) result.pronAccuracy : 0);
        xcpPicBDResfluent.setProgress((int) result.pronFluency > 0 ? (int) result.pronFluency : 0);
        xcpPicBDRescomp.setProgress((int) result.pronCompletion > 0 ? (int) result.pronCompletion : 0);
        if (result.suggestedScore < 60) {
            tvPicBDResScoreTip.setText("Try Again");
        } else if (result.suggestedScore < 81) {
            tvPicBDResScoreTip.setText("Good Job");
        } else {
            tvPicBDResScoreTip.setText("Excellent");
        }
        showRecordingResult(true);
        if (result.suggestedScore < 60) {
            playBgMusic.PlayAudio("gameflipfail.mp3", true);
        } else if (result.suggestedScore < 81) {
            playBgMusic.PlayAudio("fanHappyGood.mp3", true);
        } else {
            playBgMusic.PlayAudio("gameflipsuccess.mp3", true);
        }
    }

    /**
     * Hiding the overlay also cancels any pending progress tick.
     */
    private void showRecording(boolean isRecoding) {
        if (isRecoding) {
            rlPicBDRecodingbg.setVisibility(View.VISIBLE);
            tvPicBDRecodingContent.setText(wordEng);
        } else {
            rlPicBDRecodingbg.setVisibility(View.GONE);
            if (mHandler.hasMessages(START_RECORD_TIME))
                mHandler.removeMessages(START_RECORD_TIME);
        }
    }

    private void showRecordingResult(boolean isShow) {
        if (isShow) {
            rlPicBDResult.setVisibility(View.VISIBLE);
        } else {
            rlPicBDResult.setVisibility(View.GONE);
        }
    }

    private void destoryMediaOrPlay() {
        // Acts only while the progress tick is pending, meaning a recording is running. It marks
        // the stop as forced, hides the result and stops the recorder.
        if (mHandler.hasMessages(START_RECORD_TIME)) {
            mHandler.removeMessages(START_RECORD_TIME);
            isFocueRecord = true;
            showRecordingResult(false);
            stopRecordFocus();
        }
    }

    /**
     * Loading is shown for a normal stop and hidden in onResult or onError. A forced stop shows
     * none.
     */
    private void stopRecordFocus() {
        if (!isFocueRecord)
            showLoading();
        showRecording(false);
        oralUtil.stopRecord(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null template means setup stopped early, so there is nothing to release or report.
        if (queryTemplateOut == null) return;
        destoryUi();
        // Uploads type 1 with the upload helper's creation time and the current time.
        uploadUtil.upLoad(1, Long.valueOf(queryTemplateOut.getBook() != null ? queryTemplateOut.getBook().getBookId() : 0L), queryTemplateOut.getModuleCode(), queryTemplateOut.getTemplateCode(), null, uploadUtil.getCreateTime(), Long.valueOf(System.currentTimeMillis()));
    }

    private void destoryUi() {
        // Releases the player and stops any recording, then clears every handler message so that
        // no loop calls back after destroy.
        if (vvPicBDPlay != null)
            vvPicBDPlay.release();
        destoryMediaOrPlay();
        mHandler.removeCallbacksAndMessages(null);
        if (ssvPicBDetailLrc != null)
            ssvPicBDetailLrc.destroy();
    }

    /**
     * 内部适配器
     */
    private class PbdetailPager extends PagerAdapter {

        /**
         * Pages are the prebuilt views stored in list. instantiateItem returns the view itself, so
         * isViewFromObject compares by identity.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position).getView());
            return list.get(position).getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position).getView());
        }
    }

    /**
     * 播放进度和录音进度处理
     */
    private static class MHandler extends Handler {
        /**
         * Holds the activity weakly, so pending delayed messages do not keep it alive; messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<PicbookDetailActivity> mWeakReference;

        public MHandler(PicbookDetailActivity listen) {
            this.mWeakReference = new WeakReference<>(listen);
        }

        @Override
        public void handleMessage(Message msg) {
            PicbookDetailActivity activity = mWeakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case PROGRESS_LIST://播放进度
                    activity.setProgressPlayAudio();
                    break;
                case START_RECORD_TIME://开始录音设置进度条
                    activity.setProgresRecord();
                    break;
                case DELAY_TIME://延迟翻到下一页播放
                    activity.setDelayPlay();
                    break;
            }
        }

    }

}
