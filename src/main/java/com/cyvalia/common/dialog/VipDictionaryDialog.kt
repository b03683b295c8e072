/*
 * Shows a centered popup listing LepMainLearnTag entries and reports the chosen one through
 * OnDialogCallback. onCreate wires the buttons, seeds selectData from the tags' selected flags,
 * fills the adapter, then applies the preselected position through clickDictionaryItem. Item taps
 * reach onClick and take the same path, keeping the adapter highlight and selectData in step.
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
import com.cyvalia.common.adapter.VipDictionaryAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setFlowManager
import com.cyvalia.common.util.ScreenUtils

import kotlin.UninitializedPropertyAccessException

class VipDictionaryDialog(val mContext: Context, var mDictionaryData: List<LepMainLearnTag>, val selectDictionaryPosition : Int,
                          val callback: OnDialogCallback? = null) :
    CenterPopupView(mContext), View.OnClickListener {

    interface OnDialogCallback {
        /**
         * comfirm is true only from the confirm button; selectData is null only when closing
         * before anything was picked.
         */
        fun DialogCallback(comfirm:Boolean,selectData: LepMainLearnTag?)
    }

    /**
     * Stays unassigned until the onCreate loop or clickDictionaryItem sets it, which is why
     * onClick catches UninitializedPropertyAccessException.
     */
    lateinit var selectData: LepMainLearnTag
    var dictionaryAdapter = VipDictionaryAdapter(this, R.layout.item_vip_dictionary)

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).setFlowManager()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = dictionaryAdapter
        // When several tags are flagged selected the last one wins; when none are, selectData
        // stays unset here.
        for(tag in mDictionaryData){
            if(tag.selected){
                selectData = tag
            }
        }
        dictionaryAdapter.setNewData(mDictionaryData)

        // With an empty list no position is applied, so selectData may stay unset.
        if(mDictionaryData.isNotNullOrEmpty()) clickDictionaryItem(selectDictionaryPosition)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_vip_dictionary
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    /**
     * Height is capped by the screen width as well, not the screen height.
     */
    override fun getMaxHeight(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    /**
     * No-op when position already equals selectIndex, so selectData keeps whatever the loop gave
     * it; position must index into the adapter data.
     */
    private fun clickDictionaryItem(position: Int){
        if (dictionaryAdapter.selectIndex != position) {
            dictionaryAdapter.clickTag(position)
            selectData =  dictionaryAdapter.data[position]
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
                    callback?.DialogCallback(false,null)
                }
            }

            R.id.tvConfirm -> {
                dialog.dismiss()
                try {
                    callback?.DialogCallback(true,selectData)
                }catch (e : UninitializedPropertyAccessException){
                    // Unlike closing, confirming without any selection never calls the callback;
                    // only this log line is written.
                    Log.i("TAG", "UninitializedPropertyAccessException: lateinit property selectData has not been initialized")
                }
            }

            R.id.tv_dictionary -> {
                // Expects the item view to carry its Int position as the tag under R.id.position.
                clickDictionaryItem(v.getTag(R.id.position) as Int)
            }
        }
    }

}
