/*
 * Runs a karaoke screen for one lesson template: it takes the first template entry, reuses or
 * downloads a lyric file and the original and second tracks under a per-key cache folder, and
 * plays the chosen track in a VideoView. When playback reports the ready state, a main-looper
 * Handler steps through the lyric lines and highlights each one character by character; during a
 * take it also starts the voice recorder and a progress ring. When playback completes, the
 * recording is stopped, the second track is fetched if it is not cached, and the voice is either
 * used as it is (audio templates) or combined with that track's video before the preview screen
 * opens. The shared flags isOriginal, isRecord, isCanReady and isDownload decide which track plays
 * and which taps and back presses are accepted.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videoplayer.player.VideoView;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.OnDownloadListener;
import com.cyvalia.common.tool.media.CreatNewMediaUtils;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.tool.media.VoiceRecorder;
import com.cyvalia.common.util.CommonUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.lrc.LrcView;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.lesson.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads queryTemplateOut, request, book, modeCode and templateCode, which are inherited from
 * BaseUploadActivity and must be set before initData runs.
 */
public class KaraokeActivity extends BaseUploadActivity {

    /**
     * Message codes for mHandler: INIT_LYRC moves to the next lyric line, UPDATE_LYRC moves the
     * highlight one character, and UPDATE_RECORD refreshes the recording ring every 500 ms.
     */
    private static final int INIT_LYRC = 0;
    private static final int UPDATE_LYRC = 1;
    private static final int UPDATE_RECORD = 3;

    private Context context;
    TextView ivKaraokePlayBtn;
    ImageView ivKaraokeSongBtn,ivKaraokeVideoThumb;
    LrcView lvKaraokeText;
    VideoView vvKaraokeVideo;

    RoundPro rpKaraokeProgress;
    TextView tvKaraokeTitle;
    RelativeLayout rlKaraokeTextBg;
    ImageView ivKaraokeBack;

    RelativeLayout rlProgressAll;
    ProgressBar downProgressBar;
    TextView tvProgress;
    ImageView ivCloseDown;

    private TemplateOutList out;
    private boolean isAudio;

    /**
     * Set while a foreground download reports progress; the back arrow and the back button do
     * nothing while it is true.
     */
    private boolean isDownload = false;
    /**
     * True plays the primary track for normal listening and false plays the second track; the play
     * button flips it and setImageData derives its label from it.
     */
    private boolean isOriginal = true; //原音
    private boolean isRecord = false; //录制
    /**
     * Starts true, so a take may begin at once; only the silent type 0 download clears it until
     * that download ends.
     */
    private boolean isCanReady = true; //是否能提前录制

    private String title;
    private String saveKey;
    private int secondDownload = 0;

    private File lrcFile;
    /**
     * Filled by loadLrcFile from the parsed lyric file; each time value is read as the delay
     * before the next line and is split evenly over that line's characters.
     */
    private List<Integer> mTimeList; // 时间集合
    private List<String> mWords; // 歌词集合
    /**
     * Index of the next lyric line INIT_LYRC will show; reset to 0 each time playback becomes
     * ready.
     */
    private int lyrcLine = 0;
    /**
     * endIndex is the character count of the shown line and currentIndex the number of characters
     * highlighted so far.
     */
    private int endIndex = 0;
    private int currentIndex = 0;
    /**
     * decZipToFile is the cache folder every download and cached-file check uses; lyrcText holds
     * the trimmed line currently displayed.
     */
    private String decZipToFile, lyrcText;
    private Integer lyrcTime = 0;
    /**
     * Captured at the ready state and used as the divisor for the recording progress percentage.
     */
    private long videoDuration;

    private CreatNewMediaUtils videoUtils;
    private VoiceRecorder recorder; //录音
    /**
     * Output path passed to the preview screen; for audio templates MixMedia replaces it with the
     * recording path itself.
     */
    private String newVideoPath; //视频合成录音

    @Override
    public int onBindLayout() {
        return R.layout.activity_karaoke;
    }

    @Override
    public float getSizeInDp() {
        // Screens matching is34_25Rate use a fixed 500 dp layout width; all others keep the
        // parent's value.
        if (ConfigApplication.instance.is34_25Rate()) {
            return 500f;
        }
        return super.getSizeInDp();
    }

