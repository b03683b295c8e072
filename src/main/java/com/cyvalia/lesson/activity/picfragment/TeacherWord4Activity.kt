/*
 * Runs a pronunciation practice screen over a list of word cards passed in as a serialized
 * QueryTemplateOut. The learner can hear each card's reference audio, record it, have it scored
 * through OralUtil, and replay the recording. initData cleans up each card's fields and restores
 * earlier results from WordCard4PojoDao, using keyPath plus the card index as the key. It then
 * builds the list, and item clicks switch the current card through clickInfoSet. A recording goes
 * from playRecord through the OralUtil callbacks into setStarShow, which saves the score, recounts
 * progress and may award stars. itemClick, indexClick, isRecording and isFocueRecord are state
 * shared by the click handlers and the evaluation callbacks.
 */
package com.cyvalia.lesson.activity.picfragment

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.entity.online.WordCard4Pojo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.db.dao.WordCard4PojoDao
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.getLocalPath
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.media.CreatNewMediaUtils
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.upload.UploadUtil
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.Word4Adapter
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet
import kotlinx.android.synthetic.main.activity_teacher_word4.*
import java.io.File

class TeacherWord4Activity: BaseUploadActivity(), View.OnClickListener {

    /**
     * 本地录音目录：keyPath（有可能没有）/moduleId
     */
    private var localPath: String? = null

    /**
     * 当前选中的item
     */
    private var itemClick: TemplateOutList? = null

    /**
     * 当前item的位置
     */
    private var indexClick = 0
    /**
     * Created in setDataList only when the list is non-empty, so the ?. calls before that, or
     * after a failed load, do nothing.
     */
    private var mAdapter: Word4Adapter? = null
    /**
     * True from the evaluation's onStart until setStarShow or onError. While it is set, the list
     * refuses to change the selected card.
     */
    private var isRecording = false
    /**
     * Text sent for evaluation, taken from the current card's enName. It falls back to a single
     * space when enName is null.
     */
    private var wordEng = ""
    /**
     * Recording time limit in milliseconds, set in clickInfoSet and also used as the length of the
     * progress ring's countdown.
     */
    private var timeTotal = 0
    /**
     * Number of cards that have a saved recording. It drives the tvWord4Numb label and pbWord4Bar.
     */
    private var completeNum = 0
    /**
     * Set by destroyRecord before recording stops. A result that arrives afterwards is then not
     * saved, and stopRecord shows no loading dialog. Each new recording clears it in onStart.
     */
    private var isFocueRecord = false
    private var dao: WordCard4PojoDao? = null
    /**
     * Assigned on every path through initData, including both error paths, because onDestroy
     * reaches it through stopRecord.
     */
    private lateinit var oralUtil: OralUtil
    /**
     * Star level already earned, read from the template. setStarShow only ever raises it.
     */
    private var starNum = 0
    /**
     * Assigned only when the template list is non-empty.
     */
    lateinit var outList : List<TemplateOutList>
    private var isChangeRecoce = 0
    private val mediaUtils = CreatNewMediaUtils()

    lateinit var utils: OnLineShareUtils
    /**
     * Prefix of every DAO key, which is keyPath followed by the card index. For example, keyPath
     * "7" and index 2 give the key "72".
     */
    private var keyPath = ""
    var uploadUtil: UploadUtil = createUploadUtil(this)

    override fun onBindLayout(): Int {
        return R.layout.activity_teacher_word4
    }

    override fun initView() {
        // Registers both players with the activity lifecycle so they receive its lifecycle events.
        lifecycle.addObserver(npbWord4Play)
        lifecycle.addObserver(npbWord4Voice)
        // May be null. initData checks for that before anything else reads it.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        setListener()
    }

