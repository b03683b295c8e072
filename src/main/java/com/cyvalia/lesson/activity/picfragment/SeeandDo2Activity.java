/*
 * Records the learner with the camera while a downloaded demonstration video plays, then uses
 * FFmpeg to scale the demo and overlay it on the recording. getVideo fetches the demo into a
 * per-student, per-lesson folder. Pressing record replays it: the player's STATE_PREPARED event
 * starts the MediaRecorder, and STATE_PLAYBACK_COMPLETED stops it and posts the scale step to
 * mHandler. mHandler chains two FFmpeg runs, since the scale job's success posts the mix job, and
 * the mix job's success either plays the star animation or opens SeeandDo2PreviewActivity. The
 * camera is opened in onResume and released with the recorder in onPause, while the flags
 * isStarRecord and recording are shared by the listeners, callbacks and lifecycle methods.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SeeandDo2Activity extends BaseUploadActivity {
    RelativeLayout rlRSeeDo;
    ImageView ivSeeDoBack;
    ImageView ivSeeDoSwitch;
    ImageView ivSeeDoVideotape;
    Chronometer chTime;
    LinearLayout llSeeDoBackContrall;
    RelativeLayout rlSeeDoBackContrallHide;
    VideoView vvSeeDo;
    ImageView ivSDRecordTip;

    ProgressBar downProgressBar;
    TextView tvProgress;
    ImageView ivCloseDown;
    RelativeLayout rlProgressAll;

    /**
     * Read from the "moduleCode" intent extra. Its module id names every output file under
     * pathRecord: moduleId.mp4 for the raw recording, moduleId_scale.mp4 and moduleId_mix.mp4.
     */
    private QueryTemplateOut queryTemplateOut;
    /**
     * First entry of the template list; its video URL is the demo that is downloaded, played and
     * later scaled.
     */
    private TemplateOutList out;
    private String pathRecord;
    private String showtitle;

    //是否开始录像
    private boolean isStarRecord = false;

    // 示范视频时长
    private long durotion;
    /**
     * Local path of the demo video file; it is the scale step's input and is deleted on exit while
     * a download is still running.
     */
    private String audioPath;

    //是否有在下载单个文件
    private boolean isDownLoding = false;

    // 视频配音处理
    private FFmpegAsyncUtils fftask;
    private ShareInfoData dubbPData;

    private lelCommonRequest request;
    private String pathKey;

    private Context context;


    // 相机所用变量
    private static boolean cameraFront = false;
    /**
     * Side length of the square tap-to-focus rectangle, in the camera's -1000..1000 area
     * coordinates.
     */
    private static final int FOCUS_AREA_SIZE = 500;
    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mediaRecorder;
    private int ORIENTATION_SCREEN;
    private int quality = CamcorderProfile.QUALITY_720P;
    /**
     * Set once the recorder start has been posted, and cleared by each stop path; camera switching
     * is refused while it is true.
     */
    private boolean recording = false;

    //handler key数据
    private static final int STAER_MIXVIDEO_STUAS = 0x000;
    private static final int STAER_SCALEVIDEO_STUAS = 0x001;
    private static final int STAER_ISHIDECONTRALL_STUAS = 0x002;

    @Override
    public int onBindLayout() {
        return R.layout.activity_seeand_do2;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = SeeandDo2Activity.this;
        chTime = findViewById(R.id.chTime);
        ivSDRecordTip = findViewById(R.id.ivSDRecordTip);
        llSeeDoBackContrall = findViewById(R.id.llSeeDoBackContrall);
        rlSeeDoBackContrallHide = findViewById(R.id.rlSeeDoBackContrallHide);
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown = findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = findViewById(com.cyvalia.common.R.id.rlProgressAll);
        rlRSeeDo = findViewById(R.id.rlRSeeDo);
        ivSeeDoBack = findViewById(R.id.ivSeeDoBack);
        ivSeeDoVideotape = findViewById(R.id.ivSeeDoVideotape);
        ivSeeDoSwitch = findViewById(R.id.ivSeeDoSwitch);
        vvSeeDo = findViewById(R.id.vvSeeDo);
        // initialize builds the preview with whatever mCamera holds; initCamera later hands it the
        // opened camera through refreshCamera.
        setListener();
        initialize();
    }

    @Override
    public void initData() {
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // Each early return leaves pathRecord and request null, so no demo is fetched and no take
        // can run.
        if (queryTemplateOut == null) return;
        pathKey = queryTemplateOut.getKeyPath();
        showtitle = queryTemplateOut.getQueryTempTitle();
        List<TemplateOutList> list = queryTemplateOut.getList();
        if (list == null) return;
        out = list.get(0);
        if (out == null) return;
        request = lelCommonRequest.getInstance();
        // Layout is base folder, then student guid, then "/pw_seedo_video/", then the key path,
        // with a trailing slash so file names can be appended directly.
        pathRecord = lelConsts.ONLINELESSON_FILE(context) + ConfigApplication.instance.getPUserInfo().getStudentGuid() + "/pw_seedo_video/" + pathKey + "/";// 录像存储地址
        getVideo();
        // The existing params object is changed in place, sizing the camera preview container to
        // the dp_160 by dp_90 dimensions.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (rlRSeeDo.getLayoutParams());
        layoutParams.height = (int) (getResources().getDimension(com.cyvalia.common.R.dimen.dp_90));
        layoutParams.width = (int) (getResources().getDimension(com.cyvalia.common.R.dimen.dp_160));
        // Leftover scale and mix outputs from an earlier visit are removed so the pipeline's file
        // checks only see files from this session.
        File file = new File(pathRecord + queryTemplateOut.getModuleId() + "_scale.mp4");//录制压缩过视频
        if (file.exists() && file.isFile())
            file.delete();
        File filemix = new File(pathRecord + queryTemplateOut.getModuleId() + "_mix.mp4");//合成视频
        if (filemix.exists() && filemix.isFile())
            filemix.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause releases the camera and nulls mCamera.
        initCamera();
    }

    private void setListener() {
        ivSeeDoVideotape.setOnClickListener(v -> {
            // Each press re-arms the 5-second auto-hide of the controls.
            if (mHandler.hasMessages(STAER_ISHIDECONTRALL_STUAS))
                mHandler.removeMessages(STAER_ISHIDECONTRALL_STUAS);
            mHandler.sendEmptyMessageDelayed(STAER_ISHIDECONTRALL_STUAS, 5000);
            if (!isStarRecord) {
                // Starting a take releases the player and reloads the demo so it plays from the
                // start. isStarRecord is set after getVideo returns and is read when the player
                // reports STATE_PREPARED, which is what calls starRecord.
                vvSeeDo.release();
                getVideo();
                isStarRecord = true;
                ivSeeDoVideotape.setImageResource(R.mipmap.seedo2_luxianging);
            } else {
                // A second press asks whether to stop; the confirm branch of dialogExit ends the
                // take.
                dialogExit(getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), false, getString(com.cyvalia.common.R.string.ok));
            }
        });
        ivSeeDoSwitch.setOnClickListener(v -> {
            // Switching is refused while the recorder owns the unlocked camera; the current camera
            // is released before the other side is opened.
            if (!recording) {
                if (Camera.getNumberOfCameras() > 1) {
                    releaseCamera();
                    chooseCamera();
                } else {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_cant_switch_camera));
                }
            }
        });
        ivSeeDoBack.setOnClickListener(v -> {
            dialogExit(getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), true, getString(com.cyvalia.common.R.string.exit));
        });
        vvSeeDo.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_PREPARED:
                        // Captured on every prepare; it is also the denominator of the FFmpeg
                        // progress percentage.
                        durotion = vvSeeDo.getDuration();
                        if (isStarRecord) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.see_and_do_start_record));
                            starRecord();
                        }
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        vvSeeDo.release();
                        // The end of the demo ends the take: the recorder is released, the clock
                        // reset, and the scale step posted 500 ms later. If the user already
                        // stopped the take, isStarRecord is false and nothing is processed.
                        if (isStarRecord) {
                            isStarRecord = false;
                            recording = false;
                            releaseMediaRecorder();
                            stopChronometer();
                            mHandler.sendEmptyMessageDelayed(STAER_SCALEVIDEO_STUAS, 500);
                        }
                        break;
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
            }
        });
        rlSeeDoBackContrallHide.setOnClickListener(v -> {
            // Tapping the collapsed overlay brings the controls back and restarts the 5-second
            // hide timer.
            isHideContrall(false);
            if (mHandler.hasMessages(STAER_ISHIDECONTRALL_STUAS))
                mHandler.removeMessages(STAER_ISHIDECONTRALL_STUAS);
            mHandler.sendEmptyMessageDelayed(STAER_ISHIDECONTRALL_STUAS, 5000);
        });
    }

    private void initCamera() {
        if (!hasCamera(getApplicationContext())) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_no_camera));
            releaseMediaRecorder();
            releaseCamera();
            finish();
            return;
        }
        // A camera is opened only when none is held, which after onPause is always the case.
        if (mCamera == null) {
            releaseCamera();
            // Snapshot taken first because the find methods overwrite cameraFront.
            boolean front = cameraFront;

            // With no front camera the back one is used (or -1). With a front camera, the back one
            // is preferred unless the last facing was front; for example, a device with both and
            // cameraFront false opens the back camera.
            int usedCamera = findFrontFacingCamera();
            if (usedCamera < 0) {
                usedCamera = findBackFacingCamera();
            } else {
                if (!front && findBackFacingCamera() >= 0) {
                    usedCamera = findBackFacingCamera();
                }
            }
            mCamera = Camera.open(usedCamera);
            mPreview.refreshCamera(mCamera);
        }
    }

    private void getVideo() {
        String fileUrl = out == null ? null : (out.getVideoUrl());
        if (TextUtils.isEmpty(fileUrl)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_file));
            return;
        }
        // The cached file name is the URL's last segment, e.g. "a/b/demo.mp4" gives "demo.mp4".
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        audioPath = pathRecord + fileName;
        // A cached copy plays immediately; otherwise the download's success callback starts
        // playback.
        if (StringTUtils.fileIsExists(audioPath)) {
            vvSeeDo.setUrl("file://" + audioPath);
            vvSeeDo.start();
        } else {
            // The last argument selects the progress UI mode: 0 before the download, 1 on each
            // progress update, 2 once it finishes or fails.
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0);
            request.download(out.getVideoUrl(), pathRecord, fileName, new OnDownloadListener() {

                @Override
                public void onDownloadSuccess(File file) {
                    isDownLoding = false;
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2);///////下载完成
                    // An empty file hides the progress but never plays, so no STATE_PREPARED
                    // arrives and a requested take never starts.
                    if (file.length() == 0) return;
                    vvSeeDo.setUrl("file://" + file.getAbsolutePath());
                    vvSeeDo.start();
                }

                @Override
                public void onDownloading(int progress) {
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1);////显示加载的进度
                    // Set only from the first progress callback on; onDestroyUI uses it to delete
                    // a partial file.
                    isDownLoding = true;
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    isDownLoding = false;
                    File delF;
                    // The partial file is removed so the next getVideo call does not treat it as a
                    // cached copy.
                    delF = new File(audioPath);
                    if (delF.exists() && delF.isFile())
                        delF.delete();
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2);
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_file));
                    // A take that was waiting for this download is cancelled and the record icon
                    // reset.
                    if (isStarRecord) {
                        isStarRecord = false;
                        ivSeeDoVideotape.setImageResource(R.mipmap.seedo2_luxiang);
                    }
                }
            });
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Output of the scale step and second input of the mix step.
            String pathScale = pathRecord + queryTemplateOut.getModuleId() + "_scale.mp4";
            String pathMixAudioVideo;
            switch (msg.what) {
                case STAER_MIXVIDEO_STUAS:
                    pathMixAudioVideo = pathRecord + queryTemplateOut.getModuleId() + "_mix.mp4";
                    String pathSeeandDo = pathRecord + queryTemplateOut.getModuleId() + ".mp4";
                    File file = new File(pathMixAudioVideo);
                    if (file.exists() && file.isFile())
                        file.delete();
                    // The raw recording is the first input and the scaled demo is overlaid on it
                    // at the top-left corner; -y overwrites. The string is split on spaces, so a
                    // path containing a space would become several arguments.
                    String cmdMixStr = "-y -i " + pathSeeandDo + " -i " + pathScale + " -filter_complex overlay=" + 0 + ":" + 0 + " -max_muxing_queue_size 9999 -vcodec libx264 -acodec copy -strict -2 " + pathMixAudioVideo;
                    String[] cmdMix = cmdMixStr.split(" ");
                    videoEditMix(cmdMix, false);
                    break;
                case STAER_SCALEVIDEO_STUAS:
                    File scalef = new File(pathScale);
                    if (scalef.exists() && scalef.isFile())
                        scalef.delete();
                    showLoading();
                    // Scales the demo at audioPath into pathScale; this job's success callback
                    // posts the mix step.
                    String[] cmdScale = FFmpegUtil.scalePicVideos(audioPath, 2, 2, pathScale);
                    videoEditMix(cmdScale, true);
                    break;
                case STAER_ISHIDECONTRALL_STUAS:
                    isHideContrall(true);
                    break;
            }
        }
    };

    private void initialize() {
        mPreview = new CameraPreview(context, mCamera);
        rlRSeeDo.addView(mPreview);
        // Every touch is consumed, but focusing happens only on ACTION_DOWN, and camera errors
        // while focusing are swallowed.
        rlRSeeDo.setOnTouchListener((view1, motionEvent) -> {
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

    private void starRecord() {
        try {
            // A failed prepare closes the screen via setCameraError. The start itself is posted to
            // the UI thread, and any exception there releases the recorder and camera and
            // finishes.
            boolean mPrepareMediaRecorder = prepareMediaRecorder();
            if (!mPrepareMediaRecorder) {
                setCameraError();
            }
        } catch (Exception e) {
            setCameraError();
        }
        runOnUiThread(() -> {
            try {
                mediaRecorder.start();
                startChronometer();
            } catch (Exception e) {
                releaseMediaRecorder();
                releaseCamera();
                finish();
            }
        });
        recording = true;
    }

    /**
     * With isExit the screen is torn down and closed. Otherwise only the take stops: the demo
     * keeps playing, and because isStarRecord is now false its completion triggers no processing.
     */
    private void dialogExit(String msg, boolean isExit, String buton) {
        CommomDialogText dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, msg, (dialog12, confirm) -> {
            dialog12.dismiss();
            if (confirm) {
                if (isExit) {
                    onDestroyUI();
                    finish();
                } else {
                    isStarRecord = false;
                    recording = false;
                    releaseMediaRecorder();
                    stopChronometer();
                    ivSeeDoVideotape.setImageResource(R.mipmap.seedo2_luxiang);
                }
            }
        });
        dialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        dialog.setPositiveButton(buton);
        dialog.show();
    }

    /**
     * Both buttons only dismiss the dialog.
     */
    private void dialogPause() {
        CommomDialogText dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), (dialog12, confirm) -> {
            dialog12.dismiss();
        });
        dialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        dialog.setPositiveButton(getString(com.cyvalia.common.R.string.ok));
        dialog.show();
    }

    /**
     * Any recorder setup failure ends the screen after releasing the recorder, camera and player.
     */
    private void setCameraError() {
        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_camera_init));
        releaseMediaRecorder();
        releaseCamera();
        vvSeeDo.release();
        finish();
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        // The icon is reset even when no recorder exists, as after deleteIsRecord has already
        // released it.
        ivSeeDoVideotape.setImageResource(R.mipmap.seedo2_luxiang);
        if (mediaRecorder == null) return;
        mediaRecorder.stop();
        stopChronometer();
        recording = false;
        releaseMediaRecorder();
        releaseCamera();
        isStarRecord = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 构造一个media的录制
     *
     * @return
     */
    private boolean prepareMediaRecorder() {
        // The camera must be unlocked before setCamera so MediaRecorder can use it. Both sources
        // must be set before setProfile, which applies the profile's output format and encoders.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mCamera.unlock();
        mediaRecorder.setCamera(mCamera);
        //实际上是控制从哪一路采集数据，如果直接调用需要权限：“android.permission.RECORD_AUDIO”
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        //设置视频来源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        //设置视频的录制格式参数
        mediaRecorder.setProfile(CamcorderProfile.get(quality));
        //存放录制后的视频存储地址
        File videoPath = new File(pathRecord);
        if (!videoPath.exists()) {
            videoPath.mkdirs();
        }
        // Any previous raw recording is deleted first; this file becomes the first input of the
        // mix step.
        String path = pathRecord + queryTemplateOut.getModuleId() + ".mp4";
        File file = new File(path);
        if (file.exists()) {
            file.delete();//如果文件存在，删除原来的视频
        }
        mediaRecorder.setOutputFile(path);
        try {
            //准备录制
            mediaRecorder.prepare();
        } catch (Exception e) {
            //捕获错误
            e.printStackTrace();
            // On failure the recorder is released, which re-locks the camera, and false tells
            // starRecord to abort.
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * 配置屏幕方向
     *
     * @param orientation
     */
    private void changeRequestedOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    private void focusOnTouch(MotionEvent event) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // The focus area and auto mode are applied only when the device reports a metering
            // area; autoFocus runs in either case.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                Rect rect = calculateFocusArea(event.getX(), event.getY());
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                List<Camera.Area> meteringAreas = new ArrayList<>();
                // Area weight 800, within the camera API's 1..1000 range.
                meteringAreas.add(new Camera.Area(rect, 800));
                parameters.setFocusAreas(meteringAreas);
                mCamera.setParameters(parameters);
            }
            mCamera.autoFocus(mAutoFocusTakePictureCallback);
        }
    }

    public void chooseCamera() {
        // Picks the side opposite the current one. If that side is missing, mCamera stays null
        // after the release done by the switch listener.
        int cameraId = cameraFront ? findBackFacingCamera() : findFrontFacingCamera();
        // 切换到另一侧摄像头并刷新预览
        if (cameraId >= 0) {
            mCamera = Camera.open(cameraId);
            mPreview.refreshCamera(mCamera);
        }
    }

    /**
     * 触摸对焦回调
     */
    private Camera.AutoFocusCallback mAutoFocusTakePictureCallback = (success, camera) -> {
        if (success) {
            Log.i("tap_to_focus", "success!");
        } else {
            Log.i("tap_to_focus", "fail!");
        }
    };

    /**
     * 寻找正面摄像头
     *
     * @return 存在，返回id，否则返回-1
     */
    private int findFrontFacingCamera() {
        // Returns the first camera reporting front facing and marks cameraFront true; returns -1
        // and leaves the flag unchanged when none exists.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo camerainfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camerainfo);
            if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                cameraFront = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * 寻找背面摄像头可用
     *
     * @return
     */
    private int findBackFacingCamera() {
        // Mirror of the front search: the first back-facing camera, marking cameraFront false, or
        // -1.
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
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
     * 检查摄像头是否可用
     *
     * @param context
     * @return
     */
    private boolean hasCamera(Context context) {
        //check if the device has camera
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || Camera.getNumberOfCameras() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private Rect calculateFocusArea(float x, float y) {
        // The touch is mapped into -1000..1000 and truncated to int. For a 1000-pixel-wide
        // preview, x=500 gives 0, which clamp turns into -250, giving a rect from -250 to 250.
        int left = clamp(Float.valueOf((x / mPreview.getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / mPreview.getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * 触摸合适
     *
     * @param touchCoordinateInCameraReper
     * @param focusAreaSize
     * @return
     */
    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        // Traced values: a centre input of 0 gives -250. An input of 1000 exceeds the limit and
        // gives 1000-500=500, so the rect spans 500..1000. An input of -1000 gives -1000+250=-750,
        // so the rect spans -750..-250.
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

    private void startChronometer() {
        // The base time is fixed at start, and each tick computes whole seconds elapsed since
        // then.
        long baseTime = SystemClock.elapsedRealtime();
        chTime.setOnChronometerTickListener(chronometer -> {
            long time = (SystemClock.elapsedRealtime() - baseTime) / 1000;
            // The record tip is visible on even seconds and hidden on odd ones, which makes it
            // blink.
            if (time % 2 == 0) {
                ivSDRecordTip.setVisibility(View.VISIBLE);
            } else {
                ivSDRecordTip.setVisibility(View.INVISIBLE);
            }
            // hh holds minutes and mm seconds, so 75 seconds shows "01:15".
            String hh = String.format(Locale.getDefault(), "%02d", time / 60);
            String mm = String.format(Locale.getDefault(), "%02d", time % 60);
            String timeFormat = hh + ":" + mm;
            chTime.setText(timeFormat);
        });
        chTime.start();
    }

    private void stopChronometer() {
        chTime.stop();
        ivSDRecordTip.setVisibility(View.VISIBLE);
        chTime.setText("00:00");
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Nulled so initCamera opens a fresh camera on the next resume.
            mCamera.release();
            mCamera = null;
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // Takes the camera back from the recorder. Because this dereferences mCamera, every
            // caller releases the recorder before the camera.
            mCamera.lock();
        }
    }

    @Override
    public boolean addStarAnimation() {
        return true;
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }

    private void deleteIsRecord() {
        // The raw file is stopped and deleted only when a take is running; stop's RuntimeException
        // is caught so teardown continues.
        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (chTime != null && chTime.isActivated()) chTime.stop();
            recording = false;
            String path = pathRecord + queryTemplateOut.getModuleId() + ".mp4";
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();//如果文件存在，删除原来的视频
            }
        }
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * 视频合成  FFmpeg
     *
     * @param cmdFfmpeg
     */
    private void videoEditMix(String[] cmdFfmpeg, boolean isScale) {
        // A new task is created for each run and kept in fftask so onDestroyUI can cancel the
        // latest one.
        fftask = new FFmpegAsyncUtils();
        fftask.setCallback(new FFmpegExecuteCallback() {
            @Override
            public void onFFmpegStart() {
                if (isScale)
                    setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_compress) + 0 + "%");
                else
                    setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_audio_compose) + 0 + "%");
            }

            @Override
            public void onFFmpegSucceed(String msg) {
                if (isScale) {
                    // A finished scale job chains to the mix job through mHandler.
                    mHandler.sendEmptyMessage(STAER_MIXVIDEO_STUAS);
                } else {
                    LogUtil.e("SEEANDDO", "视频合成处理成功：" + msg);
                    dismissLoading();
                    String pathMix = pathRecord + queryTemplateOut.getModuleId() + "_mix.mp4";
                    File file = new File(pathMix);
                    // An empty mix output stops here with the loading view already dismissed.
                    if (file.length() == 0) return;
                    dubbPData = new ShareInfoData();
                    dubbPData.setVideoPath(pathMix);
                    dubbPData.setModuleCode(queryTemplateOut.getModuleId());
                    dubbPData.setTemplateCode(queryTemplateOut.getTemplateCode());
                    dubbPData.setTitle(showtitle);
                    // When starNum is 0, the star animation plays with 0 if totalStarsNum is
                    // exactly 1 and with totalStarsNum otherwise. Any other starNum opens the
                    // preview with no transition and closes this screen.
                    if (queryTemplateOut.getStarNum() == 0) {
                        if (queryTemplateOut.getTotalStarsNum() == 1)
                            startPlayStarAnimation(0);
                        else
                            startPlayStarAnimation(queryTemplateOut.getTotalStarsNum());
                    } else {
                        Intent intent = new Intent(context, SeeandDo2PreviewActivity.class);
                        intent.putExtra("SeeandDoPreviewData", dubbPData);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish(); //关闭当前页面
                    }
                }
            }

            @Override
            public void onFFmpegFailed(String msg) {
                dismissLoading();
                LogUtil.e("SEEANDDO", "视频合成失败：" + msg);
                // An empty failure message dismisses the loading view without a toast.
                if (TextUtils.isEmpty(msg))
                    return;
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_compose));
            }

            @Override
            public void onFFmpegProgress(Integer msg) {
                // For example, msg 6000 with durotion 12000 gives 50. The compress label is used
                // for both the scale and mix jobs.
                int proess = (int) (msg * 100 / durotion);
                setLoadingText(getString(com.cyvalia.common.R.string.see_and_do_video_compress) + proess + "%");
            }

            @Override
            public void onFFmpegCancel() {
            }
        });
        fftask.execute(cmdFfmpeg);
    }

    @Override
    public void starAnimationEnd() {
        super.starAnimationEnd();
    }

    private void isHideContrall(boolean isHide) {
        // The two views always take opposite visibility: the full control bar, or the collapsed
        // overlay that restores it.
        llSeeDoBackContrall.setVisibility(isHide ? View.GONE : View.VISIBLE);
        rlSeeDoBackContrallHide.setVisibility(isHide ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running take is ended in the UI and flags, then the recorder and camera are freed;
        // onResume reopens the camera.
        if (recording) {
            isStarRecord = false;
            recording = false;
            stopChronometer();
            ivSeeDoVideotape.setImageResource(R.mipmap.seedo2_luxiang);
        }
        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit confirmation as the back icon.
        dialogExit(getString(com.cyvalia.common.R.string.see_and_do_dialog_stop_record), true, getString(com.cyvalia.common.R.string.exit));
    }

    private void onDestroyUI() {
        // deleteIsRecord stops the take and deletes its partial file, leaving stopRecord only to
        // reset the icon. Clearing mHandler drops any pending scale, mix or hide step, and a
        // partial download and a running FFmpeg task are also cleaned up.
        deleteIsRecord();
        vvSeeDo.release();
        stopRecord();
        mHandler.removeCallbacksAndMessages(null);
        if (isDownLoding) {
            File file = new File(audioPath);
            if (file.exists()) file.delete();
        }
        if (fftask != null) {
            fftask.onCancel();
            fftask = null;
        }
    }
}
