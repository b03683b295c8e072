/*
 * Renders a numbered, selectable list of book audio entries on top of SelectAdapter, whose convert
 * receives an isSelect flag for each row. Each row shows its resourceName and switches its
 * background and play icon by selection. Its v_parent container is tagged with the position and
 * the item, so the one shared click listener can identify the row.
 */
package com.cyvalia.lenapp.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.QueryBookAudioListBean
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.lesson.R

class LepListeningBookLenAdapter(val listener: View.OnClickListener, @LayoutRes layoutResId: Int) : SelectAdapter<QueryBookAudioListBean.AudioListBean, BaseViewHolder>(layoutResId) {
  override fun convert(helper: BaseViewHolder, item: QueryBookAudioListBean.AudioListBean, isSelect: Boolean) {
    val position = helper.layoutPosition
    // The number text is one-based (position 0 shows "1") but tv_num is then set gone;
    // setGone(iv_bg, isSelect) makes iv_bg visible only on the selected row.
    helper.setText(R.id.tv_title, item.resourceName)
            .setText(R.id.tv_num, (position + 1).toString()).setGone(R.id.tv_num, false)
            .setGone(R.id.iv_bg, isSelect)
            .setBackgroundRes(R.id.v_parent, if (isSelect) R.drawable.bg_item_select_gray else R.drawable.bg_item_unselect_gray)
    val itemLen = helper.getView<ViewGroup>(R.id.v_parent)
    itemLen.setTag(com.cyvalia.common.R.id.position, position)
    itemLen.setTag(com.cyvalia.common.R.id.pojo, item)
    itemLen.setOnClickListener(listener)
    // Only the selected row loads the animated play GIF through Glide; every other row is set to
    // the static ic_play_d8 icon, so recycled views do not keep a selected look.
    if (isSelect) {
      Glide.with(mContext).asGif().load(com.cyvalia.common.R.drawable.gif_play_main).into(helper.getView<ImageView>(R.id.iv_playing))

    } else {
      helper.setImageResource(R.id.iv_playing, com.cyvalia.common.R.drawable.ic_play_d8)
    }
  }
}
