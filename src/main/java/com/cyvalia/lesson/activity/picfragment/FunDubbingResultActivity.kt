/*
 * Shows the result of a dubbing exercise: the ShareInfoData passed as the "pojo" extra picks one
 * of two layouts, fills three score rings and supplies the local video that plays as a preview.
 * The same object drives every later step, so it must be in place before setup runs. Tapping
 * release checks for WeChat and a login, then either reuses share info already on pData or fetches
 * it, stores it in the database, and opens a share panel. The panel's buttons either open a share
 * screen through ARouter or share directly, while save only hands the video file to the media
 * scanner.
 */
package com.cyvalia.lesson.activity.picfragment

import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videocontroller.component.CompleteView
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.checkAndToLogin
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.upload.UploadLearn
import com.cyvalia.common.util.CacheBean
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.report.ReportReadInfo
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.PrepareViews
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.Serializable

import org.json.JSONException

class FunDubbingResultActivity : BaseUploadActivity(), View.OnClickListener {


    /**
     * Filled in onCreate; its shareInfoBack starts out either set or null, and a null value makes
     * release fetch it over the network first.
     */
    lateinit var pData: ShareInfoData

    lateinit var utils: OnLineShareUtils

    lateinit var api: IWXAPI

    lateinit var uploadLearn: UploadLearn

    override fun onBindLayout(): Int {
        // Mode 1 gives the common layout; any other value, including 0, gives the read layout.
        return if (pData.mode == 1) {
            R.layout.activity_fun_dubbing_result_common
        } else {
            R.layout.activity_fun_dubbing_result_read
        }
    }

    override fun addLottieLoading() = true
    override fun onCreate(savedInstanceState: Bundle?) {
        // pData is assigned before super.onCreate so that it is already initialized for the layout
        // choice and initView; if the extra is missing or not a ShareInfoData, the method returns
        // without calling super.onCreate.
        val parseData = (this.intent.getSerializableExtra("pojo") as? ShareInfoData) ?: return
        this.pData = parseData
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_page_title).text = pData.partName ?: getString(com.cyvalia.common.R.string.story_dubbing_title)
        this.uploadLearn = UploadLearn(null, this)
        this.utils = OnLineShareUtils(this)
        // The ?. calls skip any score ring that the chosen layout does not contain.
        findViewById<XCRoundProgressBar>(R.id.xcppreciseProgress)?.progress = pData.precise
        findViewById<XCRoundProgressBar>(R.id.xcpfluentProgress)?.progress = pData.fluent
        findViewById<XCRoundProgressBar>(R.id.xcpcompProgress)?.progress = pData.comp

