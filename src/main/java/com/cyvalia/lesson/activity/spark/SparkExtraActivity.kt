/*
 * Plays a list of lesson videos with optional lyric subtitles and provides a drawing overlay that
 * can be switched between pen and eraser modes. initView reads the book list from the intent and
 * requests the module for the first book's lessonModuleCode. When the response arrives, the
 * template list is loaded into the adapter and the first item is selected. Selecting an item
 * through clickItem updates the highlighted row and the texts, then plays that item's video
 * through the cache proxy. When playback completes, the next item is selected, so the list plays
 * in a loop.
 */
package com.cyvalia.lesson.activity.spark

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.danikula.videocache.HttpProxyCacheServer
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.VolumeChangeObserver
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.cache.ProxyVideoCacheManager
import com.cyvalia.common.util.spark.SparkVodControlView2
import com.cyvalia.common.view.paintduck.MyDrawing
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.LrcVideoView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.spark.SparkExtraAdapter
import org.json.JSONException
import org.json.JSONObject

class SparkExtraActivity : BaseUploadActivity(), VolumeChangeObserver.VolumeChangeListener, View.OnClickListener {
    lateinit var pojo: SparkModulePojo

    //视频缓存
    lateinit var cacheServer: HttpProxyCacheServer

    //声音改变监听
    lateinit var mVolumeChangeObserver: VolumeChangeObserver

    //视频控制器
    lateinit var vodControlView: SparkVodControlView2

    //网络请求
    lateinit var request: lelCommonRequest

    /**
     * Shows the lyrics for the selected item; playVedio and the prepared-state handler both point
     * it at the current lyricUrl.
     */
    lateinit var lrcVideoView: LrcVideoView

    lateinit var adapter: SparkExtraAdapter

