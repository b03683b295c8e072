/*
 * Loads the user's test result from the common service and fills a share card with it: the
 * nickname and avatar, a text level for each of five skills, an overall level image and a radar
 * chart. A moment later it draws the card view baseViewBG into a bitmap, sends it to WeChat as an
 * image and finishes the activity. initView creates the WeChat API handle and binds the profile.
 * initData fills two parallel level lists and then starts the request. The request's onNext binds
 * the views and calls startShare, so the capture always follows the data binding.
 */
package com.cyvalia.lesson.activity.pt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.pt.PTEvaluatingBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.enumType.LevelTypeEnum
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkTablet
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.view.radarcolor.LepRadarColorView
import com.cyvalia.lesson.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_lep_pr_share.*

import org.json.JSONException
import org.json.JSONObject

class PtShareActivity : BaseActivity() {
    override fun onBindLayout(): Int {
        return R.layout.activity_lep_pr_share
    }
    /**
     * Assigned in initView and later read by startShare through sharePicture, so it has to be set
     * before any result arrives.
     */
    private lateinit var api: IWXAPI
    /**
     * Kept from onSubscribe so that onDestroy can dispose the request and stop onNext from
     * touching views of a destroyed activity.
     */
    private var resultDisposable: Disposable? = null

    override fun onDestroy() {
        resultDisposable?.dispose()
        super.onDestroy()
    }

    override fun initView() {
        // The handle is created before the user-info null check, so sharing still works when there
        // is no profile; only the name and avatar are left unset.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false)
        val info = ConfigApplication.instance.pUserInfo
        info ?: return
        tv_center_name.text = info.nickName

        Glide.with(this)
            .load(info.headPortrait)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(iv_avatar!!)

    }

    /**
     * Both lists must be filled before addSkillForXiaoFan runs, because the result callback
     * indexes into them.
     */
    override fun initData() {
        typeEnumList.clear()
        typeEnumList.add(LevelTypeEnum.Starter)
        typeEnumList.add(LevelTypeEnum.L1)
        typeEnumList.add(LevelTypeEnum.L2)
        typeEnumList.add(LevelTypeEnum.L3)
        typeEnumList.add(LevelTypeEnum.L4)
        typeEnumList.add(LevelTypeEnum.L5)
        typeEnumList.add(LevelTypeEnum.L6)
        typeEnumList.add(LevelTypeEnum.L7)
        typeEnumList.add(LevelTypeEnum.L8)
        typeEnumList.add(LevelTypeEnum.L9)
        typeEnumList.add(LevelTypeEnum.L10)

        EnumList.clear()
        EnumList.add("Starter")
        EnumList.add("L1")
        EnumList.add("L2")
        EnumList.add("L3")
        EnumList.add("L4")
        EnumList.add("L5")
        EnumList.add("L6")
        EnumList.add("L7")
        EnumList.add("L8")
        EnumList.add("L9")
        EnumList.add("L10")

        addSkillForXiaoFan()
    }
    /**
     * Parallel to EnumList: the index found in this list is used to read the label at the same
     * index in EnumList. Both must keep the same length and order (11 entries, Starter through
     * L10).
     */
    private val typeEnumList = mutableListOf<LevelTypeEnum>()
    private val EnumList = mutableListOf<String>()

    // Unknown or missing levels fall back to index 0 (Starter)
    private fun getLevelIndexForEnumList(typeEnum: String?): Int {
        for (i in typeEnumList.indices) {
            if (typeEnumList[i].number == typeEnum) {
                return i
            }
        }
        return 0
    }

