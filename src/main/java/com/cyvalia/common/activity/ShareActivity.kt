/*
 * Builds a shareable card from intent extras, captures it as a bitmap and sends that bitmap to the
 * WeChat SDK as an image message. initView reads the extras, fills the shared header with the
 * nickname, avatar and QR code, and inflates one ViewStub chosen by the integer type. Each branch
 * then calls startShare, and some branch types call it only after a Glide bitmap load finishes or
 * fails. startShare waits 500 ms on the main looper, draws the view with id baseViewBG into a
 * bitmap through getDownscaledBitmapForView, and passes the result to sharePicture. The api,
 * isFriend and downscaleFactor fields are set in initView and read later by startShare, so
 * initView must run first.
 */
package com.cyvalia.common.activity

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.api.entity.share.TAIOralEvaluationRetBean
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.common.R
import com.cyvalia.common.adapter.ShareAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.FinishShareEvent
import com.cyvalia.common.kt.checkTablet
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.common.view.textview.FocusTextView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.ArrayList
import java.util.HashMap

import me.jessyan.autosize.AutoSizeCompat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity closes itself when it is restarted or when a FinishShareEvent arrives, so each
 * instance serves a single share attempt.
 */
class ShareActivity : BaseActivity(){

    /**
     * Holds whichever stub the type branch inflated; each branch inflates exactly one stub.
     */
    private var mViewStub:ViewStub?=null
    /**
     * Together with isBaseOnWidth, this makes getResources scale density so that 375 dp spans the
     * screen width.
     */
    override fun getSizeInDp(): Float {
        return 375F
    }
    override fun isBaseOnWidth(): Boolean {
        return true
    }

    /**
     * Runs on every resource lookup. On the main thread it reapplies the AutoSize density, while
     * lookups from other threads get the resources unchanged.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(
                resources,
                getSizeInDp(),
                isBaseOnWidth()
            )
        }
        return resources
    }

    private var info: StudentInfo? = null
    /**
     * Selects the layout branch in initView. Types 1 or 11, 2 or 3, 5, 6 and 10 each inflate a
     * different stub, and any other value inflates none and never calls startShare.
     */
    private var type = 0
    private var shareBean:ShareBean?=null
    /**
     * Multiplier for the snapshot size, where 1 keeps the view's pixel size. The tablet or
     * wider-than-1080 branch in getDownscaledBitmapForView cancels it out.
     */
    private var downscaleFactor:Float = 1.0F
    // 判断是朋友圈还是好友
    private var isFriend = true
    /**
     * Created in initView; startShare and sharePicture read it, so neither may run before
     * initView.
     */
    private lateinit var api: IWXAPI
    override fun onBindLayout(): Int {
        return R.layout.view_share_image
    }

