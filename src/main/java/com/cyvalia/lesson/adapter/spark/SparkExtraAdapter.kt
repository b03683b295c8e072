/*
 * Lists templates numbered from 1, with selection state supplied by SelectAdapter. A selected row
 * gets an orange background and the others purple; taps go to the shared listener, which reads the
 * position and the item from tags.
 */
package com.cyvalia.lesson.adapter.spark

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class SparkExtraAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    SelectAdapter<SparkModuleTemplateListPojo, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SparkModuleTemplateListPojo, isSelect: Boolean) {
        val position = helper.layoutPosition

        // Numbering is position + 1, so index 0 with the name "Intro" shows "1.Intro".
        helper.getView<TextView>(R.id.tv_enName).text =
            (position + 1).toString() + "." + item.enName

        // The background is set on every bind, so a recycled row drops the colour of the row it
        // showed before.
        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setBackgroundColor(Color.parseColor(if (isSelect) "#fe672c" else "#b037e3"))
            setOnClickListener(listener)
        }
    }
}
