/*
 * Shows a centered popup with topic tags in a five-column grid and reports the chosen tag through
 * OnDialogCallback on close or confirm. The first pick comes from the tag flagged selected, then
 * from a valid selectTopicPosition. Item taps reach onClick and go through clickLevelItem, which
 * keeps selectData in step with the adapter.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.cyvalia.api.entity.lesson.LepMainLearnTag
import com.cyvalia.common.R
import com.cyvalia.common.adapter.VipTopicAdapter
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.util.ScreenUtils
import kotlinx.android.synthetic.main.dialog_vip_level.view.*

class VipTopicDialog(
    var mContext: Context,
    var mTopicData: MutableList<LepMainLearnTag>,
    private val selectTopicPosition: Int,
    private val callback: OnDialogCallback? = null
) : CenterPopupView(mContext), View.OnClickListener {

    lateinit var selectData: LepMainLearnTag

    var topicAdapter = VipTopicAdapter(this, R.layout.item_lep_vocab_topic)

    override fun onCreate() {
        super.onCreate()
        tvTitle.text = mContext.getString(R.string.choose_a_type)
        ivClose.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
        recyclerView.setGridManager(mContext, 5)
        recyclerView.adapter = topicAdapter
        // If several tags are flagged, the last one wins, since each match overwrites selectData.
        mTopicData.forEach { data ->
            if (data.selected) selectData = data
        }
        topicAdapter.setNewData(mTopicData)
        // Runs after the scan, so a valid position overrides the flag: in a 4-item list, 2 selects
        // item 2, while -1 or 4 keeps the flagged tag.
        if (selectTopicPosition in mTopicData.indices) clickLevelItem(selectTopicPosition)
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

    override fun onClick(p0: View?) {
        when (p0?.id) {
            // Close and confirm both dismiss and send the current selectData; only the Boolean
            // differs.
            R.id.ivClose -> {
                dialog.dismiss()
                callback?.DialogCallback(false, selectData)
            }
            R.id.tvConfirm -> {
                dialog.dismiss()
                callback?.DialogCallback(true, selectData)
            }
            // Item views carry their list index under the R.id.position tag.
            R.id.v_topic -> {
                clickLevelItem(p0.getTag(R.id.position) as Int)
            }
        }
    }

    private fun clickLevelItem(position: Int) {
        // Tapping the item already marked changes nothing, and selectData stays as it was.
        if (topicAdapter.getSelectIndex() == position) return
        topicAdapter.clickTag(position)
        selectData = topicAdapter.data[position] as LepMainLearnTag
    }

    interface OnDialogCallback {

        fun DialogCallback(comfirm: Boolean, selectData: LepMainLearnTag)
    }
}
