/*
 * Plays the tracks passed in the intent, with a seek bar, previous and next buttons, five speed
 * buttons and optional lyrics read with SRTReader. initView reads the list and start position,
 * builds the player, then calls getMusicLrcInfo, which finds the track's lyric file in the local
 * Spark folder or downloads it, and then calls playMusicInfo to start the audio and parse the
 * lyrics. Player callbacks update the seek bar, time labels, play icon and lyric line, and a
 * finished track moves on to the next one, wrapping around. Tapping a lyric line or briefly
 * tapping the bar seeks and resumes paused audio.
 */
package com.cyvalia.lesson.activity.spark

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.R as CommonR
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.request.OnDownloadListener
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.tool.audio.AudioPlayUtils
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.spark.getDecZipToFile
import com.cyvalia.common.view.lrc.LineLrcView
import com.cyvalia.common.view.lrc.SRTReader
import com.cyvalia.lesson.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Its state is shared across callbacks: position indexes dataList, isStart and isPlaying mirror
 * the player, playSpeed carries over between tracks, and tempV_lyric holds the lyric view while it
 * is detached.
 */
class SparkAudioActivity : BaseUploadActivity(), View.OnClickListener {
    lateinit var request: lelCommonRequest
    lateinit var dataList: ArrayList<SparkModuleTemplateListPojo>
    var position: Int = 0

    lateinit var utils: AudioPlayUtils
    lateinit var format: SimpleDateFormat
    private var isPlaying = false
    private var isStart = false
    private var clickStartTime: Long = 0
    /**
     * While this is false, the lyric view is taken out of its container, so it is neither found
     * nor updated.
     */
    private var isShowLrc = true  //当前是否展示歌词
    var playSpeed = 1.0f
    var tempV_lyric: View? = null
    lateinit var decZipToFile: String

    private var lrcFile: File? = null
    /**
     * Set by the download callbacks but not read in this class.
     */
    private var isDownload = false

    override fun onBindLayout(): Int {
        return R.layout.activity_spark_audio
    }

    override fun initView() {
        findViewById<View>(R.id.iv_finish).setOnClickListener(this)
        findViewById<View>(R.id.iv_play).setOnClickListener(this)
        findViewById<View>(R.id.iv_show_lyric).setOnClickListener(this)
        findViewById<View>(R.id.iv_before).setOnClickListener(this)
        findViewById<View>(R.id.iv_next).setOnClickListener(this)
        findViewById<View>(R.id.tv_spead1).setOnClickListener(this)
        findViewById<View>(R.id.tv_spead2).setOnClickListener(this)
        findViewById<View>(R.id.tv_spead3).setOnClickListener(this)
        findViewById<View>(R.id.tv_spead4).setOnClickListener(this)
        findViewById<View>(R.id.tv_spead5).setOnClickListener(this)

        // Each speed button stores its rate as a Float tag, which onClick and adapterSpeedView
        // read back.
        findViewById<View>(R.id.tv_spead1).setTag(CommonR.id.speed, 0.5f)
        findViewById<View>(R.id.tv_spead2).setTag(CommonR.id.speed, 0.75f)
        findViewById<View>(R.id.tv_spead3).setTag(CommonR.id.speed, 1.0f)
        findViewById<View>(R.id.tv_spead4).setTag(CommonR.id.speed, 1.25f)
        findViewById<View>(R.id.tv_spead5).setTag(CommonR.id.speed, 1.5f)

        position = intent.getIntExtra("position", 0)
        dataList = intent.getParcelableArrayListExtra("dataList") ?: arrayListOf()
        // With an empty list the player is never built, so onClick only handles the finish button.
        if (dataList.isEmpty()) return

        request = lelCommonRequest.getInstance()
        // The zone is UTC so a duration in milliseconds prints as elapsed time, e.g. 83000 gives
        // "01:23", with no local offset added.
        format = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        decZipToFile = getDecZipToFile(this, "Spark")
        setAudioPlay()
        getMusicLrcInfo()
    }

