/*
 * Runs a vocabulary practice screen: it fetches a module's word list using the moduleCode passed
 * in the intent, shows it in a horizontal list, and lets the learner hear each word's reference
 * audio, record an oral evaluation of it, and replay that recording. Item clicks reach onClick,
 * which binds the tapped item's views through setNewItemView and its data through getData before
 * acting. A MediaPlayer plays audio while MyHandler posts 50 ms ticks that fill the item's
 * progress ring or the recording bar. OralUtil records and scores the speech, and setStarShow
 * turns the score into stars, an image and a sound. The shared isFocueRecord flag marks an
 * evaluation as cancelled or finished so that late callbacks are ignored.
 */
package com.cyvalia.lesson.activity.picfragment

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.stetho.common.LogUtil
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.spark.SparkModulePojo
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.kt.AssembleRequestBady
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.spark.getDecZipToFile
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.VocabularyAdapter
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet
import kotlinx.android.synthetic.main.activity_vocabulary.*
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class VocabularyActivity : BaseUploadActivity(), View.OnClickListener {

    override fun addLottieLoading(): Boolean {
        return true
    }

    lateinit var common: AudioPlayCommon
    /**
     * Message code for a recording-progress tick; START_PLAY_AUDIO is the code for a
     * playback-progress tick. MyHandler dispatches on both.
     */
    private var START_RECORD_TIME = 0 //开始录制
    private val START_PLAY_AUDIO = 1
    /**
     * Duration in ms of the last media prepared by mediaPlayer, set in the prepared listener. It
     * also sizes the recording window and is passed to OralUtil.
     */
    private var timeTotal = 0 //播放音频的总时长
    lateinit var mediaPlayer : MediaPlayer
    private var isChangeRecoce = 0
    lateinit var audioUrl: String//网络地址
    lateinit var localPath: String
    lateinit var localRecord: String
    /**
     * Picks which ring startPlayAudio fills: true for the reference-audio ring, false for the
     * recording ring.
     */
    var isClickVoice = false
    /**
     * Elapsed ms of the current recording window, advanced 50 per tick in startRecordTime.
     */
    private  var rpProgress = 0
    private lateinit var oralUtil: OralUtil
    var rpProgressPlayVoice: RoundPro? = null//适配器播放声音的进度条
    var rpProgressPlayRecord: RoundPro? = null//适配器播放录音的进度条
    lateinit var out: SparkModuleTemplateListPojo
    lateinit var sparkVocabularyAdapter: VocabularyAdapter
    /**
     * True once an evaluation has been cancelled or has ended on its own. While true, onStart and
     * onResult do nothing and stopRecordFocus shows no loading view. playRecord clears it.
     */
    private var isFocueRecord = false
    lateinit var mHandler  : MyHandler
    companion object{
        /**
         * Holds the activity only weakly, so queued delayed ticks do not keep a finished activity
         * alive. Once the activity has been collected, messages are dropped.
         */
        class MyHandler(activty: VocabularyActivity): Handler(){
            private   val weakReference:WeakReference<VocabularyActivity> = WeakReference(activty)
            override fun handleMessage(msg: Message){
                super.handleMessage(msg)
                val activity: VocabularyActivity? =  weakReference.get()
                if(activity == null){
                    return
                }
                val what  = msg.what
                when(what){
                    activity.START_RECORD_TIME -> activity.startRecordTime()
                    activity.START_PLAY_AUDIO  -> activity.startPlayAudio()
                    else -> {}

                }
            }
        }
    }


    var pojo: SparkModulePojo? = null
    lateinit var evaText: String
    //接收参数
    lateinit var dataList: QueryTemplateOut
    lateinit var ivPlayContent: View

    lateinit var ivPlayRecord: View

    lateinit var ivRecord: View

    lateinit var request: lelCommonRequest

    override fun onBindLayout(): Int {
        return R.layout.activity_vocabulary
    }

    val uploadUtil = createUploadUtil(this)
    override fun initView() {
        iv_finish.setOnClickListener(this)
        ivStopRecord.setOnClickListener(this)
        rlResult.setOnClickListener(this)
        tvDoExcese.setOnClickListener(this)
       // Setup order matters. mHandler must exist before any tick can post, and the adapter must
       // exist before getVocabulary's callback fills it.
       request = lelCommonRequest.getInstance()
        mHandler = MyHandler(this)
        setRecyclerView()
        val serializable  =intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        if(serializable == null){
            return
        }
        dataList = serializable
        getVocabulary(dataList.moduleCode)
        common = AudioPlayCommon(this)
        //智聆评测
        oralUtil = OralUtil.getInstance(this)

        //音频
        setMediaPlayer()

    }



    private fun setRecyclerView() {
         rv_vocabulary.setHorizontalManager(this)
        sparkVocabularyAdapter = VocabularyAdapter(this, R.layout.item_vpcabulary)
        rv_vocabulary.setAdapter(sparkVocabularyAdapter)
    }

    override fun onClick(v: View?) {
        val integer: Int? = v?.id
        if (integer == R.id.iv_finish) {
            onBackPressed()
        }else if (integer == R.id.ivPlayContent) {//正确原音
            // The view carries its list position as an Int tag under
            // com.cyvalia.common.R.id.position. setNewItemView and getData both use it to rebind
            // the current item.
            clickAudioPermissions  {
                val tag  : Int = v!!.getTag(com.cyvalia.common.R.id.position) as Int
                setNewItemView(tag)
                getData(tag)
                resetProgress()
                // Routes playback progress to the reference-audio ring. destroyRecord then cancels
                // any evaluation in progress, so recording and playback never overlap.
                isClickVoice = true
                playContent(audioUrl, false)
                destroyRecord()
                showRecording(false)
            }

        } else if (integer == R.id.ivPlayRecord) {//录音
            clickAudioPermissions {
                val tag = v!!.getTag(com.cyvalia.common.R.id.position)
                val tagInt = tag as Int
                setNewItemView(tagInt)
                getData(tagInt)
                resetProgress()

                // Stops any playback before recording starts. resetProgress has already cancelled
                // the playback ticks.
                if (mediaPlayer.isPlaying)
                    mediaPlayer.stop()
                playRecord()
            }
        }else if (integer == R.id.ivRecord){//听自己录音
            clickAudioPermissions  {
                val tag = v!!.getTag(com.cyvalia.common.R.id.position)
                val tagInt = tag as Int
                setNewItemView(tagInt)
                getData(tagInt)
                resetProgress()
                val file = File(localRecord)
                // Routes playback progress to the recording ring. A toast is shown instead if this
                // word has no recording file yet at localRecord.
                isClickVoice = false
                destroyRecord()
                showRecording(false)
                if (!file.exists()) {
                    toast(this, "请先完成录音！")
                    return@clickAudioPermissions
                }
                playContent(localRecord, true)
            }

        } else if (integer == R.id.ivStopRecord) {
            stopRecordFocus()
        } else if (integer == R.id.rlResult) {
            rlResult.visibility = View.GONE
        } else if (integer == R.id.tvDoExcese) {
            // Opens the next exercise through the router and passes on the same QueryTemplateOut
            // the screen was started with.
            ARouter.getInstance().build("/lesson/HyphenateWordsActivity").withSerializable("moduleCode", dataList).navigation()
        }

    }

    /**
     * 新的item初始化
     */
    private fun setNewItemView(position: Int) {
        // Zeroes the previous item's rings before the fields are rebound, so a ring that was
        // half-filled there does not stay that way. The lookups need the item's view to be
        // currently laid out in rv_vocabulary.
        rpProgressPlayVoice?.progress = 0
        rpProgressPlayRecord?.progress = 0
        ivPlayContent = sparkVocabularyAdapter.getViewByPosition(rv_vocabulary,position,R.id.ivPlayContent)!!
        ivPlayRecord = sparkVocabularyAdapter.getViewByPosition(rv_vocabulary,position,R.id.ivPlayRecord)!!
        ivRecord =  sparkVocabularyAdapter.getViewByPosition(rv_vocabulary,position,R.id.ivRecord)!!
        rpProgressPlayVoice = sparkVocabularyAdapter.getViewByPosition(rv_vocabulary,position,R.id.rpProgressPlayVoice) as RoundPro?
        rpProgressPlayRecord =  sparkVocabularyAdapter.getViewByPosition(rv_vocabulary,position,R.id.rpProgressPlayRecord) as RoundPro?
    }

    private fun getVocabulary(moduleCode: String = "M000000000001722") {
        try {
            showLoading()
            val `object` = JSONObject()
            `object`.put("moduleCode", moduleCode)
            // Posts {"moduleCode": moduleCode}, wrapped by AssembleRequestBady, to
            // lelConsts.QUERYDATAINFO. onRequsetResultUI dismisses the loading view shown just
            // above.
            super.request.upLoadData(AssembleRequestBady(this, `object`).toString(), lelConsts.QUERYDATAINFO, "", object : lelCommonRequestCallback<SparkModulePojo?>() {
                override fun onRequsetResultUI() {
                    dismissLoading()
                }

                override fun onSuccess(b: SparkModulePojo?) {
                    // A null result or an empty list ends the screen. Otherwise pojo is stored,
                    // and getData reads items from pojo by position.
                    if (b == null || b.templateOut?.list == null || b.templateOut?.list!!.size == 0) {
                        toast(this@VocabularyActivity, getString(com.cyvalia.common.R.string.msg_data_no))
                        finish()
                    } else {
                        sparkVocabularyAdapter.setNewData(b.templateOut?.list)
                        pojo = b
                    }
                }

                override fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(this@VocabularyActivity, "请求超时")
                }

                override fun onError(s: String) {
                    StringTUtils.requestBackLogShow(this@VocabularyActivity, s)
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 赋值给变量，音频和单词语音评测需要
     *
     * @param postion
     */
    private fun getData(postion: Int) {
        // Requires pojo to be loaded and postion to be inside the list. The recording path is
        // built from the word's enName, for example enName "apple" gives "<SparkRecord
        // dir>/apple_ise.mp3". This is the same directory and file name that playRecord hands to
        // OralUtil.
        out = pojo?.templateOut?.list!!.get(postion)
        audioUrl = out.audioUrl
        wordEng = out.enName
        isClickVoice = true
        localPath = getDecZipToFile(this, "SparkRecord")
        localRecord = "$localPath/" + wordEng + "_ise.mp3"
    }

    var wordEng: String = ""

    /**
     * 音频播放的进度
     */
    private fun setMediaPlayer() {
        mediaPlayer = MediaPlayer()
        //异步准备
        mediaPlayer.setOnPreparedListener {
            timeTotal = it.duration
            mediaPlayer.start()
            //开始播放
            mHandler.sendEmptyMessage(START_PLAY_AUDIO)
        }
        mediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
            }
        })
    }

    private var playAudioPro: Int = 0

    /**
     * 开始播放音频
     */
    private fun startPlayAudio() {
        // Integer percent of playback. For example, timeTotal 2000 and playAudioPro 500 give 25.
        val jindu = playAudioPro * 100 / timeTotal
        if (isClickVoice) {
            //播放英文原音
            rpProgressPlayVoice?.progress = jindu.toLong()
        } else {
            //播放录音
            rpProgressPlayRecord?.progress = jindu.toLong()
        }
        // Each tick re-posts itself 50 ms later and adds 50 ms, so the ring advances in step with
        // real time until playAudioPro reaches timeTotal.
        if (playAudioPro < timeTotal) {
            mHandler.sendEmptyMessageDelayed(START_PLAY_AUDIO, 50)
            playAudioPro += 50
            LogUtil.e("teacherword_TAG", "进度：$jindu=== 总进度：$timeTotal")
        } else {
            mHandler.removeMessages(START_PLAY_AUDIO)
            // Setting the flag first makes stopRecordFocus skip the loading view, since this is
            // the end of playback and no result is awaited.
            isFocueRecord = true
            stopRecordFocus()
            playAudioPro = 0

            if (isClickVoice) {
                //播放英文原音
                rpProgressPlayVoice?.progress = 0
            } else {
                //播放录音
                rpProgressPlayRecord?.progress = 0
            }
        }
    }

    /**
     * 录音的进度
     */
    private fun startRecordTime() {
        // The recording window is the reference duration plus 4000 ms. For example, timeTotal 2000
        // gives a 6000 ms window, and rpProgress 3000 shows 50.
        conProgress.setProgress(rpProgress * 100 / (timeTotal + 4000))
        if (rpProgress < timeTotal + 4000) {
            mHandler.sendEmptyMessageDelayed(START_RECORD_TIME, 50)
        } else {
            mHandler.removeMessages(START_RECORD_TIME)
            // When the window runs out, recording stops on its own as if the stop button had been
            // pressed.
            stopRecordFocus()
            rpProgress = 0
        }
        rpProgress += 50
    }

    /**
     * 强制停止录音:显示结果
     */
    private fun stopRecordFocus() {
        // Only a stop that still expects a score shows loading. onResult or onError dismisses it
        // later.
        if (!isFocueRecord) {
            showLoading()
        }
        showRecording(false)
        mHandler.removeMessages(START_RECORD_TIME)
        stopRecord()
    }

    /**
     * 停止录音
     */
    private fun stopRecord() {
        // The callback needs ivPlayRecord to have been set by setNewItemView for the current item.
        oralUtil.stopRecord {
            rlResult.visibility = View.INVISIBLE
            if (rlRecording.getVisibility() !== View.INVISIBLE)
                rlRecording.visibility = View.INVISIBLE
            ivPlayRecord.visibility = View.VISIBLE
        }

    }

    /**
     * 销毁录音
     */
    private fun destroyRecord() {
        rlResult.visibility = View.INVISIBLE
       dismissLoading()
        mHandler.removeMessages(START_RECORD_TIME)
        stopRecord()
        // Marks the evaluation as cancelled so that its later onStart or onResult has no effect.
        isFocueRecord = true
    }

    /**
     * 智聆评测
     */
    private fun playRecord() {
        if (rlResult.visibility == View.VISIBLE)
            rlResult.visibility = View.GONE
        // Resets the window counter and clears the cancel flag before OralUtil starts, so this new
        // attempt's callbacks are honoured.
        rpProgress = 0
                evaText = wordEng
                LogUtil.e("智聆评测内容", evaText)
                isFocueRecord = false
        val error =
                ErrorLocalLog(queryTemplateOut?.boolI.toString(), queryTemplateOut?.unitId.toString(), queryTemplateOut?.moduleCode,
                        null, null, null, null, null, null, null, null, evaText)
        // The arguments are passed in this order: 0, the text to score, timeTotal as the reference
        // duration, the log string, the directory, and the file name from getData.
        oralUtil.setOralUtil(0, evaText, timeTotal , error.toString(),localPath + "/", out.enName + "_ise.mp3", object : OralUtil.OnOralCallBack {
            override fun onStart() {
                // Deletes the previous recording of this word before the recording timer begins.
                if (isFocueRecord) return
                showRecording(true)
                        Utils.deleteDir(File(localPath + "/" + out.enName + "_ise.mp3"))
                        mHandler.sendEmptyMessage(START_RECORD_TIME)
            }



            override fun onRecording(v: Int) {
                runOnUiThread(Runnable {
                    // Scales the reported volume by 8 before handing it to the two level lines.
                    // This runs on the UI thread because OralUtil may report from elsewhere.
                    line1.setVolume(v * 8)
                    line2.setVolume(v * 8)
                })
            }

            override fun onResult(oralEvaluationRet: TAIOralEvaluationRet?) {
                dismissLoading()
                // Cancelled or timed-out evaluations still deliver results. Those results are
                // ignored after the loading view is dismissed.
                if (isFocueRecord) {
                    return
                }
                if (oralEvaluationRet == null) {
                    return
                }
                setStarShow(oralEvaluationRet)

                // Uploads the score with type 2; onDestroy uses type 1. When queryTemplateOut's
                // bookType is 1, two reports follow with "2" and then "1".
                uploadUtil.upLoad(2, dataList.book?.bookId,
                        pojo?.templateOut?.moduleCode, "T053",oralEvaluationRet.suggestedScore)

                if (queryTemplateOut?.bookType == 1) {
                    addODFReport(wordEng, oralEvaluationRet.suggestedScore.toInt().toString(), "2",null)
                    addODFReport(wordEng, oralEvaluationRet.suggestedScore.toInt().toString(), "1",null)
                }

            }

            override fun onError(info: String?, clear: Boolean) {
                showRecording(false)
                dismissLoading()
                toast(this@VocabularyActivity, getString(com.cyvalia.common.R.string.msg_testing_again))
                // The fail sound plays only when OralUtil passes clear as true. Otherwise the
                // toast is the only feedback.
                if (clear) {
                    common.PlayMedia("gameflipfail.mp3", true)
                }
            }
        })
    }

    /**
     * 评分等级显示
     *
     * @param oralEvaluationRet
     */
    private fun setStarShow(oralEvaluationRet: TAIOralEvaluationRet) {
        // In the code shown, isChangeRecoce only ever moves from 1 to 2 here.
        if (isChangeRecoce == 1)
            isChangeRecoce = 2
        tvScore.text = oralEvaluationRet.suggestedScore.toInt().toString()
        // Negative sub-scores are clamped to 0 before they are shown.
        xcpRWcompProgress.setProgress(if (oralEvaluationRet.pronCompletion.toInt() > 0) oralEvaluationRet.pronCompletion.toInt() else 0)
        xcpRWfluentProgress.setProgress(if (oralEvaluationRet.pronFluency.toInt() > 0) oralEvaluationRet.pronFluency.toInt() else 0)
        xcpRWpreciseProgress.setProgress(if (oralEvaluationRet.pronAccuracy.toInt() > 0) oralEvaluationRet.pronAccuracy.toInt() else 0)
        // Bands by suggested score: below 30 gives 0 stars, 30–59 gives 1, 60–80 gives 2, and 81
        // or more gives 3. For example, 75 gives 2 stars, the goodjob image and fanHappyGood.mp3.
        // The sound uses the same bands, except that below 30 and 30–59 share the fail sound.
        if (oralEvaluationRet.suggestedScore < 30) {
            rbStarResult.setStar(0.0f)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.tryagainpic)
        } else if (oralEvaluationRet.suggestedScore < 60) {
            rbStarResult.setStar(1.0f)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.tryagainpic)
        } else if (oralEvaluationRet.suggestedScore < 81) {
            rbStarResult.setStar(2.0f)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.goodjob)
        } else {
            rbStarResult.setStar(3.0f)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.excellent)
        }
        rlResult.visibility = View.VISIBLE
        if (oralEvaluationRet.suggestedScore < 60) {
            common.PlayMedia("gameflipfail.mp3", true)
        } else if (oralEvaluationRet.suggestedScore < 81) {
            common.PlayMedia("fanHappyGood.mp3", true)
        } else {
            common.PlayMedia("gameflipsuccess.mp3", true)
        }
    }

    /**
     * 显示评测中的界面
     *
     * @param isFalse
     */
    private fun showRecording(isFalse: Boolean) {
        if (isFalse) {
            rlRecording.visibility = View.VISIBLE
            // Sizes the text to fit the word before showing it on the recording panel.
            FragmentChoseUtils.setTextSizes(wordEng, tvRecordingText, this)
            tvRecordingText.text = wordEng
            tvRecordingText.visibility = View.VISIBLE
        } else {
            rlRecording.visibility = View.INVISIBLE
            tvRecordingText.visibility = View.GONE
        }
    }

    /**
     * @param path
     * @param isLocation true本地文件
     */
    private fun playContent(path: String, isLocation: Boolean) {
        try {

            // reset returns the player to idle, which setDataSource requires even after a stop.
            // Local files are prepared synchronously and network URLs asynchronously. An
            // IOException is only logged.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.reset()
            mediaPlayer.setDataSource(path)
            if (isLocation) {
                mediaPlayer.prepare()
            } else {
                mediaPlayer.prepareAsync()
            }
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

    }

    /**
     * 重置 进度条和当前条目
     */

    private fun resetProgress() {
        // Acts only while playback ticks are pending. It cancels them and clears both rings so the
        // next playback starts from 0.
        if (mHandler.hasMessages(START_PLAY_AUDIO)) {
            playAudioPro = 0
            mHandler.removeMessages(START_PLAY_AUDIO)
            rpProgressPlayRecord?.progress = 0
            rpProgressPlayVoice?.progress = 0
            LogUtil.e("resetProgress", "resetProgress == $playAudioPro")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Returns early when initView returned before creating the player and helpers. Otherwise
        // it frees audio resources and uploads with type 1.
        if (!::dataList.isInitialized) return
        common.DestroyUtils()
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
        mediaPlayer.release()
        uploadUtil.upLoad(1, dataList.book?.bookId,
                pojo?.templateOut?.moduleCode, "T053")

    }

    override fun initData() {
    }
}