        // Sends the read report once per screen setup; the result only sets a preference flag.
        ReportReadInformation(pData.moduleCode)
        this.api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false)
        setVideoPlayer()
        // Registers the activity itself as the listener for all eight views; onClick tells them
        // apart by id.
        with(this as View.OnClickListener) {
            findViewById<ImageView>(R.id.v_finish).setOnClickListener(this)
            findViewById<TextView>(R.id.tvSDPreviewRusltSave).setOnClickListener(this)
            findViewById<TextView>(R.id.tvSDPreviewRusltRealse).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llCommonShowshareFriend).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llCommonShowshareAll).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.llCommonShowshareFb).setOnClickListener(this)

            findViewById<TextView>(R.id.tvGameCommonShowWC).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_help).setOnClickListener(this)
        }

    }

    override fun initData() {
    }

    //视频播放
    private fun setVideoPlayer() {
        findViewById<LifeExoVideoView>(R.id.vvSDPreview).setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT)
        val videoController = ShandardVideoContralls(this)
        videoController.setEnableOrientation(false)
        videoController.addControlComponent(PrepareViews(this))
        videoController.addControlComponent(CompleteView(this))
        videoController.addControlComponent(ErrorView(this))
        val controller = VodControlView(this)
        controller.setLrcBtnShowAndHide(false)
        videoController.addControlComponent(controller)
        videoController.addControlComponent(GestureView(this))
        videoController.setCanChangePosition(true)
        findViewById<LifeExoVideoView>(R.id.vvSDPreview).addOnStateChangeListener(mOnStateChangeListener)
        findViewById<LifeExoVideoView>(R.id.vvSDPreview).setVideoController(videoController)
        findViewById<LifeExoVideoView>(R.id.vvSDPreview).setUrl("file://" + pData.videoPath)
        findViewById<LifeExoVideoView>(R.id.vvSDPreview).start()
        // Adding the player as an observer lets it follow the activity's lifecycle events.
        lifecycle.addObserver(findViewById<LifeExoVideoView>(R.id.vvSDPreview))

    }

    private val mOnStateChangeListener: VideoView.OnStateChangeListener = object : VideoView.SimpleOnStateChangeListener() {
        override fun onPlayerStateChanged(playerState: Int) { // 播放器状态发生变化
        }

        override fun onPlayStateChanged(playState: Int) { // 播放状态发生变化
            // 重新播放预览
            if (playState == 5) {
                findViewById<LifeExoVideoView>(R.id.vvSDPreview).release()
                findViewById<LifeExoVideoView>(R.id.vvSDPreview).setUrl("file://" + pData.videoPath)
                findViewById<LifeExoVideoView>(R.id.vvSDPreview).start()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> {
                onBackPressed()
            }
            R.id.tvSDPreviewRusltSave -> {//保存
                // The scan callback can run off the main thread, so the toast is posted with
                // runOnUiThread; s1 is the scanned path shown under the success message.
                MediaScannerConnection.scanFile(this, arrayOf(pData.videoPath), null) { s1, uri ->
                    this.runOnUiThread {
                        toast(getString(com.cyvalia.common.R.string.msg_save_success) + "\n" + s1)
                    }
                }
            }
            R.id.tvSDPreviewRusltRealse -> {
                // The WeChat check comes before the login check, so a user without WeChat gets no
                // login prompt.
                if (!ConfigApplication.instance.isWXAppInstalled()) {//判断是否安装微信
                    toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                    return
                }
                if (checkAndToLogin()) {
                    // The button stays disabled until ShowImformationUtils or the error callback
                    // enables it again, which blocks repeated taps during a fetch.
                    findViewById<TextView>(R.id.tvSDPreviewRusltRealse).isEnabled = false
                    if (pData.shareInfoBack != null) {
                        ShowImformationUtils()
                    } else {
                        ShowVideoService()
                    }
                    // The learning upload starts at once and does not wait for the share info
                    // request to finish.
                    uploadLearn.UplaodInfo(pData.bookId, pData.moduleCode, "", "", 4, pData.templateCode, 0)
                }
            }
            R.id.llCommonShowshareFriend -> {
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.GONE)
                val pUserInfo = ConfigApplication.instance.pUserInfo
                // The share code comes from getInfoUrl, built from the share info and the user's
                // nickname.
                val infoUrl = utils.getInfoUrl(pData.shareInfoBack, pUserInfo!!.nickName, "", 1)
                val shareBean = ShareBean(
                        pData.bookName,
                        pData.shareInfoBack?.mediaPath,
                        pData.shareInfoBack?.mediaPath,
                        infoUrl.shareCode,
                        findViewById<TextView>(R.id.tvScore).text.toString(),
                        findViewById<XCRoundProgressBar>(R.id.xcppreciseProgress)?.progress ?: 0,
                        findViewById<XCRoundProgressBar>(R.id.xcpfluentProgress)?.progress ?: 0,
                        findViewById<XCRoundProgressBar>(R.id.xcpcompProgress)?.progress ?: 0)
                // Friend share sends only type and bean; the moments branch below builds the same
                // bean and adds isFriend=false.
                ARouter.getInstance().build("/common/ShareActivity")
                        .withInt("type", 1)
                        .withSerializable("bean", shareBean as Serializable)
                        .navigation()

            }

            R.id.llCommonShowshareAll -> {//朋友圈
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.GONE)
                val pUserInfo = ConfigApplication.instance.pUserInfo
                val infoUrl = utils.getInfoUrl(pData.shareInfoBack, pUserInfo!!.nickName, "", 1)
                val shareBean = ShareBean(
                        pData.bookName,
                        pData.shareInfoBack?.mediaPath,
                        pData.shareInfoBack?.mediaPath,
                        infoUrl.shareCode,
                        findViewById<TextView>(R.id.tvScore).text.toString(),
                        findViewById<XCRoundProgressBar>(R.id.xcppreciseProgress)?.progress ?: 0,
                        findViewById<XCRoundProgressBar>(R.id.xcpfluentProgress)?.progress ?: 0,
                        findViewById<XCRoundProgressBar>(R.id.xcpcompProgress)?.progress ?: 0)
                // Differs from the friend branch only in the extra isFriend=false flag.
                ARouter.getInstance().build("/common/ShareActivity")
                        .withInt("type", 1)
                        .withSerializable("bean", shareBean as Serializable)
                        .withBoolean("isFriend", false)
                        .navigation()
            }
            R.id.llCommonShowshareFb -> {
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.GONE)
                // Shares directly through OnLineShareUtils with the cached share info and the
                // user's share name, without opening the share screen.
                utils.ShareInfomation(pData.shareInfoBack, CacheBean.shareName(ConfigApplication.instance.pUserInfo), getString(com.cyvalia.common.R.string.peiyinxiu), 1)
            }
            R.id.tvGameCommonShowWC -> {
                // Only closes the share panel.
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.GONE)
            }

            R.id.iv_help -> {

            }
        }
    }

    //直接就是微信展示分享 -- 第一次走
    private fun ShowVideoService() {
        showLoading()
        // Fetches share info for pData; on success the result is stored and the panel opens, while
        // on failure the release button is enabled again.
        utils.ShowVideoService(pData, 7, object : OnLineShareUtils.OnLineShareCallBack {
            override fun onSuccess(mData: ShareInfoBack?) {
                hideLoading()
                // The book name is copied onto the returned data; if mData is null, shareInfoBack
                // becomes null but the panel still opens.
                mData?.bookName = pData.bookName
                pData.shareInfoBack = mData
                // Storing the result means a later release tap finds shareInfoBack set and skips
                // this request.
                saveDB(pData)
                ShowImformationUtils()
            }

            override fun onError(msg: String) {
                hideLoading()
                // On error the panel stays hidden, so the user can tap release again.
                findViewById<TextView>(R.id.tvSDPreviewRusltRealse).isEnabled = true
            }

        })
    }

    //显示弹窗
    private fun ShowImformationUtils() {
        // Hides the save area and shows the share panel in its place.
        findViewById<LinearLayout>(R.id.llCommonShowSaveAll).setVisibility(View.GONE)

        findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.VISIBLE)

        findViewById<TextView>(R.id.tvSDPreviewRusltRealse).isEnabled = true
    }


    //动作上报
    private fun ReportReadInformation(modeCode: String?) {
        try {
            // The callback runs only when the upload reports back and marks the report as done in
            // shared preferences.
            ReportReadInfo().ReportReadInfoUpLoad(StringTUtils.OuterParametersToken(this), modeCode) {
                SharedPrefStuUtils.getInstance(this).putBoolean("REPORT_READ_UPDAPA", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun saveDB(data: ShareInfoData) {
        // Writes the whole ShareInfoData, now holding its share info, back through the DAO update.
        ConfigApplication.instance.dbInstance.shareInfoDao().update(data)
    }


}
