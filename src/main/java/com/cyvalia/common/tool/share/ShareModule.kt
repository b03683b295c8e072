/*
 * Builds a bottom share dialog that sends its content to WeChat chat or timeline through the
 * WeChat open SDK, or copies its URL to the clipboard. A SharePojo must be set with setSharePojo
 * or setSharePojo_2 before showDialog, because showDialog does nothing without one. Button clicks
 * reach onClick, which launches a coroutine for the two WeChat buttons. In that coroutine, shareWX
 * first settles on a thumbnail bitmap, then sendShareWX builds and sends the request and returns a
 * ShareResult. A successful result closes the dialog; a failed one leaves it open and shows the
 * message as a toast.
 */
package com.cyvalia.common.tool.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cyvalia.api.entity.online.SharePojo
import com.cyvalia.common.R
import com.cyvalia.common.dialog.ButtomDialog
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.toast
import com.cyvalia.common.tool.game.ImgTransUtil
import com.cyvalia.common.util.coroutine.MainCoroutineExceptionScope
import com.cyvalia.common.view.setMarginStart
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Clicks on all five dialog buttons come back to onClick on this instance, and launch runs in the
 * delegated MainCoroutineExceptionScope.
 */
class ShareModule(val mContext: Context) : CoroutineScope by MainCoroutineExceptionScope(),
    View.OnClickListener {

    /**
     * The start margins are set once here, from the orientation at construction time: 0 in
     * portrait and dp_40 in landscape. A later rotation does not update them.
     */
    private val dialog: ButtomDialog = ButtomDialog(mContext, R.layout.dialog_share, true, true).also {
        val share_title = it.view.findViewById<View>(R.id.share_title)
        val share_choose = it.view.findViewById<View>(R.id.share_choose)
        val isPortrait = mContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        share_title.setMarginStart(if (isPortrait) 0 else mContext.px(R.dimen.dp_40))
        share_choose.setMarginStart(if (isPortrait) 0 else mContext.px(R.dimen.dp_40))
    }
    var share_cancel: View
    var share_wx: View
    var share_wx_circle: View
    var share_copy_url: View
    var share_save_local: View

    init {
        share_cancel = dialog.view.findViewById(R.id.share_cancel)
        share_wx = dialog.view.findViewById(R.id.share_wx)
        share_wx_circle = dialog.view.findViewById(R.id.share_wx_circle)
        share_copy_url = dialog.view.findViewById(R.id.share_copy_url)
        share_save_local = dialog.view.findViewById(R.id.share_save_local)
        share_cancel.setOnClickListener(this)
        share_wx.setOnClickListener(this)
        share_wx_circle.setOnClickListener(this)
        share_copy_url.setOnClickListener(this)
        share_save_local.setOnClickListener(this)
        // The copy and save buttons start hidden, and callers can show them with
        // setButtonVisibility.
        share_copy_url.visibility = View.GONE
        share_save_local.visibility = View.GONE
    }

    /**
     * Returns this so calls can be chained. viewId must exist in the dialog layout, because the
     * found view is used without a null check.
     */
    fun setButtonVisibility(viewId: Int, visibleOrGone: Boolean = true) = apply {
        dialog.view.findViewById<View>(viewId).visibility = if (visibleOrGone) View.VISIBLE else View.GONE
    }

    lateinit var sharePojo: SharePojo

    fun setSharePojo(
        url: String? = null,
        title: String? = null,
        description: String? = null,
        imgUrl: String? = null,
        bitmap: Bitmap? = null,
    ) = apply {
        sharePojo = SharePojo(url, title, description, imgUrl, bitmap)
    }

    fun setSharePojo_2(sharePojo: SharePojo) = apply {
        this.sharePojo = sharePojo
    }

    fun showDialog() {
        // The dialog never opens without a pojo, so the click handlers can read the lateinit
        // sharePojo without it failing.
        if (!::sharePojo.isInitialized) return

        dialog.show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.share_cancel -> dialog.dismiss()
            R.id.share_wx -> launch {
                shareWX().run {
                    // On failure the dialog stays open, so the user can try again.
                    if (success) dialog.dismiss() else mContext.toast(msg)
                }
            }
            R.id.share_wx_circle -> launch {
                shareWXCircle().run {
                    if (success) dialog.dismiss() else mContext.toast(msg)
                }
            }
            R.id.share_copy_url -> {
                // The dialog closes after copying even when no clipboard service was found.
                shareUrl().apply { dialog.dismiss() }
            }
            R.id.share_save_local -> {

            }
        }
    }

    /**
     * Thumbnails are chosen in this order: an existing bitmap is used as is; a null or blank
     * imgUrl sends with no thumbnail; otherwise a 50x50 centre-cropped bitmap is loaded first.
     * Each branch resumes the continuation exactly once.
     */
    suspend fun shareWX(isCircle: Boolean = false) = suspendCancellableCoroutine<ShareResult> {
        if (sharePojo.bitmap != null) {
            it.resume(sendShareWX(sharePojo, isCircle))
        } else if (sharePojo.imgUrl.isNullOrBlank()) {
            it.resume(sendShareWX(sharePojo, isCircle))
        } else {
            // Load a small thumbnail first, then share with it
            Glide.with(mContext)
                .asBitmap()
                .load(sharePojo.imgUrl)
                .centerCrop()
                .override(50, 50)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The thumbnail is stored in the shared pojo, so a second share takes the
                        // bitmap branch and skips loading.
                        sharePojo.bitmap = resource
                        it.resume(sendShareWX(sharePojo, isCircle))
                    }

                    // When the thumbnail cannot be loaded, the share is sent without it.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        it.resume(sendShareWX(sharePojo, isCircle))
                    }
                })
        }
    }

    suspend fun shareWXCircle() = shareWX(isCircle = true)

    fun shareUrl() {
        val data = ClipData.newPlainText("text", sharePojo.url)
        // If no clipboard service is found, the copy is skipped, but the success toast is still
        // shown.
        val c = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        c?.setPrimaryClip(data)
        mContext.toast(
            mContext.getString(R.string.copylinksuccess)
        )
    }

    /**
     * 微信分享
     */
    private fun sendShareWX(pojo: SharePojo, isCircle: Boolean): ShareResult {
        //----------------------------微信分享--------------------------
        val appSecret = "YOUR_WECHAT_APP_ID"
        // Any RuntimeException from creating the API or sending the request becomes a failed
        // result with a fixed message instead of being thrown.
        try {
            val api = WXAPIFactory.createWXAPI(mContext, appSecret, false)
            val isPayResult = api.isWXAppInstalled
            // If the client app is not installed, no request is built and a failed result is
            // returned.
            if (!isPayResult)
                return ShareResult("您的设备未安装微信客户端")

            val wxUrl = WXWebpageObject().apply { webpageUrl = pojo.url }
            val wxShareMessage = WXMediaMessage(wxUrl).apply {
                // Chat shares use the title. Timeline shares put the description in the title
                // slot.
                if (!isCircle) {
                    title = pojo.title
                } else {
                    title = pojo.description
                }
                description = pojo.description
                // A null bitmap leaves thumbData unset; otherwise ImgTransUtil compresses the
                // bitmap to bytes.
                thumbData = pojo.bitmap?.let { ImgTransUtil.compressBitmapToByte(it) }
            }
            // transaction is the current time in milliseconds, so two requests built in the same
            // millisecond get the same value.
            val req = SendMessageToWX.Req().apply {
                //分享的唯一标志
                transaction = System.currentTimeMillis().toString()
                message = wxShareMessage
                if (!isCircle) {
                    scene = SendMessageToWX.Req.WXSceneSession
                } else {
                    scene = SendMessageToWX.Req.WXSceneTimeline
                }
            }
            api.sendReq(req)
            // Success here only means the request was handed to the SDK; the value returned by
            // sendReq is not used.
            return ShareResult(true)

        } catch (e: RuntimeException) {
            e.printStackTrace()
            return ShareResult("分享过于频繁，请退出后再分享！")
        }
    }
}
