/*
 * Lets the user pick one LepMainLearnTag from a full-screen list and hands the choice back on
 * confirm. onCreate builds the adapter, routes item clicks into its clickTag selection, preselects
 * the tag whose id equals currentTagId and sets the title. onClick then reports the adapter's
 * selectSingle on confirm, or cancels.
 */
package com.cyvalia.common.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.LepVideoDialogNewAdapter
import com.cyvalia.common.kt.setVerticalManager
import kotlinx.android.synthetic.main.dialog_lep_video.*

class LepVideoDialog(
    val activity: Activity, val title: String,
    val currentTagId: Int?,
    val dataList: ArrayList<LepMainLearnTag>,
    val listener: ConfirmListener?
) : BasisDialog(activity), View.OnClickListener {
    var mAdapter: LepVideoDialogNewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_lep_video)
        // Neither outside touches nor the back key close it, so v_cancel and v_confirm are the
        // only ways for the user to close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        window?.setBackgroundDrawableResource(R.color.transparent)
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
        recyclerView.setVerticalManager()
        mAdapter = LepVideoDialogNewAdapter(activity, dataList)
        recyclerView.adapter = mAdapter
        mAdapter?.setItemClickListener { data, position ->
            mAdapter?.clickTag(position)
        }
        v_cancel.setOnClickListener(this)
        v_confirm.setOnClickListener(this)
        // Preselect the first tag matching currentTagId
        for ((index, mainLearnTag) in dataList.withIndex()) {
            // A null currentTagId matches nothing and leaves no preselection. With tag ids 4, 7, 7
            // and currentTagId 7, clickTag(1) runs and break skips index 2.
            if (currentTagId != null && currentTagId == mainLearnTag.tagId) {
                mAdapter?.clickTag(index)
                break
            }
        }

        tv_title.text = title
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_cancel -> {
                cancel()
            }
            R.id.v_confirm -> {
                // Passes whatever the adapter holds in selectSingle. The parameter is nullable, so
                // the listener must handle null.
                listener?.onConfirm(mAdapter?.selectSingle)
                dismiss()
            }
        }
    }

    interface ConfirmListener {
        fun onConfirm(tagId: LepMainLearnTag?)
    }


}
