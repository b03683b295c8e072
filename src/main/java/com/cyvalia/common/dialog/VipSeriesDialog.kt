/*
 * Lets the user pick a LepMainLearnTag series from a two-column grid in a centered popup and
 * returns it through OnDialogCallback. onCreate seeds selectData from the selected flags, fills
 * the adapter and selects selectSeriesPosition via clickLevelItem. Item taps on baseView go
 * through the same method; close reports false and confirm reports true, each after dismissing.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.VipSeriesAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.util.ScreenUtils

import kotlin.UninitializedPropertyAccessException

class VipSeriesDialog(val mContext: Context,var mSeriesData: List<LepMainLearnTag>,val selectSeriesPosition : Int,
    val callback: OnDialogCallback? = null) :
    CenterPopupView(mContext), View.OnClickListener {

    interface OnDialogCallback {
        /**
         * selectData is null only when the popup is closed before any series was chosen.
         */
        fun DialogCallback(comfirm:Boolean,selectData: LepMainLearnTag?)
    }

    /**
     * May remain unassigned, so every read in onClick sits inside a try that catches
     * UninitializedPropertyAccessException.
     */
    lateinit var selectData: LepMainLearnTag
    var seriesAdapter = VipSeriesAdapter(this, R.layout.item_vip_series)

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).setGridManager(mContext,2,
            orientation = RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = seriesAdapter
        // If more than one tag is flagged selected, the last flagged one is kept.
        for(tag in mSeriesData){
            if(tag.selected){
                selectData = tag
            }
        }
        seriesAdapter.setNewData(mSeriesData)

        // Skipped for an empty list; otherwise selectSeriesPosition must be within the data.
        if(mSeriesData.isNotNullOrEmpty()) clickLevelItem(selectSeriesPosition)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_vip_series
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    override fun getMaxHeight(): Int {
        // The height limit also uses the screen width.
        return ScreenUtils.getScreenWidth(context)
    }

    /**
     * Updates the adapter and selectData only when position differs from selectIndex; a repeat tap
     * on the current item changes nothing.
     */
    private fun clickLevelItem(position: Int){
        if (seriesAdapter.selectIndex != position) {
            seriesAdapter.clickTag(position)
            selectData =  seriesAdapter.data[position]
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivClose -> {
                dialog.dismiss()
                // selectData stays unset when nothing has been picked
                try {
                    callback?.DialogCallback(false,selectData)
                }catch (e : UninitializedPropertyAccessException){
                    // Closing without a selection passes null rather than skipping the callback.
                    callback?.DialogCallback(false,null)
                }
            }

            R.id.tvConfirm -> {
                dialog.dismiss()
                try {
                    callback?.DialogCallback(true,selectData)
                }catch (e : UninitializedPropertyAccessException){
                    // Confirming without a selection skips the callback and only logs.
                    Log.i("TAG", "UninitializedPropertyAccessException: lateinit property selectData has not been initialized")
                }
            }

            R.id.baseView -> {
                // Reads the tapped item's Int position from its R.id.position tag.
                clickLevelItem(v.getTag(R.id.position) as Int)
            }
        }
    }

}
