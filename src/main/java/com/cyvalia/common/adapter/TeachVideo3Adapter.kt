/*
 * Binds teaching-video templates into list rows. Each row gets a title, a cover frame from the
 * video's OSS snapshot URL and an animated play GIF. Its v_video container carries the row
 * position and item so that one shared listener handles every row. SelectAdapter supplies
 * isSelect, but the play overlay and the select mark follow the item's own selected flag.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter

class TeachVideo3Adapter(val listener: View.OnClickListener, layoutResId: Int) : SelectAdapter<TemplateOutList, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: TemplateOutList, isSelect: Boolean) {
        // This is the adapter position at the time of this bind. It is stored on the click view
        // below.
        val position = helper.bindingAdapterPosition
        helper.setText(R.id.tvName, item.title)
                .setGone(R.id.fl_play, item.selected)
                .setGone(R.id.iv_select, item.selected)
        val view = helper.getView<ImageView>(R.id.ivImg)
        val seconds = item.videoSeconds
        // OSS video frame snapshot; -1 means no time set, so the frame at 7000 ms is used
        val end: String
        // The value is passed as the t parameter unchanged. For example, videoSeconds 3000 gives
        // the suffix ?x-oss-process=video/snapshot,t_3000,w_0,h_0.
        if (seconds != -1) {
            end = "?x-oss-process=video/snapshot,t_$seconds,w_0,h_0"
        } else {
            end = "?x-oss-process=video/snapshot,t_7000,w_0,h_0"
        }
        val videoUrl = item.videoUrl+end
        // Each offset produces a distinct URL, so Glide caches each frame separately. It shows one
        // drawable while loading and another if the load fails.
        Glide.with(mContext).load(videoUrl).placeholder(R.drawable.ic_default_img).error(R.drawable.ic_default_big_img).diskCacheStrategy(DiskCacheStrategy.ALL).into(view)
        val ivGif = helper.getView<ImageView>(R.id.ivGif)
        Glide.with(mContext).asGif().load(R.drawable.ic_play_gif).into(ivGif)
        val item1 = helper.getView<ViewGroup>(R.id.v_video)
        // These tags are how the listener identifies the tapped row and its template without a
        // reference back to this adapter.
        item1.setTag(R.id.position, position)
        item1.setTag(R.id.pojo, item)
        item1.setOnClickListener(listener)
    }

}
