/*
 * Shows the averaged score of a finished dubbing exercise and lets the user replay it or share it.
 * initView reads the book template, share code and item list from the intent and builds the share
 * link. initData averages the per-item scores into a score text and three progress rings, then
 * shows the current item's image. Playback walks the list one item at a time: play starts the
 * audio and registers a completion callback that advances postion, swaps the image and calls play
 * again until the list ends. Sharing first asks the server for share data, then reveals a panel
 * whose options forward a ShareBean or copy the link.
 */
package com.cyvalia.lesson.activity.demo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.share.ImgDubShareBean
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseActivity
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

import java.io.Serializable
import java.net.URLEncoder

import org.json.JSONObject

class DemoResultActivity : BaseActivity() ,View.OnClickListener{
    /**
     * Index of the item being shown or played. It is shared by initData, onClick and the playback
     * callbacks, and it resets to 0 after the last item finishes.
     */
    var postion = 0
    /**
     * Tracks the play/pause icon state. It is flipped by the play button and again when playback
     * runs past the last item.
     */
    var isPlaying: Boolean = false
    lateinit var common: AudioPlayCommon
    /**
     * Items read from the intent. Every index and average below assumes this list is non-empty.
     */
    private var dataList: MutableList<StoryChildList>? = null
    private var shareCode : String? = null
    private var queryTemplateOut: QueryTemplateOut? = null
    var screenHeight = 0
    var screenWidth = 0
    /**
     * Link that the share options send inside a ShareBean and that the copy option puts on the
     * clipboard.
     */
    var shareUrl: String? = null
    lateinit  var api: IWXAPI

    override fun onBindLayout(): Int {
        return R.layout.activity_demo_result
    }

