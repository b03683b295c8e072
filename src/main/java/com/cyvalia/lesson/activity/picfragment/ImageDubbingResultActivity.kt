/*
 * Shows the result of an image dubbing exercise: it takes one template output picked by an intent
 * index, averages the per-item scores into a total and three progress bars, and plays each item's
 * recorded audio in turn while swapping in its picture. initView must run before initData, because
 * it sets out, the audio player, the share URL and the screen width that later code reads. The
 * shared postion index ties the caption, image loading, playback chain and share beans to the same
 * child item. Sharing first queries the server with the share code, then shows an overlay whose
 * buttons open a share screen or copy the link.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.entity.share.ImgDubShareBean
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.common.view.textview.FocusTextView
import com.cyvalia.lesson.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.net.URLEncoder

import org.json.JSONObject

/**
 * Also acts as the click listener for every button registered in initView, and dispatches on the
 * view id in onClick.
 */
class ImageDubbingResultActivity : BaseUploadActivity(), View.OnClickListener {

    var screenWidth: Int = 0
    /**
     * Stored but not read anywhere in this class; only screenWidth feeds imgSize.
     */
    var screenHeight: Int = 0
    /**
     * Index into queryTemplateOut.list taken from the intent, defaulting to 0.
     */
    private var pos: Int? = null
    /**
     * Toggled by the play button and flipped back when the last item finishes, so it tracks which
     * icon is shown.
     */
    var isPlaying = false
    lateinit var common: AudioPlayCommon
    /**
     * Index of the current child item, shared by the caption, image loading, playback and sharing;
     * it wraps to 0 after the last item.
     */
    var postion = 0
    private var shareCode: String? = null
    private var out: TemplateOutList? = null
    lateinit var shareBean: ImgDubShareBean
    var shareUrl: String? = null
    lateinit var api: IWXAPI

    override fun onBindLayout(): Int {
        return R.layout.activity_image_dubbing_result
    }

