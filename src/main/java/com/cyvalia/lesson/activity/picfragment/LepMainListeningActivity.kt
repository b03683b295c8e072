/*
 * Runs a listening screen that loads a list of audio items for a tag, plays them through
 * MediaPlaybackService and shows the player state in its views. The launch intent must carry a
 * "pojo" extra. A tag-listener callback then runs getTagData, whose result fills the list adapter,
 * reconnects a MediaBrowserCompat to the service and picks a starting item through setCardData.
 * Commands go to the service as custom actions on the controller's transport controls, each with a
 * small Bundle. Progress, the current item and the play/pause icon come back as EventBus events
 * handled on the main thread. Seek progress is saved per audio URL in SharedPrefStuUtils, and the
 * last selected index in ConfigApplication, so a later first load can resume.
 */
package com.cyvalia.lesson.activity.picfragment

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
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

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
import com.cyvalia.common.tool.upload.UploadUtil
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.wave.WaveView
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.LepTinesAdapter
import com.cyvalia.lesson.adapter.eartrain.LepListeningAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 听说主页
 */
class LepMainListeningActivity : BaseActivity(), LepVocabTopicDialog.TopicDialogListener, View.OnClickListener {
    /**
     * Time a touch on the seek bar began; onStopTrackingTouch compares it with the release time to
     * detect a short tap.
     */
    private var clickStartTime: Long = 0
    /**
     * Read from the "pojo" intent extra in initView; getTagData and the lazy dialog both read
     * tagId from it, so neither may run before it is set.
     */
    lateinit var tagPojo: LepMainLearnClubPlusPojo
    override fun initData() {
    }

    override fun onBindLayout(): Int = R.layout.activity_lep_main_listening
    /**
     * Vertical layout manager of the item list, kept so setCardData can start the centering scroll
     * on it.
     */
    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: LepListeningAdapter
    /**
     * Speed-choice adapter; setCardData reads its selectIndex to resend the current speed when an
     * item starts playing.
     */
    lateinit var timesAdapter: LepTinesAdapter

    override fun initView() {
        setStatusBarDark(com.cyvalia.common.R.color.color_main)
        setFullScreen()
        // Without the extra the method returns here, so the list, speed choices and both dialogs
        // are not set up and lateinit properties such as adapter stay uninitialized.
        this.tagPojo =
            intent.getParcelableExtra("pojo") ?: return
        setRecyclerView()
        // Forces the lazy dialog only after tagPojo is set, since its construction reads
        // tagPojo.tagId.
        dialog.init()
        setTimes()
        findViewById<WaveView>(R.id.waveView).waveHeight = 57
        findViewById<WaveView>(R.id.waveView).cycle = 180
        findViewById<WaveView>(R.id.waveView).translateX = 5
        // Shown by getTagData when a response has no items; its button only dismisses it.
        noDataDialog =
            CommomDialogText(
                this,
                com.cyvalia.common.R.style.dialog,
                getString(com.cyvalia.common.R.string.app_name),
                getString(com.cyvalia.common.R.string.earing_training_no_data),
                false
            ) { dialog, confirm ->
                dialog?.dismiss()
            }
        if (noDataDialog != null) {
            noDataDialog!!.setPositiveButton(getString(com.cyvalia.common.R.string.ok))
        }
    }

