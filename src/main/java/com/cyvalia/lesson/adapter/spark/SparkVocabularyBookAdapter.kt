/*
 * Binds a selectable row of vocabulary books that shows only each English name, enlarged and
 * recoloured when selected. SelectAdapter passes isSelect, and the row container tags the position
 * and item for the shared listener.
 */
package com.cyvalia.lesson.adapter.spark

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class SparkVocabularyBookAdapter(val listener: View.OnClickListener,layoutResId: Int)
    : SelectAdapter<SparkBookPojo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: SparkBookPojo, isSelect: Boolean) {
        val position = helper.layoutPosition

        val tv_enName = helper.getView<TextView>(R.id.tv_enName)
        tv_enName.text = item.enName
        // The pixel size is set with COMPLEX_UNIT_PX so it is not scaled twice, using dp_13 when
        // selected and dp_10 otherwise.
        tv_enName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimensionPixelSize(if (isSelect) com.cyvalia.common.R.dimen.dp_13 else com.cyvalia.common.R.dimen.dp_10).toFloat())
        // spark_vocabulary2 marks the selected book, and spark_vocabulary3 is used for all the
        // others.
        tv_enName.setTextColor(ContextCompat.getColor(mContext, if (isSelect) com.cyvalia.common.R.color.spark_vocabulary2 else com.cyvalia.common.R.color.spark_vocabulary3))

        val v_parent = helper.getView<ViewGroup>(R.id.v_parent)
        v_parent.setTag(com.cyvalia.common.R.id.position, position)
        v_parent.setTag(com.cyvalia.common.R.id.pojo, item)
        v_parent.setOnClickListener(listener)
    }
}
