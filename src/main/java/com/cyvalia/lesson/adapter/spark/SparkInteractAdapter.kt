/*
 * Binds interaction posts into a list. It fills in student name, date and like count, and loads a
 * thumbnail from the post's first attached material. The thumbnail, the like area and the share
 * button are all wired to one shared click listener. Each of these views carries the row position,
 * the item and adapter_type as view tags, so the listener can find which post was tapped and
 * whether it came from the MY or the CLASS list.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkPersonalInteractChildOutListPojo
import com.cyvalia.api.entity.spark.SparkPersonalInteractPojo
import com.cyvalia.lesson.R

class SparkInteractAdapter(val listener: View.OnClickListener, layoutResId: Int, val adapter_type: Int)
    : BaseQuickAdapter<SparkPersonalInteractPojo, BaseViewHolder>(layoutResId) {

    /**
     * These values are compared against adapter_type, and the comparison with MY also decides the
     * share button's visibility through setGone.
     */
    companion object {
        val MY = 1
        val CLASS = 2
    }

    override fun convert(helper: BaseViewHolder, item: SparkPersonalInteractPojo) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_studentName, item.studentName)
                .setText(R.id.tv_createDate, item.createDate)
                .setText(R.id.tv_likeNum, item.likeNum.toString())
                .setGone(R.id.iv_share, adapter_type == MY)

        val iv_materialUrl = helper.getView<ImageView>(R.id.iv_materialUrl)
        iv_materialUrl.setTag(com.cyvalia.common.R.id.position, position)
        iv_materialUrl.setTag(com.cyvalia.common.R.id.pojo, item)
        iv_materialUrl.setTag(com.cyvalia.common.R.id.adapter_type, adapter_type)
        iv_materialUrl.setOnClickListener(listener)

        // Only the first child material is used, so a null or empty childOutList, or an osType
        // other than 1 or 2, leaves no real URL for Glide.
        val isEmpty = item.childOutList.isNullOrEmpty()
        val url = if (isEmpty) ""
        else {
            val child: SparkPersonalInteractChildOutListPojo = item.childOutList!![0]
            when (child.osType) {
                1 -> child.materialUrl
                // For osType 2 a video snapshot processing parameter is appended, so a still frame
                // is loaded instead of the video file itself.
                2 -> "${child.materialUrl}?x-oss-process=video/snapshot,t_7000,w_0,h_0,m_fast"
                else -> ""
            }
        }
        Glide.with(mContext)
                .load(url)
                .into(iv_materialUrl)

        val ll_likeNum = helper.getView<View>(R.id.ll_likeNum)
        ll_likeNum.setTag(com.cyvalia.common.R.id.position, position)
        ll_likeNum.setTag(com.cyvalia.common.R.id.pojo, item)
        ll_likeNum.setTag(com.cyvalia.common.R.id.adapter_type, adapter_type)
        ll_likeNum.setOnClickListener(listener)

        val iv_share = helper.getView<View>(R.id.iv_share)
        iv_share.setTag(com.cyvalia.common.R.id.position, position)
        iv_share.setTag(com.cyvalia.common.R.id.pojo, item)
        iv_share.setTag(com.cyvalia.common.R.id.adapter_type, adapter_type)
        iv_share.setOnClickListener(listener)
    }
}