    @Override
    public void initView() {
        // Keeps the display awake so playback and recording are not cut off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        ivKaraokeBack = findViewById(R.id.ivKaraokeBack);
        ivKaraokePlayBtn = findViewById(R.id.ivKaraokePlayBtn);
        ivKaraokeSongBtn = findViewById(R.id.ivKaraokeSongBtn);
        lvKaraokeText = findViewById(R.id.lvKaraokeText);
        vvKaraokeVideo = findViewById(R.id.vvKaraokeVideo);
        rpKaraokeProgress = findViewById(R.id.rpKaraokeProgress);
        ivKaraokeVideoThumb = findViewById(R.id.ivKaraokeVideoThumb);
        tvKaraokeTitle = findViewById(R.id.tvKaraokeTitle);
        rlKaraokeTextBg = findViewById(R.id.rlKaraokeTextBg);
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown = findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll= findViewById(com.cyvalia.common.R.id.rlProgressAll);

        // Requests microphone permission up front with an empty callback; both buttons run the
        // same check again before acting.
        clickAudioPermissions(() -> { //麦克风权限
        });

        initListener();
    }

    @Override
    public void initData() {
        saveData();
    }

    public void saveData() {
        // A null template leaves every field unset and returns silently; an empty list shows an
        // error toast and closes the screen.
        if (queryTemplateOut == null)
            return;
        List<TemplateOutList> lists = queryTemplateOut.getList();
        if (lists == null || lists.isEmpty()) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
            return;
        }

        // Only the first entry of the list is ever used.
        out = lists.get(0);
        if (out == null)
            return;
        title = queryTemplateOut.getQueryTempTitle();
        saveKey = queryTemplateOut.getKeyPath();
        if (!TextUtils.isEmpty(title)) {
            tvKaraokeTitle.setText(title);
        }

        // A non-empty audio URL marks an audio template: the VideoView is hidden but still plays
        // the sound, and the background image stays on screen. For video templates the placeholder
        // is shown until the ready state hides it.
        isAudio = !TextUtils.isEmpty(out.getAudioUrl());
        if (isAudio) {
            ivKaraokeVideoThumb.setVisibility(View.VISIBLE);
            vvKaraokeVideo.setVisibility(View.GONE);
            Glide.with(context).load(out.getBgImg()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.karaokezhanweitu).error(R.mipmap.karaokezhanweitu).into(ivKaraokeVideoThumb);
        } else {
            ivKaraokeVideoThumb.setVisibility(View.VISIBLE);
            ivKaraokeVideoThumb.setImageResource(R.mipmap.karaokezhanweitu);
        }

        // The listener is attached before getLrcText because that call can start playback
        // synchronously when the lyric file is already cached.
        vvKaraokeVideo.addOnStateChangeListener(mOnStateChangeListener);
        lvKaraokeText.setDefaultSize(25, true);
        lvKaraokeText.setCurrentSize(25, true);
        lvKaraokeText.setDefaultColor(Color.parseColor("#ffffff"));
        lvKaraokeText.setCurrentColor(Color.parseColor("#ff0000"));

        // The lists must exist before getLrcText, because loadLrcFile checks mWords.size() to
        // decide whether to parse.
        mTimeList = new ArrayList<Integer>();
        mWords = new ArrayList<String>();
        // Built before getLrcText since every download and cache path below is resolved inside
        // this folder.
        decZipToFile = lelConsts.ONLINELESSON_FILE(context) + saveKey + File.separator + "karaoke";
        getLrcText();

        recorder = new VoiceRecorder();
        videoUtils = new CreatNewMediaUtils();

        setImageData();

