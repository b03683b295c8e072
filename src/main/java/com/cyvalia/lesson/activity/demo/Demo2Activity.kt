/*
 * Plays a paged picture book from an unpacked zip. Each page shows an image, and one shared audio
 * track with an SRT subtitle file is cut into per-page slices by start and end times; the learner
 * can record each page for oral scoring and finally upload images and recordings to create a
 * share. Data flows from initData through setDataDetail (zip and JSON into list), getLrcInfo (SRT
 * read in the background, page timings and words filled in on the main thread) and setPlayData
 * (page views and pager), and then setPageDataplayAudio drives playback for each page. A weakly
 * held MHandler runs three message loops: playback progress every 50 ms, record progress every 100
 * ms, and a 2.5 s delay for pages with no speech. Shared fields such as position, isFirstPlay and
 * timeTotal tie the pager, player, recorder and handler together, and sharing chains
 * postImgResult, postAutoResult and addImgDubShare, each starting only after the previous step
 * succeeds.
 */
package com.cyvalia.lesson.activity.demo

import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.dueeeke.videoplayer.player.VideoView
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.online.PBDetail
import com.cyvalia.api.entity.online.PBDetailInfo
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.online.ZipPathInfo
import com.cyvalia.api.entity.share.AddImgDubShareBean
import com.cyvalia.api.entity.share.BackImageUrl
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.audio.AudioPlayBackground
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.tool.upload.UploadUtil
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.course.TouchImageView
import com.cyvalia.common.view.lrc.SRTReader
import com.cyvalia.common.view.textview.subtitle.runtime.AppTaskExecutor
import com.cyvalia.common.view.transformer.StackTransformer
import com.cyvalia.lesson.R
import com.tencent.taisdk.TAIOralEvaluationRet
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.activity_picbook_detail2_dome2.*
import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import org.json.JSONArray

/**
 * All control taps are dispatched through onClick; the fields this class uses are declared near
 * its end.
 */
class Demo2Activity : BaseActivity(), View.OnClickListener {
    override fun onBindLayout(): Int = R.layout.activity_picbook_detail2_dome2

    /**
     * Wires the click listeners and two listeners that drive playback: a page selection restarts
     * the audio for that page, and the player's state callback does the first seek after a fresh
     * load.
     */
    override fun initView() {
        ivPicBDRBtnLrc.setOnClickListener(this)
        stvPicBDPlayAudio.setOnClickListener(this)
        stvPicBDRecord.setOnClickListener(this)
        ivPlayAudioBtn.setOnClickListener(this)
        stvPicBDPlayRecord.setOnClickListener(this)
        ivPicBDeatalBack.setOnClickListener(this)
        rpPicBDRecordingBtn.setOnClickListener(this)
        rlPicBDResult.setOnClickListener(this)
        stvShare.setOnClickListener(this)
        // Starts on the first page and marks the next player start as a fresh load, so the state
        // listener does the initial seek.
        position = 0
        isFirstPlay = true
        vpPicBDetail.setNoScroll(false)
        vpPicBDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The parameter shadows the field, so the activity's position is set explicitly
                // before setPageDataplayAudio reads it for the text, timing and seek.
                this@Demo2Activity.position = position
                // With isRecord set, every page change counts as a fresh start, so
                // setPageDataplayAudio reloads the whole track instead of only seeking.
                if (isRecord) {
                    isFirstPlay = true
                }
                setPageDataplayAudio()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        vvPicBDPlay.setOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
            }

