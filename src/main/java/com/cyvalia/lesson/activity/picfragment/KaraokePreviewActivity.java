/*
 * Previews a recorded karaoke clip from a local file in a looping player, lets the user copy it to
 * a download folder, and shares it through an upload and a share panel. initView reads a
 * ShareInfoData from the intent, picks the mode from whether an image URL is present, and wires
 * the player and click listeners. The show button either reuses a cached upload result or starts
 * an upload. In image mode the upload runs Glide bitmap, then saveBitmapBackPath, then an FFmpeg
 * composition in getVideo, then ShowKaraokeService; otherwise the recording is uploaded directly.
 * Once shareInfoBack is stored, the panel's options build share data from it, and leaving through
 * back deletes the local files via onDestroyS.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videoplayer.player.VideoView;
import com.lxj.xpopup.XPopup;
import com.mobile.ffmpeg.util.FFmpegAsyncUtils;
import com.mobile.ffmpeg.util.FFmpegExecuteCallback;
import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.entity.online.ShareInfoBack;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.shareInfo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil;
import com.cyvalia.common.tool.share.OnLineShareUtils;
import com.cyvalia.common.util.CacheBean;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.control.VodControlView;
import com.cyvalia.common.view.videoview.ExoVideoView;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

/**
 * Describe: 课后练中视频预览（K歌）
 */
public class KaraokePreviewActivity extends BaseLoadingActivity {
    /**
     * Views are assigned in initView and are null before it runs.
     */
    ImageView ivKaraokePBack;
    ExoVideoView vvKaraokePVideo;
    TextView tvKaraokePSaveBtn;
    TextView tvKaraokePShowBtn;
    TextView ivKaraokePTitle;
    ImageView ivKaraokePVideoThumb;

    //微信分享相关
    TextView tvGameCommonShowWC;
    /**
     * Share panel overlay: made visible only by ShowImformationUtils and hidden again by each
     * share option and by tvGameCommonShowWC.
     */
    RelativeLayout rlCommonShowWechartBg;
    LinearLayout llCommonShowshareFriend;
    LinearLayout llCommonShowshareAll;
    LinearLayout llCommonShowshareFb;
    LinearLayout llCommonShowSaveAll;

    /**
     * Read from the intent extra "KaraokePreviewData"; its video path is replaced by
     * ShowKaraokeService, so later readers see the uploaded file.
     */
    private ShareInfoData data;
    /**
     * Created only after data is found non-null; used for the upload, the share link and the
     * direct share.
     */
    private OnLineShareUtils utils;
    //数据包返回的构建类
    private ShareInfoBack shareInfoBack;
    //2：无背景图，直接上传视频；4：有背景图，先与背景图合成视频
    private int typleAudio = 2;
    /**
     * Both come from the intent and are forwarded to ShareActivity; unit is also appended to the
     * share link.
     */
    private String unit;
    private String model;
    private Context context;
    private String recordPath;

    @Override
    public int onBindLayout() {
        return com.cyvalia.lesson.R.layout.activity_karaoke_preview;
    }

