/*
 * Lets a learner dub a story one segment at a time. For each segment the learner can play the
 * original audio, record and score a take, and replay that take; on finish, all takes are uploaded
 * and the result screen opens. Original audio comes from the segment's originVoiceUrl, or else
 * from a seek into the shared videoPath file that a polling message stops at endSecond. Recording,
 * progress and segment-end timing all run as delayed messages on one main-thread Handler, which
 * reads the shared selection in adapter.selectIndex and selectSingle. Finishing chains three
 * requests in order: image upload, then recording upload, then the share post whose returned
 * shareCode is passed on to DemoResultActivity.
 */
package com.cyvalia.lesson.activity.demo

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.share.AddImgDubShareBean
import com.cyvalia.api.entity.share.BackImageUrl
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseLoadingActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.tool.media.CreatNewMediaUtils
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.lesson.R
import com.tencent.taisdk.TAIOralEvaluationRet
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.activity_demo.*
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.Serializable
import java.util.Locale

class DemoActivity : BaseLoadingActivity(), View.OnClickListener {

    private var queryTemplateOut: QueryTemplateOut? = null
    //评测
    private var isRounding: Boolean = false
    //评测录音时间
    var timeTotal: Int = 0
    //录音倒计时
    private var recordIndex: Int = 0
    /**
     * Text the scorer evaluates against; it is also the last field of the error log built in
     * playRecord.
     */
    private var evaText: String? = null
    /**
     * Chooses the branch in setPlayOnPrepared: true seeks to the segment start, false starts the
     * progress ticks for a take.
     */
    var isOriginal  = false

    /**
     * Message codes for mHandler. The values are distinct, so each removeMessages call cancels
     * only its own timer.
     */
    val START_RECORD_TIME = 0x0
    val START_PLAYVOICE = 0x1
    val START_PLAYVOICE_STAUS = 0x2
    val START_ROUND_END = 0x3

    private lateinit var oralUtil: OralUtil
    /**
     * Shared media file played for any segment that has no originVoiceUrl.
     */
    var videoPath: String? = null

    /**
     * Total length of the take being played, captured in setPlayOnPrepared and used as the divisor
     * for the progress percentage.
     */
    var duration = 0

    lateinit var common: AudioPlayCommon

    lateinit var adapter: DemoAdapter

    lateinit var mediaUtils: CreatNewMediaUtils
    /**
     * Root folder for this lesson's recordings, built in initView; getRecordAudioPath appends to
     * it.
     */
    var pathVoice: String? = null

    /**
     * Segments passed in the intent and handed to the adapter. The finish checks and both uploads
     * read voicePath, imgUrl and scores from these items.
     */
    private var dataList: List<StoryChildList>? = null

    /**
     * Bound to the main looper, so the adapter updates made by each branch happen on the UI
     * thread, even when a message is posted from a player or scorer callback.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Recording countdown with one tick every 100 ms. For example, with timeTotal 9000,
            // ticks show 0 to 90 on the selected item; the tick where recordIndex reaches 91 stops
            // the recorder.
            if (msg.what == START_RECORD_TIME) {
                if (recordIndex > timeTotal / 100) {
                    stopRecord()
                    removeMessages(START_RECORD_TIME)
                } else {
                    adapter.selectSingle?.indexSecond = recordIndex
                    adapter.notifyItemChanged(adapter.selectIndex)
                    recordIndex += 1
                    sendEmptyMessageDelayed(START_RECORD_TIME, 100L)
                }
            } else if (msg.what == START_PLAYVOICE) {
                if (common.isMediaPlaying) {
                    // Percentage of the take played, plus one. For example, 1500 of 3000 gives 51.
                    // The ticks end by themselves once the player is no longer playing.
                    val progress = common.mediaCurrentTime * 100 / duration + 1
                    adapter.selectSingle?.playVoiceProgress = progress
                    adapter.notifyItemChanged(adapter.selectIndex)
                    sendEmptyMessageDelayed(START_PLAYVOICE, 100L)
                }
            } else if (msg.what == START_PLAYVOICE_STAUS) {
                // The scored take replaces the segment's recording. An empty or missing file leaves
                // voicePath unchanged.
                File(getRecordAudioPath() + "take.mp3").renameTo(File(getVoiceFilePath()))
                if (File(getVoiceFilePath()).length() != 0L) {
                    adapter.selectSingle?.let {
                        it.voicePath = getVoiceFilePath()
                        it.isRecording = false
                    }
                    adapter.notifyItemChanged(adapter.selectIndex)
                    common.PlayMedia(adapter.selectSingle?.voicePath,false)
                    isOriginal = false
                }
                hideLoading()
            }else if (msg.what == START_ROUND_END) {
                // Segment-end poll every 50 ms, started only when a segment plays from videoPath.
                // It stops the player once its position reaches the selected item's endSecond.
                Log.i(TAG, "handleMessage: mediaCurrentTime=${common.mediaCurrentTime}====endSecond=${adapter.getData().get(adapter.selectIndex).endSecond}")
                if (common.isMediaPlaying && common.mediaCurrentTime >= adapter.getData().get(adapter.selectIndex).endSecond){
                    common.setMediaPlayStop()
                }else
                    sendEmptyMessageDelayed(START_ROUND_END, 50L)
            }
        }
    }

    override fun onBindLayout(): Int = R.layout.activity_demo

    override fun initData() {

    }

    /**
     * Folder that holds the temporary take.mp3 and one "<index>ise.mp3" per segment.
     */
    fun getRecordAudioPath(): String {
        return "$pathVoice" + "recordAudio" + File.separator
    }

