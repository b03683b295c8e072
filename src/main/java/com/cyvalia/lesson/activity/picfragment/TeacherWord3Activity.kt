/*
 * Shows a list of vocabulary cards one page at a time, with the word or its picture, an optional
 * example sentence with a highlighted part, the word audio, and a recording that is scored by an
 * oral evaluator into stars, and lets the scored recordings be uploaded and shared. initData picks
 * the card list from queryTemplateOut or queryDataOut, builds the per-module directory and
 * re-attaches recordings already on disk, then getData renders the page at position and starts its
 * audio. Playback and recording share the flags isRecording, allowAudioPlayback and isFocueRecord,
 * which decide whether a prepared player may start and whether an evaluation result still counts.
 * mHandler runs two 50 ms tick loops on the main looper, one for the recording time limit and one
 * for the playback progress rings. initView must create mediaPlayer, utils and oralUtil before
 * initData and setListener use them.
 */
package com.cyvalia.lesson.activity.picfragment

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.api.entity.share.ShareMedia
import com.cyvalia.api.entity.share.ShareMediaInfo
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.ToNextUnitDialog
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.getLocalPath
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepBase.BaseUploadActivity
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.tool.upload.createUploadUtil
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.mprogress.RoundPro
import com.cyvalia.common.view.mprogress.XCRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet
import kotlinx.android.synthetic.main.activity_teaching_word3.*

import java.io.File

/**
 * Ten views are routed through the single onClick keyed by view id, while the share button and the
 * share panel buttons get their own lambdas in setListener.
 */
class TeacherWord3Activity : BaseUploadActivity(), View.OnClickListener {

    /**
     * True while the word panel is visible and the picture hidden; each toggle click flips it, and
     * getData resets it on each page from wordType.
     */
    private var isHide: Boolean = true
    lateinit var outList: List<TemplateOutList>
    /**
     * Duration in ms of the last prepared audio, at least 1; it is both the playback progress
     * denominator and the base of the recording time limit.
     */
    private var timeTotal: Int = 0
    private var decZipToFile: String? = null
    /**
     * Per-module directory; recordings live at "$localPath/recordPath/<index>_ise.mp3", so each
     * card keeps one file named by its index.
     */
    private var localPath: String? = null
    /**
     * Index into outList of the card on screen; prevPage, nextPage and the restart dialog change
     * it before calling getData.
     */
    private var position: Int = 0
    /**
     * Starts at 0, becomes 1 after a successful share upload and 2 once a new score arrives after
     * that upload; 2 makes the share button upload again instead of reusing shareInfoBack.
     */
    private var isChangeRecoce = 0

    private var audioUrl: String? = null
    lateinit var utils: OnLineShareUtils
    private lateinit var oralUtil: OralUtil
    lateinit var mediaPlayer: MediaPlayer

    lateinit var common: AudioPlayCommon

    /**
     * Result of the last share upload; while null the share button uploads first instead of
     * opening the share panel.
     */
    private var shareInfoBack: ShareInfoBack? = null


    override fun onBindLayout(): Int {
        return R.layout.activity_teaching_word3
    }

    override fun initView() {
        // Posted so it runs after layout, when rl_parent.width is measured; the width is then
        // capped at the window width minus dp_124.
        rl_parent.post {
            var widthMax = WindowUtil.getWindowWidth(this) - px(com.cyvalia.common.R.dimen.dp_124)
            if (rl_parent.width > widthMax) {
                var layoutParams = rl_parent.layoutParams
                layoutParams.width = widthMax.toInt()
                rl_parent.layoutParams = layoutParams
            }
        }


        ivTeacherWordBack.setOnClickListener(this)
        rlContentAll.setOnClickListener(this)
        ivStopRecord.setOnClickListener(this)
        rlResult.setOnClickListener(this)
        ivPrevious.setOnClickListener(this)
        ivPlayRecord.setOnClickListener(this)
        ivRecord.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        ivWord4Change.setOnClickListener(this)
        ivPlayContent.setOnClickListener(this)


        common = AudioPlayCommon(this)
        // Registering the player as a lifecycle observer lets it follow the activity lifecycle
        // without explicit calls here.
        lifecycle.addObserver(common)

        mediaPlayer = MediaPlayer()
        utils = OnLineShareUtils(this)

        oralUtil = OralUtil.getInstance(this)
        initData()
        setListener()
    }

