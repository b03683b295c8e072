/*
 * Shows a downloaded picture book as swipeable pages, and plays one shared audio track that is cut
 * into per-page segments. initData reads the package through StringTUtils into PBDetail.
 * setDataDetail and getLrcInfo then give each page an image path, word text and start/end times
 * taken from an SRT file. setPlayData builds the pager and restores the saved page.
 * setPageDataplayAudio starts or seeks the player. MHandler polls the position so
 * setProgressPlayAudio can turn the page at each segment end, and onPageSelected feeds that back
 * into setPageDataplayAudio. onDestroy saves the current page and sends a usage upload.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSONObject
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.online.PBDetail
import com.cyvalia.api.entity.online.PBDetailInfo
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.StoryChildList
import com.cyvalia.api.entity.online.ZipPathInfo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.audio.AudioPlayBackground
import com.cyvalia.common.tool.upload.UploadUtil
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.util.sp.SharedPrefUtils
import com.cyvalia.common.view.NoScrollViewPage
import com.cyvalia.common.view.course.TouchImageView
import com.cyvalia.common.view.lrc.SRTReader
import com.cyvalia.common.view.textview.subtitle.runtime.AppTaskExecutor
import com.cyvalia.common.view.textview.subtitle.widget.SimpleSubtitleView
import com.cyvalia.common.view.transformer.StackTransformer
import com.cyvalia.common.view.videoview.IjkVideoView
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.demo.Demo2Activity
import com.cyvalia.lesson.activity.demo.DemoActivity

import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * 描述：绘本详情
 */
class PictureBookDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "moduleCode" intent extra. It supplies the package path, keyPath and the
     * identifiers used by the upload in onDestroy, which dereferences it with !!.
     */
    private var queryTemplateOut: QueryTemplateOut? = null
    /**
     * Created in initData. onDestroy reads its createTime as the start of the usage record.
     */
    private var uploadUtil: UploadUtil? = null
    private var pagerAdapter: PbdetailPager? = null
    /**
     * One entry per page, filled from pbDetail.showLists. Each entry later gets a full image path,
     * orderList, start/end times, words, its inflated view and, for senior books, childLists.
     */
    var list: MutableList<PBDetailInfo> = ArrayList()
    private var pbDetail: PBDetail? = null
    /**
     * Result of opening the downloaded package: path is the folder holding images, audio and
     * subtitles, and json is the book descriptor.
     */
    private var info: ZipPathInfo? = null
    private var filePath: String? = null
    private var playBgMusic: AudioPlayBackground? = null
    /**
     * True while the current page is zoomed to 2x and pager swiping is locked. setImageScal flips
     * it.
     */
    private var scal: Boolean = false
    /**
     * Only used as the prefix of the preference key that remembers the last page of this book.
     */
    private var localPath: String? = null
    /**
     * Current page index, shared by the pager listener, the handler callbacks and the zoom logic.
     */
    private var position: Int = 0
    /**
     * While true, the player's playing callback skips the first-play setup. setPageDataplayAudio
     * resets it to false on each page.
     */
    private var isPlayRcordAudio: Boolean = false
    /**
     * Set when DemoActivity is launched for recording, so onResume knows to resume audio and
     * subtitles on return.
     */
    private var isRecordBack: Boolean = false
    private var isFocueRecord: Boolean = false
    /**
     * Word text of the current page, copied in setPageDataplayAudio.
     */
    private var wordEng = ""

    /**
     * 消息类型
     */
    private val PROGRESS_LIST = 0
    private val START_RECORD_TIME = 1
    private val DELAY_TIME = 2
    /**
     * Length in ms of the first played page's segment (endTime minus startTime), recorded on first
     * play.
     */
    private var timeTotal: Int = 0
    private var recordPro = 0
    /**
     * Created in initData before setDataDetail runs, because setPageDataplayAudio dereferences it
     * with !!.
     */
    private var mHandler: MHandler? = null

    /**
     * 处理消息
     */
    private class MHandler(activity: PictureBookDetailActivity) :
        Handler() {
        /**
         * Held weakly so a queued delayed message does not keep a finished activity alive.
         * Messages arriving after collection are dropped in handleMessage.
         */
        private val mWeakReference: WeakReference<PictureBookDetailActivity>

        init {
            mWeakReference =
                WeakReference(activity)
        }

        /**
         * The literals 0 and 2 match PROGRESS_LIST and DELAY_TIME. Any other what, including
         * START_RECORD_TIME, is ignored.
         */
        override fun handleMessage(msg: Message) {
            val activity = mWeakReference.get() ?: return
            when (msg.what) {
                0 -> activity.setProgressPlayAudio()
                2 -> activity.setDelayPlay()
                else -> {
                }
            }
        }
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_picbook_detail2
    }

    /**
     * Screens where is34_25Rate is true get a fixed design width of 500, and others keep the base
     * class value.
     */
    override fun getSizeInDp(): Float {
        return if (ConfigApplication.getInstance().is34_25Rate()) {
            500f
        } else {
            super.getSizeInDp()
        }
    }

    /**
     * True until the player first reaches the playing state after a fresh load. It is set back to
     * true after the last page or a manual replay, so the next play reloads the file.
     */
    private var isFirstPlay = true//用来判断第一次播放的，在第一次播放时设置字幕的真实路径
    /**
     * The help overlay appears only while the "firstShowHBHelp" preference is true, and it is
     * cleared immediately, so it shows once per install.
     */
    override fun initView() {
        if (SharedPrefStuUtils.getInstance(getContext())
                .getBoolean("firstShowHBHelp", true)
        ) {
            findViewById<RelativeLayout>(R.id.rlPicBDHelpBg).visibility = View.VISIBLE
            SharedPrefStuUtils.getInstance(getContext())
                .putBoolean("firstShowHBHelp", false)
        }
    }

    /**
     * The steps must run in this order: the handler and localPath have to exist before
     * setDataDetail, which may end in setPageDataplayAudio and use both. localPath example:
     * keyPath "/abc" gives BOOKDOWNLOAD_PATH + "LELStudentUnit/abc", since no separator is added.
     */
    override fun initData() {
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        if (queryTemplateOut == null) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        uploadUtil = (this as FragmentActivity).createUploadUtil()
        mHandler = MHandler(this)
        localPath =
            if (TextUtils.isEmpty(queryTemplateOut!!.keyPath))
                lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit/demoBook/"
            else lelConsts.BOOKDOWNLOAD_PATH + "LELStudentUnit" + queryTemplateOut!!.keyPath

        playBgMusic = AudioPlayBackground(getContext())
        setDataDetail()
        // Selected matches the initial isCanNextPage = true, meaning automatic page turning is on.
        findViewById<ImageView>(R.id.ivPlayAudioBtn).isSelected = true
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.ivPicBDBtnsLrc).setOnClickListener(this)//字幕切换
        findViewById<ImageView>(R.id.ivPlayAudioBtn).setOnClickListener(
            this
        )//自动播放音频或手动播放音频
        findViewById<ImageView>(R.id.ivPicBDBtnRec).setOnClickListener(this)//点击录音
        findViewById<ImageView>(R.id.ivPicBDBtnHelp).setOnClickListener(this)//帮助
        findViewById<ImageView>(R.id.ivPicBDeatalBack).setOnClickListener(this)//返回
        findViewById<TextView>(R.id.ivPicBDHelpKnow).setOnClickListener(this)//知道
        findViewById<TextView>(R.id.ivPicBDHelpKnow2).setOnClickListener(this)//知道
        findViewById<ImageView>(R.id.ivPicBDBtnScal).setOnClickListener(this)//缩放
        // Swiping starts enabled. Only zooming in locks it.
        findViewById<NoScrollViewPage>(R.id.vpPicBDetail).setNoScroll(false)
        findViewById<NoScrollViewPage>(R.id.vpPicBDetail).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Also fired when setProgressPlayAudio or setDelayPlay set currentItem, which is
                // how automatic page turning continues into the next segment.
                override fun onPageSelected(position: Int) {
                    this@PictureBookDetailActivity.position = position
                    setPageDataplayAudio()
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        findViewById<IjkVideoView>(R.id.vvPicBDPlay).setOnStateChangeListener(object :
            VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {}
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    -1 -> {//异常
                        ToastLepUtils.showShort(
                            getContext(),
                            getString(com.cyvalia.common.R.string.msg_error_download_edio)
                        )
                    }
                    // 2 is treated as playing. On the first play only, the subtitle file is
                    // attached, polling begins, and the player seeks to the page start. The seek
                    // waits for this state because setPageDataplayAudio only starts the file from
                    // the beginning.
                    2 -> {
                        if (isPlayRcordAudio)
                            return
                        if (isFirstPlay) {
                            findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).setSubtitlePath(
                                "$filePath/${pbDetail!!.lrcName}"
                            )
                            isFirstPlay = false
                            mHandler!!.sendEmptyMessage(PROGRESS_LIST)
                            //跳转指定播放的开始时间的位置
                            var startTime = list[position].startTime
                            findViewById<IjkVideoView>(R.id.vvPicBDPlay).seekTo(startTime)
                            //记录当前页的播放时长
                            timeTotal = (list[position].endTime - list[position].startTime).toInt()
                        }
                    }
                }
            }


        })

    }

    /**
     * Resumes only after returning from DemoActivity with the player stopped. The flag is cleared
     * on every resume, so later resumes do nothing.
     */
    override fun onResume() {
        super.onResume()
        if (isRecordBack && !findViewById<IjkVideoView>(R.id.vvPicBDPlay).isPlaying) {
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).resume()
            findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).resume()
        }
        isRecordBack = false
    }

    /**
     * If the package can't be opened, the downloaded file is deleted and the activity closes. An
     * empty json, a parse failure, a null result or a missing showLists only shows a toast and
     * leaves the page list empty. Example of lyrPositions: "3,4,5" becomes orderList
     * ["3","4","5"], and "7" becomes ["7"].
     */
    private fun setDataDetail() {
        info = StringTUtils.OpenZipAndJsonGey(getContext(), queryTemplateOut!!.downLoadPtah)
        if (info == null) {
            File(queryTemplateOut!!.downLoadPtah).delete()
            finish()
            return
        }
        if (TextUtils.isEmpty(info!!.json)) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        filePath = info!!.path
        pbDetail = try {
            JSONObject.parseObject(info!!.json, PBDetail::class.java)
        } catch (e: Exception) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        if (pbDetail == null) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        if (pbDetail!!.showLists == null) {
            ToastLepUtils.showShort(getContext(), getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        list.addAll(pbDetail!!.showLists)
        for (i in 0 until list.size) {
            val info = list[i] ?: continue
            // The image name is prefixed with the package folder so Uri.parse in setPlayData
            // yields a local file path.
            info.setImgName(filePath + "/" + info.getImgName())
            val orderS = info.lyrPositions
            if (TextUtils.isEmpty(orderS)) continue
            val orders: MutableList<String>
            orders = if (orderS.contains(",")) {
                val split = orderS.split(",").toTypedArray()
                listOf(*split) as MutableList<String>
            } else {
                ArrayList<String>().apply {
                    add(orderS)
                }
            }
            list[i].orderList = orders
        }
        // With no subtitle file, the subtitle and record controls are hidden and pages are built
        // immediately. Otherwise getLrcInfo builds them after reading the subtitles in the
        // background.
        if (TextUtils.isEmpty(pbDetail!!.lrcName)) {
            //隐藏播放显示字幕按钮
            findViewById<ImageView>(R.id.ivPicBDBtnsLrc).visibility = View.GONE
            //隐藏录音按钮
            findViewById<ImageView>(R.id.ivPicBDBtnRec).visibility = View.GONE
            findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).visibility = View.GONE
            setPlayData()
        } else {
            getLrcInfo()
        }
    }

    /**
     * 获取lrc文件中的文本和时间信息
     */
    private fun getLrcInfo() {
        try {
            val file = File("$filePath/${pbDetail!!.lrcName}")
            // The subtitle toggle starts selected only when the file has content.
            if (file.length() != 0L)
                findViewById<ImageView>(R.id.ivPicBDBtnsLrc).isSelected = true
            // The file is read on the IO executor. Results are applied on the main thread, because
            // that step touches views and the shared page list.
            AppTaskExecutor.deskIO().execute {
                val list = SRTReader.read(file)
                AppTaskExecutor.mainThread().execute {
                    // Pages are built only when the reader returns a list.
                    if (list != null) {
                        for (i in 0 until this@PictureBookDetailActivity.list.size) {
                            val info = this@PictureBookDetailActivity.list[i] ?: continue
                            val stringBuilder = StringBuilder()
                            val orderList = info.orderList ?: continue
                            for (j in 0 until orderList.size) {
                                //兼容数据
                                if (TextUtils.isEmpty(orderList[j])) continue
                                // If an order can't be parsed, the recordPosition at the same
                                // index in recordList is tried instead. If that also fails, this
                                // order is skipped.
                                val order = try {
                                    Integer.parseInt(orderList[j])
                                } catch (e: Exception) {
                                    try {
                                        Integer.parseInt(info.recordList[j].recordPosition)
                                    } catch (e: Exception) {
                                        continue
                                    }

                                }
                                if (order <= list.size) {
                                    // A single order sets both times from one entry. Example:
                                    // ["5"] takes time and endtime from entry 5.
                                    if (orderList.size == 1) { //如果一行只有一行单词，则start和end以该单词为准
                                        info.startTime = list[order - 1].time
                                        info.endTime = list[order - 1].endtime
                                    } else {
                                        if (j == 0) {
                                            info.startTime = list[order - 1].time
                                        } else if (j == orderList.size - 1) {
                                            info.endTime = list[order - 1].endtime
                                        }
                                    }
                                    // Appends the entry's text surrounded by line breaks, so each
                                    // subtitle line shows on its own line.
                                    stringBuilder.append(
                                        """
                                                                
                                ${list[order - 1].text}
                                
                            """.trimIndent()
                                    )
                                }
                            }
                            info.words = stringBuilder.toString()
                            // Only for senior books (seniorFlag 1). Each recordList item becomes
                            // one StoryChildList segment for DemoActivity. Example: recordPosition
                            // "2,3" gives startSecond from entry 2's time, endSecond from entry
                            // 3's endtime, and enName "text2 text3 ". "4" takes all three values
                            // from entry 4.
                            if (pbDetail!!.seniorFlag == 1 && info.recordList != null && info.recordList.size != 0) {
                                val storyChildLists: MutableList<StoryChildList> = ArrayList()
                                for (j in 0 until info.recordList.size) {
                                    val recordPosition =
                                        info.recordList[j].recordPosition ?: continue
                                    if (TextUtils.isEmpty(recordPosition)) continue
                                    val storyChildList = StoryChildList()
                                    if (recordPosition.contains(",")) {
                                        //将数据切割为单个整数数组
                                        val orders = recordPosition.split(",").toTypedArray()
                                        //创建集合接受 挖空的单词索引信息
                                        val userOrderList = orders.toList()
                                        val enSb = StringBuilder()
                                        for (k in userOrderList.indices) {
                                            if (TextUtils.isEmpty(userOrderList[k])) continue
                                            val stramg = userOrderList[k].toInt()
                                            if (stramg > list.size) continue
                                            if (k == 0) {
                                                storyChildList.startSecond =
                                                    list[stramg - 1].time.toInt()
                                            } else if (k == userOrderList.size - 1) {
                                                storyChildList.endSecond =
                                                    list[stramg - 1].endtime.toInt()
                                            }
                                            enSb.append(list[stramg - 1].text + " ")
                                        }
                                        storyChildList.enName = enSb.toString()
                                    } else {
                                        val stramg = Integer.parseInt(recordPosition)
                                        if (stramg > list.size) continue
                                        storyChildList.startSecond = list[stramg - 1].time.toInt()
                                        storyChildList.endSecond = list[stramg - 1].endtime.toInt()
                                        storyChildList.enName = list[stramg - 1].text
                                    }
                                    storyChildList.imgUrl = info.imgName
                                    storyChildLists.add(storyChildList)
                                }
                                info.setChildLists(storyChildLists)
                            }
                        }
                        // Runs only after every page has its times and words, so
                        // setPageDataplayAudio sees complete data.
                        setPlayData()
                    }
                }
            }


        } catch (e: Exception) {
            toast(getString(com.cyvalia.common.R.string.msg_local_data_error))
        }
    }

    /**
     * 设置viewPager
     */
    private fun setPlayData() {
        for (i in 0 until list.size) {
            val photoView =
                layoutInflater.inflate(R.layout.pbditem_photo, null) as View
            val view = photoView.findViewById<TouchImageView>(R.id.ivpbditem)
            view.isEnabled = false
            val uri = Uri.parse(list[i].imgName)
            if (uri != null) view.setImageURI(uri)
            list[i].view = photoView
        }
        position = SharedPrefUtils.getInstance(getContext())
            .getInt(localPath + "_PictureBookDetail_pos", 0)
        pagerAdapter = PbdetailPager(list)
        findViewById<NoScrollViewPage>(R.id.vpPicBDetail).adapter = pagerAdapter
        findViewById<NoScrollViewPage>(R.id.vpPicBDetail).setPageTransformer(true, StackTransformer())
        findViewById<NoScrollViewPage>(R.id.vpPicBDetail).currentItem = position
        // Called directly because the pager reports no selection when the restored item equals its
        // current one, for example page 0.
        setPageDataplayAudio()
    }


    /**
     * 根据页数进行播放操作
     */
    private fun setPageDataplayAudio() {
        isPlayRcordAudio = false
        findViewById<TextView>(R.id.tvPicBDetailNumb).text =
            "" + (position + 1) + " / " + list.size//设置当前页数
        // words is only set by getLrcInfo, so books without subtitles stop here after updating the
        // counter.
        if (list[position].words == null) return
        wordEng = list[position].words //得到当前页的英文单词
        //根据startTime进行播放
        if (TextUtils.isEmpty(pbDetail!!.voiceName)) {
            // With no voice file there is no audio, so the automatic-play toggle is hidden.
            findViewById<ImageView>(R.id.ivPlayAudioBtn).visibility = View.INVISIBLE
            return
        }
        // A zoomed page is reset before a new page plays.
        if (scal) setImageScal()
        if (mHandler!!.hasMessages(PROGRESS_LIST)) mHandler!!.removeMessages(
            PROGRESS_LIST
        )
        if (mHandler!!.hasMessages(DELAY_TIME)) mHandler!!.removeMessages(
            DELAY_TIME
        )

        if (isFirstPlay) {
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).release()
            findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).bindToMediaPlayer(
                findViewById<IjkVideoView>(R.id.vvPicBDPlay),
                false
            )
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).setUrl("file://$filePath/${pbDetail!!.voiceName}")
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).start()
        } else {//之后的就在设置开始时间后start一下就可以了
            var startTime = list[position].startTime
            // A page whose orders produced no timestamp pauses the audio and is skipped after 2500
            // ms through DELAY_TIME and setDelayPlay.
            if (startTime == -1L) {//表示没有解析出来时间戳
                mHandler!!.sendEmptyMessageDelayed(DELAY_TIME, 2500)//延迟展示
                //设置暂停
                if (findViewById<IjkVideoView>(R.id.vvPicBDPlay).isPlaying) {
                    findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
                    findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).visibility = View.GONE
                }
                return
            }
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).resume()//在restart这个流程中pause和resume是一对
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).seekTo(startTime)
            findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).resume()
            mHandler!!.sendEmptyMessage(
                PROGRESS_LIST
            )
        }


    }

    /**
     * 点击事件
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivPicBDBtnRec -> {//点击录音按钮
                clickAudioPermissions {
                    findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
                    findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).pause()
                    // Senior books whose page has childLists open DemoActivity with those
                    // segments, the audio path and a keyPath_position key. isRecordBack is set so
                    // onResume restarts audio on return. Other books need a subtitle file and open
                    // Demo2Activity.
                    if (pbDetail!!.seniorFlag == 1) {
                        if (list[position] != null && list[position].childLists != null) {
                            if (findViewById<IjkVideoView>(R.id.vvPicBDPlay).isPlaying) {
                                findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
                                findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).pause()
                            }
                            val storyChildLists = list[position].childLists
                            val intent = Intent(getContext(), DemoActivity::class.java)
                            intent.putExtra("storyChildLists", storyChildLists as Serializable)
                            intent.putExtra(
                                "PICKeyPath",
                                queryTemplateOut!!.keyPath + "_" + position
                            )
                            intent.putExtra("videoPath", "$filePath/${pbDetail!!.voiceName}")
                            intent.putExtra("moduleCode", queryTemplateOut as Serializable?)
                            startActivity(intent)
                            isRecordBack = true
                            return@clickAudioPermissions
                        }
                    }
                    if (TextUtils.isEmpty(pbDetail!!.lrcName)) {
                        ToastLepUtils.showShort(
                            getContext(),
                            getString(com.cyvalia.common.R.string.norecordcpntent)
                        )
                        return@clickAudioPermissions
                    }
                    val intent = Intent(getContext(), Demo2Activity::class.java)
                    intent.putExtra("moduleCode", queryTemplateOut as Serializable?)
                    startActivity(intent)
                }
            }
            R.id.ivPicBDBtnsLrc -> {//字幕按钮
                if (findViewById<ImageView>(R.id.ivPicBDBtnsLrc).isSelected) {
                    findViewById<ImageView>(R.id.ivPicBDBtnsLrc).isSelected = false
                    findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivPicBDBtnsLrc).isSelected = true
                    findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).visibility = View.VISIBLE
                }
            }
            // If nothing is playing, isFirstPlay is set so the file is reloaded and the playing
            // callback seeks to the current page start.
            R.id.stvPicBDPlayAudio -> {//手动播放当前的音频
                clickAudioPermissions {
                    if (!findViewById<IjkVideoView>(R.id.vvPicBDPlay).isPlaying) {
                        isFirstPlay = true
                    }
                    setPageDataplayAudio()
                }
            }
            // Toggles whether reaching a segment's end turns the page or only pauses.
            R.id.ivPlayAudioBtn -> {//选择自动播放音频
                clickAudioPermissions {
                    isCanNextPage = !isCanNextPage
                    findViewById<ImageView>(R.id.ivPlayAudioBtn).isSelected = isCanNextPage
                }
            }
            // The help uses two overlays in sequence: help shows the first, its button swaps to
            // the second, and the second button hides both.
            R.id.ivPicBDBtnHelp -> {//帮助提示
                findViewById<RelativeLayout>(R.id.rlPicBDHelpBg).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlPicBDHelpBg2).visibility = View.GONE
            }
            R.id.ivPicBDHelpKnow -> {
                findViewById<RelativeLayout>(R.id.rlPicBDHelpBg).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlPicBDHelpBg2).visibility = View.VISIBLE
            }
            R.id.ivPicBDHelpKnow2 -> {
                findViewById<RelativeLayout>(R.id.rlPicBDHelpBg).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlPicBDHelpBg2).visibility = View.GONE
            }
            R.id.ivPicBDeatalBack -> onBackPressed()
            R.id.ivPicBDBtnScal -> setImageScal()
        }
    }

    /**
     * 缩放
     */
    private fun setImageScal() {
        var view: View? = null
        view = if (list.size == position) list[position - 1].view else {
            if (position <= list.size - 1) list[position].view else null
        }
        if (view == null) return
        val imageView = view.findViewById<TouchImageView>(R.id.ivpbditem)
            ?: return
        if (scal) {//缩放
            findViewById<ImageView>(R.id.ivPicBDBtnScal).setImageResource(R.drawable.ic_pbdetail_fangda)
            findViewById<NoScrollViewPage>(R.id.vpPicBDetail).setNoScroll(false)
            imageView.setZoom(1f)
            imageView.isEnabled = false
            scal = false
        } else {//放大
            findViewById<ImageView>(R.id.ivPicBDBtnScal).setImageResource(R.drawable.ic_pbdetail_suoxiao)
            imageView.setZoom(2f)
            imageView.isEnabled = true
            findViewById<NoScrollViewPage>(R.id.vpPicBDetail).setNoScroll(true)
            scal = true
        }
    }

    /**
     * 是否自动翻到下一页
     */
    private var isCanNextPage = true

    /**
     * 播放到当前页的结束时间时翻页，否则50ms后再检查
     */
    private fun setProgressPlayAudio() {
        val currentPosition = findViewById<IjkVideoView>(R.id.vvPicBDPlay).currentPosition
        //判断停止播放的时间
        var endTime = list[position].endTime
        var duration = findViewById<IjkVideoView>(R.id.vvPicBDPlay).duration
        if (endTime > duration) endTime = duration
        if (currentPosition >= endTime - 100) {
            mHandler!!.removeMessages(PROGRESS_LIST)
            if (!isCanNextPage) {//如果是不自动播放
                findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
                findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).pause()
                return
            }
            if (scal && position < list.size - 1) setImageScal()
            ++position
            if (position > list.size - 1) {//播放到最后一个了，-1
                position--
                isFirstPlay = true
                findViewById<IjkVideoView>(R.id.vvPicBDPlay).release()
            } else {
                findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
                findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).pause()
                findViewById<NoScrollViewPage>(R.id.vpPicBDetail).currentItem = position
            }
            return
        }
        mHandler!!.sendEmptyMessageDelayed(PROGRESS_LIST, 50)
    }




    /**
     * Advances past a page without timestamps after the 2500 ms delay, using the same last-page
     * handling as setProgressPlayAudio. It does not check isCanNextPage.
     */
    private fun setDelayPlay() {
        if (scal && position < list.size - 1) setImageScal()
        position++
        if (position > list.size - 1) {//播放到最后一个了
            position--
            isFirstPlay = true
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).release()
            return
        }
        findViewById<NoScrollViewPage>(R.id.vpPicBDetail).currentItem = position
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (findViewById<IjkVideoView>(R.id.vvPicBDPlay) != null) {
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
        }
    }

    /**
     * 适配器
     */
    private class PbdetailPager(var list: List<PBDetailInfo>) :
        PagerAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(list[position].view)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(list[position].view)
            return list[position].view
        }
    }

    /**
     * The UI is torn down first. Then a usage record of type 1 is uploaded with the book id (0 if
     * there is no book), module and template codes, the start time and the current time.
     */
    override fun onDestroy() {
        destoryUi()
        super.onDestroy()
        uploadUtil?.upLoad(
            1,
            if (queryTemplateOut!!.book == null) 0L else queryTemplateOut!!.book.bookId,
            queryTemplateOut!!.moduleCode,
            queryTemplateOut!!.templateCode,
            null,
            uploadUtil!!.createTime!!,
            System.currentTimeMillis()
        )
    }

    /**
     * The player is released, the current page is saved for next time, and all handler messages
     * are cleared so no queued poll touches the released player. The subtitle view is destroyed
     * last.
     */
    private fun destoryUi() {
        if (findViewById<IjkVideoView>(R.id.vvPicBDPlay) != null) {//关闭音频播放
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).pause()
            findViewById<IjkVideoView>(R.id.vvPicBDPlay).release()
        }
        SharedPrefUtils.getInstance(getContext())
            .putInt(localPath + "_PictureBookDetail_pos", position)
        mHandler?.removeCallbacksAndMessages(null)
        if (findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc) != null)
            findViewById<SimpleSubtitleView>(R.id.ssvPicBDetailLrc).destroy()
    }


}
