package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.mobile.ffmpeg.util.FFmpegAsyncUtils;
import com.mobile.ffmpeg.util.FFmpegExecuteCallback;
import com.cyvalia.api.entity.online.SDAudioInfo;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.StoryChildList;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.kt.ErrorLocalLog;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.OnDownloadListener;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil;
import com.cyvalia.common.tool.media.CreatNewMediaUtils;
import com.cyvalia.common.tool.oral.OralUtil;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.Utils;
import com.cyvalia.common.view.control.VodControlView;
import com.cyvalia.common.view.videoview.ExoVideoView;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;
import com.cyvalia.lesson.adapter.StoryDubbAdapter;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.tencent.taisdk.TAIOralEvaluationWord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Several members used here are not declared in this class and come from BaseUploadActivity:
 * queryTemplateOut, modeCode, templateCode, book, and helpers such as showLoading, hideLoading,
 * clickAudioPermissions and UpLoadLearnByTyple.
 */
public class StoryDubbingActivity extends BaseUploadActivity {
    ImageView ivStroyDubbingBack, ivStroyDubbingList;
    RecyclerView rvStroyDubbing;
    ExoVideoView evvStroyDubbing;
    /**
     * Message codes for mHandler. START_RECORD_TIME and START_PLAYVOICE reschedule themselves
     * every 100 ms while active. START_EDITAUDIO_STAUS is sent again after each finished ffmpeg
     * segment. DETLY_TIME delays the start of a recording until the video has been paused.
     */
    private static final int START_RECORD_TIME = 0;
    private static final int START_PLAYVOICE = 1;
    private static final int START_PLAYVOICE_STAUS = 2;
    private static final int START_EDITAUDIO_STAUS = 3;
    private static final int START_MIXAUDIOVIDEO_STAUS = 4;
    private static final int DETLY_TIME = 5;
    /**
     * isDubbStaus turns true once the list opens and decides whether back leaves at once.
     * isClickRecord stops the full video from looping. isFirst lets only the first prepared video
     * set videoTotalTim. isRecord blocks row changes during a take. isDownLoding marks a partial
     * download for deletion in onDestroy.
     */
    private boolean isDubbStaus, isClickRecord, isFirst, isRecord, isDownLoding;
    /**
     * pathVoice is the per-template cache folder, ending in a separator, that holds the video, the
     * extracted tracks, cutaudio/ and the mixed output. recordAudioPath is its recordAudio
     * subfolder, where takes are named by row index; for example, row 3 saves to 3ise.mp3.
     */
    private String recordAudioPath, pathKey, pathVoice, evaText, videoUrl, title;
    /**
     * These times are in milliseconds. timeTotal is the current sentence length and recordIndex
     * counts 100 ms ticks against it. duration is the length of the take being played.
     * adapterPosition is the selected row and lastPosition the row opened before.
     * editVideoAudioPosition indexes audioList during composition.
     */
    private int timeTotal, recordIndex, lastPosition, adapterPosition, duration, editVideoAudioPosition;
    private AudioPlayCommon common;
    private Context context;
    private List<StoryChildList> childList, childListCopy;
    private TemplateOutList out;
    /**
     * Full length of the story video in milliseconds, read at the first prepared state.
     * Composition uses it for the tail segment, the mux length and the progress percentage; it
     * stays 0 until then.
     */
    private long videoTotalTim;
    private OralUtil oralUtil;
    private StoryDubbAdapter storyDubbAdapter;
    private StoryChildList storyChild;
    private String extractVideoPath, extractAudioPath;
    private CreatNewMediaUtils mediaUtils;
    private List<SDAudioInfo> audioList;
    private FFmpegAsyncUtils fftask, fftaskVideo;
    ProgressBar downProgressBar;
    TextView tvProgress;
    RelativeLayout rlProgressAll;
    ImageView ivCloseDown;
    private lelCommonRequest request;
    TextView tvStoryDubbTitle;
    private ExoMediaSourceHelper mHelper;
    private long lastErrorToastTime = 0;

    private static final long TOAST_INTERVAL = 3000;
    /**
     * Set by showStoryDubbCompelete and cleared on every exit of the composition chain: each
     * failure, an empty result, the final success, and also any finished type-0 video extraction.
     */
    private boolean isProcessingAudio = false; // 防重复点击标志

    // 录音按钮上次点击时间
    private long lastRecordClickTime = 0;
    private static final long RECORD_CLICK_INTERVAL = 1000;// 录音按钮防重复点击间隔（毫秒）

