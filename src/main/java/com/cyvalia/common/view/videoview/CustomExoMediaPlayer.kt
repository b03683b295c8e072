/*
 * Adapts an ExoPlayer to the AbstractPlayer interface used by the video views. The optional load
 * control, renderers factory and track selector must be set before initPlayer, which builds the
 * ExoPlayer and registers this object as its listener. A media source, set directly or built from
 * a path, is handed over in prepareAsync. ExoPlayer callbacks become prepared, buffering,
 * completion, error, size and first-frame events on mPlayerEventListener, and isPreparing and
 * lastPlaybackState decide which event is due.
 */
package com.cyvalia.common.view.videoview

import android.content.Context
import android.view.Surface
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.video.VideoSize

/**
 * 基于ExoPlayer的播放器：可以直接设置MediaSource，也可以在创建前设置LoadControl、
 * RenderersFactory、TrackSelector
 */
class CustomExoMediaPlayer(context: Context) : AbstractPlayer(), Player.Listener {

    /**
     * Keeping the application context means the player holds no reference to the calling view's
     * context.
     */
    private val appContext: Context = context.applicationContext
    private var player: ExoPlayer? = null
    private var mediaSource: MediaSource? = null
    private var loadControl: LoadControl? = null
    private var renderersFactory: RenderersFactory? = null
    private var trackSelector: TrackSelector? = null

    /** prepareAsync后到第一次READY之间 */
    private var isPreparing = false
    /**
     * Used only to report buffering end on a BUFFERING to READY transition.
     */
    private var lastPlaybackState = Player.STATE_IDLE

    /**
     * The builder reads the three optional settings only here, so changing them later has no
     * effect until initPlayer runs again.
     */
    override fun initPlayer() {
        val builder = ExoPlayer.Builder(appContext)
        renderersFactory?.let { builder.setRenderersFactory(it) }
        loadControl?.let { builder.setLoadControl(it) }
        trackSelector?.let { builder.setTrackSelector(it) }
        // Registering the listener here pairs with its removal in release.
        player = builder.build().also { it.addListener(this) }
    }

    fun setLoadControl(loadControl: LoadControl?) {
        this.loadControl = loadControl
    }

    fun setRenderersFactory(renderersFactory: RenderersFactory?) {
        this.renderersFactory = renderersFactory
    }

    fun setTrackSelector(trackSelector: TrackSelector?) {
        this.trackSelector = trackSelector
    }

    /**
     * 直接设置媒体资源
     */
    fun setDataSource(mediaSource: MediaSource?) {
        // Replaces any earlier source and takes effect at the next prepareAsync.
        this.mediaSource = mediaSource
    }

    override fun setDataSource(path: String?, headers: Map<String, String>?) {
        // A null or empty path leaves the previous source in place.
        if (path.isNullOrEmpty()) return
        mediaSource = ExoMediaSourceHelper.getInstance(appContext).getMediaSource(path, headers)
    }

    override fun start() {
        // Setting playWhenReady before preparation finishes makes playback begin as soon as the
        // player is ready.
        player?.playWhenReady = true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    override fun prepareAsync() {
        // This does nothing if initPlayer has not run or no source is set. isPreparing then stays
        // false, and onPrepared never fires.
        val p = player ?: return
        val source = mediaSource ?: return
        // The flag is set before prepare so that the first READY is reported as onPrepared rather
        // than as buffering end.
        isPreparing = true
        p.setMediaSource(source)
        p.prepare()
    }

    override fun reset() {
        player?.let {
            it.stop()
            // Clearing the items and detaching the surface leaves the player ready for a fresh
            // prepareAsync on the same instance.
            it.clearMediaItems()
            it.setVideoSurface(null)
        }
        isPreparing = false
        lastPlaybackState = Player.STATE_IDLE
    }

    override fun isPlaying(): Boolean {
        val p = player ?: return false
        return when (p.playbackState) {
            // A stall during playback still counts as playing while playWhenReady is true. IDLE
            // and ENDED report false.
            Player.STATE_BUFFERING, Player.STATE_READY -> p.playWhenReady
            else -> false
        }
    }

    override fun seekTo(time: Long) {
        player?.seekTo(time)
    }

    override fun release() {
        player?.let {
            it.removeListener(this)
            it.release()
        }
        // After release, every control call is a no-op and the getters return defaults until
        // initPlayer builds a new player.
        player = null
        isPreparing = false
        lastPlaybackState = Player.STATE_IDLE
    }

    override fun getCurrentPosition(): Long = player?.currentPosition ?: 0

    override fun getDuration(): Long {
        val duration = player?.duration ?: return 0
        // ExoPlayer reports TIME_UNSET while the duration is unknown, and this maps it to 0.
        return if (duration == C.TIME_UNSET) 0 else duration
    }

    override fun getBufferedPercentage(): Int = player?.bufferedPercentage ?: 0

    override fun setSurface(surface: Surface?) {
        player?.setVideoSurface(surface)
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        // The two channels are averaged, so volumes 1.0 and 0.0 give 0.5.
        player?.volume = (leftVolume + rightVolume) / 2
    }

    override fun setLooping(isLooping: Boolean) {
        player?.repeatMode = if (isLooping) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    override fun setSpeed(speed: Float) {
        player?.playbackParameters = PlaybackParameters(speed)
    }

    override fun getSpeed(): Float = player?.playbackParameters?.speed ?: 1f

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Without a listener the state is dropped before lastPlaybackState is updated, and
        // isPreparing stays set.
        val listener = mPlayerEventListener ?: return
        // During preparation, BUFFERING is recorded silently and only READY ends the phase. So
        // BUFFERING then READY yields onPrepared rather than buffering start and end.
        if (isPreparing) {
            // 准备完成
            if (playbackState == Player.STATE_READY) {
                isPreparing = false
                listener.onPrepared()
            }
            lastPlaybackState = playbackState
            return
        }
        when (playbackState) {
            Player.STATE_BUFFERING -> listener.onInfo(MEDIA_INFO_BUFFERING_START, getBufferedPercentage())
            // READY reports buffering end only when the previous recorded state was BUFFERING.
            Player.STATE_READY -> if (lastPlaybackState == Player.STATE_BUFFERING) {
                listener.onInfo(MEDIA_INFO_BUFFERING_END, getBufferedPercentage())
            }
            Player.STATE_ENDED -> listener.onCompletion()
        }
        lastPlaybackState = playbackState
    }

    override fun onPlayerError(error: PlaybackException) {
        // Clearing the flag means a later READY goes through the normal branch instead of firing
        // onPrepared.
        isPreparing = false
        mPlayerEventListener?.onError()
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // A zero width or height means the size is not known yet, and it is not passed on.
        if (videoSize.width == 0 || videoSize.height == 0) return
        // 按像素宽高比换算成显示宽度
        val width = (videoSize.width * videoSize.pixelWidthHeightRatio).toInt()
        mPlayerEventListener?.onVideoSizeChanged(width, videoSize.height)
    }

    override fun onRenderedFirstFrame() {
        // The first rendered frame is reported as rendering start, with 0 as the extra value.
        mPlayerEventListener?.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0)
    }
}