    private fun addSkillForXiaoFan() {
        try {
            // The request body is built from an empty JSON object.
            val jsonObject = JSONObject()
            mCommonService.getResultForXiaoFan(GetRequestBody(this, jsonObject))
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(object :

                    Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        resultDisposable = d

                    }

                    override fun onNext(t: Any) {

                        // The unchecked cast throws a ClassCastException if the service emits any
                        // other type.
                        val ptEvaluatingBean = t as PTEvaluatingBean
                        val it = ptEvaluatingBean.comprehensive

                        // A null overall level shows "Starter". Otherwise the label is looked up
                        // by index; for example, a level that matches the fourth entry gives index
                        // 3 and the text "L3".
                        tv_result.text = if (it.comprehensiveLevel==null)Html.fromHtml("完成了一次<font color=#0C80FB>英语水平测试</font>，获得的综合<br>等级测试结果为 <font color=#0C80FB>Starter</font>") else Html.fromHtml("完成了一次<font color=#0C80FB>英语水平测试</font>，获得的综合<br>等级测试结果为 <font color=#0C80FB>"+EnumList[getLevelIndexForEnumList( it.comprehensiveLevel)]+"</font>")



                        tv_speaking.text=if (it.speakingLevel==null)"Starter" else EnumList[getLevelIndexForEnumList( it.speakingLevel)]
                        tv_vocab.text=if (it.vocabLevel==null)"Starter" else EnumList[getLevelIndexForEnumList( it.vocabLevel)]
                        tv_grammar.text=if (it.grammarLevel==null)"Starter" else EnumList[getLevelIndexForEnumList( it.grammarLevel)]
                        tv_reading.text=if (it.readingLevel==null)"Starter" else EnumList[getLevelIndexForEnumList( it.readingLevel)]
                        tv_listening.text=if (it.listeningLevel==null)"Starter" else EnumList[getLevelIndexForEnumList( it.listeningLevel)]


                        // These lines overwrite the texts just set, using the lookup alone; a null
                        // level still ends up as "Starter" through index 0.
                        tv_speaking.text = EnumList[getLevelIndexForEnumList( it.speakingLevel)]
                        tv_vocab.text = EnumList[getLevelIndexForEnumList( it.vocabLevel)]
                        tv_grammar.text = EnumList[getLevelIndexForEnumList( it.grammarLevel)]
                        tv_reading.text = EnumList[getLevelIndexForEnumList( it.readingLevel)]
                        tv_listening.text = EnumList[getLevelIndexForEnumList( it.listeningLevel)]


                        // Indexes 1 to 10 each pick their own drawable. Index 0, which also covers
                        // unknown or null levels, falls to ic_pt_level_1.
                        iv_level.setImageResource(

                            when (getLevelIndexForEnumList( it.comprehensiveLevel)) {
                                1 -> R.drawable.ic_pt_level_2
                                2 -> R.drawable.ic_pt_level_3
                                3 -> R.drawable.ic_pt_level_11
                                4 -> R.drawable.ic_pt_level_4
                                5 -> R.drawable.ic_pt_level_5
                                6 -> R.drawable.ic_pt_level_6
                                7 -> R.drawable.ic_pt_level_7
                                8 -> R.drawable.ic_pt_level_8
                                9 -> R.drawable.ic_pt_level_9
                                10 -> R.drawable.ic_pt_level_10
                                else -> R.drawable.ic_pt_level_1
                            }
                        )
                        (radar as LepRadarColorView).setPolygonData(arrayListOf( getLevelIndexForEnumList( it.speakingLevel).toFloat(),getLevelIndexForEnumList(  it.vocabLevel).toFloat(),getLevelIndexForEnumList(  it.grammarLevel).toFloat(),getLevelIndexForEnumList(  it.readingLevel).toFloat(),getLevelIndexForEnumList(  it.listeningLevel).toFloat()))

                        startShare()


                    }

                    // On error nothing is filled in or shared; a toast is shown and the activity is finished.
                    override fun onError(e: Throwable) {
                        ToastUtil.showToast("分享失败")
                        Log.i(TAG, "addSkillForXiaoFan: " + e.message)
                        finish()

                    }

                    override fun onComplete() {}
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    private fun startShare() {
        // The capture runs on the main looper 500 ms after binding, so the views drawn into the
        // bitmap already hold the new texts, image and radar data. finish() is called once
        // sharePicture returns, whatever its outcome.
        Handler(Looper.getMainLooper()).postDelayed({
            val bitmap = getDownscaledBitmapForView(
                baseViewBG, Rect(
                    0, 0,
                    baseViewBG.width, baseViewBG.height
                ), 1.0f
            )
            sharePicture(bitmap, api)
            finish()
        }, 500)
    }

    // Tablets and views wider than 1080px are rendered scaled to a 1080px wide bitmap
    private fun getDownscaledBitmapForView(
        view: View,
        crop: Rect,
        downscaleFactor: Float
    ): Bitmap? {
        // With the 1.0f factor passed in by startShare and a crop at 0,0, the size equals the view
        // size and both translations are 0.
        val width = (crop.width() * downscaleFactor).toInt()
        val height = (crop.height() * downscaleFactor).toInt()
        val scaledTranslateX = -crop.left * downscaleFactor
        val scaledTranslateY = -crop.top * downscaleFactor
        var downscaledBitmap: Bitmap? = null
        // A view that has not been laid out (zero width or height) yields null and no bitmap is
        // allocated.
        if (width * height <= 0) {
            return downscaledBitmap
        }
        // Example: a phone view 1440 px wide and 2000 px high gives a 1080 x 1500 bitmap. On a
        // tablet an 800 px wide view is scaled up to 1080 px.
        downscaledBitmap = if (checkTablet(getContext()) || width > 1080) {
            Bitmap.createBitmap(
                1080,
                (height * (1080f / width)).toInt(),
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        val tempCanvas = Canvas(downscaledBitmap)
        val mMatrix = Matrix()
        if (checkTablet(getContext()) || width > 1080) {
            // The scale must match the one used to size the bitmap (1080/width, so 0.75 in the
            // 1440 px example), or the drawing would be clipped or leave empty space.
            mMatrix.preScale(1080f / width, 1080f / width)
        } else {
            mMatrix.preScale(downscaleFactor, downscaleFactor)
        }
        // The translation is applied after the scale, which is why it was already multiplied by
        // downscaleFactor above.
        mMatrix.postTranslate(scaledTranslateX, scaledTranslateY)
        tempCanvas.setMatrix(mMatrix)
        view.draw(tempCanvas)
        return downscaledBitmap
    }


    /**
     * isFriend defaults to true, which sends to a WeChat chat session; false posts to the timeline
     * instead.
     */
    fun sharePicture(bitmap: Bitmap?, api: IWXAPI, isFriend: Boolean = true) {
        try {
            // When WeChat is not installed, a toast is shown and nothing is sent; the caller still
            // finishes the activity.
            if (!api.isWXAppInstalled) {
                ToastUtil.showToast("您的设备未安装微信客户端")
                return
            }
            val imgObj = WXImageObject(bitmap)
            val wxMediaMessage = WXMediaMessage()
            wxMediaMessage.mediaObject = imgObj
            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the transaction id of the request.
            req.transaction = System.currentTimeMillis().toString()
            req.message = wxMediaMessage
            if (isFriend) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            }else{
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            api.sendReq(req)
        } catch (e: Exception) {
            ToastUtil.showToast("分享失败")
            Log.i(TAG, "sharePicture: " + e.message)
            finish()
            e.printStackTrace()
        }
    }

}
