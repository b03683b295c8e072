/*
 * Binds image-dubbing templates as cards with an English title and optional text. The item's
 * selected flag picks the card background and shows the animated GIF. A positive score takes the
 * GIF's place with a score badge.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class ImageDubbingHomeAdapter(val listener: View.OnClickListener,
                              layoutResId: Int) : SelectAdapter<TemplateOutList, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: TemplateOutList, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_title, item.enName)
                .setText(R.id.tv_content, item.contextes)
                .setGone(R.id.tv_content, item.contextes.isNotEmpty())
        val parent = helper.getView<ConstraintLayout>(R.id.v_parent)
        val img = helper.getView<ImageView>(R.id.iv_img)
        parent.run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        parent?.setBackgroundResource(if (item.selected) com.cyvalia.common.R.drawable.rectangle_sost_fff_efb748_r10 else com.cyvalia.common.R.drawable.solid_white_r10)
        Glide.with(mContext).asGif().load(com.cyvalia.common.R.drawable.playgifwhite).into(img)
        // This is set before the score check, so a positive score hides the GIF even on a selected
        // card.
        helper.setVisible(R.id.iv_img, item.selected)
        // The badge uses ic_vector above 60 and ic_vector_red for positive scores up to 60.
        if (item.score > 0) {
            helper.setVisible(R.id.iv_img, false)
                    .setVisible(R.id.tv_score, true)
                    .setText(R.id.tv_score, "${item.score}")
                    .setBackgroundRes(R.id.tv_score, if (item.score > 60) com.cyvalia.common.R.drawable.ic_vector else com.cyvalia.common.R.drawable.ic_vector_red)
        } else {
            // With no score, the GIF keeps the visibility set from the selected flag.
            helper.setVisible(R.id.tv_score, false)
        }
    }

}
