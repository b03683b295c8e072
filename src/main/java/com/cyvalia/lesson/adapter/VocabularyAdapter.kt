/*
 * Binds each SparkModuleTemplateListPojo to one of four row layouts, picked by whether its bgImg
 * and context strings are blank. convert fills the English name and an "n/total" counter. It sets
 * the context text and the image only when the row's type includes them. The three play and record
 * buttons all carry the row position and the item as tags, so one shared View.OnClickListener can
 * tell which row was tapped. The first and last rows get wider outer margins than the rows between
 * them.
 */
package com.cyvalia.lesson.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.lesson.R

class VocabularyAdapter(val listener: View.OnClickListener, layoutResId: Int) :
    BaseQuickAdapter<SparkModuleTemplateListPojo, BaseViewHolder>(layoutResId) {

    /**
     * These four keys must stay distinct: each is registered to its own layout below, and convert
     * compares helper.itemViewType against them.
     */
    private var NORMAL_TAG = 0
    private val NO_CONTENT_TAG = 1
    private val NO_IMG_TAG = 2
    private val NO_IMG_AND_CONTENT_TAG = 3

    init {
        multiTypeDelegate = object : MultiTypeDelegate<SparkModuleTemplateListPojo>() {
            override fun getItemType(t: SparkModuleTemplateListPojo): Int {
                // The both-blank case is tested first; otherwise an item missing both fields would
                // stop at the bgImg-only branch. Whitespace-only strings also count as blank.
                return if (t.bgImg.isBlank() && t.context.isBlank()) {
                    NO_IMG_AND_CONTENT_TAG
                } else if (t.bgImg.isBlank()) {
                    NO_IMG_TAG
                } else if (t.context.isBlank()) {
                    NO_CONTENT_TAG
                } else {
                    NORMAL_TAG
                }
            }
        }
        multiTypeDelegate.registerItemType(NORMAL_TAG, R.layout.item_vpcabulary)
            .registerItemType(NO_CONTENT_TAG, R.layout.item_vpcabulary_no_content)
            .registerItemType(NO_IMG_TAG, R.layout.item_vpcabulary_no_img)
            .registerItemType(NO_IMG_AND_CONTENT_TAG, R.layout.item_vpcabulary_no_img_and_content)
    }

    override fun convert(helper: BaseViewHolder, item: SparkModuleTemplateListPojo) {
        // layoutPosition feeds both the counter and the button tags; the third of five rows shows
        // "3/5".
        val position = helper.layoutPosition
        val itemType = helper.itemViewType
        helper.setText(R.id.tv_enName, item.enName)
            .setText(R.id.tv_index, "${position + 1}/${data.size}")

        // Context is only written for types that carry it; in the other two types context is blank
        // anyway.
        if (itemType != NO_CONTENT_TAG && itemType != NO_IMG_AND_CONTENT_TAG) {
            helper.setText(R.id.tv_context, item.context)
        }

        if (itemType != NO_IMG_TAG && itemType != NO_IMG_AND_CONTENT_TAG) {
            val imgView = helper.getView<ImageView>(R.id.iv_bgImg)
            // post queues the Glide load to run later on the main thread instead of during
            // binding.
            imgView.post {
                Glide.with(mContext).loadFit(item.bgImg, imgView).into(imgView)
            }
            // Tapping the picture passes the same bgImg value to startPhotoActivity.
            imgView.setOnClickListener {
                mContext.startPhotoActivity(item.bgImg)
            }
        }

        // All three buttons share listener and get the same position and pojo tags, so the
        // listener reads these tags to find the row.
        helper.getView<View>(R.id.ivPlayContent).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<View>(R.id.ivPlayRecord).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }
        helper.getView<View>(R.id.ivRecord).apply {
            setTag(com.cyvalia.common.R.id.position, position)
            setTag(com.cyvalia.common.R.id.pojo, item)
            setOnClickListener(listener)
        }

        helper.getView<View>(R.id.v_parent).layoutParams.let {
            it as ViewGroup.MarginLayoutParams
            // Every branch assigns a margin, because a recycled view would otherwise keep the
            // previous row's value. A single-item list gets the wide dp_115 minus dp_4 margin on
            // both sides, since position 0 is also the last position.
            val px_4 = mContext.px(com.cyvalia.common.R.dimen.dp_4)
            if (position == 0) {
                it.marginStart = mContext.px(com.cyvalia.common.R.dimen.dp_115) - px_4
            } else {
                it.marginStart = 0
            }

            if (position == data.size - 1) {
                it.marginEnd = mContext.px(com.cyvalia.common.R.dimen.dp_115) - px_4
            } else {
                // Middle rows get no start margin; their end gap is dp_30 minus twice dp_4.
                it.marginEnd = mContext.px(com.cyvalia.common.R.dimen.dp_30) - px_4 * 2
            }
        }
    }
}
