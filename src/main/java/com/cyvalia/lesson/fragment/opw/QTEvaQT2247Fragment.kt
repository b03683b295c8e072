/*
 * Shows one single-choice evaluation question and records the answer. The question arrives as a
 * serialized Question in the argument bundle. setFragment builds the screen: it letters the
 * options and loads them into the list adapter, shows the stem text, audio and image, and picks
 * margins from the screen's aspect ratio. Option audio plays through AudioPlayUtils, while stem
 * audio plays through the round progress bar, and visibility changes stop or restart both. onClick
 * writes the chosen letter and a 1/0 result into detail.qtList[0], so initQTDetail's entry must
 * already be in that list.
 */
package com.cyvalia.lesson.fragment.opw

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.api.entity.lesson.Question
import com.cyvalia.api.entity.lesson.question.QTChoice
import com.cyvalia.common.kt.covertLetter
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.common.tool.audio.AudioPlayUtils
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.common.view.setMarginStart
import com.cyvalia.lesson.R
import com.cyvalia.lesson.adapter.eva.Eva2247Adapter
import com.cyvalia.lesson.fragment.BasisQTFragment
import com.cyvalia.lesson.utils.FragmentChoseUtils

class QTEvaQT2247Fragment : BasisQTFragment<QTChoice>() {

    /**
     * Stays uninitialized if the bundle lacks "FragmentData"; setFragment checks for that before
     * doing anything.
     */
    lateinit var qt: Question
    lateinit var adapter: Eva2247Adapter
    /**
     * Assigned in setFragment only when apiChoiceQuestions is non-empty; answer clicks read it, so
     * it must be set before any option is tapped.
     */
    lateinit var correctAnswer: String

    /**
     * Null until the end of setFragment, so the safe calls in onClick and setUserVisibleHint do
     * nothing before then.
     */
    var utils: AudioPlayUtils?=null
    var audioUrl: String? = null

    override fun setLayoutId() = R.layout.qteva2206_fragment

    override fun getParameter(bundle: Bundle) {
        // The cast throws if the stored value is not a Question.
        bundle.getSerializable("FragmentData")?.let {
            qt = it as Question
        }
    }

