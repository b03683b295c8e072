/*
 * Lets a user draw or erase over a lesson module's background image, upload a photo or a short
 * video as their interaction, browse their own and their class's interactions, like them and share
 * them. initView reads the book from the intent, then getModule loads the module and its template;
 * that result triggers getInteract, which fills the two lists. getClassList fills the class popup
 * separately, and picking a class there sets classGuid and reloads the interactions. An upload
 * runs choiceP or choiceVideo, then the size and duration checks in setVideoTranscoder for videos,
 * then UploadMessage and sendInteract, which reloads the lists when the server reports success.
 * Sharing first fetches a share code into shareInfoBack, and the share-panel buttons then read
 * that shared field.
 */
package com.cyvalia.lesson.activity.spark

import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.facebook.stetho.common.LogUtil
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.api.entity.spark.SparkClassPojo
import com.cyvalia.api.entity.spark.SparkInteractPojo
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.api.entity.spark.SparkModuleTemplatePojo
import com.cyvalia.api.entity.spark.SparkPersonalInteractPojo
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.video.CustomProgressDialog
import com.cyvalia.common.tool.video.FileSizeUtil
import com.cyvalia.common.tool.video.VideoCompress
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.glide.GlideEngine
import com.cyvalia.common.view.paintduck.MyDrawing
import com.cyvalia.common.view.setMargins
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.spark.SparkClassListAdapter
import com.cyvalia.lesson.adapter.spark.SparkInteractAdapter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File

import kotlinx.android.synthetic.main.activity_spark_write.*

import org.json.JSONException
import org.json.JSONObject

/**
 * One onClick handles both the activity's own views and the item views inside the adapters. For
 * the adapter views it reads the data it needs from view tags.
 */
class SparkWriteActivity : BaseUploadActivity(), View.OnClickListener {

    /**
     * Created once in initView and reused to read each chosen video's duration. onDestroy releases
     * it.
     */
    lateinit var mmr: MediaMetadataRetriever  // 视频转码
    private val SETTING_CODE: Int = 1
    /**
     * Holds at most the user's own single interaction. getInteract replaces it only when that
     * interaction has materials.
     */
    lateinit var myAdapter: SparkInteractAdapter
    lateinit var classAdapter: SparkInteractAdapter

    /**
     * Assigned only in getModule's success callback. It stays uninitialised if that request fails
     * or returns null.
     */
    lateinit var pojo: SparkModulePojo
    lateinit var request: lelCommonRequest

    /**
     * Stays empty until a class is tapped in the popup, so the first getInteract call sends an
     * empty classGuid.
     */
    var classGuid: String = ""
    lateinit var bookPojo: SparkBookPojo
    /**
     * Read from the "bookId" extra and defaults to 0 when the extra is absent. It is sent with
     * every interact, like and share request.
     */
    var bookId:Long = 0
    /**
     * Pen and eraser toggle flags. paintDoo and clearDoo each clear the other flag, so at most one
     * of them is true after either runs.
     */
    var isCanWrite: Boolean = false
    var isCanClear: Boolean = false

    lateinit var rv_class_list: RecyclerView
    lateinit var popupWindow: PopupWindow
    lateinit var classListAdapter: SparkClassListAdapter


    /**
     * Null until getModule succeeds. getInteract and sendInteract read moduleCode and templateCode
     * through it, so those fields are sent as null before it loads.
     */
    var templateOut: SparkModuleTemplatePojo? = null

    override fun onBindLayout(): Int {
        return R.layout.activity_spark_write
    }

    /**
     * The recycler views are set up before the intent is read, so both interaction adapters exist
     * even on the early return below. Module loading, class loading and popup creation all depend
     * on a non-empty "dataList" extra.
     */
    override fun initView() {

        iv_finish.setOnClickListener(this)
        iv_unit_white.setOnClickListener(this)
        iv_unit_eraser.setOnClickListener(this)
        iv_unit_delete.setOnClickListener(this)

        ll_record_video.setOnClickListener(this)
        ll_record_photo.setOnClickListener(this)

        ll_select_class.setOnClickListener(this)

        tvGameCommonShowWC.setOnClickListener(this)
        llCommonShowshareFriend.setOnClickListener(this)
        llCommonShowshareAll.setOnClickListener(this)
        llCommonShowshareFb.setOnClickListener(this)
        llCommonShowSaveAll.visibility = View.GONE

        request = lelCommonRequest.getInstance()

        mmr = MediaMetadataRetriever()  // 视频处理

        utils = OnLineShareUtils(this)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)

