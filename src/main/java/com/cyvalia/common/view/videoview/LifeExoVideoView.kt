/*
 * Plays video through CustomExoMediaPlayer and releases the player on ON_DESTROY once it is added
 * as an observer to a Lifecycle. The setters only store values. setUrl builds the MediaSource at
 * call time through the shared ExoMediaSourceHelper, reading the cache flag as it stands then, so
 * setCacheEnabled has to come before setUrl. The stored LoadControl, RenderersFactory,
 * TrackSelector and MediaSource reach the player only through the setInitOptions and
 * prepareDataSource overrides.
 */
package com.cyvalia.common.view.videoview

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper
import com.dueeeke.videoplayer.player.PlayerFactory
import com.dueeeke.videoplayer.player.VideoView
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.TrackSelector

/**
 * 自定义的支持生命周期的处理
 */
class LifeExoVideoView : VideoView<CustomExoMediaPlayer>, LifecycleObserver {
    private var mHelper: ExoMediaSourceHelper? = null
    private var mMediaSource: MediaSource? = null
    private var mIsCacheEnabled = false
    private var mLoadControl: LoadControl? = null
    private var mRenderersFactory: RenderersFactory? = null
    private var mTrackSelector: TrackSelector? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Runs for every constructor, so every instance gets the same player factory.
     */
    init {
        setPlayerFactory(object : PlayerFactory<CustomExoMediaPlayer>() {
            override fun createPlayer(context: Context): CustomExoMediaPlayer {
                return CustomExoMediaPlayer(context)
            }
        })
        //创建MediaSourceHelper单例
        mHelper = ExoMediaSourceHelper.getInstance(getContext())
    }


    override fun setInitOptions() {
        super.setInitOptions()

        // Any component whose setter was never called is passed on as null.
        mMediaPlayer!!.setLoadControl(mLoadControl)
        mMediaPlayer!!.setRenderersFactory(mRenderersFactory)
        mMediaPlayer!!.setTrackSelector(mTrackSelector)
    }

    /**
     * Returns false when no source was set, for example when playVideo() is called with no url
     * after no earlier setUrl or setMediaSource.
     */
    override fun prepareDataSource(): Boolean {
        if (mMediaSource != null) {
            mMediaPlayer!!.setDataSource(mMediaSource)
            return true
        }
        return false
    }

    /**
     * 直接设置媒体资源
     */
    fun setMediaSource(mediaSource: MediaSource?) {
        mMediaSource = mediaSource
    }

    /**
     * 根据uri和请求头构建媒体资源
     */
    override fun setUrl(url: String, headers: Map<String, String>?) {
        // A later setCacheEnabled call does not change a source that has already been built.
        mMediaSource = mHelper!!.getMediaSource(url, headers, mIsCacheEnabled)
    }

    override fun seekTo(pos: Long) {
        // Seeks the existing player directly and falls back to the base behaviour when there is no
        // player yet.
        if (mMediaPlayer != null) mMediaPlayer!!.seekTo(pos) else super.seekTo(pos)
    }

    /**
     * 是否开启磁盘缓存功能
     */
    fun setCacheEnabled(isEnabled: Boolean) {
        mIsCacheEnabled = isEnabled
    }

    /**
     * 设置自定义LoadControl
     */
    fun setLoadControl(loadControl: LoadControl?) {
        mLoadControl = loadControl
    }

    /**
     * 设置自定义RenderersFactory
     */
    fun setRenderersFactory(renderersFactory: RenderersFactory?) {
        mRenderersFactory = renderersFactory
    }

    /**
     * 设置自定义TrackSelector
     */
    fun setTrackSelector(trackSelector: TrackSelector?) {
        mTrackSelector = trackSelector
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public fun onDestroy() {
        release()
    }

    /**
     * A null or blank url keeps the previously stored source, so playVideo() restarts that source
     * on a freshly released player.
     */
    fun playVideo(url: String? = null) {
        if (!url.isNullOrBlank()) {
            this.setUrl(url)
        }
        //播放视频前必须对播放器进行释放
        this.release()
        this.start()
    }

    /**
     * The pause and resume handlers are empty, so playback is not paused or resumed by lifecycle
     * events.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public fun onResume() {
    }
}
