/*
 * Lists saved dubbing results (FunDubbing4Data) with title, creation time, score badge and a local
 * image. The share, delete, image and whole-row views all carry the position and item as tags and
 * use the same listener. The first and last rows get wider outer margins.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.db.FunDubbing4Data
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.toDateString
import com.cyvalia.lesson.R

class FunDubbing2MyAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<FunDubbing4Data, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: FunDubbing4Data) {
        var position = helper.layoutPosition
        var score = item.score

        // A createTime of 0 is shown as empty text. The red badge covers scores of 60 and below,
        // so exactly 60 is red.
        helper.setText(R.id.tv_title, item.partName)
            .setText(
                R.id.tv_createTime,
                if (item.createTime == 0L) "" else item.createTime.toDateString("yyyy-MM-dd  HH:mm")
            )
            .setText(R.id.tv_score, score.toString())
            .setBackgroundRes(
                R.id.tv_score,
                if (score > 60) com.cyvalia.common.R.drawable.ic_vector else com.cyvalia.common.R.drawable.ic_vector_red
            )

        //分享
        helper.getView<View>(R.id.tv_share).let {
            // The listener tells the four clickable views apart by view, and reads the row from
            // these tags.
            it.setTag(com.cyvalia.common.R.id.position, position)
            it.setTag(com.cyvalia.common.R.id.pojo, item)
            it.setOnClickListener(listener)
        }
        //删除
        helper.getView<View>(R.id.tv_delete).let {
            it.setTag(com.cyvalia.common.R.id.position, position)
            it.setTag(com.cyvalia.common.R.id.pojo, item)
            it.setOnClickListener(listener)
        }
        //图片
        helper.getView<ImageView>(R.id.iv_img).let {
            it.setTag(com.cyvalia.common.R.id.position, position)
            it.setTag(com.cyvalia.common.R.id.pojo, item)
            it.setOnClickListener(listener)
            Glide.with(mContext)
                .load("file://${item.locationPtah}")
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .into(it)
        }
        //总视图
        helper.getView<ViewGroup>(R.id.v_parent).let {
            it.setTag(com.cyvalia.common.R.id.position, position)
            it.setTag(com.cyvalia.common.R.id.pojo, item)
            it.setOnClickListener(listener)

            it.layoutParams.let {
                it as ViewGroup.MarginLayoutParams

                // Both margins are assigned on every bind so that recycled rows are reset. A
                // single row gets dp_60 on both sides; middle rows get no start margin and a dp_20
                // end margin.
                if (position == 0) {
                    it.marginStart = mContext.px(com.cyvalia.common.R.dimen.dp_60)
                } else {
                    it.marginStart = 0
                }

                if (position == data.size - 1) {
                    it.marginEnd = mContext.px(com.cyvalia.common.R.dimen.dp_60)
                } else {
                    it.marginEnd = mContext.px(com.cyvalia.common.R.dimen.dp_20)
                }
            }
        }
    }
}
