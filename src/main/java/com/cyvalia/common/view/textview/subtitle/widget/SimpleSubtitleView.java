/*
 * Shows the subtitle matching a player's position, refreshing on the UI thread every 100 ms.
 * setSubtitlePath parses an SRT file on the disk executor and converts each Lrc entry into a
 * Subtitle. Back on the main thread it stores the list and calls resume. bindToMediaPlayer
 * supplies the player that the refresh loop polls. pause, resume and destroy toggle isRunning and
 * remove the runnable before posting it, so at most one refresh is pending.
 */
package com.cyvalia.common.view.textview.subtitle.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyvalia.common.view.lrc.Lrc;
import com.cyvalia.common.view.lrc.SRTReader;
import com.cyvalia.common.view.textview.subtitle.SubtitleFinder;
import com.cyvalia.common.view.textview.subtitle.model.Subtitle;
import com.cyvalia.common.view.textview.subtitle.model.Time;
import com.cyvalia.common.view.textview.subtitle.runtime.AppTaskExecutor;
import com.cyvalia.common.view.videoview.IjkVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟随播放进度显示字幕的TextView：setSubtitlePath读取SRT字幕，
 * bindToMediaPlayer绑定提供进度的播放器，播放时每隔一段时间显示当前时间对应的字幕
 */
public class SimpleSubtitleView extends AppCompatTextView {

    /**
     * The refresh interval, in milliseconds.
     */
    private static final long REFRESH_TIME = 100;

    private IjkVideoView player;
    private List<Subtitle> subtitles;
    private String path;
    private boolean isRunning;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting ends the loop for good, and only resume or
            // bindToMediaPlayer with autoStart restarts it. If the subtitles finish loading before
            // a player is bound, the loop stops at this line.
            if (!isRunning || player == null) {
                return;
            }
            // 播放器停下或已释放时（进度为 0）保留当前字幕
            if (player.isPlaying()) {
                Subtitle subtitle = SubtitleFinder.find(player.getCurrentPosition(), subtitles);
                // A null match clears the text, so gaps between cues show nothing.
                setText(subtitle == null ? "" : subtitle.content);
            }
            // The loop reposts even while the player is stopped, so polling continues until pause
            // or destroy.
            postDelayed(this, REFRESH_TIME);
        }
    };

    public SimpleSubtitleView(Context context) {
        super(context);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定提供播放进度的播放器
     *
     * @param autoStart true：绑定后马上开始刷新字幕；false：等字幕读取完成或resume时再开始
     */
    public void bindToMediaPlayer(IjkVideoView player, boolean autoStart) {
        // With autoStart false, nothing is shown until a subtitle load finishes or resume is
        // called.
        this.player = player;
        if (autoStart) {
            resume();
        }
    }

    /**
     * 在后台读取字幕文件，读完后开始跟随播放器显示
     */
    public void setSubtitlePath(final String path) {
        // The path is recorded before the read starts, so the main-thread check below can tell
        // whether a newer call replaced it.
        this.path = path;
        AppTaskExecutor.deskIO().execute(() -> {
            List<Lrc> lrcList = SRTReader.read(new File(path));
            final List<Subtitle> list = new ArrayList<>();
            // A null result still produces an empty list, which replaces the previous subtitles
            // and clears the text on the next refresh.
            if (lrcList != null) {
                for (Lrc lrc : lrcList) {
                    list.add(new Subtitle(new Time(lrc.getTime()), new Time(lrc.getEndtime()), lrc.getText()));
                }
            }
            AppTaskExecutor.mainThread().execute(() -> {
                // 读取期间又换了字幕文件
                if (!path.equals(SimpleSubtitleView.this.path)) {
                    return;
                }
                // The list is assigned only on the main thread, where refresh also reads it.
                subtitles = list;
                resume();
            });
        });
    }

    /**
     * 暂停刷新字幕
     */
    public void pause() {
        // Clearing the flag stops a refresh that is already running from rescheduling itself.
        isRunning = false;
        removeCallbacks(refresh);
    }

    /**
     * 继续跟随播放器刷新字幕
     */
    public void resume() {
        // Removing first means repeated resume calls never stack up a second loop.
        removeCallbacks(refresh);
        isRunning = true;
        post(refresh);
    }

    /**
     * 停止并释放
     */
    public void destroy() {
        pause();
        player = null;
        subtitles = null;
        // Clearing path makes any read still in flight fail its equality check, so its result is
        // dropped.
        path = null;
        setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This drops the pending refresh but leaves isRunning set. After the view is reattached,
        // nothing shows until resume is called again.
        removeCallbacks(refresh);
    }
}
