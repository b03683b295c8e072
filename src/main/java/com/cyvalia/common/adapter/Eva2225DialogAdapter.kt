/*
 * Binds one numbered option row that shows the option text with a 1-based serial number. The row
 * view carries its position and item as tags, so the listener passed in by the caller can tell
 * which option was tapped.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.Alternamte
import com.cyvalia.common.R

class Eva2225DialogAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<Alternamte, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Alternamte) {
        val position: Int = helper.layoutPosition
        val vParent = helper.getView<View>(R.id.v_parent)
        // The tags are rewritten on every bind, so a recycled view always reports the row it
        // currently shows.
        vParent.setTag(R.id.position, position)
        vParent.setTag(R.id.pojo, item)
        vParent.setOnClickListener(listener)
        helper.getView<TextView>(R.id.tv_text).text = item.text
        // layoutPosition is 0-based, so position 0 is shown as "1".
        helper.getView<TextView>(R.id.tv_serial_number).text = (position + 1).toString()

    }
}
