/*
 * Lists a template's dubbing items next to a video player, plays the selected item's video and
 * opens the dubbing screen for it. initView builds the player, then the list, and then selects
 * item 0. clickItem depends on that order because it reads the adapter and queryTemplateOut.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.videoview.LifeExoVideoView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.FunDubbingHomeAdapter

class FunDubbingHomeActivity : BaseUploadActivity(), View.OnClickListener{
    /**
     * Assigned in setRecyclerView; it holds the items and the selectIndex/selectSingle selection
     * that clickItem, onClick and the player listener read.
     */
    lateinit var adapter : FunDubbingHomeAdapter
    override fun onBindLayout(): Int = R.layout.activity_fun_dubbing_home

    override fun initView() {
        findViewById<ImageView>(R.id.v_finish).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.to_my_dubbing).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_start_dubbing).setOnClickListener(this)

        val pojo = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        if (pojo?.list.isNullOrEmpty()) {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }

        queryTemplateOut = pojo!!
        findViewById<TextView>(R.id.tv_page_title).text =
            queryTemplateOut.queryTempTitle ?: getString(com.cyvalia.common.R.string.story_dubbing_title)

        setVideoPlayer()
        setRecyclerView()
        clickItem(0)

        if (queryTemplateOut.staus == 2) StringTUtils.ReportReadInformation(queryTemplateOut, this)
    }

    private fun setVideoPlayer() {
        val context: Context = this
        val controller = ShandardVideoContralls(context)
        controller.addControlComponent(PrepareView(context))
        controller.addControlComponent(ErrorView(context))

        val vodControlView = VodControlView(context)
        vodControlView.setLrcBtnShowAndHide(false)
        controller.addControlComponent(vodControlView)

        controller.setCanChangePosition(true)
        findViewById<LifeExoVideoView>(R.id.video_view).setVideoController(controller)

        findViewById<LifeExoVideoView>(R.id.video_view).setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayStateChanged(playState: Int) {
                // playback completed: move on to the next item
                if (playState == 5) {
                    // The modulo wraps the index: with 4 items, finishing index 3 selects index 0,
                    // so the list plays in a loop.
                    clickItem((adapter.selectIndex + 1) % adapter.data.size)
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {}
        })
        // Lets the video view receive this activity's lifecycle events.
        lifecycle.addObserver(findViewById<LifeExoVideoView>(R.id.video_view))
    }

    private fun setRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setVerticalManager(this)
        adapter = FunDubbingHomeAdapter(this, R.layout.item_fun_dubbing_home)
        recyclerView.adapter = adapter
        // Filling the adapter here, before clickItem(0) in initView, is what makes adapter.data[0]
        // exist.
        adapter.addData(queryTemplateOut.list)
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.v_finish -> onBackPressed()

            // Item rows share this listener and carry their index in a position tag. Tapping the
            // row that is already selected is ignored, so its video does not restart.
            R.id.v_parent -> {
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                if (position != adapter.selectIndex) {
                    clickItem(position)
                }
            }

            R.id.to_my_dubbing -> {
                startActivity(Intent(this, FunDubbingMyActivity::class.java))
            }

            R.id.tv_start_dubbing -> {
                // Nothing starts if no item is selected. Otherwise the item and the whole template
                // are passed to FunDubbingActivity under the keys pojo and moduleCode.
                val pojo = adapter.selectSingle ?: return
                val intent = Intent(this, FunDubbingActivity::class.java)
                intent.putExtra("pojo", pojo)
                intent.putExtra("moduleCode", queryTemplateOut)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
    }

    /**
     * Set in initView only when the extra holds items; setRecyclerView and clickItem read it, so
     * they must run after that assignment.
     */
    lateinit var queryTemplateOut : QueryTemplateOut

    /**
     * position must be a valid index into adapter.data. The adapter marks that item selected, the
     * list scrolls to it and the player loads its videoUrl.
     */
    private fun clickItem(position: Int) {
        adapter.clickTag(position)
        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(position)
        findViewById<LifeExoVideoView>(R.id.video_view).playVideo(adapter.data[position].videoUrl)
    }
}
