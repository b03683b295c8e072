/*
 * Shows a picture-dubbing home screen: a vertical list of the inherited queryTemplateOut items,
 * with the selected item's picture in a resized card and its audio playing. initView wires clicks
 * and builds the list, and initData clears each item's recording and score and then selects the
 * first item. Selecting goes through clickItem, which marks the item in the adapter, scrolls to
 * it, plays its audio and loads its image through Glide into imgSize. The start button totals the
 * scores into queryTemplateOut and opens ImageDubbingActivity. One AudioPlayCommon is shared by
 * every selection and is released in onDestroy.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.ImageDubbingHomeAdapter

/**
 * 看图配音
 */
class ImageDubbingHomeActivity : BaseUploadActivity(), View.OnClickListener {

    /**
     * Assigned only in setRecyclerView, which runs only when the template list is non-empty.
     */
    lateinit var mAdapter: ImageDubbingHomeAdapter
    private var keyPath: String = ""
    /**
     * Created in initView; recycle destroys it and sets it back to null.
     */
    var common: AudioPlayCommon? = null
    /**
     * Screen size in pixels, read in initView and used by imgSize to fit the picture; zero until
     * then.
     */
    var screenHeight = 0
    var screenWidth = 0

    override fun onBindLayout(): Int = R.layout.activity_image_dubbing_home


    /**
     * 初始化view
     */
    override fun initView() {
        findViewById<ImageView>(R.id.icBack).setOnClickListener(this)

        // With no template or an empty list, the list and the player are never set up.
        if (queryTemplateOut == null || queryTemplateOut.list.isNullOrEmpty()) {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }

        setRecyclerView()
        common = AudioPlayCommon(context)
        findViewById<FrameLayout>(R.id.flStartDubbing).setOnClickListener(this)
        screenHeight = resources.displayMetrics.heightPixels
        screenWidth = resources.displayMetrics.widthPixels

    }

    /**
     * 设置列表
     */
    private fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(this)
        mAdapter = ImageDubbingHomeAdapter(this, R.layout.item_image_dubbing_home)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        mAdapter.addData(queryTemplateOut.list)
    }

    override fun initData() {
        // Falls back to an empty string when no template is present.
        keyPath = queryTemplateOut?.keyPath ?: ""

        if (queryTemplateOut == null || queryTemplateOut.list.isNullOrEmpty()) {
            return
        }

        // Resets every item so it counts as not yet dubbed, because the start button counts only
        // items whose score is nonzero.
        if (!queryTemplateOut.list.isNullOrEmpty()) {
            for (index in 0 until queryTemplateOut.list.size) {
                val model = queryTemplateOut.list[index]
                model.recordLoaclPath = ""
                model.score = 0
            }
        }

        // Safe to index 0 here, since the guard above returned on an empty list.
        clickItem(0)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.icBack -> finish()
            R.id.flStartDubbing -> {
                //看图配音
                if (mAdapter.selectSingle != null) {
                    // Only items with a nonzero score are counted: scores 80, 0 and 90 give
                    // completedNum 2 and dubScore 170.
                    var completedNum = 0
                    var dubScore = 0
                    mAdapter.data.forEach {
                        if (it.score != 0) {
                            completedNum++
                            dubScore += it.score
                        }
                    }

                    queryTemplateOut.dataCount = mAdapter.data.size
                    queryTemplateOut.completedNum = completedNum
                    queryTemplateOut.dubScore = dubScore
                    queryTemplateOut.enName = queryTemplateOut.queryTempTitle

                    val intent = Intent(this, ImageDubbingActivity::class.java)
                    // The next screen gets the selected position and the whole template, with the
                    // totals just written into it.
                    intent.putExtra("pos", mAdapter.selectIndex)
                    intent.putExtra("moduleCode", queryTemplateOut)

                    // Resets the shared player before the dubbing screen starts.
                    common!!.setMediaPlayRest()
                    startActivity(intent)
                }
            }
            R.id.v_parent -> {
                // The item's position is read from its view tag; tapping the item that is already
                // selected is ignored, so its audio does not restart.
                val pos = v.getTag(com.cyvalia.common.R.id.position) as Int
                if (pos != mAdapter.selectIndex) {
                    clickItem(pos)
                }
            }
        }
    }

    /**
     * 点击item
     */
    private fun clickItem(pos: Int) {
        mAdapter.clickTag(pos)
        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(pos)

        play(queryTemplateOut.list[pos].audioUrl)
        // The load is asynchronous, so the card is resized in the callback before the bitmap is
        // shown.
        Glide.with(this).asBitmap().load(queryTemplateOut.list[pos].imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imgSize(resource)
                findViewById<ImageView>(R.id.ivImg).setImageBitmap(resource)
            }
        })
    }

    /**
     * 调节图片尺寸
     */
    fun imgSize(resource: Bitmap) {

        val params = findViewById<CardView>(R.id.cardView).layoutParams
        // Landscape pictures are fitted to the width first, then capped by height. With a 1200x800
        // image, screenWidth 2000, screenHeight 1200 and density 1, width 1594 gives height 1062,
        // which is over 1059, so height becomes 1059 and width 1588 (integer division).
        if (resource.width > resource.height) {
            params.width = screenWidth - DisplayUtil.dip2px(406f, resources.displayMetrics.density)
            params.height = resource.height * params.width / resource.width
            if (params.height > screenHeight - DisplayUtil.dip2px(141f, resources.displayMetrics.density)) {
                params.height = screenHeight - DisplayUtil.dip2px(141f, resources.displayMetrics.density)
                params.width = resource.width * params.height / resource.height
            }
        } else {
            params.height = screenHeight - DisplayUtil.dip2px(141f, resources.displayMetrics.density)
            params.width = resource.width * params.height / resource.height
        }

        findViewById<CardView>(R.id.cardView).layoutParams = params

        // The outer frame is kept 10dp larger than the card in both directions.
        val flParentParams = findViewById<FrameLayout>(R.id.fl_img).layoutParams
        flParentParams.height = (params.height + DisplayUtil.dip2px(10f, resources.displayMetrics.density))
        flParentParams.width = (params.width + DisplayUtil.dip2px(10f, resources.displayMetrics.density))
        findViewById<FrameLayout>(R.id.fl_img).layoutParams = flParentParams
    }

    /**
     * 播放
     */
    fun play(audioUrl: String) {
        common!!.PlayMedia(audioUrl, false)
        // A listener with empty callbacks is registered after each play.
        common!!.setOnAudioPlayInterface(object : AudioPlayInterface {
            override fun setPlayOnPrepared() {
            }

            override fun setPlayOnCompletion() {
            }
        })
    }

    /**
     * 销毁
     */
    fun recycle() {
        // Safe to call more than once, because common is null after the first call.
        common?.DestroyUtils()
        common = null
    }

    override fun onDestroy() {
        // Stops playback before the player is destroyed and released.
        common?.setMediaPlayStopAnyWay()
        recycle()
        super.onDestroy()
    }
}
