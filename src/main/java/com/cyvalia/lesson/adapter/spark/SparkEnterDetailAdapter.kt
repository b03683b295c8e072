/*
 * Shows books as a detail list with a name, an icon and a progress ring. The ring and its text are
 * tinted from an eight-colour cycle chosen by position. Taps on the row area go to the shared
 * listener with the position and the book stored as tags.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.common.R
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.view.spark.SparkEnterRoundPro

class SparkEnterDetailAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<SparkBookPojo, BaseViewHolder>(layoutResId) {

    /**
     * Indexed by position % 8, so the ninth row (index 8) reuses the first colour.
     */
    private val colorArray = arrayOf(
        R.color.spark_enter_detail1,
        R.color.spark_enter_detail2,
        R.color.spark_enter_detail3,
        R.color.spark_enter_detail4,
        R.color.spark_enter_detail5,
        R.color.spark_enter_detail6,
        R.color.spark_enter_detail7,
        R.color.spark_enter_detail8
    )

    /**
     * The unqualified R here is com.cyvalia.common.R, so this module's view ids must be written as
     * com.cyvalia.lesson.R.
     */
    override fun convert(helper: BaseViewHolder, item: SparkBookPojo) {
        val position = helper.layoutPosition
        helper.setText(com.cyvalia.lesson.R.id.tv_cnName, item.cnName)

        // The icon is loaded fitted to the dp_13 size, converted to pixels.
        val px = px(mContext, R.dimen.dp_13)
        Glide.with(mContext).loadFit(item.icon, px)
            .into(helper.getView<ImageView>(com.cyvalia.lesson.R.id.iv_icon))

        helper.getView<SparkEnterRoundPro>(com.cyvalia.lesson.R.id.rp_progress).apply {
            // The ring and its text share one colour, so each row has a single accent.
            ringColor = ContextCompat.getColor(mContext, colorArray[position % 8])
            setTextColor(ContextCompat.getColor(mContext, colorArray[position % 8]))
            // percent is scaled by 100 and truncated, so 0.999 becomes 99.
            setProgress((data[position].percent * 100).toLong())
        }

        // The tags are rewritten on every bind, so a recycled row reports its current position and
        // book.
        helper.getView<ViewGroup>(com.cyvalia.lesson.R.id.rl_detail).apply {
            setTag(R.id.position, position)
            setTag(R.id.pojo, item)
            setOnClickListener(listener)
        }
    }
}
