/*
 * Shows a list of vocabulary words for one tag, level and topic, and lets the learner hear each
 * word's reference audio, record their own pronunciation for oral scoring, replay that recording
 * and see the score as stars. initView reads the tag object from the intent and wires the clicks.
 * The topic dialog then calls tagListener, which posts a query for the words; setDataList fills
 * the list and selects a word, and clickInfoSet shows it. A recording goes through OralUtil, whose
 * result reaches setStarShow; that method writes the score and recording path back onto the
 * selected item and plays a feedback sound. itemClick and indexClick hold the current word,
 * isRecording blocks switching words during a recording, and isFocueRecord lets a late result be
 * dropped after the screen is destroyed.
 */
package com.cyvalia.lenapp.activity

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo
import com.cyvalia.api.entity.lesson.QueryTagsDataBean
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.LepVocabTopicDialog
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.getLocalPath
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.wx.requestCustomer
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.line.VoiceLineView
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.lenapp.R
import com.cyvalia.lenapp.adapter.Word5LenAdapter
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class LepMainVocabLenActivity: BaseActivity(), LepVocabTopicDialog.TopicDialogListener, View.OnClickListener {
    override fun onBindLayout(): Int {
        return R.layout.activity_lep_main_vocab_len
    }
    /**
     * Adapter for the word list; it is replaced by a new instance each time setDataList runs.
     */
    private var mAdapter: Word5LenAdapter?=null
    /**
     * Position of the selected word. It is kept across reloads and clamped back to 0 in
     * setDataList when it falls outside a new list.
     */
    private var indexClick= 0
    /**
     * Currently selected word. Its recordLoaclPath and score fields are filled in after an
     * evaluation, so the replay button and the list row can read them.
     */
    private var itemClick: LepMainLearnRecommendPojo?=null
    private var completeNum=0
    lateinit var tagPojo: LepMainLearnClubPlusPojo
    /**
     * Only ever set to 0 in initData in this class.
     */
    private var isChangeRecoce=0
    /**
     * Time limit given to both the evaluator and the recording ring; clickInfoSet derives it from
     * the length of the current word.
     */
    private var timeTotal=0
    /**
     * Set to true only in onDestroy, so a result that arrives after the screen is gone skips
     * setStarShow and its view updates.
     */
    private var isFocueRecord=false//是否停止录音
    /**
     * True from the evaluator's onStart until onResult or onError; while it is set, list clicks
     * are refused.
     */
    private  var isRecording=false
    /**
     * Plays only the asset feedback sounds; the original audio and the learner's recording play
     * through the two NewRoundProgressBar views. Because the player is created lazily, it is built
     * on first use.
     */
    val  mediaPlayer: MediaPlayer by lazy { MediaPlayer() }
    private var noDataDialog: CommomDialogText?=null//没有数据弹窗
    /**
     * English word sent to the evaluator. It falls back to a single space when the item has no
     * English name.
     */
    private var wordEng=""
    private lateinit var oralUtil: OralUtil
    /**
     * Base folder for this tag, level and topic; each recording is saved as
     * recordPath/<indexClick>_ise.mp3 beneath it.
     */
    private var localPath:String?=null
    override fun getSizeInDp(): Float {
        return 812f
    }
    override fun isBaseOnWidth(): Boolean {
        return true
    }
    override fun initView() {
        // The pojo must be present: tagPojo is lateinit, and the lazy dialog reads tagPojo.tagId,
        // so the early return leaves both tagPojo and the dialog unusable.
        val pojo: LepMainLearnClubPlusPojo? = intent.getParcelableExtra("pojo")
        if (pojo==null){
            return
        }else{
            tagPojo =pojo
        }
        // This is the first access to the lazy dialog, so it is created here, after tagPojo has
        // been assigned.
        dialog.init()
        findViewById<ImageView>(R.id.v_kefu).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.v_more).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivChange).setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_word_record).setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_original_sound).setOnClickListener(this)
        findViewById<NewRoundProgressBar>(R.id.rp_original_sound).setOnClickListener(this)
        findViewById<ImageView>(R.id.ic_word_play).setOnClickListener(this)
        findViewById<NewRoundProgressBar>(R.id.rp_play).setOnClickListener(this)
        findViewById<XCRoundProgressBar>(R.id.rp_record).setOnClickListener(this)
        findViewById<View>(R.id.shadeEvaluation).setOnClickListener(this)
        // When the recording ring finishes, the recording stops the same way as a tap on the ring.
        findViewById<XCRoundProgressBar>(R.id.rp_record).setXCRoundProCallBackListener {
            stopRecord()
        }
        // A tap on a bar that is already playing stops it and rewinds it, so a second tap acts as
        // a stop.
        findViewById<NewRoundProgressBar>(R.id.rp_play).setOnPlayCallBackListener(object :NewRoundProgressBar.PlayClickCallBack{
            override fun callback() {
                if ( findViewById<NewRoundProgressBar>(R.id.rp_play).playCommon.isMediaPlaying){
                    findViewById<NewRoundProgressBar>(R.id.rp_play).stopAndReset()
                }
            }
        })
        findViewById<NewRoundProgressBar>(R.id.rp_original_sound).setOnPlayCallBackListener(object :NewRoundProgressBar.PlayClickCallBack{
            override fun callback() {
                if ( findViewById<NewRoundProgressBar>(R.id.rp_original_sound).playCommon.isMediaPlaying){
                    findViewById<NewRoundProgressBar>(R.id.rp_original_sound).stopAndReset()
                }
            }
        })
        // Built once here and shown both when the topic has no id and when the query returns no
        // words; its button only dismisses it.
        noDataDialog=CommomDialogText(this,com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.app_name),getString(com.cyvalia.common.R.string.earing_training_no_data),false
        ) { dialog, _ ->
            dialog?.dismiss()
        }
        noDataDialog!!.setPositiveButton(getString(com.cyvalia.common.R.string.ok))
    }

    override fun initData() {
        isChangeRecoce=0
        completeNum=0
        // OralUtil is obtained here. playRecord and stopRecord depend on initData having run
        // first.
        oralUtil= OralUtil.getInstance(this)
    }

    /**
     * Created lazily from tagPojo.tagId and passes this activity as the TopicDialogListener, so
     * its choices arrive through tagListener.
     */
    val dialog: LepVocabTopicDialog by lazy { LepVocabTopicDialog(this,tagPojo.tagId,this) }
    /**
     * Called back with the chosen level and topic: it updates the title, rebuilds localPath, and
     * either shows the no-data dialog or requests the words.
     */
    override fun tagListener() {
        // True when the chosen topic, or its id, is null. In that case the title drops the "的"
        // joiner and no request is sent.
        val isSomeSubject=dialog.tagTopicPojo?.tagId ==null
        //提示
        findViewById<TextView>(R.id.tv_text).text = getString(com.cyvalia.common.R.string.vocab_title)
                .replace("\$level",dialog.tagLevelPojo?.name?:"")
                .replace("\$的",if (isSomeSubject) "" else "的")
                .replace("\$topic",dialog.tagTopicPojo?.name?:"")

        // Missing level or topic names fall back to the literal folder names tagLevel and
        // tagTopic, so the path is always complete even when nothing is chosen.
        localPath = getLocalPath(this) + "LEPStudentPath" + "/" + tagPojo.tagId + "/" +
                (dialog.tagLevelPojo?.name?:"tagLevel") + "/" + (dialog.tagTopicPojo?.name?:"tagTopic")
        if (isSomeSubject) {
            noDataDialog?.show()
            return
        }

        val status= JSONObject()
        // The page size is Int.MAX_VALUE with page 1, which asks for the whole word list in a
        // single response.
        status.put("pageCount", Int.MAX_VALUE)
        status.put("pageNum", 1)
        status.put("tagId", tagPojo.tagId)
        status.put("tagLevelId", dialog.tagLevelPojo?.tagId)
        status.put("tagTopicId", dialog.tagTopicPojo?.tagId)

        val what = AssembleRequestBady(this, status)
        val yourObj: String =what.toString()
        val body: RequestBody = yourObj.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        RetrofitManager.getInstance().commonService
                .postQueryTagsData(body)
                .compose(RxAdapter.schedulersTransformer()) //线程调度
                .compose(RxAdapter.exceptionTransformer()) //异常处理
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // The result is cast to QueryTagsDataBean. A null data or an empty dataList
                    // both end in the no-data dialog, so setDataList only ever receives a
                    // non-empty list.
                    override fun onNext(t: Any) {
                        val queryTags= t as QueryTagsDataBean
                        if (queryTags.data!=null){
                            val dataList=queryTags.data.dataList
                            if (!dataList.isNullOrEmpty()){
                                setDataList(dataList)
                                return
                            }
                        }
                        noDataDialog?.show()
                    }

                    // Both terminal paths hide the loading indicator. An error shows no message or
                    // dialog.
                    override fun onError(e: Throwable) {
                        hideLoading()
                    }

                    override fun onComplete() {
                        hideLoading()
                    }
                })
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> finish()
            R.id.v_kefu->requestCustomer(this, "1,5", false)
            R.id.v_more->dialog.show()
            // Switches between the image view and the word view. The word group becomes INVISIBLE
            // rather than GONE, so it keeps its space while the image shows.
            R.id.ivChange->{
                if (findViewById<androidx.constraintlayout.widget.Group>(R.id.groupImg).visibility==View.GONE){
                    findViewById<androidx.constraintlayout.widget.Group>(R.id.groupWord).visibility=View.INVISIBLE
                    findViewById<androidx.constraintlayout.widget.Group>(R.id.groupImg).visibility=View.VISIBLE
                }else{
                    findViewById<androidx.constraintlayout.widget.Group>(R.id.groupWord).visibility=View.VISIBLE
                    findViewById<androidx.constraintlayout.widget.Group>(R.id.groupImg).visibility=View.GONE
                }

                // The example-sentence text follows the word group's visibility, but only when the
                // item has an English or Chinese example; otherwise it stays hidden.
                if (itemClick?.exampleSentenceEn.isNullOrEmpty() && itemClick?.exampleSentenceCn.isNullOrEmpty()){
                    findViewById<TextView>(R.id.tvWordChi).visibility=View.GONE
                }else{
                    findViewById<TextView>(R.id.tvWordChi).visibility=findViewById<androidx.constraintlayout.widget.Group>(R.id.groupWord).visibility
                }
            }
            // Each playback button first stops the other bar and resets the feedback player, so
            // only one sound plays at a time. The action itself runs inside clickAudioPermissions.
            R.id.rp_original_sound,R.id.ic_original_sound->{
                clickAudioPermissions {
                    if ( findViewById<NewRoundProgressBar>(R.id.rp_play).playCommon.isMediaPlaying){
                        findViewById<NewRoundProgressBar>(R.id.rp_play).stopAndReset()
                    }
                    if (mediaPlayer.isPlaying){
                        mediaPlayer.reset()
                    }
                    var bar=findViewById<NewRoundProgressBar>(R.id.rp_original_sound)
                    bar.playMedia(itemClick?.wordAudioUrl)
                }
            }
            R.id.rp_play,R.id.ic_word_play->{
                clickAudioPermissions {
                    if ( findViewById<NewRoundProgressBar>(R.id.rp_original_sound).playCommon.isMediaPlaying){
                        findViewById<NewRoundProgressBar>(R.id.rp_original_sound).stopAndReset()
                    }
                    if (mediaPlayer.isPlaying){
                        mediaPlayer.reset()
                    }
                    // Replay needs a path saved by setStarShow; before the first scored recording
                    // of this word, a toast is shown instead.
                    if (itemClick?.recordLoaclPath.isNullOrEmpty()){
                        toast(getString(com.cyvalia.common.R.string.zanwupingceneirong))
                        return@clickAudioPermissions
                    }
                    var bar=findViewById<NewRoundProgressBar>(R.id.rp_play)
                    bar.playMedia(itemClick?.recordLoaclPath)
                }
            }
            // Before recording starts, every playback source is stopped, so the microphone does
            // not pick up the app's own audio.
            R.id.ic_word_record->{
                clickAudioPermissions {
                    if ( findViewById<NewRoundProgressBar>(R.id.rp_original_sound).playCommon.isMediaPlaying){
                        findViewById<NewRoundProgressBar>(R.id.rp_original_sound).stopAndReset()
                    }
                    if ( findViewById<NewRoundProgressBar>(R.id.rp_play).playCommon.isMediaPlaying){
                        findViewById<NewRoundProgressBar>(R.id.rp_play).stopAndReset()
                    }
                    if (mediaPlayer.isPlaying){
                        mediaPlayer.reset()
                    }

                    playRecord()
                }
            }
            R.id.rp_record-> stopRecord()
            R.id.shadeEvaluation -> findViewById<androidx.constraintlayout.widget.Group>(R.id.groupEvaluation).visibility=View.GONE
        }
    }

    /**
     * Rebuilds the list with a new layout manager and adapter, then selects the word at
     * indexClick. Example: if indexClick was 7 and the new list has 5 words, 7 >= 5, so selection
     * resets to 0 and the counter shows "1 / 5".
     */
    private fun setDataList(list: MutableList<LepMainLearnRecommendPojo>?){

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter= Word5LenAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter
        mAdapter?.setNewData(list)
        mAdapter?.run {
            // Tapping the row already selected does nothing. While a recording runs, the tap is
            // refused with a toast, so a result cannot be written onto a different word.
            setOnItemClickListener { adapter, view, position ->
                if (indexClick==position){
                    return@setOnItemClickListener
                }
                if (isRecording){
                    toast(getString(com.cyvalia.common.R.string.msg_word_testing))
                    return@setOnItemClickListener
                }
                // The old item is unmarked and pushed back to the adapter before the new one is
                // fetched. itemClick is non-null here because setDataList selects an item before
                // any click can happen.
                itemClick?.selected = false
                mAdapter?.setData(indexClick,itemClick!!)
                itemClick=mAdapter?.data?.get(position)
                indexClick=position

                itemClick?.run {
                    clickInfoSet()
                    findViewById<TextView>(R.id.tvOrder).text = "${indexClick+1} / "+mAdapter?.data?.size
                }
                itemClick?.selected = true
                mAdapter?.setData(indexClick,itemClick!!)
            }
        }
        indexClick=if (indexClick>=list?.size?:0) 0 else indexClick
        findViewById<TextView>(R.id.tvOrder).text = "${indexClick+1} / "+mAdapter?.data?.size
        // get(indexClick) is valid because the list is non-empty and indexClick was clamped on the
        // line above.
        itemClick=mAdapter?.data?.get(indexClick)
        itemClick?.selected = true
        mAdapter?.setData(indexClick,itemClick!!)
        clickInfoSet()
    }
    /**
     * Resets the view for a newly selected word: image shown first, word and example hidden, any
     * evaluation panel closed and any playback stopped.
     */
    private fun clickInfoSet() {
        //设置默认为图片
        findViewById<androidx.constraintlayout.widget.Group>(R.id.groupImg).visibility=View.VISIBLE
        findViewById<androidx.constraintlayout.widget.Group>(R.id.groupWord).visibility=View.GONE
        findViewById<TextView>(R.id.tvWordChi).visibility=View.GONE
        Glide.with(this)
                .load(itemClick?.wordImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ImageView>(R.id.ivImg))
        FragmentChoseUtils.setTextSizeSS(itemClick?.wordEngName,findViewById<TextView>(R.id.tvWord),this)
        findViewById<TextView>(R.id.tvWord).text = itemClick?.wordEngName
        if (itemClick?.exampleSentenceEn.isNullOrEmpty()&&itemClick?.exampleSentenceCn.isNullOrEmpty()){
            findViewById<TextView>(R.id.tvWordChi).visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.tvWordChi).text = itemClick?.exampleSentenceEn
        }
        // Uses itemClick!!, so this must run only after an item has been selected.
        findViewById<TextView>(R.id.tv_example_cn).text = itemClick!!.exampleSentenceCn

        //停止评论
        wordEng=itemClick?.wordEngName?:" "
        // The time limit grows by 1000 for each unit counted by getTextCount, plus 2000. Example:
        // a count of 3 gives 3*1000+2000 = 5000.
        timeTotal=FragmentChoseUtils.getTextCount(wordEng) *1000+2000
        if (findViewById<androidx.constraintlayout.widget.Group>(R.id.groupEvaluation).visibility==View.VISIBLE){
            findViewById<androidx.constraintlayout.widget.Group>(R.id.groupEvaluation).visibility=View.GONE
        }

        if ( findViewById<NewRoundProgressBar>(R.id.rp_original_sound).playCommon.isMediaPlaying){
            findViewById<NewRoundProgressBar>(R.id.rp_original_sound).stopAndReset()
        }
        if ( findViewById<NewRoundProgressBar>(R.id.rp_play).playCommon.isMediaPlaying){
            findViewById<NewRoundProgressBar>(R.id.rp_play).stopAndReset()
        }
    }

    /**
     * Starts an evaluation of wordEng through OralUtil with the time limit and the per-position
     * file path. The ids are packed into an ErrorLocalLog string, and the outcome comes back
     * through the callback below.
     */
    private fun playRecord() {
        val error=ErrorLocalLog(null, null,null,null,null,null,
                tagPojo.tagId.toString(), dialog.tagLevelPojo?.tagId.toString(), dialog.tagTopicPojo?.tagId.toString(),
                null,null,wordEng)
        oralUtil.setOralUtil(1, wordEng,
          timeTotal,error.toString(), localPath + "/recordPath/", "${indexClick}_ise.mp3",object : OralUtil.OnOralCallBack {
            override fun onStart() {
                isFocueRecord = false
                isRecording = true
                showRecording(true)
                //删除本地的录音
                Utils.deleteDir(File(localPath + "/recordPath/" + "${indexClick}_ise.mp3"))
            }

            //声波
            override fun onRecording(volume: Int) {
                // Volume updates are moved to the UI thread before they reach the two wave views.
                // The scale factor is 10, so a volume of 5 is drawn as 50.
                runOnUiThread {
                    LogUtil.e("onVolumeChanged", "volume:$volume")
                    findViewById<VoiceLineView>(R.id.WordCardline1).setVolume(volume * 10)
                    findViewById<VoiceLineView>(R.id.WordCardline2).setVolume(volume * 10)
                }
            }

            // Hides the recording UI and clears isRecording first. The result is then dropped if
            // the screen was destroyed or the result is null.
            override fun onResult(result: TAIOralEvaluationRet?) {
                showRecording(false)
                isRecording = false
                if (isFocueRecord) {
                    return
                }
                if (result == null) {
                    return
                }
                setStarShow(result)
            }

            // A failed evaluation leaves the item's previous score and path unchanged and only
            // shows a retry toast.
            override fun onError(info: String?, dataError: Boolean) {
                showRecording(false)
                isRecording = false
                toast(getString(com.cyvalia.lesson.R.string.read_deil_vertical_test_renew))
            }
        })
    }

    //设置评论返回的星星
    private fun setStarShow(result: TAIOralEvaluationRet) {
        // The path saved here is the same one the recording was written to, which lets the replay
        // button find it.
        itemClick?.recordLoaclPath = localPath + "/recordPath/" + "${indexClick}_ise.mp3"
        // toInt truncates the stored score, while the star bands below compare the unrounded
        // value. Example: 80.6 is stored as 80 and falls in the two-star band because 80.6 < 81.
        itemClick?.score = result.suggestedScore.toInt()
        itemClick?.let { mAdapter?.setData(indexClick, it) }
        findViewById<TextView>(R.id.tvScore).text = (itemClick?.score).toString()
        findViewById<androidx.constraintlayout.widget.Group>(R.id.groupEvaluation).visibility = View.VISIBLE
        completeNum = 0
        // Bands: below 30 gives no stars and the retry picture; 30 to below 60 gives one star; 60
        // to below 81 gives two stars and the good-job picture; 81 and above gives three stars and
        // the excellent picture.
        if (result.suggestedScore < 30) {
            findViewById<ImageView>(R.id.ivStar1).setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            findViewById<ImageView>(R.id.ivStar2).setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            findViewById<ImageView>(R.id.ivStar3).setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(com.cyvalia.common.R.mipmap.tryagainpic)
        } else if (result.suggestedScore < 60) {
            findViewById<ImageView>(R.id.ivStar1).setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            findViewById<ImageView>(R.id.ivStar2).setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            findViewById<ImageView>(R.id.ivStar3).setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(com.cyvalia.common.R.mipmap.tryagainpic)
        } else if (result.suggestedScore < 81) {
            findViewById<ImageView>(R.id.ivStar1).setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            findViewById<ImageView>(R.id.ivStar2).setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            findViewById<ImageView>(R.id.ivStar3).setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(com.cyvalia.common.R.mipmap.goodjob)
        } else {
            findViewById<ImageView>(R.id.ivStar1).setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            findViewById<ImageView>(R.id.ivStar2).setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            findViewById<ImageView>(R.id.ivStar3).setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            findViewById<ImageView>(R.id.ivExtOrTry).setImageResource(com.cyvalia.common.R.mipmap.excellent)
        }
        // The sound bands differ from the star bands: below 60 plays the fail sound, below 81 the
        // good sound, and anything higher the success sound.
        openAssetMusics(if (result.suggestedScore < 60) "gameflipfail.mp3" else if (result.suggestedScore < 81) "fanHappyGood.mp3" else "gameflipsuccess.mp3")
    }
    private fun openAssetMusics(mp3Name: String) {
        // reset puts the player back in its idle state, where setDataSource is allowed, even if a
        // sound is still playing or has finished.
        mediaPlayer.reset()
        try {
            val assetFileDescripto: AssetFileDescriptor = assets.openFd(mp3Name)
            mediaPlayer.setDataSource(assetFileDescripto.fileDescriptor,
                assetFileDescripto.startOffset,
                assetFileDescripto.length)
            // The descriptor is closed once the data source is set. prepare is synchronous, so
            // start follows at once. A missing asset only prints the IOException and plays
            // nothing.
            assetFileDescripto.close()
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 结束录制
     */
    private fun stopRecord() {

        // Asks OralUtil to stop; the recording group is hidden in the completion callback. Scoring
        // still arrives through the onResult of playRecord.
        oralUtil.stopRecord {
            //录制结束
            findViewById<androidx.constraintlayout.widget.Group>(R.id.groupRecord).visibility=View.GONE
        }

    }

    /**
     * Shows or hides the recording group and starts the countdown ring with timeTotal, or stops
     * it.
     */
    private fun showRecording(show: Boolean) {
        //改变录音状态
        findViewById<androidx.constraintlayout.widget.Group>(R.id.groupRecord).visibility = if (show) View.VISIBLE else View.GONE
        if (show) { //开始录制动画
            findViewById<XCRoundProgressBar>(R.id.rp_record)?.setPlayRound(timeTotal)
        } else {//停止录制动画
            findViewById<XCRoundProgressBar>(R.id.rp_record)?.setStopPlayRound()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before stopRecord, so a result produced by stopping is ignored by
        // onResult.
        isFocueRecord = true
        stopRecord()
        findViewById<XCRoundProgressBar>(R.id.rp_record)?.setStopPlayRound()
        // Released last, after recording has stopped. Because the player is lazy, this creates it
        // first if no sound was ever played.
        mediaPlayer.release()
    }
}