    /**
     * Each call refetches the item list and, through the result, rebuilds the media service
     * connection.
     */
    override fun tagListener() {
        getTagData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> {
                finish()
            }
            R.id.v_kefu -> {
                requestCustomer(this, "1,5", false)
            }
            R.id.v_more -> {
                dialog.show()
            }
            // List item click: saves the seek bar progress under the audio URL of the item being
            // left, so a return to it resumes there, then switches to the index stored in the
            // view's position tag.
            R.id.v_parent -> {
                SharedPrefStuUtils.getInstance(context)
                    .putInt(
                        (adapter.data[cardPosition] as LepMainLearnRecommendPojo).audioUrl,
                        findViewById<SeekBar>(R.id.seekBar).progress
                    )
                // Must be assigned before setCardData, which sends positionPlay rather than its
                // argument to the service.
                positionPlay = v?.getTag(com.cyvalia.common.R.id.position) as Int
                setCardData(v?.getTag(com.cyvalia.common.R.id.position) as Int)
            }
            R.id.word_preview -> {
                mMediaController?.transportControls?.skipToPrevious()
            }
            R.id.word_next -> {
                mMediaController?.transportControls?.skipToNext()
            }
            // Toggles isAotu and its icon; the new value reaches the service only if a controller
            // is connected at the time of the click.
            R.id.word_auto -> {
                isAotu = !isAotu
                if (isAotu) {
                    findViewById<ImageView>(R.id.word_auto).setImageResource(R.drawable.ic_auto_out)
                } else {
                    findViewById<ImageView>(R.id.word_auto).setImageResource(R.drawable.ic_auto_off)
                }
                if (mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putBoolean(IS_AOTU, isAotu)
                    mMediaController?.transportControls?.sendCustomAction(
                        IS_AOTU,
                        bundle
                    )
                }
            }
            // Same pattern as word_auto for isSingle: icon changes always, the value is sent only
            // with a connected controller.
            R.id.word_single -> {
                isSingle = !isSingle
                if (isSingle) {
                    findViewById<ImageView>(R.id.word_single).setImageResource(R.drawable.ic_single)
                } else {
                    findViewById<ImageView>(R.id.word_single).setImageResource(R.drawable.ic_loop)
                }
                if (mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putBoolean(IS_SINGLE, isSingle)
                    mMediaController?.transportControls!!.sendCustomAction(
                        IS_SINGLE,
                        bundle
                    )
                }
            }
            // Sends back the last playback state reported by the controller callback (-1 before
            // any report) and leaves the play or pause decision to the service; nothing is sent
            // with an empty list or no controller.
            R.id.iv_play -> {
                if (adapter.data.isEmpty()) {
                    return
                }
                val pojo = adapter.data[positionPlay]
                if (pojo != null && mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putInt(PLAT_STATE, playState)
                    mMediaController!!.transportControls.sendCustomAction(PLAT_STATE, bundle)
                }
            }
            // Opens the speed picker card; choosing a speed in setTimes hides it again.
            R.id.tv_multiple -> {
                findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Index of the item shown as current; set only by setCardData and used to key saved progress
     * when leaving an item or the screen.
     */
    var cardPosition = 0

    /**
     * The service reports the item index in event.type; the screen assigns it to positionPlay and
     * reselects that item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaServiceEvent(event: MediaServiceEvent) {
        positionPlay = event.type
        setCardData(positionPlay)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaChangeItemEvent(event: onMediaChangeItemEvent) {
        // Type 1 shows the playing icon; any other value shows the play icon.
        findViewById<ImageView>(R.id.iv_play).setImageResource(if (event.type == 1) com.cyvalia.common.R.drawable.ic_playing_trans else com.cyvalia.common.R.drawable.ic_play_trans)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSeekBarEvent(event: MediaSonMediaSeekBarEvent) {
        // Max is set before progress because SeekBar clamps progress to the current max.
        findViewById<SeekBar>(R.id.seekBar).max = event.total
        findViewById<SeekBar>(R.id.seekBar).progress = event.current


        // Both values are milliseconds formatted as a UTC time of day with mm:ss, so 125000
        // becomes 02:05; durations of an hour or more show only the minutes and seconds past the
        // full hour.
        val now = format.format(Date(event.total.toLong()))
        val now1 = format.format(Date(event.current.toLong()))

        findViewById<TextView>(R.id.tvEarTrain3Curr).text = now1
        findViewById<TextView>(R.id.tvEarTrain3Total).text = now
    }

    private fun setRecyclerView() {
        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(this)
        adapter = LepListeningAdapter(this, R.layout.item_lep_listening)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek the player; progress set by onMediaSeekBarEvent arrives
                // with fromUser false and is not sent back.
                if (fromUser && mMediaController != null) {
                    mMediaController!!.transportControls.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                clickStartTime = System.currentTimeMillis()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A short tap on the seek bar pauses playback
                if (System.currentTimeMillis() - clickStartTime < 100 && mMediaController != null) {
                    mMediaController!!.transportControls.pause()
                }
            }

        })
    }

    /**
     * Set after the first non-empty load so only that load resumes from the saved index; later
     * loads start at item 0.
     */
    var init = false

    /**
     * Seven speed choices, with 1x at index 2 flagged as the initial one.
     */
    private val timesList by lazy {
        arrayListOf(
            TinesData(getString(R.string.times_0_5), 0.5f),
            TinesData(getString(R.string.times_0_75), 0.75f),
            TinesData(getString(R.string.times_1), 1f, true),
            TinesData(getString(R.string.times_1_25), 1.25f),
            TinesData(getString(R.string.times_1_5), 1.5f),
            TinesData(getString(R.string.times_1_75), 1.75f),
            TinesData(getString(R.string.times_2), 2f)
        )
    }

    private fun setTimes() {
        findViewById<RecyclerView>(R.id.listTimes).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        timesAdapter = LepTinesAdapter(this, 1, R.layout.item_lep_times)
        findViewById<RecyclerView>(R.id.listTimes).adapter = timesAdapter
        timesAdapter.setNewData(timesList)
        // Marks 1x at startup without sending a speed, since no controller exists yet.
        setTimesClickTag(2, true)

        timesAdapter.setOnItemClickListener { adapter, view, i ->
            setTimesClickTag(i, false)
            findViewById<CardView>(R.id.cardView).visibility = View.GONE
        }

    }

    /**
     * Shows the chosen speed name and marks it in the adapter; unless isFrist is true, sends the
     * factor under key "it" with the SPEEDIT action, skipped when no controller is connected.
     */
    private fun setTimesClickTag(i: Int, isFrist: Boolean) {
        findViewById<TextView>(R.id.tv_multiple).text = timesAdapter.data[i].name
        timesAdapter.clickTag(i)
        if (!isFrist) {
            if (timesAdapter.data[i]?.times != null) {
                val it = timesAdapter.data[i]?.times!!.toFloat()
                if (mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putFloat("it", it)
                    mMediaController?.transportControls?.sendCustomAction(
                        SPEEDIT,
                        bundle
                    )
                }
            }
        }
    }

    private fun getTagData() {
        val json = JSONObject()
        // A MAX_VALUE page size with page 1 asks for every item in one response.
        json.put("pageCount", Integer.MAX_VALUE)
        json.put("pageNum", 1)
        json.put("tagId", tagPojo.tagId)
        // Level and topic come from the dialog's current selection; org.json removes a key when
        // put with null, so an unselected level or topic is left out of the request.
        json.put("tagLevelId", dialog.tagLevelPojo?.tagId)
        json.put("tagTopicId", dialog.tagTopicPojo?.tagId)
        var body = AssembleRequestBady(this, json).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().getCommonService().postQueryTagsData(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                // On failure only the loading state is cleared; the list keeps its previous
                // content and the player is left as it was.
                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    t as QueryTagsDataBean
                    if (t.data != null && !t.data.dataList.isNullOrEmpty()) {
                        val dataList = t.data.dataList
                        // Each item gets the selected topic name before it reaches the adapter and
                        // the service.
                        dataList.forEach {
                            it.topicName = dialog.tagTopicPojo?.name
                        }
                        adapter.selectIndex = -1
                        adapter.topicName = dialog.tagTopicPojo?.name
                        adapter.setNewData(dataList)
                        // Connecting is asynchronous: openService sets mMediaController to null,
                        // so the setCardData call below skips its controller commands, and the
                        // start index reaches the service in the bundle sent by onConnected, which
                        // reads positionPlay after it is assigned here.
                        openService(dataList)
                        var position = 0
                        if (!init) {
                            // A saved index of 5 with 8 items resumes at 5; with 4 items it falls
                            // back to 0.
                            val playRecord = getPlayRecord()
                            position = if (playRecord < adapter.data.size) {
                                playRecord
                            } else 0
                            init = true
                        }
                        positionPlay = position
                        setCardData(positionPlay)
                        // Fills the $level and $topic placeholders of the title string, with empty
                        // text when nothing is selected, and drops a $ placed before 的.
                        val str =
                            getString(com.cyvalia.common.R.string.vocab_title).replace(
                                "\$level",
                                dialog.tagLevelPojo?.name ?: ""
                            ).replace("\$的", "的")
                        findViewById<TextView>(R.id.tv_text).text =
                            str.replace("\$topic", dialog.tagTopicPojo?.name ?: "")
                    } else if (noDataDialog != null) {
                        noDataDialog!!.show()
                    }
                }

                // Loading state is cleared here after a normal end, and in onError on failure.
                override fun onComplete() {
                    hideLoading()
                }

            })
    }

