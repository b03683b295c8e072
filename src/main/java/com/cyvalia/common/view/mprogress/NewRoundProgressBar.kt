/*
 * Draws a progress ring with an optional percentage label, driven by one of two main-thread
 * handler loops. In mode 0 it polls an AudioPlayCommon player every 100 ms and maps the playback
 * position to progress. In mode 1 it counts elapsed time in 200 ms steps against a given total
 * plus 4000 ms. The player's prepared and completion callbacks start and stop the polling loop,
 * clicks start playback, and the registered callbacks report completion, duration and clicks.
 * Pause and destroy events from an observed lifecycle stop or release the player.
 */
package com.cyvalia.common.view.mprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.cyvalia.common.R
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.tool.audio.AudioPlayCommon
import com.cyvalia.common.tool.audio.AudioPlayInterface

class NewRoundProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int =0
)  : View(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * Elapsed and target milliseconds for the mode-1 countdown. setPlayRound resets indexTime to
     * 0, and each handler tick adds 200.
     */
    var indexTime: Long = 0
    var totalTime: Long = 0

    /**
     * One Paint is reused for every shape in onDraw, so each drawing step sets the colour and
     * style it needs before drawing.
     */
    val paint: Paint = Paint()

    /**
     * 进度的最大值
     */
    var max: Int = 0
        @Synchronized get
        /**
         * require throws IllegalArgumentException for negative values; 0 and above are stored as
         * given.
         */
        @Synchronized set(value) {
            require(value >= 0) { "max must more than 0" }
            field = value
        }

    /**
     * 获取进度.需要同步
     *
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    var progress = 50
        @Synchronized get
        /**
         * A value above max is stored without a redraw, while a value in 0..max is stored and
         * posted for redraw, which works from any thread. With max 100, setting 120 keeps the old
         * drawing until something else invalidates the view.
         */
        @Synchronized set(value) {
            require(value >= 0) { "progress must more than 0" }
            if (value > max) {
                field = value
            }
            if (value <= max) {
                field = value
                postInvalidate()
            }
        }

    var roundColor: Int = 0
    var roundProgressColor: Int = 0
    var textColor: Int = 0
    var textSize: Float = 0f
    var roundWidth: Float = 0f
    /**
     * The property setter gets a different JVM name so it does not clash with the explicit
     * setMode(Int) below, and both assign the same field. Values 0 and 1 select the behaviours in
     * the click listener and playMedia. For any other value, a click only invokes playCallBack.
     */
    @set:JvmName("setModeValue")
    var mode: Int = 0
    fun setMode(mode: Int) { this.mode = mode }  // 调用处也写作 setMode(1)
    /**
     * 0 (STROKE) draws an arc outline and an optional percent label, and 1 (FILL) draws a filled
     * sector. Any other value draws only the ring and the inner circle.
     */
    var style: Int = 0
    private val innerRoundColor: Int
    val oval: RectF = RectF()
    var isDisplayText: Boolean = false

    val playCommon: AudioPlayCommon = AudioPlayCommon(context)
    /**
     * Bound to the main looper, so both progress loops run on the UI thread even when setPlayRound
     * is called from another thread.
     */
    private val mHandler: Handler
    var callback: RoundProCallBack? = null
    var callbackplay: OnCompletePlayBack? = null
    var timrCallBack: RoundProTimeCallBack? = null
    var playCallBack: PlayClickCallBack? = null

    /**
     * PROGRESS_CIRCLE and PROGRESS_TIME_CIRCLE are both mode values and handler message codes. The
     * literal 0 and 1 used in handler calls elsewhere therefore name the polling loop and the
     * countdown loop.
     */
    companion object {
        private const val STROKE = 0
        private const val FILL = 1
        private const val PROGRESS_CIRCLE = 0
        private const val PROGRESS_TIME_CIRCLE = 1
    }

    init {
        val mainLooper = Looper.getMainLooper()
        mHandler = object : Handler(mainLooper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    PROGRESS_TIME_CIRCLE -> {
                        // Maps elapsed time onto 0..100 over totalTime + 4000 ms. With totalTime
                        // 6000 the span is 10000, so at indexTime 5000 progress is 100*5000/10000
                        // = 50. The increment comes after the check, so the first tick uses 0.
                        // Once indexTime reaches 10000, progress returns to 0 and completeRound
                        // fires.
                        if (indexTime < totalTime + 4000) {
                            progress = (100 * indexTime / (totalTime + 4000)).toInt()
                            sendEmptyMessageDelayed(1, 200)
                        } else {
                            removeMessages(1)
                            progress = 0
                            callback?.completeRound()
                        }
                        indexTime += 200.toLong()
                    }
                    PROGRESS_CIRCLE -> {
                        // The poll chain ends as soon as the player reports it is not playing.
                        // setPlayOnPrepared starts a new chain.
                        if (!playCommon.isMediaPlaying()) {
                            return
                        }
                        // Integer arithmetic, so position 30000 of duration 120000 gives
                        // 30000*100/120000 = 25.
                        progress = playCommon.getMediaCurrentTime() * 100 / playCommon.getMediaDurationTime()
                        sendEmptyMessageDelayed(0, 100)
                    }
                }
            }
        }
        val arr = context.obtainStyledAttributes(attrs, R.styleable.NewRoundProgressBar)
        roundColor = arr.getColor(R.styleable.NewRoundProgressBar_newroundColor, Color.GREEN)
        roundProgressColor = arr.getColor(R.styleable.NewRoundProgressBar_newroundProgressColor, Color.RED)
        innerRoundColor = arr.getColor(R.styleable.NewRoundProgressBar_newinnerRoundColor, Color.GRAY)
        roundWidth = arr.getDimension(R.styleable.NewRoundProgressBar_newroundWidth, 5f)
        textColor = arr.getColor(R.styleable.NewRoundProgressBar_newtextProColor, Color.RED)
        textSize = arr.getDimension(R.styleable.NewRoundProgressBar_newtextProSize, 15f)
        // max is read before progress, so the progress setter compares against the styled max and
        // not the initial 0. With default attributes, progress 0 <= max 100 and the view is posted
        // for redraw.
        max = arr.getInteger(R.styleable.NewRoundProgressBar_newPromax, 100)

        progress = arr.getInteger(R.styleable.NewRoundProgressBar_newXCprogress, 0)
        style = arr.getInt(R.styleable.NewRoundProgressBar_newstyle, 0)
        isDisplayText = arr.getBoolean(R.styleable.NewRoundProgressBar_newtextIsDisplayable, false)
        arr.recycle()

        playCommon.setOnAudioPlayInterface(object :
            AudioPlayInterface {
            // Ends polling, clears the ring and notifies callbackplay when playback completes.
            override fun setPlayOnCompletion() {
                mHandler.removeMessages(PROGRESS_CIRCLE)
                progress = 0
                callbackplay?.completePlay()
            }

            override fun setPlayOnPrepared() {
                // If a poll is already queued, it is dropped and progress is zeroed before a fresh
                // one is sent, so only one poll chain runs. The duration goes to timrCallBack
                // before polling starts.
                if (mHandler.hasMessages(PROGRESS_CIRCLE)) {
                    progress = 0
                    mHandler.removeMessages(PROGRESS_CIRCLE)
                }
                timrCallBack?.getTotalTime(playCommon.getMediaTotalTime())
                mHandler.sendEmptyMessage(PROGRESS_CIRCLE)
            }
        })
        // In mode 0, a click replays recentPlayUrl through playMedia, or returns early without
        // calling playCallBack when no URL is recorded. In mode 1, it plays recentPlayUrl directly
        // and disables the view, so later taps no longer reach this listener.
        setOnClickListener {
            when (mode) {
                PROGRESS_CIRCLE ->
                    if (TextUtils.isEmpty(playCommon.recentPlayUrl)) {
                        return@setOnClickListener
                    } else {
                        playMedia()
                    }

                PROGRESS_TIME_CIRCLE -> {
                    playCommon.PlayMedia(playCommon.recentPlayUrl, false)
                    this@NewRoundProgressBar.isEnabled = false
                }
            }
            playCallBack?.callback()

        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centreX = this.width / 2
        val centreY = this.height / 2
        // The radius is based on width only. With width 200 and roundWidth 10, the centre is 100
        // and the radius 95, so the stroke's outer edge reaches the left and right edges.
        val radius = (centreX - roundWidth / 2).toInt() // 圆环的半径

        paint.color = roundColor // 设置圆环的颜色
        paint.style = Paint.Style.STROKE // 设置空心
        paint.strokeWidth = roundWidth // 设置圆环的宽度
        paint.isAntiAlias = true  // 消除锯齿
        canvas.drawCircle(
            centreX.toFloat(),
            centreY.toFloat(),
            radius.toFloat(),
            paint
        ) // 画出圆环

        paint.color = innerRoundColor // 设置内圆的颜色
        paint.style = Paint.Style.FILL //实心
        paint.isAntiAlias = true  // 消除锯齿
        // The inner circle radius is radius - roundWidth/2 (90 in the example above), which fills
        // up to the inner edge of the ring.
        canvas.drawCircle(
            centreX.toFloat(),
            centreY.toFloat(),
            radius - roundWidth / 2,
            paint
        ) // 画出内圆

        paint.strokeWidth = roundWidth // 设置圆环的宽度
        paint.color = roundProgressColor  // 设置进度的颜色
        // Uses the ring's radius, so the progress arc lies exactly on the ring. The start angle
        // -90 is twelve o'clock, and the sweep is computed in Int, so progress 25 of max 100 gives
        // 9000/100 = 90 degrees.
        oval.left = (centreX - radius).toFloat()
        // Top and bottom use centreY, so the arc lines up with the ring.
        oval.top = (centreY - radius).toFloat()// 左上角
        oval.right = (centreX + radius).toFloat()
        oval.bottom = (centreY + radius).toFloat()// 右下角

        when (style) {

            STROKE -> {
                paint.style = Paint.Style.STROKE
                canvas.drawArc(
                    oval,
                    -90f,
                    (360 * progress / max).toFloat(),
                    false,
                    paint
                )
            }
            FILL -> {
                paint.style = Paint.Style.FILL
                // useCenter true draws a pie sector. Nothing is drawn at progress 0.
                if (progress != 0) {
                    canvas.drawArc(
                        oval,
                        -90f,
                        (360 * progress / max).toFloat(),
                        true,
                        paint
                    )  // 根据进度画圆弧
                }
            }
        }

        val percent = (progress.toFloat() / max.toFloat() * 100).toInt()  // 中间的进度百分比，先转换成float在进行除法运算，不然都为0

        // The label appears only in STROKE style with isDisplayText set. strokeWidth 0 and FILL
        // style keep the text from carrying the ring's stroke, and the baseline at centreY +
        // textSize/2 roughly centres it vertically.
        if (isDisplayText && style == STROKE) {
            if (percent >= 0) {
                paint.strokeWidth = 0f
                paint.color = textColor
                paint.textSize = textSize
                paint.typeface = Typeface.DEFAULT_BOLD // 设置字体
                val textWidth = paint.measureText("$percent%")
                paint.style = Paint.Style.FILL
                canvas.drawText("$percent%", centreX - textWidth / 2, centreY + textSize / 2, paint)
            }
        }

    }

    /**
     * 时间进度开始
     * @param total 总时长
     */
    fun setPlayRound(total: Long) {
        // Starts the mode-1 countdown from zero. The first tick runs as soon as the main thread
        // handles message 1, and later ticks follow every 200 ms.
        indexTime = 0
        this.totalTime = total
        mHandler.sendEmptyMessage(1)
    }

    /**
     * 没有销毁，但是暂停时候的停止时间进度
     */
    fun setPlayRoundStop() {
        // Cancels the pending countdown tick and zeroes progress. indexTime is left as it is, and
        // the next setPlayRound resets it.
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1)
        }
        progress = 0
    }

    /**
     * These setters assign the same public callback fields that can also be set directly.
     */
    fun setCallBackListener(callBackData: RoundProCallBack) {
        this.callback = callBackData
    }

    fun setOnCompleteBack(callBackPlay: OnCompletePlayBack) {
        this.callbackplay = callBackPlay
    }

    fun setTimeCallBackListener(timrCallBackData: RoundProTimeCallBack) {
        this.timrCallBack = timrCallBackData
    }
    fun setOnPlayCallBackListener(playBack: PlayClickCallBack) {
        this.playCallBack = playBack
    }

    interface RoundProCallBack {
        fun completeRound()
    }

    interface OnCompletePlayBack {
        fun completePlay()
    }

    interface RoundProTimeCallBack {
        fun getTotalTime(time: Int)
    }

    interface PlayClickCallBack{
        fun callback()
    }


    /**
     * 默认取的是最近一次播放的地址
     * @param audioUrl : 播放的路径 http路径，和本地路径
     */
    fun playMedia(audioUrl: String? = playCommon.recentPlayUrl, isLocation: Boolean = false) {
        // With no arguments, recentPlayUrl is reused. In mode 1 the URL is only recorded for the
        // next click. In mode 0, a non-empty URL starts playback at once, and polling begins when
        // the player calls setPlayOnPrepared.
        when (mode) {
            PROGRESS_TIME_CIRCLE ->
                playCommon.recentPlayUrl = audioUrl

            PROGRESS_CIRCLE ->
                if (audioUrl.isNotNullOrEmpty()) {
                    playCommon.PlayMedia(audioUrl, isLocation)
                }

        }
    }

    /**
     * release()会把整个播放对象释放了
     */
    fun release() {
        // Destroys the player and clears any queued ticks of both loops, so neither loop
        // continues.
        playCommon.DestroyUtils()
        // Polling messages (0) and the time countdown's (1) are removed here.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0)
        }
        mHandler.removeMessages(1)
    }


    fun stopAndReset() {
        // Stops and resets the player and zeroes progress. Queued handler messages are not removed
        // here; release does that.
        playCommon.setMediaPlayStopAnyWay()
        playCommon.setMediaPlayRest()
        progress = 0
    }

    /**
     * These handlers run only after the host adds this view as an observer of its lifecycle.
     * Pausing stops and resets the player, and destroying releases it.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        stopAndReset()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }
}
