/*
 * Shows the pages of a downloaded lesson unit from a local folder, lets the user tap marked
 * regions on each page image to play that region's audio with timed, character-by-character lyric
 * highlighting, and offers drawing, zoom, magnifier, spotlight and cover tools. initView reads the
 * unit folder, loads TT1Click.json through getJson and doParsingJson into one DataInfo per page,
 * shows the first page and, once the image view is laid out, builds scaled touch regions in
 * initRectView. A touch flows through onTouchEvent, displayXY and inArea to play, and the player's
 * state callbacks then drive prePareDoo and completionDoo. The main-thread handler runs
 * self-reposting loops for the progress ring, lyric lines and highlight, plus a three-second
 * countdown that shows the region hint animation when the page is idle. The tool buttons share
 * boolean flags that closeWhiteEraser clears together, and a learning record with entry and exit
 * timestamps is uploaded when the screen is destroyed.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.dueeeke.videoplayer.player.VideoView;
import com.facebook.stetho.common.LogUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.photoview.PhotoView;
import com.cyvalia.api.entity.book.DataInfo;
import com.cyvalia.api.entity.book.DataInfoBitmap;
import com.cyvalia.api.entity.book.ReViewInfo;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.VideoInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.event.ODDayChangeEvent;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.tool.readclick.DragScaleView;
import com.cyvalia.common.tool.readclick.GuideView;
import com.cyvalia.common.tool.readclick.SpotLightView;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.util.view.ViewChild;
import com.cyvalia.common.view.MagnifierView;
import com.cyvalia.common.view.lrc.LrcView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.paintduck.MyDrawing;
import com.cyvalia.lesson.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every button registered in setListener routes to onClick, which dispatches on the view id; the
 * slider, play/pause, speed and follow-read controls use their own lambdas instead.
 */
