/*
 * Records the user with the device camera while a lesson video plays, then merges the recording
 * with a shrunken copy of the lesson video through FFmpeg. Pressing record restarts the lesson
 * video, playing the local copy or downloading it first, and recording starts only when the player
 * reports it is prepared. When playback completes, the recorder stops and a chain of handler
 * messages runs two FFmpeg jobs: first a scale job, then an overlay job. A successful overlay
 * opens a preview page with the merged file. The camera is opened in onResume and released in
 * onPause, and isStarRecord and recording carry the recording state between the click handlers,
 * player callbacks and dialogs.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.facebook.stetho.common.LogUtil;
import com.mobile.ffmpeg.util.FFmpegAsyncUtils;
import com.mobile.ffmpeg.util.FFmpegExecuteCallback;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.OnDownloadListener;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.tool.camera.CameraPreview;
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 随你做页面
 */
public class SeeandDoActivity extends BaseUploadActivity {
    LinearLayout llSeeDoBackContrall;
    RelativeLayout rlSeeDoBackContrallHide;
    ProgressBar downProgressBar;
    TextView tvProgress;
    ImageView ivCloseDown;
    RelativeLayout rlProgressAll;
    RelativeLayout rlRSeeDo;
    ImageView ivSeeDoBack;
    ImageView ivSeeDoVideotape;
    ImageView ivSeeDoSwitch;
    VideoView vvSeeDo;
    /**
     * Message codes for mHandler: mix the recording with the scaled video, scale the lesson video,
     * and hide the control bar.
     */
    private static final int STAER_MIXVIDEO_STUAS = 0;
    private static final int STAER_SCALEVIDEO_STUAS = 1;
    private static final int STAER_ISHIDECONTRALL_STUAS = 2;
    /**
     * 录像文件夹名称
     */
    private String pathKey;
    Chronometer chTime;
    ImageView ivSDRecordTip;
    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mediaRecorder;
    /**
     * Holds a Configuration orientation value, set on resume and on rotation and passed to
     * setRequestedOrientation once the lesson video is prepared.
     */
    private int ORIENTATION_SCREEN;
    private String pathRecord;
    /**
     * Side of the square focus area in Camera.Area coordinates, which run from -1000 to 1000 on
     * each axis, so the square covers a quarter of each axis.
     */
    private final static int FOCUS_AREA_SIZE = 500;
    /**
     * Static, so the last camera facing survives across instances of this page; the camera search
     * methods overwrite it as a side effect.
     */
    private static boolean cameraFront = false; //是否是前置摄像头，默认为否
    /**
     * Picked with CamcorderProfile.get in prepareMediaRecorder, so the recording uses the 480p
     * profile's format, codecs and size.
     */
    private int quality = CamcorderProfile.QUALITY_480P;
    private Context context;
    //是否正在录制视频
    private boolean recording = false;
    //开始录制，暂停录制状态
    private boolean isStarRecord = false;
    /**
     * First entry of the template list; its video URL is the lesson video that is played and
     * downloaded.
     */
    private TemplateOutList out;
    private lelCommonRequest request;
    //是否正在下载视频
    private boolean isDownLoding = false;
    /**
     * Lesson video duration from the player, used as the denominator of the FFmpeg progress
     * percentage.
     */
    private long durotion;
    //在线播放文件全路径
    private String audioPath;
    //分享时候显示用的title
    private String showtitle;

