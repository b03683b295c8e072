/*
 * Plays a list of audio tracks for a level and book picked from server tag data, with speed
 * choice, seeking, repeat and auto-advance. When a pojo extra is present, initData calls getLevel,
 * which picks the last-selected level and chains to getTagBook. getTagBook takes the first book
 * and chains to getTagData, which fills the adapter and starts item 0 through setCardData.
 * AudioPlayUtils callbacks drive the seek bar, the play icon and what happens when a track ends.
 * Progress is saved in shared preferences keyed by audioUrl before a track switch and in
 * onDestroy, and restored when the next track is prepared. adapter, utils and timesAdapter are
 * lateinit and set in initView, so initView must have run before any request callback or click
 * uses them.
 */
package com.cyvalia.lesson.activity.picfragment

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.TinesData
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.api.entity.lesson.QueryBookAudioListBean
import com.cyvalia.api.entity.lesson.QueryTagsBean
import com.cyvalia.api.http.ResponseThrowable
import com.cyvalia.api.http.RxAdapter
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
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.LepTinesAdapter
import com.cyvalia.lesson.adapter.eartrain.LepListeningBookAdapter

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_lep_main_listening_book.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class LepMainListeningBookActivity:BaseActivity(),View.OnClickListener{

    /**
     * Index to play next; prev, next, item taps and completion set it before calling setCardData,
     * so it usually equals cardPosition.
     */
    private var positionPlay = 0
    var mTagId:Int? = null
    /**
     * Index last passed to setCardData; it selects the audioUrl under which progress is saved and
     * restored.
     */
    var cardPosition=0
    /**
     * Mirrors the player's play/pause callback; the seek-bar tap check and the play icon read it.
     */
    private var isPlaying = false
    /**
     * Repeat-one mode: when true, completion replays positionPlay instead of advancing.
     */
    private var isSingle = false
    /**
     * Becomes true on the first prepare callback, so a tap on the seek bar cannot start playback
     * before any track is loaded.
     */
    private var isStart = false
    /**
     * Auto-advance flag, on by default; it only matters when isSingle is false.
     */
    private var isAotu = true
    /**
     * Time the seek-bar touch began, used to tell a short tap from a drag.
     */
    private var clickStartTime: Long = 0
    lateinit var utils: AudioPlayUtils
    var levelList: MutableList<LepMainLearnTag> = mutableListOf()
    var bookList: MutableList<LepMainLearnTag> = mutableListOf()
    lateinit var timesAdapter: LepTinesAdapter
    var tagLevelId:Int? = null
    var tagBookId: Long? = null
    var startime = 0L
    /**
     * "mm:ss" in UTC turns a millisecond count into elapsed time without a local-zone offset, e.g.
     * 83000 becomes "01:23".
     */
    val format by lazy { SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Seven speed entries; index 2 is 1.0, which setTimes marks as the initial choice.
     */
    private val timesList by lazy {
        arrayListOf(
            TinesData(getString(R.string.times_0_5), 0.5f),
            TinesData(getString(R.string.times_0_75), 0.75f),
            TinesData(getString(R.string.times_1), 1.0f,true),
            TinesData(getString(R.string.times_1_25), 1.25f),
            TinesData(getString(R.string.times_1_5), 1.5f),
            TinesData(getString(R.string.times_1_75), 1.75f),
            TinesData(getString(R.string.times_2), 2.0f)
        )
    }
    /**
     * Shared no-data dialog that each of the three requests shows when it gets an empty result;
     * its button only dismisses it.
     */
    private var dialog: CommomDialogText? = null
    override fun onBindLayout()= R.layout.activity_lep_main_listening_book
    /**
     * setRecyclerView and setAudioPlay create the adapter and player that later callbacks and
     * clicks rely on. setTimes runs after the player exists, although its initial call does not
     * touch the player.
     */
    override fun initView() {
        setStatusBarDark(com.cyvalia.common.R.color.color_main)
        setFullScreen()
        setRecyclerView()
        setAudioPlay()
        setTimes()
        llBook.setOnClickListener(this)
        llLevel.setOnClickListener(this)
        v_kefu.setOnClickListener(this)
        v_finish.setOnClickListener(this)
        dialog =  CommomDialogText(this@LepMainListeningBookActivity, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.app_name)
            , getString(com.cyvalia.common.R.string.earing_training_no_data), false
        ){ dialog, confirm ->
            dialog?.dismiss()
        }
        dialog?.setPositiveButton(getString(com.cyvalia.common.R.string.ok))
        waveView.setWaveHeight(57);
        waveView.setCycle(180);
        waveView.setTranslateX(5);
    }
    lateinit var adapter:LepListeningBookAdapter
    override fun initData() {
        // Without the pojo extra this returns before any request, so nothing loads.
        var pojo = intent.getParcelableExtra<LepMainLearnClubPlusPojo>("pojo")?: return
        tagPojo = pojo
        mTagId = pojo.tagId
        getLevel()
    }

    /**
     * Advances with wrap-around: with 5 items and cardPosition 4, positionPlay becomes (4+1)%5 =
     * 0.
     */
    private fun toNext() {
        if (adapter.data == null || adapter.data.isEmpty()) {
            return
        }
        positionPlay = (cardPosition + 1) % adapter.data.size
        setCardData(positionPlay)
    }

    lateinit var layoutManager: LinearLayoutManager
    /**
     * layoutManager is kept because setCardData starts its centered smooth scroll through it.
     */
    private fun setRecyclerView() {
        layoutManager = recyclerView.setVerticalManager(this)
        adapter = LepListeningBookAdapter(this,R.layout.item_lep_listening)

        recyclerView.adapter = adapter
    }
    /**
     * The speed list is horizontal. The initial mark at index 2 passes isFrist true, so only the
     * label and highlight change and no speed is sent to the player. A tap applies the speed and
     * hides cardView, the panel that tv_multiple opens.
     */
    private fun setTimes() {
        listTimes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        timesAdapter = LepTinesAdapter(this,1 ,R.layout.item_lep_times)
        listTimes.adapter = timesAdapter
        timesAdapter.setNewData(timesList)
        setTimesClickTag(2, true)
        timesAdapter.setOnItemClickListener { adapter, view, position ->
            setTimesClickTag(position, false)
            cardView.visibility = View.GONE
        }
    }

    /**
     * Always updates the label and the adapter highlight. The speed reaches the player only when
     * isFrist is false and the entry's times is not null.
     */
    private fun setTimesClickTag(position: Int, isFrist: Boolean) {
        tv_multiple.text =timesAdapter.data[position].name
        timesAdapter.clickTag(position)
        if (!isFrist) {
            val times = timesAdapter.data[position].times
            if (times != null) {
                utils.setPlaySpeed(times)
            }
        }
    }

    /**
     * The completion, progress, play/pause and prepare listeners all share positionPlay and
     * cardPosition with the click handlers.
     */
    private fun setAudioPlay() {
        utils = AudioPlayUtils(this, null)
        // Resets the icon to the play image first, because the player has stopped.
        utils.setOnAudioPlayCompletion {
            iv_play.setImageResource(com.cyvalia.common.R.drawable.ic_play_trans)
            // In loop mode playback moves to the next item when auto-play is on. In single mode the
            // same item is selected and played again.
            if (!isSingle) {
                if (isAotu) toNext()
            } else {
                adapter.clickTag(positionPlay)
                setCardData(positionPlay)
            }
        }
        // Copies max and progress into the seek bar and formats both as mm:ss; onProgressChanged
        // ignores these updates because fromUser is false.
        utils.setOnAudioPlayPlaying { max, progress ->
            seekBar.max = max
            seekBar.progress = progress
            val total = format.format(Date(max.toLong()))
            val curPosition = format.format(Date(progress.toLong()))
            tvEarTrain3Curr.text = curPosition
            tvEarTrain3Total.text =total
        }
        utils.setOnAudioPlayPlayorPasue {
            isPlaying = it
            iv_play.setImageResource(if (isPlaying) com.cyvalia.common.R.drawable.ic_playing_trans else com.cyvalia.common.R.drawable.ic_play_trans)
        }
        // Runs after a new URL is prepared. cardPosition was already set by setCardData, so the
        // saved position lookup uses the track just loaded; a missing key defaults to 0.
        utils.setOnAudioPlayPrepare {
            isStart = true
            isPlaying = true
            iv_play.setImageResource(com.cyvalia.common.R.drawable.ic_playing_trans)

            // resume from the position saved for this audio
            var pos = SharedPrefStuUtils.getInstance(context).getInt(adapter.data[cardPosition].audioUrl, 0)
            utils.setProgressTo(pos)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // A release less than 100 ms after the touch counts as a tap. It resumes only when a
            // track has been prepared and is currently paused.
            override fun onStopTrackingTouch(bar: SeekBar) {
                // a short tap on the bar resumes paused playback
                if (System.currentTimeMillis() - clickStartTime < 100 && isStart && !isPlaying) {
                    utils.PlayOrPause()
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                clickStartTime = System.currentTimeMillis()
            }

            // Seeks only on user drags, so the progress callback writing seekBar.progress does not
            // seek back into the player.
            override fun onProgressChanged(bar: SeekBar, pro: Int, fromUser: Boolean) {
                if (fromUser) {
                    utils.setProgressTo(pro)
                }
            }
        })
    }

    /**
     * -1 is ignored. Otherwise the index becomes cardPosition, adapter.clickTag runs, and the
     * resulting bean.selected decides the action: when set, the URL is played and the currently
     * highlighted speed is applied again; when not set, the player toggles play/pause.
     */
    private fun setCardData(i: Int) {
        if (i==-1){
            return
        }
        cardPosition=i
        val bean = adapter.data[i]
        adapter.clickTag(i)
        if (bean.selected) {
            utils.playAudio(bean.audioUrl)
            val times = timesAdapter.data[timesAdapter.selectIndex].times
            if (times != null) {
                utils.setPlaySpeed(times)
            }
        }else{
            utils?.PlayOrPause()
        }

        // Posted so the scroll starts after the list has processed the new selection;
        // CenterSmoothScroller centers item i.
        recyclerView.post {
            val scroller = CenterSmoothScroller(recyclerView.context)
            scroller.targetPosition = i
            layoutManager.startSmoothScroll(scroller)
        }
    }
    /**
     * Loads the audio list for tagBookId. On a non-empty result it replaces the adapter data,
     * resets positionPlay to 0 and plays item 0.
     */
    private fun getTagData(){
        showLoading()
        val json =
            JSONObject()
        json.put("bookId", tagBookId)
        val requestB = AssembleRequestBady(this@LepMainListeningBookActivity, json)
        val requestBody = requestB.toString()
        val body = requestBody.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService.postQueryBookAudioList(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any>{
                override fun onSubscribe(d: Disposable) {
                }
                override fun onNext(stuBean: Any) {
                    // A result that is not a QueryBookAudioListBean throws a ClassCastException
                    // inside onNext.
                    val beans = (stuBean as QueryBookAudioListBean).audioList
                    // A null or empty audio list shows the no-data dialog and keeps the previous list.
                    // onComplete still hides the loading view.
                    if(beans.isNullOrEmpty())
                    {
                        dialog?.show()
                        return
                    }
                    adapter.setNewData(beans as MutableList<QueryBookAudioListBean.AudioListBean>)
                    positionPlay = 0
                    setCardData(0)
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
     * Loads the books for tagLevelId and rebuilds bookList, copying each entry's tagId into
     * bookId. It then selects the first book, shows its name and chains to getTagData.
     */
    private fun getTagBook(){
        showLoading()
        val json =
            JSONObject()
        json.put("tagLevelId", tagLevelId)

        val requestB = AssembleRequestBady(this@LepMainListeningBookActivity, json)
        val requestBody = requestB.toString()
        val body = requestBody.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.postQueryTagsBookList(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(stuBean: Any) {
                    val beans = (stuBean as QueryTagsBean)
                    // An empty book list shows the dialog and keeps the previous bookList,
                    // tagBookId and audio.
                    if(beans.bookList==null||beans.bookList.isEmpty())
                    {
                        dialog?.show()
                        return
                    }
                    bookList.clear()
                    beans.bookList.forEach{
                        bookList.add(LepMainLearnTag(name = it.name, bookId = it.tagId))
                    }
                    // The first book is always chosen here; a different one is picked only through
                    // the llBook dialog.
                    tagBookId = beans.bookList[0]?.tagId
                    tv_book.text = beans.bookList[0]?.name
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
    lateinit var tagPojo:LepMainLearnClubPlusPojo
    /**
     * Requests levels for the pojo's tagId with tagType 3 and stores them in levelList. It selects
     * one level and chains to getTagBook, so one call refreshes level, book and audio in turn.
     */
    private fun getLevel(){
        val json =
            JSONObject()
        json.put("tagId", tagPojo.tagId)
        json.put("tagLevelId", null)
        json.put("tagType", 3)
        showLoading()
        val requestB = AssembleRequestBady(this@LepMainListeningBookActivity, json)
        val requestBody = requestB.toString()
        val body = requestBody.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        mCommonService.postQueryTags(body)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(stuBean: Any) {
                    // Stays 0 when no level has lastSelected == 1, so the first level is used.
                    var pos = 0
                    (stuBean as QueryTagsBean).let {
                        if (it.list.isNullOrEmpty()) {
                            dialog?.show()
                            return
                        }
                        // start from the first level marked as last selected
                        for ((index, lepMainLearnTag) in it.list.withIndex()) {
                            if (lepMainLearnTag.lastSelected == 1) {
                                pos = index
                                break
                            }
                        }
                        levelList.clear()
                        levelList.addAll(stuBean.list)
                        tagLevelId = stuBean.list[pos]?.tagId
                        tv_text.text = stuBean.list[pos]?.name
                        getTagBook()
                    }
                }
                override fun onComplete() {
                    hideLoading()
                }
                override fun onError(e: Throwable) {
                    hideLoading()
                    toast((e as ResponseThrowable).message)
                }
            })
    }
    /**
     * Handles toolbar, level, book and player buttons. Each branch that switches tracks saves
     * seekBar.progress under the current audioUrl before cardPosition changes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> {
                finish()
            }
            R.id.v_kefu -> {
                // Passes the fixed argument "1,5" to requestCustomer.
                requestCustomer(this, "1,5", false)
            }
            R.id.llLevel -> {
                // When levels are loaded, a picker opens with the current tagLevelId; otherwise
                // the levels are fetched again.
                if(levelList.isNotNullOrEmpty()){
                    LepVideoDialog(this, getString(com.cyvalia.common.R.string.nanyiduxuanzhe),tagLevelId,levelList as ArrayList<LepMainLearnTag>,
                        object : LepVideoDialog.ConfirmListener {
                            override fun onConfirm(tag: LepMainLearnTag?) {
                                // Clears the old books first, then getTagBook reloads books for
                                // the new level and plays the first book's audio.
                                tagLevelId = tag?.tagId
                                bookList.clear()
                                tv_text.text = tag?.name
                                tag?.selected = true
                                getTagBook()
                            }
                        }).show()
                }else{
                    getLevel()
                }
            }
            R.id.llBook -> {
                // The book picker gets -1 instead of a current id; when no books are loaded it
                // fetches them for the current level.
                if(bookList.isNotNullOrEmpty()){
                    LepVideoDialog(this, getString(com.cyvalia.common.R.string.select_book),-1,bookList as ArrayList<LepMainLearnTag>,
                        object : LepVideoDialog.ConfirmListener {
                            override fun onConfirm(tag: LepMainLearnTag?) {
                                tagBookId = tag?.bookId
                                tv_book.text = tag?.name
                                tag?.selected = true
                                getTagData()
                            }
                        }).show()
                }else{
                    getTagBook()
                }
            }
            R.id.v_parent->{
                SharedPrefStuUtils.getInstance(context).putInt(adapter.data[cardPosition].audioUrl,seekBar.progress)
                // The item's position comes from the view tag com.cyvalia.common.R.id.position and
                // must be an Int, or the cast throws.
                positionPlay=v.getTag(com.cyvalia.common.R.id.position) as Int
                setCardData(v.getTag(com.cyvalia.common.R.id.position) as Int)
            }
            R.id.word_preview -> {
                if (adapter.data.isEmpty()) {
                    return
                }
                // Saves progress here; toNext on the next-button path does not save anything
                // itself.
                SharedPrefStuUtils.getInstance(context).putInt(adapter.data[cardPosition].audioUrl,seekBar.progress)
                // Steps back with wrap-around: with 5 items and cardPosition 0, (0+5-1)%5 = 4.
                positionPlay=(cardPosition+ adapter.data.size - 1) % adapter.data.size
                setCardData(positionPlay)
            }
            R.id.word_next -> {
                if (adapter.data.isEmpty()) {
                    return
                }
                SharedPrefStuUtils.getInstance(context).putInt(adapter.data[cardPosition].audioUrl,seekBar.progress)
                toNext()
            }
            R.id.word_auto -> {
                // Only the icon and flag change; the flag takes effect at the next track
                // completion.
                isAotu = !isAotu
                if (isAotu) {
                    word_auto.setImageResource(R.drawable.ic_auto_out)
                } else {
                    word_auto.setImageResource(R.drawable.ic_auto_off)
                }
            }
            R.id.word_single -> {
                // The icon shows the new mode: ic_single for repeat-one, ic_loop for advancing.
                isSingle = !isSingle
                if (isSingle) {
                    word_single.setImageResource(R.drawable.ic_single)
                } else {
                    word_single.setImageResource(R.drawable.ic_loop)
                }
            }
            R.id.iv_play -> {
                if(adapter.data.isEmpty()){
                    return
                }
                // Toggles only when positionPlay is a valid index for the current list.
                if (adapter.data.getOrNull(positionPlay) != null) {
                    utils.PlayOrPause()
                }
            }
            R.id.tv_multiple -> {
                cardView.visibility = View.VISIBLE
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Progress is saved under the current track before the player is released with
        // DeleteClass.
        try {
            // Progress is saved only when audio is loaded. The catch logs any failure so onDestroy
            // still completes.
            if (adapter.data.isNotEmpty()) SharedPrefStuUtils.getInstance(context).putInt(adapter.data[cardPosition].audioUrl,seekBar.progress)
            utils?.DeleteClass()
        }catch (e:Exception){
            Log.i(TAG, e.message.toString())
        }

    }
    // scrolls the target item to the middle of the list
    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Returns the shift that moves the view's center onto the box's center, regardless of
         * snapPreference. For example, with a box of 0..1000 and a view at 700..900, 500 - 800 =
         * -300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel. At 420 dpi this is about 0.24 ms per pixel, four times
            // slower than LinearSmoothScroller's default of 25f per densityDpi.
            return 100f / displayMetrics.densityDpi
        }
    }
    override fun getSizeInDp(): Float = 812f
    override fun isBaseOnWidth(): Boolean=false
}
