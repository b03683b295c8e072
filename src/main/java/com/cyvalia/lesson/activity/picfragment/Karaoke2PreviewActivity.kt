/*
 * Plays a karaoke recording passed in through the intent and lets the user save it to the public
 * Movies folder or share it. initView reads the ShareInfoData and picks one of two modes: with no
 * cover image the recording is uploaded as it is (mode 2); with a cover image, Glide downloads it,
 * it is saved as a PNG and FFmpeg merges it with the recording into an mp4 that is uploaded
 * instead (mode 4). A successful upload is cached in shareInfoBack and opens the share panel,
 * whose friend and moments buttons route to /common/ShareActivity. data.videoPath is shared state:
 * ShowKaraokeService overwrites it, and recordPath keeps the first value so the back icon can
 * delete both files.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dueeeke.videocontroller.component.CompleteView
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.huantansheng.easyphotos.utils.media.MediaScannerConnectionUtils
import com.mobile.ffmpeg.util.FFmpegAsyncUtils
import com.mobile.ffmpeg.util.FFmpegExecuteCallback
import com.cyvalia.api.entity.login.StudentInfo
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.checkAndToLogin
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.ffmpeg.FFmpegUtil
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.videoview.ExoVideoView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.common.R as CommonR
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Karaoke2PreviewActivity : BaseUploadActivity(), View.OnClickListener {

    /**
     * Set in initView to 2 when imgUrl is empty and to 4 otherwise. The share tap uses it to
     * choose between a direct upload and building a video first, and onSuccess uses it to decide
     * whether to set the logo image.
     */
    private var typleAudio: Int = 2
    /**
     * When this is null, initView returns before any listener is set, so no click handler ever
     * runs with it null.
     */
    private var data: ShareInfoData? = null
    private var unit: String? = null
    private var model: String? = null
    /**
     * Cached upload result. Once set, share taps skip the upload and only reopen the panel. The
     * friend and moments handlers dereference it with !!, so they rely on an upload having
     * succeeded first.
     */
    private var shareInfoBack: ShareInfoBack? = null
    /**
     * Holds videoPath as it was before the first overwrite. The null check in ShowKaraokeService
     * means later uploads never replace it.
     */
    private var recordPath: String? = null
    override fun onBindLayout(): Int = R.layout.activity_karaoke2_preview
    override fun addLottieLoading(): Boolean = true

    private var utils: OnLineShareUtils? = null


    override fun initData() {
    }

    override fun initView() {
        // If this is missing, the method returns here, so the player is never given a URL and none
        // of the buttons respond.
        data = intent.getSerializableExtra("KaraokePreviewData") as ShareInfoData?
        unit = intent.getStringExtra("unit")
        model = intent.getStringExtra("model")
        if (data == null) return

        utils = OnLineShareUtils(getContext())

        val imgUrl = data!!.imgUrl

        findViewById<ExoVideoView>(R.id.exoVideo).setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT)
        val contralls = ShandardVideoContralls(this)

        if (TextUtils.isEmpty(imgUrl)) {
            typleAudio = 2

            // No cover image: show the placeholder as the video thumbnail
            val prepareView = PrepareView(this)
            prepareView.findViewById<ImageView>(com.dueeeke.videocontroller.R.id.thumb)
                .setImageResource(R.mipmap.karaokezhanweitu)
            contralls.addControlComponent(prepareView)
        } else {
            // In cover mode the image replaces the video view on screen, but the player below is
            // still given the URL and started, so the recording plays behind the image.
            typleAudio = 4
            findViewById<ImageView>(R.id.ivKaraokePVideoThumb).visibility = View.VISIBLE
            findViewById<ExoVideoView>(R.id.exoVideo).visibility = View.GONE
            Glide.with(getContext())
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.karaokezhanweitu)
                .error(R.mipmap.karaokezhanweitu)
                .into(findViewById<ImageView>(R.id.ivKaraokePVideoThumb))
        }

        // These components are added after the optional PrepareView, so in mode 2 the placeholder
        // thumbnail is the first component on the controller.
        contralls.addControlComponent(CompleteView(this))
        contralls.addControlComponent(ErrorView(this))
        val contralButtonView = VodControlView(this)
        contralButtonView.setLrcBtnShowAndHide(false)
        contralls.addControlComponent(contralButtonView)
        contralls.addControlComponent(GestureView(this))
        contralls.setCanChangePosition(true) // allow seeking with the progress bar

        findViewById<ExoVideoView>(R.id.exoVideo).addOnStateChangeListener(mOnStateChangeListener)
        findViewById<ExoVideoView>(R.id.exoVideo).setVideoController(contralls)
        findViewById<ExoVideoView>(R.id.exoVideo).setUrl("file://" + data!!.videoPath)
        findViewById<ExoVideoView>(R.id.exoVideo).start()


        // The title is replaced only when it is non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(data!!.title)) findViewById<TextView>(R.id.ivKaraokePTitle).text =
            data!!.title

        setListener()
    }

    // Restarts playback from the beginning once it has completed
    private val mOnStateChangeListener: VideoView.SimpleOnStateChangeListener =
        object : VideoView.SimpleOnStateChangeListener() {
            // The restart reads data.videoPath at that moment. After ShowKaraokeService has
            // replaced it, the loop therefore plays the uploaded file, for example the generated
            // mp4 in mode 4.
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    5 -> {
                        findViewById<ExoVideoView>(R.id.exoVideo).release()
                        findViewById<ExoVideoView>(R.id.exoVideo).setUrl("file://" + data!!.videoPath)
                        findViewById<ExoVideoView>(R.id.exoVideo).start()
                    }
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {}
        }

    private fun setListener() {
        findViewById<ImageView>(R.id.ivKaraokeBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareFriend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCommonShowshareAll).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {

            // Files are deleted before finish; leaving any other way skips this step.
            R.id.ivKaraokeBack -> {
                onDestroyS()
                finish()
            }
            R.id.tvSave -> { // save the video to the public movies folder
                var url = data?.videoPath
                val file = File(url)
                // File.length() returns 0 for a missing file as well as an empty one, so in both
                // cases nothing is copied and no message is shown.
                if (file.length() == 0L) return
                // The copy keeps the source file name, so a recording named a.mp4 ends up as
                // Movies/lep/a.mp4. That full path is what gets media-scanned and shown in the
                // dialog.
                val destinationDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + "/lep" + File.separator
                if (StringTUtils.copyFile(data?.videoPath, destinationDir)) {
                    // The media scan makes the copied file visible to gallery apps.
                    MediaScannerConnectionUtils.refresh(this, destinationDir + file.name)
                    val commomDialogText = CommomDialogText(
                        this,
                        CommonR.style.dialog,
                        getString(CommonR.string.msg_save_success) + "\n" + destinationDir + file.name,
                        CommomDialogText.OnCloseListener { dialog, confirm -> dialog.dismiss() })
                    commomDialogText.show()
                } else {
                    toast(getString(CommonR.string.msg_error_save_failure))
                }
            }
            R.id.tvShare -> { // share
                // Both early returns come before the button is disabled, so a missing WeChat
                // install or a missing login leaves it tappable.
                if (!ConfigApplication.getInstance().isWXAppInstalled()) {
                    toast(getString(CommonR.string.msg_uninstall_wechat))
                    return
                }
                if (!checkAndToLogin(this)) return // opens the login page when not logged in
                // Disabled to block repeated taps while uploading. It is re-enabled by
                // ShowImformationUtils and by the image load, save, FFmpeg and upload failure
                // paths.
                findViewById<TextView>(R.id.tvShare).isEnabled = false
                if (shareInfoBack != null) {
                    ShowImformationUtils()
                } else {
                    showLoading()
                    // In mode 2 the current videoPath is uploaded directly. In mode 4 the cover is
                    // downloaded first and a video is built from it.
                    if (typleAudio == 2) {
                        data?.videoPath?.let {
                            ShowKaraokeService(it)
                        }
                    } else {
                        getImgPath()
                    }
                }
            }
            R.id.llCommonShowshareFriend -> { // send to a friend
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
                // The nickname is read with !!, so a null user info throws here. The share code
                // from getInfoUrl gets "&unit=" plus the unit extra appended before it goes into
                // the ShareBean.
                val studentInfo: StudentInfo? = ConfigApplication.getInstance().pUserInfo
                val infoUrl = utils!!.getInfoUrl(
                    shareInfoBack,
                    studentInfo!!.nickName,
                    "",
                    2
                )
                val shareBean = ShareBean(
                    data!!.bookName,
                    data!!.imgUrl,
                    shareInfoBack!!.mediaPath,
                    infoUrl.shareCode + "&unit=" + unit,
                    data!!.totalScore.toString(),
                    data!!.precise,
                    data!!.fluent,
                    data!!.comp,
                )
                ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 2)
                    .withSerializable("bean", shareBean)
                    .withString("unit", unit)
                    .withString("model", model)
                    .navigation()
            }
            // Builds the same ShareBean as the friend branch. The only difference is the extra
            // isFriend=false on the route.
            R.id.llCommonShowshareAll -> { // share to moments
                findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.GONE
                val studentInfo: StudentInfo? = ConfigApplication.getInstance().pUserInfo
                val infoUrl = utils!!.getInfoUrl(
                    shareInfoBack,
                    studentInfo!!.nickName,
                    "",
                    2
                )
                val shareBean = ShareBean(
                    data!!.bookName,
                    data!!.imgUrl,
                    shareInfoBack!!.mediaPath,
                    infoUrl.shareCode + "&unit=" + unit,
                    data!!.totalScore.toString(),
                    data!!.precise,
                    data!!.fluent,
                    data!!.comp,
                )
                ARouter.getInstance().build("/common/ShareActivity")
                    .withInt("type", 2)
                    .withSerializable("bean", shareBean)
                    .withString("unit", unit)
                    .withString("model", model)
                    .withBoolean("isFriend", false)
                    .navigation()
            }
        }
    }


    /**
     * Downloads the cover as a Bitmap, saves it as a PNG and hands that path to getVideo together
     * with the current videoPath. On a retry after an upload error, videoPath already points at
     * the generated mp4, so that file becomes the audio input.
     */
    private fun getImgPath() {
        Glide.with(getContext()).asBitmap().load(data!!.imgUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        val imgPath = saveBitmapBackPath(resource)
                        getVideo(imgPath, data!!.videoPath)
                    } catch (e: IOException) {
                        findViewById<TextView>(R.id.tvShare).isEnabled = true
                        dismissLoading()
                        e.printStackTrace()
                    }
                }

                // A failed cover download also ends the flow, with the button re-enabled so the
                // user can try again.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    findViewById<TextView>(R.id.tvShare).isEnabled = true
                    dismissLoading()
                }
            })
    }

    /**
     * Builds a video from the cover image and the recorded audio.
     */
    private fun getVideo(img: String, audio: String?) {
        // The timestamp in the name gives every run a new output file under the app's external
        // data folder.
        val voiceFilePath =
            Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + packageName + "/LELstudentOnLineLesson/voice/" + "voiceFilePath" + System.currentTimeMillis() + "_0" + ".mp4"
        val command: Array<String> = FFmpegUtil.pictureToVideo(img, audio, voiceFilePath)
        val asyncUtils = FFmpegAsyncUtils()
        asyncUtils.setCallback(object : FFmpegExecuteCallback {
            override fun onFFmpegStart() {}
            // The temporary PNG is deleted once FFmpeg finishes, and the merged mp4 is then
            // uploaded.
            override fun onFFmpegSucceed(executeOutput: String) {
                File(img).delete()
                ShowKaraokeService(voiceFilePath)
            }

            override fun onFFmpegProgress(process: Int) {}
            override fun onFFmpegCancel() {}
            // The PNG is deleted on failure too, so a failed merge leaves no temporary image
            // behind.
            override fun onFFmpegFailed(executeOutput: String) {
                File(img).delete()
                findViewById<TextView>(R.id.tvShare).isEnabled = true
                dismissLoading()
            }
        })
        asyncUtils.execute(command)
    }

    /**
     * Saves the bitmap as a PNG file and returns its path.
     */
    private fun saveBitmapBackPath(bm: Bitmap): String {
        val dir: String =
            Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + packageName + "/ShareLongPicture/" + "lep" + "/"
        var dirFile = File(dir)
        // mkdirs reports failure by returning false rather than throwing. A folder that could not
        // be created therefore shows up later as an IOException from createNewFile or
        // FileOutputStream, which getImgPath catches.
        if (!dirFile.exists()) {
            try {
                dirFile.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The name is based on the timestamp, so the exists check below normally finds no file and
        // one is created.
        val fileName = "temp_LongPictureShare_" + System.currentTimeMillis() + ".png"
        val file = File(dir + fileName)
        if (!file.exists()) {
            file.createNewFile()
        }
        // use closes the stream even if compress throws. PNG is lossless, so the quality value of
        // 100 has no effect.
        BufferedOutputStream(FileOutputStream(file)).use { out ->
            bm.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
        return file.absolutePath
    }

    /**
     * Uploads the work and fetches its share info.
     */
    private fun ShowKaraokeService(voiceFilePath: String) {
        // The loading indicator may already be showing from the share tap. Both callbacks dismiss
        // it.
        showLoading()
        // Overwrites videoPath with the file being uploaded. In cover-image mode that is the
        // generated mp4, so later steps act on it; the recording path is kept for deletion on back.
        if (recordPath == null) recordPath = data!!.videoPath
        data!!.videoPath = voiceFilePath
        utils!!.ShowVideoService(data, 2, object : OnLineShareUtils.OnLineShareCallBack {
            override fun onSuccess(result: ShareInfoBack?) {
                dismissLoading()
                shareInfoBack = result
                // Only in mode 4 is the logo drawable set as the result's image.
                if (typleAudio == 4) shareInfoBack!!.setResImage(CommonR.drawable.ic_logo)
                ShowImformationUtils()
            }

            // On an error shareInfoBack stays null, so the next share tap uploads again from the
            // start.
            override fun onError(msg: String) {
                dismissLoading()
                findViewById<TextView>(R.id.tvShare).isEnabled = true
            }
        })
    }

    /**
     * Shows the share panel.
     */
    private fun ShowImformationUtils() {
        // Swaps the save row for the WeChat share panel and re-enables the share button that the
        // tap disabled.
        findViewById<LinearLayout>(R.id.llCommonShowSaveAll).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlCommonShowWechartBg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvShare).isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        // The safe call tolerates findViewById returning null here and in onPause and onDestroy.
        findViewById<ExoVideoView>(R.id.exoVideo)?.resume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<ExoVideoView>(R.id.exoVideo)?.pause()
    }

    override fun onDestroy() {
        // The player is released before the activity's own teardown runs.
        findViewById<ExoVideoView>(R.id.exoVideo)?.release()
        super.onDestroy()
    }

    private fun onDestroyS() {
        // Deletes whatever file videoPath points to at this moment, and the recording if it was
        // replaced. This runs only from the back icon, so other ways of leaving keep the file.
        val url = data!!.videoPath
        val file = File(url)
        if (file.exists() && file.isFile) {
            file.delete()
        }
        // In mode 2 recordPath equals videoPath, so this second delete targets the file that was
        // just removed.
        recordPath?.let { File(it).delete() }
        findViewById<ExoVideoView>(R.id.exoVideo).release()
    }
}
