/*
 * Lays out a horizontal row of grammar units, each with alternating artwork and a ring that shows
 * its progress as a percentage, and spaces the row across the screen width. convert fetches the
 * views and hands each one to a setter keyed by position. Each setter picks the even or odd entry
 * of the drawable and colour arrays and reads percent from data. The file imports the common R, so
 * lesson view ids are written fully qualified.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.common.R
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.spark.SparkEnterRoundPro

class SparkSyntaxAdapter(val listener: View.OnClickListener, layoutResId: Int) : BaseQuickAdapter<SparkBookPojo, BaseViewHolder>(layoutResId) {
    /**
     * Each array holds one even and one odd entry, indexed with position % 2, so neighbouring
     * items alternate.
     */
    private val bgArray = arrayOf(R.drawable.spark_syntax1,R.drawable.spark_syntax2)
    private val imgArray = arrayOf(R.drawable.spark_syntax3,R.drawable.spark_syntax4)
    private val colorArray = arrayOf(R.color.spark_color12,R.color.spark_color13)

    override fun convert(helper: BaseViewHolder, item: SparkBookPojo) {
        val position = helper.layoutPosition

        val tv_cnName = helper.getView<TextView>(com.cyvalia.lesson.R.id.tv_cnName)
        val tv_progress = helper.getView<TextView>(com.cyvalia.lesson.R.id.tv_progress)
        val bg_cnName = helper.getView<ImageView>(com.cyvalia.lesson.R.id.bg_cnName)
        val iv_icon = helper.getView<ImageView>(com.cyvalia.lesson.R.id.iv_icon)
        val rp_progress = helper.getView<SparkEnterRoundPro>(com.cyvalia.lesson.R.id.rp_progress)

        setTvCnName(tv_cnName, position)
        setTvProgress(tv_progress, position)
        setBgCnName(bg_cnName, position)
        setIvIcon(iv_icon, position)
        setRpProgress(rp_progress, position)

        val v_parent = helper.getView<ViewGroup>(com.cyvalia.lesson.R.id.v_parent)
        v_parent.setTag(R.id.position,position)
        v_parent.setTag(R.id.pojo,item)
        v_parent.setOnClickListener(listener)

        // spread the items evenly over the window width, at least dp_40 apart
        var dp20 = (WindowUtil.getRealWindowWidth(mContext) - mContext.resources.getDimensionPixelSize(R.dimen.dp_138) * data.size) / (data.size + 1)
        // As an example, with a 1080 px window, dp_138 resolving to 276 px and three items, the
        // gap is (1080 − 828) / 4 = 63 px, which is kept if it is above dp_40. Integer division
        // drops any remainder.
        dp20 = if (dp20 > mContext.resources.getDimensionPixelSize(R.dimen.dp_40)) dp20 else mContext.resources.getDimensionPixelSize(R.dimen.dp_40)
        val layoutParams:ViewGroup.MarginLayoutParams = v_parent.layoutParams as ViewGroup.MarginLayoutParams
        // Only the first item gets a start margin, while both branches below give every item dp20
        // as its end margin.
        if (position == 0) {
            layoutParams.marginStart = dp20
        }else{
            layoutParams.marginStart = 0
        }
        if (position == data.size - 1) {
            layoutParams.marginEnd = dp20
        }else{
            layoutParams.marginEnd = dp20
        }
    }

    fun setRpProgress(rp_progress: SparkEnterRoundPro, position: Int) {
        rp_progress.setRingColor(ContextCompat.getColor(mContext,colorArray[position%2]))
        rp_progress.setProgress((data[position].percent*100).toLong())
    }

    fun setIvIcon(iv_icon: ImageView, position: Int) {
        iv_icon.setImageResource(imgArray[position%2])
    }

    fun setBgCnName(bg_cnName: ImageView, position: Int) {
        bg_cnName.setImageResource(bgArray[position%2])
    }

    fun setTvProgress(tv_progress: TextView, position: Int) {
        // Percent is read as a fraction: 0.456 × 100 = 45.6, which toLong truncates to 45, so the
        // text shows 45%.
        tv_progress.text = "${(data[position].percent*100).toLong()}%"
        // Progress of exactly zero uses spark_color2 for the text, and any other value uses the
        // item's alternating colour.
        val isZero = data[position].percent ==0.0
        tv_progress.setTextColor(ContextCompat.getColor(mContext,if (isZero) R.color.spark_color2 else colorArray[position % 2]))
    }

    fun setTvCnName(tv_cnName: TextView, position: Int) {
        // If no item exists at this position, the text is left unchanged; otherwise the text shown
        // is enName.
        val item = getItem(position)?:return
        tv_cnName.text = item.enName
    }
}
