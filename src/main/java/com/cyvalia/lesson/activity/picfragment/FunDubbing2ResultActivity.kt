/*
 * Shows the result of a dubbing exercise: it fills the score text and three round progress bars
 * from the intent extras, plays a star animation when the average score earns more stars than
 * before, and uploads the recorded video. A successful upload stores the returned web path in url,
 * requests a share link into shareUrl and starts a looping player on that path. The click handler
 * saves the local video to public storage, starts sharing after WeChat and login checks, and opens
 * the share screen with a ShareBean. Both share rows need shareUrl from the story info request, so
 * they only work after the upload and that request have succeeded.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videocontroller.component.CompleteView
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videoplayer.player.VideoView
import com.huantansheng.easyphotos.utils.media.MediaScannerConnectionUtils
import com.cyvalia.api.entity.online.FunDubbingResultData
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.share.BackImageUrl
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.checkAndToLogin
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.lepRequest.request.lelRequestCallback
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.upload.UploadLearn
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.PrepareViews
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

import kotlin.ranges.IntRange

class FunDubbing2ResultActivity:BaseUploadActivity(),View.OnClickListener {
    lateinit var api: IWXAPI
      private var starNum=0
    private var completedNum=0
      private  var requestData: FunDubbingResultData?=null
     private lateinit var url:String
    private var shareUrl:String?=null
    lateinit var uploadLearn: UploadLearn
    override fun onBindLayout(): Int {
      return  R.layout.activity_fun_dubbing2_result_common
    }

    override fun initData() {

    }

    override fun initView() {
        // May be null; the star logic below dereferences it with !!, so this extra is expected
        // whenever this screen opens.
        requestData = intent.getSerializableExtra("FunDubbingResultData") as FunDubbingResultData?
        pData = intent.getSerializableExtra("StoryDubbPreviewData") as ShareInfoData? ?:return
        uploadLearn = UploadLearn(null, this)
        utils =OnLineShareUtils(this)
        findViewById<TextView>(R.id.tvScore)?.setText(pData.totalScore.toString())
        findViewById<XCRoundProgressBar>(R.id.pg_precise)?.setProgress(pData.precise)
        findViewById<XCRoundProgressBar>(R.id.pg_fluent)?.setProgress(pData.fluent)
        findViewById<XCRoundProgressBar>(R.id.pg_comp)?.setProgress(pData.comp)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.ivMyDub).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        // url and shareUrl are assigned only after this upload succeeds and the story info request
        // returns; until then the share handlers only show the share error.
        ShowVideoService()
        // starNum is the star count already earned and is compared below so the animation only
        // plays for a higher level.
        starNum=requestData?.starNum!!
        completedNum=requestData?.completedNum!!
      // Stars are granted only when every item is completed, using the average score: for example
      // dubScore 380 over dataCount 5 gives 76, which falls in 70..79, so two stars animate if
      // fewer than two were held.
      if (requestData?.completedNum==requestData?.dataCount){
         val score= requestData!!.dubScore/requestData?.dataCount!!
         // Each branch only raises starNum and never lowers it; a score of 65 with starNum already
         // 2 plays nothing.
         if (score<70){
           if (starNum<1){
              startPlayStarAnimation(1)
               starNum=1
           }
          }else if (IntRange(70,79).contains(score)){
              if (starNum<2){
            startPlayStarAnimation(2)
            starNum=2
              }
          }else{
              if (starNum<3){
                  startPlayStarAnimation(3)
                  starNum=3
              }
          }
      }
    }

    /**
     * Scores, paths and codes for the dubbing; every handler reads it, so it must be set in
     * initView before any click or upload callback runs.
     */
    lateinit var pData: ShareInfoData
    lateinit var utils:OnLineShareUtils
    /**
     * Called after each successful upload. It builds a new controller each time and falls back to
     * the local video file when the uploaded path is empty.
     */
    private fun setVideoPlayer(url:String?){
        findViewById<LifeExoVideoView>(R.id.exoVideoView).setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT)
        val controller = ShandardVideoContralls(this)
        controller.setEnableOrientation(false)
        controller.addControlComponent(PrepareViews(this))
        controller.addControlComponent(CompleteView(this))
        controller.addControlComponent(ErrorView(this))
        val vodControlView = VodControlView(this)
        vodControlView.setLrcBtnShowAndHide(false)
        controller.addControlComponent(vodControlView)
        controller.addControlComponent(GestureView(this))
        controller.setCanChangePosition(true)
        // The listener is removed before it is added so that repeated calls do not attach it twice
        // and restart playback twice on completion.
        findViewById<LifeExoVideoView>(R.id.exoVideoView).removeOnStateChangeListener(mOnStateChangeListener)
        findViewById<LifeExoVideoView>(R.id.exoVideoView).addOnStateChangeListener(mOnStateChangeListener);
        findViewById<LifeExoVideoView>(R.id.exoVideoView).setVideoController(controller)
          if (isNotNullOrEmpty(url)) {
              findViewById<LifeExoVideoView>(R.id.exoVideoView).setUrl(url)
          }else{
              findViewById<LifeExoVideoView>(R.id.exoVideoView).setUrl("file://" + pData!!.videoPath)
          }
        findViewById<LifeExoVideoView>(R.id.exoVideoView).start()
        getLifecycle()?.addObserver(findViewById<LifeExoVideoView>(R.id.exoVideoView));
    }
    /**
     * Loops playback. url is always assigned in onSuccess before setVideoPlayer attaches this
     * listener, so reading it here does not hit an uninitialized lateinit.
     */
    private val mOnStateChangeListener: VideoView.OnStateChangeListener = object : VideoView.SimpleOnStateChangeListener() {
        override fun onPlayStateChanged(playState: Int) {
            // Restart playback once it has completed
            if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                     // The player is released and then given the same source again, because a
                     // completed playback is restarted from a fresh start rather than rewound.
                     findViewById<LifeExoVideoView>(R.id.exoVideoView).release()
                     if (isNotNullOrEmpty(url)){
                         findViewById<LifeExoVideoView>(R.id.exoVideoView).setUrl(url)
                     }else{
                         findViewById<LifeExoVideoView>(R.id.exoVideoView).setUrl("file://" + pData!!.videoPath)
                     }
                     findViewById<LifeExoVideoView>(R.id.exoVideoView).start()
              }
        }

        override fun onPlayerStateChanged(playerState: Int) {}
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
          // stageId and moduleId come from the optional result data and are passed as null when it
          // is absent.
          R.id.ivMyDub -> {
              var intent= Intent(this,FunDubbing2MyActivity::class.java)
              intent.putExtra("stageId", requestData?.stageId)
              intent.putExtra("moduleId", requestData?.moduleId)
              startActivity(intent)
          }
            R.id.tvSave -> {
                val file = File(pData.videoPath)
                // File.length() returns 0 for a missing file as well, so an empty or missing
                // recording is skipped with no message.
                if (file.length() == 0L) {
                    return
                }
                // The copy goes into a lep folder under the public Movies directory, and the
                // success dialog shows the full destination path.
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + "/lep" + File.separator
                if (StringTUtils.copyFile(pData.videoPath,path)){
                    // Scanning the copied file lets the gallery and other media apps find it
                    // without a device rescan.
                    MediaScannerConnectionUtils.refresh(this, path + file.name)
                  CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_save_success) + "\n" + path + file.name ,
                      CommomDialogText.OnCloseListener { dialog, confirm ->
                        dialog.dismiss()
                       }).show()
                }else{
                   toast(this,getString(com.cyvalia.common.R.string.msg_error_save_failure))
                }

            }
            // WeChat must be installed, and checkAndToLogin must return true, before any share
            // work starts; otherwise only a toast is shown or the login check takes over.
            R.id.tvShare -> if (!ConfigApplication.getInstance().isWXAppInstalled()) {
                toast(this,getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                return
            } else if (checkAndToLogin(this)) {
                // Disabled to block repeated taps; the upload callback's onRequsetResultUI enables
                // it again once the request finishes.
                findViewById<TextView>(R.id.tvShare).isEnabled=false
                if (pData.shareInfoBack!=null){
                    ShowImformationUtils()
                }else{
                    ShowVideoService()
                }
                // Reports the share as a learning record with the book, module and template codes
                // from pData.
                uploadLearn.UplaodInfo(
                        pData!!.bookId,pData!!.moduleCode, "", "",
                        4, pData!!.templateCode,0)
            }
           // Hides the share overlay first, then stops with an error toast if the story info
           // request has not yet produced a link.
           R.id.llCommonShowshareFriend->{
               findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.GONE)
               if (!isNotNullOrEmpty(shareUrl)) {
                   toast(this,getString(com.cyvalia.common.R.string.msg_share_error))
                   return
               }
               // The uploaded video path is passed twice, alongside the share link and the three
               // sub scores.
               var bean= ShareBean(pData.bookName, url, url, shareUrl, pData.totalScore.toString(),
                   pData.precise, pData.fluent, pData.comp)
               ARouter.getInstance().build("/common/ShareActivity")
                   .withInt("type",1)
                   .withSerializable("bean",bean)
                   .navigation()
           }
            // Same as the row above, except isFriend is false so the share screen receives a
            // different target flag.
            R.id.llCommonShowshareAll->{
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).setVisibility(View.GONE)
                if (!isNotNullOrEmpty(shareUrl)) {
                    toast(this,getString(com.cyvalia.common.R.string.msg_share_error))
                    return
                }
                var bean= ShareBean(pData.bookName, url, url, shareUrl, pData.totalScore.toString(),
                    pData.precise, pData.fluent, pData.comp)
                ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type",1)
                    .withSerializable("bean",bean)
                    .withBoolean("isFriend",false)
                    .navigation()
            }
        }
    }
    /**
     * Runs the upload step only after the base class reports that the star animation has ended.
     */
    override fun starAnimationEnd() {
        super.starAnimationEnd()
         upload()
    }

    /**
     * Returning true enables the base class star animation used by startPlayStarAnimation.
     */
    override fun addStarAnimation(): Boolean {
       return true
    }

    /**
     * Returning true turns on the base class Lottie loading animation used by showLoading.
     */
    override fun addLottieLoading(): Boolean {
      return true
    }

    private fun ShowImformationUtils(){

    }
    /**
     * Uploads the local recording and chains into the player and share link setup. The loading
     * indicator stays visible until onRequsetResultUI hides it.
     */
    private fun ShowVideoService() {
        showLoading()
        createRequest(this).upLoadInfo(lelConsts.UPLOAD_STORYDUBBSHOW, mutableListOf(pData.videoPath), object : lelCommonRequestCallback<List<BackImageUrl>>() {
            override fun onRequsetResultUI() {
                hideLoading()
                findViewById<TextView>(R.id.tvShare).isEnabled=true
            }

            override fun onError(msg: String?) {
                msg?.let { toast(this@FunDubbing2ResultActivity, it) }
            }

            override fun onSuccess(t: List<BackImageUrl>?) {
                // A null or empty result leaves url unset and starts no player, so both share rows
                // keep showing the share error.
                if (t == null || t.size == 0) {
                    return
                }
               // Only the first returned path is used; it becomes the playback source and the
               // webPath sent for the share link.
               url=t[0]?.webPath!!
                addStoryInfo(t[0]?.webPath)
                setVideoPlayer(t[0]?.webPath)

            }

            override fun onFailures(exception: Exception?) {
                exception?.message?.let { toast(this@FunDubbing2ResultActivity, it) }
            }
        })
    }
    /**
     * Sends the three sub scores, module code, title and uploaded path. The string response
     * becomes the share link, and error or failure responses leave shareUrl unchanged.
     */
    private fun addStoryInfo(webPath:String?){
        createRequest(this)
                .addParameters("accuracy",pData.precise ,"fluency",pData.fluent,"integrity",pData.comp,"moduleCode",pData.moduleCode,"title",pData.title,"webPath",webPath)
                .startRequest(lelConsts.GET_STORY_INFO,"", object : lelRequestCallback<String>() {
                    override fun onSuccess(t: String?) {
                        // A null response leaves no share link, so sharing shows the share error.
                        shareUrl=t
                    }

                    override fun onRequsetResultUI() {

                    }

                    override fun onError(code: Int, msg: String?) {

                    }

                    override fun onFailures(exception: Exception?) {
                    }

                })
    }

    private fun upload() {

    }
}
