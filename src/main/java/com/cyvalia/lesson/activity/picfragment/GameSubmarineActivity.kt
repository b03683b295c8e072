/*
 * A timed quiz game in which each question shows up to three submarines, each carrying a text or
 * image option, and the player taps the one matching the question audio. The intro Lottie
 * animation must reach its last frame before initGameData starts the chronometer and shows
 * question 0. Each question flows from changeGameData to onGameShow, then setSubmarineData and
 * startEnterAnim, and its listeners are attached only after the slide-in. A correct tap sends
 * every submarine out and advances questionIndex, while a wrong tap shrinks only the tapped one.
 * After the last question showComplete fills the result panel and reports progress.
 */
package com.cyvalia.lesson.activity.picfragment

import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.cyvalia.api.entity.game.GameSubmarine
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.ToNextUnitDialog
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.toast
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.mprogress.NewRoundProgressBar
import com.cyvalia.lesson.R
import com.cyvalia.lesson.activity.basis.BasisGameAudioActivity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The state shared across questions is submarineList and questionIndex, plus tags on each
 * submarine view: pojo, position, direction and outState.
 */
class GameSubmarineActivity : BasisGameAudioActivity(), View.OnClickListener {
    // 头部
    var mCmt_game_time: Chronometer? = null
    var mTv_game_number: TextView? = null

    //中部音频
    var mRpb_audio: com.cyvalia.common.view.mprogress.NewRoundProgressBar? = null
    // 尾部游戏成功布局
    var ll_game_result: LinearLayout? = null
    var iv_game_result: ImageView? = null
    var tv_game_result: TextView? = null
    var tv_game_exit: TextView? = null
    var tv_play_again: TextView? = null


    /**
     * Holds the options of the current question only; it is refilled in onGameShow, and index 0, 1
     * and 2 map to rl_submarine1, rl_submarine2 and rl_submarine3.
     */
    var submarineList = arrayListOf<GameSubmarine>()//数据源
    var queryTemplateOut: QueryTemplateOut? = null
    /**
     * Zero-based; the counter shows it plus one, and changeGameData with no argument moves it
     * forward by one.
     */
    var questionIndex: Int = 0//当前题目下标


    var llGameStarCommon: LinearLayout? = null//开始游戏动画
    var lottieGameStarCommon: LottieAnimationView? = null
    /**
     * The two lists are paired by index: entry i of the left list and entry i of the right list
     * are removed together, so the three submarines of one question never share a pair.
     */
    lateinit var bgLeftArray: ArrayList<Int>
    lateinit var bgRightArray: ArrayList<Int>

    /**
     * Uses 420 on screens where is34_25Rate is true, and otherwise the base class value.
     */
    override fun getSizeInDp(): Float = if (ConfigApplication.instance.is34_25Rate()) 420f else super.getSizeInDp()

    override fun onBindLayout(): Int = R.layout.activity_game_submarine

    override fun initView() {
        findViewById<View>(R.id.v_finish)?.setOnClickListener(this)
        mCmt_game_time = findViewById<Chronometer>(R.id.cmt_game_time)
        mTv_game_number = findViewById<TextView>(R.id.tv_game_number)
        mRpb_audio = findViewById(R.id.rpb_audio)
        ll_game_result = findViewById(R.id.ll_game_result)
        llGameStarCommon = findViewById<LinearLayout>(R.id.llGameStarCommon)
        lottieGameStarCommon = findViewById<LottieAnimationView>(R.id.lottieGameStarCommon)

        iv_game_result = findViewById(R.id.iv_game_result)
        tv_game_result = findViewById(R.id.tv_game_result)
        tv_game_exit = findViewById(R.id.tv_game_exit)
        tv_play_again = findViewById(R.id.tv_play_again)
        tv_game_exit?.setOnClickListener(this)
        tv_play_again?.setOnClickListener(this)
        // If the extra is missing or its list is empty, only the error toast runs; the intro
        // animation never plays and no question is shown.
        val serializable = intent.getSerializableExtra("moduleCode") as QueryTemplateOut?
        if (serializable != null && !serializable.list.isNullOrEmpty()) {
            queryTemplateOut = serializable
            // The listener fires on every frame but only acts once the fraction is exactly 1f, and
            // it stays registered, so onGamePlayAgain restarts the game through the same path.
            lottieGameStarCommon?.addAnimatorUpdateListener { animation ->
                if (animation.animatedFraction == 1f) {
                    initGameData()
                }
            }
            lottieGameStarCommon?.playAnimation()

            // The direction tag decides the enter side, the exit side, which background list is
            // used and the scale pivot; submarine1 is set up as right and the other two as left.
            findViewById<RelativeLayout>(R.id.rl_submarine1).setTag(com.cyvalia.common.R.id.direction,"right")
            findViewById<RelativeLayout>(R.id.rl_submarine2).setTag(com.cyvalia.common.R.id.direction,"left")
            findViewById<RelativeLayout>(R.id.rl_submarine3).setTag(com.cyvalia.common.R.id.direction,"left")
            return
        }
        toast(getString(com.cyvalia.common.R.string.msg_get_game_data_error))
    }

