/*
 * Runs a series of situational dialogue items taken from a QueryTemplateOut passed in the intent.
 * Each item plays its prompt audio, then reveals either an image reference or a list of text
 * hints, and lets the learner record an answer that OralUtil scores. position indexes
 * dialogueList, and showDataFirst resets the screen for that item. Next moves on only once the
 * item holds a recordPath and a result other than -1; after the last item, showDialogTip builds a
 * per-item summary. Scores are written back onto the recorded item's SitDialogUeChild, which is
 * captured before recording starts.
 */
package com.cyvalia.lesson.activity.picfragment

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lesson.WorkQuestionDetail
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.SitDialogUeChild
import com.cyvalia.api.entity.online.SitDialogue
import com.cyvalia.api.entity.share.PracticeShareData
import com.cyvalia.common.dialog.ComDialogGrade
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setFlowManager
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.SitDiaChildAdapter
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet
import kotlinx.android.synthetic.main.activity_sit_dialogue_child.*
import java.io.File

class SitDialogueChildActivity : BaseUploadActivity(), View.OnClickListener {
    private var dialogueList: ArrayList<SitDialogue>? = null
    private var position = 0
    /**
     * Raised in onResult to the largest position that has received a score; it never decreases.
     */
    private var recordIndex = 0//已经录音好的位置
    /**
     * Set once in initView; recordings are stored under its "recordPtah/" subfolder as
     * "<position>_ise.mp3".
     */
    private lateinit var localPath: String
    private var sitDialogueChild: SitDialogUeChild? = null
    private var adapter: SitDiaChildAdapter? = null
    /**
     * Set true only by destroyRecord and reset to false when each recording starts; while true,
     * stopRecord shows no loading and onResult drops the score.
     */
    private var isFocueRecord = false
    private lateinit var oralUtil: OralUtil
    private lateinit var context: Context
    /**
     * Reference text sent to the evaluator; it is " " when the item has no answer.
     */
    private var evaText: String? = null
    private var audioUrl = ""
    private var audioHelpUrl = ""
    /**
     * Recording length in milliseconds, recomputed per item in showDataFirst and passed to both
     * OralUtil and the round progress view.
     */
    private var totalTime = 6000

    override fun onBindLayout(): Int {
        return R.layout.activity_sit_dialogue_child
    }

    override fun initData() {
    }

    override fun addLottieLoading(): Boolean {
        return true
    }

    override fun addStarAnimation(): Boolean {
        return true
    }

    override fun initView() {
        // initView runs before initData, and showDataFirst already stops the recorder
        oralUtil = OralUtil.getInstance(this)
        context = this
        setListener()
        queryTemplateOut = intent.getSerializableExtra("SitDialogueData") as QueryTemplateOut
        if (queryTemplateOut?.queryTempTitle.isNotNullOrEmpty()) {
            tvSitDiaChildTitle.text = queryTemplateOut?.queryTempTitle
        }
        // Falls back to the template title when the book has no name, because the chosen name
        // becomes a folder in localPath.
        var bookName = queryTemplateOut?.book?.bookName
        bookName = if (bookName != null) {
            queryTemplateOut?.book?.bookName
        } else {
            queryTemplateOut?.queryTempTitle
        }
        // For example, bookName "B" and moduleId 7 give BOOKDOWNLOAD_PATH + "LELstudentUnit/B/7".
        localPath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" +
                bookName + "/" + queryTemplateOut?.moduleId
        val list = queryTemplateOut?.list
        // Returns with an empty screen and without starting the chronometer.
        if (list == null || list.size == 0) return
        // Only the first template's dialogues are used. A null dialogueList passes the size check
        // below, and showDataFirst then returns at its first line.
        dialogueList = list[0].dialogueList as ArrayList<SitDialogue>?
        if (dialogueList?.size == 0) {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            finish()
            return
        }
        // The adapter must exist before showDataFirst, because its text branch fills the hint list
        // through adapter?.setNewData.
        setTipAdapter()
        showDataFirst()
        ctSitDiaChildTime.start()
    }

