/*
 * Presents the homework tasks handed in through the intent as a list, where each row can hold up
 * to five photos or a voice answer. Each row's material is uploaded and submitted as homework, and
 * then that task's record and teacher replies are reloaded. initData seeds the shared data list
 * and fires getHomeWork for every row, and setRecyclerView routes every row and child click.
 * Photos reach a slot through the camera result or the album picker. A confirmed photo or voice
 * submission goes through UploadMessage, then UploadHomeWork, then getHomeWork, while a recording
 * runs on a 100 ms mHandler tick and ends in completedRecord, which writes into the row held in
 * pos.
 */
package com.cyvalia.book.activity.od

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.facebook.stetho.common.LogUtil
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.CustomCameraLandscapeActivity
import com.huantansheng.easyphotos.ui.CustomCameraPortraitActivity
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.book.ODHomeWork
import com.cyvalia.api.entity.book.ODHomeWorkBean
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.entity.share.BackImageUrl
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.book.R
import com.cyvalia.book.adapter.WorkPunchAdapter
import com.cyvalia.book.adapter.WorkPunchPhotoAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.LoadWorkPunchDialog
import com.cyvalia.common.dialog.ODWorkPunchDialog
import com.cyvalia.common.event.ODDayChangeEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.audio.AudioPlayUtils
import com.cyvalia.common.tool.media.VoiceRecorder
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastUtil
import com.cyvalia.common.util.glide.GlideEngine
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.mprogress.XCRoundProgressBar

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles the back, tips and recording-ring taps itself through onClick; list interactions go
 * through the adapter listeners set in setRecyclerView.
 */
class WorkPunchActivity : BaseActivity(), View.OnClickListener {
    override fun onBindLayout(): Int {
        return R.layout.activity_work_punch
    }

    /**
     * Tells the base activity to scale against screen width only when the app runs on a pad.
     */
    override fun isBaseOnWidth(): Boolean {
        return ConfigApplication.getInstance().isPad
    }

    /**
     * Design width in dp the base activity scales against: 812 on a pad, 375 otherwise.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.getInstance().isPad) 812f else 375f
    }

    private var mAdapter: WorkPunchAdapter? = null
    /**
     * After initData this is the very same list object as queryTemplateOut.list, which the adapter
     * was built on, so edits made through data are what the adapter shows on its next refresh.
     */
    var data: MutableList<TemplateOutList> = ArrayList()
    private lateinit var queryTemplateOut: QueryTemplateOut

    /**
     * Created anew by each roundAudio call; completedRecord and the tick handler dereference it
     * with !!, so they rely on a recording having been started first.
     */
    private var recorder: VoiceRecorder? = null
    /**
     * Used only as the Message.what code of the recording tick, not as a time.
     */
    private var START_RECORD_TIME = 0
    /**
     * Recording limit in milliseconds; divided by the 100 ms tick it gives 600 ticks, the same
     * value set as the progress ring's max.
     */
    private var timeTotal = 60 * 1000 // 录制时间
    /**
     * Number of 100 ms ticks elapsed in the current recording; reset to 0 whenever recording
     * stops.
     */
    private var recordIndex = 0

