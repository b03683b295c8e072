/*
 * Plays a picture-book audio playlist that is loaded by a chain of three requests. getLevel picks
 * a difficulty level, getTagBook picks that level's first book, and getTagData loads the book's
 * tracks and starts the first one through setCardData. AudioPlayUtils callbacks drive the play
 * icon, seek bar and time labels, and the completion callback replays the track or advances to the
 * next one. The listening position of each track is saved in SharedPrefStuUtils under its audioUrl
 * when the user switches tracks or the screen is destroyed, and it is read back when the next
 * track is prepared. A horizontal list of TinesData entries sets the playback speed, and
 * setCardData applies the chosen speed again to every new track.
 */
package com.cyvalia.lenapp.activity

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.api.entity.lesson.QueryBookAudioListBean
import com.cyvalia.api.entity.lesson.QueryTagsBean
import com.cyvalia.api.http.ResponseThrowable
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.LepVideoDialog
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.audio.AudioPlayUtils
import com.cyvalia.common.util.sp.SharedPrefStuUtils
import com.cyvalia.common.view.wave.WaveView
import com.cyvalia.lenapp.R
import com.cyvalia.common.R as CommonR
import com.cyvalia.lesson.R as LessonR
import com.cyvalia.lenapp.adapter.LepListeningBookLenAdapter
import com.cyvalia.lesson.adapter.LepTinesAdapter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The activity is its own click listener: onClick branches on the view id, and for a v_parent row
 * it reads the tapped index from the view tag CommonR.id.position.
 */
class LepMainListeningBookLenActivity : BaseActivity(), View.OnClickListener {
    lateinit var utils: AudioPlayUtils
    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: LepListeningBookLenAdapter
    lateinit var timesAdapter: LepTinesAdapter
    lateinit var tagPojo: LepMainLearnClubPlusPojo

    var levelList = mutableListOf<LepMainLearnTag>()//分类列表
    /**
     * Sent as tagLevelId by getTagBook; it comes from the server's last-selected level or from the
     * level dialog, and it is also passed to that dialog as the current choice.
     */
    var tagLevelId: Int? = null//分类id
    var bookList = mutableListOf<LepMainLearnTag>()//绘本列表
    /**
     * Sent as bookId by getTagData; it is set to the first book returned or to the book picked in
     * the book dialog.
     */
    var tagBookId: Long? = null//绘本id

