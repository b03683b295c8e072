/*
 * Asks the user to confirm or restart, in a dialog decorated with a randomly chosen animal image.
 * The init block does all setup at construction and wires the cancel and confirm texts to onClick,
 * which forwards the choice to the optional listener and then dismisses.
 */
package com.cyvalia.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.cyvalia.common.R
import kotlinx.android.synthetic.main.dialog_fun_dubbing2.*

class FunDubbing2Dialog(
    context: Context,
    val listener: ConfirmListener?
) : Dialog(context), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_fun_dubbing2)
        setCancelable(true)
        // Back still closes the dialog, with no listener call, but touches outside it are ignored.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawableResource(R.color.transparent)

        // random() over 0..2 yields 0, 1 or 2, so each of the three images is equally likely; 2
        // falls to the else branch.
        when ((0..2).random()) {
            0 -> {
                ic_animal.setImageResource(R.drawable.ic_monkey_dialog)
            }
            1 -> {
                ic_animal.setImageResource(R.drawable.ic_rabbit_dialog)
            }
            else -> {
                ic_animal.setImageResource(R.drawable.ic_bear_dialog)
            }
        }

        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_cancel -> {
                listener?.onRestart(true)
                dismiss()
            }
            R.id.tv_confirm -> {
                listener?.onConfirm(true)
                dismiss()
            }
        }
    }

    interface ConfirmListener {
        fun onConfirm(isConfirm: Boolean)
        fun onRestart(isRestart: Boolean)
    }


}