    override fun addPlayCommonBg(): Boolean {
        return true
    }

    override fun addPlayCheck(): Boolean {
        return true
    }

    override fun addPlayComplete(): Boolean {
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_finish -> {
                onBackPressed()
            }
            R.id.tv_game_exit -> {
                // For bookType 1 or 3, the next-unit dialog finishes the screen 200 ms after
                // either answer; for other types, or when no template is loaded, the tap falls
                // through to onBackPressed.
                queryTemplateOut?.let {
                    if (it.bookType == 1 || it.bookType == 3) {
                        XPopup.Builder(this)
                                .asCustom(ToNextUnitDialog(
                                        this, it.isEndModule,
                                        object : ToNextUnitDialog.OnDialogCallback {
                                            override fun DialogCallback(comfirm: Boolean) {
                                                Handler().postDelayed({
                                                    finish()
                                                }, 200);
                                            }
                                        }
                                ))
                                .show()
                        return
                    }
                }
                onBackPressed()
            }
            R.id.tv_play_again -> {
                onGamePlayAgain()
            }
            R.id.rpb_audio -> {
                mRpb_audio?.playMedia()
            }
            R.id.rl_submarine1, R.id.rl_submarine2, R.id.rl_submarine3 -> {
                (v.getTag(com.cyvalia.common.R.id.pojo) as GameSubmarine).let {
                    val position = v.getTag(com.cyvalia.common.R.id.position) as Int
                    if (it.answerTag == "yes") {//正确
                        playCorrect()
                        // All three exits start together and every listener is removed at once, so
                        // taps during the exit are ignored; after outDuration (1000 ms) the next
                        // question loads. Submarines already shrunk by a wrong tap are skipped by
                        // their outState tag.
                        launch {
                            startOutAnim(findViewById<RelativeLayout>(R.id.rl_submarine1), 0)
                            startOutAnim(findViewById<RelativeLayout>(R.id.rl_submarine2), 1)
                            startOutAnim(findViewById<RelativeLayout>(R.id.rl_submarine3), 2)
                            findViewById<RelativeLayout>(R.id.rl_submarine1).setOnClickListener(null)
                            findViewById<RelativeLayout>(R.id.rl_submarine2).setOnClickListener(null)
                            findViewById<RelativeLayout>(R.id.rl_submarine3).setOnClickListener(null)
                            findViewById<NewRoundProgressBar>(R.id.rpb_audio).setOnClickListener(null)
                            delay(outDuration)
                            changeGameData()
                        }
                    } else {
                        playWrong()//音频播放
                        // Only the tapped submarine shrinks and its listener stays; a second tap
                        // plays the wrong sound again, but startOutAnim returns early.
                        startOutAnim(v, position)
                    }
                }
            }
        }
    }


    fun onGameShow(pojo: TemplateOutList, list: List<TemplateOutList>, index: Int) {
        // For the second of five questions this shows "2/5".
        mTv_game_number?.text = "${questionIndex + 1}/${list.size}"
        // init submarine image data
        bgLeftArray = arrayListOf( com.cyvalia.common.R.drawable.submarine1, com.cyvalia.common.R.drawable.submarine3, com.cyvalia.common.R.drawable.submarine5, com.cyvalia.common.R.drawable.submarine7, com.cyvalia.common.R.drawable.submarine9, com.cyvalia.common.R.drawable.submarine11)
        bgRightArray = arrayListOf( com.cyvalia.common.R.drawable.submarine2, com.cyvalia.common.R.drawable.submarine4, com.cyvalia.common.R.drawable.submarine6, com.cyvalia.common.R.drawable.submarine8, com.cyvalia.common.R.drawable.submarine10, com.cyvalia.common.R.drawable.submarine12)
        launch {
            submarineList.clear()
            submarineList.addAll(pojo.apiLessonSubmarineChildOuts)
            // Data and backgrounds are set before the enter animation; listeners wait for
            // enterDuration, so no tap lands during the slide-in, and the audio starts only after
            // the submarines arrive.
            setSubmarineData(findViewById<RelativeLayout>(R.id.rl_submarine1),0)
            setSubmarineData(findViewById<RelativeLayout>(R.id.rl_submarine2),1)
            setSubmarineData(findViewById<RelativeLayout>(R.id.rl_submarine3),2)
            //开始动画
            startEnterAnim(findViewById<RelativeLayout>(R.id.rl_submarine1),0)
            startEnterAnim(findViewById<RelativeLayout>(R.id.rl_submarine2),1)
            startEnterAnim(findViewById<RelativeLayout>(R.id.rl_submarine3),2)
            delay(enterDuration)
            //开始设置监听
            if (submarineList.size > 0) findViewById<RelativeLayout>(R.id.rl_submarine1).setOnClickListener(this@GameSubmarineActivity)
            if (submarineList.size > 1) findViewById<RelativeLayout>(R.id.rl_submarine2).setOnClickListener(this@GameSubmarineActivity)
            if (submarineList.size > 2) findViewById<RelativeLayout>(R.id.rl_submarine3).setOnClickListener(this@GameSubmarineActivity)
            findViewById<NewRoundProgressBar>(R.id.rpb_audio).setOnClickListener(this@GameSubmarineActivity)
            playMedia(pojo.audioUrl)
        }
    }

    val enterDuration: Long = 1000L
    val outDuration: Long = 1000L

    /**
     * Expects child 0 to be a TextView and child 1 an ImageView; a contextType other than 0 or 2
     * leaves both children as they were.
     */
    private fun setSubmarineData(v: ViewGroup,pos: Int) {
        if(submarineList.size<=pos) return
        val bean=submarineList[pos]
        v.setTag(com.cyvalia.common.R.id.pojo,bean)
        v.setTag(com.cyvalia.common.R.id.position,pos)
        val tvContent = v.getChildAt(0) as TextView
        val ivContent = v.getChildAt(1) as ImageView
        when(bean.contextType){
            0->{
                tvContent.visibility = View.VISIBLE
                ivContent.visibility = View.INVISIBLE
                tvContent.text = bean.context
            }
            2->{
                tvContent.visibility = View.INVISIBLE
                ivContent.visibility = View.VISIBLE
                Glide.with(this).loadFit(bean.context, ivContent, "m_pad")
                    .circleCrop()
                    .into(ivContent)
            }
        }
        // Example: a left submarine draws submarine5 at index 2, so submarine5 and submarine6 are
        // both removed and the next submarine picks from the remaining four pairs.
        val switchDirection = v.getTag(com.cyvalia.common.R.id.direction)
        if(switchDirection=="left"){
            val randomBg = bgLeftArray.random()
            val indexOf=bgLeftArray.indexOf(randomBg)
            bgLeftArray.removeAt(indexOf)
            bgRightArray.removeAt(indexOf)
            v.setBackgroundResource(randomBg)
        }else if(switchDirection=="right"){
            val randomBg = bgRightArray.random()
            val indexOf=bgRightArray.indexOf(randomBg)
            bgLeftArray.removeAt(indexOf)
            bgRightArray.removeAt(indexOf)
            v.setBackgroundResource(randomBg)
        }
    }
    /**
     * 当数据加载完成后，进入游戏
     */
    fun initGameData() {
        // Cancels the intro if it is still running, and resets the chronometer base to now so the
        // time counts from zero.
        llGameStarCommon?.visibility = View.GONE
        if (lottieGameStarCommon?.isAnimating == true) {
            lottieGameStarCommon?.cancelAnimation()
        }
        mCmt_game_time?.let {
            it.setBase(SystemClock.elapsedRealtime())
            it.start()
        }
        changeGameData(0)
    }

    /**重新开始游戏
     */
    fun onGamePlayAgain() {
        // Hides the result panel and replays the intro; the listener from initView then calls
        // initGameData, which resets the timer and goes back to question 0.
        ll_game_result?.visibility = View.GONE
        llGameStarCommon?.visibility = View.VISIBLE
        lottieGameStarCommon?.playAnimation()
    }

    /**
     * 切换游戏题目，最终出现完成弹窗
     *
     * @param realIndex 游戏的真实下标
     */
    fun changeGameData(realIndex: Int = questionIndex + 1) {
        // The default argument is evaluated at call time, so a plain call moves from question 3 to
        // question 4; if the template or its list is null, nothing happens.
        questionIndex = realIndex
        queryTemplateOut?.list?.let {
            // Equal sizes mean the index has passed the last question, so the completion panel is
            // shown instead.
            if (it.size > questionIndex) {//还有下一题
                onGameShow(it[questionIndex], it, questionIndex)
            } else {//一个单元已经做完，弹出完成
                showComplete()
            }
        }

    }

    /**
     * 一个单元完成后，弹出完成弹窗
     */
    fun showComplete() {
        mCmt_game_time?.let {
            // The result text is built from the chronometer by StringTUtils.
            StringTUtils.setGameResult(it,tv_game_result)
        }

        val ipUrl = queryTemplateOut?.book?.ipUrl
        // A blank or missing ipUrl uses the bundled mipmap; otherwise the URL is loaded as a GIF
        // with its decoded resource cached on disk.
        if (ipUrl.isNullOrBlank()) {//本地资源
            iv_game_result?.let {
                Glide.with(this).load(R.mipmap.sdshou).into(it)
            }
        } else {//网络图片
            iv_game_result?.let {
                Glide.with(this).asGif().load(ipUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(it)
            }
        }
        ll_game_result?.visibility = View.VISIBLE

        //上报游戏进度
        if (queryTemplateOut?.staus == 2) {
            StringTUtils.ReportReadInformation(queryTemplateOut, this@GameSubmarineActivity)
        }

        if (queryTemplateOut?.bookType == 1) {
            StringTUtils.ReportReadInformation(queryTemplateOut, context)
        }
        if (queryTemplateOut?.bookType == 3) {
            StringTUtils.ReportReadInformation(queryTemplateOut, context)
        }
        playComplete()
    }
    /**
     * 潜水艇移出动画
     * @param v 对应潜水艇
     * @param pos 对应潜水艇的下标
     */
    private fun startOutAnim(v: View, pos: Int) {
        // Indexes with no option have no pojo tag and are skipped.
        if(submarineList.size<=pos) return
        val boolean = v.getTag(com.cyvalia.common.R.id.outState) as Boolean //正在进行移除动画
        // The outState tag is set to false in startEnterAnim before any listener exists, so the
        // cast has a value; true means this submarine is already leaving.
        if (boolean) return
        v.setTag(com.cyvalia.common.R.id.outState,true)
        v.clearAnimation()
        v.visibility= View.VISIBLE

        val location=IntArray(2)
        // x is the view's left edge on screen. Example: with x = 100 and width = 300, a left
        // submarine moves by -400, so its right edge ends at 0; a right submarine moves by window
        // width minus 100, so its left edge ends at the window's right edge.
        v.getLocationOnScreen(location)
        val x = location[0].toFloat()
        val getTag = v.getTag(com.cyvalia.common.R.id.pojo) as GameSubmarine

        if(getTag.answerTag=="yes"){
            val tranAnimation = TranslateAnimation(
                0f,
                if(v.getTag(com.cyvalia.common.R.id.direction)=="left") -x - v.width else WindowUtil.getRealWindowWidth(this) - x,
                0f,
                0f)
            tranAnimation.duration=outDuration
            tranAnimation.fillAfter=true//停留在动画结束的位置
            v.startAnimation(tranAnimation)
        }else{
            // A wrong option shrinks to nothing in place; the two X pivots are mirror images of
            // each other (they add up to 1), and both use the same Y pivot.
            val scaleAnimation = ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF,
                if(v.getTag(com.cyvalia.common.R.id.direction)=="left") 0.41843972f else 0.58156025f,
                Animation.RELATIVE_TO_SELF, 0.70873785f)
            scaleAnimation.setDuration(outDuration)
            scaleAnimation.fillAfter=true//停留在动画结束的位置
            v.startAnimation(scaleAnimation)
        }

    }


    /**
     * The start offset mirrors the one in startOutAnim, so a left-tagged submarine starts past the
     * right edge and slides in, and then leaves to the left when answered correctly; resetting
     * outState re-arms the exit guard for the new question.
     */
    private fun startEnterAnim(v: View, pos: Int) {
        if(submarineList.size<=pos) return
        v.setTag(com.cyvalia.common.R.id.outState,false)
        v.clearAnimation()
        v.visibility= View.VISIBLE

        val location=IntArray(2)
        v.getLocationOnScreen(location)
        val x = location[0].toFloat()

        val tranAnimation = TranslateAnimation(
            if(v.getTag(com.cyvalia.common.R.id.direction)=="left") WindowUtil.getRealWindowWidth(this) - x else -x - v.width,
            0f,
            0f,
            0f)
        tranAnimation.duration=enterDuration
        tranAnimation.fillAfter=true//停留在动画结束的位置
        v.startAnimation(tranAnimation)

    }
    /**
     * With no URL given, this replays the progress bar's most recent URL, or uses an empty string
     * when that view is missing.
     */
    fun playMedia(audioUrl: String = if (mRpb_audio != null) mRpb_audio!!.playCommon.recentPlayUrl else "", isLocation: Boolean = false) {
        mRpb_audio?.playMedia(audioUrl, isLocation)
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the progress bar's player after the base class has torn down.
        mRpb_audio?.release()
    }
}