        mProcessingDialog = CustomProgressDialog(this)
        // Cancelling the compression dialog only dismisses it; the compression task keeps running.
        mProcessingDialog.setOnCancelListener { mProcessingDialog.dismiss() }

        setRecyclerView()

        // Only the first element is used, and it is cast to SparkBookPojo.
        val list = intent.getParcelableArrayListExtra<Parcelable>("dataList")
        if (list == null || list.isEmpty())
            return

        tv_title.text = intent.getStringExtra("title")
        bookId = intent.getLongExtra("bookId",0)
        bookPojo = list[0] as SparkBookPojo

        // lessonModuleCode must be non-null here, or the !! throws.
        getModule(bookPojo.lessonModuleCode!!)

        getClassList()

        initPopupWindow()

        // Template "T040" offers video recording with a dp_56 bottom margin on the background.
        // Every other template offers a photo instead, with a dp_42 margin.
        if (bookPojo.templateCode == "T040") {
            iv_bgImg.setMargins(0, 0, 0, resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_56))
            ll_record_video.visibility = View.VISIBLE
            ll_record_photo.visibility = View.GONE
        } else {
            iv_bgImg.setMargins(0, 0, 0, resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_42))
            ll_record_video.visibility = View.GONE
            ll_record_photo.visibility = View.VISIBLE
        }

        clickAudioPermissions { }
    }

    /**
     * selectIndex starts at 0 to match getClassList, which shows the first class's name in the
     * selector. A touch outside the popup dismisses it.
     */
    private fun initPopupWindow() {
        val inflate: View = View.inflate(this, R.layout.popup_spark_class_list, null)
        rv_class_list = inflate.findViewById(R.id.rv_class_list)
        rv_class_list.setVerticalManager(this)
        classListAdapter =
            SparkClassListAdapter(this, R.layout.item_spark_class_list)
        classListAdapter.selectIndex = 0
        rv_class_list.adapter = classListAdapter

        popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
    }

    /**
     * Marks the row in the popup, shows its name, stores its classGuid (null becomes "") and
     * reloads the interactions for that class.
     */
    private fun clickItem(position: Int) {
        classListAdapter.clickTag(position)

        val classPojo: SparkClassPojo = classListAdapter.data[position] as SparkClassPojo
        tv_select_className.text = classPojo.className
        classGuid = classPojo.classGuid?: ""
        getInteract()
    }

    lateinit var mProcessingDialog: CustomProgressDialog
    /**
     * Kept only so onDestroy can cancel a compression that is still running. It is set only for
     * videos of 20 MB or more.
     */
    private var task: VideoCompress.VideoCompressTask? = null

    /**
     * Written by the iv_share success callback and read by all three share buttons, so a share
     * button needs a successful iv_share first.
     */
    var shareInfoBack: ShareInfoBack? = null
    lateinit var utils: OnLineShareUtils
    lateinit var api: IWXAPI

    /**
     * Both lists use the same item layout. The MY or CLASS mode passed here is what the ll_likeNum
     * branch reads back from the adapter_type tag to decide which list to update.
     */
    private fun setRecyclerView() {

        rv_interact_my.setVerticalManager(this)
        myAdapter = SparkInteractAdapter(
            this,
            R.layout.item_spark_write_class,
            SparkInteractAdapter.MY
        )
        rv_interact_my.adapter = myAdapter

        rv_interact_class.setVerticalManager(this)
        classAdapter = SparkInteractAdapter(
            this,
            R.layout.item_spark_write_class,
            SparkInteractAdapter.CLASS
        )
        rv_interact_class.adapter = classAdapter
    }

    override fun initData() {
    }

    /**
     * The branches for iv_materialUrl, ll_likeNum, iv_share and v_parent cast view tags without
     * checks, so those views must carry the pojo, position and adapter_type tags they read.
     */
    override fun onClick(v: View?) {
        val vId = v?.id

        //单击事件
        if (vId == R.id.iv_finish) {
            onBackPressed()
        }

        //白板
        else if (vId == R.id.iv_unit_white) {
            paintDoo()
        }

        //橡皮
        else if (vId == R.id.iv_unit_eraser) {
            clearDoo()
        }
        // 清除
        else if (vId == R.id.iv_unit_delete) {
            // Both tools are switched off before the drawing is cleared, so the canvas is left
            // disabled afterwards.
            closeWhiteEraser()
            handwrite.clear(true)
        }
        // 视频
        else if (vId == R.id.ll_record_video) {
            choiceVideo()
        }
        // 图片
        else if (vId == R.id.ll_record_photo) {
            choiceP()
        }
        //查看原件
        else if (vId == R.id.iv_materialUrl) {

            // Only the first child material is opened. osType 1 opens the image viewer and 2 opens
            // the video screen; any other value does nothing.
            val childOutList = (v?.getTag(com.cyvalia.common.R.id.pojo) as SparkPersonalInteractPojo).childOutList
            if (childOutList == null || childOutList.isEmpty()) {
                return
            }

            val pojo = childOutList!![0]

            when (pojo.osType) {
                1 -> {
                    //查看图片
                    ARouter.getInstance().build("/user/ImageDetailActivity")
                        .withInt("index", 0)
                        .withStringArrayList("pictures", arrayListOf(pojo.materialUrl))
                        .navigation()
                }
                2 -> {
                    ARouter.getInstance().build("/lesson/SparkVideoActivity")
                        .withString("videoUrl", pojo.materialUrl)
                        .navigation()
                }
            }
        }

        else if (vId == R.id.ll_likeNum) {
            // An item already liked (isMyLike == 1) only gets a toast. Otherwise addLike sends the
            // request and updates this row by position.
            val position = v?.getTag(com.cyvalia.common.R.id.position) as Int
            val pos: SparkPersonalInteractPojo =
                v?.getTag(com.cyvalia.common.R.id.pojo) as SparkPersonalInteractPojo
            val adapterType = v?.getTag(com.cyvalia.common.R.id.adapter_type) as Int

            if (pos.isMyLike == 1) {
                toast(getString(com.cyvalia.common.R.string.msg_liked))
            } else {
                addLike(pos.interactId, adapterType, position)
            }
        }

        //分享
        else if (vId == R.id.iv_share) {

            // The share type sent depends on the first material: osType 1 (image) sends type 5,
            // anything else sends 4.
            val childOutList = (v?.getTag(com.cyvalia.common.R.id.pojo) as SparkPersonalInteractPojo).childOutList
            if (childOutList == null || childOutList.isEmpty()) {
                return
            }

            val pojo = childOutList!![0]
            getShowInformation(bookPojo.lessonModuleCode!!,
                if (pojo.osType == 1) 5 else 4, pojo.materialUrl,
                object : OnLineShareUtils.OnLineShareCallBack {
                    override fun onSuccess(result: ShareInfoBack?) {
                        if (result == null)
                            return

                        // The book name falls back to a fixed default when the "bookName" extra is
                        // missing. isPicture then selects the share title and code used by the
                        // share buttons.
                        result.bookName = intent.getStringExtra("bookName") ?: "书本"
                        result.isPicture = pojo.osType == 1

                        shareInfoBack = result
                        //打开背景
                        rlCommonShowWechartBg.visibility = View.VISIBLE
                    }

                    override fun onError(msg: String) {}
                })
        }

        //关闭
        else if (vId == R.id.tvGameCommonShowWC) {
            // Only hides the share panel; shareInfoBack keeps the last result.
            rlCommonShowWechartBg.visibility = View.GONE
        }

        //朋友圈
        else if (vId == R.id.llCommonShowshareFriend) {
            // Requires shareInfoBack from an earlier successful iv_share response; otherwise the !!
            // throws. Without own items the student name is sent empty.
            utils.ShareInfomation(
                true,
                shareInfoBack,
                myAdapter.data.getOrNull(0)?.studentName ?: "",
                api,
                if (shareInfoBack!!.isPicture) "互动图片" else "互动视频",
                if (shareInfoBack!!.isPicture) 9 else 8,
                object : OnLineShareUtils.OnLineShareCallBack {
                    override fun onSuccess(result: ShareInfoBack?) {}

                    override fun onError(msg: String) {
                        toast(getString(com.cyvalia.common.R.string.msg_share_error))
                    }
                })
        }

        //分享微信
        else if (vId == R.id.llCommonShowshareAll) {
            utils.ShareInfomation(
                false,
                shareInfoBack,
                myAdapter.data.getOrNull(0)?.studentName ?: "",
                api,
                if (shareInfoBack!!.isPicture) "互动图片" else "互动视频",
                if (shareInfoBack!!.isPicture) 9 else 8,
                object : OnLineShareUtils.OnLineShareCallBack {
                    override fun onSuccess(result: ShareInfoBack?) {}

                    override fun onError(msg: String) {
                        toast(getString(com.cyvalia.common.R.string.msg_share_error))
                    }
                })
        }

        //分享到Facebook
        else if (vId == R.id.llCommonShowshareFb) {
            // This overload takes no callback and no API object, so a failure here shows no error
            // toast.
            utils.ShareInfomation(
                shareInfoBack,
                myAdapter.data.getOrNull(0)?.studentName ?: "",
                if (shareInfoBack!!.isPicture) "互动图片" else "互动视频",
                if (shareInfoBack!!.isPicture) 9 else 8
            )
        }

        // 弹出班级
        else if (vId == R.id.ll_select_class) {
            // The popup is anchored under the class selector. It has content only after
            // getClassList has succeeded.
            popupWindow.showAsDropDown(v)
        }
        // 班级点击
        else if (vId == R.id.v_parent) {
            // Tapping the class that is already selected only closes the popup, which avoids a
            // repeated interact request.
            val position = v?.getTag(com.cyvalia.common.R.id.position) as Int
            if (position != classListAdapter.selectIndex) {
                clickItem(position)
            }
            popupWindow.dismiss()
        }
    }

    /**
     * Unlike the other requests, the body is built by AssembleRequestBady from a plain org.json
     * object. The loading indicator shown first is hidden in onRequsetResultUI.
     */
    private fun getModule(code: String) {
        try {
            showLoading()
            val data = JSONObject()
            data.put("moduleCode", code)

            val lelAssembleRequest = AssembleRequestBady(this, data)
            request.upLoadData(lelAssembleRequest.toString(), lelConsts.QUERYDATAINFO, "",
                object : lelCommonRequestCallback<SparkModulePojo>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    override fun onSuccess(b: SparkModulePojo?) {
                        // On a null body pojo is never assigned. A null templateOut also stops
                        // here, so neither the interactions nor the background image load.
                        if (b == null) return

                        pojo = b

                        if (b.templateOut == null)
                            return

                        // templateOut has to be set before getInteract runs, because getInteract
                        // reads its codes.
                        templateOut = b.templateOut!!
                        getInteract()

                        if (!templateOut!!.list.isNullOrEmpty()) {
                            Glide.with(this@SparkWriteActivity)
                                .load(templateOut!!.list!![0].bgImg)
                                .into(iv_bgImg)
                        }
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, msg)
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends bookId, the template's module and template codes, and classGuid. The class list is
     * always replaced by the response, but the own list is replaced only when the response has own
     * materials. For example, a reply whose myOsInteract has an empty childOutList leaves any
     * earlier own item on screen.
     */
    private fun getInteract() {
        try {
            showLoading()
            val data = StringTUtils.OuterParametersToken(this)

            val dataRequest = com.alibaba.fastjson.JSONObject() // the envelope is fastjson's, which cannot write an org.json object
            dataRequest.put("bookId",bookId)
            dataRequest.put("moduleCode",templateOut?.moduleCode)
            dataRequest.put("templateCode",templateOut?.templateCode)
            dataRequest.put("classGuid",classGuid)

            data.put("data", dataRequest)

            request.upLoadData(data.toString(), lelConsts.GETMYOSINTERACTMATERIAL, "",
                object : lelCommonRequestCallback<SparkInteractPojo>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    override fun onSuccess(b: SparkInteractPojo?) {

                        if (b == null) return

                        if (b.myOsInteract != null && !b.myOsInteract!!.childOutList.isNullOrEmpty()) {
                            myAdapter.setNewData(arrayListOf(b.myOsInteract!!))
                        }

                        classAdapter.setNewData(b.classInteractMaterialList)
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, msg)
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Registers an uploaded file's server path. itemType 2 sends it as imgUrl and 4 as videoUrl;
     * any other value sends neither key.
     */
    private fun sendInteract(realPath: String, itemType: Int) {
        try {
            showLoading()
            val data = StringTUtils.OuterParametersToken(this)

            val dataRequest = com.alibaba.fastjson.JSONObject() // the envelope is fastjson's, which cannot write an org.json object
            dataRequest.put("bookId",bookId)
            dataRequest.put("moduleCode",templateOut?.moduleCode)
            dataRequest.put("templateCode",templateOut?.templateCode)
            when (itemType) {
                2 -> {
                    dataRequest.put("imgUrl",realPath)
                }
                4 -> {
                    dataRequest.put("videoUrl",realPath)
                }
            }
            data.put("data", dataRequest)

            request.upLoadData(data.toString(), lelConsts.ADDOSINTERACTMATERIAL,
                "status",
                object : lelCommonRequestCallback<Int>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    // The "status" field decides the outcome. 0 shows the "uploaded" message, 1
                    // reloads both lists, and any other value does nothing.
                    override fun onSuccess(b: Int?) {
                        if (b == null) return

                        if (b == 0) {
                            toast(getString(com.cyvalia.common.R.string.msg_uploaded))
                        } else if (b == 1) {
                            getInteract()
                        }

                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, msg)
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends an empty data object and reads the "classList" field. The class selector becomes
     * visible only here, so an empty or failed result keeps it hidden.
     */
    private fun getClassList() {
        try {
            showLoading()
            val data = StringTUtils.OuterParametersToken(this)
            data.put("data", JSONObject())

            request.upLoadData(data.toString(), lelConsts.GETMYCLASSLIST, "classList",
                object : lelCommonRequestCallback<ArrayList<SparkClassPojo>>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    override fun onSuccess(b: ArrayList<SparkClassPojo>?) {

                        if (b == null || b.isEmpty())
                            return

                        ll_select_class.visibility = View.VISIBLE  //展示下拉
                        classListAdapter.setNewData(b)

                        // Only the label shows the first class; classGuid is not set from it and
                        // stays "" until clickItem runs.
                        val pojo: SparkClassPojo = classListAdapter.data[0] as SparkClassPojo
                        tv_select_className.text = pojo.className
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, msg)
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 点赞
     */
    private fun addLike(interactId: Long, adapterType: Int, position: Int) {
        // A status of 0 updates the tapped row locally instead of reloading the list. For example,
        // likeNum 3 becomes 4, isMyLike becomes 1 and only that row is rebound. A null or any
        // other status shows the "already liked" message.
        try {
            showLoading()
            val data = StringTUtils.OuterParametersToken(this)

            val dataRequest = com.alibaba.fastjson.JSONObject() // the envelope is fastjson's, which cannot write an org.json object
            dataRequest.put("interactId",interactId)
            data.put("data", dataRequest)

            request.upLoadData(data.toString(), lelConsts.ADDOSINTERACTLIKE, "status",
                object : lelCommonRequestCallback<Int>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    override fun onSuccess(b: Int?) {
                        if (b != null && b == 0) {

                            // adapterType comes from the row's tag and picks which list's item at
                            // that position is changed.
                            if (adapterType == SparkInteractAdapter.MY) {
                                val item = myAdapter.getItem(position)

                                if (item != null) {
                                    item.likeNum ++
                                    item.isMyLike = 1
                                    myAdapter.notifyItemChanged(position)
                                }

                            } else if (adapterType == SparkInteractAdapter.CLASS) {
                                val item = classAdapter.getItem(position)

                                if (item != null) {
                                    item.likeNum ++
                                    item.isMyLike = 1
                                    classAdapter.notifyItemChanged(position)
                                }
                            }
                        } else {
                            toast(getString(com.cyvalia.common.R.string.msg_liked))
                        }
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, msg)
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取分享码
     */
    private fun getShowInformation(
        moduleCode: String, type: Int, webPath: String?,
        callBack: OnLineShareUtils.OnLineShareCallBack
    ) {
        // No loading dialog is shown here. The reply body is parsed as JSON for "shareCode", and
        // when that is empty the callback's onSuccess is never called.
        try {
            val data = StringTUtils.OuterParametersToken(this)
            val dataRequest = com.alibaba.fastjson.JSONObject() // the envelope is fastjson's, which cannot write an org.json object
            dataRequest.put("moduleCode",moduleCode)
            dataRequest.put("type",type)
            dataRequest.put("webPath",webPath)
            dataRequest.put("bookId",bookId)
            data.put("data", dataRequest)

            request.upLoadData(data.toString(), lelConsts.UPLOADVIDEOINFO, "",
                object : lelCommonRequestCallback<String>() {
                    override fun onRequsetResultUI() {
                        // Runs when the request finishes. The iv_share caller's onError is empty,
                        // so at that call site this has no visible effect.
                        callBack.onError("")
                    }

                    override fun onSuccess(b: String?) {

                        val shareCode =
                            JSONObject(b).getString("shareCode")
                        if (TextUtils.isEmpty(shareCode)) {
                            return
                        }
                        val shareInfoBack = ShareInfoBack()
                        shareInfoBack.code = shareCode
                        // mediaPath is the material URL that was sent as webPath.
                        shareInfoBack.mediaPath = webPath
                        callBack.onSuccess(shareInfoBack)
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, msg)
                    }

                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                    }
                })

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Resets both tool flags and disables the drawing view.
     */
    private fun closeWhiteEraser() {
        isCanWrite = false
        isCanClear = false
        if (handwrite != null) handwrite.isEnabled = false
    }

    /**
     * Toggles the pen. From off, the first tap makes the canvas visible, enabled and in DRAW mode,
     * and isCanWrite becomes true. The second tap only disables the canvas and sets isCanWrite
     * back to false.
     */
    private fun paintDoo() {
        if (isCanWrite) {
            handwrite.isEnabled = false
        } else {
            closeWhiteEraser()
            handwrite.isEnabled = true
            isCanClear = false
            handwrite.visibility = View.VISIBLE
            handwrite.setMode(MyDrawing.Mode.DRAW) //画笔
        }
        isCanWrite = !isCanWrite
    }

    /**
     * Toggles the eraser. Entering it sets isCanWrite false, so the next tap sets isEnabled to
     * that false value, which disables the canvas before isCanClear flips back to false.
     */
    private fun clearDoo() {
        if (isCanClear) {
            handwrite.isEnabled = isCanWrite
        } else {
            closeWhiteEraser()
            handwrite.visibility = View.VISIBLE
            handwrite.isClickable = true
            handwrite.isEnabled = true
            isCanWrite = false
            handwrite.setMode(MyDrawing.Mode.ERASER) //橡皮擦
        }
        isCanClear = !isCanClear
    }

    /**
     * 视频转码的方法
     */
    private fun setVideoTranscoder(videoPath: String) {

        // Size in whole megabytes by integer division. For example, 157,286,400 bytes gives 150,
        // which is rejected below, and 20,971,519 bytes gives 19, which is uploaded directly.
        val fileLength = File(videoPath).length()
        val fileSize = fileLength / 1024 / 1024
        mmr.setDataSource(videoPath)
        // The duration is returned as a string of milliseconds. An empty value ends here silently,
        // with no upload and no message.
        val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        if (TextUtils.isEmpty(duration)) {
            return
        }

        //61s 150M 以上提示
        if (Integer.parseInt(duration!!) > 61 * 1000 || fileSize >= 150) {
            Toast.makeText(this, getString(com.cyvalia.common.R.string.msg_error_long_video), Toast.LENGTH_SHORT).show()
            return
        }

        // From 20 MB up, the video is compressed into the fixed TRANSCODE_FILE_PATH, which each
        // compression overwrites. The upload then reads from that path.
        if (fileSize < 20) {  //低于20M 直接上传
            UploadMessage(videoPath, 4)
        } else {

            // 不低于20M，压缩后上传
            task = VideoCompress.compressVideoMedium(
                videoPath,
                lelConsts.TRANSCODE_FILE_PATH,
                object : VideoCompress.CompressListener {
                    override fun onStart() {
                        mProcessingDialog.show()
                    }

                    override fun onSuccess() {
                        mProcessingDialog.dismiss()
                        val path = lelConsts.TRANSCODE_FILE_PATH
                        val fileLength = File(path).length()
                        val fileSize = fileLength / 1024 / 1024
                        // A missing or empty output file has length 0 and ends here with no
                        // upload and no message.
                        if (fileLength == 0L) {  //null file error
                            return
                        }
                        UploadMessage(path, 4)
                    }

                    override fun onFail() {
                        mProcessingDialog.dismiss()
                        Toast.makeText(
                            (this@SparkWriteActivity),
                            getString(com.cyvalia.common.R.string.msg_error_compress_video),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onProgress(percent: Float) {
                        // The percentage is truncated, so 42.7 shows as 42.
                        mProcessingDialog.progress = percent.toInt()
                    }
                })
        }
    }

    private fun choiceVideo() {
        // Takes only the first selected video. The file provider authority is derived from the
        // package name.
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
            .onlyVideo()
            .setPuzzleMenu(false)
            .setCleanMenu(false)
            .setFileProviderAuthority(packageName + ".fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: java.util.ArrayList<Photo>, isOriginal: Boolean) {
                    if (photos.isEmpty())
                        return
                    val localUrl = photos[0].path
                    if (!TextUtils.isEmpty(localUrl)) {
                        LogUtil.e(this@SparkWriteActivity.javaClass.name, "视频地址：" + localUrl)
                        LogUtil.e("KEY_TAG", "======== 当前进程视频大小：" + FileSizeUtil.getFileOrFilesSize(localUrl) / 1024 + "K")
                        setVideoTranscoder(localUrl)
                    } else {
                        ToastLepUtils.showShort(
                            this@SparkWriteActivity,
                            getString(com.cyvalia.common.R.string.msg_error_video_url)
                        )
                    }
                }

                override fun onCancel() {}
            })
    }

    private fun choiceP() {
        // Photos skip all size checks and go straight to UploadMessage as item type 2.
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
            .setPuzzleMenu(false)
            .setCleanMenu(false)
            .setFileProviderAuthority("com.cyvalia.xiaofan.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: java.util.ArrayList<Photo>, isOriginal: Boolean) {
                    if (photos.isEmpty())
                        return
                    val localUrl = photos[0].path
                    if (!TextUtils.isEmpty(localUrl)) {
                        // Inside the anonymous callback, this refers to the SelectCallback object,
                        // so the log tag is that class's name rather than the activity's.
                        LogUtil.e(this.javaClass.name, "图片地址：" + localUrl)
                        UploadMessage(localUrl, 2)
                    } else {
                        ToastLepUtils.showShort(
                            this@SparkWriteActivity,
                            getString(com.cyvalia.common.R.string.msg_error_img_url)
                        )
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * 上传 图片、视频
     * @param  content : 图片文件 、视频文件
     * @param  itemType :  2 图片  4 视频
     */
    private fun UploadMessage(content: String, itemType: Int) {
        // The response must be JSON holding object.realPath. That path goes to sendInteract with
        // the same itemType, while an empty response ends the flow without a message.
        showLoading()
        request.upLoadFiles(itemType, content,
            object : lelCommonRequestCallback<String>() {
                override fun onRequsetResultUI() {
                    dismissLoading()
                }

                override fun onSuccess(reult: String?) {
                    if (!TextUtils.isEmpty(reult)) {
                        val data = JSONObject(reult)
                            .getJSONObject("object")
                            .getString("realPath")
                        sendInteract(data, itemType)
                    }
                }

                override fun onError(msg: String) {
                    StringTUtils.requestBackLogShow(this@SparkWriteActivity,
                        getString(com.cyvalia.common.R.string.msg_error_upload_file)
                    )
                }

                override fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(this@SparkWriteActivity, "请求超时")
                }
            })
    }

    override fun onDestroy() {
        // Releases the metadata retriever. It also cancels a compression only while its task is
        // RUNNING, and the task exists only after a video of 20 MB or more.
        super.onDestroy()
        mmr.release()
        if (task != null) {
            if (task!!.status == AsyncTask.Status.RUNNING) {
                task!!.cancel(true)
            }
        }
    }

    override fun addLottieLoading(): Boolean{
        return true
    }
}