    override fun initData() {
        decZipToFile = getLocalPath() + "LELstudentUnit"
        // With neither source present, nothing is loaded and no page is rendered.
        if ((queryTemplateOut == null && queryDataOut == null)) {
            return
        }


        // The template source wins when both exist: it sets modeCode, moduleId, the title (falling
        // back to "Flashcards") and a localPath under the book name. The data source takes the
        // book from itself and uses the module id as the directory name when the book is null.
        // Example: book name "B1" and module id 7 give ".../LELstudentUnit/B1/m_7".
        val list: List<TemplateOutList>? = when {
            queryTemplateOut != null -> {
                modeCode = queryTemplateOut?.moduleCode ?: ""
                moduleId = queryTemplateOut?.moduleId
                localPath =
                    "$decZipToFile/${book?.bookName.toString()}/m_${queryTemplateOut?.moduleId}"

                if (!TextUtils.isEmpty(queryTemplateOut?.queryTempTitle)) {
                    tvTeacherWordTitles.text = queryTemplateOut?.queryTempTitle
                } else {
                    tvTeacherWordTitles.text = "Flashcards"
                }
                queryTemplateOut?.list
            }
            queryDataOut != null -> {
                moduleId = queryDataOut?.moduleId.toString()
                book = queryDataOut?.book
                localPath = "$decZipToFile/${if (book == null) "${queryDataOut?.moduleId}" else book?.bookName
                }/m_${queryDataOut?.moduleId}"
                queryDataOut?.pageOut?.data
            }
            else -> {
                null
            }
        }


