/*
 * Shows vocabulary cards for a tag passed in the intent, in a ViewPager that pages without end,
 * and lets the user hear each word and have its pronunciation scored. initView reads the tag and
 * prepares the level/topic dialog, which is given this activity as its listener; tagListener then
 * calls getTagData, which fetches the words, fills dataList and installs the adapter. Pressing
 * record runs evaluating, then playRecord, whose OralUtil callbacks start a 100 ms handler loop
 * for the progress bar and, on a result, show stars and play a feedback sound. The isFocueRecord
 * flag and the single mediaPlayer are shared by word playback, evaluation and feedback, so playing
 * a word makes any pending evaluation result be ignored.
 */
package com.cyvalia.lesson.activity.picfragment

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.api.entity.lesson.QueryTagsDataBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.constant.StatsConfig
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.LepVocabTopicDialog
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.lesson.R
import com.tencent.taisdk.TAIOralEvaluationRet
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_lep_main_vocab.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LepMainVocabActivity : BaseActivity(), LepVocabTopicDialog.TopicDialogListener,
    View.OnClickListener {

    companion object {
        /**
         * The only message code MyHandler handles; each message is one 100 ms progress tick.
         */
        private const val START_RECORD_TIME = 2
        /**
         * Holds the activity weakly, so queued delayed ticks do not keep a destroyed activity
         * reachable.
         */
        class MyHandler(activity: LepMainVocabActivity?) :
            Handler() {
            private val weakReference: WeakReference<LepMainVocabActivity?>
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A tick that arrives after the activity has been collected is dropped.
                val activity = weakReference.get() ?: return
                when (msg.what) {
                    START_RECORD_TIME -> {
                        activity.startRecordTime()
                    }
                }
            }

            init {
                weakReference = WeakReference<LepMainVocabActivity?>(activity)
            }
        }
    }



    /**
     * True once an evaluation has been interrupted by word playback (or by onDestroy); onResult
     * returns early while it is set, and evaluating clears it.
     */
    private var isFocueRecord = false
    private var noDataDialog: CommomDialogText? = null
    private lateinit var oralUtil: OralUtil

    /**
     * Elapsed recording time in milliseconds, advanced 100 per tick; reset by evaluating and when
     * the timer runs out.
     */
    private var recordProgress = 0
    /**
     * Start time in milliseconds, sent with the end time by the upload in onDestroy.
     */
    var startime : Long =0

    override fun onBindLayout(): Int =R.layout.activity_lep_main_vocab

    lateinit var tagPojo: LepMainLearnClubPlusPojo
    /**
     * Reads tagPojo when first touched, so it must not be used before initView assigns tagPojo, or
     * the lateinit access throws.
     */
    val dialog : LepVocabTopicDialog by lazy {  LepVocabTopicDialog(this,tagPojo.tagId,this) }
    /**
     * Words of the current level and topic; every page index is mapped into it with modulo its
     * size.
     */
    var dataList = ArrayList<LepMainLearnRecommendPojo>()
    override fun initView() {
        startime= System.currentTimeMillis()
        setStatusBarDark(com.cyvalia.common.R.color.color_main)
        // Without the extra, initView returns here and none of the later setup (dialog, listeners,
        // oralUtil) runs.
        tagPojo = intent.getParcelableExtra("pojo")?: return
        dialog.init()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Maps the virtual page to a word, e.g. 5 words and position 502 give index 2,
                // then uploads code 5 with that word's bookId and moduleCode.
                val pojo1 = dataList[position%dataList.size]
                uploadUtil.upLoad(5,pojo1.bookId,pojo1.moduleCode)
            }

        })
        v_kefu.setOnClickListener(this)
        // Shown when no topic is chosen or the server returns no words; its button only dismisses
        // it.
        noDataDialog = CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.app_name), getString(com.cyvalia.common.R.string.earing_training_no_data), false) { dialog, which ->
            dialog?.dismiss()
        }
        noDataDialog?.setPositiveButton(getString(com.cyvalia.common.R.string.ok))
        oralUtil = OralUtil.getInstance(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.v_kefu->requestCustomer(this, "1,5", false)
            R.id.v_more->dialog.show()
            R.id.v_finish->finish()
            // Stops any running evaluation and sets isFocueRecord so its late result is ignored,
            // then plays the current word's audio from its URL.
            R.id.word_play -> clickAudioPermissions {
                if (rlWordCardRecordBg.visibility == View.VISIBLE) {
                    rlWordCardRecordBg.visibility = View.GONE
                }
                if (rlWordCardResultBg.visibility == View.VISIBLE) {
                    rlWordCardResultBg.visibility = View.GONE
                }
                // Whatever the checks above did, the result overlay ends INVISIBLE, keeping its
                // layout space.
                rlWordCardResultBg.visibility = View.INVISIBLE
                stopRecordFocus()
                isFocueRecord = true
                if (dataList.size!=0){
                    val cardItemEntity = dataList[viewPager.currentItem%dataList.size]
                    if (cardItemEntity.wordAudioUrl.isNullOrEmpty()) return@clickAudioPermissions
                    try {
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(cardItemEntity.wordAudioUrl)
                        // prepare is synchronous, so the call blocks until the remote audio is
                        // ready.
                        mediaPlayer.prepare()
                        mediaPlayer.start()
                        val animation = AnimationUtils.loadAnimation(this,com.cyvalia.common.R.anim.imagscal)
                        // Finds the current card image by the tag set in instantiateItem; it is
                        // null if that page is not instantiated, and then no animation runs.
                        val textEntry = viewPager.findViewWithTag<View>("word_card_img${viewPager.currentItem}")
                        if(textEntry!=null){
                            textEntry.startAnimation(animation)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

            }
            R.id.word_preview -> clickAudioPermissions {
                // Moves one page back; the start position of dataList.size*100 leaves many pages
                // before index 0.
                viewPager.currentItem = viewPager.currentItem-1
            }
            R.id.word_record -> clickAudioPermissions {
                // Stops word audio so it does not overlap the recording.
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.reset()
                }
                evaluating()
            }
            R.id.word_next -> clickAudioPermissions {
                viewPager.currentItem = viewPager.currentItem+1
            }
            R.id.ivWordCardStopRecord -> clickAudioPermissions {
                stopRecordFocus()
                rlWordCardRecordBg.visibility = View.GONE
            }
            R.id.rlWordCardResultBg -> rlWordCardResultBg.visibility = View.GONE

        }
    }

    /**
     * Called through the dialog's listener to reload words for the selected level and topic.
     */
    override fun tagListener() {
        getTagData()

    }



    /**
     * Builds the title by replacing the "$level", "$的" and "$topic" placeholders in vocab_title;
     * the connective "的" is kept only when a topic is chosen.
     */
    private fun getTagData(){
        val result1 = dialog.tagTopicPojo
        val isTopicNull = result1==null
        tv_text.text =getString(com.cyvalia.common.R.string.vocab_title).replace("$"+"level",dialog.tagLevelPojo?.name?:"").replace("$"+"的",if (isTopicNull)"" else "的").replace("$"+"topic",dialog.tagTopicPojo?.name?:"")

        if (isTopicNull) {
            noDataDialog?.show()
            return
        }
        val params = JSONObject()
        // A page size of Integer.MAX_VALUE with page 1 asks for every word of the tag in one
        // response.
        params.put("pageCount", Integer.MAX_VALUE)
        params.put("pageNum", 1)
        params.put("tagId", tagPojo.tagId)
        params.put("tagLevelId",dialog.tagLevelPojo?.tagId)
        params.put("tagTopicId",dialog.tagTopicPojo?.tagId)
        val gson = AssembleRequestBady(this, params)
        val requestBody = gson.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService
            .postQueryTagsData(requestBody)
            .compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Any) {
                    // The observer is typed Any, so this cast assumes the service emits a
                    // QueryTagsDataBean and throws ClassCastException otherwise.
                    val mainLearn = t as QueryTagsDataBean
                    if (mainLearn.data==null){
                        noDataDialog?.show()
                    }else{
                        // This local shadows the field, which is why the field is reached through
                        // this@LepMainVocabActivity below.
                        val dataList =mainLearn.data.dataList
                        if (dataList == null ||dataList.isEmpty()) {
                            noDataDialog?.show()
                        } else {
                            // The field's list is refilled in place, so the existing page listener
                            // and click handlers see the new words.
                            this@LepMainVocabActivity.dataList.clear()
                            this@LepMainVocabActivity.dataList.addAll(dataList)
                            // getCount returns Integer.MAX_VALUE, so the pager never reaches an
                            // end; each position shows the word at position modulo the list size.
                            viewPager.adapter = object : PagerAdapter(){
                                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                                    val cardItemEntity = this@LepMainVocabActivity.dataList[position%this@LepMainVocabActivity.dataList.size]
                                    val view=  layoutInflater.inflate(R.layout.item_lep_main_vocab_card,viewPager,false)
                                    val word_card_eng = view.findViewById<TextView>(R.id.word_card_eng)
                                    val tvParaphrase = view.findViewById<TextView>(R.id.tvParaphrase)
                                    val tvExampleSentence = view.findViewById<TextView>(R.id.tvExampleSentence)
                                    val word_card_img = view.findViewById<ImageView>(R.id.word_card_img)
                                    word_card_eng.text = cardItemEntity.wordEngName
                                    tvParaphrase.text = cardItemEntity.exampleSentenceCn
                                    tvExampleSentence.text = cardItemEntity.exampleSentenceEn
                                    Glide.with(this@LepMainVocabActivity).loadFit(cardItemEntity.wordImageUrl, px(com.cyvalia.common.R.dimen.dp_260)).into(word_card_img)
                                    // The tag holds the virtual position, matching the lookup by
                                    // viewPager.currentItem in the word_play handler.
                                    word_card_img.tag ="word_card_img${position}"
                                    container.addView(view)
                                    return view
                                }

                                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                                    super.setPrimaryItem(container, position, `object`)
                                }

                                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                                    container.removeView(`object` as View)
                                }

                                override fun getCount() = Integer.MAX_VALUE

                                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                                    return view == `object`
                                }
                            }
                            // Starts far from 0 so the user can page backwards, and on word 0:
                            // with 12 words, item 1200 maps to 1200 % 12 = 0.
                            viewPager.currentItem = this@LepMainVocabActivity.dataList.size*100
                        }
                    }

                }

                // Errors are not reported to the user; the loading view is hidden on both error
                // and completion.
                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onComplete() {
                    hideLoading()
                }
            })
    }

    val mHandler by lazy { MyHandler(this) }
    val mediaPlayer by lazy { MediaPlayer() }
    private val totalTime = 5000 //单个单词总的测试时长

    /**
     * Shows recordProgress as a percentage of totalTime, then reschedules itself 100 ms later
     * until the counter passes totalTime. At 2500 ms the bar reads 50; the tick at 5000 still
     * reschedules, so the last tick shows 102 and then stops the recording.
     */
    private fun startRecordTime() {
        conWordCardProgress.progress = recordProgress * 100 / totalTime
        if (recordProgress <= totalTime) {
            mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 100)
            recordProgress += 100
        } else {
            // Drops any queued tick, ends the recording and rewinds the counter for the next
            // evaluation.
            mHandler.removeMessages(START_RECORD_TIME)
            stopRecordFocus()
            recordProgress = 0
        }
    }
    /**
     * 停止录音
     */
    private fun stopRecordFocus(){
        // Re-enables the record button and cancels ticks right away; the record overlay is hidden
        // only once OralUtil's stop callback runs.
        showRecording(false)
        mHandler.removeMessages(START_RECORD_TIME)
        oralUtil.stopRecord{
            rlWordCardRecordBg.visibility= View.INVISIBLE
        }
    }

    /**
     * Created during construction; upLoad is called with code 5 on page change, 2 with an
     * evaluation score and 9 with the session times in onDestroy.
     */
    val uploadUtil = createUploadUtil(this)
    /**
     * 评测
     */
    private fun evaluating(){
        // There is nothing to evaluate before words have loaded.
        if (dataList.size==0){
            return
        }
        val map = HashMap<String, String>()
        map["voiceEvaluating"] = "单词卡语音评测"
        StatsConfig.onCountEvent(this, "mryl_card_yypc_01", map)

        // Cleared so that the result of this new evaluation is shown.
        isFocueRecord = false
        recordProgress = 0
        rlWordCardResultBg.visibility = View.GONE
        rlWordCardRecordBg.visibility = View.GONE
        playRecord()
    }
    private fun playRecord() {
        // Captured by the callbacks below, so the score is uploaded for the word that was
        // evaluated even if the page changes meanwhile.
        val wordPojo = dataList[viewPager.currentItem%dataList.size]
        val word = wordPojo.wordEngName.toString()
        val bookId = dialog.tagLevelPojo?.tagId
        val moduleCode = dialog.tagTopicPojo?.tagId

        // Null level or topic ids become the string "null" through toString.
        val record = ErrorLocalLog(tagId = tagPojo.tagId.toString(), tagLevelId = bookId.toString(), tagTopicId = moduleCode.toString(), word = word)
        oralUtil.setOralUtil(1, word, 1000, record.toString(), null, null, object :OralUtil.OnOralCallBack{
            override fun onStart() {
                showRecording(true)
                // Starts the tick loop that drives the progress bar and stops the recording after
                // totalTime.
                mHandler.sendEmptyMessage(START_RECORD_TIME)
            }

            override fun onRecording(volume: Int) {
                // Volume updates are posted to the main thread before they touch the wave views.
                runOnUiThread {
                    val randomVolume = volume * 9
                    WordCardline1.setVolume(randomVolume)
                    WordCardline2.setVolume(randomVolume)
                }
            }

            override fun onResult(result: TAIOralEvaluationRet?) {
                // An interrupted evaluation is ignored entirely, including its upload.
                if (isFocueRecord) return
                showRecording(false)
                // A null result only hides the recording state; no score is shown or uploaded.
                if (result == null) return
                if (!isFocueRecord) {
                    showRecording(false)
                    setStarShow(result)
                }
                uploadUtil.upLoad(2,wordPojo.bookId,wordPojo.moduleCode,null,result.suggestedScore)
            }

            // Any failure re-enables recording and asks the user to try again.
            override fun onError(info: String?, dataError: Boolean) {
                showRecording(false)
                toast(getString(R.string.read_deil_vertical_test_renew))
            }
        })
    }
    private fun showRecording(show:Boolean){
        word_record.isEnabled =!show
        // Hidden as INVISIBLE, not GONE, so the overlay keeps its layout space.
        rlWordCardRecordBg.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
    // 显示评分结果
    private fun setStarShow(result: TAIOralEvaluationRet) {
        // 结果显示
        tvWordCardResultScore.text = result.suggestedScore.toInt().toString()

        // Score bands: below 30 gives no stars, 30 to below 60 one, 60 to below 81 two, 81 and up
        // three. For example 75.4 shows "75", since toInt truncates, with two stars and the
        // good-job image.
        if (result.suggestedScore < 30.0) {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivWordCardExtOrTry.setImageResource(R.mipmap.tryagainpic)
        } else if (result.suggestedScore < 60.0) {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivWordCardExtOrTry.setImageResource(R.mipmap.tryagainpic)
        } else if (result.suggestedScore < 81.0) {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivWordCardExtOrTry.setImageResource(R.mipmap.goodjob)
        } else {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivWordCardExtOrTry.setImageResource(R.mipmap.excellent)
        }

        rlWordCardResultBg.visibility = View.VISIBLE
        // The sound bands split at 60 and 81, the same points where the image changes from
        // try-again to good-job to excellent.
        val audioName = if (result.suggestedScore < 60) "gameflipfail.mp3" else if (result.suggestedScore < 81) "fanHappyGood.mp3" else "gameflipsuccess.mp3"
        openAssetMusics(audioName)
    }

    /**
     * 打开assets文件夹下的音频文件
     */
    private fun openAssetMusics(mp3Name: String) {
        // The player is shared with word playback, so it is reset before a new data source is set,
        // whatever state it was left in.
        mediaPlayer.reset()
        try {
            val assetManager = assets
            // use closes the asset descriptor once setDataSource has returned.
            assetManager.openFd(mp3Name).use { fileDescriptor ->
                mediaPlayer.setDataSource(
                    fileDescriptor.fileDescriptor,
                    fileDescriptor.startOffset,
                    fileDescriptor.length
                )
            }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The duration upload runs only if initView got far enough to assign tagPojo.
        if (this::tagPojo.isInitialized){
            uploadUtil.upLoad(9,null,tagPojo.tagId.toString(),null,null,startime, System.currentTimeMillis())
        }
        // Late evaluation results are dropped once the player is released.
        isFocueRecord = true
        mediaPlayer.release()
    }
    override fun initData() {

    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }
    override fun getSizeInDp(): Float {
        return 812.0f
    }
}
