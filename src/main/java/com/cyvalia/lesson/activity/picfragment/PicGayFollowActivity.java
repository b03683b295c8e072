/*
 * Runs a paged read-aloud exercise over a picture book: it parses a page list from a JSON config
 * in an unpacked book folder, keeps only the pages marked for voice play, and shows each page as a
 * fragment in a pager that stays locked until that page is passed. On each page the original audio
 * plays while mHandler messages highlight the lyric text line by line. A recording is then
 * evaluated through OralUtil and shown as stars, progress rings and a sound effect. A score of 60
 * or more marks the page passed and turns to the next one. Once every page has passed, the
 * recordings are uploaded, saved on a server and offered as share links. One MediaPlayer is reused
 * for content, effects and playback, and isContentMark tells its listeners which of these is
 * loaded.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvalia.api.entity.lep.VoiceUpload;
import com.cyvalia.api.entity.online.AutoInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.api.entity.share.BackImageUrl;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.api.entity.studycenter.ApiPicBookOut;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.data.RequestCommData;
import com.cyvalia.common.lepRequest.request.VoiceRequst;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.view.DrawableGetUtil;
import com.cyvalia.common.util.view.ViewChild;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.line.VoiceLineView;
import com.cyvalia.common.view.lrc.LrcView;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.transformer.DepthPageTransformer;
import com.cyvalia.common.view.viewpager.MyLimitViewPage;
import com.cyvalia.lesson.adapter.PicGlyFollowAdapter;
import com.cyvalia.lesson.utils.FragmentChoseUtils;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 图片绘本--跟读
 */

public class PicGayFollowActivity extends BaseLoadingActivity {

    MyLimitViewPage myLimitViewPage;
    ImageView ivBack;
    TextView ivPlay;
    TextView ivPlayRecord;
    TextView ivPonun;
    RelativeLayout rlResult;
    LrcView lrcView;
    ConstraintLayout rootView;
    ImageView ivExtOrTry;
    ImageView starOne;
    ImageView starTwo;
    ImageView starThree;
    VoiceLineView line1;
    TextView tvTips;
    ImageView ivStopRecord;
    VoiceLineView line2;
    RelativeLayout rlRecordIng;
    RelativeLayout rlSRecord;
    TextView tvScore;
    FrameLayout rlScore;
    TextView tvLineRed;
    TextView tvLineBlue;
    TextView tvLineOrange;
    XCRoundProgressBar preciseProgress;
    XCRoundProgressBar fluentProgress;
    XCRoundProgressBar compProgress;
    XCRoundProgressBar conProgress;
    ConstraintLayout llControl;
    RelativeLayout rlRes;
    ImageView ivRes;

    //最终分享
    ImageView ivShare;
    //最终分享详情
    ImageView ivShowAllPassBack;
    RelativeLayout rlShowAllPass;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowSaveAll;
    TextView tvShowPic;
    // 基友
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowshareAll;
    RelativeLayout rlCommonShowWechartBg;
    TextView tvGameCommonShowWC;
    TextView tvFallowAtuoAgain;

    /**
     * Start of the highlighted span passed to lrcView; nothing in this class changes it from 0, so
     * each highlight runs from the first character of the line.
     */
    private int startIndex = 0; // 句子开始的位置
    /**
     * Set by PAGE_CHANGE to the trimmed length of the current lyric line, or 0 for an empty line;
     * UPDATE_LYRC divides the line's duration by it to pace one character per step.
     */
    private int endIndex = 0; // 总共的长度
    /**
     * Number of characters highlighted so far on the current line; UPDATE_LYRC advances it and
     * PAGE_CHANGE, playRecord and stopPlayLYRC set it back to 0.
     */
    private int currentIndex = 0; // 当前位置
    private boolean isFromPause = false;
    /**
     * Book id taken from apiPicBookOut.getBid() and sent as picBookId when the recordings are
     * saved.
     */
    private int upId;
    /**
     * Path of the recording that was last evaluated for the current page; cleared when a recording
     * starts and set again in onResult.
     */
    private String localPath;
    /**
     * Folder of the first page's files; recordings are written to its "msc/" subfolder, which
     * initData empties on start.
     */
    private String pathVoice;
    private String upImgUrl;
    private Context context;
    private String evaText;
    /**
     * Server reply from SaveAutoInfo; the share and copy-link handlers read its share and student
     * guids, so they depend on a save having succeeded first.
     */
    private AutoInfo autoInfo;

    private OralUtil oralUtil;
    private MediaPlayer mediaPlayer;
    /**
     * The prepared listener starts the lyric scroll only for 1, and the completion listener starts
     * recording only for 1, so effects and playback end without a follow-up.
     */
    private int isContentMark; // 1 原声, 2 音效, 3 录音回放
    /**
     * Set when the activity was opened from an online module; together with apiPicBookOut it
     * selects the config file name, the save URL and the share link. After initData passes its
     * checks, at least one of the two is non-null.
     */
    private QueryTemplateOut queryTemplateOut;
    private ApiPicBookOut apiPicBookOut;
    private String zipFilePath;
    /**
     * Folder of the unpacked book with "msc" removed from its path; initData copies it into every
     * page's file path.
     */
    private String filePath;
    /**
     * Created in getZipData and filled in initData with one fragment per kept page for which
     * FragmentChoseUtils returns one.
     */
    private List<PicBaseFragment> fragmentList;
    /**
     * Pages kept for follow-reading. initData numbers them in order, so each entry's page field
     * equals its index, and pass() and the lyric readers look up the current page by that field.
     */
    private ArrayList<PicGlyInfo> picGlyInfoList; // 数据实体类解析
    private ArrayList<PicGlyInfo> picGlyInfoArrayList; //只做初始数据转换用，后面不改这个list
    private PicGlyFollowAdapter picGalleryAdapter;
    /**
     * Page currently shown; onPageSelected replaces it, and evaluation callbacks compare against
     * it to drop results that belong to an earlier page.
     */
    private PicGlyInfo picGlyInfo; // 数据实体类
    /**
     * Key for the current page's recording file: the lyric file name with dots removed, plus the
     * page index. For example, lyric "p1.lrc" on page 2 gives "p1lrc2", so the recording is
     * "msc/p1lrc2ise.mp3".
     */
    private String id_2;
    private File recordFile;
    private String picGlyInfoStr; // jsonfile

    /**
     * Scratch lists that initPlayLyrcFllow uses to collect the non-blank lyric lines and their
     * durations.
     */
    private List<String> wordList;
    private List<Integer> timeList;
    private List<Integer> mTimeList; // 对应每句歌词的时间长度
    private List<String> mWords; // 歌词每句内容
    private String lyrcText; // 每滚动到一句的文字
    private Integer lyrcTime = 0; // 每滚动到一句的时长
    private int lyrcLine = 0; // 当前滚动到的行数记录
    /**
     * Page lyrics joined with a leading space before each line, e.g. lines "Hi" and "Tom" give "
     * Hi Tom"; playRecord evaluates this text, and an empty or single-space value skips recording
     * and passes the page.
     */
    private String wordEng = "";