    @Override
    public void initView() {
        // Kept for Glide, toasts, the share utils and the report request.
        context = this;
        ivKaraokePBack = findViewById(com.cyvalia.lesson.R.id.ivKaraokePBack);
        vvKaraokePVideo = findViewById(com.cyvalia.lesson.R.id.vvKaraokePVideo);
        tvKaraokePSaveBtn = findViewById(com.cyvalia.lesson.R.id.tvKaraokePSaveBtn);
        tvKaraokePShowBtn = findViewById(com.cyvalia.lesson.R.id.tvKaraokePShowBtn);
        ivKaraokePTitle = findViewById(com.cyvalia.lesson.R.id.ivKaraokePTitle);
        ivKaraokePVideoThumb = findViewById(com.cyvalia.lesson.R.id.ivKaraokePVideoThumb);
        tvGameCommonShowWC = findViewById(com.cyvalia.lesson.R.id.tvGameCommonShowWC);
        rlCommonShowWechartBg = findViewById(com.cyvalia.lesson.R.id.rlCommonShowWechartBg);
        llCommonShowshareFriend = findViewById(com.cyvalia.lesson.R.id.llCommonShowshareFriend);
        llCommonShowshareAll = findViewById(com.cyvalia.lesson.R.id.llCommonShowshareAll);
        llCommonShowshareFb = findViewById(com.cyvalia.lesson.R.id.llCommonShowshareFb);
        llCommonShowSaveAll = findViewById(com.cyvalia.lesson.R.id.llCommonShowSaveAll);
        // Without the data extra the method returns here, so the player, utils and click listeners
        // are never set up.
        data = (ShareInfoData) getIntent().getSerializableExtra("KaraokePreviewData");
        unit = getIntent().getStringExtra("unit");
        model = getIntent().getStringExtra("model");
        if (data == null) {
            return;
        }
        utils = new OnLineShareUtils(context);
        String imgUrl = data.getImgUrl();
        // The casts require both buttons' backgrounds in the layout to be GradientDrawables, or
        // they throw ClassCastException.
        GradientDrawable saveG = (GradientDrawable) tvKaraokePSaveBtn.getBackground();
        GradientDrawable showG = (GradientDrawable) tvKaraokePShowBtn.getBackground();
        saveG.setColor(Color.parseColor("#c25eeb"));
        showG.setColor(Color.parseColor("#f58431"));
        vvKaraokePVideo.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT);
        ShandardVideoContralls controller = new ShandardVideoContralls(this);
        // A null or empty image URL selects mode 2 and shows a placeholder thumb in the player;
        // any other URL selects mode 4, shows the Glide image and hides the player view.
        if (TextUtils.isEmpty(imgUrl)) {
            typleAudio = 2;
            PrepareView prepareView = new PrepareView(this);
            ImageView thumb = prepareView.findViewById(com.dueeeke.videocontroller.R.id.thumb);
            thumb.setImageResource(com.cyvalia.lesson.R.mipmap.karaokezhanweitu);
            controller.addControlComponent(prepareView);
        } else {
            // The player is still given the URL and started below while hidden, so in this mode
            // the recording's sound plays behind the static image.
            typleAudio = 4;
            ivKaraokePVideoThumb.setVisibility(View.VISIBLE);
            vvKaraokePVideo.setVisibility(View.GONE);
            Glide.with(context).load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(com.cyvalia.lesson.R.mipmap.karaokezhanweitu)
                    .error(com.cyvalia.lesson.R.mipmap.karaokezhanweitu)
                    .into(ivKaraokePVideoThumb);
        }
        // Components are added to one controller, which is attached to the player after the state
        // listener.
        CompleteView completeView = new CompleteView(this);
        controller.addControlComponent(completeView);
        ErrorView errorView = new ErrorView(this);
        controller.addControlComponent(errorView);
        VodControlView vodControlView = new VodControlView(this);
        vodControlView.setLrcBtnShowAndHide(false);
        controller.addControlComponent(vodControlView);
        GestureView gestureView = new GestureView(this);
        controller.addControlComponent(gestureView);
        controller.setCanChangePosition(true);
        // This listener restarts playback at completion, which makes the preview loop.
        vvKaraokePVideo.addOnStateChangeListener(mOnStateChangeListener);
        vvKaraokePVideo.setVideoController(controller);
        vvKaraokePVideo.setUrl("file://" + data.getVideoPath());
        vvKaraokePVideo.start();
        // Reports the module code once per screen open; success sets a shared-preference flag.
        ReportReadInformation(data.getModuleCode());
        if (!TextUtils.isEmpty(data.getTitle()))
            ivKaraokePTitle.setText(data.getTitle());