public class ReadDeilFunActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Unit root folder: taken from the intent when no zipFileName is given, otherwise built from
     * lelConsts.BOOKDOWNLOAD_PATH plus "LELstudentUnit/" and the name.
     */
    private String zipFilePath;
    private String TAG = "ReadDetailActivity---";
    /**
     * Collects the JSON text line by line in getJson; it is never cleared, so it only holds one
     * file because getJson runs once per activity.
     */
    private StringBuffer sb = new StringBuffer();
    // 播放进度
    private final static int PROGRESS_CIRCLE = 1;
    /**
     * One-based page counter; the current page is dataInfoS.get(pageNum - 1), and
     * nextPage/previewPage undo their change when it leaves 1..size.
     */
    private int pageNum = 1;
    /**
     * One entry per element of the JSON array, in file order, each holding the page background
     * names and its voice regions.
     */
    private List<DataInfo> dataInfoS;
    private ReadDetailData detailData;
    /**
     * Index into views for the guide step being shown; it runs 0 to views.length - 1 and is reset
     * to 0 when the guide finishes or is restarted.
     */
    private int funIndex = 0;
    /**
     * Set when the guide is opened from ivGuide so a second tap does nothing; cleared only when
     * the last guide step is confirmed.
     */
    private boolean isClickHelp;
    private List<DataInfoBitmap> dataInfoBitmapList;
    /**
     * Like PROGRESS_CIRCLE these codes re-post themselves every millisecond while playing, but
     * they only recompute progre and leave the ring view untouched.
     */
    private static final int FLLOW_PROGRESS_CIRCLE = 2;

    private static final int RECORD_PROGRESS_CIRCLE = 3;
    private static final int CON_PROGRESS_CIRCLE = 4;

    /**
     * Each UPDATE_LYRC tick widens the highlighted span of the current lyric line by one
     * character.
     */
    private static final int UPDATE_LYRC = 5;
    // 用于加载歌词
    private static final int PAGE_CHANGE = 6;
    // 延时显示点读区域提示动画
    private static final int SHOW_LIGHT_ANI = 7;
    private Context context;
    /**
     * 音频播放器
     */
    VideoView vvV;
    /**
     * 页面返回按键
     */
    ImageView ivUnitBack;
    /**
     * 指导界面
     */
    RelativeLayout ivGuide;
    /**
     * 重读
     */
    ImageView repeatBtn;
    /**
     * 中英文切换
     */
    RelativeLayout rvCnEn;
    ImageView ivCnEn;
    /**
     * 播放进度
     */
    RoundPro exoProgress;
    ImageView ivPlayContent;
    RelativeLayout ivPlay;
    // 点读区域提示
    RelativeLayout ivClickLight;
    // 跟读
    RelativeLayout ivTypeText;
    RelativeLayout llRight;
    // 手机收起展开
    RelativeLayout install;
    /**
     * 倍速功能
     */
    RelativeLayout ivSpeef;
    // 左拓展栏
    LinearLayout llLeft;
    /**
     * 正常页面的bg
     **/
    ImageView ivImageRead;
    // 底层容器
    FrameLayout pageFragment;
    // 书写模式的画布
    MyDrawing handwrite;
    RelativeLayout rlClickpage;
    PhotoView photoView;
    RelativeLayout rlMiddle;
    // 功能引导
    ImageView showLead;
    ImageView ivUnitNext;
    ImageView ivUnitPreview;
    ImageView ivUnitWhite;
    ImageView ivUnitEraser;
    ImageView ivUnitDelete;
    // 截屏
    ImageView ivUnitRecordfile;
    // 放大镜
    ImageView ivMagnifier;
    // 图片缩放
    ImageView ivScale;
    // 聚光灯
    ImageView ivSpotLight;
    // 遮盖
    ImageView ivMaskView;
    // 手机收起展开布局
    LinearLayout topInstall;
    RelativeLayout tvLyric;
    LrcView lrcView;
    RelativeLayout rlAllContent;
    RelativeLayout rlAll;
    TextView tvName;
    // 语速布局
    SeekBar speedSeekbar;
    TextView tvSpeedOne;
    TextView tvSpeedTwo;
    TextView tvSpeedThree;
    TextView tvSpeedFour;
    TextView tvSpeedFive;
    TextView tvReRead;
    RelativeLayout topSpeedSetting;
    RelativeLayout rlSpeedBg;
    /**
     * Pen mode is on; isCanClear below is eraser mode, and paintDoo/clearDoo keep at most one of
     * them true.
     */
    private boolean isCanWrite = false;
    private boolean isCanClear = false;
    /**
     * Flipped on every pen button press; when false, a page change brings the touch layer
     * rlClickpage back in front of the drawing canvas.
     */
    private boolean isOperate = false;
    /**
     * Index of the next lyric line PAGE_CHANGE will show; it is one ahead of the visible line
     * after each PAGE_CHANGE.
     */
    private int lyrcLine = 0;
    /**
     * Number of highlighted characters in the visible lyric line, kept in 0..endIndex by
     * UPDATE_LYRC.
     */
    private int currentIndex = 0;
    private DataInfo dataInfo;
    private String zipPath;
    private List<String> mWords;
    /**
     * Per-line durations from LrcHandle, used directly as millisecond delays for the lyric
     * messages.
     */
    private List<Integer> mTimeList;
    private String photoPath;
    private QueryTemplateOut queryTemplateOut;
    /**
     * Integer.MIN_VALUE means no video region; displayXY sets it to the touched index for type "6"
     * regions and compares it with position to decide between video and audio.
     */
    private int videoPosition = Integer.MIN_VALUE;
    private boolean isMag = false;
    private boolean isScale = false;
    private boolean isMaskView;
    private boolean isSpotLight;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Preference key in "StudentUser"; a missing value reads as true, so the guide opens on the
     * first visit and stays off after the last step is confirmed.
     */
    private String freshUser = "isFreshUser";
    private boolean isFresh = false;
    private View childView;
    private LayoutInflater inflater;
    /**
     * True while the top toolbar topInstall is collapsed; the speed panel shows it temporarily
     * only in that state and hides it again on close.
     */
    private boolean isHide = true;

    /**
     * True while the region hint animation is visible; showLightAni flips it at its end, so
     * callers that pre-set it to true force the closing branch.
     */
    private boolean islight = false;
    private RelativeLayout aniView;
    private LottieAnimationView lottieAnimationView;
    private List<LottieAnimationView> lottieAnimationViews;
    private DragScaleView dragScaleView;
    private SpotLightView spotLightView;
    /**
     * Play/pause button state; when false, tapping ivPlayContent resumes instead of pausing.
     */
    private boolean isPlaying = true;
    private String audioPath;

    private RelativeLayout llrectView;

    /**
     * Screen centre in pixels, computed in showFunTips and passed to the guide builder with each
     * target view.
     */
    private int px;
    private int py;
    private MagnifierView magv;
    private boolean isFllow = false;
    /**
     * Becomes true once a clip has prepared; until then the play/pause button ignores taps, and
     * completion or page change sets it back to false.
     */
    private boolean isContentIng = false;

    /**
     * End of the highlight range: the length of the current lyric line, or its duration when the
     * line text is empty.
     */
    private int endIndex = 0;
    // 代表用户是否在点读中点击了暂停按钮
    private boolean isFromPause = false;

    private ReViewInfo reViewInfo;
    private List<ReViewInfo> reViewList;
    /**
     * zipFilePath plus "/recordPaths"; getReViewStr appends the page background name without its
     * "@" suffix to form the per-page record folder.
     */
    private String recoedLocalPath;

    /**
     * Absolute path of the unit's content subfolder found in initView; lyric and audio file names
     * from the JSON are resolved against it.
     */
    private String filePath;

    /**
     * Returns 420 when ConfigApplication reports the 34:25 screen ratio and the base activity's
     * value otherwise.
     */
    @Override
    public float getSizeInDp() {
        if (ConfigApplication.instance.is34_25Rate())
            return 420.0f;
        return super.getSizeInDp();
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread; the progress and lyric cases
     * keep themselves alive by re-posting, and removeMessages calls elsewhere are what stop them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ring percentage is position * 100 / duration plus one, e.g. 1500 ms of a 6000 ms
                // clip gives 25 + 1 = 26; the loop stops by itself once the player is no longer
                // playing.
                case PROGRESS_CIRCLE:
                    if (vvV.isPlaying()) {
                        int currentPosition = (int) vvV.getCurrentPosition();
                        int duration = (int) vvV.getDuration();
                        progre = currentPosition * 100 / duration;
                        progre = progre + 1;
                        exoProgress.setProgress(progre);
                        exoProgress.setVisibility(View.VISIBLE);
                        // 告诉进度条继续刷新
                        mHandler.sendEmptyMessageDelayed(PROGRESS_CIRCLE, 1);
                    }
                    break;
                case FLLOW_PROGRESS_CIRCLE:
                    if (vvV.isPlaying()) {
                        int currentPosition = (int) vvV.getCurrentPosition();
                        int duration = (int) vvV.getDuration();
                        progre = currentPosition * 100 / duration;
                        progre = progre + 1;
                        mHandler.sendEmptyMessageDelayed(FLLOW_PROGRESS_CIRCLE, 1);
                    }
                    break;
                case CON_PROGRESS_CIRCLE:
                    if (vvV.isPlaying()) {
                        int currentPosition = (int) vvV.getCurrentPosition();
                        int duration = (int) vvV.getDuration();
                        progre = currentPosition * 100 / duration;
                        progre = progre + 1;
                        // 告诉进度条继续刷新
                        mHandler.sendEmptyMessageDelayed(CON_PROGRESS_CIRCLE, 1);
                    }
                    break;
                // Shows the next lyric line and schedules the line after it; mWords and mTimeList
                // are indexed together, so both come from the same LrcHandle read.
                case PAGE_CHANGE:
                    if (lyrcLine < mTimeList.size()) {
                        lyrcText = mWords.get(lyrcLine).trim();
                        LogUtil.e("PAGE_CHANGE", lyrcLine + "");
                        lyrcTime = mTimeList.get(lyrcLine);
                        // An empty line uses its duration as the highlight length, so with 2000 ms
                        // UPDATE_LYRC steps 2000 times at 2000 / 2000 = 1 ms each.
                        if (TextUtils.isEmpty(lyrcText)) {
                            endIndex = lyrcTime;
                        } else {
                            endIndex = lyrcText.length();
                        }
                        // 这里应该设置一个标记,如果页面因为暂停而触发该方法,那么不进行重置
                        // 否则,进行重置
                        if (isFromPause) {
                            float num = endIndex - currentIndex;
                            int delayTime = (int) ((num / Math.max(1, endIndex))
                                    * lyrcTime);
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE,
                                    delayTime);
                        } else {
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE,
                                    lyrcTime + 200);
                            currentIndex = 0;
                        }
                        // hasAddLine records that lyrcLine already points past the visible line,
                        // so the resume handler can step it back by one and replay the interrupted
                        // line.
                        lyrcLine++;
                        hasAddLine = true;
                        mHandler.sendEmptyMessage(UPDATE_LYRC);
                    } else {
                        // All lines shown: the chain ends and nothing is left to step back on
                        // resume.
                        mHandler.removeMessages(PAGE_CHANGE);
                        hasAddLine = false;
                    }
                    break;
                case UPDATE_LYRC:
                    // Draws the span 0..currentIndex in the current colour and then advances by
                    // one character every lyrcTime / endIndex ms, e.g. 11 characters over 2200 ms
                    // is one every 200 ms; integer division truncates, so 1000 ms over 3
                    // characters ticks every 333 ms.
                    lrcView.setText("" + lyrcText);
                    lrcView.setVisibility(View.VISIBLE);
                    LogUtil.e("Current", currentIndex + "---" + "EndIndex:" + endIndex);
                    lrcView.updateSpanPosition(0, endIndex, currentIndex);
                    Log.i("sqd", "handleMessage:lyrcTime="+String.valueOf(lyrcTime)+"----endIndex="+endIndex+"----currentIndex="+currentIndex);
                    mHandler.removeMessages(UPDATE_LYRC);
                    if (currentIndex < endIndex) {
                        // The first tick after a resume clears the flag so the following
                        // PAGE_CHANGE goes back to full-line delays.
                        if (isFromPause) {
                            isFromPause = false;
                        }
                        currentIndex = Math.min(currentIndex + 1, endIndex);
                        int delayTime = lyrcTime / Math.max(1, endIndex);
                        mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, delayTime);
                    } else {
                        // Line finished: the whole line is drawn highlighted and currentIndex
                        // returns to 0 for the next line.
                        currentIndex = 0;
                        lrcView.updateSpanPosition(0, endIndex, endIndex);
                        mHandler.removeMessages(UPDATE_LYRC);
                    }
                    break;
                case SHOW_LIGHT_ANI:
                    // The hint appears only when no tool is active, nothing is playing, the guide
                    // is not showing (isRelease) and the hint is not already up; showLightAni
                    // itself also releases the player.
                    if (!isCanWrite && !isCanClear && !isMaskView && !isScale
                            && !isSpotLight && !vvV.isPlaying() && isRelease
                            && !islight) {
                        showLightAni();
                    }
                    break;
            }
        }
    };
    /**
     * 点读区域设置
     */

    private List<RectEntity> rectEntities;
    /**
     * Region last examined by inArea; after a hit it is the matched region, and displayXY reads it
     * straight after calling inArea, so that order must be kept.
     */
    private RectEntity rectEntity;
    private RelativeLayout imgEquRl;
    /**
     * Decoded bitmap size in pixels; ivW/ivH hold the image view size, imgWR/imgHR the fitted
     * image size and indexW the horizontal margin left and right of the fitted image.
     */
    private int imgW;
    private int imgH;
    private int ivW;
    private int ivH;
    private int imgWR;
    private int imgHR;
    private int indexW;
    /**
     * Four guide texts: indexes 0 to 2 go with the first three guide steps, and index 3 goes with
     * the funIndex 5 layout.
     */
    private String[] tipStrs;
    /**
     * Latest playback percentage plus one, written by all three progress loops; only
     * PROGRESS_CIRCLE pushes it to the ring.
     */
    private int progre;
    private String lyrPath;
    private String animationPath;
    /**
     * Guide targets in step order; the last entry gets the confirm text instead of "next", and
     * confirming it ends the guide.
     */
    private View[] views;
    private GuideView guideView;
    private UploadLearn uploadLearn;
    // 记录进入该页面的时间戳
    private String learnStar;
    // 记录退出该页面的时间戳
    private String learnEnd;
    private lelCommonRequest request;

    /**
     * Index handed to play and read back by the state callbacks; region audio always uses -1, and
     * completionDoo and prePareDoo branch on it.
     */
    private int mIndex;
    /**
     * Index of the touched region in the page's voices list, set by inArea; lyric, type and
     * animation lookups all use it.
     */
    private int position;
    private boolean hasAddLine = false;

    /**
     * True while the speed panel is hidden; both the speed button and the backdrop flip it.
     */
    private boolean isSpeedHide = true;
    private float speed = 1.0f;
    /**
     * For type "7" regions, true means the next tap shows secondBgName and false means it restores
     * bgName; page changes set it back to true.
     */
    private boolean isClose = true;
    private String voicePath;
    /**
     * False while the function guide is on screen, which blocks the idle hint animation.
     */
    private boolean isRelease = true;
    /**
     * True for region playback, so prePareDoo shows the pause icon, lyrics and progress; false
     * makes the play button show the unavailable icon instead.
     */
    private boolean isCircle;
    /**
     * Chooses the English lyric file (Lyr) or the Chinese one (Lyrcn) for the next touched region;
     * a clip already playing keeps its lyrics.
     */
    private boolean isEn = true;
    private String lyrcText;
    private Integer lyrcTime;
    private boolean isRepeat;
    private String zipFileName;

    /**
     * Layout resource whose ids initView looks up.
     */
    @Override
    public int onBindLayout() {
        return R.layout.read_deil_fun_better;
    }

    @Override
    public void initView() {
        // The steps below depend on each other in order: views and intent extras, the unit folder,
        // the JSON pages, listeners, then the first page image and a layout pass that sizes the
        // touch regions.
        context = this;
        vvV = findViewById(R.id.vvV);
        ivUnitBack = findViewById(R.id.iv_unit_back);
        ivGuide = findViewById(R.id.ivGuide);
        exoProgress = findViewById(R.id.exoProgress);
        ivPlayContent = findViewById(R.id.ivPlayContent);
        ivPlay = findViewById(R.id.ivPlay);
        ivClickLight = findViewById(R.id.iv_click_light);
        ivTypeText = findViewById(R.id.ivTypeText);
        llRight = findViewById(R.id.llRight);
        install = findViewById(R.id.install);
        ivSpeef = findViewById(R.id.ivSpeef);
        llLeft = findViewById(R.id.llLeft);
        ivImageRead = findViewById(R.id.ivImageRead);
        pageFragment = findViewById(R.id.page_fragment);
        handwrite = findViewById(R.id.handwrite);
        rlClickpage = findViewById(R.id.rl_clickpage);
        photoView = findViewById(R.id.photo_view);
        rlMiddle = findViewById(R.id.rlMiddle);
        showLead = findViewById(R.id.showLead);
        ivUnitNext = findViewById(R.id.iv_unit_next);
        ivUnitPreview = findViewById(R.id.iv_unit_preview);
        ivUnitWhite = findViewById(R.id.iv_unit_white);
        ivUnitEraser = findViewById(R.id.iv_unit_eraser);
        ivUnitDelete = findViewById(R.id.iv_unit_delete);
        ivUnitRecordfile = findViewById(R.id.iv_unit_recordfile);
        ivMagnifier = findViewById(R.id.iv_magnifier);
        ivScale = findViewById(R.id.iv_scale);
        ivSpotLight = findViewById(R.id.ivSpotLight);
        ivMaskView = findViewById(R.id.ivMaskView);
        topInstall = findViewById(R.id.topInstall);
        tvLyric = findViewById(R.id.tv_lyric);
        lrcView = findViewById(R.id.lrcView);
        rlAllContent = findViewById(R.id.rlAllContent);
        tvName = findViewById(R.id.tvName);
        speedSeekbar = findViewById(R.id.speedSeekbar);
        tvSpeedOne = findViewById(R.id.tvSpeedOne);
        tvSpeedTwo = findViewById(R.id.tvSpeedTwo);
        tvSpeedThree = findViewById(R.id.tvSpeedThree);
        tvSpeedFour = findViewById(R.id.tvSpeedFour);
        tvSpeedFive = findViewById(R.id.tvSpeedFive);
        tvReRead = findViewById(R.id.tvReRead);
        repeatBtn = findViewById(R.id.repeatBtn);
        topSpeedSetting = findViewById(R.id.topSpeedSetting);
        rlSpeedBg = findViewById(R.id.rlSpeedBg);
        rlAll = findViewById(R.id.rl_all);
        rvCnEn = findViewById(R.id.rvCnEn);
        ivCnEn = findViewById(R.id.ivCnEn);


        // Entry time as epoch milliseconds in a string; every learning upload sends it as the
        // start time.
        learnStar = String.valueOf(System.currentTimeMillis());
        request = lelCommonRequest.getInstance();

        preferences = getSharedPreferences("StudentUser",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
        // No stored value reads as true, so a first visit shows the guide below.
        isFresh = preferences.getBoolean(freshUser, true);
        // The order of this array is the order of the guide steps.
        views = new View[]{ivPlay, ivClickLight, ivTypeText, ivSpeef, install};
        tipStrs = new String[]{getString(com.cyvalia.common.R.string.read_del_tip1), getString(com.cyvalia.common.R.string.read_del_tip2), getString(com.cyvalia.common.R.string.read_del_tip3), getString(com.cyvalia.common.R.string.read_del_tip4)};

        reViewList = new ArrayList<>();

        uploadLearn = new UploadLearn(request, context);

        Intent intent = getIntent();
        zipFileName = (String) intent.getSerializableExtra("zipFileName");
        detailData = (ReadDetailData) intent.getSerializableExtra("ReadDetailData");
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");

        // Reading is reported at once for detail status 2 or for template book types 1 and 3;
        // ReportReadInformation picks the upload variant.
        if (detailData.getStaus() == 2) {
            ReportReadInformation();
        } else {
            if (queryTemplateOut != null && queryTemplateOut.getBookType() == 1) {
                ReportReadInformation();
            } else if (queryTemplateOut != null && queryTemplateOut.getBookType() == 3) {
                ReportReadInformation();
            }
        }
        if (TextUtils.isEmpty(zipFileName)) {
            zipFilePath = (String) getIntent().getSerializableExtra("zipFilePath");
        } else {
            zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit" + "/" + (zipFileName);
        }

        // listFiles returns null when the path is not a readable directory; this method then
        // returns before setListener, so no button responds and no page is shown.
        File file = new File(zipFilePath);
        File[] files = file.listFiles();
        try {
            if (files == null || files.length == 0) {
                ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
            return;
        }
        String jsonFile = null;
        int len = files.length;
        // Takes subfolders other than the two record folders as content; with several candidates
        // the last one in listFiles order wins, and plain files are only logged.
        for (int i = 0; i < len; i++) {
            File f = files[i];
            if (f.isDirectory() && !f.getName().equals("recordPaths") && !f.getName().equals("recordPaths_vertiacl")) {
                filePath = f.getAbsolutePath();
                LogUtil.e("filePath---", filePath);
                jsonFile = filePath + "/TT1Click.json";
                zipPath = filePath;
            } else {
                LogUtil.e(TAG, "本地资源错误");
            }
        }
        if (jsonFile == null) {
            ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.error_zip));
            return;
        }
        recoedLocalPath = zipFilePath + "/" + "recordPaths";
        //读取TT1Click.json
        getJson(jsonFile);
        //解析json
        doParsingJson(sb + "");
        if (isFresh) {
            /*引导界面*/
            showFunTips();
        }
        // Listeners are registered before the page check, so the controls are wired even when the
        // JSON yields no pages.
        setListener();
        //请求音频权限
        clickAudioPermissions(() -> {
        });

        if (dataInfoS == null || dataInfoS.size() == 0) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_error_local_resource));
            return;
        }

        // The first page is shown, so there is no previous button; a one-page unit also hides the
        // next button.
        dataInfo = dataInfoS.get(0);
        ivUnitPreview.setVisibility(View.GONE);
        if (dataInfoS.size() == 1) {
            ivUnitNext.setVisibility(View.GONE);
        }
        photoPath = zipPath + "/" + dataInfo.getBgName();
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
        if (bm == null) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_error_get_local_img));
        } else {
            photoView.setImageBitmap(bm);

            imgW = bm.getWidth();
            imgH = bm.getHeight();
            ivImageRead.setImageBitmap(bm);
            // The view's width and height are only known after layout, and initRectView needs them
            // to scale the regions; the listener removes itself so regions are built just once
            // here.
            ViewTreeObserver vto = ivImageRead.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ivW = ivImageRead.getWidth();
                    ivH = ivImageRead.getHeight();
                    initRectView();
                    ivImageRead.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Registers onClick for the toolbar buttons and attaches separate handlers for the speed
     * slider, speed panel, play/pause, follow-read and player state.
     */
    private void setListener() {
        ivUnitBack.setOnClickListener(this);
        ivUnitWhite.setOnClickListener(this);
        ivUnitEraser.setOnClickListener(this);
        ivMagnifier.setOnClickListener(this);
        ivScale.setOnClickListener(this);
        ivUnitPreview.setOnClickListener(this);
        ivUnitNext.setOnClickListener(this);
        ivClickLight.setOnClickListener(this);
        ivUnitRecordfile.setOnClickListener(this);
        ivUnitDelete.setOnClickListener(this);
        ivSpotLight.setOnClickListener(this);
        ivMaskView.setOnClickListener(this);
        showLead.setOnClickListener(this);
        install.setOnClickListener(this);
        rvCnEn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        ivGuide.setOnClickListener(this);
        // Delete stays inert until paintDoo or clearDoo makes it clickable.
        ivUnitDelete.setClickable(false);
        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Playback speed changes are not offered below API 23, so the slider is pinned to
                // the middle and speed stays 1.0.
                if (Build.VERSION.SDK_INT < 23) {
                    speed = 1.0f;
                    seekBar.setProgress(50);
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_speed_control_unsupported));
                } else {
                    // Snaps to five steps: up to 20 gives 0.5x at 0, 40 gives 0.75x at 25, 60
                    // gives 1.0x at 50, 80 gives 1.25x at 75, and higher gives 1.5x at 100.
                    // setProgress calls back here with the snapped value, which falls in the same
                    // band, so the callback settles after one repeat.
                    if (progress <= 20) {
                        speed = 0.5f;
                        seekBar.setProgress(0);
                    } else if (progress <= 40) {
                        speed = 0.75f;
                        seekBar.setProgress(25);
                    } else if (progress <= 60) {
                        speed = 1.0f;
                        seekBar.setProgress(50);

                    } else if (progress <= 80) {
                        speed = 1.25f;
                        seekBar.setProgress(75);

                    } else if (progress <= 100) {
                        speed = 1.5f;
                        seekBar.setProgress(100);

                    }
                    changeplayerSpeed(speed);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rlSpeedBg.setOnClickListener(view -> {

            downLight();
            if (isSpeedHide == false) {
                topSpeedSetting.clearAnimation();
                topSpeedSetting.setVisibility(View.GONE);
                rlSpeedBg.setVisibility(View.GONE);
                ivSpeef.setBackgroundResource(R.mipmap.read_deil_bg_l_off);
                if (isHide)
                    topInstall.setVisibility(View.GONE);
                isSpeedHide = !isSpeedHide;
            }
        });
        // 倍速
        ivSpeef.setOnClickListener(view -> {
            // Toggles the speed panel; when opening it slides in from 50 px above over one second,
            // and the fill settings keep it at its end position.
            downLight();
            if (isHide)
                topInstall.setVisibility(View.VISIBLE);
            if (isSpeedHide) {
                topSpeedSetting.setVisibility(View.VISIBLE);
                Animation animation = new TranslateAnimation(0, 0, -50, 0);
                animation.setDuration(1000);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                topSpeedSetting.setAnimation(animation);
                animation.startNow();

                rlSpeedBg.setVisibility(View.VISIBLE);
                ivSpeef.setBackgroundResource(R.mipmap.read_deil_bg_l_on);

            } else {
                topSpeedSetting.clearAnimation();
                topSpeedSetting.setVisibility(View.GONE);
                rlSpeedBg.setVisibility(View.GONE);
                ivSpeef.setBackgroundResource(R.mipmap.read_deil_bg_l_off);
                if (isHide)
                    topInstall.setVisibility(View.GONE);
            }
            // Flipped after the branch, so the branch reads the state from before the tap.
            isSpeedHide = !isSpeedHide;
        });

        // 暂停/继续播放
        ivPlayContent.setOnClickListener(view -> {
            // Hides the hint and restarts its countdown without resetting the player.
            if (islight) {
                closeLightStar();
                islight = false;
            }
            delayAni();
            // Ignored until a clip has prepared and before the hint or player is otherwise touched
            // further.
            if (!isContentIng)
                return;
            isFllow = false;
            if (isPlaying) {
                // A paused clip keeps its position, so the hint countdown must not reset it.
                mHandler.removeMessages(SHOW_LIGHT_ANI);
                pausePlay();
            } else {
                vvV.start();
                changeplayerSpeed(speed);
                ivPlayContent.setImageResource(R.mipmap.play_pause);
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
                isPlaying = true;
                isFromPause = true;
                if (hasAddLine) {
                    lyrcLine--;
                    hasAddLine = false;
                }
                initPlayLyrc();
            }
        });

        // 跟读
        ivTypeText.setOnClickListener(view -> {
            // Follow-read stops playback, resets speed to 1.0 (the setProgress call also re-runs
            // the slider listener) and turns off repeat before collecting the page's review lines.
            mHandler.removeMessages(SHOW_LIGHT_ANI);
            closeWhiteEraser();
            mediaReset();
            speed = 1.0f;
            speedSeekbar.setProgress(50);

            repeatBtn.setImageResource(R.mipmap.repeat_off);
            isRepeat = false;

            getReViewStr(dataInfo);
        });
        vvV.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            // State codes arrive from the player library; the three branches match the existing
            // notes for prepared, paused and completed.
            @Override
            public void onPlayerStateChanged(int playerState) {
                LogUtil.e("r", "VideoView.STATE_ERROR" + "播放异常" + playerState);
            }

            @Override
            public void onPlayStateChanged(int playState) {
                LogUtil.e("ReadDeilFunActivity" + "onPlaye", "VideoView.STATE_ERROR" + "播放异常" + playState);
                if (playState == 2) {
                    // 准备完成
                    changeplayerSpeed(speed);
                    prePareDoo(mIndex);
                } else if (playState == 4) {
                    // 暂停
                    pausePlay();
                } else if (playState == 5) {
                    // 播放完成
                    LrcView lrcView = ReadDeilFunActivity.this.lrcView;
                    // The finished clip is released first; with repeat on it restarts here, and
                    // completionDoo then resets the controls for index -1.
                    vvV.release();
                    if (isRepeat) {
                        vvV.setUrl(audioPath);
                        vvV.start();
                    }
                    completionDoo(mIndex);
                    delayAni();
                }
            }
        });

    }

    /**
     * Pauses and stops both lyric loops so the highlight freezes at currentIndex; the player's
     * pause callback also lands here.
     */
    private void pausePlay() {
        vvV.pause();
        ivPlayContent.setImageResource(R.mipmap.play_on);
        isPlaying = false;
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
    }

    /**
     * Removing the pending message first keeps a single countdown, so repeated calls only push the
     * hint back to three seconds after the latest one.
     */
    private void delayAni() {
        //启动延时
        mHandler.removeMessages(SHOW_LIGHT_ANI);
        mHandler.sendEmptyMessageDelayed(SHOW_LIGHT_ANI, 3000);
    }

    /**
     * The player always receives the speed field, and every caller passes that same field; at 1.0
     * (within 1e-6) the lyric view is cleared and its messages dropped, and the prepare or resume
     * path starts them again.
     */
    public void changeplayerSpeed(float mSpeed) {
        // 正常倍速时重置歌词
        if (Math.abs(mSpeed - 1.0f) < 0.000001) {
            if (mHandler != null) {
                reSetLyrc();
            }
        }
        if (vvV == null)
            return;
        vvV.setSpeed(speed);
    }

    /**
     * Builds and shows one guide step; confirming a step calls this again with funIndex + 1 until
     * the last view, then saves the fresh-user flag as false and re-enables the idle hint.
     */
    private void showFunTips() {
        isRelease = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        px = screenWidth / 2;
        py = screenHeight / 2;
        LinearLayout linearLayout = new LinearLayout(context);
        GuideView.Direction direction = null;
        // Steps 0 to 2 show a tip text between two finger images to the right of the target; steps
        // 3 and 4 inflate the speed and toolbar guide layouts to the left.
        if (funIndex < 3) {
            TextView textView = new TextView(context);
            ImageView left = new ImageView(context);
            ImageView right = new ImageView(context);
            left.setImageResource(R.mipmap.leftfinger);
            right.setImageResource(R.mipmap.rightfinger);
            textView.setText(tipStrs[funIndex]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_16));
            textView.setTextColor(Color.WHITE);
            linearLayout.addView(left);
            linearLayout.addView(textView);
            linearLayout.addView(right);
            direction = GuideView.Direction.RIGHT;
        } else if (funIndex == 3) {
            inflater = LayoutInflater.from(getApplicationContext());
            childView = View.inflate(context, R.layout.read_deil_guidespeed,
                    null);
            linearLayout.addView(childView);
            direction = GuideView.Direction.LEFT;
        } else if (funIndex == 4) {
            inflater = LayoutInflater.from(getApplicationContext());
            childView = View.inflate(context, R.layout.read_deil_guidestall,
                    null);
            linearLayout.addView(childView);
            direction = GuideView.Direction.LEFT;
        } else if (funIndex == 5) {
            TextView textView = new TextView(context);
            ImageView left = new ImageView(context);
            ImageView right = new ImageView(context);
            left.setImageResource(R.mipmap.rightfinger);
            right.setImageResource(R.mipmap.leftfinger);
            textView.setText(tipStrs[3]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_16));
            textView.setTextColor(Color.WHITE);
            linearLayout.addView(left);
            linearLayout.addView(textView);
            linearLayout.addView(right);
            direction = GuideView.Direction.CENTER_LEFT;
        }
        TextView textView = new TextView(context);
        RelativeLayout customGuideView = new RelativeLayout(context);
        customGuideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        customGuideView.setBackgroundResource(R.mipmap.bg_center);
        textView.setText(getString(com.cyvalia.common.R.string.next));
        // Only the last step of views gets the confirm text; earlier steps show "next".
        if (funIndex == views.length - 1) {
            textView.setText(getString(com.cyvalia.common.R.string.read_del_know));
        }
        textView.setTextColor(Color.WHITE);
        textView.setPadding(80, 10, 80, 10);
        textView.setBackgroundResource(R.mipmap.ico_next_tips);
        guideView = GuideView.Builder
                .newInstance(context)
                .setTargetView(views[funIndex], px, py)
                .setTextGuideView(new View(context))
                .setTextGuide(linearLayout)
                .setCustomGuideView(textView)
                .setOffset(0, 0)
                .setDirction(direction)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(10)
                .setContain(false)
                .setBgColor(getResources().getColor(com.cyvalia.common.R.color.shadow))
                .setOnclickListener(() -> {
                    // Earlier steps hide the current overlay before the next one is built, so only
                    // one guide view is on screen at a time.
                    if (funIndex < views.length - 1) {
                        guideView.hide();
                        funIndex++;
                        showFunTips();
                    } else {
                        // Finishing is stored with commit, so the guide stays off on later visits
                        // until showLead or ivGuide opens it again.
                        editor.putBoolean(freshUser, false);
                        editor.commit();
                        isFresh = false;
                        isClickHelp = false;
                        guideView.hide();
                        funIndex = 0;
                        isRelease = true;
                        downLight();
                        if (isHide) {
                            topInstall.setVisibility(View.INVISIBLE);
                        }
                    }
                }).build();
        guideView.show();
    }

    /**
     * Only touches no child view consumed reach this method. Down taps go to region hit-testing
     * unless the guide is pending or the cover tool is on; moves with the magnifier on redraw it;
     * up and cancel close it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isFresh && !isMaskView) {
                displayXY(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isMag) {
                float x = event.getRawX(); //获取当前屏幕的实际坐标
                float y = event.getRawY();
                event.getX();
                event.getY();
                // A new 600 x 600 magnifier at 3x is built for every move event, placed at the
                // finger position relative to the page layer, after the previous one is closed.
                videoPosition = Integer.MIN_VALUE;
                int[] location = new int[2];
                rlClickpage.getLocationOnScreen(location);
                Rect rect = new Rect();
                rlClickpage.getGlobalVisibleRect(rect);
                int left = rect.left;
                int top = rect.top;
                int right = rect.right;
                int bottom = rect.bottom;

                if (x < right && x > left && y > top && y < bottom) {
                    if (magv != null) {
                        magv.closeViewToRoot();
                    }
                    //放大镜范围
                    magv = new MagnifierView.Builder(this).intiLT((int) x - left,
                            (int) y - top)
                            .viewWH(600, 600)
                            .scale(3.0f)
                            .alpha(0x10) //透明度
                            .color("#00000000")
                            .build();
                    magv.startViewToRoot();
                } else {
                    LogUtil.e("TAG", "点读外的界面");
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (magv != null) {
                magv.closeViewToRoot();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (magv != null) {
                magv.closeViewToRoot();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭点读区域提示动画并重新开始计时
     */
    private void downLight() {
        // Closing works by pre-setting islight: showLightAni then takes its closing branch and
        // flips the flag back to false. showLightAni also calls mediaReset, so every call here
        // stops current playback.
        islight = true;
        showLightAni();
        delayAni();
    }

    //点读入口
    private void displayXY(float x, float y) {
        // Maps a tap to a region: the tap is compared with the overlay's global visible rect and
        // shifted by its left and top into overlay coordinates, e.g. overlay at 120,40 and tap at
        // 320,240 gives 200,200, the space the scaled regions use.
        LogUtil.e("屏幕位置：" + x, y + "");
        videoPosition = Integer.MIN_VALUE;
        int[] location = new int[2];
        rlClickpage.getLocationOnScreen(location);
        Rect rect = new Rect();

        // The overlay exists only after the first layout pass, so taps before it are ignored.
        if (imgEquRl == null)
            return;
        imgEquRl.getGlobalVisibleRect(rect);
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        if (x < right && x > left && y > top && y < bottom) {
            if (isMag)
                return;
            // A hit closes any hint animation, adds a marker view over the region, resolves the
            // lyric and audio paths, then branches on the region type.
            if (inArea((int) (x - left), (int) (y - top))) {
                if (islight) {
                    closeLightStar();
                    islight = false;
                }
                //有些点读是位置和碰撞框无关,在此由关联
                llrectView = new RelativeLayout(this);
                if (dataInfo.getVoices().get(position).getType().equals("6")) {
                    videoPosition = position;
                }
                // RectEntity right and bottom hold width and height, so they size the marker
                // directly; the marker sits in rlClickpage, hence the indexW shift.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rectEntity.getRight(), rectEntity.getBottom());
                llrectView.setLayoutParams(layoutParams);
                llrectView.setGravity(13);
                rlClickpage.addView(llrectView);
                int left1 = rectEntity.getLeft();
                int top1 = rectEntity.getTop();
                llrectView.setX(left1 + indexW);
                llrectView.setY(top1);

                voicePath = dataInfo.getVoices().get(position).getVoiceName();

                if (isEn) {
                    if (dataInfo.getVoices().get(position).getLyr() != null)
                        lyrPath = filePath + "/" + dataInfo.getVoices().get(position).getLyr();
                } else {
                    if (dataInfo.getVoices().get(position).getLyrcn() != null)
                        lyrPath = filePath + "/" + dataInfo.getVoices().get(position).getLyrcn();
                }

                audioPath = filePath + "/" + voicePath;
                lyrcLine = 0;

                //六号点读跳视频
                if (position == videoPosition) {
                    mediaReset();
                    //点读统计
                    UploadLearnRead(4);
                    Intent intent = new Intent(context, TeachVideosActivity.class);
                    String fileName1 = zipPath + "/" + dataInfo.getVoices().get(videoPosition).getVoiceName();
                    intent.putExtra("VideoPlayInfo", new VideoInfo(fileName1));
                    startActivity(intent);
                    return;
                }
                // isCircle makes the prepare callback show progress and lyrics for this clip; play
                // stores -1 as mIndex.
                isCircle = true;
                play(audioPath, -1);
                //点读统计
                UploadLearnRead(4);
                isPlaying = true;
                //七号点读跳图片
                if (dataInfo.getVoices().get(position).getType().equals("7")) {
                    if (isClose) {
                        photoPath = zipPath + "/" + dataInfo.getSecondBgName();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
                        if (bm != null) {
                            photoView.setImageBitmap(bm);
                            ivImageRead.setImageBitmap(bm);
                        } else {
                            ToastLepUtils.showShort(this, "本地图片获取错误..");
                        }
                    } else {
                        photoPath = zipPath + "/" + dataInfo.getBgName();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
                        if (bm != null) {
                            photoView.setImageBitmap(bm);
                            ivImageRead.setImageBitmap(bm);
                        } else {
                            ToastLepUtils.showShort(this, "本地图片获取错误..");
                        }
                    }
                    isClose = !isClose;
                }

            } else {
                return;
            }
        } else {
            LogUtil.e("TAG", "点读外的界面");
        }
    }

    //比较x,y和list<rectEntity>
    private boolean inArea(int x, int y) {
        // Returns the first region in list order that strictly contains the point, so border
        // pixels miss. Left 100, top 50, width 80 and height 40 accept x in 101..179 and y in
        // 51..89. A hit sets position; a miss leaves position unchanged.
        boolean isHas = false;
        for (int i = 0; i < rectEntities.size(); i++) {
            rectEntity = rectEntities.get(i);
            int left = rectEntity.getLeft();
            int top = rectEntity.getTop();
            int right = rectEntity.getRight() + left;
            int bottom = rectEntity.getBottom() + top;
            if (x > left && x < right && y > top && y < bottom) {
                position = i;
                isHas = true;
                LogUtil.d("hasIn是否在圈内", "true--" + x + "--" + y + "--" + left + "--" + top + "--" + right + "--" + bottom);
                break;
            }
        }
        return isHas;
    }

    /**
     * 初始化圈圈的大小位置
     */
    private void initRectView() {
        // Rebuilds the region list from the current page's voices and adds a new centred overlay
        // of the fitted image size to rlClickpage. The first voice with an empty rect ends the
        // method, skipping later regions and the overlay step.
        rectEntities = new ArrayList<>();
        initContentImg();
        if (dataInfo.getVoices() != null) {
            for (int i = 0; i < dataInfo.getVoices().size(); i++) {
                String rect = dataInfo.getVoices().get(i).getRect();
                if (TextUtils.isEmpty(rect))
                    return;
                rectEntity = rectDoo(rect);
                rectEntities.add(rectEntity);
            }
        }
        //使覆盖层居中
        imgEquRl = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWR, imgHR);
        LogUtil.e("imgWR, imgHR", imgWR + "--" + imgHR);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgEquRl.setLayoutParams(layoutParams);

        rlClickpage.addView(imgEquRl);
    }

    //初始化图片
    private void initContentImg() {
        // Fit-centre scale is the smaller of width and height ratios: a 1600 x 900 view and 1200 x
        // 900 image give ratios 1.333 and 1.0, so scale 1.0, fitted size 1200 x 900 and indexW
        // (1600 - 1200) / 2 = 200.
        double contentScale;

        double vScale = Double.valueOf(ivW) / Double.valueOf(imgW);
        double hScale = Double.valueOf(ivH) / Double.valueOf(imgH);
        if (vScale > hScale) {
            contentScale = hScale;
        } else {
            contentScale = vScale;
        }
        imgWR = (int) (imgW * contentScale);
        imgHR = (int) (imgH * contentScale);
        indexW = (ivW - imgWR) / 2;
    }

    /**
     * Stops all progress loops and releases the previous clip before loading the new one, so only
     * one clip plays at a time; the prepare and completion callbacks continue the flow with
     * mIndex.
     */
    protected void play(String url, int index) {
        if (TextUtils.isEmpty(url)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_no_resource_file));
        }
        mIndex = index;
        mHandler.removeMessages(PROGRESS_CIRCLE);
        mHandler.removeMessages(FLLOW_PROGRESS_CIRCLE);
        mHandler.removeMessages(RECORD_PROGRESS_CIRCLE);
        mHandler.removeMessages(CON_PROGRESS_CIRCLE);

        vvV.release();
        vvV.setUrl("file://" + url);
        vvV.start();
    }

    /**
     * Only index -1, used for region audio, resets the play button and progress; indexes -2 and -3
     * change nothing here, and non-negative indexes stop the follow progress loop.
     */
    private void completionDoo(int index) {
        if (index > -1) {
            mHandler.removeMessages(FLLOW_PROGRESS_CIRCLE);
        } else if (index == -2) {

        } else if (index == -3) {

        } else if (index == -1) {
            reSetProCom();
        }
        if (isRepeat)
            play(audioPath, -1);
    }

    /**
     * Called on prepare: for region audio it loads the lyric file and starts either the timed line
     * loop or a single untimed first line, then starts the ring; otherwise it shows the
     * unavailable icon. isContentIng then enables the play/pause button.
     */
    private void prePareDoo(int index) {
        if (mTimeList != null && mTimeList.size() > 0)
            mTimeList.clear();
        if (isCircle) {
            ivPlayContent.setImageResource(R.mipmap.play_pause);
            LrcHandle lh = new LrcHandle();
            // A missing lyric path or a type "8" region uses the untimed reader, which fills an
            // empty time list so PAGE_CHANGE never runs.
            if (lyrPath == null || dataInfo.getVoices().get(position).getType().equals("8")) {
                lh.readLRCNotime(lyrPath);
                mTimeList = new ArrayList<>();
                mWords = new ArrayList<>();
                mWords = lh.getWords();
                lyrcLine = 0;
                currentIndex = 0;
                hasAddLine = false;

                reSetLyrc();
                initPlayLyrcOnly();

            } else {
                lh.readLRC(lyrPath);
                mTimeList = new ArrayList<>();
                mWords = new ArrayList<>();
                mWords = lh.getWords();
                mTimeList = lh.getTime();
                lyrcLine = 0;
                currentIndex = 0;
                hasAddLine = false;

                reSetLyrc();
                initPlayLyrc();
            }
            mHandler.sendEmptyMessage(PROGRESS_CIRCLE);
        } else {
            ivPlayContent.setImageResource(R.mipmap.play_useless);
            mHandler.removeMessages(PROGRESS_CIRCLE);
        }
        if (index == -3) {
            mHandler.sendEmptyMessage(CON_PROGRESS_CIRCLE);
        }
        isContentIng = true;
    }

    /**
     * Same as reSetPro but leaves the lyric view as it is, so the last line stays visible after a
     * clip ends.
     */
    private void reSetProCom() {
        mHandler.removeMessages(PROGRESS_CIRCLE);

        rlClickpage.setVisibility(View.VISIBLE);
        isPlaying = false;
        isContentIng = false;
        ivPlayContent.setImageResource(R.mipmap.play_useless);
        exoProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Both lyric messages are dropped along with the text, so no pending tick redraws the cleared
     * view.
     */
    private void reSetLyrc() {
        lrcView.setText("");
        lrcView.setVisibility(View.INVISIBLE);
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_LYRC);
            mHandler.removeMessages(PAGE_CHANGE);
        }
    }

    /**
     * 加载歌词
     */
    private void initPlayLyrc() {
        // The lyric file is resolved again from position and the language flag; the line loop
        // starts only when a file name exists, times were loaded and speed is exactly 1.0, because
        // the delays come from mTimeList unscaled.
        LogUtil.e(TAG, "onPrepared");
        String lrcFile = null;
        if (isEn) {
            if (dataInfo.getVoices().get(position).getLyr() != null)
                lrcFile = filePath + "/" + dataInfo.getVoices().get(position).getLyr();
        } else {
            if (dataInfo.getVoices().get(position).getLyrcn() != null)
                lrcFile = filePath + "/" + dataInfo.getVoices().get(position).getLyrcn();
        }
        //设置字体
        int mDefaultSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, this.getResources()
                        .getDisplayMetrics());
        lrcView.setDefaultSize(mDefaultSize, false);
        lrcView.setCurrentSize(mDefaultSize, false);
        lrcView.setDefaultColor(Color.BLACK);
        lrcView.setCurrentColor(Color.RED);

        if (lrcFile != null && mTimeList != null && Math.abs(speed - 1.0f) < 0.000001) {
            mHandler.sendEmptyMessage(PAGE_CHANGE);
            lrcView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 只显示歌词首行（无时间轴）
     */
    private void initPlayLyrcOnly() {
        // Shows only the first line with both colours red, so it appears fully highlighted; no
        // messages are posted. It relies on mWords holding at least one line.
        LogUtil.e(TAG, "onPrepared");
        String lrcFile = null;
        if (isEn) {
            if (dataInfo.getVoices().get(position).getLyr() != null)
                lrcFile = filePath + "/" + dataInfo.getVoices().get(position).getLyr();
        } else {
            if (dataInfo.getVoices().get(position).getLyrcn() != null)
                lrcFile = filePath + "/" + dataInfo.getVoices().get(position).getLyrcn();
        }
        //设置字体
        int mDefaultSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, this.getResources()
                        .getDisplayMetrics());
        lrcView.setDefaultSize(mDefaultSize, false);
        lrcView.setCurrentSize(mDefaultSize, false);
        lrcView.setDefaultColor(Color.RED);
        lrcView.setCurrentColor(Color.RED);

        if (lrcFile != null && Math.abs(speed - 1.0f) < 0.000001) {
            lrcView.setText(mWords.get(0));
            lrcView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full reset used before page changes: stops the ring, clears play state and lyrics, and shows
     * the page layer again.
     */
    private void reSetPro() {
        mHandler.removeMessages(PROGRESS_CIRCLE);
        rlClickpage.setVisibility(View.VISIBLE);
        isPlaying = false;
        isContentIng = false;
        ivPlayContent.setImageResource(R.mipmap.play_useless);
        exoProgress.setVisibility(View.INVISIBLE);
        reSetLyrc();
    }

    /**
     * 将"{x,y,w,h}"格式的区域换算为当前显示尺寸下的区域
     */
    public RectEntity rectDoo(String rect) {
        // Parses "{x,y,w,h}" and multiplies every value by f times the fit scale, where f is 4
        // when photoPath contains "2x" and 6 otherwise. "{10,20,30,15}" at scale 0.5 with a "2x"
        // path gives left 20, top 40, width 60 and height 30, stored with width and height in
        // right and bottom. It also refreshes imgWR/imgHR.
        String[] rects = rect.replace("{", "")
                .replace("}", "").split(",");
        double contentScale;
        double vScale = Double.valueOf(ivW) / Double.valueOf(imgW);
        double hScale = Double.valueOf(ivH) / Double.valueOf(imgH);
        if (vScale > hScale) {
            contentScale = hScale;
        } else {
            contentScale = vScale;
        }
        imgWR = (int) (imgW * contentScale);
        imgHR = (int) (imgH * contentScale);
        int left;
        int right;
        int top;
        int bottom;
        double x = Double.parseDouble(rects[0]);
        double y = Double.parseDouble(rects[1]);
        double ix = Double.parseDouble(rects[2]);
        double jy = Double.parseDouble(rects[3]);
        int f = 6;
        if (photoPath.contains("3x")) {
            f = 6;
        } else if (photoPath.contains("2x")) {
            f = 4;
        }
        left = (int) (x * (f * contentScale));
        right = (int) (ix * (f * contentScale));
        top = (int) (y * (f * contentScale));
        bottom = (int) (jy * (f * contentScale));
        RectEntity rectEntity = new RectEntity();
        rectEntity.setLeft(left);
        rectEntity.setRight(right);
        rectEntity.setTop(top);
        rectEntity.setBottom(bottom);
        return rectEntity;
    }

    /**
     * 获取点读对话数组
     *
     * @param dataInfo
     */
    private void getReViewStr(DataInfo dataInfo) {
        reViewList.clear();

        if (dataInfo == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_follow_read_page));
            return;
        }
        if (dataInfo.getVoices() != null) {
            String bgName = dataInfo.getBgName();
            if (bgName.contains("@")) {
                bgName = bgName.substring(0, bgName.lastIndexOf("@"));
            }
            for (int i = 0; i < dataInfo.getVoices().size(); i++) {
                if (!TextUtils.isEmpty(dataInfo.getVoices().get(i).getReview())) {
                    reViewInfo = new ReViewInfo();
                    reViewInfo.setReViewStr(dataInfo.getVoices().get(i).getReview());
                    reViewInfo.setVoiceName(zipPath + "/" + dataInfo.getVoices().get(i).getVoiceName());
                    reViewInfo.setBgName(dataInfo.getBgName());
                    reViewInfo.setPlayStatu(false);
                    if (!TextUtils.isEmpty(dataInfo.getVoices().get(i).getReview())) {
                        // Clearing isCircle means a clip prepared later shows no progress ring or
                        // lyrics until a region tap sets it again.
                        isCircle = false;//控制对话进度条
                        reViewList.add(reViewInfo);
                    }
                }
            }
            String pageRecordPath = recoedLocalPath + "/" + bgName;
            if (reViewList.size() > 0) {
                Intent intent = new Intent(context, ReadWordActivity.class);
                intent.putExtra("reViewList", (Serializable) reViewList);
                intent.putExtra("ReadDetailDataChild", detailData);
                intent.putExtra("recoedLocalPath", pageRecordPath);
                startActivity(intent);
            } else {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_follow_read_page));
            }
        } else {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_follow_read_page));
        }
    }

    /**
     * Book types 1 and 3 report with template codes and post ODDayChangeEvent when done; other
     * cases report by module alone when the unit id is -1, or with book and unit ids, and then
     * store REPORT_READ_UPDAPA as true.
     */
    private void ReportReadInformation() {
        try {
            ReportReadInfo reportreadifo = new ReportReadInfo();
            JSONObject object = StringTUtils.OuterParametersToken(context);
            if (detailData == null) {
                return;
            }
            if (queryTemplateOut != null && queryTemplateOut.getBookType() == 1) {
                reportreadifo.ReportReadInfoUpLoad(object,
                        queryTemplateOut.getModuleCode(), queryTemplateOut.getBoolI(),
                        queryTemplateOut.getLessonCode(), () -> {
                            EventBus.getDefault().post(new ODDayChangeEvent());
                        });
            } else if (queryTemplateOut != null && queryTemplateOut.getBookType() == 3) {
                reportreadifo.ReportReadInfoUpLoad(object,
                        queryTemplateOut.getModuleCode(), queryTemplateOut.getBoolI(),
                        queryTemplateOut.getLessonCode(), () -> {
                            EventBus.getDefault().post(new ODDayChangeEvent());
                        });
            } else {
                if (detailData.getUnitId() == -1) {
                    reportreadifo.ReportReadInfoUpLoad(object,
                            detailData.getModuleCode(), () -> {
                                SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);
                            });
                } else {

                    reportreadifo.ReportReadInfoUpLoad(object,
                            detailData.getModuleCode(), detailData.getBook().getBookId(),
                            detailData.getUnitId(), () -> {
                                SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);
                            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one DataInfo per array element; optString yields "" for missing keys, and pages
     * without a voices array keep no voice list. A JSON error stops parsing, keeping the pages
     * already added. The dataInfo field is overwritten here, and initView then sets it to the
     * first page.
     */
    private void doParsingJson(String returnStr) {
        dataInfoS = new ArrayList<>();
        JSONArray jsonArray;
        org.json.JSONObject jsonObject1;
        try {
            jsonArray = new JSONArray(returnStr);
            List<DataInfo.VoicesBean> voicesBeans;
            DataInfo.VoicesBean voicesBean = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                dataInfo = new DataInfo();
                voicesBeans = new ArrayList<>();
                jsonObject1 = jsonArray.getJSONObject(i);
                String string = jsonObject1.toString();
                if (jsonObject1 != null) {

                    String bgName = jsonObject1.optString("bgName");
                    String secondBgName = jsonObject1.optString("secondBgName");
                    JSONArray voices = jsonObject1.optJSONArray("voices");
                    if (voices != null) {
                        for (int j = 0; j < voices.length(); j++) {
                            org.json.JSONObject jsonOb = voices.getJSONObject(j);
                            if (jsonOb != null) {
                                String lyr = jsonOb.optString("Lyr");
                                String lyrcn = jsonOb.optString("Lyrcn");
                                String review = jsonOb.optString("review");
                                String voiceName = jsonOb.optString("voiceName");
                                String rect = jsonOb.optString("rect");
                                String animationName = jsonOb.optString("animationName");
                                String type = jsonOb.optString("type");

                                voicesBean = new DataInfo.VoicesBean();
                                voicesBean.setLyr(lyr);
                                voicesBean.setLyrcn(lyrcn);
                                voicesBean.setReview(review);
                                voicesBean.setVoiceName(voiceName);
                                voicesBean.setRect(rect);
                                voicesBean.setType(type);
                                voicesBean.setAnimationName(animationName);

                            }
                            // The same list object is set on the page after each voice, so the
                            // page always refers to the growing list.
                            voicesBeans.add(voicesBean);
                            dataInfo.setVoices(voicesBeans);
                        }
                    }
                    dataInfo.setBgName(bgName);
                    dataInfo.setSecondBgName(secondBgName);
                }
                dataInfoS.add(dataInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file as UTF-8 and appends its lines to sb without separators, which JSON does not
     * need; failures are only printed, leaving sb empty or partial.
     */
    private void getJson(String patch) {
        BufferedReader reader = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(patch);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            LogUtil.e("JSONSTR", sb + "");
            inputStreamReader.close();
            fileInputStream.close();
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
    }

    /**
     * Each return to the screen restarts the idle countdown for the hint animation.
     */
    @Override
    protected void onResume() {
        delayAni();
        super.onResume();
    }

    /**
     * Every button except the hint button first calls downLight, which closes the hint, restarts
     * the countdown and also releases the player through showLightAni.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.iv_click_light) {
            downLight();
        }
        int id = view.getId();
        if (id == R.id.ivGuide) {
            if (isClickHelp == false) {
                showFunTips();
                isClickHelp = true;
            }
        } else if (id == R.id.repeatBtn) {
            // The repeat setting is read when a clip completes, so toggling it affects the clip
            // already playing.
            if (isRepeat) {
                repeatBtn.setImageResource(R.mipmap.repeat_off);
            } else {
                repeatBtn.setImageResource(R.mipmap.repeat_on);
            }
            isRepeat = !isRepeat;
        } else if (id == R.id.rvCnEn) {
            if (isEn == false) {
                isEn = true;
                ivCnEn.setImageResource(R.drawable.ic_cn_en_2);
            } else {
                isEn = false;
                ivCnEn.setImageResource(R.drawable.ic_cn_en_1);
            }
        } else if (id == R.id.install) {
            showOrHide();
        } else if (id == R.id.iv_unit_back) {
            mediaStop();
            // Template books of type 1 or 3 show the next-unit dialog and close 200 ms after
            // either answer; other books close at once.
            if (queryTemplateOut != null && Arrays.asList(1, 3).contains(queryTemplateOut.getBookType())) {
                new XPopup.Builder(this)
                        .asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean comfirm) {
                                new Handler().postDelayed(() -> {
                                    finish();
                                }, 200);
                            }
                        }))
                        .show();
            } else {
                finish();
            }
        } else if (id == R.id.iv_unit_preview) {
            isClose = true;
            reSetPro();
            // Button visibility is decided before previewPage decrements, so from page 2 the move
            // lands on page 1 and the previous button hides.
            if (pageNum == 2 && dataInfoS.size() > 1) {
                ivUnitPreview.setVisibility(View.GONE);
                ivUnitNext.setVisibility(View.VISIBLE);
            } else if (dataInfoS.size() == 1) {
                ivUnitNext.setVisibility(View.GONE);
                ivUnitPreview.setVisibility(View.GONE);
            } else {
                ivUnitPreview.setVisibility(View.VISIBLE);
                ivUnitNext.setVisibility(View.VISIBLE);
            }
            if (isOperate == false) {
                rlClickpage.bringToFront();
                handwrite.setVisibility(View.GONE);
            }
            if (isCanWrite == true)
                handwrite.setEnabled(true);
            handwrite.clear(true);
            mediaStop();
            previewPage();
        } else if (id == R.id.iv_unit_next) {
            isClose = true;
            reSetPro();
            // Decided before nextPage increments: with 3 pages, pressing next on page 2 lands on
            // page 3, the last, and hides the next button.
            if (pageNum == dataInfoS.size() - 1 && dataInfoS.size() > 1) {
                ivUnitNext.setVisibility(View.GONE);
                ivUnitPreview.setVisibility(View.VISIBLE);
            } else if (dataInfoS.size() == 1) {
                ivUnitNext.setVisibility(View.GONE);
                ivUnitPreview.setVisibility(View.GONE);
            } else {
                ivUnitPreview.setVisibility(View.VISIBLE);
                ivUnitNext.setVisibility(View.VISIBLE);
            }
            if (isOperate == false) {
                handwrite.setEnabled(false);
                rlClickpage.bringToFront();
            }

            if (isCanWrite == true)
                handwrite.setEnabled(true);
            mediaStop();
            handwrite.clear(true);
            nextPage();
        } else if (id == R.id.iv_unit_eraser) {
            mediaReset();
            isMag = false;
            ivMagnifier.setImageResource(R.mipmap.magnifier_off);
            clearDoo();
        } else if (id == R.id.iv_unit_white) {
            // 画笔
            mediaReset();
            isMag = false;
            ivMagnifier.setImageResource(R.mipmap.magnifier_off);
            isOperate = !isOperate;
            paintDoo();
        } else if (id == R.id.iv_unit_delete) {
            closeWhiteEraser();
            mediaReset();
            handwrite.clear(true);
        } else if (id == R.id.iv_click_light) {
            showLightAni();
        } else if (id == R.id.iv_unit_recordfile) {
            //取消正在播放的所有的
            mediaReset();
            closeWhiteEraser();
            GetandSaveCurrentImage();
        } else if (id == R.id.iv_magnifier) {
            mediaReset();
            // closeWhiteEraser clears isMag together with every other tool flag, so the flag is
            // flipped back right after it; the same pattern keeps isScale, isSpotLight and
            // isMaskView on below.
            isMag = !isMag;
            if (isMag) {
                closeWhiteEraser();
                isMag = !isMag;
                ivMagnifier.setImageResource(R.mipmap.magnifier_on);
            } else {
                ivMagnifier.setImageResource(R.mipmap.magnifier_off);
            }
        } else if (id == R.id.iv_scale) {
            mediaReset();
            isScale = !isScale;
            if (isScale) {
                closeWhiteEraser();
                isScale = !isScale;
                // The zoom view decodes photoPath again, so it shows whichever background is
                // current, including the type "7" alternate.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
                photoView.setImageBitmap(bm);
                photoView.setVisibility(View.VISIBLE);
                photoView.bringToFront();
                ivScale.setImageResource(R.mipmap.scale_on);
            } else {
                photoView.setVisibility(View.GONE);
                ivScale.setImageResource(R.mipmap.scale_off);
            }
        } else if (id == R.id.ivSpotLight) {
            //聚光灯
            mediaReset();
            isSpotLight = !isSpotLight;
            if (isSpotLight) {
                closeWhiteEraser();
                isSpotLight = true;
                ivSpotLight.setImageResource(R.mipmap.spotlight_on);
                spotLightView = new SpotLightView(this);
                spotLightView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // Posting waits until the overlay has been laid out; its children, hint markers
                // and cover included, are removed and replaced by a spotlight the size of the
                // image view, drawn with a software layer.
                imgEquRl.post(() -> {
                    LogUtil.i("height---width", imgEquRl.getHeight() + "----" + imgEquRl.getWidth());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ivW, ivH);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
                    imgEquRl.removeAllViews();
                    imgEquRl.addView(spotLightView, layoutParams);
                });
            } else {
                spotLightView.setVisibility(View.GONE);
                ivSpotLight.setImageResource(R.mipmap.spotlight);
            }
        } else if (id == R.id.ivMaskView) {
            mediaReset();
            isMaskView = !isMaskView;
            // Disables the overlay and all its children, then re-enables only the 300 x 300 cover
            // so it alone takes touches; isMaskView also stops onTouchEvent from hit-testing
            // regions.
            if (isMaskView) {
                closeWhiteEraser();
                isMaskView = true;
                imgEquRl.setEnabled(false);
                dragScaleView = new DragScaleView(this);
                dragScaleView.setBackgroundResource(com.cyvalia.common.R.color.transparent);
                dragScaleView.setClickable(true);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(300, 300);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
                imgEquRl.addView(dragScaleView, layoutParams);
                dragScaleView.bringToFront();
                dragScaleView.setVisibility(View.VISIBLE);
                ivMaskView.setImageResource(R.mipmap.maskview_on);
                ViewChild.setEnabled(imgEquRl, false);
                dragScaleView.setEnabled(true);
                dragScaleView.setClickable(true);
            } else {
                dragScaleView.setVisibility(View.GONE);
                ivMaskView.setImageResource(R.mipmap.maskview);
                imgEquRl.setEnabled(true);
            }
        } else if (id == R.id.showLead) {
            mediaReset();
            funIndex = 0;
            showFunTips();
        }
    }

    /**
     * Toggles the hint. Opening rebuilds the regions, which creates a new overlay, and adds a
     * looping 100 x 100 animation centred on each region; closing stops them and restarts the
     * countdown. Playback is released either way.
     */
    private void showLightAni() {
        mediaReset();
        if (!islight) {
            closeWhiteEraser();

            ivClickLight.setBackgroundResource(R.mipmap.read_deil_bg_r_on);
            rlClickpage.setVisibility(View.VISIBLE);
            if (imgEquRl == null)
                return;
            imgEquRl.removeAllViews();
            lottieAnimationViews = new ArrayList<>();
            initRectView();
            for (int i = 0; i < rectEntities.size(); i++) {
                RectEntity rectEntity = rectEntities.get(i);
                aniView = new RelativeLayout(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
                aniView.setLayoutParams(layoutParams);

                // Centres the 100 x 100 marker on the region: left 200 and width 80 gives x = 200
                // + 40 - 50 = 190.
                aniView.setX(rectEntity.getLeft()+rectEntity.getRight()/2-50);
                aniView.setY(rectEntity.getTop()+rectEntity.getBottom()/2-50);
                aniView.setGravity(13);
                imgEquRl.addView(aniView);
                lottieAnimationView = new LottieAnimationView(this);
                aniView.addView(lottieAnimationView);
                lottieAnimationViews.add(lottieAnimationView);
            }
            for (int i = 0; i < lottieAnimationViews.size(); i++) {
                lottieAnimationView = lottieAnimationViews.get(i);
                // Markers are created in the same order as rectEntities, which never has more
                // entries than voices, so voice i supplies marker i's animation file or the
                // built-in asset.
                if (TextUtils.isEmpty(dataInfo.getVoices().get(i).getAnimationName()))
                    lottieAnimationView.setAnimation("aniclickshow.json");
                else {
                    String s = null;

                    try {
                        animationPath = zipPath + "/" + dataInfo.getVoices().get(i).getAnimationName();
                        StringBuilder buffer = new StringBuilder();
                        try (BufferedReader br = new BufferedReader(new FileReader(new File(animationPath)))) {
                            while ((s = br.readLine()) != null) {
                                buffer.append(s);
                            }
                        }

                        // Parsing first means a file that is not valid JSON throws here and the
                        // marker keeps no animation instead of being handed bad data.
                        org.json.JSONObject object = new org.json.JSONObject(buffer.toString());

                        lottieAnimationView.setAnimationFromJson(buffer.toString());
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                lottieAnimationView.setScale(10.0f);
                lottieAnimationView.playAnimation();
                lottieAnimationView.loop(true);
            }
        } else {
            closeLightStar();
            delayAni();
        }
        islight = !islight;
    }

    /**
     * Stops and hides every marker and empties the list; before the first hint the list is null
     * and only the button image changes.
     */
    private void closeLightStar() {
        ivClickLight.setBackgroundResource(R.mipmap.read_deil_bg_r_off);
        if (lottieAnimationViews == null)
            return;
        for (int i = 0; i < lottieAnimationViews.size(); i++) {
            lottieAnimationView = lottieAnimationViews.get(i);
            lottieAnimationView.setAnimation("aniclickshow.json");
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setVisibility(View.GONE);
        }
        lottieAnimationViews.clear();
    }

    /**
     * Flips the toolbar between shown and hidden and swaps the button background to match.
     */
    private void showOrHide() {
        if (isHide) {//展开
            install.setBackgroundResource(R.mipmap.read_deil_bg_l_on);
            topInstall.setVisibility(View.VISIBLE);
        } else {//收起
            install.setBackgroundResource(R.mipmap.read_deil_bg_l_off);
            topInstall.setVisibility(View.INVISIBLE);
        }
        isHide = !isHide;
    }

    /**
     * 关闭画笔、橡皮擦、缩放、放大镜、聚光灯、遮盖及点读提示动画
     */
    private void closeWhiteEraser() {
        // Only hides views and clears flags, nothing is removed, so each tool can be shown again;
        // clearing every flag also lets the idle hint fire again.
        ivUnitWhite.setImageResource(R.mipmap.unit_write_off);
        ivUnitEraser.setImageResource(R.mipmap.unit_clean_off);
        isCanWrite = false;
        isCanClear = false;
        if (handwrite != null)
            handwrite.setEnabled(false);

        ivScale.setImageResource(R.mipmap.scale_off);
        photoView.setVisibility(View.GONE);
        isScale = false;

        ivMagnifier.setImageResource(R.mipmap.magnifier_off);
        isMag = false;

        if (spotLightView != null) {
            spotLightView.setVisibility(View.GONE);
            ivSpotLight.setImageResource(R.mipmap.spotlight);
        }
        isSpotLight = false;

        if (dragScaleView != null) {
            dragScaleView.setVisibility(View.GONE);
            ivMaskView.setImageResource(R.mipmap.maskview);
        }
        isMaskView = false;

        if (islight) {
            closeLightStar();
            islight = false;
        }
    }

    /**
     * Toggles the pen. Turning it on calls closeWhiteEraser, which sets isCanWrite false, so the
     * flip at the end makes it true; turning it off only disables the canvas.
     */
    private void paintDoo() {
        ivUnitDelete.setClickable(true);

        if (isCanWrite) {
            ivUnitWhite.setImageResource(R.mipmap.unit_write_off);
            rlClickpage.setVisibility(View.VISIBLE);
            handwrite.setEnabled(false);
        } else {
            closeWhiteEraser();
            handwrite.setEnabled(true);

            ivUnitWhite.setImageResource(R.mipmap.unit_write_on);
            ivUnitEraser.setImageResource(R.mipmap.unit_clean_off);
            isCanClear = false;
            handwrite.setVisibility(View.VISIBLE);
            handwrite.setMode(MyDrawing.Mode.DRAW);
            ivScale.setImageResource(R.mipmap.scale_off);
            photoView.setVisibility(View.GONE);
            isScale = false;

        }
        isCanWrite = !isCanWrite;

    }

    /**
     * Toggles the eraser like paintDoo: closeWhiteEraser clears isCanClear before the final flip
     * turns it on. Turning it off keeps the canvas enabled only while the pen is still on.
     */
    private void clearDoo() {
        ivUnitDelete.setClickable(true);
        if (isCanClear) {
            ivUnitEraser.setImageResource(R.mipmap.unit_clean_off);
            if (!isCanWrite) {
                rlClickpage.setVisibility(View.VISIBLE);
                rlClickpage.bringToFront();
                handwrite.setEnabled(false);
            } else {
                handwrite.setEnabled(true);
            }
        } else {
            closeWhiteEraser();
            handwrite.setClickable(true);


            ivUnitEraser.setImageResource(R.mipmap.unit_clean_on);
            ivUnitWhite.setImageResource(R.mipmap.unit_write_off);

            handwrite.setVisibility(View.VISIBLE);
            handwrite.setClickable(true);
            handwrite.setEnabled(true);
            isCanWrite = false;
            handwrite.setMode(MyDrawing.Mode.ERASER);

            ivScale.setImageResource(R.mipmap.scale_off);
            photoView.setVisibility(View.GONE);
            isScale = false;

        }
        isCanClear = !isCanClear;
    }

    private void nextPage() {
        // All children of rlClickpage, including the old overlay and markers, are removed before
        // the new page is loaded; an out-of-range page undoes the increment.
        rlClickpage.removeAllViews();
        pageNum++;
        if (pageNum > 0 && pageNum <= dataInfoS.size()) {
            closeWhiteEraser();
            dataInfo = new DataInfo();
            dataInfo = dataInfoS.get(pageNum - 1);
            photoPath = zipPath + "/" + dataInfo.getBgName();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
            if (bm != null) {
                photoView.setImageBitmap(bm);
                imgW = bm.getWidth();
                imgH = bm.getHeight();
                ivImageRead.setImageBitmap(bm);
                // Regions are rebuilt with ivW/ivH from the first layout pass, so the image view
                // size is taken as unchanged across pages.
                initRectView();
            } else {
                ToastLepUtils.showShort(this, "本地图片获取错误..");
            }
        } else {
            pageNum--;
        }
        if (vvV.isPlaying())
            vvV.pause();
    }

    private void previewPage() {
        // Mirror of nextPage for the previous page; when the bitmap decodes, the page layer is
        // cleared again before the regions are rebuilt.
        rlClickpage.removeAllViews();
        pageNum--;
        if (pageNum > 0 && pageNum <= dataInfoS.size()) {
            closeWhiteEraser();
            dataInfo = new DataInfo();
            dataInfo = dataInfoS.get(pageNum - 1);
            photoPath = zipPath + "/" + dataInfo.getBgName();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap bm = BitmapFactory.decodeFile(photoPath, options);
            if (bm != null) {
                photoView.setImageBitmap(bm);
                imgW = bm.getWidth();
                imgH = bm.getHeight();
                ivImageRead.setImageBitmap(bm);
                rlClickpage.removeAllViews();
                initRectView();
            } else {
                ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_error_get_local_img));
            }
        } else {
            pageNum++;
        }
        if (vvV.isPlaying())
            vvV.pause();

    }

    /**
     * 截图，保存
     */
    private void GetandSaveCurrentImage() {
        //获取屏幕
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // The decor view's drawing cache replaces the empty bitmap made here. The file goes under
        // the public pictures directory plus "/Screenshots/", named with the current time
        // in ms followed by the page background name.
        Bitmap bitmap = Bitmap.createBitmap(defaultDisplay.getWidth(), defaultDisplay.getHeight(), Bitmap.Config.ARGB_8888);
        // The decor view's drawing cache holds the window's current rendering, so the saved image
        // includes the toolbars and any drawing on the page.
        View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        bitmap = dView.getDrawingCache();
        File newpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String ScreenShotPath = newpath.getAbsolutePath() + "/Screenshots/";
        FileOutputStream outputStream = null;
        try {
            String name = dataInfo.getBgName();
            String filePath = ScreenShotPath + "/" + new Date().getTime() + name;
            File dir = new File(ScreenShotPath);
            File file = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            LogUtil.e("ScreenShot", "截屏文件已保存至/Pictures/Screenshots/目录下");
            Toast.makeText(this, getString(com.cyvalia.common.R.string.msg_screen_capture_prefix) + "\u201C"
                    + "/Pictures/Screenshots/" + "\u201D" + getString(com.cyvalia.common.R.string.msg_screen_capture_suffix), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_error_save_failure));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The player is released before the back navigation closes the screen.
        vvV.release();
        super.onBackPressed();
    }

    /**
     * Only releases the player; the play button, ring and lyrics keep their state, unlike
     * mediaReset.
     */
    private void mediaStop() {
        vvV.release();
    }

    /**
     * Releases the player and resets the play icon, ring and lyric view, so callers can start a
     * new mode from a clean state.
     */
    private void mediaReset() {
        if (vvV != null) {
            vvV.release();
        }

        ivPlayContent.setImageResource(R.mipmap.play_useless);
        exoProgress.setVisibility(View.GONE);
        mHandler.removeMessages(PROGRESS_CIRCLE);

        reSetLyrc();
    }

    /**
     * 上报学习记录
     */
    private void UploadLearnRead(int i) {
        // Sends learning record type 4 on each region or video tap and type 1 from onDestroy;
        // learnEnd is still null until onDestroy sets it, so tap uploads carry no end time.
        if (detailData == null)
            return;
        uploadLearn.UplaodInfo(detailData.getBook().getBookId(),
                detailData.getModuleCode(), learnEnd, learnStar, i,
                detailData.getTemplateCode(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pending handler messages are removed so no loop touches views after destruction; the exit
     * time is set before the final upload uses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        learnEnd = String.valueOf(System.currentTimeMillis());
        UploadLearnRead(1);
    }

    /**
     * Has nothing to do; all setup happens in initView.
     */
    @Override
    public void initData() {

    }
}
