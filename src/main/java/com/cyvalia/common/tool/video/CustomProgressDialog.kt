/*
 * Non-cancelable progress dialog built in code: a centered percentage text above a horizontal bar
 * whose max is 100, in a vertical layout padded by 24 dp. Setting progress updates both widgets
 * together.
 */
package com.cyvalia.common.tool.video

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cyvalia.common.R

/**
 * 视频处理进度框：进度条和百分比
 */
class CustomProgressDialog(context: Context) : Dialog(context) {

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
    }
    private val tvProgress = TextView(context).apply {
        gravity = Gravity.CENTER
    }

    /**
     * 0～100
     */
    var progress: Int = 0
        set(value) {
            // The bar clamps the value to its 0..100 range, but the text shows the raw number. The
            // init block sets progress to 0 so the text is filled before the first show.
            field = value
            progressBar.progress = value
            tvProgress.text = context.getString(R.string.video_processing_progress, value)
        }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(tvProgress)
            addView(progressBar)
        }
        setContentView(layout)
        setCanceledOnTouchOutside(false)
        progress = 0
    }
}