        // Listeners read data, so they are only attached after the null check above has passed.
        setListener();
    }

    private void setListener() {
        // Files are deleted first; for book type 1 a next-unit dialog is shown and the screen
        // finishes 200 ms after either answer, since the callback ignores its argument; other
        // types finish at once.
        ivKaraokePBack.setOnClickListener(view -> {
            onDestroyS();
            if (data.getBookType() == 1) {
                new XPopup.Builder(this)
                        .asCustom(new ToNextUnitDialog(this, data.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                            @Override
                            public void DialogCallback(boolean comfirm) {
                                new Handler().postDelayed(() -> KaraokePreviewActivity.this.finish(), 200);
                            }
                        }))
                        .show();
            } else {
                finish();
            }
        });
        tvKaraokePSaveBtn.setOnClickListener(view -> {
            //保存至本地
            File file = new File(data.getVideoPath());
            // A missing file also reports length 0, so nothing is copied or shown in that case.
            if (file.length() == 0) {
                return;
            }
            String photoName = file.getName();
            // The toast shows this directory plus the source file name, e.g.
            // ".../karaoke_save/rec.mp4".
            String filePath = lelConsts.BOOKDOWNLOAD_PATH + "student_onlinelesson/karaoke_save" + File.separator;
            if (StringTUtils.copyFile(data.getVideoPath(), filePath)) {
                //成功提示
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_save_success) + "\n" + filePath + photoName);
            } else {
                //失败提示
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_save_failure));
            }
        });
        tvKaraokePShowBtn.setOnClickListener(view -> {
            // WeChat must be installed and the user logged in before any upload starts; both
            // checks return without disabling the button.
            if (!ConfigApplication.instance.isWXAppInstalled()) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat));
                return;
            }
            if (!ExtKt.checkAndToLogin(KaraokePreviewActivity.this)) {
                return;
            }
            // Disabling blocks a second upload while one is in flight; every success and failure
            // path below re-enables it.
            tvKaraokePShowBtn.setEnabled(false);
            // A stored result means the upload already succeeded, so a second tap only reopens the
            // panel.
            if (shareInfoBack != null) {
                ShowImformationUtils();
            } else {
                showLoading();
                if (typleAudio == 2) {
                    ShowKaraokeService(data.getVideoPath());
                } else {
                    getImgPath();
                }
            }
        });

        // shareInfoBack is set by the time this runs, because the panel only becomes visible after
        // an upload result is stored.
        llCommonShowshareFriend.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo info = ConfigApplication.instance.getPUserInfo();
            // The share link is the returned share code plus "&unit=" and the unit, e.g. code
            // "abc" and unit "3" give "abc&unit=3".
            shareInfo shareInfo = utils.getInfoUrl(shareInfoBack, info.getNickName(), "", 2);
            ShareBean shareBean = new ShareBean(data.getBookName(), data.getImgUrl(),
                    shareInfoBack.getMediaPath(),
                    shareInfo.getShareCode() + "&unit=" + unit,  //链接地址
                    String.valueOf(data.getTotalScore()),
                    data.getPrecise(),
                    data.getFluent(),
                    data.getComp(),
                    "", "");

            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 2)
                    .withSerializable("bean", shareBean)
                    .withString("unit", unit).withString("model", model)
                    .navigation();
        });

        // Same share data as the friend option; it differs only in the extra isFriend=false sent
        // to ShareActivity.
        llCommonShowshareAll.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            StudentInfo info = ConfigApplication.instance.getPUserInfo();
            shareInfo shareInfo = utils.getInfoUrl(shareInfoBack, info.getNickName(), "", 2);
            ShareBean shareBean = new ShareBean(data.getBookName(), data.getImgUrl(),
                    shareInfoBack.getMediaPath(),
                    shareInfo.getShareCode() + "&unit=" + unit,  //链接地址
                    String.valueOf(data.getTotalScore()),
                    data.getPrecise(),
                    data.getFluent(),
                    data.getComp(),
                    "", "");

            ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 2)
                    .withSerializable("bean", shareBean)
                    .withBoolean("isFriend", false)
                    .withString("unit", unit).withString("model", model)
                    .navigation();
        });

        // Shares directly through utils, passing the mode so the share matches an audio-only or
        // image-composed upload.
        llCommonShowshareFb.setOnClickListener(view -> {
            rlCommonShowWechartBg.setVisibility(View.GONE);
            String shareName = CacheBean.shareName(ConfigApplication.instance.getPUserInfo());
            utils.ShareInfomation(shareInfoBack, shareName, data.getTitle(), typleAudio);
        });
        tvGameCommonShowWC.setOnClickListener(view -> rlCommonShowWechartBg.setVisibility(View.GONE));
    }

    /**
     * 有背景图的时候
     * 需要下载下来作为视频生成需求
     */
    private void getImgPath() {
        // Loads the background image as a bitmap so it can be written to disk for FFmpeg.
        Glide.with(this).asBitmap().load(data.getImgUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    try {
                        // The PNG path and the current recording path become the FFmpeg image and
                        // audio inputs.
                        String saveBitmapBackPath = saveBitmapBackPath(resource);
                        getVideo(saveBitmapBackPath, data.getVideoPath());
                    } catch (IOException e) {
                        tvKaraokePShowBtn.setEnabled(true);
                        dismissLoading();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                tvKaraokePShowBtn.setEnabled(true);
                dismissLoading();
            }
        });
    }

    /**
     * 由背景图和视频都准备好之后开始通过ffm合成视频
     *
     * @param saveBitmapBackPath 图片背景
     * @param videoPath          声音背景(原视频)
     */
    private void getVideo(String saveBitmapBackPath, String videoPath) {
        // The output name is made unique by the current time in milliseconds plus a fixed "_0"
        // suffix.
        String voiceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + getPackageName() + "/LELstudentOnLineLesson/voice/" + "voiceFilePath"
                + System.currentTimeMillis() + "_" + 0 + ".mp4";
        // FFmpegUtil builds the command arguments from the image, the source video and the output
        // path.
        String[] strings = FFmpegUtil.pictureToVideo(saveBitmapBackPath, videoPath, voiceFilePath);
        FFmpegAsyncUtils utils = new FFmpegAsyncUtils();
        utils.setCallback(new FFmpegExecuteCallback() {
            @Override
            public void onFFmpegStart() {
            }

            @Override
            public void onFFmpegProgress(Integer percent) {
            }

            @Override
            public void onFFmpegSucceed(String outputFilePath) {
                // The temporary PNG is removed on both success and failure; on success the
                // composed file at voiceFilePath is uploaded.
                new File(saveBitmapBackPath).delete();
                ShowKaraokeService(voiceFilePath);
            }

            @Override
            public void onFFmpegFailed(String errorMsg) {
                new File(saveBitmapBackPath).delete();
                tvKaraokePShowBtn.setEnabled(true);
                dismissLoading();
            }

            @Override
            public void onFFmpegCancel() {

            }
        });
        // Runs asynchronously; the callbacks above continue the flow.
        utils.execute(strings);
    }

    /**
     * 把bitmap存到本地之后给ffm用
     *
     * @param bm 图片
     * @return 路径
     */
    private String saveBitmapBackPath(Bitmap bm) throws IOException {
        // Temporary folder for the background bitmap, under the app's external data directory.
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/ShareLongPicture/lep/";
        File sourceFile = new File(localPath);
        if (!sourceFile.exists()) {//如果文件夹不存在，则创建新的文件夹
            try {
                sourceFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The timestamp keeps successive shares from reusing the same file name.
        String fileNmae = "temp_LongPictureShare_" + System.currentTimeMillis() + ".png";
        File f = new File(localPath + fileNmae);
        if (!f.exists()) {
            f.createNewFile();
        }
        // The stream is closed in finally, even if compress or flush throws.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return f.getAbsolutePath();
    }

    /**
     * 提交分享服务请求
     *
     * @param videoPath 要上传分享的视频路径
     */
    private void ShowKaraokeService(String videoPath) {
        // Loading is shown again because the image path reaches here from the FFmpeg callback.
        showLoading();
        // This replaces the path held in data, so everything that reads it afterwards (the replay
        // loop, the save button and onDestroyS) uses the uploaded file. In image mode that is the
        // composed file from getVideo; the original recording's path is kept for deletion on back.
        if (recordPath == null) {
            recordPath = data.getVideoPath();
        }
        data.setVideoPath(videoPath);
        // Uploads the current data with type 2; the result arrives through the callback.
        utils.ShowVideoService(data, 2, new OnLineShareUtils.OnLineShareCallBack() {
            @Override
            public void onSuccess(ShareInfoBack shareInfoBack) {
                dismissLoading();
                KaraokePreviewActivity.this.shareInfoBack = shareInfoBack;
                // Image-mode results get the app logo as their share image.
                if (typleAudio == 4) {
                    KaraokePreviewActivity.this.shareInfoBack.setResImage(com.cyvalia.common.R.drawable.ic_logo);
                }
                ShowImformationUtils();
            }

            @Override
            public void onError(String mewssage) {
                // Failure re-enables the button; shareInfoBack stays null, so the next tap uploads
                // again.
                dismissLoading();
                tvKaraokePShowBtn.setEnabled(true);

            }
        });
    }

    /**
     * 显示分享面板
     */
    private void ShowImformationUtils() {
        // Opens the share panel with its save option hidden and lets the show button be used
        // again.
        llCommonShowSaveAll.setVisibility(View.GONE);
        rlCommonShowWechartBg.setVisibility(View.VISIBLE);
        tvKaraokePShowBtn.setEnabled(true);
    }


    //上传阅读报告
    private void ReportReadInformation(String moduleCode) {
        try {
            // The success callback stores REPORT_READ_UPDAPA as true; a JSON error while building
            // the request is only logged.
            new ReportReadInfo().ReportReadInfoUpLoad(StringTUtils.OuterParametersToken(context)
                    , moduleCode, () ->
                            SharedPrefStuUtils.getInstance(context)
                                    .putBoolean("REPORT_READ_UPDAPA", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }


    /**
     * 视频播放完成之后重新循环播放
     */
    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {

        }

        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                vvKaraokePVideo.release();
                vvKaraokePVideo.setUrl("file://" + data.getVideoPath());
                vvKaraokePVideo.start();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The player reference is null-checked because the view may not have been bound yet.
        if (vvKaraokePVideo != null) {
            vvKaraokePVideo.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvKaraokePVideo != null) {
            vvKaraokePVideo.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Files are deleted before the default back handling finishes the screen.
        onDestroyS();
        super.onBackPressed();
    }

    private void onDestroyS() {
        // This deletes whatever file data currently points at, and the recording if it was
        // replaced, so it runs only when leaving the screen. After it, the preview can no longer
        // be replayed or saved.
        if (data == null) {
            return;
        }
        // Deletes the file data points at now: the recording before any upload, the uploaded file
        // after one.
        File videoFile = new File(data.getVideoPath());
        if (videoFile.exists() && videoFile.isFile()) {
            videoFile.delete();
        }
        // Set only after an upload, so the original recording is deleted as well.
        if (recordPath != null) {
            new File(recordPath).delete();
        }
        vvKaraokePVideo.release();
    }

    @Override
    protected void onDestroy() {
        // The player is released again here for exits that bypass onDestroyS, such as the system
        // finishing the screen.
        if (vvKaraokePVideo != null) {
            vvKaraokePVideo.release();
        }
        super.onDestroy();
    }
}