        // A status of 2 reports study progress as soon as the screen opens; MixMedia reports again
        // for book types 1 and 3.
        if (queryTemplateOut.getStaus() == 2) {
            StringTUtils.ReportReadInformation(queryTemplateOut, context); //上报学习信息
        }
    }

    private void setImageData() {
        if (!isOriginal) {
            // Same text pairing as the toggle in initListener: isOriginal true shows
            // tingyuanyin_en, false shows tingyuanyin.
            ivKaraokePlayBtn.setText(getString(com.cyvalia.common.R.string.tingyuanyin));
        } else {
            ivKaraokePlayBtn.setText(getString(com.cyvalia.common.R.string.tingyuanyin_en));
        }
    }

    @Override
    public void initListener() {
        // Mirrors onBackPressed: ignored during a foreground download, otherwise always asks for
        // confirmation, with different text during a take.
        ivKaraokeBack.setOnClickListener(view -> {
            if (isDownload)
                return;
            if (isRecord)
                dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content_recording), getString(com.cyvalia.common.R.string.exit));
            else
                dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content), getString(com.cyvalia.common.R.string.exit));
        });

        ivKaraokePlayBtn.setOnClickListener(view -> clickAudioPermissions(() -> { //麦克风权限
            // Outside a take, a tap on the toggle discards any stray recording first.
            if (!isRecord && recorder != null && recorder.isRecording())
                recorder.discardRecording();

            // During a take the toggle only shows a toast; otherwise it flips isOriginal and
            // restarts playback from the start with the other track.
            if (isRecord) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.karaoke_tip_reacording));
            } else {
                if (isOriginal) {
                    ivKaraokePlayBtn.setText(getString(com.cyvalia.common.R.string.tingyuanyin));
                    isOriginal = false;
                } else {
                    ivKaraokePlayBtn.setText(getString(com.cyvalia.common.R.string.tingyuanyin_en));
                    isOriginal = true;
                }
                playVideoInfo(false);
            }
        }));

        ivKaraokeSongBtn.setOnClickListener(view -> clickAudioPermissions(() -> { //麦克风权限
            // During a take this button asks whether to stop; otherwise it starts one by setting
            // isRecord and playing the second track. The recorder itself starts later, when the
            // player reports the ready state.
            if (isRecord) {
                dialogCloseRecord(false, getString(com.cyvalia.common.R.string.karaoke_dialog_content_stop_record), getString(com.cyvalia.common.R.string.karaoke_stop));
            } else {
                if (!isCanReady) { //是否已经提前播放点击录音
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.shipinchushihuazhong));
                    return;
                }
                isRecord = true;
                playVideoInfo(true);
                resetRecordUi();
            }
        }));
    }

    /**
     * 下载歌词显示歌词
     */
    private void getLrcText() {
        // Without a lyric URL the lyric area is hidden and playback starts directly; lrcFile stays
        // null, so the lyric lists stay empty and INIT_LYRC clears the text at once.
        if (TextUtils.isEmpty(out.getLyricUrl())) {
            playVideoInfo(false);
            rlKaraokeTextBg.setVisibility(View.GONE);
            return;
        }

        String lrcUrl = out.getLyricUrl();
        // The file name is the text after the last slash, so a/b/song.lrc is cached as song.lrc in
        // decZipToFile.
        String lrcName = lrcUrl.substring(lrcUrl.lastIndexOf("/") + 1, lrcUrl.length());
        String audioPath = decZipToFile + "/" + lrcName;

        if (StringTUtils.fileIsExists(audioPath)) {
            lrcFile = new File(audioPath);
            playVideoInfo(false);
        } else {
            showLoading();
            // Playback starts whether the download succeeds or fails; on failure lrcFile stays
            // null and the song plays without lyrics.
            request.download(out.getLyricUrl(), decZipToFile, lrcName, new OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    isDownload = false;
                    hideLoading();
                    lrcFile = file;
                    playVideoInfo(false);
                }

                @Override
                public void onDownloading(int progress) {
                    isDownload = true;
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    isDownload = false;
                    hideLoading();
                    playVideoInfo(false);
                }
            });
        }
    }

    /**
     * 下载歌曲播放 isRecord 是否提前播放点击录音
     */
    private void playVideoInfo(boolean isRecord) {
        // The parameter isRecord shadows the field and, when true, forces the second track.
        // Pending lyric messages are cleared so the old timings stop before the new playback
        // starts.
        if (lrcFile != null) {
            resetMessageHandler();
            loadLrcFile();
        }

        // The current playback is released before a new URL is set, so switching tracks restarts
        // from the beginning.
        if (vvKaraokeVideo.isPlaying()) {
            vvKaraokeVideo.release();
        }

        String playUrl, downLoad, secondPlayUrl, secondDownLoad;
        if (isAudio) {
            playUrl = out.getAudioUrl();
            downLoad = out.getAudioUrl();
            // An empty second URL falls back to the primary one, so both names and paths point to
            // the same cached file.
            if (TextUtils.isEmpty(out.getSecondAudioUrl())) {
                secondPlayUrl = out.getAudioUrl();
                secondDownLoad = out.getAudioUrl();
            } else {
                secondPlayUrl = out.getSecondAudioUrl();
                secondDownLoad = out.getSecondAudioUrl();
            }
        } else {
            playUrl = out.getVideoUrl();
            downLoad = out.getVideoUrl();
            if (TextUtils.isEmpty(out.getSecondVideoUrl())) {
                secondPlayUrl = out.getVideoUrl();
                secondDownLoad = out.getVideoUrl();
            } else {
                secondPlayUrl = out.getSecondVideoUrl();
                secondDownLoad = out.getSecondVideoUrl();
            }
        }


        // Both tracks are cached in decZipToFile under their URL's last path segment.
        String name = playUrl.substring(playUrl.lastIndexOf("/") + 1);
        String secondName = secondPlayUrl.substring(secondPlayUrl.lastIndexOf("/") + 1);
        String audioPath = decZipToFile + "/" + name;
        String secondPath = decZipToFile + "/" + secondName;


        // A take always plays the second track; when it is not cached, a type 1 download shows
        // progress and starts playback once the file arrives.
        if (isRecord) {
            if (StringTUtils.fileIsExists(secondPath)) {
                vvKaraokeVideo.setUrl("file://" + secondPath);
                vvKaraokeVideo.start();
            } else {
                DownloadMediaUtil(secondDownLoad, secondName, false, 1, secondPath);
            }
        } else {
            if (isOriginal) {
                if (StringTUtils.fileIsExists(audioPath)) {
                    vvKaraokeVideo.setUrl("file://" + audioPath);
                    vvKaraokeVideo.start();
                } else {
                    // When the original isn't cached, the second track is fetched silently first
                    // (type 0). Recording stays blocked through isCanReady, and that download's
                    // success or failure callback sets it back to true.
                    if (!StringTUtils.fileIsExists(secondPath)) {
                        isCanReady = false;
                        DownloadMediaUtil(secondDownLoad, secondName, false, 0, secondPath);
                    }
                    // The primary track is downloaded in the foreground (isFirst) and played when
                    // it arrives, even while the silent second-track download is still running.
                    DownloadMediaUtil(downLoad, name, true, -1, audioPath);
                }
            } else {
                if (StringTUtils.fileIsExists(secondPath)) {
                    vvKaraokeVideo.setUrl("file://" + secondPath);
                    vvKaraokeVideo.start();
                } else {
                    DownloadMediaUtil(secondDownLoad, secondName, false, 1, secondPath);
                }
            }
        }
    }

    /*
     * @param downUrl 文件地址
     * @param name 文件名
     * @param isFirst 是否优先加载
     * @param loadTyple 带音频录音和文件 0 =提前加载带音频  1=加载带音频  2= 加载录音文案
     * rlProgressAll 进度条布局
     * ivCloseDown关闭下载
     * tvProgress 下载百分比
     * downProgressBar 圆形下载进度条
     * */
    private void DownloadMediaUtil(String downUrl, String name, boolean isFirst, int loadTyple, String audioPath) {
        //下载显示混音进度
        if (isFirst) {
            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0,0);
        } else {
            if (loadTyple == 1 || loadTyple == 2) {
                DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0,0);
            }
        }
        request.download(downUrl, decZipToFile, name, new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                if (isFirst) {
                    isDownload = false;
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0,2);
                    // A zero-length file is not played, but the overlay is still closed.
                    if (file.length() != 0) {
                        vvKaraokeVideo.setUrl("file://" + file.getAbsolutePath());
                        vvKaraokeVideo.start();
                    }
                } else {
                    if (loadTyple == 1 || loadTyple == 2) {
                        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0,2);
                        if (loadTyple == 1) { //加载带音频
                            vvKaraokeVideo.setUrl("file://" + file.getAbsolutePath());
                            vvKaraokeVideo.start();
                        }

                        // Type 2 is used only after a take ends: once the second track is cached,
                        // the recording is combined with it.
                        if (loadTyple == 2) { //加载录音文件
                            MixMedia(name);
                        }
                    } else if (loadTyple == 0) { //提前加载带音频
                        // A type 0 download only re-enables taking; it plays nothing.
                        isCanReady = true;
                    }
                }
            }

            @Override
            public void onDownloading(int progress) {
                if (isFirst) {
                    isDownload = true;
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress,1);
                } else {
                    if (loadTyple == 1 || loadTyple == 2) {
                        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, progress,1);
                    }
                }
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // A failed download deletes the partial file at audioPath, so later fileIsExists
                // checks do not treat it as a usable cached track.
                File file = new File(audioPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // A failed foreground download only closes the overlay; nothing plays until the
                // user taps again.
                if (isFirst) {
                    isDownload = false;
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0,2);
                } else {
                    if (loadTyple == 1 || loadTyple == 2) {
                        DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0,2);
                    } else if (loadTyple == 0) {
                        isCanReady = true;
                    }
                }
            }
        });
    }

    /**
     *歌词加载
     */
    private void loadLrcFile() {
        // The lyric file is parsed once; later calls reuse the lists. INIT_LYRC reads mWords at
        // every index of mTimeList, so the parser's word list must be at least as long as its time
        // list.
        if (mWords.size() == 0) {
            LrcHandle mLrcHandler = new LrcHandle();
            mLrcHandler.readLRC(lrcFile.getAbsolutePath());
            mWords = mLrcHandler.getWords();
            mTimeList = mLrcHandler.getTime();
        }
    }

    private void bigainRecord() {
        // The progress ring ticks are started before the storage check, so the ring updates even
        // if recording cannot start.
        mHandler.sendEmptyMessage(UPDATE_RECORD);

        if (!CommonUtils.isSdcardExist()) {// 如果SD卡不存在或无法使用
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_record_low_memory));
            return;
        }

        try {
            if (recorder != null) {
                // The recording is named from saveKey plus _Record. A failure to start discards
                // any partial recording and shows a toast, but isRecord stays true.
                recorder.isCustomNamingFile(true, saveKey + "_Record");
                recorder.startRecording(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder.isRecording()) {
                recorder.discardRecording();
            }
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_record));
        }
    }

    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                case 2: //准备就绪
                    if (!isAudio) {
                        ivKaraokeVideoThumb.setVisibility(View.GONE);
                    }
                    lyrcLine = 0;
                    currentIndex = 0;
                    videoDuration = vvKaraokeVideo.getDuration();

                    mHandler.sendEmptyMessage(INIT_LYRC);
                    if (isRecord) {
                        bigainRecord();
                    }
                    break;
                case 3: //播放中
                    lvKaraokeText.setVisibility(View.VISIBLE);
                    break;
                case 4: //暂停
                    onDestroyAllMedia();
                    break;
                case 5: //播放完成
                    vvKaraokeVideo.release();
                    completedRecord();
                    break;
            }
        }
    };

    /**
     * Bound to the main looper so its UI updates run on the main thread even when messages are
     * posted from player or download callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_LYRC:
                    // Example: the line Hello with a time of 2000 gives endIndex 5, so UPDATE_LYRC
                    // redraws every 2000/5 = 400 ms for highlight positions 0 through 5, and the
                    // next line comes 2000 ms later. A blank line is not shown but still waits its
                    // time.
                    if (lyrcLine < mTimeList.size()) {
                        lyrcText = mWords.get(lyrcLine).trim();
                        lyrcTime = mTimeList.get(lyrcLine);
                        if (TextUtils.isEmpty(lyrcText)) {
                            lyrcLine++;
                            mHandler.sendEmptyMessageDelayed(INIT_LYRC, lyrcTime);
                        } else {
                            endIndex = lyrcText.length();
                            currentIndex = 0;
                            lyrcLine++;
                            mHandler.sendEmptyMessage(UPDATE_LYRC);
                            mHandler.sendEmptyMessageDelayed(INIT_LYRC, lyrcTime);
                        }
                    } else {
                        // Past the last line the loop stops and the lyric view is cleared.
                        mHandler.removeMessages(INIT_LYRC);
                        lvKaraokeText.setText("");
                    }
                    break;
                case UPDATE_LYRC:  //歌词更新
                    lvKaraokeText.setText(lyrcText + "");
                    lvKaraokeText.updateSpanPosition(0, endIndex, currentIndex);
                    if (currentIndex < endIndex) {
                        // The per-character delay uses integer division, and endIndex is never
                        // zero here because only non-empty trimmed lines send UPDATE_LYRC.
                        mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, lyrcTime / endIndex);
                        currentIndex++;
                    } else {
                        mHandler.removeMessages(UPDATE_LYRC);
                    }
                    break;
                case UPDATE_RECORD: //更新录音界面
                    if (isRecord && vvKaraokeVideo.isPlaying()) {
                        // Percentage plus one: 30000 ms played of 120000 gives 30000*100/120000 +
                        // 1 = 26. The loop stops by itself once the take ends or playback stops.
                        int time = (int) (vvKaraokeVideo.getCurrentPosition() * 100 / videoDuration + 1);
                        rpKaraokeProgress.setProgress(time);
                        mHandler.sendEmptyMessageDelayed(UPDATE_RECORD, 500);
                    }
                    break;
            }
        }
    };

    /**
     * 完成录制
     */
    private void completedRecord() {
        // The take flag, pending messages and record UI are reset before the recorder is stopped,
        // so the ring and lyrics stop even if stopping fails.
        isRecord = false;
        resetMessageHandler();
        resetRecordUi();

        int recodings = recorder.stopRecodings();
        // A result of 401 shows the msg_error_record_no_authority toast, a positive result goes on
        // to combining, and zero or a negative result does nothing further.
        if (recodings == 401) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_record_no_authority));
        } else if (recodings > 0) {
            // Same selection as the take in playVideoInfo: the second track, falling back to the
            // primary track when its URL is empty.
            String playUrl = isAudio ? out.getSecondAudioUrl() : out.getSecondVideoUrl();
            if (TextUtils.isEmpty(playUrl))
                playUrl = isAudio ? out.getAudioUrl() : out.getVideoUrl();
            String name = playUrl.substring(playUrl.lastIndexOf("/") + 1);
            String audioPath = decZipToFile + "/" + name;
            //需要加载
            if (StringTUtils.fileIsExists(audioPath)) { //文件存在
                MixMedia(name);
            } else {
                if (isAudio) { //加载带音频
                    DownloadMediaUtil(playUrl, name, false, 2, audioPath);
                } else {
                    DownloadMediaUtil(playUrl, name, false, 2, audioPath);
                }
            }
        }
    }

    /**
     * 混剪录音和音频
     */
    private void MixMedia(String name) {
        String audioPath = recorder.getVoiceFilePath();
        // Any earlier output at this path is deleted first, so the result cannot be mistaken for a
        // previous take.
        newVideoPath = decZipToFile + "mix_" + name;
        String decPath = decZipToFile + "/" + name;

        File fin = new File(newVideoPath);
        if (fin.exists() && fin.isFile()) {
            fin.delete();
        }

        showLoading();

        if (queryTemplateOut != null){
            Integer[] integers = {1, 3};
            // Study progress is reported here only for book types 1 and 3.
            if (Arrays.asList(integers).contains(queryTemplateOut.getBookType())) {
                StringTUtils.ReportReadInformation(queryTemplateOut, context);
            }
        }

        if (isAudio) {
            // For audio the recording itself becomes the output, provided it is not empty; an
            // empty file shows the compose error instead.
            if (new File(audioPath).length() != 0) {
                LogUtil.e("KaraokeActivity_TAG", "录音地址：" + audioPath);
                newVideoPath = audioPath;
                intoPreview();
            } else {
                dismissLoading();
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_compose));
            }
        } else {
            // For video, the cached track at decPath and the recording are combined into
            // newVideoPath asynchronously; the preview opens only on success.
            videoUtils.SynthesisVideo(decPath, audioPath, newVideoPath, new CreatNewMediaUtils.OnEditVideoCallBack() {
                @Override
                public void EditVideoCallBackSuccess() {
                    LogUtil.e("KARAOKE_FFmpeg", "合成成功：");
                    dismissLoading();
                    intoPreview();
                }

                @Override
                public void EditVideoCallBackError() {
                    dismissLoading();
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_compose));
                }
            });
        }
    }

    /**
     * 录音结束dialog提示
     */
    private void dialogCloseRecord(boolean isExit, String text, String sureText) {
        CommomDialogText dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog,
                text, (dialog1, confirm) -> {
            // Cancel only closes the dialog. Confirming an exit tears down all media and closes
            // the screen; confirming a stop ends the take and releases the player.
            if (confirm) {
                if (isExit) {
                    onDestroyAllMedia();
                    finish();
                } else {
                    isRecord = false;
                    resetMessageHandler();
                    resetRecordUi();

                    if (vvKaraokeVideo.isPlaying()) {
                        vvKaraokeVideo.release();
                    }
                }
            }
            dialog1.dismiss();
        });
        dialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        dialog.setPositiveButton(sureText);
        dialog.show();
    }

    /**
     * 进入视频预览页面
     */
    private void intoPreview() {
        // Bundles the output path and template details for the preview screen, then closes this
        // one so back from the preview does not return to a finished take.
        ShareInfoData shareData = new ShareInfoData();
        shareData.setModuleCode(modeCode);
        shareData.setVideoPath(newVideoPath);
        shareData.setTemplateCode(templateCode);
        shareData.setBookId(book.getBookId());
        shareData.setBookName(book.getBookName());
        shareData.setTitle(title);
        shareData.setImgUrl(out.getBgImg());
        shareData.setBookType(queryTemplateOut.getBookType());
        shareData.setEndModule(queryTemplateOut.isEndModule());

        Intent intent = new Intent(context, KaraokePreviewActivity.class);
        intent.putExtra("KaraokePreviewData", shareData);
        intent.putExtra("unit", queryTemplateOut.getUnitName());
        intent.putExtra("model", queryTemplateOut.getQueryTempTitle());
        startActivity(intent);
        finish();
    }

    private void resetRecordUi() {
        // Shows the ring and the recording icon only while isRecord is true; callers update the
        // flag before calling.
        if (isRecord) {
            rpKaraokeProgress.setVisibility(View.VISIBLE);
            ivKaraokeSongBtn.setImageResource(R.mipmap.karaoke_luyingzhong);
        } else {
            rpKaraokeProgress.setVisibility(View.GONE);
            ivKaraokeSongBtn.setImageResource(R.mipmap.karaoke_huatong);
        }
    }

    private void resetMessageHandler() {
        if (mHandler == null) {
            return;
        }
        // Clears the lyric text and cancels every pending Handler message, which stops the lyric
        // loop and the progress ring together.
        lvKaraokeText.setText("");
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(INIT_LYRC);
        mHandler.removeMessages(UPDATE_RECORD);
    }

    /**
     * Shared teardown for pause, confirmed exit and onDestroy: it stops the lyric loop, releases
     * the player, and discards a recording in progress, ending the take.
     */
    private void onDestroyAllMedia() {
        resetMessageHandler();

        if (vvKaraokeVideo != null) {
            if (vvKaraokeVideo.isPlaying())
                vvKaraokeVideo.pause();
            vvKaraokeVideo.release();
        }

        if (recorder != null && recorder.isRecording()) {
            recorder.discardRecordings();
            isRecord = false;
            resetRecordUi();
        }
    }

    @Override
    protected void onDestroy() {
        // Media is released before super.onDestroy so the player and recorder are not left running
        // after the screen is gone.
        onDestroyAllMedia();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during a foreground download; otherwise it never closes directly and
        // always asks through dialogCloseRecord.
        if (isDownload) {
            return;
        }
        if (isRecord) {
            dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content_recording), getString(com.cyvalia.common.R.string.exit));
        } else {
            dialogCloseRecord(true, getString(com.cyvalia.common.R.string.karaoke_dialog_content), getString(com.cyvalia.common.R.string.exit));
        }
    }
}