    @SuppressLint("SetTextI18n")
    private fun showDataFirst() {
        // Throws if position is out of range; onClick keeps position between 0 and the last index.
        val dialogue = dialogueList?.get(position) ?: return
        audioUrl = dialogue.audioUrl //音频
        audioHelpUrl = dialogue.helpAudioUrl //语音辅助帮助
        sitDialogueChild = dialogue.dialogueAnswerOut
        evaText = sitDialogueChild?.answer ?: " "
        //根据评测评估显示录音的时长
        totalTime = (FragmentChoseUtils.getTextCount(evaText!!) * 1000) + 2000
        // Puts the screen in the prompt stage, with the question and the reveal arrow shown and
        // the score, hint panels and record controls hidden; setFirstUi later reverses this.
        ivSitDiaChildFNext.visibility = View.VISIBLE
        tvSitDiaChildMainQuestion.visibility = View.VISIBLE
        stvSitDiaChildResult.visibility = View.GONE
        llSitDiaChildTextType.visibility = View.GONE
        svSitDiaChildImgType.visibility = View.GONE
        lottieSitDiaChildImgHelp.visibility = View.GONE
        llSitDiaChildRecordAgain.visibility = View.GONE
        tvSitDiaChildMainQuestion.text = dialogue.context
        // Stops playback, the recording round and the recorder left over from the previous item,
        // so they do not overlap the new prompt.
        if (npbSitDiaChildAudio.playCommon.isMediaPlaying) {
            npbSitDiaChildAudio.stopAndReset()
        }
        if (npbSitDiaChildPlayRecord.playCommon.isMediaPlaying) {
            npbSitDiaChildPlayRecord.stopAndReset()
        }
        if (xpbSitDiaChildRecording.isPlayRound) {
            xpbSitDiaChildRecording.setStopPlayRound()
        }
        stopRecord()
        if (audioHelp.isMediaPlaying) {
            audioHelp.setMediaPlayStop()
        }
        // The prompt starts playing automatically for every item shown.
        npbSitDiaChildAudio.playMedia(audioUrl)
        // referenceType 2 fills the image layout; any other value, or a null child, fills the
        // text-hint layout.
        if (sitDialogueChild != null && sitDialogueChild!!.referenceType == 2) {
            tvSitDiaChildImgContent.text = FragmentChoseUtils.ReplaceStringsSpark(sitDialogueChild?.context)
            tvSitDiaChildImgQuestion.text = dialogue.context
            Glide.with(this)
                .load(sitDialogueChild?.referenceImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivSitDiaChildImgShow)
        } else {
            tvSitDiaChildTextContent.text = FragmentChoseUtils.ReplaceStringsSpark(sitDialogueChild?.context)
            tvSitDiaChildTextQuestion.text = dialogue.context
            // A null hint list becomes empty, so the previous item's hints are cleared rather than
            // left showing.
            val list = sitDialogueChild?.referenceContexts ?: ArrayList()
            adapter?.setNewData(list)
        }
        // Position 0 of four items shows "1 / 4".
        tvSitDiaChildNumber.text = (position + 1).toString() + " / " + dialogueList!!.size
        // Hidden on the first item, matching the position != 0 guard in onClick.
        ivSitDiaChildLast.visibility = if (position == 0) View.GONE else View.VISIBLE
        // A GIF replaces the Lottie animation when the item has one; otherwise the Lottie
        // animation is shown and started if idle.
        if (dialogue.gifUrl.isNotNullOrEmpty()) {
            Glide.with(this)
                .asGif()
                .load(dialogue.gifUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivSitDiaChildAnim)
            ivSitDiaChildAnim.visibility = View.VISIBLE
            lavSitDiaChild.visibility = View.GONE
        } else {
            ivSitDiaChildAnim.visibility = View.GONE
            lavSitDiaChild.visibility = View.VISIBLE
            if (!lavSitDiaChild.isAnimating) {
                lavSitDiaChild.playAnimation()
            }
        }
    }

