/*
 * Shows the learner's saved dubbing recordings for one stage and module in a horizontal list. The
 * list is loaded from the local video database with the key stageId_moduleId. Tapping an item's
 * image plays its local file in an overlay player that is built at the time of the tap. Tapping
 * delete asks for confirmation, then removes the list row, the file and the database rows for its
 * moduleCode, and posts FunDubbing2ResultEvent. initView must run first, because it reads the two
 * extras the key is built from and creates the adapter that onClick later uses.
 */
package com.cyvalia.lesson.activity.picfragment

import android.view.View
import android.widget.RelativeLayout

import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.db.FunDubbing4Data
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.event.FunDubbing2ResultEvent
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.upload.UploadLearn
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.FunDubbing2MyAdapter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

import kotlinx.android.synthetic.main.activity_fun_dubbing2_my.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class FunDubbing2MyActivity : BaseUploadActivity(), View.OnClickListener {
    /**
     * Holds the last list read from the database; it starts empty and is replaced as a whole by
     * setRecyclerView.
     */
    var data: List<FunDubbing4Data> = emptyList()
    lateinit var adapter: FunDubbing2MyAdapter
    lateinit var stageId: String
    lateinit var moduleId: String
    lateinit var uploadLearn: UploadLearn
    lateinit var utils: OnLineShareUtils
    lateinit var api: IWXAPI
    override fun onBindLayout(): Int {
        return R.layout.activity_fun_dubbing2_my
    }

    override fun initData() {

    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    override fun initView() {
        // Both extras are force-unwrapped, so starting this screen without stageId or moduleId
        // throws here.
        stageId = intent.getStringExtra("stageId")!!
        moduleId = intent.getStringExtra("moduleId")!!
        ivBack2My.setOnClickListener(this)
        llCommonShowshareFriend.setOnClickListener(this)
        llCommonShowshareAll.setOnClickListener(this)
        tvGameCommonShowWC.setOnClickListener(this)
        llCommonShowshareFb.setOnClickListener(this)


        // The loading view shown here is hidden only after the database load in setRecyclerView
        // finishes.
        showLoading()
        setRecyclerView()
        uploadLearn = UploadLearn(null, this)
        utils = OnLineShareUtils(this)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    }

    private fun setRecyclerView() {

        recyclerView.setHorizontalManager(this)
        adapter = FunDubbing2MyAdapter(this, R.layout.item_fun_dubbing2_my)
        recyclerView.adapter = adapter
        // await suspends until the query and setNewData have both run, so hideLoading is called
        // only once the list is filled.
        launch {
            val deferred = async {
                val dbVideoInstance = ConfigApplication.getInstance().getDbVideoInstance();
                // The key joins the two ids with an underscore: stageId "3" and moduleId "12" give
                // "3_12".
                data = dbVideoInstance.FunDubbing4Dao().all("${stageId}_${moduleId}")
                adapter.setNewData(data)
            }
            deferred.await().let {
                hideLoading()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack2My -> {
                onBackPressed()
            }
            R.id.iv_img -> {
                // The clicked view must carry its FunDubbing4Data under the pojo tag, or this cast
                // throws.
                val pojo = v.getTag(com.cyvalia.common.R.id.pojo) as FunDubbing4Data
                val locationPath = pojo.locationPtah
                // A null path, a blank path or a path whose file is gone all end in the toast, and
                // nothing is played.
                if (locationPath.isNullOrBlank() || !File(locationPath).exists()) {
                    toast(getString(com.cyvalia.common.R.string.msg_error_lebo_file_not_exist))
                    return
                }
                fl_video.visibility = View.VISIBLE
                // A new controller is built and attached to exoVideo on every image tap, before
                // playback starts.
                setVideoPlayer()
                exoVideo.playVideo(locationPath)
            }
            R.id.tv_delete -> {
                val pojo = v.getTag(com.cyvalia.common.R.id.pojo) as FunDubbing4Data
                // A null path skips the whole block and a blank one returns, so such records get
                // no delete dialog.
                pojo.locationPtah?.let { locationPath ->
                    if (locationPath.isBlank()) {
                        return
                    }
                    val commomDialog = CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_deletes)) { dialog, confirm ->
                        dialog.dismiss()
                        if (confirm) {
                            // The position is read from the view's tag only after the user
                            // confirms.
                            val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                            // The row leaves the adapter before the file is deleted, and
                            // notifyDataSetChanged then rebinds every remaining row.
                            adapter.remove(position)
                            File(locationPath).delete()
                            adapter.notifyDataSetChanged()
                            // Rows are deleted by moduleCode from both the dubbing and the story
                            // DAOs, and then the result event is posted.
                            ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4Dao().delete(pojo.moduleCode)
                            ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4StoryDao().delete(pojo.moduleCode)
                            EventBus.getDefault().post(FunDubbing2ResultEvent())
                        }
                    }
                    commomDialog.setOnDismissListener { it.dismiss() }
                    commomDialog.setPositiveButton(getString(com.cyvalia.common.R.string.shanchu))
                    commomDialog.setNegativeButton(getString(com.cyvalia.common.R.string.bushanchu))
                    commomDialog.show()
                }
            }
            R.id.tv_share -> {

                toast(getString(com.cyvalia.common.R.string.msg_share_error))

            }
            else -> {

            }
        }
    }


    /**
     * 初始化播放器
     */
    private fun setVideoPlayer() {
        val standardVideoController = ShandardVideoContralls(this)
        //准备播放界面
        val prepareView = PrepareView(this)
        //引入布局
        standardVideoController.addControlComponent(prepareView)
        /******************************VOD视频流****************************************/
        val vod = VodControlView(this)
        vod.setLrcBtnShowAndHide(false)
        vod.setOnlyFullScreen()
        // The close button hides the overlay and pauses playback without releasing the player.
        vod.findViewById<RelativeLayout>(com.cyvalia.common.R.id.rlClose).setOnClickListener {
            fl_video.visibility = View.GONE
            exoVideo.onPause()
        }
        standardVideoController.addControlComponent(vod)
        standardVideoController.setCanChangePosition(false)
        exoVideo.setVideoController(standardVideoController)
        exoVideo.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    // When playback completes, the overlay is hidden; only this play state is
                    // handled.
                    VideoView.STATE_PLAYBACK_COMPLETED -> {
                        fl_video.visibility = View.GONE
                    }
                }
            }


        })
        // Adding exoVideo as a lifecycle observer lets the player receive the activity's lifecycle
        // events.
        lifecycle.addObserver(exoVideo)
    }

    /**
     * Hides the save-all area, shows the WeChat background and clears the loading view.
     */
    private fun ShowImformationUtils() {
        llCommonShowSaveAll.visibility = View.GONE
        rlCommonShowWechartBg.visibility = View.VISIBLE
        hideLoading()
    }

    /**
     * Writes the given record back through the DAO's update method.
     */
    private fun saveDB(data: FunDubbing4Data) {
        ConfigApplication.getInstance().getDbVideoInstance().FunDubbing4Dao().update(data)

    }
}