    override fun initView() {
        // Passing 0 for both animations shows the activity without a transition.
        overridePendingTransition(0,0)
        type = intent.getIntExtra("type",0)

        // The cast throws if the bean extra is missing, because null cannot be cast to the
        // non-null ShareBean.
        shareBean = intent.getSerializableExtra("bean") as ShareBean
        downscaleFactor = intent.getFloatExtra("downscaleFactor",1F)
        isFriend = intent.getBooleanExtra("isFriend",true)
        // The false argument creates the API object without app signature checking.
        api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", false)
        info = ConfigApplication.instance.pUserInfo
        // info!! throws if ConfigApplication holds no user; the same nickname is reused in the
        // type 5 and 6 hint text.
        findViewById<TextView>(R.id.tvName).text = info!!.nickName
        Glide.with(this).load(info!!.headPortrait).circleCrop().into(findViewById(R.id.ivHead))
        // The scan string becomes a 500 by 500 QR bitmap; if encoding fails, generateBitmap
        // returns null and that null is what Glide receives.
        Glide.with(this).load(generateBitmap(shareBean?.scan!!,500,500)).into(findViewById(R.id.ivScan))
        when (type) {
            // These types take the snapshot only after the cover bitmap resolves through the
            // SimpleTarget callbacks below, and each callback calls startShare once.
            1,11-> {
                mViewStub = findViewById<ViewStub>(R.id.view_4)
                val inflate = mViewStub!!.inflate()
                val mImage: ImageView = inflate.findViewById<ImageView>(R.id.ivImg)
                val mContent: FocusTextView = inflate.findViewById<FocusTextView>(R.id.tvContent)
                val tvScore: TextView = inflate.findViewById<TextView>(R.id.tvScore)
                val mPrecise: XCRoundProgressBar = inflate.findViewById<XCRoundProgressBar>(R.id.pg_precise)
                val mFluent: XCRoundProgressBar = inflate.findViewById<XCRoundProgressBar>(R.id.pg_fluent)
                val mComp: XCRoundProgressBar = inflate.findViewById<XCRoundProgressBar>(R.id.pg_comp)
                // Every branch builds the same HTML shape, grey text around a blue book name,
                // which Html.fromHtml renders into the header tvInfo outside the stub.
                var msg = StringBuffer()
                msg.append("<font color=\"#333333\">")
                    .append("for ")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(shareBean?.bookName)
                    .append("</font>")
                    .append("<font color=\"#333333\">")
                    .append(" The content of" +
                            " the dubbing task was carried out")
                    .append("</font>")
                findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(msg.toString())
                var str = "书本来自："
                str +=shareBean?.bookName
                mContent.text = str
                tvScore.text = shareBean?.totalScore
                // These !! assertions throw if precise, fluent or comp is null, which ends
                // initView before any share starts.
                mPrecise.setProgress(shareBean?.precise!!)
                mFluent.setProgress(shareBean?.fluent!!)
                mComp.setProgress(shareBean?.comp!!)
                // Sharing starts after the cover bitmap has been set, or after it fails to load,
                // so the snapshot includes the picture when one is available.
                Glide.with(this).asBitmap().load(shareBean?.imageUrl).into(object : SimpleTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        mImage.setImageBitmap(resource)
                        startShare()
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        startShare()
                    }
                })
            }
            // The unit and model extras may be null; StringBuffer.append then writes the text null
            // into the message.
            2,3->{
                mViewStub = findViewById<ViewStub>(R.id.view_1)
                val inflate = mViewStub!!.inflate()
                val title = intent.getStringExtra("unit")
                val model = intent.getStringExtra("model")
                var msg = StringBuffer()
                msg.append("<font color=\"#333333\">")
                    .append("学习教材")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(shareBean?.bookName)
                    .append("</font>")
                    .append("<font color=\"#333333\">")
                    .append("的过程中，完成了")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(title)
                    .append("</font>")
                    .append("<font color=\"#333333\">")
                    .append("的")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(model)
                    .append("</font>")
                findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(msg.toString())
                val tvTitle: TextView = inflate.findViewById<TextView>(R.id.tvTitle)
                val mImage: ImageView = inflate.findViewById<ImageView>(R.id.ivImg)
                val mContent: FocusTextView = inflate.findViewById<FocusTextView>(R.id.tvContent)
                tvTitle.text = model
                var str = "书本来自："
                str +=shareBean?.bookName
                mContent.text = str

                // videoPath is used only when imageUrl is null.
                Glide.with(this).asBitmap().load(shareBean?.imageUrl?:shareBean?.videoPath).into(object : SimpleTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        mImage.setImageBitmap(resource)
                        startShare()
                    }
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        startShare()
                    }
                })

            }
            // 单词
            5->{
                mViewStub = findViewById<ViewStub>(R.id.view_2)
                val inflate = mViewStub!!.inflate()
                var msg = StringBuffer()
                val tvInfo: TextView = inflate.findViewById<TextView>(R.id.tvInfo)
                val tvScore: TextView = inflate.findViewById<TextView>(R.id.tvScore)
                val mImage: ImageView = inflate.findViewById<ImageView>(R.id.ivImg)
                val mWord: TextView = inflate.findViewById<TextView>(R.id.tvWord)
                msg.append("<font color=\"#333333\">")
                    .append("Finished the book. ")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(shareBean?.bookName)
                    .append( "</font>")
                    .append("<font color=\"#333333\">")
                    .append(" Word card exercises")
                    .append("</font>")
                findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(msg.toString())
                tvInfo.text = "*Tap to listen to the performance of ${info!!.nickName}"
                tvScore.text = shareBean?.totalScore
                Glide.with(this).load(shareBean?.imageUrl).into(mImage)
                mWord.text = shareBean?.word
                // Unlike types 1, 11, 2 and 3, this branch does not wait for the image load.
                // startShare is called right after the load begins, so the snapshot holds whatever
                // has been drawn once the 500 ms delay ends.
                startShare()
            }
            6->{
                mViewStub = findViewById<ViewStub>(R.id.view_3)
                val inflate = mViewStub!!.inflate()
                var msg = StringBuffer()
                val tvInfo: TextView = inflate.findViewById<TextView>(R.id.tvInfo)
                val tvScore: TextView = inflate.findViewById<TextView>(R.id.tvScore)
                val mContent: TextView = inflate.findViewById<TextView>(R.id.tvContent)
                msg.append("<font color=\"#333333\">")
                    .append("has accessed the book ")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(shareBean?.bookName)
                    .append( "</font>")
                    .append("<font color=\"#333333\">")
                    .append(" and created a" +
                            " dubbing show")
                    .append("</font>")
                findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(msg.toString())
                tvInfo.text = "*Tap to listen to the performance of ${info!!.nickName}"
                tvScore.text = shareBean?.totalScore
                mContent.text = shareBean?.content
                startShare()
            }
            10->{
                // The cast throws if the list extra is missing.
                val list = intent.getSerializableExtra("list") as ArrayList<TAIOralEvaluationRetBean>
                mViewStub = findViewById<ViewStub>(R.id.view_5)
                val inflate = mViewStub!!.inflate()
                var msg = StringBuffer()
                msg.append("<font color=\"#333333\">")
                    .append("for ")
                    .append("</font>")
                    .append("<font color=\"#0C80FB\">")
                    .append(shareBean?.bookName)
                    .append("</font>")
                    .append("<font color=\"#333333\">")
                    .append(" The content of the dubbing task was carried out")
                    .append("</font>")
                findViewById<TextView>(R.id.tvInfo).text = Html.fromHtml(msg.toString())
                val mRecyclerView: RecyclerView = inflate.findViewById<RecyclerView>(R.id.recyclerView)
                mRecyclerView.setVerticalManager(this)
                val adapter = ShareAdapter(R.layout.view_share_item)
                mRecyclerView.adapter = adapter
                adapter.setNewData(list)
                // startShare runs straight after setNewData, so the rows must be laid out within
                // the 500 ms delay to appear in the snapshot.
                startShare()
            }
        }
    }

    /**
     * Shows the loading indicator while initView prepares the card; the activity is then left
     * through finish.
     */
    override fun initData() {
        showLoading()
    }

    fun startShare(){
        // The delay lets the inflated stub be laid out before capture. If baseViewBG still has
        // zero width or height, the bitmap is null and sharePicture receives null.
        Handler(Looper.getMainLooper()).postDelayed({
            var bitmap = getDownscaledBitmapForView(
                findViewById(R.id.baseViewBG),
                Rect(
                    0, 0, findViewById<ConstraintLayout>(R.id.baseViewBG).width,
                    findViewById<ConstraintLayout>(R.id.baseViewBG).height
                ),
                downscaleFactor
            )
            sharePicture(bitmap, api, isFriend)
        },500)
    }

    /**
     * Returns null when the scaled size has no area. For example, on a phone a 1080 by 1920 view
     * with factor 0.5 gives a 540 by 960 bitmap drawn at scale 0.5.
     */
    private fun getDownscaledBitmapForView(view: View, crop: Rect, downscaleFactor: Float): Bitmap? {
        val snapshotWidth = (crop.width() * downscaleFactor).toInt()
        val snapshotHeight = (crop.height() * downscaleFactor).toInt()
        // The negated crop offsets move the crop's top-left corner to the bitmap origin; with the
        // 0,0 crop used by startShare, both offsets are 0.
        val height = -crop.top * downscaleFactor
        val width = -crop.left * downscaleFactor
        if (snapshotWidth * snapshotHeight <= 0) {
            return null
        }
        // 平板或宽度超过1080时缩放到1080宽
        val bitmap = if (checkTablet(getContext()) || snapshotWidth > 1080) {
            Bitmap.createBitmap(
                1080,
                (snapshotHeight * (1080f / snapshotWidth)).toInt(),
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        val matrix = Matrix()
        // This test must match the allocation test above so that the drawing scale fits the bitmap
        // that was created.
        if (checkTablet(getContext()) || snapshotWidth > 1080) {
            // Maps the full view width onto 1080 pixels. For example, 1440 wide gives a factor
            // of 0.75.
            val factor = 1080f / crop.width()
            matrix.preScale(factor, factor)
        } else {
            matrix.preScale(downscaleFactor, downscaleFactor)
        }
        // postTranslate applies after the scale, so these offsets are in output pixels.
        matrix.postTranslate(width, height)
        canvas.matrix = matrix
        // Draws the view and its children into the bitmap through the canvas matrix.
        view.draw(canvas)
        return bitmap
    }
    /**
     * Renders content as a QR code into a width by height RGB_565 bitmap, with set modules black
     * and the rest white, and returns null if ZXing throws WriterException.
     */
    private fun generateBitmap(content: String, width: Int, height: Int): Bitmap? {
        var qrCodeWriter = QRCodeWriter()
        var encodeHints = HashMap<EncodeHintType, String>()
        // With this hint, non-ASCII characters in the scan content are encoded as UTF-8 bytes.
        encodeHints[EncodeHintType.CHARACTER_SET] = "utf-8"
        try {
            var encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, encodeHints)
            var pixels = IntArray(width * height)
            for (i in 0 until height) {
                for (j in 0 until width) {
                    // get takes x then y, so j is the column and i the row, and the pixel index is
                    // row times width plus column.
                    if (encode.get(j, i)) {
                        // The value 0 becomes black and -0x1, with all bits set, becomes white,
                        // because RGB_565 drops the alpha channel.
                        pixels[i * width + j] = 0
                    } else
                        pixels[i * width + j] = -0x1
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * 分享图片
     */
    fun sharePicture(bitmap: Bitmap?,api: IWXAPI,isFriend:Boolean){
        try {
            // When WeChat is not installed, only a toast is shown and the activity stays open.
            if (!api.isWXAppInstalled) {
                ToastUtil.showToast("您的设备未安装微信客户端")
                return
            }
            val wxImageObject = WXImageObject(bitmap)
            val wxMediaMessage = WXMediaMessage()
            wxMediaMessage.mediaObject = wxImageObject
            val req = SendMessageToWX.Req()
            // The current time in milliseconds is used as the transaction id attached to the
            // request.
            req.transaction = System.currentTimeMillis().toString()
            req.message = wxMediaMessage
            // true selects a chat session as the target scene; false posts to the timeline.
            if (isFriend) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            api.sendReq(req)
        }catch (e:Exception){
            ToastUtil.showToast("分享失败")
            Log.i(TAG, "sharePicture: ${e.message}")
            finish()
            e.printStackTrace()
        }

    }
    /**
     * Returning to this activity after it has been stopped, for example when WeChat hands control
     * back, closes it at once.
     */
    override fun onRestart() {
        super.onRestart()
        finish()
    }

    /**
     * Delivered on the main thread, so any sender of FinishShareEvent can end the share screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEvent(eventLogin: FinishShareEvent){
        finish()
    }
}
