/*
 * A control component covering the player before playback. In the idle state it shows a centered
 * play button that asks the controller to start. In the preparing state it swaps the button for a
 * spinner, and in any other state it hides itself. The button does nothing until attach has
 * supplied a ControlWrapper.
 */
package com.cyvalia.common.view.videoview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.cyvalia.common.R
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView

/**
 * 播放前的准备界面（用于预览自己录制的作品）：透明背景，中间一个开始播放按钮，
 * 准备中显示加载圈，开始播放后隐藏
 */
class PrepareViews(context: Context) : FrameLayout(context), IControlComponent {

    private var mControlWrapper: ControlWrapper? = null
    private val mStartPlay: ImageView
    private val mLoading: ProgressBar

    init {
        val density = resources.displayMetrics.density
        mStartPlay = ImageView(context).apply {
            setImageResource(R.drawable.ic_play)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // The button is a 56 dp square, for example 168 px at density 3.
        val size = (56 * density).toInt()
        addView(mStartPlay, LayoutParams(size, size, Gravity.CENTER))
        // The spinner starts hidden, so the button is visible first.
        mLoading = ProgressBar(context).apply { visibility = GONE }
        addView(mLoading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Before attach the wrapper is null, and a tap is ignored.
        mStartPlay.setOnClickListener { mControlWrapper?.start() }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_IDLE -> {
                visibility = VISIBLE
                // Moving the view to the top of its parent's child order keeps the button from
                // being covered by components added later.
                bringToFront()
                mLoading.visibility = GONE
                mStartPlay.visibility = VISIBLE
            }
            VideoView.STATE_PREPARING -> {
                visibility = VISIBLE
                bringToFront()
                mStartPlay.visibility = GONE
                mLoading.visibility = VISIBLE
            }
            else -> visibility = GONE
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
