/*
 * Shows a centred XPopup text message with a single yes button, which closes the popup and reports
 * true to the optional callback. A type of 0 picks the first string, and any other value picks the
 * second.
 */
package com.cyvalia.common.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.util.ScreenUtils
import kotlinx.android.synthetic.main.dialog_lep_com_text.view.*
import me.jessyan.autosize.AutoSizeCompat

class LepComTextDialog(
    context: Context,
    val type: Int = 0,
    val callback: OnLepComTextDialogCallback? = null
) : CenterPopupView(context) {

    override fun onCreate() {
        // On pads the resource density is converted with AutoSize before super.onCreate, so the
        // inflation that follows uses the adjusted density.
        if (ConfigApplication.getInstance().isPad) {
            AutoSizeCompat.autoConvertDensity(
                context.resources,
                812f, true
            )
        }
        super.onCreate()

        tvSubmitResultDalog.text =
            context.getString(if (type == 0) R.string.yourenxuanz else R.string.yourenxuanz2)

        tvYes.setOnClickListener {
            dismiss()
            callback?.lepComTextDialogCallback(true)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_lep_com_text
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    /**
     * Height is capped by the screen width, the same bound getMaxWidth uses.
     */
    override fun getMaxHeight(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    interface OnLepComTextDialogCallback {
        fun lepComTextDialogCallback(comfirm: Boolean)
    }

}
