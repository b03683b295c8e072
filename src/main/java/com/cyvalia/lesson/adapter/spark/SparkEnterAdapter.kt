/*
 * Lays out book cards that are spread across the window width. Each card takes its background
 * image and accent colour from its position modulo 4. It shows the Chinese and English names, an
 * icon, and the reading percentage both as text and as a ring. convert gathers the views and hands
 * each one with the position to a setter; the setters read the book from data or getItem. Card
 * margins are worked out from the window width and the item count on every bind.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkBookPojo
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.util.spark.WindowUtil
import com.cyvalia.common.view.spark.SparkEnterRoundPro
import com.cyvalia.lesson.R

class SparkEnterAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<SparkBookPojo, BaseViewHolder>(layoutResId) {

    /**
     * Both arrays are indexed by position % 4, so the fifth card (index 4) reuses the first
     * background and colour.
     */
    private val bgArray = arrayOf(
        R.mipmap.spark_enter1,
        R.mipmap.spark_enter2,
        R.mipmap.spark_enter3,
        R.mipmap.spark_enter4
    )
    private val colorArray = arrayOf(
        com.cyvalia.common.R.color.spark_color5,
        com.cyvalia.common.R.color.spark_color6,
        com.cyvalia.common.R.color.spark_color7,
        com.cyvalia.common.R.color.spark_color8
    )

    override fun convert(helper: BaseViewHolder, item: SparkBookPojo) {
        val position = helper.layoutPosition

        val tv_cnName = helper.getView<TextView>(R.id.tv_cnName)
        val tv_enName = helper.getView<TextView>(R.id.tv_enName)
        val tv_progress = helper.getView<TextView>(R.id.tv_progress)
        val bg_cnName = helper.getView<ImageView>(R.id.bg_cnName)
        val iv_icon = helper.getView<ImageView>(R.id.iv_icon)
        val rp_progress = helper.getView<SparkEnterRoundPro>(R.id.rp_progress)

        setTvCnName(tv_cnName, position)
        setTvEnName(tv_enName, position)
        setTvProgress(tv_progress, position)
        setBgCnName(bg_cnName, position)
        setIvIcon(iv_icon, position)
        setRpProgress(rp_progress, position)

        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)

            // Spread the items evenly across the window width, keeping at least dp_40 between them
            var margin = (WindowUtil.getRealWindowWidth(mContext) - mContext.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_138) * data.size) / (data.size + 1)
            // For example, a 1080 px window with 200 px cards and 3 items gives (1080 − 600) / 4 =
            // 120 px by integer division. If the cards overflow and the result is negative or
            // smaller, dp_40 is used instead.
            val dp40 = mContext.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_40)
            margin = if (margin > dp40) margin else dp40

            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Only the first card gets a start margin. Both branches of marginEnd give margin,
                // so every card ends with the same gap.
                marginStart = if (position == 0) margin else 0
                marginEnd = if (position == data.size-1) margin else margin
            }
        }
    }


    /**
     * percent is scaled by 100 and truncated, so 0.456 becomes 45.
     */
    fun setRpProgress(rp_progress: SparkEnterRoundPro, position: Int) {
        rp_progress.ringColor = ContextCompat.getColor(mContext, colorArray[position % 4])
        rp_progress.setProgress((data[position].percent * 100).toLong())
    }

    /**
     * getItem yields null for an index outside the data, and in that case the icon is left as it
     * is.
     */
    fun setIvIcon(iv_icon: ImageView, position: Int) {
        val item = getItem(position) ?: return
        val dimensionPixelSize = mContext.resources.getDimensionPixelSize(com.cyvalia.common.R.dimen.dp_72)
        Glide.with(mContext).loadFit(item.icon, dimensionPixelSize).into(iv_icon)
    }

    fun setBgCnName(bg_cnName: ImageView, position: Int) {
        bg_cnName.setImageResource(bgArray[position % 4])
    }

    /**
     * Uses the same truncation as the ring, so 0.456 shows "45%". A percent of exactly 0.0 uses
     * spark_color2 instead of the card colour.
     */
    fun setTvProgress(tv_progress: TextView, position: Int) {
        tv_progress.text = (data[position].percent * 100).toInt().toString() + "%"
        tv_progress.setTextColor(
            ContextCompat.getColor(
                mContext, if (data[position].percent != 0.0) colorArray[position % 4]
                else com.cyvalia.common.R.color.spark_color2
            )
        )
    }

    fun setTvCnName(tv_cnName: TextView, position: Int) {
        val item = getItem(position)?:return
        tv_cnName.text = item.cnName
    }

    /**
     * The English name is tinted with the same colour as the card's ring.
     */
    fun setTvEnName(tv_enName: TextView, position: Int) {
        val item = getItem(position)?:return
        tv_enName.text = item.enName
        tv_enName.setTextColor(ContextCompat.getColor(mContext, colorArray[position % 4]))
    }
}
