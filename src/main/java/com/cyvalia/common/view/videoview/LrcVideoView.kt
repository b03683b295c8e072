/*
 * A control component that overlays one subtitle line near the bottom of a video. setLrcSub reads
 * a local file directly or fetches the URL into a cache file. load parses the file on the disk
 * executor as SRT and falls back to LRC. The main thread keeps the result only if the URL is still
 * current. While the VideoView reports playing or buffered, a runnable reposted every 200 ms shows
 * the line covering the position.
 */
package com.cyvalia.common.view.videoview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import com.cyvalia.common.lepRequest.request.OnDownloadListener
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.view.lrc.Lrc
import com.cyvalia.common.view.lrc.SRTReader
import com.cyvalia.common.view.lrcview.LyricsReader
import com.cyvalia.common.view.textview.subtitle.runtime.AppTaskExecutor
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import java.io.File

/**
 * 视频字幕（歌词）控制组件：下载字幕文件（SRT或LRC），播放时在视频下方显示当前这一句
 */
class LrcVideoView(context: Context) : FrameLayout(context), IControlComponent {

    private var mControlWrapper: ControlWrapper? = null
    private val tvLrc: TextView
    private var videoView: VideoView<*>? = null
    /**
     * Null until a load finishes, and reset by setLrcSub and destory.
     */
    private var lrcList: List<Lrc>? = null

    /** 正在加载的字幕地址，切换视频后旧的下载结果会被丢弃 */
    private var lyricUrl: String? = null

    private val refresh = object : Runnable {
        override fun run() {
            // A null videoView ends the loop without reposting.
            val view = videoView ?: return
            showLine(view.currentPosition)
            postDelayed(this, REFRESH_TIME)
        }
    }

    init {
        val density = resources.displayMetrics.density
        tvLrc = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
            // The shadow radius is in dp, for example 9 px at density 3.
            setShadowLayer(3 * density, 0f, 0f, Color.BLACK)
            val pad = (8 * density).toInt()
            setPadding(pad, 0, pad, 0)
        }
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // The text sits 50 dp above the bottom edge, for example 150 px at density 3.
        params.bottomMargin = (50 * density).toInt()
        addView(tvLrc, params)
    }

    /**
     * 设置字幕：videoView提供播放进度，lyricUrl是字幕文件的地址（网络地址或本地路径），为空时不显示字幕
     */
    fun setLrcSub(videoView: VideoView<*>?, lyricUrl: String?) {
        this.videoView = videoView
        this.lyricUrl = lyricUrl
        // Clearing the old list and text at once means lines from the previous video never show
        // for the new one.
        lrcList = null
        tvLrc.text = ""
        if (lyricUrl.isNullOrBlank()) return
        val local = File(lyricUrl)
        // An existing regular file is parsed in place, with no download or cache copy.
        if (local.isFile) {
            load(local, lyricUrl)
            return
        }
        // 下载到缓存目录，同名文件直接使用
        val dir = File(context.cacheDir, "lrc")
        // For a URL ending in /song.lrc, the name is the hex hash of the whole URL, then
        // _song.lrc. URLs sharing a file name still get different names unless their hashes
        // collide.
        val name = Integer.toHexString(lyricUrl.hashCode()) + "_" + lyricUrl.substring(lyricUrl.lastIndexOf("/") + 1)
        val cached = File(dir, name)
        // An empty cache file counts as missing and is downloaded again.
        if (cached.isFile && cached.length() > 0) {
            load(cached, lyricUrl)
            return
        }
        if (!dir.exists()) dir.mkdirs()
        lelCommonRequest.getInstance().download(lyricUrl, dir.absolutePath, name, object : OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                load(file, lyricUrl)
            }

            override fun onDownloading(progress: Int) {}

            override fun onDownloadFailed(e: Exception) {
                // Deleting any partial file stops the next call from parsing it as a cached copy,
                // since the cache check only requires a non-zero length.
                if (cached.exists()) cached.delete()
            }
        })
    }

    private fun load(file: File, url: String) {
        AppTaskExecutor.deskIO().execute {
            // 先按SRT解析，不是SRT时按LRC解析
            var list = SRTReader.read(file)
            if (list.isNullOrEmpty()) {
                list = try {
                    // LRC line times become Long Lrc entries. Any exception thrown while parsing
                    // leaves the list null, so no line is shown.
                    LyricsReader().apply { loadLrc(file) }.getLrcLineInfos()
                        ?.map { Lrc(it.startTime.toLong(), it.endTime.toLong(), it.lineLyrics) }
                } catch (e: Exception) {
                    null
                }
            }
            AppTaskExecutor.mainThread().execute {
                // 加载期间已经换了字幕
                if (url != lyricUrl) return@execute
                lrcList = list
                // A line is shown right away instead of at the next tick, including while paused.
                videoView?.let { showLine(it.currentPosition) }
            }
        }
    }

    private fun showLine(position: Long) {
        val list = lrcList
        if (list.isNullOrEmpty()) {
            tvLrc.text = ""
            return
        }
        // Both bounds are inclusive, and overlapping cues resolve to the later entry. At 2800 ms
        // with cues 1000–3000 and 2500–4000, the second cue is shown.
        val line = list.lastOrNull { it.time <= position && position <= it.endtime }
        tvLrc.text = line?.text ?: ""
    }

    /**
     * 显示或隐藏字幕
     */
    fun setLrcShowAndHide(isShow: Boolean) {
        // Hiding does not stop the refresh, so the text keeps updating out of view.
        tvLrc.visibility = if (isShow) VISIBLE else GONE
    }

    /**
     * 停止刷新并清空字幕
     */
    fun destory() {
        // After this, any load still running fails the URL check.
        removeCallbacks(refresh)
        lrcList = null
        lyricUrl = null
        videoView = null
        tvLrc.text = ""
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        // Removing first leaves at most one pending refresh after each state change.
        removeCallbacks(refresh)
        when (playState) {
            // Any other state stops refreshing but keeps the current line on screen.
            VideoView.STATE_PLAYING, VideoView.STATE_BUFFERED -> post(refresh)
            VideoView.STATE_IDLE, VideoView.STATE_PLAYBACK_COMPLETED, VideoView.STATE_ERROR -> tvLrc.text = ""
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The loop restarts only on the next playing or buffered state.
        removeCallbacks(refresh)
    }

    companion object {
        private const val REFRESH_TIME = 200L
    }
}
