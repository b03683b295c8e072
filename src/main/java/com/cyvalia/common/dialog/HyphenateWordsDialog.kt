/*
 * Plays a fixed video inside a dialog, with buttons to close it or to stop it being shown again.
 * Construction inflates the layout and prepares the controller and the cache server. show routes
 * the URL through the cache proxy and starts playback, and dismiss releases the player.
 */
package com.cyvalia.common.dialog

import android.app.Activity
import android.view.View
import com.danikula.videocache.HttpProxyCacheServer
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import kotlinx.android.synthetic.main.dialog_hyohenate_words.*

class HyphenateWordsDialog(context: Activity) : BasisDialog(context), View.OnClickListener {
    init {
        setContentView(R.layout.dialog_hyohenate_words)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawableResource(R.color.transparent)

        tv_exit.setOnClickListener(this)
        tv_do_not_show_next.setOnClickListener(this)

        setVideoInfo()
    }

    // lateinit has no initializer, so the value setVideoInfo assigns during init is kept even
    // though this declaration comes after the init block; show depends on it being set.
    lateinit var cacheServer: HttpProxyCacheServer

    override fun show() {
        super.show()
        var url = "https://media.example/video/word.mp4"
        url = cacheServer.getProxyUrl(url)

        video_view.setUrl(url)
        video_view.start()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss, so the player is released however the dialog closes, including
        // back presses and outside touches, because cancel goes through dismiss.
        video_view.onDestroy()
    }

    private fun setVideoInfo() {
        cacheServer = ProxyVideoCacheManager.getProxy(context)
        val controller = ShandardVideoContralls(context)
        controller.addControlComponent(PrepareView(context))
        controller.addControlComponent(ErrorView(context))

        video_view.setVideoController(controller)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_exit -> {
                dismiss()
            }
            R.id.tv_do_not_show_next -> {
                // The flag lives on the ConfigApplication instance; this dialog only writes it and
                // never reads it.
                ConfigApplication.getInstance().pHyphenateWordsDoNotShowAgain= true
                dismiss()
            }
        }
    }

}
