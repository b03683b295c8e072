/*
 * Lists classes with selection state supplied by SelectAdapter. The selected row shows its tick
 * and a purple name, and other rows use dark text. Taps go to the shared listener, which reads the
 * position and the class from the view tags.
 */
package com.cyvalia.lesson.adapter.spark

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkClassPojo
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class SparkClassListAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    SelectAdapter<SparkClassPojo, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SparkClassPojo, isSelect: Boolean) {
        val position = helper.layoutPosition

        // isSelect is passed as the tick's visibility flag.
        helper.setGone(R.id.iv_select, isSelect)

        // The tags are refreshed on each bind, so the listener sees the current row after
        // recycling.
        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }

        helper.getView<TextView>(R.id.tv_className).apply {
            text = item.className
            setTextColor(Color.parseColor(if (isSelect) "#b037e3" else "#313131"))
        }
    }
}
