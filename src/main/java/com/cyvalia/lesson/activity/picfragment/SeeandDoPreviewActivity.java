/*
 * Plays a locally recorded video in a loop with save and share actions, and adds an overlay
 * control bar that hides itself after a delay. Setup, playback, saving, the cached share-info
 * request and the share panel follow the same flow as the second preview screen, except that the
 * cached book name is set to a fixed label. A Handler on the main thread hides the controls when
 * its delayed message arrives, while a tap area shows them again and re-arms the delay. The delay
 * is armed only by that tap and each time the video loops, and onDestroy clears any pending
 * message.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

public class SeeandDoPreviewActivity extends BaseUploadActivity {
    ExoVideoView vvSeeDPreview;
    ImageView ivSeeDPreBack;
    ImageView ivSeeDPreShare;
    ImageView ivSeeDPreSave;


    TextView tvGameCommonShowWC;
    RelativeLayout rlCommonShowWechartBg;
    /**
     * Tap area that is visible while the controls are hidden; tapping it shows the controls.
     */
    RelativeLayout rlSeeDPreShowHide;
    /**
     * Control bar holding the back, share and save icons' container; it is hidden and shown
     * opposite to the tap area.
     */
    LinearLayout llSeeDPreContrall;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;


    /**
     * Intent payload read in initData; the handlers use its video path, codes and title.
     */
    private ShareInfoData pData;
    private Context context;

    /**
     * Null until a share-info request succeeds; later share taps then open the panel without a new
     * request.
     */
    private ShareInfoBack shareInfoBack;
    private OnLineShareUtils utils;

    private IWXAPI api;

    @Override
    public int onBindLayout() {
        return R.layout.activity_seeand_do_preview;
    }

    @Override
    public void initView() {
        context = this;
        vvSeeDPreview = findViewById(R.id.vvSeeDPreview);
        ivSeeDPreBack = findViewById(R.id.ivSeeDPreBack);
        ivSeeDPreShare = findViewById(R.id.ivSeeDPreShare);
        ivSeeDPreSave = findViewById(R.id.ivSeeDPreSave);


        tvGameCommonShowWC = findViewById(R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(R.id.rlCommonShowWechartBg);
        rlSeeDPreShowHide = findViewById(R.id.rlSeeDPreShowHide);
        llSeeDPreContrall = findViewById(R.id.llSeeDPreContrall);
        llCommonShowshareFriend = findViewById(R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(R.id.llCommonShowSaveAll);

        ShandardVideoContralls s = new ShandardVideoContralls(this);
        s.setEnableOrientation(false);

        s.addControlComponent(new CompleteView(this));
        s.addControlComponent(new ErrorView(this));
        s.addControlComponent(new PrepareViews(context));
        s.addControlComponent(new GestureView(this));
        s.setCanChangePosition(true);

        vvSeeDPreview.setVideoController(s);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        setListener();
    }

    @Override
    public void initData() {
        pData = (ShareInfoData) getIntent().getSerializableExtra("SeeandDoPreviewData");
        if (pData == null) {
            return;
        }
        utils = new OnLineShareUtils(context);
        vvSeeDPreview.setUrl("file://" + pData.getVideoPath());
        vvSeeDPreview.start();
        ReportReadInformation(pData.getModuleCode());
    }

    private UploadLearn uploadLearn;

    private void setListener() {
        ivSeeDPreBack.setOnClickListener(view -> {
            onDestroyS();
            finish();
        });
        ivSeeDPreShare.setOnClickListener(view -> {
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            // Disabled while a request may be in flight; re-enabled when the panel opens or the
            // request fails.
            ivSeeDPreShare.setEnabled(false);
            if (shareInfoBack != null) {
                ShowImformationUtils();
            } else {
                ShowVideoService();
            }
            if (uploadLearn == null) {
                uploadLearn = new UploadLearn(null, context);
            }
            uploadLearn.UplaodInfo(pData.getBookId(), pData.getModuleCode(), "", "", 4, pData.getTemplateCode(), 0);
        });
        ivSeeDPreSave.setOnClickListener(view -> {
            File file = new File(pData.getVideoPath());
            // A missing file also reports length 0, so a missing or empty recording returns
            // silently.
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

        vvSeeDPreview.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 5) {//播放完成
                    // Release and reset to the same file restarts playback from the start, giving
                    // a continuous loop.
                    vvSeeDPreview.release();
                    vvSeeDPreview.setUrl("file://" + pData.getVideoPath());
                    vvSeeDPreview.start();
                    // Each loop arms a five-second hide; with no removal first, a tap-armed
                    // message can still be pending alongside it, and whichever arrives first hides
                    // the controls.
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        });

        tvGameCommonShowWC.setOnClickListener(view -> rlCommonShowWechartBg.setVisibility(View.GONE));
        llCommonShowshareAll.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
            shareInfo info = utils.getInfoUrl(shareInfoBack, pUserInfo.getNickName(), "", 3);
            // Reads shareInfoBack directly because the panel is made visible in this class only
            // after it has been set.
            ShareBean bean = new ShareBean(shareInfoBack.getBookName(), shareInfoBack.getMediaPath(), shareInfoBack.getMediaPath(), info.getShareCode(), "", 0, 0, 0, "", "");
            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 3)
                    .withSerializable("bean", bean)
                    .withBoolean("isFriend", false)
                    .navigation();
        });
        // Same as the option above but leaves isFriend unset, so ShareActivity uses its default.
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
        // Shares through the helper with a name from CacheBean and the payload title, without
        // opening ShareActivity.
        llCommonShowshareFb.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo userInfo = ConfigApplication.instance.getPUserInfo();
            String name = CacheBean.shareName(userInfo);
            utils.ShareInfomation(shareInfoBack, name, pData.getTitle(), 3);
        });
        rlSeeDPreShowHide.setOnClickListener(view -> {
            // Removing any pending hide first means a tap restarts the countdown, e.g. a tap at 3
            // s into a countdown pushes the hide to 5 s after that tap.
            if (mHandler.hasMessages(0)) {
                mHandler.removeMessages(0);
            }
            isHideContrall(false);
            mHandler.sendEmptyMessageDelayed(0, 5000);
        });
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it binds to the
     * looper of the creating thread; every message, whatever its code, hides the controls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isHideContrall(true);
        }
    };

    /**
     * Same request flow as the second preview screen: loading shown, result cached and panel
     * opened on success, share icon re-enabled on failure for a retry.
     */
    private void ShowVideoService() {
        showLoading();
        utils.ShowVideoService(pData, 3, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack model) {
                dismissLoading();
                // A fixed label replaces the returned book name, so share beans carry it as their
                // title.
                model.setBookName("ExampleApp");
                shareInfoBack = model;
                ShowImformationUtils();
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                ivSeeDPreShare.setEnabled(true);
            }
        });
    }

    /**
     * Marks REPORT_READ_UPDAPA true in student preferences when the report callback runs; a
     * JSONException is printed and the screen carries on.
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
        llCommonShowSaveAll.setVisibility(View.GONE);
        rlCommonShowWechartBg.setVisibility(View.VISIBLE);
        ivSeeDPreShare.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        onDestroyS();
        super.onBackPressed();
    }

    private void onDestroyS() {
        // A null payload skips the file step but still releases the player.
        File file = pData == null ? null : new File(pData.getVideoPath());
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        }
        vvSeeDPreview.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vvSeeDPreview != null) {
            vvSeeDPreview.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvSeeDPreview != null) {
            vvSeeDPreview.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending hide messages so none reaches the views after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 是否隐藏布局
     *
     * @param isHideContrall 是否隐藏布局
     */
    private void isHideContrall(boolean isHideContrall) {
        // The control bar and the tap area are always set to opposite visibility, so exactly one
        // of them is shown after each call.
        llSeeDPreContrall.setVisibility(isHideContrall ? View.GONE : View.VISIBLE);
        rlSeeDPreShowHide.setVisibility(isHideContrall ? View.VISIBLE : View.GONE);
    }

}
