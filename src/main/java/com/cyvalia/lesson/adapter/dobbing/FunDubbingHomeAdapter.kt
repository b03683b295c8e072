/*
 * Binds dubbing templates as cards showing the English title and text. The isSelect argument
 * switches the card background and shows the animated playing GIF only on the selected card.
 */
package com.cyvalia.lesson.adapter.dobbing

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

/**
 * 趣配音模板
 */
class FunDubbingHomeAdapter(val listener: View.OnClickListener,
                            layoutResId: Int) : SelectAdapter<TemplateOutList, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: TemplateOutList, isSelect: Boolean) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_title, item.enName)
                .setText(R.id.tv_content, item.contextes)
                .setVisible(R.id.rl_gif, isSelect)
        helper.getView<ViewGroup>(R.id.v_parent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            // The tags let the shared listener recover the tapped row's position and item.
            setOnClickListener(listener)
        }.setBackgroundResource(if (isSelect) com.cyvalia.common.R.drawable.bg_fun_dubbing_select else com.cyvalia.common.R.drawable.bg_fun_dubbing_unselect)
        val gif = helper.getView<ImageView>(R.id.iv_gif)
        // The GIF is loaded on every bind, whether or not rl_gif is visible.
        Glide.with(mContext).asGif().load(com.cyvalia.common.R.drawable.playgifwhite).into(gif)
    }

}