    /**
     * Runs on the main looper, so every case can touch views and the adapter directly. The ffmpeg
     * and recorder callbacks move both flows forward by sending messages here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_RECORD_TIME:// 录音计时中
                    // Stops once the tick count passes the sentence length in 100 ms units. For a
                    // sentence from 2500 to 5700 ms, timeTotal is 3200, so the recorder stops when
                    // recordIndex reaches 33, about 3.3 s after onStart.
                    if (recordIndex > timeTotal / 100) {
                        oralUtil.stopRecord(null);
                        mHandler.removeMessages(START_RECORD_TIME);
                    } else {
                        // Pushing the tick count into the row lets the selected sentence show
                        // recording progress.
                        storyChild.setIndexSecond(recordIndex);
                        storyDubbAdapter.setData(adapterPosition, storyChild);
                        recordIndex++;
                        mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100);
                    }
                    break;
                case START_PLAYVOICE://播放中
                    if (common != null && common.isMediaPlaying()) {
                        int d = common.getMediaCurrentTime();// 音乐当前播放时间
                        if (duration > 0) {
                            // Percent played: 1500 ms into a 4000 ms take gives 1500*100/4000 =
                            // 37. The min caps the value at 100 if the current time runs past the
                            // total.
                            int position = d * 100 / duration;
                            position = Math.min(position, 100);
                            storyChild.setPlayVoiceProgress(position);
                            storyDubbAdapter.setData(adapterPosition, storyChild);
                        }
                        // Polling continues only while the player reports playing; the else branch
                        // resets the bar to 0 once playback stops.
                        mHandler.sendEmptyMessageDelayed(START_PLAYVOICE, 100);
                    } else {
                        // 设置播放进度为0
                        storyChild.setPlayVoiceProgress(0);
                        storyDubbAdapter.setData(adapterPosition, storyChild);
                    }
                    break;
                case START_PLAYVOICE_STAUS://播放后初始化状态
                    // Plays the committed take for the current row, using the same final name
                    // playRecord leaves behind. A missing or empty file has length 0, so the row
                    // is then left without a voice path.
                    String adio_path = recordAudioPath + adapterPosition + "ise.mp3";
                    if (new File(adio_path).length() == 0)// 文件有误
                        return;
                    isRecord = false;
                    storyChild.setVoicePath(adio_path);
                    storyDubbAdapter.setData(adapterPosition, storyChild);
                    // 播放语音
                    common.PlayMedia(storyChild.getVoicePath(), false);
                    break;
                case START_EDITAUDIO_STAUS:
                    //编辑语音事件处理
                    if (editVideoAudioPosition >= audioList.size()) {// 全部识音完毕
                        String audioName = "mixise.aac";
                        String cutaudio = pathVoice + "cutaudio/";
                        String cutlist = cutaudio + "list.txt";
                        StringTUtils.creatFile(cutaudio);
                        FileWriter fw = null;
                        int validAudioCount = 0;
                        try {
                            // false truncates a list left from a previous run instead of appending
                            // to it.
                            fw = new FileWriter(cutlist, false);
                            for (SDAudioInfo info : audioList) {
                                String path = info.getAudioPath();
                                if (!TextUtils.isEmpty(path)) {
                                    // 检查音频文件是否存在且有效
                                    File audioFile = new File(path);
                                    if (audioFile.exists() && audioFile.length() > 0) {
                                        // Backslashes are doubled so they stay literal inside the
                                        // quoted path of the list file.
                                        fw.write("file '" + path.replace("\\", "\\\\") + "'\n");
                                        validAudioCount++;
                                    } else
                                        Log.w("STORYDUBB", "Skip invalid audio segment: " + path);
                                }
                            }
                            fw.flush();
                        } catch (IOException e1) {
                            hideLoading();
                            isProcessingAudio = false;
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_handle_audio));
                            return;
                        } finally {
                            if (fw != null) {
                                try {
                                    fw.close();
                                } catch (IOException e) {
                                    // 忽略关闭错误
                                }
                            }
                        }
                        // 检查是否有有效的音频片段
                        if (validAudioCount == 0) {
                            // With nothing to join, the loading view and the processing flag are
                            // reset so the footer can be tapped again.
                            hideLoading();
                            isProcessingAudio = false;
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_handle_audio));
                            return;
                        }
                        // Type 2 tells AudioEdit's success callback to go on to muxing, which
                        // happens only if mixise.aac came out non-empty.
                        String[] cmdAudio = FFmpegUtil.concatAudiosListAac(cutlist, pathVoice + audioName);
                        AudioEdit(cmdAudio, 2);
                    } else {// 没有完全识音完毕
                        SDAudioInfo pickInfo = audioList.get(editVideoAudioPosition);
                        // An end time of -1 marks a recorded take, as set in getAllAudioInfo. Any
                        // other value is a span of the original soundtrack, cut from
                        // extractAudio.aac with the stored milliseconds turned into seconds; for
                        // example, 5000 and 1500 become 5.0 and 1.5.
                        if (pickInfo.getEndTime() != -1) {
                            String outFile = pickInfo.getAudioPath();
                            String[] cmds = FFmpegUtil.cutAudioAac(extractAudioPath,
                                    (float) (pickInfo.getStartTime() / 1000.0),
                                    (float) (pickInfo.getEndTime() / 1000.0), outFile);
                            AudioEdit(cmds, 1);
                        } else {
                            String inputPath = pickInfo.getAudioPath();
                            String outputPath = pathVoice + "cutaudio/" + editVideoAudioPosition + "_voice_norm.aac";
                            // The audioList entry is pointed at the re-encoded file in cutaudio/
                            // before the command runs. The later concat list then reads that file,
                            // while the row in childList keeps its recordAudio path.
                            audioList.get(editVideoAudioPosition).setAudioPath(outputPath);
                            String[] cmdsVoice = FFmpegUtil.reencodeAudioAac(inputPath, outputPath);
                            AudioEdit(cmdsVoice, 1);
                        }
                    }
                    break;
                case START_MIXAUDIOVIDEO_STAUS:
                    // 检查输入文件是否有效
                    File videoFile = new File(extractVideoPath);
                    // The silent video comes from extractVideoInfo. If it is missing or empty, the
                    // chain ends here with the flags reset.
                    if (videoFile.length() == 0) {
                        hideLoading();
                        isProcessingAudio = false;
                        ToastLepUtils.showShort(context,
                                getString(com.cyvalia.common.R.string.msg_error_video_compose));
                        return;
                    }
                    String keyPath = pathKey + ".mp4";
                    String pathVideo = pathVoice + "mix_" + keyPath;
                    // 计算输出视频时长（秒）
                    int durationSeconds = (int) Math.ceil(videoTotalTim / 1000.0);
                    // The output length is the source length rounded up to whole seconds; for
                    // example, 65400 ms gives 66. The result is written as mix_ plus pathKey plus
                    // .mp4, the same name that DeleteEditInfo removes and VideoEdit checks.
                    String[] cmds = FFmpegUtil.mediaMux(extractVideoPath, pathVoice
                            + "mixise.aac", durationSeconds, pathVideo);
                    VideoEdit(cmds, 1);
                    break;
                case DETLY_TIME:
                    // Fires 100 ms after the record click paused and muted the video. Any take
                    // still playing is stopped before the recorder starts for storyChild.
                    resetPlayStuas();
                    playRecord(storyChild);
                    break;
            }
        }
    };

    @Override
    public int onBindLayout() {
        return com.cyvalia.lesson.R.layout.activity_story_dubbing;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 812;
    }

    @Override
    public void initView() {
        // Keeps the screen on during recordings and ffmpeg runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        ivStroyDubbingBack = findViewById(com.cyvalia.lesson.R.id.ivStroyDubbingBack);
        rvStroyDubbing = findViewById(com.cyvalia.lesson.R.id.rvStroyDubbing);
        evvStroyDubbing = findViewById(com.cyvalia.lesson.R.id.evvStroyDubbing);
        ivStroyDubbingList = findViewById(com.cyvalia.lesson.R.id.ivStroyDubbingList);
        tvStoryDubbTitle = findViewById(com.cyvalia.lesson.R.id.tvStoryDubbTitle);
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown = findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = findViewById(com.cyvalia.common.R.id.rlProgressAll);
        // getData needs context for the cache folder and tvStoryDubbTitle for the title, so both
        // are set first. If the video is already cached, getData also starts playback and the
        // extraction commands right away.
        getData();
        // mHelper is only needed for clipped playback in PlayVideoInfo, which follows a row click,
        // so creating it after getData is enough.
        mHelper = ExoMediaSourceHelper.getInstance(this);
        // 创建控制器
        ShandardVideoContralls controller = new ShandardVideoContralls(this);
        // 准备的时候会显示一个加载菊花
        controller.addControlComponent(new PrepareView(this));
        // 播放出错时会显示一个错误界面，点击可以重新播放
        controller.addControlComponent(new ErrorView(this));
        // 使用自定义的控制器
        VodControlView controlView = new VodControlView(this);
        // 隐藏歌词按钮
        controlView.setLrcBtnShowAndHide(false);
        controller.addControlComponent(controlView);
        // 开启快进
        controller.setCanChangePosition(true);
        evvStroyDubbing.setVideoController(controller);
        // common must exist before setListener registers its playback callbacks on it.
        common = new AudioPlayCommon(context);
        isClickRecord = false;
        setListener();
    }

    @Override
    public void initData() {
    }

    /**
     * Reads the template passed to the activity, builds the cache paths and starts the video; only
     * the first list entry is used. An empty list finishes the activity. A null template or a null
     * first entry returns quietly, leaving pathVoice and childList unset.
     */
    public void getData() {
        if (queryTemplateOut == null)
            return;
        pathKey = queryTemplateOut.getKeyPath();
        List<TemplateOutList> lists = queryTemplateOut.getList();
        title = queryTemplateOut.getQueryTempTitle();
        if (!TextUtils.isEmpty(title))
            tvStoryDubbTitle.setText(title);
        if (lists == null || lists.size() == 0) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.earing_training_no_data));
            finish();
            return;
        }
        if ((out = lists.get(0)) == null)
            return;
        // 网络请求工具请先初始化
        request = lelCommonRequest.getInstance();
        // 初始化文件夹
        pathVoice = lelConsts.ONLINELESSON_FILE(context) + "storybubb_voice" + File.separator + pathKey + File.separator;
        // 录音文件存储路径
        recordAudioPath = pathVoice + "recordAudio" + File.separator;
        // Clears composition output from an earlier visit. Takes in recordAudio are left alone, so
        // ensureVoicePathsValid can find them later.
        DeleteEditInfo();
        childList = out.getChildList();
        // 活动类型为3时保留一份原始句子数据
        if(queryTemplateOut.getLepActivityInfoType()==3){
            // Copies only the names and the start and end times, without takes or scores. The
            // preview therefore gets the untouched sentence data even after childList holds
            // results.
            childListCopy=new ArrayList<>();
            for (StoryChildList childList111 :childList){
                StoryChildList storyChildList=new StoryChildList();
                storyChildList.setCnName(childList111.getCnName());
                storyChildList.setEnName(childList111.getEnName());
                storyChildList.setStartSecond(childList111.getStartSecond());
                storyChildList.setEndSecond(childList111.getEndSecond());
                childListCopy.add(storyChildList);
            }
        }

        // Runs after the paths are built, because the video is cached as pathVoice plus the last
        // segment of its URL.
        getStoryVideo();
        mediaUtils = new CreatNewMediaUtils();
        oralUtil = OralUtil.getInstance(context);
        // Lets the first STATE_PREPARED, which belongs to the full video started by getStoryVideo,
        // record its duration.
        isFirst = true;
        if (queryTemplateOut.getStaus() == 2) {
            StringTUtils.ReportReadInformation(queryTemplateOut, this);
        }
    }

    /**
     * Uses the cached copy when one exists; otherwise it downloads into pathVoice under the same
     * file name and shows the progress overlay. In both cases, playback and track extraction start
     * only once a non-empty file exists.
     */
    private void getStoryVideo() {
        String soureUrl = out.getVideoUrl();
        if (TextUtils.isEmpty(soureUrl)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_video_file));
            return;
        }
        // For a URL whose last segment is s1.mp4, the file name is s1.mp4. A URL without a slash
        // keeps the whole string, because lastIndexOf returns -1.
        String fileName = soureUrl.substring(soureUrl.lastIndexOf("/") + 1);
        videoUrl = pathVoice + fileName;
        if (StringTUtils.fileIsExists(videoUrl)) {
            PlayVideoInfo(-1, -1);
            extractVideoInfo();
        } else {
            // DownLoadShowTyple is called with 0 before the download, 1 with the percentage during
            // it, and 2 when it ends, whether it succeeded or failed.
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0);
            request.download(out.getVideoUrl(), pathVoice, fileName, new OnDownloadListener() {// 下载成功
                        @Override
                        public void onDownloadSuccess(File file) {
                            isDownLoding = false;
                            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2);
                            // An empty file ends the flow here with no playback and no extraction,
                            // so the footer later fails the extractAudio.aac check.
                            if (file.length() != 0) {
                                PlayVideoInfo(-1, -1);
                                extractVideoInfo();
                            }
                        }

                        @Override
                        public void onDownloading(int progress) {
                            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress, 1);
                            isDownLoding = true;
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            isDownLoding = false;
                            // 文件下载异常或不存在
                            File fileError = new File(videoUrl);
                            // Deletes the partial file so the next visit downloads again instead
                            // of treating it as cached.
                            if (fileError.exists() && fileError.isFile()) {
                                fileError.delete();
                            }
                            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2);
                        }
                    }
            );
        }
    }

    /**
     * Wires the back icon, the list button, the take player and two video state listeners;
     * initView runs it once.
     */
    private void setListener() {
        ivStroyDubbingBack.setOnClickListener(v -> {
            if (!isDubbStaus) {
                onDestroyUi();
                finish();
                return;
            }
            // Back leaves at once before dubbing starts. After that, the confirm dialog appears
            // only while some row has no take; when every row has one, this tap does nothing.
            boolean isNoEdit = false;
            for (StoryChildList storyChildList : childList) {
                if (TextUtils.isEmpty(storyChildList.getVoicePath())) {
                    isNoEdit = true;
                    break;
                }
            }
            if (isNoEdit) {
                dialogExit();
            }
        });
        ivStroyDubbingList.setOnClickListener(v -> {
            // Opening the list is gated by clickAudioPermissions and needs a network connection.
            // Off Wi-Fi the user is only warned.
            clickAudioPermissions(() -> {
                if (!Utils.isNetworkAvailable(context)) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_no_net));
                    return;
                }
                if (!Utils.isWifi(context)) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_play_video_dubbing));
                }
                // From here on, back asks for confirmation, and the ended video no longer loops
                // because isClickRecord is set below.
                isDubbStaus = true;

                ivStroyDubbingList.setVisibility(View.GONE);
                rvStroyDubbing.setVisibility(View.VISIBLE);
                setAdapter();
                if (childList == null || childList.size() == 0) {
                    return;
                }
                // Opens the first sentence so its clip plays and it becomes the row the record
                // button acts on.
                adapterPosition = 0;
                ClickStoryDubbing();
                //isClickRecord点击录音
                isClickRecord = true;
            });
        });
        // Callbacks for playing a take. On prepared, the video is muted so the two sounds don't
        // overlap, the take length is stored for the percent math, and polling starts. On
        // completion, polling stops and the row's playing state is cleared.
        common.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                mHandler.removeMessages(START_PLAYVOICE);
                storyChild.setPlayVoice(false);
                storyDubbAdapter.setData(adapterPosition, storyChild);
            }

            @Override
            public void setPlayOnPrepared() {
                if(!evvStroyDubbing.isMute())
                    evvStroyDubbing.setMute(true);
                duration = common.getMediaTotalTime();
                storyChild.setPlayVoice(true);
                mHandler.sendEmptyMessage(START_PLAYVOICE);
            }
        });
        // Until the list is opened, the full story video loops. Once isClickRecord is true, a clip
        // plays once and stops.
        evvStroyDubbing.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_PLAYBACK_COMPLETED://播放结束
                        if (!isClickRecord)
                            evvStroyDubbing.replay(true);
                        break;
                }
            }
        });
        evvStroyDubbing.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_ERROR://出错
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_download_video));
                        // Removes the cached video so a later visit downloads it again instead of
                        // reusing a file that failed to play.
                        File file = new File(videoUrl);
                        if (file.exists())
                            file.delete();
                        break;
                    case VideoView.STATE_PREPARED://初始化播放
                        // 是否是第一次
                        if (isFirst) {
                            isFirst = false;
                            // Only the first prepared event is used, because later plays are
                            // clipped to one sentence and would report the clip's length.
                            videoTotalTim = evvStroyDubbing.getDuration();
                            Log.d("tag", videoTotalTim + "");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds the list on the first call and afterwards only refreshes its data. The click
     * listeners are set again on every call.
     */
    private void setAdapter() {
        if (childList == null)
            return;
        if (storyDubbAdapter == null) {
            storyDubbAdapter = new StoryDubbAdapter(com.cyvalia.lesson.R.layout.storydubb_item, childList);// 设置数据源
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            linearLayoutManager.setAutoMeasureEnabled(true);
            rvStroyDubbing.setHasFixedSize(true);
            rvStroyDubbing.setNestedScrollingEnabled(false);
            rvStroyDubbing.setLayoutManager(linearLayoutManager);
            rvStroyDubbing.setHasFixedSize(true);
            rvStroyDubbing.setAdapter(storyDubbAdapter);
            // Tapping the footer row starts composition.
            View inflate = getFooterView(v -> {
                // 底边点击事件
                showStoryDubbCompelete();
            });
            storyDubbAdapter.addFooterView(inflate);
        } else {
            storyDubbAdapter.setNewData(childList);// 刷新数据
        }
        storyDubbAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            clickAudioPermissions(() -> {
                // These actions work on storyChild, the row last opened through ClickStoryDubbing,
                // not on the tapped position.
                if (!storyChild.isChoiced()) {
                    // 不是选中状态，不可点击
                    return;
                }
                if (isRecord) {
                    // 正在录音,不可点击
                    return;
                }
                int viewId = view.getId();
                if (viewId == com.cyvalia.lesson.R.id.ivStoryDubbPlayRecordBtn) {
                    // 点击播放录音
                    if (!TextUtils.isEmpty(storyChild.getVoicePath()))
                        common.PlayMedia(storyChild.getVoicePath(), false);
                } else if (viewId == com.cyvalia.lesson.R.id.ivStoryDubbRecordBtn) {
                    // 使用时间戳实现更可靠的防重复点击
                    long currentTime = System.currentTimeMillis();
                    // A second tap within 1000 ms is rejected with a toast. For example, taps at t
                    // and t+600 ms start one take, while a tap at t+1200 ms is accepted.
                    if (currentTime - lastRecordClickTime < RECORD_CLICK_INTERVAL) {
                        ToastLepUtils.showShort(context, "请勿频繁点击录音按钮");
                        return;
                    }
                    lastRecordClickTime = currentTime;

                    // Cancels any pending start, so at most one delayed recording start is queued.
                    mHandler.removeMessages(DETLY_TIME);
                    // 暂停视频并静音后开始录音
                    evvStroyDubbing.setMute(true);
                    evvStroyDubbing.pause();
                    // The recorder starts 100 ms later through DETLY_TIME, after the video has
                    // been paused and muted.
                    mHandler.sendEmptyMessageDelayed(DETLY_TIME, 100);
                }
            });
        });
        storyDubbAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping the row that is already open does nothing, and row changes are refused while
            // a take is recording.
            if (position == lastPosition) // 点击的是上次的位置
                return;
            if (isRecord) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_audio_recording));
                return;
            }
            adapterPosition = position;
            ClickStoryDubbing();
        });
    }

    /**
     * Starts composition from the footer. It blocks re-entry, restores take paths from disk,
     * requires a non-empty take for every row, clears old output, then builds audioList only if
     * the extracted soundtrack exists. Each failure here hides the loading view and resets
     * isProcessingAudio.
     */
    private void showStoryDubbCompelete() {
        // 防止重复点击
        if (isProcessingAudio) {
            ToastLepUtils.showShort(context, "正在处理音频，请稍候...");
            return;
        }
        isProcessingAudio = true;
        showLoading();
        audioList = new ArrayList<>();
        editVideoAudioPosition = 0;

        // 确保所有录音文件路径已更新
        ensureVoicePathsValid();

        //判断数据是否录音完毕
        for (int i = 0; i < childList.size(); i++) {
            StoryChildList songInfo = childList.get(i);
            // A path counts as valid only if it is set and points to an existing file with
            // content.
            boolean inValid = TextUtils.isEmpty(songInfo.getVoicePath()) || !new File(songInfo.getVoicePath()).exists() || new File(songInfo.getVoicePath()).length() <= 0;
            if (inValid) {
                hideLoading();
                isProcessingAudio = false;
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_no_dubbing));
                return;
            }
        }
        // Removing cutaudio/ and the old mixes leaves the takes intact, because they live under
        // recordAudio, outside the deleted folder.
        DeleteEditInfo();//删除语音图段，合并语音段，合并音频视频段
        // extractAudio.aac is made by extractVideoInfo. File.length is 0 when the file is missing,
        // so this also covers an extraction that never ran.
        if (new File(extractAudioPath).length() != 0) {
            getAllAudioInfo();
        } else {
            hideLoading();
            isProcessingAudio = false;
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
        }
    }

    /**
     * 确保所有录音文件路径都是有效的
     * 如果 childList 中的 voicePath 无效，尝试从本地文件查找
     */
    private void ensureVoicePathsValid() {
        // For row i, looks for files in this order: i + ise.mp3, then the temporary take i +
        // ise_temp.mp3 (renamed to the final name when possible), then i + ise.wav. A row with
        // none of these keeps its empty path and fails the check in showStoryDubbCompelete.
        for (int i = 0; i < childList.size(); i++) {
            StoryChildList item = childList.get(i);
            // 检查当前 voicePath 是否有效
            boolean validVoice = !TextUtils.isEmpty(item.getVoicePath()) && new File(item.getVoicePath()).exists() && new File(item.getVoicePath()).length() > 0;
            if (!validVoice) {
                // 尝试从本地文件查找录音文件
                String mp3Path = recordAudioPath + i + "ise.mp3";
                String tempMp3Path = recordAudioPath + i + "ise_temp.mp3";
                String wavPath = recordAudioPath + i + "ise.wav";
                File mp3File = new File(mp3Path);
                if (mp3File.exists() && mp3File.length() > 0) {
                    // 找到了有效的 MP3 文件
                    item.setVoicePath(mp3Path);
                    storyDubbAdapter.setData(i, item);
                } else {
                    File tempMp3File = new File(tempMp3Path);
                    if (tempMp3File.exists() && tempMp3File.length() > 0) {
                        // 临时 MP3 文件存在，重命名为正式文件
                        boolean renamed = tempMp3File.renameTo(mp3File);
                        if (renamed) {
                            item.setVoicePath(mp3Path);
                        } else {
                            // 重命名失败，直接使用临时文件
                            item.setVoicePath(tempMp3Path);
                        }
                        storyDubbAdapter.setData(i, item);
                    } else {
                        File wavFile = new File(wavPath);
                        if (wavFile.exists() && wavFile.length() > 0) {
                            item.setVoicePath(wavPath);
                            storyDubbAdapter.setData(i, item);
                        }
                    }
                }
            }
        }
    }

    private View getFooterView(View.OnClickListener listener) {
        // Inflated against the list's parent without attaching, so its layout params match that
        // parent while the adapter adds it as a footer.
        View inflate = getLayoutInflater().inflate(com.cyvalia.lesson.R.layout.storydubb_item_foot, (ViewGroup) rvStroyDubbing.getParent(), false);
        inflate.setOnClickListener(listener);
        return inflate;
    }

    // 点击
    private void ClickStoryDubbing() {
        // Selects the row at adapterPosition, stops any take still playing, unmutes the video,
        // marks only this row as chosen and plays just its clip.
        storyChild = childList.get(adapterPosition);
        if (storyChild == null)
            return;
        // 每次点击都将执行暂停播放/停止播放录音
        resetPlayStuas();
        //重新点击故事开始录音后，初始化恢复为不静音播放
        if(evvStroyDubbing.isMute())
            evvStroyDubbing.setMute(false);
        // 改变选中状态
        for (int i = 0; i < childList.size(); i++) {
            StoryChildList model = childList.get(i);
            model.setChoiced(adapterPosition == i);
        }
        int changePositionStart = storyChild.getStartSecond();
        int endSecond = storyChild.getEndSecond();
        // Start and end are the sentence bounds in milliseconds; PlayVideoInfo scales them for
        // ClippingMediaSource.
        PlayVideoInfo(changePositionStart, endSecond);
        setAdapter();
        // lastPosition is what the item click compares against and what resetPlayStuas clears on
        // the next change.
        lastPosition = adapterPosition;
    }

    /**
     * Stops a playing take and its progress polling. It clears playVoice on lastPosition, the row
     * opened before this change, because a take only plays on the open row.
     */
    private void resetPlayStuas() {
        //如果 正在播放，则停止
        if (common.isMediaPlaying()) {
            common.setMediaPlayStop();
            mHandler.removeMessages(START_PLAYVOICE);
            childList.get(lastPosition).setPlayVoice(false);
        }
    }

    /**
     * -1 for either bound plays the whole file; otherwise only that range plays. The view is
     * released first so the previous source is dropped before the new one starts.
     */
    private void PlayVideoInfo(long startPosition, long endPosition) {
        evvStroyDubbing.release();
        if (startPosition == -1 || endPosition == -1) {
            evvStroyDubbing.setUrl("file://" + videoUrl);
        } else {
            // 截取片段播放
            MediaSource mediaSource = mHelper.getMediaSource("file://" + videoUrl);
            // ClippingMediaSource takes microseconds, so the millisecond bounds are multiplied by
            // 1000; for example, 2500 to 5700 ms becomes 2500000 to 5700000.
            ClippingMediaSource clippingMediaSource = new ClippingMediaSource(mediaSource,
                    startPosition * 1000L, endPosition * 1000L);
            evvStroyDubbing.setMediaSource(clippingMediaSource);
        }
        evvStroyDubbing.start();
    }

    /**
     * Starts a scored recording for the given row. If the row already has a take, the new one
     * records to i + ise_temp.mp3 and replaces the old file only when its score is above 0, so a
     * failed attempt leaves the earlier take in place. A first take records straight to i +
     * ise.mp3.
     */
    private void playRecord(StoryChildList storyChild) {
        isRecord = true;
        // The recording limit equals the sentence length in ms. It is passed to the recorder and
        // also sets the tick limit in START_RECORD_TIME.
        timeTotal=storyChild.getEndSecond() - storyChild.getStartSecond();
        evaText = storyChild.getEnName();
        // The log object carries the book, module, unit and sentence, and is handed to the
        // recorder as a string.
        ErrorLocalLog errorLocalLog = new ErrorLocalLog();
        errorLocalLog.setBookId(String.valueOf(queryTemplateOut.getBoolI()));
        errorLocalLog.setModuleId(queryTemplateOut.getModuleCode());
        errorLocalLog.setUnitCode(String.valueOf(queryTemplateOut.getUnitId()));
        errorLocalLog.setWord(evaText);
        String temporary_voice = recordAudioPath + adapterPosition + "ise.mp3";
        File temporary_voice_file = new File(temporary_voice);
        // Decided once before recording. The callbacks below capture this value and
        // temporary_voice_file, but read adapterPosition again when they run.
        boolean hasExistingRecording = temporary_voice_file.exists() && temporary_voice_file.length() > 0;
        // 已有录音时先录到临时文件，评分通过后再替换
        String output_file_name = hasExistingRecording ? (adapterPosition + "ise_temp.mp3") : (adapterPosition + "ise.mp3");
        oralUtil.setOralUtil(2, evaText, timeTotal, errorLocalLog.toString(), recordAudioPath, output_file_name, new OralUtil.OnOralCallBack() {
            @Override
            public void onResult(TAIOralEvaluationRet retBean) {
                isRecord = false;
                if (retBean != null) {
                    int suggestedScore = (int) retBean.suggestedScore;
                    // A score of 0 discards only the new recording: the temp file when an older
                    // take exists, otherwise the final file.
                    if (suggestedScore == 0) {
                        if (hasExistingRecording) {
                            String temp_file_path = recordAudioPath + adapterPosition + "ise_temp.mp3";
                            File temp_file = new File(temp_file_path);
                            Utils.deleteDir(temp_file);
                        } else {
                            Utils.deleteDir(temporary_voice_file);
                        }
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_testing_low_score));
                    } else {
                        if (hasExistingRecording) {
                            String temp_file_path = recordAudioPath + adapterPosition + "ise_temp.mp3";
                            File temp_file = new File(temp_file_path);
                            if (temporary_voice_file.exists()) Utils.deleteDir(temporary_voice_file);
                            // If the rename fails, the temp bytes are copied over in 1 KB chunks
                            // and the temp file is removed. If copying also fails, the temp file
                            // is deleted and the error is logged.
                            if (temp_file.exists() && !temp_file.renameTo(temporary_voice_file)) {
                                try {
                                    FileInputStream fis = new FileInputStream(temp_file);
                                    FileOutputStream fos = new FileOutputStream(temporary_voice_file);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = fis.read(buffer)) > 0) {
                                        fos.write(buffer, 0, length);
                                    }
                                    fis.close();
                                    fos.close();
                                    Utils.deleteDir(temp_file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e("StoryDubbing", "Failed to rename/copy temp file: " + e.getMessage());
                                    Utils.deleteDir(temp_file);
                                }
                            }
                        }
                        hideLoading();
                        // setStarShow stores the scores on storyChild and schedules playback of
                        // the take; the score is then reported through UpLoadLearnByTyple with
                        // type 2.
                        setStarShow(retBean, storyChild);
                        UpLoadLearnByTyple(2, (int) retBean.suggestedScore);
                    }
                }
            }

            @Override
            public void onStart() {
                // Clears the file this take will write to, so a stale file can't be taken for the
                // new take, then starts the 100 ms timer from zero.
                if (hasExistingRecording) {
                    String temp_file_path = recordAudioPath + adapterPosition + "ise_temp.mp3";
                    File temp_file = new File(temp_file_path);
                    Utils.deleteDir(temp_file);
                } else {
                    Utils.deleteDir(temporary_voice_file);
                }
                recordIndex = 0;
                mHandler.sendEmptyMessage(START_RECORD_TIME);
            }

            @Override
            public void onError(String errorMsg, boolean isServerError) {
                // An error ends the take without touching any file, and clearing isRecord lets
                // rows be changed again.
                hideLoading();
                ToastLepUtils.showShort(context, getString(com.cyvalia.lesson.R.string.read_deil_vertical_test_renew));
                isRecord = false;
            }

            @Override
            public void onRecording(int currentStatusVolume) {//录音时
            }
        });
    }

    /**
     * 媒体编辑
     *
     * @param cmds      命令数组
     * @param editTyple 编辑类型
     */
    private void AudioEdit(String[] cmds, final int editTyple) {
        // Runs one audio-side ffmpeg command, and editTyple decides what success does next. Type 0
        // (extraction) does nothing more. Type 1 advances editVideoAudioPosition and handles the
        // next audioList entry. Type 2 (the join) moves on to muxing. A failure ends the whole
        // chain, and the toast shows only when ffmpeg returned a message.
        fftask = new FFmpegAsyncUtils();
        fftask.setCallback(new FFmpegExecuteCallback() {
            @Override
            public void onFFmpegStart() {
            }

            @Override
            public void onFFmpegSucceed(String message) {//编辑成功
                if (editTyple == 1) {
                    editVideoAudioPosition++;
                    mHandler.sendEmptyMessage(START_EDITAUDIO_STAUS);
                } else if (editTyple == 2) {
                    if (new File(pathVoice + "mixise.aac").length() != 0)
                        mHandler.sendEmptyMessage(START_MIXAUDIOVIDEO_STAUS);
                }
            }

            @Override
            public void onFFmpegFailed(String message) {//编辑失败
                hideLoading();
                isProcessingAudio = false; // 重置标志
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_handle_audio));
            }

            @Override
            public void onFFmpegProgress(Integer totalTime) {//编辑中
                if (editTyple == 0)
                    return;
                if (videoTotalTim == 0)
                    return;
                long activity_studyTimeStart = totalTime * 100 / videoTotalTim;
            }

            @Override
            public void onFFmpegCancel() {
            }
        });
        fftask.execute(cmds);
    }

    /**
     * Video-side counterpart of AudioEdit: type 0 extracts the silent video, and type 1 muxes and
     * then leaves the screen. Only type 1 shows loading and the percent text.
     */
    private void VideoEdit(String[] cmds, final int editTyple) {
        fftaskVideo = new FFmpegAsyncUtils();
        fftaskVideo.setCallback(new FFmpegExecuteCallback() {
            @Override
            public void onFFmpegStart() {
                if (editTyple == 1)
                    showLoading();
            }

            @Override
            public void onFFmpegSucceed(String message) {//编辑成功
                if (editTyple == 1) {
                    // Rebuilds the same output name used in START_MIXAUDIOVIDEO_STAUS.
                    String output_file_path = pathKey + ".mp4";
                    String output_file_Video = pathVoice + "mix_" + output_file_path;
                    if (new File(output_file_Video).length() == 0) {
                        // 清除标记
                        isProcessingAudio = false;
                        return;
                    }
                    ShareInfoData shareInfoData = new ShareInfoData();
                    shareInfoData.setVideoPath(output_file_Video);
                    shareInfoData.setModuleCode(modeCode);
                    shareInfoData.setTemplateCode(templateCode);
                    shareInfoData.setBookId(book.getBookId());
                    shareInfoData.setBookName(book.getBookName());
                    // Each score is averaged over all rows with integer division; for example, 80,
                    // 91 and 75 sum to 246 and give 82.
                    int total_score = 0;
                    int precise = 0;
                    int fluent = 0;
                    int comp = 0;
                    for (StoryChildList item :childList) {
                        precise += item.getPrecise();
                        fluent += item.getFluent();
                        comp += item.getComp();
                        total_score += item.getScore();
                    }
                    shareInfoData.setTotalScore(total_score / childList.size());
                    precise = precise / childList.size();
                    fluent = fluent / childList.size();
                    comp = comp / childList.size();
                    shareInfoData.setPrecise(precise);
                    shareInfoData.setFluent(fluent);
                    shareInfoData.setComp(comp);
                    shareInfoData.setTitle(title);

                    Intent intent = new Intent(context, StoryDubbPreviewActivity.class);
                    // For activity type 3, the template itself is also sent, with its first
                    // entry's rows replaced by childListCopy, the copy taken in getData before any
                    // scoring.
                    if(queryTemplateOut!=null&&queryTemplateOut.getLepActivityInfoType()==3){
                        shareInfoData.setLepActivityInfoType(queryTemplateOut.getLepActivityInfoType());
                        shareInfoData.setLepActivityInfoId(queryTemplateOut.getLepActivityInfoId());
                        queryTemplateOut.getList().get(0).setChildList(childListCopy);
                        intent.putExtra("moduleCode",queryTemplateOut);
                    }
                    intent.putExtra("StoryDubbPreviewData", shareInfoData);
                    startActivity(intent);
                    // With no transition animation the hand-off is immediate, and finishing
                    // afterwards means back from the preview does not return to this screen.
                    StoryDubbingActivity.this.overridePendingTransition(0, 0);
                    hideLoading();
                    // 清除标记
                    isProcessingAudio = false;
                    finish();
                } else {
                    // A type-0 extraction finished, so the loading view and the processing flag
                    // are reset.
                    hideLoading();
                    isProcessingAudio = false;
                }
            }

            @Override
            public void onFFmpegFailed(String message) {//编辑失败
                hideLoading();
                isProcessingAudio = false; // 重置标志
            }

            @Override
            public void onFFmpegProgress(Integer totalTime) {//编辑中
                if (editTyple == 0)
                    return;
                if (videoTotalTim == 0)
                    return;
                // totalTime is taken as a share of videoTotalTim; for example, 33000 against 66000
                // shows 50%.
                int activity_studyTimeStart = (int) (totalTime * 100 / videoTotalTim);
                String text = getString(com.cyvalia.common.R.string.see_and_do_video_audio_compose) + activity_studyTimeStart + "%";
                setLoadingText(text);
            }

            @Override
            public void onFFmpegCancel() {
            }
        });
        fftaskVideo.execute(cmds);
    }

    /**
     * 获取所有音频片段信息 //包括原音片段+处理片段音频
     */
    private void getAllAudioInfo() {
        // Builds audioList in timeline order. For rows 2000–5000 and 6500–9000 ms in a 12000 ms
        // video the entries are: original from 0 with end 2000, take 0, original from 5000 with
        // end value 1500, take 1, and tail from 9000 with end value 3000. For gap and tail entries
        // the stored end is the span's length; for the first entry that equals its end, because it
        // starts at 0.
        for (int i = 0; i < childList.size(); i++) {
            StoryChildList storyChild = childList.get(i);
            StringTUtils.creatFile(pathVoice + "cutaudio/");
            SDAudioInfo sdAudioInfoVidoe = new SDAudioInfo();
            SDAudioInfo sdAudioInfoVoiced = new SDAudioInfo();
            sdAudioInfoVoiced.setAudioPath(storyChild.getVoicePath());
            // A start and end of -1 mark this entry as a take, which START_EDITAUDIO_STAUS
            // re-encodes instead of cutting.
            sdAudioInfoVoiced.setStartTime(-1);
            sdAudioInfoVoiced.setEndTime(-1);
            if (i == 0) {//第一段视频+第一段配音
                sdAudioInfoVidoe.setStartTime(0);
                sdAudioInfoVidoe.setEndTime(storyChild.getStartSecond());
                sdAudioInfoVidoe.setAudioPath(pathVoice + "cutaudio/" + i + "videoise.aac");
                audioList.add(sdAudioInfoVidoe);
                audioList.add(sdAudioInfoVoiced);
            } else {//中间的音频片段处理
                StoryChildList previousStoryChildS = childList.get(i - 1);
                int endPosition = storyChild.getStartSecond() - previousStoryChildS.getEndSecond();
                // Rows that touch or overlap get no gap entry, so their takes sit back to back in
                // the joined track.
                if (endPosition > 0) {
                    sdAudioInfoVidoe.setStartTime(previousStoryChildS.getEndSecond());
                    sdAudioInfoVidoe.setEndTime(endPosition);
                    sdAudioInfoVidoe.setAudioPath(pathVoice + "cutaudio/" + i + "videoise.aac");
                    audioList.add(sdAudioInfoVidoe);
                }
                audioList.add(sdAudioInfoVoiced);
            }
            if (i == childList.size() - 1) {//最后一段配音+最后一段视频
                // This is the tail of the original audio after the last sentence. A negative value
                // means the sentence ends past the video's measured length, so no tail is added.
                int endPosition = (int) (videoTotalTim) - storyChild.getEndSecond();
                if (endPosition >= 0) {
                    SDAudioInfo sdAudioInfoTail = new SDAudioInfo();
                    sdAudioInfoTail.setStartTime(storyChild.getEndSecond());
                    sdAudioInfoTail.setEndTime(endPosition);
                    sdAudioInfoTail.setAudioPath(pathVoice + "cutaudio/" + i + "tailvideoise.aac");
                    audioList.add(sdAudioInfoTail);
                }
            }
        }
        // Composition goes on only when at least one entry exists. The entries are then handled in
        // turn, starting from editVideoAudioPosition 0.
        if (audioList.size() != 0) {
            showLoading();
            mHandler.sendEmptyMessage(START_EDITAUDIO_STAUS);
        }
    }

    /**
     * 提取视频文件音频和视频没有音频
     */
    private void extractVideoInfo() {
        // Splits the cached video into a soundtrack and a silent video. Existing files are reused,
        // so these commands run only when the files are absent from this cache folder.
        extractAudioPath = pathVoice + "extractAudio.aac";
        if (StringTUtils.fileIsExists(extractAudioPath)) {
        } else {
            String[] voiceCmd = FFmpegUtil.extractAudio(videoUrl, extractAudioPath);
            AudioEdit(voiceCmd, 0);
        }
        extractVideoPath = pathVoice + "extractVideo.mp4";
        if (StringTUtils.fileIsExists(extractVideoPath)) {
        } else {
            String[] voieoCmd = FFmpegUtil.extractVideo(videoUrl, extractVideoPath);
            VideoEdit(voieoCmd, 0);
        }
    }

    /**
     * Saves the four scores on the row, raising negative subscores to 0, and colors each evaluated
     * word of the sentence by its accuracy. It then refreshes the row and sends
     * START_PLAYVOICE_STAUS 300 ms later to play the take.
     */
    private void setStarShow(TAIOralEvaluationRet bean, StoryChildList child) {
        // 配音打分
        child.setScore((int) bean.suggestedScore);
        child.setPrecise(Math.max((int) bean.pronAccuracy, 0));
        child.setFluent(Math.max((int) bean.pronFluency, 0));
        child.setComp(Math.max((int) bean.pronCompletion, 0));
        String lowerCase_field = child.getEnName().toLowerCase();
        if (bean.words != null) {
            List<TAIOralEvaluationWord> words = bean.words;
            SpannableString spannableString = new SpannableString(child.getEnName());
            for (int j = 0; j < words.size(); j++) {
                String word = words.get(j).word;
                // Words are matched in the lowercased sentence by their first occurrence, so a
                // repeated word colors the same range each time. A word that isn't found is
                // skipped.
                int wordIndex = lowerCase_field.indexOf(word);
                if (wordIndex != -1) {
                    int wordBeginIndex = word.length() + wordIndex;
                    int WordColor;
                    // Accuracy below 60 and accuracy above 80 each get their own color, and 60 to
                    // 80 inclusive gets a third. The span runs from the match start to the start
                    // plus the word length.
                    if (words.get(j).pronAccuracy < 60) {
                        WordColor = Color.parseColor("#eb0c16");
                    } else if (words.get(j).pronAccuracy > 80) {
                        WordColor = Color.parseColor("#2fc102");
                    }
                    else {
                        WordColor = Color.parseColor("#31362b");
                    }
                    spannableString.setSpan(new ForegroundColorSpan(WordColor), wordIndex,
                            wordBeginIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            child.setSpannableString(spannableString);
        }
        // 更新cell
        storyDubbAdapter.setData(adapterPosition, child);
        // 延时播放录音
        mHandler.sendEmptyMessageDelayed(START_PLAYVOICE_STAUS, 300);
    }

    private void dialogExit() {
        // Confirm releases the players, the recorder and the ffmpeg tasks before finishing; cancel
        // only closes the dialog.
        final CommomDialogText commomDialogText = new CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dubbing_not_finish), (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                onDestroyUi();
                finish();
            }
        });
        commomDialogText.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        commomDialogText.setPositiveButton(getString(com.cyvalia.common.R.string.exit));
        commomDialogText.show();
    }

    /**
     * Removes the three outputs of composition (the cut segments, the joined track and the mixed
     * video), leaving the takes and the extracted tracks alone.
     */
    private void DeleteEditInfo() {
        StringTUtils.deleteDirectory(pathVoice + "cutaudio/");
        StringTUtils.delFile(pathVoice + "mixise.aac");
        StringTUtils.delFile(pathVoice + "mix_" + pathKey + ".mp4");
    }

    @Override
    public void onBackPressed() {
        // The system back key always asks for confirmation, unlike the back icon, which leaves at
        // once before dubbing starts.
        dialogExit();
    }

    /**
     * Stops the player, the recorder and both ffmpeg tasks. The back icon and the dialog call this
     * before finish(), and onDestroy calls it on every close.
     */
    private void onDestroyUi() {
        evvStroyDubbing.release();
        if (common != null)
            common.DestroyUtils();
        // Dropping all handler messages ends the timers, the polling and any pending step of the
        // composition chain.
        mHandler.removeCallbacksAndMessages(null);
        if (oralUtil != null) {
            oralUtil.stopRecord(null);
            oralUtil = null;
        }
        isRecord = false;
        if (fftask != null) {
            fftask.onCancel();
            fftask = null;
        }
        if (fftaskVideo != null) {
            fftaskVideo.onCancel();
            fftaskVideo = null;
        }
    }

    @Override
    protected void onDestroy() {
        onDestroyUi();
        super.onDestroy();
        // A download still in progress leaves a partial file, which is deleted so the next visit
        // does not take it for a cached video.
        if (isDownLoding) {
            File fileError = new File(videoUrl);
            if (fileError.exists() && fileError.isFile())
                fileError.delete();
        }
    }
}
