/*
 * Centered popup asking whether to upload, whose confirm button counts down for three seconds
 * before it is restyled and enabled. onCreate adapts screen density, starts the timer and wires
 * both buttons. Each button dismisses the popup first and then reports true or false through
 * OnDialogCallback.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.util.ScreenUtils
import me.jessyan.autosize.AutoSizeCompat

class LoadWorkPunchDialog: CenterPopupView {

    val mContext: Context = context
    val callback: OnDialogCallback?

    constructor(mContext: Context, callback: OnDialogCallback? = null) : super(mContext) {
        this.mContext = mContext
        this.callback = callback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_work_punch
    }

    /**
     * Both size limits here return the screen width.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    override fun getMaxHeight(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    override fun onCreate() {
        // Density is adapted before super.onCreate() runs, with 812 as the design width on pad and
        // 375 otherwise.
        if (ConfigApplication.instance.isPad) {
            AutoSizeCompat.autoConvertDensity(
                context.resources,
                812f, true
            )
        } else {
            AutoSizeCompat.autoConvertDensity(
                context.resources,
                375f, true
            )
        }
        super.onCreate()
        //计时器
        val countDownTimer: CountDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 rounds the remaining seconds up: 2999 ms gives 2 + 1 = 3 and 999 ms
                // gives 0 + 1 = 1, so the label never shows 0.
                val time = millisUntilFinished / 1000 + 1
                findViewById<TextView>(R.id.tvYes).text = "上传 ${time}秒"
            }

            // When the countdown ends, the button gets the main background and is made enabled and
            // clickable.
            override fun onFinish() {
                findViewById<TextView>(R.id.tvYes).text = "上传"
                findViewById<TextView>(R.id.tvYes).setBackgroundResource(R.drawable.solid_btn_main_r25)
                findViewById<TextView>(R.id.tvYes).isEnabled = true
                findViewById<TextView>(R.id.tvYes).isClickable = true
            }
        }
        countDownTimer.start()

        // Dismisses before calling back, so the callback runs while the popup is already closing.
        findViewById<TextView>(R.id.tvYes).setOnClickListener {
            dismiss()
            callback?.DialogCallback(true)
        }
        findViewById<TextView>(R.id.tvCancle).setOnClickListener {
            dismiss()
            callback?.DialogCallback(false)
        }
    }

    /**
     * confirm is true from the upload button and false from cancel.
     */
    interface OnDialogCallback {
        fun DialogCallback(confirm: Boolean)
    }
}
