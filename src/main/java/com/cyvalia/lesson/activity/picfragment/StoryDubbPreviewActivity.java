/*
 * A preview screen for a finished story dubbing recording: it loops the local video, shows the
 * precise, fluent and complete scores, and lets the user save, publish or share it. initView reads
 * the ShareInfoData extra and binds views, and initData fills the scores and starts playback;
 * everything after that depends on that extra. Publishing goes through ShowVideoService, which
 * caches the server's ShareInfoBack and calls ShowImformationUtils; that method either opens a web
 * share page and finishes (activity type 3) or shows the share sheet whose buttons read the cached
 * result. Pressing back deletes the recorded file.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videoplayer.player.VideoView;
import com.huantansheng.easyphotos.utils.media.MediaScannerConnectionUtils;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.event.RefreshOptionEvent;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.share.OnLineShareUtils;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.CacheBean;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.control.VodControlView;
import com.cyvalia.common.view.mprogress.XCRoundProgressBar;
import com.cyvalia.common.view.videoview.PrepareViews;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;
import com.cyvalia.lesson.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * The layout has two result panels: a right-side panel for ordinary dubbing and a scrolling result
 * panel with a total score for activity type 3; initView shows one of them.
 */
public class StoryDubbPreviewActivity extends BaseLoadingActivity {

    ScrollView svDubShowResult;
    TextView tvDubShowResultBg;
    ImageView ivSDPreviewBack;
    TextView tvSDPreviewTitle;
    VideoView vvSDPreview;
    TextView tvSDPreviewRusltIndt;
    XCRoundProgressBar xcppreciseProgress;
    XCRoundProgressBar xcpfluentProgress;
    XCRoundProgressBar xcpcompProgress;
    TextView tvSDPreviewRusltSave;
    TextView tvSDPreviewRusltRealse;
    RelativeLayout rlPreviewRight;
    RelativeLayout rlPreviewRightBg;

    /**
     * Payload from the launching screen; the video path, scores, codes and activity type all come
     * from here.
     */
    private ShareInfoData pData;
    private UploadLearn uploadLearn;
    /**
     * Share type passed to OnLineShareUtils and ShareActivity: initData sets 11 for activity type
     * 3 and 1 otherwise.
     */
    private int type = 1;
    private OnLineShareUtils utils;
    private Context context;

    @Override
    public int onBindLayout() {
        return R.layout.activity_story_dubb_preview;
    }