    /**
     * Depends on the current selectIndex, so callers must set the selection first. For example,
     * selectIndex 2 gives ".../recordAudio/2ise.mp3", the same name setRecyclerView looks for.
     */
    fun getVoiceFilePath(): String {
        return "${getRecordAudioPath()}${adapter.selectIndex}ise.mp3"
    }

    override fun initView() {
        // Order matters here: pathVoice must exist before setRecyclerView scans for earlier
        // recordings, and common must exist before any click can play audio.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        val PICKeyPath: String? = intent.getStringExtra("PICKeyPath")
        videoPath = intent.getStringExtra("videoPath")
        // A missing or empty PICKeyPath makes every such lesson use the one fixed folder name, so
        // their recordings share a folder.
        var filePath: String = if (PICKeyPath.isNullOrEmpty()) "defaultPath" else PICKeyPath

        pathVoice = lelConsts.ONLINELESSON_FILE(this) + "demo_voice" + "${File.separator}" + filePath + "${File.separator}"
        oralUtil = OralUtil.getInstance(this)
        this.mediaUtils = CreatNewMediaUtils()
        common = AudioPlayCommon(this@DemoActivity)
        // Callbacks from the player drive the UI. Prepare either positions the original audio or
        // starts progress ticks, and completion clears both timers.
        common!!.setOnAudioPlayInterface(object : AudioPlayInterface {
            override fun setPlayOnPrepared() {
                // Playback from originVoiceUrl sets isOriginal to false, so it takes the else
                // branch and gets progress ticks like a take.
                if (isOriginal){//原音
                    val startSecond = adapter.data[adapter.selectIndex].startSecond
                    common.seekTo(startSecond)
                }else{ //配音
                    duration = common.mediaTotalTime
                    adapter.selectSingle?.playVoice = true
                    mHandler.sendEmptyMessage(START_PLAYVOICE)
                }
            }
            // Removes both the progress ticks and the segment-end poll, whichever kind of audio
            // finished.
            override fun setPlayOnCompletion() {
                mHandler.removeMessages(START_PLAYVOICE)
                mHandler.removeMessages(START_ROUND_END)
                adapter.selectSingle?.playVoice = false
                adapter.notifyItemChanged(adapter.selectIndex)
            }
        })
        // Registers the player as an observer of this activity's lifecycle.
        lifecycle.addObserver(common)
        setRecyclerView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> onBackPressed()
            // Stops the current item's audio and resets the player before moving the selection, so
            // the old item's progress is cleared.
            R.id.v_parent -> {//原唱
                clickAudioPermissions {
                    var position = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                    var selectSingle = adapter.selectSingle
                    if (isRounding) {
                        toast(getString(com.cyvalia.common.R.string.msg_audio_recording))
                        return@clickAudioPermissions
                    }
                    resetAudioStatus()
                    common.setMediaPlayRest()
                    adapter.selectIndex = position
                    if (adapter.getData().get(position).originVoiceUrl.isNotNullOrEmpty()){
                        adapter.getData().get(position).originVoiceUrl?.let {
                            common.PlayMedia(it, false)
                            isOriginal = false
                        }
                    }else{
                        common.PlayMedia(videoPath, false)
                        isOriginal = true
                        mHandler.sendEmptyMessage(START_ROUND_END)
                    }
                }
            }
            // Replays the segment's own take. If voicePath is null, the tap does nothing and the
            // current audio keeps playing.
            R.id.ivStoryDubbPlayRecordBtn -> {
                clickAudioPermissions {
                    var position = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                    var selectSingle = adapter.selectSingle
                    if (isRounding) {
                        toast(getString(com.cyvalia.common.R.string.msg_audio_recording))
                        return@clickAudioPermissions
                    }
                    adapter.getData().get(position).voicePath?.let {
                        resetAudioStatus()
                        adapter.selectIndex = position
                        common.PlayMedia(it, false)
                        isOriginal = false
                    }
                }
            }
            // Toggles recording. Stopping early leaves isRounding set until the scorer reports
            // onResult or onError.
            R.id.iv_record -> {
                clickAudioPermissions {
                    var position = v?.getTag(com.cyvalia.common.R.id.position) as Int
                    var item: StoryChildList = v!!.getTag(com.cyvalia.common.R.id.pojo) as StoryChildList
                    when {
                        isRounding -> {
                            stopRecord()
                            mHandler.removeMessages(START_RECORD_TIME)
                            mHandler.removeMessages(START_PLAYVOICE)
                            return@clickAudioPermissions
                        }
                        else -> {
                            // Set before playRecord so that taps arriving while the recorder
                            // starts are already blocked.
                            isRounding = true
                            resetAudioStatus()
                            adapter.selectIndex = position
                            playRecord(
                                position
                            )
                        }
                    }
                }
            }
        }
    }

    private fun setRecyclerView() {
        // Unchecked cast of the intent list. A segment whose "<index>ise.mp3" already exists on
        // disk gets that file back as its voicePath.
        dataList = intent.getSerializableExtra("storyChildLists") as List<StoryChildList>
        dataList?.forEachIndexed { index, it ->
            val voiceFilePath = "${getRecordAudioPath()}${index}ise.mp3"
            if (File(voiceFilePath).exists()){//录音存在
                it.voicePath = voiceFilePath //录音
            }
        }
        recyclerView.setHorizontalManager().isSmoothScrollbarEnabled = true

        adapter = DemoAdapter(this, R.layout.item_demo)
        recyclerView.adapter = adapter

        // The footer acts as the finish button and is ignored while recording.
        val viewFooter: View = layoutInflater.inflate(R.layout.item_demo_foot, recyclerView.parent as ViewGroup, false)
        viewFooter.setOnClickListener {
            if (isRounding) {
                toast(getString(com.cyvalia.common.R.string.msg_audio_recording))
                return@setOnClickListener
            }
            showStoryDubbCompelete()
        }
        adapter.addFooterView(viewFooter)
        adapter.setNewData(dataList as MutableList<StoryChildList>)
    }

    /**
     * 评测录音
     */
    private fun playRecord(position: Int) {
        val item = adapter.data[position]
        item.isRecording = true
        // Recording limit: the segment length plus 6000. For example, startSecond 2000 and
        // endSecond 5000 give 9000, which the handler counts as 90 ticks of 100 ms.
        timeTotal = item.endSecond - item.startSecond + 6000
        evaText = item.enName

        val errorLogs: ErrorLocalLog = ErrorLocalLog(queryTemplateOut?.boolI.toString(), queryTemplateOut?.unitId.toString(), queryTemplateOut?.moduleCode, null, null, null, null, null, null, null, null, evaText)
        // The scorer records into getRecordAudioPath()/take.mp3. Once scoring succeeds, the
        // START_PLAYVOICE_STAUS branch renames that file to the segment's own file name.
        oralUtil.setOralUtil(0, evaText, timeTotal, errorLogs.toString(), getRecordAudioPath(), "take.mp3", object : OralUtil.OnOralCallBack {

            override fun onStart() {
                // Deletes a leftover take before the countdown starts, so a stale file cannot be
                // renamed in later.
                Utils.deleteDir(File(getRecordAudioPath() + "take.mp3"))
                recordIndex = 0
                mHandler.sendEmptyMessage(START_RECORD_TIME)
            }

            override fun onResult(result: TAIOralEvaluationRet?) {
                // Cleared on every result, including a null one. A null result leaves
                // item.isRecording true and starts no loading.
                isRounding = false
                result?.let {
                    // A score of 0 counts as a failed attempt. The item keeps its old voicePath
                    // and recording, and no loading is shown.
                    if (it.suggestedScore.toInt() == 0) {
                        item.isRecording = false
                        adapter.notifyItemChanged(position)
                        toast(getString(com.cyvalia.common.R.string.msg_error_testing_low_score))
                        return
                    } else {
                        // The handler's START_PLAYVOICE_STAUS branch hides this loading after the
                        // rename step.
                        showLoading()
                        setStarShow(it, item)
                    }
                }
            }

            // Leaves the previous recording untouched and only resets the recording state of the
            // selected row.
            override fun onError(info: String?, dataError: Boolean) {
                toast(getString(com.cyvalia.common.R.string.read_deil_vertical_test_renew))
                mHandler.removeMessages(START_RECORD_TIME)
                item.isRecording = false
                isRounding = false
                adapter.notifyItemChanged(adapter.selectIndex)
            }

            override fun onRecording(volume: Int) {

            }
        })
    }


    /**
     * 配音完成,请求后端数据
     */
    private fun showStoryDubbCompelete() {
        // Every segment must have a recording before any upload begins.
        for (i in 0 until dataList!!.size) {
            if (TextUtils.isEmpty(dataList!![i].voicePath)) {
                toast(getString(com.cyvalia.common.R.string.msg_error_no_dubbing))
                return
            }
        }
        // The loading stays up through all three requests, until the share post ends or a request
        // fails.
        showLoading()
        postImgResult()
    }

    private fun setStarShow(result: TAIOralEvaluationRet, item: StoryChildList) {

        // Negative sub-scores are stored as 0. For example, a pronAccuracy of -1 becomes 0, while
        // 0 to 100 pass through unchanged.
        item?.let {
            it.score = result.suggestedScore.toInt()
            it.precise = if (result.pronAccuracy.toInt() > 0) result.pronAccuracy.toInt() else 0
            it.fluent = if (result.pronFluency.toInt() > 0) result.pronFluency.toInt() else 0
            it.comp = if (result.pronCompletion.toInt() > 0) result.pronCompletion.toInt() else 0
        }


        // Words are searched in the lowercased text, but spans go on the original text at the same
        // offsets. indexOf searches after the previous match, so a repeated word colours each
        // place in turn.
        val msgs: String = item?.enName!!.lowercase(Locale.getDefault())
        if (result.words != null) {
            var resultredBean = result.words
            val spannableString = SpannableString(item?.enName)
            var searchFrom = 0
            resultredBean.forEachIndexed { index, resultBean ->
                val keyWord = resultBean.word
                // If a word is not found, for example because it differs from the text by
                // punctuation, it gets no span and searchFrom stays the same.
                val start: Int = msgs.indexOf(keyWord, searchFrom)
                if (start != -1) {
                    var color = Color.parseColor("#31362b")
                    val end = start + keyWord!!.length
                    searchFrom = end
                    // Accuracy below 60 and above 80 each get their own colour, and 60 through 80
                    // keep the default. For example, 75 stays default.
                    if (resultBean.pronAccuracy < 60) {
                        color = Color.parseColor("#eb0c16")
                    } else if (resultBean.pronAccuracy > 80) {
                        color = Color.parseColor("#2fc102")
                    }
                    val mColorSpan = ForegroundColorSpan(color)
                    spannableString.setSpan(mColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            item?.spannableString = spannableString
        }
        // Writes the scored item back at the selected row; 500 ms later the handler moves the take
        // into place and plays it.
        adapter.setData(adapter.selectIndex, item)
        mHandler.sendEmptyMessageDelayed(START_PLAYVOICE_STAUS,500L)
    }

    //恢复音频
    private fun resetAudioStatus() {
        // Called before any selection change, so the polls and progress of the outgoing item stop
        // first.
        mHandler.removeMessages(START_ROUND_END)
        // Apart from dropping the segment-end poll, does nothing when no item is selected.
        val selectSingle = adapter.selectSingle ?: return

        // Only playing audio is stopped here. A paused or idle player leaves the item's flags
        // unchanged.
        if (common.isMediaPlaying) {
            common.setMediaPlayStop()
            selectSingle.playVoice = false
            selectSingle.playVoiceProgress = 0
            mHandler.removeMessages(START_PLAYVOICE)
            adapter.notifyItemChanged(adapter.selectIndex)
        }
    }

    /**
     * The completion callback is empty; isRounding is cleared by the scorer's onResult or onError.
     */
    private fun stopRecord() {
        oralUtil.stopRecord {

        }
    }

    /**
     * 上传录音图片,回来后端返回
     */
    private fun postImgResult() {
        // First of three chained requests. Interpolating a null imgUrl sends the text "null".
        if (dataList == null || dataList!!.size == 0) return
        var mediaList: MutableList<String> = mutableListOf()
        for (demoBean in dataList!!) {
            mediaList.add("${demoBean.imgUrl}")
        }
        lelCommonRequest.getInstance().upLoadInfo(lelConsts.UPLOAD_VOICE_PATH, mediaList, object : lelCommonRequestCallback<List<BackImageUrl?>?>() {
            override fun onSuccess(reult: List<BackImageUrl?>?) {
                if (reult == null) {
                    hideLoading()
                    return
                }
                // Uploaded entries are matched by the text after the last "/". For example,
                // "/a/b/p1.png" matches an entry named "p1.png" and takes its webPath. Items with
                // no match keep their local path.
                dataList?.forEachIndexed { index, demoBean ->
                    var fileName: String? = null
                    demoBean.imgUrl?.let {
                        fileName = demoBean.imgUrl?.substring(demoBean.imgUrl!!.lastIndexOf("/") + 1)
                    }
                    reult.forEach {
                        if (it?.fileName == fileName) {
                            demoBean.imgUrl = it?.webPath
                        }
                    }

                }
                // The recording upload runs only after the images come back, so the share list
                // holds web image URLs.
                postAutoResult()
            }

            override fun onFailures(e: Exception) {
                hideLoading()
                StringTUtils.requestBackLogShow(context, "请求超时")
            }

            override fun onError(msg: String) {
                hideLoading()
                StringTUtils.requestBackLogShow(context, "文件上传失败！")
            }

            override fun onRequsetResultUI() {

            }
        })
    }

    /**
     * 上传评测录音,回来后端返回
     */
    private fun postAutoResult() {
        // Second request: uploads every segment's voicePath, already checked as non-empty in
        // showStoryDubbCompelete.
        if (dataList == null || dataList!!.size == 0) return
        var mediaList: MutableList<String> = mutableListOf()
        for (demoBean in dataList!!) {
            mediaList.add("${demoBean.voicePath}")
        }
        lelCommonRequest.getInstance().upLoadInfo(lelConsts.UPLOAD_VOICE_PATH, mediaList, object : lelCommonRequestCallback<List<BackImageUrl?>?>() {
            override fun onSuccess(reult: List<BackImageUrl?>?) {
                if (reult == null) {
                    hideLoading()
                    return
                }
                var array = JSONArray()
                // Only items whose file name appears in the reply get an entry, and break keeps
                // only the first match. sort records each item's position in dataList as text.
                dataList?.forEachIndexed { index, demoBean ->
                    var fileName: String? = null
                    demoBean.voicePath?.let {
                        fileName = demoBean.voicePath?.substring(demoBean.voicePath!!.lastIndexOf("/") + 1)
                    }
                    for (it in reult) {
                        if (it?.fileName == fileName) {
                            var jsonObject = JSONObject()
                            jsonObject.put("audioUrl", it?.webPath)
                            // toString on a nullable value writes the text "null" when the value
                            // is missing.
                            jsonObject.put("context", demoBean?.enName.toString())
                            jsonObject.put("imgUrl", demoBean?.imgUrl.toString())
                            jsonObject.put("score", demoBean?.score.toString())
                            jsonObject.put("fluency", demoBean?.fluent)
                            jsonObject.put("integrity", demoBean?.comp)
                            jsonObject.put("accuracy", demoBean?.precise)
                            jsonObject.put("sort", index.toString())
                            array.put(jsonObject)
                            break
                        }
                    }
                }
                addImgDubShare(array)
            }

            override fun onFailures(e: Exception) {
                hideLoading()
                StringTUtils.requestBackLogShow(context, "请求超时")
            }

            override fun onError(msg: String) {
                hideLoading()
                StringTUtils.requestBackLogShow(context, "文件上传失败！")
            }

            override fun onRequsetResultUI() {

            }
        })
    }


    /**
     * Third request: posts the entries under "imgDubList". Its reply's shareCode opens the result
     * screen.
     */
    private fun addImgDubShare(array: JSONArray?) {
        var jsonObject = JSONObject()
        jsonObject.put("imgDubList", array)
        var body = GetRequestBody(this, jsonObject)
        mCommonService.postAddImgDubShare(body)
                .compose(RxAdapter.exceptionTransformer())
                .compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Any) {
                        // spannableString is cleared on each item before the list goes out as a
                        // Serializable extra, because SpannableString is not Serializable.
                        var bean = t as AddImgDubShareBean
                        var list: MutableList<StoryChildList> = mutableListOf()
                        adapter.data.forEach {
                            it.spannableString = null
                            list.add(it)
                        }
                        ARouter.getInstance()
                                .build("/lesson/DemoResultActivity")
                                .withString("shareCode", bean.shareCode)
                                .withSerializable("moduleCode", queryTemplateOut)
                                .withSerializable("dataList", list as Serializable)
                                .navigation()
                        // Closes the dubbing screen once the result screen has been requested.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
    }

    /**
     * Drops every pending tick and poll, so no message touches the adapter or player after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}
