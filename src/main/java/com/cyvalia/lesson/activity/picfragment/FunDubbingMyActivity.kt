/*
 * Shows the user's saved dubbing records from the local share database in a horizontal list, and
 * lets each record be played back, shared or deleted. initView wires the click listeners, builds
 * the list and creates the share helpers. One onClick handles both the fixed buttons and the
 * per-item buttons; item views must carry the record under the pojo tag, and the position tag is
 * also needed for delete. Sharing stores the chosen record in pData, uploads the video when no
 * share info exists yet, and then shows the share panel. The panel's channel buttons read pData,
 * so a record must be chosen for sharing before they are used.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.checkAndToLogin
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.upload.UploadLearn
import com.cyvalia.common.util.CacheBean
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.FunDubbingMyAdapter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

import kotlinx.android.synthetic.main.activity_fun_dubbing_my.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Every listener registered here and the item views read in onClick go through this single
 * handler.
 */
class FunDubbingMyActivity : BaseUploadActivity(), View.OnClickListener {
    lateinit var adapter: FunDubbingMyAdapter
    lateinit var uploadLearn: UploadLearn
    lateinit var utils: OnLineShareUtils
    lateinit var api: IWXAPI
    override fun onBindLayout() = R.layout.activity_fun_dubbing_my

    override fun initView() {
        v_finish.setOnClickListener(this)
        llCommonShowshareFriend.setOnClickListener(this)
        llCommonShowshareAll.setOnClickListener(this)
        tvGameCommonShowWC.setOnClickListener(this)
        llCommonShowshareFb.setOnClickListener(this)

        showLoading()

        setRecyclerView()

        // Creates the share and upload helpers here, before any click can reach onClick, because
        // the share branches use them.
        uploadLearn = UploadLearn(null, this@FunDubbingMyActivity)
        utils = OnLineShareUtils(this@FunDubbingMyActivity)

        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false)

    }

    override fun initData() {
    }

    override fun addLottieLoading() = true

    /**
     * Shows the loading state until the coroutine has read every record from the DAO, reversed
     * that order and given the list to the adapter; hideLoading only runs after setNewData.
     */
    private fun setRecyclerView() {
        recyclerView.setHorizontalManager(this)
        adapter = FunDubbingMyAdapter(this, R.layout.item_fun_dubbing_my).apply {
            recyclerView.adapter = this
        }

        launch {
            val list = async {
                ArrayList(ConfigApplication.instance.dbInstance.shareInfoDao().getAll().reversed())
            }
            adapter.setNewData(list.await())
            hideLoading()
        }
    }

    /**
     * Set only by the tv_share branch; the panel buttons and the upload callback read it, and
     * reading it before it is set throws.
     */
    lateinit var pData: ShareInfoData

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> onBackPressed()

            R.id.iv_img -> {
                //跳转评测页面
                val data = v.getTag(com.cyvalia.common.R.id.pojo) as ShareInfoData
                val videoPath = data.videoPath
                // A record whose video path is blank or whose file is gone is rejected with a
                // toast instead of opening the result screen.
                if (videoPath.isNullOrBlank() || !File(videoPath).exists()) {
                    toast(getString(com.cyvalia.common.R.string.msg_error_lebo_file_not_exist))
                    return
                }

                startActivity(Intent(this, FunDubbingResultActivity::class.java).putExtra("pojo", data))
            }

            R.id.tv_share -> {
                //分享

                if (!ConfigApplication.instance.isWXAppInstalled()) {
                    toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                    return
                }

                // Each check returns early without showing the loading state, so a failed check
                // leaves the screen unchanged.
                if (!checkAndToLogin()) {
                    return
                }

                pData = v.getTag(com.cyvalia.common.R.id.pojo) as ShareInfoData
                val videoPath = pData.videoPath
                if (videoPath.isNullOrBlank() || !File(videoPath).exists()) {
                    toast(getString(com.cyvalia.common.R.string.msg_error_lebo_file_not_exist))
                    return
                }

                showLoading()
                //判断是否有分享信息
                if (pData.shareInfoBack != null) {
                    ShowImformationUtils()
                } else {
                    ShowVideoService()
                }

                // Runs as soon as the share flow starts, whichever branch was taken and whether or
                // not the upload later succeeds.
                uploadLearn.UplaodInfo(pData.bookId, pData.moduleCode, "", "", 4, pData.templateCode, 0)
            }

            R.id.tv_delete -> {
                //删除评测记录

                val data = v.getTag(com.cyvalia.common.R.id.pojo) as ShareInfoData
                val videoPath = data.videoPath
                // Only a blank path stops deletion; a missing file still lets the DAO row and the
                // list item be removed.
                if (videoPath.isNullOrBlank()) {
                    return
                }

                CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_delete)) { dialog, con ->
                    dialog.dismiss()
                    // The file, the database row and the adapter item are removed only when the
                    // user confirms; cancelling just closes the dialog.
                    if (con) {
                        File(videoPath).delete()

                        ConfigApplication.instance.dbInstance.shareInfoDao().delete(data)
                        adapter.remove(v.getTag(com.cyvalia.common.R.id.position) as Int)
                    }
                }.apply {
                    setOnDismissListener {
                        // Restores full-screen mode with the bars hidden whenever the dialog
                        // closes, whether the user confirmed or cancelled.
                        ImmersionBar.with(this@FunDubbingMyActivity).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()
                    }
                    show()
                }
            }

            //朋友圈
            R.id.llCommonShowshareFriend -> {
                rlCommonShowWechartBg.visibility = View.GONE
                // The !! throws if no user info is held at this point.
                val pUserInfo = ConfigApplication.instance.pUserInfo!!
                val info = utils.getInfoUrl(pData.shareInfoBack, pUserInfo.nickName, "", 1)
                // The score and the three progress values come from the views on this screen, not
                // from pData.
                val bean = ShareBean(pData.title, pData.shareInfoBack?.mediaPath, pData.shareInfoBack?.mediaPath,
                        info.shareCode, tvScore.text.toString(), pg_precise.progress, pg_fluent.progress, pg_comp.progress)
                ARouter.getInstance().build("/common/ShareActivity").withInt("type", 1).withSerializable("bean", bean).navigation()
            }

            //所有渠道
            R.id.llCommonShowshareAll -> {
                rlCommonShowWechartBg.visibility = View.GONE
                val pUserInfo = ConfigApplication.instance.pUserInfo!!
                val info = utils.getInfoUrl(pData.shareInfoBack, pUserInfo.nickName, "", 1)
                val bean = ShareBean(pData.title, pData.shareInfoBack?.mediaPath, pData.shareInfoBack?.mediaPath,
                        info.shareCode, tvScore.text.toString(), pg_precise.progress, pg_fluent.progress, pg_comp.progress)
                // Same bean as the moments share; the only difference is the extra isFriend flag
                // set to false.
                ARouter.getInstance().build("/common/ShareActivity").withInt("type", 1).withSerializable("bean", bean).withBoolean("isFriend", false).navigation()
            }

            //FaceBook
            R.id.llCommonShowshareFb -> {
                rlCommonShowWechartBg.visibility = View.GONE

                utils.ShareInfomation(pData.shareInfoBack, CacheBean.shareName(ConfigApplication.instance.pUserInfo), pData.title, 1)
            }

            //提示微信点开
            R.id.tvGameCommonShowWC -> {
                rlCommonShowWechartBg.visibility = View.GONE
            }

        }

    }

    /**
     * 上传视频信息
     */
    private fun ShowVideoService() {
        // Both callbacks hide the loading state, so the spinner never stays up after the upload
        // returns.
        showLoading()
        utils.ShowVideoService(pData, 7, object : OnLineShareUtils.OnLineShareCallBack {
            override fun onSuccess(result: ShareInfoBack?) {
                hideLoading()
                // If result is null, null is stored as the share info and saved, and the panel is
                // still shown.
                result?.bookName = pData.title
                pData.shareInfoBack = result
                saveDB(pData)

                ShowImformationUtils()
            }

            override fun onError(msg: String) {
                hideLoading()
            }
        })
    }

    /**
     * 展示分享信息
     *
     */
    private fun ShowImformationUtils() {
        // Hides the save-all section and shows the share panel whose buttons are handled in
        // onClick.
        llCommonShowSaveAll.visibility = View.GONE
        rlCommonShowWechartBg.visibility = View.VISIBLE
        hideLoading()
    }

    /**
     * 更新数据库中的分享记录
     */
    private fun saveDB(data: ShareInfoData) {
        // Writes the record back through the DAO so the returned share info is reused next time
        // and the upload is skipped.
        ConfigApplication.instance.dbInstance.shareInfoDao().update(data)
    }

}
