/*
 * Plays the audio items of one book unit through a MediaBrowserCompat connection to
 * MediaPlaybackService and keeps the list, cover image, seek bar and play icon in step with the
 * service through EventBus events. initData restores the saved unit and calls setSelect, which
 * fetches that unit's items in GetModuleTypeChildInfo. Its onNext fills the adapter, opens a fresh
 * service connection with openService and then restores the saved card through setCardData. The
 * fields positionPlay, cardPosition and unitPosition are shared by these steps. SharedPrefStuUtils
 * keeps the chosen unit, the chosen card per unit, and a seek offset per audioUrl, so reopening
 * the screen resumes where it stopped.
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
import android.widget.SeekBar

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.book.BookUnit
import com.cyvalia.api.entity.book.NewBFChildInfo
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.event.MediaServiceEvent
import com.cyvalia.common.event.MediaSonMediaSeekBarEvent
import com.cyvalia.common.event.onMediaChangeItemEvent
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.checkTablet
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.audio.MediaPlaybackService
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.LepTinesAdapter
import com.cyvalia.lesson.adapter.eartrain.EarTrain4Adapter
import com.cyvalia.lesson.adapter.eartrain.EarTrain4SelectAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_ear_train4.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Every click listener is this activity; onClick chooses the action by view id.
 */
class EarTrain4Activity : BaseUploadActivity(), View.OnClickListener {

    private var mediaBrowser //媒介浏览器
            : MediaBrowserCompat? = null
    private var mediaBrowserConnectionCallback //媒体联浏览器接回调
            : MediaBrowserCompat.ConnectionCallback? = null
    private var mMediaController: MediaControllerCompat? = null //MediaControllerCompat比较重要，//可以连接到媒体会话，控制或者获取相关信息

    /**
     * Action name used in onConnected to hand the item list to the service; the four strings below
     * are the action names for speed, play position, play state and the two playback modes.
     */
    private var customCommand = "com.cyvalia.xiaofan.CUSTOM_COMMAND"    //自定义指令
    private var SPEEDIT = "Speed"
    private var POSITIOB_PALY = "positionPlay"
    private var PLAT_STATE = "play_state"
    private var IS_AOTU = "isAotu"
    private var IS_SINGLE = "isSingle"

    private var mediaBrowserServiceComponent //媒介浏览器服务组件
            : ComponentName? = null


    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: EarTrain4Adapter
    lateinit var timesAdapter: LepTinesAdapter
    private var selectAdapter: EarTrain4SelectAdapter? = null

