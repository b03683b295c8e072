/*
 * Builds a one-unit learning-report card from the ODFReportBean and user info, then captures that
 * card as a bitmap and sends it to WeChat as an image. initView fills the layout with the name,
 * the avatar via Glide, a QR code from generateBitmap, the word and sentence lists, and stat lines
 * whose numbers are underlined. initData shows loading and calls startShare. After 500 ms on the
 * main looper, startShare draws the baseViewBG layout into a bitmap through
 * getDownscaledBitmapForView and passes it to sharePicture. The screen closes itself on restart,
 * on a FinishODFShareEvent, or when sending throws.
 */
package com.cyvalia.book.activity.od

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.cyvalia.api.entity.lesson.ODFReportBean
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.book.R
import com.cyvalia.book.adapter.ODFSentenceAdapter
import com.cyvalia.book.adapter.ODFWordAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.FinishODFShareEvent
import com.cyvalia.common.kt.checkTablet
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.view.span.CustomUnderlineSpan
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareODFActivity : BaseActivity() {
    /**
     * Set only from the "odfBean" intent extra; initView dereferences it with !!, so starting the
     * activity without that extra throws.
     */
    private var odfBean: ODFReportBean? = null

    var unitName: String? = null

    override fun onBindLayout(): Int {
        return R.layout.view_share_odf
    }

    private var mAdapter: ODFWordAdapter? = null
    private var mSAdapter: ODFSentenceAdapter? = null

    private var api: IWXAPI? = null
    private var info: StudentInfo? = null
    /**
     * Private and never reassigned here, so sharePicture always receives true and picks the chat
     * scene.
     */
    private var isFriend = true//是否分享给好友
    /**
     * Multiplier used by getDownscaledBitmapForView; at 1.0 the crop keeps the view's own pixel
     * size until the 1080 px rule applies.
     */
    private var downscaleFactor = 1.0f

    override fun initView() {
        (intent.getSerializableExtra("odfBean") as ODFReportBean?)?.let {
            odfBean = it
        }

        (intent.getStringExtra("unitName"))?.let {
            unitName = it
        }

        overridePendingTransition(0, 0)
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", false)
        // The !! on the next lines throws if no user info is stored.
        info = ConfigApplication.instance.pUserInfo
        findViewById<TextView>(R.id.tvName).text = info!!.nickName
        Glide.with(this)
            .load(info!!.headPortrait)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.ivHead))
        // The QR bitmap is encoded synchronously on the main thread before Glide is handed the
        // finished Bitmap.
        Glide.with(this)
            .load(
                generateBitmap(
                    "https://static.example/download/app.html",
                    500,
                    500
                )
            )
            .into(findViewById<ImageView>(R.id.ivScan))

        findViewById<TextView>(R.id.tv_title).text =
            "恭喜你小朋友!\n你已完成" + unitName + "单元的全部学习！"

        findViewById<RecyclerView>(R.id.rv_word).setGridManager(this, 2)
        mAdapter = ODFWordAdapter(R.layout.item_odf_sentence)
        findViewById<RecyclerView>(R.id.rv_word).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_sentence).setVerticalManager(this)
        mSAdapter = ODFSentenceAdapter(R.layout.item_odf_sentence)
        findViewById<RecyclerView>(R.id.rv_sentence).adapter = mSAdapter

        // The word list is always set, but the sentence group is made visible only when the
        // sentence list has items; otherwise it keeps its layout visibility.
        mAdapter!!.setNewData(odfBean!!.wordList)

        if (odfBean!!.sentenceList.isNotNullOrEmpty()) {
            findViewById<Group>(R.id.group_sentence).visibility = View.VISIBLE
            mSAdapter?.setNewData(odfBean!!.sentenceList)
        }

        val dpx = resources.displayMetrics.density
        // One span instance carries the orange colour and two density-scaled sizes, so at density
        // 3 the arguments 1 dp and 2 dp become 3 px and 6 px.
        val customUnderlineSpan = CustomUnderlineSpan(
            getColor(com.cyvalia.common.R.color.color_ff7b00),
            getColor(com.cyvalia.common.R.color.color_ff7b00),
            1f * dpx,
            2 * dpx
        )
        var textBody: CharSequence = "本单元你观看了 " + odfBean!!.videoTime + " 分钟视频"
        // The span bounds come from searching for the number's own text; the prefix holds no
        // digits, so the first match is the number. For videoTime 12, "本单元你观看了 " is 8 characters,
        // so start is 8 and end is 10.
        var start = textBody.indexOf(odfBean!!.videoTime.toString(), 0)
        var end = start + odfBean!!.videoTime.toString().length

        var spannableTextString = SpannableString(textBody)
        spannableTextString.setSpan(
            customUnderlineSpan,
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_video).text = spannableTextString

        textBody = "开口了 " + odfBean!!.speakingNum + " 次"
        start = textBody.indexOf(odfBean!!.speakingNum.toString(), 0)
        end = start + odfBean!!.speakingNum.toString().length

        spannableTextString = SpannableString(textBody)
        spannableTextString.setSpan(
            customUnderlineSpan,
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_talk).text = spannableTextString

        // The word count and the score go into two TextViews, each with a span computed against
        // its own string.
        val textBody2 = "掌握了 " + odfBean!!.wordNum + " 个单词，"
        val textBody3 = "平均得分 " + odfBean!!.wordScore + " 分"
        val start2 = textBody2.indexOf(odfBean!!.wordNum.toString(), 0)
        val end2 = start2 + odfBean!!.wordNum.toString().length
        val start3 = textBody3.indexOf(odfBean!!.wordScore.toString(), 0)
        val end3 = start3 + odfBean!!.wordScore.toString().length

        val spannableTextString2 = SpannableString(textBody2)
        val spannableTextString3 = SpannableString(textBody3)
        spannableTextString2.setSpan(
            customUnderlineSpan,
            start2,
            end2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableTextString3.setSpan(
            customUnderlineSpan,
            start3,
            end3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_word).text = spannableTextString2
        findViewById<TextView>(R.id.tv_word2).text = spannableTextString3

        // The underline covers only the number, not the trailing percent sign.
        textBody = "练习的正确率达到了 " + odfBean!!.accuracy + " %"
        start = textBody.indexOf(odfBean!!.accuracy.toString(), 0)
        end = start + odfBean!!.accuracy.toString().length

        spannableTextString = SpannableString(textBody)
        spannableTextString.setSpan(
            customUnderlineSpan,
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_practice).text = spannableTextString
    }

    override fun getSizeInDp(): Float {
        return 375.0f
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    /**
     * Nothing in this class hides the loading indicator; the activity ends through finish instead.
     */
    override fun initData() {
        showLoading()
        startShare()
    }

    /**
     * Any return to this stopped activity, such as coming back from the share screen, closes it
     * rather than showing the card again.
     */
    override fun onRestart() {
        super.onRestart()
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnEvent(eventLogin: FinishODFShareEvent) {
        finish()
    }

    private fun startShare() {
        // The delay gives baseViewBG time to be measured. If its width or height is still zero,
        // getDownscaledBitmapForView returns null, and sharePicture builds the image object from
        // null.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // The crop spans the whole view from its own origin, so the translation offsets
                // computed later are zero.
                val cropBounds =
                    Rect(0, 0, findViewById<ConstraintLayout>(R.id.baseViewBG).width, findViewById<ConstraintLayout>(R.id.baseViewBG).height)
                val bitmap = getDownscaledBitmapForView(findViewById<ConstraintLayout>(R.id.baseViewBG), cropBounds, downscaleFactor)
                sharePicture(bitmap, api!!, isFriend)
            }, 500
        )
    }

    private fun getDownscaledBitmapForView(
        view: View,
        crop: Rect,
        downscaleFactor: Float
    ): Bitmap? {
        var scaleWidth = downscaleFactor
        var scaleHeight = downscaleFactor
        // The output size is the crop times the factor. srcWidth and srcHeight are negative
        // offsets that move the crop's top-left corner to the bitmap origin.
        val width = (crop.width() * scaleWidth).toInt()
        val height = (crop.height() * scaleHeight).toInt()
        val srcWidth: Float = -crop.left * scaleWidth
        val srcHeight: Float = -crop.top * scaleHeight
        // An empty or unmeasured crop returns null, because Bitmap.createBitmap rejects a zero
        // width or height.
        if (width * height <= 0) {
            return null
        }

        // Tablets and wide views are scaled to a width of 1080 px
        val bitmap: Bitmap = if (context.checkTablet() || width > 1080) {
            // Example: a 1440 × 2000 crop gives a scale of 0.75 and a 1080 × 1500 bitmap. An 800
            // px-wide view on a tablet is enlarged by 1.35.
            scaleWidth = 1080.toFloat() / width
            scaleHeight = scaleWidth
            Bitmap.createBitmap(
                1080,
                (height * scaleHeight).toInt(),
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(
                width, height,
                Bitmap.Config.ARGB_8888
            )
        }

        val canvas = Canvas(bitmap)
        val matrix: Matrix = Matrix()
        // Scaling is applied first and the translation after, so the offsets act in output pixels.
        // They were computed with the original factor, not the 1080 px scale.
        matrix.preScale(scaleWidth, scaleHeight)
        matrix.postTranslate(srcWidth, srcHeight)
        canvas.setMatrix(matrix)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Encodes the content as a QR code of width × height modules with a UTF-8 character set hint,
     * then copies each module into one pixel of the bitmap.
     */
    private fun generateBitmap(content: String, width: Int, height: Int): Bitmap? {
        val codeWriter = QRCodeWriter()
        val hintMap =
            hashMapOf<EncodeHintType, Any>()
        hintMap[EncodeHintType.CHARACTER_SET] = "utf-8"
        return try {
            val matrix = codeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hintMap)
            val rawData = IntArray(width * height)
            for (i in 0 until height) {
                for (j in 0 until width) {
                    // The matrix is indexed as [x, y], so j is the column. Dark modules become 0
                    // and light ones -1, which is opaque white. RGB_565 drops alpha, so 0 draws as
                    // black.
                    rawData[i * width + j] = if (matrix[j, i]) 0 else -1
                }
            }
            Bitmap.createBitmap(rawData, 0, width, width, height, Bitmap.Config.RGB_565)
        } catch (e: WriterException) {
            e.printStackTrace()
            // On an encoding failure the caller receives null.
            null
        }
    }

    /**
     * Wraps the bitmap in a WeChat image message and sends it either to a chat, when isFriend is
     * true, or to the timeline.
     */
    fun sharePicture(bitmap: Bitmap?, api: IWXAPI, isFriend: Boolean) {
        try {
            if (api.isWXAppInstalled) {
                val imgObj = WXImageObject(bitmap)
                val msg = WXMediaMessage()
                msg.mediaObject = imgObj
                val req = SendMessageToWX.Req()
                //唯一标志
                req.transaction = System.currentTimeMillis().toString()
                req.message = msg
                if (isFriend) {
                    //分享给好友
                    req.scene = SendMessageToWX.Req.WXSceneSession
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                }
                // The request is only handed off here; the returned value is not checked.
                api.sendReq(req)
            } else {
                // When WeChat is missing, only a toast is shown, and the activity stays open until
                // it is restarted or receives the finish event.
                ToastUtil.showToast("您的设备未安装微信客户端")
            }
        } catch (e: Exception) {
            // Any exception during the send shows a toast, logs the message and closes the screen.
            ToastUtil.showToast("分享失败")
            Log.i(TAG, "sharePicture: " + e.message)
            finish()
            e.printStackTrace()
        }
    }
}
