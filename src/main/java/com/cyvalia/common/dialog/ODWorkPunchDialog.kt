/*
 * Shows a centered popup that plays one fixed video through a local caching proxy, with close,
 * exit and replay controls. In onCreate the video view is registered as a lifecycle observer and
 * given a controller with an error view and a playback bar. It is then pointed at the proxied URL
 * and started, and a state listener reveals the end panel when playback completes. The replay
 * button hides that panel and restarts from the beginning with the same proxied URL. onDismiss
 * destroys the player before the popup's own dismissal runs.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.danikula.videocache.HttpProxyCacheServer
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videoplayer.player.VideoView
import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.common.R
import com.cyvalia.common.util.ScreenUtils
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.view.control.VodControlView3
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.ShandardVideoContralls

class ODWorkPunchDialog(val mContext:Context) : CenterPopupView(mContext) {
    
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_od_work_punch
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    /**
     * Height is capped at the screen width too, not the screen height, so the popup is bounded by
     * a square of screen width.
     */
    override fun getMaxHeight(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<LinearLayout>(R.id.ll_exit).setOnClickListener { dismiss() }
        // Replay hides the end panel, rebuilds the proxied URL, starts the player and then seeks
        // to 0, so playback restarts from the beginning.
        findViewById<LinearLayout>(R.id.ll_rebroadcast).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_end).setVisibility(View.GONE)
            // cacheServer is assigned further down in onCreate, which runs before any click can
            // reach this listener; a null server would give a null URL through the safe call.
            var cacheUrl = cacheServer?.getProxyUrl("https://videos.example/demo/example.mp4")

            findViewById<LifeExoVideoView>(R.id.video_view).setUrl(cacheUrl)
            findViewById<LifeExoVideoView>(R.id.video_view).start()
            findViewById<LifeExoVideoView>(R.id.video_view).seekTo(0)
        }

        lifecycle.addObserver(findViewById<LifeExoVideoView>(R.id.video_view));
        // The proxy must be fetched before the getProxyUrl call below, or the safe call would
        // yield a null URL.
        cacheServer = ProxyVideoCacheManager.getProxy(context)
        val controller = ShandardVideoContralls(mContext)
        //集中管理播放器控制组件
        controller.addControlComponent(ErrorView(context)) //错误页
        controller.addControlComponent(VodControlView3(mContext)) //点播控制条

        findViewById<LifeExoVideoView>(R.id.video_view).setVideoController(controller)

        var cacheUrl = cacheServer?.getProxyUrl("https://videos.example/demo/example.mp4")
        findViewById<LifeExoVideoView>(R.id.video_view).setUrl(cacheUrl)
        findViewById<LifeExoVideoView>(R.id.video_view).start()
        findViewById<LifeExoVideoView>(R.id.video_view).addOnStateChangeListener(object
            : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                super.onPlayStateChanged(playState)
                when (playState) {
                    // Only completion is handled; other play states leave the end panel as it is.
                    VideoView.STATE_PLAYBACK_COMPLETED-> {
                        findViewById<LinearLayout>(R.id.ll_end).setVisibility(VISIBLE)
                    }

                }
            }
        })
    }
    /**
     * Kept as a field so the replay listener reuses the proxy server obtained in onCreate.
     */
    private var cacheServer: HttpProxyCacheServer? = null

    override fun onDismiss() {
        // The player is destroyed before super.onDismiss, so playback stops as the popup closes.
        findViewById<LifeExoVideoView>(R.id.video_view).onDestroy();
        super.onDismiss()

    }
}