    private var isSingle = false//单曲循环
    private var isAotu = true//自动播放
    private var isPlaying = false
    /**
     * Becomes true once any track has been prepared and is never reset; the seek-bar tap gesture
     * needs it so that a tap cannot toggle the player before a track exists.
     */
    private var isStart = false
    /**
     * Index of the track shown on the card, and the key index for saving the seek-bar progress
     * under that track's audioUrl.
     */
    var cardPosition = 0
    var startime: Long = 0
    var mTagId: Int? = null
    /**
     * Index the completion callback replays in single-loop mode and the play button checks; each
     * navigation path assigns it along with cardPosition.
     */
    private var positionPlay = 0
    private var dialog: CommomDialogText? = null
    /**
     * Time the finger touched the seek bar, used to tell a short tap from a drag.
     */
    private var clickStartTime: Long = 0

    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun onBindLayout(): Int {
        return R.layout.activity_lep_main_listening_book_len
    }

    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.is34_25Rate()) 750f else 500f
    }

    override fun initView() {
        setRecyclerView()
        setAudioPlay()
        setTimes()
        findViewById<LinearLayout>(R.id.llBook).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llLevel).setOnClickListener(this)
        findViewById<ImageView>(R.id.v_kefu).setOnClickListener(this)
        findViewById<ImageView>(R.id.v_finish).setOnClickListener(this)
        dialog = CommomDialogText(
            this,
            CommonR.style.dialog,
            getString(CommonR.string.app_name),
            getString(CommonR.string.earing_training_no_data),
            false
        ) { dialog, _ ->
            if (dialog != null) {
                dialog.dismiss()
            }
        }
        dialog!!.setPositiveButton(getString(CommonR.string.ok))
        findViewById<WaveView>(R.id.waveView).setWaveHeight(57)
        findViewById<WaveView>(R.id.waveView).setCycle(180)
        findViewById<WaveView>(R.id.waveView).setTranslateX(5)
    }

    override fun initData() {
        // Without a "pojo" extra the method returns here, so no level, book or audio request is
        // made.
        val pojo = intent?.getParcelableExtra<LepMainLearnClubPlusPojo>("pojo") ?: return
        tagPojo = pojo
        mTagId = tagPojo.tagId
        getLevel()
    }

    private fun toNext() {
        if (adapter.data.isNullOrEmpty()) return
        // Wraps around the list, e.g. with 5 tracks and cardPosition 4, (4 + 1) % 5 = 0 goes back
        // to the first track.
        positionPlay = (cardPosition + 1) % adapter.data.size
        setCardData(positionPlay)
    }

    private fun setRecyclerView() {
        layoutManager = findViewById<RecyclerView>(R.id.recyclerView).setVerticalManager(this)
        adapter = LepListeningBookLenAdapter(this, LessonR.layout.item_ear_train4)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun setTimes() {
        findViewById<RecyclerView>(R.id.listTimes).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        timesAdapter = LepTinesAdapter(this, 0, LessonR.layout.item_lep_times)
        findViewById<RecyclerView>(R.id.listTimes).adapter = timesAdapter
        timesAdapter.setNewData(timesList)
        // Index 2 is the 1x entry. isFrist is true, so only the label and highlight change, and no
        // speed is pushed to the player before a track is loaded.
        setTimesClickTag(2, true)
        timesAdapter.setOnItemClickListener { _, _, position ->
            setTimesClickTag(position, false)
            // Picking a speed also hides the speed card that the tv_multiple click opens.
            findViewById<CardView>(R.id.cardView).visibility = View.GONE
        }
    }

    private fun setTimesClickTag(position: Int, isFrist: Boolean) {
        findViewById<TextView>(R.id.tv_multiple).text = timesAdapter.data[position].name
        timesAdapter.clickTag(position)
        if (isFrist) return
        // An entry with a null times value updates the label and highlight but leaves the player
        // speed unchanged.
        timesAdapter.data[position].times?.let { utils.setPlaySpeed(it) }
    }

    private fun setAudioPlay() {
        utils = AudioPlayUtils(this, null)
        utils.setOnAudioPlayCompletion {
            findViewById<ImageView>(R.id.iv_play).setImageResource(CommonR.drawable.ic_play_trans)
            // In single-loop mode positionPlay stays the same, so the finished track is replayed.
            // Otherwise playback advances with wrap-around when auto-play is on.
            if (!isSingle) { if (isAotu) toNext() } else {
                adapter.clickTag(positionPlay)
                setCardData(positionPlay)
            }
        }

        utils.setOnAudioPlayPlaying { duration, currentPosition ->
            findViewById<SeekBar>(R.id.seekBar).max = duration
            findViewById<SeekBar>(R.id.seekBar).progress = currentPosition
            // Duration and position are milliseconds formatted as mm:ss in UTC, so no zone offset
            // is added; e.g. 125000 ms gives "02:05", and times of an hour or more wrap the
            // minutes.
            val totalMin = format.format(Date(duration.toLong()))
            val currMin = format.format(Date(currentPosition.toLong()))
            findViewById<TextView>(R.id.tvEarTrain4Curr).text = currMin
            findViewById<TextView>(R.id.tvEarTrain4Total).text = totalMin
        }
        utils.setOnAudioPlayPlayorPasue { isPlaying ->
            this.isPlaying = isPlaying
            findViewById<ImageView>(R.id.iv_play).setImageResource(if (this.isPlaying) CommonR.drawable.ic_playing_trans else CommonR.drawable.ic_play_trans)
        }

        utils.setOnAudioPlayPrepare {
            isStart = true
            isPlaying = true
            findViewById<ImageView>(R.id.iv_play).setImageResource(CommonR.drawable.ic_playing_trans)
            // Resumes the track where it was last saved, using its audioUrl as the key and 0 for a
            // track with no saved position.
            val position = SharedPrefStuUtils.getInstance(context)
                .getInt(adapter.data[cardPosition].audioUrl, 0)
            utils.setProgressTo(position)
        }

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the playing callback also sets progress, but with
                // fromUser false, so it does not seek back into the player.
                if (fromUser) utils.setProgressTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                clickStartTime = System.currentTimeMillis()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A touch shorter than 100 ms resumes a paused, already prepared track; e.g.
                // pressing at 1000 ms and releasing at 1080 ms gives 80 < 100.
                if (System.currentTimeMillis() - clickStartTime < 100 && isStart && !isPlaying) {
                    utils.PlayOrPause()
                }
            }
        })
    }

    /**
     * Shows the track at position on the card, highlights it in the list and scrolls it to the
     * center.
     */
    private fun setCardData(position: Int) {
        cardPosition = position
        val data = adapter.data[position]
        adapter.clickTag(position)
        Glide.with(this)
            .load(data.icon)
            .into(findViewById<ImageView>(R.id.iv_book_img))
        // Branches on the item's selected flag as adapter.clickTag leaves it. A selected item
        // starts its audio and gets the current speed from timesAdapter.selectIndex again;
        // otherwise the player is only toggled.
        if (data.selected) {
            utils.playAudio(data.audioUrl)
            timesAdapter.data[timesAdapter.selectIndex].times?.let { utils.setPlaySpeed(it) }
        } else {
            utils.PlayOrPause()
        }
        // Posted so the scroll runs after the list has handled the clickTag change; the scroller
        // centers the row instead of just bringing it into view.
        findViewById<RecyclerView>(R.id.recyclerView).post {
            val linearSmoothScroller: RecyclerView.SmoothScroller =
                CenterSmoothScroller(
                    findViewById<RecyclerView>(R.id.recyclerView).context
                )
            linearSmoothScroller.targetPosition = position
            layoutManager.startSmoothScroll(linearSmoothScroller)
        }
    }

    private fun getTagData() {
        showLoading()
        val params = JSONObject()
        params.put("bookId", tagBookId)
        // The same JSON body pattern is used by all three requests: parameters are wrapped by
        // AssembleRequestBady and sent as UTF-8 JSON.
        val body = AssembleRequestBady(this, params).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().getCommonService().postQueryBookAudioList(body)
            .compose(RxAdapter.schedulersTransformer()).compose<Any>(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    t as QueryBookAudioListBean
                    // With a null or empty audio list only the no-data dialog is shown. The adapter keeps
                    // its previous tracks.
                    if (t.audioList.isNullOrEmpty()) {
                        if (dialog != null) {
                            dialog!!.show()
                        }
                        return
                    }
                    // A new track list always restarts at the first track, dropping the previous
                    // card index.
                    adapter.setNewData(t.audioList as MutableList<QueryBookAudioListBean.AudioListBean>)
                    positionPlay = 0
                    setCardData(0)

                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    /**
     * 获取绘本
     */
    private fun getTagBook() {
        showLoading()
        val params = JSONObject()
        params.put("tagLevelId", tagLevelId)
        val body = AssembleRequestBady(this, params).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Loads the books of the level in tagLevelId, then chains to getTagData for the first
        // book.
        mCommonService.postQueryTagsBookList(
            body
        )
            .compose(RxAdapter.schedulersTransformer()).compose<Any>(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    t as QueryTagsBean
                    // With no books only the no-data dialog is shown; bookList and the book label
                    // keep their earlier values.
                    if (t.bookList == null || t.bookList.isNullOrEmpty()) {
                        if (dialog != null) {
                            dialog!!.show()
                        }
                        return
                    }
                    bookList.clear()
                    // The server's tagId for each book is stored in the bookId field, and the book
                    // dialog's confirm handler reads it from there.
                    t.bookList.forEach { bookList.add(LepMainLearnTag(name = it.name, bookId = it.tagId)) }
                    tagBookId = t.bookList[0]?.tagId
                    findViewById<TextView>(R.id.tv_book).text = t.bookList[0]?.name
                    getTagData()

                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    toast((e as ResponseThrowable).message)
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    /**
     * 获取难易度列表
     */

    private fun getLevel() {
        // Loads the difficulty levels for the tag given in the launch pojo, then chains to
        // getTagBook.
        val params = JSONObject()
        params.put("tagId", tagPojo.tagId)
        // org.json removes a key that is put with a null value, so tagLevelId is left out of the
        // request.
        params.put("tagLevelId", null)
        params.put("tagType", 3)
        showLoading()
        val body = AssembleRequestBady(this, params).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.postQueryTags(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onComplete() {
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    toast((e as ResponseThrowable).message)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Any) {
                    t as QueryTagsBean
                    if (t.list.isNullOrEmpty()) return
                    // 没有上次选中的等级时默认第一个
                    val position = t.list.indexOfFirst { it.lastSelected == 1 }.coerceAtLeast(0)
                    levelList.clear()
                    levelList.addAll(t.list)
                    tagLevelId = t.list[position]?.tagId
                    findViewById<TextView>(R.id.tv_text).text = t.list[position]?.name
                    getTagBook()

                }
            })
    }

    /**
     * Built on first use by the playing callback and shared by both time labels.
     */
    val format: SimpleDateFormat by lazy {
        SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
    /**
     * Speeds from 0.5x to 2x. Only the third entry, 1x, is created marked, which matches the
     * default index 2 used in setTimes.
     */
    private val timesList: ArrayList<TinesData> by lazy {
        arrayListOf(
            TinesData(getString(LessonR.string.times_0_5), 0.5f),
            TinesData(getString(LessonR.string.times_0_75), 0.75f),
            TinesData(getString(LessonR.string.times_1), 1f, true),
            TinesData(getString(LessonR.string.times_1_25), 1.25f),
            TinesData(getString(LessonR.string.times_1_5), 1.5f),
            TinesData(getString(LessonR.string.times_1_75), 1.75f),
            TinesData(getString(LessonR.string.times_2), 2f)
        )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.v_finish -> finish()
            R.id.v_kefu -> requestCustomer(this, "1,5", false)
            R.id.llLevel -> {
                // The dialog opens only once the levels have loaded; otherwise the click fetches
                // the levels again.
                if (isNotNullOrEmpty(levelList)) {
                    LepVideoDialog(
                        this,
                        getString(CommonR.string.nanyiduxuanzhe),
                        tagLevelId,
                        levelList as ArrayList<LepMainLearnTag>,
                        object : LepVideoDialog.ConfirmListener {
                            override fun onConfirm(tagId: LepMainLearnTag?) {
                                tagLevelId = tagId?.tagId
                                // Clearing the books makes a book click fetch them again until the
                                // new level's getTagBook fills the list.
                                bookList.clear()
                                findViewById<TextView>(R.id.tv_text).text = tagId?.name ?: null
                                tagId?.selected = true
                                getTagBook()
                            }
                        }).show()
                } else {
                    getLevel()
                }
            }
            R.id.llBook -> {
                // As with levels, an empty book list makes the click reload the books instead of
                // opening the dialog.
                if (isNotNullOrEmpty(bookList)) {
                    LepVideoDialog(
                        this,
                        getString(CommonR.string.select_book),
                        -1,
                        bookList as ArrayList<LepMainLearnTag>,
                        object : LepVideoDialog.ConfirmListener {
                            override fun onConfirm(tagId: LepMainLearnTag?) {
                                // The book id is read from bookId, where getTagBook stored each
                                // book's server tagId.
                                tagBookId = tagId?.bookId
                                findViewById<TextView>(R.id.tv_book).text = tagId?.name
                                tagId?.selected = true
                                getTagData()
                            }

                        }).show()
                } else {
                    getTagBook()
                }
            }

            R.id.v_parent -> {
                // Saves the progress of the track being left before switching to the tapped row.
                SharedPrefStuUtils.getInstance(context)
                    .putInt(
                        adapter.data[cardPosition].audioUrl,
                        findViewById<SeekBar>(R.id.seekBar).progress
                    )
                val tag = view?.getTag(CommonR.id.position) // 获取设置的 Tag
                positionPlay = tag as Int
                setCardData(view?.getTag(CommonR.id.position) as Int)
            }
            R.id.iv_preview -> {
                if (adapter.data.isNullOrEmpty()) return
                SharedPrefStuUtils.getInstance(context)
                    .putInt(
                        adapter.data[cardPosition].audioUrl,
                        findViewById<SeekBar>(R.id.seekBar).progress
                    )
                // Steps back with wrap-around. Adding size keeps the left side non-negative,
                // because Kotlin's % keeps the dividend's sign; e.g. with 5 tracks, (0 + 5 - 1) %
                // 5 = 4.
                positionPlay = (cardPosition + adapter.data.size - 1) % adapter.data.size
                setCardData(positionPlay)
            }
            R.id.iv_next -> {
                if (adapter.data.isNullOrEmpty()) return
                SharedPrefStuUtils.getInstance(context)
                    .putInt(
                        adapter.data[cardPosition].audioUrl,
                        findViewById<SeekBar>(R.id.seekBar).progress
                    )
                toNext()
            }
            R.id.iv_auto -> {
                // The flag is read only by the completion callback; the icon shows its new state.
                isAotu = !isAotu
                if (isAotu) findViewById<ImageView>(R.id.iv_auto).setImageResource(LessonR.drawable.ic_auto_out) else findViewById<ImageView>(
                    R.id.iv_auto
                ).setImageResource(LessonR.drawable.ic_auto_off)
            }
            R.id.iv_single -> {
                isSingle = !isSingle
                if (isSingle) findViewById<ImageView>(R.id.iv_single).setImageResource(LessonR.drawable.ic_single) else findViewById<ImageView>(
                    R.id.iv_single
                ).setImageResource(LessonR.drawable.ic_loop)
            }
            R.id.iv_play -> {
                if (adapter.data.isEmpty()) return
                // Does nothing when positionPlay is past the end of the track list.
                adapter.data.getOrNull(positionPlay) ?: return
                utils.PlayOrPause()
            }
            R.id.tv_multiple -> {
                findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        // Stops and releases the player, then saves the current track's progress. Any exception,
        // such as an index error when no tracks were loaded, is logged, and super.onDestroy still
        // runs.
        try {
            utils.setMediaPlayStop()
            utils.DeleteClass()
            SharedPrefStuUtils.getInstance(context)
                .putInt(
                    adapter.data[cardPosition].audioUrl,
                    findViewById<SeekBar>(R.id.seekBar).progress
                )
        } catch (e: Exception) {
            Log.i(TAG, e.message.toString())
        }
        super.onDestroy()
    }

    /**
     * Smooth scroller that centers the target row and moves more slowly than the scroller it
     * extends.
     */
    private class CenterSmoothScroller(context: Context?) :
        LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Difference between the box center and the view center. E.g. box 0..1000 and view
            // 700..900 give 500 - 800 = -300, which moves the row 300 px toward the start.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel. At 480 dpi this is about 0.208 ms, so a 1000 px scroll takes
            // about 208 ms.
            return 100f / displayMetrics.densityDpi
        }
    }
}