    /**
     * Created on first use with tagPojo.tagId and this screen as its listener.
     */
    val dialog by lazy {
        LepVocabTopicDialog(
            this,
            tagPojo.tagId,
            this
        )
    }
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mMediaController: MediaControllerCompat? = null
    private var mediaBrowserServiceComponent //服务组件
            : ComponentName? = null
    private var mediaBrowserConnectionCallback //Media浏览器连接回调
            : MediaBrowserCompat.ConnectionCallback? = null
    /**
     * Index of the item being played; setCardData and onConnected both send this value to the
     * service, so callers set it before calling setCardData.
     */
    private var positionPlay = 0
    /**
     * Formats in UTC so millisecond durations are not shifted by the device time zone.
     */
    val format: SimpleDateFormat by lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Process lifecycle observer that only logs; kept so openService and onDestroy can remove it.
     */
    private var processObserver: LifecycleEventObserver? = null
    val uploadUtil: UploadUtil = createUploadUtil(this)
    private var noDataDialog: CommomDialogText? = null


    /**
     * Replaces any earlier service connection for the new list. It unregisters the old controller
     * callback and disconnects the old browser before building and connecting a new
     * MediaBrowserCompat to MediaPlaybackService. On success, onConnected creates the controller
     * from the session token, registers mMediaControllerCallback and sends customCommand with the
     * whole list, the current positionPlay and hasSeek set to true. A suspended connection drops
     * the controller, so later commands are skipped until the next reload.
     */
    private fun openService(pojoList: List<LepMainLearnRecommendPojo>) {
        // Captured by the callback and assigned before connect, so it is set by the time
        // onConnected reads its session token.
        var browser: MediaBrowserCompat? = null
        mediaBrowserConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {

            override fun onConnected() {
                mMediaController = MediaControllerCompat(
                    context,  // Context
                    browser!!.sessionToken
                )
                mMediaController!!.registerCallback(mMediaControllerCallback)

                val bundle = Bundle()
                bundle.putSerializable("data", pojoList as Serializable)
                bundle.putInt("positionPlay", positionPlay)
                bundle.putBoolean("hasSeek", true)

                mMediaController!!.transportControls?.sendCustomAction(customCommand, bundle)
            }

            override fun onConnectionSuspended() {
                mMediaController = null
            }

            override fun onConnectionFailed() {

            }

        }

        if (mMediaController != null) mMediaController!!.unregisterCallback(mMediaControllerCallback)
        mMediaController = null
        if (mediaBrowser != null) mediaBrowser!!.disconnect()
        mediaBrowserServiceComponent = ComponentName(this, MediaPlaybackService::class.java)
        browser =
            MediaBrowserCompat(this, mediaBrowserServiceComponent,
                mediaBrowserConnectionCallback, null)
        mediaBrowser = browser
        mediaBrowser!!.connect()
        // Removing the previous observer first keeps only one registered across reloads.
        if (processObserver != null) ProcessLifecycleOwner.get().lifecycle.removeObserver(processObserver!!)
        processObserver = object :
            LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                Log.i("sqd", "onStateChanged: ${event.targetState}")
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver!!)

    }

    /**
     * Action names sent to the service; most also serve as the Bundle key of their single value,
     * while SPEEDIT sends its value under "it".
     */
    private var customCommand =
        "com.cyvalia.xiaofan.CUSTOM_COMMAND"
    private var SPEEDIT = "Speed"
    private var POSITIOB_PALY = "positionPlay"
    private var PLAT_STATE = "play_state"
    private var IS_AOTU = "isAotu"
    private var IS_SINGLE = "isSingle"
    /**
     * Defaults are auto on and single off; they reach the service only when the user toggles them.
     */
    private var isAotu = true;
    private var isSingle = false

    /**
     * Makes item i current. It sends positionPlay to the service, marks the item in the adapter,
     * then plays and seeks to the saved progress of its audio URL if the item's selected flag is
     * set after clickTag, and pauses otherwise. It also resends the speed on play, reports the
     * item through uploadUtil, scrolls it to the middle of the list and stores i as the play
     * record. An index of -1 does nothing; any other out-of-range index throws at adapter.data[i].
     */
    private fun setCardData(i: Int) {
        if (i == -1) {
            return
        }
        cardPosition = i
        if (mMediaController != null) {
            val bundle = Bundle()
            // Sends positionPlay rather than i; every caller in this screen assigns positionPlay =
            // i first.
            bundle.putInt(POSITIOB_PALY, positionPlay)
            mMediaController!!.transportControls?.sendCustomAction(
                POSITIOB_PALY,
                bundle
            )
        }
        val pojo = adapter.data[i] as LepMainLearnRecommendPojo
        adapter.clickTag(i)
        if (pojo.selected) {
            if (mMediaController != null) {
                mMediaController!!.transportControls.play()
                // Progress saved under this audio URL, 0 when none, so a revisited item resumes
                // where it was left.
                val progressSaved = SharedPrefStuUtils.getInstance(context).getInt(pojo.audioUrl, 0);
                mMediaController!!.transportControls.seekTo(progressSaved.toLong())
            }
            // Resends the speed selected in the speed adapter, so the newly played item keeps the
            // chosen factor.
            if (timesAdapter.data[timesAdapter.selectIndex]?.times != null) {
                val it = timesAdapter.data[timesAdapter.selectIndex]?.times!!.toFloat()
                if (mMediaController != null) {
                    val bundle = Bundle()
                    bundle.putFloat("it", it)
                    mMediaController?.transportControls?.sendCustomAction(
                        SPEEDIT,
                        bundle
                    )
                }
            }
        } else {
            if (mMediaController != null) {
                mMediaController!!.transportControls.pause()
            }
        }
        uploadUtil.upLoad(8, pojo.bookId, pojo.moduleCode)

        // Posting delays the scroll until the list has laid out its updated items.
        findViewById<RecyclerView>(R.id.recyclerView).post {
            val smoothScroller: RecyclerView.SmoothScroller
            smoothScroller =
                CenterSmoothScroller(findViewById<RecyclerView>(R.id.recyclerView).context)
            smoothScroller.targetPosition = i
            layoutManager.startSmoothScroll(smoothScroller)
        }
        savePlayRecord(i)
    }

    /**
     * Smooth scroller that stops with the target item centered in the list.
     */
    private class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {

        /**
         * Ignores snapPreference and returns box center minus view center: with a box of 0..1000
         * and the item at 100..300, 500 - 200 gives 300 pixels.
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // 计算居中需要滚动的位移
            return ((boxStart + (boxEnd - boxStart) / 2)
                    - (viewStart + (viewEnd - viewStart) / 2))
        }

        /**
         * densityDpi pixels make an inch, so this is 100 ms per inch of scroll on any screen; at
         * 400 dpi that is 0.25 ms per pixel.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 100f / displayMetrics.densityDpi
        }
    }


    /**
     * Records each reported playback state so the play button can send it back to the service.
     */
    private val mMediaControllerCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                super.onPlaybackStateChanged(state)
                Log.i("sqd", "onPlaybackStateChanged: $state")
                this@LepMainListeningActivity.playState = state.state

            }

            override fun onMetadataChanged(metadata: MediaMetadataCompat) {
                super.onMetadataChanged(metadata)

            }
        }

    /**
     * Last PlaybackStateCompat state, -1 until the controller reports one.
     */
    private var playState = -1
    /**
     * Releases the controller callback, browser and process observer, then saves the seek progress
     * of the current item. Any exception is logged and swallowed, such as the one from an
     * uninitialized adapter when initView returned early, or from an empty list.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mMediaController != null) mMediaController!!.unregisterCallback(mMediaControllerCallback)
            if (mediaBrowser != null) mediaBrowser!!.disconnect()
            if (processObserver != null) ProcessLifecycleOwner.get().lifecycle.removeObserver(processObserver!!)
            SharedPrefStuUtils.getInstance(context)
                .putInt(
                    (adapter.data[cardPosition] as LepMainLearnRecommendPojo).audioUrl,
                    findViewById<SeekBar>(R.id.seekBar).progress
                )
        } catch (e: Exception) {
            Log.i(TAG, e.message.toString())
        }
    }


    /**
     * getTagData uses this only on the first load, and only when it is below the list size.
     */
    fun getPlayRecord(): Int {
        return ConfigApplication.getInstance().pPlayRecord
    }

    /**
     * Called from setCardData on every item change, so the value is the last item shown.
     */
    fun savePlayRecord(index: Int) {
        ConfigApplication.getInstance().pPlayRecord = index
    }

    override fun getSizeInDp(): Float = 812f

    override fun isBaseOnWidth(): Boolean = false

}
