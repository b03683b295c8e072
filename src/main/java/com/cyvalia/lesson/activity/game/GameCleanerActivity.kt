/*
 * A drag-and-drop matching game screen. Each round shows up to three target slots with answer
 * images and a grid of option cards, and a card counts as right when its relationId equals the
 * slot's. Once the intro animation ends, the timer starts and setGameData(0) loads a round: three
 * concurrent setDrag coroutines slide the slots out and back in, then createViewImage builds the
 * card grid. A drop runs startAnim; a correct drop then calls checkAllRight, which loads the next
 * round once every card is right. Past the last round, the result panel is shown. dragView, inArea
 * and inChangeAnim are shared by the touch, drag and round-loading code.
 */
package com.cyvalia.lesson.activity.game

import android.annotation.SuppressLint
import android.os.Handler
import android.os.SystemClock
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cyvalia.api.entity.game.GameCleaner
import com.cyvalia.api.entity.game.GameCleanerCard
import com.cyvalia.api.entity.online.QueryTemplateOut
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.ToNextUnitDialog
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.lepBase.BaseLoadingActivity
import com.cyvalia.common.tool.audio.AudioPlayBackground
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.lesson.R
import com.cyvalia.common.R as CommonR

import kotlinx.android.synthetic.main.activity_game_cleaner.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GameCleanerActivity : BaseLoadingActivity(), View.OnClickListener {

    /**
     * playCheck plays the correct/wrong sounds, playClick the result sound, and playCommonBg the
     * background track, which runs between onResume and onPause.
     */
    lateinit var playClick: AudioPlayCommon
    lateinit var playCommonBg: AudioPlayBackground
    lateinit var playCheck: AudioPlayCommon

    /**
     * Assigned only when the intent carries it; without it initView returns before the intro
     * animation starts, so no round is loaded.
     */
    lateinit var queryTemplateOut: QueryTemplateOut
    /**
     * Time of the last accepted ACTION_DOWN, used to drop a second touch that arrives within 50
     * ms.
     */
    var start: Long = 0L
    /**
     * Index of the current round in queryTemplateOut.list.
     */
    var index = 0
    /**
     * True while a round is loading or the result is being set up; setGameData returns at once
     * while it is set.
     */
    var inChangeAnim: Boolean = false
    /**
     * Slot i shows cleanerList[i], and cleanerCardList holds the option cards, whose right flags
     * decide when the round ends.
     */
    var cleanerList = arrayListOf<GameCleaner>()
    var cleanerCardList = arrayListOf<GameCleanerCard>()
    /**
     * Card views in the same order as cleanerCardList, so the position tag of a card indexes both
     * lists.
     */
    val viewList = arrayListOf<View>()
    /**
     * Card being dragged, set by startDrag before the drag begins; the drag listeners read it with
     * !!, so every drag must start there.
     */
    var dragView: View? = null
    /**
     * Reset on each drag start and set on an accepted drop; if it is still false when the drag
     * ends, the hidden card is shown again.
     */
    var inArea = false

    /**
     * All durations are in milliseconds; slot n waits cleanerDelay * n, so with three slots the
     * starts are staggered at 0, 500 and 1000.
     */
    val cleanerDelay = 500L
    val cleanerduration = 1000L
    val moveduration = 500L
    val intoTransDuration = 500L
    val intoScaleDuration = 1000L
    val backDuration = 1000L

    override fun onBindLayout() = R.layout.activity_game_cleaner

    override fun initData() {
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun getSizeInDp(): Float {
        return if (ConfigApplication.instance.is34_25Rate()) 500f else 420f
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        playClick = AudioPlayCommon(this)
        playCommonBg = AudioPlayBackground(this)
        playCheck = AudioPlayCommon(this)

        v_finish.setOnClickListener(this)
        tv_game_exit.setOnClickListener(this)
        tv_play_again.setOnClickListener(this)
        val queryTemplateOut = intent.getSerializableExtra("moduleCode") as QueryTemplateOut? ?: return
        this.queryTemplateOut = queryTemplateOut
        // Called on every frame; a fraction of 1f marks the end. The tv_play_again button replays
        // this animation, so a replay restarts the timer and round 0.
        lottieGameStarCommon.addAnimatorUpdateListener {
            if (it.animatedFraction == 1f) {
                llGameStarCommon.visibility = View.GONE
                if (lottieGameStarCommon.isAnimating) {
                    lottieGameStarCommon.cancelAnimation()
                }
                cmt_game_time.base = SystemClock.elapsedRealtime()
                cmt_game_time.start()
                setGameData(0)
            }
        }
        lottieGameStarCommon.playAnimation()
    }

    // Runs the cleaner's slide out/in on the activity scope and resumes once it has finished.
    private suspend fun setDrag(v: View, img: ImageView, position: Int) = suspendCoroutine<Any?> { continuation ->
        launch(Dispatchers.Main) {
            // A position past the round's answer count resumes at once and leaves this cleaner in
            // place without a drop listener, so the three awaits in setGameData always complete.
            if (cleanerList.size <= position) {
                v.setOnDragListener(null)
                continuation.resume(null)
                return@launch
            }
            // A slot already visible from the previous round slides dp_364 to the right first. The
            // trailing wait lines the exits up: with three answers, slot 0 takes 0+1000+1000 ms
            // and slot 2 takes 1000+1000+0 ms, so both finish at 2000 ms.
            v.clearAnimation()
            if (v.visibility == View.VISIBLE) {
                delay(cleanerDelay * position)
                v.visibility = View.VISIBLE
                val animation = TranslateAnimation(0f, resources.getDimensionPixelSize(CommonR.dimen.dp_364).toFloat(), 0f, 0f)
                animation.duration = cleanerduration
                v.startAnimation(animation)
                delay(cleanerduration)
                v.clearAnimation()
                v.visibility = View.INVISIBLE
                delay(cleanerDelay * (cleanerList.size - 1 - position))
            }

            // The new answer image is loaded while the slot is hidden, so it slides in already
            // showing.
            Glide.with(this@GameCleanerActivity).loadFit(cleanerList[position].imgUrl, resources.getDimensionPixelSize(CommonR.dimen.dp_85), resources.getDimensionPixelSize(CommonR.dimen.dp_54)).into(img)
            v.setOnDragListener(object : View.OnDragListener {
                @SuppressLint("CheckResult")
                override fun onDrag(view: View, event: DragEvent): Boolean {
                    when (event.action) {
                        // Returning true subscribes this slot to the rest of the drag's events.
                        // The dragged card's audio is played as soon as the drag starts.
                        DragEvent.ACTION_DRAG_STARTED -> {
                            val tempPojo = dragView!!.getTag(CommonR.id.pojo) as GameCleanerCard
                            xcpGameRacingPro.playMedia(tempPojo.audioUrl)
                            inArea = false
                            return true
                        }
                        DragEvent.ACTION_DRAG_LOCATION -> {
                        }
                        DragEvent.ACTION_DROP -> {
                            // Drop coordinates are relative to this slot, so a drop exactly on its
                            // left or top edge is not accepted.
                            if (event.x > 0 && event.y > 0) {
                                inArea = true
                                val pojo = dragView!!.getTag(CommonR.id.pojo) as GameCleanerCard
                                val right = pojo.relationId == cleanerList[position].relationId
                                // The right flag is set at drop time, but checkAllRight runs only
                                // after the correct animation in startAnim has finished.
                                startAnim(right, dragView!!, view, event.x, event.y)
                                if (right) {
                                    pojo.right = true
                                }
                            }
                        }
                        // Every slot that returned true gets ACTION_DRAG_ENDED, so the card may be
                        // made visible more than once; this has the same effect each time.
                        DragEvent.ACTION_DRAG_ENDED -> {
                            if (!inArea) {
                                val viewPosition = dragView!!.getTag(CommonR.id.position) as Int
                                viewList[viewPosition].visibility = View.VISIBLE
                            }
                            return true
                        }
                        DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_EXITED -> {
                            return true
                        }
                        else -> {
                            return false
                        }
                    }
                    return true
                }
            })
            // Slide-in from the right, staggered like the exit; the coroutine resumes only after
            // the slide has finished.
            delay(cleanerDelay * position)
            v.visibility = View.VISIBLE
            val animation = TranslateAnimation(resources.getDimensionPixelSize(CommonR.dimen.dp_364).toFloat(), 0f, 0f, 0f)
            animation.duration = cleanerduration
            v.startAnimation(animation)
            delay(cleanerduration)
            continuation.resume(null)
        }
    }

    /**
     * Animates a dropped card into the slot, then keeps it hidden if right or sends it back to its
     * grid cell if wrong. TranslateAnimation deltas are relative to the card's own layout
     * position, so every target is a screen-position difference from vX/vY. upX/upY are the drop
     * point inside the slot.
     */
    private fun startAnim(right: Boolean, v: View, cleaner: View, upX: Float, upY: Float) {
        launch(Dispatchers.Main) {
            v.clearAnimation()
            // A disabled view gets no touch-listener calls, so the card cannot be dragged again
            // while it animates.
            v.isEnabled = false
            // startDrag hid the card; it is shown again here so the flight is visible.
            v.visibility = View.VISIBLE

            val location = IntArray(2)
            v.getLocationOnScreen(location)
            val vX = location[0].toFloat()
            val vY = location[1].toFloat()
            cleaner.getLocationOnScreen(location)
            val cleanerX = location[0].toFloat()
            val cleanerY = location[1].toFloat()

            // The card starts centred on the release point. It ends with its centre at the slot's
            // left edge and dp_33 below the slot's top.
            val moveAnimation = TranslateAnimation(
                    cleanerX - v.width / 2 + upX - vX, cleanerX - v.width + v.width / 2 - vX,
                    cleanerY - v.height / 2 + upY - vY, cleanerY + resources.getDimensionPixelSize(CommonR.dimen.dp_33) - v.height / 2 - vY)
            moveAnimation.duration = moveduration
            v.startAnimation(moveAnimation)

            // Waiting the full duration lets the next animation begin where this one stopped.
            delay(moveduration)

            val scaleAnimation = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.interpolator = AccelerateInterpolator()
            scaleAnimation.duration = intoScaleDuration

            //translate 平移动画
            val translateAnimation = TranslateAnimation(
                    cleanerX - v.width + v.width / 2 - vX, cleanerX - vX,
                    cleanerY + resources.getDimensionPixelSize(CommonR.dimen.dp_33) - v.height / 2 - vY,
                    cleanerY + resources.getDimensionPixelSize(CommonR.dimen.dp_33) - v.height / 2 - vY)
            translateAnimation.interpolator = DecelerateInterpolator()
            // With 1000 ms for the scale and 500 ms for the slide, the slide starts 500 ms in, so
            // it covers the second half of the shrink.
            translateAnimation.startOffset = intoScaleDuration - intoTransDuration
            translateAnimation.duration = intoTransDuration

            val animationSet = AnimationSet(true)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)

            v.startAnimation(animationSet)

            delay(intoScaleDuration)


            if (right) {
                // On a correct drop the card stays invisible and disabled for the rest of the
                // round.
                playCheck.PlayMedia("gameflip_audio_correct.mp3", true)
                v.clearAnimation()
                v.visibility = View.INVISIBLE
                checkAllRight()
            } else {
                // On a wrong drop the card grows back from the slot to its grid cell. Its right
                // flag stays false, and it is enabled again afterwards.
                playCheck.PlayMedia("gameflip_audio_wrong.mp3", true)

                //scale 缩放
                val rightScaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                //translate 平移动画
                val rightTranslateAnimation = TranslateAnimation(cleanerX - vX, 0f,
                        cleanerY + resources.getDimensionPixelSize(CommonR.dimen.dp_33) - v.height / 2 - vY, 0f)
                rightTranslateAnimation.interpolator = AccelerateInterpolator()
                val animationSet = AnimationSet(true)
                animationSet.addAnimation(rightScaleAnimation)
                animationSet.addAnimation(rightTranslateAnimation)
                animationSet.duration = backDuration
                v.startAnimation(animationSet)
                delay(backDuration)
                v.clearAnimation()
                v.isEnabled = true
            }
        }
    }

    /**
     * Advances only when no card in cleanerCardList has right false; if a round is already
     * loading, setGameData ignores the call.
     */
    private fun checkAllRight() {
        var allRight = true
        cleanerCardList.forEach {
            if (!it.right) {
                allRight = false
            }
        }
        if (allRight) {
            setGameData(index + 1)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_finish -> {
                onBackPressed()
            }
            // For bookType 1 or 3 a ToNextUnitDialog is shown, and the activity finishes 200 ms
            // after its callback, whatever the confirm value. Any other type finishes at once.
            R.id.tv_game_exit -> {
                var popupView: BasePopupView? = null
                if (queryTemplateOut.bookType == 1 || queryTemplateOut.bookType == 3) {
                    val dialog = ToNextUnitDialog(this, queryTemplateOut.isEndModule, object : ToNextUnitDialog.OnDialogCallback {
                        override fun DialogCallback(comfirm: Boolean) {
                            // The no-argument Handler uses the looper of the calling thread, which
                            // is the main thread in a dialog callback.
                            val mainHandler = Handler()
                            mainHandler.postDelayed({
                                finish()
                            }, 200)
                        }
                    })
                    popupView = XPopup.Builder(this).asCustom(dialog).show()
                }
                if (popupView == null) {
                    finish()
                }
            }
            R.id.tv_play_again -> {
                // Only the intro is replayed here; its listener restarts the timer and reloads
                // round 0.
                ll_game_result.visibility = View.GONE
                llGameStarCommon.visibility = View.VISIBLE
                lottieGameStarCommon.playAnimation()
            }
        }
    }

    /**
     * Loads the round at index, or shows the result when index is past the last round. The card
     * grid is built only after all three slot animations resume. inChangeAnim is cleared only
     * after that, so a drop during the slot animations cannot load a round twice.
     */
    private fun setGameData(index: Int) {
        if (inChangeAnim) {
            return
        }
        inChangeAnim = true
        this.index = index
        queryTemplateOut.list?.let { templateOutList ->
            if (templateOutList.size > this.index) {
                val templateOut = templateOutList[this.index]
                cleanerCardList.clear()
                cleanerCardList.addAll(templateOut.optionsChildOutList)
                // Cards are shared objects from the template, so their right flags from a previous
                // play are cleared here.
                cleanerCardList.forEach { pojo ->
                    pojo.right = false
                }
                cleanerList.clear()
                cleanerList.addAll(templateOut.answerChildOutList)
                // Shown as one-based position over round count, e.g. index 0 of 5 rounds reads
                // "1/5".
                tv_game_number.text = (this.index + 1).toString() + "/" + templateOutList.size
                launch(Dispatchers.Main) {
                    val deferred1 = async { setDrag(rl_cleaner1, iv_cleaner1_img, 0) }
                    val deferred2 = async { setDrag(rl_cleaner2, iv_cleaner2_img, 1) }
                    val deferred3 = async { setDrag(rl_cleaner3, iv_cleaner3_img, 2) }
                    deferred1.await()
                    deferred2.await()
                    deferred3.await()
                    createViewImage()
                    inChangeAnim = false
                }
            } else {
                // Past the last round: the slots are hidden, and StringTUtils.setGameResult
                // receives the chronometer and the result text view.
                rl_cleaner1.visibility = View.INVISIBLE
                rl_cleaner2.visibility = View.INVISIBLE
                rl_cleaner3.visibility = View.INVISIBLE
                StringTUtils.setGameResult(cmt_game_time, tv_game_result)
                Glide.with(this).run {
                    queryTemplateOut.book.ipUrl.let {
                        // With no ipUrl a bundled image is shown; otherwise the URL is loaded as a
                        // GIF with only the decoded resource cached on disk.
                        if (it.isNullOrBlank()) {
                            load(R.mipmap.sdshou).into(iv_game_result)
                        } else {
                            asGif().load(it).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_game_result)
                        }
                    }
                }

                ll_game_result.visibility = View.VISIBLE
                // A staus of 2 always reports; otherwise only bookType 1 or 3 reports.
                if (queryTemplateOut.staus == 2) {
                    StringTUtils.ReportReadInformation(queryTemplateOut, this@GameCleanerActivity)
                } else if (queryTemplateOut.bookType == 1||queryTemplateOut.bookType == 3){
                    StringTUtils.ReportReadInformation(queryTemplateOut,context)
                }
                playClick.PlayMedia("gameflip_audio_result.mp3", true)
                inChangeAnim = false
            }
        }
    }

    /**
     * Lays the option cards out in rows of three. Card i goes to row i/3 and column i%3, with a
     * left margin of 8 + (86+16)·col and a top margin of (56+16)·row in those dimens. For example,
     * i = 4 lands at 110 and 72.
     */
    private fun createViewImage() {
        viewList.clear()
        rlALLGameFlipItem.removeAllViews()
        for (i in 0 until cleanerCardList.size) {
            val pojo = cleanerCardList[i]

            val width = resources.getDimension(CommonR.dimen.dp_86).toInt()
            val height = resources.getDimension(CommonR.dimen.dp_56).toInt()
            val marginLeft = resources.getDimension(CommonR.dimen.dp_8).toInt()
            val marginRight = resources.getDimension(CommonR.dimen.dp_8).toInt()
            val marginTop = resources.getDimension(CommonR.dimen.dp_8).toInt()
            val marginBottom = resources.getDimension(CommonR.dimen.dp_8).toInt()
            val rows = i / 3
            val cols = i % 3

            val params = RelativeLayout.LayoutParams(width, height)
            params.setMargins(marginLeft + (params.width + marginLeft + marginRight) * cols, (params.height + marginTop + marginBottom) * rows, marginRight, marginBottom)

            val cleanerItem = View.inflate(this, R.layout.item_game_cleaner, null)
            cleanerItem.layoutParams = params
            val ivCleaner = cleanerItem.findViewById<ImageView>(R.id.iv_cleaner_img)
            ivCleaner.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(this).loadFit(pojo.imgUrl, resources.getDimensionPixelSize(CommonR.dimen.dp_85), resources.getDimensionPixelSize(CommonR.dimen.dp_54)).into(ivCleaner)
            rlALLGameFlipItem.addView(cleanerItem)
            viewList.add(cleanerItem)
            // The drag listeners read these tags: pojo for the match and position for restoring
            // visibility.
            cleanerItem.setTag(CommonR.id.pojo, pojo)
            cleanerItem.setTag(CommonR.id.position, i)
        }
        setListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListener() {
        for (v in viewList) {
            v.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (System.currentTimeMillis() - start < 50) {
                            return@setOnTouchListener true
                        }
                        start = System.currentTimeMillis()
                        startDrag(view)
                    }
                }
                // Returning false leaves the touch unconsumed after the drag has started.
                return@setOnTouchListener false
            }
        }
    }

    private fun startDrag(v: View) {
        // dragView must be set before startDrag, because the slots' ACTION_DRAG_STARTED handlers
        // read it. No ClipData or local state is passed.
        dragView = v
        v.startDrag(null, View.DragShadowBuilder(v), null, 0)
        // The card is hidden so that only the drag shadow is seen moving.
        v.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        playClick.DestroyUtils()
        playCommonBg.DeleteMediaPlayer()
        playCheck.DestroyUtils()
        // Releases the player that plays each card's audio when a drag starts.
        xcpGameRacingPro.release()
    }

    override fun onResume() {
        super.onResume()
        playCommonBg.PlayAudio("gameflip_audio_bg.mp3")
    }

    override fun onPause() {
        super.onPause()
        playCommonBg.setMediaPlayStop()
    }
}
