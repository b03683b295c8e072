/*
 * Shows a list of vocabulary items from a QueryTemplateOut passed in the intent, and lets the
 * learner play each word's reference audio, record a reading, get it scored, and share the scored
 * recordings. initView reads the extra and wires listeners, and initData normalises each item's
 * fields and restores saved recordings from the WordCard4Pojo table. setDataList then builds the
 * list and selects the first row, and clickInfoSet renders whichever item is selected. A recording
 * flows through OralUtil into setStarShow, which shows stars, plays a sound and saves the result
 * to the database. Sharing goes from ShareRecord to UpInfo to the share panel and then to
 * ShareActivity, and itemClick/indexClick, isRecording and isChangeRecoce tie these steps
 * together.
 */
package com.cyvalia.lesson.activity.picfragment

import android.media.MediaPlayer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.lesson.ODFQuestionList
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.ShareInfoBack
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.api.entity.online.WordCard4Pojo
import com.cyvalia.api.entity.share.ShareBean
import com.cyvalia.api.entity.share.ShareMedia
import com.cyvalia.api.entity.share.ShareMediaInfo
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.db.dao.WordCard4PojoDao
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.kt.ErrorLocalLog
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.kt.getLocalPath
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.tool.oral.OralUtil
import com.cyvalia.common.tool.share.OnLineShareUtils
import com.cyvalia.common.view.Utils
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.Word5Adapter
import com.cyvalia.lesson.utils.FragmentChoseUtils
import com.tencent.taisdk.TAIOralEvaluationRet

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_vocabulary2.*

import org.json.JSONException
import org.json.JSONObject

class Vocabulary2Activity : BaseActivity(), View.OnClickListener {

    private var queryTemplateOut: QueryTemplateOut? = null
    private var localPath: String? = null
    /**
     * Position of the selected row; it starts at 0, so the first item is selected when the list is
     * built.
     */
    private var indexClick = 0//点击第几个
    private var starNum = 0//学生已经取得的星数
    private var completeNum = 0//完成数量
    /**
     * Share state: 0 after loading, 2 after a new score is saved, and 1 after an upload succeeds;
     * the share button re-uploads only when the value is 2 or nothing has been uploaded yet.
     */
    private var isChangeRecoce = 0//录音是否改变
    private var shareInfoBack: ShareInfoBack? = null
    /**
     * Prefix of the database keys; row i is stored under keyPath + i, so keyPath "abc" and row 3
     * give key "abc3".
     */
    private var keyPath = ""
    /**
     * The currently selected item, the same object as mAdapter.data[indexClick]; clickInfoSet,
     * recording and scoring all read it.
     */
    private var itemClick: TemplateOutList? = null
    lateinit var utils: OnLineShareUtils
    lateinit var outList: List<TemplateOutList>

    private var dao: WordCard4PojoDao? = null
    /**
     * Created on first use; it plays only the short result sounds from assets, and onDestroy
     * releases it.
     */
    val mediaPlayer by lazy { MediaPlayer() }
    override fun onBindLayout(): Int = R.layout.activity_vocabulary2

    override fun initView() {
        // The two playback progress views observe the activity lifecycle, so their playback
        // follows the activity's lifecycle events.
        lifecycle.addObserver(rp_original_sound)
        lifecycle.addObserver(rp_play)
        utils = OnLineShareUtils(this)

        // The module data arrives as a Serializable extra under the key "moduleCode"; initData
        // depends on it being set here first.
        queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut
        oralUtil = OralUtil.getInstance(this)
        setListener()
    }