    /**
     * Formats a millisecond duration as minutes and seconds; UTC keeps the device offset out, so
     * 75000 ms becomes "01:15". Only minutes and seconds are shown, so 3660000 ms prints "01:00".
     */
    val format by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
    private lateinit var common: AudioPlayUtils
    /**
     * Row index of the last play or record action; completedRecord writes the new recording into
     * data[pos].
     */
    private var pos: Int = 0

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_tips).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivProgress).setOnClickListener(this)
        findViewById<XCRoundProgressBar>(R.id.xcProgress).setOnClickListener(this)
        // 600 ticks of 100 ms equal the 60 s timeTotal, so the ring fills exactly as the tick
        // handler reaches its limit.
        findViewById<XCRoundProgressBar>(R.id.xcProgress).setMax(600)
        request = lelCommonRequest.getInstance()

        common = AudioPlayUtils(this, null)
        // Registering the player as a lifecycle observer lets it receive this activity's lifecycle
        // events.
        lifecycle.addObserver(common)
    }

    override fun initData() {
        // The launcher must put a QueryTemplateOut under "moduleCode"; any other value, or none,
        // makes this cast throw.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut
        data = queryTemplateOut.list

        // Each getHomeWork call is asynchronous, so the seeding below runs before any server data
        // arrives, and the later responses fill teacher and student fields on top of it.
        for (index in data.indices) {
            getHomeWork(index, data[index])
            // Type 2 rows get five empty-string slots, one per photo the student may attach; an
            // empty string marks a free slot everywhere in this class.
            if (data[index].homeWorkType == 2) {
                data[index].photoList =
                    mutableListOf("", "", "", "", "")
            } else {
                // Every other type is forced to 1 and shown with the book's cover image.
                data[index].homeWorkType = 1
                data[index].imgUrl = queryTemplateOut.book.bookCoverUrl
            }
        }
        setRecyclerView()
    }

    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(this)
        // Built on queryTemplateOut.list, the same list as data, so setNewData(data) later
        // refreshes it in place.
        mAdapter = WorkPunchAdapter(queryTemplateOut.list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Every row and child click first fetches that row's views; the non-null casts mean each
        // row layout has to hold all five of these views.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val groupA = adapter.getViewByPosition(
                this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.groupAdd
            ) as Group
            val groupU = adapter.getViewByPosition(
                this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.groupUnload
            ) as Group
            val groupR = adapter.getViewByPosition(
                this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.groupReply
            ) as Group
            val ivUnread = adapter.getViewByPosition(
                this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.iv_unread
            ) as ImageView
            val btnC = adapter.getViewByPosition(
                this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.cl_reply_btn
            ) as ConstraintLayout
            // A play button pressed while audio is playing only stops playback and returns, so it
            // works as a stop toggle; any other control stops playback first and then carries on.
            if (view.id == R.id.iv_play_me || view.id == R.id.iv_play_book) {
                if (common.isPlaying) {
                    restUI(position)
                    return@setOnItemChildClickListener
                }
            } else {
                restUI(position)
            }
            when (view.id) {
                R.id.iv_photo_add -> {//上传作业
                    // isSelectPhoto is true only while at least one slot holds a path, so a row
                    // with no photos never opens the confirm dialog.
                    if (!data[position].isSelectPhoto) return@setOnItemChildClickListener
                    XPopup.Builder(this).asCustom(
                        LoadWorkPunchDialog(
                            this@WorkPunchActivity,
                            object : LoadWorkPunchDialog.OnDialogCallback {
                                override fun DialogCallback(confirm: Boolean) {
                                    // On confirm the row switches to its groupUnload view before
                                    // the request starts.
                                    if (confirm) {
                                        groupA.visibility = View.GONE
                                        groupU.visibility = View.VISIBLE
                                        groupR.visibility = View.GONE
                                        btnC.visibility = View.GONE
                                        // Drops empty slots, e.g. ["a", "", "b", "", ""] becomes
                                        // ["a", "b"]; the row keeps only this compacted list
                                        // afterwards, so it no longer has five slots.
                                        val photoList: MutableList<String> = ArrayList()
                                        for (index in data[position].photoList.indices) {
                                            if (data[position].photoList[index] != "") {
                                                photoList.add(data[position].photoList[index])
                                            }
                                        }
                                        data[position].photoList = photoList
                                        UploadMessage(photoList, position, data[position])
                                    }
                                }
                            })
                    ).show()
                }
                // The unload_2 and reply_1 buttons, as icons or text, only switch which of the
                // row's groups is visible; the reply ones also hide the unread mark.
                R.id.iv_photo_unload_2 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.VISIBLE
                    groupR.visibility = View.GONE
                    btnC.visibility = View.GONE
                }
                R.id.iv_photo_reply_1 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.GONE
                    ivUnread.visibility = View.GONE
                    groupR.visibility = View.VISIBLE
                    btnC.visibility = View.VISIBLE
                    // Opening the replies stores 2 under the material id when teacher replies
                    // exist; getHomeWork writes 1 only while the stored value is still 0, so a 2
                    // stays once set.
                    if (data[position].teacher != null && data[position].teacher.size > 0)
                        SharedPrefUtils.getInstance(this@WorkPunchActivity)
                            .putInt(data[position].materialId, 2)
                }
                R.id.tv_photo_unload_2 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.VISIBLE
                    groupR.visibility = View.GONE
                    btnC.visibility = View.GONE
                }
                R.id.tv_photo_reply_1 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.GONE
                    ivUnread.visibility = View.GONE
                    groupR.visibility = View.VISIBLE
                    btnC.visibility = View.VISIBLE
                    if (data[position].teacher != null && data[position].teacher.size > 0)
                        SharedPrefUtils.getInstance(this@WorkPunchActivity)
                            .putInt(data[position].materialId, 2)
                }

                R.id.iv_audio_add -> {//上传作业
                    // Voice submission needs an entry in the student list; completedRecord puts
                    // the local recording path there as the first entry.
                    if (data[position].student == null || data[position].student.size == 0)
                        return@setOnItemChildClickListener
                    XPopup.Builder(this).asCustom(
                        LoadWorkPunchDialog(
                            this@WorkPunchActivity,
                            object : LoadWorkPunchDialog.OnDialogCallback {
                                override fun DialogCallback(confirm: Boolean) {
                                    if (confirm) {
                                        groupA.visibility = View.GONE
                                        groupU.visibility = View.VISIBLE
                                        groupR.visibility = View.GONE
                                        btnC.visibility = View.GONE
                                        val iv = adapter.getViewByPosition(
                                            this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                                            position,
                                            R.id.iv_replace
                                        ) as ImageView
                                        val tv = adapter.getViewByPosition(
                                            this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                                            position,
                                            R.id.tv_audio_title_2
                                        ) as TextView
                                        // The replace button is hidden and disabled so the
                                        // recording can't be swapped while its upload runs.
                                        tv.text = getString(R.string.od_audio_title_3)
                                        iv.visibility = View.GONE
                                        iv.setImageResource(R.drawable.ic_od_replace_2)
                                        iv.isEnabled = false
                                        // Uploads the file named by the first student entry; the
                                        // String overload of UploadMessage handles voice.
                                        UploadMessage(
                                            data[position].student[0].context,
                                            position,
                                            data[position]
                                        )
                                    }
                                }
                            })
                    ).show()
                }

                R.id.iv_audio_unload_2 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.VISIBLE
                    groupR.visibility = View.GONE
                    btnC.visibility = View.GONE
                }

                R.id.iv_audio_reply_1 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.GONE
                    ivUnread.visibility = View.GONE
                    groupR.visibility = View.VISIBLE
                    btnC.visibility = View.VISIBLE
                    if (data[position].teacher != null && data[position].teacher.size > 0)
                        SharedPrefUtils.getInstance(this@WorkPunchActivity)
                            .putInt(data[position].materialId, 2)
                }

                R.id.tv_audio_reply_1 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.GONE
                    ivUnread.visibility = View.GONE
                    groupR.visibility = View.VISIBLE
                    btnC.visibility = View.VISIBLE
                    if (data[position].teacher != null && data[position].teacher.size > 0)
                        SharedPrefUtils.getInstance(this@WorkPunchActivity)
                            .putInt(data[position].materialId, 2)
                }

                R.id.tv_audio_unload_2 -> {
                    groupA.visibility = View.GONE
                    groupU.visibility = View.VISIBLE
                    groupR.visibility = View.GONE
                    btnC.visibility = View.GONE
                }
                // Plays the task's own audio and wires the book seek bar, times and icon to the
                // player.
                R.id.iv_play_book -> {
                    common.playAudio(data[position].audioUrl)
                    setAudioPlayState(position, true)
                    pos = position;
                }
                // Plays the student's recording and wires the student-side seek bar, times and
                // icon instead.
                R.id.iv_play_me -> {
                    if (data[position].student == null || data[position].student.size == 0)
                        return@setOnItemChildClickListener
                    common.playAudio(data[position].student[0].context, true)
                    setAudioPlayState(position, false)
                    pos = position;

                }
                // Both the record and replace buttons start a new recording; pos marks the row
                // whose student list completedRecord will fill.
                R.id.iv_round, R.id.iv_replace -> {
                    roundAudio()
                    pos = position;
                }
            }
        }

        // Clicks inside a row's photo grid arrive here with the row index as layoutPosition and
        // the slot index as childPosition.
        mAdapter?.setItemOnChildAdapterClickListener(object :
            WorkPunchAdapter.ItemOnChildAdapterClickListener {
            override fun ItemOnChildAdapterClickListener(
                childAdapter: WorkPunchPhotoAdapter,
                view: View,
                item: TemplateOutList,
                childPosition: Int,
                layoutPosition: Int,
            ) {
                when (view.id) {
                    R.id.iv_photo -> {//选择图片
                        // Despite its name, isEmpty is true when the slot holds a path.
                        val isEmpty = isNotNullOrEmpty(
                            data[layoutPosition].photoList[childPosition]
                        )
                        // A filled slot on a row with a student list opens the photo viewer over
                        // the whole slot list at that index; otherwise showDialog either enlarges
                        // a filled slot or offers ways to fill an empty one.
                        if (data[layoutPosition].student != null && isEmpty) {
                            startPhotoActivity(data[layoutPosition].photoList as ArrayList<String>,
                                childPosition)
                        } else {
                            showDialog(layoutPosition, childPosition)
                        }
                    }
                    // Clearing a slot leaves its empty string in place, so the slots keep their
                    // positions.
                    R.id.iv_delete -> {//删除图片
                        showLoading()
                        data[layoutPosition].photoList[childPosition] = ""
                        data[layoutPosition].isSelectPhoto = false
                        val photoList = data[layoutPosition].photoList
                        // isSelectPhoto is reset to false and set back to true if any slot still
                        // has a path, e.g. deleting slot 0 of ["a", "b", "", "", ""] leaves it
                        // true.
                        for (index in photoList.indices) {
                            if (isNotNullOrEmpty(photoList[index])) {
                                data[layoutPosition].isSelectPhoto = true

                            }
                        }
                        // Handler() binds to this thread's looper; the loading indicator stays up
                        // for one second before the list redraws.
                        val handler = Handler()
                        handler.postDelayed({
                            hideLoading()
                            mAdapter?.setNewData(data)
                        }, 1000)
                    }
                }
            }

        })
        // Teacher reply entries tapped inside a row open by contextType: 1 in the image viewer, 2
        // by in-place audio playback, 3 on the video screen; other values do nothing.
        mAdapter?.setItemOnChildReplyAdapterClickListener(object :
            WorkPunchAdapter.ItemOnChildReplyAdapterClickListener {
            override fun ItemOnChildReplyAdapterClickListener(
                item: List<ODHomeWork>,
                childPosition: Int,
                layoutPosition: Int,
            ) {
                when (item[childPosition].contextType) {
                    1 -> {
                        val photo: ArrayList<String> = ArrayList()
                        photo.add(item[childPosition].context)
                        startPhotoActivity(photo, 0)
                    }
                    2 -> common.playAudio(item[childPosition].context)
                    3 -> {
                        // The video screen gets the same "moduleCode" extra this activity reads,
                        // as a one-item QueryTemplateOut whose only entry carries the video URL.
                        val out = QueryTemplateOut()
                        val list: MutableList<TemplateOutList> = ArrayList()
                        val videoUrl = TemplateOutList()
                        videoUrl.videoUrl = item[childPosition].context
                        list.add(videoUrl)
                        out.list = list
                        ARouter.getInstance().build("/lesson/VideoClass2Activity")
                            .withSerializable("moduleCode", out).navigation()
                    }
                }
            }

        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_tips -> {
                XPopup.Builder(this).asCustom(ODWorkPunchDialog(this)).show()
            }
            // Tapping the ring stops recording early: the counter resets, the recording is
            // finalized, and the pending tick is removed so the handler stops.
            R.id.ivProgress,
            R.id.xcProgress,
            -> {
                recordIndex = 0
                completedRecord()
                mHandler.removeMessages(START_RECORD_TIME)
            }
        }
    }

    /**
     * A filled slot is shown full screen; an empty slot opens the source picker.
     */
    private fun showDialog(layoutPosition: Int, childPosition: Int) {
        if (isNotNullOrEmpty(data[layoutPosition].photoList[childPosition])) {
            val url = data[layoutPosition].photoList[childPosition]
            showFullScreenImage(url)
        } else {
            showImageSourceDialog(layoutPosition, childPosition)
        }
    }

    /**
     * Set in initView and used by both UploadMessage overloads; the ?. calls do nothing while it
     * is null.
     */
    private var request: lelCommonRequest? = null

    /**
     * 自定义相机拍照的请求码
     */
    companion object {
        /**
         * Identifies the custom camera result in onActivityResult.
         */
        private const val REQ_WORKPUNCH_CAPTURE = 60101
    }


    /**
     * EasyPhotos SelectCallback 原生相册
     */
    private fun setPhotoFromAlbum(layoutPosition: Int, childPosition: Int) {
        // Opens the album with single selection and auto return, so onResult receives at most one
        // photo.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
            .setPuzzleMenu(false)
            .setCleanMenu(false)
            .setCount(1)
            .setAutoReturn(true)
            .setFileProviderAuthority("com.cyvalia.xiaofan.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(
                    photos: java.util.ArrayList<Photo>,
                    isOriginal: Boolean,
                ) {
                    if (photos.isEmpty()) return
                    val path = photos[0].path
                    showLoading()
                    // A usable path fills the slot and refreshes after one second; an empty path
                    // shows an error and clears isSelectPhoto for the whole row.
                    if (!TextUtils.isEmpty(path)) {
                        data[layoutPosition].photoList[childPosition] = path
                        data[layoutPosition].isSelectPhoto = true
                        val handler = Handler()
                        handler.postDelayed({
                            hideLoading()
                            mAdapter?.setNewData(data)
                        }, 1000)
                    } else {
                        hideLoading()
                        data[layoutPosition].isSelectPhoto = false
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_error_img_url))
                    }
                }

                override fun onCancel() {
                }
            })
    }

    // 选择图片来源的对话框（竖拍、横拍、相册）
    private fun showImageSourceDialog(layoutPosition: Int, childPosition: Int) {
        // Builds the picker from a custom layout; the transparent window background lets the
        // layout's own background show, and outside taps don't close it.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_work_photo, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // 240 dp converted to pixels, e.g. 720 px at density 3.0.
        val widthPx = (240 * resources.displayMetrics.density).toInt()
        dialog.window?.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Lookups are nullable and the listeners use ?., so a layout missing one of these views
        // just loses that option.
        val tvPortrait = dialog.findViewById<TextView>(R.id.tvPortrait)
        val tvLandscape = dialog.findViewById<TextView>(R.id.tvLandscape)
        val tvPhotos = dialog.findViewById<TextView>(R.id.tvPhotos)
        val tvCancle = dialog.findViewById<TextView>(R.id.tvCancle)

        tvPortrait?.setOnClickListener {
            dialog.dismiss()
            startCustomCamera(layoutPosition, childPosition, "portrait")
        }
        tvLandscape?.setOnClickListener {
            dialog.dismiss()
            startCustomCamera(layoutPosition, childPosition, "landscape")
        }
        tvPhotos?.setOnClickListener {
            dialog.dismiss()
            setPhotoFromAlbum(layoutPosition, childPosition)
        }
        tvCancle?.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Any orientation other than "portrait" or "landscape" falls back to the portrait camera.
     */
    private fun startCustomCamera(layoutPosition: Int, childPosition: Int, orientationMode: String) {
        val intent = when (orientationMode) {
            "portrait" -> Intent(this, CustomCameraPortraitActivity::class.java)
            "landscape" -> Intent(this, CustomCameraLandscapeActivity::class.java)
            else -> Intent(this, CustomCameraPortraitActivity::class.java)
        }
        // onActivityResult reads both positions back from the result intent, so the camera screen
        // has to return these extras.
        intent.putExtra("layoutPosition", layoutPosition)
        intent.putExtra("childPosition", childPosition)
        startActivityForResult(intent, REQ_WORKPUNCH_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        super.onActivityResult(requestCode, resultCode, intentData)
        // Two result keys are accepted, the custom camera path key first and then "photoPath"; a
        // missing position reads as -1 and rejects the result.
        if (requestCode == REQ_WORKPUNCH_CAPTURE && resultCode == RESULT_OK) {
            val resultPath = intentData?.getStringExtra("keyOfCustomCameraResultPath")
            val layoutPos = intentData?.getIntExtra("layoutPosition", -1) ?: -1
            val childPos = intentData?.getIntExtra("childPosition", -1) ?: -1
            if (!resultPath.isNullOrEmpty() && layoutPos >= 0 && childPos >= 0) {
                showLoading()
                data[layoutPos].photoList[childPos] = resultPath
                data[layoutPos].isSelectPhoto = true
                Handler().postDelayed({
                    hideLoading()
                    mAdapter?.setNewData(data)
                }, 1000)
                return
            }
            // The fallback key fills the slot only when both positions are valid and the path is
            // non-empty.
            val path = intentData?.getStringExtra("photoPath") ?: ""
            if (layoutPos >= 0 && childPos >= 0 && path.isNotEmpty()) {
                showLoading()
                data[layoutPos].photoList[childPos] = path
                data[layoutPos].isSelectPhoto = true
                Handler().postDelayed({
                    hideLoading()
                    mAdapter?.setNewData(data)
                }, 1000)
            }
        }
    }

    /**
     * Overlays the image on the activity's content view instead of opening a new screen; the black
     * container covers everything and is removed again on tap.
     */
    private fun showFullScreenImage(imageUrl: String) {
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(0xFF000000.toInt())
            // Clickable and focusable so touches stop at the overlay and don't reach the list
            // below.
            isClickable = true
            isFocusable = true
        }
        val imageView = ImageView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }
        container.setOnClickListener {
            (container.parent as? ViewGroup)?.removeView(container)
        }

        Glide.with(this)
            .load(imageUrl)
            .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
            .error(com.cyvalia.common.R.drawable.ic_default_img)
            .into(imageView)

        container.addView(imageView)
        (findViewById<ViewGroup>(android.R.id.content)).addView(container)
        // Starts transparent and fades in over 200 ms.
        container.alpha = 0f
        container.animate().alpha(1f).setDuration(200).start()
    }

    /**
     * Ends the recording and, on success, attaches it to row pos; the recording overlay is hidden
     * in every case.
     */
    private fun completedRecord() {
        findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.GONE
        // recorder must already exist, as it does after roundAudio; a result of 401 means no
        // recording permission, a positive result means a usable file, and any other value leaves
        // the row unchanged.
        val stopRecodings = recorder!!.stopRecodings()
        if (stopRecodings == 401) {
            val msgTip = getString(com.cyvalia.common.R.string.msg_error_record_no_authority)
            toast(msgTip)
        } else if (stopRecodings > 0) {
            // The row's student list is replaced by one type-2 entry holding the local file path,
            // which iv_audio_add later uploads.
            val student: MutableList<ODHomeWork> = ArrayList()
            val homeWork = ODHomeWork()
            homeWork.context = recorder!!.voiceFilePath
            homeWork.contextType = 2
            student.add(homeWork)
            data[pos].student = student

            // Shows the playback bar and hides the record button of that row.
            val layoutSeekMe = mAdapter!!.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                pos,
                R.id.llSeekMe) as LinearLayout
            val rivRound = mAdapter!!.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                pos,
                R.id.iv_round) as ImageView
            layoutSeekMe.visibility = View.VISIBLE
            rivRound.visibility = View.GONE
        }
    }


    /**
     * Leaving the screen stops playback and any recording without calling completedRecord, so an
     * unfinished recording is not attached to a row.
     */
    override fun onStop() {
        super.onStop()
        common.setMediaPlayStop()
        recorder?.stopRecoding()
        mHandler.removeMessages(START_RECORD_TIME)
        recordIndex = 0
        findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.GONE
    }

    /**
     * Runs on the main looper, so its view updates happen on the UI thread; each message reposts
     * itself 100 ms later until the limit or a stop removes it.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == START_RECORD_TIME) {
                // recordIndex > 600 ends the recording; with 100 ms ticks that is about 60 s.
                if (recordIndex > (timeTotal / 100)) {
                    recordIndex = 0
                    completedRecord()
                    removeMessages(START_RECORD_TIME)
                    return
                } else {
                    recordIndex++
                    runOnUiThread {
                        findViewById<XCRoundProgressBar>(R.id.xcProgress)?.setProgress(recordIndex)
                    }

                    // The recorder's max amplitude drives both waveform views on every tick.
                    val volume = recorder!!.maxAmplitude
                    LogUtil.e(javaClass.simpleName, volume.toString())
                    findViewById<VoiceLineView>(R.id.vline1).setVolume(volume)
                    findViewById<VoiceLineView>(R.id.vline2).setVolume(volume)
                    sendEmptyMessageDelayed(START_RECORD_TIME, 100)
                }
            }
        }
    }

    /**
     * 图片上传
     */
    private fun UploadMessage(imgPath: MutableList<String>,
                              index: Int,
                              item: TemplateOutList?) {
        // Photo upload sends all paths in one upLoadFiles call and, on success, turns each
        // returned real path into a type-1 entry for UploadHomeWork.
        showLoading()
        request?.upLoadFiles(2, imgPath,
            object : lelCommonRequestCallback<List<BackImageUrl>>() {
                override
                fun onRequsetResultUI() {

                }

                override
                fun onSuccess(reult: List<BackImageUrl>?) {
                    if (isNotNullOrEmpty(reult)) {
                        val array: MutableList<ODHomeWork> = ArrayList()
                        // Null entries in the result are skipped, so the submitted list can be
                        // shorter than the photo list.
                        for (backImageUrl in reult!!) {
                            backImageUrl?.let {
                                val obj = ODHomeWork()
                                obj.context = it.`object`.realPath
                                obj.contextType = 1
                                array.add(obj)
                            }
                        }
                        UploadHomeWork(array, index, item)
                    }
                }

                override
                // Both failure callbacks show a message and hide the loading indicator; nothing is
                // submitted.
                fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(context, "请求超时")
                    hideLoading()
                }

                override
                fun onError(msg: String) {
                    StringTUtils.requestBackLogShow(context, "文件上传失败！")
                    hideLoading()
                }
            })
    }

    /**
     * 语音上传
     */
    private fun UploadMessage(imgPath: String,
                              position: Int,
                              item: TemplateOutList?) {
        // Voice upload: the callback gets the raw JSON reply and reads object.realPath from it.
        showLoading()
        request?.upLoadFiles(4, imgPath,
            object : lelCommonRequestCallback<String>() {
                override fun onRequsetResultUI() {}

                override fun onSuccess(result: String?) {
                    if (!TextUtils.isEmpty(result)) {
                        val url = JSONObject(result).getJSONObject("object")
                            .getString("realPath")
                        // isLoadPath marks the row as having an uploaded answer, as getHomeWork
                        // does when the server returns student entries.
                        data[position].isLoadPath = true
                        val array: MutableList<ODHomeWork> = ArrayList()
                        val obj = ODHomeWork()
                        obj.context = url
                        obj.contextType = 2
                        array.add(obj)
                        UploadHomeWork(array, position, item)
                    }
                }

                override
                fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(context, "请求超时")
                    hideLoading()
                }

                override
                fun onError(msg: String) {
                    StringTUtils.requestBackLogShow(context, "文件上传失败！")
                    hideLoading()
                }
            })
    }

    /**
     * 停止正在播放的音频并重置播放按钮
     * @param position Int
     */
    private fun restUI(position: Int) {
        // Does nothing unless audio is playing; then it toggles the player, stops any recording,
        // cancels the tick and resets both play icons of the row.
        if (common.isPlaying) {
            common.PlayOrPause()
            recorder?.stopRecoding()
            mHandler.removeMessages(START_RECORD_TIME)
            // Rows of itemType 2 stop here without touching the icons.
            if (data[position].itemType == 2) return
            val ivPlayBook = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.iv_play_book) as ImageView
            val ivPlayMe = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.iv_play_me) as ImageView
            val seekBar1 = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.seekBar_book) as SeekBar
            val seekBar2 = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.seekBar_me) as SeekBar
            ivPlayBook.setImageResource(R.drawable.ic_play_od)
            ivPlayMe.setImageResource(R.drawable.ic_play_od)
        }
    }

    /**
     * Binds the shared player's callbacks to one row's play icon, seek bar and time labels; isYuan
     * true picks the book controls, false the student ones. Each call replaces the previous
     * callbacks, so only the row started last gets updates.
     */
    private fun setAudioPlayState(position: Int, isYuan: Boolean) {
        if (isYuan) {
            val iv = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.iv_play_book) as ImageView
            val seekBar = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.seekBar_book) as SeekBar
            val currentTime = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.time_book_current) as TextView
            val totalTime = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.time_book_total) as TextView
            common.setOnAudioPlayPrepare { iv.setImageResource(R.drawable.ic_playing_trans_od) }
            common.setOnAudioPlayPlaying { max: Int, progress: Int ->
                seekBar.max = max
                seekBar.progress = progress
                // Both values are milliseconds shown through format, e.g. max 95000 and progress
                // 30000 give "01:35" and "00:30".
                val timeTo = format.format(Date(max.toLong()))
                val timeCurrent = format.format(Date(progress.toLong()))
                currentTime.text = timeCurrent
                totalTime.text = timeTo
            }
            common.setOnAudioPlayPlayorPasue { state: Boolean ->
                iv.setImageResource(
                    if (state) R.drawable.ic_playing_trans_od
                    else R.drawable.ic_play_od)
            }
            common.setOnAudioPlayCompletion {
                iv.setImageResource(R.drawable.ic_play_od)
                seekBar.progress = seekBar.max
            }
            // Dragging seeks the player; releasing calls PlayOrPause, which toggles playback.
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override
                fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) common.setProgressTo(progress)
                }

                override
                fun onStartTrackingTouch(seekBar: SeekBar) {}

                override
                fun onStopTrackingTouch(seekBar: SeekBar) {
                    common.PlayOrPause()
                }
            })
        } else {
            val iv = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.iv_play_me) as ImageView
            val seekBar = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.seekBar_me) as SeekBar
            val currentTime = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.time_me_current) as TextView
            val totalTime = mAdapter?.getViewByPosition(this@WorkPunchActivity.findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.time_me_total) as TextView
            common.setOnAudioPlayPrepare { iv.setImageResource(R.drawable.ic_playing_trans_od) }
            common.setOnAudioPlayPlaying { max: Int, progress: Int ->
                seekBar.max = max
                seekBar.progress = progress
                val timeTo = format.format(Date(max.toLong()))
                val timeCurrent = format.format(Date(progress.toLong()))
                currentTime.text = timeCurrent
                totalTime.text = timeTo
            }
            common.setOnAudioPlayPlayorPasue { state: Boolean ->
                iv.setImageResource(
                    if (state) R.drawable.ic_playing_trans_od
                    else R.drawable.ic_play_od)
            }
            common.setOnAudioPlayCompletion {
                iv.setImageResource(R.drawable.ic_play_od)
                seekBar.progress = seekBar.max
            }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override
                fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) common.setProgressTo(progress)
                }

                override
                fun onStartTrackingTouch(seekBar: SeekBar) {}

                override
                fun onStopTrackingTouch(seekBar: SeekBar) {
                    common.PlayOrPause()
                }
            })
        }
    }

    /**
     * 录音
     */
    private fun roundAudio() {
        // Runs only once the audio permission request succeeds: stops playback, creates a fresh
        // recorder, shows the overlay and starts the tick.
        clickAudioPermissions {
            common.setMediaPlayStop()
            recorder = VoiceRecorder()
            try {
                recorder!!.startRecording(context)
                findViewById<RelativeLayout>(R.id.rlRecordBg).visibility = View.VISIBLE
                mHandler.sendEmptyMessage(START_RECORD_TIME)
            } catch (e: Exception) {
                e.printStackTrace()
                if (recorder!!.isRecording) {
                    recorder!!.discardRecording()
                }
                val msgTip = getString(com.cyvalia.common.R.string.msg_error_record)
                toast(msgTip)
            }
        }
    }

    /**
     * 作业上传
     */
    private fun UploadHomeWork(list: MutableList<out ODHomeWork>, position: Int, item: TemplateOutList?) {
        // Submits homework as JSON, e.g. {"materialId": id, "lessonCode": code, "list":
        // [{"contextType": 1, "context": url}]}; item must not be null.
        val params = JSONObject()
        params.put("materialId", item!!.materialId)
        params.put("lessonCode", queryTemplateOut.lessonCode)
        val list1 = JSONArray()
        for (index in list.indices) {
            val list2 = JSONObject()
            list2.put("contextType", list[index].contextType)
            list2.put("context", list[index].context)
            list1.put(list2)
        }
        params.put("list", list1)
        mCommonService.addHomeWork(GetRequestBody(this, params))
            .compose(RxAdapter.schedulersTransformer()) //线程调度
            .compose(RxAdapter.exceptionTransformer()).subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {

                }

                // On success the row is reloaded and ODDayChangeEvent is posted for EventBus
                // subscribers.
                override fun onNext(t: Any) {
                    getHomeWork(position, item)
                    EventBus.getDefault().post(ODDayChangeEvent())

                }

                // The row is reloaded even on failure, so it shows whatever the server holds.
                override fun onError(e: Throwable) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "文件上传失败！")
                    getHomeWork(position, item)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Loads one material's homework record and merges it into data[position]; loading is shown on
     * subscribe and hidden on complete or error.
     */
    private fun getHomeWork(position: Int, item: TemplateOutList?) {
        val params = JSONObject()
        params.put("materialId", item!!.materialId)
        mCommonService.getHomeWork(GetRequestBody(this, params))
            .compose(RxAdapter.schedulersTransformer()) //线程调度
            .compose(RxAdapter.exceptionTransformer()).subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {
                    showLoading()
                }

                override fun onNext(t: Any) {
                    val homeWorkBean = t as ODHomeWorkBean
                    // Teacher replies replace the row's list and set the unread flag to 1 only
                    // when no flag was stored yet.
                    if (homeWorkBean.teacher != null && homeWorkBean.teacher.size > 0) {
                        if (SharedPrefUtils.getInstance(
                                this@WorkPunchActivity).getInt(item.materialId, 0) == 0
                        ) {
                            SharedPrefUtils.getInstance(this@WorkPunchActivity).putInt(item.materialId, 1)
                        }
                        data[position].teacher = homeWorkBean.teacher

                    }
                    // Server student entries replace local ones; an empty or null result keeps the
                    // local list.
                    if (homeWorkBean.student != null && homeWorkBean.student.size > 0) {
                        data[position].isLoadPath = true
                        data[position].student = homeWorkBean.student
                    }
                    // Refreshes the whole list, not just this row.
                    mAdapter!!.setNewData(data)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }
}
