/*
 * Plays an unpacked picture book full screen: it reads a GBK JSON page list from the book's
 * folder, shows each page's background image, plays that page's voice clips in order and
 * highlights the matching lyric text one character at a time. initView finds the folder and the
 * JSON file, parses the file into dataInfoS, shows page 1 and prepares its first clip. From then
 * on the MediaPlayer listeners from initPlay drive playback: a prepared clip starts and loads its
 * lyrics, and a finished clip moves on to the next clip, then to the next page. Lyric timing runs
 * on mHandler through PAGE_CHANGE (one lyric line) and UPDATE_LYRC (one character), and both
 * message kinds are removed whenever playback pauses, the page changes or the activity ends.
 * Horizontal flings and the play button change pageNum, orderIndex and the pause flags that these
 * callbacks share.
 */
package com.cyvalia.book.activity;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvalia.api.entity.book.PicBookInfo;
import com.cyvalia.api.entity.rect.RectEntity;
import com.cyvalia.book.R;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.view.MagnifierView;
import com.cyvalia.common.view.lrc.LrcView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and play buttons, and as its own gesture listener
 * (fed from onTouchEvent) for page swipes.
 */
public class PicDetailActivity extends BaseUploadActivity implements View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Message codes for mHandler: UPDATE_LYRC extends the highlight by one character of the
     * current line, and PAGE_CHANGE moves to the next lyric line and schedules its own successor.
     */
    private final static int UPDATE_LYRC = 1; // 更新播放歌词
    private final static int PAGE_CHANGE = 2; // 翻页
    ImageView ivImageRead, ivUnitBack, picBookOnOrOff;
    RelativeLayout tvLyric;
    RelativeLayout rlAll;
    LrcView lrcView;
    /**
     * dataInfo is the page on screen; dataInfoS holds every parsed page in JSON order and is
     * indexed with pageNum - 1.
     */
    private PicBookInfo dataInfo;
    private List<PicBookInfo> dataInfoS;
    private MediaPlayer picMediaPlayer;
    private GestureDetector detector;
    private String photoPath, picMediaPath, voicePath;
    private String zipFilePath, audioPath, filePath, zipPath;
    private String TAG = "PicBookActivity---";
    /**
     * Collects the JSON file's lines from getJson, joined with no separators, before doParsingJson
     * parses them.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * One-based number of the displayed page; the valid range is 1 to dataInfoS.size().
     */
    private int pageNum = 1;
    /*
     * 当前播放第几句音频
     */
    private int orderIndex = 0;
    /**
     * True while the play button treats the audio as playing; onClick flips it after every tap on
     * that button, whichever branch ran.
     */
    private boolean isPlayPic = true;
    private boolean isOperate = false;
    /**
     * Index into mWords and mTimeList of the next lyric line that PAGE_CHANGE will show.
     */
    private int lyrcLine = 0;
    private int position;
    private int videoPosition = Integer.MIN_VALUE;
    /**
     * Measured ImageView size, set once after the first layout and used with imgW and imgH to
     * scale tap rectangles.
     */
    private int ivW, ivH;
    private boolean showLyrc = true;
    private boolean isFinish;
    private boolean isMag = false;
    // 歌词列表
    private List<String> mWords;
    // 歌词显示的时间列表
    private List<Integer> mTimeList;

    private MagnifierView magv;
    private List<RectEntity> rectEntities = null;
    private RectEntity rectEntity = null;
    private int imgW, imgH;
    /**
     * Duration of the current lyric line in milliseconds, taken from mTimeList and used as the
     * delay before the next line.
     */
    private Integer lyrcTime = 0;
    private Thread lyrcThread;
    private String lyrcText;
    /**
     * Highlight span for the current line: characters from startIndex (which nothing here moves
     * from 0) up to currentIndex are marked, and endIndex is the line's character count.
     */
    private int startIndex, currentIndex, endIndex;
    private LottieAnimationView lottieAnimationView;
    private List<LottieAnimationView> lottieAnimationViews;
    private Animator anim;
    /**
     * isFromPause marks a resume, so the handler continues the line from currentIndex instead of
     * restarting it; hasAddLine records that PAGE_CHANGE has already advanced lyrcLine past the
     * line now on screen.
     */
    private boolean isFromPause, hasAddLine;
    private LottieAnimationView lottieAnimationViewClick;

    @Override
    public int onBindLayout() {
        return R.layout.picbook_detail;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the gesture detector, so only onFling reacts to
        // touches.
        return detector.onTouchEvent(event);
    }

    @Override
    public void initView() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ivImageRead = findViewById(R.id.ivImageRead);
        ivUnitBack = findViewById(R.id.iv_unit_back);
        picBookOnOrOff = findViewById(R.id.pic_book_on_or_off);
        tvLyric = findViewById(R.id.tv_lyric);
        rlAll = findViewById(R.id.rl_all);
        lrcView = findViewById(R.id.lrcView);

        // The player must exist before initPlay runs, because initPlay registers its listeners on
        // it.
        picMediaPlayer = new MediaPlayer();

        initPlay();

        // The book folder is BOOKDOWNLOAD_PATH plus LELstudentUnit plus the name passed in the
        // intent.
        String zipFileName = (String) getIntent().getSerializableExtra("zipFileName");

        zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + zipFileName;

        //得到文档路径，播放音频和读json文档
        File file = new File(zipFilePath);
        // listFiles returns null when the path is not a readable directory, and the check below
        // treats that like an empty folder.
        File[] list = file.listFiles();
        try {
            if (list == null || list.length == 0) {
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.error_zip));
                return;
            }
        } catch (Exception e) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.error_zip));
            return;
        }

        //得到文档路径
        for (File file_tmp : list) {
            // If there are several subdirectories, the last one in listing order wins, and
            // listFiles gives no fixed order.
            if (file_tmp.isDirectory()) {// 如果是文件夹
                filePath = file_tmp.getAbsolutePath();
                // 将存储json文件的文件夹里，获取到TT1Click.json文件路径
                audioPath = filePath + "/TT1Click.json";
                zipPath = filePath;
            }
        }
        // audioPath stays null when the book folder has no subdirectory at all.
        if (audioPath == null) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.error_zip));
            return;
        }
        //读取json数据
        getJson(audioPath);
        // 解析json串的数据
        doParsingJson(sb + "");
        // 数据为空时页面已结束，不再继续初始化
        if (dataInfoS.isEmpty()) {
            // doParsingJson has already shown a toast and called finish when no page was parsed,
            // so the rest of the setup would only touch an empty list.
            return;
        }

        ivUnitBack.setOnClickListener(this);
        picBookOnOrOff.setOnClickListener(this);

        // Page 1 is shown first, which matches the initial pageNum of 1.
        dataInfo = dataInfoS.get(0);

        photoPath = zipPath + "/" + dataInfo.getBgName();
        //读取Json文档知道读取的音频的路径
        if (dataInfo.getOrderVoices().size() > 0) {
            // Only the first clip is chosen here; the completion listener steps orderIndex through
            // the rest.
            picMediaPath = zipPath + "/" + dataInfo.getOrderVoices().get(0).getVoiceName();
        } else {

            picMediaPath = null;

        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        //设置到了解码的内容true，否则false
        opts.inJustDecodeBounds = false;
        //设置位图的颜色显示优化方式
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // With inJustDecodeBounds false the full bitmap is decoded, and outWidth and outHeight are
        // still filled with its pixel size, which rectDoo uses as the source scale.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opts);
        //得到Bitmap的实际宽度
        imgW = opts.outWidth;
        //得到Bitmap的实际高度
        imgH = opts.outHeight;

        ivImageRead.setImageBitmap(bitmap);

        // The view's size is zero until its first layout, so tap rectangles are built in a
        // one-shot layout listener that removes itself after its first call.
        ivImageRead.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //得到ImageView的实际宽度
                        ivW = ivImageRead.getWidth();
                        //得到ImageView的实际高度
                        ivH = ivImageRead.getHeight();
                        //初始化点读区域
                        initRectView();
                        ivImageRead.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        // prepare() runs synchronously; playback is started by the prepared listener registered in
        // initPlay, not here.
        if (picMediaPath != null) {
            try {
                picMediaPlayer.setDataSource(picMediaPath);
                picMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 音频播放
     */
    private void initPlay() {

        // A GestureDetector built with only a listener uses the calling thread's looper, here the
        // main thread.
        detector = new GestureDetector(this);

        picMediaPlayer.setOnPreparedListener(mp -> {
            picMediaPlayer.start();
            lyrcLine = 0;
            currentIndex = 0;
            hasAddLine = false;
            initPlayLyrc();

        });
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called for that error.
        picMediaPlayer.setOnErrorListener((mp, what, extra) -> true);
        picMediaPlayer.setOnCompletionListener(mp -> {
            // Marks the whole line as read (endIndex + 1) and drops pending lyric messages, so a
            // line timer cannot outlive its clip.
            lrcView.updateSpanPosition(startIndex, endIndex, endIndex + 1);
            mHandler.removeMessages(UPDATE_LYRC);
            mHandler.removeMessages(PAGE_CHANGE);
            lrcView.setText("");
            picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);

            // There are three outcomes. If the page has another clip, it plays next. Otherwise the
            // next page is revealed and its first clip plays. On the last page playback stops, and
            // picMediaPath is reset to that page's first clip so that the next play tap replays it
            // through the islastPlay branch. Example: with 2 pages of 3 clips each, finishing clip
            // index 2 of page 1 sets orderIndex to 0 and pageNum to 2.
            if (orderIndex < dataInfo.getOrderVoices().size() - 1) {
                orderIndex++;
                pathPlay();
                picPlay();
                islastPlay = false;

            } else {
                orderIndex = 0;
                if (pageNum < dataInfoS.size()) {
                    pageNum++;
                    showNextAni();
                    islastPlay = false;
                } else {
                    picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);
                    isPlayPic = false;
                    islastPlay = true;
                    pageNum = dataInfoS.size();
                    orderIndex = 0;
                    if (dataInfoS.get(pageNum - 1).getOrderVoices().size() > 0) {
                        picMediaPath = zipPath + "/" + dataInfoS.get(pageNum - 1).getOrderVoices().get(orderIndex).getVoiceName();
                    } else {
                        picMediaPath = null;

                    }
                }
            }
        });
    }

    /**
     * True once the final clip of the final page has finished, so the play button must prepare the
     * audio again instead of resuming it.
     */
    private boolean islastPlay;

    /**
     * 播放Lrc
     */
    private void initPlayLyrc() {
        picBookOnOrOff.setImageResource(R.mipmap.pic_book_play);

        LrcHandle lrcHandle = new LrcHandle();
        // Local path to the lyric file of the current clip, separate from the field of the same
        // name that holds the JSON path.
        String    audioPath;

        if (dataInfoS.get(pageNum - 1).getOrderVoices().size() > 0) {
            audioPath = zipPath + "/" + dataInfoS.get(pageNum - 1).getOrderVoices().get(orderIndex).getLyr();
        } else {

            audioPath = null;
        }
        lrcView.setDefaultSize(14, true);
        lrcView.setCurrentSize(14, true);
        lrcView.setDefaultColor(Color.BLACK);
        lrcView.setCurrentColor(Color.RED);
        // Lyrics load only when the clip has audio and a lyric entry; otherwise the previous
        // mWords and mTimeList stay in place and no PAGE_CHANGE is sent.
        if (picMediaPath != null && audioPath != null) {
            lrcHandle.readLRC(audioPath);

            mTimeList = new ArrayList<>();
            mWords = new ArrayList<>();

            mWords = lrcHandle.getWords();
            mTimeList = lrcHandle.getTime();
            if (mTimeList.size() > 0) {
                // Sends PAGE_CHANGE at once so the first line shows as the audio starts; on a
                // resume, lyrcLine has already been moved back, so the interrupted line is shown
                // again.
                mHandler.sendEmptyMessage(PAGE_CHANGE);
            }
        }
    }

    /**
     * pic播放音频
     */
    private void picPlay() {

        // mediaStop nulls the player, so page animations that end after the activity has finished
        // fall through here without touching it.
        if (picMediaPlayer == null) {
            return;
        }

        // reset returns the player to the idle state, which setDataSource needs after a previous
        // clip.
        picMediaPlayer.reset();

        try {
            picMediaPlayer.setDataSource(picMediaPath);
            picMediaPlayer.prepare();
            isPlayPic = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void pathPlay() {
        // Gives the clip path for pageNum and orderIndex, or null when pageNum is past the list or
        // the page has no clips.
        if (dataInfoS.size() > pageNum - 1 && dataInfoS.get(pageNum - 1).getOrderVoices().size() > 0) {
            picMediaPath = zipPath + "/" + dataInfoS.get(pageNum - 1).getOrderVoices().get(orderIndex).getVoiceName();
        } else {
            picMediaPath = null;
        }
    }

    /**
     * 初始化点读组件
     */
    private void initRectView() {
        // Builds one scaled rectangle for each location of dataInfo, the page shown when the
        // layout listener fires.
        rectEntities = new ArrayList<>();
        for (int i = 0; i < dataInfo.getLocations().size(); i++) {
            rectEntity = rectDoo(dataInfo.getLocations().get(i).getRect());
            rectEntities.add(rectEntity);
        }
    }

    /**
     * Turns a rect string such as {10,20,30,40} into view pixels. The braces are stripped and the
     * four comma-separated numbers are read as left, top, right and bottom. Each number is
     * multiplied by 4 and by the view-to-image ratio on its axis, then truncated. Example: ivW
     * 1080 and imgW 540 give a ratio of 2 and a factor of 8, so left 10 becomes 80. Fewer than
     * four numbers throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public RectEntity rectDoo(String rect) {
        String tmpl = rect.replace("{", "");
        String tmpr = tmpl.replace("}", "");
        String result[] = tmpr.split(",");

        //得到横坐标切换的实际比例
        double japW = (double) ivW / imgW;
        //得到纵坐标切换的实际比例
        double japH = (double) ivH / imgH;
        //左坐标
        double left = Double.parseDouble(result[0]);
        //上坐标
        double top = Double.parseDouble(result[1]);
        //右坐标
        double right = Double.parseDouble(result[2]);
        //下坐标
        double bottom = Double.parseDouble(result[3]);
        double pFactor_H = japW * 4d;
        double pFactor_V = japH * 4d;
        RectEntity entity = new RectEntity();
        entity.setLeft((int) (left * pFactor_H));
        entity.setRight((int) (right * pFactor_H));
        entity.setTop((int) (top * pFactor_V));
        entity.setBottom((int) (bottom * pFactor_V));
        return entity;
    }

    /**
     * 解析下载好的json文件
     */
    private void doParsingJson(String json) {
        // dataInfoS is replaced with a fresh list before parsing, so it is never null afterwards,
        // even if parsing fails.
        dataInfoS = new ArrayList<>();
        JSONArray mVoiceInfos = new JSONArray();
        JSONArray mLocationInfos = new JSONArray();
        try {
            JSONArray mRootJsonArray = new JSONArray(json);
            PicBookInfo.LocationInfo mLocationInfo = null;
            PicBookInfo.OrderVoiceInfo mOrderVoiceInfo = null;
            // Each array element becomes one page; optString returns an empty string for a missing
            // key, so absent names or rects become empty strings rather than null.
            for (int i = 0; i < mRootJsonArray.length(); i++) {
                dataInfo = new PicBookInfo();
                List<PicBookInfo.LocationInfo> mLocationInfoS = new ArrayList<>();
                List<PicBookInfo.OrderVoiceInfo> mOrderVoiceInfoS = new ArrayList<>();
                JSONObject mRootObject = mRootJsonArray.getJSONObject(i);
                if (mRootObject != null) {

                    String bgName = mRootObject.optString("bgName");
                    mLocationInfos = mRootObject.optJSONArray("locations");
                    mVoiceInfos = mRootObject.optJSONArray("orderVoices");
                    dataInfo.setBgName(bgName);
                    // A missing locations or orderVoices array leaves that page with an empty
                    // list, which later code treats as a page without tap areas or audio.
                    if (mLocationInfos != null) {
                        for (int j = 0; j < mLocationInfos.length(); j++) {
                            JSONObject mLrcJsonObject = mLocationInfos.getJSONObject(j);
                            if (mLrcJsonObject != null) {
                                String voiceName = mLrcJsonObject.optString("voiceName");
                                String rect = mLrcJsonObject.optString("rect");
                                String type = mLrcJsonObject.optString("type");

                                mLocationInfo = new PicBookInfo.LocationInfo();
                                mLocationInfo.setVoiceName(voiceName);
                                mLocationInfo.setRect(rect);
                                mLocationInfo.setType(type);
                            }
                            mLocationInfoS.add(mLocationInfo);
                        }
                    }
                    if (mVoiceInfos != null) {
                        for (int j = 0; j < mVoiceInfos.length(); j++) {
                            JSONObject mVoiceJsonObject = mVoiceInfos.getJSONObject(j);
                            if (mVoiceJsonObject != null) {
                                // The lyric key is read as Lyr, with a capital L, unlike the other
                                // keys.
                                String lyr = mVoiceJsonObject.optString("Lyr");
                                String voiceName = mVoiceJsonObject.optString("voiceName");
                                mOrderVoiceInfo = new PicBookInfo.OrderVoiceInfo();
                                mOrderVoiceInfo.setVoiceName(voiceName);
                                mOrderVoiceInfo.setLyr(lyr);
                            }
                            mOrderVoiceInfoS.add(mOrderVoiceInfo);
                        }
                    }
                }
                dataInfo.setLocations(mLocationInfoS);
                dataInfo.setOrderVoices(mOrderVoiceInfoS);
                dataInfoS.add(dataInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // finish() does not stop initView, so initView returns on its own after checking the list.
        if (dataInfoS == null || dataInfoS.size() == 0) {
            ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
        }

    }

    /**
     * 读取本地json文件的数据。
     */
    private void getJson(String Path) {
        // 获取json文件的数据
        BufferedReader reader = null;
        try {
            //new 文件输入流
            FileInputStream fileInputStream = new FileInputStream(Path);
            //new 文件输入流读取对象
            InputStreamReader input = new InputStreamReader(fileInputStream, "GBK");
            // 将数据全部拿出来
            reader = new BufferedReader(input);
            String line;

            while ((line = reader.readLine()) != null) {
                //拼接到sb
                sb.append(line);
            }
            //关流
            input.close();
            fileInputStream.close();
            reader.close();


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader again in finally covers the paths where an exception skipped the
            // closes above.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the timers and releases the player before teardown; mediaStop may already have run
        // from the back button, and its null check allows the second call.
        mediaStop();
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so every lyric update touches lrcView on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LYRC:
                    if (msg.what == UPDATE_LYRC) {
                        // Each UPDATE_LYRC redraws the line, extends the highlight by one
                        // character and reschedules itself every lyrcTime / endIndex ms. Example:
                        // a 10-character line lasting 3000 ms is highlighted one character every
                        // 300 ms, and integer division drops any remainder.
                        lrcView.setText(lyrcText);
                        lrcView.setVisibility(View.VISIBLE);
                        // Right after a resume, the highlight continues at currentIndex rather
                        // than currentIndex + 1, because that character was not reached yet;
                        // isFromPause is cleared after this first step.
                        if (isFromPause) {
                            lrcView.updateSpanPosition(startIndex, endIndex, currentIndex);
                        } else {
                            lrcView.updateSpanPosition(startIndex, endIndex, currentIndex + 1);
                        }
                        if (currentIndex < endIndex) {
                            if (isFromPause) {
                                mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, lyrcTime / endIndex);
                                isFromPause = false;
                            } else {
                                mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, lyrcTime / endIndex);
                            }
                            currentIndex++;
                        } else {
                            // When currentIndex reaches endIndex, the whole line stays highlighted
                            // and the character timer stops until the next PAGE_CHANGE.
                            currentIndex = 0;
                            mHandler.removeMessages(UPDATE_LYRC);
                            lrcView.updateSpanPosition(startIndex, endIndex, endIndex);
                        }
                    }
                    break;
                case PAGE_CHANGE:
                    // Shows line lyrcLine if it exists and schedules the next PAGE_CHANGE after
                    // that line's time; past the last line it clears the text and stops.
                    if (lyrcLine < mTimeList.size() && lyrcLine > -1) {
                        lyrcText = mWords.get(lyrcLine).trim();
                        lyrcTime = mTimeList.get(lyrcLine);

                        // A blank lyric line gets no character timer: endIndex takes lyrcTime
                        // instead, and no UPDATE_LYRC is sent for it.
                        if (TextUtils.isEmpty(lyrcText)) {
                            endIndex = lyrcTime;
                        } else {
                            endIndex = lyrcText.length();
                        }
                        if (isFromPause) {
                            // On a resume, only the unread part of the line's time is waited.
                            // Example: lyrcTime 3000, endIndex 10 and currentIndex 4 give 6 / 10 *
                            // 3000 = 1800 ms.
                            int hs = endIndex - currentIndex;
                            float milliseconds = (float) hs / endIndex * lyrcTime;
                            int p = (int) milliseconds;
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, p);
                        } else {
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, lyrcTime);
                            // A normal line start resets the highlight to the first character.
                            currentIndex = 0;
                        }
                        lyrcLine++;
                        // Marks that lyrcLine already points past the shown line, so a resume can
                        // step it back.
                        hasAddLine = true;
                        if (!TextUtils.isEmpty(lyrcText)) {
                            mHandler.sendEmptyMessage(UPDATE_LYRC);
                        }
                    } else {
                        mHandler.removeMessages(PAGE_CHANGE);
                        lrcView.setText("");
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A swipe counts only when its horizontal travel exceeds 120 pixels. Example: a fling from x
     * 500 to x 300 travels 200 to the left and turns to the next page. A swipe that counts is
     * consumed even on the first or last page, where the page does not change.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //从右向左滑动
        if (e1.getX() - e2.getX() > 120) {
            //向左滑动时自增
            if (pageNum < dataInfoS.size()) {
                pageNum++;
                showNextAni();
            }
            return true;
        }
        //从左向右滑动
        else if (e1.getX() - e2.getX() < -120) {
            if (pageNum > 1) {
                pageNum -= 1;
                //更新UI
                showPreviewAni();
            }
            return true;
        }
        return false;
    }

    private boolean isPause = false;
    private boolean isStopLine = false;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_unit_back) {
            mediaStop();
            finish();
        } else if (id == R.id.pic_book_on_or_off) {

            // Pausing removes both lyric messages, so the highlight freezes at currentIndex and
            // lyrcLine, ready for the resume path.
            if (isPlayPic) {
                isPause = true;
                picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);
                picMediaPlayer.pause();
                mHandler.removeMessages(UPDATE_LYRC);
                mHandler.removeMessages(PAGE_CHANGE);
                islastPlay = false;
            } else {
                if (picMediaPath != null) {
                    // After the last clip has ended, the clip is loaded again, and the prepared
                    // listener restarts it with fresh lyric state.
                    if (islastPlay) {
                        picBookOnOrOff.setImageResource(R.mipmap.pic_book_play);
                        try {
                            picMediaPlayer.reset();
                            picMediaPlayer.setDataSource(picMediaPath);
                            picMediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        picBookOnOrOff.setImageResource(R.mipmap.pic_book_play);
                        // Resuming continues the paused clip; lyrcLine moves back one line if
                        // PAGE_CHANGE had already advanced it, and initPlayLyrc then re-enters
                        // that line with isFromPause set.
                        picMediaPlayer.start();
                        isFromPause = true;
                        if (hasAddLine) {
                            lyrcLine -= 1;
                            hasAddLine = false;
                        }
                        initPlayLyrc();
                    }
                }
            }
            isPlayPic = !isPlayPic;
        }

    }

    /**
     * Shows page pageNum after a forward swipe or a finished page; the lyric and clip indices were
     * already reset by showNextAni.
     */
    private void nextPage() {

        mHandler.removeMessages(PAGE_CHANGE);

        mHandler.removeMessages(UPDATE_LYRC);

        lrcView.setText("");

        // The bounds check keeps dataInfoS.get within pages 1 to size().
        if (pageNum > 0 && pageNum <= dataInfoS.size()) {

            dataInfo = new PicBookInfo();

            //得到dataInfoS当前位置的dataInfo
            dataInfo = dataInfoS.get(pageNum - 1);

            photoPath = zipPath + "/" + dataInfo.getBgName();

            BitmapFactory.Options opts = new BitmapFactory.Options();

            opts.inJustDecodeBounds = false;

            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;

            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opts);

            // imgW and imgH are updated for the new background image.
            imgW = opts.outWidth;

            imgH = opts.outHeight;

            ivImageRead.setImageBitmap(bitmap);
        }
    }


    /**
     * Works like nextPage for a backward move, but also resets lyrcLine and orderIndex so the page
     * starts from its first clip.
     */
    private void previewPage() {
        lyrcLine = 0;
        orderIndex = 0;

        mHandler.removeMessages(PAGE_CHANGE);

        mHandler.removeMessages(UPDATE_LYRC);
        lrcView.setText("");


        if (pageNum > 0 && pageNum <= dataInfoS.size()) {
            dataInfo = new PicBookInfo();
            dataInfo = dataInfoS.get(pageNum - 1);
            photoPath = zipPath + "/" + dataInfo.getBgName();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            //设置到了解码的内容true，否则false
            opts.inJustDecodeBounds = false;
            //设置位图的颜色显示优化方式
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opts);
            //得到Bitmap的实际宽度
            imgW = opts.outWidth;
            //得到Bitmap的实际高度
            imgH = opts.outHeight;
            ivImageRead.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onBackPressed() {
        mediaStop();
        super.onBackPressed();
    }

    /**
     * Leaves the activity unable to play: the timers are cancelled, isFinish is set, and the
     * player is released and nulled, so picPlay returns early and a second call leaves the player
     * alone.
     */
    private void mediaStop() {

        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
        isFinish = true;

        if (picMediaPlayer != null) {
            picMediaPlayer.reset();
            picMediaPlayer.release();
            picMediaPlayer = null;
        }
    }

    /**
     * Previous-page transition: picMediaPath is resolved for the new page before the animation, so
     * the end callback knows whether there is audio to play.
     */
    private void showPreviewAni() {
        lyrcLine = 0;
        orderIndex = 0;

        lrcView.setVisibility(View.GONE);
        picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);
        pathPlay();

        if (Build.VERSION.SDK_INT >= 21) {
            //获取控件的位置信息
            int[] location = new int[2];
            //知道控件的点在窗口上的坐标
            ivImageRead.getLocationInWindow(location);
            //求出中心坐标的x值
            int cx = location[0] + ivImageRead.getWidth() / 2;
            //求出中心坐标的y值
            int cy = location[1] + ivImageRead.getHeight() / 2;
            // The reveal runs backwards, shrinking from twice the distance between the view's
            // centre and the window origin down to 0, so the old page disappears before
            // previewPage swaps the image. Example: a 1080 by 1920 view at the origin gives cx
            // 540, cy 960 and a start radius of about 2203.
            double finalRadius = Math.hypot(cx, cy);
            ivImageRead.post(() -> {
                // The centre x is cx * 2, which is the right edge when the view sits at the
                // window's left, so the image closes toward the right.
                anim = ViewAnimationUtils.createCircularReveal(ivImageRead, cx * 2, cy, (float) finalRadius * 2, 0);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(600).start();
                // The listener is added right after start; the end callback still arrives, because
                // it comes 600 ms later on the main thread.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        previewPage();
                        // If the new page has no audio, the player is stopped (if still held) and
                        // the lyric view stays hidden.
                        if (picMediaPath != null) {
                            if (!isFinish) {
                                lrcView.setVisibility(View.VISIBLE);
                                picPlay();
                            }
                        } else {
                            if (picMediaPlayer != null) {
                                picMediaPlayer.stop();
                            }
                            picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);
                            lrcView.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            });
        } else {
            // Below API 21, circular reveal is not available, so the page swaps and plays at once.
            previewPage();
            picPlay();
        }
    }


    /**
     * Next-page transition; it mirrors showPreviewAni but closes toward x = 0, the view's left
     * edge.
     */
    private void showNextAni() {
        lyrcLine = 0;
        orderIndex = 0;

        lrcView.setVisibility(View.GONE);
        picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);
        pathPlay();
        if (Build.VERSION.SDK_INT >= 21) {
            //获取控件的位置信息

            int[] location = new int[2];
            //知道控件的点在窗口上的坐标
            ivImageRead.getLocationInWindow(location);
            //求出中心坐标的x值
            int cx = location[0] + ivImageRead.getWidth() / 2;
            //求出中心坐标的y值
            int cy = location[1] + ivImageRead.getHeight() / 2;
            double finalRadius = Math.hypot(cx, cy);
            ivImageRead.post(() -> {
                anim = ViewAnimationUtils.createCircularReveal(ivImageRead, 0, cy, ((float) finalRadius * 2), 0);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(600).start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextPage();
                        if (picMediaPath != null) {
                            // After mediaStop, picPlay returns at once because the player is null,
                            // so both branches end without playing.
                            if (isFinish) {
                                picPlay();
                            } else {
                                lrcView.setVisibility(View.VISIBLE);
                                picPlay();
                            }
                        } else {
                            lrcView.setVisibility(View.GONE);
                            picBookOnOrOff.setImageResource(R.mipmap.pic_book_stop);
                            if (picMediaPlayer != null) {
                                picMediaPlayer.stop();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            });
        } else {
            nextPage();
            picPlay();
        }

    }

}