    /**
     * Last PlaybackStateCompat state code reported by mMediaControllerCallback, or -1 before any
     * report; the play button sends it to the service as it stands.
     */
    private var playState: Int = -1;//播放状态
    private var clickStartTime: Long = 0
    /**
     * Milliseconds are wrapped in a Date and formatted in UTC so no local offset is added; 125000
     * ms gives "02:05". Only minutes are shown, so 3600000 ms gives "00:00".
     */
    val format by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") };
    }


    override fun onBindLayout(): Int {
        return R.layout.activity_ear_train4
    }

    /**
     * selectAdapter is created in initPopupWindow, and initData dereferences it with !!, so this
     * setup has to run before initData.
     */
    override fun initView() {
        setRecyclerView()
        setTimes()
        initPopupWindow()
        waveView.setWaveHeight(40)
        waveView.setCycle(180)
        waveView.setTranslateX(5)
    }

    private var bookId: String? = null
    private var unitOutList: List<BookUnit>? = null
    private var bookPosition: String? = null
    /**
     * Part of the preference key that stores the card index, so each unit remembers its own card.
     */
    private var unitPosition = 0//左侧单元位置
    private var cardPosition = 0//上侧卡片列表位置
    private var bookApiUrl = 0
    private var bookCove: String = ""
    /**
     * Both flags are toggled in onClick and sent to the service as custom actions.
     */
    private var isAotu: Boolean = true
    private var isSingle: Boolean = false
    /**
     * Reads the intent extras and restores the saved unit index. If the list is empty it returns
     * before any view is filled. A saved index that is out of range falls back to 0; for example,
     * a stored 5 with 3 units selects unit 0.
     */
    override fun initData() {
        bookId = intent.getStringExtra("bookId")
        var title = intent.getStringExtra("title")
        bookPosition = intent.getIntExtra("bookPosition", 0).toString()
        bookApiUrl = intent.getIntExtra("bookApiUrl", 0)
        unitOutList =
            intent.getSerializableExtra("unitOutList") as List<BookUnit>

        if (unitOutList.isNullOrEmpty()) {
            return
        }
        tv_select.text = unitOutList!![0].firstTitle
        selectAdapter!!.apiUrl = bookApiUrl
        tv_title.text = title
        selectAdapter?.setNewData(unitOutList as MutableList<BookUnit>?)



        // The key is EarTrain4_<bookId>_<bookPosition>_<modeCode>; setSelect writes to the same
        // key.
        var p = SharedPrefStuUtils.getInstance(context)
            .getInt("EarTrain4_" + bookId + "_" + bookPosition + "_" + modeCode, 0)
        if (p < unitOutList!!.size) {
            setSelect(p)
        } else {
            setSelect(0)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> {
                finish()
            }
            R.id.v_help -> {
                ARouter.getInstance().build("/main/JurisdictionActivity").navigation()
            }
            R.id.fl_select -> {
                popupWindow!!.setVisibility(View.VISIBLE)
            }
            // Saves the current seek bar progress under the audioUrl of the card being left, so
            // that setCardData can seek back to it later. The new index comes from the view's
            // position tag.
            R.id.v_parent -> {
                SharedPrefStuUtils.getInstance(context)
                    .putInt((adapter.data[cardPosition] as TemplateOutList).audioUrl, seekBar.progress)
                positionPlay = v.getTag(com.cyvalia.common.R.id.position) as Int
                setCardData(v.getTag(com.cyvalia.common.R.id.position) as Int)
            }
            R.id.iv_preview -> { //上一首
                if (mMediaController != null) {
                    mMediaController!!.transportControls.skipToPrevious();
                }

            }
            R.id.iv_next -> {//下一首
                if (mMediaController != null) {
                    mMediaController!!.transportControls.skipToNext();
                }
            }
            // If there is no controller yet, only the icon changes and the service is not told
            // about the new mode.
            R.id.iv_auto -> { //切换连播 立即播放下一首
                isAotu = !isAotu;
                if (isAotu)
                    iv_auto.setImageResource(R.drawable.ic_auto_out)
                else
                    iv_auto.setImageResource(R.drawable.ic_auto_off)

                if (mMediaController != null) {
                    val sessionExtras = Bundle();
                    sessionExtras.putBoolean("isAotu", isAotu);
                    mMediaController!!.transportControls.sendCustomAction(IS_AOTU, sessionExtras)
                }

            }
            // Same pattern as iv_auto: flip the flag, swap the icon, and send IS_SINGLE with the
            // new value.
            R.id.iv_single -> { //切换连播 当前列表是否循环播放
                isSingle = !isSingle;
                if (isSingle)
                    iv_single.setImageResource(R.drawable.ic_single)
                else
                    iv_single.setImageResource(R.drawable.ic_loop)

                if (mMediaController != null) {
                    val sessionExtras = Bundle();
                    sessionExtras.putBoolean("isSingle", isSingle);
                    mMediaController!!.transportControls.sendCustomAction(IS_SINGLE, sessionExtras)
                }

            }
            // Sends the last known playState, not a play or pause command, so the button works on
            // whatever state the controller callback last reported.
            R.id.iv_play -> {
                if (adapter.data.isEmpty()) return
                if (adapter.data[positionPlay] == null) {
                    return
                } else {
                    if (mMediaController != null) {
                        //暂停播放
                        val sessionExtras = Bundle();
                        sessionExtras.putInt("play_state", playState);
                        mMediaController!!.transportControls.sendCustomAction(PLAT_STATE, sessionExtras)
                    }
                }
            }
            R.id.tv_multiple -> { //倍速列表显示
                cardView.setVisibility(View.VISIBLE)
            }

        }
    }

    /**
     * event.type is used as the item index. setCardData sends that index back to the service as
     * POSITIOB_PALY and moves the highlight and scroll to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaServiceEvent(event: MediaServiceEvent) {
        positionPlay = event.type
        setCardData(positionPlay)
    }

    /**
     * Type 1 shows the playing icon; any other value shows the play icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaChangeItemEvent(event: onMediaChangeItemEvent) {
        iv_play.setImageResource(if (event.type == 1) com.cyvalia.common.R.drawable.ic_playing_trans else com.cyvalia.common.R.drawable.ic_play_trans)
    }

    /**
     * max is set before progress because a SeekBar limits progress to its current max. For
     * example, total 185000 and current 62000 show "03:05" and "01:02".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaSeekBarEvent(event: MediaSonMediaSeekBarEvent) {

        val total = format.format(Date(event.total.toLong()));
        val cur = format.format(Date(event.current.toLong()));
        seekBar.max = event.total;
        seekBar.progress = event.current;
        tvEarTrain4Curr.setText(cur)
        tvEarTrain4Total.setText(total)
    }


    /**
     * The seven speed choices. Index 2 is 1x with its flag set to true, and setTimes highlights
     * that index at startup.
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

    private fun initPopupWindow() {
        val recyclerView_right = popRrecyclerView
        if (recyclerView_right != null) {
            recyclerView_right.setVerticalManager(this, false, true, true)
        }
        // A tap on a row reads the row index from the view's position tag and passes it to
        // setSelect.
        selectAdapter =
            EarTrain4SelectAdapter({ v: View -> setSelect(v.getTag(com.cyvalia.common.R.id.position) as Int) },
                bookApiUrl, R.layout.item_ear_train3_select
            )
        popRrecyclerView?.adapter = selectAdapter
    }

    /**
     * Choosing the unit that is already selected only closes the popup. unitPosition is set before
     * that check either way. Otherwise the index is saved, the first module's items are fetched,
     * the seek bar is reset and playback is stopped.
     */
    private fun setSelect(position: Int) {
        unitPosition = position
        if (selectAdapter!!.selectIndex == position) {
            popupWindow!!.setVisibility(View.GONE)
            return
        }
        val bookPage = unitOutList!![position]
        selectAdapter!!.clickTag(position)
        SharedPrefStuUtils.getInstance(context)
            .putInt("EarTrain4_" + bookId + "_" + bookPosition + "_" + modeCode, position)
        tv_select.text = bookPage.firstTitle
        // Only the first entry of apiModuleV2Outs is loaded for a unit.
        val mID = bookPage.apiModuleV2Outs[0].moduleId
        GetModuleTypeChildInfo(mID)
        popupWindow!!.setVisibility(View.GONE)
        seekBar.progress = 0
        if (mMediaController != null) {
            mMediaController!!.getTransportControls().stop()
        }
    }

    private fun setRecyclerView() {
        layoutManager = recyclerView.setVerticalManager(this)
        adapter = EarTrain4Adapter(this, R.layout.item_ear_train4)
        recyclerView.adapter = adapter
        //进度条
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set from onMediaSeekBarEvent has fromUser false, so service updates are
                // not sent back as seeks.
                if (!fromUser) return;
                if (mMediaController != null) {
                    mMediaController!!.getTransportControls().seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                clickStartTime = System.currentTimeMillis();
            }

            // A touch shorter than 100 ms counts as a tap and pauses playback. For example, 60 ms
            // pauses; a 400 ms drag only keeps the seeks already sent by onProgressChanged.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val totalTime = System.currentTimeMillis() - clickStartTime;
                if (totalTime < 100) {
                    //短按进度条时暂停播放
                    if (mMediaController != null) {
                        mMediaController!!.getTransportControls().pause()
                    }
                }

            }

        })
    }

    //倍速列表初始化
    private fun setTimes() {
        listTimes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timesAdapter = LepTinesAdapter(this, 0, R.layout.item_lep_times);
        listTimes.adapter = timesAdapter
        timesAdapter.setNewData(timesList)
        // isFrist is true, so only the label and highlight are set; no speed action is sent at
        // startup.
        setTimesClickTag(2, true)
        timesAdapter.setOnItemClickListener { adapter, view, position ->
            setTimesClickTag(position, false)
            cardView.setVisibility(View.GONE)
        }

    }

    /**
     * Shows the label of the chosen speed and highlights it. Unless this is the first call, it
     * also sends SPEEDIT with the speed under the key "it", for example 1.5f.
     */
    private fun setTimesClickTag(position: Int, isFrist: Boolean) {
        tv_multiple.text = (timesAdapter.data[position] as TinesData).name;
        timesAdapter.clickTag(position);
        if (!isFrist) {
            val times = (timesAdapter.data[position] as TinesData).times
            if (times != null) {
                val speed = times.toFloat()
                if (mMediaController != null) {
                    //更改倍速
                    val sessionExtras = Bundle();
                    sessionExtras.putFloat("it", speed);
                    mMediaController!!.transportControls.sendCustomAction(SPEEDIT, sessionExtras)
                }
            }
        }
    }

    /**
     * Indexes at or beyond the list size are ignored, and -1 becomes 0. The method tells the
     * service the position, shows the item's image, highlights and saves the card, then either
     * plays and seeks or pauses, depending on the item's selected flag. Last, it centres the card
     * in the list.
     */
    private fun setCardData(i: Int) {
        if (i >= adapter.data.size) {
            return
        }
        var p = i
        if (i == -1) {
            p = 0
        }
        cardPosition = p
        if (mMediaController != null) {
            val sessionExtras = Bundle();
            sessionExtras.putInt("positionPlay", cardPosition);
            mMediaController!!.transportControls.sendCustomAction(POSITIOB_PALY, sessionExtras)
        }

        val data = (adapter.data[cardPosition] as TemplateOutList)
        // An empty imgUrl falls back to the book cover in bookCove.
        if (data.imgUrl.length > 0) {
            Glide.with(this@EarTrain4Activity).load(data.imgUrl).into(iv_book_img)
        } else {
            Glide.with(this@EarTrain4Activity).load(bookCove).into(iv_book_img)
        }
        adapter.clickTag(p)

        // This key adds unitPosition to the unit key, so every unit keeps its own card index.
        SharedPrefStuUtils.getInstance(context)
            .putInt(
                "EarTrain4_" + bookId + "_" + bookPosition + "_" + modeCode + "_" + unitPosition,
                cardPosition
            )


        // The offset saved under data.audioUrl by the v_parent click or by onDestroy is applied
        // right after play, so a revisited item resumes; with nothing stored it starts at 0.
        if (data.selected) {
            if (mMediaController != null) {
                mMediaController!!.transportControls.play()
                val curr = SharedPrefStuUtils.getInstance(context).getInt(data.audioUrl, 0)
                mMediaController!!.transportControls.seekTo(curr.toLong())
            }
            //倍速
            val times = (timesAdapter.data[timesAdapter.selectIndex] as TinesData).times
            if (times != null) {
                val speed = times.toFloat()
                if (mMediaController != null) {
                    //更改倍速
                    val sessionExtras = Bundle();
                    sessionExtras.putFloat("it", speed);
                    mMediaController!!.transportControls.sendCustomAction(SPEEDIT, sessionExtras)
                }
            }
        } else {
            if (mMediaController != null) {
                mMediaController!!.transportControls.pause()
            }
        }


        // Posted to the view queue so the scroll starts after the adapter data has been laid out.
        recyclerView.post {
            val scroller = CenterSmoothScroller(recyclerView.context)
            scroller.targetPosition = cardPosition;
            layoutManager.startSmoothScroll(scroller)
        }

    }

    //获取课次详情接口
    fun GetModuleTypeChildInfo(moduleId: String) {
        // The loading view is hidden in onError and onComplete, not in onNext.
        showLoading()
        val jsonBody = JSONObject()
        jsonBody.put("moduleId", moduleId)
        // Asks for page 1 with up to 999 entries, so the whole unit comes back in one response.
        jsonBody.put("pageCount", 999)
        jsonBody.put("pageNum", 1)
        mCommonService.postGetModuleDetail(GetRequestBody(context, jsonBody))
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    val data = (t as NewBFChildInfo).pageOut.data
                    adapter.setNewData(data)

                    //播放
                    openService(data)

                    // Restores the card saved for this unit; an index beyond the new list falls
                    // back to 0.
                    val p = SharedPrefStuUtils.getInstance(context)
                        .getInt(
                            "EarTrain4_" + bookId + "_" + bookPosition + "_" + modeCode + "_" + unitPosition,
                            0
                        )

                    if (p < adapter.data.size) {
                        positionPlay = p
                        setCardData(p)
                    } else {
                        positionPlay = 0
                        setCardData(0)
                    }

                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    private var positionPlay: Int = 0;
    private var lifecycleObserver: LifecycleEventObserver? = null

    /**
     * Unregisters the old controller callback and disconnects the old browser before building a
     * new one, so each list change leaves one active connection. The new connection callback
     * captures templateOutList.
     */
    private fun openService(templateOutList: List<TemplateOutList>) {
        mMediaController?.unregisterCallback(mMediaControllerCallback)
        mediaBrowser?.disconnect()
        mediaBrowserConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                //构建一个MediaControllerCompat
                mMediaController = MediaControllerCompat(context, mediaBrowser!!.sessionToken)
                mMediaController!!.registerCallback(mMediaControllerCallback)

                //传递参数
                val sessionExtras = Bundle();
                // One custom action carries the whole list together with the start index, type
                // "2", the cover icon and hasSeek, and the isHaveTemplateCode flag when
                // queryTemplateOut's templateCode is T043.
                sessionExtras.putSerializable("data", templateOutList as Serializable);
                sessionExtras.putInt("positionPlay", positionPlay);
                sessionExtras.putString("type", "2");
                sessionExtras.putString("icon", bookCove);
                if (queryTemplateOut?.templateCode == "T043") {
                    sessionExtras.putBoolean("isHaveTemplateCode", true);

                }
                sessionExtras.putBoolean("hasSeek", true);
                if (mMediaController!!.transportControls != null) {
                    mMediaController!!.transportControls.sendCustomAction(customCommand, sessionExtras)
                }

            }

            override fun onConnectionSuspended() {
                // Dropping the controller makes the null checks skip all commands until a new
                // connection is made.
                mMediaController = null
            }

            override fun onConnectionFailed() {
            }
        }

        //实例化媒体会话组件名称
        mediaBrowserServiceComponent =
            ComponentName(this@EarTrain4Activity, MediaPlaybackService::class.java)
        //实例化媒体浏览器
        mediaBrowser = MediaBrowserCompat(
            this@EarTrain4Activity,  //上下文
            mediaBrowserServiceComponent,  //上面创建的媒体会话组件名称
            mediaBrowserConnectionCallback,  //上面创建的回调
            null
        ) //额外的连接状态 null

        //连接

        mediaBrowser!!.connect()

        // The earlier observer is removed first so that repeated openService calls do not pile up
        // process observers; this observer only logs state changes.
        lifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        ProcessLifecycleOwner.get()
            .lifecycle
            .addObserver(LifecycleEventObserver { source, event ->
                Log.i("sqd", "onStateChanged: " + event.targetState)
                when (event.targetState) {
                    Lifecycle.State.RESUMED -> {
                    }
                    Lifecycle.State.CREATED -> {
                    }
                    else -> {}
                }
            }.also { lifecycleObserver = it })

    }

    //MediaControllerCompat.Callback()是一个控制回调，当媒体状态改变的时候回执行相对应的方法
    private val mMediaControllerCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            //onPlaybackstate 状态改变时回调
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                super.onPlaybackStateChanged(state)
                Log.i("sqd", "onPlaybackStateChanged: $state")
                // Stored so the play button can send the current state to the service.
                playState = state.state
            }

            //媒体数据改变时回调
            override fun onMetadataChanged(metadata: MediaMetadataCompat) {
                super.onMetadataChanged(metadata)
            }
        }

    /**
     * The try block covers the save step: indexing adapter.data with cardPosition throws when the
     * list is empty, and that exception is logged instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mMediaController?.unregisterCallback(mMediaControllerCallback);
            mediaBrowser?.disconnect()
            lifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
            SharedPrefStuUtils.getInstance(context)
                .putInt((adapter.data[cardPosition] as TemplateOutList).audioUrl, seekBar.progress)
        } catch (e: Exception) {
            Log.i(TAG, e.message.toString())
        }
    }

    /**
     * 滚动到居中位置，并定制滑动速度
     */
    private class CenterSmoothScroller(context: Context?) :
        LinearSmoothScroller(context) {

        /**
         * Returns the distance from the view's centre to the box's centre. For example, box
         * 0..1000 and view 700..900 give 500 - 800 = -300, which brings the item to the middle.
         * snapPreference is ignored.
         */
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        /**
         * 返回滚动每个像素所需的毫秒数，以决定滚动速度
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel fall as density rises: 100/480 is about 0.21 ms per pixel on
            // a 480 dpi screen.
            return 100f.div(displayMetrics.densityDpi)
        }
    }

    /**
     * The 34:25 ratio check comes first, so a device that matches it gets 750 even if it is also a
     * tablet; tablets get 500 and all other devices get 375.
     */
    override fun getSizeInDp(): Float {
        return when {
            ConfigApplication.getInstance().is34_25Rate() -> {
                750f
            }
            // 判断是否平板
            checkTablet(
                ConfigApplication.getInstance()
            ) -> {
                500f
            }
            else -> 375f
        }
    }

    //是否基于宽度进行适配
    override fun isBaseOnWidth(): Boolean {
        // Fixed at false for this screen, whatever the device checks in getSizeInDp find.
        return false
    }

}