    private fun setAudioPlay() {
        utils = AudioPlayUtils(this, null)
        utils.setOnAudioPlayCompletion { toNext() }
        // Fired repeatedly while playing; total and current are in milliseconds and also serve as
        // the seek bar's max and progress.
        utils.setOnAudioPlayPlaying { total, current ->
            findViewById<SeekBar>(R.id.seekBar).max = total
            findViewById<SeekBar>(R.id.seekBar).progress = current
            val toTime = format.format(Date(total.toLong()))
            val curTime = format.format(Date(current.toLong()))
            findViewById<TextView>(R.id.tvEarTrain3Curr).text = curTime
            findViewById<TextView>(R.id.tvEarTrain3Total).text = toTime
            // Skipped when lyrics are hidden, because the detached view cannot be found here.
            if (isShowLrc) findViewById<LineLrcView>(R.id.v_lyric).updateTime(utils.current)
        }
        utils.setOnAudioPlayPlayorPasue {
            isPlaying = it
            findViewById<ImageView>(R.id.iv_play).setImageResource(if (isPlaying) R.mipmap.spark_reading16 else R.mipmap.spark_reading15)
        }
        // Runs when a new track is ready, so the chosen speed is applied again to each track.
        utils.setOnAudioPlayPrepare {
            isStart = true
            isPlaying = true
            utils.setPlaySpeed(playSpeed)
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.spark_reading16)
        }
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Only user drags seek, which keeps the player's own progress updates from looping
                // back into seeks.
                if (fromUser) utils.setProgressTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                clickStartTime = System.currentTimeMillis()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // a short tap on the bar resumes a paused playback
                if (System.currentTimeMillis() - clickStartTime < 100) {
                    // Resumes only after the first track has started and while it is paused, so a
                    // tap never pauses.
                    if (isStart && !isPlaying) utils.PlayOrPause()
                }
            }
        })

        // Seeks to the time of the chosen lyric line and resumes playback if it was paused.
        findViewById<LineLrcView>(R.id.v_lyric).setOnPlayIndicatorLineListener { time, _ ->
            utils.setProgressTo(time.toInt())
            if (isStart && !isPlaying) utils.PlayOrPause()
        }
    }

    private fun toBefore() {
        // Wraps backwards: with 3 tracks, position 0 becomes -1 and then 2.
        position--
        if (position < 0) position = dataList.size - 1
        getMusicLrcInfo()
    }

    private fun toNext() {
        // Wraps forwards: with 3 tracks, position 2 becomes 3 and then 0. Also called when a track
        // finishes.
        position++
        if (position >= dataList.size) position = 0
        getMusicLrcInfo()
    }

    override fun onClick(v: View?) {
        // utils is built only when the list is non-empty, so with an empty list every button
        // except finish is ignored.
        if (!::utils.isInitialized && v?.id != R.id.iv_finish) return
        when (v?.id) {
            R.id.iv_finish -> onBackPressed()
            R.id.iv_play -> utils.PlayOrPause()
            R.id.iv_show_lyric -> {
                if (isShowLrc) {
                    isShowLrc = false
                    // The view is detached rather than hidden and kept in tempV_lyric, so it can
                    // be added back with its lyric data.
                    tempV_lyric = findViewById<FrameLayout>(R.id.ll_lyric).getChildAt(0)
                    findViewById<FrameLayout>(R.id.ll_lyric).removeView(tempV_lyric)
                    findViewById<ImageView>(R.id.iv_show_lyric).setImageResource(R.mipmap.spark_reading12)
                } else {
                    isShowLrc = true
                    if (tempV_lyric != null) findViewById<FrameLayout>(R.id.ll_lyric).addView(
                        tempV_lyric
                    )
                    findViewById<ImageView>(R.id.iv_show_lyric).setImageResource(R.mipmap.spark_reading11)
                }
            }
            R.id.tv_spead1, R.id.tv_spead2, R.id.tv_spead3, R.id.tv_spead4, R.id.tv_spead5 -> {
                // Reads back the Float tag that initView set on the clicked button.
                val cur = v?.getTag(CommonR.id.speed) as Float
                // If setPlaySpeed returns false, the buttons and playSpeed stay unchanged and only
                // a toast is shown.
                if (utils.setPlaySpeed(cur)) {
                    adapterSpeedView(cur, findViewById(R.id.tv_spead1))
                    adapterSpeedView(cur, findViewById(R.id.tv_spead2))
                    adapterSpeedView(cur, findViewById(R.id.tv_spead3))
                    adapterSpeedView(cur, findViewById(R.id.tv_spead4))
                    adapterSpeedView(cur, findViewById(R.id.tv_spead5))
                    playSpeed = cur
                    // Choosing a speed also starts or resumes playback if it is paused.
                    if (!isPlaying) utils.PlayOrPause()
                } else toast("android版本过低")
            }
            R.id.iv_before -> toBefore()
            R.id.iv_next -> toNext()
        }
    }

    /**
     * Colours one speed button: a button whose tag equals cur gets the selected colours, and every
     * other button gets the normal ones.
     */
    private fun adapterSpeedView(cur: Float, it: TextView) {
        val speed = it.getTag(CommonR.id.speed) as Float
        val selected = cur == speed
        it.setTextColor(ContextCompat.getColor(this, if (selected) CommonR.color.spark_reading5 else CommonR.color.spark_reading4))
        it.setBackgroundColor(ContextCompat.getColor(this, if (selected) CommonR.color.spark_reading4 else CommonR.color.spark_reading3))
    }

    /**
     * While lyrics are hidden the view is not in the layout, so findViewById returns null and the
     * kept tempV_lyric is searched.
     */
    private fun lyricView(): LineLrcView? =
        findViewById<LineLrcView>(R.id.v_lyric) ?: tempV_lyric?.findViewById<LineLrcView>(R.id.v_lyric)

    private fun getMusicLrcInfo() {
        val audioInfo = dataList[position]
        findViewById<TextView>(R.id.tv_title).text = audioInfo.enName
        // Cleared first, so lyrics from the previous track are never parsed for this one.
        lrcFile = null
        // An empty lyric URL or a bare "/" counts as no lyrics, so the lyric view and its toggle
        // are hidden and only audio plays.
        if (audioInfo.lyricUrl.isNullOrEmpty() || TextUtils.equals(audioInfo.lyricUrl, "/")) {
            lyricView()?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_show_lyric).visibility = View.GONE
            playMusicInfo()
        } else {
            lyricView()?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_show_lyric).visibility = View.VISIBLE
            // The file name is the text after the last slash, e.g. ".../lrc/song1.srt" gives
            // "song1.srt", so it is cached under the Spark folder.
            val lyricName = audioInfo.lyricUrl!!.substring(audioInfo.lyricUrl!!.lastIndexOf("/") + 1)
            val filePath = "$decZipToFile/$lyricName"

            // A file already in the folder is reused with no download.
            if (StringTUtils.fileIsExists(filePath)) {
                lrcFile = File(filePath)
                playMusicInfo()
            } else {
                // Shows the download progress UI with state 0, 0, before the download starts.
                DownLoadShowTyple(
                    findViewById<RelativeLayout>(CommonR.id.rlProgressAll),
                    findViewById<ImageView>(CommonR.id.ivCloseDown),
                    findViewById<TextView>(CommonR.id.tvProgress),
                    findViewById<ProgressBar>(CommonR.id.downProgressBar),
                    0, 0
                )
                // Audio starts only from a download callback, after success or failure, so
                // playback waits for the lyric file.
                super.request.download(audioInfo.lyricUrl, decZipToFile, lyricName, object : OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        // Sets the progress UI to state 0, 2, the same call the failure path
                        // makes.
                        DownLoadShowTyple(
                            findViewById<RelativeLayout>(CommonR.id.rlProgressAll),
                            findViewById<ImageView>(CommonR.id.ivCloseDown),
                            findViewById<TextView>(CommonR.id.tvProgress),
                            findViewById<ProgressBar>(CommonR.id.downProgressBar),
                            0, 2
                        )
                        isDownload = false
                        lrcFile = file
                        playMusicInfo()
                    }

                    override fun onDownloading(progress: Int) {
                        isDownload = true
                        // Sets the progress UI to state 0, 1 on each progress update; the progress
                        // value itself is not passed on.
                        DownLoadShowTyple(
                            findViewById<RelativeLayout>(CommonR.id.rlProgressAll),
                            findViewById<ImageView>(CommonR.id.ivCloseDown),
                            findViewById<TextView>(CommonR.id.tvProgress),
                            findViewById<ProgressBar>(CommonR.id.downProgressBar),
                            0, 1
                        )
                    }

                    override fun onDownloadFailed(e: Exception) {
                        isDownload = false
                        val file = File(filePath)
                        // Removes any partial file, so the next visit does not find it with
                        // fileIsExists and treat it as cached.
                        if (file.exists() && file.isFile) file.delete()
                        DownLoadShowTyple(
                            findViewById<RelativeLayout>(CommonR.id.rlProgressAll),
                            findViewById<ImageView>(CommonR.id.ivCloseDown),
                            findViewById<TextView>(CommonR.id.tvProgress),
                            findViewById<ProgressBar>(CommonR.id.downProgressBar),
                            0, 2
                        )
                        // After a failure the track still plays, without lyrics, because lrcFile
                        // is still null.
                        playMusicInfo()
                    }
                })
            }
        }
    }

    private fun playMusicInfo() {
        // Audio starts before the lyrics are parsed, so the lyric view may fill in a moment after
        // playback starts.
        utils.playAudio(dataList[position].audioUrl)
        if (lrcFile != null) {
            launch {
                // Parsing runs in async inside launch, and the result is passed to the lyric view,
                // even if that view is detached.
                val deferred = async { SRTReader.read(lrcFile) }
                lyricView()?.setLrcData(deferred.await())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded because utils is never built when the intent carried no tracks.
        if (::utils.isInitialized) utils.DeleteClass()
    }

    override fun initData() {

    }

    /**
     * Returns true for the base class's addDownloadLoading hook, which this class uses alongside
     * the progress UI it shows for lyric downloads.
     */
    override fun addDownloadLoading(): Boolean = true

}
