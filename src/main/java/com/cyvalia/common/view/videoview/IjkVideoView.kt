/*
 * A VideoView whose player factory builds a CustomExoMediaPlayer for every player it creates.
 * SimpleSubtitleView reads its playing state and position.
 */
package com.cyvalia.common.view.videoview

import android.content.Context
import android.util.AttributeSet
import com.dueeeke.videoplayer.player.PlayerFactory
import com.dueeeke.videoplayer.player.VideoView

/**
 * 绘本音频/视频播放用的VideoView，播放内核使用ExoPlayer（CustomExoMediaPlayer）
 */
class IjkVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView<CustomExoMediaPlayer>(context, attrs, defStyleAttr) {

    init {
        setPlayerFactory(object : PlayerFactory<CustomExoMediaPlayer>() {
            override fun createPlayer(context: Context): CustomExoMediaPlayer {
                return CustomExoMediaPlayer(context)
            }
        })
    }
}
