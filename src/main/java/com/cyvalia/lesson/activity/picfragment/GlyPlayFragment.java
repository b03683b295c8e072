/*
 * Plays one page's audio clip and shows its lyric text one line at a time, highlighting the
 * characters as the audio runs. Page data arrives as a serialized PicGlyInfo argument. Playback
 * starts when the page becomes visible, either from setUserVisibleHint or from onCreateView if the
 * hint came first, and the button toggles pause and resume. Once the player is prepared,
 * initPlayLyrc loads the lyric words and per-line times and posts PAGE_CHANGE to the main-thread
 * handler. That message shows each line and schedules UPDATE_LYRC steps that move the highlight
 * across it, and the handler and all callbacks share the line, index and play/pause fields.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.media.LrcHandle;
import com.cyvalia.common.view.lrc.LrcView;
import com.cyvalia.lesson.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GlyPlayFragment extends PicBaseFragment {

    LrcView lrcView;
    ImageView ivBookImg;
    ImageView ivPlayOrStop;

    private String zipFilePath;
    private MediaPlayer mediaPlayer;
    private boolean isPlay = false;
    private String voiceStr;
    /**
     * startIndex stays 0, so the highlighted span always begins at the start of the line; endIndex
     * is the step count for the current line and currentIndex the step reached.
     */
    private int startIndex = 0, endIndex = 0, currentIndex = 0;
    private boolean isFromPause = false;
    private String lyrcText;
    private Integer lyrcTime = 0;
    private int lyrcLine = 0;
    private boolean isStopLine = false;
    private boolean isPause = false;
    private String voiceLyr;
    private String lyrPath = null;
    private PicGlyInfo picGlyInfo;
    /**
     * True once PAGE_CHANGE has moved lyrcLine past the line on screen; resume uses it to step
     * back one line so the interrupted line is shown again.
     */
    private boolean hasAddLine = false;
    private Context context;//上下文为activity
    private List<Integer> mTimeList;
    private List<String> mWords;
    private static final int UPDATE_LYRC = 1;//更新lrc信息
    private static final int PAGE_CHANGE = 2;//表示换行
    /**
     * Bound to the main looper so both messages update the views on the UI thread; each message
     * reschedules itself until its line or the lyric list runs out.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_LYRC://更新歌词
                    if (UPDATE_LYRC == msg.what) {
                        lrcView.setText(lyrcText + "");
                        lrcView.setVisibility(View.VISIBLE);
                        LogUtil.e("Current", currentIndex + "---EndIndex:" + endIndex);
                        lrcView.updateSpanPosition(startIndex, endIndex, currentIndex);
                        // The highlight advances one step every lyrcTime / endIndex ms (integer
                        // division), so a 5-character line with time 2000 steps every 400 ms
                        // through indices 0 to 5. Checking before dividing also keeps an endIndex
                        // of 0 away from the division.
                        if (currentIndex < endIndex) {
                            mHandler.sendEmptyMessageDelayed(UPDATE_LYRC, lyrcTime / endIndex);
                            if (isFromPause) {
                                isFromPause = false;
                            }
                            currentIndex++;
                        } else {
                            // Once the whole line is highlighted the index resets and any pending
                            // step is dropped until the next PAGE_CHANGE.
                            currentIndex = 0;
                            mHandler.removeMessages(UPDATE_LYRC);

                        }
                    }

                    break;

                case PAGE_CHANGE://有一段歌词播完，播下一段歌词
                    //每次只显示一行字，换行后会把上一行覆盖。
                    if (lyrcLine < mTimeList.size()) {
                        lyrcText = mWords.get(lyrcLine).trim();
                        lyrcTime = mTimeList.get(lyrcLine);

                        // An empty line has no characters to step through, so its step count falls
                        // back to its time value.
                        if (TextUtils.isEmpty(lyrcText)) {
                            endIndex = lyrcTime;
                        } else {
                            endIndex = lyrcText.length();
                        }
                        LogUtil.e("PAGE_CHANGE", "" + lyrcLine);
                        if (isFromPause) {
                            // On resume only the unplayed share of the line is waited out: with
                            // endIndex 5, currentIndex 3 and time 2000, the next line comes after
                            // 2 / 5 * 2000 = 800 ms. currentIndex is kept so the highlight
                            // continues where it stopped.
                            float index = endIndex - currentIndex;
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, (int) (index / endIndex * lyrcTime));
                        } else {
                            mHandler.sendEmptyMessageDelayed(PAGE_CHANGE, lyrcTime);//后面延时毫秒数
                            currentIndex = 0;
                        }

                        // Advanced while the line is still showing, which is why hasAddLine
                        // records that lyrcLine already points one past the line on screen.
                        lyrcLine++;//有一段歌词播完，播下一段歌词
                        hasAddLine = true;

                        mHandler.sendEmptyMessage(UPDATE_LYRC);


                    } else {
                        // Past the last line the lyric loop stops and the view is cleared.
                        mHandler.removeMessages(PAGE_CHANGE);
                        hasAddLine = false;
                        lrcView.setText("");

                    }
                    break;
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Stays null without arguments; every caller of playOrStop checks it for null first.
            picGlyInfo = (PicGlyInfo) bundle.getSerializable("PicFragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_play, container, false);
        context = getActivity();     //上下文是activity
        // The player lives from here until onDestroyView releases it, so callbacks that can run
        // outside that span check it for null.
        mediaPlayer = new MediaPlayer();
        ivBookImg = (ImageView) view.findViewById(R.id.ivBookImg);
        ivPlayOrStop = (ImageView) view.findViewById(R.id.ivPlayOrStop);
        lrcView = (LrcView) view.findViewById(R.id.lrcView);
        init();
        setListener();
        // Covers a page made visible before its view existed, when setUserVisibleHint had to
        // return early.
        if (isCanSee && picGlyInfo != null) {
            voiceLyr = picGlyInfo.getLyr();
            voiceStr = picGlyInfo.getVoiceName();
            // Clearing both flags makes playOrStop take the fresh-start branch, so the clip
            // restarts from the beginning instead of resuming.
            isPlay = false;
            isPause = false;
            playOrStop(voiceStr, voiceLyr);
        }
        return view;
    }

    /**
     * Set from the visibility hint; the click handler ignores presses while the page is not
     * visible.
     */
    private boolean isCanSee = false;
    private boolean isPauseBack = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isCanSee = true;
            // 视图尚未创建时由onCreateView开始播放
            if (picGlyInfo == null || mediaPlayer == null) return;

            voiceLyr = picGlyInfo.getLyr();
            voiceStr = picGlyInfo.getVoiceName();
            isPlay = false;
            isPause = false;
            playOrStop(voiceStr, voiceLyr);

        } else {
            isCanSee = false;
            isPlay = false;
            // Resetting the player on hide discards the loaded clip, so showing the page again
            // prepares it from the start.
            if (mediaPlayer != null)
                mediaPlayer.reset();
            // The view fields exist only after onCreateView, so a hide before that skips the view
            // cleanup.
            if (ivPlayOrStop != null) {
                ivPlayOrStop.setImageResource(R.mipmap.pic_play_fun);
                lrcView.setVisibility(View.INVISIBLE);
                lrcView.setText("");
                mHandler.removeMessages(UPDATE_LYRC);
                mHandler.removeMessages(PAGE_CHANGE);
            }

        }
    }

    private void setListener() {
        ivPlayOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isCanSee || picGlyInfo == null) return;

                voiceLyr = picGlyInfo.getLyr();
                voiceStr = picGlyInfo.getVoiceName();
                playOrStop(voiceStr, voiceLyr);
            }
        });

        /**
         *mediaPlayer开始播放
         */
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The lyric position is reset here so the lyrics begin at the first line together
                // with the audio.
                mediaPlayer.start();
                lyrcLine = 0;
                currentIndex = 0;
                hasAddLine = false;
                initPlayLyrc();
            }
        });

        /**
         * mediaPlayer播放完成
         */
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlay = false;
                // Completion leaves isPause false, so the next press replays the clip from the
                // start.
                if (ivPlayOrStop != null) {
                    ivPlayOrStop.setImageResource(R.mipmap.pic_play_fun);
                    lrcView.setVisibility(View.INVISIBLE);
                }
            }
        });
        /**
         * mediaPlayer播放出错
         */
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                isPlay = false;
                isPause = false;
                mHandler.removeMessages(UPDATE_LYRC);
                mHandler.removeMessages(PAGE_CHANGE);
                if (ivPlayOrStop != null) {
                    ivPlayOrStop.setImageResource(R.mipmap.pic_play_fun);
                    lrcView.setVisibility(View.INVISIBLE);
                }

                return true;
            }
        });
    }


    private void playOrStop(String voiceStr, String voiceLyr) {
        if (!isPlay) {
            //点击播放

            lrcView.setVisibility(View.VISIBLE);

            // isPause is set only by the pause branch below, so this branch continues the same
            // loaded clip.
            if (isPause) {
                mediaPlayer.start(); //从暂停处继续播放mediaPlayer
                isFromPause = true;
                isPlay = true;
                isPause = false;
                LogUtil.e("GlyFragment",lyrcLine);
                // Stepping lyrcLine back makes the next PAGE_CHANGE redisplay the interrupted line
                // instead of skipping to the following one.
                if (hasAddLine){
                    lyrcLine--;
                    hasAddLine = false;
                }
                initPlayLyrc();
            } else {
                isPlay = true;
                playContent(voiceStr);//播放音频
            }

            // playContent clears isPlay when loading fails, so in that case the button keeps
            // showing play.
            ivPlayOrStop.setImageResource(isPlay ? R.mipmap.pic_stop_fun : R.mipmap.pic_play_fun); //点击播放即显示停止
        } else {
            //点击停止
            ivPlayOrStop.setImageResource(R.mipmap.pic_play_fun);
            mHandler.removeMessages(UPDATE_LYRC);
            mHandler.removeMessages(PAGE_CHANGE);
            // Messages are removed before pausing so the lyrics freeze at the current line and
            // index, which the resume branch continues from.
            mediaPlayer.pause(); //点击停止即暂停mediaPlayer

            isPlay = false;
            isPause = true;
        }
    }


    private void playContent(String voiceStr) {
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
        /**
         * 添加音频到mediaPlayer
         */
        mediaPlayer.reset();
        String path = "";
        // The clip is read from the page's directory joined with the voice file name.
        path = picGlyInfo.getFilePath() + "/" + voiceStr;

        try {
            mediaPlayer.setDataSource(path);
            // prepare runs synchronously on the calling thread; if the file cannot be opened,
            // isPlay is cleared and the lyrics hidden instead of starting playback.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            isPlay = false;
            lrcView.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * 初始化歌词信息
     */
    private void initPlayLyrc() {
        LrcHandle lrcHandle = new LrcHandle();
        String lyrcPath = null;
        if (picGlyInfo != null) {
            lyrcPath = picGlyInfo.getFilePath() + "/" + picGlyInfo.getLyr();
        }

        // Normal and current text both use 16sp converted to pixels for this screen, so only the
        // colour marks the highlighted characters.
        int defaultFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        lrcView.setDefaultSize(defaultFontSize, false);
        lrcView.setCurrentSize(defaultFontSize, false);
        lrcView.setDefaultColor(Color.BLACK);
        lrcView.setCurrentColor(Color.RED);
        // lyrcPath is null only when picGlyInfo is null, in which case no lyrics are started.
        if (lyrcPath != null) {
            lrcHandle.readLRC(lyrcPath);
        } else {
            return;
        }
        mTimeList = new ArrayList<Integer>();
        mWords = new ArrayList<String>();
        //获取歌词内容
        mWords = lrcHandle.getWords();
        // 获取歌词时间
        mTimeList = lrcHandle.getTime();
        // Posting PAGE_CHANGE at once shows line lyrcLine immediately; callers set lyrcLine first,
        // to 0 on prepare or to the interrupted line on resume.
        mHandler.sendEmptyMessage(PAGE_CHANGE);
    }

    private void init() {
        if (picGlyInfo != null) {
            zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic/" +
                    picGlyInfo.getBookName() + "/" + picGlyInfo.getVersion();  //文件路径
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = false;
            // ARGB_4444 stores two bytes per pixel, half the memory of the default ARGB_8888, at
            // the cost of colour depth.
            option.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap bitmap = BitmapFactory.decodeFile(picGlyInfo.getFilePath() + "/" + picGlyInfo.getBgImgName(), option);
            ivBookImg.setImageBitmap(bitmap);
        }
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only if playing, then reset and released; nulling it tells
        // setUserVisibleHint not to use it once the view is gone.
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps the handler from touching the lyric view after the
        // fragment is destroyed.
        mHandler.removeMessages(UPDATE_LYRC);
        mHandler.removeMessages(PAGE_CHANGE);
    }


    /**
     * Reads a text file from the TT1_Buzz folder in the app assets and joins its lines with no
     * separators; on any failure it prints the stack trace and returns what was read so far, or an
     * empty string.
     */
    private String getFromAssets(String fileName) {
        String zipFilePath = "" + "TT1_Buzz/" + fileName;
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(zipFilePath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            inputReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

}
