/*
 * Plays a locally recorded video in a loop and lets the user save a copy to the public Movies
 * folder or share it. initView builds the player controller and attaches every listener, and
 * initData reads the ShareInfoData extra, starts playback from its file path and sends a read
 * report. Sharing first fetches a ShareInfoBack through OnLineShareUtils and caches it, so later
 * taps reopen the share panel without a new request. The panel's three options all build on that
 * cached result. Leaving by the back icon or the back key deletes the source video file if present
 * and releases the player.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.tool.share.OnLineShareUtils;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.CacheBean;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.videoview.ExoVideoView;
import com.cyvalia.common.view.videoview.PrepareViews;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;
import com.cyvalia.lesson.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;

/**
 * 描述：作品预览
 */

public class SeeandDo2PreviewActivity extends BaseUploadActivity {
    /**
     * Preview player; its controller and completion listener are set up in initView and
     * setListener.
     */
    ExoVideoView vvSDPreview;
    ImageView ivSDPreviewBack;
    TextView tvShare;
    TextView tvSave;


    TextView tvGameCommonShowWC;
    RelativeLayout rlCommonShowWechartBg;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;


    private Context context;
    /**
     * Intent payload supplying the video path, book, module and template codes and the title that
     * the handlers below read.
     */
    private ShareInfoData pData;

    /**
     * Null until the first successful share-info request; once set, later share taps open the
     * panel directly instead of requesting again.
     */
    private ShareInfoBack shareInfoBack;
    /**
     * Created in initData only when the intent extra is present.
     */
    private OnLineShareUtils utils;
    private IWXAPI api;

    @Override
    public int onBindLayout() {
        return R.layout.activity_seeand_do2_preview;
    }

    @Override
    public void initView() {
        context = this;
        vvSDPreview = findViewById(R.id.vvSDPreview);
        ivSDPreviewBack = findViewById(R.id.ivSDPreviewBack);
        tvShare = findViewById(R.id.tvShare);
        tvSave = findViewById(R.id.tvSave);

        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);
        // Controller with orientation switching off and seeking on, carrying completion, error,
        // prepare and gesture overlays in the order they are added.
        ShandardVideoContralls s = new ShandardVideoContralls(this);
        s.setEnableOrientation(false);

        s.addControlComponent(new CompleteView(this));
        s.addControlComponent(new ErrorView(this));
        s.addControlComponent(new PrepareViews(context));
        s.addControlComponent(new GestureView(this));
        s.setCanChangePosition(true);

        vvSDPreview.setVideoController(s);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        // Runs after every view above is resolved, because setListener dereferences them.
        setListener();
    }

    @Override
    public void initData() {
        // A missing extra returns early, so playback, the share helper and the read report are all
        // skipped.
        pData = (ShareInfoData) getIntent().getSerializableExtra("SeeandDoPreviewData");
        if (pData == null) {
            return;
        }
        utils = new OnLineShareUtils(context);
        // The payload holds a plain filesystem path, so the file scheme is prepended to form a URL
        // the player accepts.
        vvSDPreview.setUrl("file://" + pData.getVideoPath());
        vvSDPreview.start();
        ReportReadInformation(pData.getModuleCode());
    }

    private UploadLearn uploadLearn;

    private void setListener() {
        ivSDPreviewBack.setOnClickListener(view -> {
            onDestroyS();
            finish();
        });
        tvShare.setOnClickListener(view -> {
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            // Kept disabled until the panel opens or the request fails, so repeated taps cannot
            // start overlapping share-info requests.
            tvShare.setEnabled(false);
            if (shareInfoBack != null) {
                ShowImformationUtils();
            } else {
                ShowVideoService();
            }
            // Created on the first share tap and reused afterwards.
            if (uploadLearn == null) {
                uploadLearn = new UploadLearn(null, context);
            }
            // Records an upload on every share tap, whether or not the share-info request later
            // succeeds.
            uploadLearn.UplaodInfo(pData.getBookId(), pData.getModuleCode(), "", "", 4, pData.getTemplateCode(), 0);
        });
        tvSave.setOnClickListener(view -> {
            File file = new File(pData.getVideoPath());
            // File.length returns 0 for a missing file as well as an empty one, so both cases
            // return without saving or any message.
            if (file.length() == 0) {
                return;
            }
            //保存
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/student_onlinelesson/seedo_save" + File.separator;
            boolean b = StringTUtils.copyFile(pData.getVideoPath(), path);
            if (b) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_save_success) + "\n" + path + file.getName());
            } else {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_save_failure));
            }
        });

        vvSDPreview.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 5) {//播放完成
                    // Releasing and setting the same URL again before starting restarts the video
                    // from the beginning, so the preview loops.
                    vvSDPreview.release();
                    vvSDPreview.setUrl("file://" + pData.getVideoPath());
                    vvSDPreview.start();
                }
            }
        });

        tvGameCommonShowWC.setOnClickListener(view -> rlCommonShowWechartBg.setVisibility(View.GONE));
        // Within this class the panel becomes visible only through ShowImformationUtils, which
        // runs only after shareInfoBack is set, so these handlers can read it directly; this one
        // routes to ShareActivity with isFriend set to false.
        llCommonShowshareAll.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo info = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 3);
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(), info.getShareCode(), "", 0, 0, 0, "", "");
            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 3)
                    .withSerializable("bean", bean)
                    .withBoolean("isFriend", false)
                    .navigation();
        });
        // Same bean and route as the option above but without the isFriend extra, leaving
        // ShareActivity's default in effect.
        llCommonShowshareFriend.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo info = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 3);
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(), info.getShareCode(), "", 0, 0, 0, "", "");
            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 3)
                    .withSerializable("bean", bean)
                    .navigation();
        });
        // Shares through the helper directly, using a display name from CacheBean and the payload
        // title instead of opening ShareActivity.
        llCommonShowshareFb.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo userInfo = ConfigApplication.instance.getPUserInfo();
            String name = CacheBean.shareName(userInfo);
            utils.ShareInfomation(shareInfoBack, name, pData.getTitle(), 3);
        });
    }

    /**
     * Shows a loading indicator while requesting share info for the payload; success caches the
     * result and opens the panel, and failure only re-enables the share button so the user can
     * retry.
     */
    private void ShowVideoService() {
        showLoading();
        utils.ShowVideoService(pData, 3, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack model) {
                dismissLoading();
                // The book name is cleared before caching, so beans built from it carry an empty
                // title.
                model.setBookName("");
                shareInfoBack = model;
                ShowImformationUtils();
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                tvShare.setEnabled(true);
            }
        });
    }

    /**
     * The completion callback sets the REPORT_READ_UPDAPA flag to true in student preferences; a
     * JSONException is printed and swallowed so the preview still plays.
     */
    private void ReportReadInformation(String modeCode) {
        try {
            new ReportReadInfo().ReportReadInfoUpLoad(StringTUtils.OuterParametersToken(context), modeCode, () -> {
                SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ShowImformationUtils() {
        // Hides the save option inside the panel so only share choices are offered, then
        // re-enables the share button that the tap handler disabled.
        llCommonShowSaveAll.setVisibility(View.GONE);
        rlCommonShowWechartBg.setVisibility(View.VISIBLE);
        tvShare.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        onDestroyS();
        super.onBackPressed();
    }

    /**
     * Deletes the source video only when it exists and is a regular file, ignoring the delete
     * result, then releases the player.
     */
    private void onDestroyS() {
        if (pData != null) {
            File file = new File(pData.getVideoPath());
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        vvSDPreview.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against the player field not yet being resolved.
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
}
