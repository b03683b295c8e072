/*
 * Non-cancelable dialog announcing a new app version from a VersionInfo. onCreate sets the layout,
 * blocks back-press and outside-touch cancellation, then fills the text. The update notes are
 * chosen by system language, and the version is appended to a localized prefix. The close icon is
 * hidden when forcedUpdate is 1. Close dismisses and reports false; confirm reports true but
 * leaves the dialog open, so the listener decides what follows.
 */
package com.cyvalia.common.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyvalia.api.entity.lep.VersionInfo
import com.cyvalia.common.R
import com.cyvalia.common.util.AppUtils

class UpdateDialog(context: Activity, themeResId:Int, var info:VersionInfo?=null,
 var listener: OnCloseListener? = null ):BasisDialog(context, themeResId),View.OnClickListener {

    fun interface OnCloseListener {
        fun onClick(dialog: Dialog?, confirm: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initData()
    }

    @SuppressLint("SetTextI18n")
    private fun initData(){
        findViewById<ImageView>(R.id.tvLEPUpdateClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLEPUpdateDefine).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLEPUpdateContent).text =
                when(AppUtils.getSysTemLalanguage(context)){
                    "en"->{ info!!.updateContentEn }
                    "ct"->{ info!!.updateContentFt }
                    else->{ info!!.updateContent }
                }


        findViewById<TextView>(R.id.tvLEPUpdateVersion).text = context.getString(R.string.niyouxinbanben)+ info!!.version
        // When forcedUpdate is 1 the close icon is hidden, and since the dialog cannot be
        // cancelled, the confirm button's listener is the only way forward.
        findViewById<ImageView>(R.id.tvLEPUpdateClose).visibility = if( info!!.forcedUpdate==1 )View.GONE else View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.tvLEPUpdateClose->{
                dismiss()
                listener?.onClick(this, false)
            }
            R.id.tvLEPUpdateDefine->{
                // The dialog is not dismissed here; it stays up after confirm unless the listener
                // closes it.
                listener?.onClick(this, true)
            }
        }
    }

}
