/*
 * Centered popup listing units in a three-column staggered grid and returning the chosen unit
 * through OnDialogCallback. onCreate fills the adapter with mData and takes the unit flagged
 * selected as the starting choice. It then selects the item at selectPosition, which overwrites
 * selectData unless that index is already selected. Each tap on a unit moves the adapter selection
 * and updates selectData. Close reports false and confirm reports true, each with the current
 * selectData.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.api.entity.book.ODUnits
import com.cyvalia.common.R
import com.cyvalia.common.adapter.VipUnitsAdapter
import com.cyvalia.common.kt.isNotNullOrEmpty
import com.cyvalia.common.kt.setStaggeredGrid
import com.cyvalia.common.util.ScreenUtils
import kotlin.UninitializedPropertyAccessException

class ODUnitsDialog : CenterPopupView, View.OnClickListener {

    val mContext: Context = context
    var mData: List<ODUnits>
    val selectPosition: Int
    val callback: OnDialogCallback?
    var seriesAdapter: VipUnitsAdapter = VipUnitsAdapter(this, R.layout.item_od_level)

    /**
     * Stays unassigned when no unit is flagged and the selectPosition click is skipped; onClick
     * catches that case.
     */
    lateinit var selectData: ODUnits //当前选中


    constructor(
        mContext: Context,
        mData: List<ODUnits>, selectPosition: Int, callback: OnDialogCallback? = null
    ) : super(mContext) {
        this.mContext = mContext
        this.mData = mData
        this.selectPosition = selectPosition
        this.callback = callback
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitle).text = mContext.getString(R.string.choose_a_unit)
        findViewById<RecyclerView>(R.id.recyclerView).setStaggeredGrid(3, isNestedScrollingEnabled = false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = seriesAdapter
        // If several units are flagged selected, the last one wins.
        mData.forEach {
            if (it.selected) {
                selectData = it
            }
        }
        seriesAdapter.setNewData(mData)
        // A null or empty list skips the initial click; otherwise selectPosition must be a valid
        // index.
        if (mData.isNotNullOrEmpty()) {
            clickLevelItem(selectPosition)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_vip_level
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(context)
    }

    override fun getMaxHeight(): Int {
        return ScreenUtils.getScreenWidth(context)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                // Close reports false with the current unit, or with null when selectData was
                // never assigned.
                dialog.dismiss()
                try {
                    callback?.DialogCallback(false, selectData)
                } catch (e: UninitializedPropertyAccessException) {
                    callback?.DialogCallback(false, null)
                }

            }
            R.id.tvConfirm -> {
                dialog.dismiss()
                try {
                    // Confirm passes the unit; when selectData is unset, only a log line is
                    // written and the callback is not called.
                    callback?.DialogCallback(true, selectData)
                } catch (e: UninitializedPropertyAccessException) {
                    Log.i("TAG", "UninitializedPropertyAccessException: lateinit property selectData has not been initialized")
                }

            }
            R.id.tv_level -> {
                // The item index comes from the R.id.position tag of the tapped view.
                val pos = v.getTag(R.id.position) as Int
                clickLevelItem(pos)
            }
        }
    }

    /**
     * 点击选中单元
     */
    private fun clickLevelItem(position: Int) {

        //如果当前点击的同一位置
        if (seriesAdapter.getSelectIndex() == position) return
        seriesAdapter.clickTag(position)
        val pojo = seriesAdapter.getData()[position] as ODUnits
        selectData = pojo
    }

    /**
     * comfirm is true from the confirm button and false from close; selectData can be null only on
     * close.
     */
    interface OnDialogCallback {
        fun DialogCallback(comfirm: Boolean, selectData: ODUnits?)
    }
}
