/*
 * Binds template sections as cards titled with a localized section label plus the 1-based
 * position, and hides the section text when it is empty. Card and icon backgrounds follow the
 * item's own selected flag rather than the isSelect argument. A positive score replaces the icon
 * with a colored score badge.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class FunDubbingHome2Adapter(val listener: View.OnClickListener,
                             layoutResId: Int) : SelectAdapter<TemplateOutList, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: TemplateOutList, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_title, "${mContext.getString(com.cyvalia.common.R.string.section)}${position + 1}")
                .setText(R.id.tv_content, item.contextes)
                .setGone(R.id.tv_content, item.contextes.isNotEmpty())
        val parent = helper.getView<ConstraintLayout>(R.id.v_parent)
        val img = helper.getView<ImageView>(R.id.iv_img)
        parent.run {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            // The card is tagged with its position and item so the shared listener can find which
            // section was tapped.
            setOnClickListener(listener)
        }
        parent?.setBackgroundResource(if (item.selected) com.cyvalia.common.R.drawable.bg_fun_dubbing2_select else com.cyvalia.common.R.drawable.bg_fun_dubbing2_unselect)
        img?.setBackgroundResource(if (item.selected) com.cyvalia.common.R.drawable.audio_fun_dubbing_select else com.cyvalia.common.R.drawable.audio_fun_dubbing_unselect)
        // Scores of 0 or below keep the icon. Above 60 the badge uses ic_vector, so 61 gets it
        // while 60 gets ic_vector_red.
        if (item.score > 0) {
            helper.setVisible(R.id.iv_img, false)
                    .setVisible(R.id.tv_score, true)
                    .setText(R.id.tv_score, "${item.score}")
                    .setBackgroundRes(R.id.tv_score, if (item.score > 60) com.cyvalia.common.R.drawable.ic_vector else com.cyvalia.common.R.drawable.ic_vector_red)
        } else {
            helper.setVisible(R.id.iv_img, true)
                    .setVisible(R.id.tv_score, false)
        }
    }

}
