/*
 * Plays a chosen set of listening tracks through a media browser service and mirrors the playback
 * in this screen. The tag passed in the intent and the level and topic picked in the dialog form a
 * request for every matching item. Each successful load fills the list, reconnects to
 * MediaPlaybackService and sends it the whole list with the start index. From then on, taps become
 * custom actions or transport controls on the controller, and EventBus events from the service
 * update the current card, the play icon and the seek bar. The controller stays null until the
 * connection completes, so each command is skipped until then.
 */
package com.cyvalia.lenapp.activity

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.SeekBar

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.api.entity.lesson.QueryTagsDataBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.LepVocabTopicDialog
import com.cyvalia.common.event.MediaServiceEvent
import com.cyvalia.common.event.MediaSonMediaSeekBarEvent
import com.cyvalia.common.event.onMediaChangeItemEvent
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.audio.MediaPlaybackService
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.adapter.LepListeningLenAdapter
import com.cyvalia.lesson.adapter.LepTinesAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_lep_main_listening_len.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Acts as the click handler for the screen's controls and as the listener for the level and topic
 * dialog. tagPojo must be set in initView before anything touches the lazy dialog.
 */
class LepMainListeningLenActivity : BaseActivity(), LepVocabTopicDialog.TopicDialogListener,View.OnClickListener {
    lateinit var  tagPojo: LepMainLearnClubPlusPojo
    lateinit var adapter:LepListeningLenAdapter
    lateinit var timesAdapter:LepTinesAdapter
    lateinit var layoutManager: LinearLayoutManager
    private var noDataDialog: CommomDialogText?=null
    /**
     * Auto mode flag. It starts true, flips on each iv_auto tap and is sent to the service under
     * the isAotu action.
     */
    private var isAotu = true
    /**
     * Repeat flag. It flips on each iv_single tap and is sent under the isSingle action.
     */
    private var isSingle = false
    private var positionPlay:Int = 0 //当前播放的位置
    var init = false
    /**
     * Index of the card last shown by setCardData. It is the key used to save seek progress, while
     * positionPlay is the index sent to the service.
     */
    var cardPosition = 0
    /**
     * Created on first access and reads tagPojo.tagId, so it may only be touched after initView
     * has assigned tagPojo.
     */
    val dialog: LepVocabTopicDialog by lazy {
        LepVocabTopicDialog(this@LepMainListeningLenActivity, tagPojo.tagId, this)
    }
    /**
     * Formats millisecond counts as minutes and seconds. UTC keeps the local offset out, so 83000
     * ms shows as 01:23.
     */
    val format: SimpleDateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    val uploadUtil=createUploadUtil()
    private var clickStartTime: Long = 0L
    /**
     * Action names passed to sendCustomAction. Bundle keys do not always match them; for example,
     * speed goes under the key "it".
     */
    private var customCommand = "com.cyvalia.xiaofan.CUSTOM_COMMAND" // 自定义
    private var SPEEDIT = "Speed"//改变速度
    private var POSITIOB_PALY = "positionPlay" //选中的position
    private var PLAT_STATE = "play_state" //改变是否播放状态
    private var IS_AOTU = "isAotu" //切换是否是自动模式
    private var IS_SINGLE = "isSingle" //是否重复播放
    /**
     * Last playback state reported by the controller callback, or -1 before any report. iv_play
     * sends it back so the service can choose to play or pause.
     */
    private var playState:Int=-1
    private var mediaBrowserServiceComponent: ComponentName? = null
    private var mediaBrowserConnectionCallback: MediaBrowserCompat.ConnectionCallback? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mMediaController: MediaControllerCompat? = null
    private var processObserver: LifecycleEventObserver? = null

    /**
     * Seven speed choices. Index 2 (1.0x) is the one built as selected, and setTimes highlights
     * that index at start.
     */
    private val timesList: ArrayList<TinesData> by lazy {
        arrayListOf(
            TinesData(getString(com.cyvalia.lesson.R.string.times_0_5),0.5f),
            TinesData(getString(com.cyvalia.lesson.R.string.times_0_75),0.75f),
            TinesData(getString(com.cyvalia.lesson.R.string.times_1),1.0f,true),
            TinesData(getString(com.cyvalia.lesson.R.string.times_1_25),1.25f),
            TinesData(getString(com.cyvalia.lesson.R.string.times_1_5),1.5f),
            TinesData(getString(com.cyvalia.lesson.R.string.times_1_75),1.75f),
            TinesData(getString(com.cyvalia.lesson.R.string.times_2),2.0f),
        )
    }
    override fun onBindLayout(): Int {
        return R.layout.activity_lep_main_listening_len
    }

    override fun initData() {
    }

