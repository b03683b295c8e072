/*
 * Binds one lesson category as a picture-book tile: Glide loads the icon with full disk caching, a
 * lock overlay follows the free flag, and a stroked title in the device language is centred in a
 * box sized from the dp_150 and dp_63 dimensions, with the item's font colour as stroke.
 */
package com.cyvalia.book.adapter

import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.LessonCategoryList
import com.cyvalia.book.R
import com.cyvalia.common.util.languageFt
import com.cyvalia.common.util.languageZh
import com.cyvalia.common.view.textview.StrokeTextView

class MultiCoverBookChildAdapter(val layoutResId: Int) :
        BaseQuickAdapter<LessonCategoryList, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: LessonCategoryList?) {
        // A null item returns early and leaves the recycled tile as it last was.
        if (item == null) return
        val ivPicBook = helper?.getView<ImageView>(R.id.ivPicBookChildImg)
        Glide.with(mContext).load(item.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPicBook!!)
        // setGone shows the lock overlay only when free is 0.
        helper?.setGone(R.id.ivPicBookChildSuo, !(item.free != 0))
        val stvPicBookChildName = helper?.getView<StrokeTextView>(R.id.stvPicBookChildName)
        // New layout params are built on every bind and replace whatever the title view had.
        val params = RelativeLayout.LayoutParams(mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_150).toInt(),
                mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_63).toInt())
        when {
            languageZh(mContext) -> {
                stvPicBookChildName?.text = item.cnName
            }
            languageFt(mContext) -> {
                // ftName is set as is, with no fallback to enName.
                stvPicBookChildName?.text = item.ftName
            }
            else -> {
                stvPicBookChildName?.text = item.enName
            }
        }

        stvPicBookChildName?.gravity = Gravity.CENTER
        stvPicBookChildName?.layoutParams = params
        stvPicBookChildName?.setStrokeColor(item.fontColor)
    }
}