        // Reset so a share after reloading counts as fresh.
        isChangeRecoce = 0
        // Each expected file name is looked up in the files found under recordPath, so a recording
        // left by an earlier session is re-attached to its card by index; index 3 checks
        // "$localPath/recordPath/3_ise.mp3".
        var fileFind = StringTUtils.fileFind(localPath, "recordPath")
        // A null or empty list cannot be shown, so the user gets an error toast and the screen
        // closes.
        if (list.isNullOrEmpty()) {
            toast(getString(com.cyvalia.common.R.string.msg_data_error))
            finish()
        } else {
            outList = list
            for (index in this.outList.indices) {
                var suffix = "$localPath/recordPath/" + index + "_ise.mp3"
                if (fileFind.contains(suffix)) {
                    this.outList[index].recordLoaclPath = suffix
                }
            }
            getData(position)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivTeacherWordBack -> {
                finish()
            }
            // Both the toggle icon and the whole content area swap between the word panel and the
            // picture.
            R.id.ivWord4Change, R.id.rlContentAll -> {
                if (isHide) {
                    rlContentWord.visibility = View.GONE
                    ivContentImg.visibility = View.VISIBLE
                } else {
                    rlContentWord.visibility = View.VISIBLE
                    ivContentImg.visibility = View.GONE
                }
                isHide = !isHide
            }
            R.id.ivPlayContent -> {
                // Both rings are reset and isClickVoice set so the handler draws on the voice
                // ring; the word audio is streamed with an async prepare. destroyRecord runs
                // afterwards, which cancels any recording and marks its result to be ignored;
                // isRecording is false again by the time onPrepared checks it.
                clickAudioPermissions() {
                    resetProgress()
                    isClickVoice = true
                    playContent(audioUrl, false)
                    destroyRecord()
                }
            }
            //停止录音
            R.id.ivStopRecord -> {
                stopRecordFocus()
            }
            R.id.rlResult -> {

                rlResult.visibility = View.GONE
            }
            //上一页
            R.id.ivPrevious -> {
                prevPage()
            }

            //录音评测
            R.id.ivPlayRecord -> {
                // Playback is stopped and isRecording set before playRecord, so an async prepare
                // that finishes meanwhile will not start audio over the recording.
                clickAudioPermissions() {
                    stopAudioPlayback()
                    isRecording = true
                    playRecord()
                }
            }

            //录音回放
            R.id.ivRecord -> {
                // Replays this card's own recording from disk on the record ring; destroyRecord
                // runs first so isRecording is already false when the prepared listener checks it.
                // Without a recording only a toast is shown.
                clickAudioPermissions() {
                    resetProgress()
                    isClickVoice = false
                    destroyRecord()
                    if (outList[position].recordLoaclPath.isNullOrEmpty()) {
                        toast(getString(R.string.msg_please_complete_record))
                        return@clickAudioPermissions
                    }

                    playContent(outList[position].recordLoaclPath, true)
                    return@clickAudioPermissions
                }
            }

            //下一页
            R.id.ivNext -> {
                nextPage()
            }
            else -> {
            }
        }

    }

    /**
     * Chooses which ring the START_PLAY_AUDIO loop draws on: true for the word audio, false for
     * the user's recording.
     */
    private var isClickVoice = false

    /**
     * Elapsed playback time in ms, estimated by the handler in 50 ms steps instead of being read
     * from the player.
     */
    private var playAudioPro: Int = 0
    private fun setListener() {
        // Starts only when playback is still wanted and no recording runs, so a slow async prepare
        // cannot talk over the microphone. The duration is coerced to at least 1 ms, and the
        // progress loop restarts from 0.
        mediaPlayer.setOnPreparedListener { mp: MediaPlayer? ->
            if (allowAudioPlayback && !isRecording) {
                timeTotal = mp?.duration?.coerceAtLeast(1) ?: 0
                mediaPlayer.start()
                mHandler.removeMessages(START_PLAY_AUDIO)
                playAudioPro = 0
                mHandler.sendEmptyMessage(START_PLAY_AUDIO)
            }
        }
        mediaPlayer.setOnCompletionListener { }

        ivTeacherWordShare.setOnClickListener {

            // Sharing needs the share app installed, checked through ConfigApplication; otherwise
            // only a toast is shown.
            if (!ConfigApplication.getInstance().isWXAppInstalled()) {
                toast(getString(com.cyvalia.common.R.string.msg_uninstall_wechat))
                return@setOnClickListener
            }
            // Disabled to block repeat taps; each way out (panel closed, upload finished or
            // failed, nothing to share, dialog refused) enables it again.
            ivTeacherWordShare.isEnabled = false
            // The first share, or a share after a new score (isChangeRecoce == 2), uploads the
            // recordings; otherwise the panel opens with the stored upload result.
            if (shareInfoBack == null) {
                ShareRecord()
            } else if (isChangeRecoce == 2) {
                ShareRecord()
            } else {
                llCommonShowSaveAll.visibility = View.GONE
                rlCommonShowWechartBg.visibility = View.VISIBLE
            }

        }

        // Builds a ShareBean from the current card and the upload result, with the share code from
        // getInfoUrl, and opens the share screen as type 5.
        llCommonShowshareFriend.setOnClickListener {
            rlCommonShowWechartBg.visibility = View.GONE
            ivTeacherWordShare.isEnabled = true
            var infoUrl = utils.getInfoUrl(
                shareInfoBack,
                ConfigApplication.getInstance().pUserInfo?.nickName,
                "",
                5
            )
            var bean =
                ShareBean(
                    book.bookName,
                    outList[position].bgImg,
                    shareInfoBack?.mediaPath,
                    infoUrl.shareCode,
                    outList[position].answer,
                    word = outList[position].enName
                )

            ARouter.getInstance()
                .build("/common/ShareActivity")
                .withInt("type", 5)
                .withSerializable("bean", bean)
                .navigation()
        }
        llCommonShowshareAll.setOnClickListener {
            rlCommonShowWechartBg.visibility = View.GONE
            ivTeacherWordShare.isEnabled = true
            var infoUrl = utils.getInfoUrl(
                shareInfoBack,
                ConfigApplication.getInstance().pUserInfo?.nickName,
                "",
                5
            )
            var bean =
                ShareBean(
                    book.bookName,
                    outList[position].bgImg,
                    shareInfoBack?.mediaPath,
                    infoUrl.shareCode,
                    outList[position].answer,
                    word = outList[position].enName
                )

            // Same as the other panel button, but it also passes isFriend = false to the share
            // screen.
            ARouter.getInstance()
                .build("/common/ShareActivity")
                .withInt("type", 5)
                .withSerializable("bean", bean)
                .withBoolean("isFriend", false)
                .navigation()
        }
        // Closing the panel re-enables the share button, which was disabled when the panel opened.
        tvGameCommonShowWC.setOnClickListener {
            ivTeacherWordShare.isEnabled = true
            rlCommonShowWechartBg.visibility = View.GONE
        }
    }

    /**
     * True when the trimmed word is non-empty and has no whitespace; it lengthens the time limit
     * and flips one evaluator flag.
     */
    private var isSingleWordEvaluation: Boolean = false
    private var wordEng = ""
    private var recordTimeTotal = 0
    private fun playRecord() {
        if (rlResult.visibility == View.VISIBLE) {
            rlResult.visibility = View.GONE
        }

        // a single word is a non-empty text without any whitespace
        val trimmedWord = wordEng.trim()
        isSingleWordEvaluation = trimmedWord.isNotEmpty() && trimmedWord.all { !it.isWhitespace() }
        // Example: audio of 2000 ms and the word "apple" give 5000; "good morning" gives 2000. The
        // handler then allows this plus RECORD_EXTRA_TIME_MS before stopping.
        recordTimeTotal = timeTotal +
                (if (isSingleWordEvaluation) SINGLE_WORD_EXTRA_TIME_MS else 0)

        // Book, unit, module and word context, passed to the evaluator as one string.
        val errorLocalLog = ErrorLocalLog(
            book.bookId.toString(),
            queryTemplateOut?.getUnitId().toString(),
            modeCode,
            moduleId = moduleId,
            word = wordEng
        )

        // The recording is written to "<position>_ise.mp3" under recordPath; the seventh argument
        // is false for a single word and true for a phrase.
        oralUtil.setOralUtil(
            1,
            wordEng,
            recordTimeTotal,
            errorLocalLog.toString(),
            "$localPath/recordPath/",
            "${position}_ise.mp3",
            !isSingleWordEvaluation,
            object : OralUtil.OnOralCallBack {
                // Clearing isFocueRecord makes the coming result count. The card's old file is
                // deleted and the time-limit loop starts from 0.
                override fun onStart() {
                    isRecording = true
                    showRecording(true)
                    isFocueRecord = false

                    evalProgress = 0
                    var productDir =
                        File("$localPath/recordPath/${position}_ise.mp3")
                    Utils.deleteDir(productDir)
                    mHandler.sendEmptyMessage(START_RECORD_TIME)
                }

                // The recording UI is reset on every result, but a null result or one from a
                // cancelled recording (isFocueRecord) gets no score.
                override fun onResult(it: TAIOralEvaluationRet?) {
                    isRecording = false
                    hideLoading()
                    showRecording(false)
                    ivRecord.setImageResource(R.mipmap.teaword_record_play)

                    it ?: return
                    if (isFocueRecord) {
                        return
                    }

                    setStarShow(it)
                    // A scored result is uploaded as type 2 with the integer score; for bookType 1
                    // two more reports, "2" and "1", carry the same score.
                    UpLoadLearnByTyple(2, it.suggestedScore.toInt())
                    if (queryTemplateOut != null && queryTemplateOut?.bookType == 1) {
                        addODFReport(
                            wordEng,
                            it.suggestedScore.toInt().toString(),
                            "2"
                            , null
                        )
                        addODFReport(
                            wordEng,
                            it.suggestedScore.toInt().toString(),
                            "1"
                            , null
                        )
                    }
                }

                override fun onRecording(volume: Int) {
                    // The volume callback touches views, so it is posted to the UI thread; the
                    // level is multiplied by 8 for the two line views.
                    runOnUiThread {
                        line1.setVolume(8 * volume)
                        line2.setVolume(8 * volume)
                    }
                }

                // Clears the recording state and stops the time-limit loop, so a later
                // START_RECORD_TIME tick cannot call stopRecordFocus.
                override fun onError(info: String?, isMatchingFailed: Boolean) {
                    isRecording = false
                    mHandler.removeMessages(START_RECORD_TIME)
                    evalProgress = 0
                    showRecording(false)
                    hideLoading()
                    toast(getString(R.string.read_deil_vertical_test_renew))
                }
            })
    }

    /**
     * Stops the time-limit loop and moves isChangeRecoce from 1 to 2, so the next share uploads
     * again. The file path and the score string saved on the card are what ShareRecord later uses
     * to choose which cards to share.
     */
    private fun setStarShow(it: TAIOralEvaluationRet) {
        mHandler.removeMessages(START_RECORD_TIME)
        if (isChangeRecoce == 1) {
            isChangeRecoce = 2
        }

        outList[position].recordLoaclPath = "$localPath/recordPath/${position}_ise.mp3"
        tvScore.text = it.suggestedScore.toInt().toString()
        this.outList[position].answer = it.suggestedScore.toInt().toString()
        rlResult.visibility = View.VISIBLE


        // Scores below 30 give no star, 30 to 59 one star, 60 to 80 two, 81 and above three.
        // Example: 75 gives two stars, the good-job image and the middle sound; 45 gives one star,
        // try-again and the fail sound.
        if (it.suggestedScore < 30) {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivExtOrTry.setImageResource(R.mipmap.tryagainpic)
        } else if (it.suggestedScore < 60) {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivExtOrTry.setImageResource(R.mipmap.tryagainpic)
        } else if (it.suggestedScore < 81) {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivExtOrTry.setImageResource(R.mipmap.goodjob)
        } else {
            starOne.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            starTwo.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            starThree.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivExtOrTry.setImageResource(R.mipmap.excellent)
        }


        when {
            it.suggestedScore < 60 -> {
                common.PlayMedia("gameflipfail.mp3", true)
            }
            it.suggestedScore < 81 -> {
                common.PlayMedia("fanHappyGood.mp3", true)
            }
            else -> {
                common.PlayMedia("gameflipsuccess.mp3", true)
            }
        }
    }

    /**
     * Set by destroyRecord so the result of a cancelled recording is dropped; cleared again in
     * onStart.
     */
    private var isFocueRecord = false
    /**
     * Reached from the stop button and from the time-limit loop. With no recording running, only
     * the UI is reset. Otherwise the loading view shows until onResult or onError hides it, unless
     * the recording was cancelled.
     */
    private fun stopRecordFocus() {
        if (!isRecording) {
            showRecording(false)
            mHandler.removeMessages(START_RECORD_TIME)
            return
        }
        isRecording = false
        if (!isFocueRecord) {
            showLoading()
        }
        showRecording(false)
        mHandler.removeMessages(START_RECORD_TIME)
        oralUtil.stopRecord {
            rlResult.visibility = View.INVISIBLE
            rlRecording.visibility = View.INVISIBLE

            ivPlayRecord.visibility = View.VISIBLE
        }

    }

    /**
     * Cancels without scoring: marking isFocueRecord before stopping makes onResult skip the
     * score. Used on page changes and before playback so a recording never outlives its card.
     */
    private fun destroyRecord() {
        rlResult.visibility = View.INVISIBLE
        hideLoading()
        mHandler.removeMessages(START_RECORD_TIME)
        isFocueRecord = true
        if (isRecording) {
            isRecording = false
            oralUtil.stopRecord {
                rlResult.visibility = View.INVISIBLE
                rlRecording.visibility = View.INVISIBLE

                ivPlayRecord.visibility = View.VISIBLE
            }
            return
        }

        rlRecording.visibility = View.INVISIBLE
        ivPlayRecord.visibility = View.VISIBLE
    }

    /**
     * The record button is disabled while recording, so a second recording cannot start on top of
     * the first.
     */
    private fun showRecording(isRecord: Boolean) {
        if (isRecord) {
            ivPlayRecord.setImageResource(R.mipmap.teaword_record_star_un)
            ivPlayRecord.isEnabled = false
            rlRecording.visibility = View.VISIBLE
        } else {
            ivPlayRecord.setImageResource(R.mipmap.teaword_record_star)
            ivPlayRecord.isEnabled = true
            rlRecording.visibility = View.INVISIBLE
        }
    }

    /**
     * Local files are prepared synchronously and URLs asynchronously; in both cases playback
     * starts in the prepared listener, and only while allowAudioPlayback is still true.
     */
    private fun playContent(audioUrl: String?, isLocation: Boolean) {
        try {
            allowAudioPlayback = true
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.reset()
            mediaPlayer.setDataSource(audioUrl)
            if (isLocation) {
                mediaPlayer.prepare()
            } else {
                mediaPlayer.prepareAsync()
            }
        } catch (e: Exception) {
            // On any exception the flag is cleared and the stack trace printed; the exception does
            // not reach the caller.
            allowAudioPlayback = false
            e.printStackTrace()
        }
    }


    /**
     * Clearing the flag first keeps a pending async prepare from starting playback after this
     * returns; an IllegalStateException from isPlaying or stop is caught.
     */
    private fun stopAudioPlayback() {
        allowAudioPlayback = false

        resetProgress()
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun getData(position: Int) {
        // An index past the end renders nothing.
        if (position >= outList.size) return

        // Sends an upload event of type 5 each time a card is shown, with the book id, module code
        // and template code.
        uploadUtil.upLoad(5, book?.bookId, modeCode, templateCode, null, null, null)

        // A wordType of 2 opens a card on its picture; any other value opens it on the word text.
        if (queryTemplateOut != null) {
            if (queryTemplateOut?.wordType == 2) {
                isHide = false
                rlContentWord.visibility = View.GONE
                ivContentImg.visibility = View.VISIBLE
            } else {
                isHide = true
                rlContentWord.visibility = View.VISIBLE
                ivContentImg.visibility = View.GONE
            }
        } else if (queryDataOut.wordType == 2) {
            isHide = false
            rlContentWord.visibility = View.GONE
            ivContentImg.visibility = View.VISIBLE
        } else {
            isHide = true
            rlContentWord.visibility = View.VISIBLE
            ivContentImg.visibility = View.GONE
        }
        // Without an image the word panel is forced and every way of switching to the picture is
        // hidden or disabled.
        if (outList[position].bgImg.isNullOrEmpty()) {
            ivWord4Change.visibility = View.GONE
            rlContentWord.visibility = View.VISIBLE
            ivContentImg.visibility = View.GONE
            rlContentAll.isClickable = false
            rlContentAll.isEnabled = false
            ivContentImg.isClickable = false
            ivContentImg.isEnabled = false
        }

        Glide.with(this).load(outList[position].bgImg).diskCacheStrategy(
            DiskCacheStrategy.ALL
        ).into(ivContentImg)



        var text = outList[position].enName
        FragmentChoseUtils.setTextSizeSS(text, tvContentEng,this)


        var char = outList[position] ?: return
        tvContentEng.text = char.enName
        tv_recording_Eng.text = char.enName
        // The example row is hidden only when both the English and the Chinese sentence are empty.
        if (char.exampleSentenceEn.isNullOrEmpty() && char.exampleSentenceCn.isNullOrEmpty()) {
            llContentExample.visibility = View.GONE
        } else {
            llContentExample.visibility = View.VISIBLE
            var text = char.exampleSentenceEn
            var redElement = char.redExampleSentence
            val styledText = SpannableStringBuilder(text)
            val redStart = text.indexOf(redElement, 0, false)
            if (redStart >= 0) {
                styledText.setSpan(
                    TextAppearanceSpan(this, com.cyvalia.common.R.style.style_teacher_word3),
                    redStart,
                    redStart + redElement.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            tv_example_en.text = styledText
            tv_example_cn.text = char.exampleSentenceCn
        }


        // The card's Chinese text shows when non-empty, while the recording overlay's copy needs
        // non-blank text, so whitespace-only text shows only on the card.
        var cnName = char.cnName
        if (cnName.isNotNullOrEmpty()) {
            tvContentChi.visibility = View.VISIBLE
            tvContentChi.text = cnName
        } else {
            tvContentChi.visibility = View.GONE
        }
        tv_recordin_Chi.visibility = if (cnName.isNotNullOrBlank()) View.VISIBLE else View.GONE
        tv_recordin_Chi.text = cnName



        // Example: position 2 of 10 cards shows "3/10". The word audio then plays on its own, and
        // the record icon shows whether this card already has a recording.
        tvPage.text = "${position + 1}/${outList.size}"
        audioUrl = outList[position].audioUrl
        wordEng = outList[position].enName
        isClickVoice = true
        playContent(audioUrl, false)
        if (TextUtils.isEmpty(outList[position].recordLoaclPath)) {

            ivRecord.setImageResource(R.mipmap.teaword_record_stop)
        } else {

            ivRecord.setImageResource(R.mipmap.teaword_record_play)
        }
    }


    /**
     * The index is changed before getData renders, and destroyRecord runs after, so a running
     * recording is cancelled and its result ignored.
     */
    private fun prevPage() {
        resetProgress()
        if (position > 0) {
            getData(--position)
            destroyRecord()
        }

    }

    private fun nextPage() {
        resetProgress()
        // On the last card, bookType 1 or 3 opens the next-unit dialog, whose callback reports
        // reading info and closes after 200 ms whatever the answer; other books ask to restart,
        // where yes goes back to card 0 and no closes.
        if (position < outList.size - 1) {
            getData(++position)
            destroyRecord()
        } else {
            if (queryTemplateOut?.bookType == 1 || queryTemplateOut?.bookType == 3) {
                XPopup.Builder(this).asCustom(ToNextUnitDialog(this,
                    queryTemplateOut.isEndModule(),
                    callback = object : ToNextUnitDialog.OnDialogCallback {
                        override fun DialogCallback(comfirm: Boolean) {
                            ReportReadInfoUpLoad()
                            Handler().postDelayed({
                                finish()
                            }, 200)
                        }

                    })).show()
            } else {
                CommomDialogText(this,
                    com.cyvalia.common.R.style.dialog,
                    getString(com.cyvalia.common.R.string.chongxinxuexi)) { dialog, confirm ->
                    dialog.dismiss()
                    if (confirm) {
                        this.position = 0
                        getData(0)
                        destroyRecord()
                    } else {
                        finish()
                    }
                }.apply {
                    this.setPositiveButton(getString(com.cyvalia.common.R.string.yes))
                    this.setNegativeButton(getString(com.cyvalia.common.R.string.no))
                }.show()
            }
        }

    }

    /**
     * 由于进度条分两个图标显示，所以需要分开重置所有进去并且对当前进度置0，停止或者销毁Handler进度消息
     * */
    private fun resetProgress() {
        playAudioPro = 0
        mHandler.removeMessages(START_PLAY_AUDIO)
        findViewById<RoundPro>(R.id.rpProgressPlayRecord).setProgress(0)
        findViewById<RoundPro>(R.id.rpProgressPlayVoice).setProgress(0)
    }

    /**
     * Elapsed recording time in ms, advanced by 50 per tick and reset to 0 in onStart and onError.
     */
    var evalProgress = 0
    private val mHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Progress is a percentage of recordTimeTotal plus RECORD_EXTRA_TIME_MS.
                    // Example: recordTimeTotal 5000 gives a limit of 9000, so 4500 ms shows 50;
                    // the tick where evalProgress reaches 9000 stops the recording through
                    // stopRecordFocus.
                    START_RECORD_TIME -> {

                        findViewById<XCRoundProgressBar>(R.id.conProgress)
                            .setProgress(evalProgress * 100 / (recordTimeTotal + RECORD_EXTRA_TIME_MS))
                        if (evalProgress < recordTimeTotal + RECORD_EXTRA_TIME_MS) {
                            sendEmptyMessageDelayed(START_RECORD_TIME, 50)
                        } else {
                            removeMessages(START_RECORD_TIME)
                            stopRecordFocus()
                            evalProgress = 0
                        }
                        evalProgress += 50
                    }
                    // Draws playAudioPro * 100 / timeTotal on the ring chosen by isClickVoice;
                    // with timeTotal 2000 the tick at 1000 shows 50. Once the count reaches
                    // timeTotal the loop stops and the ring goes back to 0.
                    START_PLAY_AUDIO -> {

                        if (timeTotal > 0) {
                            var i = playAudioPro * 100 / timeTotal
                            if (isClickVoice) {
                                findViewById<RoundPro>(R.id.rpProgressPlayVoice).setProgress(i.toLong())
                            } else {
                                findViewById<RoundPro>(R.id.rpProgressPlayRecord).setProgress(i.toLong())
                            }
                        }
                        if (playAudioPro >= timeTotal) {
                            removeMessages(START_PLAY_AUDIO)
                            playAudioPro = 0
                            if (isClickVoice) {
                                findViewById<RoundPro>(R.id.rpProgressPlayVoice).setProgress(0)
                            } else {
                                findViewById<RoundPro>(R.id.rpProgressPlayRecord).setProgress(0)
                            }
                        } else {
                            sendEmptyMessageDelayed(START_PLAY_AUDIO, 50)
                            playAudioPro += 50
                        }
                    }
                }
            }
        }

    /**
     * Gate read by the prepared listener: set by playContent, cleared by stopAudioPlayback and by
     * a failed playContent.
     */
    private var allowAudioPlayback = false
    private var moduleId: String? = null
    var uploadUtil = createUploadUtil(this)
    /**
     * Shared by the click handlers, the prepared listener and the evaluator callbacks to tell
     * whether the microphone is in use.
     */
    private var isRecording = false


    /**
     * Only cards with a score in answer are shared, each with its score, names, image and local
     * recording path. The 1-based numbers of unscored cards are collected, e.g. "2 5 ". No scored
     * card gives a toast; some missing asks for confirmation listing them; all scored uploads
     * directly. Module type "6" and code "M001" are fixed.
     */
    private fun ShareRecord() {
        val standardShareInfo = ShareMediaInfo()
        standardShareInfo.bookId = book?.bookId ?: 0L
        standardShareInfo.moduleId = moduleId
        standardShareInfo.moduleType = "6"
        standardShareInfo.moduleCode = "M001"
        val list = ArrayList<ShareMedia>()
        val pathesList: MutableList<String> = java.util.ArrayList()
        var count = 0
        var isNoContect = ""
        for (i in outList.indices) {
            val templateOutList = outList[i]
            var shareMedia = ShareMedia()

            if (!TextUtils.isEmpty(templateOutList.answer)) {
                shareMedia.socre = templateOutList.answer.toInt()
                count += 1

                var recordLoaclPath = templateOutList.recordLoaclPath
                pathesList.add(recordLoaclPath)

                shareMedia.chName = templateOutList.cnName
                shareMedia.enName = templateOutList.enName
                shareMedia.imgurl = templateOutList.bgImg
                shareMedia.moduleType = "6"
                shareMedia.title = templateOutList.title
                list.add(shareMedia)
            } else {
                isNoContect += (i + 1).toString() + " "
            }
        }

        //录音列表没有一条有效数据
        if (count == 0) {
            toast(getString(R.string.msg_error_share_no_record))
            ivTeacherWordShare.isEnabled = true
            return
        }
        //当录音的长度不足列表长度时，需要提供对话框确认是否提交
        if (count < outList.size) {
            CommomDialogText(this,
                com.cyvalia.common.R.style.dialog,
                isNoContect + getString(R.string.msg_error_title_share_no_record)) { dialog, confirm ->
                dialog.dismiss()
                if (confirm) {
                    standardShareInfo.list = list
                    UpInfo(standardShareInfo, pathesList)
                } else {
                    ivTeacherWordShare.isEnabled = true
                }
            }.show()
            return
        }
        //录音列表完整
        standardShareInfo.list = list
        UpInfo(standardShareInfo, pathesList)
    }


    /**
     * On success the result gets the book cover and name, isChangeRecoce becomes 1 and the share
     * panel opens; on error only the button and the loading view are reset.
     */
    private fun UpInfo(mediaInfo: ShareMediaInfo, localPathes: List<String>) {
        showLoading()
        utils.ShowMediaService(localPathes,
            mediaInfo,
            object : OnLineShareUtils.OnLineShareCallBack {
                override fun onSuccess(result: ShareInfoBack?) {
                    result?.let {
                        ivTeacherWordShare.isEnabled = true
                        hideLoading()
                        it.mediaPath = book?.bookCoverUrl
                        it.bookName = book?.bookName
                        it.isPicture = true
                        isChangeRecoce = 1
                        shareInfoBack = it
                        llCommonShowSaveAll.visibility = View.GONE
                        rlCommonShowWechartBg.visibility = View.VISIBLE
                    }
                }

                override fun onError(msg: String) {
                    ivTeacherWordShare.isEnabled = true
                    hideLoading()
                }
            })
    }


    /**
     * Removing every pending message stops both tick loops from touching views after destruction;
     * the player is then stopped if playing and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
    }

    /**
     * What codes 0 and 1 for the two handler loops and the time paddings in ms added to the
     * recording limit.
     */
    companion object {
        private const val START_RECORD_TIME: Int = 0
        private const val START_PLAY_AUDIO = 1
        private const val RECORD_EXTRA_TIME_MS = 4000
        private const val SINGLE_WORD_EXTRA_TIME_MS = 3000
    }
}