    /**
     * Returns 750 when the application's 34_25 rate check passes, otherwise 500.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.is34_25Rate()){
            750f
        }else{
            500f
        }
    }
    /**
     * If the intent has no "pojo" extra, the method returns and no list, dialog or speed picker is
     * set up.
     */
    override fun initView() {
        val extra=intent.getParcelableExtra<LepMainLearnClubPlusPojo>("pojo")
        if (extra==null){
            return
        }else{
            tagPojo= extra
        }
        setRecyclerView()
        dialog.init()
        setTimes()
        noDataDialog=CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.app_name),
            getString(com.cyvalia.common.R.string.earing_training_no_data),false) { dialog, confirm -> dialog?.dismiss() }
        noDataDialog?.setPositiveButton(getString(com.cyvalia.common.R.string.ok))
        waveView.setWaveHeight(57)
        waveView.setCycle(180)
        waveView.setTranslateX(5)
    }
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    /**
     * Loads the list again using the dialog's current level and topic.
     */
    override fun tagListener(){
        getTagData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> finish()
            R.id.v_kefu -> {
                requestCustomer(this@LepMainListeningLenActivity, "1,5",false)
            }
            R.id.v_more -> {
                dialog.show()
            }
            R.id.v_parent -> {
                // Saves the seek position of the card being left under its audioUrl before the
                // tapped card (index in the view's position tag) becomes current.
                SharedPrefStuUtils.getInstance(getContext()).putInt((adapter.data[cardPosition] as LepMainLearnRecommendPojo).audioUrl,seekBar.progress)
                val  position=v.getTag(com.cyvalia.common.R.id.position) as Int
                positionPlay=position
                setCardData(v.getTag(com.cyvalia.common.R.id.position) as Int)

            }
            R.id.iv_preview -> {
                // Previous and next are left to the service. The new index comes back through
                // onMediaServiceEvent.
                mMediaController?.transportControls?.skipToPrevious()
            }
            R.id.iv_next -> {
                mMediaController?.transportControls?.skipToNext()
            }
            R.id.iv_auto -> {
                isAotu=!isAotu
                 if (isAotu){
                     iv_auto.setImageResource(com.cyvalia.lesson.R.drawable.ic_auto_out)
                 }else{
                     iv_auto.setImageResource(com.cyvalia.lesson.R.drawable.ic_auto_off)
                 }
                // The icon changes at once, but the service is told only if a controller is
                // connected.
                if (mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putBoolean("isAotu", isAotu)
                    mMediaController!!.transportControls.sendCustomAction(IS_AOTU, bundle)
                }
            }
            R.id.iv_single -> {
                isSingle=!isSingle
                if (isSingle){
                    iv_single.setImageResource(com.cyvalia.lesson.R.drawable.ic_single)
                }else{
                    iv_single.setImageResource(com.cyvalia.lesson.R.drawable.ic_loop)
                }
                if (mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putBoolean("isSingle", isSingle)
                    mMediaController!!.transportControls.sendCustomAction(IS_SINGLE, bundle)
                }
            }
            R.id.iv_play -> {
                // Does nothing if the list is empty or no controller is connected. Otherwise it
                // sends the last known playState rather than a plain play or pause.
                if (adapter.data.isNullOrEmpty()) {
                    return
                }
                val lepMainLearnRecommendPojo =
                    adapter.data[positionPlay]
                if (lepMainLearnRecommendPojo == null || mMediaController == null) {
                    return
                }
                val bundle = Bundle()
                bundle.putInt("play_state", playState)
                mMediaController!!.transportControls.sendCustomAction(PLAT_STATE, bundle)

            }
            R.id.tv_multiple -> {
                    // Opens the speed picker. Choosing an item hides it again.
                    cardView.visibility=View.VISIBLE
            }
        }
    }
    //音频改变监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaServiceEvent(p: MediaServiceEvent) {
      // The service reports the new track index in p.type. This keeps positionPlay and the card in
      // step with skips made by the service.
      positionPlay = p.type
        setCardData(positionPlay)
    }
    //音频播放暂停状态改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaChangeItemEvent(p: onMediaChangeItemEvent) {
        // A type of 1 shows the playing icon. Any other value shows the play icon.
        iv_play.setImageResource(if (p.type==1) com.cyvalia.common.R.drawable.ic_playing_trans else com.cyvalia.common.R.drawable.ic_play_trans)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSeekBarEvent(p: MediaSonMediaSeekBarEvent) {
        // total and current are milliseconds, so they serve as the seek bar range and are
        // formatted as mm:ss.
        seekBar.max = p.total
        seekBar.progress = p.current
        val totalStr: String = format.format(Date(p.total.toLong()))
        val curStr: String = format.format(Date(p.current.toLong()))
        //更新时间和进度条
        tvEarTrain4Curr.text = curStr
        tvEarTrain4Total.text = totalStr

    }


    private fun setRecyclerView() {
        layoutManager = recyclerView.setVerticalManager(this)
        adapter= LepListeningLenAdapter(this,com.cyvalia.lesson.R.layout.item_ear_train4)
        recyclerView.adapter=adapter
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Progress set from onMediaSeekBarEvent has fromUser false,
                // so it does not echo back to the service.
                if (fromUser && mMediaController!=null) mMediaController!!.transportControls.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { clickStartTime=System.currentTimeMillis()}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A touch of less than 100 ms counts as a tap and pauses playback. For example, 60
                // ms pauses, while a 300 ms drag only seeks.
                val l = System.currentTimeMillis()-clickStartTime
                if (l<100){
                    if (mMediaController!=null)mMediaController!!.transportControls.pause()
                }
            }
        })
    }
    private fun setTimes(){
        listTimes.layoutManager= LinearLayoutManager(this, RecyclerView.HORIZONTAL,false)
        timesAdapter= LepTinesAdapter(this,0,com.cyvalia.lesson.R.layout.item_lep_times)
        listTimes.adapter=timesAdapter
        timesAdapter.setNewData(timesList)
        // Highlights 1.0x without sending a speed command (isFrist is true).
        setTimesClickTag(2,true)
        timesAdapter.setOnItemClickListener { adapter, view, position ->
            setTimesClickTag(position,false)
            cardView.visibility = View.GONE
        }
    }

    /**
     * Updates the label and highlight. A speed action is sent only for user picks, and only when a
     * controller exists.
     */
    private fun setTimesClickTag(position:Int,isFrist:Boolean){
        tv_multiple.text=(timesAdapter.data[position] as TinesData).name
        timesAdapter.clickTag(position)
        if(!isFrist){
            val times=(timesAdapter.data[position] as TinesData).times
            times?.let {
                 val toFloat=it.toFloat()
                if (mMediaController!=null){
                    val bundle = Bundle()
                    bundle.putFloat("it", toFloat)
                    mMediaController!!.transportControls.sendCustomAction(SPEEDIT, bundle)
                }
            }
        }
    }
    private fun getTagData() {
        val requestJson = JSONObject()
        // Asks for Int.MAX_VALUE items on page 1, so every match comes back in one page.
        requestJson.put("pageCount", Int.MAX_VALUE)
        requestJson.put("pageNum", 1)
        requestJson.put("tagId", tagPojo.tagId)
        // If no level or topic is chosen, null is put, and org.json then leaves that key out of
        // the request.
        requestJson.put("tagLevelId", dialog.tagLevelPojo?.tagId)
        requestJson.put("tagTopicId", dialog.tagTopicPojo?.tagId)
        val assem = AssembleRequestBady(this, requestJson)
        val jsonStr = assem.toString()
        var resultBody = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService.postQueryTagsData(resultBody)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    val bean = t as QueryTagsDataBean
                    // With no data, the dialog is shown and the current list and service are left
                    // as they are.
                    if (bean.data == null || bean.data.dataList.isNullOrEmpty()) {
                        noDataDialog?.show()
                        return
                    }

                    for (item in bean.data.dataList) {
                        // Stamps each item with the chosen topic name for the adapter's use.
                        item.topicName=dialog.tagTopicPojo?.name
                    }
                    // Clears the adapter's selection before the new data replaces the old.
                    adapter.selectIndex=-1
                    adapter.setNewData(bean.data.dataList)
                    // Every successful load tears down and rebuilds the service connection with
                    // the new list.
                    openService(bean.data.dataList)
                    var startPosition = 0
                    // Only the first load restores the saved index. A saved 12 with 10 items falls
                    // back to 0. Later loads start at 0.
                    if (init.not()) {
                        val recordPosition = getPlayRecord()
                        startPosition = if (recordPosition < adapter.data.size) {
                            recordPosition
                        } else {
                            0
                        }
                        init = true
                    }
                    positionPlay=startPosition
                    setCardData(startPosition)
                    // Fills the $level and $topic placeholders of the title, using an empty string
                    // for a missing name.
                    tv_text.text =getString(com.cyvalia.common.R.string.vocab_title).replace("\$level", dialog.tagLevelPojo?.name?:"").replace("$\u7684","\u7684")
                        .replace("\$topic", dialog.tagTopicPojo?.name?:"")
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
     * Replaces any earlier connection. The old callback is unregistered and the old browser
     * disconnected before the new browser connects.
     */
    private fun openService(pojos:List<LepMainLearnRecommendPojo>){
        // Captured by onConnected and assigned before connect(), so the session token is read from
        // this browser.
        var browser: MediaBrowserCompat? = null
        mediaBrowserConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                mMediaController = MediaControllerCompat(getContext(), browser!!.sessionToken)
                mMediaController!!.registerCallback(mMediaControllerCallback)
                val bundle = Bundle()
                bundle.putSerializable("data", pojos as Serializable)
                // positionPlay is read when onConnected runs, not when openService is called.
                bundle.putInt("positionPlay", positionPlay)
                bundle.putBoolean("hasSeek",true) // 是否需要进度条
                mMediaController!!.transportControls?.sendCustomAction(customCommand, bundle)
            }

            override fun onConnectionSuspended() {
                mMediaController = null
            }

            override fun onConnectionFailed() {}
        }
        mMediaController?.unregisterCallback(mMediaControllerCallback)
        mMediaController = null
        mediaBrowser?.disconnect()
        mediaBrowserServiceComponent = ComponentName(this, MediaPlaybackService::class.java)
        browser = MediaBrowserCompat(this, mediaBrowserServiceComponent, mediaBrowserConnectionCallback, null)
        mediaBrowser = browser
        mediaBrowser?.connect()
        // Removes the observer from an earlier load so reloads don't stack observers. The new
        // observer only logs process state.
        processObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        processObserver = LifecycleEventObserver { source, event ->
            Log.i("sqd","onStateChanged: "+event.targetState)
         when(event.targetState){
             Lifecycle.State.RESUMED->{

             }
             Lifecycle.State.CREATED->{

             }
             else->{
             }
         }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver!!)

    }

    /**
     * Ignores -1. Callers set positionPlay before calling, so the index sent to the service
     * matches i.
     */
    private fun setCardData(i: Int) {
        if (i==-1 )return
        cardPosition=i
        if (mMediaController!=null){
            val bundle = Bundle()
            bundle.putInt("positionPlay", positionPlay)
            mMediaController!!.transportControls.sendCustomAction(POSITIOB_PALY, bundle)
        }
       val item = adapter.data[i] as LepMainLearnRecommendPojo
        adapter.clickTag(i)
        Glide.with(this).load(item.icon).into(iv_book_img)
        // If the item reports selected after clickTag, playback starts and the highlighted speed
        // is applied again. Otherwise playback pauses.
        if (item.selected){
            if (mMediaController!=null)mMediaController!!.transportControls.play()
            val times=(timesAdapter.data[timesAdapter.selectIndex] as TinesData).times
            times?.let {
                val toFloat=it.toFloat()
                if (mMediaController!=null){
                    val bundle = Bundle()
                    bundle.putFloat("it", toFloat)
                    mMediaController!!.transportControls.sendCustomAction(SPEEDIT, bundle)
                }
            }
        }else{
            mMediaController?.transportControls?.pause()
        }
        uploadUtil.upLoad(8,item.bookId,item.moduleCode)
        // Posted so the scroll runs after the list has handled the new selection.
        recyclerView.post {
              val smoothScroller = CenterSmoothScroller(recyclerView.context)
              smoothScroller.targetPosition = i
              layoutManager.startSmoothScroll(smoothScroller)
        }
        // Stores the index app-wide so the first load of a later visit can start from it.
        savePlayRecord(i)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Centers the target row. With box 0..1000 and view 100..300, the result is 500 - 200 =
         * 300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart:Int, boxEnd: Int, snapPreference: Int): Int {
            //计算滚动item居中的偏移量
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            //计算滚动速度
            return 100f / displayMetrics.densityDpi
        }
    }

    /**
     * MediaControl 回调
     */
    private val mMediaControllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            super.onPlaybackStateChanged(state)
          Log.i("sqd","onPlaybackStateChanged: "+state)
            // Keeps the raw PlaybackStateCompat state for the iv_play handler.
            playState = state.state

        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            super.onMetadataChanged(metadata)
        }
    }

    override fun onDestroy() {
        // The whole cleanup sits in a try, so an exception in it is logged and super.onDestroy
        // still runs. The last step saves the current card's seek progress under its audioUrl.
        try {
            if (mMediaController != null) {
               mMediaController?.unregisterCallback(mMediaControllerCallback)
            }
            if (mediaBrowser!=null){
                mediaBrowser!!.disconnect()
            }
            processObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
            SharedPrefStuUtils.getInstance(getContext()).putInt((adapter.data[cardPosition] as LepMainLearnRecommendPojo).audioUrl,seekBar.progress)
        }catch (e:Exception){
            Log.i(TAG, e.message.toString());
        }

        super.onDestroy()
    }

    /**
     * Reads the app-wide index written by savePlayRecord.
     */
    fun getPlayRecord() = ConfigApplication.instance.pPlayRecord

    fun savePlayRecord(index: Int) {
        ConfigApplication.instance.pPlayRecord = index
    }

}