            override fun onPlayStateChanged(playState: Int) {
                // State -1 shows a download error toast, state 2 does the first-load setup below,
                // and every other state is ignored.
                when (playState) {
                    -1 -> ToastLepUtils.showShort(
                        context,
                        getString(com.cyvalia.common.R.string.msg_error_download_edio)
                    )
                    2 -> {
                        // While the learner's own recording plays, the book's subtitle setup and
                        // page seek must not run against that file.
                        if (isPlayRcordAudio) {
                            return
                        }
                        // Only the first state 2 after a load sets the subtitles and seeks;
                        // clearing isFirstPlay keeps later state-2 callbacks from jumping back to
                        // the page start.
                        if (isFirstPlay) {
                            ssvPicBDetailLrc.setSubtitlePath(filePath + "/" + pbDetail!!.lrcName)
                            isFirstPlay = false
                            // Starts the 50 ms progress loop that watches for the end of the
                            // page's slice.
                            mHandler.sendEmptyMessage(PROGRESS_LIST)
                            val startTime = list[position]!!.startTime
                            vvPicBDPlay.seekTo(startTime)
                            val endTime = list[position]!!.endTime
                            // timeTotal is the recording limit in ms, the slice length plus 6000;
                            // for example start 2000 and end 7000 give 11000.
                            timeTotal = (endTime - list[position]!!.startTime + 6000).toInt()
                        }
                    }
                }
            }
        })
    }

    /**
     * Template passed in by the caller under the "moduleCode" extra; without it initData stops
     * after a toast.
     */
    private var queryTemplateOut: QueryTemplateOut? = null
    private var info: ZipPathInfo? = null
    /**
     * Folder of the unpacked book, used as the prefix for image, subtitle and audio file names.
     */
    private var filePath: String? = null
    override fun initData() {
        // A missing extra gives null and stops setup early, which leaves mHandler uninitialized;
        // onDestroy checks that with isInitialized.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        if (null == queryTemplateOut) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        // The handler must exist before setDataDetail, because setPlayData ends in
        // setPageDataplayAudio, which uses it.
        uploadUtil = createUploadUtil(this)
        mHandler = MHandler(this)
        // Recordings are saved under localPath; an empty keyPath falls back to the demo book
        // folder.
        localPath = if (TextUtils.isEmpty(queryTemplateOut!!.keyPath)) {
            lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit/demoBook/"
        } else {
            lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit" + queryTemplateOut!!.keyPath
        }
        playBgMusic = AudioPlayBackground(context)
        oralUtil = OralUtil.getInstance(this)
        setDataDetail()
        //歌词滚动
        tvPicBDRecodingContent.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * Resumes the player and subtitles only when isRecordBack is set and nothing is playing; the
     * flag is cleared on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (isRecordBack) {
            if (!vvPicBDPlay.isPlaying()) {
                vvPicBDPlay.resume()
                ssvPicBDetailLrc.resume()
            }
        }
        isRecordBack = false
    }

    private var pbDetail: PBDetail? = null
    /**
     * One entry per book page, in book order; an index here is the same as the pager position.
     */
    var list: MutableList<PBDetailInfo?> = ArrayList()
    /**
     * Loads the book: it opens the zip, parses its JSON into pbDetail, fills list, makes the image
     * paths absolute and splits each page's lyrPositions into orderList, then continues with the
     * subtitles or goes straight to the pager.
     */
    private fun setDataDetail() {
        val context = context
        info = StringTUtils.OpenZipAndJsonGey(context, queryTemplateOut!!.downLoadPtah)
        // When the zip cannot be opened or read, the downloaded file is deleted and the screen
        // closes.
        if (null == info) {
            val downLoadPtah: String = queryTemplateOut!!.downLoadPtah.toString()
            val file = File(downLoadPtah)
            file.delete()
            finish()
            return
        }
        if (TextUtils.isEmpty(info!!.json)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        filePath = info!!.path
        // A parse failure, a null result or missing showLists each end loading with a data error
        // toast, and the pager stays empty.
        try {
            pbDetail = JSONObject.parseObject(info!!.json, PBDetail::class.java)
        } catch (e: Exception) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        if (null == pbDetail) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        if (null == pbDetail!!.showLists) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        list.addAll(pbDetail!!.showLists!!)
        var id: String?
        var lyrPositions: String?
        for (i in list.indices) {
            if (null == list[i]) {
                continue
            }
            // Image names in the JSON are relative. After this step each one is an absolute path
            // under filePath, which setPlayData parses as a URI and from which the upload takes
            // the file name.
            list[i]!!.imgName = filePath + "/" + list[i]!!.imgName
            lyrPositions = list[i]!!.lyrPositions
            if (TextUtils.isEmpty(lyrPositions)) {
                continue
            }
            id = lyrPositions
            val list2: MutableList<String>
            // lyrPositions holds 1-based subtitle numbers separated by commas; for example "3,4,5"
            // becomes ["3","4","5"] and a single "7" becomes ["7"].
            list2 = if (id!!.contains(",")) {
                id.split(",").toMutableList()
            } else {
                mutableListOf(id)
            }
            list[i]!!.orderList = list2
        }
        // Without a subtitle file no page gets timings or words, so the subtitle view is hidden
        // and the pager is built at once.
        if (TextUtils.isEmpty(pbDetail!!.lrcName)) {
            ssvPicBDetailLrc.visibility = View.GONE
            setPlayData()
        } else
            getLrcInfo()
    }

    /**
     * Reads the SRT file on a background executor. Back on the main thread it turns each page's
     * orderList into startTime, endTime and words, and for books with seniorFlag 1 it builds
     * childLists from each recordList entry; only then does it build the pager.
     */
    private fun getLrcInfo() {
        val s = filePath + "/" + pbDetail!!.lrcName
        val file = File(s)
        // A subtitle file that is not empty switches the subtitle toggle on by default.
        if (file.length() != 0L)
            ivPicBDRBtnLrc.isSelected = true
        AppTaskExecutor.deskIO().execute {
            val list = SRTReader.read(file)
            AppTaskExecutor.mainThread().execute {
                // If reading fails, setPlayData is never called and the pager stays empty.
                if (null == list)
                    return@execute
                for (i in this@Demo2Activity.list.indices) {
                    val pbDetailinfo = this@Demo2Activity.list[i] ?: continue
                    val stringBuilder = StringBuilder()
                    val orderList = pbDetailinfo.orderList
                    if (null == orderList) {
                        continue
                    }
                    for (j in orderList.indices) {
                        if (TextUtils.isEmpty(orderList[j])) {
                            continue
                        }
                        // orderList values are 1-based; an index past the end of the SRT list is
                        // skipped.
                        var sdd = orderList[j].toInt() - 1
                        if (sdd >= list.size) {
                            continue
                        }
                        val info = list[sdd]
                        // A single entry gives both times. With several entries the first one sets
                        // startTime and the last one endTime, so order [3,4,5] spans from the
                        // start of entry 3 to the end of entry 5; if an end entry is skipped, that
                        // time keeps its old value.
                        if (orderList.size == 1) {
                            pbDetailinfo.startTime = info.time
                            pbDetailinfo.endTime = info.endtime
                        } else {
                            if (j == 0) {
                                pbDetailinfo.startTime = info.time
                            } else if (j == orderList.size - 1) {
                                pbDetailinfo.endTime = info.endtime
                            }
                        }
                        // After trimIndent each subtitle text is added with one line break after
                        // it, so words holds one line per subtitle.
                        stringBuilder.append("""
                            ${info.text}
                            
                            """.trimIndent())
                    }
                    // words becomes wordEng, the text that is scored when recording and sent as
                    // "context" when sharing.
                    pbDetailinfo.words = stringBuilder.toString()
                    // Only books with seniorFlag 1 get childLists, and only for pages that have a
                    // recordList.
                    if (pbDetail!!.seniorFlag != 1) {
                        continue
                    }
                    if (pbDetailinfo.recordList == null || pbDetailinfo.recordList!!.size == 0) {
                        continue
                    }
                    val childLists: MutableList<StoryChildList> = ArrayList()
                    var aaaad: String?
                    for (js in pbDetailinfo.recordList!!.indices) {
                        aaaad = pbDetailinfo.recordList!![js].recordPosition
                        if (TextUtils.isEmpty(aaaad))
                            continue
                        val storyChildList = StoryChildList()
                        // recordPosition uses the same 1-based comma format: the first number sets
                        // startSecond, the last one endSecond, and all the texts are joined with
                        // spaces into enName.
                        if (aaaad!!.contains(",")) {
                            val asd = aaaad.split(",")
                            var aaascq = StringBuilder()
                            var titId = 0
                            while (titId < asd.size) {
                                if (TextUtils.isEmpty(asd[titId])) {
                                    titId++
                                    continue
                                }
                                val siet = asd[titId].toInt() - 1
                                if (siet >= list.size) {
                                    titId++
                                    continue
                                }
                                val interList = list[siet]
                                if (titId == 0) {
                                    storyChildList.startSecond = interList.time.toInt()
                                } else if (titId == asd.size - 1) {
                                    storyChildList.endSecond = interList.endtime.toInt()
                                }
                                aaascq.append(list[siet].text)
                                aaascq.append(" ")
                                titId++
                            }
                            storyChildList.enName = aaascq.toString()
                        } else {
                            // A single number copies the times and text of one subtitle.
                            val ata = (aaaad.toInt()) - 1
                            if (ata >= list.size) {
                                continue
                            }
                            storyChildList.startSecond = list[ata].time.toInt()
                            storyChildList.endSecond = list[ata].endtime.toInt()
                            storyChildList.enName = list[ata].text
                        }
                        childLists.add(storyChildList)
                    }
                    pbDetailinfo.childLists = childLists
                }
                // The pager is built only now, on the main thread, because setPageDataplayAudio
                // reads the timings filled in above.
                setPlayData()
            }
        }
    }

    /**
     * Inflates one image view per page and stores it on the page entry for the adapter, then shows
     * page 0 and starts its audio.
     */
    private fun setPlayData() {
        var ivpbditem: TouchImageView
        var uri: Uri?
        for (i in list.indices) {
            val inflate =
                layoutInflater.inflate(R.layout.pbditem_photo, null)
            ivpbditem = inflate.findViewById(R.id.ivpbditem)
            ivpbditem.setEnabled(false)
            uri = Uri.parse(list[i]!!.imgName)
            if (null != uri) {
                ivpbditem.setImageURI(uri)
            }
            // PbdetailPager reuses these stored views and inflates nothing itself.
            list[i]!!.view = inflate
        }
        position = 0
        pagerAdapter = PbdetailPager(list)
        vpPicBDetail.setAdapter(pagerAdapter)
        vpPicBDetail.setPageTransformer(true, StackTransformer())
        vpPicBDetail.setCurrentItem(position)
        // The audio for the first page is started directly, without waiting for a page change.
        setPageDataplayAudio()
    }

    /**
     * Prepares the current page. It clears pending progress and delay messages, updates the
     * counter and sets wordEng and timeTotal, then either loads the whole track (first play),
     * seeks to the page start, or for a page with startTime -1 pauses and schedules a page turn.
     */
    private fun setPageDataplayAudio() {
        // Any page setup ends playback of the learner's own recording, so the state listener goes
        // back to its seek logic.
        isPlayRcordAudio = false
        // Removing queued messages keeps at most one progress loop or delay timer alive at a time.
        if (mHandler.hasMessages(PROGRESS_LIST))
            mHandler.removeMessages(PROGRESS_LIST)
        if (mHandler.hasMessages(DELAY_TIME))
            mHandler.removeMessages(DELAY_TIME)
        val aPositio = position + 1
        // The counter is 1-based; index 2 of 10 pages shows "3 / 10".
        tvPicBDetailNumb.setText("$aPositio / ${list.size}")
        // A page without words returns here, with no audio and with wordEng left at the previous
        // page's text.
        if (null == list[position]!!.words) {
            return
        }
        wordEng = list[position]!!.words!!
        // Same formula as in the state listener; for example start 12000 and end 15500 give 9500
        // ms.
        timeTotal = (list[position]!!.endTime - list[position]!!.startTime + 6000).toInt()
        if (TextUtils.isEmpty(pbDetail!!.voiceName)) {//无音频,降级处理
            ivPlayAudioBtn.visibility = View.INVISIBLE
            return
        }
        // A fresh load releases the player, rebinds the subtitles and starts the whole file; the
        // seek to the page start happens later, in the state listener.
        if (isFirstPlay) {//第一页恢复音乐
            vvPicBDPlay.release()//清空内存
            ssvPicBDetailLrc.bindToMediaPlayer(vvPicBDPlay, false)
            vvPicBDPlay.setUrl("file://" + filePath + "/" + pbDetail!!.voiceName)
            vvPicBDPlay.start()

        } else {
            val startTime = list[position]!!.startTime
            if (startTime == -1L) {//无语动时,停止加载音乐并停顿2.5秒
                // DELAY_TIME calls setDelayPlay after 2500 ms, which moves one page forward or, on
                // the last page, releases the player.
                mHandler.sendEmptyMessageDelayed(DELAY_TIME, 2500)
                if (vvPicBDPlay.isPlaying) {
                    vvPicBDPlay.pause()
                    ssvPicBDetailLrc.visibility = View.GONE
                }
                return
            }
            // Shows the subtitles again if a page without speech hid them, but only while the
            // toggle is on.
            if (ivPicBDRBtnLrc.isSelected && ssvPicBDetailLrc.visibility == View.GONE) {
                ssvPicBDetailLrc.visibility = View.VISIBLE
            }
            vvPicBDPlay.resume()
            vvPicBDPlay.seekTo(startTime)
            ssvPicBDetailLrc.resume()
            if (isRecord) {
                val endTime = list[position]!!.endTime
                timeTotal = (endTime - list[position]!!.startTime + 6000).toInt()
            }
            // Restarts the 50 ms loop that watches for the page's end time.
            mHandler.sendEmptyMessage(PROGRESS_LIST)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivPicBDeatalBack -> {
                onBackPressed()
            }
            R.id.rpPicBDRecordingBtn -> {
                // Tapping the recording button ends the recording early; the score then arrives
                // through onResult.
                stopRecordFocus()
            }
            R.id.rlPicBDResult -> {
                rlPicBDResult.visibility = View.GONE
            }
            R.id.ivPicBDRBtnLrc -> {
                if (ivPicBDRBtnLrc.isSelected) {
                    ivPicBDRBtnLrc.isSelected = false
                    ssvPicBDetailLrc.visibility = View.GONE
                } else {
                    ivPicBDRBtnLrc.isSelected = true
                    ssvPicBDetailLrc.visibility = View.VISIBLE
                }
            }
            R.id.stvPicBDPlayAudio -> {
                this.clickAudioPermissions {
                    if (rlPicBDResult.visibility == View.VISIBLE) {
                        rlPicBDResult.visibility = View.GONE
                    }
                    // If nothing is playing, the track is reloaded and seeked to this page;
                    // otherwise it only seeks.
                    if (!vvPicBDPlay.isPlaying())
                        isFirstPlay = true
                    setPageDataplayAudio()
                }
            }
            R.id.stvPicBDRecord -> {
                this.clickAudioPermissions {
                    if (vvPicBDPlay.isPlaying()) {
                        vvPicBDPlay.pause()
                    }
                    playRecord()
                }
            }
            R.id.stvPicBDPlayRecord -> {
                this.clickAudioPermissions {
                    if (rlPicBDResult.visibility == View.VISIBLE) {
                        rlPicBDResult.visibility = View.GONE
                    }
                    if (TextUtils.isEmpty(list[position]!!.recordLoaclPath)) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_no_recorded_audio))
                    } else {
                        // Marks playback of the learner's recording so the state listener skips
                        // the page seek, and sets isFirstPlay so the next book playback reloads
                        // the book's track.
                        isPlayRcordAudio = true
                        if (null != vvPicBDPlay)
                            vvPicBDPlay.release()
                        isFirstPlay = true
                        vvPicBDPlay.setUrl("file://" + list[position]!!.recordLoaclPath)
                        vvPicBDPlay.start()
                    }
                }
            }
            R.id.ivPlayAudioBtn -> {
                this.clickAudioPermissions {
                    // Toggles auto-advance: when it is off, playback pauses at the page end
                    // instead of turning the page.
                    isCanNextPage = !isCanNextPage
                    ivPlayAudioBtn.isSelected = isCanNextPage
                }
            }
            R.id.stvShare -> {
                showStoryDubbCompelete()
            }
        }
    }

    /**
     * Runs every 50 ms from the handler. It compares the player position with the page end, capped
     * at the track duration, and acts 100 ms early; for example endTime 8000 and duration 7500
     * give a limit of 7500, so the page ends once the position reaches 7400.
     */
    private fun setProgressPlayAudio() {
        val currentPosition = vvPicBDPlay.getCurrentPosition()
        val endTime = list[position]!!.endTime
        val duration = vvPicBDPlay.duration
        val totalTime = if (endTime > duration) {
            duration
        } else {
            endTime
        }
        if (currentPosition >= totalTime - 100) {
            mHandler.removeMessages(PROGRESS_LIST)
            if (!isCanNextPage) {
                vvPicBDPlay.pause()
                ssvPicBDetailLrc.pause()
                return
            }
            if (!isRecord) {
                var playEndFlag = false
                // Position is advanced before setCurrentItem, so onPageSelected sees the new page
                // and calls setPageDataplayAudio. Past the last page the position stays on it, the
                // player is released and isFirstPlay set, so the next play reloads the file.
                if ((++position) > list.size - 1) {
                    playEndFlag = true
                }
                if (playEndFlag) {
                    position--
                    isFirstPlay = true
                    vvPicBDPlay.release()//清空内存
                } else {
                    vvPicBDPlay.pause()
                    ssvPicBDetailLrc.pause()
                    vpPicBDetail.setCurrentItem(position)
                }
            } else {
                // While isRecord is set, playback pauses at the page end and the page stays the
                // same.
                vvPicBDPlay.pause()
            }
        } else {
            //50毫秒记录一次
            mHandler.sendEmptyMessageDelayed(PROGRESS_LIST, 50)
        }
    }

    /**
     * Milliseconds elapsed in the current recording, raised by 100 on each tick.
     */
    private var recordPro = 0
    /**
     * Updates the record ring every 100 ms as a percentage of timeTotal and stops recording once
     * the elapsed time reaches it; with timeTotal 9500, recordPro 4700 gives progress 49, and the
     * tick at 9500 calls stopRecordFocus.
     */
    private fun setProgresRecord() {
        rpPicBDRecordingBtn.progress = recordPro * 100 / timeTotal
        if (recordPro < timeTotal) {
            mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100)
        } else {
            mHandler.removeMessages(START_RECORD_TIME)
            stopRecordFocus()
            // The line below still adds 100 after this reset, which is why playRecord sets
            // recordPro to 0 again before each recording.
            recordPro = 0
        }
        recordPro += 100
    }

    /**
     * Called 2.5 s after a page with no speech. It turns to the next page through the pager, whose
     * onPageSelected sets that page up; past the last page it stays there, releases the player and
     * marks the next play as a fresh load.
     */
    private fun setDelayPlay() {
        position++
        var playEndFlag = false

        if (position > list.size - 1) {
            playEndFlag = true
        }
        if (playEndFlag) {
            position--
            isFirstPlay = true
            vvPicBDPlay.release()
        } else {
            vpPicBDetail.setCurrentItem(position)
        }
    }

    /**
     * Text of the current page, set by setPageDataplayAudio; it is what the scorer evaluates and
     * what the recording overlay shows.
     */
    private var wordEng = ""
    /**
     * Starts an oral evaluation of wordEng through OralUtil, limited to timeTotal ms, and saves it
     * as <position>_ise.mp3 under localPath/recordPtah. The callbacks show the overlay and drive
     * the progress ring; on a result they store the path, show the scores and report the score.
     */
    private fun playRecord() {
        if (TextUtils.isEmpty(wordEng)) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.norecordcontnet))
            return
        }
        if (rlPicBDResult.visibility == View.VISIBLE) {
            rlPicBDResult.visibility = View.GONE
        }
        recordPro = 0
        LogUtil.e("智聆评测内容", wordEng)
        // Cleared so the callbacks below act; destoryMediaOrPlay sets it to ignore a recording cut
        // short while the screen closes.
        isFocueRecord = false
        // Log context built from the template fields and the scored text; its string form is
        // handed to the recorder.
        val errorLocalLog = ErrorLocalLog(
            queryTemplateOut?.boolI.toString(),
            queryTemplateOut?.unitId.toString(),
            queryTemplateOut?.moduleCode,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            wordEng
        )
        oralUtil.setOralUtil(
            0,
            wordEng,
            timeTotal,
            errorLocalLog.toString(),
            localPath + "/recordPtah/", position.toString() + "_ise.mp3",
            object : OralUtil.OnOralCallBack {
                override fun onStart() {
                    // Before recording starts, onStart deletes any earlier file at this page's
                    // path and starts the 100 ms progress loop.
                    if (isFocueRecord) {
                        return
                    }
                    showRecording(true)
                    // The path uses position at callback time, the same way onResult does, so both
                    // refer to the page shown then.
                    val path = localPath + "/recordPtah/" + position + "_ise.mp3"
                    Utils.deleteDir(File(path))
                    mHandler.sendEmptyMessage(START_RECORD_TIME)
                }

                override fun onRecording(volume: Int) {
                    runOnUiThread {
                        // Both level views get the volume times 10, posted to the UI thread.
                        vlvPicBDline1.volume = volume * 10
                        vlvPicBDline2.volume = volume * 10
                    }
                }

                override fun onError(info: String?, dataError: Boolean) {
                    hideLoading()
                    showRecording(false)
                    val string = getString(com.cyvalia.common.R.string.msg_testing_again)
                    toast(string)
                    // Every error hides the overlay and asks the learner to try again; only a data
                    // error also plays the failure sound.
                    if (dataError) {
                        playBgMusic!!.PlayAudio(
                            "gameflipfail.mp3",
                            true
                        )
                    }
                }

                override fun onResult(result: TAIOralEvaluationRet?) {
                    hideLoading()
                    if (isFocueRecord) {
                        return
                    }
                    if (result == null) {
                        return
                    }
                    // Storing this path is what marks the page as recorded; playing the recording
                    // and sharing both check recordLoaclPath.
                    list[position]!!.recordLoaclPath = localPath + "/recordPtah/" + position + "_ise.mp3"
                    if (!isFocueRecord) {
                        setStarShow(result)
                        // The score is reported with type 2; the type 1 report in onDestroy
                        // carries the session's start and end times instead.
                        uploadUtil!!.upLoad(
                            2,
                            queryTemplateOut!!.book?.bookId ?: 0,
                            queryTemplateOut!!.moduleCode,
                            queryTemplateOut!!.templateCode,
                            result.suggestedScore,
                            null,
                            null
                        )
                    }
                }
            })
    }

    /**
     * Shows the score and clamps the three sub-scores to zero or more, both for display and on the
     * page entry. It then picks the tip and sound: below 60 is Try Again, 60 up to below 81 is
     * Good Job, otherwise Excellent; 80.5 gives Good Job and 81.0 Excellent.
     */
    private fun setStarShow(result: TAIOralEvaluationRet) {
        stvPicBDResScore.setText(result.suggestedScore.toInt().toString())
        xcpPicBDResprecise.setProgress(if (result.pronAccuracy.toInt() > 0) result.pronAccuracy.toInt() else 0)
        xcpPicBDResfluent.setProgress(if (result.pronFluency.toInt() > 0) result.pronFluency.toInt() else 0)
        xcpPicBDRescomp.setProgress(if (result.pronCompletion.toInt() > 0) result.pronCompletion.toInt() else 0)
        list[position]!!.score = result.suggestedScore.toInt()
        list[position]!!.precise = if (result.pronAccuracy.toInt() > 0) result.pronAccuracy.toInt() else 0
        list[position]!!.fluent = if (result.pronFluency.toInt() > 0) result.pronFluency.toInt() else 0
        list[position]!!.comp = if (result.pronCompletion.toInt() > 0) result.pronCompletion.toInt() else 0
        if (result.suggestedScore < 60.0) {
            tvPicBDResScoreTip.setText("Try Again")
        } else if (result.suggestedScore < 81.0) {
            tvPicBDResScoreTip.setText("Good Job")
        } else {
            tvPicBDResScoreTip.setText("Excellent")
        }
        showRecordingResult(true)
        if (result.suggestedScore < 60.0) {
            playBgMusic!!.PlayAudio("gameflipfail.mp3", true)
        } else if (result.suggestedScore < 81.0) {
            playBgMusic!!.PlayAudio("fanHappyGood.mp3", true)
        } else {
            playBgMusic!!.PlayAudio("gameflipsuccess.mp3", true)
        }
    }

    /**
     * Shows the recording overlay with the page text, or hides it and stops the record progress
     * loop.
     */
    private fun showRecording(flag: Boolean) {
        if (flag) {
            rlPicBDRecodingbg.visibility = View.VISIBLE
            tvPicBDRecodingContent.text = wordEng
        } else {
            rlPicBDRecodingbg.visibility = View.GONE
            if (mHandler.hasMessages(START_RECORD_TIME))
                mHandler.removeMessages(START_RECORD_TIME)
        }
    }

    private fun showRecordingResult(flag: Boolean) {
        if (flag) {
            rlPicBDResult.visibility = View.VISIBLE
        } else {
            rlPicBDResult.visibility = View.GONE
        }
    }

    /**
     * A pending START_RECORD_TIME message means a recording is running. It is stopped with
     * isFocueRecord set, so onStart and onResult ignore it and stopRecordFocus shows no loading
     * dialog.
     */
    private fun destoryMediaOrPlay() {
        if (mHandler.hasMessages(START_RECORD_TIME)) {
            mHandler.removeMessages(START_RECORD_TIME)
            isFocueRecord = true
            showRecordingResult(false)
            stopRecordFocus()
        }
    }

    private fun stopRecordFocus() {
        if (!isFocueRecord) {
            // The loading dialog covers the wait for the score and is hidden in onResult or
            // onError.
            showLoading()
        }
        showRecording(false)
        oralUtil.stopRecord {}
    }

    /**
     * Sharing needs a recording for every page, and the first page without one stops it with a
     * toast. Otherwise the images are uploaded first, then the recordings, then the share request
     * is sent.
     */
    private fun showStoryDubbCompelete() {
        for (i in list.indices) {
            if (TextUtils.isEmpty(list[i]!!.recordLoaclPath)) {
                val string = getString(com.cyvalia.common.R.string.msg_error_no_dubbing)
                toast(string)
                return
            }
        }
        showLoading()
        postImgResult()
    }

    /**
     * Uploads every page's recording. It then matches each returned file name to a page's local
     * file name and builds one JSON object per matched page with the audio URL, words, image path,
     * scores and sort index.
     */
    private fun postAutoResult() {
        if (list.size == 0) {
            return
        }
        val lpathLists: MutableList<String> = java.util.ArrayList()
        for (i in list.indices) {
            lpathLists.add(list[i]!!.recordLoaclPath.toString())
        }
        lelCommonRequest.getInstance().upLoadInfo(
            lelConsts.UPLOAD_VOICE_PATH,
            lpathLists,
            object : lelCommonRequestCallback<List<BackImageUrl>>() {
                override fun onSuccess(reult: List<BackImageUrl>?) {
                    if (reult == null)
                        return
                    val array = JSONArray()
                    for (i in list.indices) {
                        val lpathList: String? = list[i]!!.recordLoaclPath
                        val loaclName =
                            lpathList?.substring(lpathList.lastIndexOf("/") + 1)
                        // Matching uses only the file name; for example /x/recordPtah/3_ise.mp3
                        // matches an uploaded entry named 3_ise.mp3, and pages with no match are
                        // left out of the array.
                        val createName = loaclName
                        for (j in reult.indices) {
                            if (reult[j] == null)
                                continue
                            if (reult[j].fileName == createName) {
                                val types = org.json.JSONObject()
                                types.put("audioUrl", reult[j].webPath)
                                types.put("context", list[i]!!.words.toString())
                                types.put("imgUrl", list[i]!!.imgName)
                                types.put("score", list[i]!!.score.toString())
                                types.put("fluency", list[i]!!.fluent)
                                types.put("integrity", list[i]!!.comp)
                                types.put("accuracy", list[i]!!.precise)
                                types.put("sort", i.toString())
                                array.put(types)
                                break
                            }
                        }
                    }
                    // The share request is sent only after this upload succeeds; the failure
                    // callbacks hide the loading dialog and show a message instead.
                    addImgDubShare(array)
                }

                override fun onFailures(e: Exception) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "请求超时")
                }

                override fun onError(msge: String) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "文件上传失败！")
                }

                override fun onRequsetResultUI() {

                }
            })
    }

    /**
     * First upload step: sends all page images, copies each returned webPath into imgNameUrl by
     * matching file names, then starts the recording upload.
     */
    private fun postImgResult() {
        if (list.size == 0) {
            return
        }
        val pathlists: MutableList<String> = java.util.ArrayList()
        for (i in list.indices) {
            pathlists.add(list[i]!!.imgName.toString())
        }
        lelCommonRequest.getInstance().upLoadInfo(
            lelConsts.UPLOAD_VOICE_PATH,
            pathlists,
            object : lelCommonRequestCallback<List<BackImageUrl>>() {
                override fun onSuccess(reult: List<BackImageUrl>?) {
                    if (reult == null)
                        return
                    for (i in list.indices) {
                        //取出绘图的名字
                        val path: String? = list[i]!!.imgName
                        val fileName = path?.substring(path.lastIndexOf("/") + 1)
                        val createName = fileName
                        for (j in reult.indices) {
                            if (reult[j] == null)
                                continue
                            if (reult[j].fileName == createName) {
                                list[i]!!.imgNameUrl = reult[j].webPath
                            }
                        }
                    }
                    postAutoResult()
                }

                override fun onFailures(e: Exception) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "请求超时")
                }

                override fun onError(msge: String) {
                    hideLoading()
                    StringTUtils.requestBackLogShow(context, "文件上传失败！")
                }

                override fun onRequsetResultUI() {

                }
            })
    }


    /**
     * Posts the collected pages as imgDubList. On success it turns each page into a StoryChildList
     * with words, times, scores, recording path and image URL, opens DemoResultActivity with the
     * share code, the template and that list, and closes this screen.
     */
    private fun addImgDubShare(array: JSONArray) {
        val build = org.json.JSONObject()
        build.put("imgDubList", array)
        val requestBody = GetRequestBody(this, build)
        mCommonService.postAddImgDubShare(requestBody)
            .compose(RxAdapter.exceptionTransformer())
            .compose(RxAdapter.schedulersTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(o: Any) {
                    // The response is cast to AddImgDubShareBean, and its shareCode is passed on
                    // to the result screen.
                    val addImgDubShareBean = o as AddImgDubShareBean
                    val listInfo: MutableList<StoryChildList> = ArrayList()
                    for (a in list) {
                        listInfo.add(
                            StoryChildList(
                                null,
                                a!!.words,
                                a.endTime.toInt(),
                                a.startTime.toInt(),
                                a.score,
                                false,
                                false,
                                0,
                                44,
                                null,
                                a.recordLoaclPath,
                                99,
                                a.precise,
                                a.fluent,
                                a.comp,
                                null,
                                null,
                                false,
                                -1,
                                false,
                                null,
                                false,
                                null,
                                a.imgNameUrl
                            )
                        )
                    }
                    ARouter.getInstance().build("/lesson/DemoResultActivity")
                        .withString("shareCode", addImgDubShareBean.shareCode)
                        .withSerializable(
                            "moduleCode",
                            queryTemplateOut as Serializable?
                        )
                        .withSerializable(
                            "dataList",
                            listInfo as Serializable
                        )
                        .navigation()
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


    override fun onBackPressed() {
        super.onBackPressed()
        vvPicBDPlay?.pause()
    }

    /**
     * Cleanup runs only if initData got far enough to create the handler. Afterwards a type 1
     * upload reports the session with uploadUtil's createTime and the current time; it is skipped
     * when uploadUtil was never created.
     */
    override fun onDestroy() {
        if (::mHandler.isInitialized)
            destoryUi()
        super.onDestroy()
        uploadUtil?.upLoad(
            1,
            queryTemplateOut!!.book?.bookId ?: 0,
            queryTemplateOut!!.moduleCode,
            queryTemplateOut!!.templateCode,
            null,
            uploadUtil!!.createTime!!,
            System.currentTimeMillis()
        )
    }

    /**
     * Stops the player and any running recording before clearing all handler messages, so no
     * queued tick reaches the views after destroy.
     */
    private fun destoryUi() {
        vvPicBDPlay?.pause()
        vvPicBDPlay?.release()
        destoryMediaOrPlay()
        mHandler.removeCallbacksAndMessages(null)
        ssvPicBDetailLrc?.destroy()
    }

    /**
     * Created in initData; any code that posts messages has to run after that.
     */
    private lateinit var mHandler: MHandler
    /**
     * Message codes for MHandler are 0 for playback progress, 1 for record progress and 2 for the
     * delayed page turn; they must match the when in handleMessage.
     */
    private var PROGRESS_LIST = 0
    private val START_RECORD_TIME = 1
    private val DELAY_TIME = 2
    /**
     * Recording limit in ms, which is also the 100% mark of the record ring: page start to end
     * plus 6000.
     */
    private var timeTotal = 0
    private lateinit var oralUtil: OralUtil
    private var playBgMusic: AudioPlayBackground? = null//背景音乐
    private var uploadUtil: UploadUtil? = null
    private var isRecordBack = false//录音
    /**
     * When true, a page end pauses instead of turning the page, and a page change reloads the
     * track.
     */
    private var isRecord = false
    private var isCanNextPage = false
    private var isPlayRcordAudio = false//播放录音为true
    /**
     * Set when teardown cuts a recording short; onStart and onResult then do nothing.
     */
    private var isFocueRecord = false
    private var localPath: String? = null
    /**
     * Index of the current page in list, shared by the pager, player, recorder and handler ticks.
     */
    private var position = 0
    private var pagerAdapter: PbdetailPager? = null
    /**
     * True means the next player start is a full load whose first state 2 does the seek and
     * subtitle setup.
     */
    private var isFirstPlay = true

    /**
     * Adapter over the prebuilt page views: each page's view is its own key, so isViewFromObject
     * compares identity, and views are added and removed rather than created.
     */
    private class PbdetailPager(var list: List<PBDetailInfo?>) : PagerAdapter() {

        override fun getCount(): Int {
            return list.size
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(list[position]?.view)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(list[position]!!.view)
            return list[position]!!.view!!
        }
    }

    /**
     * Holds the activity weakly, so queued delayed messages don't keep a finished activity alive,
     * and messages that arrive after it is gone are dropped. It is built on the main thread in
     * initData, so the no-argument Handler runs its messages there.
     */
    private class MHandler(activity: Demo2Activity) :
        Handler() {
        private val mWeakReference: WeakReference<Demo2Activity?> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = mWeakReference.get() ?: return
            when (msg.what) {
                // These codes mirror PROGRESS_LIST, START_RECORD_TIME and DELAY_TIME.
                0 -> activity.setProgressPlayAudio()
                1 -> activity.setProgresRecord()
                2 -> activity.setDelayPlay()
            }
        }

    }
}