    override fun initData() {
        val studentPath = "${getLocalPath(this)}LEPStudentPath"
        if (queryTemplateOut == null) {
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error))
            // Still created on this early return, so destroyRecord can call stopRecord later.
            oralUtil = OralUtil.getInstance(this)
            return
        }
        val templateOutLists: MutableList<TemplateOutList>? = queryTemplateOut?.list
        // starNum must be present, because !! throws when it is null.
        starNum = queryTemplateOut?.starNum!!
        // Falls back to moduleId as text. For example, keyPath null and moduleId 7 give keyPath
        // "7" and a localPath ending in "LEPStudentPath/7/7".
        keyPath = queryTemplateOut?.keyPath ?: "${queryTemplateOut?.moduleId}"
        localPath = "$studentPath/$keyPath/${queryTemplateOut?.moduleId}"
        isChangeRecoce = 0
        // On an empty list the activity finishes, but execution still reaches the oralUtil
        // assignment below.
        if (templateOutLists.isNullOrEmpty()){
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error))
            finish()
        } else {
            outList = templateOutLists
            pbWord4Bar.max =  outList.size
            dao = ConfigApplication.instance.dbInstance.wordCard4PojoDao()
            completeNum = 0
            // Fills the display fields of each card. enName uses wordEngName and then title, and
            // cnName uses wordChnName and then title. bgImg takes the first non-empty value of
            // imgUrl, imageUrl and wordImageUrl, and audioUrl is replaced only when wordAudioUrl
            // is set.
            for ((index, data) in outList.withIndex()) {
                if (isNotNullOrEmpty(data.wordEngName)){
                    data.enName = data.wordEngName
                } else {
                    if (isNotNullOrEmpty(data.title)){
                        data.enName = data.title
                    }
                }
                if (isNotNullOrEmpty(data.wordChnName)){
                    data.cnName = data.wordChnName
                } else {
                    if (isNotNullOrEmpty(data.title)){
                        data.cnName = data.title
                    }
                }
                if (isNotNullOrEmpty(data.imgUrl)){
                    data.bgImg = data.imgUrl
                } else if (isNotNullOrEmpty(data.imageUrl)){
                    data.bgImg = data.imageUrl
                } else if (isNotNullOrEmpty(data.wordImageUrl)){
                    data.bgImg = data.wordImageUrl
                }
                if (isNotNullOrEmpty(data.wordAudioUrl)){
                    data.audioUrl = data.wordAudioUrl
                }
                // A saved result is restored only if its file exists with non-zero length
                // (File.length is 0 for a missing file) and its word matches this card's enName.
                // This keeps a recording from being attached to a different word at the same
                // index.
                val find: WordCard4Pojo? = dao?.find(keyPath + index)
                if (find != null && find.locationPtah.isNotEmpty() && File(find.locationPtah).length() != 0L) {
                    if (data.enName == find.word){
                        completeNum++
                        data.recordLoaclPath = find.locationPtah
                        data.score = find.score
                        data.wordCard4Pojo = find
                    }

                }
            }
            tvWord4Numb.text = "$completeNum / ${outList.size}"
            pbWord4Bar.progress = completeNum
            setDataList()
        }
        //评测类
        oralUtil = OralUtil.getInstance(this)
    }

    /**
     * Builds the list and its click handling, then selects indexClick, which starts at 0, so the
     * first card is shown.
     */
    private fun setDataList() {
        rvWord4List.layoutManager = LinearLayoutManager(this)
        mAdapter = Word4Adapter()
        rvWord4List.adapter = mAdapter
        mAdapter?.setNewData(outList)
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            //1、相同item
            if (indexClick == position) {
                return@setOnItemClickListener
            }
            //2、录音中
            if (isRecording) {
                toast(this, getString(com.cyvalia.common.R.string.msg_word_testing))
                return@setOnItemClickListener
            }
            //3、切换选中项
            itemClick?.selected = false
            mAdapter?.setData(indexClick, itemClick!!)

            itemClick = mAdapter?.data?.get(position)
            indexClick = position
            if (itemClick != null) {
                clickInfoSet()
                tvWord4Order.text = "${indexClick + 1} / ${mAdapter?.data?.size}"
            }

            itemClick?.selected = true
            mAdapter?.setData(indexClick, itemClick!!)
        }

        //当前选中项
        tvWord4Order.text = "${indexClick + 1} / ${mAdapter?.data?.size}"
        // After initData this list is non-empty, so itemClick is non-null here and the !! calls in
        // the click handler are satisfied.
        itemClick = mAdapter?.data?.get(indexClick)
        itemClick?.selected = true
        mAdapter?.setData(indexClick, itemClick!!)
        clickInfoSet()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivWord4Back -> {
                backUpload(false)
            }

            R.id.ivWord4Share -> {
            }

            // Toggles between the word text and the card image. Glide loads the image only when
            // the image is about to be shown.
            R.id.ivWord4Change -> {
                if (ivWord4Img.visibility == View.GONE){
                    Glide.with(this).load(itemClick?.bgImg).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivWord4Img)
                    tvWord4Content.visibility = View.INVISIBLE
                    ivWord4Img.visibility = View.VISIBLE
                } else {
                    tvWord4Content.visibility = View.VISIBLE
                    ivWord4Img.visibility = View.GONE
                }
            }

            R.id.ivWord4Record -> {
                // Stops both players before recording starts, so playback does not overlap the
                // microphone input.
                clickAudioPermissions {
                    if (npbWord4Voice.playCommon.isMediaPlaying) {
                        npbWord4Voice.stopAndReset()
                    }
                    if (npbWord4Play.playCommon.isMediaPlaying) {
                        npbWord4Play.stopAndReset()
                    }
                    playRecord()
                }
            }

            // Plays the reference audio, stopping the learner's recording playback first.
            R.id.ivWord4Voice,
            -> {
                clickAudioPermissions {
                    if (npbWord4Play.playCommon.isMediaPlaying) {
                        npbWord4Play.stopAndReset()
                    }
                    npbWord4Voice.playMedia(itemClick?.audioUrl)
                }
            }

            // Plays back the learner's own recording. If the card has no recordLoaclPath, it shows
            // a toast instead.
            R.id.ivWord4Play,
            -> {
                clickAudioPermissions {
                    if (npbWord4Voice.playCommon.isMediaPlaying) {
                        npbWord4Voice.stopAndReset()
                    }
                    if (itemClick?.recordLoaclPath.isNullOrEmpty()) {
                        toast(this, getString(com.cyvalia.common.R.string.zanwupingceneirong))
                        return@clickAudioPermissions
                    }
                    npbWord4Play.playMedia(itemClick?.recordLoaclPath)
                }
            }

            // Tapping the progress ring ends the recording early.
            R.id.conProgress,
            -> {
                stopRecord()
            }

            // Tapping the result panel dismisses it.
            R.id.rlWord4Result,
            -> {
                rlWord4Result.visibility = View.GONE
            }

        }
    }

    /**
     * 修改当前展示内容
     */
    private fun clickInfoSet() {
        //内容
        FragmentChoseUtils.setTextSizeSS(
            itemClick?.enName,   tvWord4Content, this)
        tvWord4Content.text = itemClick?.enName
        tv_recording_Eng.text = itemClick?.enName
        wordEng = itemClick?.enName ?: " "
        // For example, if getTextCount returns 3, the time limit is 3 × 1000 + 2000 = 5000 ms.
        timeTotal = (FragmentChoseUtils.getTextCount(wordEng) * 1000) + 2000

        //结果框
        if (rlWord4Result.visibility == View.VISIBLE) {
            rlWord4Result.visibility = View.GONE
        }
        //停止音频播放
        if (npbWord4Voice.playCommon.isMediaPlaying) {
            npbWord4Voice.stopAndReset()
        }
        if (npbWord4Play.playCommon.isMediaPlaying) {
            npbWord4Play.stopAndReset()
        }
        if (ivWord4Img.visibility == View.VISIBLE){
            tvWord4Content.visibility = View.VISIBLE
            ivWord4Img.visibility = View.GONE
        }


    }

    /**
     * 评测的单词
     */
    private fun playRecord() {
        // These template values and the word are packed into an ErrorLocalLog, whose string form
        // is passed to OralUtil with the other arguments.
        val initRan = queryTemplateOut?.boolI.toString()
        val initlabel = queryTemplateOut?.moduleCode
        val initunitName = "${queryTemplateOut?.unitId}"
        val errorResId = ErrorLocalLog(
            initRan,
            initunitName,
            initlabel,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            wordEng)
        // Each card records to "<index>_ise.mp3" under localPath/recordPath, so recording a card
        // again reuses its own file.
        oralUtil.setOralUtil(
            1,wordEng,timeTotal,
            errorResId.toString(),
            "$localPath/recordPath/","${indexClick}_ise.mp3",
            object : OralUtil.OnOralCallBack {
                override fun onStart() {
                    showRecording(true)
                    isFocueRecord = false
                    isRecording = true
                    val filePath = "$localPath/recordPath/${indexClick}_ise.mp3"
                    // Deletes the previous recording at this path before the new one is made.
                    Utils.deleteDir(File(filePath))
                }

                override fun onRecording(volume: Int) {
                    // runOnUiThread makes sure the volume lines are updated on the main thread.
                    // The volume is scaled by 10 for the view.
                    runOnUiThread {
                        voiceLine1.setVolume(volume*10)
                        voiceLine2.setVolume(volume*10)
                    }
                }

                override fun onResult(ret: TAIOralEvaluationRet?) {
                    if (ret == null) {
                        return
                    }
                    setStarShow(ret)

                    // When bookType is 1, the same rounded score is reported twice, with the types
                    // "2" and "1".
                    if (queryTemplateOut != null && queryTemplateOut?.bookType == 1){
                        addODFReport(wordEng,ret.suggestedScore.toInt().toString(),"2", null)
                        addODFReport(wordEng,ret.suggestedScore.toInt().toString(),"1",  null)
                    }
                }

                override fun onError(msg: String?, isFile: Boolean) {
                    // Clears the recording state and loading dialog so the learner can try again.
                    showRecording(false)
                    isRecording = false
                    dismissLoading()
                    toast(this@TeacherWord4Activity,getString(R.string.read_deil_vertical_test_renew))
                }

            })
    }

    /**
     * 评测结果回调，展示分数与星级
     */
    private fun setStarShow(ret: TAIOralEvaluationRet) {
        showRecording(false)
        isRecording = false
        dismissLoading()

        // Skips saving when recording was stopped because the activity is being destroyed.
        if (isFocueRecord) {
            return
        }
        itemClick?.recordLoaclPath = "$localPath/recordPath/${indexClick}_ise.mp3"
        itemClick?.score = ret.suggestedScore.toInt()
        if (itemClick != null) {
            mAdapter?.setData(indexClick, itemClick!!)
        }
        tvWordResultScore.text = "${itemClick?.score}"
        val tip1 = "Perfect!"
        val tip2 = "Good!"
        val tip3 = "Pass!"
        val tip4 = "Try again!"
        // Score tiers: 95 gives Perfect, 75 gives Good, 65 gives Pass, and 59 gives Try again.
        tvWordResultTip.text = if (itemClick?.score!! >= 90) tip1
        else if (itemClick?.score!! >= 70) tip2
        else if (itemClick?.score!! >= 60) tip3
        else tip4
        rlWord4Result.visibility = View.VISIBLE

        //记录评测数据
        if (itemClick?.wordCard4Pojo != null) {
            itemClick?.wordCard4Pojo?.locationPtah = itemClick?.recordLoaclPath.toString()
            itemClick?.wordCard4Pojo?.score = itemClick?.score!!
            dao?.update(itemClick?.wordCard4Pojo!!)
        } else {
            dao?.insert(
                WordCard4Pojo(
                    keyPath + indexClick,
                    wordEng,
                    queryTemplateOut?.moduleId!!,
                    itemClick?.score!!,
                    itemClick?.recordLoaclPath!!
                )
            )
        }

        //展示完成个数
        completeNum = 0
        // A card counts as complete only when its score is non-zero and it has a recording path.
        // progress sums the scores of those cards.
        var progress = 0
        mAdapter?.data?.apply {
            for (data in this) {
                if (data.score!= 0 && isNotNullOrEmpty(data.recordLoaclPath)) {
                    completeNum++
                    progress += data.score
                }
            }
        }
        if (mAdapter?.data?.isEmpty() == true){
            return
        }
        tvWord4Numb.text = "$completeNum / ${mAdapter?.data?.size}"
        pbWord4Bar.progress = completeNum
        //展示星级
        progress /= mAdapter?.data?.size!!
        // Stars are awarded only once every card is complete. The level is only raised, and the
        // animation plays only when it rises. starAnimationEnd then calls backUpload.
        if (completeNum == mAdapter?.data?.size) { //完成全部评测
            starNum = if (progress < 70) {
                if (starNum < 1) {
                    startPlayStarAnimation(1)
                    1
                } else {
                    starNum
                }
            } else if (70 <= progress && progress < 80) {
                if (starNum < 2) {
                    startPlayStarAnimation(2)
                    2
                } else {
                    starNum
                }
            } else {
                if (starNum < 3) {
                    startPlayStarAnimation(3)
                    3
                } else {
                    starNum
                }
            }
        }
    }

    /**
     * 停止评测
     */
    private fun stopRecord() {
        // The callback hides the recording overlay and shows the loading dialog, which setStarShow
        // or onError dismisses later.
        oralUtil.stopRecord {
            rlRecording.visibility = View.GONE
            if (!isFocueRecord) {
                showLoading()
            }
        }
    }

    private fun showRecording(isRecording: Boolean) {
        if (isRecording) {
            // Starts the ring's countdown with the same timeTotal that OralUtil receives.
            conProgress?.setPlayRound(timeTotal)
            rlRecording.visibility = View.VISIBLE
        } else {
            conProgress?.setStopPlayRound()
            rlRecording.visibility = View.GONE
        }
    }

    private fun setListener() {
        ivWord4Back.setOnClickListener(this)
        ivWord4Share.setOnClickListener(this)
        ivWord4Change.setOnClickListener(this)
        ivWord4Record.setOnClickListener(this)
        ivWord4Voice.setOnClickListener(this)
        ivWord4Play.setOnClickListener(this)
        conProgress.setOnClickListener(this)
        rlWord4Result.setOnClickListener(this)

        // This ring callback also ends the recording through stopRecord.
        conProgress.setXCRoundProCallBackListener {
            stopRecord()
        }
        // Each player stops the other when it is clicked, so only one of them plays at a time.
        npbWord4Play.setOnPlayCallBackListener(object : NewRoundProgressBar.PlayClickCallBack {
            override fun callback() {
                if (npbWord4Voice.playCommon.isMediaPlaying) {
                    npbWord4Voice.stopAndReset()
                }
            }
        })
        npbWord4Voice.setOnPlayCallBackListener(object : NewRoundProgressBar.PlayClickCallBack {
            override fun callback() {
                if (npbWord4Play.playCommon.isMediaPlaying) {
                    npbWord4Play.stopAndReset()
                }
            }
        })
    }

    /**
     * Runs after the star animation that setStarShow starts, and makes the default backUpload
     * call.
     */
    override fun starAnimationEnd() {
        super.starAnimationEnd()
        backUpload()
    }

    override fun addStarAnimation(): Boolean {
        return true
    }

    private fun backUpload(isComplete: Boolean = true) {
        // A back request always finishes. The default call from starAnimationEnd returns without
        // closing.
        if(!isComplete) {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Only the first back key event is handled here. Repeated events from holding the key
            // go to the default handling.
            KeyEvent.KEYCODE_BACK -> if (event.repeatCount == 0) {
                    backUpload(false)
                    true
            } else{
                super.onKeyDown(keyCode, event)
            }
            else ->{ super.onKeyDown(keyCode, event) }
        }
    }

    private fun destroyRecord() {
        // The flag is set before stopping so the final result is neither saved nor followed by a
        // loading dialog.
        isFocueRecord = true
        stopRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any recording that is still running, using the oralUtil instance initData always
        // assigns.
        destroyRecord()
        conProgress?.setStopPlayRound()
        mediaUtils.destoryTask()
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

}
