/*
 * Plays the audio items passed in the intent one after another, with a lyrics view, a spinning
 * disc, a swinging needle, a seek bar and elapsed and total times. initView reads the list from a
 * QueryTemplateOut or ModuleInfo extra, builds the list adapter, animators and AudioPlayUtils
 * player, and registers the player callbacks; initData then starts at item 0. getMusicLrcInfo
 * finds a cached lyric file for the current position or downloads it into lrcFile, then calls
 * playMusicInfo. The player's prepare callback loads lrcFile into the lyrics view, and its
 * completion callback advances position cyclically. Each new focused lyric line highlights one
 * word and shows that word's image.
 */
package com.cyvalia.lesson.activity.game;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.book.ModuleInfo;
import com.cyvalia.api.entity.online.LyrcInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.OnDownloadListener;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.tool.audio.AudioPlayUtils;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.imageUtils.GlideCircleTransform;
import com.cyvalia.common.view.lrcview.LyricsReader;
import com.cyvalia.common.view.lrcview.model.LyricsLineInfo;
import com.cyvalia.common.view.lrcview.widget.ManyLyricsView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.game.EarTranAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class EaringTrainLRCActivity extends BaseUploadActivity {
    ImageView ivCloseDown;
    RelativeLayout rlProgressAll;
    ProgressBar downProgressBar;
    TextView tvProgress;
    ImageView ivEarTrainBack, ivPicGlyPlayCd, ivPicGlyPlayOrPause;
    ImageView ivPicGlyPlayNodls;
    LinearLayout llEarTrainTitleNotId;
    TextView tipEarTrainLrc;
    View viewNotId;
    RelativeLayout rlEarTrainContentNotId, rlProgress, rlProNotId;
    RelativeLayout rlPlayContrallNotId;
    ImageView tvMagic;
    TextView tvPlay;
    TextView tvEarTrainTitle;
    ManyLyricsView tvEarTrainLrc;
    RecyclerView rveartrainList;
    TextView tveartrainNoData;
    SeekBar musicSeekBar;
    RelativeLayout rlPicGlyPlayNodls;
    //总进度时间
    TextView tvTotalTime;
    // 当前播放时间
    TextView tvCurrentTime;
    LottieAnimationView lavLong;
    /**
     * Set on the first prepare callback and reset by initData; until it is true the play/pause
     * button does nothing.
     */
    private boolean isStart;
    private lelCommonRequest request;
    private EarTranAdapter adapter;
    /**
     * isDownload is true while download progress callbacks arrive and false once the download
     * succeeds or fails; isPlaying mirrors the player's last play/pause or prepare callback.
     */
    private boolean isDownload, isPlaying;
    private List<TemplateOutList> outList;
    private Context context;
    private AudioPlayUtils utils;
    /**
     * Directory the lyric files are cached in, built in initView from the lesson file root,
     * keyPath and "EarTrain"; both the cache lookup and the download use it.
     */
    private String decZipToFile;
    /**
     * Message codes for mHandler; the pause callback and getMusicLrcInfo remove pending INIT_LYRC
     * messages.
     */
    private static final int INIT_LYRC = 1;
    private static final int UPDATE_LYRC = 2;
    private static final int PLAY_IMG = 3;
    /**
     * Index into mTimeList and mWords of the next line INIT_LYRC handles; reset to 0 on each
     * prepare.
     */
    private int lyrcLine = 0;
    /**
     * Milliseconds counted within the current line, raised by 100 on each UPDATE_LYRC tick and
     * reset to 0 when the line's time is reached.
     */
    private int currentIndex = 0;
    private Integer lyrcTime = 0;
    /**
     * Set when playback resumes so the next INIT_LYRC steps back one line and waits only for what
     * is left of that line.
     */
    private boolean isStopRepLay;
    private List<Integer> mTimeList;
    private List<String> mWords;
    private LyricsReader lyricsReader;
    private ObjectAnimator mDiskAnimator, mNeedleAnimator;
    private LrcHandle lrcHandle;
    private File lrcFile;
    private String lyrcText;
    /**
     * Index in outList of the item being played; getMusicLrcInfo, the completion callback, list
     * clicks and the focus-line highlight all read or change it.
     */
    private int position;
    private List<LyrcInfo> lyrcInfoList;
    private String modeCode, keyPath;
    private boolean showImg = false;
    private String lrcStr;
    /**
     * Formats millisecond counts as mm:ss; the UTC zone keeps a local offset out of the result, so
     * 83000 shows as 01:23.
     */
    private SimpleDateFormat format;
    /**
     * Text of the last focused lyric line; a callback with the same text skips the highlight work.
     */
    private String old = "";


    @Override
    public int onBindLayout() {
        return R.layout.activity_earing_trainlrc;
    }


    /**
     * Binds the views, reads the item list from the intent and sets up the list, the cache path,
     * the animators, the player, its callbacks and the lyrics view style, in that order.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "ClickableViewAccessibility", "CheckResult", "SetTextI18n"})
    @Override
    public void initView() {
        this.context = this;
        ivEarTrainBack = findViewById(R.id.ivEarTrainBack);
        ivPicGlyPlayCd = findViewById(R.id.ivPicGlyPlayCd);
        ivPicGlyPlayOrPause = findViewById(R.id.ivPicGlyPlayOrPause);
        ivPicGlyPlayNodls = findViewById(R.id.ivPicGlyPlayNodls);
        rlPicGlyPlayNodls = findViewById(R.id.rlPicGlyPlayNodls);
        rveartrainList = findViewById(R.id.rveartrainList);
        tveartrainNoData = findViewById(R.id.tveartrainNoData);
        tvCurrentTime = findViewById(R.id.tvCurrentTime);
        musicSeekBar = findViewById(R.id.musicSeekBar);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        lavLong = findViewById(R.id.lavLong);
        tvEarTrainTitle = findViewById(R.id.tvEarTrainTitle);
        tvEarTrainLrc = findViewById(R.id.tvEarTrainLrc);
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown = findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = findViewById(com.cyvalia.common.R.id.rlProgressAll);
        llEarTrainTitleNotId = findViewById(R.id.llEarTrainTitleNotId);
        viewNotId = findViewById(R.id.viewNotId);
        rlPlayContrallNotId = findViewById(R.id.rlPlayContrallNotId);
        tipEarTrainLrc = findViewById(R.id.tipEarTrainLrc);
        rlEarTrainContentNotId = findViewById(R.id.rlEarTrainContentNotId);
        rlProgress = findViewById(R.id.rlProgress);
        rlProNotId = findViewById(com.cyvalia.common.R.id.rlProNotId);
        tvPlay = findViewById(R.id.tvPlay);
        tvMagic = findViewById(R.id.tvMagic);


        // The QueryTemplateOut extra takes precedence; with neither extra, the method returns
        // before anything is wired and outList stays null, which initData checks.
        QueryTemplateOut out = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        ModuleInfo moduleInfo = (ModuleInfo) getIntent().getSerializableExtra("moduleInfo");
        if (out == null && moduleInfo == null) return;
        if (out != null) {
            outList = out.getList();
            this.modeCode = out.getModuleCode();
            tvEarTrainTitle.setText(out.getQueryTempTitle());
            this.keyPath = out.getKeyPath();
            // Only a status of 2 triggers the resource report.
            if (out.getStaus() == 2) {
                // 上报资源
                StringTUtils.ReportReadInformation(out, context);
            }

            // Cover is cropped to a circle, with the disc image shown while loading and on error.
            Glide.with(context).load(out.getCoverImg())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.playcd)
                    .error(R.mipmap.playcd)
                    .transform(new GlideCircleTransform(context))
                    .into(ivPicGlyPlayCd);
        } else if (moduleInfo != null) {
            // This path sets only the list, so the title, module code, key path and cover stay
            // unset.
            this.outList = moduleInfo.getPageOut().getData();
        }
        // Without a list, nothing else is set up.
        if (outList == null) return;
        request = lelCommonRequest.getInstance();
        decZipToFile = lelConsts.ONLINELESSON_FILE(context) + keyPath + File.separator + "EarTrain";
        setData();
        mTimeList = new ArrayList<>();
        mWords = new ArrayList<>();
        lrcHandle = new LrcHandle();
        format = new SimpleDateFormat("mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The animators must exist before setLisenter, since the play, pause and prepare callbacks
        // start and pause them.
        mDiskAnimator = getDiscObjectAnimator(ivPicGlyPlayCd);
        mNeedleAnimator = getNeedleAnimator(rlPicGlyPlayNodls);
        // The player gets the same list, and PlayAudio(position) plays the item at that index.
        utils = new AudioPlayUtils(context, outList);
        setLisenter();

        // Each prepare appends one entry per lyric line of the loaded file.
        lyrcInfoList = new ArrayList<>();

        // 全部字体大小，高亮字体大小
        tvEarTrainLrc.setSize((int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_10),
                (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_10));
        // Both entries are the same color, so focused and other lines are drawn alike; the focused
        // line is emphasized through tvPlay instead.
        int[] color = {context.getResources().getColor(com.cyvalia.common.R.color.tv_tthre), context.getResources().getColor(com.cyvalia.common.R.color.tv_tthre)};
        // 歌词高亮色彩
        tvEarTrainLrc.setPaintHLColor(color, false);
        // 歌词未高亮色彩
        tvEarTrainLrc.setPaintColor(color, false);


        // 获取焦点歌词
        tvEarTrainLrc.setOnLrcListener(new ManyLyricsView.OnLrcListener() {
            @Override
            public void playFocusLrc(String str, LyricsLineInfo lyricsLineInfo) {
                // Runs once per change of focused line, since repeated callbacks with the same
                // text match old.
                if (!old.equals(str)){
                    // Image and text are hidden, then the plain line is shown; a matching word
                    // below replaces it with a colored version and shows its image.
                    tvMagic.setVisibility(View.INVISIBLE);
                    tvPlay.setVisibility(View.INVISIBLE);
                    lrcStr = str;
                    showImg = true;
                    tvPlay.setVisibility(View.VISIBLE);
                    tvPlay.setText(str);

                    LogUtil.e("setOnLrcListener", str + lyricsLineInfo);
                    // This local holds the player's current position and shadows the field of the
                    // same name.
                    int currentIndex = utils.getCurrent();

                    // Picks the first magic-image entry whose window holds the current position
                    // and whose word occurs in the line: entry 0 covers everything up to its own
                    // start, each later entry covers the span after the previous start up to its
                    // own. With starts 3000 and 8000 and a position of 5000, entry 0 fails and
                    // entry 1 is chosen.
                    for (int i = 0; i < outList.get(position).getLessonMagicImageChildOutList().size(); i++) {
                        int startSecond = (int) outList.get(position).getLessonMagicImageChildOutList().get(i).getStartSecond();
                        String currentMagic;
                        if (i > 0) {
                            if (currentIndex <= startSecond &&
                                    currentIndex > outList.get(position).getLessonMagicImageChildOutList().get(i - 1).getStartSecond()) {
                                currentMagic = outList.get(position).getLessonMagicImageChildOutList().get(i).getWord();
                                // contains runs before the emptiness check, so a null word would
                                // throw here rather than be skipped.
                                if (lrcStr.contains(currentMagic) && !TextUtils.isEmpty(currentMagic)) {
                                    LogUtil.e("PLAY_IMG:" + i, currentMagic + "图片" + outList.get(position).getLessonMagicImageChildOutList().get(i).getStartSecond());
                                    Glide.with(context).load(outList.get(position).getLessonMagicImageChildOutList().get(i).getImgUrl()).into(tvMagic);
                                    tvMagic.setVisibility(View.VISIBLE);
                                    Glide.with(context).load(outList.get(position).getLessonMagicImageChildOutList().get(i).getImgUrl()).into(tvMagic);
                                    tvMagic.setVisibility(View.VISIBLE);
                                    int index = lrcStr.indexOf(currentMagic);
                                    SpannableString spannableString = new SpannableString(lrcStr);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2f322c")), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff302c")), index, index + currentMagic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2f322c")), index + currentMagic.length(), lrcStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    tvPlay.setText(spannableString);
                                    LogUtil.e("playFocusLrc", "后行开始突出单词");
                                    // Stops at the first match, so at most one word is highlighted
                                    // per line.
                                    break;
                                }
                            }
                        } else {
                            // The first entry has no previous start, so any position up to its
                            // start matches.
                            if (currentIndex <= startSecond) {
                                currentMagic  = outList.get(position).getLessonMagicImageChildOutList().get(i).getWord();
                                if (lrcStr.contains(currentMagic) && !TextUtils.isEmpty(currentMagic)) {
                                    LogUtil.e("PLAY_IMG:" + i, currentMagic + "图片" + outList.get(position).getLessonMagicImageChildOutList().get(i).getStartSecond());
                                    Glide.with(context).load(outList.get(position).getLessonMagicImageChildOutList().get(i).getImgUrl()).into(tvMagic);
                                    tvMagic.setVisibility(View.VISIBLE);
                                    int index = lrcStr.indexOf(currentMagic);
                                    SpannableString spannableString = new SpannableString(lrcStr);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2f322c")), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff302c")), index, index + currentMagic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2f322c")), index + currentMagic.length(), lrcStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    tvPlay.setText(spannableString);
                                    LogUtil.e("playFocusLrc", "第一行开始突出单词");
                                    break;
                                }
                            }
                        }
                    }
                }
                // Updated on every callback, including repeated ones.
                old = str;

            }

            @Override
            public void onLrcPlayClicked(int progress) {

            }
        });

    }

    /**
     * Returns the line with every occurrence of each listed word colored red, or an empty text for
     * an empty line. The match is case-sensitive and overlapping hits each get a span: "abab" with
     * "ab" colors 0 to 2 and 2 to 4.
     */
    private CharSequence changeText(String lrc, List<String> list) {
        CharSequence changText = "";
        if (TextUtils.isEmpty(lrc)) {
            return changText;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(lrc);
        for (String magic : list) {
            for (int i = 0; i < lrc.length(); i++) {
                // regionMatches returns false where the word would run past the end of the line,
                // so no bounds check is needed.
                if (lrc.regionMatches(false, i, magic, 0, magic.length())) {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff302c")), i, i + magic.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

        }

        return builder;
    }

    /**
     * Resets isStart and starts from the first item each time it runs.
     */
    @Override
    public void initData() {
        isStart = false;
        position = 0;
        // initView left the screen unbound, so there is nothing to play.
        if (outList == null) return;
        getMusicLrcInfo();
    }

    /**
     * Uploads a read report for modeCode with the outer token; the callback stores
     * REPORT_READ_UPDAPA as true, and a JSONException is only printed.
     */
    private void ReportReadInformation() {
        ReportReadInfo reportReadInfo = new ReportReadInfo();
        try {
            reportReadInfo.ReportReadInfoUpLoad(StringTUtils.OuterParametersToken(context), modeCode,
                    () -> SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放器监听事件
     */
    @SuppressLint("CheckResult")
    private void setLisenter() {
        // Releases the player and clears pending handler messages before closing, the same release
        // onBackPressed does.
        ivEarTrainBack.setOnClickListener(view -> {
            onDestroyUI();
            this.finish();
        });
        // 播放完毕监听
        utils.setOnAudioPlayCompletion(() -> {
            // 播放完毕
            if (position == outList.size() - 1) {
                position = 0;
            } else {
                position += 1;
            }
            getMusicLrcInfo();
            LogUtil.e("EarTrain", "下标：" + position);

        });
        // 播放进度回调
        utils.setOnAudioPlayPlaying((playTime, currentTime) -> {

            // The maximum is set from the duration on every tick, so it stays correct after a new
            // item starts.
            musicSeekBar.setMax(playTime);
            musicSeekBar.setProgress(currentTime);
            // 总时间与当前播放时间
            String allTime = format.format(new Date(playTime));
            String nowTime = format.format(new Date(currentTime));
            tvCurrentTime.setText(nowTime);
            tvTotalTime.setText(allTime);
        });

        // 播放或者暂停监听
        utils.setOnAudioPlayPlayorPasue(isPlaying -> {
            // Play (re)starts the disc and needle and marks a resume for INIT_LYRC; pause drops
            // pending lyric timing messages so the line timer does not run while paused.
            this.isPlaying = isPlaying;
            if (isPlaying) {
                ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_pause);
                playDiscAnimator();
                isStopRepLay = true;
            } else {
                if (mHandler.hasMessages(INIT_LYRC)) {
                    mHandler.removeMessages(INIT_LYRC);
                }
                if (mHandler.hasMessages(UPDATE_LYRC)) {
                    mHandler.removeMessages(UPDATE_LYRC);
                }
                ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_play);
                pauseDiscAnimatior();
            }
        });

        // 音乐准备完毕监听
        utils.setOnAudioPlayPrepare(() -> {
            // Marks the player ready, selects the row and starts the disc before any lyric work,
            // so playback UI updates even when there is no lyric file.
            isPlaying = true;
            if (!isStart) isStart = true;
            ChangePlayUi(position);
            playDiscAnimator();
            ivPicGlyPlayOrPause.setImageResource(R.mipmap.playbtn_pause);
            // Items without a lyric file, or with an empty one, play music only.
            if (lrcFile == null) return;
            if (lrcFile.length() == 0) return;
            lyrcLine = 0;
            // This local reader shadows the field of the same name.
            LyricsReader lyricsReader = new LyricsReader();
            try {
                lyricsReader.loadLrc(lrcFile);
                lyricsReader.getLrcLineInfos();
                tvEarTrainLrc.initLrcData();
                tvEarTrainLrc.setLyricsReader(lyricsReader);
                // Starts the lyrics view at 1 rather than 0.
                tvEarTrainLrc.play(1);
                if (tvEarTrainLrc.getLrcLineInfos() == null) return;
                for (int i = 0; i < tvEarTrainLrc.getLrcLineInfos().size(); i++) {
                    LyrcInfo lyrcInfo = new LyrcInfo();
                    lyrcInfo.setEndTime(tvEarTrainLrc.getLrcLineInfos().get(i).getStartTime());
                    lyrcInfo.setEndTime(tvEarTrainLrc.getLrcLineInfos().get(i).getEndTime());
                    lyrcInfo.setLyrcText(tvEarTrainLrc.getLrcLineInfos().get(i).getLineLyrics());
                    lyrcInfoList.add(lyrcInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tvEarTrainLrc.setVisibility(View.INVISIBLE);
                tipEarTrainLrc.setVisibility(View.VISIBLE);
            }
        });
        // 缓冲进度监听
        utils.setBufferingUpdateListener((percent) -> LogUtil.e("EarTrain", "音乐加载进度：" + percent));
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress from the playing callback also reaches
                // here but with fromUser false.
                if (fromUser) {
                    utils.setProgressTo(progress);
                    LogUtil.e("EarTrain", "音乐歌词进度：" + progress);
                    tvEarTrainLrc.play(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ivPicGlyPlayOrPause.setOnClickListener(view -> {
            // Before the first prepare callback, taps are ignored.
            if (isStart) {
                utils.PlayOrPause();
            }
        });
        lavLong.setOnClickListener(view -> {
            lavLong.playAnimation();
        });
    }


    /**
     * Marks only the item at poistion as playing, rebinds the list and scrolls that row into view.
     */
    private void ChangePlayUi(int poistion) {
        for (int i = 0; i < outList.size(); i++) {
            outList.get(i).setPlayEarTrain(i == poistion);
        }
        setData();
        rveartrainList.scrollToPosition(poistion);
    }

    /**
     * Creates the adapter and layout manager on the first call and afterwards only passes the list
     * again; the click listener is set on every call.
     */
    private void setData() {
        if (adapter == null) {
            adapter = new EarTranAdapter(R.layout.eartrain_item, outList, context);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            rveartrainList.setLayoutManager(linearLayoutManager);
            rveartrainList.setAdapter(adapter);
        } else {
            adapter.setNewData(outList);
        }
        // The lambda's position parameter shadows the field, so the click index is stored through
        // this.position before loading that item.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            this.position = position;
            getMusicLrcInfo();
        });
    }


    /**
     * 获取音乐歌词信息
     */
    private void getMusicLrcInfo() {
        // An index past the end of the list does nothing.
        if (position > outList.size() - 1) return;
        TemplateOutList templateOutList = outList.get(position);
        // Drops a pending line step from the previous item.
        if (mHandler.hasMessages(INIT_LYRC)) {
            mHandler.removeMessages(INIT_LYRC);
        }
        // Cleared first so a missing or failed lyric does not reuse the previous item's file on
        // the next prepare.
        lrcFile = null;
        // An empty lyric URL or one equal to "/" means no lyrics: the tip shows and the music
        // plays alone.
        if (TextUtils.isEmpty(templateOutList.getLyricUrl()) || TextUtils.equals(templateOutList.getLyricUrl(), "/")) {
            tipEarTrainLrc.setText(getString(com.cyvalia.common.R.string.earing_training_no_contetn));
            tipEarTrainLrc.setVisibility(View.VISIBLE);
            tvEarTrainLrc.setVisibility(View.INVISIBLE);
            playMusicInfo();
            return;
        }
        String lyricUrl = outList.get(position).getLyricUrl();
        // The cache name is the text after the last slash, e.g. "a/b/song.lrc" gives "song.lrc".
        final String fileName = lyricUrl.substring(lyricUrl.lastIndexOf("/") + 1, lyricUrl.length());
        String s = decZipToFile + "/" + fileName;
        // A cached file plays at once. Otherwise the download runs first, and playback starts on
        // success and on failure alike, if the screen is still open on the song it was for.
        if (StringTUtils.fileIsExists(s)) {
            lrcFile = new File(s);
            tipEarTrainLrc.setVisibility(View.INVISIBLE);
            tvEarTrainLrc.setVisibility(View.VISIBLE);
            playMusicInfo();
        } else {
            tipEarTrainLrc.setText(getString(com.cyvalia.common.R.string.earing_training_lyric_loading));
            // The tip shows until the download ends: a success puts the lyrics in its place, a
            // failure only changes its text.
            tipEarTrainLrc.setVisibility(View.VISIBLE);
            tvEarTrainLrc.setVisibility(View.INVISIBLE);

            DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 0);
            // Captured so the download callbacks can tell whether the user has moved to another
            // item meanwhile.
            final int downloadPosition = position;
            request.download(templateOutList.getLyricUrl(), decZipToFile, fileName, new OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2);
                    isDownload = false;
                    // A download that ends after the screen closed or another song was picked is
                    // only kept in the cache.
                    if (isFinishing() || isDestroyed() || downloadPosition != position) return;
                    lrcFile = file;
                    tipEarTrainLrc.setVisibility(View.INVISIBLE);
                    tvEarTrainLrc.setVisibility(View.VISIBLE);
                    playMusicInfo();
                }

                @Override
                public void onDownloading(int progress) {
                    isDownload = true;
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 1);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    isDownload = false;
                    // Removes any partial file at the cache path so the next request for this item
                    // does not find a file there and skip the download.
                    File file = new File(s);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    DownLoadShowTyple(rlProgressAll, ivCloseDown, tvProgress, downProgressBar, 0, 2);
                    if (isFinishing() || isDestroyed() || downloadPosition != position) return;
                    tipEarTrainLrc.setText("歌词加载失败");
                    playMusicInfo();
                }
            });
        }

    }

    /**
     * Starts the player on the current item and updates the list; the lyric file is loaded later,
     * in the prepare callback.
     */
    private void playMusicInfo() {
        utils.PlayAudio(position);
        ChangePlayUi(position);

        if (lrcFile == null) return;
        long length = lrcFile.length();
        if (length == 0) return;

    }

    /**
     * Resumes a paused disc from its current angle and starts it otherwise; the needle swings from
     * 0 to 35 degrees each time.
     */
    private void playDiscAnimator() {
        if (mDiskAnimator.isPaused()) {
            mDiskAnimator.resume();
        } else {
            mDiskAnimator.start();
        }
        mNeedleAnimator.start();
    }

    /**
     * reverse swings the needle back from 35 to 0 degrees while the disc holds its angle.
     */
    private void pauseDiscAnimatior() {
        mDiskAnimator.pause();
        mNeedleAnimator.reverse();
    }

    /**
     * 动画初始化
     */
    private ObjectAnimator getDiscObjectAnimator(ImageView disc) {
        // One full turn every 20000 ms, repeated without end; the linear interpolator keeps the
        // speed constant.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(disc, View.ROTATION, 0f, 360f);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setDuration(20000);
        rotation.setInterpolator(new LinearInterpolator());
        return rotation;
    }

    /**
     * 唱针从0度-35度
     */
    private ObjectAnimator getNeedleAnimator(RelativeLayout ivNeedle) {
        // Resets the view's rotation so the needle starts from its rest angle.
        ivNeedle.setRotation(0);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(ivNeedle, View.ROTATION, 0f, 35f);
        rotation.setDuration(500);
        return rotation;
    }

    @Override
    public void onBackPressed() {
        // Release runs before the default back handling closes the screen.
        onDestroyUI();
        super.onBackPressed();
    }

    /**
     * Releases the player and removes every pending handler message and callback; both back paths
     * and onDestroy do this.
     */
    private void onDestroyUI() {
        if (utils != null) utils.DeleteClass();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (utils != null) utils.DeleteClass();

    }


    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_LYRC: //初始化歌词
                    // Works only while lyrcLine is within mTimeList; past the end it drops pending
                    // INIT_LYRC messages.
                    if (lyrcLine < mTimeList.size()) {
                        // After a resume it steps back to the line that was playing; at index 0
                        // the step goes below zero and the message ends.
                        if (isStopRepLay) {
                            lyrcLine--;
                            if (lyrcLine < 0) return;
                        }

                        lyrcText = mWords.get(lyrcLine).trim();

                        lyrcTime = mTimeList.get(lyrcLine);
                        if (isStopRepLay) {
                            isStopRepLay = false;
                            // Waits only for the rest of the line: with a line time of 4000 and
                            // currentIndex 1200, the next step comes after 2800 ms.
                            mHandler.sendEmptyMessageDelayed(INIT_LYRC, lyrcTime - currentIndex);
                            LogUtil.e("EaringTrainingActivity_TAG", "当前时间：" + currentIndex + "---- 总时间：" + lyrcTime);
                        } else {
                            currentIndex = 0;
                            mHandler.sendEmptyMessageDelayed(INIT_LYRC, lyrcTime);
                        }
                        lyrcLine += 1;
                        if (mHandler.hasMessages(UPDATE_LYRC)) {
                            mHandler.removeMessages(UPDATE_LYRC);
                        }
                        // Restarts the 100 ms counter for the line just scheduled.
                        mHandler.sendEmptyMessage(UPDATE_LYRC);
                    } else {
                        mHandler.removeMessages(INIT_LYRC);
                    }
                    break;
                case UPDATE_LYRC:
                    // Counts up in 100 ms steps until the line time is reached: for 350 it goes 0,
                    // 100, 200, 300, 400, then resets to 0.
                    if (currentIndex < lyrcTime) {
                        currentIndex += 100;
                        mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, 100);
                    } else {
                        currentIndex = 0;
                        mHandler.removeMessages(UPDATE_LYRC);
                    }
                    break;
                // Once posted, this message reposts itself with a 1 ms delay until the handler's
                // messages are cleared in onDestroyUI or onDestroy.
                case PLAY_IMG:
                    for (int i = 0; i < outList.get(position).getLessonMagicImageChildOutList().size(); i++) {
                        long startSecond = outList.get(position).getLessonMagicImageChildOutList().get(i).getStartSecond();
                        int currentIndex = utils.getCurrent();
                    }
                    mHandler.sendEmptyMessageDelayed(PLAY_IMG, 1);
                    break;
            }

        }
    };
}
