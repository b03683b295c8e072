/*
 * Lists the user's saved dubbing works. Each card shows a title, a sentence-mode or paragraph-mode
 * badge, the creation time, an average score shown only in sentence mode, and a thumbnail that
 * Glide reads from the local video file. The share, delete, thumbnail and card views share one
 * listener and carry the row position and item as tags. Card margins depend on whether the row is
 * first or last, giving wider space at both ends of the list.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.ShareInfoData
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.toDateString
import com.cyvalia.lesson.R

class FunDubbingMyAdapter(val listener: View.OnClickListener,
                          layoutResId: Int) : BaseQuickAdapter<ShareInfoData, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ShareInfoData) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_title, item.partName)
                .setText(R.id.tv_mode, if (item.mode == 1) com.cyvalia.common.R.string.sentence_mode else com.cyvalia.common.R.string.paragraph_mode)
                .setBackgroundRes(R.id.tv_mode, if (item.mode == 1) com.cyvalia.common.R.drawable.bg_fun_dubbing_my_mode_common else com.cyvalia.common.R.drawable.bg_fun_dubbing_my_mode_read)
                .setText(R.id.tv_createTime, if (item.createTime == 0L) "" else item.createTime.toDateString("yyyy-MM-dd  HH:mm"))
                .setText(R.id.tv_score, "${(item.precise + item.fluent + item.comp) / 3}")
                .setVisible(R.id.tv_score, item.mode == 1)
        helper.getView<View>(R.id.tv_share).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<View>(R.id.tv_delete).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<ImageView>(R.id.iv_img).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
            val path = item.videoPath
            Glide
                    .with(this@FunDubbingMyAdapter.mContext)
                    .load("file://$path")
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into(this)
        }
        helper.getView<ViewGroup>(R.id.v_parent).run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
            // Both margins are assigned on every bind, because a recycled view keeps the margins
            // from its previous position.
            layoutParams.run {
                this as ViewGroup.MarginLayoutParams
                if (position == 0)
                    marginStart = px(this@FunDubbingMyAdapter.mContext, com.cyvalia.common.R.dimen.dp_60)
                else
                    marginStart = 0

                // A single-item list takes both end branches and gets dp_60 at start and end.
                // Otherwise the last row ends with dp_60 and every other row with dp_20.
                if (position == this@FunDubbingMyAdapter.data.size - 1)
                    marginEnd = px(this@FunDubbingMyAdapter.mContext, com.cyvalia.common.R.dimen.dp_60)
                else
                    marginEnd = px(this@FunDubbingMyAdapter.mContext, com.cyvalia.common.R.dimen.dp_20)
            }
        }
    }
}