    private int positions = 0; // 滑动到那一页
    /**
     * Holds the suggested score of the latest evaluation rather than a sum; setStarShow raises
     * negatives to 0, and the share beans send it as a string.
     */
    private int total_score = 0;//总分
    /**
     * Sum of the lyric line durations in ms computed by initPlayLyrc; it is stored on the page and
     * passed to OralUtil as the evaluation length.
     */
    private int timeTotal; // 总时长
    private String jsonFileName = null;

    private lelCommonRequest request;
    /**
     * One upload entry per page, built by showLastPage; showAutoResult fills in the web paths and
     * SaveAutoInfo sends the list.
     */
    private List<VoiceUpload> voiceInfo;
    /**
     * Set by pass(); DISMISS_STAR turns to the next page only while it is true. Page selection and
     * the star display set it back to false.
     */
    private boolean isNext;
    private boolean isAgain = false;
    public MediaPlayer playerCommon;

    @Override
    public int onBindLayout() {
        return com.cyvalia.lesson.R.layout.activity_pic_follow_detail;
    }

    @Override
    public float getSizeInDp() {
        // Returns 720 when ConfigApplication reports a pad, otherwise 812, as the dp size handed
        // to the base activity.
        if (ConfigApplication.instance.isPad()) {
            return 720;
        } else {
            return 812;
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * Binds the views, then wires the listeners. mediaPlayer is created first because setListener
     * attaches its prepared and completion listeners.
     */
    @Override
    public void initView() {
        context = this;
        // 初始化播放器
        mediaPlayer = new MediaPlayer();
        oralUtil = OralUtil.getInstance(context);
        myLimitViewPage = findViewById(com.cyvalia.lesson.R.id.myLimitViewPage);
        ivBack = findViewById(com.cyvalia.lesson.R.id.ivBack);
        ivPlay = findViewById(com.cyvalia.lesson.R.id.ivPlay);
        ivPlayRecord = findViewById(com.cyvalia.lesson.R.id.ivPlayRecord);
        ivPonun = findViewById(com.cyvalia.lesson.R.id.ivPonun);
        starOne = findViewById(com.cyvalia.lesson.R.id.starOne);
        starTwo = findViewById(com.cyvalia.lesson.R.id.starTwo);
        starThree = findViewById(com.cyvalia.lesson.R.id.starThree);
        rlResult = findViewById(com.cyvalia.lesson.R.id.rlResult);
        lrcView = findViewById(com.cyvalia.lesson.R.id.lrcView);
        rootView = findViewById(com.cyvalia.lesson.R.id.rootView);

        ivShowAllPassBack = findViewById(com.cyvalia.lesson.R.id.ivShowAllPassBack);
        tvShowPic = findViewById(com.cyvalia.lesson.R.id.tvShowPic);
        rlShowAllPass = findViewById(com.cyvalia.lesson.R.id.rlShowAllPass);

        tvGameCommonShowWC = findViewById(com.cyvalia.lesson.R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(com.cyvalia.lesson.R.id.rlCommonShowWechartBg);
        tvFallowAtuoAgain = findViewById(com.cyvalia.lesson.R.id.tvFallowAtuoAgain);

        line1 = findViewById(com.cyvalia.lesson.R.id.line1);
        ivStopRecord = findViewById(com.cyvalia.lesson.R.id.ivStopRecord);
        line2 = findViewById(com.cyvalia.lesson.R.id.line2);
        rlRecordIng = findViewById(com.cyvalia.lesson.R.id.rlRecordIng);
        rlSRecord = findViewById(com.cyvalia.lesson.R.id.rlSRecord);
        tvScore = findViewById(com.cyvalia.lesson.R.id.tvScore);
        rlScore = findViewById(com.cyvalia.lesson.R.id.rlScore);
        ivExtOrTry = findViewById(com.cyvalia.lesson.R.id.ivExtOrTry);
        tvLineRed = findViewById(com.cyvalia.lesson.R.id.tvLineRed);
        tvLineBlue = findViewById(com.cyvalia.lesson.R.id.tvLineBlue);
        tvLineOrange = findViewById(com.cyvalia.lesson.R.id.tvLineOrange);
        preciseProgress = findViewById(com.cyvalia.lesson.R.id.preciseProgress);
        fluentProgress = findViewById(com.cyvalia.lesson.R.id.fluentProgress);
        compProgress = findViewById(com.cyvalia.lesson.R.id.compProgress);
        conProgress = findViewById(com.cyvalia.lesson.R.id.conProgress);
        llControl = findViewById(com.cyvalia.lesson.R.id.llControl);
        rlRes = findViewById(com.cyvalia.lesson.R.id.rlRes);
        tvTips = findViewById(com.cyvalia.common.R.id.tvTips);
        ivRes = findViewById(com.cyvalia.lesson.R.id.ivRes);
        ivShare = findViewById(com.cyvalia.lesson.R.id.ivShare);

        llCommonShowshareFriend = findViewById(com.cyvalia.lesson.R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(com.cyvalia.lesson.R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(com.cyvalia.lesson.R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(com.cyvalia.lesson.R.id.llCommonShowSaveAll);


        // Gives the blue and orange line markers a background from DrawableGetUtil built from the
        // dp_1 dimension and their colors.
        initCornerBg();
        setListener();
        // Passes an empty action, so this call only goes through the permission check.
        clickAudioPermissions(() -> {
        });
        // Starting button state: play and record enabled, recording playback disabled, since the
        // page has no recording yet.
        funBtn(1);
    }

    private void initCornerBg() {
        DrawableGetUtil.setBackground(getResources().getDimension(com.cyvalia.common.R.dimen.dp_1)
                , getResources().getColor(com.cyvalia.common.R.color.colorblue1), tvLineBlue);
        DrawableGetUtil.setBackground(getResources().getDimension(com.cyvalia.common.R.dimen.dp_1)
                , getResources().getColor(com.cyvalia.common.R.color.colororange1), tvLineOrange);
    }

    @Override
    protected void onDestroy() {
        // Removes every message type the handler uses, so that no delayed lyric, timer or
        // page-turn message runs against views or a player that is going away.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_LYRC);
            mHandler.removeMessages(PAGE_CHANGE);
            mHandler.removeMessages(DISMISS_STAR);
            mHandler.removeMessages(SHOW_LAST);
            mHandler.removeMessages(START_RECORD_TIME);
        }
        // Set before stopRecord so that a result arriving after the stop only takes the
        // forced-stop branch and shows no stars.
        isFocueRecord = true;
        stopRecord();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerCommon != null) {
            playerCommon.release();
        }
    }

    private void setListener() {
        // Tapping the result card hides it.
        rlRes.setOnClickListener(v -> rlRes.setVisibility(View.INVISIBLE));

        ivShare.setOnClickListener(v -> {
            // The final panel opens only after every page has passed; showLastPage builds the
            // upload list from each page's recording.
            if (checkHasDo()) {
                showLastPage();
                ivShare.setVisibility(View.GONE);
            } else {
                ToastLepUtils.show(context, getString(com.cyvalia.common.R.string.pic_gay_fllow_tip), 0);
            }
        });

        myLimitViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page selection always starts with no pending page turn and stops any audio and
                // lyric scroll that belongs to the previous page.
                isNext = false;
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mHandler.removeMessages(UPDATE_LYRC);
                    mHandler.removeMessages(PAGE_CHANGE);
                }

                picGlyInfo = picGlyInfoList.get(position);

                // The last page, when already passed, brings back the share button that the lyric
                // scroll hides.
                if (picGlyInfo.getPage() == picGlyInfoList.size() - 1 && picGlyInfo.isHasPass()) {
                    ivShare.setVisibility(View.VISIBLE);
                    funBtn(4);
                } else {
                    ivShare.setVisibility(View.GONE);
                }

                // Recomputed here because recordFileExist, playback and evaluation all address the
                // recording through id_2.
                id_2 = picGlyInfo.getLyr().replace(".", "") + picGlyInfo.getPage();
                // Stops any evaluation still running for the previous page. isFocueRecord becomes
                // true, so a late result from it does not score this page.
                destroyRecord();

                // A passed page stays free to swipe and gets all buttons. An unpassed page replays
                // its audio, locks the pager and disables playback until it is passed.
                if (picGlyInfo.isHasPass()) {
                    myLimitViewPage.setScrollble(true);
                    funBtn(4);
                } else {
                    playContent(picGlyInfo.getVoiceName());
                    myLimitViewPage.setScrollble(false);
                    funBtn(1);
                }
                lrcView.setText("");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivBack.setOnClickListener(v -> finish());

        ivShowAllPassBack.setOnClickListener(v -> finish());

        tvGameCommonShowWC.setOnClickListener(v -> rlCommonShowWechartBg.setVisibility(View.GONE));

        //分享
        llCommonShowshareAll.setOnClickListener(v -> {
            // Joins every page score with a trailing comma, e.g. scores 80 and 55 give "80,55,",
            // which goes into the link's score parameter.
            StringBuilder scores = new StringBuilder();
            for (PicGlyInfo picGlyInfo : picGlyInfoList) {
                scores.append(picGlyInfo.getScore()).append(",");
            }
            // The book name comes from the picture-book extra when present, otherwise from the
            // module template.
            String bookname;
            if (apiPicBookOut != null) {
                bookname = apiPicBookOut.getPicBookName();
            } else {
                bookname = queryTemplateOut.getBook().getBookName();
            }

            String add = lelConsts.HTMLWEB_FOLLOWSHAR + "?pciBookId=" + autoInfo.getShareGuid() + "&studentGuid=" + autoInfo.getStudentGuid();
            // For the online-module route, once a save has returned a share code, the link uses
            // the online page with that code instead of the book and student guids.
            if (queryTemplateOut != null && !TextUtils.isEmpty(code)) {
                add = lelConsts.HTMLWEB_FOLLOWSHAR_ONLINE + "?code=" + code;
            }
            String url = add + "&" + lelConsts.HtmlComParam(context) + "&bookName=" + Uri.encode(bookname) + "&score=" + scores;
            // The bean carries the latest score and the first page's joined lyrics; type 6 and
            // isFriend false are the extras passed to the shared share screen.
            ShareBean shareBean = new ShareBean(bookname, null, null, url, String.valueOf(total_score), 0,
                    0, 0, "", picGlyInfoList.get(0).getContentLyr());
            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 6)
                    .withSerializable("bean", shareBean)
                    .withBoolean("isFriend", false)
                    .navigation();
        });

        // Builds the same link and bean as the handler above, but sends no isFriend extra.
        llCommonShowshareFriend.setOnClickListener(v -> {
            StringBuilder scores = new StringBuilder();
            for (PicGlyInfo picGlyInfo : picGlyInfoList) {
                scores.append(picGlyInfo.getScore()).append(",");
            }
            String bookname;
            if (apiPicBookOut != null) {
                bookname = apiPicBookOut.getPicBookName();
            } else {
                bookname = queryTemplateOut.getBook().getBookName();
            }

            String add = lelConsts.HTMLWEB_FOLLOWSHAR + "?pciBookId=" + autoInfo.getShareGuid() + "&studentGuid=" + autoInfo.getStudentGuid();
            if (queryTemplateOut != null && !TextUtils.isEmpty(code)) {
                add = lelConsts.HTMLWEB_FOLLOWSHAR_ONLINE + "?code=" + code;
            }
            String url = add + "&" + lelConsts.HtmlComParam(context) + "&bookName=" + Uri.encode(bookname) + "&score=" + scores;

            ShareBean shareBean = new ShareBean(bookname, null, null, url, String.valueOf(total_score), 0, 0,
                    0, "", picGlyInfoList.get(0).getContentLyr());
            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 6)
                    .withSerializable("bean", shareBean)
                    .navigation();
        });

        // Copies the share link; only the value 3 makes showInformationToWechart write to the
        // clipboard.
        llCommonShowshareFb.setOnClickListener(v -> showInformationToWechart(3));

        // 上传录音并保存
        tvShowPic.setOnClickListener(v -> {
            // The upload and save start only when ConfigApplication reports the required app
            // installed; otherwise a toast explains why.
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            showAutoResult();
        });

        // Restarts the whole book. The pager can fire onPageSelected while page 0 is still marked
        // passed. The lock and funBtn(1) that follow override what that callback set, and then
        // every pass flag is cleared.
        tvFallowAtuoAgain.setOnClickListener(v -> clickAudioPermissions(() -> {
            // 再次跟读
            rlShowAllPass.setVisibility(View.GONE);
            if (picGlyInfoList == null || picGlyInfoList.size() == 0) {
                return;
            }
            picGlyInfo = picGlyInfoList.get(0);
            myLimitViewPage.setCurrentItem(picGlyInfo.getPage(), false);
            myLimitViewPage.setScrollble(false);
            funBtn(1);
            for (PicGlyInfo vp1 : picGlyInfoList) {
                vp1.setHasPass(false);
            }
            playContent(picGlyInfo.getVoiceName());
        }));

        // 准备完成后开始播放
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
            if (isContentMark == 1) {
                lyrcLine = 0;
                currentIndex = 0;
                lrcView.setVisibility(View.VISIBLE);
                initPlayLyrc();
                mHandler.sendEmptyMessage(PAGE_CHANGE);
            }
        });