    override fun initData() {
        // The root directory for this student's local recordings; localPath below adds keyPath and
        // moduleId (or "path") beneath it.
        val studentPath = "${getLocalPath(this)}LEPStudentPath"
        if (queryTemplateOut == null) {
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error));return
        }
        val byId: List<TemplateOutList>? = queryTemplateOut?.list
        starNum = queryTemplateOut?.starNum!!//学生已经取得的星数
        // If the module has no keyPath, the moduleId text is used, which keeps database keys
        // distinct per module.
        keyPath = queryTemplateOut?.keyPath ?: queryTemplateOut?.moduleId.toString()
        localPath = studentPath + "/" + queryTemplateOut?.keyPath + "/" + (queryTemplateOut?.moduleId ?: "path")
        isChangeRecoce = 0

        // An empty or missing list makes the screen unusable, so the activity closes before
        // outList, which is lateinit, would be read.
        if (byId.isNullOrEmpty()) {
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error));finish();return
        } else outList = byId
        dao = ConfigApplication.getInstance().dbInstance.wordCard4PojoDao()

        completeNum = 0
        // Each item gets display fields from whichever source field is non-empty. enName comes
        // from wordEngName, else title; cnName from wordChnName, else title; and bgImg from
        // imgUrl, then imageUrl, then wordImageUrl.
        outList.forEachIndexed { i, template ->
            if (isNotNullOrEmpty(template.wordEngName)) {
                template.enName = template.wordEngName
            } else if (isNotNullOrEmpty(template.title)) template.enName = template.title
            if (isNotNullOrEmpty(template.wordChnName)) {
                template.cnName = template.wordChnName
            } else if (isNotNullOrEmpty(template.title)) template.cnName = template.title
            if (isNotNullOrEmpty(template.imgUrl)) {
                template.bgImg = template.imgUrl
            } else if (isNotNullOrEmpty(template.imageUrl)) {
                template.bgImg = template.imageUrl
            } else if (isNotNullOrEmpty(template.wordImageUrl)) {
                template.bgImg = template.wordImageUrl
            }
            if (isNotNullOrEmpty(template.wordAudioUrl)) {
                template.audioUrl = template.wordAudioUrl
            }
            //查询数据
            val id = dao?.find(keyPath + i)
            // A saved record counts as complete only if its file path is non-empty, the file
            // exists with non-zero length, and its word still matches this row's enName. A record
            // left at the same position by a different word is therefore ignored.
            if (id?.locationPtah?.isNotEmpty() == true && File(id.locationPtah).length() != 0L && template.enName == id.word) {
                completeNum++
                template.recordLoaclPath = id.locationPtah
                template.score = id.score
                template.wordCard4Pojo = id
            }

        }
        // Shows completed/total here; the selection that follows in setDataList overwrites this
        // text with the selected position/total.
        tvOrder.text = "$completeNum / ${outList.size}"
        setDataList()

    }

    private var isFocueRecord = false

    private fun setDataList() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = Word5Adapter()
        recyclerView.adapter = mAdapter
        mAdapter?.setNewData(outList)
        // Tapping the selected row does nothing, and taps are refused while a recording is in
        // progress, so the word under evaluation cannot change mid-recording.
        mAdapter?.setOnItemClickListener { _, _, position ->
            if (indexClick == position) return@setOnItemClickListener
            if (isRecording) {
                toast(this, getString(com.cyvalia.common.R.string.msg_word_testing));return@setOnItemClickListener
            }
            // The old item is deselected and redrawn before itemClick is reassigned, because
            // clickInfoSet reads the new itemClick when it renders.
            itemClick?.selected = false
            mAdapter?.setData(indexClick, itemClick!!)//回归默认
            itemClick = mAdapter?.data?.get(position)
            indexClick = position
            itemClick?.let {
                clickInfoSet()
                // Shows the 1-based position, e.g. row index 2 of 10 shows "3 / 10".
                tvOrder.text = "${indexClick + 1} / ${mAdapter?.data?.size}"

            }
            itemClick?.selected = true
            mAdapter?.setData(indexClick, itemClick!!)//改变选中选项
        }
        tvOrder.text = "${indexClick + 1} / ${mAdapter?.data?.size}"
        // Initial selection of the row at indexClick, which is 0 on first load, done the same way
        // as a tap.
        itemClick = mAdapter?.data?.get(indexClick)
        itemClick?.selected = true
        mAdapter?.setData(indexClick, itemClick!!)
        clickInfoSet()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivChange -> {
                // Toggles between the picture group and the word group; the word group is made
                // INVISIBLE rather than GONE, so it still takes up layout space.
                if (groupImg.visibility == View.GONE) {
                    groupWord.visibility = View.INVISIBLE
                    groupImg.visibility = View.VISIBLE
                } else {
                    groupWord.visibility = View.VISIBLE
                    groupImg.visibility = View.GONE
                }
                // Hides the example line when the item has no sentence in either language, even
                // after the toggle.
                if (itemClick?.exampleSentenceEn.isNullOrEmpty() && itemClick?.exampleSentenceCn.isNullOrEmpty()) {
                    tvWordChi.visibility = View.GONE
                }
            }
            R.id.shadeEvaluation -> {
                groupEvaluation.visibility = View.GONE
            }
            R.id.ivShare -> {
                // WeChat must be installed; the button is disabled next so repeat taps are ignored
                // until an outcome re-enables it.
                if (!ConfigApplication.getInstance().isWXAppInstalled()) {
                    toast(this, getString(com.cyvalia.common.R.string.msg_uninstall_wechat));return
                }
                ivShare.isEnabled = false
                // If a share already exists and no new score has been made since (value 1), the
                // share panel opens directly; a new score (value 2) or no previous share triggers
                // a fresh upload.
                if (shareInfoBack != null) {
                    if (isChangeRecoce == 2) ShareRecord()
                    else {
                        llCommonShowSaveAll.visibility = View.GONE
                        rlCommonShowWechartBg.visibility = View.VISIBLE
                    }
                } else {
                    ShareRecord()
                }
            }
            R.id.llCommonShowshareFriend -> {
                rlCommonShowWechartBg.visibility = View.GONE
                ivShare.isEnabled = true
                val info = utils.getInfoUrl(shareInfoBack, ConfigApplication.getInstance().pUserInfo?.nickName, "", 5)
                // Builds the share card from the selected item's image, score and word, plus the
                // uploaded media path and the share code from getInfoUrl.
                val bean = ShareBean(queryTemplateOut?.book?.bookName, outList[indexClick].bgImg, shareInfoBack?.mediaPath, info.shareCode, outList[indexClick].score.toString(), 0, 0, 0, outList[indexClick].enName, null)
                ARouter.getInstance().build("/common/ShareActivity").withInt("type", 5).withSerializable("bean", bean).navigation()

            }
            R.id.llCommonShowshareAll -> {
                rlCommonShowWechartBg.visibility = View.GONE
                ivShare.isEnabled = true
                val info = utils.getInfoUrl(shareInfoBack, ConfigApplication.getInstance().pUserInfo?.nickName, "", 5)
                val bean = ShareBean(queryTemplateOut?.book?.bookName, outList[indexClick].bgImg, shareInfoBack?.mediaPath, info.shareCode, outList[indexClick].score.toString(), 0, 0, 0, outList[indexClick].enName, null)
                // Same as sharing to a friend, but with isFriend set to false.
                ARouter.getInstance().build("/common/ShareActivity").withInt("type", 5).withSerializable("bean", bean).withBoolean("isFriend", false).navigation()
            }
            R.id.tvGameCommonShowWC -> rlCommonShowWechartBg.visibility = View.GONE
            // Before the reference audio starts, the learner's recording is stopped if it is
            // playing, so only one of the two plays at a time.
            R.id.ic_original_sound, R.id.rp_original_sound -> {
                clickAudioPermissions {
                    if (rp_play.playCommon.isMediaPlaying) {
                        rp_play.stopAndReset()
                    }
                    rp_original_sound.playMedia(itemClick?.audioUrl)
                }
            }
            R.id.ic_word_play, R.id.rp_play -> {
                clickAudioPermissions {
                    if (rp_original_sound.playCommon.isMediaPlaying) {
                        rp_original_sound.stopAndReset()
                    }
                    // With no recording for this item there is nothing to play, so a toast is
                    // shown instead.
                    if (itemClick?.recordLoaclPath.isNullOrEmpty()) {
                        toast(this, getString(com.cyvalia.common.R.string.zanwupingceneirong));return@clickAudioPermissions
                    }
                    rp_play.playMedia(itemClick?.recordLoaclPath)
                }
            }
            // Recording stops both players first so playback does not overlap with recording.
            R.id.ic_word_record -> {
                clickAudioPermissions {
                    if (rp_original_sound.playCommon.isMediaPlaying) rp_original_sound.stopAndReset()
                    if (rp_play.playCommon.isMediaPlaying) rp_play.stopAndReset()
                    playRecord()
                }
            }
            // Tapping the recording progress ends the recording early.
            R.id.rp_record -> {
                stopRecord()
            }
        }
    }

    private var wordEng = ""
    private fun clickInfoSet() {


        // wordType 2 opens each item on its picture side; other types open on the word side.
        if (queryTemplateOut?.wordType == 2) {
            groupImg.visibility = View.VISIBLE
            groupWord.visibility = View.INVISIBLE
            tvWordChi.visibility = View.INVISIBLE
        } else {
            groupImg.visibility = View.GONE
            groupWord.visibility = View.VISIBLE
            tvWordChi.visibility = View.VISIBLE
        }
        // Without an image the picture toggle is hidden, and no image is loaded.
        if (itemClick?.bgImg.isNullOrEmpty()) ivChange.visibility = View.INVISIBLE
        else {
            ivChange.visibility = View.VISIBLE
            Glide.with(this).load(itemClick?.bgImg).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivImg)
        }
        // The text size is set from the word before the word is shown.
        FragmentChoseUtils.setTextSizeSS(itemClick?.enName, tvWord, this)
        tvWord.text = itemClick?.enName
        if (itemClick?.exampleSentenceEn.isNullOrEmpty() && itemClick?.exampleSentenceCn.isNullOrEmpty()) {
            tvWordChi.visibility = View.GONE

        } else {
            val spANend = itemClick?.exampleSentenceEn
            val spRedendWord = itemClick?.redExampleSentence
            val spannableStringBuilder = SpannableStringBuilder(spANend ?: "")
            val style = TextAppearanceSpan(this, com.cyvalia.common.R.style.style_teacher_word3)
            val start = if (spANend != null && !spRedendWord.isNullOrEmpty()) spANend.indexOf(spRedendWord) else -1
            val end = start + (spRedendWord?.length ?: 0)
            if (start >= 0) spannableStringBuilder.setSpan(style, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvWordChi.text = spannableStringBuilder
        }
        tv_example_cn.text = itemClick!!.cnName
        wordEng = itemClick?.enName ?: " "
        // The recording time depends on the word's text count: getTextCount 3 gives 3*1000+2000 =
        // 5000. The value is passed to both OralUtil and the progress ring.
        timeTotal = FragmentChoseUtils.getTextCount(wordEng) * 1000 + 2000
        // Switching items closes any open result panel and stops both players, so nothing from the
        // previous word carries over.
        if (groupEvaluation.visibility == View.VISIBLE) {
            groupEvaluation.visibility = View.GONE
        }
        if (rp_original_sound.playCommon.isMediaPlaying) rp_original_sound.stopAndReset()
        if (rp_play.playCommon.isMediaPlaying) rp_play.stopAndReset()
    }

    private lateinit var oralUtil: OralUtil

    private var isRecording = false
    private fun playRecord() {
        // Starts an evaluation of wordEng with time limit timeTotal, writing indexClick_ise.mp3
        // into localPath/recordPath. The callbacks below drive isRecording, the recording UI and
        // scoring, and the ErrorLocalLog text passed along carries the module's identifiers.
        oralUtil.setOralUtil(1, wordEng, timeTotal, ErrorLocalLog(queryTemplateOut?.boolI.toString(), queryTemplateOut?.unitId.toString(), queryTemplateOut?.moduleCode, null, null, null, null, null, null, null, queryTemplateOut?.takeIf { it.bookType == 2 }?.newDay, wordEng).toString(), "${localPath}/recordPath", "${indexClick}_ise.mp3", object : OralUtil.OnOralCallBack {
            override fun onStart() {
                isFocueRecord = false
                isRecording = true
                showRecording(true)
                // Any file already at this path is deleted before the new recording.
                val path = "${localPath}/recordPath${indexClick}_ise.mp3"

                Utils.deleteDir(File(path))
            }

            override fun onRecording(volume: Int) {
                // Volume callbacks are moved to the UI thread before the two waveform lines are
                // updated; each volume is scaled by 9, so 5 becomes 45.
                runOnUiThread {
                    WordCardline1.setVolume(volume * 9)
                    WordCardline2.setVolume(volume * 9)
                }
            }

            override fun onResult(result: TAIOralEvaluationRet?) {
                // A null result only clears isRecording; the recording UI is left unchanged and
                // nothing is saved.
                if (result == null) {
                    isRecording = false
                    return
                }
                setStarShow(result)
                // A report is sent to the server only for bookType 1; the score is truncated to an
                // Int and sent as text.
                if (queryTemplateOut != null && queryTemplateOut!!.bookType == 1) {
                    addODFReport(wordEng, result.suggestedScore.toInt().toString(), "2", null)
                }
            }

            // On an error the recording UI is cleared and the learner is asked to try again; no
            // score is saved.
            override fun onError(info: String?, dataError: Boolean) {
                isRecording = false
                showRecording(false)
                toast(this@Vocabulary2Activity, getString(R.string.read_deil_vertical_test_renew))
            }
        })
    }

    private var timeTotal: Int = 0

    private fun setStarShow(pRet: TAIOralEvaluationRet) {
        showRecording(false)
        isRecording = false
        // The selected item gets the recording path and its score truncated to an Int, and its row
        // is redrawn.
        itemClick?.recordLoaclPath = "${localPath}/recordPath${indexClick}_ise.mp3"
        itemClick?.score = pRet.suggestedScore.toInt()
        itemClick?.let {
            mAdapter?.setData(indexClick, it)

        }
        tvScore.text = itemClick?.score.toString()
        // Star bands: below 30 gives zero stars, 30–59 one, 60–80 two, and 81 or more three. For
        // example, 75 gives two stars and the good-job image, and 55 gives one star and the
        // try-again image.
        if (pRet.suggestedScore < 30) {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.tryagainpic)
        } else if (pRet.suggestedScore < 60) {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.tryagainpic)
        } else if (pRet.suggestedScore < 81) {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_unselect)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.goodjob)
        } else {
            ivStar1.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar2.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivStar3.setImageResource(com.cyvalia.common.R.drawable.ic_star_select)
            ivExtOrTry.setImageResource(com.cyvalia.common.R.mipmap.excellent)
        }

        // Sound bands differ from the star bands: below 60 gives the fail sound, 60–80 the good
        // sound, and 81 or more the success sound.
        openAssetMusics(
            if (pRet.suggestedScore < 60) "gameflipfail.mp3"
            else if (pRet.suggestedScore < 81) "fanHappyGood.mp3"
            else "gameflipsuccess.mp3")
        groupEvaluation.visibility = View.VISIBLE

        // An item with a saved record updates that row with the new path and score. Otherwise a
        // new row is inserted under keyPath + indexClick, which initData reads back on the next
        // visit.
        if (itemClick?.wordCard4Pojo != null) {
            itemClick?.wordCard4Pojo?.locationPtah = itemClick?.recordLoaclPath.toString()
            itemClick?.wordCard4Pojo?.score = itemClick?.score!!
            dao?.update(itemClick?.wordCard4Pojo!!)
        } else {
            dao?.insert(WordCard4Pojo(keyPath + indexClick, wordEng, queryTemplateOut?.moduleCode!!, itemClick?.score!!, itemClick?.recordLoaclPath!!))
        }
        completeNum = 0
        // Marks a new score, so the next share press uploads again instead of reusing the previous
        // share.
        isChangeRecoce = 2
    }

    private fun stopRecord() {
        // The callback passed to stopRecord hides the recording group.
        oralUtil.stopRecord {
            groupRecord.visibility = View.GONE
        }
    }

    private fun showRecording(play: Boolean) {
        if (play) {
            // The progress ring runs for the same timeTotal passed to OralUtil.
            rp_record?.setPlayRound(timeTotal)
            groupRecord.visibility = View.VISIBLE
        } else {
            rp_record?.setStopPlayRound()
            groupRecord.visibility = View.GONE
        }
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivChange.setOnClickListener(this)
        ic_word_record.setOnClickListener(this)
        ic_original_sound.setOnClickListener(this)
        rp_original_sound.setOnClickListener(this)
        ic_word_play.setOnClickListener(this)
        rp_play.setOnClickListener(this)
        rp_record.setOnClickListener(this)
        shadeEvaluation.setOnClickListener(this)
        // When the recording ring's callback fires, the recording stops, the same as tapping it.
        rp_record.setXCRoundProCallBackListener {
            stopRecord()
        }
        // Each playback ring's callback stops its own player if it is playing.
        rp_play.setOnPlayCallBackListener(object : NewRoundProgressBar.PlayClickCallBack {
            override fun callback() {
                if (rp_play.playCommon.isMediaPlaying) rp_play.stopAndReset()
            }
        })
        rp_original_sound.setOnPlayCallBackListener(object : NewRoundProgressBar.PlayClickCallBack {
            override fun callback() {
                if (rp_original_sound.playCommon.isMediaPlaying) rp_original_sound.stopAndReset()
            }
        })
    }

    private fun destroyRecord() {
        // Sets isFocueRecord before stopping, so onDestroy's stop is marked as forced.
        isFocueRecord = true
        stopRecord()
    }

    private fun ShareRecord() {
        val mediaInfo = ShareMediaInfo()
        mediaInfo.bookId = queryTemplateOut?.book?.bookId ?: 0L
        mediaInfo.moduleId = queryTemplateOut?.moduleCode
        mediaInfo.moduleType = "6"
        mediaInfo.moduleCode = "M001"
        val list = mutableListOf<ShareMedia>()
        var isHaveRecord = 0
        var msg = ""
        val localPathes = mutableListOf<String>()
        // Only items with a score above 0 are shared. The 1-based positions of unscored items are
        // collected, e.g. rows 2 and 4 unscored give "2 4 ".
        outList.forEachIndexed { i, templateOutList ->
            val shareMedia = ShareMedia()
            if (templateOutList.score > 0) {
                isHaveRecord++
                shareMedia.socre = templateOutList.score
                localPathes.add(templateOutList.recordLoaclPath)
                shareMedia.chName = templateOutList.cnName
                shareMedia.enName = templateOutList.enName
                shareMedia.imgurl = templateOutList.bgImg
                shareMedia.moduleType = "6"
                shareMedia.title = templateOutList.title
                list.add(shareMedia)
            } else msg += "${i + 1} "
        }
        // With no scored item the upload is refused and the share button is enabled again.
        if (isHaveRecord == 0) {
            toast(this, getString(R.string.msg_error_share_no_record))
            ivShare.isEnabled = true
            return
        }
        // If some items are unscored, a dialog listing them asks for confirmation; cancelling
        // re-enables the share button, and confirming uploads only the scored items.
        if (isHaveRecord < outList.size) {
            CommomDialogText(this, com.cyvalia.common.R.style.dialog, "$msg${getString(R.string.msg_error_title_share_no_record)}") { dialog, confirm ->
                dialog.dismiss()
                if (confirm) {
                    mediaInfo.list = list
                    UpInfo(mediaInfo, localPathes)
                } else ivShare.isEnabled = true
            }.show()
        } else {
            mediaInfo.list = list
            UpInfo(mediaInfo, localPathes)
        }
    }

    private fun UpInfo(mediaInfo: ShareMediaInfo, localPathes: List<String>) {
        showLoading()
        // Uploads the local recording files with the media info. A non-null result is stored as
        // shareInfoBack, with the book cover and name filled in, and opens the share panel.
        utils.ShowMediaService(localPathes, mediaInfo, object : OnLineShareUtils.OnLineShareCallBack {
            override fun onSuccess(pShareBack: ShareInfoBack?) {
                if (pShareBack != null) {
                    ivShare.isEnabled = true
                    hideLoading()
                    pShareBack.mediaPath = queryTemplateOut?.book?.bookCoverUrl
                    pShareBack.bookName = queryTemplateOut?.book?.bookName
                    pShareBack.isPicture = true
                    // Value 1 lets later share presses reuse this result until a new score sets
                    // the value to 2.
                    isChangeRecoce = 1
                    shareInfoBack = pShareBack
                    llCommonShowSaveAll.visibility = View.GONE
                    rlCommonShowWechartBg.visibility = View.VISIBLE
                }
            }

            // On an error the button is enabled again and loading is hidden; no message is shown.
            override fun onError(msg: String) {
                ivShare.isEnabled = true
                hideLoading()
            }
        })

    }

    private var mAdapter: Word5Adapter? = null
    override fun getSizeInDp(): Float {
        return 812F
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    /**
     * Posts a JSON report with the module's book, module, unit and day codes plus the word and
     * score. The result and any network error are ignored by the empty observer, and only a
     * JSONException is printed.
     */
    fun addODFReport(word: String, score: String, type: String, questionList: List<ODFQuestionList>?) {
        try {
            val json = JSONObject()
            json.put("bookId", queryTemplateOut!!.boolI)
            json.put("moduleCode", queryTemplateOut!!.moduleCode)
            json.put("unitCode", queryTemplateOut!!.unitCode)
            json.put("dayCode", queryTemplateOut!!.dayCode)
            json.put("questionList", questionList)
            json.put("word", word)
            json.put("score", score)
            json.put("type", type)
            RetrofitManager.getInstance().getCommonService().addODFReport(GetRequestBody(this, json)).compose(RxAdapter.exceptionTransformer()).compose(RxAdapter.schedulersTransformer())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                    override fun onNext(listBeanYL: Any) {}
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun openAssetMusics(mp3Name: String) {
        // Reset lets the player accept a new data source whether it was idle, playing or finished.
        // AssetManager.openFd works only for assets stored uncompressed, and an IOException is
        // only logged. After onDestroy the player is released, so a late score plays no sound.
        if (isDestroyed) return
        mediaPlayer.reset()
        try {
            assets.openFd(mp3Name).use { openfd ->
                mediaPlayer.setDataSource(openfd.fileDescriptor, openfd.startOffset, openfd.length)
            }
            mediaPlayer.prepare()
            mediaPlayer.start()  // 播放音频
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * On destroy the recording is stopped, the recording ring is reset and the sound player is
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyRecord()
        rp_record?.setStopPlayRound()
        mediaPlayer.release()
    }
}