    /**
     * Runs the post-recording steps in order: the scale job sends the mix message when it
     * succeeds. A delayed message also hides the controls. Messages are dropped in onDestroyUI so
     * no job starts after exit.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //缩放视频文件路径全程
            String picVideoPath = pathRecord + pathKey + "_scale.mp4";
            // Both FFmpeg steps use the same scaled file name, so the scale job's output is
            // exactly the overlay input of the mix job.
            switch (msg.what) {
                //合成录制视频与缩放视频
                case STAER_MIXVIDEO_STUAS:
                    // The merged output, recording source and scaled file all sit in pathRecord
                    // and are named from pathKey, so one template keeps one set of files that is
                    // overwritten on each run.
                    String desPtah = pathRecord + pathKey + "_mix.mp4"; // 合成视频文件名
                    String source = pathRecord + pathKey + ".mp4"; // 原视频文件名
                    //判断是否存在文件,存在就删除
                    File file = new File(desPtah);
                    // Any old merged file is deleted first, so a leftover file can't be mistaken
                    // for this run's output when the success callback checks the file length.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    // overlay(x , y)这里采用的是简单的叠加
                    String mixCmmond = "-y -i " + source + " -i " + picVideoPath +
                            " -filter_complex overlay=0:0 "
                            + "-vcodec libx264 -acodec copy -strict -2 " + desPtah;
                    // The command is built as one string and split on single spaces into the
                    // argument array that the FFmpeg task receives.
                    String[] mCompressCommand = mixCmmond.split(" ");
                    // false marks the mix step, whose success opens the preview page instead of
                    // sending another message.
                    videoEditMix(mCompressCommand, false);

                    break;

                //缩放视频
                case STAER_SCALEVIDEO_STUAS:

                    //判断是否存在文件,存在就删除
                    File f = new File(picVideoPath);
                    // The old scaled file is removed first; the loading view shown next stays up
                    // through both FFmpeg jobs and is dismissed only on mix success or on any
                    // failure.
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                    // Scales the lesson video at audioPath with the factors 4 and 4 into
                    // picVideoPath; true marks this as the step whose success sends the mix
                    // message.
                    showLoading();
                    //缩放绘图视频
                    String[] picVideocommand = FFmpegUtil.scalePicVideos(audioPath, 4, 4,
                            picVideoPath);
                    //执行缩放
                    videoEditMix(picVideocommand, true);
                    break;

                case STAER_ISHIDECONTRALL_STUAS:
                    // Fired five seconds after the last tap on record or on the hidden bar, it
                    // collapses the controls.
                    isHideContrall(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int onBindLayout() {
        return R.layout.activity_seeand_do;
    }

    /***
     * 屏幕旋转方向回调
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes the camera preview box to match the new orientation, in the same way onResume
        // does.
        super.onConfigurationChanged(newConfig);
        // The parameter is replaced with the activity's current configuration before its
        // orientation is read.
        newConfig = this.getResources().getConfiguration();
        int ori = newConfig.orientation;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlRSeeDo
                .getLayoutParams();
        // Portrait makes the preview box 90 wide and 160 tall (dimension resources); landscape
        // swaps the two.
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            params.height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_160);
            params.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
            ORIENTATION_SCREEN = Configuration.ORIENTATION_PORTRAIT;
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
            params.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_160);
            ORIENTATION_SCREEN = Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public void initView() {
        // Keeps the display on while the video plays and the camera records.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        chTime = (Chronometer) findViewById(R.id.chTime);
        ivSDRecordTip = (ImageView) findViewById(R.id.ivSDRecordTip);
        llSeeDoBackContrall = (LinearLayout) findViewById(R.id.llSeeDoBackContrall);
        rlSeeDoBackContrallHide = (RelativeLayout) findViewById(R.id.rlSeeDoBackContrallHide);
        downProgressBar = (ProgressBar) findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = (TextView) findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown = (ImageView) findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = (RelativeLayout) findViewById(com.cyvalia.common.R.id.rlProgressAll);
        rlRSeeDo = (RelativeLayout) findViewById(R.id.rlRSeeDo);
        ivSeeDoBack = (ImageView) findViewById(R.id.ivSeeDoBack);
        ivSeeDoVideotape = (ImageView) findViewById(R.id.ivSeeDoVideotape);
        ivSeeDoSwitch = (ImageView) findViewById(R.id.ivSeeDoSwitch);
        vvSeeDo = (VideoView) findViewById(R.id.vvSeeDo);
        // setListener runs before initialize; the preview view is created here without a camera
        // and gets one later when onResume calls initCamera.
        setListener();
        initialize();
    }

    @Override
    public void initData() {
        // With no template data, or an empty or null first entry, the method returns early,
        // leaving pathRecord and request unset.
        if (queryTemplateOut == null) {
            return;
        }
        // pathKey names both the folder and the recording files; the share title is the book name
        // if there is a book, else the template title.
        pathKey = queryTemplateOut.getKeyPath();
        if (queryTemplateOut.getBook() != null) {
            showtitle = queryTemplateOut.getBook().getBookName();
        } else {
            showtitle = queryTemplateOut.getQueryTempTitle();
        }
        List<TemplateOutList> list = queryTemplateOut.getList();
        if (list == null || list.isEmpty()) {
            return;
        }
        out = list.get(0);
        if (out == null) {
            return;
        }
        // The download folder is built from pathKey, so each template gets its own folder for the
        // lesson video, recording and FFmpeg outputs.
        request = lelCommonRequest.getInstance();
        //设置录像文件路径
        pathRecord = lelConsts.ONLINELESSON_FILE(context) + "seedo_video" + File.separator +
                pathKey + File.separator;
        // Plays the lesson video at once without recording; recording only starts after a tap on
        // the record button.
        getVideo();
        // Only templates with status 2 report read information.
        if (queryTemplateOut.getStaus() == 2) {
            StringTUtils.ReportReadInformation(queryTemplateOut, context);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera that onPause released, then sizes the preview box for the current
        // orientation.
        initCamera();
        //调整预览窗口的大小
        int ori = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlRSeeDo
                .getLayoutParams();
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            params.height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_160);
            params.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
            ORIENTATION_SCREEN = Configuration.ORIENTATION_PORTRAIT;
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_90);
            params.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_160);
            ORIENTATION_SCREEN = Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    private void setListener() {
        //view点击
        ivSeeDoVideotape.setOnClickListener(v -> {
            // Each tap replaces any pending hide message, so only one is queued and the controls
            // hide five seconds after the last tap.
            if (mHandler.hasMessages(STAER_ISHIDECONTRALL_STUAS)) {
                mHandler.removeMessages(STAER_ISHIDECONTRALL_STUAS);
            }
            mHandler.sendEmptyMessageDelayed(STAER_ISHIDECONTRALL_STUAS, 5 * 1000);
            // First tap: the player is released and the lesson video is loaded again from the
            // start; recording itself waits for STATE_PREPARED, where isStarRecord is checked.
            if (!isStarRecord) {
                //显示预览，播放视频并开始录制，等待视频播放的回调
                vvSeeDo.release();
                getVideo();
                isStarRecord = true;
                // Swaps to the pause icon at once, before the video is prepared or recording has
                // started.
                ivSeeDoVideotape.setImageResource(R.mipmap.seedo_luxiangzanting);

            } else {
                //显示暂停dialog，cancel：继续录制，确定：停止录制
                dialogExit(getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), false,
                        getString(com.cyvalia.common.R.string.ok));
            }
        });

        ivSeeDoSwitch.setOnClickListener(v -> {
            // Switching is ignored while recording, because MediaRecorder holds the unlocked
            // camera.
            if (!recording) {
                if (Camera.getNumberOfCameras() > 1) {
                    // The current camera is released before chooseCamera opens the other one,
                    // because a camera can be opened only once.
                    releaseCamera();
                    chooseCamera();
                } else {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_cant_switch_camera));
                }
            }
        });

        // Back button: confirming the dialog tears down recording, playback, download and FFmpeg
        // and closes the page.
        ivSeeDoBack.setOnClickListener(v -> dialogExit(getString(com.cyvalia.common.R.string
                .see_and_do_dialog_stop_record), true, getString(com.cyvalia.common.R.string.exit)));

        vvSeeDo.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    // On completion the player is released; a running recording is then stopped
                    // and the scale step is queued after 500 ms.
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        vvSeeDo.release();
                        //视频播放完毕
                        if (isStarRecord) {
                            isStarRecord = false;
                            recording = false;
                            // 停止录制, 释放摄像头资源
                            releaseMediaRecorder();
                            stopChronometer();
                            mHandler.sendEmptyMessageDelayed(STAER_SCALEVIDEO_STUAS, 500);
                        }
                        break;
                    // durotion is read on every prepare; when a recording was requested,
                    // orientation is fixed and the recorder starts as soon as the video can play.
                    case VideoView.STATE_PREPARED:
                        //加载完毕
                        durotion = vvSeeDo.getDuration();
                        //初始化录像
                        if (isStarRecord) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string
                                    .see_and_do_start_record));
                            //同步屏幕旋转
                            changeRequestedOrientation(ORIENTATION_SCREEN);
                            // Recording starts together with playback, so the recording and the
                            // lesson video run on the same timeline for the overlay step.
                            starRecord();
                        }
                        break;
                }
            }
        });

        rlSeeDoBackContrallHide.setOnClickListener(v -> {
            // Tapping the hidden bar shows the controls again and restarts the five-second hide
            // timer.
            isHideContrall(false);
            if (mHandler.hasMessages(STAER_ISHIDECONTRALL_STUAS)) {
                mHandler.removeMessages(STAER_ISHIDECONTRALL_STUAS);
            }
            mHandler.sendEmptyMessageDelayed(STAER_ISHIDECONTRALL_STUAS, 5 * 1000);
        });
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        // Without a camera the page closes and no camera is opened.
        if (!hasCamera(getApplicationContext())) {
            // The page closes here, so onResume stops before the camera search.
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_no_camera));
            releaseMediaRecorder();
            releaseCamera();
            finish();
            return;
        }
        // A camera that is still open (mCamera non-null) is kept; only a null camera causes a
        // search and open.
        if (mCamera == null) {
            // 如果camera不可用，释放camera
            releaseCamera();
            // 是否使用前置摄像头
            boolean useFrontCamera = cameraFront;
            // cameraFront was copied above because this search sets it to true whenever a front
            // camera exists. Without a front camera the back camera is used; without a back camera
            // the front one; otherwise the saved choice decides. cameraFront is static, so the
            // choice carries over to the next opening of this page.
            int index = findFrontFacingCamera();
            // Example: a device with only a back camera gets -1 from the front search, so the back
            // index is used and cameraFront becomes false.
            if (index < 0) {
                index = findBackFacingCamera();
            } else {
                if (useFrontCamera) {
                    index = findFrontFacingCamera();
                } else if (findBackFacingCamera() >= 0) {
                    index = findBackFacingCamera();
                }
            }
            // 打开camera
            mCamera = Camera.open(index);
            // The preview is given the opened camera; before the first onResume, the preview was
            // created with a null camera.
            mPreview.refreshCamera(mCamera);
        }
    }

    private void getVideo() {
        // Without a video URL a toast is shown and nothing plays, so a requested recording never
        // reaches STATE_PREPARED.
        String videoPath = out == null ? null : out.getVideoUrl();
        if (TextUtils.isEmpty(videoPath)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_file));
            return;
        }
        // The local file name is the last URL segment, e.g. a URL ending in /lesson.mp4 is saved
        // as lesson.mp4 inside pathRecord.
        String name = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        String path = pathRecord + "/" + name;
        // audioPath is set before the download starts, because the failure callback, onDestroyUI
        // and the scale step all use it.
        audioPath = path;
        boolean aBoolean = StringTUtils.fileIsExists(path);
        // A file already on disk is played at once; otherwise the progress view is shown (type 0)
        // and the file is downloaded into pathRecord.
        if (aBoolean) {
            //直接播放本地文件
            vvSeeDo.setUrl("file://" + audioPath);
            vvSeeDo.start();
        } else {
            //下载
            DownLoadShowTyple(rlProgressAll, ivCloseDown,
                    tvProgress, downProgressBar, 0, 0);
            // The progress view gets type 1 with the percentage during download and type 2 when
            // the download ends, whether it succeeds or fails.
            request.download(out.getVideoUrl(), pathRecord, name, new OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    isDownLoding = false;
                    DownLoadShowTyple(rlProgressAll, ivCloseDown,
                            tvProgress, downProgressBar, 0,
                            2);
                    // A zero-length download is not played, so no prepare callback follows and
                    // recording does not start.
                    long len = file.length();
                    if (len != 0L) {
                        vvSeeDo.setUrl("file://" + file.getAbsolutePath());
                        vvSeeDo.start();
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    DownLoadShowTyple(rlProgressAll, ivCloseDown,
                            tvProgress, downProgressBar, progress, 1);
                    isDownLoding = true;
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    isDownLoding = false;
                    // The partial file is deleted, so the next call downloads again instead of
                    // playing a broken file.
                    File file = new File(audioPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    DownLoadShowTyple(rlProgressAll, ivCloseDown,
                            tvProgress, downProgressBar, 0,
                            2);
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_file));
                    // A pending record request is cancelled and the record icon restored, because
                    // no prepare event will come.
                    if (isStarRecord) {
                        isStarRecord = false;
                        ivSeeDoVideotape.setImageResource(R.mipmap.seedo_luxiang);
                    }
                }
            });
        }
    }

    private void initialize() {
        // 创建预览view并加入预览布局
        mPreview = new CameraPreview(context, mCamera);
        // The preview view fills rlRSeeDo, whose size onResume and onConfigurationChanged set.
        rlRSeeDo.addView(mPreview);
        // 点击预览区域对焦
        rlRSeeDo.setOnTouchListener((v, motionEvent) -> {
            // Only ACTION_DOWN triggers focusing; returning true consumes the whole gesture, and
            // focus errors are only printed.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    focusOnTouch(motionEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        });
    }

    /**
     * 开始录制
     */
    private void starRecord() {
        //准备MediaRecorder
        if (!prepareMediaRecorder()) {
            // A failed prepare shows a toast, releases the recorder and camera, and finishes the
            // page.
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_camera_init));
            releaseMediaRecorder();
            releaseCamera();
            finish();
        }
        // Starting the recorder and timer is posted to the UI thread; any exception from start
        // releases everything and finishes the page.
        runOnUiThread(() -> {
            try {
                mediaRecorder.start();
                startChronometer();
                // The orientation in use when recording starts is locked, so the page does not
                // rotate mid-recording.
                if (getResources().getConfiguration().orientation == Configuration
                        .ORIENTATION_PORTRAIT) {
                    changeRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    changeRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } catch (Exception e) {
                releaseMediaRecorder();
                releaseCamera();
                finish();
            }
        });
        // recording is set here, after the start is posted, and onPause, deleteIsRecord and the
        // switch button check it.
        recording = true;
    }

    /**
     * 显示退出camera的Dialog
     */
    private void dialogExit(String display, final boolean isExit, String clickButon) {
        // One dialog serves both exit and stop: isExit picks whether confirming closes the page or
        // only stops recording.
        CommomDialogText mDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog,
                display, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                // Stopping without exit resets both flags and releases the recorder but queues no
                // scale message, so the clip is not merged.
                if (isExit) {
                    onDestroyUI();
                    finish();
                } else {
                    isStarRecord = false;
                    recording = false;
                    releaseMediaRecorder();
                    stopChronometer();
                    ivSeeDoVideotape.setImageResource(R.mipmap.seedo_luxiang);
                }
            }
        });
        mDialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        mDialog.setPositiveButton(clickButon);
        mDialog.show();
    }

    /**
     * 显示暂停的Dialog
     */
    private void dialogPause() {
        // Both buttons only dismiss this dialog.
        CommomDialogText mDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog,
                getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), (dialog, confirm) -> {
            dialog.dismiss();
        });
        mDialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        mDialog.setPositiveButton(getString(com.cyvalia.common.R.string.ok));
        mDialog.show();
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        ivSeeDoVideotape.setImageResource(R.mipmap.seedo_luxiang);
        // The record icon is reset first, so even with no recorder the button goes back to its
        // idle state.
        if (mediaRecorder == null) {
            return;
        }
        // 停止录制
        mediaRecorder.stop();
        // 停止计时
        stopChronometer();
        // The recorder is stopped before it is released, and the timer is reset, before the camera
        // is released too.
        recording = false;
        // 释放资源
        releaseMediaRecorder();
        // 释放相机
        releaseCamera();
        isStarRecord = false;

    }

    @Override
    protected void onStop() {
        // Camera and recorder cleanup is done in onPause, not here.
        super.onStop();
    }

    /**
     * 准备MediaRecord
     */
    private boolean prepareMediaRecorder() {
        // 实例化
        mediaRecorder = new MediaRecorder();
        // 将相机与MediaRecord关联
        mCamera.unlock();
        // The camera must be unlocked before setCamera so that MediaRecorder can use it;
        // releaseMediaRecorder locks it again afterwards.
        mediaRecorder.setCamera(mCamera);
        // 这两项需要放在setOutputFormat之前
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // Audio and video sources must be set before setProfile, which sets the output format,
        // codecs and frame size from the profile.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // 设置视频保存的角度，如果需要与采集到的视频方向相同，则setOrientationHint参数设置为0
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 是否为前置摄像头
            if (cameraFront) {
                // In portrait the file is tagged for rotation: 270 degrees for the front camera,
                // 90 for the back; landscape gets no hint.
                mediaRecorder.setOrientationHint(270);
            } else {
                mediaRecorder.setOrientationHint(90);
            }
        }
        CamcorderProfile profile = CamcorderProfile.get(quality);
        mediaRecorder.setProfile(profile);
        //设置录像文件的路径
        File appDir = new File(pathRecord);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // This file is the source input of the mix step; any old copy is deleted first so the new
        // recording replaces it.
        String strFlieName = pathRecord + pathKey + ".mp4";
        File vFile = new File(strFlieName);
        if (vFile.exists()) {
            vFile.delete();
        }
        mediaRecorder.setOutputFile(strFlieName);
        try {
            // On IllegalStateException or IOException the recorder is released and false is
            // returned, which starRecord turns into closing the page.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    private void changeRequestedOrientation(int requestedOrientation) {
        // Passes the value straight to setRequestedOrientation.
        setRequestedOrientation(requestedOrientation);
    }

    /**
     * 相机自动对焦的callback
     */
    private Camera.AutoFocusCallback mAutoFocusTakePictureCallback = (success, camera) -> {
        // Only logs the result; focusing has no effect on recording state.
        if (success) {
            Log.i("tap_to_focus", "success!");
        } else {
            Log.i("tap_to_focus", "fail!");
        }
    };

    /**
     * 自动对焦
     *
     * @param event
     */
    private void focusOnTouch(MotionEvent event) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // A focus area is set only when the device reports metering area support; autoFocus
            // runs either way.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                Rect rect = calculateFocusArea(event.getX(), event.getY());

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                // Weight 800 of the allowed 1 to 1000; with one area the weight does not change
                // anything.
                meteringAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(meteringAreas);

                mCamera.setParameters(parameters);
            }
            mCamera.autoFocus(mAutoFocusTakePictureCallback);
        }
    }

    /**
     * 切换相机
     */
    public void chooseCamera() {
        // 点击更换摄像头
        int useCamera = 0;
        // Flips the facing: the search run also updates cameraFront, so the next tap flips back.
        if (cameraFront) {
            useCamera = findBackFacingCamera();
        } else {
            useCamera = findFrontFacingCamera();
        }
        // If the searched facing is missing, nothing is opened and mCamera stays null after the
        // release before it.
        if (useCamera >= 0) {
            mCamera = Camera.open(useCamera);
            mPreview.refreshCamera(mCamera);
        }
    }

    /**
     * 释放相机资源
     */
    private void releaseCamera() {
        // Release then clear, so later null checks in initCamera and focusOnTouch see the camera
        // as closed.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 查找前置摄像头
     */
    private int findFrontFacingCamera() {
        // Returns the first front camera index or -1, and sets cameraFront to true when one is
        // found.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                cameraFront = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * 查找后置摄像头
     */
    private int findBackFacingCamera() {
        // Returns the first back camera index or -1, and sets cameraFront to false when one is
        // found.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                cameraFront = false;
                break;
            }
        }
        return cameraId;
    }

    /**
     * 释放MediaRecord
     */
    private void releaseMediaRecorder() {
        // Reset and release free the recorder; the camera is then locked again so this app can use
        // it for preview and later recordings.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            mCamera.lock();
        }
    }

    /**
     * 判断是否摄像头可用
     */
    private boolean hasCamera(Context context) {
        // True if the package manager reports a camera feature or the Camera API counts at least
        // one camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || Camera.getNumberOfCameras() > 0;
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000
     * to 1000:1000.
     */
    private Rect calculateFocusArea(float x, float y) {
        // Example: preview width 1000, touch x 750 gives 0.75 * 2000 - 1000 = 500, clamped to 250,
        // so the area runs from 250 to 750.
        int left = clamp(Float.valueOf((x / mPreview.getWidth()) * 2000 - 1000).intValue(),
                FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / mPreview.getHeight()) * 2000 - 1000).intValue(),
                FOCUS_AREA_SIZE);
        // The rectangle is always 500 by 500, starting at the clamped left and top values.
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        // Inside the range the result is the square's left/top edge (coord - 250), centring it on
        // the touch. Near an edge the value is pinned to 500 or -750, keeping the square in range.
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize / 2 > 1000) {
            if (touchCoordinateInCameraReper > 0) {
                result = 1000 - focusAreaSize;
            } else {
                result = -1000 + focusAreaSize / 2;
            }
        } else {
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }

    /**
     * 录制时间
     */
    private void startChronometer() {
        // 设置开始计时时间
        final long recordingStartTime = SystemClock.elapsedRealtime();
        chTime.setOnChronometerTickListener(chronometer -> {
            // Seconds since start, counted from elapsedRealtime, so the display does not depend on
            // the widget base.
            long mRecordedSec = (SystemClock.elapsedRealtime() - recordingStartTime) / 1000;
            // The record dot is shown on even seconds and hidden on odd ones, so it blinks once a
            // second.
            if (mRecordedSec % 2 == 0) {
                ivSDRecordTip.setVisibility(View.VISIBLE);
            } else {
                ivSDRecordTip.setVisibility(View.INVISIBLE);
            }
            // 设置录制时长
            String min = String.format(Locale.getDefault(), "%02d", (mRecordedSec / 60));
            // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05.
            String sec = String.format(Locale.getDefault(), "%02d", (mRecordedSec % 60));
            String str = min + ":" + sec;
            chTime.setText(str);
        });
        // The widget ticks about once a second, calling the listener that replaces its text.
        chTime.start();

    }

    /**
     * 停止计时
     */
    private void stopChronometer() {
        // The dot is left visible and the text reset to 00:00, ready for the next recording.
        chTime.stop();
        ivSDRecordTip.setVisibility(View.VISIBLE);
        chTime.setText("00:00");
    }

    /**
     * 删除正在录制的文件并释放资源
     */
    private void deleteIsRecord() {
        if (recording) {
            // 停止录制
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, so
                // the error is caught and cleanup continues.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (chTime != null && chTime.isActivated()) {
                // 停止计时
                chTime.stop();
            }
            recording = false;
            // The unfinished recording is deleted, so a partial clip is never picked up as a mix
            // source.
            File videFile = new File(pathRecord + pathKey + ".mp4");
            if (videFile.exists() && videFile.isFile()) {
                videFile.delete();
            }
        }
        // 释放资源
        releaseMediaRecorder();
        // 释放相机
        releaseCamera();
    }

    /**
     * ffmpeg 合成视频
     */
    private FFmpegAsyncUtils fftask;

    /**
     * One task per call; the fftask field keeps the latest one so onDestroyUI can cancel it.
     */
    private void videoEditMix(String[] cmds, final boolean isCompress) {
        fftask = new FFmpegAsyncUtils();
        fftask.setCallback(new FFmpegExecuteCallback() {
            @Override
            public void onFFmpegStart() {
                // isCompress decides which label appears: the compress label for scaling, the
                // compose label for mixing.
                if (isCompress) {
                    setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_compress) + "0%");
                } else {
                    setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_audio_compose) + "0%");
                }
            }

            @Override
            public void onFFmpegSucceed(String output) {
                if (isCompress) { // 视频处理完成
                    // The scale step's success chains to the mix step through the handler, not
                    // with a direct call.
                    mHandler.sendEmptyMessage(STAER_MIXVIDEO_STUAS);
                } else { // 视频合成成功
                    LogUtil.e("SEEANDDO", "视频合成处理成功：" + output);
                    dismissLoading();
                    String path = pathRecord + pathKey + "_mix.mp4";
                    File f = new File(path);
                    // An empty or missing merged file (length 0) stops the flow here with the
                    // loading view already dismissed and no preview.
                    if (f.length() == 0) {
                        return;
                    }
                    // Carries the merged video path, module, book id, template and share title to
                    // the preview page.
                    ShareInfoData previewData = new ShareInfoData();
                    previewData.setVideoPath(path);
                    previewData.setModuleCode(modeCode);
                    previewData.setBookId(book.getBookId());
                    previewData.setTemplateCode(templateCode);
                    previewData.setTitle(showtitle);
                    Intent intent = new Intent(context, SeeandDoPreviewActivity.class);
                    intent.putExtra("SeeandDoPreviewData", previewData);
                    startActivity(intent);
                    // Zero animation ids remove the transition, and finish closes this page behind
                    // the preview.
                    overridePendingTransition(0, 0);
                    finish();
                }
            }

            @Override
            public void onFFmpegFailed(String output) {
                dismissLoading();
                LogUtil.e("SEEANDDO", "视频合成失败：" + output);
                // The loading view is always dismissed; the error toast is shown only when FFmpeg
                // produced output text.
                if (TextUtils.isEmpty(output)) {
                    return;
                }
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_compose));
            }

            @Override
            public void onFFmpegProgress(Integer progress) {
                // Example: progress 15000 with durotion 60000 gives 15000 * 100 / 60000 = 25,
                // shown as 25%.
                int value = (int) ((progress * 100) / durotion);
                setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_compress) + value + "%");
            }

            @Override
            public void onFFmpegCancel() {
            }
        });
        fftask.execute(cmds);
    }

    private void isHideContrall(boolean isHide) {
        // The full control bar and the collapsed bar are always shown one at a time.
        llSeeDoBackContrall.setVisibility(isHide ? View.GONE : View.VISIBLE);
        rlSeeDoBackContrallHide.setVisibility(!isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is dropped: flags, timer and icon are reset so that onResume
        // returns to the idle state.
        if (recording) {
            isStarRecord = false;
            recording = false;
            stopChronometer();
            ivSeeDoVideotape.setImageResource(R.mipmap.seedo_luxiang);
        }
        // The recorder and camera are always released when paused, and initCamera opens the camera
        // again in onResume.
        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the exit dialog instead of the default behaviour, so leaving always
        // runs onDestroyUI.
        dialogExit(getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), true,
                getString(com.cyvalia.common.R.string.exit));
    }

    private void onDestroyUI() {
        // deleteIsRecord stops and removes any partial recording and releases the recorder and
        // camera before playback is released.
        deleteIsRecord();
        vvSeeDo.release();
        // The recorder is already null after deleteIsRecord, so this call only resets the record
        // icon.
        stopRecord();
        // Pending scale, mix and hide messages are removed, so no FFmpeg job starts after the page
        // closes.
        mHandler.removeCallbacksAndMessages(null);
        //关闭正在下载的视频
        if (isDownLoding) {
            // An unfinished download is deleted so the next visit downloads again instead of
            // playing a partial file.
            File file = new File(audioPath);
            if (file.exists()) {
                file.delete();
            }
        }
        //释放FFmpeg
        if (fftask != null) {
            // A running FFmpeg job is cancelled, so its callbacks do not open the preview after
            // the page has closed.
            fftask.onCancel();
            fftask = null;
        }
    }

}