    @Override
    public void initView() {
        context = this;
        // Without this extra the method returns before any view is found, so the views stay null;
        // the null checks in onResume and onPause cover that case.
        pData = (ShareInfoData) getIntent().getSerializableExtra("StoryDubbPreviewData");
        if (pData == null){
            return;
        }
        tvDubShowTotalScore = findViewById(R.id.tvDubShowTotalScore);
        llDubShowTotalScoreBg = findViewById(R.id.llDubShowTotalScoreBg);
        tvDubShowResultBg = findViewById(R.id.tvDubShowResultBg);
        svDubShowResult = findViewById(R.id.svDubShowResult);
        ivSDPreviewBack = findViewById(R.id.ivSDPreviewBack);
        vvSDPreview = findViewById(R.id.vvSDPreview);
        tvSDPreviewRusltIndt = findViewById(R.id.tvSDPreviewRusltIndt);
        xcppreciseProgress = findViewById(R.id.xcppreciseProgress);
        xcpfluentProgress = findViewById(R.id.xcpfluentProgress);
        xcpcompProgress = findViewById(R.id.xcpcompProgress);
        tvSDPreviewRusltSave = findViewById(R.id.tvSDPreviewRusltSave);
        tvSDPreviewRusltRealse = findViewById(R.id.tvSDPreviewRusltRealse);

        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        rlPreviewRight = findViewById(R.id.rlPreviewRight);
        xcpDSPreciseProgress = findViewById(R.id.xcpDSPreciseProgress);
        xcpDSFluentProgress = findViewById(R.id.xcpDSFluentProgress);
        xcpDSCompProgress = findViewById(R.id.xcpDSCompProgress);
        tvDubShowAgainBtn = findViewById(R.id.tvDubShowAgainBtn);
        tvDubShowCompleteBtn = findViewById(R.id.tvDubShowCompleteBtn);

        tvSDPreviewTitle = findViewById(R.id.tvSDPreviewTitle);
        rlPreviewRightBg = findViewById(R.id.rlPreviewRightBg);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
        setListener();
        vvSDPreview.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT);
        ShandardVideoContralls controller = new ShandardVideoContralls(this);
        controller.setEnableOrientation(false);      //屏幕转向监听，true：根据视频宽高自动监听转向，false:禁止监听
        controller.addControlComponent(new PrepareViews(this));  //准备播放界面
        controller.addControlComponent(new CompleteView(this));  //自动完成播放界面
        controller.addControlComponent(new ErrorView(this));         //错误界面
        VodControlView vodControlView = new VodControlView(this);
        vodControlView.setLrcBtnShowAndHide(false);
        controller.addControlComponent(vodControlView);         //点播控制
        controller.addControlComponent(new GestureView(this)); //滑动控制视图
        controller.setCanChangePosition(true);  //是否可拖动进度条
        // The listener is added before playback starts so that it sees the first completion and
        // can restart the video.
        vvSDPreview.addOnStateChangeListener(mOnStateChangeListener);
        vvSDPreview.setVideoController(controller); //设置控制器
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",false);
        title = getString(com.cyvalia.common.R.string.peiyinxiu);
        // Activity type 3 swaps the right panel for the scrolling result panel with a total score,
        // and uses a different share title string.
        if (pData.getLepActivityInfoType() == 3){
            rlPreviewRight.setVisibility(View.GONE);
            svDubShowResult.setVisibility(View.VISIBLE);
            tvDubShowResultBg.setVisibility(View.VISIBLE);
            llDubShowTotalScoreBg.setVisibility(View.VISIBLE);
            title = getString(com.cyvalia.common.R.string.bangwodianzan);
        }
    }

    /**
     * When playback completes, the player is released, pointed at the same file again and
     * restarted, so the preview loops until the screen closes.
     */
    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                // 播放完成后重新播放
                case VideoView.STATE_PLAYBACK_COMPLETED:
                    vvSDPreview.release();
                    vvSDPreview.setUrl("file://"+pData.getVideoPath());
                    vvSDPreview.start();
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }
    };
    /**
     * Chosen in initView from one of two string resources depending on the activity type.
     */
    private String title;

    @Override
    public void initData() {
        utils = new OnLineShareUtils(context);
        // Type 3 fills the second set of progress bars and the total score; other types fill the
        // first set and also report the read.
        if (pData.getLepActivityInfoType() == 3) {
            type = 11;
            xcpDSPreciseProgress.setProgress(pData.getPrecise());
            xcpDSFluentProgress.setProgress(pData.getFluent());
            xcpDSCompProgress.setProgress(pData.getComp());
            tvDubShowTotalScore.setText("" + pData.getTotalScore());
        } else {
            type = 1;
            xcppreciseProgress.setProgress(pData.getPrecise());
            xcpfluentProgress.setProgress(pData.getFluent());
            xcpcompProgress.setProgress(pData.getComp());
            ReportReadInformation(pData.getModuleCode());
        }
        tvSDPreviewTitle.setText(pData.getTitle());
        vvSDPreview.setUrl("file://"+pData.getVideoPath());
        vvSDPreview.start();
    }

    /**
     * Wires every button; the share sheet buttons assume shareInfoBack is already set, which holds
     * because the sheet is only shown by ShowImformationUtils after a result has been stored.
     */
    private void setListener() {
        ivSDPreviewBack.setOnClickListener(view -> onBackPressed());
        tvSDPreviewRusltSave.setOnClickListener(view -> {
            try {
                File file = new File(pData.getVideoPath());
                // File.length() returns 0 both for an empty file and for a missing one, so either
                // case silently does nothing.
                if (file.length() == 0) return;
                // 保存到系统公共 Movies 目录
                String saveFolder = "/student_onlinelesson/storydubb_save/";
                // For a recording named dub.mp4 this gives the public Movies directory plus
                // /student_onlinelesson/storydubb_save/dub.mp4; the toast shows that path on
                // success.
                String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + saveFolder;
                String saveFilePath = destPath + file.getName();
                // 执行保存操作（兼容 Android 10+ 和旧版本）
                boolean isSuccess = false;
                try {
                    // From Android Q onward the file goes through MediaStore with a relative path
                    // under Movies; older versions copy it into the folder directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android 10 (Q) 及以上版本：使用 MediaStore API
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + saveFolder);
                        // The row is inserted as pending so the gallery does not list a
                        // half-written video while bytes are still being copied.
                        values.put(MediaStore.Video.Media.IS_PENDING, 1);

                        ContentResolver resolver = getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                        if (uri != null) {
                            try {
                            try (InputStream in = new FileInputStream(file);
                                 OutputStream out = resolver.openOutputStream(uri)) {
                                if (out != null) {
                                    // The copy runs in 8192-byte chunks, and isSuccess only
                                    // becomes true after every chunk has been written and flushed;
                                    // a null output stream leaves it false.
                                    byte[] buf = new byte[8192];
                                    int len;
                                    while ((len = in.read(buf)) != -1) {
                                        out.write(buf, 0, len);
                                    }
                                    out.flush();
                                    isSuccess = true;
                                }

                                try {
                                    in.close();
                                } catch (Exception closeError) {
                                }

                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (Exception closeError) {
                                }
                            }
                            } finally {
                                // A row whose copy failed or threw is deleted, so a failed save
                                // leaves no empty entry in the media store.
                                if (!isSuccess) {
                                    resolver.delete(uri, null, null);
                                }
                            }
                            // 退出 Pending 状态，让相册扫到这个文件
                            if (isSuccess) {
                                // Setting IS_PENDING back to 0 publishes the finished row so the
                                // gallery can find it.
                                values.clear();
                                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                                resolver.update(uri, values, null, null);
                            }
                        }
                    } else {
                        // Android 10 以下版本：使用 StringTUtils.copyFile
                        isSuccess = StringTUtils.copyFile(pData.getVideoPath(), destPath);
                        // On older versions the copied file is scanned explicitly, because a plain
                        // file copy does not add it to the media index.
                        if (isSuccess) {
                            MediaScannerConnectionUtils.refresh(this, saveFilePath);
                        }
                    }
                } catch (Exception e) {
                    // 即使捕获异常，也更新 isSuccess
                    isSuccess = false;
                }
                // Any exception in either branch ends up in the failure toast rather than crashing
                // the click.
                if (isSuccess) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_save_success) + "\n" + saveFilePath);
                } else {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_save_failure));
                }
            } catch (Throwable error) {
                throw error;
            }
        });
        // Publishing needs a logged-in user; checkAndToLogin gates the whole handler.
        tvSDPreviewRusltRealse.setOnClickListener(view -> {
            if (ExtKt.checkAndToLogin(this)) {
                // The button stays disabled until the request fails or the share sheet is shown,
                // so repeated taps cannot start parallel requests.
                tvSDPreviewRusltRealse.setEnabled(false);
                // A share result fetched earlier is reused instead of asking the server again.
                if (shareInfoBack != null){
                    ShowImformationUtils();
                } else {
                    ShowVideoService(1);
                }
                // The learning upload runs on every publish tap, whether or not the share result
                // was already cached.
                if (uploadLearn == null)uploadLearn = new UploadLearn(null, context);
                uploadLearn.UplaodInfo(pData.getBookId(), pData.getModuleCode(), "", "", 4, pData.getTemplateCode(), 0);
            }
        });
        // Reopens the dubbing screen with the template passed in as the moduleCode extra; finish()
        // does not go through onBackPressed, so the recording is not deleted on this path.
        tvDubShowAgainBtn.setOnClickListener(view -> {
            QueryTemplateOut output = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
            if (output != null){
                ARouter.getInstance().build("/lesson/StoryDubbingActivity").withSerializable("moduleCode", output).navigation();
                finish();
            }
        });
        // The complete button requests a share result of type 8 instead of the publish button's
        // type 1, and requires the isWXAppInstalled check to pass.
        tvDubShowCompleteBtn.setOnClickListener(view -> {
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            // The publish button is disabled here too, so the two buttons cannot start overlapping
            // requests.
            tvSDPreviewRusltRealse.setEnabled(false);
            if (shareInfoBack != null){
                ShowImformationUtils();
            } else {
                ShowVideoService(8);
            }
        });

        // Hides the sheet, builds a ShareBean from the cached share result and the scores, and
        // opens the common share screen with the current share type.
        llCommonShowshareFriend.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo shareInfo = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "",type);
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(),
            shareInfoBack.getMediaPath(), shareInfo.getShareCode(), String.valueOf(pData.getTotalScore()), pData.getPrecise(),
            pData.getFluent(), pData.getComp(), "", "");
            ARouter.getInstance().build("/common/ShareActivity").withInt("type", type).withSerializable("bean", bean).navigation();
        });

        llCommonShowshareAll.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo shareInfo = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "",type);
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(),
                shareInfoBack.getMediaPath(), shareInfo.getShareCode(), String.valueOf(pData.getTotalScore()), pData.getPrecise(),
                pData.getFluent(), pData.getComp(), "", "");
            // Same bean as the friend share, with isFriend set to false.
            ARouter.getInstance().build("/common/ShareActivity").withInt("type", type).withSerializable("bean", bean).withBoolean("isFriend", false).navigation();
        });

        // This option shares through OnLineShareUtils directly instead of opening the share
        // screen.
        llCommonShowshareFb.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            utils.ShareInfomation(shareInfoBack, CacheBean.shareName(pUserInfo), getString(com.cyvalia.common.R.string.peiyinxiu), type);
        });

        // Closes the share sheet without sharing.
        tvGameCommonShowWC.setOnClickListener(view -> rlCommonShowWechartBg.setVisibility(View.GONE));
    }

    /**
     * The type argument shadows the share-type field; it only chooses the kind of server request
     * (1 for publish, 8 for complete).
     */
    private void ShowVideoService(int type) {
        showLoading();
        utils.ShowVideoService(pData, type, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack result) {
                dismissLoading();
                // Storing the result lets later taps skip the request and lets the share sheet
                // buttons read the book name, media path and codes.
                shareInfoBack = result;
                ShowImformationUtils();
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                // Re-enabling the button on error is what allows the user to retry.
                tvSDPreviewRusltRealse.setEnabled(true);
            }
        });
    }

    /**
     * Type 3 posts a refresh event for other screens, opens the web share page and closes this
     * one; other types show the share sheet without the save option.
     */
    private void ShowImformationUtils() {
        if (pData.getLepActivityInfoType() == 3){
            EventBus.getDefault().post(new RefreshOptionEvent());
            // With a share code ab12 the URL becomes the base page, then ?shareCode=ab12, then &
            // followed by the common parameters from HtmlComParam.
            String url = lelConsts.DUBBSHOWSHARE2 + "?shareCode=" + shareInfoBack.getCode();
            url = url + "&" + lelConsts.HtmlComParam(context);
            ARouter.getInstance().build(ARouterCommonKt.startWebActivity(this)).withString("url",url).navigation();
            finish();
        } else {
            llCommonShowSaveAll.setVisibility(View.GONE);
            rlCommonShowWechartBg.setVisibility(View.VISIBLE);
            tvSDPreviewRusltRealse.setEnabled(true);
        }
    }

    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;
    RelativeLayout rlCommonShowWechartBg;
    TextView tvGameCommonShowWC;
    private IWXAPI api;
    /**
     * Null until the first successful request, then kept for the life of the screen.
     */
    private ShareInfoBack shareInfoBack;
    XCRoundProgressBar xcpDSPreciseProgress;
    XCRoundProgressBar xcpDSFluentProgress;
    XCRoundProgressBar xcpDSCompProgress;
    TextView tvDubShowTotalScore;
    LinearLayout llDubShowTotalScoreBg;
    TextView tvDubShowAgainBtn;
    TextView tvDubShowCompleteBtn;
    /**
     * Runs only for activity types other than 3; when the upload completes, the REPORT_READ_UPDAPA
     * preference is set to true. A JSONException while building the request is printed and the
     * report is skipped.
     */
    private void ReportReadInformation(String pModeCode) {
        try {
            new ReportReadInfo().ReportReadInfoUpLoad(StringTUtils.OuterParametersToken(context), pModeCode, () -> SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA",true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the early return in initView, where the player view is never
        // found.
        if (vvSDPreview != null) {
            vvSDPreview.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvSDPreview != null) {
            vvSDPreview.pause();
        }
    }

    /**
     * Back deletes the recording before the activity closes, so the user has to save it first to
     * keep it.
     */
    @Override
    public void onBackPressed() {
        onDestroyUI();
        super.onBackPressed();
    }

    /**
     * Deletes the recorded file only if it exists and is a regular file, then releases the player
     * so it no longer holds the deleted file.
     */
    private void onDestroyUI() {
        File file = new File(pData.getVideoPath());
        if (file.exists()&&file.isFile()){
            file.delete();
        }
        vvSDPreview.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vvSDPreview != null) {
            vvSDPreview.release();
        }
    }

    @Override
    public float getSizeInDp() {
        return 812f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
