/*
 * Drives an audio listening screen: it groups tracks into units, shows the tracks of the selected
 * unit in a vertical list, and plays them through a MediaBrowserCompat connection to
 * MediaPlaybackService. initData fills unitOutList and calls setSelect. setSelect shows the unit's
 * tracks, calls openService to reconnect the browser with that list, and calls setCardData to mark
 * one track and send its index to the service. User commands go out as transport controls or
 * custom actions, while progress, current track and play/pause state come back as EventBus events.
 * SharedPrefStuUtils keeps the last unit per book, the last track per unit and the seek position
 * per audio URL, so a later visit resumes there.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.MediaServiceEvent
import com.cyvalia.common.event.MediaSonMediaSeekBarEvent
import com.cyvalia.common.event.onMediaChangeItemEvent
import com.cyvalia.common.kt.checkTablet
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.audio.MediaPlaybackService
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.wave.WaveView
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.LepTinesAdapter
import com.cyvalia.lesson.adapter.eartrain.EarTrain3Adapter
import com.cyvalia.lesson.adapter.eartrain.EarTrain3SelectAdapter

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EarTrain3Activity : BaseUploadActivity(), View.OnClickListener {
    //是否有单元名
    private var isHaveLessTitle: Boolean = false
    /**
     * Set when a seek bar touch starts; onStopTrackingTouch treats a touch shorter than 100 ms as
     * a tap and pauses playback.
     */
    private var clickStartTime: Long = 0
    /**
     * Index into adapter.data of the track to play; onConnected sends it to the service and resets
     * it to 0 when it is past the end of the list.
     */
    private var positionPlay = 0
    // 课本ID
    private var bookId: String? = null
    // 课本下单元位置
    private var bookPosition: String? = null
    lateinit var timesAdapter: LepTinesAdapter
    lateinit var adapter: EarTrain3Adapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Created in initPopupWindow during initView; setSelect dereferences it with !!, so initView
     * must have run before any setSelect call.
     */
    private var selectAdapter: EarTrain3SelectAdapter? = null
    // 播放选择的位置
    private var unitPosition = 0
    // 标题下的单元数据
    private val unitOutList = arrayListOf<TemplateOutList>()
    // 课本封面
    private var bookCove: String? = ""
    // 是否自动连学
    private var isAotu = true
    // 是否单课循环
    private var isSingle = false

    /**
     * Custom action used once per connection in onConnected to hand the service the track list,
     * start index, cover and flags.
     */
    private val customCommand = "com.cyvalia.xiaofan.CUSTOM_COMMAND"
    /**
     * Custom action names; each Bundle uses its own key: SPEEDIT carries a float under "it" and
     * POSITIOB_PALY an int under "positionPlay".
     */
    private val SPEEDIT = "Speed"
    private val POSITIOB_PALY = "positionPlay"

    /**
     * The payload is playState as last reported by the controller callback, so the service gets
     * the current state rather than a play or pause request.
     */
    private val PLAT_STATE = "play_state"

    /**
     * IS_AOTU and IS_SINGLE each carry the toggled flag under a key equal to the action name.
     */
    private val IS_AOTU = "isAotu"

    private val IS_SINGLE = "isSingle"

    /**
     * Null until onConnected and again after onConnectionSuspended; every use goes through ?., so
     * commands sent while disconnected are dropped silently.
     */
    private var mMediaController: MediaControllerCompat? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaBrowserServiceComponent: ComponentName? = null
    private var mediaBrowserConnectionCallback: MediaBrowserCompat.ConnectionCallback? = null
    /**
     * Kept so openService and onDestroy can remove it from the process-wide lifecycle; without
     * removal each reconnect would add another observer.
     */
    private var processObserver: LifecycleEventObserver? = null
    // 播放卡片位置
    private var cardPosition = 0

    val format by lazy {
            SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
    //播放状态
    private var playState = -1
    /**
     * Seven speed choices; setTimes marks index 2 (1.0) as the default, so inserting or reordering
     * entries shifts that default.
     */
    private val timesList: ArrayList<TinesData> by lazy {
        arrayListOf(TinesData(getString(R.string.times_0_5), 0.5f),
                TinesData(getString(R.string.times_0_75), 0.75f),
                TinesData(getString(R.string.times_1), 1.0f, true),
                TinesData(getString(R.string.times_1_25), 1.25f),
                TinesData(getString(R.string.times_1_5), 1.5f),
                TinesData(getString(R.string.times_1_75), 1.75f),
                TinesData(getString(R.string.times_2), 2.0f))
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_ear_train4
    }

    /**
     * setTimes must run before any setCardData call, because setCardData returns early while no
     * speed is marked.
     */
    override fun initView() {
        setRecyclerView()
        setTimes()
        initPopupWindow()
        findViewById<WaveView>(R.id.waveView).setWaveHeight(40)
        findViewById<WaveView>(R.id.waveView).setCycle(180)
        findViewById<WaveView>(R.id.waveView).setTranslateX(5)
    }

    /**
     * queryTemplateOut takes precedence when both are present; the chosen source supplies title,
     * book id, unit key, cover and the entry list.
     */
    override fun initData() {
        isHaveLessTitle = intent.getBooleanExtra("EarTrain3TitleData", false)
        if (queryTemplateOut == null && queryDataOut == null) return

        when {
            queryTemplateOut != null -> {
                findViewById<TextView>(R.id.tv_title).text =
                        queryTemplateOut.queryTempTitle
                bookId =
                        queryTemplateOut.book.bookId.toString()
                // keyPath is preferred over unitId; the result becomes part of every preference
                // key below.
                bookPosition = if (queryTemplateOut.keyPath != null) {

                    queryTemplateOut.keyPath.toString()
                } else {
                    queryTemplateOut.unitId.toString()
                }
                if (queryTemplateOut.book != null) {
                    // earCoverUrl is used unless empty, then bookCoverUrl; this cover is the image
                    // fallback in setCardData and the icon sent to the service.
                    bookCove =
                            if (TextUtils.isEmpty(queryTemplateOut.book.earCoverUrl))
                                queryTemplateOut.book.bookCoverUrl else queryTemplateOut.book.earCoverUrl
                }
                unitOutList.addAll(queryTemplateOut.list)
            }
            queryDataOut != null -> {
                bookId =
                        queryDataOut.book.bookId.toString()
                bookPosition = queryDataOut.moduleId.toString()
                findViewById<TextView>(R.id.tv_title).text =
                        queryDataOut.unitName
                bookCove =
                        if (TextUtils.isEmpty(queryDataOut.book.earCoverUrl))
                            queryDataOut.book.bookCoverUrl else queryDataOut.book.earCoverUrl
                unitOutList.addAll(queryDataOut.pageOut.data)
            }
        }

        // With no entries nothing is selected and no service connection is opened.
        if (unitOutList.isEmpty()) return

        // Without unit titles all entries are wrapped into one unit named after the source's
        // unitName, each entry becoming a child; three entries give one unit with children ordered
        // 1, 2 and 3.
        if (!isHaveLessTitle) {
            val list = arrayListOf<TemplateOutList>()
            list.add(TemplateOutList().apply {
                enName = if (queryTemplateOut != null) queryTemplateOut.unitName else queryDataOut.unitName
            })
            for ((index, outList) in unitOutList.withIndex()) {
                // Null entries are skipped but still consume an index, so entries at 0 and 2 get
                // order 1 and 3.
                if (outList == null) continue
                val subordinateList = StoryChildList()
                subordinateList.cnName = outList.cnName
                subordinateList.enName = outList.enName
                subordinateList.audioUrl = outList.audioUrl
                subordinateList.lyricUrl = outList.lyricUrl
                subordinateList.imgUrl = outList.imgUrl
                subordinateList.order = index + 1
                // The child list is created on the first child and reused for the rest.
                if (isNotNullOrEmpty(list[0].childList)) {
                    list[0].childList.add(subordinateList)
                } else {
                    list[0].childList = arrayListOf()
                    list[0].childList.add(subordinateList)
                }

            }
            unitOutList.clear()
            unitOutList.addAll(list)
        }
        selectAdapter?.setNewData(unitOutList)

        // Restores the last chosen unit for this book, unit key and mode; a saved index no longer
        // in range falls back to 0, e.g. saved 4 with 3 units selects 0.
        val size = SharedPrefStuUtils.getInstance(context)
            .getInt("EarTrain3_${bookId}_${bookPosition}_${modeCode}", 0)
        if (size < unitOutList.size) {
            setSelect(size)
        } else {
            setSelect(0)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> finish()
            R.id.v_help -> ARouter.getInstance().build("/main/JurisdictionActivity").navigation()
            R.id.fl_select -> {
                val view = findViewById<CardView>(R.id.popupWindow)
                view.visibility = View.VISIBLE
            }

            // Before switching, the current track's seek progress is saved under its audio URL so
            // setCardData can resume it when that track is picked again.
            R.id.v_parent -> {
                //点击某一项之前的这一项进行记录一下位置
                SharedPrefStuUtils.getInstance(context)
                    .putInt(adapter.data[cardPosition].audioUrl, findViewById<SeekBar>(R.id.seekBar).progress)
                positionPlay = v.getTag(com.cyvalia.common.R.id.position) as Int
                val tag = v.getTag(com.cyvalia.common.R.id.position) as Int
                setCardData(tag)
            }
            R.id.iv_preview -> {
                //上一首
                mMediaController?.transportControls?.skipToPrevious()

            }
            R.id.iv_next -> {
                //下一首
                mMediaController?.transportControls?.skipToNext()

            }
            // The flag lives only in this field and the service; it is not written to preferences
            // here.
            R.id.iv_auto -> {
                //自动连学
                isAotu = !isAotu
                if (isAotu) {
                    findViewById<ImageView>(R.id.iv_auto).setImageResource(R.drawable.ic_auto_out)
                } else {
                    findViewById<ImageView>(R.id.iv_auto).setImageResource(R.drawable.ic_auto_off)
                }
                mMediaController?.let {
                    val map = Bundle().apply {
                        putBoolean("isAotu", isAotu)
                    }
                    it.transportControls.sendCustomAction(IS_AOTU, map)
                }
            }
            R.id.iv_single -> {
                isSingle = !isSingle
                if (isSingle) {
                    findViewById<ImageView>(R.id.iv_single).setImageResource(R.drawable.ic_single)
                } else {
                    findViewById<ImageView>(R.id.iv_single).setImageResource(R.drawable.ic_loop)
                }

                mMediaController?.let {
                    val map = Bundle().apply {
                        putBoolean("isSingle", isSingle)
                    }
                    it.transportControls.sendCustomAction(IS_SINGLE, map)
                }
            }
            // Returns when the list is empty or the current entry is null; otherwise the service
            // decides from playState whether to play or pause.
            R.id.iv_play -> {
                //播放/暂停
                if (adapter.data.isEmpty()) {
                    return
                }
                if (adapter.data[positionPlay] == null) {
                    return
                }

                mMediaController?.let {
                    val map = Bundle().apply {
                        putInt("play_state", playState)
                    }
                    it.transportControls.sendCustomAction(PLAT_STATE, map)
                }
            }

            //倍速
            R.id.tv_multiple -> {
                // Shows the speed list; it is hidden again when a speed is picked.
                findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Copies each reported state code into playState, which stays -1 until the first callback
     * arrives.
     */
    private val mMediaControllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            super.onPlaybackStateChanged(state)
            Log.i("sqd", "onPlaybackStateChanged: $state")
            playState = state.state
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            super.onMetadataChanged(metadata)
        }

    }

    /**
     * 点击进度位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaServiceEvent(event: MediaServiceEvent) {
        // event.type is the index of the track the service moved to; setCardData updates the card
        // and echoes the index back through POSITIOB_PALY.
        positionPlay = event.type
        setCardData(positionPlay)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaChangeItemEvent(event: onMediaChangeItemEvent) {
        // type 1 shows the playing icon; any other value shows the play icon.
        findViewById<ImageView>(R.id.iv_play).setImageResource(if (event.type == 1) com.cyvalia.common.R.drawable.ic_playing_trans else com.cyvalia.common.R.drawable.ic_play_trans)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSeekBarEvent(event: MediaSonMediaSeekBarEvent) {
        // max and progress are milliseconds, matching seekTo in the seek listener.
        findViewById<SeekBar>(R.id.seekBar).max = event.total
        findViewById<SeekBar>(R.id.seekBar).progress = event.current

        val total = formatMinSec(event.total.toLong())
        val current = formatMinSec(event.current.toLong())

        findViewById<TextView>(R.id.tvEarTrain4Curr).text = current
        findViewById<TextView>(R.id.tvEarTrain4Total).text = total

    }

    /**
     * Integer division drops partial seconds and minutes never wrap into hours: 125,400 ms gives
     * "02:05" and 3,725,000 ms gives "62:05".
     */
    private fun formatMinSec(ms: Long): String {
        val sec = ms / 1000
        return String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60)
    }

    /**
     * A row click reads the row position from its view tag and passes it to setSelect.
     */
    private fun initPopupWindow() {
        findViewById<RecyclerView>(R.id.popRrecyclerView)?.setVerticalManager(this, false, true, true) //垂直布局
        selectAdapter = EarTrain3SelectAdapter({
            setSelect(it.getTag(com.cyvalia.common.R.id.position) as Int)

        }, R.layout.item_ear_train3_select)
        findViewById<RecyclerView>(R.id.popRrecyclerView)?.adapter = selectAdapter
    }


    private fun setRecyclerView() {
        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(this)
        adapter = EarTrain3Adapter(this, R.layout.item_ear_train4)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Only user drags seek, so progress set by onMediaSeekBarEvent does not echo back as a
        // seek.
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mMediaController?.also {
                        it.transportControls.seekTo(progress.toLong())
                    }

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                clickStartTime = System.currentTimeMillis()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A drag was already applied in onProgressChanged; only a touch under 100 ms is
                // read as a tap and pauses.
                if (System.currentTimeMillis() - clickStartTime < 100) {
                    mMediaController?.also {
                        it.transportControls.pause()
                    }

                }
            }

        })
    }

    private fun setTimes() {
        findViewById<RecyclerView>(R.id.listTimes).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        timesAdapter = LepTinesAdapter(this, 0, R.layout.item_lep_times)
        findViewById<RecyclerView>(R.id.listTimes).adapter = timesAdapter

        timesAdapter.setNewData(timesList)

        //默认选中1.0倍速度
        setTimesClickTag(2, true)
        // Applies the chosen speed to the service and closes the speed list.
        timesAdapter.setOnItemClickListener { adapter, view, i ->
            setTimesClickTag(i, false)
            findViewById<CardView>(R.id.cardView).visibility = View.GONE
        }
    }

    /**
     * Updates the label and highlight; with isFrist true nothing is sent, otherwise the speed goes
     * out as SPEEDIT under key "it".
     */
    private fun setTimesClickTag(position: Int, isFrist: Boolean) {
        findViewById<TextView>(R.id.tv_multiple).text = timesAdapter.data[position].name

        timesAdapter.clickTag(position)

        if (isFrist) return
        val times = timesAdapter.data[position].times
        // A null speed sends nothing.
        times?.also { speed ->
            mMediaController?.also {
                val map = Bundle().apply {
                    putFloat("it", speed)
                }
                it.transportControls.sendCustomAction(SPEEDIT, map)
            }

        }

    }

    /**
     * Chooses a unit; if selectAdapter already marks this index, only the popup closes and nothing
     * reloads.
     */
    private fun setSelect(position: Int) {
        // Set before the early return, so the per-unit track key uses this index even when nothing
        // reloads.
        unitPosition = position
        if (selectAdapter!!.getSelectIndex() == position) {
            val view = findViewById<CardView>(R.id.popupWindow)
            view.visibility = View.GONE
            return
        }
        val list = unitOutList[position]


        // The label is hidden when both names are empty; otherwise enName is shown, or cnName when
        // enName is empty.
        if (list.enName.isEmpty() && TextUtils.isEmpty(list.cnName)) {
            findViewById<FrameLayout>(R.id.fl_select).visibility = View.GONE
        } else {
            if (!TextUtils.isEmpty(list.enName)) {
                findViewById<FrameLayout>(R.id.fl_select).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_select).text = list.enName
            } else {
                findViewById<FrameLayout>(R.id.fl_select).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_select).text = list.cnName
            }
        }
        adapter.setNewData(list.childList)
        // Each unit change reconnects to the service with the new child list.
        openService(list.childList)
        selectAdapter!!.clickTag(position)

        SharedPrefStuUtils.getInstance(context)
            .putInt("EarTrain3_${bookId}_${bookPosition}_${modeCode}", position)

        // Restores the last track of this unit; when the saved index is out of range the card
        // resets to 0 while positionPlay keeps its old value, which onConnected resets only if it
        // is past the end.
        val size = SharedPrefStuUtils.getInstance(context).getInt("EarTrain3_${bookId}_${bookPosition}_${modeCode}_${unitPosition}", 0)

        if (size < adapter.data.size) {
            positionPlay = size
            setCardData(size)
        } else {
            setCardData(0)
        }
        val view = findViewById<CardView>(R.id.popupWindow)
        view.visibility = View.GONE

        // Progress is reset and stop is sent; the new list reaches the service later, in
        // onConnected.
        findViewById<SeekBar>(R.id.seekBar).progress = 0
        mMediaController?.also {
            it.transportControls.stop()
        }
    }

    /**
     * Removes the controller callback and disconnects the old browser before building a new
     * callback and connecting again.
     */
    private fun openService(childList: MutableList<StoryChildList>) {
        mMediaController?.unregisterCallback(mMediaControllerCallback)
        mediaBrowser?.disconnect()
        mediaBrowserConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                // A callback left from an earlier connection that fires late is ignored, so only
                // the newest connection creates the controller.
                if (mediaBrowserConnectionCallback !== this) return
                //与媒体会话建立连接
                mMediaController = MediaControllerCompat(getContext(), mediaBrowser!!.sessionToken)

                mMediaController!!.registerCallback(mMediaControllerCallback)

                val map = Bundle()
                // The cast throws ClassCastException when the runtime list does not implement
                // Serializable.
                map.putSerializable("data", childList as Serializable)
                if (positionPlay >= adapter.data.size) {
                    positionPlay = 0
                }
                map.putInt("positionPlay", positionPlay)
                map.putString("type", "1")
                map.putString("icon", bookCove)
                map.putBoolean("hasSeek", true)
                val transportControls = mMediaController!!.transportControls
                transportControls?.sendCustomAction(customCommand, map)

            }

            // Dropping the controller turns later ?. calls into no-ops until a new connection; a
            // failed connection leaves state unchanged.
            override fun onConnectionSuspended() {
                mMediaController = null
            }

            override fun onConnectionFailed() {
            }
        }

        mediaBrowserServiceComponent = ComponentName(this, MediaPlaybackService::class.java)

        mediaBrowser = MediaBrowserCompat(
                this,
                mediaBrowserServiceComponent,
                mediaBrowserConnectionCallback, null
        )


        mediaBrowser!!.connect()

        // Replaces the previous process lifecycle observer, if any. The observer only logs.
        processObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        // Logs each target state of the process lifecycle; the branches do nothing.
        processObserver = LifecycleEventObserver { source, event ->
            Log.i("sqd", "onStateChanged: ${event.targetState}")
            when (event.targetState) {
                Lifecycle.State.RESUMED -> {
                }
                Lifecycle.State.CREATED -> {
                }
                else -> {}
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver!!)
    }

    /**
     * Marks track i: sends its index to the service, shows its image, saves it as the unit's last
     * track, plays or pauses it and scrolls it to the middle.
     */
    private fun setCardData(i: Int) {
        // Returns while no speed is marked, and for an index at or past the list end; -1 is mapped
        // to 0.
        if (timesAdapter.getSelectIndex() == -1) {
            return
        }
        if (i >= adapter.data.size)
            return
        cardPosition = if (i == -1) {
            0
        } else {
            i
        }
        mMediaController?.also {
            val map = Bundle().apply {
                putInt("positionPlay", cardPosition)
            }
            it.transportControls.sendCustomAction(POSITIOB_PALY, map)
        }


        // Glide loads the track image, or the book cover when the track has none.
        val model = adapter.data[cardPosition] as StoryChildList

        if (model.imgUrl.isNotNullOrEmpty()) {
            Glide.with(this).load(model.imgUrl).into(findViewById<ImageView>(R.id.iv_book_img))
        } else {
            Glide.with(this).load(bookCove).into(findViewById<ImageView>(R.id.iv_book_img))
        }

        adapter.clickTag(cardPosition)

        //如果页面没有关闭，就打印记录
        SharedPrefStuUtils.getInstance(context)
            .putInt("EarTrain3_${bookId}_${bookPosition}_${modeCode}_${unitPosition}", cardPosition)


        // selected is read after adapter.clickTag; when set, playback starts, seeks to the
        // position saved for this audio URL (0 if none) and reapplies the current speed.
        if (model.selected) {
            mMediaController?.also {
                it.transportControls.play()
                val size = SharedPrefStuUtils.getInstance(context).getInt(model.audioUrl, 0)
                it.transportControls.seekTo(size.toLong())
            }

            val times = timesAdapter.data[timesAdapter.getSelectIndex()].times
            times?.also { speed ->
                mMediaController?.also {
                    val map = Bundle().apply {
                        putFloat("it", speed)
                    }
                    it.transportControls.sendCustomAction(SPEEDIT, map)
                }

            }
        } else {
            mMediaController?.also {
                it.transportControls.pause()
            }
        }

        // Posted so the scroll runs after the list has laid out the new data.
        findViewById<RecyclerView>(R.id.recyclerView).post {
            val scroller = CenterSmoothScroller(findViewById<RecyclerView>(R.id.recyclerView).context)
            scroller.targetPosition = cardPosition
            layoutManager.startSmoothScroll(scroller)
        }
    }

    /**
     * Removes the observer, unregisters, disconnects and saves the current track's progress; any
     * exception, such as an index past an empty list, is logged instead of thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        processObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        try {
            mMediaController?.unregisterCallback(mMediaControllerCallback)
            mediaBrowser?.disconnect()
            SharedPrefStuUtils.getInstance(context)
                .putInt(adapter.data[cardPosition].audioUrl, findViewById<SeekBar>(R.id.seekBar).progress)
        } catch (e: Exception) {
            Log.i("sqd", e.message.toString())
        }
    }

    /**
     * Returns 750, 500 or 375, checking is34_25Rate first and then checkTablet.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.is34_25Rate()) 750f
        else if (checkTablet(ConfigApplication.instance)) 500f else 375f
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }

    /**
     * Smooth scroller that centers the target item instead of aligning it to an edge.
     */
    private class CenterSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {

        /**
         * Distance between box center and view center: box 0..1000 and view 800..900 give 500 -
         * 850 = -350, moving the view up until its center reaches 500.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            return boxStart + (boxEnd - boxStart) / 2 -
                    (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // 100 ms per inch of travel, four times the 25 ms per inch LinearSmoothScroller uses
            // by default, so the centering scroll is slower.
            return 100f / displayMetrics.densityDpi
        }

    }

}