    /**
     * isFirst is true for image-type items, as chosen in onClick, and selects which reference
     * panel is revealed.
     */
    private fun setFirstUi(isFirst: Boolean) {
        llSitDiaChildTextType.visibility = if (isFirst) View.GONE else View.VISIBLE
        svSitDiaChildImgType.visibility = if (isFirst) View.VISIBLE else View.GONE
        lottieSitDiaChildImgHelp.visibility = View.VISIBLE
        // Revisiting an item that already has a recording and a score other than -1 shows its
        // stored score.
        if (sitDialogueChild?.recordPath.isNotNullOrEmpty() &&
                (sitDialogueChild == null || sitDialogueChild!!.result != -1)
        ) {
            stvSitDiaChildResult.text = sitDialogueChild?.result.toString()
            stvSitDiaChildResult.visibility = View.VISIBLE
        }
        ivSitDiaChildFNext.visibility = View.GONE
        tvSitDiaChildMainQuestion.visibility = View.GONE
        llSitDiaChildRecordAgain.visibility = View.VISIBLE
    }

    private fun setListener() {
        ivSitDiaChildBack.setOnClickListener(this)
        npbSitDiaChildAudio.setOnClickListener(this)
        ivSitDiaChildFNext.setOnClickListener(this)
        ivSitDiaChildLast.setOnClickListener(this)
        ivSitDiaChildNext.setOnClickListener(this)
        npbSitDiaChildPlayRecord.setOnClickListener(this)
        rlSitDiaChildRecording.setOnClickListener(this)
        lottieSitDiaChildImgHelp.setOnClickListener(this)
        lifecycle.addObserver(npbSitDiaChildAudio)
        lifecycle.addObserver(npbSitDiaChildPlayRecord)
        // The callback stops the recorder; the round itself is started with totalTime in
        // showRecording(true).
        xpbSitDiaChildRecording.setXCRoundProCallBackListener { stopRecord() }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivSitDiaChildBack -> {
                onBackPressed()
            }
            R.id.npbSitDiaChildAudio -> {
                npbSitDiaChildAudio.playMedia(audioUrl)
            }
            R.id.ivSitDiaChildFNext -> {
                // Reveals the reference panel and record controls for the current item.
                setFirstUi(sitDialogueChild != null && sitDialogueChild!!.referenceType == 2)
            }
            R.id.ivSitDiaChildLast -> {
                if (position != 0) {
                    position--
                    showDataFirst()
                }
            }
            R.id.ivSitDiaChildNext -> {
                // Parsed as (child non-null and result == -1) or recordPath empty, so a recording
                // that has a path but no score still blocks Next.
                if (sitDialogueChild != null && sitDialogueChild!!.result == -1 || sitDialogueChild?.recordPath.isNullOrEmpty()) {
                    toast(getString(com.cyvalia.common.R.string.qingwanchengbendi))
                } else {
                    // At the last index the summary is shown instead of advancing.
                    if (position < dialogueList!!.size - 1) {
                        position++
                        showDataFirst()
                    } else {
                        showDialogTip()
                    }
                }
            }
            // Silences the prompt and the hint audio and stops any running recording before a new
            // one starts.
            R.id.rlSitDiaChildRecording -> {
                //开始录音
                if (npbSitDiaChildAudio.playCommon.isMediaPlaying) {
                    npbSitDiaChildAudio.stopAndReset()
                }
                if (audioHelp.isMediaPlaying) {
                    audioHelp.setMediaPlayStop()
                }
                stopRecord()
                playAudio()
            }
            R.id.npbSitDiaChildPlayRecord -> {
                //播放录音
                if (npbSitDiaChildAudio.playCommon.isMediaPlaying) {
                    npbSitDiaChildAudio.stopAndReset()
                }
                if (audioHelp.isMediaPlaying) {
                    audioHelp.setMediaPlayStop()
                }
                // Replays this item's stored recording, if any.
                if (sitDialogueChild?.recordPath.isNotNullOrEmpty()) {
                    npbSitDiaChildPlayRecord.playMedia(sitDialogueChild?.recordPath)
                } else {
                    toast(getString(com.cyvalia.common.R.string.zanwupingceneirong))
                }
            }
            R.id.lottieSitDiaChildImgHelp -> {
                //播放提示音
                if (npbSitDiaChildAudio.playCommon.isMediaPlaying) {
                    npbSitDiaChildAudio.stopAndReset()
                }
                // Stops the prompt first so the hint is not played over it.
                audioHelp.PlayMedia(audioHelpUrl, false)
            }
        }
    }

    fun playAudio() {
        // Context string handed to OralUtil, built from the book, unit, module and reference text.
        val log = ErrorLocalLog(book.bookId.toString(), queryTemplateOut?.unitId.toString(),
                modeCode, null, queryTemplateOut?.moduleId, null, null,
                null, null, null, null, evaText)
        // Captured now so the callbacks score the item that was recorded, even if the learner
        // moves to another item before the result arrives.
        val recordChild = sitDialogueChild
        val recordPosition = position
        // The file name uses the position at call time, so each item keeps its own recording file.
        oralUtil.setOralUtil(0, evaText, totalTime,
                log.toString(), "$localPath/recordPtah/", "${position}_ise.mp3", object : OralUtil.OnOralCallBack {
            override fun onStart() {
                isFocueRecord = false
                showRecording(true)
                // Deletes any earlier recording stored at this item's path before the new one is
                // written.
                val path = "$localPath/recordPtah/${position}_ise.mp3"
                Utils.deleteDir(File(path))
            }

            @SuppressLint("SetTextI18n")
            override fun onResult(result: TAIOralEvaluationRet?) {
                // The recording UI and loading are cleared before the checks below, so they are
                // reset even when the result is dropped.
                showRecording(false)
                dismissLoading()
                if (isFocueRecord) return
                if (result == null) return
                // The score text changes only while the recorded item is still on screen.
                if (recordChild === sitDialogueChild) {
                    stvSitDiaChildResult.text = result.suggestedScore.toInt().toString()
                }
                // Stores the path and score on the recorded item. These values gate the Next button
                // and feed the summary built in showDialogTip.
                recordChild?.recordPath = "$localPath/recordPtah/${recordPosition}_ise.mp3"
                // suggestedScore is truncated, so 87.6 is stored as 87.
                recordChild?.result = result.suggestedScore.toInt()
                if (recordChild === sitDialogueChild) {
                    stvSitDiaChildResult.visibility = View.VISIBLE
                }
                // Raises recordIndex to recordPosition if it is lower.
                if (recordIndex <= recordPosition) recordIndex = recordPosition
            }

            // Nothing is stored on error, so Next stays blocked for this item until a recording
            // succeeds.
            override fun onError(info: String?, dataError: Boolean) {
                showRecording(false)
                dismissLoading()
                toast(getString(com.cyvalia.common.R.string.msg_testing_again))
            }

            override fun onRecording(volume: Int) {}
        })
    }

    private fun stopRecord() {
        // The loading shown here is dismissed in onResult or onError; it is skipped while the
        // screen is being destroyed.
        oralUtil.stopRecord {
            if (!isFocueRecord) {
                showLoading()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDialogTip() {
        // Builds one 1-based summary entry per item. The loop only runs after Next has checked
        // that each item holds a recording and a score.
        val mAnsweList = ArrayList<WorkQuestionDetail>()
        var correct = 0
        var index = 0
        dialogueList?.let {
            for (bean in it) {
                index++
                val detail = WorkQuestionDetail()
                detail.index = index
                detail.score = bean.dialogueAnswerOut?.result
                // A score of 60 or more counts as correct; for example, 60 passes and 59 fails.
                if (bean.dialogueAnswerOut?.result!! >= 60) {
                    detail.subResult = 1
                    correct++
                } else {
                    detail.subResult = 0
                }
                mAnsweList.add(detail)
            }
        }
        // Three correct out of four gives 75, and two out of three gives 66, because toInt
        // truncates 66.66.
        val accuracyRate = ((correct.toFloat() / dialogueList!!.size) * 100).toInt()
        // With a stageId and a starNum of 0, a star animation plays instead of the grade dialog,
        // and a totalStarsNum of 1 is passed on as 0. Without a stageId, or with a non-zero
        // starNum, the grade dialog is shown.
        if (queryTemplateOut?.stageId.isNotNullOrEmpty()) {
            if (queryTemplateOut == null || queryTemplateOut?.starNum != 0) {
                showResult(mAnsweList, accuracyRate)
            } else {
                if (queryTemplateOut!!.totalStarsNum == 1) {
                    startPlayStarAnimation(0)
                } else {
                    startPlayStarAnimation(queryTemplateOut!!.totalStarsNum)
                }
            }
        } else {
            showResult(mAnsweList, accuracyRate)
        }
    }

    private fun showResult(mAnsweList: ArrayList<WorkQuestionDetail>, accuracyRate: Int) {
        // The dialog's callback closes it and, when sharing is chosen, opens the share flow.
        ComDialogGrade(context, com.cyvalia.common.R.style.Dialog_Fullscreen, mAnsweList) { dialog, isShare ->
            dialog.dismiss()
            if (isShare) {
                skipPracticeShare(mAnsweList, accuracyRate)
            }
        }.let {
            it.show()
            // After show(), the dialog window is widened to the display width.
            val defaultDisplay = windowManager.defaultDisplay
            val attributes = it.window!!.attributes
            attributes.width = defaultDisplay.width
            it.window!!.attributes = attributes
        }
    }

    private fun skipPracticeShare(mAnsweList: List<WorkQuestionDetail?>, accuracyRate: Int) {
        // Elapsed time comes from the chronometer started in initView.
        val time = StringTUtils.setGameResultByMS(ctSitDiaChildTime)
        PracticeShareData().let {
            it.bookName = queryTemplateOut?.book?.bookName
            it.bookLogo = queryTemplateOut?.book?.publisherUrl
            it.bookLogos = queryTemplateOut?.book?.bookLogos
            it.bookId = queryTemplateOut?.book?.bookId!!
            // The question count and accuracy are sent as strings.
            it.questions = "" + mAnsweList.size
            it.score = "" + accuracyRate
            it.time = time
            it.bookType = queryTemplateOut!!.bookType
            it.isEndModule = queryTemplateOut!!.isEndModule
            // Opens the share screen through its ARouter route, then closes this screen.
            ARouter.getInstance().build("/lesson/PracticeShareActivity").withSerializable("PracticeShareData", it).navigation()
        }
        onBackPressed()
    }

    private fun setTipAdapter() {
        adapter = SitDiaChildAdapter(R.layout.sitdiachild_item)
        // Uses the project's flow-style layout for the hint chips.
        rvSitDiaChildTipsList.setFlowManager()
        rvSitDiaChildTipsList.adapter = adapter
    }

    private fun destroyRecord() {
        // The flag is set before stopRecord, so its callback skips loading and any late onResult
        // drops its score.
        isFocueRecord = true
        stopRecord()
    }

    /**
     * true switches the record button to its recording look and runs the round for totalTime;
     * false restores the idle look and stops the round.
     */
    private fun showRecording(recordType: Boolean = false) {
        if (recordType) {
            ivSitDiaChildRecordAgain.setImageResource(com.cyvalia.common.R.drawable.sitdialog_luyingzhong)
            tvSitDiaChildRecord.setText(com.cyvalia.common.R.string.layout_recording)
            xpbSitDiaChildRecording.setPlayRound(totalTime)
        } else {
            ivSitDiaChildRecordAgain.setImageResource(com.cyvalia.common.R.drawable.sitdialog_zaiciluying)
            tvSitDiaChildRecord.setText(com.cyvalia.common.R.string.layout_record)
            xpbSitDiaChildRecording.setStopPlayRound()
        }
    }

    /**
     * Created on first use; onDestroy touches it, so it is created then even if no hint was ever
     * played.
     */
    private val audioHelp by lazy {
        AudioPlayCommon(this)
    }

    /**
     * Only the hint audio is stopped here; the two player views are registered as lifecycle
     * observers in setListener.
     */
    override fun onPause() {
        super.onPause()
        if (audioHelp.isMediaPlaying) {
            audioHelp.setMediaPlayStop()
        }
    }

    /**
     * Stops the recorder without showing loading, releases the hint player, stops the chronometer
     * and cancels both animations.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyRecord()
        audioHelp.DestroyUtils()
        ctSitDiaChildTime.stop()
        if (lavSitDiaChild.isAnimating) {
            lavSitDiaChild?.cancelAnimation()
        }
        lottieSitDiaChildImgHelp?.cancelAnimation()
    }
}
