/*
 * Lists videos by English name, each with a thumbnail grabbed from the video's own URL. Tapping
 * the row container sends its position and item, stored as tags, to the shared listener.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.lesson.R

class SparkReadingVideoAdapter(val listener: View.OnClickListener, layoutResId: Int)
    : BaseQuickAdapter<SparkModuleTemplateListPojo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: SparkModuleTemplateListPojo) {
        val position = helper.layoutPosition
        helper.getView<TextView>(R.id.tv_video).text = item.enName

        val rl_video = helper.getView<ViewGroup>(R.id.rl_video)
        rl_video.setTag(com.cyvalia.common.R.id.position, position)
        rl_video.setTag(com.cyvalia.common.R.id.pojo, item)
        rl_video.setOnClickListener(listener)

        val iv_video = helper.getView<ImageView>(R.id.iv_video)
        // The snapshot processing parameter is joined to videoUrl with a '?', so the image loader
        // fetches a still frame rather than the video; videoUrl must therefore carry no query
        // string of its own.
        Glide.with(mContext)
                .load("${item.videoUrl}?x-oss-process=video/snapshot,t_7000,w_0,h_0,m_fast")
                .into(iv_video)
    }
}
