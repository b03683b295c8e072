/*
 * Shows a dubbing module's clips in a list beside a video player, so the user can watch each clip,
 * see saved results and go on to recording or to their own dubs. initView reads the
 * QueryTemplateOut passed under "moduleCode" and builds the player and the list adapter. initData
 * then merges saved recordings and scores from the local database into the clips, reloads the
 * adapter and plays the first clip. The selected clip plays its local recording when one is set,
 * otherwise its online video, and when playback completes the next clip is selected, wrapping
 * around. A FunDubbing2ResultEvent reruns initData so new results appear, and back asks before
 * leaving when saved story records exist.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.view.View

import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.event.FunDubbing2ResultEvent
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.view.control.VodControlView
import com.cyvalia.common.view.videoview.ShandardVideoContralls
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.dobbing.FunDubbingHome2Adapter

import java.io.File

import kotlinx.android.synthetic.main.activity_fun_dubbing2_home.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FunDubbing2HomeActivity : BaseUploadActivity() , View.OnClickListener{


    /**
     * Assigned only in initView, and only when the incoming list is non-empty; every later method
     * reads it.
     */
    lateinit var queryTemplateOut : QueryTemplateOut

    private var keyPath = "" // 数据缓存

    override fun onBindLayout(): Int {
        return R.layout.activity_fun_dubbing2_home
    }

    lateinit var mAdapter: FunDubbingHome2Adapter

    override fun initView() {
        setListener()

        // The cast throws if the extra is missing or is not a QueryTemplateOut.
        val mQueryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut

        // With an empty list neither the player nor mAdapter is set up, so initData, which uses
        // mAdapter, needs the non-empty branch to have run.
        if(mQueryTemplateOut.list.isNullOrEmpty()){
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
        }else{
            queryTemplateOut = mQueryTemplateOut

            setVideoPlayer()
            setRecyclerView()
        }


    }

    override fun initData() {
        if(queryTemplateOut == null){
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }

        // Database keys for the clips are built from this prefix plus the clip index, e.g. prefix
        // "k" gives "k_0", "k_1".
        keyPath = queryTemplateOut.keyPath

        if(!queryTemplateOut.list.isNullOrEmpty()){

            val childListCount = queryTemplateOut.list.size

            for (i in 0 until childListCount) {// 模块
                val storyChildListItem = queryTemplateOut.list[i]

                val fd4videoData = ConfigApplication.getInstance().dbVideoInstance.FunDubbing4Dao().find(keyPath+"_" + i )
                if(fd4videoData != null){

                    // A saved record is applied only when its file exists with data and its part
                    // name matches the clip's enName. A record that fails these checks leaves the
                    // clip's current values unchanged.
                    if(fd4videoData.locationPtah.isNotEmpty()
                        && File(fd4videoData.locationPtah).length() != 0L
                        && storyChildListItem.enName == fd4videoData.partName){
                        storyChildListItem.recordLoaclPath = fd4videoData.locationPtah
                        storyChildListItem.score = fd4videoData.score
                    }

                }else{
                    // No record for this index clears any recording and score left from an earlier
                    // run of initData.
                    storyChildListItem.recordLoaclPath = ""
                    storyChildListItem.score = 0
                }

            }

        }

        // Replaces the adapter data added in setRecyclerView with the merged list. clickItem(0)
        // then selects and plays the first clip.
        mAdapter.setNewData(queryTemplateOut.list)
        clickItem(0)
    }

    private fun setListener() {
        ivFunDub2Back.setOnClickListener(this)
        ivFunDub2MyDub.setOnClickListener(this)
        tvFunDub2Start.setOnClickListener(this)
    }

    private fun setRecyclerView() {
        tvFunDub2List.setVerticalManager(this)
        mAdapter = FunDubbingHome2Adapter(this, R.layout.item_fun_dubbing2_home)
        tvFunDub2List.adapter = mAdapter

        mAdapter.addData(queryTemplateOut.list)
    }

    private fun setVideoPlayer() {
        val shandardVideoContralls = ShandardVideoContralls(this)
        shandardVideoContralls.addControlComponent(PrepareView(this))
        shandardVideoContralls.addControlComponent(ErrorView(this))
        shandardVideoContralls.addControlComponent(VodControlView(this).apply {
            setLrcBtnShowAndHide(false)
        })
        shandardVideoContralls.setCanChangePosition(true)
        vvFunDub2Video.setVideoController(shandardVideoContralls)
        vvFunDub2Video.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    // Advances cyclically through the list: with 3 clips and index 2 selected,
                    // (2+1) % 3 selects clip 0.
                    clickItem((mAdapter.selectIndex+1) % mAdapter.data.size)
                }
            }
        })
        // 注册生命周期
        lifecycle.addObserver(vvFunDub2Video)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivFunDub2Back->onBackPressed()
            R.id.ivFunDub2MyDub->{
                restVideo()
                var intent = Intent(this, FunDubbing2MyActivity::class.java)
                intent.putExtra("stageId",queryTemplateOut.stageId)
                intent.putExtra("moduleId",queryTemplateOut.moduleId)
                startActivity(intent)
            }
            R.id.tvFunDub2Start->{
                // Does nothing until a clip has been selected.
                if(mAdapter.selectSingle == null){
                    return
                }
                restVideo()
                var completedSum = 0
                var score = 0
                // A clip counts as completed only when its score is non-zero, e.g. scores 80, 0,
                // 90 give completedSum 2 and score 170.
                for(temp in mAdapter.getData()){
                    if(temp.score != 0 ){
                        completedSum++
                        score+=temp.score
                    }
                }
                // These totals and the title are written into the shared QueryTemplateOut before
                // it is passed on with the selected index.
                queryTemplateOut.dataCount = mAdapter.data.size
                queryTemplateOut.completedNum = completedSum
                queryTemplateOut.dubScore = score
                queryTemplateOut.enName = queryTemplateOut.queryTempTitle
                val intent = Intent(this,FunDubbing2Activity::class.java)
                intent.putExtra("pos",mAdapter.selectIndex)
                intent.putExtra("moduleCode",queryTemplateOut)
                startActivity(intent)
            }

            R.id.v_parent-> { //配音列表
                // The clicked row's index is read from the view's position tag.
                val position = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                // Clicking the row that is already selected does not restart its video.
                if (position == mAdapter.selectIndex) {
                    return
                }
                clickItem(position)
            }
        }
    }

    private fun clickItem(position: Int) {
        mAdapter.clickTag(position)
        tvFunDub2List.smoothScrollToPosition(position)

        // A non-empty local recording path is preferred over the clip's online videoUrl.
        if (mAdapter.data[position].recordLoaclPath != null
            && mAdapter.data[position].recordLoaclPath.isNotEmpty()){
            vvFunDub2Video.playVideo(mAdapter.data[position].recordLoaclPath)
        }else{
            vvFunDub2Video.playVideo(mAdapter.data[position].videoUrl)
        }

    }

    private fun restVideo() {
        vvFunDub2Video.onPause()
    }

    override fun onBackPressed() {

        var finishTag = 0
        if (queryTemplateOut != null) for (i in queryTemplateOut.list.indices) { // 遍历全部片段，统计已有录音记录的条数
            val imageChildItem = queryTemplateOut.list[i]
            // Items with a null childList contribute no children.
            val childCount = imageChildItem?.childList?.size ?: 0

            for (j in 0 until childCount) { // 模块
                // Each child's record key is the prefix plus the item and child indexes, e.g.
                // "k_1_0" for child 0 of item 1.
                val storyChildListItem = ConfigApplication.getInstance().dbVideoInstance.FunDubbing4StoryDao()
                        .find(queryTemplateOut.getKeyPath()+"_" + i + "_" + j )
                if(storyChildListItem != null ){
                    if( !storyChildListItem.locationPtah?.isEmpty()!!) {
                        // A child counts only when its recording file has data and its saved text
                        // is non-empty.
                        if( 0L != File(storyChildListItem.locationPtah).length()
                                && storyChildListItem.spannableString.length != 0){
                            finishTag++
                        }
                    }
                }
            }
        }

        // The activity finishes at once only when no child has both a non-empty recording file and
        // non-empty text; otherwise back asks first and finishes on exit.
        if(finishTag == 0){
            finish()
        }else{
            val dialog = CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dubbing_not_finish))
            { dialog, confirm ->
                dialog.dismiss()
                // The dialog is dismissed either way; only the confirm choice finishes the
                // activity.
                if (confirm) {
                    finish()
                }
            }
            dialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel))
            dialog.setPositiveButton(getString(com.cyvalia.common.R.string.exit))
            dialog.show()
        }

    }

    override fun onDestroy() {
        // The player is released before the base class tears the activity down.
        vvFunDub2Video.onDestroy()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultEvent(event: FunDubbing2ResultEvent) {
        // Runs on the main thread, since initData updates the adapter and the player. It re-reads
        // the database, resets the list and restarts playback at the first clip.
        initData()
    }

}