    override fun initView() {
        shareCode = intent.getStringExtra("shareCode").toString()
        queryTemplateOut =  intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        dataList =  intent.getSerializableExtra("dataList") as MutableList<StoryChildList>

        common = AudioPlayCommon(this)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        // Joins the share page address, the URL-encoded share code, the common HTML parameters and
        // the URL-encoded book name. orEmpty passes an empty string to URLEncoder instead of null.
        shareUrl = lelConsts.SHARE_IMAGE_DUBBING + "?shareCode=" + URLEncoder.encode(intent.getStringExtra("shareCode").orEmpty(), "UTF-8") + "&" + lelConsts.HtmlComParam(getContext()) + "&bookName=" + URLEncoder.encode(queryTemplateOut!!.book.bookName.orEmpty(), "UTF-8")
        // The screen width is read once here and reused by imgSize when sizing landscape images.
        screenHeight =  resources.displayMetrics.heightPixels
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
        findViewById<TextView>(R.id.tvTitle).text = queryTemplateOut!!.book.bookName

        var typeScore = 0
        var precise = 0
        var fluent = 0
        var comp  = 0
        // Destructures only the 5th, 13th, 14th and 15th components of each item, which hold the
        // total, precision, fluency and completeness scores.
        for ((_, _, _, _, typeScoreV, _, _, _, _, _, _, _, preciseV, fluentV, compV) in dataList!!) {
            typeScore += typeScoreV
            precise += preciseV
            fluent += fluentV
            comp += compV
        }
        // Integer division truncates: totals of 250 over 3 items give 83, not 83.33.
        val newScore = typeScore / dataList!!.size
        val p = precise / dataList!!.size
        val f = fluent / dataList!!.size
        val c = comp / dataList!!.size
        findViewById<TextView>(R.id.tvScore).text = "$newScore"
        findViewById<XCRoundProgressBar>(R.id.pg_precise)?.progress = p
        findViewById<XCRoundProgressBar>(R.id.pg_fluent)?.progress = f
        findViewById<XCRoundProgressBar>(R.id.pg_comp)?.progress = c
        // Counter text has the form "1/5 name", using a 1-based position.
        findViewById<FocusTextView>(R.id.tvContent).text = (postion+1).toString() + "/" + dataList!!.size + " " + dataList!![postion].enName

        // The card is resized to the bitmap's proportions before the bitmap is set, so the image
        // never appears at the old size.
        Glide.with(getContext()).asBitmap().load(dataList!![postion].imgUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imgSize(resource)
                findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
            }
        })
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.ivPlay -> {
                // Each tap toggles between playing and stopped. The icon is updated to match the
                // new state.
                isPlaying = !isPlaying
                if (isPlaying) {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(com.cyvalia.common.R.drawable.ic_playing_main)
                    // At position 0 the first image is reloaded, because after a full run the view
                    // still shows the last item's image.
                    if(postion == 0){
                        Glide.with(getContext()).asBitmap().load(dataList!![postion].imgUrl).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                imgSize(resource)
                                findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
                            }
                        })
                    }
                    // Playback resumes from the current postion rather than from the start.
                    play(dataList!![postion].voicePath)
                } else {
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(com.cyvalia.common.R.drawable.ic_play_main)
                    common.setMediaPlayRest()
                }
            }
            R.id.tvShare ->{
                // Share data is only requested when WeChat is installed; otherwise a toast is
                // shown and nothing else happens.
                if (!ConfigApplication.instance.isWXAppInstalled()) {
                    toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                    return
                }
                queryImgDubShare()
            }
            R.id.llCommonShowshareFriend->{
                // Guards the postion index before reading the current item; a toast is shown if it
                // is out of range.
                if(postion>= dataList!!.size){
                    toast(getString(com.cyvalia.common.R.string.msg_share_error))
                    return
                }
                // The score and ring values are read back from the views, so the share carries
                // exactly what initData displayed.
                var share =ShareBean(queryTemplateOut!!.book.bookName, dataList!![postion].imgUrl,dataList!![postion].voicePath,shareUrl,findViewById<TextView>(R.id.tvScore).text.toString(),
                    findViewById<XCRoundProgressBar>(R.id.pg_precise).progress,findViewById<XCRoundProgressBar>(R.id.pg_fluent).progress,
                    findViewById<XCRoundProgressBar>(R.id.pg_comp).progress)
                ARouter.getInstance().build("/common/ShareActivity").withInt("type",1).withSerializable("bean",share as Serializable).navigation()
            }
            R.id.llCommonShowshareAll->{
                if(postion>= dataList!!.size){
                    toast(getString(com.cyvalia.common.R.string.msg_share_error))
                    return
                }
                var share =ShareBean(queryTemplateOut!!.book.bookName, dataList!![postion].imgUrl,dataList!![postion].voicePath,shareUrl,findViewById<TextView>(R.id.tvScore).text.toString(),
                    findViewById<XCRoundProgressBar>(R.id.pg_precise).progress,findViewById<XCRoundProgressBar>(R.id.pg_fluent).progress,
                    findViewById<XCRoundProgressBar>(R.id.pg_comp).progress)
                // Same route and bean as the friend option, but with isFriend set to false.
                ARouter.getInstance().build("/common/ShareActivity").withInt("type",1).withSerializable("bean",share as Serializable).withBoolean("isFriend", false).navigation()
            }
            R.id.llCommonShowshareFb ->{
                // Copies the share link as plain text and confirms the copy with a toast.
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("text", shareUrl)
                clipboardManager.setPrimaryClip(clipData)
                ToastUtil.showToast(getString(com.cyvalia.common.R.string.copylinksuccess))
            }
            R.id.tvGameCommonShowWC ->{
                // Hides the share panel that queryImgDubShare reveals.
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
            }
        }
    }

    /**
     * Posts the share code to the server. The share panel is shown only when the reply's shareList
     * is non-empty.
     */
    private fun queryImgDubShare(){
        showLoading()
        var jsonObject = JSONObject()
        jsonObject.put("shareCode",shareCode)
        val body = GetRequestBody(this, jsonObject)
        mCommonService.postQueryImgDubShare(body).compose(RxAdapter.exceptionTransformer()).compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<ImgDubShareBean> {
                override fun onNext(t: ImgDubShareBean) {
                    // onNext does not hide the loading indicator; onComplete or onError does that.
                    if(isNotNullOrEmpty(t.shareList)){
                        findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.VISIBLE
                    }else{
                        toast(getString(com.cyvalia.common.R.string.msg_get_data_error))
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    toast(getString(com.cyvalia.common.R.string.msg_get_data_error))
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }
    /**
     * Starts one item's audio and re-registers the listener each time. The completion callback
     * calls play for the next item, so playback chains through the list.
     */
    fun play(audioUrl: String?){
        common.PlayMedia(audioUrl,false)
        common.setOnAudioPlayInterface(object : AudioPlayInterface {
            override fun setPlayOnCompletion() {
                // The index advances before the range check. After the last of 5 items it becomes
                // 5, which resets it to 0 and stops the chain.
                postion++
                if (postion >= dataList!!.size) {
                    postion = 0
                    // Flips the flag back to stopped so the next tap on the play button starts
                    // playback again.
                    isPlaying = !isPlaying
                    findViewById<ImageView>(R.id.ivPlay).setImageResource(com.cyvalia.common.R.drawable.ic_play_main)
                    common.setMediaPlayRest()
                    return
                }
                // The next item's audio starts, and its image is then loaded into the card.
                play(dataList!![postion].voicePath)
                Glide.with(getContext()).asBitmap().load(dataList!![postion].imgUrl).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imgSize(resource)
                        findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
                    }
                })
            }

            // The counter is updated only once the audio is prepared, so the text follows the
            // sound rather than the tap.
            override fun setPlayOnPrepared() {
                findViewById<FocusTextView>(R.id.tvContent).text = (postion+1).toString() + "/" + dataList!!.size + " " + dataList!![postion].enName
            }
        })
    }

    /**
     * The player is stopped and released before the activity is torn down.
     */
    override fun onDestroy() {
        common.setMediaPlayStopAnyWay()
        common.DestroyUtils()
        super.onDestroy()
    }
     /**
      * Fixes the card height at 260dp and chooses the card width from the bitmap's orientation.
      * The outer frame is then sized 275dp high and 15dp wider than the card.
      */
     fun imgSize(resource:Bitmap) {
         val cardViewLayoutParams = findViewById<CardView>(R.id.cardView).layoutParams
         cardViewLayoutParams.height = DisplayUtil.dip2px(260f, resources.displayMetrics.density)
         //图片
         if (resource.width > resource.height) {
             // Landscape images get a fixed width: the screen width minus 386dp.
             cardViewLayoutParams.width = screenWidth - DisplayUtil.dip2px(386f, resources.displayMetrics.density)
         } else {
             // Portrait or square images keep their aspect ratio. At density 2 the height is
             // 520px, so a 600x800 bitmap gets a width of 600*520/800 = 390px.
             cardViewLayoutParams.width = (resource.width * cardViewLayoutParams.height) / resource.height
         }
         findViewById<CardView>(R.id.cardView).layoutParams = cardViewLayoutParams
         val flImgLayoutParams = findViewById<FrameLayout>(R.id.fl_img).layoutParams
         flImgLayoutParams.height = DisplayUtil.dip2px(275f, resources.displayMetrics.density)
         // The frame is 15dp wider than the card, so the card sits inside it with a margin.
         flImgLayoutParams.width = cardViewLayoutParams.width + DisplayUtil.dip2px(15f, resources.displayMetrics.density)
         findViewById<FrameLayout>(R.id.fl_img).layoutParams = flImgLayoutParams
     }

}