        // When the original audio finishes, recording starts on its own; effects (2) and recording
        // playback (3) finish with no follow-up.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isContentMark == 1) {
                    playRecord();
                }
            }
        });

        // 播放当前录音
        ivPlayRecord.setOnClickListener(v -> clickAudioPermissions(() -> {
            // 停止录音
            destroyRecord();

            String sourcePath = pathVoice + "msc/" + id_2 + "ise.mp3";
            // Playback needs a recording on disk; onStart deletes the old file, so an attempt that
            // has just started counts as no recording.
            if (recordFileExist()) {
                // Cancels the pending hide of the result card and hides it now, so that it does
                // not disappear in the middle of playback.
                mHandler.removeMessages(DISMISS_STAR);
                rlResult.setVisibility(View.INVISIBLE);
                funBtn(4);
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(sourcePath);
                    mediaPlayer.prepare();
                    // Mark 3 keeps the completion listener from starting a new recording when this
                    // playback ends.
                    isContentMark = 3;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ToastLepUtils.showShort(context, getString(com.cyvalia.lesson.R.string.msg_please_complete_record));
            }
        }));

        // 开始跟读录音
        ivPonun.setOnClickListener(v -> clickAudioPermissions(this::playRecord));

        // 播放原内容
        ivPlay.setOnClickListener(v -> clickAudioPermissions(() -> {
            // Stops any recording before the original audio of the current page is replayed.
            destroyRecord();
            // 播放声音
            playContent(picGlyInfo.getVoiceName());
        }));

        // 停止录音
        ivStopRecord.setOnClickListener(v -> stopRecordFocus());
    }

    /**
     * Returns true only if every page is marked passed; an empty list also returns true.
     */
    private boolean checkHasDo() {
        for (PicGlyInfo picGlyInfo : picGlyInfoList) {
            if (!picGlyInfo.isHasPass()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 切屏，停止等动作，需要重置动画状态
     */
    private void destroyRecord() {
        dismissLoading();
        rlResult.setVisibility(View.INVISIBLE);
        rlSRecord.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(START_RECORD_TIME);
        stopRecord();
        isFocueRecord = true;
    }

    /**
     * 停止录音，等待评测结果
     */
    private void stopRecordFocus() {
        if (!isFocueRecord) {
            showLoading();
        }
        rlSRecord.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(START_RECORD_TIME);
        stopRecord();
    }

    /**
     * Share guid returned by the save on the online-module route; once set, the share links use
     * the online page with this code.
     */
    private String code = "";

    /**
     * Uploads every non-empty local recording path, copies each returned web path onto the entry
     * whose file name matches, and then saves the set. Failures only show a message, and a null
     * reply stops before saving.
     */
    private void showAutoResult() {
        // Does nothing until showLastPage has filled voiceInfo.
        if (voiceInfo == null || voiceInfo.size() == 0) return;
        List<String> files = new ArrayList<>();
        for (VoiceUpload info : voiceInfo) {
            if (TextUtils.isEmpty(info.getVoicePath())) {
                continue;
            }
            files.add(info.getVoicePath());
        }
        request.upLoadInfo(lelConsts.UPLOAD_VOICE_PATH, files, new lelCommonRequestCallback<List<BackImageUrl>>() {
            @Override
            public void onSuccess(List<BackImageUrl> reult) throws JSONException {
                if (reult == null) return;
                for (VoiceUpload tmp : voiceInfo) {
                    if (tmp == null) continue;
                    // A page without a recording is sent with an empty web path.
                    if (TextUtils.isEmpty(tmp.getVoicePath())) {
                        tmp.setWebPath("");
                        continue;
                    }
                    // Matches on the bare file name: ".../msc/p1lrc0ise.mp3" matches a returned
                    // entry named "p1lrc0ise.mp3", and the first match wins.
                    String getName = tmp.getVoicePath().substring(tmp.getVoicePath().lastIndexOf("/") + 1);
                    for (BackImageUrl info : reult) {
                        if (info == null) continue;
                        if (info.getFileName().equals(getName)) {
                            tmp.setWebPath(info.getWebPath());
                            break;
                        }
                    }
                }
                SaveAutoInfo();
            }

            @Override
            public void onFailures(Exception e) {
                StringTUtils.requestBackLogShow(context, "请求超时");
            }

            @Override
            public void onError(String msg) {
                StringTUtils.requestBackLogShow(context, "文件上传失败！");
            }

            @Override
            public void onRequsetResultUI() {
            }
        });
    }

    /**
     * 复制分享链接
     */
    private void showInformationToWechart(int isFriend) {
        rlCommonShowWechartBg.setVisibility(View.GONE);
        String add = lelConsts.HTMLWEB_FOLLOWSHAR + "?pciBookId=" + autoInfo.getShareGuid() + "&studentGuid=" + autoInfo.getStudentGuid();
        ConfigApplication.instance.getPUserInfo();
        if (queryTemplateOut != null && !TextUtils.isEmpty(code)) {
            add = lelConsts.HTMLWEB_FOLLOWSHAR_ONLINE + "?code=" + code;
        }
        String url = add + "&" + lelConsts.HtmlComParam(context);
        if (isFriend == 3) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", url);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
            }
            ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.copylinksuccess));
        }
    }


    /**
     * Wraps the voice list in the common request envelope as JSON and posts it. The online route
     * sends the module code, the picture-book route sends upId, and when both are set the
     * picture-book URL wins because it is assigned last.
     */
    private void SaveAutoInfo() {
        dismissLoading();
        String url = "", dataJson;
        RequestCommData rquestCommData = StringTUtils.requestCommData(context);
        // This local variable hides the request field, which is why the upload below goes through
        // this.request.
        VoiceRequst request = new VoiceRequst();
        if (queryTemplateOut != null) {
            request.setModuleCode(queryTemplateOut.getModuleCode());
            url = lelConsts.UPLAODSAVEAUTO_ONLINE;
        }
        if (apiPicBookOut != null) {
            request.setPicBookId(upId);
            url = lelConsts.UPLAODSAVEAUTO;
        }
        request.setShareInfos(voiceInfo);
        rquestCommData.setData(request);
        Gson gson = new Gson();
        dataJson = gson.toJson(rquestCommData);
        this.request.upLoadData(dataJson, url, "", new lelCommonRequestCallback<AutoInfo>() {

            @Override
            public void onSuccess(AutoInfo ainfo) throws JSONException {
                // On success the reply is kept for the share links. On the online route its share
                // guid becomes code. The share dialog opens and the save row is hidden so it
                // cannot be saved twice.
                if (ainfo != null) {
                    autoInfo = ainfo;
                    if (queryTemplateOut != null) {
                        code = autoInfo.getShareGuid();
                    }
                    rlCommonShowWechartBg.setVisibility(View.VISIBLE);
                    llCommonShowSaveAll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailures(Exception e) {
                ToastLepUtils.showShort(context, "请求超时");
            }

            @Override
            public void onError(String msg) {
                StringTUtils.requestBackLogShow(context, msg);
            }

            @Override
            public void onRequsetResultUI() {
                // Runs after any outcome of the request and hides the loading view.
                hideLoading();
            }
        });
    }

    /**
     * 开始跟读录音评测
     */
    private void playRecord() {
        if (!TextUtils.isEmpty(wordEng) && !wordEng.equals(" ")) {
            mHandler.removeMessages(UPDATE_LYRC);
            mHandler.removeMessages(PAGE_CHANGE);
            // Passing endIndex as the current position resets the highlight to cover the whole
            // span before the scroll restarts.
            lrcView.updateSpanPosition(startIndex, endIndex, endIndex);
            lyrcLine = 0;
            currentIndex = 0;
            lrcView.setVisibility(View.VISIBLE);
            // Rebuilds wordEng from the non-blank lines only, so the evaluated text and the scroll
            // show exactly the words to be read.
            initPlayLyrcFllow();
            mHandler.sendEmptyMessage(PAGE_CHANGE);
            isFocueRecord = false;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            evaText = wordEng;
            // 录音计时总长，比歌词总时长多两秒
            totalTime = picGlyInfo.getTimeTotal() + 2000;
            ErrorLocalLog errorLocalLog = new ErrorLocalLog();
            // The log entry gets book, module and unit ids only on the online-module route; the
            // word is set on both routes, and the entry goes to OralUtil as a string.
            if (queryTemplateOut != null) {
                errorLocalLog.setBookId(String.valueOf(queryTemplateOut.getBoolI()));
                errorLocalLog.setModuleId(queryTemplateOut.getModuleCode());
                errorLocalLog.setUnitCode(String.valueOf(queryTemplateOut.getUnitId()));
            }
            errorLocalLog.setWord(evaText);
            // Captures the page being recorded so onResult can drop a result that arrives after
            // the user has moved to another page.
            final PicGlyInfo recordInfo = picGlyInfo;
            // Records into pathVoice/msc/ under id_2 + "ise.mp3", the same path that
            // recordFileExist and playback read.
            oralUtil.setOralUtil(0, evaText, timeTotal, errorLocalLog.toString(), pathVoice + "msc/",
                    id_2 + "ise.mp3", new OralUtil.OnOralCallBack() {
                        @Override
                        public void onStart() {
                            mHandler.removeMessages(DISMISS_STAR);
                            // A forced stop before start was reported leaves the UI as
                            // destroyRecord set it.
                            if (isFocueRecord)
                                return;
                            if (recordFileExist() && picGlyInfo.isHasPass()) {
                                funBtn(4);
                            } else {
                                funBtn(1);
                            }
                            ivPonun.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_c2c2c2_fff_trbr_8);
                            // The record button stays disabled while recording, so a second
                            // evaluation cannot start on top of this one.
                            ViewChild.setClicked(ivPonun, false);
                            rlResult.setVisibility(View.VISIBLE);
                            rlSRecord.setVisibility(View.VISIBLE);
                            rlRes.setVisibility(View.INVISIBLE);
                            // Starts the 50 ms timer that fills conProgress and ends the recording
                            // at totalTime.
                            mHandler.sendEmptyMessage(START_RECORD_TIME);
                            // 如果文件存在则删除
                            String sourcePath = pathVoice + "msc/" + id_2 + "ise.mp3";
                            // Removes the previous recording so recordFileExist reports false
                            // until the new file is written.
                            Utils.deleteDir(new File(sourcePath));

                            localPath = null;
                        }

                        @Override
                        public void onRecording(int volume) {
                            // The volume is multiplied by 9 for the two voice lines and posted to
                            // the UI thread before the views are touched.
                            runOnUiThread(() -> {
                                line1.setVolume(volume * 9);
                                line2.setVolume(volume * 9);
                            });
                        }

                        @Override
                        public void onResult(TAIOralEvaluationRet taiOralEvaluationRet) {
                            mHandler.removeMessages(DISMISS_STAR);
                            // A forced stop still restores the buttons through evaluatorResult; a
                            // result for an earlier page is dropped entirely.
                            if (isFocueRecord || recordInfo != picGlyInfo) {
                                if (isFocueRecord) evaluatorResult(taiOralEvaluationRet);
                                return;
                            }
                            localPath = pathVoice + "msc/" + id_2 + "ise.mp3";

                            rlSRecord.setVisibility(View.INVISIBLE);
                            hideLoading();
                            picGlyInfo.setRecordUrl(localPath);
                            // The suggested score is cast to int, which truncates, e.g. 79.8 is
                            // stored as "79".
                            picGlyInfo.setScore("" + (int) taiOralEvaluationRet.suggestedScore);

                            total_score = (int) taiOralEvaluationRet.suggestedScore;
                            evaluatorResult(taiOralEvaluationRet);
                        }

                        @Override
                        public void onError(String str, boolean playError) {
                            hideLoading();
                            ToastLepUtils.showShort(context, getString(com.cyvalia.lesson.R.string.read_deil_vertical_test_renew));
                            if (recordFileExist() && picGlyInfo.isHasPass()) {
                                funBtn(4);
                            } else {
                                funBtn(1);
                            }
                            if (playError) playEffect("gameflipfail.mp3");
                        }
                    });
        } else {
            // 没有可跟读的内容，直接通过
            funBtn(1);
            // A page with no readable text passes without recording, which also schedules the page
            // turn.
            pass();
        }
    }

    /**
     * True when recording was stopped by a page change, a reset or onDestroy rather than by the
     * user or the timer; playRecord sets it false when a genuine recording begins.
     */
    private boolean isFocueRecord = false;

    /**
     * After a forced stop, only the buttons are restored (playback enabled if a file exists).
     * Otherwise the result is scored and shown.
     */
    private void evaluatorResult(TAIOralEvaluationRet result) {
        if (isFocueRecord) {
            if (recordFileExist()) {
                funBtn(4);
            } else {
                funBtn(1);
            }
        } else {
            setStarShow(result);
        }
    }

    /**
     * Checks the current page's recording path and stores the File in recordFile as a side effect.
     */
    private boolean recordFileExist() {
        String sourcePath = pathVoice + "msc/" + id_2 + "ise.mp3";
        recordFile = new File(sourcePath);
        return recordFile.exists();
    }

    /**
     * Shows the score card and rings and then decides the page. Below 30 gives no stars, 30–59
     * one, 60–80 two and 81 or more three. For example, 75 gives two stars, the goodjob image and
     * the fanHappyGood effect, and the page passes.
     */
    private void setStarShow(TAIOralEvaluationRet result) {
        rlRes.setVisibility(View.VISIBLE);

        // Negative suggested scores show as 0, and the share beans then send 0.
        if (total_score < 0) {
            total_score = 0;
        }
        tvScore.setText("" + total_score);

        // Each ring shows its sub-score truncated to int, with negatives shown as 0.
        preciseProgress.setProgress((int) (result.pronAccuracy > 0 ? result.pronAccuracy : 0));
        fluentProgress.setProgress((int) (result.pronFluency > 0 ? result.pronFluency : 0));
        compProgress.setProgress((int) (result.pronCompletion > 0 ? result.pronCompletion : 0));

        isNext = false;
        // Disables recording while the card is up; the branch below sets the final button state.
        funBtn(3);
        if (total_score < 30) {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect);
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect);
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect);
            ivExtOrTry.setImageResource(com.cyvalia.lesson.R.mipmap.tryagainpic);
        } else if (total_score < 60) {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_select);
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect);
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect);
            ivExtOrTry.setImageResource(com.cyvalia.lesson.R.mipmap.tryagainpic);
        } else if (total_score < 81) {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_select);
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_select);
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect);
            ivExtOrTry.setImageResource(com.cyvalia.lesson.R.mipmap.goodjob);
        } else {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_select);
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_select);
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_select);
            ivExtOrTry.setImageResource(com.cyvalia.lesson.R.mipmap.excellent);
        }

        // Picks the effect asset from the same thresholds: below 60 fails, 60–80 is happy, 81 and
        // above is success.
        String effectPath = "gameflipfail.mp3";
        if (total_score < 60) effectPath = "gameflipfail.mp3";
        else if (total_score < 81)
            effectPath = "fanHappyGood.mp3";
        else effectPath = "gameflipsuccess.mp3";

        playEffect(effectPath);

        // Below 60 the page is not passed. The pager stays unlocked only if the page was passed
        // earlier, so a poor retry on a passed page keeps it open.
        if (total_score < 60) {
            myLimitViewPage.setScrollble(picGlyInfoList.get(picGlyInfo.getPage()).isHasPass());
            funBtn(4);
        } else {
            pass();
        }
    }

    /**
     * Marks the current page passed and unlocks swiping. After 1 s SHOW_LAST may show the share
     * button on the last page, and after 2 s DISMISS_STAR hides the card and turns the page. On
     * the last page the pager clamps page + 1, so it stays put.
     */
    private void pass() {
        isAgain = false;
        picGlyInfoList.get(picGlyInfo.getPage()).setHasPass(true);
        myLimitViewPage.setScrollble(true);
        isNext = true;
        mHandler.sendEmptyMessageDelayed(SHOW_LAST, 1000);
        mHandler.sendEmptyMessageDelayed(DISMISS_STAR, 2000);
    }

    /**
     * Loads a sound from the app assets into the shared player and prepares it synchronously,
     * replacing whatever was loaded; IO errors are only logged.
     */
    private void playEffect(String url) {
        if (null == mediaPlayer)
            return;
        try {
            mediaPlayer.reset();
            AssetFileDescriptor afd = context.getAssets().openFd(url);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare(); //同步准备
            // Mark 2 tells the listeners this is an effect, so no lyric scroll or recording
            // follows it.
            isContentMark = 2;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the lyric scroll and asks OralUtil to stop; the recording timer's progress is reset
     * only once the stop callback arrives.
     */
    private void stopRecord() {
        stopPlayLYRC();
        oralUtil.stopRecord(new OralUtil.OnStopCallBack() {
            @Override
            public void onStop() {
                progress = 0;
            }
        });
    }

    /**
     * Cancels both lyric messages, resets the highlight and counters, and hides the lyric view.
     */
    private void stopPlayLYRC() {
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
        lrcView.updateSpanPosition(startIndex, endIndex, endIndex);
        lyrcLine = 0;
        currentIndex = 0;
        lrcView.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化歌词内容
     */
    private void initPlayLyrc() {
        wordEng = "";
        LrcHandle lrcHandle = new LrcHandle();
        // 获取歌词本内容
        String strPath = null;
        if (picGlyInfo != null) {
            strPath = picGlyInfo.getFilePath() + "/" + picGlyInfo.getLyr();
        }
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        lrcView.setDefaultSize(defaultSize, false);
        lrcView.setCurrentSize(defaultSize, false);
        lrcView.setDefaultColor(Color.BLACK);
        lrcView.setCurrentColor(Color.RED);
        if (strPath != null) {
            lrcHandle.readLRC(strPath);
            mTimeList = new ArrayList<>();
            mWords = new ArrayList<>();
            mWords = lrcHandle.getWords();
            mTimeList = lrcHandle.getTime();

            timeTotal = 0;
            for (int i = 0; i < lrcHandle.getTime().size(); i++) {
                timeTotal += lrcHandle.getTime().get(i);
            }
            // The stored total later sets the recording limit in playRecord.
            picGlyInfoList.get(picGlyInfo.getPage()).setTimeTotal(timeTotal);
            for (int i = 0; i < mWords.size(); i++) {
                wordEng += " " + mWords.get(i).trim();
            }
            picGlyInfoList.get(picGlyInfo.getPage()).setContentLyr(wordEng);
        }
    }

    /**
     * Same reading and styling as initPlayLyrc, but it drops blank lines together with their
     * durations, so the scroll during recording does not pause on empty lines. It leaves timeTotal
     * unchanged.
     */
    private void initPlayLyrcFllow() {
        wordEng = "";
        LrcHandle lrcHandle = new LrcHandle();
        // 获取歌词本内容
        String strPath = null;
        if (picGlyInfo != null) {
            strPath = picGlyInfo.getFilePath() + "/" + picGlyInfo.getLyr();
        }
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        lrcView.setDefaultSize(defaultSize, false);
        lrcView.setCurrentSize(defaultSize, false);
        lrcView.setDefaultColor(Color.BLACK);
        lrcView.setCurrentColor(Color.RED);
        if (strPath != null) {
            lrcHandle.readLRC(strPath);
            mTimeList = new ArrayList<>();
            timeList = new ArrayList<>();
            mWords = new ArrayList<>();
            wordList = new ArrayList<>();
            mWords = lrcHandle.getWords();
            mTimeList = lrcHandle.getTime();
            for (int i = 0; i < mWords.size(); i++) {
                if (!TextUtils.isEmpty(mWords.get(i).trim())) {
                    wordList.add(mWords.get(i).trim());
                    timeList.add(mTimeList.get(i));
                }
            }
            // Both lists are cleared and refilled in place, so mWords and mTimeList keep equal
            // lengths and the same order for PAGE_CHANGE.
            mWords.clear();
            mTimeList.clear();
            mWords.addAll(wordList);
            mTimeList.addAll(timeList);
            for (int i = 0; i < mWords.size(); i++) {
                wordEng += " " + mWords.get(i).trim();
            }
            picGlyInfoList.get(picGlyInfo.getPage()).setContentLyr(wordEng);
        }
    }

    /**
     * 播放音乐
     */
    private void playContent(String str) {
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
        if (null == mediaPlayer)
            return;
        try {
            mediaPlayer.reset();
            lrcView.updateSpanPosition(startIndex, endIndex, endIndex);
            String path = picGlyInfo.getFilePath() + "/" + str;
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // Mark 1 lets the prepared listener start the lyrics and the completion listener start
            // recording.
            isContentMark = 1;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the book in a fixed order: read the extras, choose the unpacked folder, parse the
     * config, keep the voice-play pages, number them, build fragments and the pager, then select
     * page 0, clear old recordings and play. Each failed step shows a toast and finishes.
     */
    @Override
    public void initData() {
        picGlyInfoList = new ArrayList<>();
        voiceInfo = new ArrayList<>();
        request = lelCommonRequest.getInstance();

        playerCommon = new MediaPlayer();

        // Exactly which of these two extras is present decides the route; without either, the
        // activity closes.
        apiPicBookOut = (ApiPicBookOut) getIntent().getSerializableExtra("ApiPicBook");
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (queryTemplateOut == null && apiPicBookOut == null) {
            ToastUtil.showToast("数据传入错误，请重试");
            finish();
            return;
        }

        if (queryTemplateOut != null) {
            zipFilePath = queryTemplateOut.getDownLoadPtah();
        }

        if (apiPicBookOut != null) {
            upImgUrl = apiPicBookOut.getPicBookImgUrl();
            // The book id is cast to int before it is sent as picBookId.
            upId = (int) apiPicBookOut.getBid();
            // Picture-book folder: the download root, "LELstudentPic/", the book name and its
            // version; when both extras are present it replaces the module's path.
            zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic/" + apiPicBookOut.getPicBookName() + "/" + apiPicBookOut.getVersion();
        }

        if (TextUtils.isEmpty(zipFilePath)) {
            ToastUtil.showToast("资源路径错误，请重试");
            finish();
            return;
        }

        getZipData(zipFilePath);

        // getZipData finishes the activity on error but returns normally, so a null or empty list
        // here is how that shows and the rest is skipped.
        if (picGlyInfoArrayList == null || picGlyInfoArrayList.isEmpty()) {
            return;
        }

        // Every parsed page gets the book folder, but only pages typed "PictureBookTypeVoicePlay"
        // are kept, and they are retyped to "PictureBookTypeVoicePonun" before FragmentChoseUtils
        // picks a fragment by that type.
        for (int i = 0; i < picGlyInfoArrayList.size(); i++) {
            picGlyInfoArrayList.get(i).setFilePath(filePath);
            if (null != picGlyInfoArrayList.get(i).getVcState() && picGlyInfoArrayList.get(i).getVcState().equals("PictureBookTypeVoicePlay")) {
                picGlyInfoArrayList.get(i).setVcState("PictureBookTypeVoicePonun");
                picGlyInfoList.add(picGlyInfoArrayList.get(i));
            }
        }

        if (picGlyInfoList.size() == 0) {
            ToastUtil.showToast("没有找到跟读内容，请重试");
            finish();
            return;
        }

        // Numbers the kept pages 0..n-1 so getPage matches the list index, clears their pass flags
        // and records the page count on each.
        for (int i = 0; i < picGlyInfoList.size(); i++) {
            picGlyInfoList.get(i).setHasPass(false);
            picGlyInfoList.get(i).setPage(i);
            picGlyInfoList.get(i).setTotalPage(picGlyInfoList.size());
            PicBaseFragment fragment = FragmentChoseUtils.getPicFragment(picGlyInfoList.get(i).getVcState());
            if (fragment != null) {
                fragmentList.add(fragment);
            }
        }

        if (fragmentList.isEmpty()) {
            ToastUtil.showToast("页面初始化失败，请重试");
            finish();
            return;
        }

        // 初始化翻页
        picGalleryAdapter = new PicGlyFollowAdapter(getSupportFragmentManager(), fragmentList, picGlyInfoList);
        myLimitViewPage.setOffscreenPageLimit(0);
        myLimitViewPage.setAdapter(picGalleryAdapter);
        myLimitViewPage.setCurrentItem(positions, false);
        myLimitViewPage.setPageTransformer(true, new DepthPageTransformer());
        // The pager starts locked; only pass() or revisiting a passed page unlocks swiping.
        myLimitViewPage.setScrollble(false);
        // 获取第一条数据
        picGlyInfo = picGlyInfoList.get(0);
        pathVoice = picGlyInfo.getFilePath();
        // 初始化
        StringTUtils.deleteDirectory(pathVoice + "msc/");
        // Set here because the pager does not fire onPageSelected for the initial item.
        id_2 = picGlyInfo.getLyr().replace(".", "") + picGlyInfo.getPage();

        // 播放声音
        playContent(picGlyInfo.getVoiceName());
        // Only the online-module route reports that the student read the book.
        if (queryTemplateOut != null)
            StringTUtils.ReportReadInformation(queryTemplateOut, context); // 学生读绘本上报
    }

    /**
     * 读取解压文件数据
     */
    private void getZipData(String path) {
        File[] files = new File(path).listFiles();
        try {
            if (files == null || files.length == 0) {
                ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
                finish();
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
            finish();
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                filePath = file.getAbsolutePath();
                // Removes every "msc" in the path, e.g. "/x/book/msc" becomes "/x/book/";
                // pathVoice + "msc/" later points back into that folder.
                filePath = filePath.replace("msc", "");
                // The picture-book route reads PictureBook.json and the online route reads
                // zipConfig.json; if both extras are set, the second assignment wins.
                if (apiPicBookOut != null) {
                    jsonFileName = filePath + "/" + "PictureBook.json";
                }
                if (queryTemplateOut != null) {
                    jsonFileName = filePath + "/" + "zipConfig.json";
                }
            }
        }

        if (TextUtils.isEmpty(jsonFileName)) {
            ToastUtil.showToast("配置文件不存在，请重试");
            finish();
            return;
        }

        picGlyInfoStr = getJson(jsonFileName);

        if (TextUtils.isEmpty(picGlyInfoStr)) {
            ToastUtil.showToast("配置文件读取失败，请重试");
            finish();
            return;
        }

        Type type3 = new TypeToken<List<PicGlyInfo>>() {
        }.getType();

        Gson gson = new Gson();

        // Created before parsing so initData can add fragments; it stays null when an earlier step
        // returns.
        fragmentList = new ArrayList<>();
        try {
            picGlyInfoArrayList = gson.fromJson(picGlyInfoStr, type3);
            if (picGlyInfoArrayList == null || picGlyInfoArrayList.isEmpty()) {
                ToastUtil.showToast("配置数据解析失败，请重试");
                finish();
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast("配置数据格式错误，请重试");
            finish();
            return;
        }

        if (queryTemplateOut != null) {
            // On the online route the cover image comes from the template, replacing nothing since
            // upImgUrl is only set on the picture-book route.
            upImgUrl = queryTemplateOut.getCoverImg();
        }
    }

    /**
     * 获取json数据
     */
    private String getJson(String fileName) {
        StringBuilder jsonsb = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream input = new FileInputStream(fileName);
            //InputStreamReader 是字节流通向字符流的桥梁,
            InputStreamReader isw = new InputStreamReader(input, StandardCharsets.UTF_8);
            //从字符输入流中读取文本，缓冲各个字符 ，从而实现字符、数组和行的高效读取。
            reader = new BufferedReader(isw);
            String line;
            while ((line = reader.readLine()) != null) { //直到读取的行为空
                jsonsb.append(line);
            }
            isw.close();
            input.close();
            reader.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonsb.toString();
    }

    /**
     * 设置按钮的可点击状态
     */
    private void funBtn(int mark) {
        switch (mark) {
            case 1:
                ivPlay.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_f7cd0b_fff_tlbl_8);
                ivPlayRecord.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_c2c2c2_fff_tlbl_8);
                ivPonun.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_53bbfe_fff_trbr_8);

                ViewChild.setClicked(ivPlay, true);
                ViewChild.setClicked(ivPlayRecord, false);
                ViewChild.setClicked(ivPonun, true);
                break;
            case 2:
                ivPlay.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_f7cd0b_fff_tlbl_8);
                ivPlayRecord.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_c2c2c2_fff_tlbl_8);
                ivPonun.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_c2c2c2_fff_trbr_8);

                ViewChild.setClicked(ivPlay, true);
                ViewChild.setClicked(ivPlayRecord, false);
                ViewChild.setClicked(ivPonun, false);
                break;
            case 3:
                ivPlay.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_f7cd0b_fff_tlbl_8);
                ivPlayRecord.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_ca7ffe_fff_tlbl_8);
                ivPonun.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_c2c2c2_fff_trbr_8);

                ViewChild.setClicked(ivPlay, true);
                ViewChild.setClicked(ivPlayRecord, true);
                ViewChild.setClicked(ivPonun, false);
                break;
            case 4:
                ivPlay.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_f7cd0b_fff_tlbl_8);
                ivPlayRecord.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_ca7ffe_fff_tlbl_8);
                ivPonun.setBackgroundResource(com.cyvalia.common.R.drawable.rectangle_sost_53bbfe_fff_trbr_8);

                ViewChild.setClicked(ivPlay, true);
                ViewChild.setClicked(ivPlayRecord, true);
                ViewChild.setClicked(ivPonun, true);
                break;
        }
    }

    /**
     * Rebuilds the upload list with one entry per non-null page; the local recording path fills
     * both voice and web path until showAutoResult replaces the web path after upload.
     */
    private void showLastPage() {
        if (voiceInfo.size() != 0) {
            voiceInfo.clear();
        }
        for (PicGlyInfo info : picGlyInfoList) {
            if (info == null) continue;
            VoiceUpload infos = new VoiceUpload();
            infos.setVoicePath(info.getRecordUrl());
            infos.setWebPath(info.getRecordUrl());
            infos.setImgName(info.getBgImgName());
            infos.setContent(info.getContentLyr());
            voiceInfo.add(infos);
        }
        rlShowAllPass.setVisibility(View.VISIBLE);
    }

    /**
     * Milliseconds elapsed on the recording timer, advanced 50 per tick; reset when the timer ends
     * and in the stop callback.
     */
    private int progress = 0; // 计时的百分比状态
    private static final int UPDATE_LYRC = 1; // 更新歌词
    private static final int PAGE_CHANGE = 2; // 切换到下一句歌词
    private static final int DISMISS_STAR = 3; // 隐藏评分结果
    private static final int SHOW_LAST = 4; // 直接显示最后一页
    private static final int START_RECORD_TIME = 5; // 开始计录音时间
    /**
     * Recording time limit in ms set by playRecord; START_RECORD_TIME divides by it to get the
     * ring's percentage.
     */
    private int totalTime;

    /**
     * Drives the lyric scroll, the recording timer and the delayed result and page-turn steps;
     * onDestroy, destroyRecord and the page listeners cancel its messages by type.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Highlights one more character per tick. Tick spacing is the line's duration
                // divided by its length, e.g. 2000 ms over 10 characters gives 200 ms. Ticks run
                // with currentIndex 0 through 10, and the last one stops the chain.
                case UPDATE_LYRC:
                    // The share button is hidden while lyrics are scrolling.
                    ivShare.setVisibility(View.GONE);
                    if (msg.what == UPDATE_LYRC) {
                        lrcView.setText(lyrcText);
                        lrcView.updateSpanPosition(startIndex, endIndex, currentIndex);
                        if (currentIndex < endIndex) {
                            if (isFromPause) {// 滚动过的歌词又暂停
                                float mPercent = Math.abs((float) (endIndex - currentIndex)) / (float) endIndex;
                                mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, (int) (lyrcTime * mPercent) / (int) (endIndex * mPercent));
                                isFromPause = false;
                            } else {
                                mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, lyrcTime / endIndex);
                            }
                            currentIndex++;

                        } else {
                            currentIndex = 0;
                            mHandler.removeMessages(UPDATE_LYRC);
                        }
                    }
                    break;
                // Moves to the next lyric line: it sets the text and its length, schedules the
                // following line after this line's duration and triggers the first highlight tick
                // at once. Once lyrcLine passes the last line, the chain ends.
                case PAGE_CHANGE:
                    if (lyrcLine < mTimeList.size()) {
                        lyrcText = mWords.get(lyrcLine).trim();

                        // 判断是否为空
                        if (TextUtils.isEmpty(lyrcText)) {
                            endIndex = 0;
                        } else {
                            endIndex = lyrcText.length();
                        }
                        if (isFromPause) {
                            float mPercent = Math.abs((float) (endIndex - currentIndex)) / (float) endIndex;
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, (int) (mPercent * lyrcTime));
                        } else {
                            // The line's duration is read before it is used as the delay, so each
                            // line stays on screen for its own time.
                            lyrcTime = mTimeList.get(lyrcLine);
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, lyrcTime);
                            currentIndex = 0;
                        }
                        lyrcLine++;
                        mHandler.sendEmptyMessage(UPDATE_LYRC);
                    } else {
                        mHandler.removeMessages(PAGE_CHANGE);
                    }
                    break;
                // Hides the result card and, once a pass has set isNext, animates to the next
                // page; onPageSelected then sets up that page.
                case DISMISS_STAR:
                    rlResult.setVisibility(View.INVISIBLE);
                    if (isAgain) {
                        funBtn(4);
                        playContent(picGlyInfo.getVoiceName());
                        isAgain = false;
                    }
                    if (isNext)
                        myLimitViewPage.setCurrentItem(picGlyInfo.getPage() + 1, true);
                    break;
                // Shows the share button only when the current page is the last one and has
                // passed.
                case SHOW_LAST:
                    if (picGlyInfo.getPage() == picGlyInfoList.size() - 1 && picGlyInfo.isHasPass()) {
                        ivShare.setVisibility(View.VISIBLE);
                        funBtn(4);
                    }
                    break;
                // Every 50 ms updates the ring to progress * 100 / totalTime, e.g. progress 3250
                // of 6500 shows 50. On reaching the limit it stops the recording as if the user
                // had tapped stop, so the result is still scored.
                case START_RECORD_TIME:
                    conProgress.setProgress(progress * 100 / totalTime);
                    if (progress < totalTime) {
                        mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 50);
                    } else {
                        mHandler.removeMessages(START_RECORD_TIME);
                        stopRecordFocus();
                        progress = 0;
                    }
                    progress += 50;
                    break;
            }
        }
    };
}