    override fun setFragment() {
        if (!::qt.isInitialized) return
        val questionBankList = qt.apiChoiceQuestions
        if (questionBankList.isNullOrEmpty()) return
        correctAnswer = questionBankList[0].correctAnswer
        val questionList = questionBankList[0].questionBankDetailOutList
        if (questionList.isNullOrEmpty()) return
        // Each option's serial_number comes from its index via covertLetter, and onClick compares
        // that value with correctAnswer, so both must use the same form.
        for ((i, option) in questionList.withIndex()) {
            option.serial_number = i.covertLetter()
        }
        setRecyclerView()
        adapter.addData(questionList)
        // Registers the stem-audio progress bar with the view lifecycle so it receives this
        // fragment's lifecycle events.
        viewLifecycleOwner.lifecycle.addObserver(getView()?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)!!)
        showData()
        //手机：判断是左右还是上下布局
        val content: Float =
            (WindowUtil.getRealWindowWidth(mContext).toFloat()
                    / WindowUtil.getRealWindowHeight(mContext))
        // Width is divided by height, so portrait screens always fall here. For example, 1280x1024
        // gives 1.25 and uses the 20/250 dp margins, while 1920x1200 gives 1.6 and uses 106/360
        // dp.
        if (content < 1.5) {
            getView()?.findViewById<FrameLayout>(R.id.v_left)!!
                .setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_20))
            getView()?.findViewById<NestedScrollView>(R.id.v_right)!!
                .setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_250))
        } else {
            getView()?.findViewById<FrameLayout>(R.id.v_left)!!
                .setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_106))
            getView()?.findViewById<NestedScrollView>(R.id.v_right)!!
                .setMarginStart(px(mContext, com.cyvalia.common.R.dimen.dp_360))
        }
        utils=AudioPlayUtils(mContext,null)
    }

    override fun onClick(v: View, vid: Int) {
        when (vid) {
            R.id.iv_play -> {
                // While an option is playing, taps on any play button are ignored, so only one
                // option plays at a time.
                if(utils?.isPlaying()==true) return
                //播放
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                // The adapter must tag each play button with its position and its option object;
                // the tag named recentImgUrl holds the option.
                val item = v.getTag(com.cyvalia.common.R.id.recentImgUrl) as QuestionBankDetailOutList
                val targetView = adapter.getViewByPosition(
                    getView()?.findViewById<RecyclerView>(R.id.recyclerView)!!,
                    position,
                    R.id.iv_play
                ) as ImageView
                //播放音频准备及封装
                utils?.playAudio(item.optionValueType)
                targetView.setImageResource(R.drawable.ic_playing_2247)
                // Each tap replaces the completion listener, so only the button that started the
                // latest playback gets its icon reset.
                utils?.setOnAudioPlayCompletion(AudioPlayUtils.AudioPlayCompletionListener {
                    targetView.setImageResource(R.drawable.ic_play_2247)
                })
            }
            R.id.v_parent -> {
                //答题
                val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                //选择的下标与上一个一样为无效操作
                if (position == adapter.selectIndex) return
                adapter.clickTag(position)
                // With correctAnswer "B", choosing the option lettered "B" stores 1; any other
                // letter, or no selection (null), stores 0.
                detail.qtList[0].subResult =
                    if (correctAnswer == adapter.selectSingle?.serial_number) {
                        1
                    } else {
                        0
                    }
                // If nothing is selected, toString on the null value stores the text "null".
                detail.qtList[0].choiceTopicAnswer = adapter.selectSingle?.serial_number.toString()
            }
        }
    }

    /**
     * 初始化适配器
     */
    private fun setRecyclerView() {
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)!!.setVerticalManager(mActivity)
        adapter = Eva2247Adapter(this, R.layout.item_choose_2247)
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
    }

    private fun showData() {
        val questionText = qt.questionText
        audioUrl = qt.audioUrl
        val imgUrl = qt.imageUrl
        //题干
        if (questionText.isNotNullOrBlank()) {
            val replaceStringes = FragmentChoseUtils.ReplaceStringes(questionText)
            getView()?.findViewById<TextView>(R.id.tv_questionText)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.tv_questionText)!!.text = replaceStringes
        } else {
            getView()?.findViewById<TextView>(R.id.tv_questionText)!!.visibility = View.GONE
        }

        //音频
        getView()?.findViewById<RelativeLayout>(R.id.rl_audio)!!.visibility =
            if (audioUrl.isNotNullOrBlank()) {
                // A playLimit of -1 leaves the bar in its default mode; any other value switches
                // it to mode 1.
                if (qt.playLimit != -1) {
                    getView()?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)!!.setMode(1)
                }
                // Starts the stem audio only if the page is already visible; otherwise
                // setUserVisibleHint starts it when the page is shown.
                if (isVisibleToUser) {
                    getView()?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)!!
                        .playMedia(audioUrl)
                }
                View.VISIBLE
            } else {
                View.GONE
            }

        //图片
        if (imgUrl.isNotNullOrBlank()) {
            getView()?.findViewById<ImageView>(R.id.iv_img)!!.visibility = View.VISIBLE
            getView()?.findViewById<FrameLayout>(R.id.v_left)!!.visibility = View.VISIBLE
            // The image is loaded with full disk caching, and tapping it opens the same URL
            // through startPhotoActivity.
            Glide.with(mActivity)
                .loadFit(imgUrl, px(mContext, com.cyvalia.common.R.dimen.dp_220), 0)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(getView()?.findViewById<ImageView>(R.id.iv_img)!!)
            getView()?.findViewById<ImageView>(R.id.iv_img)!!.setOnClickListener {
                mContext.startPhotoActivity(
                    imgUrl
                )
            }
        } else {
            getView()?.findViewById<ImageView>(R.id.iv_img)!!.visibility = View.GONE
            getView()?.findViewById<FrameLayout>(R.id.v_left)!!.visibility = View.GONE
        }
    }

    /**
     * Runs on every page switch. When shown, option audio is stopped before the stem audio starts;
     * when hidden, both are stopped. The safe calls skip the work if the view or the player does
     * not exist yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            utils?.stop()
            getView()?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.playMedia(audioUrl)
        } else {
            getView()?.findViewById<NewRoundProgressBar>(R.id.rpb_audio)?.stopAndReset()
            utils?.stop()
        }
    }

    /**
     *  初始化默认数据
     */
    override fun initQTDetail(qtList: ArrayList<QTChoice>) {
        // Copies the question type and adds one QTChoice built from the question number, which
        // onClick later fills in.
        detail.questionType = qt.questionType
        qtList.add(QTChoice(qt.questionNum))
    }

}