    /**
     * Registered on the video view in setData; it reads the adapter's current selection, so it
     * only reacts correctly after clickItem has set one.
     */
    private val mOnStateChangeListener: VideoView.OnStateChangeListener =
        object : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    // Once prepared, the lyric button is shown only when the item has a non-blank
                    // lyricUrl, and the lyrics are attached again for that URL.
                    VideoView.STATE_PREPARED -> {
                        if (adapter.selectSingle!!.lyricUrl.isBlank()) {
                            vodControlView.setLrcBtnShowAndHide(false)
                        } else {
                            vodControlView.setLrcBtnShowAndHide(true)
                        }
                        lrcVideoView
                            .setLrcSub(
                                findViewById<LifeExoVideoView>(R.id.plvTeachVedio),
                                adapter.selectSingle!!.lyricUrl
                            )
                    }
                    // With 5 items and selectIndex 4, (4 + 1) % 5 gives 0, so the first item plays
                    // again.
                    VideoView.STATE_PLAYBACK_COMPLETED -> {
                        // play the next item, wrapping around to the first
                        clickItem((adapter.selectIndex + 1) % adapter.data.size)
                    }
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
            }
        }

    override fun onBindLayout(): Int {
        return R.layout.activity_spark_extra
    }

    /**
     * Set from the "bookId" intent extra and defaults to 0 when the extra is absent.
     */
    private var bookId: Long = 0

    fun getBookId(): Long {
        return bookId
    }

    fun setBookId(bookId: Long) {
        this.bookId = bookId
    }

    override fun initData() {

    }

    /**
     * isCanWrite and isCanClear track whether the pen or the eraser is active; paintDoo and
     * clearDoo keep at most one of them true.
     */
    private var isCanWrite: Boolean = false
    private var isCanClear: Boolean = false

    fun isCanWrite(): Boolean {
        return isCanWrite
    }

    fun setCanWrite(canWrite: Boolean) {
        isCanWrite = canWrite
    }

    fun isCanClear(): Boolean {
        return isCanClear
    }

    fun setCanClear(canClear: Boolean) {
        isCanClear = canClear
    }

    /**
     * setRecyclerView must run before getModule, because the request callback writes into the
     * adapter.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_unit_white).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_unit_eraser).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_unit_delete).setOnClickListener(this)


        request = lelCommonRequest.getInstance()
        setRecyclerView()



        val arrayList =
            intent.getParcelableArrayListExtra<SparkBookPojo>("dataList")
        // With no list the method returns early, so setData never runs; onDestroy guards for this
        // case.
        if (arrayList == null || arrayList.isEmpty()) {
            return
        }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        bookId = intent.getLongExtra("bookId", 0)
        getModule(arrayList[0].lessonModuleCode!!)




        // Runs right after the request is issued and creates cacheServer, vodControlView and
        // lrcVideoView; playVedio needs all three when the response selects item 0.
        setData()
    }

    /**
     * Marks the row selected first, because playVedio reads adapter.selectSingle to choose the
     * video.
     */
    private fun clickItem(position: Int) {
        adapter.clickTag(position)
        val item = adapter.data[position] as SparkModuleTemplateListPojo

        findViewById<RecyclerView>(R.id.rv_audio).smoothScrollToPosition(position)
        findViewById<TextView>(R.id.tv_enName).text = item.enName
        findViewById<TextView>(R.id.tv_context).text = item.context
        playVedio()
    }

    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_audio).setVerticalManager(this)
        adapter =
            SparkExtraAdapter(
                this,
                R.layout.item_spark_extra
            )
        findViewById<RecyclerView>(R.id.rv_audio).adapter = adapter
    }

    /**
     * Handles the header buttons and also row clicks, which arrive with the id v_parent and carry
     * their position in a view tag.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_finish -> {
                onBackPressed()
            }

            R.id.iv_unit_white -> {
                paintDoo()
            }

            R.id.iv_unit_eraser -> {
                clearDoo()
            }

            // Turns both modes off and wipes the canvas.
            R.id.iv_unit_delete -> {
                closeWhiteEraser()
                findViewById<MyDrawing>(R.id.handwrite).clear(true)
            }

            R.id.v_parent -> {
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                // Clicking the row that is already playing does nothing, so its video does not
                // restart.
                if (position != adapter.selectIndex) {
                    clickItem(position)
                }

            }
        }
    }

    /**
     * Shows the loading view, which is dismissed in onRequsetResultUI. On success, the response is
     * stored in pojo and its templateOut list goes to the adapter. Item 0 is then selected only if
     * that list is non-empty.
     */
    private fun getModule(moduleCode: String) {
        try {
            showLoading()
            val requestJson = JSONObject()
            requestJson.put("moduleCode", moduleCode)
            // A JSONException from building the body is caught below; in that case no request is
            // sent and the loading view stays shown.
            super.request.upLoadData(
                AssembleRequestBady(this, requestJson).toString(),
                lelConsts.QUERYDATAINFO,
                "",
                object : lelCommonRequestCallback<SparkModulePojo>() {
                    override fun onRequsetResultUI() {
                        dismissLoading()
                    }

                    override fun onSuccess(b: SparkModulePojo?) {
                        // A null body leaves the adapter and the current selection unchanged.
                        if (b == null) {
                            return
                        }
                        pojo = b
                        val templateOut = b.templateOut
                        if (templateOut != null) {
                            adapter.setNewData(templateOut.list)
                            if (templateOut.list != null && templateOut.list!!.isNotEmpty()) {
                                clickItem(0)
                            }
                        }
                    }

                    // Transport failures always show one fixed message, while onError shows the
                    // message returned by the server.
                    override fun onFailures(e: Exception) {
                        StringTUtils.requestBackLogShow(this@SparkExtraActivity, "请求超时")
                    }

                    override fun onError(msg: String) {
                        StringTUtils.requestBackLogShow(this@SparkExtraActivity, msg)
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun addLottieLoading(): Boolean {
        return true
    }


    /**
     * Resets both mode flags and disables touch on the canvas; the visibility and any existing
     * strokes are left as they are.
     */
    private fun closeWhiteEraser() {
        isCanWrite = false
        isCanClear = false
        if (findViewById<MyDrawing>(R.id.handwrite) != null) {
            findViewById<MyDrawing>(R.id.handwrite).isEnabled = false
        }
    }

    /**
     * Toggles the pen. Turning it on first calls closeWhiteEraser, which cancels the eraser, then
     * enables the canvas in DRAW mode. After the flip at the end, isCanWrite is true. Turning it
     * off only disables the canvas.
     */
    private fun paintDoo() {
        if (isCanWrite) {
            findViewById<MyDrawing>(R.id.handwrite).isEnabled = false
        } else {
            closeWhiteEraser()
            findViewById<MyDrawing>(R.id.handwrite).isEnabled = true
            isCanClear = false
            findViewById<MyDrawing>(R.id.handwrite).visibility = View.VISIBLE
            findViewById<MyDrawing>(R.id.handwrite).mode = MyDrawing.Mode.DRAW
        }
        isCanWrite = !isCanWrite
    }

    /**
     * Toggles the eraser the same way as paintDoo does for the pen. Turning it off sets the
     * enabled state to isCanWrite, which entering eraser mode set to false, so the canvas ends up
     * disabled.
     */
    private fun clearDoo() {
        if (isCanClear) {
            findViewById<MyDrawing>(R.id.handwrite).isEnabled = isCanWrite
        } else {
            closeWhiteEraser()
            findViewById<MyDrawing>(R.id.handwrite).visibility = View.VISIBLE
            findViewById<MyDrawing>(R.id.handwrite).isClickable = true
            findViewById<MyDrawing>(R.id.handwrite).isEnabled = true
            isCanWrite = false
            findViewById<MyDrawing>(R.id.handwrite).mode = MyDrawing.Mode.ERASER
        }
        isCanClear = !isCanClear
    }

    /**
     * Builds the player controller, connects the lyric view to the custom control view, and
     * registers the state listener and the volume observer. The video view is also added as a
     * lifecycle observer, so it follows the activity's lifecycle events.
     */
    private fun setData() {
        cacheServer = ProxyVideoCacheManager.getProxy(this)
        val controller = ShandardVideoContralls(this)
        controller.addControlComponent(PrepareView(this)) //准备播放界面


        controller.addControlComponent(ErrorView(this))

        vodControlView = SparkVodControlView2(this)
        controller.addControlComponent(vodControlView)

        lrcVideoView = LrcVideoView(this)
        controller.addControlComponent(lrcVideoView)
        vodControlView.setLrcView(lrcVideoView)
        vodControlView.setLrcBtnShowAndHide(true)

        //手势控制
        controller.addControlComponent(GestureView(this))

        controller.setCanChangePosition(true)

        findViewById<LifeExoVideoView>(R.id.plvTeachVedio)
            .addOnStateChangeListener(mOnStateChangeListener)

        findViewById<LifeExoVideoView>(R.id.plvTeachVedio).setVideoController(controller)
        mVolumeChangeObserver = VolumeChangeObserver(this)

        mVolumeChangeObserver.setVolumeChangeListener(this)


        mVolumeChangeObserver.registerReceiver()

        lifecycle.addObserver(findViewById<LifeExoVideoView>(R.id.plvTeachVedio))
    }

    /**
     * Plays the selected item through the proxy URL from cacheServer, so that the video can be
     * served from the cache. The lyric source and the lyric button are then updated for that item.
     */
    private fun playVedio() {
        val item = adapter.selectSingle
        if (item == null) return
        //开启缓存

        val proxyUrl = cacheServer.getProxyUrl(
            item.videoUrl
        )

        findViewById<LifeExoVideoView>(R.id.plvTeachVedio).playVideo(proxyUrl)

        lrcVideoView
            .setLrcSub(findViewById<LifeExoVideoView>(R.id.plvTeachVedio), item.lyricUrl)
        vodControlView.setLrcBtnShowAndHide(!item.lyricUrl.isBlank())
    }

    /**
     * Forwards system volume changes from the registered observer to the control view's volume
     * display.
     */
    override fun onVolumeChanged(volume: Int) {
        vodControlView.setVocieProgress(volume)

    }

    /**
     * Releases the volume receiver and the lyric view, but only if setData created them.
     */
    override fun onDestroy() {
        super.onDestroy()
        // setData() is skipped when no data list was passed in
        if (::mVolumeChangeObserver.isInitialized) {
            mVolumeChangeObserver.unregisterReceiver()
        }
        if (::lrcVideoView.isInitialized) {
            lrcVideoView.destory()
        }
    }


}