    override fun initView() {
        // Read before the list lookup below, so shareCode is set even if initView returns early.
        this.shareCode = intent.getStringExtra("shareCode").toString()
        pos = intent.getIntExtra("pos", 0)

        // Selects the template output this screen shows; every later out!! relies on this
        // assignment.
        out = queryTemplateOut!!.list[pos!!] ?: return
        common = AudioPlayCommon(this)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // The book name is URL-encoded as UTF-8 so spaces or ampersands in it cannot split the
        // query string.
        shareUrl =
            lelConsts.SHARE_IMAGE_DUBBING + "?shareCode=" + shareCode + "&" + lelConsts.HtmlComParam(
                context
            ) + "&bookName=" + URLEncoder.encode(queryTemplateOut.book.bookName.orEmpty(), "UTF-8")

        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivPlay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGameCommonShowWC).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareFriend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareAll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareFb).setOnClickListener(this)
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text = out!!.cnName

        var scoure = 0
        var precise = 0
        var fluent = 0
        var comp = 0

        // The fifth, thirteenth, fourteenth and fifteenth component functions of each child give
        // the total score and the three values shown on the precise, fluent and comp bars.
        for (it in out!!.childList) {
            val score = it.component5()
            val precise1 = it.component13()
            val fluent1 = it.component14()
            val comp1 = it.component15()
            precise += precise1
            fluent += fluent1
            comp += comp1
            scoure += score
        }
        // Integer division truncates: totals of 80, 90 and 75 over 3 items give 245 / 3 = 81.
        val Scoure =
            scoure / out!!.childList.size
        val precise2 = precise / out!!.childList.size
        val fluent2 = fluent / out!!.childList.size
        val comp2 = comp / out!!.childList.size
        findViewById<TextView>(R.id.tvScore).text = Scoure.toString()

        findViewById<XCRoundProgressBar>(R.id.pg_precise)?.progress = precise2
        findViewById<XCRoundProgressBar>(R.id.pg_fluent)?.progress = fluent2
        findViewById<XCRoundProgressBar>(R.id.pg_comp)?.progress = comp2

        // Caption has the form "1/3 name", using the 1-based position, the item count and the
        // item's enName.
        findViewById<FocusTextView>(R.id.tvContent).text = "${postion + 1}/${out!!.childList.size} " + "${out!!.childList[postion].enName}"
        // Loads the picture as a Bitmap rather than into the view directly, so imgSize can size
        // the card from its real width and height first.
        Glide.with(context).asBitmap().load(out!!.childList[postion].imgUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                imgSize(resource)
                findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }

            R.id.ivPlay -> {
                // One button serves as both play and stop; the new state decides which branch
                // runs.
                isPlaying = !isPlaying
                if (isPlaying) {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(com.cyvalia.common.R.drawable.ic_playing_main)
                    // Only the first item's picture is reloaded here; for a later position, the
                    // completion callback in play has already shown it.
                    if (postion == 0) {
                        Glide.with(context).asBitmap().load(out!!.childList[postion].imgUrl)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    imgSize(resource)
                                    findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
                                }
                            })
                    }
                    // Resumes from the start of the current item's clip, because stopping resets
                    // the player but keeps postion.
                    play(out!!.childList[postion].voicePath)
                } else {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(com.cyvalia.common.R.drawable.ic_play_main)
                    common.setMediaPlayRest()
                }

            }
            R.id.tvShare -> {
                if (!ConfigApplication.getInstance().isWXAppInstalled()) {
                    toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                    return
                }
                // Runs only after the install check passes; the share overlay becomes visible in
                // queryImgDubShare's onNext.
                queryImgDubShare()
            }

            R.id.llCommonShowshareFriend -> {
                // Guards the index before building the bean, so a position past the list shows an
                // error toast instead.
                if (postion >= out!!.childList.size) {
                    toast(getString(com.cyvalia.common.R.string.msg_share_error))
                    return
                }
                // Score and sub-scores are read back from the views, so the bean carries exactly
                // what initData displayed.
                val bean = ShareBean(
                    queryTemplateOut.book.bookName,
                    out!!.childList[postion].imgUrl,
                    out!!.childList[postion].voicePath,
                    shareUrl,
                    findViewById<TextView>(R.id.tvScore).text.toString(),
                    findViewById<XCRoundProgressBar>(R.id.pg_precise).progress,
                    findViewById<XCRoundProgressBar>(R.id.pg_fluent).progress,
                    findViewById<XCRoundProgressBar>(R.id.pg_comp).progress
                )
                ARouter.getInstance().build("/common/ShareActivity").withInt("type", 1)
                    .withSerializable("bean", bean).navigation()
            }

            R.id.llCommonShowshareAll -> {
                if (postion >= out!!.childList.size) {
                    toast(getString(com.cyvalia.common.R.string.msg_share_error))
                    return
                }
                val bean = ShareBean(
                    queryTemplateOut.book.bookName,
                    out!!.childList[postion].imgUrl,
                    out!!.childList[postion].voicePath,
                    shareUrl,
                    findViewById<TextView>(R.id.tvScore).text.toString(),
                    findViewById<XCRoundProgressBar>(R.id.pg_precise).progress,
                    findViewById<XCRoundProgressBar>(R.id.pg_fluent).progress,
                    findViewById<XCRoundProgressBar>(R.id.pg_comp).progress
                )
                // Same as the friend share, except for the extra isFriend=false flag passed to the
                // share screen.
                ARouter.getInstance().build("/common/ShareActivity").withInt("type", 1)
                    .withSerializable("bean", bean).withBoolean("isFriend", false).navigation()
            }

            R.id.llCommonShowshareFb -> {
                // Copies the share URL to the clipboard instead of opening a share screen.
                val cm =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                val mClipData =
                    ClipData.newPlainText("text", shareUrl)
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.copylinksuccess))
            }

            R.id.tvGameCommonShowWC -> {
                // Hides the share overlay that queryImgDubShare made visible.
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
            }

        }
    }

    //分享微微群
    private fun queryImgDubShare(){
        // Loading is hidden on both completion and error, so the spinner clears whatever the
        // outcome.
        showLoading()
        val obj = JSONObject()
        obj.put("shareCode", shareCode)

        mCommonService.postQueryImgDubShare(GetRequestBody(this, obj))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onComplete() {
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onNext(t: Any) {
                    // The response is cast to ImgDubShareBean and kept in shareBean; the overlay
                    // only opens when its shareList has entries.
                    shareBean = t as ImgDubShareBean
                    if (shareBean.shareList.isNotNullOrEmpty()){
                        findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.VISIBLE
                    }else{
                        toast(getString(com.cyvalia.common.R.string.msg_get_data_error))
                    }
                }

            })
    }

    fun play(audioUrl: String?) {
        // Starts playback, then registers the listener; play calls itself from onCompletion, so
        // each clip gets a fresh listener.
        common.PlayMedia(audioUrl, false)
        common.setOnAudioPlayInterface(object : AudioPlayInterface {
            override fun setPlayOnPrepared() {
                // The caption is updated when the clip is prepared, so the text changes together
                // with the audio rather than before it.
                findViewById<FocusTextView>(R.id.tvContent).text =
                    "${postion + 1}/${out!!.childList.size} " + "${out!!.childList[postion].enName}"
            }

            override fun setPlayOnCompletion() {
                // Moves to the next item; past the end it wraps to 0, turns isPlaying off and
                // resets the player and icon.
                postion++
                if (postion >= out!!.childList.size) {
                    postion = 0
                    isPlaying = !isPlaying
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(com.cyvalia.common.R.drawable.ic_play_main)
                    common.setMediaPlayRest()
                } else {
                    // The next clip starts before its picture finishes loading, so audio and image
                    // may briefly show different items.
                    play(out!!.childList[postion].voicePath)
                    Glide.with(context).asBitmap().load(out!!.childList[postion].imgUrl)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                imgSize(resource)
                                findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
                            }
                        })
                }
            }

        })
    }

    override fun onDestroy() {
        // Stops and releases the player before super.onDestroy, so audio does not keep playing
        // after the screen closes.
        common.setMediaPlayStopAnyWay()
        common.DestroyUtils()
        super.onDestroy()
    }

    fun imgSize(resource: Bitmap) {
        val layoutParams = findViewById<CardView>(R.id.cardView).layoutParams
        // The card is always 260dp tall; only its width depends on the bitmap's shape.
        layoutParams.height = DisplayUtil.dip2px(260f, resources.displayMetrics.density)
        if (resource.width > resource.height) {
            // Landscape pictures take the screen width minus a fixed 386dp margin.
            layoutParams.width = screenWidth - DisplayUtil.dip2px(386f, resources.displayMetrics.density)
        } else {
            // Portrait pictures keep their aspect ratio: at density 2, a 600x800 bitmap gives a
            // height of 520px and a width of 520*600/800 = 390px. Multiplying before dividing
            // avoids losing precision.
            layoutParams.width = layoutParams.height * resource.width / resource.height
        }
        findViewById<CardView>(R.id.cardView).layoutParams = layoutParams

        val layout = findViewById<FrameLayout>(R.id.fl_img).layoutParams
        // The frame is 15dp taller and wider than the card; in the example above it becomes 550px
        // by 420px.
        layout.height = DisplayUtil.dip2px(275f, resources.displayMetrics.density)
        layout.width =
            layoutParams.width + DisplayUtil.dip2px(15f, resources.displayMetrics.density)
        findViewById<FrameLayout>(R.id.fl_img).layoutParams = layout
    }

}
