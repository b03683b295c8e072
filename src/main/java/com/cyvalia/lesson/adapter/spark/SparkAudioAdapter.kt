/*
 * Shows each template's English name and sends taps on its audio area to the shared listener. The
 * listener can read the row position and the item back from the view's tags.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.lesson.R

class SparkAudioAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<SparkModuleTemplateListPojo, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SparkModuleTemplateListPojo) {
        val position = helper.layoutPosition

        val tv_enName = helper.getView<TextView>(R.id.tv_enName)
        tv_enName.text = item.enName

        // The tags are rewritten on every bind, so a recycled view always reports the row it
        // currently shows.
        helper.getView<ViewGroup>(R.id.ll_audio).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
    }
}
