/*
 * Shows a titled, cancellable list of Alternamte items in a full-width, content-height dialog and
 * reports the one the user taps. onCreate inflates the layout, sizes the window, binds dataList to
 * the adapter and sets the title. onClick turns a tapped view with id v_parent into a listener
 * callback, then closes the dialog.
 */
package com.cyvalia.common.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cyvalia.api.entity.lesson.Alternamte
import com.cyvalia.common.R
import com.cyvalia.common.adapter.Eva2225DialogAdapter
import com.cyvalia.common.kt.setVerticalManager
import kotlinx.android.synthetic.main.dialog_eva_2225.*

class Eva2225Dialog(
    activity: Activity, val title: String,
    val dataList: List<Alternamte>,
    val listener: ConfirmListener?
) : BasisDialog(activity), View.OnClickListener {
    // The adapter is built with this dialog, which implements View.OnClickListener, and with the
    // row layout to use.
    var adapter = Eva2225DialogAdapter(this, R.layout.item_eva_2225_dialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_eva_2225)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        window?.setBackgroundDrawableResource(R.color.transparent)
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        recyclerView.setVerticalManager()
        recyclerView.adapter = adapter
        adapter.setNewData(dataList)
        tv_title.text = title
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_parent -> {
                // The Alternamte must be stored on the view under the R.id.pojo key; a missing tag
                // or one of another type makes the cast throw before any callback runs.
                val tag = v.getTag(R.id.pojo)
                val data = tag as Alternamte
                listener?.onConfirm(data)
                dismiss()
            }
        }
    }

    interface ConfirmListener {
        fun onConfirm(data: Alternamte)
    }


}
