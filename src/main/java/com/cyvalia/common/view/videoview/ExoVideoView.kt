/*
 * A VideoView that always plays through a CustomExoMediaPlayer, with the MediaSource held here.
 * setUrl builds the source with the shared helper, and setMediaSource accepts one ready-made.
 * prepareDataSource hands the source to the player, and each setter replaces whatever the other
 * set earlier.
 */
package com.cyvalia.common.view.videoview

import android.content.Context
import android.util.AttributeSet
import com.dueeeke.videoplayer.exo.ExoMediaSourceHelper
import com.dueeeke.videoplayer.player.PlayerFactory
import com.dueeeke.videoplayer.player.VideoView
import com.google.android.exoplayer2.source.MediaSource

/**
 * 使用ExoPlayer播放的VideoView：可以播放地址，也可以直接播放组合好的MediaSource
 */
class ExoVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView<CustomExoMediaPlayer>(context, attrs, defStyleAttr) {

    private val mHelper: ExoMediaSourceHelper = ExoMediaSourceHelper.getInstance(getContext())
    private var mMediaSource: MediaSource? = null

    init {
        setPlayerFactory(object : PlayerFactory<CustomExoMediaPlayer>() {
            override fun createPlayer(context: Context): CustomExoMediaPlayer {
                return CustomExoMediaPlayer(context)
            }
        })
    }

    override fun prepareDataSource(): Boolean {
        // Returns false when no source has been set through either setter.
        val source = mMediaSource ?: return false
        // The !! throws if the player has not been created yet.
        mMediaPlayer!!.setDataSource(source)
        return true
    }

    /**
     * 直接设置媒体资源
     */
    fun setMediaSource(mediaSource: MediaSource?) {
        mMediaSource = mediaSource
    }

    /**
     * 根据地址和请求头构建媒体资源
     */
    override fun setUrl(url: String?, headers: Map<String, String>?) {
        // An empty URL clears the source, so the next prepareDataSource returns false.
        mMediaSource = if (url.isNullOrEmpty()) null else mHelper.getMediaSource(url, headers)
    }
}
