/*
 * Binds selectable cells showing a number and a letter, and colours each cell by its state. The
 * selection state comes from SelectAdapter as isSelect, and taps reach the shared listener with
 * the position and item stored in the view tags.
 */
package com.cyvalia.lesson.adapter.spark

import android.graphics.Color
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkQTPojo
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class SparkQtAdapter(val listener: View.OnClickListener, layoutResId: Int)
    : SelectAdapter<SparkQTPojo, BaseViewHolder>(layoutResId) {

    private val colorUnUse = Color.parseColor("#c8c8c8")
    private val colorUnSelect = Color.parseColor("#FFFFFF")
    private val colorSelect = Color.parseColor("#ee9043")

    override fun convert(helper: BaseViewHolder, item: SparkQTPojo, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_showNumber, item.showNumber)
                .setText(R.id.tv_alphabet, item.alphabet)

        val v_qt = helper.getView<View>(R.id.v_qt)
        v_qt.setTag(com.cyvalia.common.R.id.position, position)
        v_qt.setTag(com.cyvalia.common.R.id.pojo, item)
        v_qt.setOnClickListener(listener)

        // The unuse flag wins over selection, so an unused item stays grey even when selected;
        // otherwise the cell is orange when selected and white when not.
        v_qt.setBackgroundColor(if (item.unuse) colorUnUse else if (isSelect) colorSelect else colorUnSelect)
    }
}
