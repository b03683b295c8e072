package com.cyvalia.common.view.lesson

import android.content.Context
import android.util.AttributeSet
import android.widget.Chronometer
import java.util.Locale

/**
 * 倒计时：显示剩余的"分:秒"，每秒减一，到0时停止并回调OnTimeCompleteListener
 */
class Anticlockwise @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Chronometer(context, attrs) {

    /** 倒计时的总时长（秒） */
    private var totalTime = 0L

    /** 剩余时间（秒） */
    private var remainTime = 0L

    /** start()后会马上回调一次tick，这一次只刷新显示不减时间 */
    private var justStarted = false

    private var listener: OnTimeCompleteListener? = null

    init {
        setOnChronometerTickListener {
            if (justStarted) {
                justStarted = false
            } else if (remainTime > 0) {
                remainTime--
                if (remainTime == 0L) {
                    showTime()
                    stop()
                    listener?.onTimeComplete()
                    return@setOnChronometerTickListener
                }
            }
            showTime()
        }
    }

    /**
     * 设置倒计时时长（秒），不开始计时
     */
    fun initTime(seconds: Long) {
        totalTime = seconds
        remainTime = seconds
        showTime()
    }

    /**
     * 按之前设置的时长重新开始
     */
    fun reStart() {
        reStart(totalTime)
    }

    /**
     * 按新的时长（秒）重新开始
     */
    fun reStart(seconds: Long) {
        stop()
        initTime(seconds)
        justStarted = true
        start()
    }

    /**
     * 暂停倒计时，剩余时间保留
     */
    fun onPause() {
        stop()
    }

    /**
     * 从暂停的位置继续倒计时
     */
    fun onResume() {
        if (remainTime <= 0) return
        justStarted = true
        start()
    }

    fun setOnTimeCompleteListener(listener: OnTimeCompleteListener?) {
        this.listener = listener
    }

    private fun showTime() {
        text = String.format(Locale.getDefault(), "%02d:%02d", remainTime / 60, remainTime % 60)
    }

    fun interface OnTimeCompleteListener {
        fun onTimeComplete()
    }
}
